/*
 * Builds a form that shows the client's mix settings, read from the client when the panel is
 * constructed: the size with its unit, genre preference, variety, genre restriction and a
 * per-artist duplicate limit. Edits stay in the widgets until apply copies them back into the
 * client. reset only refills the widgets with defaults, so apply is also needed for those to take
 * effect. The size field's document listener calls checkReady on every edit.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PlaylistOptions extends JPanel {
static final String iMixSize = MusicClient.STRINGS.get( "IDSTR_MIX_SIZE" );
static final String iTracks = MusicClient.STRINGS.get( "IDSTR_MIX_TRACKS" );
static final String iMinutes = MusicClient.STRINGS.get( "IDSTR_MIX_MINUTES" );
static final String iMegabytes = MusicClient.STRINGS.get( "IDSTR_MIX_MB" );
static final String iStyle = MusicClient.STRINGS.get( "IDSTR_MIX_STYLE" );
static final String iIgnore = MusicClient.STRINGS.get( "IDSTR_MIX_IGNORE" );
static final String iPrefer = MusicClient.STRINGS.get( "IDSTR_MIX_PREFER" );
static final String iVariety = MusicClient.STRINGS.get( "IDSTR_MIX_VARIETY" );
static final String iLow = MusicClient.STRINGS.get( "IDSTR_MIX_LOW" );
static final String iHigh = MusicClient.STRINGS.get( "IDSTR_MIX_HIGH" );
static final String iRestrict = MusicClient.STRINGS.get( "IDSTR_MIX_RESTRICT" );
static final String iReject = MusicClient.STRINGS.get( "IDSTR_MIX_REJECT" );
static final String iRejectSize = MusicClient.STRINGS.get( "IDSTR_MIX_REJECT_SIZE" );
static final String iSetDefaults = MusicClient.STRINGS.get( "IDSTR_SETDEFAULTS" );
static final String iBuyAnySizeMix = MusicClient.STRINGS.get( "IDSTR_BUY_2" );

JButton reset;
JComboBox sizeTypeList;
JComboBox dupList;
JTextField playlistSize;
JTextField restrictArtistDuplicatesField;
CheckBox2 restrict;
CheckBox2 reject;
JSlider genrePreference;
JSlider variety;

MusicClient client;

public PlaylistOptions(MusicClient client) {
    super(new BorderLayout());
    this.client=client;
    setOpaque(false);
    JPanel p=new JPanel(new GridBagLayout());
    p.setOpaque(false);
    GridBagLayout gbl=(GridBagLayout)p.getLayout();
    // One constraints object is reused for every cell. setConstraints stores a copy, so later
    // changes do not touch components already added. Any field not reassigned carries over to all
    // later cells: ipadx 5, top inset 10, and weightx 0.5 from the first label on.
    GridBagConstraints c=new GridBagConstraints();
    c.ipadx=5;
    c.insets=new Insets(10,0,0,0);

    String[] typeStrings={iTracks, iMinutes, iMegabytes};
    sizeTypeList=new JComboBox(typeStrings);
    // Combo index order matches typeStrings: 0 tracks, 1 minutes, 2 megabytes. Any type other than
    // TRACKS or MINUTES shows as megabytes, and apply maps the index back the same way.
    if (this.client.getPlaylistType()==MusicClient.TRACKS) {
    	sizeTypeList.setSelectedIndex(0);
    }
    else if (this.client.getPlaylistType()==MusicClient.MINUTES) {
			sizeTypeList.setSelectedIndex(1);
    }
    else {
			sizeTypeList.setSelectedIndex(2);
    }
    
    JLabel l=new JLabel(iMixSize);
    c.gridx=0;
    c.gridy=0;
    c.weightx=0.5;
    c.fill=GridBagConstraints.HORIZONTAL;
    gbl.setConstraints(l, c);
    p.add(l);

    c.gridx=1;
    c.gridwidth=1;
    c.gridy=0;
    c.anchor=GridBagConstraints.WEST;
    c.fill=GridBagConstraints.HORIZONTAL;
    playlistSize=new JTextField(10);
    playlistSize.setText(String.valueOf(this.client.getPlaylistSize()));
    playlistSize.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent event) {
			  checkReady();
			}

			public void insertUpdate(DocumentEvent event) {
			  checkReady();
			}

			public void removeUpdate(DocumentEvent event) {
			  checkReady();
			}
    });
    gbl.setConstraints(playlistSize, c);
    p.add(playlistSize);

    c.gridx=2;
    c.gridy=0;
    gbl.setConstraints(sizeTypeList, c);
    p.add(sizeTypeList);
    
    // Rows 1 and 3 are headings spanning columns 1 to 3. Rows 2 and 4 put the low-end label in
    // column 0, the slider across columns 1 to 3 and the high-end label in column 4.
    c.gridx=1;
    c.gridy=1;
    c.gridwidth=3;
    c.anchor=GridBagConstraints.PAGE_END;
    c.fill=GridBagConstraints.NONE;
    Label2 label=new Label2(iStyle);
    gbl.setConstraints(label, c);
    p.add(label);
    
    c.gridx=0;
    c.gridy=2;
    c.gridwidth=1;
    c.anchor=GridBagConstraints.CENTER;
    label=new Label2(iIgnore);
    gbl.setConstraints(label, c);
    p.add(label);
    
    c.gridx=1;
    c.gridwidth=3;
    c.fill=GridBagConstraints.BOTH;
    // Genre preference runs from 0 to 200 with ticks every 20; reset sets it to 10.
    genrePreference=new JSlider(0,200,this.client.getGenrePreference());
    genrePreference.setOpaque(false);
    genrePreference.setMajorTickSpacing(20);
    gbl.setConstraints(genrePreference, c);
    p.add(genrePreference);

    c.gridx=4;
    c.gridwidth=1;
    c.anchor=GridBagConstraints.WEST;
    c.fill=GridBagConstraints.NONE;
    label=new Label2(iPrefer);
    gbl.setConstraints(label, c);
    p.add(label);

    c.gridx=1;
    c.gridy=3;
    c.gridwidth=3;
    c.anchor=GridBagConstraints.PAGE_END;
    label=new Label2(iVariety);
    gbl.setConstraints(label, c);
    p.add(label);
    
    c.gridx=0;
    c.gridy=4;
    c.gridwidth=1;
    c.anchor=GridBagConstraints.CENTER;
    label=new Label2(iLow);
    gbl.setConstraints(label, c);
    p.add(label);

    c.gridx=1;
    c.gridwidth=3;
    c.fill=GridBagConstraints.BOTH;
    // Variety runs from 0 to 9; reset sets it to 0.
    variety=new JSlider(0,9,this.client.getVariety());
    variety.setOpaque(false);
    variety.setMajorTickSpacing(1);
    gbl.setConstraints(variety, c);
    p.add(variety);

    c.gridx=4;
    c.gridwidth=1;
    c.anchor=GridBagConstraints.WEST;
    c.fill=GridBagConstraints.NONE;
    label=new Label2(iHigh);
    gbl.setConstraints(label, c);
    p.add(label);

    c.gridx=0;
    c.gridwidth=5;
    c.gridy=5;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
		restrict=new CheckBox2(iRestrict,this.client.getRestrictToGenre());
    gbl.setConstraints(restrict, c);
    p.add(restrict);

    c.gridx=0;
    c.gridwidth=5;
    c.gridy=6;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    reject=new CheckBox2(iReject,this.client.getRestrictArtistCount());
    gbl.setConstraints(reject, c);
    p.add(reject);

    // Row 7 holds the duplicate-artist limit: a label, a count field and its own unit list, laid
    // out like the size row.
    c.gridx=1;
    c.gridwidth=1;
    c.gridy=7;
    label=new Label2(iRejectSize);
    c.fill=GridBagConstraints.HORIZONTAL;
    gbl.setConstraints(label, c);
    p.add(label);

    c.gridx=2;
    c.fill=GridBagConstraints.HORIZONTAL;
    restrictArtistDuplicatesField=new JTextField(10);
    gbl.setConstraints(restrictArtistDuplicatesField, c);
    restrictArtistDuplicatesField.setText(String.valueOf(this.client.getRestrictDuplicateArtistCount()));
    p.add(restrictArtistDuplicatesField);

    dupList=new JComboBox(typeStrings);
    if (this.client.getDupArtistType()==MusicClient.TRACKS) {
    	dupList.setSelectedIndex(0);
    }
    else if (this.client.getDupArtistType()==MusicClient.MINUTES) {
    	dupList.setSelectedIndex(1);
    }
    else {
    	dupList.setSelectedIndex(2);
    }
    c.gridx=3;
    gbl.setConstraints(dupList, c);
    p.add(dupList);
    add(BorderLayout.CENTER, p);

    p=new JPanel();
    p.setOpaque(false);
    reset=new JButton(iSetDefaults);
    reset.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            reset();
        }
    });
    p.add(reset);
    add(BorderLayout.SOUTH, p);
}

/**
 * Defaults are 12 tracks per mix, at most 3 per artist counted in tracks, genre preference 10 and
 * variety 0. The check boxes are left as they are, and nothing reaches the client until apply
 * runs.
 */
void reset() {
  genrePreference.setValue(10);
  variety.setValue(0);
  sizeTypeList.setSelectedIndex(0);
  dupList.setSelectedIndex(0);
  restrictArtistDuplicatesField.setText("3");
  playlistSize.setText("12");
}

/**
 * Units are written first, so they are stored even when a number field cannot be parsed.
 */
boolean apply() {
  int i=sizeTypeList.getSelectedIndex();
  if (i==0) { client.setPlaylistType(MusicClient.TRACKS); }
  else if (i==1) { client.setPlaylistType(MusicClient.MINUTES); }
  else { client.setPlaylistType(MusicClient.MBYTES); }
  
	i=dupList.getSelectedIndex();
  if (i==0) { client.setDupArtistType(MusicClient.TRACKS); }
  else if (i==1) { client.setDupArtistType(MusicClient.MINUTES); }
  else { client.setDupArtistType(MusicClient.MBYTES); }
  
  try {
  	// If the size text is not a number, the exception skips both the size and the duplicate count,
  	// but the slider and check box values after the catch are still applied.
  	int h=Integer.parseInt(playlistSize.getText());
  	// When client.active is false, the size is capped by unit. For example, 120 tracks becomes 75,
  	// a message is shown and the field is rewritten to 75; minutes and megabytes cap at 300.
  	if (!client.active) {
    	// the size limit depends on the unit of the mix size
    	switch(sizeTypeList.getSelectedIndex()) {
    		case 0: if (h>75) { 
    								client.showMessage(iBuyAnySizeMix, true); 
    								h=75; 
    								playlistSize.setText("75"); 
    							}  
								break;
    		case 1: 
    		case 2: if (h>300) { 
    							client.showMessage(iBuyAnySizeMix, true); 
    							h=300; 
    							playlistSize.setText("300"); 
    						} 
								break;
			}
	  }
		client.setPlaylistSize(h);
		// Parsed only after the size is stored, so a bad duplicate count still leaves the new size
		// in place.
		h=Integer.parseInt(restrictArtistDuplicatesField.getText());
  	client.setRestrictDuplicateArtistCount(h);
  }
  catch(NumberFormatException x) {App.logException(x);}
  client.setGenrePreference(genrePreference.getValue());
  client.setVariety(variety.getValue());
  client.setRestrictArtistCount(reject.isSelected());
  client.setRestrictToGenre(restrict.isSelected());
  // Returns true in every case, parse failures included; those are only logged.
  return true;
}

void checkReady() {
  boolean b1=false;
  try {
  	b1=(Integer.parseInt(playlistSize.getText())>0);
  }
  catch (NumberFormatException e) {}
}

}//class
