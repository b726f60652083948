package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Main window with three linked lists: genres, artists and albums. In each list entry 0 is an
 * "all" entry that cannot be selected together with any other entry.
 */
public class MusicClient extends JFrame implements ResizableWindow {
    static final String iGenres = STRINGS.get("IDSTR_GENRES");
    static final String iContributors = STRINGS.get("IDSTR_CONTRIBUTORS");
    static final String iArtists = STRINGS.get("IDSTR_ARTISTS");
    static final String iComposers = STRINGS.get("IDSTR_COMPOSERS");
    static final String iConductors = STRINGS.get("IDSTR_CONDUCTORS");
    static final String iOrchestras = STRINGS.get("IDSTR_ORCHESTRAS");
    static final String iLyricists = STRINGS.get("IDSTR_LYRICISTS");
    static final String iAlbums = STRINGS.get("IDSTR_ALBUMS");
    static final String iSimilarArtists = STRINGS.get("IDSTR_SIMILAR_ARTISTS");
    static final String iSelectAllGenres = STRINGS.get("IDSTR_SELECT_ALL_GENRES");
    static final String iViewSelectedArtists = STRINGS.get("IDSTR_VIEW_SELECTED_ARTISTS");
    static final String iSimilarAlbums = STRINGS.get("IDSTR_SIMILAR_ALBUMS");
    static final String iSelectAllArtists = STRINGS.get("IDSTR_SELECT_ALL_ARTISTS");
    static final String iSelectAllGenresArtists = STRINGS.get("IDSTR_SELECT_ALL_GENRES_ARTISTS");
    static final String iViewSelectedAlbums = STRINGS.get("IDSTR_VIEW_SELECTED_ALBUMS");

    Search searchAny = null;
    boolean active = false;

    static int listWidth, listHeight;

    boolean suppressArtists = false;
    boolean suppressAlbums  = false;
    boolean suppressGenres  = false;

    DefaultListModel genres, artists, albums;
    JLabel artistsLabel;
    JList artistList, albumList, genreList;

    Engine viewEngine;
    boolean showAlbumsView = true;

    JPanel genreList() {
	JPanel genrePanel = new JPanel(new BorderLayout());
	genreList = createList(genrePanel, genres, iGenres, true);
	genreList.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		// Wait for the final event of a drag or shift-click so the lists below are rebuilt only
		// once.
		if (e.getValueIsAdjusting())
		    return;
		// Set while this listener changes the selection itself, so the events that change fires do
		// not run this code again.
		if (suppressGenres)
		    return;

		// Entry 0 selects everything and excludes any other selection.
		if (genreList.isSelectionEmpty()) {
		    // Unlike the artist and album lists, an empty genre selection is never kept; it falls
		    // back to entry 0.
		    suppressGenres = true;
		    try {
			genreList.addSelectionInterval(0, 0);
		    } finally {
			suppressGenres = false;
		    }
		}
		else if ((e.getFirstIndex() == 0) && genreList.isSelectedIndex(0)) {
		    if (genreList.getSelectedIndices().length != 1) {
			suppressGenres = true;
			try {
			    genreList.removeSelectionInterval(1, genres.size() - 1);
			    genreList.addSelectionInterval(0, 0);
			} finally {
			    suppressGenres = false;
			}
		    }
		}
		else if (genreList.isSelectedIndex(0)) {
		    suppressGenres = true;
		    try {
			genreList.removeSelectionInterval(0, 0);
		    } finally {
			suppressGenres = false;
		    }
		}
		int [] indices = genreList.getSelectedIndices();
		if ((indices != null) && (indices.length == 1))
		    genreList.ensureIndexIsVisible(genreList.getSelectedIndex());
		// The artist list is rebuilt from the new genres before its entry 0 is checked below.
		updateGenres();
		setArtists();
		if (artistList.isSelectedIndex(0))
		    setSelectedArtists();
		else {
		    resetLists();
		    updateHistory();
		}
	    }
	});
	return genrePanel;
    }

    JPanel artistList() {
	JPanel artistPanel = new JPanel(new BorderLayout());
	String label = iContributors;
	// Codes 1 and 14 to 17 pick a specific label; any other value, including the -1 set by the
	// menu, shows the contributors label.
	switch (viewEngine.getShowInArtistList()) {
	case 1:
	    label = iArtists;
	    break;
	case 14:
	    label = iComposers;
	    break;
	case 15:
	    label = iConductors;
	    break;
	case 16:
	    label = iOrchestras;
	    break;
	case 17:
	    label = iLyricists;
	    break;
	default:
	    break;
	}
	artistsLabel = new Label2(label);
	artistsLabel.addMouseListener(new MouseAdapter() {
	    // Popup menus are checked on both press and release because the popup trigger comes on
	    // different events on different platforms.
	    public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
		    popup(e);
	    }
	    public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
		    popup(e);
	    }
	    void popup(MouseEvent e) {
		int setting = viewEngine.getShowInArtistList();

		JPopupMenu artistsMenu = new JPopupMenu();
		JCheckBoxMenuItem mi;
		// Each check item is ticked when its code matches the current setting.
		mi = new JCheckBoxMenuItem(iContributors, setting == -1);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setShowInArtistList(-1);
		    }
		});
		artistsMenu.add(mi);

		artistsMenu.addSeparator();
		mi = new JCheckBoxMenuItem(iArtists, setting == 1);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setShowInArtistList(1);
		    }
		});
		artistsMenu.add(mi);

		mi = new JCheckBoxMenuItem(iComposers, setting == 14);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setShowInArtistList(14);
		    }
		});
		artistsMenu.add(mi);

		mi = new JCheckBoxMenuItem(iConductors, setting == 15);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setShowInArtistList(15);
		    }
		});
		artistsMenu.add(mi);

		mi = new JCheckBoxMenuItem(iLyricists, setting == 17);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setShowInArtistList(17);
		    }
		});
		artistsMenu.add(mi);

		mi = new JCheckBoxMenuItem(iOrchestras, setting == 16);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setShowInArtistList(16);
		    }
		});
		artistsMenu.add(mi);

		artistsMenu.show(artistsLabel, e.getX(), e.getY());
	    }
	});
	artistPanel.add("North", artistsLabel);
	artistList = createList(artistPanel, artists, true);
	artistList.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
		    return;
		if (suppressArtists)
		    return;

		if (!artistList.isSelectionEmpty()) {
		    // Same rule as the genre list, but an empty artist selection is left empty.
		    if (e.getFirstIndex() == 0 && artistList.isSelectedIndex(0)) {
			if (artistList.getSelectedIndices().length != 1) {
			    suppressArtists = true;
			    try {
				artistList.removeSelectionInterval(1, artists.size() - 1);
				artistList.addSelectionInterval(0, 0);
			    } finally {
				suppressArtists = false;
			    }
			}
		    }
		    else if (artistList.isSelectedIndex(0)) {
			suppressArtists = true;
			try {
			    artistList.removeSelectionInterval(0, 0);
			} finally {
			    suppressArtists = false;
			}
		    }
		}
		int [] indices = artistList.getSelectedIndices();
		if ((indices != null) && (indices.length == 1))
		    artistList.ensureIndexIsVisible(artistList.getSelectedIndex());
		setSelectedArtists();
		setImage();
	    }
	});

	artistList.addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
		    popup(e);
	    }
	    public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
		    popup(e);
	    }
	    void popup(MouseEvent e) {
		// locationToIndex gives -1 on an empty list, so the range check guards elementAt.
		int index = artistList.locationToIndex(e.getPoint());
		int size = artists.size();
		if (! ((0 <= index) && (index < size))) {
		    return;
		}
		Object obj = artists.elementAt(index);
		// Only rows holding an Artist get a menu.
		if (!(obj instanceof Artist))
		    return;
		// A right-click on an unselected row selects only that row; a click inside a
		// multi-selection keeps it.
		if (!artistList.isSelectedIndex(index))
		    artistList.setSelectedIndex(index);
		final Artist clickedArtist = (Artist)obj;
		JPopupMenu artistsMenu = new JPopupMenu();
		JMenuItem mi;

		mi = createMenuItem(iSimilarArtists);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			Vector nearest = viewEngine.nearestArtists(clickedArtist);
			Vector results = new Vector();
			// At most 20 results are kept. Entries named "Various Artists" are skipped and do not
			// count, so up to 20 other artists are still collected.
			for (int i = 0; (i < nearest.size()) && (results.size() < 20); i++) {
			    Artist artist = (Artist)nearest.elementAt(i);
			    if (!artist.toString().equals("Various Artists"))
				results.add(artist);
			}
			// One Search window is shared by every popup. Artist results use mode 0 and album
			// results mode 1; later calls refill it and bring it to the front.
			if (searchAny == null)
			    searchAny = new Search(MusicClient.this, 0, results);
			else {
			    searchAny.set(0, results);
			    searchAny.toFront();
			    searchAny.requestFocus();
			}
		    }
		});
		mi.setEnabled(active && clickedArtist.hasProfile());
		artistsMenu.add(mi);

		Object [] selvals = artistList.getSelectedValues();
		if ((selvals != null) && (selvals.length > 0)) {
		    mi = createMenuItem(iViewSelectedArtists);
		    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    // The selection is read again when the item is chosen, not when the menu was
			    // built.
			    Object [] selvals = artistList.getSelectedValues();
			    Vector selected = new Vector();
			    for (int i = 0; i < selvals.length; i++)
				selected.add(selvals[i]);
			    if (searchAny == null)
				searchAny = new Search(MusicClient.this, 0, selected);
			    else {
				searchAny.set(0, selected);
				searchAny.toFront();
				searchAny.requestFocus();
			    }
			}
		    });
		    // Viewing is disabled while entry 0 is selected.
		    if (artistList.isSelectedIndex(0))
			mi.setEnabled(false);
		    artistsMenu.add(mi);
		}
		PopupUtil.show(artistsMenu, artistList, e.getX(), e.getY());
	    }
	});
	return artistPanel;
    }

    JPanel albumList() {
	JPanel albumPanel = new JPanel(new BorderLayout());
	albumList = createList(albumPanel, albums, iAlbums, true);
	albumList.setCellRenderer(new DefaultListCellRenderer() {
	    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean expanded) {
		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, selected, expanded);
		label.setText((value == null) ? "" : value.toString());
		if (value instanceof Album) {
		    Album album = (Album)value;
		    // A year of 0 shows no suffix, so "Title" with year 1999 renders as "Title (1999)" and
		    // with year 0 as "Title".
		    label.setText(album.toString() +
				  ((album.getYear() == 0) ? "" : " (" + album.getYear() + ")"));
		}
		else
		    label.setText(value.toString());
		label.setBackground(selected ? Skin.getSkin().listSelColor : Skin.getSkin().listColor);
		label.setForeground(Skin.getSkin().listTextColor);
		label.setOpaque(true);
		return label;
	    }
	});
	albumList.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
		    return;
		if (suppressAlbums)
		    return;
		if (!albumList.isSelectionEmpty()) {
		    if (e.getFirstIndex() == 0 && albumList.isSelectedIndex(0)) {
			if (albumList.getSelectedIndices().length != 1) {
			    suppressAlbums = true;
			    try {
				albumList.removeSelectionInterval(1, albums.size() - 1);
				albumList.addSelectionInterval(0, 0);
			    } finally {
				suppressAlbums = false;
			    }
			}
		    }
		    else if (albumList.isSelectedIndex(0)) {
			suppressAlbums = true;
			try {
			    albumList.removeSelectionInterval(0, 0);
			} finally {
			    suppressAlbums = false;
			}
		    }
		}
		int [] indices = albumList.getSelectedIndices();
		if ((indices != null) && (indices.length == 1))
		    albumList.ensureIndexIsVisible(albumList.getSelectedIndex());
		setSelectedAlbums();
		setImage();
	    }
	});

	albumList.addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
		    popup(e);
	    }
	    public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
		    popup(e);
	    }
	    void popup(MouseEvent e) {
		int index = albumList.locationToIndex(e.getPoint());
		int size = albums.size();
		if (! ((0 <= index) && (index < size))) {
		    return;
		}
		Object obj = albums.elementAt(index);
		if (!(obj instanceof Album))
		    return;
		if (!albumList.isSelectedIndex(index))
		    albumList.setSelectedIndex(index);
		final Album clickedAlbum = (Album)obj;
		JPopupMenu albumsMenu = new JPopupMenu();
		JMenuItem mi;

		mi = createMenuItem(iSimilarAlbums);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			Vector nearest = viewEngine.nearestAlbums(clickedAlbum);
			Vector results = new Vector();
			// Unlike similar artists, no entries are skipped; each of up to 20 albums is wrapped
			// in an AlbumProxy.
			for (int i = 0; (i < nearest.size()) && (results.size() < 20); i++) {
			    Album album = (Album)nearest.elementAt(i);
			    results.add(new AlbumProxy(album));
			}
			if (searchAny == null)
			    searchAny = new Search(MusicClient.this, 1, results);
			else {
			    searchAny.set(1, results);
			    searchAny.toFront();
			    searchAny.requestFocus();
			}
		    }
		});
		mi.setEnabled(active && clickedAlbum.hasProfile());
		albumsMenu.add(mi);

		// The item is offered only for filtered albums. Its label is the select-all-artists text
		// when the album has one genre, the select-all-genres text when it has one artist, and the
		// combined text otherwise.
		if (clickedAlbum.isFiltered(MusicClient.this)) {
		    String s;
		    if (!clickedAlbum.containsMultipleGenres())
			s = iSelectAllArtists;
		    else if (!clickedAlbum.containsMultipleArtists())
			s = iSelectAllGenres;
		    else
			s = iSelectAllGenresArtists;
		    mi = createMenuItem(s);
		    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    selectAlbum(clickedAlbum);
			}
		    });
		    albumsMenu.add(mi);
		}

		Object [] selvals = albumList.getSelectedValues();
		// This item also requires showAlbumsView.
		if (showAlbumsView && (selvals != null) && (selvals.length > 0)) {
		    mi = createMenuItem(iViewSelectedAlbums);
		    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    Object [] selvals = albumList.getSelectedValues();
			    Vector selected = new Vector();
			    for (int i = 0; i < selvals.length; i++)
				selected.add(selvals[i]);
			    if (searchAny == null)
				searchAny = new Search(MusicClient.this, 1, selected);
			    else {
				searchAny.set(1, selected);
				searchAny.toFront();
				searchAny.requestFocus();
			    }
			}
		    });
		    if (albumList.isSelectedIndex(0))
			mi.setEnabled(false);
		    albumsMenu.add(mi);
		}

		PopupUtil.show(albumsMenu, albumList, e.getX(), e.getY());
	    }
	});
	return albumPanel;
    }

    JList createList(JPanel p, DefaultListModel model, String label, boolean visible) {
	p.add("North", new JLabel(label));
	return createList(p, model, visible);
    }

    JList createList(JPanel p, DefaultListModel model, boolean visible) {
	final JList list = new JList(model) {
	    // Every list reads the shared static listWidth and listHeight at layout time, so changing
	    // them affects all lists on their next layout.
	    public Dimension getPreferredScrollableViewportSize() {
		return new Dimension(listWidth, listHeight);
	    }
	};
	// Deferred to the event queue so the height uses the font the list has once the current setup
	// is done. A fixed height also spares Swing from measuring every cell.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		list.setFixedCellHeight(list.getFontMetrics(list.getFont()).getHeight());
	    }
	});
	// When visible is false the vertical scrollbar is always shown and the default renderer and
	// border are kept.
	JScrollPane scroller = new JScrollPane(list,
					       visible ?
					       JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED :
					       JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					       JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	if (visible) {
	    list.setCellRenderer(new DefaultListCellRenderer() {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean expanded) {
		    JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, selected, expanded);
		    label.setText((value == null) ? "" : value.toString());
		    label.setBackground(selected ? Skin.getSkin().listSelColor : Skin.getSkin().listColor);
		    label.setForeground(Skin.getSkin().listTextColor);
		    label.setOpaque(true);
		    return label;
		}
	    });
	    // The list and viewport are made transparent so the skinned border and background show
	    // through around the opaque cells.
	    list.setOpaque(false);
	    scroller.getViewport().setOpaque(false);
	    scroller.setBorder(new PlatinumBorder(5));
	}
	p.add("Center", scroller);
	return list;
    }
}
