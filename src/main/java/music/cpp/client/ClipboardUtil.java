/*
 * Builds right-click Cut, Copy, Paste and Delete menus for Swing text components and connects them
 * to the system clipboard. createPopupMenu reads the selection and the clipboard contents once,
 * when the menu is built, and enables each item from that snapshot. addMenu shows this menu on a
 * right click, and addCopyMenu takes only its Copy item. Each action runs at once if the component
 * has focus; otherwise it runs on the next focus gain, through a listener that removes itself
 * after one use.
 */
package music.cpp.client;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class ClipboardUtil
{
  public ClipboardUtil() {
  }
  
  /**
   * A null menu is replaced by a new one; an existing menu gets a separator before the added item.
   */
  public static JPopupMenu addCopyMenu(JPopupMenu menu, final JTextComponent text)
  { if (menu == null)
      menu = new JPopupMenu();
    else
        menu.addSeparator();
  
    // Index 1 is Copy because Cut is added first. A JPasswordField has no Copy, so nothing is added.
    JMenuItem m = (JMenuItem) createPopupMenu(text).getSubElements()[1];
    if (!(text instanceof JPasswordField))
      menu.add(m);
    
    return menu;
  }
  
  static public void addMenu(final JTextComponent text)
  {
  	text.addMouseListener(new MouseAdapter() {
  		public void mouseClicked(MouseEvent me) {
  			String selected = text.getSelectedText();
  			// The menu appears only for an enabled component that is editable or has a selection,
  			// and it opens at the click point.
  			if (SwingUtilities.isRightMouseButton(me) && text.isEnabled() && (text.isEditable() || selected != null)) {
	    		JPopupMenu m = createPopupMenu(text);
	    		if (m != null)
            PopupUtil.show(m, text, me.getX(), me.getY());
  			}
  		}
  	});
  }

  public static JPopupMenu createPopupMenu(final JTextComponent text)
  {
    JMenuItem item;
    
    // Building the menu requests focus as a side effect, including when it is built through
    // addCopyMenu.
    text.requestFocus();
    
    JPopupMenu menu = new JPopupMenu();

    if (menu.getSubElements().length > 0)
      menu.addSeparator();
    
    final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    // The selection is captured here, so Cut and Copy act on the text that was selected when the
    // menu was built, even if the selection changes later.
    final String selected = text.getSelectedText();
    
    final JMenuItem cut = new JMenuItem("Cut");
    // Password fields get no Cut or Copy item, which leaves Paste at index 0 and Delete at index
    // 1.
    if (!(text instanceof JPasswordField)) {
      if (selected != null && text.isEditable()) { 
        cut.addActionListener(new ActionListener() { 
          public void actionPerformed(ActionEvent ae) {
            // Without focus, the work waits for the next focusGained, and the listener removes
            // itself so it fires only once.
            if (text.hasFocus()) {
              StringSelection ss = new StringSelection(selected);
              clipboard.setContents(ss, null);
              text.replaceSelection("");
            } else
              text.addFocusListener(new FocusAdapter() {
                public synchronized void focusGained(FocusEvent fe) {
                  StringSelection ss = new StringSelection(selected);
                  clipboard.setContents(ss, null);
                  text.replaceSelection("");
                  text.removeFocusListener(this);
                }
              }
            );
          }
        });
      } else
        cut.setEnabled(false);
      menu.add(cut);
    
      JMenuItem copy = new JMenuItem("Copy");
      if (selected == null)
        copy.setEnabled(false);
      else {
        copy.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            if (text.hasFocus()) {
              StringSelection ss = new StringSelection(selected);
              clipboard.setContents(ss, null);
            } else
              text.addFocusListener(new FocusAdapter() {
                public synchronized void focusGained(FocusEvent fe) {
                  StringSelection ss = new StringSelection(selected);
                  clipboard.setContents(ss, null);
                  text.removeFocusListener(this);
                }
              }
            );
          }
        });
      }
      menu.add(copy);
    }
    
    item = new JMenuItem("Paste");
    // The clipboard is read when the menu is built, so the Paste item never sees a later clipboard
    // change.
    final Transferable contents = clipboard.getContents(text);
    if (contents == null) 
      item.setEnabled(false);
    else {
      String pasteText = null;
      try {
        // If the contents are not available as a string, the exception is caught, pasteText stays
        // null, and Paste is disabled.
        pasteText = (String)contents.getTransferData(DataFlavor.stringFlavor);
        /*
         * We really don't want paragraph marks in a text field..
         */
        if (pasteText != null && text instanceof JTextField) {
	  	    // Single-line fields receive only the first non-blank line of multi-line text.
	  	    if (pasteText.indexOf('\n') >= 0 || pasteText.indexOf('\r') >= 0)
	  	      pasteText = cleanup(pasteText);
	      }
      } catch (IOException ioex) 
      {
      } catch (UnsupportedFlavorException ufex) 
      {
      }
      if (pasteText == null || pasteText.length() == 0 || !text.isEditable()) 
        item.setEnabled(false);
      else {
        final String pasteTextF = pasteText;
        item.addActionListener(new ActionListener() { 
          public void actionPerformed(ActionEvent ae) {
            if (text.hasFocus())
              text.replaceSelection(pasteTextF);
            else
            {
              text.addFocusListener(new FocusAdapter() {
                public synchronized void focusGained(FocusEvent fe) {
                  text.replaceSelection(pasteTextF);
                  text.removeFocusListener(this);
                  }
                });
            }
          }
        });
      }
    }
    menu.add(item);
    
    item = new JMenuItem("Delete");
    // Delete needs both a selection and an editable component.
    if (selected == null || !text.isEditable())
      item.setEnabled(false);
    else {
      item.addActionListener(new ActionListener() { 
        public void actionPerformed(ActionEvent ae) {
          if (text.hasFocus()) 
            text.replaceSelection("");
          else {
            text.addFocusListener(new FocusAdapter() {
              public synchronized void focusGained(FocusEvent fe) {
                text.replaceSelection("");
                text.removeFocusListener(this);
              }
            });
          }
        }
      }
      );
    }
    menu.add(item);
    
    return menu;
  }

  /**
   * Returns the first line that contains non-whitespace text; if there is none, returns the first line.
   */
  static String cleanup(String s) {
  	// Records where the first line ends if that line is blank, so the all-blank case can return
  	// that line.
  	int firstNonzero = -1;
  	for (int i=0; i<s.length(); ) {
  		boolean nonzero = false;
  		int j=i;
  		for (; j<s.length(); j++) {
  			char ch = s.charAt(j);
  			if (ch == '\n' || ch == '\r')
  				break;
  			else if (!Character.isWhitespace(ch))
  				nonzero = true;
  		}
  		if (nonzero)
  			return s.substring(i, j);
  		if (firstNonzero < 0)
  			firstNonzero = j;
  		// Example: "\r\n  \nfoo" finds a blank line ending at 0 (firstNonzero = 0), then an empty
  		// line, then "  ", and finally returns "foo".
  		i = j+1;
  	}
  	// With no non-blank line, the text up to the first line break is returned. An empty string, or
  	// one with no line break, comes back whole.
  	if (firstNonzero < 0)
  		return s;
  	else
  		return s.substring(0, firstNonzero);
  }
}
