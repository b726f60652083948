/*
 * An options page of checkboxes that mirror client settings, plus a row showing how many songs are
 * marked as duplicates and a button to reset them. The constructor reads each checkbox's starting
 * state from the client. apply writes every checkbox back, so no setting changes on the client
 * until it is called. setDuplicatesCount gets the count from the client and runs once at
 * construction and again after each reset.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class GeneralOptions extends JPanel
{
	static final String iLoadFolderImages	= MusicClient.STRINGS.get ("IDSTR_LOAD_FOLDER_IMAGES");
	static final String iAddM3Us			= MusicClient.STRINGS.get ("IDSTR_ADD_M3US");
	static final String iCheckForUpdates	= MusicClient.STRINGS.get ("IDSTR_CHECK_FOR_UPDATES");
	static final String iCheckTimestamp		= MusicClient.STRINGS.get ("IDSTR_GO_CHECK_TIMESTAMP");
	static final String iPreserveTimestamp	= MusicClient.STRINGS.get ("IDSTR_GO_PRESERVE_TIMESTAMP");
	static final String iScanVBR			= MusicClient.STRINGS.get ("IDSTR_SCAN_VBR");
	static final String iAllowID3V24Tags	= MusicClient.STRINGS.get ("IDSTR_ALLOW_ID3V24_TAGS");
	static final String iReset				= MusicClient.STRINGS.get ("IDSTR_LO_RESET");
    static final String iAutoArchive        = MusicClient.STRINGS.get ("IDSTR_GO_AUTO_ARCHIVE");

	JPanel p1; 
	Label2		duplicates;
	JButton		reset;
	MusicClient	client;
	boolean		oldServer;
	JCheckBox addM3Us, checkForUpdates, checkTimestamp, folderImages, vbr, preserveTimestamp, autoArchive, id3v24;
	
	public GeneralOptions (MusicClient client)
	{
		super (new BorderLayout ());
		this.client = client;
		this.oldServer = client.getUseServer ();

		// Transparent so the container behind this page shows through; the inner panel and the
		// spacer are transparent too.
		setOpaque (false);
		JPanel p = new JPanel (new GridBagLayout ());
		p.setOpaque (false);
		GridBagLayout l = (GridBagLayout) p.getLayout ();
		GridBagConstraints c = new GridBagConstraints ();
		// Each checkbox sits in column 0, left-aligned, one per row; gridy moves down after each.
		c.insets = new Insets (2, 5, 2, 5);
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;

		c.gridy = 0;
		addM3Us = new JCheckBox (iAddM3Us, client.addPlaylistsOnScan);
		l.setConstraints (addM3Us, c);
		p.add (addM3Us);
		c.gridy++;
		checkForUpdates = new JCheckBox (iCheckForUpdates, client.checkForSoftwareUpdates);
		l.setConstraints (checkForUpdates, c);
		p.add (checkForUpdates);
		c.gridy++;
		checkTimestamp = new JCheckBox (iCheckTimestamp, client.checkTimestampOnRefresh);
		l.setConstraints (checkTimestamp, c);
		p.add (checkTimestamp);
		c.gridy++;
		preserveTimestamp = new JCheckBox (iPreserveTimestamp, client.isPreserveTimestamp ());
		l.setConstraints (preserveTimestamp, c);
		p.add (preserveTimestamp);
		c.gridy++;
        autoArchive = new JCheckBox (iAutoArchive, client.isAutoArchive ());
        l.setConstraints (autoArchive, c);
        p.add (autoArchive);
        c.gridy++;
		folderImages = new JCheckBox (iLoadFolderImages, client.loadFolderImages);
		l.setConstraints (folderImages, c);
		p.add (folderImages);
		c.gridy++;
		vbr = new JCheckBox (iScanVBR, client.getScanVBR ());
		l.setConstraints (vbr, c);
		p.add (vbr);
		c.gridy++;
		id3v24 = new JCheckBox (iAllowID3V24Tags, client.getID3V24 ());
		l.setConstraints (id3v24, c);
		p.add (id3v24);

		// The duplicates row stretches across the full width, which gives p1 the width the spacer
		// measures.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridy++;
		c.insets.top += 10;
		p1 = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 5));
		duplicates = new Label2 ();
		p1.add (duplicates);
		// Invisible spacer between the count label and the reset button.
		p1.add (new JPanel ()
		{
			public boolean isOpaque () 
			{
				return false;
			}
			
			public Dimension getPreferredSize ()
			{
				// The width moves the reset button toward the middle: half of what is left after
				// the skin's long-button icon width, minus the label width. For example, p1 400
				// wide, icon 100, label 120 gives (400-100)/2-120 = 30.
				int w = (p1.getWidth () - Skin.getSkin ().longbutton.getIconWidth ()) / 2 - duplicates.getWidth ();
				return new Dimension (w, 10);
			}
		});
			
		reset = new JButton (iReset);
		reset.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				// The outer instance's client is named explicitly; the label is then refreshed,
				// which disables the button once the count is zero.
				GeneralOptions.this.client.resetDuplicates ();
				setDuplicatesCount ();
			}
		});
		p1.add (reset);
		l.setConstraints (p1, c);
		p.add (p1);
		add ("Center", p);

		setDuplicatesCount ();
	}
		
	void setDuplicatesCount ()
	{
		int nSongs = client.countMarkedDuplicates ();
		duplicates.setText (MusicClient.STRINGS.expand ("IDSTR_LO_MARKED_DUPS", new String [] {StringUtil.l2ac (nSongs)}));
		if (nSongs == 0)
			reset.setEnabled (false);

		// The label text may have changed width, so the row is laid out again and the spacer works
		// out its width anew.
		p1.revalidate ();
		p1.repaint ();
	}

	/**
	 * Copies each checkbox into the client, two by direct field writes and the rest through
	 * setters, and always returns true.
	 */
	boolean apply ()
	{
		client.checkForSoftwareUpdates = checkForUpdates.isSelected ();
		client.loadFolderImages = folderImages.isSelected ();
		client.setCheckTimestampOnRefresh (checkTimestamp.isSelected ());
		client.setAddPlaylistsOnScan (addM3Us.isSelected ());
		client.setScanVBR (vbr.isSelected ());
		client.setID3V24 (id3v24.isSelected ());
		client.setPreserveTimestamp (preserveTimestamp.isSelected ());
        client.setAutoArchive (autoArchive.isSelected ());
		return true;
	}
}
