package music.cpp.client;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class MusicClient extends JFrame implements ResizableWindow {

	DefaultTreeModel libraryTreeModel;

	JTree libraryTree;

	Engine userEngine;

	static boolean showLists;

	Vector thunks = new Vector();

	public TagWriter getTagWriter(String filePath, boolean isFileName) {
		return NativeEngine.getTagWriter(filePath, isFileName);
	}

	public void deleteTagWriter(TagWriter writer) {
		NativeEngine.deleteTagWriter(writer.getID(), writer.getFormat());
	}

	// Expand whole tree

	private void expandTree(JTree tree) {
		TreeModel model = tree.getModel();
		Object root = model.getRoot();
		if (root == null) {
			return;
		}
		expandTree(tree, model, root, new TreePath(root));
	}

	private void expandTree(JTree tree, TreeModel model, Object parent,
			TreePath parentPath) {
		// Expands each parent before walking its children.
		tree.expandPath(parentPath);
		int n = model.getChildCount(parent);
		for (int i = 0; i < n; i++) {
			Object child = model.getChild(parent, i);
			TreePath childPath = parentPath.pathByAddingChild(child);
			expandTree(tree, model, child, childPath);
		}
	}

	/**
	 * Orders only items of the same kind. Filters and playlists sort by name ignoring case, and
	 * devices sort by manager ID, then by name. Any other pair compares equal.
	 */
	class LibrarySorter implements Sorter {
		public int compare(Object a, Object b) {
			if (a instanceof SongFilter && b instanceof SongFilter) {
				return ((SongFilter) a).getName().compareToIgnoreCase(
						((SongFilter) b).getName());
			} else if (a instanceof UserPlaylist && b instanceof UserPlaylist) {
				return ((UserPlaylist) a).getName().compareToIgnoreCase(
						((UserPlaylist) b).getName());
			} else if (a instanceof DeviceThunk && b instanceof DeviceThunk) {
				DeviceThunk thunkA = (DeviceThunk) a;
				DeviceThunk thunkB = (DeviceThunk) b;
				int managerDiff = thunkA.getDeviceManagerID()
						- thunkB.getDeviceManagerID();

				if (managerDiff == 0) {
					return thunkA.getName().compareToIgnoreCase(
							thunkB.getName());
				} else {
					return managerDiff;
				}
			} else {
				return 0;
			}
		}
	}

	void updateLibrary() {
		updateLibrary(true);
	}

	void updateLibrary(final boolean updateTree) {
		DefaultMutableTreeNode root;
		if (libraryTreeModel == null) {
			root = new DefaultMutableTreeNode("");
			libraryTreeModel = new DefaultTreeModel(root);
		} else {
			// Reuses the existing root so the tree keeps the same model object, and rebuilds only
			// its children.
			root = (DefaultMutableTreeNode) libraryTreeModel.getRoot();
			root.removeAllChildren();
		}

		DefaultMutableTreeNode node = new DefaultMutableTreeNode(
				new LibraryFilter(null));
		root.add(node);

		Vector v = userEngine.getFilters();
		SortableVector sv = new SortableVector(v);
		sv.sort(new LibrarySorter());
		if (sv != null) {
			Iterator iter = sv.iterator();
			while (iter.hasNext()) {
				Object object = iter.next();
				node = new DefaultMutableTreeNode(new LibraryFilter(
						(SongFilter) object));
				root.add(node);
			}
		}

		v = userEngine.getPlaylists();
		sv = new SortableVector(v);
		sv.sort(new LibrarySorter());
		if (sv != null) {
			Iterator iter = sv.iterator();
			while (iter.hasNext()) {
				Object object = iter.next();
				node = new DefaultMutableTreeNode(new LibraryPlaylist(
						(UserPlaylist) object));
				root.add(node);
			}
		}

		// Replaces the stored thunk list with a fresh one on each rebuild.
		thunks = NativeEngine.getThunks();
		sv = new SortableVector(thunks);
		sv.sort(new LibrarySorter());
		Iterator i = sv.iterator();
		while (i.hasNext()) {

			DeviceThunk thunk = (DeviceThunk) i.next();
			// Only active devices with an engine get a node and their own filters and playlists.
			if (!thunk.isActive()) {
				continue;
			}

			Engine engine = thunk.getEngine();

			if (engine == null) {
				continue;
			}

			node = new DefaultMutableTreeNode(new LibraryThunk(thunk));
			root.add(node);

			DefaultMutableTreeNode sub = node;

			v = engine.getFilters();
			sv = new SortableVector(v);
			sv.sort(new LibrarySorter());
			if (sv != null) {
				Iterator iter = sv.iterator();
				while (iter.hasNext()) {
					Object object = iter.next();
					LibraryFilter newFilter = new LibraryFilter(
							(SongFilter) object);
					// Ties the entry to its device so getThunk can return it from a selection.
					newFilter.setThunk(thunk);
					node = new DefaultMutableTreeNode(newFilter);
					sub.add(node);
				}
			}

			v = engine.getPlaylists();
			sv = new SortableVector(v);
			sv.sort(new LibrarySorter());
			if (sv != null) {
				Iterator iter = sv.iterator();
				while (iter.hasNext()) {
					Object object = iter.next();
					LibraryPlaylist newList = new LibraryPlaylist(
							(UserPlaylist) object);
					newList.setThunk(thunk);
					node = new DefaultMutableTreeNode(newList);
					sub.add(node);
				}
			}
		}

		if (libraryTree != null) {
			// Reloads and expands later through invokeSoonest. With updateTree false, it only
			// expands.
			invokeSoonest(new Runnable() {
				public void run() {
					if (updateTree) {
						libraryTreeModel.reload();
					}
					expandTree(libraryTree);
				}
			});
		}
	}

	double showListsPercentage = 0.0;

	JSplitPane split;

	JPanel mainPanel;

	JPanel songsPanel;

	void showLists(boolean state) {
		// Stops a repeated call from removing the songs panel twice or overwriting the saved
		// fraction.
		if (state == showLists) {
			return;
		}
		mainPanel.invalidate();
		if (state) {
			mainPanel.remove(songsPanel);
			split.setBottomComponent(songsPanel);
			// A fraction of 0.0 means the lists were never hidden, so they start at one third.
			if (showListsPercentage == 0.0) {
				split.setDividerLocation(0.333);
			} else {
				split.setDividerLocation(showListsPercentage);
			}
			mainPanel.add("Center", split);
		} else {
			// Stores the divider position as a fraction of the split height, so showing the lists
			// again gives the same proportion. For example, 200 px out of 600 px gives 0.333.
			showListsPercentage = ((double) split.getDividerLocation())
					/ ((double) split.getHeight());
			mainPanel.remove(split);
			split.remove(songsPanel);
			mainPanel.add("Center", songsPanel);
		}
		showLists = state;
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	DeviceThunk getThunk() {
		TreePath selection = libraryTree.getSelectionPath();
		// nothing selected in the library tree
		if (selection == null) {
			return null;
		}
		Object o = selection.getLastPathComponent();
		if (o instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) o;
			o = lastNode.getUserObject();
			if (o instanceof Library) {
				return ((Library) o).getThunk();
			}
		}
		// Also returns null when the selected node holds no Library object.
		return null;
	}

	JButton playlist;

}
