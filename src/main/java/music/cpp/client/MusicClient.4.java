package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.JTextComponent;

public class MusicClient extends JFrame implements ResizableWindow {

	// strings
	static final String iTTPlay      = STRINGS.get("IDSTR_TT_PLAY");
	static final String iTTNewMix    = STRINGS.get("IDSTR_TT_NEWMIX");
	static final String iTTShuffle   = STRINGS.get("IDSTR_TT_SHUFFLE");
	static final String iRandomShuffle  = STRINGS.get("IDSTR_RANDOM_SHUFFLE");
	static final String iSawtoothShuffle  = STRINGS.get("IDSTR_SAWTOOTH_SHUFFLE");
	static final String iSmoothShuffle    = STRINGS.get("IDSTR_SMOOTH_SHUFFLE");
	static final String iJaggedShuffle    = STRINGS.get("IDSTR_JAGGED_SHUFFLE");
	static final String iLibrary     = STRINGS.get("IDSTR_LIBRARY");
	// shuffle types: 0 random, 1 sawtooth, 2 smooth, 3 jagged
	int shuffleType = 2;

	// library
	JList artistList;
	JList albumList;
	JList genreList;

	// songs
	JTable table;

	// buttons
	JPanel buttons;
	JButton play, playlist, shuffle;

	Engine viewEngine;

	JPanel buttons() {
		play = PlatinumButton.PLAY;
		play.setToolTipText(iTTPlay);
		play.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					play(false);
				}
			}			
		);
		play.addMouseListener(
			new MouseAdapter() {	
				public void mousePressed(MouseEvent me) {
				}
				public void mouseReleased(MouseEvent me) {
				}
			}
		);
		shuffle = PlatinumButton.SHUFFLE;
		shuffle.setToolTipText(iTTShuffle);
		shuffle.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					shuffle(shuffleType);					
				}
			}
		);
		shuffle.addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent me) {
					// The popup trigger is checked on both press and release because platforms
					// differ in which event carries it.
					if (me.isPopupTrigger()) popup(me);
				}
				public void mouseReleased(MouseEvent me) {
					if (me.isPopupTrigger()) popup(me);
				}
				void popup(MouseEvent me) {					
					JPopupMenu s = new JPopupMenu();
					JMenuItem random = createMenuItem(iRandomShuffle);
					random.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								shuffle(0);	
							}
						}
					);
					// Each popup item takes its enabled state from the shuffle button. Choosing
					// one runs that shuffle once and leaves shuffleType unchanged.
					random.setEnabled(shuffle.isEnabled());					
					s.add(random);
					JMenuItem smooth = createMenuItem(iSmoothShuffle);
					smooth.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								shuffle(2);	
							}
						}
					);
					smooth.setEnabled(shuffle.isEnabled());					
					s.add(smooth);
					JMenuItem sawtooth = createMenuItem(iSawtoothShuffle);
					sawtooth.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								shuffle(1);	
							}
						}
					);
					sawtooth.setEnabled(shuffle.isEnabled());					
					s.add(sawtooth);
					JMenuItem jagged = createMenuItem(iJaggedShuffle);
					jagged.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								shuffle(3);	
							}
						}
					);
					jagged.setEnabled(shuffle.isEnabled());					
					s.add(jagged);
					// The four shuffle items are grouped as one exclusive choice.
					ButtonGroup bg = new ButtonGroup();
					bg.add(random); bg.add(sawtooth); bg.add(smooth); bg.add(jagged);
					PopupUtil.show(s, shuffle, me.getX(), me.getY());
				}
			}
		);
		playlist = PlatinumButton.PLAYLIST;
		playlist.setToolTipText(iTTNewMix);
		playlist.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// When a user playlist is selected in the library, the selection moves to the
					// engine's current filter before the new mix is made.
					if (getLibrarySelection() instanceof UserPlaylist)
						setLibrarySelection(viewEngine.getFilter());
					playlist();
				}
			}			
		);
		playlist.addMouseListener(
			new MouseAdapter() {	
				public void mousePressed(MouseEvent me) {
					if (me.isPopupTrigger()) popup(me);
				}
				public void mouseReleased(MouseEvent me) {
					if (me.isPopupTrigger()) popup(me);
				}
				void popup(MouseEvent me) {
					Vector filters = viewEngine.getFilters();
					// There is no popup when no filters exist or the button is disabled.
					if (filters.size() == 0) return;
					if (!playlist.isEnabled()) return;
					final SongFilter current = viewEngine.getFilter();					
					JPopupMenu s = new JPopupMenu();
					// The Library entry is offered only while some filter is active.
					if (current != null) {
						JMenuItem library = createMenuItem(LibraryFilter.iLibrary);
						library.addActionListener(
							new ActionListener() {
								public void actionPerformed(ActionEvent ae) {	
									if (getLibrarySelection() instanceof UserPlaylist)
										setLibrarySelection(current);
									// A null filter here stands for the whole library. The finally
									// block puts back the filter that was active before, even if
									// playlist(true) throws, so the popup only changes the source
									// for this one mix.
									viewEngine.setFilter(null);				
									try { playlist(true); }
									finally { viewEngine.setFilter(current); }
								}
							}
						);					
						s.add(library);
					}
					for (final SongFilter filter: (Vector<SongFilter>) filters) {
						// The active filter is left out of the list, because a plain click on the
						// button already mixes from it.
						if (filter.equals(current)) continue;
						JMenuItem item = createMenuItem(filter.getName());		
						item.addActionListener(
							new ActionListener() {
								public void actionPerformed(ActionEvent ae) {
									if (getLibrarySelection() instanceof UserPlaylist)
										setLibrarySelection(current);
									viewEngine.setFilter(filter);
									try { playlist(true); }
									finally { viewEngine.setFilter(current); }
								}
							}
						);					
						s.add(item);
					}
					PopupUtil.show(s, playlist, me.getX(), me.getY());
				}
			}
		);
		JPanel p = new JPanel(new BorderLayout());
		p.setOpaque(false);
		buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		buttons.setOpaque(false);
		buttons.add(play);
		buttons.add(playlist);		
		buttons.add(shuffle);
		p.add(BorderLayout.WEST, buttons);
		p.add(BorderLayout.CENTER, titlePanel());	
		return p;
	}
	
	/**
	 * Searches this window first, then its owned windows depth first. This lets the Edit menu act
	 * on a field in an owned dialog. Returns null when nothing has focus.
	 */
	static Component getFocusOwner(Window w) {
		Component c = w.getFocusOwner();
		if (c != null) return c;
        final Window children[] = w.getOwnedWindows();
		for (int i=0; i<children.length; i++) {
			c = getFocusOwner(children[i]);
			if (c != null) return c;
		}
		return c;
	}
    
    /**
     * Returns null when there is no clipboard, no contents, no string flavor, or any failure while
     * reading.
     */
    static String getClipboardString() {
    	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    	if (clipboard == null) return null;
    	Transferable t = clipboard.getContents(null);
    	if (t == null) return null;
    	try {
			Object o = t.getTransferData(DataFlavor.stringFlavor);
			if (!(o instanceof String)) return null;
			return o.toString();    		
    	} catch (Exception ex) {
    		return null;
    	}
    }
	
	JMenu editMenu() {
		JMenu m = createMenu("Edit", true);
		final JMenuItem cut = createMenuItem("Cut");
		// META_MASK binds these shortcuts to the Meta key, which is Command on a Mac.
		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_MASK));
		cut.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					Component c = getFocusOwner(MusicClient.this);					
					if (!(c instanceof JTextComponent)) return;
					JTextComponent tc = (JTextComponent)c;
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					if (clipboard == null) return;
					int selectionStart = tc.getSelectionStart();
					int selectionEnd = tc.getSelectionEnd();
					String text = tc.getText();
					// The selection must lie inside the text before the substrings are taken, or
					// cut does nothing. For example, "abcd" with a selection from 1 to 3 leaves
					// "ad" and puts "bc" on the clipboard.
					if (selectionStart < 0 || selectionEnd < 0
							|| selectionEnd < selectionStart
							|| selectionStart >= text.length()
							|| selectionEnd > text.length()) {
						return;
					}
					// The selection is read before setText, because replacing the text clears it.
					final String selectedText = tc.getSelectedText();
					tc.setText(text.substring(0, selectionStart)+text.substring(selectionEnd));
					clipboard.setContents(
						new Transferable() {
							public DataFlavor[] getTransferDataFlavors() {
								return new DataFlavor[] {DataFlavor.stringFlavor};
							}
							public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
								return DataFlavor.stringFlavor.equals(dataFlavor);
							}
							public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException,IOException {
								if (DataFlavor.stringFlavor.equals(dataFlavor)) return selectedText;
								return null;
							}
						},
						null
					);
				}
			}
		);
		m.add(cut);
		final JMenuItem copy = createMenuItem("Copy");
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK));
		copy.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					Component c = getFocusOwner(MusicClient.this);					
					if (!(c instanceof JTextComponent)) return;
					JTextComponent tc = (JTextComponent)c;
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					if (clipboard == null) return;
					final String selectedText = tc.getSelectedText();
					clipboard.setContents(
						new Transferable() {
							public DataFlavor[] getTransferDataFlavors() {
								return new DataFlavor[] {DataFlavor.stringFlavor};
							}
							public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
								return DataFlavor.stringFlavor.equals(dataFlavor);
							}
							public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException,IOException {
								if (DataFlavor.stringFlavor.equals(dataFlavor)) return selectedText;
								return null;
							}
						},
						null
					);
				}
			}
		);
		m.add(copy);
		final JMenuItem paste = createMenuItem("Paste");
		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_MASK));
		paste.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					Component c = getFocusOwner(MusicClient.this);					
					if (!(c instanceof JTextComponent)) return;
					JTextComponent tc = (JTextComponent)c;
					String paste = getClipboardString();
					int selectionStart = tc.getSelectionStart();
					int selectionEnd = tc.getSelectionEnd();
					String text = tc.getText();
					// When the selection fails the same check, the paste goes in at the caret
					// instead. For example, "ab" with the caret at 2 becomes "ab" followed by the
					// pasted text.
					if (selectionStart < 0 || selectionEnd < 0
							|| selectionEnd < selectionStart
							|| selectionStart >= text.length()
							|| selectionEnd > text.length()) {
						int caretPosition = tc.getCaretPosition();
						tc.setText(text.substring(0, caretPosition)+paste+text.substring(caretPosition));
					} else {
						tc.setText(text.substring(0, selectionStart)+paste+text.substring(selectionEnd));
					}
				}
			}
		);
		m.add(paste);
		m.addSeparator();
		final JMenuItem selectAll = createMenuItem("Select All");
		selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_MASK));
		selectAll.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					Component c = getFocusOwner(MusicClient.this);					
					if (c instanceof JTextComponent) {
						JTextComponent tc = (JTextComponent)c;
						tc.setSelectionStart(0);
						tc.setSelectionEnd(tc.getText().length());
					} else if (c instanceof JTable) {
						JTable t = (JTable)c;
						// This needs at least one row. menuSelected disables Select All for an
						// empty table.
						t.addRowSelectionInterval(0, t.getRowCount()-1);
					} else if (c instanceof JList) {
						JList l = (JList)c;
						// the first row of the library lists is not selected
						l.addSelectionInterval(
							l==genreList || l==artistList || l==albumList  ? 1 : 0, 
							l.getModel().getSize()-1
						);
					}
				}
			}
		);
		m.add(selectAll);
		m.addMenuListener(
			new MenuListener() {
				// Item states are worked out again each time the menu opens, from the current
				// focus owner and clipboard.
				public void menuSelected(MenuEvent me) {
					Component c = getFocusOwner(MusicClient.this);					
					String clipboardString = getClipboardString();
					String selectedText = null;
					boolean editable = false;
					boolean enabled = false;
					if (c instanceof JTextComponent) {
						selectedText = ((JTextComponent)c).getSelectedText();
						editable = ((JTextComponent)c).isEditable();
						enabled  = ((JTextComponent)c).isEnabled() 
							&& ((JTextComponent)c).getText().length()>0;
					} else if (c instanceof JList) {
						JList l = (JList)c;
						// In a library list, Select All is disabled while row 0 is selected.
						// Otherwise it is enabled for any non-empty list.
						enabled = (l==genreList || l==artistList || l==albumList) 
							&& l.getSelectedIndex()==0 
						? false 
						: l.getModel().getSize()>0;					
					} else if (c instanceof JTable) {
						JTable t = (JTable)c;
						enabled = t.getRowCount()>0;					
					}
					// Cut needs an editable field with a non-empty selection. Copy needs only the
					// selection, and Paste needs an editable field and a clipboard string.
					cut.setEnabled(editable && selectedText!=null && selectedText.length()>0);
					copy.setEnabled(selectedText!=null && selectedText.length()>0);
					paste.setEnabled(editable && clipboardString!=null);
					selectAll.setEnabled(enabled);
				}
				public void menuDeselected(MenuEvent me) {					
				}
				public void menuCanceled(MenuEvent me) {
				}				
			}
		);
		return m;
	}
	
}
