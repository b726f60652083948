/*
 * Turns left-button presses on a table header into sort requests and tracks which column is sorted
 * and in which direction. A press on the already-selected column flips the direction; a press on
 * another column selects it in forward order; then the subclass's sortBy does the sorting. Each
 * column's header renderer is replaced with a DecoratedTableCellRenderer, which asks getDecoration
 * for the icon shown on the selected column.
 */
package music.cpp.client;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * A table header with icons indicating forward or reverse sorting. Subclasses
 * do the actual sorting.
 */
public abstract class DecoratedSortableTableHeader extends JTableHeader {
  protected boolean reversed = false;
  protected int selectedColumn;
  protected JLabel upIcon;
  protected JLabel downIcon;
  protected String prefix = null;

  public DecoratedSortableTableHeader() {
    super();
    init();
  }

  public DecoratedSortableTableHeader(TableColumnModel cm) {
    super(cm);
    init();
  }

  protected void init() {
    // -1 means no column is selected, so no header shows a decoration.
    selectedColumn = -1;
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        doMouseClicked(e);
      }
    });
    if (columnModel != null)
      setColumnRenderers();
  }

  public void setColumnModel(TableColumnModel cm) {
    super.setColumnModel(cm);
    setColumnRenderers();
  }

  /**
   * Only columns already in the model at this moment get the decorating renderer.
   */
  protected void setColumnRenderers() {
    for (int i = 0; i < columnModel.getColumnCount(); ++i) {
      columnModel.getColumn(i).
          setHeaderRenderer(new DecoratedTableCellRenderer(this));
    }
  }

  protected void doMouseClicked(MouseEvent e) {
    // Presses that start a column resize are ignored, so dragging a column border does not
    // re-sort.
    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 &&
        getResizingColumn() == null) {
      int col = columnAtPoint(e.getPoint());
      if (selectedColumn == col)
        reversed = !reversed;
      else {
        selectedColumn = col;
        reversed = false;
      }
      // columnAtPoint gives -1 outside any column; the selection state is still updated, but
      // sortBy is skipped.
      if (col >= 0)
        sortBy();
    }
  }

  protected abstract void sortBy();

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public int getSelectedColumn() {
    return selectedColumn;
  }

  public void setSelectedColumn(int i) {
    selectedColumn = i;
  }

  public boolean getReversed() {
    return reversed;
  }

  public void setReversed(boolean r) {
    reversed = r;
  }

  /**
   * Reversed order shows the sortUp icon and forward order shows sortDown, and each label is built
   * once and reused. With a prefix set, the text and the icon are returned side by side in a
   * two-cell grid.
   */
  public Component getDecoration() {
    JLabel icon = null;
    if (reversed) {
      if (upIcon == null) {
        upIcon = new JLabel(Skin.getSkin().sortUp);
      }
      icon = upIcon;
    }
    else {
      if (downIcon == null) {
        downIcon = new JLabel(Skin.getSkin().sortDown);
      }
      icon = downIcon;
    }
    icon.setBorder(new EmptyBorder(0, 0, 0, 2));
    if (prefix != null) {
      JPanel p = new JPanel(new GridLayout(1, 2));
      p.add(new JLabel(prefix));
      p.add(icon);
      return p;
    }
    return icon;
  }
}
