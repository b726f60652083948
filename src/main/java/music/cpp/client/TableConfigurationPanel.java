/*
 * Shows two lists side by side, the table columns still available and the columns chosen for
 * display, and lets the user move columns between them and reorder the chosen ones. Both list
 * models hold Opt entries taken from one sorted master vector, and updateAll rebuilds the
 * available list as that vector minus whatever the chosen list holds. Each add or remove changes
 * the chosen list first and then calls updateAll. The buttons are enabled from the selection
 * listeners, which keeps the index arithmetic in their handlers in range. Nothing reaches the
 * client until apply passes the chosen column indices, in order, to resetTable.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableConfigurationPanel extends JPanel {
    static final String iAdd = MusicClient.STRINGS.get ("IDSTR_PV_ADD");
    static final String iRemove = MusicClient.STRINGS.get ("IDSTR_PV_REMOVE");
    static final String iUp = MusicClient.STRINGS.get ("IDSTR_PV_UP");
    static final String iDown = MusicClient.STRINGS.get ("IDSTR_PV_DOWN");
    static final String iAvailableColumns = MusicClient.STRINGS.get ("IDSTR_PV_AVAILABLE");
    static final String iSelectedColumns = MusicClient.STRINGS.get ("IDSTR_PV_SELECTED");
    MusicClient client = null;
    DefaultListModel optionsModel = null;
    DefaultListModel toolbarModel = null;
    JList options = null;
    JList toolbar = null;
    JButton add = null;
    JButton remove = null;
    JButton up = null;
    JButton down = null;
    /**
     * Master list of every column the user may pick, sorted by display text; both list models only
     * ever hold Opt objects from this vector.
     */
    Vector actions = null;

    /**
     * Table columns configurator
     *
     * @param m MusicClient
     */
    public TableConfigurationPanel(MusicClient m) {
        super(new GridBagLayout());
        client = m;
        actions = new Vector();
        // Field indices in the exclusion list below never get an Opt, so they can appear in
        // neither list.
        for (int i = 0; i < client.fields.length; ++i)
            if (i != MusicClient.ARTIST_TYPE && i != MusicClient.FILTER_REF && i != MusicClient.ARTIST_CT && i != MusicClient.F_IMAGE && i != MusicClient.F_LYRICS && i != MusicClient.F_ANALYSIS && i != MusicClient.F_DUPLICATE && i != MusicClient.SONGS_ON_ALBUM && i != MusicClient.ARTISTS_ON_ALBUM && i != MusicClient.F_PROTECTED)
                actions.add(new Opt(client.fields [i],i));
        // Case-insensitive sort on the shown text, so updateAll, which walks this vector in order,
        // keeps the available list alphabetical.
        VectorUtil.sort(actions,new Sorter() {
            public int compare(Object a,Object b) {
                return a.toString().compareToIgnoreCase(b.toString());
            }
        });
        GridBagLayout layout = (GridBagLayout) getLayout();
        GridBagConstraints cons = new GridBagConstraints();
        cons.insets = new Insets(2,2,2,2);
        // The grid has three columns: the available list at x=0 and the chosen list at x=2 both
        // stretch, while the button column at x=1 keeps its natural size.
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 1.0;
        cons.weighty = 1.0;
        cons.fill = GridBagConstraints.BOTH;
        // this is the list of available actions...
        optionsModel = new DefaultListModel();
        JPanel p = new JPanel(new BorderLayout());
        options = client.createList(p,optionsModel,iAvailableColumns,false);
        options.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                // Skips the intermediate events fired while a selection is still changing, so the
                // button state is set only once the selection settles.
                if (evt.getValueIsAdjusting()) return;
                if (options.getSelectedIndices().length==1)
                    add.setEnabled(true);
                else add.setEnabled(false);
            }
        });
        options.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // locationToIndex gives -1 on an empty list, so a double-click there does nothing
                // instead of calling addItem with no selection.
                if (evt.getClickCount()==2 && options.locationToIndex(evt.getPoint())>=0)
                    addItem();
            }
        });
        options.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        p.setOpaque(false);
        layout.setConstraints(p,cons);
        add(p);
        // Up button...
        up = new JButton(iUp);
        up.setMnemonic('u');
        up.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Only reachable with exactly one selected row that is not the first, because the
                // toolbar selection listener disables this button otherwise; e.g. selected index 2
                // swaps rows 1 and 2 and moves the selection to 1.
                int index = toolbar.getSelectedIndex();
                Object prev = toolbarModel.elementAt(index - 1);
                Object next = toolbarModel.elementAt(index);
                toolbarModel.setElementAt(next,index - 1);
                toolbarModel.setElementAt(prev,index);
                toolbar.setSelectedIndex(index - 1);
                toolbar.ensureIndexIsVisible(index - 1);
            }
        });
        up.setEnabled(false);
        // Down button...
        down = new JButton(iDown);
        down.setMnemonic('d');
        down.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The mirror of Up: the listener enables this only when the selected row is not
                // the last, so index + 1 stays inside the model.
                int index = toolbar.getSelectedIndex();
                Object prev = toolbarModel.elementAt(index);
                Object next = toolbarModel.elementAt(index + 1);
                toolbarModel.setElementAt(next,index);
                toolbarModel.setElementAt(prev,index + 1);
                toolbar.setSelectedIndex(index + 1);
                toolbar.ensureIndexIsVisible(index + 1);
            }
        });
        down.setEnabled(false);
        add = new JButton(iAdd);
        add.setMnemonic('a');
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addItem();
            }
        });
        add.setEnabled(false);
        // Remove button...
        remove = new JButton(iRemove);
        remove.setMnemonic('r');
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeItem();
            }
        });
        remove.setEnabled(false);
        // Those add/remove buttons panel...
        JPanel bb = new JPanel(new GridLayout(4,1,0,5));
        bb.setOpaque(false);
        bb.add(add);
        bb.add(remove);
        bb.add(up);
        bb.add(down);
        cons.gridx = 1;
        cons.weightx = 0.0;
        cons.weighty = 0.0;
        cons.fill = GridBagConstraints.NONE;
        layout.setConstraints(bb,cons);
        add(bb);
        // the toolbar model
        cons.gridx = 2;
        cons.weightx = 1.0;
        cons.weighty = 1.0;
        cons.fill = GridBagConstraints.BOTH;
        toolbarModel = new DefaultListModel();
        // Fills the chosen list in the client's current column order; an order entry that matches
        // no Opt (an excluded field) is skipped. For example, order {3,0} adds the Opt for field 3
        // first and then the one for field 0.
        for (int i = 0; i < client.order.length; ++i)
            for (int j = 0; j < actions.size(); ++j) {
                Opt opt = (Opt) actions.elementAt(j);
                if (opt.index == client.order [i]) {
                    toolbarModel.addElement(opt);
                    break;
                }
            }
        p = new JPanel(new BorderLayout());
        toolbar = client.createList(p,toolbarModel,iSelectedColumns,false);
        toolbar.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                if (evt.getValueIsAdjusting()) return;
                if (toolbar.getSelectedIndices().length == 1) {
                    int index = toolbar.getSelectedIndex();
                    // With 3 rows, selecting row 0 disables Up and selecting row 2 disables Down;
                    // a single middle row enables both.
                    up.setEnabled(index > 0);
                    down.setEnabled(index < toolbarModel.size() - 1);
                    remove.setEnabled(true);
                }
                else {
                    up.setEnabled(false);
                    down.setEnabled(false);
                    remove.setEnabled(false);
                }
            }
        });
        toolbar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2 && toolbar.locationToIndex(evt.getPoint()) >= 0)
                    removeItem();
            }

        });
        toolbar.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        p.setOpaque(false);
        layout.setConstraints(p,cons);
        add(p);
        setOpaque(false);
        // Has to run after the chosen list is filled, because the available list is computed by
        // subtracting it from the master list.
        updateAll();
    }

    /**
     * add currently selected item to the selected items list
     */
    void addItem() {
        // Relies on the add button or a double-click on a row having left exactly one available
        // item selected.
        int index = options.getSelectedIndex();
        Opt opt = (Opt) optionsModel.elementAt(index);
        index = toolbar.getSelectedIndex();
        // With no selection in the chosen list the column goes to the end; otherwise it goes right
        // after the selected row, e.g. selected 1 puts the new column at 2 and selects it.
        if (index < 0) {
            toolbarModel.addElement(opt);
            index = toolbarModel.size() - 1;
        }
        else {
            toolbarModel.insertElementAt(opt,index + 1);
            ++ index;
        }
        toolbar.setSelectedIndex(index);
        toolbar.ensureIndexIsVisible(index);
        updateAll();
    }

    /**
     * remove selected item from the selected items list
     */
    void removeItem() {
        int index = toolbar.getSelectedIndex();
        // Only reached with a selection, since the remove button is disabled otherwise and a
        // double-click needs a row under the pointer.
        Opt opt = (Opt) toolbarModel.getElementAt(index);
        toolbarModel.removeElementAt(index);
        updateAll();
        // updateAll has just put the removed column back into the available list at its sorted
        // position, so it is looked up again there and selected, ready to be added back.
        index = optionsModel.indexOf(opt);
        if (index >= 0) {
            options.setSelectedIndex(index);
            options.ensureIndexIsVisible(index);
        }
    }

    /**
     * remove items available in the "selected actions" list from the "available actions" list
     */
    void updateAll() {
        // Rebuilt from scratch on every call, matching by equals; the nested scan costs master
        // size times chosen size.
        optionsModel.clear();
        for (Iterator it = actions.iterator();it.hasNext();) {
            Opt opt = (Opt) it.next();
            boolean ok = false;
            for (int i = 0; i < toolbarModel.size(); ++i)
                if (opt.equals(toolbarModel.elementAt(i))) {
                    ok = true;
                    break;
                }
            if (!ok) optionsModel.addElement(opt);
        }
    }

    /**
     * apply settings
     */
    public void apply() {
        // The array follows the displayed order of the chosen list, so position i becomes the i-th
        // table column.
        int[] arr = new int[toolbarModel.size()];
        int i = 0;
        for (Enumeration e = toolbarModel.elements();e.hasMoreElements();) {
            Opt opt = (Opt) e.nextElement();
            arr [i++] = opt.index;
        }
        client.resetTable(arr,true);
    }
}
