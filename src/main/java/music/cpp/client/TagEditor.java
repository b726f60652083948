/*
 * Shows a modal dialog for editing the tags of the selected songs' audio files and writing them
 * back to those files. The constructor drops songs whose file is gone, sizes one set of parallel
 * per-song arrays, and calls load to read each file's tags through a TagWriter into those arrays
 * before it builds the track list and the tabbed form. Selecting list rows calls setSelection,
 * which first stores the form into the arrays for the old rows through setValues and then fills or
 * disables the fields for the new rows. apply stores the form once more, writes every differing
 * value back through a fresh TagWriter per file, and asks the client to refresh the songs
 * collected in toRefresh. load and apply share client.progress: each returns at once while it is
 * non-null, and otherwise opens and closes a progress window around its loop.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TagEditor extends JDialog {

	/**
	 * Apply button label: the localized text with '&' replaced by an empty string through
	 * StringUtil.replace.
	 */
	static final String iApply = StringUtil.replace(MusicClient.STRINGS.get("IDSTR_TE_APPLY"), "&", "");
	static final String iMultiSelect = MusicClient.STRINGS.get("IDSTR_TE_MULTISELECT");
	static final String iNoSelect = MusicClient.STRINGS.get("IDSTR_TE_NOSELECT");
	static final String iLoading = MusicClient.STRINGS.get("IDSTR_TE_LOADING");
	static final String iLoadingOf = MusicClient.STRINGS.get("IDSTR_TE_LOADING_OF");
	static final String i1Track = MusicClient.STRINGS.get("IDSTR_TE_TRACK_SINGLE");
	static final String iNTracks = MusicClient.STRINGS.get("IDSTR_TE_TRACK_MULTIPLE");

	static final String iTitle = MusicClient.STRINGS.get("IDSTR_TE_TITLE");
	static final String iTrack = MusicClient.STRINGS.get("IDSTR_TE_TRACK");
	static final String iArtist = MusicClient.STRINGS.get("IDSTR_TE_ARTIST");
	static final String iAlbum = MusicClient.STRINGS.get("IDSTR_TE_ALBUM");
	static final String iGenre = MusicClient.STRINGS.get("IDSTR_TE_GENRE");
	static final String iYear = MusicClient.STRINGS.get("IDSTR_TE_YEAR");
	static final String iComposer = MusicClient.STRINGS.get("IDSTR_TE_COMPOSER");
	static final String iLyricist = MusicClient.STRINGS.get("IDSTR_TE_LYRICIST");
	static final String iOrchestra = MusicClient.STRINGS.get("IDSTR_TE_ORCHESTRA");
	static final String iConductor = MusicClient.STRINGS.get("IDSTR_TE_CONDUCTOR");
	static final String iPublisher = MusicClient.STRINGS.get("IDSTR_TE_PUBLISHER");

	static final String iComments = MusicClient.STRINGS.get("IDSTR_TE_COMMENTS");
	static final String iLyrics = MusicClient.STRINGS.get("IDSTR_TE_LYRICS");
	static final String iTrackInfo = MusicClient.STRINGS.get("IDSTR_TE_TRACK_INFO");
	static final String iExtraInfo = MusicClient.STRINGS.get("IDSTR_TE_ARTIST_INFO");

	static final String iSaving = MusicClient.STRINGS.get("IDSTR_TE_SAVING");
	static final String iSavingOf = MusicClient.STRINGS.get("IDSTR_TE_SAVING_OF");

	static final String iTEAdvanced = MusicClient.STRINGS.get("IDSTR_TE_ADVANCED");
	static final String iTEErrorWriting = MusicClient.STRINGS.get("IDSTR_TE_ERROR_WRITING");

	MusicClient client;
	/**
	 * Songs being edited, limited to those whose file existed when the dialog opened; this order
	 * defines the row index used by tracksModel and by every per-song array.
	 */
	Vector songs;

	/**
	 * Songs whose library entry should be refreshed, added by load when file tags and database
	 * disagree and by apply after a successful save; each add is guarded by contains, so a song
	 * appears once, and the shown code never removes entries.
	 */
	Vector toRefresh = new Vector();

	/**
	 * File of each row, set by load and again at the start of each apply pass.
	 */
	File[] file;

	/**
	 * Tag values per row: filled from the file by load, overwritten from the form by setValues and
	 * written back by apply; load leaves a row untouched when its file gives no TagWriter.
	 */
	String[] title;
	String[] track;
	String[] artist;
	String[] album;
	String[] genre;
	String[] year;
	String[] composer;
	String[] lyricist;
	String[] orchestra;
	String[] conductor;
	String[] publisher;
	String[] comments;
	String[] lyrics;

	/**
	 * True for a row whose file gave no TagWriter during the last load; apply skips such rows.
	 */
	boolean[] readOnly;

	JPanel mainPanel;
	JTabbedPane tab;

	DefaultListModel tracksModel;
	JList tracksList;

	JTextArea info1;
	JTextArea info2;
	JTextArea lyricsField;
	JTextArea commentsField;

	JTextField titleField;
	JTextField trackField;
	JTextField artistField;
	JTextField albumField;
	JTextField genreField;
	JTextField yearField;
	JTextField composerField;
	JTextField lyricistField;
	JTextField orchestraField;
	JTextField conductorField;
	JTextField publisherField;

	JCheckBox artistBox;
	JCheckBox albumBox;
	JCheckBox genreBox;
	JCheckBox yearBox;

	JCheckBox composerBox;
	JCheckBox lyricistBox;
	JCheckBox orchestraBox;
	JCheckBox conductorBox;
	JCheckBox publisherBox;

	JButton advanced;

	JButton ok;
	JButton cancel;
	JButton apply;

	/**
	 * List rows currently shown in the form; null until the first selection event, which tells
	 * setSelection there are no earlier edits to store.
	 */
	int[] selection = null;

	/**
	 * Columns for the multi-selection check boxes on the first and second tab; they hold boxes
	 * only while more than one row is selected.
	 */
	JPanel pb1;
	JPanel pb2;

	/**
	 * Set when load or apply leaves its loop, so that a progress window created later on the event
	 * thread is closed at once instead of shown.
	 */
	boolean finishedLoading = false;
	boolean finishedApply = false;

	public TagEditor(final MusicClient client, final Vector selectedSongs, final boolean autoTag) {
		super(client, MusicClient.STRINGS.get("IDSTR_J_EDIT_TAGS"), true);
		this.client = client;

		// make sure all the songs have an existing File object
		songs = new Vector();
		// A song goes to missing when mp3() is null or names a file that does not exist; the
		// others keep their order in songs.
		Iterator iterator = selectedSongs.iterator();
		Vector missing = new Vector();
		while (iterator.hasNext()) {
			Song song = (Song) iterator.next();
			File file = song.mp3();
			if ((file == null) || !file.exists()) {
				missing.add(song);
			}
			else {
				songs.add(song);
			}
		}
		if (missing.size() > 0) {
			// Only missing songs with a non-null file add a line, so a song with no file still
			// counts toward the singular or plural choice but lists no path; two missing songs,
			// one with no file, give the plural text with one path.
			StringBuffer buffer = new StringBuffer();
			iterator = missing.iterator();
			while (iterator.hasNext()) {
				Song song = (Song) iterator.next();
				File file = song.mp3();
				if (file != null) {
					buffer.append(file.getAbsolutePath() + "\n");
				}
			}
			String message;
			if (missing.size() == 1) {
				message = MusicClient.STRINGS.expand("IDSTR_TE_FILE_MISSING", new String[] { buffer.toString() });
			}
			else {
				message = MusicClient.STRINGS.expand("IDSTR_TE_FILES_MISSING", new String[] { buffer.toString() });
			}
			// On confirmation the missing songs are removed from the library; either way they stay
			// out of this editor.
			if (client.confirm(message)) {
				client.deleteFromLibrary(missing, false);
			}
		}
		// With nothing left to edit the constructor returns before building any component, so the
		// dialog is never packed or shown.
		if (songs.size() == 0) {
			return;
		}

		// Every per-song array must exist, sized to songs, before load writes into it by row
		// index.
		file = new File[songs.size()];
		title = new String[songs.size()];
		track = new String[songs.size()];
		artist = new String[songs.size()];
		album = new String[songs.size()];
		genre = new String[songs.size()];
		year = new String[songs.size()];
		composer = new String[songs.size()];
		lyricist = new String[songs.size()];
		orchestra = new String[songs.size()];
		conductor = new String[songs.size()];
		publisher = new String[songs.size()];
		comments = new String[songs.size()];
		lyrics = new String[songs.size()];

		readOnly = new boolean[songs.size()];

		mainPanel = new JPanel(new BorderLayout(5, 5));

		tracksModel = new DefaultListModel();
		// load(null) appends one file name per song, in songs order, to tracksModel before the
		// JList is built on it, and seeds toRefresh, which decides below whether Apply starts
		// enabled.
		load(null);

		tracksList = new JList(tracksModel) {
			public Dimension getPreferredScrollableViewportSize() {
				return new Dimension(250, 300);
			}
		};
		// Every change of list selection goes through setSelection, which stores the form for the
		// previous rows before it shows the new ones.
		tracksList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				setSelection(tracksList.getSelectedIndices());
			}
		});

		JPanel panel = new JPanel(new BorderLayout());
		panel.add("North", new JLabel(songs.size() == 1 ? i1Track : iNTracks));
		panel.add("Center", new JScrollPane(tracksList));

		mainPanel.add("West", panel);

		tab = new JTabbedPane() {
			public Dimension getPreferredSize() {
				return new Dimension(350, 300);
			}
		};

		JPanel panel1 = new JPanel(new GridBagLayout());
		GridBagLayout layout = (GridBagLayout) panel1.getLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		// Column 0 holds the right-aligned labels at natural size; rows 0 to 5 are title, track,
		// artist, album, genre and year.
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;

		JLabel label = new JLabel(iTitle);
		layout.setConstraints(label, constraints);
		panel1.add(label);

		constraints.gridy++;
		JLabel label1 = new JLabel(iTrack);
		layout.setConstraints(label1, constraints);
		panel1.add(label1);

		constraints.gridy++;
		JLabel label2 = new JLabel(iArtist);
		layout.setConstraints(label2, constraints);
		panel1.add(label2);

		constraints.gridy++;
		JLabel label3 = new JLabel(iAlbum);
		layout.setConstraints(label3, constraints);
		panel1.add(label3);

		constraints.gridy++;
		JLabel label4 = new JLabel(iGenre);
		layout.setConstraints(label4, constraints);
		panel1.add(label4);

		constraints.gridy++;
		JLabel label5 = new JLabel(iYear);
		layout.setConstraints(label5, constraints);
		panel1.add(label5);

		// Column 1 holds the text fields, which take all extra width and line up row by row with
		// the labels.
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		titleField = new JTextField();
		// Any edit in any text field or area enables Apply; the listener reads the apply field
		// when an event fires, so no document event may reach it before apply is assigned.
		DocumentListener fieldListener = new DocumentListener() {
			public void insertUpdate(final DocumentEvent e) {
				apply.setEnabled(true);
			}

			public void removeUpdate(final DocumentEvent e) {
				apply.setEnabled(true);
			}

			public void changedUpdate(final DocumentEvent e) {
				apply.setEnabled(true);
			}
		};
		titleField.getDocument().addDocumentListener(fieldListener);
		layout.setConstraints(titleField, constraints);
		panel1.add(titleField);

		constraints.gridy++;
		trackField = new JTextField();
		trackField.getDocument().addDocumentListener(fieldListener);
		layout.setConstraints(trackField, constraints);
		panel1.add(trackField);

		constraints.gridy++;
		artistField = new JTextField();
		artistField.getDocument().addDocumentListener(fieldListener);
		layout.setConstraints(artistField, constraints);
		panel1.add(artistField);

		constraints.gridy++;
		albumField = new JTextField();
		albumField.getDocument().addDocumentListener(fieldListener);
		layout.setConstraints(albumField, constraints);
		panel1.add(albumField);

		constraints.gridy++;
		genreField = new JTextField();
		genreField.getDocument().addDocumentListener(fieldListener);
		layout.setConstraints(genreField, constraints);
		panel1.add(genreField);

		constraints.gridy++;
		yearField = new JTextField();
		yearField.getDocument().addDocumentListener(fieldListener);
		layout.setConstraints(yearField, constraints);
		panel1.add(yearField);

		// pb1 sits in column 2 from row 2 over 4 rows, so its four stacked boxes line up with the
		// artist, album, genre and year fields in that order.
		constraints.gridx = 2;
		constraints.gridy = 2;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridheight = 4;

		// Width is forced to 40 for preferred and minimum size, so column 2 keeps one width
		// whether the panel holds check boxes or is empty.
		pb1 = new JPanel(new GridLayout(4, 1, 4, 4)) {
			public Dimension getPreferredSize() {
				Dimension dim = super.getPreferredSize();
				dim.width = 40;
				return dim;
			}

			public Dimension getMinimumSize() {
				Dimension dim = super.getMinimumSize();
				dim.width = 40;
				return dim;
			}
		};

		// Each box's action, on checking or unchecking, re-enables its field during a multi-row
		// edit, focuses it, selects its text and enables Apply; from then on setValues copies that
		// field into every selected row.
		artistBox = new JCheckBox();
		artistBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				artistField.setEnabled(true);
				artistField.grabFocus();
				artistField.selectAll();
				apply.setEnabled(true);
			}
		});
		albumBox = new JCheckBox();
		albumBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				albumField.setEnabled(true);
				albumField.grabFocus();
				albumField.selectAll();
				apply.setEnabled(true);
			}
		});
		genreBox = new JCheckBox();
		genreBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				genreField.setEnabled(true);
				genreField.grabFocus();
				genreField.selectAll();
				apply.setEnabled(true);
			}
		});
		yearBox = new JCheckBox();
		yearBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				yearField.setEnabled(true);
				yearField.grabFocus();
				yearField.selectAll();
				apply.setEnabled(true);
			}
		});

		layout.setConstraints(pb1, constraints);
		panel1.add(pb1);

		// info1 spans all three columns in row 6 and takes all extra height; it shows the file
		// path, the no-selection text or the multi-selection text.
		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 3;
		constraints.insets = new Insets(10, 10, 10, 10);
		info1 = new JTextArea();
		info1.setLineWrap(true);
		info1.setWrapStyleWord(true);
		info1.setEditable(false);
		// Label font and background make the read-only area look like a label.
		info1.setFont(label5.getFont());
		info1.setBackground(label5.getBackground());
		layout.setConstraints(info1, constraints);
		panel1.add(info1);

		JPanel panel2 = new JPanel(new GridBagLayout());
		GridBagLayout layout1 = (GridBagLayout) panel2.getLayout();
		GridBagConstraints constraints1 = new GridBagConstraints();

		constraints1.insets = new Insets(2, 2, 2, 2);
		constraints1.anchor = GridBagConstraints.EAST;
		constraints1.fill = GridBagConstraints.NONE;
		constraints1.gridx = 0;
		constraints1.gridy = 0;
		constraints1.weightx = 0;
		constraints1.weighty = 0;

		// The second tab repeats the grid: labels in column 0, fields in column 1, rows 0 to 4 for
		// composer, lyricist, orchestra, conductor and publisher.
		JLabel label6 = new JLabel(iComposer);
		layout1.setConstraints(label6, constraints1);
		panel2.add(label6);

		constraints1.gridy++;
		JLabel label7 = new JLabel(iLyricist);
		layout1.setConstraints(label7, constraints1);
		panel2.add(label7);

		constraints1.gridy++;
		JLabel label8 = new JLabel(iOrchestra);
		layout1.setConstraints(label8, constraints1);
		panel2.add(label8);

		constraints1.gridy++;
		JLabel label9 = new JLabel(iConductor);
		layout1.setConstraints(label9, constraints1);
		panel2.add(label9);

		constraints1.gridy++;
		JLabel label10 = new JLabel(iPublisher);
		layout1.setConstraints(label10, constraints1);
		panel2.add(label10);

		constraints1.gridx = 1;
		constraints1.gridy = 0;
		constraints1.weightx = 1;
		constraints1.fill = GridBagConstraints.HORIZONTAL;

		composerField = new JTextField();
		composerField.getDocument().addDocumentListener(fieldListener);
		layout1.setConstraints(composerField, constraints1);
		panel2.add(composerField);

		constraints1.gridy++;
		lyricistField = new JTextField();
		lyricistField.getDocument().addDocumentListener(fieldListener);
		layout1.setConstraints(lyricistField, constraints1);
		panel2.add(lyricistField);

		constraints1.gridy++;
		orchestraField = new JTextField();
		orchestraField.getDocument().addDocumentListener(fieldListener);
		layout1.setConstraints(orchestraField, constraints1);
		panel2.add(orchestraField);

		constraints1.gridy++;
		conductorField = new JTextField();
		conductorField.getDocument().addDocumentListener(fieldListener);
		layout1.setConstraints(conductorField, constraints1);
		panel2.add(conductorField);

		constraints1.gridy++;
		publisherField = new JTextField();
		publisherField.getDocument().addDocumentListener(fieldListener);
		layout1.setConstraints(publisherField, constraints1);
		panel2.add(publisherField);

		// pb2 starts at row 0 and spans 5 rows, matching the five fields of this tab in order.
		constraints1.gridx = 2;
		constraints1.gridy = 0;
		constraints1.weightx = 0;
		constraints1.fill = GridBagConstraints.BOTH;
		constraints1.gridheight = 5;

		pb2 = new JPanel(new GridLayout(5, 1, 4, 4)) {
			public Dimension getPreferredSize() {
				Dimension dim = super.getPreferredSize();
				dim.width = 40;
				return dim;
			}

			public Dimension getMinimumSize() {
				Dimension dim = super.getMinimumSize();
				dim.width = 40;
				return dim;
			}
		};

		composerBox = new JCheckBox();
		composerBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				composerField.setEnabled(true);
				composerField.grabFocus();
				composerField.selectAll();
				apply.setEnabled(true);
			}
		});
		lyricistBox = new JCheckBox();
		lyricistBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				lyricistField.setEnabled(true);
				lyricistField.grabFocus();
				lyricistField.selectAll();
				apply.setEnabled(true);
			}
		});
		orchestraBox = new JCheckBox();
		orchestraBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				orchestraField.setEnabled(true);
				orchestraField.grabFocus();
				orchestraField.selectAll();
				apply.setEnabled(true);
			}
		});
		conductorBox = new JCheckBox();
		conductorBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				conductorField.setEnabled(true);
				conductorField.grabFocus();
				conductorField.selectAll();
				apply.setEnabled(true);
			}
		});
		publisherBox = new JCheckBox();
		publisherBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				publisherField.setEnabled(true);
				publisherField.grabFocus();
				publisherField.selectAll();
				apply.setEnabled(true);
			}
		});

		layout1.setConstraints(pb2, constraints1);
		panel2.add(pb2);

		constraints1.gridx = 0;
		constraints1.gridy = 5;
		constraints1.weightx = 1;
		constraints1.weighty = 1;
		constraints1.gridheight = 1;
		constraints1.gridwidth = 3;
		constraints1.insets = new Insets(10, 10, 10, 10);
		info2 = new JTextArea();
		info2.setLineWrap(true);
		info2.setWrapStyleWord(true);
		info2.setEditable(false);
		info2.setFont(label10.getFont());
		info2.setBackground(label10.getBackground());
		layout1.setConstraints(info2, constraints1);
		panel2.add(info2);

		JPanel panel3 = new JPanel(new BorderLayout());
		// Comments and lyrics have no check box, so a multi-row selection never enables them and
		// setValues leaves those values per song.
		commentsField = new JTextArea();
		commentsField.getDocument().addDocumentListener(fieldListener);
		panel3.add("Center", new JScrollPane(commentsField));

		JPanel panel4 = new JPanel(new BorderLayout());
		lyricsField = new JTextArea();
		lyricsField.getDocument().addDocumentListener(fieldListener);
		panel4.add("Center", new JScrollPane(lyricsField));

		// setSelection relies on this order: index 0 is the tab holding pb1 and index 1 the tab
		// holding pb2.
		tab.addTab(iTrackInfo, panel1);
		tab.addTab(iExtraInfo, panel2);
		tab.addTab(iComments, panel3);
		tab.addTab(iLyrics, panel4);

		mainPanel.add("Center", tab);

		JPanel panel5 = new JPanel();

		advanced = new JButton(iTEAdvanced);
		advanced.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Opens the automatic tagging dialog for every song in this editor, with this
				// editor as owner.
				new AutomaticTagsDialog(client, TagEditor.this, client.getViewEngine(), songs, AutomaticTagsDialog.FIX_TAGS);
			}
		});
		panel5.add(advanced);

		panel5.add(new JPanel() {
			public Dimension getPreferredSize() {
				return new Dimension(100, 1);
			}
		});

		ok = new JButton(MusicClient.iOK);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// OK calls apply only while the Apply button is enabled; hiding the modal dialog
				// ends the blocking setVisible(true) at the end of the constructor.
				if (apply.isEnabled()) {
					apply();
				}
				setVisible(false);
			}
		});
		panel5.add(ok);

		cancel = new JButton(MusicClient.iCancel);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Cancel hides without calling apply, so edits held in the form and the arrays are
				// not written to any file.
				setVisible(false);
			}
		});
		panel5.add(cancel);

		apply = new JButton(iApply);
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				apply();
				// Apply stays disabled after a write until the next edit or check-box action.
				apply.setEnabled(false);
			}
		});
		// Apply starts enabled when load found at least one song whose file tags differ from the
		// database.
		apply.setEnabled(toRefresh.size() > 0);
		panel5.add(apply);

		mainPanel.add("South", panel5);

		// Selecting every row runs the selection listener and setSelection; this has to come after
		// apply is created, because filling the fields for a single song goes through the document
		// listener that calls apply.setEnabled.
		if (tracksModel.size() > 0) {
			tracksList.setSelectionInterval(0, tracksModel.size() - 1);
		}

		getContentPane().add(mainPanel);
		pack();

		if (autoTag) {
			// deferred so the dialog opens once this modal editor is showing
			new Thread() {
				public void run() {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							new AutomaticTagsDialog(client, TagEditor.this, client.getViewEngine(), songs, AutomaticTagsDialog.FIX_TAGS);
						}
					});
				}
			}.start();
		}

		// The dialog is modal, so setVisible(true) blocks here until OK or Cancel hides it.
		setLocationRelativeTo(client);
		setVisible(true);
	}

	/**
	 * Reads the tags of the files in subset, or of every song when subset is null, into the
	 * per-song arrays and queues songs whose tags disagree with the database. A null subset also
	 * appends each file name to tracksModel, so a full load belongs only on an empty model.
	 * Nothing happens while another progress window is registered on the client.
	 */
	void load(final Vector subset) {
		if (client.progress != null) {
			return;
		}
		finishedLoading = false;
		// The progress window is created on the event thread by a runnable posted from a helper
		// thread; if the loop has already finished when that runnable runs, finishedLoading makes
		// it close the window instead of showing it.
		new Thread() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						client.progress = new SongLoadingProgress(client, iLoading, 0);
						client.progress.internalTotal = songs.size();
						if (finishedLoading) {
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
		try {
			Song song;
			Iterator iterator;
			// For a full load i counts rows in songs order; for a subset it is replaced on each
			// pass by the song's row, so the trailing i++ only matters for the full load.
			int i = 0;
			if (subset == null) {
				iterator = songs.iterator();
			}
			else {
				iterator = subset.iterator();
			}
			while (iterator.hasNext()) {
				song = (Song) iterator.next();
				// All per-song arrays are indexed by the song's list row, the order of songs.
				if (subset != null) {
					i = songs.indexOf(song);
				}
				// getName and getAbsolutePath below need a non-null file; the constructor kept
				// only songs whose mp3() was non-null and existed.
				file[i] = song.mp3();
				if (subset == null) {
					tracksModel.addElement(file[i].getName());
				}
				// A null TagWriter marks the row read-only and leaves its tag values and the
				// progress count as they were.
				TagWriter tagWriter = client.getTagWriter(file[i].getAbsolutePath(), false);
				if (tagWriter == null) {
					readOnly[i] = true;
				}
				else {
					readOnly[i] = false;
					title[i] = tagWriter.getName();
					track[i] = tagWriter.getTrackString();
					artist[i] = tagWriter.getArtist();
					album[i] = tagWriter.getAlbum();
					genre[i] = tagWriter.getGenre();
					year[i] = tagWriter.getYearString();
					composer[i] = tagWriter.getComposer();
					lyricist[i] = tagWriter.getLyricist();
					orchestra[i] = tagWriter.getOrchestra();
					conductor[i] = tagWriter.getConductor();
					publisher[i] = tagWriter.getPublisher();
					comments[i] = tagWriter.getComments();
					lyrics[i] = tagWriter.getLyrics();
					// The writer is released right after reading; apply opens a new one per file.
					client.deleteTagWriter(tagWriter);
					if (client.progress != null) {
						// Progress shows the row as a 1-based count out of all songs: row index 2
						// of 10 songs appears as 3 of 10.
						client.progress.update(iLoadingOf, i + 1, songs.size());
					}
					// Track number is the integer formed by the leading digits of the track text:
					// "7/12" gives 7, while text starting with a non-digit gives an empty string
					// whose parse fails and leaves 0.
					int trackNumber = 0;
					if (track[i] != null) {
						StringBuffer buffer = new StringBuffer();
						for (int c = 0; c < track[i].length(); c++) {
							char ch = track[i].charAt(c);
							if (!Character.isDigit(ch)) {
								break;
							}
							buffer.append(ch);
						}
						try {
							trackNumber = Integer.parseInt(buffer.toString());
						}
						catch (final NumberFormatException nfe) {
						}
					}
					// Year is parsed the same way: "1999-05-01" gives 1999, and a null or
					// non-numeric year stays 0.
					int yearNumber = 0;
					if (year[i] != null) {
						StringBuffer buffer = new StringBuffer();
						for (int c = 0; c < year[i].length(); c++) {
							char ch = year[i].charAt(c);
							if (!Character.isDigit(ch)) {
								break;
							}
							buffer.append(ch);
						}
						try {
							yearNumber = Integer.parseInt(buffer.toString());
						}
						catch (final NumberFormatException nfe) {
						}
					}

					// check if there are differences between the tags and the database
					if (client.tagsDiffer(song, MusicClient.TITLE, title[i], song.name()) ||
					    client.tagsDiffer(song, MusicClient.ARTIST, artist[i], song.artist() != null ? song.artist().name() : "") ||
					    client.tagsDiffer(song, MusicClient.ALBUM, album[i], song.album() != null ? song.album().name() : "") ||
					    client.tagsDiffer(song, MusicClient.GENRE, genre[i], song.genre() != null ? song.genre().name() : "") ||
					    client.tagsDiffer(song, MusicClient.COMPOSER, composer[i], song.composer() != null ? song.composer().name() : "") ||
					    client.tagsDiffer(song, MusicClient.LYRICIST, lyricist[i], song.lyricist() != null ? song.lyricist().name() : "") ||
					    client.tagsDiffer(song, MusicClient.ORCHESTRA, orchestra[i], song.orchestra() != null ? song.orchestra().name() : "") ||
					    client.tagsDiffer(song, MusicClient.CONDUCTOR, conductor[i], song.conductor() != null ? song.conductor().name() : "") ||
					    client.tagsDiffer(song, MusicClient.PUBLISHER, publisher[i], song.publisher() != null ? song.publisher() : "") ||
					    (trackNumber != song.track()) ||
					    (yearNumber != song.year())) {
						// Any name comparison for which client.tagsDiffer returns true, or a track
						// or year number unequal to the song's stored one, queues the song once; a
						// missing artist, album or other entry on the song is passed as an empty
						// string, and track "07" parses to 7 and matches a stored 7.
						if (!toRefresh.contains(song)) {
							toRefresh.add(song);
						}
					}
				}
				i++;
			}
		}
		finally {
			// Being in finally, the flag and the posted close also happen when reading a file
			// throws.
			finishedLoading = true;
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
	}

	/**
	 * Reloads the given songs from their files and redisplays the current selection. The selection
	 * is copied and the field set to null before setSelection, so setSelection skips setValues,
	 * which would otherwise write the old form text over the values just loaded.
	 */
	void refresh(final Vector subset) {
		load(subset);
		int[] copy = null;
		if (selection != null) {
			copy = new int[selection.length];
			for (int i = 0; i < copy.length; i++) {
				copy[i] = selection[i];
			}
			selection = null;
			setSelection(copy);
		}
	}

	/**
	 * Switches the form to the given list rows after storing the form for the previous rows
	 * through setValues. Zero rows clear and disable every field; one row enables every field and
	 * fills it from that row's arrays with its path as info; several rows disable every field and
	 * show the check boxes.
	 */
	void setSelection(final int[] selection) {
		if (this.selection != null) {
			setValues();
		}
		this.selection = selection;
		// Only the panel on the visible tab is invalidated and later revalidated; both are emptied
		// first, so they hold check boxes only in the multi-row case.
		if (tab.getSelectedIndex() == 0) {
			pb1.invalidate();
		}
		else if (tab.getSelectedIndex() == 1) {
			pb2.invalidate();
		}
		pb1.removeAll();
		pb2.removeAll();
		if (selection.length == 0) {
			info1.setText(iNoSelect);
			info2.setText(iNoSelect);
			titleField.setEnabled(false);
			trackField.setEnabled(false);
			artistField.setEnabled(false);
			albumField.setEnabled(false);
			genreField.setEnabled(false);
			yearField.setEnabled(false);
			composerField.setEnabled(false);
			lyricistField.setEnabled(false);
			orchestraField.setEnabled(false);
			conductorField.setEnabled(false);
			publisherField.setEnabled(false);
			commentsField.setEnabled(false);
			lyricsField.setEnabled(false);
			titleField.setText("");
			trackField.setText("");
			artistField.setText("");
			albumField.setText("");
			genreField.setText("");
			yearField.setText("");
			composerField.setText("");
			lyricistField.setText("");
			orchestraField.setText("");
			conductorField.setText("");
			publisherField.setText("");
			commentsField.setText("");
			lyricsField.setText("");
		}
		else if (selection.length == 1) {
			// Both tabs show the same path text for the single row.
			info1.setText(MusicClient.STRINGS.expand("IDSTR_TE_PATH", new String[] { file[selection[0]].getAbsolutePath() }));
			info2.setText(MusicClient.STRINGS.expand("IDSTR_TE_PATH", new String[] { file[selection[0]].getAbsolutePath() }));
			titleField.setEnabled(true);
			trackField.setEnabled(true);
			artistField.setEnabled(true);
			albumField.setEnabled(true);
			genreField.setEnabled(true);
			yearField.setEnabled(true);
			composerField.setEnabled(true);
			lyricistField.setEnabled(true);
			orchestraField.setEnabled(true);
			conductorField.setEnabled(true);
			publisherField.setEnabled(true);
			commentsField.setEnabled(true);
			lyricsField.setEnabled(true);
			// Setting the text goes through the shared document listener, so filling the form can
			// enable Apply without a user edit.
			titleField.setText(title[selection[0]]);
			trackField.setText(track[selection[0]]);
			artistField.setText(artist[selection[0]]);
			albumField.setText(album[selection[0]]);
			genreField.setText(genre[selection[0]]);
			yearField.setText(year[selection[0]]);
			composerField.setText(composer[selection[0]]);
			lyricistField.setText(lyricist[selection[0]]);
			orchestraField.setText(orchestra[selection[0]]);
			conductorField.setText(conductor[selection[0]]);
			publisherField.setText(publisher[selection[0]]);
			commentsField.setText(comments[selection[0]]);
			lyricsField.setText(lyrics[selection[0]]);
			// The caret goes to the start so long values show their beginning.
			titleField.setCaretPosition(0);
			trackField.setCaretPosition(0);
			artistField.setCaretPosition(0);
			albumField.setCaretPosition(0);
			genreField.setCaretPosition(0);
			yearField.setCaretPosition(0);
			composerField.setCaretPosition(0);
			lyricistField.setCaretPosition(0);
			orchestraField.setCaretPosition(0);
			conductorField.setCaretPosition(0);
			publisherField.setCaretPosition(0);
			commentsField.setCaretPosition(0);
			lyricsField.setCaretPosition(0);
		}
		else if (selection.length > 1) {
			// With several tracks, every field is disabled, so setValues leaves each song's own
			// value alone. The check boxes re-enable artist, album, genre, year, composer,
			// lyricist, orchestra, conductor or publisher. Every enabled field is then copied into
			// all selected songs.
			info1.setText(iMultiSelect);
			info2.setText(iMultiSelect);
			titleField.setEnabled(false);
			trackField.setEnabled(false);
			artistField.setEnabled(false);
			albumField.setEnabled(false);
			genreField.setEnabled(false);
			yearField.setEnabled(false);
			composerField.setEnabled(false);
			lyricistField.setEnabled(false);
			orchestraField.setEnabled(false);
			conductorField.setEnabled(false);
			publisherField.setEnabled(false);
			commentsField.setEnabled(false);
			lyricsField.setEnabled(false);
			pb1.add(artistBox);
			pb1.add(albumBox);
			pb1.add(genreBox);
			pb1.add(yearBox);
			pb2.add(composerBox);
			pb2.add(lyricistBox);
			pb2.add(orchestraBox);
			pb2.add(conductorBox);
			pb2.add(publisherBox);
		}
		if (tab.getSelectedIndex() == 0) {
			pb1.revalidate();
			pb1.repaint();
		}
		else if (tab.getSelectedIndex() == 1) {
			pb2.revalidate();
			pb2.repaint();
		}
	}

	/**
	 * Copies each enabled field's text into the arrays for every selected row, leaving the arrays
	 * alone for disabled fields. With rows 1 and 4 selected and only the album box used, album[1]
	 * and album[4] get the album text and nothing else changes. Returns at once with no selection.
	 */
	void setValues() {
		if ((selection == null) || (selection.length == 0)) {
			return;
		}
		for (int i = 0; i < selection.length; i++) {
			int i1 = selection[i];
			if (titleField.isEnabled()) {
				title[i1] = titleField.getText();
			}
			if (trackField.isEnabled()) {
				track[i1] = trackField.getText();
			}
			if (artistField.isEnabled()) {
				artist[i1] = artistField.getText();
			}
			if (albumField.isEnabled()) {
				album[i1] = albumField.getText();
			}
			if (genreField.isEnabled()) {
				genre[i1] = genreField.getText();
			}
			if (yearField.isEnabled()) {
				year[i1] = yearField.getText();
			}
			if (composerField.isEnabled()) {
				composer[i1] = composerField.getText();
			}
			if (lyricistField.isEnabled()) {
				lyricist[i1] = lyricistField.getText();
			}
			if (orchestraField.isEnabled()) {
				orchestra[i1] = orchestraField.getText();
			}
			if (conductorField.isEnabled()) {
				conductor[i1] = conductorField.getText();
			}
			if (publisherField.isEnabled()) {
				publisher[i1] = publisherField.getText();
			}
			if (commentsField.isEnabled()) {
				comments[i1] = commentsField.getText();
			}
			if (lyricsField.isEnabled()) {
				lyrics[i1] = lyricsField.getText();
			}
		}
	}

	/**
	 * Writes the form's values to the files and refreshes changed songs. Returns at once while a
	 * progress window is registered; otherwise stores the form into the arrays and, for each
	 * writable row, compares every tag value with the file's current one and sets only those that
	 * differ.
	 */
	void apply() {
		if (client.progress != null) {
			return;
		}
		Vector failed = new Vector();
		setValues();
		finishedApply = false;
		// Same progress handshake as in load, with finishedApply as the flag.
		new Thread() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						client.progress = new SongLoadingProgress(client, iSaving, 0);
						client.progress.internalTotal = songs.size();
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
		try {
			Song song;
			int i = 0;
			Iterator iterator = songs.iterator();
			while (iterator.hasNext()) {
				song = (Song) iterator.next();
				// The file is taken from the song again on each pass before the writer is opened.
				file[i] = song.mp3();
				TagWriter tagWriter = client.getTagWriter(file[i].getAbsolutePath(), false);
				// Rows with no writer now, or marked read-only during load, are skipped along with
				// their progress update.
				if ((tagWriter != null) && !readOnly[i]) {
					boolean changed = false;
					if (!StringUtil.equals(title[i], tagWriter.getName())) {
						if (tagWriter.setName(title[i])) {
							changed = true;
						}
					}
					if (!StringUtil.equals(track[i], tagWriter.getTrackString())) {
						if (tagWriter.setTrack(track[i])) {
							changed = true;
						}
					}
					if (!StringUtil.equals(artist[i], tagWriter.getArtist())) {
						// Before the artist, album or genre tag is set, the client receives the
						// old value from the file and the new one.
						client.checkForArtistUpdate(tagWriter.getArtist(), artist[i]);
						if (tagWriter.setArtist(artist[i])) {
							changed = true;
						}
					}
					if (!StringUtil.equals(album[i], tagWriter.getAlbum())) {
						client.checkForAlbumUpdate(tagWriter.getAlbum(), album[i]);
						if (tagWriter.setAlbum(album[i])) {
							changed = true;
						}
					}
					if (!StringUtil.equals(genre[i], tagWriter.getGenre())) {
						client.checkForGenreUpdate(tagWriter.getGenre(), genre[i]);
						if (tagWriter.setGenre(genre[i])) {
							changed = true;
						}
					}
					if (!StringUtil.equals(year[i], tagWriter.getYearString())) {
						if (tagWriter.setYear(year[i])) {
							changed = true;
						}
					}
					if (!StringUtil.equals(composer[i], tagWriter.getComposer())) {
						if (tagWriter.setComposer(composer[i])) {
							changed = true;
						}
					}
					if (!StringUtil.equals(lyricist[i], tagWriter.getLyricist())) {
						if (tagWriter.setLyricist(lyricist[i])) {
							changed = true;
						}
					}
					if (!StringUtil.equals(orchestra[i], tagWriter.getOrchestra())) {
						if (tagWriter.setOrchestra(orchestra[i])) {
							changed = true;
						}
					}
					if (!StringUtil.equals(conductor[i], tagWriter.getConductor())) {
						if (tagWriter.setConductor(conductor[i])) {
							changed = true;
						}
					}
					if (!StringUtil.equals(publisher[i], tagWriter.getPublisher())) {
						if (tagWriter.setPublisher(publisher[i])) {
							changed = true;
						}
					}
					if (!StringUtil.equals(comments[i], tagWriter.getComments())) {
						if (tagWriter.setComments(comments[i])) {
							changed = true;
						}
					}
					if (!StringUtil.equals(lyrics[i], tagWriter.getLyrics())) {
						if (tagWriter.setLyrics(lyrics[i])) {
							changed = true;
						}
					}
					// A save happens only if at least one setter returned true; the song is locked
					// while saving and unlocked in finally, even when the save throws.
					if (changed) {
						try {
							song.setLocked(true);
							// A true result queues the song for refresh; a false result or any
							// Throwable, which is logged, puts it in failed once.
							if (tagWriter.saveChanges(client.isPreserveTimestamp())) {
								if (!toRefresh.contains(song)) {
									toRefresh.add(song);
								}
							}
							else {
								if (!failed.contains(song)) {
									failed.add(song);
								}
							}
						}
						catch (final Throwable err) {
							App.logException(err);
							if (!failed.contains(song)) {
								failed.add(song);
							}
						}
						finally {
							song.setLocked(false);
						}
					}
					// The writer is released whether or not anything was written.
					client.deleteTagWriter(tagWriter);
					if (client.progress != null) {
						client.progress.update(iSavingOf, i + 1, songs.size());
					}
				}
				i++;
			}
		}
		finally {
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
		// Every failed file is listed by absolute path, one per line, after the error text in a
		// single message.
		if (failed.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			Iterator iterator = failed.iterator();
			while (iterator.hasNext()) {
				Song song = (Song) iterator.next();
				buffer.append(song.mp3().getAbsolutePath() + "\n");
			}
			client.showMessage(iTEErrorWriting + "\n" + buffer.toString());
		}
		// This local array shadows the songs field and holds every song in toRefresh, including
		// those queued by load, all of which go to client.refresh.
		if (toRefresh.size() > 0) {
			Song[] songs = new Song[toRefresh.size()];
			for (int i = 0; i < songs.length; i++) {
				songs[i] = (Song) toRefresh.elementAt(i);
			}
			client.refresh(songs);
		}
	}

}
