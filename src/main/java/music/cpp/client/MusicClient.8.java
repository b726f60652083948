package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This is the main window. The library tree on the left switches the view engine between the
 * user's library and device libraries, and shows playlists and filters.
 */
public class MusicClient extends JFrame implements ResizableWindow {

   public static final StringResource STRINGS = new StringResource();
   static final String iFiltersPlaylists=STRINGS.get("IDSTR_FILTERS_PLAYLISTS");
   static final String iOpenFileLocation=STRINGS.get("IDSTR_OPEN_FILE_LOCATION");
   static final String iProperties=STRINGS.get("IDSTR_PROPERTIES");
   static final String iNewFilter=STRINGS.get("IDSTR_NEW_FILTER");
   static final String iEditFilter=STRINGS.get("IDSTR_EDIT_FILTER");
   static final String iDeleteFilter=STRINGS.get("IDSTR_DELETE_FILTER");
   static final String iNewPlaylist=STRINGS.get("IDSTR_NEW_PLAYLIST");
   static final String iSavePlaylist=STRINGS.get("IDSTR_SAVE_PLAYLIST");
   static final String iRevertPlaylist=STRINGS.get("IDSTR_REVERT_PLAYLIST");
   static final String iDeletePlaylist=STRINGS.get("IDSTR_DELETE_PLAYLIST");
   static final String iUseRelativePaths=STRINGS.get("IDSTR_USE_RELATIVE_PATHS");
   static final String iUseExtendedM3U=STRINGS.get("IDSTR_USE_EXTENDED_M3U");
   static final String iAskDeletePlaylist=STRINGS.get("IDSTR_ASK_DELETE_PLAYLIST");
   static final String iDeleteFromDisk=STRINGS.get("IDSTR_ASK_DELETE_FROM_DISK");
   static final String iRefresh=STRINGS.get("IDSTR_J_REFRESH");
   static final String iCloseDevice=STRINGS.get("IDSTR_CLOSE_DEVICE");
   static final String iAskCloseDevice=STRINGS.get("IDSTR_ASK_CLOSE_DEVICE");
   static final String iSaveImageAs=STRINGS.get("IDSTR_SAVE_IMAGE_AS");
   static final String iAskInitialRefresh=STRINGS.get("IDSTR_ASK_INITIAL_REFRESH");
   static final String iAskCacheLocation=STRINGS.get("IDSTR_ASK_CACHE_LOCATION");

   /**
    * This is the table column read as each row's value when a local playlist is reverted.
    */
   static int TitleOffset = 0;

   DefaultTreeModel libraryTreeModel;

   JPanel mainPanel;
   JPanel libraryPanel;
   JPanel imagePanel;
   JLabel imageLabel;
   File folderImage = null;
   Song imageSource = null;
   JTree libraryTree;
   JTable table;
   JButton play;
   JButton playlist;
   JMenu file;
   JMenuItem openPlaylist;

   Engine userEngine;
   Engine viewEngine;

   int width=0;
   int height=0;

   static boolean showLists;
   boolean showImages = true;

   Vector thunks = new Vector(); // array of DeviceThunk

   static String[] imgFormats; // image formats

   // Library panel
   JPanel libraryPanel() {
      JPanel panel = new JPanel(new BorderLayout()){
         public Dimension getPreferredSize(){
            Dimension db = super.getPreferredSize();
            // Preferred width is a quarter of the main panel after both borders are taken off. For
            // example, a 1000-pixel panel with a border width of 10 gives (1000 - 20) / 4 = 245.
            // Only the width is overridden; the height stays whatever the layout asks for.
            db.width = (mainPanel.getWidth()-(2*Skin.getSkin().borderWidth))/4;
            return db;
         }
      };

      panel.add("North",new Label2(iFiltersPlaylists));

      // This runs before the tree is built because the JTree is created from libraryTreeModel as
      // it stands at this point.
      updateLibrary(false);

      libraryTree = new JTree(libraryTreeModel);
      libraryTree.setRootVisible(false);
      libraryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      libraryTree.setSelectionRow(0);
      libraryTree.setOpaque(false);
      libraryTree.setCellRenderer(new DefaultTreeCellRenderer(){
         public Component getTreeCellRendererComponent(JTree tree,Object value,boolean sel,boolean exp,boolean leaf,int row,boolean hasFocus){
            Object uo=(value instanceof DefaultMutableTreeNode)?((DefaultMutableTreeNode)value).getUserObject():null;
            String name=(uo instanceof Library)?((Library)uo).getName():"";
            JLabel c=(JLabel)super.getTreeCellRendererComponent(tree,value,sel,exp,leaf,row,hasFocus);
            c.setText(name);
            c.setBackground(sel?Skin.getSkin().listSelColor:Skin.getSkin().listColor);
            c.setForeground(Skin.getSkin().listTextColor);
            c.setOpaque(true);
            if (uo instanceof LibraryFilter){
               if (((LibraryFilter)uo).filter == null) {
                  c.setIcon(Skin.getSkin().libraryIcon);
               } else {
                  c.setIcon(Skin.getSkin().filterIcon);
               }
            }else if (uo instanceof LibraryPlaylist){
               c.setIcon(Skin.getSkin().playlistIcon);
            }else if (uo instanceof LibraryThunk){
               DeviceThunk t=((LibraryThunk)uo).getThunk();
               if (t != null && t.getDeviceManagerID() == 1) {
                  c.setIcon(MusicClient.getIcon(Skin.getSkin().skinDir+"diskdevice.gif"));
               } else if (t != null && t.getID() != 0) {
                  c.setIcon(MusicClient.getIcon(Skin.getSkin().skinDir+t.getIcon()+".gif"));
               } else {
                  c.setIcon(null);
               }
            }else{
               c.setIcon(null);
            }
            return c;
         }
      });
      libraryTree.addTreeSelectionListener(new TreeSelectionListener(){
         public void valueChanged(TreeSelectionEvent e){
            TreePath sel = libraryTree.getSelectionPath();
            if (sel == null) {
               // An empty selection is never left in place: row 0 is selected again, which fires
               // this listener once more with a non-null path. The return stops this pass from
               // using the null path.
               libraryTree.setSelectionRow(0);
               showLists(true);
               return;
            }
            Object o=sel.getLastPathComponent();
            if (o instanceof DefaultMutableTreeNode) {
               Object uo=((DefaultMutableTreeNode)o).getUserObject();
               DeviceThunk dt=(uo instanceof Library)?((Library)uo).getThunk():null;
               // The view engine is switched first so that the filter and list calls below act on
               // the device's engine. Entries without a device fall back to userEngine.
               setViewEngine(dt!=null?dt.getEngine():userEngine);
               if (uo instanceof LibraryPlaylist){
                  viewEngine.setFilter(null);
                  UserPlaylist p=((LibraryPlaylist)uo).playlist;
                  if (!p.isLoaded()) {
                     if (dt != null) {
                        dt.load(p);
                     } else {
                        loadPlaylist(p.file,p);
                     }
                  }
                  Vector songs = p.getSongs(viewEngine);
                  showLists(false);
                  setList(songs,true,STRINGS.expand("IDSTR_PLAYLIST_PATTERN",new String[]{p.getName()}));
               }else if (uo instanceof LibraryFilter){
                  showLists(true);
                  SongFilter filter = ((LibraryFilter)uo).filter;
                  if (filter == null) {
                     setFilter(null);
                  } else {
                     setFilter(filter);
                  }
               }else if (uo instanceof LibraryThunk) {
                  // The initialized flag is set before any prompt, so the initial-refresh question
                  // is asked at most once per device, even if the user declines.
                  if (dt!=null && !dt.isInitialized()) {
                     dt.setInitialized(true);
                     Engine engine = dt.getEngine();
                     // The initial refresh is offered only when the engine holds no songs.
                     if (engine != null && engine.size() == 0) {
                        boolean dir = false;
                        String path = engine.getFile();
                        // When the engine's file is missing and the manager ID is 1, a second
                        // choice about the cache location is asked. The first answer decides the
                        // refresh and the second decides the cache file.
                        if (!new File(path).exists() && dt.getDeviceManagerID() == 1) {
                           // The first element is the main answer and the second is the extra
                           // option.
                           boolean[] ba = confirmAsk(iAskInitialRefresh,iAskCacheLocation,false);
                           dir = ba[0];
                           boolean file = ba[1];
                           // The cache moves to the device root only when both answers are yes. An
                           // owner thunk that is already set is kept.
                           if (dir && file) {
                              engine.setFile(dt.getRoot()+"autoload.m3lib");
                              if (engine.getOwnedThunk() == null) {
                                 engine.setOwnedThunk(dt);
                              }
                           }
                        } else {
                           dir = confirm(iAskInitialRefresh);
                        }
                        if (dir) {
                           refresh(dt);
                        }
                     }
                  }

                  // Every device selection ends on the unfiltered view with the filter and lists
                  // panes shown, whether or not a refresh ran.
                  setFilter(null);
                  showLists(true);
               }
            } else {
               showLists(true);
            }
         }
      });
      libraryTree.addKeyListener(new KeyAdapter(){
         public void keyPressed(KeyEvent e){
            TreePath sel=libraryTree.getSelectionPath();
            final Object o=(sel==null)?null:sel.getLastPathComponent();
            if (o instanceof DefaultMutableTreeNode) {
               Object uo=((DefaultMutableTreeNode)o).getUserObject();
               if (uo instanceof LibraryPlaylist){
                  final UserPlaylist p = ((LibraryPlaylist)uo).playlist;
                  DeviceThunk dt=((LibraryPlaylist)uo).getThunk();
                  // Ctrl+O does nothing for a playlist with no file.
                  if (e.getKeyCode()==KeyEvent.VK_O&&(e.getModifiers()&KeyEvent.CTRL_MASK)!=0){
                     if (p.file != null) {
                        openFileLocation(p);
                     }
                  }
                  else if (e.getKeyCode()==KeyEvent.VK_DELETE) {
                     // A device playlist is removed only if the device accepts it. It is removed
                     // from the device first, then from the library, and the song list is cleared.
                     if (dt != null) {
                        if (dt.acceptsRemove(p)) {
                           if (confirm(iAskDeletePlaylist)) {
                              dt.remove(p);  
                              deletePlaylist(p);
                              setSongs(null,true);
                           }
                        }
                     } else {
                        // A local playlist can also have its file deleted from disk, but only when
                        // the removal itself was confirmed.
                        boolean[] ba = confirmAsk(iAskDeletePlaylist,iDeleteFromDisk,false);
                        if (ba[0]) {
                           deletePlaylist(p);
                           if (ba[1]) {
                              p.file.delete();
                           }
                           setSongs(null,true);
                        }
                     }
                  }
               }else if (uo instanceof LibraryFilter){
                  SongFilter f=((LibraryFilter)uo).filter;
                  if (f!=null && e.getKeyCode()==KeyEvent.VK_DELETE && (confirm(STRINGS.expand("IDSTR_ASK_DELETE_FILTER",new String[]{f.getName()})))) {
                     deleteFilter(f);
                  }
               }
            }
         }
      });
      libraryTree.addMouseListener(new MouseAdapter(){
         public void mouseClicked(MouseEvent e){
            // Only double clicks act here. Single clicks are handled through selection.
            if (e.getClickCount()!=2) return;
            final TreePath sel=libraryTree.getPathForLocation(e.getX(),e.getY());
            Object o=(sel==null)?null:sel.getLastPathComponent();
            if (o instanceof DefaultMutableTreeNode) {
               Object uo=((DefaultMutableTreeNode)o).getUserObject();
               if (uo instanceof LibraryPlaylist){
                  final UserPlaylist p = ((LibraryPlaylist)uo).playlist;
                  play(p.file);
               }else if (uo instanceof LibraryFilter){
                  SongFilter f=((LibraryFilter)uo).filter;
                  if (f!=null) {
                     new FiltersDialog(MusicClient.this,iEditFilter,f,true);
                  }
               }
            }
         }

         public void mousePressed(MouseEvent e){
            // Select the item in the tree.
            final TreePath sel=libraryTree.getPathForLocation(e.getX(),e.getY());
            if (!libraryTree.isPathSelected(sel)) {
               libraryTree.setSelectionPath(sel);
            }
            // Swing reports the popup trigger on press on some platforms and on release on others,
            // so both are checked.
            if (e.isPopupTrigger()){
               popup(e);
            }
         }

         public void mouseReleased(MouseEvent e){
            if (e.isPopupTrigger()){
               popup(e);
            }
         }

         void popup(MouseEvent e){
            // The node is looked up again from the event position instead of from the selection.
            final TreePath sel = libraryTree.getPathForLocation(e.getX(),e.getY());
            final Object o = (sel==null)?null:sel.getLastPathComponent();
            JPopupMenu menu = new JPopupMenu();
            if (o instanceof DefaultMutableTreeNode) {
               Object uo=((DefaultMutableTreeNode)o).getUserObject();
               final DeviceThunk thunk=(uo instanceof Library)?((Library)uo).getThunk():null;
               if (uo instanceof LibraryPlaylist) {
                  final UserPlaylist p = ((LibraryPlaylist)uo).playlist;

                  // "Open file location" is offered for local playlists and for manager ID 1 only.
                  // It is greyed out when the playlist has no file.
                  if (thunk == null || thunk.getDeviceManagerID() == 1) {
                     JMenuItem mi;
                     menu.add(mi = createMenuItem(iOpenFileLocation));
                     mi.addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e) {
                              openFileLocation(p);
                           }
                     });
                     if (p.file == null) {
                        mi.setEnabled(false);
                     }
                  }
                  menu.add(createMenuItem(iDeletePlaylist)).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           if (thunk != null) {
                              if (thunk.acceptsRemove(p)) {
                                 if (confirm(iAskDeletePlaylist)) {
                                    thunk.remove(p);  
                                    deletePlaylist(p);
                                    setSongs(null,true);
                                 }
                              }
                           } else {
                              boolean[] ba = confirmAsk(iAskDeletePlaylist,iDeleteFromDisk,false);
                              if (ba[0]) {
                                 deletePlaylist(p);
                                 if (ba[1]) {
                                    p.file.delete();
                                 }
                                 setSongs(null,true);
                              }
                           }
                        }
                  });
                  // Save and Revert appear only while the playlist has unsaved changes.
                  if (p.isDirty()) {
                     menu.add(createMenuItem(iSavePlaylist)).addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              if (thunk != null) {
                                 thunk.save(p);
                              } else {
                                 viewEngine.savePlaylist(p);
                              }
                              // The dirty flag is cleared after saving. The node is then reloaded
                              // so the tree redraws, and the playlist is reselected because
                              // reloading a node can drop the selection.
                              p.setDirty(false);
                              TreePath sel=libraryTree.getSelectionPath();
                              if (sel!=null) {
                                 libraryTreeModel.reload((TreeNode)sel.getLastPathComponent());
                              }
                              setLibrarySelection(p);
                           }
                     });
                     menu.add(createMenuItem(iRevertPlaylist)).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           if (thunk != null) {
                              thunk.load(p);
                              setList(p.getSongs(viewEngine),true,STRINGS.expand("IDSTR_PLAYLIST_PATTERN",new String[]{p.getName()}));
                           } else {
                              // For a local playlist the file is reopened into the table, and the
                              // playlist is rebuilt from the table's TitleOffset column. This
                              // relies on openPlaylist having filled the table before the loop
                              // runs.
                              openPlaylist(p.file);
                              Vector pl=new Vector();
                              for (int i = 0; i < table.getRowCount(); i++) {
                                 pl.addElement(table.getValueAt(i,TitleOffset));
                              }
                              p.update(pl);
                           }
                           p.setDirty(false);
                           TreePath sel = libraryTree.getSelectionPath();
                           if (sel!=null) {
                              libraryTreeModel.reload((TreeNode)sel.getLastPathComponent());
                           }
                           setLibrarySelection(p);
                        }
                     });
                  }
                  menu.addSeparator();
                  // Toggling a format option marks the playlist dirty, so Save and Revert are
                  // offered the next time this menu opens.
                  menu.add(new JCheckBoxMenuItem(iUseRelativePaths,p.isRelative())).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           p.setRelative(!p.isRelative());
                           p.setDirty(true);
                           TreePath sel = libraryTree.getSelectionPath();
                           if (sel!=null) {
                              libraryTreeModel.reload((TreeNode)sel.getLastPathComponent());
                           }
                           setLibrarySelection(p);
                        }
                  });
                  menu.add(new JCheckBoxMenuItem(iUseExtendedM3U,p.isExtended())).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           p.setExtended(!p.isExtended());
                           p.setDirty(true);
                           TreePath sel = libraryTree.getSelectionPath();
                           if (sel!=null) libraryTreeModel.reload((TreeNode)sel.getLastPathComponent());
                           setLibrarySelection(p);
                        }
                  });
               }else if (uo instanceof LibraryFilter){
                  SongFilter f=((LibraryFilter)uo).filter;
                  // A filter entry with a null filter is the whole library. It gets properties,
                  // new filter and new playlist items instead of edit and delete.
                  if (f == null) {
                     menu.add(createMenuItem(iProperties)).addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              new PropertiesDialog(MusicClient.this,null);
                           }
                        });
                     menu.add(createMenuItem(iNewFilter)).addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              new FiltersDialog(MusicClient.this,iNewFilter,null,true);
                           }
                        });
                     menu.add(createMenuItem(iNewPlaylist)).addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              newPlaylist(thunk);
                           }
                        });
                  } else {
                     menu.add(createMenuItem(iDeleteFilter)).addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              if (confirm(STRINGS.expand("IDSTR_ASK_DELETE_FILTER",new String[]{f.getName()}))) {
                                 deleteFilter(f);
                              }
                           }
                     });
                     menu.add(createMenuItem(iEditFilter)).addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              new FiltersDialog(MusicClient.this,iEditFilter,f,true);
                           }
                     });
                  }
               }else if (uo instanceof LibraryThunk && thunk!=null){
                  menu.add(createMenuItem(iProperties)).addActionListener(new ActionListener(){
                     public void actionPerformed(ActionEvent e){
                        new PropertiesDialog(MusicClient.this,thunk);
                     }
                  });
                  menu.add(createMenuItem(iNewFilter)).addActionListener(new ActionListener(){
                     public void actionPerformed(ActionEvent e){
                        new FiltersDialog(MusicClient.this,iNewFilter,null,true);
                     }
                  });
                  menu.add(createMenuItem(iNewPlaylist)).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           newPlaylist(thunk);
                        }
                     });
                  menu.add(createMenuItem(iRefresh)).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           refresh(thunk);
                        }
                     });
                  menu.addSeparator();
                  menu.add(createMenuItem(iCloseDevice)).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           if (confirm(iAskCloseDevice)) {
                              thunk.close(true);
                              // The thunk list is fetched again before the library, status and
                              // history are rebuilt after the device closes.
                              thunks=NativeEngine.getThunks(); 
                              updateLibrary();
                              updateStatus();
                              updateHistory();
                           }
                        }
                     });
               }
            } else {
               // Right-clicking outside any node offers only creation. A new playlist goes to the
               // thunk returned by getThunk().
               menu.add(createMenuItem(iNewFilter)).addActionListener(new ActionListener(){
                  public void actionPerformed(ActionEvent e){
                     new FiltersDialog(MusicClient.this,iNewFilter,null,true);
                  }
               });
               menu.add(createMenuItem(iNewPlaylist)).addActionListener(new ActionListener(){
                  public void actionPerformed(ActionEvent e){
                     newPlaylist(getThunk());
                  }
               });
            }
            menu.show(libraryTree,e.getX(),e.getY());
         }
      });

      final JScrollPane scrollPane = new JScrollPane(libraryTree);
      scrollPane.getViewport().setOpaque(false);
      scrollPane.setBorder(new PlatinumBorder(5));
      panel.add("Center", scrollPane);

      imagePanel = new JPanel(new GridBagLayout()){
                  public Dimension getPreferredSize(){
                     Dimension db=new Dimension();
                     // The image panel is square, with its side equal to the library scroll pane's
                     // width.
                     db.width=scrollPane.getWidth();
                     db.height=db.width;
                     return db;
                  }
               };
      GridBagLayout gbl = (GridBagLayout)imagePanel.getLayout();
      GridBagConstraints cc = new GridBagConstraints();
      cc.insets = new Insets(2,2,2,2);
      imagePanel.setOpaque(false);
      imageLabel = new JLabel(Skin.getSkin().defaultImage);
      imageLabel.addMouseListener(new MouseAdapter() {
               public void mousePressed(MouseEvent e){
                  if (e.isPopupTrigger()){
                     popup(e);
                  }
               }

               public void mouseReleased(MouseEvent e){
                  if (e.isPopupTrigger()){
                     popup(e);
                  }
               }

               void popup (MouseEvent e) {
                  // The default placeholder image gets no menu.
                  if (Skin.getSkin().defaultImage.equals(imageLabel.getIcon())) {
                     return;
                  }
                  JPopupMenu menu = new JPopupMenu();
                  boolean add = false;
                  if (folderImage != null) {
                     JMenuItem mi;
                     menu.add(mi = createMenuItem(iOpenFileLocation));
                     mi.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                           openFileLocation(folderImage);
                        }
                     });
                     add = true;
                  }
                  // "Save image as" is offered only when at least one image format is known.
                  if (imgFormats != null && imgFormats.length > 0) {
                     JMenuItem mi;
                     menu.add(mi = createMenuItem(iSaveImageAs));
                     mi.addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              JFileChooser fileChooser = new JFileChooser();
                              fileChooser.setFileFilter(new ExtensionFileFilter(imgFormats,"Image files"));
                              if (fileChooser.showSaveDialog(MusicClient.this)!=JFileChooser.APPROVE_OPTION)
                                 return;
                              File file=fileChooser.getSelectedFile();
                              if (file==null)return;
                              String pgName=file.getName();
                              // The text after the last dot is the extension, or empty if there is
                              // no dot. It is matched against imgFormats case-insensitively, and
                              // the list's own spelling is used as the format.
                              int ilp=pgName.lastIndexOf("."); 
                              String pgExt=(ilp<0)?"":pgName.substring(ilp+1);
                              String sf=null;
                              for (int i=0;i<imgFormats.length;i++) {
                                 if (pgExt.equalsIgnoreCase(imgFormats[i])) {sf=imgFormats[i];break;}
                              }
                              // An unknown or missing extension gets the first format appended
                              // instead of replaced. For example, with formats {"png", "jpg"},
                              // "cover.bmp" is saved as "cover.bmp.png" and "cover" as
                              // "cover.png".
                              if (sf==null) { sf=imgFormats[0]; file=new File(file.getParentFile(), pgName+"."+sf); }
                              Icon ic=null;
                              // The image comes from the folder image file first, then from the
                              // picture embedded in the song's tags, and last from the icon on
                              // screen.
                              if (folderImage!=null) ic=new ImageIcon(folderImage.getAbsolutePath());
                              else if (imageSource!=null) {
                                 File mp3=imageSource.mp3();
                                 if (mp3!=null && mp3.exists()) {
                                    TagWriter tw=NativeEngine.getTagWriter(mp3.getAbsolutePath(),true);
                                    byte[] img=tw==null?null:tw.getImage();
                                    // The tag writer is released right after reading, whether or
                                    // not it held an image.
                                    if (tw!=null)NativeEngine.deleteTagWriter(tw.getID(),tw.getFormat());
                                    if (img!=null&&img.length>0) ic=new ImageIcon(img);
                                 }
                              }
                              if (ic==null) {
                                 ic=imageLabel.getIcon();
                              }
                              // The copy has no alpha channel, so transparent parts of the icon
                              // come out black.
                              BufferedImage bi=new BufferedImage(ic.getIconWidth(),ic.getIconHeight(),BufferedImage.TYPE_INT_RGB);
                              ic.paintIcon(null,bi.getGraphics(),0,0);
                              try {
                                 // A failed write is only logged. The user gets no message.
                                 ImageIO.write(bi,sf,file);
                              } catch (IOException ioe) {
                                 App.logException(ioe);
                              }
                           }
                     });
                     add = true;
                  }
                  // The menu is shown only if at least one item was added.
                  if (add) {
                     menu.show(imageLabel,e.getX(),e.getY());
                  }
               }
            });
      gbl.setConstraints(imagePanel,cc);
      imagePanel.add(imageLabel);
      // The image panel is added only if images are enabled when this panel is built.
      if (showImages) {
         panel.add("South",imagePanel);
      }
      return panel;
   }

}
