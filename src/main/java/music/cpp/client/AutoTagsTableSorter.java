/*
 * Orders AutoTagsTableRow objects by one table column. The column's meaning follows the mode,
 * matching the layouts getRow builds.
 */
package music.cpp.client;

class AutoTagsTableSorter implements Sorter {
  int col;
  boolean reversed;
  int mode;
  AutoTagsTableSorter(int col, boolean reversed, int mode) {
    this.col = col;
    this.reversed = reversed;
    this.mode = mode;
  }
  
  /**
   * Objects that are not rows compare as equal. In column 0 of fix-tags mode, checked rows come
   * first. An unknown column gives 0. reversed negates the result.
   */
  public int compare(Object o1, Object o2) {
    if (o1 instanceof AutoTagsTableRow && o2 instanceof AutoTagsTableRow) {
      AutoTagsTableRow a1 = (AutoTagsTableRow) o1;
      AutoTagsTableRow a2 = (AutoTagsTableRow) o2;
      int result = 0;
      if (mode == AutomaticTagsDialog.FIX_TAGS) {
        switch (col) {
        case 0:
          if (a1.cb.isSelected() && !a2.cb.isSelected()) {
            result = -1;
          } else if (!a1.cb.isSelected() && a2.cb.isSelected()) {
            result = 1;
          } else {
            result = 0;
          }
          break;
        case 1:
          result = a1.file.getName().compareTo(a2.file.getName()); break;
        case 2:
          // Compares the displayed field names, so rows with out-of-range fields sort as the empty
          // string.
          result = ((String) a1.getRow(AutomaticTagsDialog.FIX_TAGS)[2]).compareTo((String) a2.getRow(AutomaticTagsDialog.FIX_TAGS)[2]); break;
        case 3:
          result = a1.oldValue.compareTo
            (a2.oldValue); break;
        case 4:
          result = a1.newValue.compareTo(a2.newValue); break;
        }
      } else {
        switch (col) {
        case 0:
          // In rename mode, column 0 holds the full path, so rows sort by absolute path rather
          // than by file name.
          result = a1.file.getAbsolutePath().compareTo(a2.file.getAbsolutePath()); break;
        case 1:
          result = a1.newValue.compareTo(a2.newValue); break;
        }
      }
      return reversed ? -result : result;
    }
    return 0;
  }
}
