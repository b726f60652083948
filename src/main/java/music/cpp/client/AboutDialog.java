/*
 * Builds and shows a modal dialog about the client: the version and build date, contact links,
 * counts from the client's Status and, when a key is set, the key and its expiry state. The
 * constructor builds the whole layout, packs it, centers it over the client window and then calls
 * setVisible(true). Because the dialog is modal, that call blocks until the dialog is hidden.
 * Closing the window or pressing OK re-enables the client's menus. The createLabel overloads each
 * build one centered row, made either of read-only selectable text fields or of labels, one of
 * which can open a mail or web link.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AboutDialog extends JDialog {
  final static String iAbout3 = MusicClient.STRINGS.get("IDSTR_ABOUT3");
  final static String iAbout4 = MusicClient.STRINGS.get("IDSTR_ABOUT4");
  final static String iAbout5 = MusicClient.STRINGS.get("IDSTR_ABOUT5");
  final static String iAbout6 = MusicClient.STRINGS.get("IDSTR_ABOUT6");
  final static String iAbout7 = MusicClient.STRINGS.get("IDSTR_ABOUT7");
  final static String iAbout8 = MusicClient.STRINGS.get("IDSTR_ABOUT8");
  final static String iNeedsVerification = MusicClient.STRINGS.get("IDSTR_NEEDS_VERIFICATION");
  final static String iUnavailable = MusicClient.STRINGS.get("IDSTR_UNAVAILABLE");
  final static String iUnlimited = MusicClient.STRINGS.get("IDSTR_UNLIMITED");
  final static String iInvalid = MusicClient.STRINGS.get("IDSTR_INVALID");
  final static String iBuy = MusicClient.STRINGS.get("IDSTR_BUY");
  /**
   * Held in seconds; VERSION multiplies it by 1000 because Date takes milliseconds.
   */
  static long BUILD_DATE = 1184957685L;
  /**
   * Built once when the class loads, so later assignments to the non-final BUILD_DATE do not
   * change the text shown.
   */
  final static String VERSION =
    MusicClient.STRINGS.expand("IDSTR_ABOUT1", new String[] {"1.8"}) +
    MusicClient.STRINGS.expand("IDSTR_BUILD_DATE", new String[] {MusicClient.fmt.format(new Date(BUILD_DATE * 1000))});
  JButton ok, buy;
  MusicClient client;
  boolean testKey = false;
  public AboutDialog(MusicClient client) {
    // The dialog is modal with an empty title, and the client window is its owner.
    super(client, "", true);
    this.client = client;
    // Closing the dialog from its window frame re-enables the client menus, the same as the OK
    // button does.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        AboutDialog.this.client.enableMenus(true);
      }
    });
    // The BorderLayout has a 30-pixel horizontal gap, and the empty transparent West and East
    // panels make that gap show as a margin on each side of the center column.
    JPanel panel = new JPanel(new BorderLayout(30, 0)); {
      panel.add("West", new JPanel() { public boolean isOpaque() { return false; } });
      panel.add("East", new JPanel() { public boolean isOpaque() { return false; } });
      panel.setOpaque(false);
      {
        JPanel p2 = new JPanel(); {
          p2.setOpaque(false);
          p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
          p2.add(createLabel(VERSION, true));
          p2.add(createLabel(MusicClient.STRINGS.expand("IDSTR_ABOUT2", new String[] {"2005"})));
          // Single-space Label2 rows act as vertical spacers between groups of lines.
          p2.add(new Label2(" "));
          // A clickable index of 0 makes the only string in the array the link.
          p2.add(createLabel(new String[] {iAbout3}, "mailto:support@company.example", 0, false));
          p2.add(createLabel(new String[] {iAbout4}, "http://www.company.example/", 0, false));
          p2.add(new Label2(" "));
          Status s = client.getStatus();
          p2.add(createLabel(iAbout5 + StringUtil.l2ac(s.getTotal())));
          // The verify count picks the suffix: 0 adds nothing, 1 adds the fixed singular string,
          // and any other count fills the IDSTR_NEED_VERIFICATION template with the count
          // formatted by StringUtil.l2ac.
          int needsVerified = s.getVerify();
          p2.add(createLabel(iAbout6 + StringUtil.l2ac(s.getHasData()) + 
                             (needsVerified == 0 ? "" :
                              (needsVerified == 1 ?
                               iNeedsVerification :
                               MusicClient.STRINGS.expand("IDSTR_NEED_VERIFICATION", new String[] {StringUtil.l2ac(needsVerified)})))));
          p2.add(createLabel(iAbout7 + StringUtil.l2ac(s.getDead())));
          p2.add(new Label2(" "));
          // The key section is shown only for a non-blank key, so a key of whitespace only counts
          // as no key.
          if (client.getKey() != null && client.getKey().trim().length() > 0) {
            p2.add(createLabel(iAbout8 + client.getKey(), true));
            String status;
            // An expiration of 10 or less is shown as invalid. Above that, an active client with
            // 100 is shown as unlimited. Any other value is read as seconds, multiplied by 1000
            // and formatted as a date, using the range text when active and the expired text when
            // not.
            if (client.expiration>10) {
              // if the client is marked active, then expiration is in the future
              // so say that the key expires
              // if the client is not marked as active, then the expiration is in
              // the past, so say that it has expired
              if (client.active) {
		if (client.expiration==100) {
		  status=iUnlimited;
		} else {
		  status = MusicClient.STRINGS.expand("IDSTR_RANGE",
                    new String[] { MusicClient.fmt.format(new Date(client.expiration * 1000L)) });
		}
              } else {
                status = MusicClient.STRINGS.expand("IDSTR_EXPIRED",
                  new String[] { MusicClient.fmt.format(new Date(client.expiration * 1000L)) });
              } 
            } else {
              status = iInvalid;
            }
            p2.add(createLabel(status));
          }
        }
        panel.add("Center", p2);
      }
      JPanel p2 = new JPanel(); {
        p2.setOpaque(false);
        // OK only hides the dialog, and that lets the blocking setVisible(true) call in the
        // constructor return.
        ok = new JButton(MusicClient.iOK);
        ok.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            AboutDialog.this.setVisible(false);
            AboutDialog.this.client.enableMenus(true);
          }
        });
        p2.add(ok);
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(ok);
        buy = new JButton(iBuy);
        buy.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The key is added as a query parameter whenever it is non-null. This differs from the
            // key section above, which also requires the key to be non-blank.
            StringBuffer s = new StringBuffer("http://store.company.example/purchase");
            if (client.getKey() != null) {
              s.append("?reg_key=" + client.getKey());
            }
            // If the browser cannot be launched, the client's cannot-browse message for this URL
            // is shown instead.
            if (WebBrowser.browse(s.toString())) {
            } else {
              client.showMessage(MusicClient.cannotBrowse(s.toString()));
            }
	    // Set after every Buy click, whether or not the browser opened.
	    testKey = true;
          }
        });
        // The listener is always attached, but the button is added only when the client allows it.
        if (client.showBuyButton()) {
          p2.add(buy);
        }
        panel.add("South", p2);
      }
      getContentPane().add(panel);
      // Packing comes before centering so that the final size is known when the position is worked
      // out.
      pack();
      DialogUtil.centerDialog(client, this);
      setResizable(false);
      // This must stay last: on a modal dialog the call blocks until the dialog is hidden, so any
      // code placed after it would run only once the dialog closes.
      setVisible(true);
    }
  }
  /**
   * A clickable index of -1 never matches an array index, so the label is plain text.
   */
  JPanel createLabel(String l) {
    return createLabel(new String[] {l}, null, -1, false);
  }
  JPanel createLabel(String l, boolean field) {
    return createLabel(new String[] {l}, null, -1, field);
  }
  /**
   * Adds one component per string in ls to a centered FlowLayout row. The url applies only to the
   * element at index clickable. When field is true, each string becomes a borderless, transparent,
   * read-only text field with a clipboard menu, so it can be selected and copied, and url is
   * ignored.
   */
  JPanel createLabel(final String[] ls, final String url, final int clickable, boolean field) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0)); {
      panel.setOpaque(false);
      for (int i=0; i<ls.length; i++) {
        if (field) {
          // The text is padded with one space on each side.
          final JTextField t = new JTextField(" " + ls[i] + " ") {
            // The rendering hints are set before super paints, so the text is drawn anti-aliased.
            protected void paintComponent(final Graphics g) {
              ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
              ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
              ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
              ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
              super.paintComponent(g);
            }
          };
          // Shows a text cursor over the field, since the field has no border and would otherwise
          // look like a label.
          t.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent ev) {
              t.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            }
            public void mouseExited(MouseEvent ev) {
              t.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
          });
          t.setEditable(false);
          t.setOpaque(false);
          t.setBorder(null);
          ClipboardUtil.addMenu(t);
          panel.add(t);
        } else {
          final Label2 l = new Label2(ls[i]);
          if (url != null && clickable == i) {
            l.setForeground(Color.blue);
            l.addMouseListener(new MouseAdapter() {
              public void mouseClicked(MouseEvent ev) {
                // For a mailto URL, the 7-character prefix is stripped to get the address. The
                // subject includes the key only when the key is non-blank.
                if (url.startsWith("mailto:")) {
                  String subject;
                  if (client.getKey() != null && client.getKey().trim().length() != 0) {
                    subject = "Linux Support for registration " + client.getKey();
                  } else {
                    subject = "Linux Feedback";
                  }
                  WebBrowser.mailto(url.substring(7), subject);
                } else {
                  WebBrowser.browse(url);
                }
              }
              public void mouseEntered(MouseEvent ev) {
                l.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
              }
              public void mouseExited(MouseEvent ev) {
                l.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
              }
            });
          }
          panel.add(l);
        }
      }
    }
    return panel;
  }

}
