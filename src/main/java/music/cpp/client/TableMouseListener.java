/*
 * Handles mouse input on the client's song table. A click in the "Enabled" column flips that
 * song's enabled flag and marks the viewed engine dirty. A double click elsewhere selects the row
 * and starts playback. A platform popup trigger builds a context menu for the current selection.
 * popup finds the row under the pointer and makes sure it is selected, then adds items based on
 * the selected row count, the table title, whether the table source is a BySongs playlist, the
 * viewed engine and which side lists are shown. Each item's action is an anonymous listener that
 * keeps the songs, rows and indexes gathered when the menu was built, and all shared state lives
 * in the MusicClient this listener holds.
 */
package music.cpp.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class TableMouseListener extends MouseAdapter
{
	public TableMouseListener(MusicClient client)
	{
		this.client = client;
	}

	/**
	 * Converts the click point to a view row and column, and ignores the click when either is
	 * negative because it missed the cells. The Enabled column is checked before the click count.
	 * So a double click there toggles the song once per click event and never plays it.
	 */
	public void mouseClicked(MouseEvent event)
	{
		int column = client.table.columnAtPoint(event.getPoint());
		int row = client.table.rowAtPoint(event.getPoint());
		if (row < 0 || column < 0) return;
		client.table.getValueAt(row, column);

		//	A click in the "Enabled" column toggles the song

		if (client.table.getColumnName(column).equals("Enabled"))
		{
			// The view row is used directly as a model index, so it is checked against the model's
			// row count before the lookup.
			if (0 <= row && row < client.model.getRowCount())
			{
				// The Song object itself is the value stored in the TitleOffset column, so a cast
				// is enough to get the row's song.
				Song song = (Song)client.model.getValueAt(row, MusicClient.TitleOffset);

				song.setEnabled(!song.isEnabled());

				// Marks the viewed engine dirty after the enabled flag changes, then refreshes the
				// table's UI so the Enabled cell shows the new state.
				client.viewEngine.setDirty(true);
				client.table.updateUI();
			}

			return;
		}

		if (event.getClickCount() == 2)
		{
			if (row < 0) return;

			// Narrows the selection to exactly the double-clicked row before play(false) is
			// called, so play starts from that single row.
			client.table.setRowSelectionInterval(row, row);

			client.play(false);
		}
	}

	/**
	 * The popup trigger is tested on both press and release because Swing platforms differ in
	 * which of the two events reports it.
	 */
	public void mousePressed(MouseEvent event)
	{
		if (event.isPopupTrigger()) popup(event);
	}

	public void mouseReleased(MouseEvent event)
	{
		if (event.isPopupTrigger()) popup(event);
	}

	/**
	 * Builds and shows the context menu. Sections are added in a fixed order: duplicates, remix
	 * helpers, single-song or multi-song items, genres, archive, tags, rename, rating and
	 * enable/disable. A pointer below the last row yields -1, and then no menu is shown.
	 */
	void popup(final MouseEvent event)
	{
		final int row = client.table.rowAtPoint(event.getPoint());

		if (0 <= row && row < client.model.getRowCount())
		{
			final Song song = (Song)client.model.getValueAt(row, MusicClient.TitleOffset);

			// Right-clicking outside the selection replaces it with that row, while right-clicking
			// inside an existing multi-row selection keeps it. Because of this, count covers every
			// selected row.
			if (!client.table.isRowSelected(row)) client.table.setRowSelectionInterval(row, row);

			int count = client.table.getSelectedRowCount();

			JPopupMenu menu = new JPopupMenu();

			//	Show duplicate songs ignore menu (can be multiple)

			if (MusicClient.iDuplicateSongs.equals(client.tableTitle.getText()))
			{
				// Ignore-duplicate items appear only while the table title equals the
				// duplicate-songs heading. Each item flags the songs and then calls
				// client.delete().
				if (count == 1)
				{
					JMenuItem item = client.createMenuItem(client.iIgnoreSingleDuplicate);

					item.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								song.setIgnoreDuplicate(true);

								client.delete();
							}
						}
					);

					menu.add(item);
				}
				else if (count > 1)
				{
					// The selected songs are copied into a Vector now, so the action later applies
					// to the rows selected when the menu opened.
					final int selrows[] = client.table.getSelectedRows();
					final Vector duplicateSongs = new Vector();

					for (int i = 0; i < selrows.length; i++)
					{
						duplicateSongs.add(client.model.getValueAt(selrows[i], MusicClient.TitleOffset));
					}

					if (duplicateSongs.size() > 0)
					{
						JMenuItem item = client.createMenuItem(client.iIgnoreMultipleDuplicates);

						item.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent event)
								{
									Enumeration e = duplicateSongs.elements();

									while (e.hasMoreElements())
									{
										Song song = (Song)e.nextElement();

										song.setIgnoreDuplicate(true);
									}

									client.delete();
								}
							}
						);

						menu.add(item);
					}
				}
			}

			//	Playlist regeneration helpers

			if (count == 1)
			{
				// The remix items need a BySongs table source. A song that is already a seed of
				// that source gets none of them.
				if (client.tableSource != null && client.tableSource instanceof BySongs)
				{
					if (!((BySongs)client.tableSource).containsSeed(song))
					{
						// This value disables the "more like this" item below, so a song that is
						// already a positive cannot be added again.
						boolean alreadyPositive = ((BySongs)client.tableSource).containsPositive(song);
						JMenuItem item = null;

						item = client.createMenuItem(client.iLessLikeThis);

						item.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent event)
								{
									// Every remix action edits a copy() of the current source and
									// passes that copy to client.remix, leaving the source object
									// itself unchanged here.
									BySongs songs = ((BySongs)client.tableSource).copy();

									songs.addNegative(song);

									client.remix(songs);
								}
							}
						);

						item.setEnabled(true);

						menu.add(item);

						item = client.createMenuItem(client.iMoreLikeThis);

						item.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent event)
								{
									BySongs songs = ((BySongs)client.tableSource).copy();

									// With more than one seed, the song becomes another seed. With
									// a single seed, it is added as a positive instead. For
									// example, a seed length of 1 leads to addPositive, and a
									// length of 3 leads to addSeed.
									if (songs.getSeed().length > 1)
									{
										songs.addSeed(song);
									}
									else
									{
										songs.addPositive(song);
									}

									client.remix(songs);
								}
							}
						);

						item.setEnabled(!alreadyPositive);

						menu.add(item);

						item = client.createMenuItem(client.iReplaceThisSong);

						item.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent event)
								{
									BySongs songs = ((BySongs)client.tableSource).copy();

									songs.addExclusion(song);

									client.remix(songs);
								}
							}
						);

						item.setEnabled(true);

						menu.add(item);

						item = client.createMenuItem(client.iReplaceThisArtist);

						item.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent event)
								{
									BySongs songs = ((BySongs)client.tableSource).copy();
									// Excludes every song client.getSongs returns for the song's
									// artist. If that call returns null, no remix happens.
									Vector allSongs = client.getSongs(song.artist(), false);

									if (allSongs != null)
									{
										Enumeration e = allSongs.elements();

										while (e.hasMoreElements())
										{
											Song song = (Song)e.nextElement();

											songs.addExclusion(song);
										}

										client.remix(songs);
									}
								}
							}
						);

										item.setEnabled(true);

						menu.add(item);

						menu.add(new JPopupMenu.Separator());
					}
				}

				//	The file location is offered for the user's own library, or for a
				//	device whose first matching thunk has device manager ID 1.
				
				boolean diskDevice = false;
				
				if (client.viewEngine != client.userEngine)
				{
					Iterator i = client.thunks.iterator();
					
					while (i.hasNext())
					{
						DeviceThunk thunk = (DeviceThunk)i.next();
						
						if (client.viewEngine.equals(thunk.getEngine()))
						{
							// Only the first thunk whose engine equals the viewed engine is
							// checked. If none matches, diskDevice stays false and "open file
							// location" is left out.
							diskDevice = (thunk.getDeviceManagerID() == DeviceThunk.DM_DISK);
							break;
						}
					}
				}
				
				if (client.viewEngine == client.userEngine || diskDevice)
				{
					JMenuItem item = client.createMenuItem(client.iOpenFileLocation);

					item.addActionListener(
						new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								client.openFileLocation(song);
							}
						}
					);

					menu.add(item);
				}

				// Song information is offered for every single-row popup, whatever the engine or
				// source.
				JMenuItem item = client.createMenuItem(client.iSongInformation);

				item.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent event)
						{
							new SongInfoDialog(client, song);
						}
					}
				);

				menu.add(item);

				//	Offer to select the song's artist, composer, conductor, lyricist or
				//	orchestra in the artists list, as far as the list shows that type.
				
				int showInArtistList = client.viewEngine.getShowInArtistList();

				// Each of the five passes maps one role to its type constant, its resource key and
				// its Song accessor. Roles the song lacks (null) add nothing.
				for (int i = 0; i < 5; i++)
				{
					int type = -1;
					String key = null;
					Artist a = null;

					switch (i)
					{
						case 0:
							type = MusicClient.ARTIST;
							key = "IDSTR_SELECT_ARTIST";
							a = song.artist();
							break;

						case 1:
							type = MusicClient.COMPOSER;
							key = "IDSTR_SELECT_COMPOSER";
							a = song.composer();
							break;

						case 2:
							type = MusicClient.CONDUCTOR;
							key = "IDSTR_SELECT_CONDUCTOR";
							a = song.conductor();
							break;

						case 3:
							type = MusicClient.LYRICIST;
							key = "IDSTR_SELECT_LYRICIST";
							a = song.lyricist();
							break;

						case 4:
							type = MusicClient.ORCHESTRA;
							key = "IDSTR_SELECT_ORCHESTRA";
							a = song.orchestra();
							break;
					}
					
					if (a != null)
					{
						// A setting of zero or below allows every role. Any other value allows
						// only the role whose type equals it.
						if (showInArtistList <= 0 || showInArtistList == type)
						{
							// The index is looked up once, when the menu is built. It is -1 when
							// the artist is missing from client.artists, and then the item is
							// disabled.
							final int index = Util.indexOf(client.artists, a);

							// Expands the role's resource string with the artist's display text as
							// its single argument.
							item = client.createMenuItem(client.STRINGS.expand(key, new String[] { a.toString() }));
							item.addActionListener(
								new ActionListener()
								{
									public void actionPerformed(ActionEvent event)
									{
										client.artistList.setSelectedIndex(index);
									}
								}
							);
							
							if (index < 0)
							{
								item.setEnabled(false);
							}
							else if (index >= 0 && client.artistList.isSelectedIndex(index))
							{
								item.setEnabled(false); //	Cannot 'select artist' as its already selected
							}

							menu.add(item);
						}
					}
				}
				
				//	If the albums list is shown, offer to select this song's album.
				
				if (client.showAlbumsView)
				{
					final Album album = song.album();
					
					if (album != null)
					{
						item = client.createMenuItem(client.STRINGS.expand("IDSTR_SELECT_ALBUM", new String[] { album.toString() }));
						item.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent event)
								{
									// When row 0 of the album list is selected, it is deselected
									// first while suppressAlbums is set. The finally block clears
									// the flag even if the removal throws, and selectAlbums then
									// runs with the song's album and artist.
									if (client.albumList.isSelectedIndex(0))
									{
										client.suppressAlbums = true;
										
										try
										{
											client.albumList.removeSelectionInterval(0, 0);
										}
										finally
										{
											client.suppressAlbums = false;
										}
									}
									
									client.selectAlbums(new Album[] { album }, song.artist(), false);
								}
							}
						);
						
						// The index only decides whether the item is disabled. An album not found
						// in client.albums leaves the item enabled.
						int index = Util.indexOf(client.albums, album);
						
						if (index >= 0 && client.albumList.isSelectedIndex(index))
						{
							item.setEnabled(false); //	Cannot 'select album' as its already selected
						}
						
						menu.add(item);
					}
				}

				//	Offer to reset the status of a dead or under-resourced song.
				
				if (song.isDead() || song.getInsufficientResources())
				{
					item = client.createMenuItem(client.iResetStatus);

					item.addActionListener(
						new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								// Resets the song for the viewed engine, then redraws the row
								// captured when the menu opened and updates the status display.
								song.resetStatus(client.viewEngine);

								client.updateTable(row, song);
								client.updateStatus();
							}
						}
					);

					menu.add(item);
				}
			}
			else if (count > 1)
			{
				// Each selected song lands in at most one group. Dead or under-resourced songs go
				// to the reset list. Other songs that are not seeds of a BySongs source go to the
				// replace lists. For example, with one dead song and two ordinary songs, only the
				// two ordinary ones can be remixed.
				final int selrows[] = client.table.getSelectedRows();
				final Vector songs = new Vector();
				final Vector songRows = new Vector();
				final Vector moreLikeThis = new Vector();
				final Vector replaceSongs = new Vector();
				final Vector replaceArtists = new Vector();

				for (int i = 0; i < selrows.length; i++)
				{
					Song songj = (Song)client.model.getValueAt(selrows[i], MusicClient.TitleOffset);

					if (songj.isDead() || songj.getInsufficientResources())
					{
						songs.add(songj);
						// The rows are kept in a separate Vector that matches songs index for
						// index, so the reset action can redraw each one.
						songRows.add(Integer.valueOf(selrows[i]));
					}
					else if (client.tableSource != null && client.tableSource instanceof BySongs)
					{
						if (!((BySongs)client.tableSource).containsSeed(songj))
						{
							Artist artist = songj.artist();

							// Artists are de-duplicated with contains, so the artist count, and
							// with it the singular or plural label, counts distinct artists.
							if (!replaceArtists.contains(artist)) replaceArtists.add(artist);

							replaceSongs.add(songj);

							if (!((BySongs)client.tableSource).containsPositive(songj))
							{
								moreLikeThis.add(songj);
							}
						}
					}
				}

				if (songs.size() > 0)
				{
					JMenuItem item = client.createMenuItem(client.iResetStatus);

					item.addActionListener(
						new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								for (int i = 0; i < songs.size(); i++)
								{
									Song song = (Song)songs.elementAt(i);

									song.resetStatus(client.viewEngine);

									client.updateTable(((Integer)songRows.elementAt(i)).intValue(), song);
								}

								client.updateStatus();
							}
						}
					);

					menu.add(item);
				}

				if (replaceSongs.size() > 0)
				{
					JMenuItem item = null;

					item = client.createMenuItem(client.iLessLikeThis);

					item.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								BySongs songs = ((BySongs)client.tableSource).copy();
								Enumeration e = replaceSongs.elements();

								while (e.hasMoreElements())
								{
									Song song = (Song)e.nextElement();

									songs.addNegative(song);
								}

								client.remix(songs);
							}
						}
					);

					item.setEnabled(true);

					menu.add(item);

					item = client.createMenuItem(client.iMoreLikeThis);

					item.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								BySongs songs = ((BySongs)client.tableSource).copy();
								Enumeration e = moreLikeThis.elements();

								while (e.hasMoreElements())
								{
									Song song = (Song)e.nextElement();

									// The seed length is read from the copy on every pass. With a
									// single seed, addPositive leaves that count unchanged, so
									// every candidate becomes a positive. With several seeds,
									// every candidate becomes a seed.
									if (songs.getSeed().length > 1)
									{
										songs.addSeed(song);
									}
									else
									{
										songs.addPositive(song);
									}
								}

								client.remix(songs);
							}
						}
					);

					// Disabled when every remixable song is already a positive of the source.
					item.setEnabled(moreLikeThis.size() > 0);

					menu.add(item);

					// The label follows the number of songs: one gives the singular item, and two
					// or more give the plural one.
					item = client.createMenuItem(replaceSongs.size() == 1 ? client.iReplaceThisSong : client.iReplaceTheseSongs);

					item.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								BySongs songs = ((BySongs)client.tableSource).copy();
								Enumeration e = replaceSongs.elements();

								while (e.hasMoreElements())
								{
									Song song = (Song)e.nextElement();

									songs.addExclusion(song);
								}

								client.remix(songs);
							}
						}
					);

					item.setEnabled(true);

					menu.add(item);

					// The label follows the number of distinct artists, so three songs by one
					// artist still read as a single artist.
					item = client.createMenuItem(replaceArtists.size() == 1 ? client.iReplaceThisArtist : client.iReplaceTheseArtists);

					item.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								BySongs songs = ((BySongs)client.tableSource).copy();
								Enumeration e = replaceArtists.elements();

								while (e.hasMoreElements())
								{
									Artist artist = (Artist)e.nextElement();
									Vector allSongs = client.getSongs(artist, false);

									if (allSongs != null)
									{
										Enumeration e2 = allSongs.elements();

										while (e2.hasMoreElements())
										{
											Song song = (Song)e2.nextElement();

											songs.addExclusion(song);
										}
									}
								}

								client.remix(songs);
							}
						}
					);

					item.setEnabled(replaceArtists.size() > 0);

					menu.add(item);

					menu.addSeparator();
				}
			}
			
			//	If the genres list is shown, offer to hide the selected songs' genres.
			
			int[] selrows = client.table.getSelectedRows();
			// Collects the distinct genres of all selected rows, in first-seen order, for both
			// single-row and multi-row popups.
			Vector genreValues = new Vector();
				
			for (int i = 0; i < selrows.length; i++)
			{
				Song songj = (Song)client.model.getValueAt(selrows[i], MusicClient.TitleOffset);
				GenreInfo genre = songj.genre();
				
				if (!genreValues.contains(genre)) genreValues.add(genre);
			}
			
			if (genreValues.size() == 1) //	A single genre
			{
				if (client.showGenresView)
				{
					GenreInfo genre = (GenreInfo)genreValues.elementAt(0);
					JMenuItem item = client.createMenuItem(client.STRINGS.expand("IDSTR_HIDE_GENRE", new String[] { genre.name() }));
					
					item.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent e)
							{
								int[] ii = client.genreList.getSelectedIndices();
								int i = client.genres.indexOf(genre);
								
								// When only [All music] is selected, it is replaced by every genre
								// row except the hidden one. For example, with six genres and i =
								// 3, rows 1..2 are set and then rows 4..5 are added. With i = 1,
								// rows 2..5 are set. With i = 5, only rows 1..4 are set.
								if (ii.length == 1 && ii[0] == 0) //	[All music] is selected
								{
									if (i > 1) client.genreList.setSelectionInterval(1, i - 1);
									
									if (i < client.genres.size() - 1)
									{
										if (i == 1) //	No rows before the hidden genre were selected
										{
											client.genreList.setSelectionInterval(i + 1, client.genres.size() - 1);
										}
										else //	Just the next rows
										{
											client.genreList.addSelectionInterval(i + 1, client.genres.size() - 1);
										}
									}
								}
								else
								{
									// When specific genres are already selected, only the hidden
									// genre's row is deselected and the others stay as they are.
									client.genreList.removeSelectionInterval(i, i);
								}
								
								client.updateStatus(); //	Will restrict the view based on the selection
							}
						}
					);
					
					menu.add(item);
				}
			}
			else if (genreValues.size() > 1) //	Multiple genres to hide
			{
				if (client.showGenresView)
				{
					JMenuItem item = client.createMenuItem(client.iHideGenres);
					
					item.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent e)
							{
								int[] ii = client.genreList.getSelectedIndices();
								
								if (ii.length == 1 && ii[0] == 0) //	[All music] is selected
								{
									// Replaces [All music] with every genre row from 1 to the end,
									// so that each song genre's row can then be removed from the
									// selection.
									client.genreList.setSelectionInterval(1, client.genres.size() - 1);
								}
								
								for (int j = 0; j < genreValues.size(); j++)
								{
									GenreInfo genre = (GenreInfo)genreValues.elementAt(j);
									int i = client.genres.indexOf(genre);
									
									client.genreList.removeSelectionInterval(i, i);
								}
								
								client.updateStatus(); //	Will restrict the view based on the selection.
							}
						}
					);
					
					menu.add(item);
				}
			}
			
			//	Archiving of analysis data, then tag editing.
			
			Vector archivable = new Vector();
			
			for (int i = 0; i < selrows.length; i++)
			{
				Song songj = (Song)client.model.getValueAt(selrows[i], MusicClient.TitleOffset);
				
				// Only songs that have data or a print are archivable. The item is always built
				// but added only when at least one such song exists.
				if (songj.hasData() || songj.hasPrint()) archivable.add(songj);
			}
			
			JMenuItem item = client.createMenuItem(client.iArchiveAnalysis);
			
			item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						client.storeData(archivable);
					}
				}
			);
			
			if (archivable.size() > 0) menu.add(item);
			
			//	Tag editing
			
			final Vector selectedSongs = new Vector();
			
			// This one list of the selected songs is shared by the tag editor, the rename dialog
			// and every rating action.
			for (int i = 0; i < selrows.length; i++) selectedSongs.add(client.model.getValueAt(selrows[i], MusicClient.TitleOffset));
			
			item = client.createMenuItem(client.iEditTags);
			
			item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						new TagEditor(client, selectedSongs, false);
					}
				}
			);
			
			menu.add(item);
			
			//	Further rename & reorganize the songs on disk to follow some
			//	set of reorganization rules.
			
			item = client.createMenuItem(client.iRenameReorganize);

			item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						// Opens the automatic tags dialog in RENAME_FILES mode for the selected
						// songs on the viewed engine.
						new AutomaticTagsDialog(client, client, client.viewEngine, selectedSongs, AutomaticTagsDialog.RENAME_FILES);
					}
				}
			);
			
			menu.add(item);
			
			//	Song rating submenu; a rating is checked only when all selected
			//	songs share it.
			
			int rating = -1;
			
			// The result is -1 when the songs' ratings differ. For example, ratings 3 and 3 leave
			// 3 checked, while ratings 3 and 4 reset the value to -1 and stop the loop, so no
			// entry is checked.
			Enumeration e = selectedSongs.elements();
				
			while (e.hasMoreElements())
			{
				Song songj = (Song)e.nextElement();
				int ratingx = songj.getRating();
					
				if (rating == -1)
				{
					rating = ratingx;
				}
				else if (rating != ratingx)
				{
					rating = -1;
						
					break;
				}
			}
					
			JMenu ratingMenu;
			
			// The submenu label is singular for one selected row and plural for several.
			ratingMenu = client.createMenu(count == 1 ? client.iRateThisSong : client.iRateTheseSongs, false);
				
			// Each entry from five stars down to no rating sets that value on all selected songs.
			// Only the shared rating, if there is one, appears checked.
			item = new JCheckBoxMenuItem("*****", rating == 5);
			item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						client.setRating(selectedSongs, 5);
					}
				}
			);
					
			ratingMenu.add(item);
					
			item = new JCheckBoxMenuItem("****", rating == 4);
			item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						client.setRating(selectedSongs, 4);
					}
				}
			);
			
			ratingMenu.add(item);
			
			item = new JCheckBoxMenuItem("***", rating == 3);
			item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						client.setRating(selectedSongs, 3);
					}
				}
			);
			
			ratingMenu.add(item);
			
			item = new JCheckBoxMenuItem("**", rating == 2);
			item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						client.setRating(selectedSongs, 2);
					}
				}
			);
			
			ratingMenu.add(item);
					
			item = new JCheckBoxMenuItem("*", rating == 1);
			item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						client.setRating(selectedSongs, 1);
					}
				}
			);
			
			ratingMenu.add(item);
			
			item = new JCheckBoxMenuItem(client.iNoRating, rating == 0);
			item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						client.setRating(selectedSongs, 0);
					}
				}
			);
			
			ratingMenu.add(item);
			
			menu.add(ratingMenu);
			
			//	Enable or disable the selected songs
			
			final Vector songList = new Vector();
			
			for (int i = 0; i < selrows.length; i++) songList.add(client.model.getValueAt(selrows[i], MusicClient.TitleOffset));
			
			// Enable and Disable appear only for multi-row selections, since a single row is
			// toggled through its Enabled cell. A mixed selection gets both items.
			if (songList.size() > 1)
			{
				boolean hasDisabled = false;
				boolean hasEnabled = false;
				
				e = songList.elements();
				
				while (e.hasMoreElements())
				{
					Song songj = (Song)e.nextElement();
					
					if (songj.isEnabled())
					{
						hasEnabled = true;
					}
					else
					{
						hasDisabled = true;
					}
				}
				
				if (hasDisabled)
				{
					item = client.createMenuItem("Enable");
					
					item.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								client.enableSelection(songList, true);
							}
						}
					);
					
					menu.add(item);
				}
				
				if (hasEnabled)
				{
					item = client.createMenuItem("Disable");
					
					item.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								client.enableSelection(songList, false);
							}
						}
					);
					
					menu.add(item);
				}
			}
			
			//	Show the menu
			
			PopupUtil.show(menu, client.table, event.getX(), event.getY());
		}
	}

	/**
	 * The client that every handler reads and changes: its table, model, lists, engines and
	 * actions. It is set once in the constructor.
	 */
	final MusicClient client;
}
