/*
 * Shows a modal preferences window with a list of sections on the left and the chosen section's
 * panel on the right. All eight section panels are built up front and swapped into one fixed-size
 * holder when the list selection changes, so edits in one section survive a switch to another. OK
 * calls apply on every panel and hides the window, while Cancel and closing the window do not
 * apply anything. All three paths re-enable the client's menus. Because the dialog is modal and is
 * shown at the end of the constructor, the constructor returns only once the window is hidden.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConfigDialog extends JDialog {
  static final String iApplications = MusicClient.STRINGS.get("IDSTR_J_APPLICATIONS");
  static final String iExclusions = MusicClient.STRINGS.get("IDSTR_EXCLUSIONS");
  static final String iGeneralOptions = MusicClient.STRINGS.get("IDSTR_GENERALOPTIONS");
  static final String iMixOptions = MusicClient.STRINGS.get("IDSTR_MIXOPTIONS");
  static final String iPlaylistView = MusicClient.STRINGS.get("IDSTR_PLAYLISTVIEW");
  static final String iServerOptions = MusicClient.STRINGS.get("IDSTR_SERVEROPTIONS");
  static final String iServices = MusicClient.STRINGS.get("IDSTR_SERVICES");
  static final String iShuffle = MusicClient.STRINGS.get("IDSTR_SHUFFLE");

  MusicClient client;
  ApplicationsPanel applicationsPanel;
  ExclusionsPanel exclusionsPanel;
  GeneralOptions generalOptions;
  PlaylistOptions mixOptions;
  TableConfigurationPanel playlistView;
  LibraryOptions serverPanel;
  ServicesPanel servicesPanel;
  ShufflePanel shufflePanel;

  /**
   * Index of the section shown on opening. It is static, so the last section viewed is shown again
   * the next time the dialog is built; it starts at 3, mix options.
   */
  static int defaultTab = 3;

  public ConfigDialog(MusicClient client) {
    super(client, MusicClient.STRINGS.get("IDSTR_J_PREFRENCES"), true);
    this.client = client;
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        ConfigDialog.this.client.enableMenus(true);
      }
    });
    applicationsPanel = new ApplicationsPanel();
    mixOptions = new PlaylistOptions(this.client); //for mix options
    playlistView = new TableConfigurationPanel(this.client); //for playlistView
    serverPanel = new LibraryOptions(this.client); //for server options
    generalOptions = new GeneralOptions(this.client); //for general options
    servicesPanel = new ServicesPanel(this.client); //for services
    shufflePanel = new ShufflePanel(this.client); //for shuffle options
    exclusionsPanel = new ExclusionsPanel(this.client); //for exclusions

    JPanel main = new JPanel(new BorderLayout(5, 5));
    final JPanel pp = new JPanel(new BorderLayout()) {
      public Dimension getPreferredSize() {
        return new Dimension(500, 300);
      }
    };
    pp.setBorder(new BevelBorder(BevelBorder.RAISED));
    main.add(BorderLayout.CENTER, pp);

    // The order of these names must match the case numbers in the selection listener, because the
    // list index alone picks the panel.
    DefaultListModel model = new DefaultListModel();
    model.addElement(iApplications);
    model.addElement(iExclusions);
    model.addElement(iGeneralOptions);
    model.addElement(iMixOptions);
    model.addElement(iPlaylistView);
    model.addElement(iServerOptions);
    model.addElement(iServices);
    model.addElement(iShuffle);
    final JList list = new JList(model) {
      public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(150, 300);
      }
    };
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        pp.invalidate();
        pp.removeAll();
        // A cleared selection gives -1; it and any index past the eight sections fall back to 2,
        // general options, while the list itself stays unselected.
        defaultTab = list.getSelectedIndex();
        if (defaultTab < 0 || defaultTab > 7)
          defaultTab = 2;
        switch (defaultTab) {
          case 0:
            pp.add(applicationsPanel);
            break;
          case 1:
            pp.add(exclusionsPanel);
            break;
          case 2:
            pp.add(generalOptions);
            break;
          case 3:
            pp.add(mixOptions);
            break;
          case 4:
            pp.add(playlistView);
            break;
          case 5:
            pp.add(serverPanel);
            break;
          case 6:
            pp.add(servicesPanel);
            break;
          case 7:
            pp.add(shufflePanel);
            break;
        }
        // Children were swapped on a possibly visible container, so it must be laid out and
        // painted again to show the new panel.
        pp.revalidate();
        pp.repaint();
      }
    });
    main.add(BorderLayout.WEST, new JScrollPane(list));
    // Setting the selection runs the listener, so the remembered section is already in the holder
    // before pack sizes the window.
    list.setSelectedIndex(defaultTab);

    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton(MusicClient.iOK);
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Every panel applies, not only the visible one, so changes made in other sections before
        // pressing OK are kept.
        applicationsPanel.apply();
        mixOptions.apply();
        playlistView.apply();
        serverPanel.apply();
        generalOptions.apply();
        servicesPanel.apply();
        shufflePanel.apply();
        exclusionsPanel.apply();
        setVisible(false);
        ConfigDialog.this.client.enableMenus(true);
      }
    });
    buttonPanel.add(okButton);
    JButton cancelButton = new JButton(MusicClient.iCancel);
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
        ConfigDialog.this.client.enableMenus(true);
      }
    });
    buttonPanel.add(cancelButton);
    main.add(BorderLayout.SOUTH, buttonPanel);

    getContentPane().add(main);
    pack();
    setLocationRelativeTo(this.client);
    setResizable(false);
    // Blocks here while the modal dialog is open.
    setVisible(true);
  }
}
