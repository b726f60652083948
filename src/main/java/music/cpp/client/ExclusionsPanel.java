/*
 * Builds a settings panel with three rows, for adding, analyzing and mixing songs, each with a
 * label, an edit button and a read-only wrapped text area describing one of the client's shared
 * filters (addFilter, processFilter, mixFilter). Each button opens a FiltersDialog on its filter,
 * then rebuilds that row's text from the filter's state once the dialog constructor returns. A
 * filter with zero conditions is shown as the "all songs" text. Otherwise a "don't" prefix is
 * joined to the filter's own description. The constructor fills every text area from the current
 * filters, so the panel reflects them as soon as it is built.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ExclusionsPanel extends JPanel {

    /**
     * Strings are looked up once, at class load; the prefix strings are concatenated directly with
     * a filter description, so any separator must come from the string itself.
     */
    static final String iExclusions = MusicClient.STRINGS.get("IDSTR_EXCLUSIONS");

    static final String iAddExclusions = MusicClient.STRINGS.get("IDSTR_ADD_EXCLUSIONS");

    static final String iAnalyzeExclusions = MusicClient.STRINGS.get("IDSTR_ANALYZE_EXCLUSIONS");

    static final String iMixExclusions = MusicClient.STRINGS.get("IDSTR_MIX_EXCLUSIONS");

    static final String iEditExclusions = MusicClient.STRINGS.get("IDSTR_EDIT_EXCLUSIONS");

    static final String iExclAddAll = MusicClient.STRINGS.get("IDSTR_EXCL_ADD_ALL_SONGS");

    static final String iExclAnalyzeAll = MusicClient.STRINGS.get("IDSTR_EXCL_ANALYZE_ALL_SONGS");

    static final String iExclIncludeAll = MusicClient.STRINGS.get("IDSTR_EXCL_INCLUDE_ALL_SONGS");

    static final String iExclDontAdd = MusicClient.STRINGS.get("IDSTR_EXCL_DONT_ADD_SONGS");

    static final String iExclDontAnalyze = MusicClient.STRINGS.get("IDSTR_EXCL_DONT_ANALYSE_SONGS");

    static final String iExclDontMix = MusicClient.STRINGS.get("IDSTR_EXCL_DONT_MIX_SONGS");

    /**
     * These areas are rewritten by the button listeners after each edit.
     */
    JTextArea addDesc, analyzeDesc, mixDesc;

    JButton editAdd, editAnalyze, editMix;

    /**
     * Holds the three filters the rows describe; the listeners reach it through
     * ExclusionsPanel.this.client.
     */
    MusicClient client;

    public ExclusionsPanel(MusicClient client) {
        super(new BorderLayout());
        this.client = client;
        setOpaque(false);
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagLayout lm = (GridBagLayout) panel.getLayout();
        // One constraints object is reused for every cell, so each row must reset fill, weights,
        // anchor and gridx, or values from the previous cell carry over.
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(5, 5, 0, 5);
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        c.gridx = 0;
        // The label column takes all extra width (weight 1), while the button column keeps weight
        // 0 and stays at its preferred size.
        c.weightx = 1.0;
        c.weighty = 0.0;
        JLabel lblAdd = new JLabel(iAddExclusions);
        lm.setConstraints(lblAdd, c);
        panel.add(lblAdd);

        c.gridx = 1;
        c.weightx = 0.0;

        editAdd = new JButton(iEditExclusions);
        editAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The filter object is passed in and then read back here, so the text reflects
                // whatever state it holds when the dialog constructor returns.
                new FiltersDialog(ExclusionsPanel.this.client, iAddExclusions, ExclusionsPanel.this.client.addFilter, false);
                String desc;
                // Zero conditions means nothing is excluded; otherwise the prefix plus the
                // filter's description is shown.
                if (ExclusionsPanel.this.client.addFilter.nConditions == 0)
                    desc = iExclAddAll;
                else
                    desc = iExclDontAdd + ExclusionsPanel.this.client.addFilter.getDescription();
                setText(addDesc, desc);
            }
        });
        lm.setConstraints(editAdd, c);
        panel.add(editAdd);

        c.gridx = 0;
        c.gridy++;

        // The description spans only column 0, because gridwidth stays at its default of 1;
        // weighty 1 lets the three description rows share any extra height.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // Indents the description 20 pixels under its label; setConstraints stores a copy, so
        // undoing the indent below does not affect this area.
        c.insets.left += 20;
        addDesc = new JTextArea();
        addDesc.setBackground(panel.getBackground());
        addDesc.setFont(lblAdd.getFont());
        addDesc.setEditable(false);
        addDesc.setLineWrap(true);
        addDesc.setWrapStyleWord(true);
        // This local is reused by the analyze and mix rows further down.
        String desc;
        if (client.addFilter.nConditions == 0)
            desc = iExclAddAll;
        else
            desc = iExclDontAdd + client.addFilter.getDescription();
        setText(addDesc, desc);
        lm.setConstraints(addDesc, c);
        panel.add(addDesc);
        c.insets.left -= 20;

        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        c.gridx = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        JLabel lblAnalyze = new JLabel(iAnalyzeExclusions);
        lm.setConstraints(lblAnalyze, c);
        panel.add(lblAnalyze);

        c.gridx = 1;
        c.weightx = 0.0;

        editAnalyze = new JButton(iEditExclusions);
        editAnalyze.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Same pattern as the add row, applied to the client's processFilter.
                new FiltersDialog(ExclusionsPanel.this.client, iAnalyzeExclusions, ExclusionsPanel.this.client.processFilter, false);
                String desc;
                if (ExclusionsPanel.this.client.processFilter.nConditions == 0)
                    desc = iExclAnalyzeAll;
                else
                    desc = iExclDontAnalyze + ExclusionsPanel.this.client.processFilter.getDescription();
                setText(analyzeDesc, desc);
            }
        });
        lm.setConstraints(editAnalyze, c);
        panel.add(editAnalyze);

        c.gridx = 0;
        c.gridy++;

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets.left += 20;
        analyzeDesc = new JTextArea(iExclAnalyzeAll);
        analyzeDesc.setBackground(panel.getBackground());
        analyzeDesc.setFont(lblAnalyze.getFont());
        analyzeDesc.setEditable(false);
        analyzeDesc.setLineWrap(true);
        analyzeDesc.setWrapStyleWord(true);
        // The text passed to the constructor above is replaced here by the filter-based
        // description.
        if (client.processFilter.nConditions == 0)
            desc = iExclAnalyzeAll;
        else
            desc = iExclDontAnalyze + client.processFilter.getDescription();
        setText(analyzeDesc, desc);
        lm.setConstraints(analyzeDesc, c);
        panel.add(analyzeDesc);
        c.insets.left -= 20;

        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        c.gridx = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        JLabel lblMix = new JLabel(iMixExclusions);
        lm.setConstraints(lblMix, c);
        panel.add(lblMix);

        c.gridx = 1;
        c.weightx = 0.0;

        editMix = new JButton(iEditExclusions);
        editMix.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Same pattern again for mixFilter, whose empty case shows the "include all" text.
                new FiltersDialog(ExclusionsPanel.this.client, iMixExclusions, ExclusionsPanel.this.client.mixFilter, false);
                String desc;
                if (ExclusionsPanel.this.client.mixFilter.nConditions == 0)
                    desc = iExclIncludeAll;
                else
                    desc = iExclDontMix + ExclusionsPanel.this.client.mixFilter.getDescription();
                setText(mixDesc, desc);
            }
        });
        lm.setConstraints(editMix, c);
        panel.add(editMix);

        c.gridx = 0;
        c.gridy++;

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets.left += 20;
        mixDesc = new JTextArea();
        mixDesc.setBackground(panel.getBackground());
        mixDesc.setFont(lblMix.getFont());
        mixDesc.setEditable(false);
        mixDesc.setLineWrap(true);
        mixDesc.setWrapStyleWord(true);
        if (client.mixFilter.nConditions == 0)
            desc = iExclIncludeAll;
        else
            desc = iExclDontMix + client.mixFilter.getDescription();
        setText(mixDesc, desc);
        lm.setConstraints(mixDesc, c);
        panel.add(mixDesc);
        c.insets.left -= 20;

        // The grid sits in the centre of this non-opaque BorderLayout panel, so the parent's
        // background shows around it.
        add(BorderLayout.CENTER, panel);
    }

    /**
     * Every description update goes through this one method, including the initial fill and each
     * listener.
     */
    void setText(JTextArea a, String t) {
        a.setText(t);
    }

    void apply() {
    }
}
