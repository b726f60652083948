/*
 * Radio-button panel for picking the client's shuffle type. The button matching client.shuffleType
 * starts selected, a ButtonGroup keeps at most one selected, and apply writes the selected
 * button's array index back to client.shuffleType.
 */
package music.cpp.client;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ShufflePanel extends JPanel {
	static final String iRandom = MusicClient.STRINGS.get("IDSTR_RANDOM");
	static final String iSmooth = MusicClient.STRINGS.get("IDSTR_SMOOTH");
	static final String iSawtooth = MusicClient.STRINGS.get("IDSTR_SAWTOOTH");
	static final String iJagged = MusicClient.STRINGS.get("IDSTR_JAGGED");

	MusicClient client;
	JRadioButton[] rb;
	int [] id;
	public ShufflePanel(final MusicClient client) {
		super(new BorderLayout());
		this.client = client;

		setOpaque(false);

		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
		left.setOpaque(false);
		// Array order is random, sawtooth, smooth, jagged, while the display order below swaps the
		// middle two. apply stores the array index, so this order must match the SHUFFLE_ constant
		// values.
		rb = new JRadioButton[4];
		rb[0] = new JRadioButton(iRandom, client.shuffleType == MusicClient.SHUFFLE_RANDOM);
		rb[1] = new JRadioButton(iSawtooth, client.shuffleType == MusicClient.SHUFFLE_SAWTOOTH);
		rb[2] = new JRadioButton(iSmooth, client.shuffleType == MusicClient.SHUFFLE_SMOOTH);
		rb[3] = new JRadioButton(iJagged, client.shuffleType == MusicClient.SHUFFLE_JAGGED);
		left.add(rb[0]);
		left.add(rb[2]);
		left.add(rb[1]);
		left.add(rb[3]);
		ButtonGroup bg = new ButtonGroup();
		for(int i = 0; i < rb.length; i++){
			bg.add(rb[i]);
		}
		add("Center", left);
	}
	void apply(){
		for(int i = 0; i < rb.length; i++){
			if (rb[i].isSelected()){
				// If no button is selected, the loop ends without writing and shuffleType keeps
				// its value.
				client.shuffleType = i;
				break;
			}
		}

	}
}
