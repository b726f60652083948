package music.cpp.client;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class MusicClient extends JFrame
    implements ResizableWindow {

  //
  // FIELDS
  //
  public static final StringResource STRINGS = new StringResource();

  private boolean        useServer    = true;

  String                 userKey      = null;
  boolean                active       = false;
  long                   reconnect    = 0;
  long                   expiration   = 0;


  static final String    iSaveAsMood       = STRINGS.get("IDSTR_MM_SAVE_AS_MOOD");
  static final String    iMoodOverview     = STRINGS.get("IDSTR_MM_MOOD_OVERVIEW");

  static final String    iAskOverwrite     = STRINGS.get("IDSTR_ASK_OVERWRITE");
  static final String    iLibraryIsEmpty   = STRINGS.get("IDSTR_LIBRARY_IS_EMPTY");
  static final String    iErrorCreatingReport = STRINGS.get("IDSTR_ERROR_CREATING_REPORT");

  static final String    iAskViewReport    = STRINGS.get("IDSTR_ASK_VIEW_REPORT");
  static final String    iChooseMoodName   = STRINGS.get("IDSTR_CHOOSE_NAME");
  static final String    iMoodName         = STRINGS.get("IDSTR_MOOD_NAME");
  static final String    iSaveReport       = STRINGS.get("IDSTR_J_SAVE_REPORT");

  boolean suppressArtists = false;
  boolean suppressGenres  = false;

  DefaultListModel genres;
  DefaultListModel artists;
  DefaultListModel albums;
  JList artistList;
  JList albumList;
  JList genreList;

  JMenu file;
  JMenu moods;
  JMenuItem saveAsMood;
  JMenuItem moodsOverview;

  Engine userEngine;
  Engine viewEngine;

  /**
   * Returns true when the client is not active, or when fewer than 30 days (30*86400 = 2,592,000
   * seconds) remain before expiration. expiration is in epoch seconds. An expiration already past
   * gives a negative difference, so it also returns true.
   */
  boolean showBuyButton() {
    // Always show buy button in unregistered client...
    if (!active)
      return true;

    // If < 30 days, show it again...
    if (expiration - (System.currentTimeMillis()/1000) < 30*86400)
      return true;

    return false;
  }

  void openFileLocation(UserPlaylist playlist) {
    openFileLocation(playlist.file);
  }

  void openFileLocation(Song s) {
    openFileLocation(s.mp3());
  }

  /**
   * A null file does nothing. On Windows, explorer is asked to select the file itself. Elsewhere
   * the file's parent directory is passed to fileManager, and nothing happens if fileManager is
   * null or empty. The command runs on its own thread so the caller is not blocked. Failures are
   * only logged.
   */
  void openFileLocation(final File file) {
    if (file == null)
      return;

    if (isWindows()) {
      // The path is quoted so spaces in it stay inside the one /select argument.
      final String cmd = "explorer /select,\"" + file.toString() + "\"";
      new Thread() {
        public void run() {
          try {
            Runtime.getRuntime().exec(cmd);
          }
          catch (IOException ioe) {
            App.logException(ioe);
          }
        }
      }.start();
    }
    else if (fileManager != null && fileManager.length() > 0) {
      new Thread() {
        public void run() {
          try {
            Runtime.getRuntime().exec(new String[] { fileManager, file.getParentFile().getAbsolutePath() });
          }
          catch (IOException ioe) {
            App.logException(ioe);
          }
        }
      }.start();
    }
  }

  /**
   * Writes the version byte first, then the fields in a fixed order. readKey must read them back
   * in exactly this order. Adding a field means raising CURRENT_VERSION here and in readKey and
   * adding a matching case.
   */
  public void writeKey(DataOutput out)
    throws IOException {

    final byte CURRENT_VERSION = 1;

    out.writeByte(CURRENT_VERSION);

    switch (CURRENT_VERSION) {
      case 1:
        FileUtil.writeString(out, userKey);
        out.writeBoolean(active);
        out.writeLong(reconnect);
        out.writeLong(expiration);
        out.writeBoolean(useServer);
        break;

      default:
        assert false;
        break;
    }
  }

  public void readKey(DataInput in)
    throws IOException {

    final byte CURRENT_VERSION = 1;

    byte version = in.readByte();
    // Versions outside 1..CURRENT_VERSION are rejected before any field is read, so nothing is
    // changed on failure.
    if (version < 1 || version > CURRENT_VERSION) {
      throw new UnsupportedVersion(version);
    }

    switch (version) {
      case 1:
        userKey = FileUtil.readString(in);
        active = in.readBoolean();
        reconnect = in.readLong();
        expiration = in.readLong();
        useServer = in.readBoolean();
        break;

      default:
        throw new UnsupportedVersion(version);
    }
  }

  // Default values...
  int searchX = 0, searchY = 0;
  int searchWidth = 0, searchHeight = 0;

  boolean showAlbumsView     = true;
  boolean checkTimestampOnRefresh = true;

  boolean addPlaylistsOnScan = false;
  boolean preserveTimestamp = false;

  boolean autoArchive        = false;

  Object[] selectedArtists = null;

  String m3uDirectory = null;

  int playlistSize       = 12;
  int playlistType       = 0;
  int genrePreference    = 10;
  int variety            = 0;
  boolean restrictToGenre = false;

  int restrictDuplicateArtistCount = 0;
  int dupArtistType      = 0;
  boolean restrictArtistCount = false;

  boolean useProxy = false;
  String  proxyHost = null;
  int     proxyPort = 0;
  boolean useProxyAuth = false;
  String  proxyUser = null;
  String  proxyPass = null;

  public void setHost(String newHost) {
    NativeEngine.setHost(newHost);
  }

  /**
   * A null host turns the proxy off, but the port is still stored and passed on.
   */
  public void setProxy(String host, int port) {
    useProxy = host != null;
    proxyHost = host;
    proxyPort = port;
    NativeEngine.setProxy(proxyHost, proxyPort);
  }

  public void setProxyAuth(String user, String pass) {
    useProxyAuth = user != null;
    proxyUser = user;
    proxyPass = pass;
    NativeEngine.setProxyAuth(proxyUser, proxyPass);
  }

  public boolean getUseProxy() { return useProxy; }
  public String getProxyHost() { return proxyHost; }
  public int getProxyPort() { return proxyPort; }

  public boolean getUseProxyAuth() { return useProxyAuth; }
  public String getProxyUser() { return proxyUser; }
  public String getProxyPass() { return proxyPass; }

  /**
   * Expects "host:port" and splits at the first colon. A value with no colon returns false and
   * leaves every field as it was. A port that does not parse falls back to 80. Returns true only
   * if the use flag, host or port differ from before.
   */
  public boolean updateProxy() {
    boolean saveUseProxy = useProxy;
    String saveProxyHost = proxyHost;
    int    saveProxyPort = proxyPort;

    String proxy = NativeEngine.getProxy();
    if (proxy == null) {
      useProxy = false;
      proxyHost = null;
      proxyPort = 0;
    }
    else {
      int idx = proxy.indexOf(":");
      if (idx < 0)
        return false;

      useProxy = true;
      proxyHost = proxy.substring(0, idx);
      try {
        proxyPort = Integer.parseInt(proxy.substring(idx+1));
      }
      catch (NumberFormatException nfe) {
        proxyPort = 80;
      }
    }

    return useProxy != saveUseProxy || proxyPort != saveProxyPort
        || !StringUtil.equals(saveProxyHost, proxyHost);
  }

  public boolean getRestrictToGenre() { return restrictToGenre; }
  public void setRestrictToGenre(boolean newRestrictToGenre) {
    restrictToGenre = newRestrictToGenre;
    NativeEngine.setOption("mixgenre", restrictToGenre ? "true" : "false");
  }

  public int getDupArtistType() { return dupArtistType; }

  public void setDupArtistType(int newDupArtistType) {
    dupArtistType = newDupArtistType;
    NativeEngine.setOption("rejecttype", Integer.toString(dupArtistType));
  }

  /**
   * rejectsize is sent as 0 whenever restrictArtistCount is off. The count is kept and sent again
   * once the restriction is switched on.
   */
  public void setRestrictDuplicateArtistCount(int newRestrictDuplicateArtistCount) {
    restrictDuplicateArtistCount = newRestrictDuplicateArtistCount;
    if (!restrictArtistCount)
      NativeEngine.setOption("rejectsize", "0");
    else
      NativeEngine.setOption("rejectsize", Integer.toString(restrictDuplicateArtistCount));
  }

  public int getRestrictDuplicateArtistCount() { return restrictDuplicateArtistCount; }

  /**
   * Mirrors setRestrictDuplicateArtistCount. Both setters must keep pushing the same rejectsize
   * rule.
   */
  public void setRestrictArtistCount(boolean newRestrictArtistCount) {
    restrictArtistCount = newRestrictArtistCount;
    if (!restrictArtistCount)
      NativeEngine.setOption("rejectsize", "0");
    else
      NativeEngine.setOption("rejectsize", Integer.toString(restrictDuplicateArtistCount));
  }

  public boolean getRestrictArtistCount() { return restrictArtistCount; }

  public int countMarkedDuplicates() {
    int n = 0;
    for (Song s : (Vector<Song>) viewEngine.getSongs())
      if (s.ignoreDuplicate())
        ++n;
    return n;
  }

  public void resetDuplicates() {
    for (Song s : (Vector<Song>) viewEngine.getSongs())
      if (s.ignoreDuplicate())
        s.setIgnoreDuplicate(false);
  }

  /**
   * Stored as an offset from this frame's screen location, so the search window follows the frame
   * when it moves. The frame must be showing for getLocationOnScreen to succeed.
   */
  public void setSearchBounds(Rectangle r) {
    Point pt = getLocationOnScreen();
    searchX = r.x - pt.x;
    searchY = r.y - pt.y;
    searchWidth = r.width;
    searchHeight = r.height;
  }

  public Rectangle getSearchBounds() {
    Rectangle r = getBounds();

    // With no saved size, the default is 400x300 centred in the frame. For an 800x600 frame the
    // offset is (200, 150).
    if (searchWidth == 0 || searchHeight == 0) {
      searchWidth = 400;
      searchHeight = 300;
      searchX = (r.width - searchWidth) / 2;
      searchY = (r.height - searchHeight) / 2;
    }

    Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
    int x = r.x + searchX;
    int y = r.y + searchY;
    // Clamps so at least PADDING pixels of the window stay inside the screen insets on each side.
    // scrInsets must be set before this is called.
    final int PADDING = 150;

    if (x > scrSize.width - PADDING - scrInsets.right)
      x = scrSize.width - PADDING - scrInsets.right;
    else if (x + searchWidth < PADDING + scrInsets.left)
      x = PADDING - searchWidth + scrInsets.left;

    if (y > scrSize.height - PADDING - scrInsets.bottom)
      y = scrSize.height - PADDING - scrInsets.bottom;
    else if (y + searchHeight < PADDING + scrInsets.top)
      y = PADDING - searchHeight + scrInsets.top;

    return new Rectangle(x, y, searchWidth, searchHeight);
  }

  void saveReport() {
    // An empty library gets a message and no dialog. Cancelling the chooser returns quietly.
    if (engineSize() == 0) {
      showMessage(iLibraryIsEmpty);
      return;
    }

    File fRet = null;
    JFileChooser fc = new JFileChooser(m3uDirectory);
    fc.setDialogTitle(iSaveReport);
    String ext = MusicClient.STRINGS.expand("IDSTR_CHOOSER_EXT_FILES", new String[] { "HTML" });
    fc.setFileFilter(new ExtensionFileFilter(new String[] { "htm", "html" }, ext));

    int retval = fc.showSaveDialog(this);
    if (retval == JFileChooser.APPROVE_OPTION) {
      fRet = fc.getSelectedFile();
    }

    if (fRet == null)
      return;

    final File report = fRet;
    // The overwrite question, the writing and the offer to view all run off the caller's thread,
    // in that order. A refused overwrite stops before the file is touched.
    new Thread() {
      public void run() {
        if (report.exists() && !confirm(iAskOverwrite))
          return;

        if (!saveReport(report)) {
          showMessage(iErrorCreatingReport);
          return;
        }

        if (!confirm(iAskViewReport)) {
          return;
        }

        WebBrowser.browse(report.getAbsolutePath());
      }
    }.start();
  }

  /**
   * Returns false on any write error. The writer is always closed, and errors from close are
   * ignored.
   */
  boolean saveReport(File report) {
    boolean foundAll = true;
    BufferedWriter writer = null;

    try {
      writer = new BufferedWriter(new FileWriter(report));

      writer.write("<HTML>");
      writer.write("<HEAD>");
      writer.write("<TITLE>Tunecraft Library Report</TITLE>");
      writer.write("</HEAD>");

      writer.write("<BODY>");
      writer.write("<H1>Tunecraft Library Report</H1>");

      int songCount = engineSize();
      long secs = 0, bytes = 0;

      for (Song s : (Vector<Song>) viewEngine.getSongs()) {
        secs += s.seconds();
        bytes += s.bytes();
      }

      writer.write("<TABLE>\n");
      writer.write("<TR><TD>Songs</TD><TD>" + songCount + "</TD></TR>\n");

      StringBuffer sizeStr = new StringBuffer();
      long mb = bytes / (1024*1024);
      if (mb > 1024) {
        long gb = (mb / 1024), dec = (mb % 1024) * 10 / 1024;
        sizeStr.append(StringUtil.l2ac(gb));
        if (dec != 0) {
          sizeStr.append(".");
          if (dec < 10)
            sizeStr.append("0");
          sizeStr.append(dec);
        }
        sizeStr.append("GB");
      }
      else {
        // Totals of 1024 MB or less are shown as whole megabytes.
        sizeStr.append(StringUtil.l2ac(mb) + "MB");
      }

      writer.write("<TR><TD>Disk space</TD><TD>" + sizeStr.toString() + "</TD></TR>\n");

      StringBuffer timeStr = new StringBuffer();
      long min = secs / 60;
      // Totals over 60 minutes are shown as h:mm. For example, 7,500 seconds is 125 minutes, shown
      // as "2:05 hr". Exactly 60 minutes still shows "60 min".
      if (min > 60) {
        long hr = min / 60, minMod = min % 60;
        timeStr.append(StringUtil.l2ac(hr) + ":");
        if (minMod < 10)
          timeStr.append("0");
        timeStr.append(minMod + " hr");
      }
      else {
        timeStr.append(min + " min");
      }
      writer.write("<TR><TD>Time</TD><TD>" + timeStr.toString() + "</TD></TR>\n");

      writer.write("</TABLE>\n");

      // Generate list of artists and their albums
      if (foundAll) {
        writer.write("<H2>Albums by Artist</H2>\n");
        for (Artist artist : (Vector<Artist>) getArtists(null, true)) {
          boolean firstAlbumForArtist = true;

          String prevAlbum = null;
          int albumCurArtistCount = 0, albumTracksCount = 0;

          for (Album album : (Vector<Album>) viewEngine.getAlbums(new Artist[] { artist }, true)) {
            // Albums named "Miscellaneous" are left out of the report.
            if (album.name().equals("Miscellaneous"))
              continue;

            Vector songs = viewEngine.getSongs(album, true);
            int curTrackCount = songs.size();
            int curArtistCount = 0;

            // Compares by reference, so only songs holding this same Artist instance are counted.
            for (Song s : (Vector<Song>) songs)
              if (s.artist() == artist)
                ++curArtistCount;

            // Write out artist name
            if (firstAlbumForArtist) {
              writer.write("<B>" + StringUtil.toHTML(artist.name()) + "</B><BR>\n");
              firstAlbumForArtist = false;
            }

            // Skip if next album matches unless complilation
            if (prevAlbum == null || !prevAlbum.equals(album.name())
                || (albumCurArtistCount != albumTracksCount)
                || (curArtistCount != curTrackCount)) {
              // Indent
              writer.write("&nbsp;&nbsp;&nbsp;&nbsp;");

              // Write out album name
              writer.write(StringUtil.toHTML(album.name()));

              // Annotate compilations
              if (curArtistCount != curTrackCount)
                writer.write(" (" + curArtistCount + " of " + curTrackCount + ")");

              prevAlbum = album.name();
              albumCurArtistCount = curArtistCount;
              albumTracksCount = curTrackCount;

              writer.write("<BR>\n");
            }
          }
        }
      }
      writer.write("</BODY>");

      writer.write("</HTML>");

      return true;
    }
    catch (IOException ioe) {
      return false;
    }
    finally {
      if (writer != null) {
        try { writer.close(); }
        catch (IOException e) { }
      }
    }
  }

  int defaultStore = 1;

  int getDefaultStore() { return defaultStore; }

  int mmServerPort = 10002;
  boolean enableTiVo = true;

  private String home;

  static Insets scrInsets;
  static String fileManager;

  /**
   * Lists the .m3u files in home/moods without their 4-character extension. The list is sorted
   * case-insensitively with duplicates dropped. A missing directory gives an empty list.
   */
  public Vector getMoods() {
    SortableVector v = new SortableVector();

    final Sorter moodSort = new Sorter() {
      public int compare(Object a, Object b) { return a.toString().compareToIgnoreCase(b.toString()); }
    };

    File moodDir = new File(home, "moods");
    if (moodDir.exists()) {
      String[] files = moodDir.list();
      for (int i = 0; i < files.length; ++i)
        if (files[i].endsWith(".m3u"))
          v.insertUnique(moodSort, files[i].substring(0, files[i].length()-4));
    }
    return v;
  }

  void loadMood(String mood) {
    File f = new File(home, "moods" + File.separator + mood + ".m3u");

    if (!f.exists()) {
      showMessage(STRINGS.expand("IDSTR_CANNOT_LOAD_MOOD", new String[] { "\"" + mood + "\"" }));
      return;
    }

    // An empty playlist file shows nothing.
    Vector v = loadPlaylist(f);
    if (v.size() > 0) {
      Song[] songs = new Song[v.size()];
      for (int i = 0; i < songs.length; ++i)
        songs[i] = (Song)v.elementAt(i);

      try {
        // Constrain via genre if setting is false
        if (!restrictToGenre)
          viewEngine.setGenres(null);

        // Backup Setting
        int tmpDupArtistCount = restrictDuplicateArtistCount;
        // With the artist restriction off, 0 is passed as the duplicate count for this call only.
        // The field is restored afterwards.
        if (!restrictArtistCount)
          restrictDuplicateArtistCount = 0;

        // Generate new playlist
        v = viewEngine.playlist(songs, genrePreference, variety, playlistSize, playlistType, restrictDuplicateArtistCount, dupArtistType);

        // Restore
        restrictDuplicateArtistCount = tmpDupArtistCount;
      }
      finally {
        // Runs even if playlist generation throws, so the genre list matches the engine again.
        updateGenres();
      }

      setList(v, true, STRINGS.expand("IDSTR_PLAYLIST_MOOD", new String[] { mood }));
    }
  }

  /**
   * A cancelled or empty name does nothing. The moods directory is created on first use. The menu
   * is rebuilt only after a successful save.
   */
  void saveAsMood() {
    String newMoodName = input(iChooseMoodName, iMoodName);
    if (newMoodName == null || newMoodName.length() == 0)
      return;

    File moodDir = new File(home, "moods");
    if (!moodDir.exists() && !moodDir.mkdirs()) {
      showMessage(STRINGS.expand("IDSTR_J_UNABLE_CREATE_MOODDIR", new String[] { moodDir.toString() }));
      return;
    }

    try {
      // Save the currently selected Songs
      savePlaylist(new File(moodDir, newMoodName + ".m3u"), true);
      refreshMoods();
    }
    catch (IOException ioe) {
      showMessage(STRINGS.expand("IDSTR_J_UNABLE_SAVE_MOOD", new String[] { newMoodName }));
      App.logException(ioe);
    }
  }

  /**
   * Rebuilds the whole menu. The separator is added only when at least one mood exists.
   */
  void refreshMoods() {
    moods.removeAll();

    Vector v = getMoods();
    if (v.size() > 0) {
      Iterator iter = v.iterator();
      while (iter.hasNext()) {
        final String mood = (String)iter.next();
        JMenuItem item = createMenuItem(mood);
        item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            loadMood(mood);
          }
        });
        moods.add(item);
      }
      moods.addSeparator();
    }

    saveAsMood = createMenuItem(iSaveAsMood);
    saveAsMood.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Saving runs on its own thread because saveAsMood prompts for a name and writes a file.
        new Thread() {
          public void run() {
            saveAsMood();
          }
        }.start();
      }
    });
    moods.add(saveAsMood);

    moodsOverview = createMenuItem(iMoodOverview);
    moodsOverview.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String url = "http://www.tunecraft.example/moods";
        if (!WebBrowser.browse(url))
          showMessage(cannotBrowse(url));
      }
    });
    moods.add(moodsOverview);
  }

  /**
   * True as soon as any song is neither dead nor processed.
   */
  public boolean needsWork() {
    for (Song s : (Vector<Song>) viewEngine.getSongs())
      if (!s.isDead() && !s.isProcessed())
        return true;
    return false;
  }

  void selectAlbum(Album album) {
    if (!showAlbumsView)
      return;

    Vector songs = viewEngine.getSongs(album, true);
    Vector albumGenres = new Vector();
    for (Song s : (Vector<Song>) songs) {
      GenreInfo g = s.genre();
      if (!albumGenres.contains(g))
        albumGenres.add(g);
    }

    if (albumGenres.size() > 0) {
      Iterator iter = albumGenres.iterator();
      while (iter.hasNext()) {
        int r = Util.indexOf(genres, iter.next());
        if (r >= 0) {
          // The flag is raised only for the duration of each programmatic selection change.
          suppressGenres = true;
          genreList.addSelectionInterval(r, r);
          suppressGenres = false;
        }
      }

      // Genres are selected and applied first, so the artist list is rebuilt before artist indexes
      // are looked up below.
      updateGenres();
      setArtists();

      if (artistList.isSelectedIndex(0))
        setSelectedArtists();
      else {
        resetLists();
        updateHistory();
      }
    }

    Vector albumArtists = new Vector();
    for (Song s : (Vector<Song>) viewEngine.getSongs(album, true)) {
      Artist artist = s.artist();
      int r = Util.indexOf(artists, artist);
      // Only artists that are listed and not yet selected are added, each once.
      if (r >= 0 && !artistList.isSelectedIndex(r))
        if (!albumArtists.contains(artist))
          albumArtists.add(artist);
    }

    if (albumArtists.size() > 0) {
      boolean firstRow = true;

      // The first added row is scrolled into view only when no artists were selected before.
      if (selectedArtists != null && selectedArtists.length != 0)
        firstRow = false;

      Iterator iter = albumArtists.iterator();
      while (iter.hasNext()) {
        int r = Util.indexOf(artists, iter.next());
        if (r >= 0) {
          suppressArtists = true;
          artistList.addSelectionInterval(r, r);
          if (firstRow) {
            firstRow = false;
            artistList.ensureIndexIsVisible(r);
          }

          suppressArtists = false;
        }
      }

      setSelectedArtists();
    }

    int r = Util.indexOf(albums, album);
    if (r >= 0) {
      albumList.addSelectionInterval(r, r);
      albumList.ensureIndexIsVisible(r);
    }
  }

  void setCheckTimestampOnRefresh(boolean newCheckTimestampOnRefresh) {
    checkTimestampOnRefresh = newCheckTimestampOnRefresh;
  }

  void setAutoArchive(boolean newAutoArchive) {
    autoArchive = newAutoArchive;
    NativeEngine.setOption("autoburn_mode", autoArchive ? "true" : "false");
  }

  boolean isAutoArchive() { return autoArchive; }

  void setPreserveTimestamp(boolean newPreserveTimestamp) {
    preserveTimestamp = newPreserveTimestamp;
  }

  boolean isPreserveTimestamp() { return preserveTimestamp; }

  void setAddPlaylistsOnScan(boolean newAddPlaylistsOnScan) {
    addPlaylistsOnScan = newAddPlaylistsOnScan;
    NativeEngine.setAddPlaylistsOnScan(addPlaylistsOnScan);
  }

  boolean getScanVBR() {
    return NativeEngine.getScanVBR();
  }
  void setScanVBR(boolean newScanVBR) {
    NativeEngine.setScanVBR(newScanVBR);
  }
  boolean getID3V24() {
    return NativeEngine.getID3V24();
  }
  void setID3V24(boolean newID3V24) {
    NativeEngine.setID3V24(newID3V24);
  }

  void startMMServer() {
    // Runs on its own thread so the caller is not blocked while the server starts.
    new Thread() {
      public void run() {
        userEngine.startMMServer(mmServerPort);
      }
    }.start();
  }

  void stopMMServer() {
    new Thread() {
      public void run() {
        userEngine.stopMMServer();
      }
    }.start();
  }

  boolean isMMServerRunning() {
    return userEngine.isMMServerRunning();
  }

  void enableTiVo(final boolean newEnableTiVo) {
    userEngine.enableTiVo(newEnableTiVo);
  }
}
