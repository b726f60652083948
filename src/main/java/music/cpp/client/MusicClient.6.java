package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Main window - displays a selectable list of Songs
 * 
 */
public class MusicClient extends JFrame implements ResizableWindow {

  public static final StringResource STRINGS = new StringResource();

  // Strings
  static final String iAll1Genre = STRINGS.get("IDSTR_ALL_1GENRE");

  static final String iTTBack = STRINGS.get("IDSTR_TT_BACK");
  static final String iTTForward = STRINGS.get("IDSTR_TT_FORWARD");
  static final String iResetStatus = STRINGS.get("IDSTR_RESET_STATUS");

  // cell renderer for table
  DefaultTableCellRenderer renderer = null;

  // column order
  static int[] order;

  // title offset
  static int TitleOffset;

  // set true to hide subcategories
  boolean hideSubcategories = false;

  // genre list contains either raw or meta genres, depending if we are hide subcategories
  Vector rawGenres = new Vector();
  Vector metaGenres = new Vector();

  // suppress genres list building
  boolean suppressGenres = false;

  // scroll pane around table
  JScrollPane scrollPane;

  // genre list model
  DefaultListModel genres;

  // table model
  DefaultTableModel model;

  // genre list
  JList genreList;

  // song table
  JTable table;

  // table header
  SongTableHeader header;

  // previous/forward buttons and labels
  JButton back, forward;
  JLabel tableTitle, tableTitle2;

  // menus 
  JMenu file, edit, view, library, search, moods, help;

  // reset status menu item
  JMenuItem resetStatus;

  // view engine
  Engine viewEngine;

  // window (x,y) position and width
  int x = 0, y = 0, width = 0;

  // show/hide genres view
  boolean showGenresView = true;

  
  /**
   * File selection
   */
  class FileSelection implements Transferable {

    // List of Files
    List files;

    /**
     * Constructor
     */
    public FileSelection( List files ) {
      this.files = files;
    }

    /**
     * Data flavors supported
     */
    public DataFlavor[] getTransferDataFlavors() {
      // Only the file list flavor is offered; getTransferData throws for any other.
      return new DataFlavor[]{DataFlavor.javaFileListFlavor};
    }

    /**
     * Is data flavor supported
     */
    public boolean isDataFlavorSupported( DataFlavor flavor ) {
      return DataFlavor.javaFileListFlavor.equals( flavor );
    }

    /**
     * Get data for data flavor
     */
    public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException {
      if ( DataFlavor.javaFileListFlavor.equals( flavor ) ) {
        return files;
      }
      throw new UnsupportedFlavorException( flavor );
    }
  }

  
  /**
   * Enable or disable menus
   */
  void enableMenus( boolean enabled ) {
    file.setEnabled( enabled );
    // The edit menu may be null and is skipped then; the other menus are assumed to exist.
    if ( edit != null ) {
      edit.setEnabled( enabled );
    }
    library.setEnabled( enabled );
    search.setEnabled( enabled );
    moods.setEnabled( enabled );
    help.setEnabled( enabled );
  }


  /**
   * Create a menu
   */
  JMenu createMenu( String name, boolean isLinkBar ) {

    // get mnemonic
    int ixMnemonic = name.indexOf( '&' );

    // remove mnemonic marker
    char mnemonic = 0;
    if ( ixMnemonic >= 0 ) {
      mnemonic = name.charAt( ixMnemonic + 1 );
      name = StringUtil.replace( name, "&", "" );
    }

    JMenu menu = null;
    if ( isLinkBar ) {
      // Link bar menus get two trailing spaces for extra width and a height fixed to the skin's
      // button height.
      menu = new JMenu( name + "  " ) {
        protected void paintComponent( Graphics g ) {
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                                               RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION,
                                               RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_COLOR_RENDERING,
                                               RenderingHints.VALUE_COLOR_RENDER_QUALITY );
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_RENDERING,
                                               RenderingHints.VALUE_RENDER_QUALITY );
          super.paintComponent( g );
        }

        public Dimension getPreferredSize() {
          Dimension d = super.getPreferredSize();
          d.height = Skin.getSkin().buttonHeight;
          return d;
        }
      };
      menu.setFont( Skin.getSkin().smallFont );
      menu.setHorizontalAlignment( SwingConstants.CENTER );
      menu.setVerticalTextPosition( SwingConstants.TOP );
      menu.setForeground( Skin.getSkin().buttonTextColor );
      menu.setBackground( Skin.getSkin().bgColor );
    }
    else {
      menu = new JMenu( name ) {
        protected void paintComponent( Graphics g ) {
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                                               RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION,
                                               RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_COLOR_RENDERING,
                                               RenderingHints.VALUE_COLOR_RENDER_QUALITY );
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_RENDERING,
                                               RenderingHints.VALUE_RENDER_QUALITY );
          super.paintComponent( g );
        }
      };
    }

    if ( ixMnemonic >= 0 ) {
      menu.setMnemonic( mnemonic );
    }
    return menu;

  }
  
  
  /**
   * Create a menu item
   */
  JMenuItem createMenuItem( String name ) {

    // get mnemonic
    int ixMnemonic = name.indexOf( '&' );

    // remove mnemonic marker
    char mnemonic = 0;
    if ( ixMnemonic >= 0 ) {
      mnemonic = name.charAt( ixMnemonic + 1 );
      name = StringUtil.replace( name, "&", "" );
    }

    // remove parenthesized text
    int ix = name.indexOf( '(' );
    if ( ix >= 0 ) {
      int ix2 = name.indexOf( ')', ix );
      if ( ix2 > ix ) {
        name = name.substring( 0, ix ) + name.substring( ix2 + 1 );
      }
    }

    // remove shortcut
    ix = name.lastIndexOf( "\\t" );
    if ( ix >= 0 ) {
      name = name.substring( 0, ix );
    }

    JMenuItem mi = new JMenuItem( name ) {
      protected void paintComponent( Graphics g ) {
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                                             RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION,
                                             RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_COLOR_RENDERING,
                                             RenderingHints.VALUE_COLOR_RENDER_QUALITY );
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_RENDERING,
                                             RenderingHints.VALUE_RENDER_QUALITY );
        super.paintComponent( g );
      }
    };

    if ( ixMnemonic >= 0 ) {
      mi.setMnemonic( mnemonic );
    }
    return mi;
  }

  
  /**
   * Create a check box menu item
   */
  JCheckBoxMenuItem createCheckBoxMenuItem( String name, boolean selected ) {

    // get mnemonic
    int ixMnemonic = name.indexOf( '&' );

    // remove mnemonic marker
    char mnemonic = 0;
    if ( ixMnemonic >= 0 ) {
      mnemonic = name.charAt( ixMnemonic + 1 );
      name = StringUtil.replace( name, "&", "" );
    }

    // remove parenthesized text
    int ix = name.indexOf( '(' );
    // Unlike createMenuItem, no shortcut suffix is stripped here.
    if ( ix >= 0 ) {
      int ix2 = name.indexOf( ')', ix );
      if ( ix2 > ix ) {
        name = name.substring( 0, ix ) + name.substring( ix2 + 1 );
      }
    }

    JCheckBoxMenuItem cb = new JCheckBoxMenuItem( name, selected ) {
      protected void paintComponent( Graphics g ) {
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                                             RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION,
                                             RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_COLOR_RENDERING,
                                             RenderingHints.VALUE_COLOR_RENDER_QUALITY );
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_RENDERING,
                                             RenderingHints.VALUE_RENDER_QUALITY );
        super.paintComponent( g );
      }
    };

    if ( ixMnemonic >= 0 ) {
      cb.setMnemonic( mnemonic );
    }
    return cb;
  }


  /**
   * Update rating
   */
  void setRating( Vector songs, int rating ) {
    for ( Enumeration e = songs.elements(); e.hasMoreElements(); ) {
      Song song = (Song) e.nextElement();
      // The engine is marked dirty only when a rating actually changes, but the lists are always
      // reset, even for an empty vector.
      if ( song.getRating() != rating ) {
        song.setRating( rating );
        viewEngine.setDirty( true );
      }
    }
    resetLists( );
  }

  
  /**
   * Enable/disable selection
   */
  void enableSelection( Vector songs, boolean selection ) {
    for ( Enumeration e = songs.elements(); e.hasMoreElements(); ) {
      Song song = (Song) e.nextElement();
      // Every song marks the engine dirty whether or not its flag changed. An empty vector leaves
      // it untouched.
      song.setEnabled( selection );
      viewEngine.setDirty( true );
    }
    resetLists();
  }


  /**
   * Build the songs table
   */
  JPanel songsTable() {

    // table panel is a border layout
    JPanel jp = new JPanel( new BorderLayout() );

    // create the scroller pane
    scrollPane = new JScrollPane( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    jp.setOpaque( false );
    scrollPane.setBorder( new PlatinumBorder( 5 ) );
    scrollPane.getViewport().setOpaque( true );
    scrollPane.getViewport().setBackground( Skin.getSkin().listColor );
    scrollPane.getViewport().addComponentListener( new ComponentAdapter() {
      public void componentResized( ComponentEvent e ) {

        // reset column size by adding or subtracting the delta to/from the LAST column
        final JTable table = (JTable) scrollPane.getViewport().getView();
        int cols = table.getColumnModel().getColumnCount();
        int totalWidth = 0;
        int lastWidth = 0;
        for ( int col = 0; col < cols; col++ ) {
          lastWidth = table.getColumnModel().getColumn( col ).getWidth();
          totalWidth += lastWidth;
        }
        int width = scrollPane.getViewport().getWidth();
        if ( totalWidth < width ) {
          // When the viewport is wider than the columns, the last column takes up all the slack.
          // For example, widths 100, 200 and 150 (total 450) in a 500-pixel viewport make the last
          // column 200.
          table.getColumnModel().getColumn( cols - 1 ).setPreferredWidth( lastWidth + ( width - totalWidth ) );
        }
        else {
          // When the viewport is narrower, the last column absorbs the shortfall but never goes
          // below its minimum width. For example, a 400-pixel viewport with the same widths gives
          // 100; with a minimum of 120 it is set to 120.
          int newWidth = lastWidth + ( width - totalWidth );
          int min = table.getColumnModel().getColumn( cols - 1 ).getMinWidth();
          if ( newWidth < min ) {
            newWidth = min;
          }
          // The last column is only ever shrunk here. When the total already equals the viewport
          // width, newWidth equals lastWidth and nothing changes.
          if ( newWidth < lastWidth ) {
            table.getColumnModel().getColumn( cols - 1 ).setPreferredWidth( newWidth );
          }
        }
      }
    } );

    // build the song table
    model = new DefaultTableModel() {
      public boolean isCellEditable( int row, int col ) {
        return false;
      }
    };
    table = new JTable( model ) {
      public Dimension getPreferredScrollableViewportSize() {
        Dimension pd = super.getPreferredScrollableViewportSize();
        // The vertical scroll bar is always shown, so the preferred viewport width leaves room for
        // it.
        pd.width = scrollPane.getWidth() - scrollPane.getVerticalScrollBar().getWidth();
        return pd;
      }
    };
    // Auto resize is off, so column widths come only from the viewport resize listener above, and
    // wider tables scroll horizontally.
    table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    table.getSelectionModel().addListSelectionListener( new ListSelectionListener() {

      // selection has changed
      public void valueChanged( ListSelectionEvent e ) {
        // Intermediate events during a drag-select are skipped, so buttons and image update once
        // the selection settles.
        if ( e.getValueIsAdjusting() ) {
          return;
        }

        // update buttons
        setButtons();

        // set image for selected row
        setImage();

      }
    } );


    // allow key events
    table.addKeyListener( new KeyAdapter() {
      public void keyPressed( KeyEvent e ) {

        // delete
        int[] rows = table.getSelectedRows();
        if ( e.getKeyCode() == KeyEvent.VK_DELETE ) {
          delete();
        }

          // move up one
        else if ( e.getKeyCode() == KeyEvent.VK_UP && ( e.getModifiers() & KeyEvent.CTRL_MASK ) != 0 ) {
          move( rows, -1 );
        }

          // move down one
        else if ( e.getKeyCode() == KeyEvent.VK_DOWN && ( e.getModifiers() & KeyEvent.CTRL_MASK ) != 0 ) {
          move( rows, 1 );
        }

          // song information
        else if ( rows != null && rows.length == 1 && e.getKeyCode() == KeyEvent.VK_I &&
             ( e.getModifiers() & KeyEvent.CTRL_MASK ) != 0 ) {
          // The TitleOffset column holds the Song object itself, which is why it is cast to Song.
          Song song = (Song) table.getValueAt( rows[ 0 ], TitleOffset );
          new SongInfoDialog( MusicClient.this, song );
        }

          // edit tags
        else if ( rows != null && e.getKeyCode() == KeyEvent.VK_E &&
             ( e.getModifiers() & KeyEvent.CTRL_MASK ) != 0 ) {
          Vector songs = new Vector();
          for ( int offset = 0; offset < rows.length; offset++ ) {
            songs.add( table.getValueAt( rows[ offset ], TitleOffset ) );
          }
          // Holding Alt together with Ctrl+E passes true to the tag editor.
          new TagEditor( MusicClient.this, songs, ( e.getModifiers() & KeyEvent.ALT_MASK ) != 0 );
        }

          // add/remove automatic tags
        else if ( rows != null && e.getKeyCode() == KeyEvent.VK_M &&
             ( e.getModifiers() & KeyEvent.CTRL_MASK ) != 0 ) {
          Vector songs = new Vector();
          for ( int offset = 0; offset < rows.length; offset++ ) {
            songs.add( table.getValueAt( rows[ offset ], TitleOffset ) );
          }
          new AutomaticTagsDialog( MusicClient.this, MusicClient.this, viewEngine, songs, 1 );
        }

          // open file location
        else if ( rows != null && rows.length == 1 && e.getKeyCode() == KeyEvent.VK_O &&
         ( e.getModifiers() & KeyEvent.CTRL_MASK ) != 0 ) {
          Song song = (Song) table.getValueAt( rows[ 0 ], TitleOffset );
          openFileLocation( song );
        }
      }
    } );

    // the mouse listener
    table.addMouseListener( new MouseAdapter() {
      public void mousePressed( MouseEvent e ) {

        // if right click, select before popup
        Point p = e.getPoint();
        int row = table.rowAtPoint( p );
        // rowAtPoint returns -1 below the last row, so presses on empty space leave the selection
        // alone.
        if ( row >= 0 ) {
          // only reset selection for right button
          if ( e.getButton() == MouseEvent.BUTTON3 &&
               ( e.getModifiers() & ( MouseEvent.CTRL_MASK | MouseEvent.SHIFT_MASK | MouseEvent.META_MASK ) ) == 0 ) {
            table.getSelectionModel().setLeadSelectionIndex( row );
            table.setRowSelectionInterval( row, row );
          }
        }
      }

      public void mouseClicked( MouseEvent e ) {

        // get row and return if a column header is clicked
        Point p = e.getPoint();
        int row = table.rowAtPoint( p );
        if ( row >= 0 ) {

          int selected = table.getSelectedRow();

          // double click toggles the enabled flag
          if ( selected >= 0 && e.getClickCount() == 2 ) {

            try {

              // get song and enabled
              Song song = (Song) model.getValueAt( selected, TitleOffset );
              boolean enabled = !song.isEnabled();

              // set song enabled flag
              song.setEnabled( enabled );
              viewEngine.setDirty( true );

              // change display
              updateTable( selected, song );
            }
            catch ( Exception ex ) {
              ex.printStackTrace();
            }
          }
        }
      }
    } );

    // table properties and header
    table.setOpaque( false );
    table.setRowMargin( 0 );
    header = new SongTableHeader( table, MusicClient.this );
    table.setTableHeader( header );
    header.setReorderingAllowed( false );
    header.setBackground( Skin.getSkin().listColor );
    header.setOpaque( true );

    // cell renderer for each column (color songs by status)
    final EmptyBorder rightAlignBorder = new EmptyBorder( 0, 0, 0, 3 );
    renderer = new DefaultTableCellRenderer() {
      public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {

        // use check box for enabled
        if ( order[ column ] == 31 && row >= 0 ) {
          JCheckBox cb = new JCheckBox();
          cb.setForeground( Skin.getSkin().listTextColor );
          cb.setBackground( isSelected ? Skin.getSkin().listSelColor : Skin.getSkin().listColor );
          cb.setOpaque( true );
          Song song = (Song) model.getValueAt( row, TitleOffset );
          cb.setSelected( song.isEnabled() );
          cb.setHorizontalAlignment( SwingConstants.CENTER );
          return cb;
        }

        JLabel jl = (JLabel) super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
        // A null cell shows as empty text rather than "null".
        jl.setText( value == null ? "" : value.toString() );

        // not header
        if ( row >= 0 ) {
          Song song = (Song) table.getValueAt( row, TitleOffset );

          // set text color for active/inactive/dead songs
          if ( song.hasAnalysis() ) {
            jl.setForeground( Skin.getSkin().activeSongColor );
          }
          else if ( song.isDead() ) {
            jl.setForeground( Skin.getSkin().deadSongColor );
          }
          else {
            jl.setForeground( Skin.getSkin().inactiveSongColor );
          }
          jl.setBackground( isSelected ? Skin.getSkin().listSelColor : Skin.getSkin().listColor );
          jl.setOpaque( true );

          switch ( order[ column ] ) {
            case 2:
            case 4: // right justified columns
            case 5:
            case 7:
            case 10:
            case 18:
            case 23:
            case 28:
            case 29:
              jl.setHorizontalAlignment( SwingConstants.RIGHT );
              Border b = jl.getBorder();
              // The superclass call resets the border on every call, so the 3-pixel right padding
              // is wrapped around a fresh border each time and does not pile up.
              jl.setBorder( b == null ? (Border) rightAlignBorder : new CompoundBorder( b, (Border) rightAlignBorder ) );
              break;

            case 19:
              jl.setHorizontalAlignment( SwingConstants.LEFT );
              break;

            default:
              jl.setHorizontalAlignment( SwingConstants.LEFT );
              break;
          }
        }
        else {
          jl.setForeground( Skin.getSkin().listTextColor );
          jl.setHorizontalAlignment( SwingConstants.CENTER );
          jl.setOpaque( false );

          JPanel jp = new JPanel( new BorderLayout() );
          jp.setOpaque( false );
          jp.add( jl, BorderLayout.CENTER );

          if ( header.getSelectedColumn() == column ) {
             jp.add( header.getDecoration(), BorderLayout.EAST );
          }
          jp.setBorder( new PlatinumBorder( 6 ) );
          
          return jp;
        }
        return jl;
      }
    };

    // load song title header and models
    resetTable( order, false );

    // drag-drop support - drag source
    DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer( table,
                                                                          DnDConstants.ACTION_COPY, new DragGestureListener() {
      public void dragGestureRecognized( DragGestureEvent e ) {

        // Only mouse-started drags are handled, because the trigger is cast to MouseEvent below.
        if ( !( e.getTriggerEvent() instanceof MouseEvent ) ) {
          return;
        }

        int[] rows = table.getSelectedRows();

        // get an image for the drag
        MouseEvent event = (MouseEvent) e.getTriggerEvent();
        JViewport viewport = (JViewport) table.getParent();
        BufferedImage image = new BufferedImage( viewport.getWidth(), viewport.getHeight(),
                                                 BufferedImage.TYPE_INT_ARGB );
        viewport.paint( image.getGraphics() );

        // erase rows that are not drag selected
        Point vpv = viewport.getViewPosition();
        for ( int row = 0; row < image.getHeight(); row++ ) {
          // Image rows are in viewport coordinates, so the scroll position is added to find the
          // matching table row.
          boolean found = table.isRowSelected( table.rowAtPoint( new Point( 0, row + vpv.y ) ) );

          // erase each x in the row if we do not find a selected row
          for ( int col = 0; col < image.getWidth(); col++ ) {
            // Rows under a selected table row keep their pixels, but the alpha byte is masked with
            // 0x99, so an opaque 0xFF becomes 0x99 (about 60% opacity). All other pixels become
            // fully transparent. Below the last row rowAtPoint gives -1, which is never selected,
            // so that area is cleared too.
            image.setRGB( col, row, found ? image.getRGB( col, row ) & 0x99ffffff : 0 );
          }
        }

        // drag source point
        Point offset = new Point( vpv.x - (int) event.getX(), vpv.y - (int) event.getY() );

        // transferable file list flavor
        Vector files = new Vector();
        for ( int a = 0; a < rows.length; a++ ) {
          Song song = (Song) table.getValueAt( rows[ a ], MusicClient.TitleOffset );
          // Each entry is offered under javaFileListFlavor, whose receivers expect java.io.File
          // elements.
          files.add( song.mp3() );
        }

        // start a copy drag of the selected song files
        e.startDrag( DragSource.DefaultCopyDrop, image, offset, new FileSelection( files ), null );
      }
    } );

    scrollPane.setViewportView( table );
    jp.add( BorderLayout.CENTER, scrollPane );
    return jp;
  }

  
  /**
   * Reset status menu item
   */
  JMenuItem getResetStatusMenuItem() {
    JMenuItem jmi = createMenuItem( iResetStatus );
    jmi.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        int[] rows = table.getSelectedRows();
        for ( int offset = 0; offset < rows.length; offset++ ) {
          Song song = (Song) model.getValueAt( rows[ offset ], TitleOffset );
          // Only dead songs or songs with insufficient resources are reset. The menu item is then
          // disabled no matter how many rows qualified.
          if ( song.isDead() || song.getInsufficientResources() ) {
            song.resetStatus( viewEngine );
            updateTable( rows[ offset ], song );
          }
        }
        resetStatus.setEnabled( false );
        updateStatus();
      }
    } );
    return jmi;
  }

  
  /**
   * Title panel
   */
  JPanel titlePanel() {

    JPanel jp = new JPanel( new BorderLayout() );
    jp.setOpaque( false );

    // previous and next buttons
    back = PlatinumButton.PREV;
    back.setToolTipText( iTTBack );
    back.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        // The action only runs while the button is enabled.
        if ( back.isEnabled() ) {
          back();
        }
      }
    } );
    forward = PlatinumButton.NEXT;
    forward.setToolTipText( iTTForward );
    forward.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        if ( forward.isEnabled() ) {
          forward();
        }
      }
    } );
    back.setEnabled( false );
    forward.setEnabled( false );

    // jp to go in west
    JPanel jpb = new JPanel( new BorderLayout() );
    jpb.add( BorderLayout.NORTH, back );
    jpb.add( BorderLayout.SOUTH, forward );
    jpb.setOpaque( false );
    jp.add( BorderLayout.WEST, jpb );

    // table label panel
    JPanel lbl = new JPanel( new BorderLayout() );
    lbl.setBorder( new PlatinumBorder( 7 ) );
    tableTitle = new Label2();
    tableTitle2 = new Label2();
    lbl.add( BorderLayout.NORTH, tableTitle );
    lbl.add( BorderLayout.SOUTH, tableTitle2 );
    lbl.setOpaque( true );
    jp.add( BorderLayout.CENTER, lbl );
    return jp;
  }

  
  /**
   * Update genres
   */
  void updateGenres( boolean setGenres, boolean setArtists ) {

    // in genres view, the previous selection is not restored
    if ( showGenresView ) {
      setGenres = false;
    }

    // get selection
    Object[] selectedGenres = genreList.getSelectedValues();

    // build set of genre string names
    Vector selection = rawGenres;
    if ( hideSubcategories ) {
      selection = metaGenres;
    }

    // build genre controls
    suppressGenres = true;
    try {

      genres.removeAllElements();

      // add "all genres" element
      genres.addElement( selection.size() == 1 ? iAll1Genre : STRINGS.expand( "IDSTR_ALL_NGENRES", new String[]{ StringUtil.l2ac( selection.size() ) } ) );

      // add set of genres
      for ( int a = 0; a < selection.size(); a++ ) {
        genres.addElement( selection.elementAt( a ) );
      }

      // reset the selections in genre list
      if ( setGenres ) {
        for ( int jx = 0; jx < selectedGenres.length; jx++ ) {
          // Old selections are matched by equality against the new entries, and genres that are no
          // longer present are dropped.
          int ix = genres.indexOf( selectedGenres[ jx ] );
          if ( ix >= 0 ) {
            genreList.addSelectionInterval( ix, ix );
          }
        }
      }

      // select 1st item
      if ( genreList.getSelectedIndex() < 0 ) {
        genreList.setSelectionInterval( 0, 0 );
      }
    }
    finally {
      suppressGenres = false;
    }

    // reset the artist lists
    if ( setArtists ) {
      // Artists are rebuilt before the lists are reset.
      setArtists();
      resetLists();
    }

  }

}
