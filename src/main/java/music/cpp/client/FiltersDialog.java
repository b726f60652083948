/*
 * A modal editor for one song filter: its list of conditions, its all/any match mode and, when
 * named, its name. The constructor lays out the rows, creates one ConditionPanel per stored
 * condition (or one blank panel), and then shows the dialog, so it returns only after OK or Cancel
 * hides it. addCondition, clear and removeCondition all follow the same steps: change the
 * conditions vector, refill conditionsPanel in a fresh one-column grid, and resize the window by
 * the change in height. OK runs apply, which copies the panels into parallel arrays and hands them
 * to the client or to NativeEngine.
 */
package music.cpp.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FiltersDialog extends JDialog
{
	static final String iAddCondition	= StringUtil.replace (MusicClient.STRINGS.get ("IDSTR_F_ADD_CONDITION"), "&", "");
	static final String iClear		    = StringUtil.replace (MusicClient.STRINGS.get ("IDSTR_F_CLEAR"), "&", "");
	static final String iAll		    = MusicClient.STRINGS.get ("IDSTR_F_ALL");
	static final String iAny		    = MusicClient.STRINGS.get ("IDSTR_F_ANY");
	static final String iFilter		    = MusicClient.STRINGS.get ("IDSTR_F_FILTER");
	static final String iMatch		    = MusicClient.STRINGS.get ("IDSTR_F_MATCH");
	static final String iOf			    = MusicClient.STRINGS.get ("IDSTR_F_OF_THE");
	static final String iUntitled	    = MusicClient.STRINGS.get ("IDSTR_F_UNTITLED");

	MusicClient		client;
	SongFilter		filter;
	boolean			showName;

	JTextField		nameField;
	JComboBox		logic;
	
	/**
	 * Panels in display order; apply reads them by index, so this order becomes the order of the
	 * stored condition arrays.
	 */
	Vector <ConditionPanel> conditions = new Vector <ConditionPanel> ();

	JButton			addCondition, clear, ok, cancel;
	JPanel			mainPanel, conditionsPanel;

	public FiltersDialog (MusicClient client, String title, SongFilter filter, boolean named)
	{
		super (client, title, true);

		this.client = client;
		this.filter = filter;
		// When false the name row is left out, and apply sends the result to one of the built-in
		// filters or to a custom filter instead of saving a named one.
		showName	= named;

		mainPanel = new JPanel (new GridBagLayout ());
		
		GridBagLayout l = (GridBagLayout) mainPanel.getLayout ();  
		GridBagConstraints c = new GridBagConstraints ();
		
		c.insets = new Insets (2, 2, 2, 2);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		
		if (showName) {
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			c.insets.bottom = 20;
			JLabel label = new JLabel (iFilter);
			l.setConstraints (label, c);
			mainPanel.add (label);
		
			c.gridx++;

			c.gridwidth = 2;
			c.weightx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			// A new filter gets a suggested name from getUniqueName(null), which goes straight to
			// the numbered candidates.
			nameField = new JTextField (filter == null ? getUniqueName (null) : filter.getName ());
			l.setConstraints (nameField, c);
			mainPanel.add (nameField);
		}

		// Row 0 stays empty when the name row is hidden; GridBagLayout gives a row with no
		// components no height.
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.insets.bottom = 20;
		JLabel label = new JLabel (iMatch);
		l.setConstraints (label, c);
		mainPanel.add (label);
		
		c.gridx++;
		
		logic = new JComboBox (new String [] {iAll, iAny});
		// Index 0 means every condition must match and index 1 means any; a new filter defaults to
		// all, and apply reads the index back the same way.
		if (filter == null || filter.all)
			logic.setSelectedIndex (0);
		else
			logic.setSelectedIndex (1);
		l.setConstraints (logic, c);
		mainPanel.add (logic);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		JLabel of = new JLabel (iOf);
		l.setConstraints (of, c);
		mainPanel.add (of);
		
		if (filter == null)
			conditions.add (new ConditionPanel (client, this, 0, 0, "", ""));
		else {
			// The filter stores its conditions as parallel arrays idx1, idx2, v1 and v2, indexed
			// from 0 to nConditions-1.
			for (int i = 0; i < filter.nConditions; i++) {
				conditions.add (new ConditionPanel (client, this, filter.idx1 [i], filter.idx2 [i], filter.v1 [i], filter.v2 [i]));
			}
		}
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets.bottom = 2;
		// The grid has exactly one row per condition, so it is rebuilt with a new row count
		// whenever the vector changes size.
		conditionsPanel = new JPanel (new GridLayout (conditions.size (), 1));
		for (ConditionPanel p : conditions) 
			conditionsPanel.add (p);
		l.setConstraints (conditionsPanel, c);
		mainPanel.add (conditionsPanel);

		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets.top = 20;
		JPanel p = new JPanel ();

		addCondition = new JButton (iAddCondition);
		addCondition.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				addCondition ();
			}
		});
		// At most 12 conditions: the button is disabled once the twelfth exists, and every rebuild
		// checks this again.
		addCondition.setEnabled (conditions.size () < 12);
		p.add (addCondition);
		
		clear = new JButton (iClear);
		clear.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				clear ();
			}
		});
		p.add (clear);
		
		ok = new JButton (MusicClient.iOK);
		// Settings are written only on OK; Cancel just hides the dialog, and the edits in the
		// panels are dropped.
		ok.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				apply ();
				setVisible (false);
			}
		});
		p.add (ok);

		cancel = new JButton (MusicClient.iCancel);
		cancel.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				setVisible (false);
			}
		});
		p.add (cancel);

		l.setConstraints (p, c);
		mainPanel.add (p);
		
		JPanel p2 = new JPanel ();
		p2.add (mainPanel);
			
		getContentPane ().add (p2);
		pack ();
		setLocationRelativeTo (client);
		setResizable (false);
		// The dialog is modal, so this call blocks until one of the buttons hides it.
		setVisible (true);
	}

	void addCondition ()
	{
		// Bounds and the current panel size are read before the rebuild so the window grows by
		// exactly the added height; for example, a panel 60 high whose new preferred height is 90
		// adds 30 to the window.
		Rectangle r = getBounds ();
		Dimension d = conditionsPanel.getSize ();
		conditions.add (new ConditionPanel (client, this, 0, 0, "", ""));
		addCondition.setEnabled (conditions.size () < 12);
		mainPanel.invalidate ();
		conditionsPanel.removeAll ();
		
		conditionsPanel.setLayout (new GridLayout (conditions.size (), 1));

		for (ConditionPanel p : conditions) 
			conditionsPanel.add (p);

		Dimension d2 = conditionsPanel.getPreferredSize ();
		r.height += d2.height - d.height;
		// Unlike clear and removeCondition, this also sets the width to the content's preferred
		// width, so the window width follows the content.
		r.width = getContentPane ().getPreferredSize ().width;
		setBounds (r);

		validate ();
	}
	
	void clear ()
	{
		Rectangle r = getBounds ();
		Dimension d = conditionsPanel.getSize ();
		conditions.clear ();
		// Clearing the add, process or mix filter leaves no conditions at all; any other filter
		// keeps one blank row to edit.
		if (filter != client.addFilter && filter != client.processFilter && filter != client.mixFilter) 
			conditions.add (new ConditionPanel (client, this, 0, 0, "", ""));
		addCondition.setEnabled (conditions.size () < 12);
		mainPanel.invalidate ();
		conditionsPanel.removeAll ();

		conditionsPanel.setLayout (new GridLayout (conditions.size (), 1));
		for (ConditionPanel p : conditions) 
			conditionsPanel.add (p);

		Dimension d2 = conditionsPanel.getPreferredSize ();
		r.height += d2.height - d.height;
		setBounds (r);

		validate ();
	}
	
	/**
	 * Takes the panel to drop; the window shrinks by the difference between the panel's old size
	 * and its new preferred height.
	 */
	void removeCondition (ConditionPanel p)
	{
		Rectangle r = getBounds ();
		Dimension d = conditionsPanel.getSize ();
		conditions.remove (p);
		addCondition.setEnabled (conditions.size () < 12);
		mainPanel.invalidate ();
		conditionsPanel.invalidate ();
		conditionsPanel.removeAll ();

		conditionsPanel.setLayout (new GridLayout (conditions.size (), 1));
		for (ConditionPanel p2 : conditions) 
			conditionsPanel.add (p2);

		Dimension d2 = conditionsPanel.getPreferredSize ();
		r.height += d2.height - d.height;
		setBounds (r);

		validate ();
	}

	/**
	 * Returns tryName if no existing filter uses it, otherwise the first free name made of
	 * iFilter, a space and a number. With n existing filters at most n numbers are taken, so
	 * trying 1 through n+1 always finds a free one; for example, filters using numbers 1 and 3
	 * give number 2.
	 */
	String getUniqueName (String tryName)
	{
		Vector v = client.getFilters ();
		if (tryName != null) {
			boolean ok = true;
			for (Iterator it = v.iterator (); it.hasNext ();) {
				SongFilter f = (SongFilter) it.next ();
				if (tryName.equals (f.getName ())) {
					ok = false;
					break;
				}
			}
			if (ok)
				return tryName;
		}
		String name = iFilter + " ";
		for (int i = 1; i <= v.size () + 1; i++) {
			tryName = name + i;
			boolean ok = true;
			for (Iterator it = v.iterator (); it.hasNext ();) {
				SongFilter f = (SongFilter) it.next ();
				if (tryName.equals (f.getName ())) {
					ok = false;
					break;
				}
			}
			if (ok)
				return tryName;
		}
		return tryName;
	}
	
	void apply ()
	{
		int N = conditions.size ();
		int [] 		idx1 = new int [N];
		int []		idx2 = new int [N];
		String []	v1 = new String [N], v2 = new String [N];	
		
		for (int i = 0; i < N; i++) {
			ConditionPanel cp = conditions.elementAt (i);
			
			// idx1 is the category index and selects the entry in ConditionPanel.fieldTypes; idx2
			// is the selected index of the panel's condition combo.
			idx1 [i] = cp.getCategoryIndex ();
			idx2 [i] = cp.condition.getSelectedIndex ();
			// Field type 3 takes its value from the combo box
			v1 [i] = (ConditionPanel.fieldTypes [idx1 [i]] == 3 ? 
					(String) cp.combo.getSelectedItem () : cp.text1.getText ());
			v2 [i] = cp.text2.getText ();
		}
		
		// Matches the constructor: index 0 of the logic combo means all.
		boolean all = logic.getSelectedIndex () == 0;
		
		if (showName) {
			String name = nameField.getText ();
			if (filter == null) {
				// A dialog opened without a filter creates a new named filter; otherwise the
				// existing one is updated under the possibly edited name.
				client.addFilter (name, N, idx1, idx2, v1, v2, all);
			} else {
				client.updateFilter (filter, name, N, idx1, idx2, v1, v2, all);
			}
		} else {
			// The three built-in filters are updated in place and passed to NativeEngine under
			// their own constants; the mix filter is also marked negate.
			if (filter == client.addFilter) {
				filter.setData (N, idx1, idx2, v1, v2, all);
				NativeEngine.setExclusion (SongFilter.ADD_FILTER, filter);
			} else if (filter == client.processFilter) {
				filter.setData (N, idx1, idx2, v1, v2, all);
				NativeEngine.setExclusion (SongFilter.PROCESS_FILTER, filter);
			} else if (filter == client.mixFilter) {
				filter.setData (N, idx1, idx2, v1, v2, all);
				filter.negate = true;
				NativeEngine.setExclusion (SongFilter.MIX_FILTER, filter);
			} else {
				// Any other unnamed filter becomes a custom filter built from the same arrays.
				client.customFilter (N, idx1, idx2, v1, v2, all);
			}
		}
	}
}
