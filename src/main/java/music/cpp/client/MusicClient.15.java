package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

// Main GUI Frame for the entire application
public class MusicClient extends JFrame implements ResizableWindow {
  static final String iStartAnalysis       = STRINGS.get("IDSTR_LM_START_ANALYSIS");
  static final String iAskOverwriteCache   = STRINGS.get("IDSTR_ASK_OVERWRITE_CACHE");
  static final String iOK                  = STRINGS.get("IDSTR_OK");
  static final String iCancel              = STRINGS.get("IDSTR_CANCEL");
  static final String iYes                 = STRINGS.get("IDSTR_YES");
  static final String iNo                  = STRINGS.get("IDSTR_NO");
  static final String iBuy                 = STRINGS.get("IDSTR_BUY");
  boolean locked = false;
  private boolean useServer = true;
  StatusBar statusBar = null;
  String userKey = null;
  boolean active = false;
  long reconnect = 0;
  long expiration = 0;
  DefaultListModel genres;
  DefaultListModel artists;
  JList genreList;
  ListGenerator tableSource;
  ByArtist albumSource;
  JMenuItem processNow;
  JMenuItem morphPlaylist;
  Object[] selectedArtists;
  Object[] selectedAlbums;
  int playlistSize = 12;
  int playlistType = 0;
  static boolean autoexit = false;
  static boolean noPopups = false;
  private String home;
  Vector states = new Vector();
  Engine viewEngine;
  SongLoadingProgress progress = null;
  boolean progressInterrupted = false; // close dialog interrupt songload

  Vector getSongs(Album a, boolean local) {
    return viewEngine.getSongs(a, local);
  }

  Vector getSongs(String a, boolean local) {
    return viewEngine.getSongs(a, local);
  }

  Vector getAlbums(Artist[] a, boolean local) {
    return viewEngine.getAlbums(a, local);
  }

  Vector getArtists(GenreInfo[] a, boolean local) {
    return viewEngine.getArtists(a, local);
  }

  Status getStatus() {
     return viewEngine.getStatus();
  }

  Status getStatus(DeviceThunk d) {
    // A null device means the current view engine. A device without an engine gives null.
    if (d == null) {
      return getStatus();
    } else {
      if (d.getEngine() == null) {
        return null;
      } else {
        return d.getEngine().getStatus();
      }
    }
  }

  int engineSize() {
    return viewEngine.size();
  }

  // returns null if the mood playlist file does not exist, its path if it does exist
  public String getMoodPlaylist(String s) {
    // Looks for home/moods/<s>.m3u. s is used as given.
    File f = new File(home, "moods" + File.separator + s + ".m3u");
    if (!f.exists()) {
      return null;
    } else {
      return f.toString();
    }
  }

  public void addGenre(GenreInfo gi, NativeEngine s) {
  }

  public void removeGenre(GenreInfo gi, NativeEngine s) {
    if (tableSource != null) {
      tableSource.removeGenre(gi);
    }
    for (int i=0; i<states.size(); i++) {
      ((MusicState)states.elementAt(i)).removeGenre(gi);
    }
    if (s == viewEngine) {
      int idx = genres.indexOf(gi);
      if (idx >= 0) {
        // The row leaves the selection before it leaves the model, so the selection never holds
        // the removed genre.
        if (genreList.isSelectedIndex(idx)) {
          genreList.removeSelectionInterval(idx, idx);
        }
        genres.removeElementAt(idx);
      }
    }
    ((NativeGenreInfo)gi).reset();
  }

  public void removeSong(Song g, NativeEngine s) {
    if (tableSource != null) {
      tableSource.removeSong(g);
    }
    for (int i=0; i<states.size(); i++) {
      ((MusicState)states.elementAt(i)).removeSong(g);
    }
    ((NativeSong)g).reset();
  }

  public void addArtist(Artist ai, NativeEngine s) {
  }
  public void removeArtist(Artist ai, NativeEngine s) {
    if (viewEngine == s) {
      if (selectedArtists != null) {
        int index = -1;
        for (int i=0; i<selectedArtists.length; i++) {
          if (ai == selectedArtists[i]) {
            index = i;
            break;
          }
        }
        if (index >= 0) {
          // Drops the first entry that is the same object as ai. For example, length 3 with the
          // match at 1 gives {sel[0], sel[2]}. The result may be an empty array, never null.
          Object[] objs = new Object[selectedArtists.length - 1];
          for (int q = 0; q < selectedArtists.length - 1; q++) {
            if (q < index) {
              objs[q] = selectedArtists[q];
            } else if (q >= index) {
              objs[q] = selectedArtists[q + 1];
            }
          }
          selectedArtists = objs;
        }
      }
    }
    if (albumSource != null) {
      albumSource.removeArtist(ai);
    }
    if (tableSource != null) {
      tableSource.removeArtist(ai);
    }
    for (int i=0; i<states.size(); i++) {
      ((MusicState)states.elementAt(i)).removeArtist(ai);
    }
    ((NativeArtist)ai).reset();
  }

  public void addAlbum(Album ai, NativeEngine s) {
  }

  public void removeAlbum(Album ai, NativeEngine s) {
    if (viewEngine == s) {
      if (selectedAlbums != null) {
        int index = -1;
        for (int i=0; i<selectedAlbums.length; i++) {
          if (ai == selectedAlbums[i]) {
            index = i;
            break;
          }
        }
         if (index >= 0) {
          // Same compaction as in removeArtist: the first identical entry is dropped and the order
          // is kept.
          Object[] objs = new Object[selectedAlbums.length - 1];
          for (int q = 0; q < selectedAlbums.length - 1; q++) {
            if (q < index) {
              objs[q] = selectedAlbums[q];
            } else if (q >= index) {
              objs[q] = selectedAlbums[q + 1];
            }
          }
          selectedAlbums = objs;
        }
      }
    }
    if (tableSource != null) {
      tableSource.removeAlbum(ai);
    }
    for (int i=0; i<states.size(); i++) {
      ((MusicState)states.elementAt(i)).removeAlbum(ai);
    }
    ((NativeAlbum)ai).reset();
  }

  /**
   * locked changes at once on the calling thread. The status bar and list refresh run later on the
   * event dispatch thread, and only when busy ends.
   */
  public void setMonitorBusy(boolean x) {
    locked = x;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (x == false) {
          if (statusBar != null) {
            statusBar.update();
          }
          resetLists();
        }
      }
    });
  }

  public boolean scanFile(boolean success, NativeEngine source) {
    if (progress != null && success) {
      progress.add();
    }
    // Returning false tells the caller to stop loading. Only successful scans advance the progress
    // count.
    return !progressInterrupted;
  }

  public boolean processHook(final Song g, final int state, final NativeEngine source) {
    if (SwingUtilities.isEventDispatchThread()) {
      _processHook(g, state, source);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          _processHook(g, state, source);
        }
      });
    }
    // This returns straight away, even when the UI work is only queued, so it reflects the
    // interrupt flag as it is now.
    return !progressInterrupted;
  }

  private void _processHook(final Song g, final int state, final NativeEngine source) {
    // The UI updates below are skipped if this is reached off the event dispatch thread.
    if (!SwingUtilities.isEventDispatchThread()) return;
    updateStatus();
    // state 5: analysis finished
    if (state == 5) {
      setArtists();
      resetLists();
      // Every "&" in the label text is removed.
      processNow.setText(StringUtil.replace(iStartAnalysis, "&", ""));
      // Exits only when closing() agrees.
      if (autoexit &&  closing()) {
        System.exit(0);
      }
    }
  }

  class StringContainer implements ObjectContainer {
    String value = null;
    boolean set = false;
  }

  class BooleanContainerAsk extends BooleanContainer {
    boolean option = true;
  }

  class BooleanContainer implements ObjectContainer {
    boolean value = false;
    boolean set = false;
  }

  class IntContainer implements ObjectContainer {
    int value = 0;
    boolean set = false;
  }

  interface ObjectContainer {
  }

  // open up a modal dialog and wait for result
  public String input(String m, final String title) {
    // On the event dispatch thread, showDialog runs inline and blocks on the modal dialog, so the
    // flag is already set when the loop starts. From any other thread, the dialog is queued and
    // this thread polls every 100 ms. An interrupt ends the wait and returns the default, here
    // null.
    final StringContainer result = new StringContainer();
    showDialog(m, result, title, false);
    while (!result.set) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }
    }
    return result.value;
  }

  // open up a modal dialog and wait for result
  public boolean confirm(String m) {
    final BooleanContainer result = new BooleanContainer();
    showDialog(m, result, null, false);
    while (!result.set) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }
    }
    return result.value;
  }

  // open up a modal dialog and wait for result
  public boolean[] confirmAsk(String m, final String title, boolean init) {
    // Element 0 is the Yes/No answer and element 1 is the checkbox state. Closing the window or an
    // interrupt leaves element 1 at init, because cancel() does not copy the checkbox.
    final BooleanContainerAsk result = new BooleanContainerAsk();
    result.option = init;
    showDialog(m, result, title, false);
    while (!result.set) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }
    }
    return new boolean[] {result.value, result.option};
  }

  // open up a modal dialog and wait for result
  public int confirmCancel(String m) {
    // Result codes: 1 for Yes, -1 for No, and 0 for the extra Cancel button, closing the window,
    // or an interrupted wait.
    final IntContainer result = new IntContainer();
    showDialog(m, result, null, false);
    while (!result.set) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }
    }
    return result.value;
  }


  // display a modal information message, or append it to messages.txt when popups are off
  public void showMessage(String m) {
    // With popups off, the message is appended with a timestamp to messages.txt under home. If the
    // write fails, the stack trace is printed and the message is lost.
    if (noPopups) {
      FileWriter fw = null;
      try {
        fw = new FileWriter(new File(home, "messages.txt"), true);
        fw.write("[" + new Date() + "] "  + m + "\n");
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (fw != null) {
          try {
            fw.close();
          } catch (IOException e) {
          }
        }
      }
    } else {
      showDialog(m, null, null, false);
    }
  }

  /**
   * Always shows a dialog, even when noPopups is set.
   */
  public void showMessage(String m, boolean promptBuy) {
    showDialog(m, null, null, promptBuy);
  }

  /**
   * Runs at once on the event dispatch thread, otherwise queues it. Callers on that thread
   * therefore block here until a modal dialog closes.
   */
  void invokeSoonest(Runnable r) {
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  // message & result = null -> show only
  // boolean result -> show message, yes, no
  public void showDialog(String m, final ObjectContainer result, final String title, final boolean useBuy) {
    final String msg = m;
    invokeSoonest(new Runnable() {
      public void run() {
        final JDialog d = new JDialog(MusicClient.this, "", true);

        final JPanel msgPanel = new JPanel(new GridBagLayout());
        // The text-input dialog has no outer padding. Every other kind gets 5/15 px.
        if (result == null || !(result instanceof StringContainer)) {
          msgPanel.setBorder(new EmptyBorder(5, 15, 5, 15));
        }
        final GridBagLayout msgLayout = (GridBagLayout)msgPanel.getLayout();
        final GridBagConstraints msgConstraints = new GridBagConstraints();
        msgConstraints.insets = new Insets(0, 5, 0, 5);
        msgConstraints.fill = GridBagConstraints.BOTH;
        msgConstraints.anchor = GridBagConstraints.CENTER;
        msgConstraints.weightx = 1.0;
        msgConstraints.weighty = 1.0;
        msgConstraints.gridheight = 1;
        msgConstraints.gridwidth = 2;
        msgConstraints.gridx = 0;
        msgConstraints.gridy = 0;

        msgPanel.setOpaque(false);
        JTextArea msgLabel = new JTextArea(msg) {
          protected void paintComponent(Graphics g) {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                             RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                                             RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                                             RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,
                                             RenderingHints.VALUE_RENDER_QUALITY);
            super.paintComponent(g);
          }
        };
        msgLabel.setEditable(false);
        msgLabel.setOpaque(false);
        msgLabel.setFont((new Label2()).getFont());
        ClipboardUtil.addMenu(msgLabel);
        msgLayout.setConstraints(msgLabel, msgConstraints);
        msgPanel.add(msgLabel);
        JPanel dPanel = new JPanel(new BorderLayout());
        dPanel.add("Center", msgPanel);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        buttonPanel.setOpaque(false);
        // Show-only mode has just OK (and Buy if asked for) and no closing listener. It writes no
        // result, so nothing may poll on it.
        if (result == null) {
          JButton okButton = new JButton(iOK);
          okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              d.setVisible(false);
            }
          });
          buttonPanel.add(okButton);
          if (useBuy) {
            JButton buy = new JButton(iBuy);
            buy.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent ae) {
                d.setVisible(false);
                StringBuffer url = new StringBuffer("http://store.example/purchase");
                // The key is appended only when it is non-blank.
                if (userKey != null && userKey.trim().length() > 0) {
                  url.append("?reg_key=" + userKey);
                }
                if (!WebBrowser.browse(url.toString())) {
                  // If the browser cannot be opened, the purchase address is shown so it can be
                  // opened by hand.
                  showMessage(cannotBrowse(url.toString()));
                }
              }
            });
            buttonPanel.add(buy);
          }
          d.getRootPane().setDefaultButton(okButton);
        } else {
          final JTextField t = new JTextField(20);
          final CheckBox2 cb = new CheckBox2();
          if (result instanceof StringContainer) {
            msgConstraints.gridy++;
            msgConstraints.gridwidth = 1;
            msgConstraints.weighty = 0.0;
            msgConstraints.weightx = 0.0;
            msgConstraints.anchor = GridBagConstraints.WEST;
            Label2 label = new Label2(title);
            msgLayout.setConstraints(label, msgConstraints);
            msgPanel.add(label);
            msgConstraints.gridx++;
            msgConstraints.weightx = 1.0;
            msgLayout.setConstraints(t, msgConstraints);
            msgPanel.add(t);
          } else if (result instanceof BooleanContainerAsk) {
            JPanel p = new JPanel();
            cb.setText(title);
            cb.setSelected(((BooleanContainerAsk)result).option);
            p.add(cb);
            msgConstraints.gridy++;
            msgLayout.setConstraints(p, msgConstraints);
            msgPanel.add(p);
          }
          // BooleanContainerAsk is a BooleanContainer, so every instanceof BooleanContainer check
          // here and in yes/no/cancel also covers it. Only StringContainer gets OK/Cancel labels.
          String ok = ((result instanceof BooleanContainer) ||
                       (result instanceof IntContainer)) ? iYes : iOK;
          JButton okButton = new JButton(ok);
          okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              d.setVisible(false);
              yes(cb.isSelected(), t.getText());
            }
          });
          buttonPanel.add(okButton);
          String cancel = ((result instanceof BooleanContainer) ||
                           (result instanceof IntContainer)) ? iNo : iCancel;
          JButton cancelButton = new JButton(cancel);
          cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              d.setVisible(false);
              no(cb.isSelected());
            }
          });
          buttonPanel.add(cancelButton);

          if (result instanceof IntContainer) {
            JButton unknownButton = new JButton(iCancel);
            unknownButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent ae) {
                d.setVisible(false);
                cancel();
              }
            });
            buttonPanel.add(unknownButton);
          }
          d.getRootPane().setDefaultButton(okButton);
          d.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
              d.setVisible(false);
              cancel();
            }
          });
        }
        dPanel.add("South", buttonPanel);
        d.getContentPane().add(dPanel);
        d.pack();
        DialogUtil.centerDialog(MusicClient.this, d);
        d.setResizable(false);
        d.setVisible(true);
      }
      void yes(boolean o, String in) {
        if (result instanceof BooleanContainer) {
          ((BooleanContainer)result).value = true;
          if (result instanceof BooleanContainerAsk) {
            ((BooleanContainerAsk)result).option = o;
          }
          ((BooleanContainer)result).set = true;
        } else if (result instanceof IntContainer) {
          ((IntContainer)result).value = 1;
          ((IntContainer)result).set = true;
        } else if (result instanceof StringContainer) {
          ((StringContainer)result).value = in;
          ((StringContainer)result).set = true;
        }
      }
      void no(boolean o) {
        if (result instanceof BooleanContainer) {
          ((BooleanContainer)result).value = false;
          if (result instanceof BooleanContainerAsk) {
            ((BooleanContainerAsk)result).option = o;
          }
          ((BooleanContainer)result).set = true;
        } else if (result instanceof IntContainer) {
          ((IntContainer)result).value = -1;
          ((IntContainer)result).set = true;
        } else if (result instanceof StringContainer) {
          ((StringContainer)result).value = null;
          ((StringContainer)result).set = true;
        }
      }
      void cancel() {
        if (result instanceof BooleanContainer) {
          ((BooleanContainer)result).value = false;
          ((BooleanContainer)result).set = true;
        } else if (result instanceof IntContainer) {
          ((IntContainer)result).value = 0;
          ((IntContainer)result).set = true;
        } else if (result instanceof StringContainer) {
          ((StringContainer)result).value = null;
          ((StringContainer)result).set = true;
        }
      }
    });
  }

  public void updateExpiration(boolean a, long b, long c) {
    active = a;
    expiration = b;
    reconnect = c;
    // While inactive, playlistSize is capped by type: 75 for type 0 and 300 for types 1 and 2. It
    // is never raised, so 120 with type 0 becomes 75 while 50 stays 50. Other types keep their
    // size.
    if (!a) {
      switch (playlistType) {
        case 0: playlistSize = Math.min(playlistSize, 75); break;
        case 1: playlistSize = Math.min(playlistSize, 300); break;
        case 2: playlistSize = Math.min(playlistSize, 300); break;
        default: break;
      }
    }
    if (morphPlaylist != null) {
      // Morphing is enabled only while active.
      morphPlaylist.setEnabled(a);
    }
  }

  public Class getNativeGenreInfoClass() {
    return NativeGenreInfo.class;
  }
  public Class getNativeArtistClass() {
    return NativeArtist.class;
  }
  public Class getNativeAlbumClass() {
    return NativeAlbum.class;
  }
  public Class getNativeSongClass() {
    return NativeSong.class;
  }
  public Class getSeedClass() {
    return Seed.class;
  }
  public Class getProfileClass() {
    return Profile.class;
  }
  public Class getUserPlaylistClass() {
    return UserPlaylist.class;
  }
  public Class getSongFilterClass() {
    return SongFilter.class;
  }
  public Class getTagWriterClass() {
    return TagWriter.class;
  }
  public Class getServerImplementationClass() {
    return ServerImplementation.class;
  }
  public Class getDeviceThunkClass() {
    return DeviceThunk.class;
  }
  public Class getNativeEngineClass() {
    return NativeEngine.class;
  }
  public Class getAutoTagsTableRowClass() {
    return AutoTagsTableRow.class;
  }

  public boolean overwriteNewerCache() {
    return confirm(iAskOverwriteCache);
  }

  boolean getUseServer() {
    return useServer;
  }

  void setUseServer(boolean a) {
    // The engine option is sent only on a real change, as "true" or "false".
    if (a != useServer) {
      useServer = a;
      NativeEngine.setOption("server", (useServer ? "true" : "false"));
    }
  }

  void setKey(String k) {
    userKey = k;
    // Sent to the engine on every call, null included.
    NativeEngine.setOption("key", userKey);
  }  

  String getKey() {
    return userKey;
  }
}
