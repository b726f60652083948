package music.cpp.client;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.URL;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MusicClient
	   extends JFrame
	   implements ResizableWindow{
	static final String iContributors = STRINGS.get("IDSTR_CONTRIBUTORS");
	static final String iArtists      = STRINGS.get("IDSTR_ARTISTS");
	static final String iComposers    = STRINGS.get("IDSTR_COMPOSERS");
	static final String iConductors   = STRINGS.get("IDSTR_CONDUCTORS");
	static final String iOrchestras   = STRINGS.get("IDSTR_ORCHESTRAS");
	static final String iLyricists    = STRINGS.get("IDSTR_LYRICISTS");
	static final String iFieldTitle   = STRINGS.get("IDSTR_FIELD_TITLE");
	Search searchAny                  = null;
	DefaultTableCellRenderer renderer = null;
	static String fields[];
	static int order[];
	int[] colWidth;
	static int TitleOffset;
	boolean suppressArtists = false;
	boolean suppressAlbums  = false;
	boolean suppressGenres  = false;
	DefaultListModel artists;
	DefaultListModel albums;
	DefaultTableModel model;
	JLabel artistsLabel;
	JList artistList;
	JList albumList;
	JList genreList;
	ListGenerator tableSource;
	ByArtist albumSource;
	JTable table;
	SongTableHeader header;
	JButton back;
	JButton forward;
	JMenuBar menubar;
	JCheckBoxMenuItem showContributors;
	JCheckBoxMenuItem showArtists;
	JCheckBoxMenuItem showComposers;
	JCheckBoxMenuItem showConductors;
	JCheckBoxMenuItem showLyricists;
	JCheckBoxMenuItem showOrchestras;
	Engine viewEngine;
	int x = 0;
	int y = 0;
	int width = 0;
	int height = 0;
	JSplitPane split;
	static boolean showLists;
	boolean showLibrary = true;
	boolean showAlbumsView = true;
	Object[] selectedArtists;
	Object[] selectedAlbums;
	static boolean showFrame;
	Vector states = new Vector();
	int maxStates = 40;
	int curr      = -1;
	boolean suppressHistory = false;
	boolean resizing = false;
	// State for window move/resize via the mouse.
	static boolean movingDivider;
	static int xx; // Location of most recent click.
	static int yy;
	static int w;  // Size of window when the mouse was last pressed or moved.
	static int h;
	static Insets scrInsets;
	/**
	 * Entries after curr are redo states and are dropped before the new state is added. curr below
	 * zero means the virtual null state, so the whole list is dropped.
	 */
	void updateHistory(){
		if(suppressHistory)
			return;
		// If we are in partial history mode, discard states in
		// front of us at this point
		// Otherwise, just discard the oldest when we're too full.
		if(curr < 0)
			states.clear();
		else
			for(;;) {
				if(curr < states.size() - 1)
					states.removeElementAt(curr + 1);
				else
					break;
			}
		MusicState state = new MusicState(this);
		states.add(state);
		// At most maxStates entries are kept; the oldest go first and curr always ends on the
		// newest.
		for(;;) {
			if(states.size() > maxStates)
				states.removeElementAt(0);
			else
				break;
		}
		curr = states.size() - 1;
		back.setEnabled(true);
		forward.setEnabled(false);
	}
	void back(){
		curr--;
		// The restore changes selections whose handlers would otherwise record new history entries
		// while the user is moving through it.
		suppressHistory = true;
		try{
			// Moving back from the first state restores an empty selection that is not stored in
			// the list.
			if(curr < 0){
				// Virtual Null State
				suppressGenres = true;
				try{
					genreList.setSelectionInterval(0, 0);
				}
				finally{
					suppressGenres = false;
				}
				suppressArtists = true;
				try{
					artistList.clearSelection();
				}
				finally{
					suppressArtists = false;
				}
				suppressAlbums = true;
				try{
					albumList.clearSelection();
				}
				finally{
					suppressAlbums = false;
				}
				selectedArtists = null;
				selectedAlbums  = null;
				albumSource     = null;
				tableSource     = null;
				header.setSelectedColumn(-1);
				header.repaint();
				setSongs(null, false);
				setLibrarySelection(null);
			}
			else{
				MusicState state = (MusicState)states.elementAt(curr);
				state.apply(this);
			}
		}
		finally{
			suppressHistory = false;
		}
		if(curr < 0)
			back.setEnabled(false);
		forward.setEnabled(true);
	}
	void forward(){
		int i = curr + 1;
		if(i < states.size()){
			MusicState state = (MusicState)states.elementAt(i);
			suppressHistory = true;
			try{
				state.apply(this);
			}
			finally{
				suppressHistory = false;
			}
			curr = i;
		}
		else
			System.err.println("Bad forward...");
		back.setEnabled(true);
		if(curr >= states.size() - 1)
			forward.setEnabled(false);
	}
	int getShowInArtistList(){
		return viewEngine.getShowInArtistList();
	}
	void setShowInArtistList(int role){
		viewEngine.setShowInArtistList(role);
		showContributors.setSelected(false);
		showArtists.setSelected(false);
		showComposers.setSelected(false);
		showConductors.setSelected(false);
		showLyricists.setSelected(false);
		showOrchestras.setSelected(false);
		// Roles 1 and 14 to 17 get their own label; any other value shows contributors. All items
		// are cleared first so exactly one stays checked.
		switch(role){
			case 1:{
				artistsLabel.setText(iArtists);
				showArtists.setSelected(true);
				break;
			}
			case 14:{
				artistsLabel.setText(iComposers);
				showComposers.setSelected(true);
				break;
			}
			case 15:{
				artistsLabel.setText(iConductors);
				showConductors.setSelected(true);
			  break;
			}
			case 16:{
				artistsLabel.setText(iOrchestras);
				showOrchestras.setSelected(true);
				break;
			}
			case 17:{
				artistsLabel.setText(iLyricists);
				showLyricists.setSelected(true);
				break;
			}
			default:{
				artistsLabel.setText(iContributors);
				showContributors.setSelected(true);
				break;
			}
		}
		updateFromEngine(true);
		updateStatus();
		// History is recorded last so the saved state includes the new role and lists.
		updateHistory();
	}

	/**
	 * The install.root directory is tried before the classpath; null comes back when neither has
	 * the file.
	 */
	public static ImageIcon getIcon(String str){
		String inHome = System.getProperty("install.root");
		File file = new File(inHome,
						  "cpp" + File.separator + "client" + File.separator + str);
		if(file.exists())
			return new ImageIcon(file.getPath());
		else{
			URL url = MusicClient.class.getResource("/music/cpp/client/" + str);
			if(url != null)
				return new ImageIcon(url);
		}
		return null;
	}

	public static Image getImage(String str){
		ImageIcon icon = getIcon(str);
		if(icon != null)
			return icon.getImage();
		return null;
	}

	public void selectAlbums(Album albums[], Artist srcArtist, boolean setContext){
		if(!showAlbumsView)
			return;
		if(setContext){
			suppressArtists = true;
			try{
				artistList.clearSelection();
			}
			finally{
				suppressArtists = false;
			}
			suppressAlbums = true;
			try{
				albumList.clearSelection();
			}
			finally{
				suppressAlbums = false;
			}
			selectedAlbums = null;
		}
		Vector inArtists = new Vector();
		if(srcArtist != null){
			inArtists.add(srcArtist);
		}
		else{
			// Without a source artist, every distinct artist of the albums' songs is selected;
			// albums must not be null either way.
			for(int adex = 0; adex < albums.length; adex++){
				Album album = albums[adex];
				Vector srcSongs = viewEngine.getSongs(album, true);
				for(int sdex = 0; sdex < srcSongs.size(); sdex++){
					Song song = (Song)srcSongs.elementAt(sdex);
					Artist artist = song.artist();
					if(!Util.contains(inArtists, artist))
						inArtists.add(artist);
				}
			}
		}
		boolean first = true;
		int index;
		for(int adex = 0; adex < inArtists.size(); adex++){
			Artist artist = (Artist)inArtists.elementAt(adex);
			index = Util.indexOf(artists, artist);
			if(index >= 0 && !artistList.isSelectedIndex(index)){
				suppressArtists = true;
				try{
					artistList.addSelectionInterval(index, index);
					// Only the first newly selected row is scrolled into view.
					if(first)
						artistList.ensureIndexIsVisible(index);
				}
				finally{
					suppressArtists = false;
				}
				first = false;
			}
		}
		if(!first)
			setSelectedArtists(false);
		first = true;
		for(int adex = 0; adex < albums.length; adex++){
			Album album = albums[adex];
			index = Util.indexOf(this.albums, album);
			if(index >= 0 && !albumList.isSelectedIndex(index)){
				suppressAlbums = true;
				try{
					albumList.addSelectionInterval(index, index);
					if(first)
						albumList.ensureIndexIsVisible(index);
				}
				finally{
					suppressAlbums = false;
				}
				first = false;
			}
		}
		// setSelectedAlbums runs only if an album was newly selected; otherwise history is updated
		// here.
		if(!first)
			setSelectedAlbums();
		else
			updateHistory();
	}

  // Window move/resize support.
	public boolean isResizing(){ return resizing; }
	public void setResizing(boolean isResizing){ resizing = isResizing; }
	/**
	 * While resizing, the window reports itself valid so move() and other callers skip re-layout;
	 * layout and painting resume once mouseReleased clears the flag and calls resize().
	 */
	public boolean isValid(){ return resizing || super.isValid(); }
	public void validate(){
		if(!resizing)
			super.validate();
	}
	public void paint(Graphics g){
		if(!resizing)
			super.paint(g);
	}
	public Border createFrameBorder(){ return createFrameBorder(this, true, true); }
	public Border createFrameBorder(Window win, boolean showMinimize, boolean resizable){
		PlatinumBorder rval = null;
		if(showFrame()){
			if(win instanceof MusicClient)
				((MusicClient)win).setJMenuBar(menubar());
			if(win instanceof JDialog)
				((JDialog)win).setResizable(false);
			else if(win instanceof JFrame)
				((JFrame)win).setResizable(showFrame());
			else
				return null;
		}
		else{
			// setUndecorated must be called before the window becomes displayable, or AWT throws.
			if(win instanceof JFrame){
				if(win instanceof MusicClient)
					rval = new PlatinumBorder(8);
				else
					rval = new PlatinumBorder(9);
				((JFrame)win).setUndecorated(true);
			}
			else if(win instanceof JDialog){
				rval = new PlatinumBorder(9);
				((JDialog)win).setUndecorated(true);
			}
			else
				return null;
			JPanel upperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)){
				public Dimension getPreferredSize(){
					int height = -1;
					if(win instanceof MusicClient)
						height = Skin.getSkin().titlePanelHeight;
					else
						height = Skin.getSkin().borderWidth + 5;
					return new Dimension(win.getWidth(), height);
				}
			};
			upperPanel.setBorder(rval);
			if(win instanceof MusicClient){
				// This spacer keeps the menu bar clear of the title icon and matches the icon + 20
				// term in getMinimumSize. It is not opaque so the skin behind it shows.
				upperPanel.add(new JPanel(){
					public Dimension getPreferredSize(){
						return new Dimension(Skin.getSkin().title.getIconWidth() + 20,
								   Skin.getSkin().title.getIconHeight());
					}
					public boolean isOpaque(){ return false; }
				});
				upperPanel.add(menubar());
			}
			((RootPaneContainer)win).getContentPane().add("North", upperPanel);
		}
		win.addMouseMotionListener(new MouseMotionAdapter(){
			boolean adjusting = false;
			public void mouseDragged(MouseEvent me){
				if(showLists && movingDivider){
					if(!showFrame()){
						// Converts the pointer's window y into split-relative y. Example: window
						// at screen y 100, split at 160, pointer at 300, so the divider goes to
						// 240.
						split.setDividerLocation(me.getY() -
																		 split.getLocationOnScreen().y +
																		 win.getLocationOnScreen().y);
						win.repaint();
					}
				}
				else if(win instanceof ResizableWindow &&
							  ((ResizableWindow)win).isResizing())
					resize(me, win);
				else
					move(me, win);
			}
			public void mouseMoved(MouseEvent me){
				if(!win.isVisible())
					return;
				int x = me.getX();
				int y = me.getY();
				w = win.getWidth();
				h = win.getHeight();
				int targetLoc = 0;
				if(showLists)
					targetLoc = split.getLocationOnScreen().y -
						win.getLocationOnScreen().y +
						split.getDividerLocation();
				if(!resizable)
					return;
				// The divider is grabbed within 12 pixels of either side edge and 5 pixels of its
				// line. The corner zone is 12 pixels and edge strips are 6 pixels, the same zones
				// mousePressed and resize use.
				if(showLists && win instanceof MusicClient &&
					 (me.getX() <= 12 || me.getX() >= win.getWidth() - 12) &&
					 me.getY() <= targetLoc + 5 &&
					 me.getY() >= targetLoc - 5)
					win.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				else if(!showFrame() && y <= h && y >= h - 12 && x <= w && x >= w - 12)
					win.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				else if(!showFrame() && y <= h && y >= h - 6)
					win.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				else if(!showFrame() && x <= w && x >= w - 6)
					win.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				else
					win.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		win.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent me){
				int[] close    = Skin.getSkin().closePos;
				int[] minimize = Skin.getSkin().minimizePos;
				int targetLoc = 0;
				if(showLists)
					targetLoc = split.getLocationOnScreen().y -
						win.getLocationOnScreen().y +
						split.getDividerLocation();
				if(showLists &&
				   win instanceof MusicClient &&
					 (me.getX() <= 12 || me.getX() >= win.getWidth() - 12) &&
					 me.getY() <= targetLoc + 5 &&
					 me.getY() >= targetLoc - 5)
					movingDivider = true;
				else if(me.getX() >= win.getWidth() - close[0] &&
						me.getX() <= win.getWidth() - close[2] &&
						me.getY() >= close[1] && me.getY() <= close[2]){
					// An undecorated window has no native close, so every WindowListener is sent
					// windowClosing by hand before the window is hidden.
					WindowListener[] list = win.getListeners(WindowListener.class);
					if(list != null){
						for(int i = 0; i < list.length; i++)
							list[i].windowClosing(
								new WindowEvent(win, WindowEvent.WINDOW_CLOSING));
					}
					win.setVisible(false);
				}
				else if(showMinimize && me.getX() >= win.getWidth() - minimize[0] &&
						me.getX() <= win.getWidth() - minimize[2] &&
						me.getY() >= minimize[1] && me.getY() <= minimize[2])
					((JFrame)win).setState(Frame.ICONIFIED);
				else{
					xx = me.getX();
					yy = me.getY();
					w = win.getWidth();
					h = win.getHeight();
					// Outside the resize zones the press only records the drag origin for move().
					if((xx < w - 6 && yy < h - 6) &&
					   (xx < w - 12 || yy < h - 12))
					   ;
					else if(resizable){
						if(win instanceof ResizableWindow && !showFrame())
							((ResizableWindow)win).setResizing(true);
					}
				}
			}
			public void mouseReleased(MouseEvent me){
				if(win instanceof ResizableWindow &&
					 ((ResizableWindow)win).isResizing()){
					((ResizableWindow)win).setResizing(false);
					resize(me, win);
				}
				else if(showLists && movingDivider){
					movingDivider = false;
					split.setDividerLocation(me.getY() -
					   split.getLocationOnScreen().y +
					   win.getLocationOnScreen().y);
					win.repaint();
				}
				else
					move(me, win);
				// -1 makes move() ignore drag events until the next press records a new origin.
				xx = -1;
				yy = -1;
			}
			public void mouseExited(MouseEvent me){
				if(!(win instanceof ResizableWindow) ||
				   !((ResizableWindow)win).isResizing())
					win.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			public void mouseEntered(MouseEvent me){
				if(!(win instanceof ResizableWindow) ||
				   !((ResizableWindow)win).isResizing())
					win.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		return rval;
	}

	static void move(MouseEvent me, Window wind){
		if(showFrame() || xx < 0 || yy < 0)
			return;
		if(!wind.isValid())
			wind.validate();
		Rectangle loc = wind.getBounds();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The press point is window-relative and the window follows the pointer, so the offset
		// stays constant. Example: window at x 200, pressed at xx 50, drag event at x 70, so newX
		// is 220.
		int newX = loc.x + me.getX() - xx;
		int newY = loc.y + me.getY() - yy;
		if(wind instanceof Search){
			// First find out how far the move would put the window from the client.
			boolean snap = false;
			Rectangle rect = ((Search)wind).client.getBounds();
			if(loc.y < rect.y + rect.height && loc.y + loc.height > rect.y){
				if(Math.abs(newX - (rect.x + rect.width)) < 10){
					newX = rect.x + rect.width;
					snap = true;
				}
				else if(Math.abs(newX + loc.width - rect.x) < 10){
					newX = rect.x - loc.width;
					snap = true;
				}
			}
			if(loc.x < rect.x + rect.width && loc.x + loc.width > rect.x){
				if(Math.abs(newY - (rect.y + rect.height)) < 10){
					newY = rect.y + rect.height;
					snap = true;
				}
				else if(Math.abs(newY + loc.height - rect.y) < 10){
					newY = rect.y - loc.height;
					snap = true;
				}
			}
			((Search)wind).setSnapped(snap);
			// A snapped position returns early and skips screen-edge snapping, which would pull
			// the dialog off the client.
			if(snap){
				// Commit to the snapped move.
				wind.invalidate();
				wind.setLocation(newX, newY);
				wind.validate();
				return;
			}
		}
		// Edges within 10 pixels of the screen insets snap to them; scrInsets must be set before
		// the first drag.
		if(newX < 10 + scrInsets.left && newX > -10 + scrInsets.left)
			newX = scrInsets.left;
		else if((newX + loc.width < screenSize.width + 10 - scrInsets.right) &&
			(newX + loc.width > screenSize.width - 10 - scrInsets.right))
			newX = screenSize.width - loc.width - scrInsets.right;
		if(newY < 10 + scrInsets.top && newY > -10 + scrInsets.top)
			newY = scrInsets.top;
		else if((newY + loc.height < screenSize.height + 10 - scrInsets.bottom) &&
			(newY + loc.height > screenSize.height - 10 - scrInsets.bottom))
			newY = screenSize.height - loc.height - scrInsets.bottom;
		// A snapped search dialog is moved by the same delta so it stays attached to the client.
		if(wind instanceof MusicClient && ((MusicClient)wind).searchAny != null){
			Search anyDlg = ((MusicClient)wind).searchAny;
			if(anyDlg.isSnapped()){
				Point p = anyDlg.getLocation();
				anyDlg.setLocation(p.x + newX - loc.x, p.y + newY - loc.y);
			}
		}
		wind.invalidate();
		wind.setLocation(newX, newY);
		wind.validate();
	}

	static void resize(MouseEvent me, Window wind){
		int offX = me.getX() - xx;
		int offY = me.getY() - yy;
		Dimension minimum = getMinimumSize(wind);
		// The zone is chosen from the press point and press-time size, not the current pointer.
		// Example: w 600, pressed at xx 595, dragged to x 640, so offX is 45 and the width becomes
		// 645, never less than the minimum.
		if((yy >= h - 12) && (xx >= w - 12))
			wind.setSize(Math.max(minimum.width, w + offX),
						      Math.max(minimum.height, h + offY));
		else if(yy >= h - 6)
			wind.setSize(w, Math.max(minimum.height, h + offY));
		else if(xx >= w - 6)
			wind.setSize(Math.max(minimum.width, w + offX), h);
		wind.validate();
		if(wind instanceof MusicClient)
			((MusicClient)wind).setImage();
	}

	static Dimension getMinimumSize(Window wind){
		if(wind instanceof MusicClient){
			// Minimum width leaves room for the title icon, menu bar and both borders, with a
			// floor of 555. Example: 555 becomes 740 with the library shown, and a window 800 wide
			// needs height 400 (466 without the library).
			int width =
				Math.max(555,
						Skin.getSkin().title.getIconWidth() + 20 +
					((MusicClient)wind).menubar.getPreferredSize().width +
						(2 * Skin.getSkin().borderWidth));
			int height;
			if(((MusicClient)wind).showLibrary){
				width = (4 * width) / 3;
				height = wind.getWidth() / 4 + 200;
			}
			else
				height = wind.getWidth() / 3 + 200;
			return new Dimension(width, height);
		}
		if(wind instanceof Search)
			return new Dimension(300, 220);
		return new Dimension(200, 100);
	}

	// Handle changing the song fields shown.
	void resetTable(int[] order, boolean resetLists){
		if(resetLists)
			model.setNumRows(0);
		TableColumnModel columns = table.getColumnModel();
		// Saved widths are keyed by field name and stored at the column's new position, so a field
		// that stays visible keeps its width after being moved.
		if(resetLists){
			colWidth = new int[order.length];
			for(int index = 0; index < order.length; index++)
				colWidth[index] = 0;
			for(int index = 0; index < columns.getColumnCount(); index++){
				String fieldName = columns.getColumn(index).getIdentifier().toString();
				for(int index1 = 0; index1 < order.length; index1++){
					if(fields[order[index1]].equals(fieldName)){
						colWidth[index1] = columns.getColumn(index).getWidth();
						break;
					}
				}
			}
		}
		model.setColumnCount(order.length);
		columns.setColumnMargin(0);
		String names[] = new String[order.length];
		for(int index = 0; index < order.length; index++){
			names[index] = fields[order[index]];
			// TitleOffset tracks where the title column now sits.
			if(names[index].equals(iFieldTitle))
				TitleOffset = index;
		}
		model.setColumnIdentifiers(names);
		// setColumnIdentifiers rebuilds the TableColumn objects, so renderers, width limits and
		// saved widths must be applied after it, and widths must be captured before it.
		for(int column = 0; column < table.getColumnCount(); column++){
			TableColumn tcol = columns.getColumn(column);
			tcol.setCellRenderer(renderer);
			switch(order[column]){
			case 0:
			case 1:
			case 3:
			case 6:
			case 8:
			case 9:
			case 10:
			case 11:
			case 14:
			case 15:
			case 16:
			case 17:
			case 23:
			case 28:
				tcol.setMinWidth(50);
				break;
			case 2:
			case 4:
			case 5:
			case 19:
			case 29:
				tcol.setMinWidth(60);
				tcol.setMaxWidth(60);
				break;
			case 7:
			case 18:
				tcol.setMinWidth(75);
				tcol.setMaxWidth(75);
				break;
			default:
				break;
			}
			tcol.setHeaderRenderer(renderer);
			if(colWidth != null && colWidth[column] > 0)
				tcol.setPreferredWidth(colWidth[column]);
		}
		colWidth = null;
		// The order is stored after the columns are rebuilt, so it always matches the table.
		MusicClient.order = order;
		if(resetLists)
			resetLists();
	}
}
