/*
 * One row of the automatic-tags table: a file, its selection checkbox, a tag field index, and old
 * and new values. getRow shapes the row for the dialog's fix-tags or rename mode. The one-argument
 * constructor uses field -1 and empty values.
 */
package music.cpp.client;

import java.io.File;

import javax.swing.JCheckBox;

public class AutoTagsTableRow {
  File file;
  JCheckBox cb;
  int field;
  String oldValue;
  String newValue;
  public AutoTagsTableRow(String file, int field,
                          String oldValue, String newValue) {
    // The path is kept as a File, so getFile returns the absolute form.
    this.file = new File(file);
    this.cb = new JCheckBox();
    this.field = field;
    this.oldValue=oldValue;
    this.newValue=newValue;
  }
  
  public AutoTagsTableRow(String file) {
    // A field of -1 marks no tag field, and getRow shows it as a blank field name.
    this(file, -1, "", "");
  }
  
  public void setSelected(boolean selected) {
    cb.setSelected(selected);
  }
  
  public boolean isSelected() { return cb.isSelected(); }
  
  public String getFile() {
    return file.getAbsolutePath();
  }
  
  public String getOldValue() { return oldValue; }
  public String getNewValue() { return newValue; }
  public int getField() { return field; }
  /**
   * Mode 0 gives five columns: checkbox, file name, field name, old value, new value. Any other mode
   * gives the full path and new value.
   */
  public Object[] getRow(int mode) {
    switch (mode) {
    case AutomaticTagsDialog.FIX_TAGS: 
      // A field index outside MusicClient.fields shows an empty name; for example, -1 gives "".
      return new Object[] {cb, file.getName(), (field<0 || field >= MusicClient.fields.length) ? "" : MusicClient.fields[field], oldValue, newValue};
    case AutomaticTagsDialog.RENAME_FILES:
    default:
      return new Object[] {file.getAbsolutePath(), newValue};
    }
  }
}
