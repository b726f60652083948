package music.cpp.client;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Main application frame. menubar() builds the whole menu bar and stores each menu and several
 * items in fields so that other code can enable, disable or re-check them later.
 */
public class MusicClient extends JFrame implements ResizableWindow {

	// menu labels from the string table
	static final String iFile		 		= STRINGS.get("IDSTR_FILE");
	static final String iView		 		= STRINGS.get("IDSTR_VIEW");
	static final String iLibrary	 		= STRINGS.get("IDSTR_LIBRARY");
	static final String iSearch		 		= STRINGS.get("IDSTR_SEARCH");
	static final String iMoods		 		= STRINGS.get("IDSTR_MOODS");
	static final String iHelp		 		= STRINGS.get("IDSTR_HELP");
	static final String iNewFMPlaylist		= STRINGS.get("IDSTR_FM_NEW_PLAYLIST");
	static final String iOpenPlaylist 		= STRINGS.get("IDSTR_FM_OPEN_PLAYLIST");
	static final String iSaveAsPlaylist		= STRINGS.get("IDSTR_FM_SAVE_AS_PLAYLIST");
	static final String iCustomizeOptions	= STRINGS.get("IDSTR_FM_CUSTOMIZE_OPTIONS");
	static final String iEnterKey			= STRINGS.get("IDSTR_FM_ENTER_KEY");
	static final String iSaveCache	 		= STRINGS.get("IDSTR_SAVE_CACHE");
	static final String iFMScanDevices	 	= STRINGS.get("IDSTR_FM_SCAN_DEVICES");
	static final String iFMAddDevice	 	= STRINGS.get("IDSTR_FM_ADD_DEVICE");
	static final String iFMDevices	 		= STRINGS.get("IDSTR_FM_DEVICES");
	static final String iExit		 		= STRINGS.get("IDSTR_FM_EXIT");
	static final String iShowGenres	 		= STRINGS.get("IDSTR_VM_SHOW_GENRESWND");
	static final String iShowAlbums	 		= STRINGS.get("IDSTR_VM_SHOW_ALBUMSWND");
	static final String iShowImages	 		= STRINGS.get("IDSTR_VM_SHOW_IMAGES");
	static final String iShowLibrary 		= STRINGS.get("IDSTR_LM_SHOW_LIBRARYWND");
	static final String iVMChooseArtistView = STRINGS.get("IDSTR_VM_CHOOSE_ARTIST_VIEW");
	static final String iAddSongs	 		= STRINGS.get("IDSTR_LM_ADD_SONGS");
	static final String iRefreshSongs		= STRINGS.get("IDSTR_LM_REFRESH_SONGS");
	static final String iDeleteSongs	 	= STRINGS.get("IDSTR_LM_DELETE_SONGS");
	static final String iStartAnalysis 		= STRINGS.get("IDSTR_LM_START_ANALYSIS");
	static final String iStartSelectedAnalysis = STRINGS.get("IDSTR_LM_START_SELECTED_ANALYSIS");
	static final String iListDuplicates		= STRINGS.get("IDSTR_LM_LIST_DUPLICATES");
	static final String iListUnanalyzable	= STRINGS.get("IDSTR_LM_LIST_UNANALYZABLE");
	static final String iListCustom			= STRINGS.get("IDSTR_LM_LIST_CUSTOM");
	static final String iGenerateReport		= STRINGS.get("IDSTR_LM_GENERATE_REPORT");
	static final String iMorphPlaylist	 	= STRINGS.get("IDSTR_LM_MORPH_PLAYLIST");
	static final String iSearchArtists		= STRINGS.get("IDSTR_SM_SEARCH_ARTISTS");
	static final String iSearchAlbums		= STRINGS.get("IDSTR_SM_SEARCH_ALBUMS");
	static final String iSearchSongs		= STRINGS.get("IDSTR_SM_SEARCH_SONGS");
	static final String iWebSite			= STRINGS.get("IDSTR_HM_WEB_SITE");
	static final String iForums				= STRINGS.get("IDSTR_HM_FORUMS");
	static final String iContactSupport	 	= STRINGS.get("IDSTR_HM_CONTACT_SUPPORT");
	static final String iPurchase			= STRINGS.get("IDSTR_HM_PURCHASE");
	static final String iCheckForUpdates 	= STRINGS.get("IDSTR_HM_CHECK_FOR_UPDATES");
	static final String iTips		 		= STRINGS.get("IDSTR_HM_TIPS");
	static final String iAbout		 		= STRINGS.get("IDSTR_HM_ABOUT");
	static final String iContributors		= STRINGS.get("IDSTR_CONTRIBUTORS");
	static final String iArtists			= STRINGS.get("IDSTR_ARTISTS");
	static final String iComposers			= STRINGS.get("IDSTR_COMPOSERS");

    /**
     * The one shared search window. It stays null until the first Search menu command creates it,
     * and all three search commands reuse it.
     */
    Search searchAny = null;

    String root;

    // menubar

    JMenuBar menubar() {

		menubar = new JMenuBar();
		menubar.setOpaque(true);

        // In framed mode the bar uses a left-aligned flow with 5 px horizontal gaps and a platinum
        // border. Otherwise it has no border at all.
        if (showFrame()) {
            menubar.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
            menubar.setBorder(new PlatinumBorder(9));
        }
        else menubar.setBorder(null);

		file = createMenu(iFile, true);

		JMenuItem newPlaylist = createMenuItem(iNewFMPlaylist);
		newPlaylist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { newPlaylist(getThunk()); }
		} );
		file.add(newPlaylist);

		openPlaylist = createMenuItem(iOpenPlaylist);
		openPlaylist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { open(); }
		});
		file.add(openPlaylist);
		saveAsPlaylist = createMenuItem(iSaveAsPlaylist);
		saveAsPlaylist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The handler uses the file returned by save(true) to register the playlist in the
				// library.
				final File file = save(true);
				if (askAddPlaylists) {
					// The first answer decides whether this playlist is added. The second is
					// stored as askAddPlaylists and so decides whether the question is asked next
					// time.
					final boolean[] aresp = confirmAsk(iAskAddPlaylist, iDontShow, askAddPlaylists);
					addPlaylistsToLibrary = aresp[0];
					askAddPlaylists = aresp[1];
				}
				if (addPlaylistsToLibrary) {
					final UserPlaylist playlist = userEngine.addPlaylist(file.getAbsolutePath());
					if (playlist != null) {
						updateLibrary();
						setLibrarySelection(playlist);
					}

				}
			}
		});
		file.add(saveAsPlaylist);
		file.addSeparator();
		JMenuItem saveCache = createMenuItem(iSaveCache);
		saveCache.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Saving the cache runs on its own thread so the event thread is not blocked while
				// it writes.
				new Thread() { public void run() { saveCache(); } } .start();
			}
		} );
		file.add(saveCache);

		JMenuItem enterKey = createMenuItem(iEnterKey);
		enterKey.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { new RegistrationDialog(MusicClient.this); }
		} );
		file.add(enterKey);

		JMenu fmdevices = createMenu(iFMDevices, false);
		JMenuItem scanDevices = createMenuItem(iFMScanDevices);
		scanDevices.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { loadDevices(); }
		} );
		fmdevices.add(scanDevices);
		JMenuItem addDevice = createMenuItem(iFMAddDevice);
		addDevice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(MusicClient.this) == JFileChooser.APPROVE_OPTION) {
					final String newRoot = chooser.getSelectedFile().getAbsolutePath();

					// make sure there is no overlap with an existing disk device's root
					for (Enumeration e1 = thunks.elements(); e1.hasMoreElements();) {
						final DeviceThunk thunk = (DeviceThunk)e1.nextElement();
						if (thunk.isActive() == true) {
							if (thunk.getDeviceManagerID() == 1) {
								final String root = thunk.getRoot();
								if (root.startsWith(newRoot) || newRoot.startsWith(root)) return;
							}
						}
					}

					// The library is refreshed only after the new disk thunk has been created.
					NativeEngine.createDiskThunk(newRoot, "Disk", false);
					updateLibrary();
				}
			}
		} );
		fmdevices.add(addDevice);
		file.add(fmdevices);
		file.addSeparator();
		JMenuItem customize = createMenuItem(iCustomizeOptions);
		customize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, InputEvent.CTRL_MASK));
		customize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {new ConfigDialog(MusicClient.this); }
		} );
		file.add(customize);
		file.addSeparator();
		JMenuItem quit = createMenuItem(iExit);
		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// closing() runs off the event thread. The process exits only when closing()
				// returns true.
				new Thread() {
					public void run() {
						if (closing()) {
							System.exit(0);
						}
					}
				}.start();
			}
		} );
		file.add(quit);
		menubar.add(file);

		view = createMenu(iView, true);
		JMenuItem showLibraryItem = createCheckBoxMenuItem(iShowLibrary, showLibrary);
		showLibraryItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				triPanel.invalidate();
				mainPanel.invalidate();
				// The flag is flipped after both panels are invalidated. From here on it holds the
				// new state.
				showLibrary = !showLibrary;
				if (showLibrary == false) {
					showLists(true);
					mainPanel.remove(libraryPanel);
				}
				else {
					libraryPanel.invalidate();
					mainPanel.add("West", libraryPanel);
				}
				// The images item is usable only while the library panel is shown. Line 290 sets
				// the same initial state.
				showImagesItem.setEnabled(showLibrary);

				// widen or narrow the frame to make room for the library panel
				final Rectangle r = getBounds();
				int newwidth;
				if (showLibrary) {
					// Showing the library adds a third of the inner width and moves the left edge
					// by the same amount, so the right edge stays put. Example: with an inner
					// width of 600 the frame grows by 200 to an inner width of 800.
					newwidth = (r.width - 2 * Skin.getSkin().borderWidth) / 3;
					r.width += newwidth;										// change total width
					r.x -= newwidth;											// adjust left edge
					setBounds(r);
				}
				else {															// same procedure
					// Hiding removes a quarter of the inner width, which undoes the growth above.
					// Example: an inner width of 800 shrinks by 200 back to 600. The two divisors
					// must be changed together.
					newwidth = (r.width - 2 * Skin.getSkin().borderWidth) / 4;
					r.width -= newwidth;
					r.x += newwidth;
					setBounds(r);
				}
				validate();
				if (showLibrary) {
					libraryPanel.revalidate();
					libraryPanel.repaint();
				}
			}
		} );
		view.add(showLibraryItem);
		JMenuItem showGenresItem = createCheckBoxMenuItem(iShowGenres, showGenresView);
		showGenresItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showGenresView = !showGenresView;
				if (!showGenresView) {
					// Hiding the genre column resets its list to the first entry.
					genreList.setSelectedIndex(0);
				}
				// The artist column is always present, so the count starts at 1. Columns are added
				// in the order genres, artists, albums. The albums handler below repeats this
				// layout code and must be kept in step with it.
				int panelCount = 1;
				if (showGenresView) panelCount++;
				if (showAlbumsView) panelCount++;
				triPanel.invalidate();
				triPanel.removeAll();
				triPanel.setLayout(new GridLayout(1, panelCount));
				if (showGenresView) triPanel.add(genrePanel);
				triPanel.add(artistPanel);
				if (showAlbumsView) triPanel.add(albumPanel);
				triPanel.revalidate();
				triPanel.repaint();
				if (searchAny != null && searchAny.isVisible())
					searchAny.close();
			}
		} );
		view.add(showGenresItem);
		JMenuItem showAlbumsItem = createCheckBoxMenuItem(iShowAlbums, showAlbumsView);
		showAlbumsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAlbumsView = !showAlbumsView;
				if (!showAlbumsView)
					albumList.clearSelection();
				int panelCount = 1;
				if (showGenresView) panelCount++;
				if (showAlbumsView) panelCount++;
				triPanel.invalidate();
				triPanel.removeAll();
				triPanel.setLayout(new GridLayout(1, panelCount));
				if (showGenresView) triPanel.add(genrePanel);
				triPanel.add(artistPanel);
				if (showAlbumsView) triPanel.add(albumPanel);
				triPanel.revalidate();
				triPanel.repaint();
				// Album search is offered only while the album column is visible. Line 523 sets
				// the same initial state.
				searchAlbumsItem.setEnabled(showAlbumsView);
				if (searchAny != null && searchAny.isVisible())
					searchAny.close();
			}
		} );
		view.add(showAlbumsItem);
		showImagesItem = createCheckBoxMenuItem(iShowImages, showImages);
		showImagesItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				libraryPanel.invalidate();
				if (showImages) {
					libraryPanel.remove(imagePanel);
                }
				else {
					libraryPanel.add("South", imagePanel);
                }
                // The branch above reads the old value, so the flag must be toggled after the add
                // or remove.
                showImages = !showImages;
				libraryPanel.revalidate();
				libraryPanel.repaint();
			}
		} );
		showImagesItem.setEnabled(showLibrary);
		view.add(showImagesItem);

		view.addSeparator();
		final JMenu artistViewMenu = createMenu(iVMChooseArtistView, false);
		// Each item below is checked when the stored value equals the value that item passes to
		// setShowInArtistList. Both numbers must be changed together.
		final int showArtistsState = viewEngine.getShowInArtistList();

		// -1 shows all contributors; the other values pick a single role
		showContributors = new JCheckBoxMenuItem(iContributors, showArtistsState == -1);
		showContributors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowInArtistList(-1);
			}
		} );
		artistViewMenu.add(showContributors);
		showArtists = createCheckBoxMenuItem(iArtists, showArtistsState == 1);
		showArtists.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowInArtistList(1);
			}
		} );
		artistViewMenu.add(showArtists);
		showComposers = createCheckBoxMenuItem(iComposers, showArtistsState == 14);
		showComposers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowInArtistList(14);
			}
		} );
		artistViewMenu.add(showComposers);
		showConductors = createCheckBoxMenuItem(iConductors, showArtistsState == 15);
		showConductors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowInArtistList(15);
			}
		} );
		artistViewMenu.add(showConductors);
		showLyricists = createCheckBoxMenuItem(iLyricists, showArtistsState == 17);
		showLyricists.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowInArtistList(17);
			}
		} );
		artistViewMenu.add(showLyricists);
		showOrchestras = createCheckBoxMenuItem(iOrchestras, showArtistsState == 16);
		showOrchestras.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowInArtistList(16);
			}
		} );
		artistViewMenu.add(showOrchestras);
		view.add(artistViewMenu);

		menubar.add(view);

		library = createMenu(iLibrary, true);
		addSongs = createMenuItem(iAddSongs);
		addSongs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { addMusic(false); }
		} );
		library.add(addSongs);
		final JMenuItem refreshSongs = createMenuItem(iRefreshSongs);
		refreshSongs.setAccelerator(KeyStroke.getKeyStroke("control R"));
		refreshSongs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh(selectedSongs(true), getThunk());
			}
		} );
		library.add(refreshSongs);
		deleteSongs = createMenuItem(iDeleteSongs);
		deleteSongs.setAccelerator(KeyStroke.getKeyStroke("control D"));
		deleteSongs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The count is taken once. Each pass deletes the first selected row and then
				// selects the row now at that index, or the one before it when the last row was
				// removed.
				final int selection = table.getSelectedRowCount();
				if (selection >= 1) {
					try {
						// The engine stays locked for the whole batch of removals. The lock is
						// released in finally even if a removal throws.
						NativeEngine.lock();
						for (int row = table.getSelectedRowCount(); row >= 1; row--) {
							final int index = table.getSelectedRow();
							viewEngine.removeSong(index);
							tableModel.fireTableRowsDeleted(index, index);
							if (table.getRowCount() <= index) {
								table.clearSelection();
								table.addRowSelectionInterval(index - 1, index - 1);
							}
							else table.addRowSelectionInterval(index, index);
							table.getColumnModel().getSelectionModel().setSelectionInterval(TitleOffset, TitleOffset);
						}
						viewChanged = true;
					} finally {
						NativeEngine.unlock();
					}
					// After a single deletion only the song now selected is flushed. Any larger
					// deletion flushes the whole cache.
					if (selection == 1) {
						cache.flush(selectedSongs(false)[0]);
						ipm.updateState(selectedSongs(false));
					}
					else {
						cache.flushAll();
						ipm.updateState(null);
					}

					jukeBox.getJukeButtonPanel().resetNextPrevious(jukePlaylist);

					updateFilters(null, null, null, null);

					final int viewType = viewEngine.getViewType();
					if ((viewType == ALL_SONGS) || (viewType == CUSTOM)) {
						showSongs();
						if (viewType == ALL_SONGS) {
							viewViewType = ALL_SONGS;		// force to have history updated
							updateHistory();
						}
					}
					else showLists(true);
				}
			}
		} );
		library.add(deleteSongs);
		library.addSeparator();
		processNow = createMenuItem(iStartAnalysis);
		processNow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						// The same item toggles between stopping and starting analysis. It runs
						// off the event thread.
						if (areWorkersRunning()) stopProcessing();
						else startProcessing(null, true);
					}
				} .start();
			}
		} );
		library.add(processNow);
		processSelected = createMenuItem(iStartSelectedAnalysis);
		processSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						if (!areWorkersRunning() && selectedSongsNeedAnalysis()) {
							// The item is disabled before analysis starts so that it cannot be
							// triggered again while the workers spin up.
							processSelected.setEnabled(false);
							startProcessing(selectedSongs(true), true);
						}
					}
				} .start();
			}
		} );
		// The initial enabled state uses the same test as the handler.
		processSelected.setEnabled(!areWorkersRunning() && selectedSongsNeedAnalysis());
		library.add(processSelected);
		listDuplicates = createMenuItem(iListDuplicates);
		listDuplicates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getDuplicates();
			}
		} );
		listDuplicates.setEnabled(true);
		library.add(listDuplicates);
		final JMenuItem listUnanalyzable = createMenuItem(iListUnanalyzable);
		listUnanalyzable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selection must be captured before setSongs replaces the table contents.
				final Song[] selectedSongs = selectedSongs(true);	// in case the user selected songs
				final Vector unanalyzable = viewEngine.getUnanalyzable();

				setSongs(new Playlist(unanalyzable));

				final int songCount = selectedSongs.length;
				for (int i = 0; i < songCount; i++) {
					final int index = Util.indexOf(unanalyzable, selectedSongs[i]);
					if (index >= 0) table.addRowSelectionInterval(index, index);	// if it's in the selection, select it
				}

			}
		} );
		library.add(listUnanalyzable);
		final JMenuItem listCustom = createMenuItem(iListCustom);
		listCustom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new FiltersDialog(MusicClient.this, iCustomFilter, null, false);
			}
		} );
		library.add(listCustom);
		final JMenuItem generateReport = createMenuItem(iGenerateReport);
		generateReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveReport();
			}
		} );
		library.add(generateReport);
		morphPlaylist = createMenuItem(iMorphPlaylist);
		morphPlaylist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final Vector playlistSongs = new Vector();
				final int songsInPlaylist = table.getRowCount();
				// The morph input is the title-column value of every row currently in the table,
				// in table order.
				for (int i = 0; i < songsInPlaylist; i++) playlistSongs.add(table.getValueAt(i, TitleOffset));
				final int percent = (genrePreference < 50) ? genrePreference : 50;

				table.clearSelection();
				NativeEngine.lock();
				Vector newPlaylist = new Vector();
				try {
					// When the morph is not restricted to a genre, the genre filter is cleared
					// first. updateGenres runs in finally so the genre list is refreshed even if
					// the morph throws.
					if (!restrictToGenre) viewEngine.setGenres(null);
					newPlaylist = viewEngine.morphPlaylist(playlistSongs, genrePreference, oldMorph, restrictDuplicateArtistCount, dupArtistType);
				} finally {
					NativeEngine.unlock();
					updateGenres();
				}
				updateHistory();
				// The morphed list replaces the table contents under the current source's title.
				_setSongs(newPlaylist, tableSource.getTitle(MusicClient.this));
			}
		} );
		morphPlaylist.setEnabled(active);
		library.add(morphPlaylist);

		menubar.add(library);

		search = createMenu(iSearch, true);
		final JMenuItem searchArtists = createMenuItem(iSearchArtists);
		searchArtists.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The search window is created on first use. The first argument to set picks the
				// mode: 0 artists, 1 albums, 2 songs.
				if (searchAny == null)
					searchAny = new Search(MusicClient.this);
				searchAny.toFront();
				searchAny.set(0, new Vector());
				searchAny.name.requestFocus();
			}
		} );
		search.add(searchArtists);
		searchAlbumsItem = createMenuItem(iSearchAlbums);
		searchAlbumsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (searchAny == null)
					searchAny = new Search(MusicClient.this);
				searchAny.toFront();
				searchAny.set(1, new Vector());
				searchAny.name.requestFocus();
			}
		} );
		searchAlbumsItem.setEnabled(showAlbumsView);
		search.add(searchAlbumsItem);
		final JMenuItem searchSongs = createMenuItem(iSearchSongs);
		searchSongs.setAccelerator(KeyStroke.getKeyStroke("control F"));
		searchSongs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (searchAny == null)
					searchAny = new Search(MusicClient.this);
				searchAny.toFront();
				searchAny.set(2, new Vector());
				searchAny.name.requestFocus();
			}
		} );
		search.add(searchSongs);
		menubar.add(search);

		moods = createMenu(iMoods, true);
		refreshMoods();
		menubar.add(moods);

		help = createMenu(iHelp, true);
		final JMenuItem webSite = createMenuItem(iWebSite);
		webSite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final String str = "http://www.vendor.example/";
				if (!WebBrowser.browse(str)) showMessage(cannotBrowse(str));
			}
		} );
		help.add(webSite);
		final JMenuItem forums = createMenuItem(iForums);
		forums.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final String str = "http://forums.vendor.example/";
				if (!WebBrowser.browse(str)) showMessage(cannotBrowse(str));
			}
		} );
		help.add(forums);
		final JMenuItem contactSupport = createMenuItem(iContactSupport);
		contactSupport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The message does not stop the handler. The mail client is still opened
				// afterwards.
				if (!active)
					showMessage(iBuyEmailSupport, true);
				final String subject;
				// The registration key goes into the subject only when it is non-blank.
				if (!(userKey == null || userKey.trim().length() == 0))
					subject = "Linux Support for registration " + userKey;
				else
					subject = "Linux Feedback";
				if (!WebBrowser.mailto("support@vendor.example", subject))
					showMessage(iNoMailClient);
			}
		} );
		help.add(contactSupport);
		final JMenuItem purchase = createMenuItem(iPurchase);
		purchase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final StringBuffer query = new StringBuffer("http://mixer.vendor.example/purchase");
				// The key is appended as a query parameter only when it is non-blank. Otherwise
				// the bare purchase address is used.
				if (!(userKey == null || userKey.trim().length() <= 0))
					query.append("?reg_key=" + userKey);
				if (!WebBrowser.browse(query.toString()))
					showMessage(cannotBrowse(query.toString()));
			}
		} );
		help.add(purchase);
		final JMenuItem checkForUpdates = createMenuItem(iCheckForUpdates);
		checkForUpdates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The update check runs off the event thread.
				new Thread() {
					public void run() {
						checkForUpdates(false);
					}
				}.start();
			}
		} );
		help.add(checkForUpdates);
		final JMenuItem tips = createMenuItem(iTips);
		tips.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new TipsDialog(MusicClient.this);
			}
		} );
		help.add(tips);
		help.addSeparator();
		final JMenuItem about = createMenuItem(iAbout);
		about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AboutDialog(MusicClient.this);
			}
		} );
		help.add(about);
		menubar.add(help);

		return menubar;
    }


}
