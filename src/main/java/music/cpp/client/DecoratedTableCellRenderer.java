/*
 * Wraps a header's renderer so the sorted column's header gets the header's sort decoration at its
 * right edge, while other columns render unchanged.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell renderer that adds some decoration while retaining the job of
 * the original renderer.
 */
public class DecoratedTableCellRenderer implements TableCellRenderer {
  TableCellRenderer originalRenderer;
  DecoratedSortableTableHeader tableHeader;

  /**
   * Takes the header's default renderer once here, so replacing that renderer on the header later
   * does not affect this wrapper.
   */
  public DecoratedTableCellRenderer(DecoratedSortableTableHeader tableHeader) {
    // Inner renderer
    this.originalRenderer = tableHeader.getDefaultRenderer();
    this.tableHeader = tableHeader;
  }

  public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
    Component c = originalRenderer.getTableCellRendererComponent(table, value,
        isSelected, hasFocus, row, column);
    // The inner component's own border is moved to the outer panel and replaced with an empty one,
    // so the border surrounds both the component and the decoration. A raised bevel is used only
    // when the component is not a JComponent.
    if (tableHeader.getSelectedColumn() == column) {
      Border border = BorderFactory.createRaisedBevelBorder();
      // Preserve original border
      if (c instanceof JComponent) {
        JComponent jc = (JComponent) c;
        border = jc.getBorder();
        jc.setBorder(BorderFactory.createEmptyBorder());
      }
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(c, BorderLayout.CENTER);
      panel.add(tableHeader.getDecoration(), BorderLayout.EAST);
      panel.setBorder(border);
      return panel;
    }
    return c;
  }
}
