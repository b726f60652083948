package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Dialog for automatic tag fixing and for renaming/organizing files
 * according to a pattern.
 */

public class AutomaticTagsDialog extends JDialog {
  final static int FIX_TAGS = 0;
  final static int RENAME_FILES = 1;

  final static String iApplyPattern = MusicClient.STRINGS.get("IDSTR_APPLY_PATTERN");
  final static String iTESelectAll = MusicClient.STRINGS.get("IDSTR_TE_SELECT_ALL");
  final static String iTEClearAll = MusicClient.STRINGS.get("IDSTR_TE_CLEAR_ALL");
  final static String iRenameReorganize = MusicClient.STRINGS.get("IDSTR_J_RENAME_REORGANIZE");
  final static String iPattern = MusicClient.STRINGS.get("IDSTR_PATTERN");
  final static String iSource = MusicClient.STRINGS.get("IDSTR_SOURCE");
  final static String iCopyFiles = MusicClient.STRINGS.get("IDSTR_COPY_FILES");
  final static String iMoveFiles = MusicClient.STRINGS.get("IDSTR_MOVE_FILES");
  final static String iATApply = MusicClient.STRINGS.get("IDSTR_AT_APPLY");
  final static String iATFile = MusicClient.STRINGS.get("IDSTR_AT_FILE");
  final static String iATField = MusicClient.STRINGS.get("IDSTR_AT_FIELD");
  final static String iATOldValue = MusicClient.STRINGS.get("IDSTR_AT_OLD_VALUE");
  final static String iATNewValue = MusicClient.STRINGS.get("IDSTR_AT_NEW_VALUE");
  final static String iATNoChangesRecommended = MusicClient.STRINGS.get("IDSTR_NO_CHANGES_RECOMMENDED");
  final static String iAT1Change1Song = MusicClient.STRINGS.get("IDSTR_AT_1CHANGE1SONG");
  final static String iATOldFile = MusicClient.STRINGS.get("IDSTR_AT_OLD_FILE");
  final static String iATNewFile = MusicClient.STRINGS.get("IDSTR_AT_NEW_FILE");
  final static String iRemoveEmptyDirectories = MusicClient.STRINGS.get("IDSTR_REMOVE_EMPTY_DIRECTORIES");
  final static String iUnableToCopy = MusicClient.STRINGS.get("IDSTR_UNABLE_TO_COPY");
  final static String iUnableToMove = MusicClient.STRINGS.get("IDSTR_UNABLE_TO_MOVE");
  final static String iMsgSpecifyFullPath = MusicClient.STRINGS.get("IDSTR_SPECIFY_FULL_PATH");
  final static String iMsgInvalidPattern = MusicClient.STRINGS.get("IDSTR_INVALID_PATTERN");
  final static String iMsgInvalidSourcePattern = MusicClient.STRINGS.get("IDSTR_INVALID_SOURCE_PATTERN");
  final static String iIgnoreCase = MusicClient.STRINGS.get("IDSTR_IGNORE_CASE");
  final static String iIgnoreWhitespace = MusicClient.STRINGS.get("IDSTR_IGNORE_WHITESPACE");
  final static String iATSameFile = MusicClient.STRINGS.get("IDSTR_AT_SAME_FILE");
  final static String iCopying = MusicClient.STRINGS.get("IDSTR_TE_COPYING");
  final static String iRenaming = MusicClient.STRINGS.get("IDSTR_TE_RENAMING");
  final static String iMoving = MusicClient.STRINGS.get("IDSTR_TE_MOVING");
  final static String iTEHelp = MusicClient.STRINGS.get("IDSTR_TE_HELP");
  final static String iMsgFileTooLong = MusicClient.STRINGS.get("IDSTR_FILE_TOO_LONG");

  final static int maxPatterns = 5;
  /**
   * Pattern histories shared by every dialog in the process. The most recent is first, with at
   * most maxPatterns entries.
   */
  static Vector patterns = new Vector();
  static Vector srcPatterns = new Vector();
  static Vector renamePatterns = new Vector();
  /**
   * Kept static so the source pattern's visibility and the option choices carry over to the next
   * dialog.
   */
  static boolean showSrcPattern = false;
  static boolean doCopy = true;
  static boolean doRemoveDirs = true;

  static boolean doIgnoreCase = false; // default is case specific
  static boolean doIgnoreWhitespace = false;

  // set when the rename pattern has no directory part, so the files
  // stay in their own directories
  boolean rename = false;

  Window parent;
  MusicClient client;
  Vector songs;
  int mode;

  JPanel mainPanel;
  JPanel top;
  JComboBox srcPattern;
  JComboBox pattern;
  JCheckBox ignoreCase;
  JCheckBox ignoreWhitespace;
  JLabel status;
  Engine engine;
  JRadioButton copy;
  JRadioButton move;
  JCheckBox removeDirs;

  DefaultTableModel model;
  JTable table;
  DecoratedSortableTableHeader header;
  JScrollPane scrollPane;
  JButton applyPattern, selectAll, clearAll, ok, cancel, apply;
  SortableVector rows = new SortableVector();

  public AutomaticTagsDialog(MusicClient client, JFrame parent, Engine engine, Vector v, int mode) {
    super(parent, (mode==FIX_TAGS?TagEditor.iTEAdvanced:iRenameReorganize), true);
    this.client = client;
    this.parent = parent;
    this.engine = engine;
    songs = v;
    this.mode = mode;
    init();
  }

  public AutomaticTagsDialog(MusicClient client, JDialog parent, Engine engine, Vector v, int mode) {
    super(parent, (mode==FIX_TAGS?TagEditor.iTEAdvanced:iRenameReorganize), true);
    this.client = client;
    this.parent = parent;
    this.engine = engine;
    songs = v;
    this.mode = mode;
    init();
  }

  private void init() {
    mainPanel = new JPanel(new BorderLayout());
    top = topPanel();
    mainPanel.add("North", top);

    model = new DefaultTableModel() {
        @Override
        public boolean isCellEditable(int row, int col) {
          // Only the new-value column (4) in fix-tags mode, or the new-file column (1) in rename
          // mode, can be edited.
          return mode == FIX_TAGS && col == 4 || mode == RENAME_FILES && col == 1;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
          super.setValueAt(value, row, col);
          // An edited cell is a new value, so it goes into the row that apply() passes on. Model
          // row i is rows index i.
          ((AutoTagsTableRow) rows.elementAt(row)).newValue = (String) value;
        }
      };

    table = new JTable(model) {
        // special method to adjust the size of the viewport
        @Override
        public Dimension getPreferredScrollableViewportSize() {
          Dimension d = super.getPreferredScrollableViewportSize();
          // to avoid the vertical scrollbar adding to the width
          d.width = scrollPane.getWidth() -
            scrollPane.getVerticalScrollBar().getWidth();
          return d;
        }
        };

    // disable auto-resizing
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          // Waits for the final selection event so buttons update once per change.
          if (e.getValueIsAdjusting()) {
            return;
          }
          setButtons();
        }
      });
    table.setRowMargin(1);
    table.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          if (e.isPopupTrigger()) {
            popup(e);
          } else if (mode == FIX_TAGS) {
            // Column 0 is not editable, so a click on it is the only mouse path that toggles the
            // check box the renderer paints for that row.
            if (table.columnAtPoint(e.getPoint()) == 0) {
              int rowNum = table.rowAtPoint(e.getPoint());
              // Row indices are used directly as indices into rows. This holds because the model
              // is always rebuilt from rows in the same order, and sorting reorders rows itself.
              JCheckBox cb = ((AutoTagsTableRow) rows.elementAt(rowNum)).cb;
              cb.setSelected(!cb.isSelected());
            }
            setButtons();
            repaint();
          }
        }

        public void mouseReleased(MouseEvent e) {
          if (e.isPopupTrigger()) {
            popup(e);
          }
        }

        void popup(MouseEvent e) {
          // not yet implemented
        }
      });
    table.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          if (table.getSelectedRows().length == 0) {
            return;
          }
          switch (e.getKeyCode()) {
          case KeyEvent.VK_DELETE : {
              // have to save off we're removing from the end or we screw
              // up our indecies
              for (int i = rows.size() - 1; i >= 0; i--) {
                // View row i equals rows index i because the model mirrors rows.
                if (table.isRowSelected(i)) {
                  rows.removeElementAt(i);
                }
              }
              // and it's just easier to rebuild the whole model now
              model.setRowCount(0);
              Iterator it = rows.iterator();
              while (it.hasNext()) {
                AutoTagsTableRow row = (AutoTagsTableRow) it.next();
                model.addRow(row.getRow(mode));
              }
              break;
            }
          case KeyEvent.VK_SPACE :
            if (mode == FIX_TAGS) {
              for (int i = 0; i < rows.size(); i++) {
                if (table.isRowSelected(i)) {
                  JCheckBox cb = ((AutoTagsTableRow) rows.elementAt(i)).cb;
                  cb.setSelected(!cb.isSelected());
                }
              }
            }
            break;
          }
          // Refreshes the buttons, status and check boxes after a delete or toggle. The top panel
          // is kept, with any pattern text and options not yet applied.
          setButtons();
          setStatus();
          table.repaint();
        }
      });

    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          // header cells fall through to the label rendering below
          if (row < 0) {
            ;
          }
          // in fix-tags mode column 0 of a data row is the check column
          else if (mode == FIX_TAGS && column == 0) {
            // Returns the row's own check box, so what is painted is that row's actual selection
            // state.
            JCheckBox cb = ((AutoTagsTableRow) rows.elementAt(row)).cb;
            cb.setForeground(Skin.getSkin().listTextColor);
            cb.setBackground(isSelected ? Skin.getSkin().listSelColor : Skin.getSkin().listColor);
            cb.setOpaque(true);
            return cb;
          }
          JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          label.setText(value == null ? "" : value.toString());
          if (row >= 0) {
            label.setHorizontalAlignment(JLabel.LEFT);
            label.setForeground(Skin.getSkin().listTextColor);
            label.setBackground(isSelected ? Skin.getSkin().listSelColor : Skin.getSkin().listColor);
            label.setOpaque(true);
            return label;
          } else {
            label.setForeground(Skin.getSkin().listTextColor);
            label.setHorizontalAlignment(JLabel.CENTER);
            label.setOpaque(false);
            JPanel panel = new JPanel(new BorderLayout());
            panel.setOpaque(false);
            panel.add(label, "Center");
            // Only the column currently sorted on shows the sort decoration.
            if (header.getSelectedColumn() == column) {
              panel.add(header.getDecoration(), "East");
            }
            panel.setBorder(new PlatinumBorder(PlatinumBorder.TABLE_HEADER));
            return panel;
          }
        }
      };

    header = new DecoratedSortableTableHeader() {
        protected void sortBy() {
          AutoTagsTableSorter t = new AutoTagsTableSorter(selectedColumn, reversed, mode);
          // Sorts rows itself, then rebuilds the model, keeping model order equal to rows order.
          rows.mergesort(t);
          model.setRowCount(0);
          Iterator it = rows.iterator();
          while (it.hasNext()) {
            AutoTagsTableRow row = (AutoTagsTableRow) it.next();
            model.addRow(row.getRow(mode));
          }
          repaint();
        }
      };
    table.setTableHeader(header);
    header.setColumnModel(table.getColumnModel());
    header.setReorderingAllowed(false);

    // Fix-tags mode has 5 columns, with the check column at 0. Rename mode has 2 columns.
    model.setColumnIdentifiers(mode == FIX_TAGS ?
                               new String[] {iATApply, iATFile, iATField, iATOldValue, iATNewValue} :
                               new String[] {iATOldFile, iATNewFile});
    // Rename rows start with only the old path and no new value, so OK stays disabled until a
    // pattern is applied.
    if (mode == RENAME_FILES) {
      for (Song song : (Vector<Song>) songs) {
        rows.add(new AutoTagsTableRow(song.mp3().getAbsolutePath()));
      }
    }

    for (int i = 0; i < table.getColumnCount(); i++) {
      TableColumn col = table.getColumnModel().getColumn(i);
      // in fix-tags mode the check column gets a fixed width
      if (i == 0 && mode == FIX_TAGS) {
        // This fixed 50 is subtracted again when the other columns share the width.
        col.setMinWidth(50);
        col.setMaxWidth(50);
      }

      col.setCellRenderer(renderer);
      col.setHeaderRenderer(renderer);
    }
    Iterator it = rows.iterator();
    while (it.hasNext()) {
      AutoTagsTableRow row = (AutoTagsTableRow) it.next();
      model.addRow(row.getRow(mode));
    }

    // cap the size at 800x300
    scrollPane = new JScrollPane(table) {
        @Override
        public Dimension getPreferredSize() {
          return new Dimension(800, 300);
        }
      };
    mainPanel.add("Center", scrollPane);

    JPanel buttonPanel = new JPanel();
    if (mode == FIX_TAGS) {
      selectAll = new JButton(iTESelectAll);
      selectAll.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            selectAll();
          }
        });
      buttonPanel.add(selectAll);
      clearAll = new JButton(iTEClearAll);
      clearAll.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            clearAll();
          }
        });
      buttonPanel.add(clearAll);
      //Stops the buttons from merging if the window width is too small.
      buttonPanel.add(new JPanel() {
          @Override
          public Dimension getPreferredSize() {
            // Fixed-width spacer between the select buttons and OK.
            return new Dimension(100,1);
          }
        });
    }
    ok = new JButton(MusicClient.iOK);
    ok.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The dialog closes only when apply succeeds completely.
          if (apply()) {
            setVisible(false);
          }
        }
      });
    buttonPanel.add(ok);
    cancel = new JButton(MusicClient.iCancel);
    cancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setVisible(false);
        }
      });
    buttonPanel.add(cancel);
    if (mode == FIX_TAGS) {
      apply = new JButton(TagEditor.iApply);
      apply.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            apply();
          }
        });
      buttonPanel.add(apply);
    }
    JButton helpButton = new JButton(iTEHelp);
    helpButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String s = "http://help.example/" + (mode == FIX_TAGS ? "tagfixing" : "organize");
          if (!WebBrowser.browse(s)) {
            client.showMessage(MusicClient.cannotBrowse(s));
          }
        }
      });
    buttonPanel.add(helpButton);
    mainPanel.add("South", buttonPanel);

    setButtons();
    getContentPane().add(mainPanel);
    pack();

    // Column widths are set on a later event so the scroll pane has real, packed sizes. For
    // example, with 784 pixels free and 5 columns in fix-tags mode, each non-check column gets
    // (784-50)/4 = 183. In rename mode the 2 columns get 784/2 = 392 each.
    SwingUtilities.invokeLater(new Runnable() {

        public void run() {
          int width = scrollPane.getWidth() - scrollPane.getVerticalScrollBar().getWidth();
          int colCount = table.getColumnCount();
          if (mode == FIX_TAGS) {
            for (int i = 1; i < colCount; i++) {
              table.getColumnModel().getColumn(i).setPreferredWidth((width-50)/(colCount-1));
            }
          } else {
            for (int i = 0; i < colCount; i++) {
              table.getColumnModel().getColumn(i).setPreferredWidth(width/(colCount));
            }
          }
          table.updateUI();
          // if we are in the rename files dialog and there are already
          // patterns to use then go ahead and automatically apply that
          // pattern the first time thru
          if (mode == RENAME_FILES && pattern.getItemCount() > 0) {
            applyPattern();
          }
        }
      });

    setLocationRelativeTo(parent);
    // The dialog is modal, so this call returns only once the dialog is hidden.
    setVisible(true);
  }

  // the top panel is rebuilt whenever the set of controls it shows can
  // change, e.g. when the source pattern is shown or hidden
  private JPanel topPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagLayout g = (GridBagLayout) panel.getLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridx = 0;
    c.gridy = 0;

    if (mode == FIX_TAGS) {
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.NONE;
      JComponent upDown = new JComponent() {
          public void paint(Graphics g) {
            g.setColor(Color.black);
            if (showSrcPattern) {
              // Draws a small four-column triangle whose direction shows whether the source
              // pattern is open.
              g.fillRect(6, 5, 1, 7);
              g.fillRect(7, 6, 1, 5);
              g.fillRect(8, 7, 1, 3);
              g.fillRect(9, 8, 1, 1);
            } else {
              g.fillRect(9, 5, 1, 7);
              g.fillRect(8, 6, 1, 5);
              g.fillRect(7, 7, 1, 3);
              g.fillRect(6, 8, 1, 1);
            }
          }

          public Dimension getPreferredSize() {
            return new Dimension(16, 17);
          }
        };
      upDown.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            // Flipping the static flag also affects later dialogs. The rebuild adds or removes the
            // source controls.
            showSrcPattern = !showSrcPattern;
            updateTopPanel();
          }
        });
      g.setConstraints(upDown, c);
      panel.add(upDown);

      if (showSrcPattern) {
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        JLabel label = new JLabel(iSource);
        g.setConstraints(label, c);
        panel.add(label);

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        // Recreated on each rebuild, so the box shows the history in its current order with the
        // newest entry selected.
        srcPattern = new JComboBox(srcPatterns);
        srcPattern.setEditable(true);
        g.setConstraints(srcPattern, c);
        panel.add(srcPattern);
        if (srcPatterns.size() > 0) {
          srcPattern.setSelectedIndex(0);
        }
      }
      c.gridx++;
    }
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    JLabel label = new JLabel(iPattern);
    g.setConstraints(label, c);
    panel.add(label);

    c.gridx++;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    // The pattern box always ends at grid column 4, so the apply button at column 5 lines up in
    // every layout. In fix-tags mode without a source pattern the box starts at column 2 and spans
    // 3 columns. With a source pattern it starts at 4 and spans 1. In rename mode it starts at 1
    // and spans 4.
    c.gridwidth = (mode == FIX_TAGS ? (showSrcPattern ? 1 : 3) : 4);
    pattern = new JComboBox(mode == FIX_TAGS ? patterns : renamePatterns);
    pattern.setEditable(true);
    g.setConstraints(pattern, c);
    panel.add(pattern);
    if (pattern.getItemCount() > 0) {
      pattern.setSelectedIndex(0);
    }

    c.gridx = 5;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    c.gridwidth = 1;
    applyPattern = new JButton(iApplyPattern);
    g.setConstraints(applyPattern, c);
    applyPattern.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          applyPattern();
        }
      });
    g.setConstraints(applyPattern, c);
    panel.add(applyPattern);
    c.gridx = 0;
    c.gridy++;
    // The option and status rows span all 6 grid columns.
    c.gridwidth = 6;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    JPanel p = new JPanel();
    if (mode == FIX_TAGS) {
      // Options start from the last values used. They are saved only when a pattern is applied.
      ignoreCase = new JCheckBox(iIgnoreCase, doIgnoreCase);
      p.add(ignoreCase);
      ignoreWhitespace = new JCheckBox(iIgnoreWhitespace, doIgnoreWhitespace);
      p.add(ignoreWhitespace);
    } else {
      ButtonGroup bg = new ButtonGroup();
      copy = new JRadioButton(iCopyFiles, doCopy);
      p.add(copy);
      bg.add(copy);
      move = new JRadioButton(iMoveFiles, !doCopy);
      p.add(move);
      bg.add(move);
      p.add(new JPanel() {
          @Override
          public Dimension getPreferredSize() {
            return new Dimension(50,1);
          }
          });
      removeDirs = new JCheckBox(iRemoveEmptyDirectories, doRemoveDirs);
      p.add(removeDirs);
    }
    g.setConstraints(p, c);
    panel.add(p);

    c.gridy++;
    JPanel p2 = new JPanel();
    status = new JLabel("");
    p2.add(status);
    g.setConstraints(p2, c);
    panel.add(p2);

    return panel;
  }

  // necessitated by the code needing to force a rebuild of top panel
  // in order to accurately reflect the disposition of the pattern (as
  // the presence/absence of fields indicate certain capabilities like
  // require src pattern match and/or using rename)
  private void updateTopPanel() {
    // Every call replaces the pattern, source, option and status components, so references to the
    // old ones are no longer used.
    mainPanel.invalidate();
    mainPanel.remove(top);
    top = topPanel();
    mainPanel.add("North", top);
    mainPanel.revalidate();
    mainPanel.repaint();
    setButtons();
    setStatus();
  }

  // are we ready to submit data
  boolean isReady() {
    for (AutoTagsTableRow row : (Iterable<AutoTagsTableRow>) rows) {
      // Ready when at least one row has a non-empty new value.
      if (row.newValue != null && row.newValue.length() > 0) {
        return true;
      }
    }
    return false;
  }

  // these buttons are always enabled except for the instance in which
  // there is no meaningful tag data
  void setButtons() {
    boolean ready = isReady();
    if (mode == FIX_TAGS) {
      int cnt = 0;
      for (AutoTagsTableRow row : (Iterable<AutoTagsTableRow>) rows) {
        if (row.cb.isSelected()) {
          cnt++;
        }
      }
      // Select-all needs an unchecked row, and clear-all needs a checked one.
      selectAll.setEnabled(rows.size() > 0 && cnt < rows.size());
      clearAll.setEnabled(rows.size() > 0 && cnt > 0);
      apply.setEnabled(ready);
    }
    ok.setEnabled(ready);
  }

  // set all of the rows selected
  void selectAll() {
    for (AutoTagsTableRow row : (Iterable<AutoTagsTableRow>) rows) {
      row.cb.setSelected(true);
    }
    setButtons();
    table.repaint();
  }

  // set all of the rows currently being editted to no selection state
  void clearAll() {
    for (AutoTagsTableRow row : (Iterable<AutoTagsTableRow>) rows) {
      row.cb.setSelected(false);
    }
    setButtons();
    table.repaint();
  }

  // moves the combo box's current entry to the front of the pattern
  // history, keeping at most maxPatterns entries
  String addPattern(JComboBox source, Vector patterns) {
    String in = (String) source.getSelectedItem();

    // Null or blank input is ignored and returns null. A repeated entry moves to the front. For
    // example, with a history of a,b,c,d,e, entering c gives c,a,b,d,e, and entering f gives
    // f,a,b,c,d.
    if (in != null && in.trim().length() != 0) {
      if (patterns.contains(in)) {
        patterns.remove(in);
      }
      patterns.insertElementAt(in, 0);
      if (patterns.size() > maxPatterns) {
        // Trims from the end so the remaining indices stay valid.
        for (int i = patterns.size()-1; i >= maxPatterns; i--) {
          patterns.remove(i);
        }
      }
      return in;
    }
    return null;
  }

  // apply the current pattern
  void applyPattern() {
    // nothing to do without songs
    if (songs.size() == 0) {
      model.setRowCount(0);
      return;
    }
    // get the values, and if either the source or pattern are null then
    // we do nothing
    String sp = null;
    if (mode == FIX_TAGS) {
      if (showSrcPattern) {
        sp = addPattern(srcPattern, srcPatterns);
      }
    }
    // Patterns enter the history here, before validation, so an invalid pattern is still
    // remembered.
    String p = (mode == FIX_TAGS ? addPattern(pattern, patterns) : addPattern(pattern, renamePatterns));
    // Blank pattern input, or a blank source pattern while it is shown, does nothing.
    if ( (mode == FIX_TAGS && showSrcPattern && sp == null) || p == null) {
      return;
    }

    // quick and dirty check to make sure the pattern is valid
    if (NativeEngine.validatePattern(p, ((Song) songs.elementAt(0)).getID()) < 0) {
      client.showMessage(iMsgInvalidPattern);
      return;
    }
    if (sp != null) {
      if (NativeEngine.validatePattern(sp, ((Song) songs.elementAt(0)).getID()) < 0) {
        client.showMessage(iMsgInvalidSourcePattern);
        return;
      }
    }

    if (mode == RENAME_FILES) {
      doCopy = copy.isSelected();
      doRemoveDirs = removeDirs.isSelected();
      // make sure the pattern ends with an extension, adding one if it
      // doesn't, then check its path separators
      if (!(p.endsWith("%ext") || p.endsWith("%f") || p.endsWith("%file"))) {
        p += ".%ext";
      }
      if (MusicClient.isWindows()) {
        // take care to NOT check an absolute path
        if (!p.substring(1).startsWith(":\\")) {
        // also, if there is a separator but it is after the first two chars
          if (p.indexOf(File.separator) > 2) {
            client.showMessage(iMsgSpecifyFullPath);
            return;
          }
          rename = true;
      }
        else {
          rename = false;
        }
      } else {
        // do the normal cruft for *nix -- If there are zero '/' they can
        // specify none at all
        if (!p.startsWith(File.separator)) {
          // Without a leading separator, the pattern must be a bare file name. Any separator
          // elsewhere is rejected.
          if (p.indexOf(File.separator) >= 0) {
            client.showMessage(iMsgSpecifyFullPath);
            return;
          }
          rename = true;
        } else {
          rename = false;
        }
      }
    }

    // wipe out all of the old entries
    String warn = null;
    rows.clear();
    if (mode == FIX_TAGS) {
      // Saved into the statics so the next dialog starts with the same options.
      doIgnoreCase = ignoreCase.isSelected();
      doIgnoreWhitespace = ignoreWhitespace.isSelected();
      for (Song song : (Vector<Song>) songs) {
        Vector rowset;
        if (sp == null) {
          // no source pattern
          rowset = client.getAutoFixSuggestionsByFile(song, p, doIgnoreCase, doIgnoreWhitespace);
        } else {
          // call with the source pattern
          rowset = client.getAutoFixSuggestionsByPattern(song, sp, p, doIgnoreCase, doIgnoreWhitespace);
        }
        Iterator it = rowset.iterator();
        while (it.hasNext()) {
          rows.add(it.next());
        }
      }
    } else {
      // rename files mode
      for (Song song : (Vector<Song>) songs) {
        String oldName = song.mp3().getAbsolutePath();
        // a pattern without directory part is applied within the song's own directory
        String songPattern = rename ? song.mp3().getParent() + File.separator + p : p;
        String newName = ((NativeEngine) engine).fillInPattern(songPattern, song.getID(), true);
        // The new name must be shorter than getMaxPath(). With a limit of 260, a 259-character
        // name passes and a 260-character name is dropped.
        if (newName != null && newName.length() + 1 > NativeEngine.getMaxPath()) {
          warn = iMsgFileTooLong;
          // A name that is too long, or one that could not be filled in, still yields a row, but
          // with no new value. isReady ignores such rows.
          newName = null;
        }
        if (newName != null) {
          AutoTagsTableRow row = new AutoTagsTableRow(oldName);
          row.newValue = newName;
          // Rows whose name would not change are left out. setStatus counts them as the difference
          // between songs and rows.
          if (!oldName.equals(newName)) {
            rows.add(row);
          }
        } else {
          AutoTagsTableRow row = new AutoTagsTableRow(oldName);
          rows.add(row);
        }
      }
    }
    model.setRowCount(0);
    // when we are done we update the model and repaint
    for (AutoTagsTableRow row : (Iterable<AutoTagsTableRow>) rows) {
      model.addRow(row.getRow(mode));
    }
    // Rebuilds the combo boxes to show the new history order, and refreshes the status and
    // buttons.
    updateTopPanel();

    // Shown once after the loop, however many names were too long.
    if (warn != null) {
      client.showMessage(warn);
    }
  }

  // set the status line to reflect what it is we are about to do
  void setStatus() {
    String status = "";
    if (mode == FIX_TAGS) {
      if (rows.size() == 1) {
        if (songs.size() == 1) {
          status = iAT1Change1Song;
        }
        else {
          // A single change across several songs still uses the count form.
          status = MusicClient.STRINGS.expand("IDSTR_AT_1CHANGES1SONG", new String[] {StringUtil.l2ac(rows.size())});
        }
      }
      else if (rows.size() > 1) {
        if (songs.size() == 1) {
          status = MusicClient.STRINGS.expand("IDSTR_AT_NCHANGES1SONG", new String[] {StringUtil.l2ac(rows.size())});
        }
        else {
          status = MusicClient.STRINGS.expand("IDSTR_AT_NCHANGESNSONGS", new String[] {StringUtil.l2ac(rows.size()), StringUtil.l2ac(songs.size())});
        }
      }
      else {
        status = iATNoChangesRecommended;
      }
    }
    else {
      // Songs that keep their current name. For example, 10 songs and 7 rows gives 3.
      int diff = songs.size() - rows.size();
      if (diff == 1) {
        status = iATSameFile;
      }
      else if (diff > 1) {
        status = MusicClient.STRINGS.expand("IDSTR_AT_SAME_FILES", new String[] {StringUtil.l2ac(diff)});
      }
    }
    this.status.setText(status);
  }

  /**
   * Set once the work ends. A progress window built after this point is closed at once instead of
   * shown.
   */
  boolean finishedApply = false;

  // apply the changes listed in the table
  boolean apply() {
    // if the progress window is still up and running then bail
    if (client.progress != null) {
      return false;
    }
    // the options are taken as they stand now, since the pattern may have been applied before
    // they were changed
    if (mode == RENAME_FILES) {
      doCopy = copy.isSelected();
      doRemoveDirs = removeDirs.isSelected();
    }

    Vector updatedSongs = new Vector();
    // receives the files that could not be processed
    Vector errors = new Vector();

    // let the event thread build and show the progress window while
    // we wait for the results of the call
    finishedApply = false;
    new Thread() {
        public void run() {
          SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                String label;
                if (mode == FIX_TAGS) {
                  label = TagEditor.iSaving;
                }
                else {
                  if (doCopy) {
                    label = iCopying;
                  }
                  else {
                    if (rename) {
                      label = iRenaming;
                    }
                    else {
                      label = iMoving;
                    }
                  }
                }
                client.progress = new SongLoadingProgress(client, label, 0);
                // The total is the number of table rows, not the number of songs.
                client.progress.internalTotal = rows.size();
                if (finishedApply) {
                  client.progress.close();
                  client.progress = null;
                }
                else {
                  client.progressInterrupted = false;
                  client.progress.setVisible(true);
                }
              }
            });
        }
      }.start();

    Vector rc = null;
    try {
      if (mode == FIX_TAGS) {
        rc = client.applyEdits(rows, errors);
      }
      else {
        rc = client.organizeFiles(rows, doCopy, doRemoveDirs, errors);
      }
    }
    finally {
      // Runs in finally so the progress window is closed even when applyEdits or organizeFiles
      // throws.
      finishedApply = true;
      new Thread() {
          public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  if (client.progress != null) {
                    client.progress.close();
                    client.progress = null;
                  }
                }
              });
          }
        }.start();
    }

    // report the files that failed
    if (errors.size() > 0) {
      StringBuffer b = new StringBuffer();
      // Failed entries are listed one per line.
      for (String file : (Vector<String>) errors) {
        b.append(file + "\n");
      }
      client.showMessage(TagEditor.iTEErrorWriting + "\n" + b.toString());
    }

    // refresh the songs that were changed
    if (rc != null && rc.size() > 0) {
      // This array shadows the songs field only inside this block. The loop below uses the field
      // again.
      Song []songs = new Song[rc.size()];
      for (int i = 0; i < songs.length; i++) {
        songs[i] = (Song) rc.elementAt(i);
      }
      client.refresh(songs);

      // the tag editor has to refresh its own copies as well
      if (mode == FIX_TAGS && parent instanceof TagEditor) {
        ((TagEditor) parent).refresh(rc);
      }
    }

    // if some files could not be organized, keep the dialog up and
    // show only those files
    if (mode == RENAME_FILES && errors.size() > 0) {
      Vector failedSongs = new Vector();
      for (String name : (Vector<String>) errors) {
        for (Song song : (Vector<Song>) songs) {
          // Error entries are matched against absolute paths. Entries that match no song are
          // dropped.
          if (name.equals(song.mp3().getAbsolutePath())) {
            failedSongs.add(song);
            break;
          }
        }
      }
      // The retry covers only the failed files. Returning false keeps the dialog open.
      songs = failedSongs;
      applyPattern();
      return false;
    }

    // re-apply the pattern to show the remaining suggestions
    if (mode == FIX_TAGS) {
      // Recomputes suggestions, so changes already written drop out of the table.
      applyPattern();
    }
    return true;
  }
}
