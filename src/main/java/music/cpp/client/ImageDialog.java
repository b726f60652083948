/*
 * A modal confirmation for giving one image to a list of songs, with the option of narrowing it to
 * the current selection. The constructor builds a prompt worded by how many songs are selected and
 * warns in red when the songs span more than one album. It shows the image scaled to 120 by 120
 * and offers whole-list versus selection radio buttons only when the selection count is non-zero
 * and differs from the list count. OK picks the song vector, runs client.setImage on a new thread
 * and hides the dialog.
 */
package music.cpp.client;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class ImageDialog extends JDialog
{
	static final String iAskSetImage			= MusicClient.STRINGS.get ("IDSTR_ASK_SET_IMAGE");
	static final String iSelectedSong			= MusicClient.STRINGS.get ("IDSTR_SELECTED_SONG");
	static final String iSelectedSongs			= MusicClient.STRINGS.get ("IDSTR_SELECTED_SONGS");
	static final String iCurrentSelection		= MusicClient.STRINGS.get ("IDSTR_CURRENT_SELECTION");
	static final String iApplyToWholeList		= MusicClient.STRINGS.get ("IDSTR_APPLY_TO_WHOLE_LIST");
	static final String iApplyToSelection		= MusicClient.STRINGS.get ("IDSTR_APPLY_TO_SELECTION");
	static final String iImageWarning			= MusicClient.STRINGS.get ("IDSTR_IMAGE_WARNING");

	/**
	 * Created only when the two counts differ and the selection is non-empty; otherwise they stay
	 * null, and OK reads them only under that same condition.
	 */
	JRadioButton applyToWholeList, applyToSelection;

	public ImageDialog (final MusicClient client, final String image, ImageIcon imageIcon, final Vector all, final Vector selected)
	{
		super (client, MusicClient.STRINGS.get ("IDSTR_J_SET_IMAGE"), true);

		JPanel p = new JPanel (new GridBagLayout ());
		GridBagLayout l = (GridBagLayout) p.getLayout ();
		GridBagConstraints c = new GridBagConstraints ();

		c.insets = new Insets (5, 5, 5, 5);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		
		final int szAll = all.size ();
		final int szSel = selected.size ();

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.weightx = 2;

		String s = iAskSetImage;
		// A selection of zero means the whole list is the target; for example, 0 selects the
		// current-selection text, 1 the singular text and 5 the plural.
		switch (szSel) {
		case 0:
			s += iCurrentSelection;
			break;

		case 1:
			s += iSelectedSong;
			break;

		default:
			s += iSelectedSongs;
			break;
		}
		
		// When everything is selected and there is more than one song, the total count is added to
		// the prompt.
		if (szAll == szSel && szAll > 1)
			s += " (" + szAll + " " + MusicClient.iNSongs + ")";
			
		JLabel label = new JLabel (s);
		l.setConstraints (label, c);
		p.add (label);
		
		boolean singleAlbum = true;
		Album a = null;
		// Songs with no album are skipped; the first album found is the reference, and the loop
		// stops at the first different one, so a list with no albums counts as a single album.
		for (Iterator it = all.iterator (); it.hasNext ();) {
			Song song = (Song) it.next ();
			Album a2 = song.album ();
			if (a2 == null) {
				continue;
			}
			if (a == null) {
				a = a2;
			} else if (!a.equals (a2)) {
				singleAlbum = false;
				break;
			}
		}

		if (!singleAlbum) {
			c.gridy++;
			JLabel warning = new JLabel (iImageWarning);
			warning.setForeground (Color.red);
			l.setConstraints (warning, c);
			p.add (warning);
		}
		
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 2;
		c.weightx = 1;
		c.weighty = 2;
		// The icon passed in is rescaled in place, so the caller's ImageIcon object changes as
		// well.
		imageIcon.setImage (imageIcon.getImage ().getScaledInstance (120, 120, Image.SCALE_SMOOTH));
		JLabel image2 = new JLabel (imageIcon);
		l.setConstraints (image2, c);
		p.add (image2);
		
		if (szAll != szSel && szSel > 0) {
			ButtonGroup bg = new ButtonGroup ();
			c.gridx = 1;
			c.gridheight = 1;
			c.anchor = GridBagConstraints.SOUTHWEST;
			c.weighty = 1;
			applyToWholeList = new JRadioButton (iApplyToWholeList + " (" + szAll + " " + 
				(szAll == 1 ? MusicClient.i1Song : MusicClient.iNSongs) + ")", false);
			l.setConstraints (applyToWholeList, c);
			p.add (applyToWholeList);
			bg.add (applyToWholeList);
			
			c.gridy++;
			c.anchor = GridBagConstraints.NORTHWEST;
			// Selection is the default choice; for example, 10 songs with 3 selected give buttons
			// labelled with 10 and 3, and OK applies to those 3 unless the whole list is picked.
			applyToSelection = new JRadioButton (iApplyToSelection + " (" + szSel + " " + 
				(szSel == 1 ? MusicClient.i1Song : MusicClient.iNSongs) + ")", true);
			l.setConstraints (applyToSelection, c);
			p.add (applyToSelection);
			bg.add (applyToSelection);
		}

		JPanel s2 = new JPanel ();
		JButton ok = new JButton (MusicClient.iOK);
		ok.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				// With no radio buttons shown the whole list is used, since either every song or
				// none is selected.
				final Vector songs = (szAll == szSel || szSel == 0) ? all : (applyToWholeList.isSelected () ? all : selected); 
				// setImage runs off the event thread, so the dialog closes at once while the songs
				// are updated.
				new Thread () {
					public void run () {
						client.setImage (songs, image); 
					}
				}.start ();
				setVisible (false);
			}
		});
		s2.add (ok);

		JButton cancel = new JButton (MusicClient.iCancel);
		cancel.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				setVisible (false); 
			}
		});
		s2.add (cancel);

		getContentPane ().add ("Center", p);
		getContentPane ().add ("South", s2);
		pack ();
		setLocationRelativeTo (client);
		// Queued before the blocking modal show, so toFront runs from the dialog's event loop once
		// it is showing.
		SwingUtilities.invokeLater (new Runnable () { public void run () { toFront (); }});
		setVisible (true);
	}
}
