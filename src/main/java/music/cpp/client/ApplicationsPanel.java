/*
 * A settings panel with four rows: player, file manager, browser and mail client. Each row has a
 * label, a text field pre-filled from MusicClient's getter, and a Browse button that fills the
 * field from a file chooser. Edits stay in the fields until apply() writes all four back through
 * MusicClient's setters. One GridBagConstraints object is reused for every cell, so each cell
 * resets gridx, fill and weightx before it is added.
 */
package music.cpp.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ApplicationsPanel extends JPanel {
  JTextField player, fileManager, browser, mailClient;
  public final static String iPlayer = MusicClient.STRINGS.get("IDSTR_J_PLAYER");
  public final static String iFileManager = MusicClient.STRINGS.get("IDSTR_J_FILE_MANAGER");
  public final static String iBrowser = MusicClient.STRINGS.get("IDSTR_J_BROWSER");
  public final static String iMailClient = MusicClient.STRINGS.get("IDSTR_J_MAIL_CLIENT");
  public final static String iBrowse = MusicClient.STRINGS.get("IDSTR_J_BROWSE");
  public ApplicationsPanel() {
    super(new GridBagLayout());
    this.setOpaque(false);
    GridBagLayout gbl = (GridBagLayout) this.getLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    // Column 1 gets weightx 1 and horizontal fill, so the text field takes any extra width while
    // the label and the button keep their preferred sizes.
    gbc.insets = new Insets(5, 5, 5, 5);
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    final Label2 l1 = new Label2(iPlayer + ": ");
    gbl.setConstraints(l1, gbc);
    this.add(l1);
    gbc.gridx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    player = new JTextField(MusicClient.getPlayer());
    gbl.setConstraints(player, gbc);
    this.add(player);
    gbc.gridx = 2;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    JButton b = createBrowseButton(iPlayer);
    gbl.setConstraints(b, gbc);
    this.add(b);

    // file manager
    gbc.gridx=0;
    // Starts the next row by going back to column 0 and increasing gridy.
    gbc.gridy++;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    final Label2 l2 = new Label2(iFileManager + ": ");
    gbl.setConstraints(l2, gbc);
    this.add(l2);
    gbc.gridx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    fileManager = new JTextField(MusicClient.getFileManager());
    gbl.setConstraints(fileManager, gbc);
    this.add(fileManager);
    gbc.gridx = 2;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    b = createBrowseButton(iFileManager);
    gbl.setConstraints(b, gbc);
    this.add(b);
    
    // browser
    gbc.gridx=0;
    gbc.gridy++;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    final Label2 l3 = new Label2(iBrowser + ": ");
    gbl.setConstraints(l3, gbc);
    this.add(l3);
    gbc.gridx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    browser = new JTextField(MusicClient.getBrowser());
    gbl.setConstraints(browser, gbc);
    this.add(browser);
    gbc.gridx = 2;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    b = createBrowseButton(iBrowser);
    gbl.setConstraints(b, gbc);
    this.add(b);
    
    // mail client
    gbc.gridx=0;
    gbc.gridy++;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    final Label2 l4 = new Label2(iMailClient + ": ");
    gbl.setConstraints(l4, gbc);
    this.add(l4);
    gbc.gridx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    mailClient = new JTextField(MusicClient.getMailClient());
    gbl.setConstraints(mailClient, gbc);
    this.add(mailClient);
    gbc.gridx = 2;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    b = createBrowseButton(iMailClient);
    gbl.setConstraints(b, gbc);
    this.add(b);
  }
  /**
   * The target field is found by comparing text with the four row labels, so text must equal one
   * of them. If the text matches none, the chosen file is dropped.
   */
  JButton createBrowseButton(final String text) {
    final JButton b = new JButton(iBrowse);
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        final JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(MusicClient.STRINGS.expand("IDSTR_J_SELECT", new String[] {text}));
        // Only an approved selection changes the field; cancelling leaves it as it was. The
        // absolute path of the chosen file is stored.
        if (fc.showOpenDialog(ApplicationsPanel.this) == JFileChooser.APPROVE_OPTION) {
	  String file=fc.getSelectedFile().getAbsolutePath();
          if (iPlayer.equals(text)) {
            player.setText(file);
          } else if (iFileManager.equals(text)) {
            fileManager.setText(file);
          } else if (iBrowser.equals(text)) {
            browser.setText(file);
          } else if (iMailClient.equals(text)) {
            mailClient.setText(file);
          }
        }
      }
    });
    return b;
  }
  /**
   * Writes all four fields, changed or not, with no checks here.
   */
  void apply() {
    MusicClient.setPlayer(player.getText());
    MusicClient.setFileManager(fileManager.getText());
    MusicClient.setBrowser(browser.getText());
    MusicClient.setMailClient(mailClient.getText());
  }
  
}
