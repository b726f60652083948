/*
 * Builds one row of a song-filter editor: a field chooser, a condition chooser suited to that
 * field's kind, value inputs, and a remove button that hands the row back to its FiltersDialog.
 * Choosing a field refills the condition list from the table for its kind. Choosing a condition
 * rebuilds the value area as one text field, a from/to pair of fields, or a list of existing
 * filter names. The fieldUnits and fieldTypes tables are indexed by the same field index as
 * MusicClient.fields, and the row maps displayed labels back to that index by prefix.
 */
package music.cpp.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class ConditionPanel extends JPanel {
	static final String iSeconds = MusicClient.STRINGS.get("IDSTR_SECONDS");
	static final String iBytes = MusicClient.STRINGS.get("IDSTR_BYTES");
	static final String iDateFormat = MusicClient.STRINGS.get("IDSTR_DATE_FORMAT");
	static final String iContains = MusicClient.STRINGS.get("IDSTR_STR_CONTAINS");
	static final String iDoesNotContain = MusicClient.STRINGS.get("IDSTR_STR_DOES_NOT_CONTAIN");
	static final String iIs = MusicClient.STRINGS.get("IDSTR_STR_IS");
	static final String iIsNot = MusicClient.STRINGS.get("IDSTR_STR_IS_NOT");
	static final String iStartsWith = MusicClient.STRINGS.get("IDSTR_STR_STARTS_WITH");
	static final String iEndsWith = MusicClient.STRINGS.get("IDSTR_STR_ENDS_WITH");
	static final String iMissing = MusicClient.STRINGS.get("IDSTR_STR_MISSING");
	static final String iNumIs = MusicClient.STRINGS.get("IDSTR_NUM_IS");
	static final String iNumIsNot = MusicClient.STRINGS.get("IDSTR_NUM_IS_NOT");
	static final String iNumGreater = MusicClient.STRINGS.get("IDSTR_NUM_GREATER");
	static final String iNumLess = MusicClient.STRINGS.get("IDSTR_NUM_LESS");
	static final String iNumInRange = MusicClient.STRINGS.get("IDSTR_NUM_IN_RANGE");
	static final String iNumMissing = MusicClient.STRINGS.get("IDSTR_NUM_MISSING");
	static final String iDateIs = MusicClient.STRINGS.get("IDSTR_DATE_IS");
	static final String iDateIsNot = MusicClient.STRINGS.get("IDSTR_DATE_IS_NOT");
	static final String iDateAfter = MusicClient.STRINGS.get("IDSTR_DATE_AFTER");
	static final String iDateBefore = MusicClient.STRINGS.get("IDSTR_DATE_BEFORE");
	static final String iDateInLast = MusicClient.STRINGS.get("IDSTR_DATE_IN_LAST_DAYS");
	static final String iDateNotInLast = MusicClient.STRINGS.get("IDSTR_DATE_NOT_IN_LAST_DAYS");
	static final String iDateInRange = MusicClient.STRINGS.get("IDSTR_DATE_IN_RANGE");
	static final String iTo = MusicClient.STRINGS.get("IDSTR_F_TO");
	static final String iRemove = MusicClient.STRINGS.get("IDSTR_WF_REMOVE");
	static final String iBoolPresent = MusicClient.STRINGS.get("IDSTR_BOOL_PRESENT");
	static final String iBoolMissing = MusicClient.STRINGS.get("IDSTR_BOOL_MISSING");
        
  /**
   * Unit label for each field index. A non-empty entry is appended to the field's label in
   * parentheses, which is why label lookups match only on the field-name prefix.
   */
  public static String[] fieldUnits = {"", "", iSeconds, "", "", "", "",
      iBytes, "", "", iDateFormat, "", "", "", "", "", "", "", "", "", "", "", "",
      iDateFormat, "", "", "", "", iDateFormat, "", "", ""};

	public static String[] stringTypeConditions = {iContains, iDoesNotContain, iIs, iIsNot,
      iStartsWith, iEndsWith, iMissing};

	public static String[] numberTypeConditions = {iNumIs, iNumIsNot, iNumGreater,
      iNumLess, iNumInRange, iNumMissing};

	public static String[] dateTypeConditions = {iDateIs, iDateIsNot, iDateAfter,
      iDateBefore, iDateInLast, iDateNotInLast, iDateInRange};

	public static String[] filterTypeConditions = {iIs, iIsNot};
	
	public static String[] boolTypeConditions = {iBoolPresent, iBoolMissing};

  /**
   * Kind of each field by index, as the switches read it: 0 text, 1 number, 2 date, 3 another
   * filter, 4 present/missing flag.
   */
  public static int[] fieldTypes = {0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 2,
      0, 3, 1, 0, 0, 0, 0, 1, 1, 4, 4, 4, 2, 4, 1, 1, 4, 2, 1, 0, 4};

	JComboBox category;
	JComboBox condition;
	JTextField text1;
	JLabel to;
	JTextField text2;
	JComboBox combo;
	JButton remove;
	JPanel values;
	final int comboWidth = 200, toWidth = 25;

	/**
	 * cat is a field index and con is an index into that field's condition list. val1 and val2
	 * prefill the value fields, and for a filter-kind field val1 is the name of the filter to
	 * select.
	 */
	ConditionPanel(MusicClient client, final FiltersDialog dialog, int cat, int con,
			String val1, String val2) {
		super(new FlowLayout(FlowLayout.LEFT, 1, 1));
		Sorter byName = new Sorter() {
			public int compare(Object o1, Object o2) {
				return ((String) o1).compareTo((String) o2);
			}
		};
    SortableVector v = new SortableVector();
    for (int i = 0; i < MusicClient.fields.length; i++) {
      // When this dialog edits the client's addFilter, only the file, last-modified and size
      // fields are offered. The duplicate and protected fields are left out in every case.
      if ((dialog.filter != client.addFilter || i == MusicClient.FILE ||
          i == MusicClient.LAST_MODIFIED ||
          i == MusicClient.SIZE) && i != MusicClient.F_DUPLICATE &&
          i != MusicClient.F_PROTECTED) {
        String l = MusicClient.fields[i];
        if (fieldUnits[i].length() > 0)
          l = l + " (" + fieldUnits[i] + ")";
        // Labels are inserted in name order, so combo positions do not follow field indexes and
        // must be mapped back through getCategoryIndex.
        v.insert(byName, l);
      }
    }
		category = new JComboBox(v) {
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				d.width = comboWidth;
				return d;
			}
		};
		// Refills the condition list for the newly chosen field's kind and selects its first
		// entry, which in turn triggers the condition listener to rebuild the value area.
		category.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int cat = getCategoryIndex();
				String[] items = new String[0];
				switch (fieldTypes[cat]) {
					case 0 :
						items = stringTypeConditions;
						break;
					case 1 :
						items = numberTypeConditions;
						break;
					case 2 :
						items = dateTypeConditions;
						break;
					case 3 :
						items = filterTypeConditions;
						break;
          case 4 :
            items = boolTypeConditions;
            break;
				}
				condition.removeAllItems();
				for (int i = 0; i < items.length; ++i)
					condition.addItem(items[i]);
				condition.setSelectedIndex(0);
			}
		});
		String[] items = new String[0];
		switch (fieldTypes[cat]) {
			case 0 :
				items = stringTypeConditions;
				break;
			case 1 :
				items = numberTypeConditions;
				break;
			case 2 :
				items = dateTypeConditions;
				break;
			case 3 :
				items = filterTypeConditions;
				break;
      case 4 :
        items = boolTypeConditions;
        break;
		}
		condition = new JComboBox(items) {
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				d.width = comboWidth;
				return d;
			}
		};
		// Rebuilds the value area for the current field and condition: a disabled, cleared text
		// field for missing or flag conditions, the filter-name combo for filter-kind fields, and
		// the to label plus a second field for range conditions.
		condition.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int cat = getCategoryIndex();
				int con = condition.getSelectedIndex();
				values.invalidate();
				text1.invalidate();
				boolean dis = disable(cat, con);
				text1.setEnabled(!dis);
				if (dis)
					text1.setText("");
				values.removeAll();
				if (fieldTypes[cat] == 3)
					values.add(combo);
				else {
					values.add(text1);
					if (isRange(cat, con)) {
						values.add(to);
						values.add(text2);
					}
				}
				values.revalidate();
				values.repaint();
			}
		});
		values = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
		text1 = new JTextField(val1) {
			public Dimension getPreferredSize() {
				int cat = getCategoryIndex();
				int con = condition.getSelectedIndex();
				Dimension d = super.getPreferredSize();
				// 227 pixels matches the filter combo. A range shrinks this to 100, so 100 + 1 +
				// 25 + 1 + 100, counting the 1-pixel layout gaps, also comes to 227 and keeps rows
				// aligned.
				int w = comboWidth + 27;
				if (isRange(cat, con))
					w = 100;
				d.width = w;
				return d;
			}
			// Uses the system control colour while disabled, so a cleared field that takes no
			// value looks inactive.
			public Color getBackground() {
				if (isEnabled())
					return super.getBackground();
				return SystemColor.control;
			}
		};
		to = new JLabel(iTo) {
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				d.width = toWidth;
				return d;
			}
		};
		to.setHorizontalAlignment(SwingConstants.CENTER);
		text2 = new JTextField(val2) {
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				d.width = 100;
				return d;
			}
		};
		// Lists by name every filter the client holds at this moment; the list is read once here,
		// so filters created later do not appear in this row.
		Iterator it = client.getFilters().iterator();
		Vector item = new Vector();
		while (it.hasNext())
			item.add(((SongFilter) it.next()).getName());
		combo = new JComboBox(item) {
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				d.width = comboWidth + 27;
				return d;
			}
		};
		remove = new JButton(iRemove);
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.removeCondition(ConditionPanel.this);
			}
		});
		add(category);
		add(condition);
		add(values);
		add(remove);
		// Selecting the field can fire the category listener, which resets the condition list to
		// index 0, so the saved condition is applied only after it. Every component the listeners
		// touch must already exist at this point.
		setCategoryIndex(cat);
		condition.setSelectedIndex(con);
		// Filter-kind rows carry the filter's name in val1, so that name is selected in the filter
		// combo.
		if (fieldTypes[cat] == 3)
			combo.setSelectedItem(val1);
	}

	/**
	 * True for the number "in range" condition (index 4) and the date "in range" condition (index
	 * 6), the two that take a second value.
	 */
	boolean isRange(int cat, int con) {
		int t = fieldTypes[cat];
		return (t == 1 && con == 4) || (t == 2 && con == 6);
	}

	/**
	 * True when no value is needed: the text "missing" condition (6), the number "missing"
	 * condition (5), and every condition of a flag-kind field.
	 */
	boolean disable(int cat, int con) {
		int t = fieldTypes[cat];
		return (t == 0 && con == 6) || (t == 1 && con == 5) || (t == 4);
	}

	/**
	 * Finds the field index of the selected label by prefix, because a label may be the field name
	 * followed by a unit in parentheses. Returns -1 when nothing is selected or no field name
	 * matches.
	 */
	int getCategoryIndex() {
		String s = (String) category.getSelectedItem();
		if (s == null)
			return -1;
		for (int i = 0; i < MusicClient.fields.length; ++i)
			if (s.startsWith(MusicClient.fields[i]))
				return i;
		return -1;
	}

	/**
	 * Selects the combo entry for field val. If that field is not offered in this row, it tries
	 * each following index in turn until one is listed or the field list ends, and in that case
	 * leaves the selection as it was. For example, a val naming the duplicate field, which is
	 * never listed, selects the first listed field after it.
	 */
	void setCategoryIndex(int val) {
		boolean done = false;
		do {
			String f = MusicClient.fields[val];
			for (int i = 0; i < category.getItemCount(); ++i) {
				if (((String) category.getItemAt(i)).startsWith(f)) {
					category.setSelectedIndex(i);
					done = true;
					break;
				}
			}
			if (done)
				break;
			++val;
		} while (!done && val < MusicClient.fields.length);
	}
}
