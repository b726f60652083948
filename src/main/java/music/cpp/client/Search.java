/*
 * Shows a modeless window that searches the client's artists, albums or songs and applies chosen
 * matches to the client's main lists. Enter or the Search button fills the matches model for the
 * selected mode. setButtons enables Add and Replace only when the match list and the client's
 * state allow it, and update pushes the selection into the client and closes the window. The
 * static field last remembers the mode across windows, and cleanup hands the bounds back to the
 * client so the next window reopens in the same place.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Search extends JDialog implements ResizableWindow
{
	static final String iArtists = MusicClient.STRINGS.get("IDSTR_SRCH_ARTISTS");
	static final String iAlbums = MusicClient.STRINGS.get("IDSTR_SRCH_ALBUMS");
	static final String iSongs = MusicClient.STRINGS.get("IDSTR_SRCH_SONGS");
	static final String iRestrict = MusicClient.STRINGS.get("IDSTR_RESTRICT_SEARCH");
	static final String iName = MusicClient.STRINGS.get("IDSTR_SRCH_NAME");
	static final String iSearch = MusicClient.STRINGS.get("IDSTR_SD_SEARCH");
	static final String iAdd = MusicClient.STRINGS.get("IDSTR_SD_ADD");
	static final String iReplace = MusicClient.STRINGS.get("IDSTR_SD_REPLACE");
	static final String iPlaylist = MusicClient.STRINGS.get("IDSTR_PLAYLIST");

	static final int ARTISTS = 0;
	static final int ALBUMS = 1;
	static final int SONGS = 2;
	/**
	 * Shared by every Search window: the mode chosen last, used by the one-argument constructor
	 * and by the change listener to tell a real mode switch from repeated change events.
	 */
	static int last = SONGS;

	MusicClient client;
	JTextField name;
	DefaultListModel matches;
	JList matchList;
	JButton add;
	JButton replace;
	CheckBox2 restrict;
	RadioButton2 bArtists;
	RadioButton2 bAlbums;
	RadioButton2 bSongs;

	boolean resizing = false;
	boolean snapped = false;

	Search(MusicClient client)
	{
		this(client, last, null);
	}

	/**
	 * A non-null results list fills the matches directly, without running a search.
	 */
	Search(MusicClient client, int operation, Vector results)
	{
		super(client);

		this.client = client;

		JPanel main = new JPanel(new BorderLayout());
		main.setOpaque(false);

		JPanel nameLine = new JPanel(new BorderLayout(5, 0));
		nameLine.setOpaque(false);
		nameLine.add(BorderLayout.WEST, new Label2(iName));

		name = new JTextField();
		name.addActionListener(new ActionListener()
							   {
								   public void actionPerformed(ActionEvent evt) { search(); }
							   });

		JPanel p2 = new JPanel(new GridBagLayout());
		GridBagLayout gb = (GridBagLayout)p2.getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		gb.setConstraints(name, c);
		p2.add(name);

		nameLine.add(p2);

		JButton b = new JButton(iSearch);
		b.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent evt) { search(); }
							});
		nameLine.add(BorderLayout.EAST, b);

		main.add(BorderLayout.CENTER, nameLine);

		bArtists = new RadioButton2(iArtists);
		bAlbums = new RadioButton2(iAlbums);
		bSongs = new RadioButton2(iSongs);

		// With the albums view hidden, the albums button is never added to the group or the panel,
		// so an ALBUMS request falls back to ARTISTS.
		if (operation == ALBUMS && !client.showAlbumsView)
			operation = ARTISTS;
		switch (operation)
		{
		case ARTISTS:
			bArtists.setSelected(true);
			break;
		case ALBUMS:
			bAlbums.setSelected(true);
			break;
		case SONGS:
			bSongs.setSelected(true);
			break;
		}
		ButtonGroup g = new ButtonGroup();
		g.add(bArtists);
		if (client.showAlbumsView)
			g.add(bAlbums);
		g.add(bSongs);

		// A button's ChangeListener also fires on rollover and press; returning when the selected
		// button already matches last keeps those events from wiping the results. On a real switch
		// the old matches are cleared and last is updated.
		ChangeListener listener = new ChangeListener()
			{
				public void stateChanged(ChangeEvent evt)
				{
					if ((bArtists.isSelected() && last == ARTISTS)
						|| (bAlbums.isSelected() && last == ALBUMS)
						|| (bSongs.isSelected() && last == SONGS))
					{
						return;
					}

					// Clear
					matchList.clearSelection();
					matches.clear();
					setButtons();

					if (bArtists.isSelected())
						last = ARTISTS;
					if (bAlbums.isSelected())
						last = ALBUMS;
					if (bSongs.isSelected())
						last = SONGS;
				}
			};
		// Listeners are attached after the initial selection, so setting it neither clears matches
		// nor changes last.
		bArtists.addChangeListener(listener);
		bAlbums.addChangeListener(listener);
		bSongs.addChangeListener(listener);

		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));

		bArtists.setOpaque(false);
		bAlbums.setOpaque(false);
		bSongs.setOpaque(false);
		p3.setOpaque(false);

		p3.add(bArtists);
		if (client.showAlbumsView)
			p3.add(bAlbums);
		p3.add(bSongs);
		main.add(BorderLayout.SOUTH, p3);

		matches = new DefaultListModel<Object>();
		matchList = new JList<Object>(matches);
		JScrollPane jsp = new JScrollPane(matchList,
										  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
										  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		matchList.getSelectionModel().addListSelectionListener
			(new ListSelectionListener()
			 {
				 public void valueChanged(ListSelectionEvent evt)
				 {
					 // Only the final selection change updates the buttons, not each step of a
					 // drag.
					 if (evt.getValueIsAdjusting())
						 return;

					 setButtons();
				 }
			 });

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		p4.setOpaque(false);

		restrict = new CheckBox2(iRestrict);
		restrict.setOpaque(false);

		// The checkbox is shown only with the genres view, and otherwise it stays unchecked, so
		// searches pass false for the restriction.
		if (this.client.showGenresView)
			p4.add(restrict);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		p5.setBorder(new EmptyBorder(0, 0, 5, 0));
		p5.setOpaque(false);

		add = new JButton(iAdd);
		replace = new JButton(iReplace);
		add.addActionListener(new ActionListener()
							  {
								  public void actionPerformed(ActionEvent evt) { Search.this.update(false); }
							  });
		add.setEnabled(false);
		p5.add(add);
		replace.addActionListener(new ActionListener()
								  {
									  public void actionPerformed(ActionEvent evt) { Search.this.update(true); }
								  });
		replace.setEnabled(false);
		p5.add(replace);

		JPanel p6 = new JPanel(new BorderLayout());
		p6.setOpaque(false);
		p6.add("North", p4);
		p6.add("Center", p5);

		JPanel p7 = new JPanel(new BorderLayout());
		p7.setBorder(new EmptyBorder(Skin.getSkin().infoInsets));
		p7.add(BorderLayout.NORTH, main);
		p7.add(BorderLayout.CENTER, jsp);
		p7.add(BorderLayout.SOUTH, p6);

		getContentPane().add(p7);

		addWindowListener(new WindowAdapter()
						  {
							  public void windowClosing(WindowEvent evt) { Search.this.close(); }
						  });

		if (results != null)
			set(operation, results);

		pack();
		// The saved search bounds override the packed size.
		setBounds(this.client.getSearchBounds());

		setVisible(true);
		// Queues one more layout pass after showing, which validate skips if a resize is in
		// progress by then.
		SwingUtilities.invokeLater(new Runnable() { public void run() { validate(); } });
	}

	/**
	 * Add is disabled in artists mode when the client's artist list has index 0 selected, and in
	 * albums mode when its album list has index 0 selected. Replace is disabled when the client's
	 * artist or album list for the current mode has no selection, or in songs mode when the
	 * client's table has no rows.
	 */
	public void setButtons()
	{
		if (matchList.getSelectedIndex() < 0)
		{
			add.setEnabled(false);
			replace.setEnabled(false);
			return;
		}

		boolean enabled = true;
		//
		// Add
		//
		if (bArtists.isSelected() && client.artistList.isSelectedIndex(0))
			enabled = false;
		if (bAlbums.isSelected() && client.albumList.isSelectedIndex(0))
			enabled = false;
		add.setEnabled(enabled);
		//
		// Replace
		//
		enabled = true;
		if (bArtists.isSelected() && client.artistList.getSelectedIndex() == -1)
			enabled = false;
		else if (bAlbums.isSelected())
		{
			if (client.albumList.getSelectedIndex() == -1)
				enabled = false;
		}
		else if (bSongs.isSelected() && client.model.getRowCount() == 0)
			enabled = false;
		replace.setEnabled(enabled);
	}

	/**
	 * Window closing and update both end here, so the client's reference is cleared and the bounds
	 * saved on either path.
	 */
	public void close()
	{
		cleanup();
		dispose();
	}

	public void search()
	{
		if (bArtists.isSelected())
			searchArtists();
		if (bAlbums.isSelected())
			searchAlbums();
		if (bSongs.isSelected())
			searchSongs();
	}

	/**
	 * Keeps each Artist the client returns whose text contains the query ignoring punctuation, in
	 * source order; other entries are skipped, and an empty query leaves the list empty.
	 */
	public void searchArtists()
	{
		String query = Util.clean(name.getText().trim());

		matchList.clearSelection();
		matches.clear();

		if (query.length() > 0)
		{
			Iterator<Object> iter = client.getArtists(null, restrict.isSelected()).iterator();
			while (iter.hasNext())
			{
				Object o = iter.next();
				if (!(o instanceof Artist))
					continue;

				Artist a = (Artist)o;

				if (Util.indexOfIgnorePunctuation(a.toString(), query) >= 0)
					matches.addElement(a);
			}
		}

		setButtons();
	}

	/**
	 * Albums are matched the same way, then sorted by text ignoring punctuation and wrapped in
	 * AlbumProxy.
	 */
	public void searchAlbums()
	{
		String query = Util.clean(name.getText().trim());

		matchList.clearSelection();
		matches.clear();

		if (query.length() > 0)
		{
			Vector<Album> albums = new Vector<Album>();

			Iterator<Album> iter = client.getAlbums(null, restrict.isSelected()).iterator();
			while (iter.hasNext())
			{
				Album album = iter.next();

				if (Util.indexOfIgnorePunctuation(album.toString(), query) >= 0)
					albums.add(album);
			}

			VectorUtil.sort(albums, new Sorter()
							{
								public int compare(Object e1, Object e2)
								{
									return StringUtil.compareToIgnorePunctuation(e1.toString(), e2.toString());
								}
							});

			for (int n = 0; n < albums.size(); n++)
				matches.addElement(new AlbumProxy(albums.elementAt(n)));
		}

		setButtons();
	}

	public void searchSongs()
	{
		String query = Util.clean(name.getText().trim());

		matchList.clearSelection();
		matches.clear();

		if (query.length() > 0)
		{
			// Matching is left to client.getSongs with the query, and the results are sorted
			// ignoring punctuation and wrapped in SongProxy.
			Vector<Song> songs = client.getSongs(query, restrict.isSelected());

			VectorUtil.sort(songs, new Sorter()
							{
								public int compare(Object e1, Object e2)
								{
									return StringUtil.compareToIgnorePunctuation(e1.toString(), e2.toString());
								}
							});

			for (int n = 0; n < songs.size(); n++)
				matches.addElement(new SongProxy(songs.elementAt(n)));
		}

		setButtons();
	}

	void cleanup()
	{
		client.searchAny = null;

		client.setSearchBounds(getBounds());
	}

	/**
	 * clear is true for Replace and false for Add; the window closes after the selection is
	 * applied.
	 */
	void update(boolean clear)
	{
		Object[] selectedValues = matchList.getSelectedValues();

		if (bArtists.isSelected())
		{
			boolean scrolled = false;
			int i;

			// suppressArtists stays set while indexes are added one by one and is reset in finally
			// even if a cast fails. setSelectedArtists then runs once, only if at least one new
			// index was selected.
			client.suppressArtists = true;
			try
			{
				if (clear)
					client.artistList.clearSelection();

				for (i = 0; i < selectedValues.length; i++)
				{
					Artist a = (Artist)selectedValues[i];
					// Find in client.artists....
					int index = Util.indexOf(client.artists, a);
					// Artists missing from client.artists or already selected are skipped, and
					// only the first newly selected one is scrolled into view.
					if (index >= 0 && !client.artistList.isSelectedIndex(index))
					{
						client.artistList.addSelectionInterval(index, index);
						if (!scrolled)
							client.artistList.ensureIndexIsVisible(index);
						scrolled = true;
					}
				}
			}
			finally
			{
				client.suppressArtists = false;
			}

			if (scrolled)
				client.setSelectedArtists();
		}
		else if (bAlbums.isSelected())
		{
			// Entries are unwrapped either directly as Album or through AlbumProvider, and
			// anything else throws IllegalArgumentException.
			Album[] albums = new Album[selectedValues.length];

			for (int n = 0; n < selectedValues.length; n++)
			{
				if (selectedValues[n] instanceof Album)
					albums[n] = (Album)selectedValues[n];
				else if (selectedValues[n] instanceof AlbumProvider)
					albums[n] = ((AlbumProvider)selectedValues[n]).getAlbum();
				else
					throw new IllegalArgumentException();
			}

			client.selectAlbums(albums, null, clear);
		}
		else if (bSongs.isSelected())
		{
			Vector<Song> list = new Vector<Song>();

			// Add starts from the songs in the client's table source, while Replace starts empty.
			// Example: table [s1, s2] with selection [s2, s3] gives [s1, s2, s3] for Add and [s2,
			// s3] for Replace.
			if (!clear && client.tableSource != null)
			{
				Vector<Song> songs = client.tableSource.getSongs(client);
				for (int i = 0; i < songs.size(); i++)
					list.add(songs.elementAt(i));
			}

			for (int i = 0; i < selectedValues.length; ++i)
			{
				Song song = null;

				if (selectedValues[i] instanceof Song)
					song = (Song)selectedValues[i];
				else if (selectedValues[i] instanceof SongProvider)
					song = ((SongProvider)selectedValues[i]).getSong();
				else
					App.firewall("Bad argument");

				// Unrecognized entries go to App.firewall and leave song null, so they are
				// skipped, and duplicates are dropped by contains.
				if (song != null && !list.contains(song))
					list.add(song);
			}

			client.setList(list, false, iPlaylist);
		}

		close();
	}

	/**
	 * last is set before the button changes, so the change listener sees no switch and returns;
	 * the results are then added unfiltered.
	 */
	void set(int operation, Vector results)
	{
		if (operation == ALBUMS && !client.showAlbumsView)
			operation = ARTISTS;
		last = operation;
		switch (operation)
		{
		case ARTISTS:
			bArtists.setSelected(true);
			break;
		case ALBUMS:
			bAlbums.setSelected(true);
			break;
		case SONGS:
			bSongs.setSelected(true);
			break;
		}

		matchList.clearSelection();
		matches.clear();

		Iterator iter = results.iterator();
		while (iter.hasNext())
			matches.addElement(iter.next());

		setButtons();
	}

	public boolean isResizing() { return resizing; }
	public void setResizing(boolean b) { resizing = b; }
	public boolean isSnapped() { return snapped; }
	public void setSnapped(boolean b) { snapped = b; }

	/**
	 * While resizing is set, both layout and painting are skipped until setResizing(false) lets
	 * the next call through.
	 */
	public void validate()
	{
		if (!resizing)
			super.validate();
	}

	public void paint(Graphics g)
	{
		if (!resizing)
			super.paint(g);
	}
}
