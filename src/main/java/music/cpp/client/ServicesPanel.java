/*
 * Swing panel for configuring and toggling the client's MM server: a port field, one checkbox per
 * entry of client.servers, a start/stop button and a button that opens the server's root page in a
 * browser. Edits reach the client through apply, which runs only when starting. While the server
 * runs, the port field and checkboxes stay disabled. The start button's label and the show
 * button's enabled state follow isMMServerRunning.
 */
package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ServicesPanel extends JPanel {
	static final String iServicesPort = MusicClient.STRINGS.get("IDSTR_SERVICES_PORT");
	static final String iEnabledServices = MusicClient.STRINGS.get("IDSTR_ENABLED_SERVICES");
	static final String iServicesStop = MusicClient.STRINGS.get("IDSTR_SERVICES_STOP");
	static final String iServicesStart = MusicClient.STRINGS.get("IDSTR_SERVICES_START");
	static final String iUnableStartServer = MusicClient.STRINGS.get("IDSTR_UNABLE_START_SERVER");
	static final String iServicesShow = MusicClient.STRINGS.get("IDSTR_SERVICES_SHOW");

	MusicClient client;
	JCheckBox [] cb;
	JTextField port;
	JButton start;
	JButton show;
	public ServicesPanel(final MusicClient client) {
		super(new BorderLayout());
		this.client = client;

		JPanel settingsPanel = new JPanel();
		settingsPanel.setLayout(new GridBagLayout());
		GridBagLayout layout = (GridBagLayout)settingsPanel.getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1,5,1,5);
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;c.gridy = 0;
		JLabel l = new JLabel(iServicesPort);
		layout.setConstraints(l, c);
		settingsPanel.add(l);
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		// The anonymous subclass paints the field with the system control and inactive-text colors
		// whenever it is disabled, so a locked port reads as inactive.
		port = new JTextField(String.valueOf(client.mmServerPort)) {
			public Color getBackground() {
				return isEnabled() ? super.getBackground() : SystemColor.control;
			}
			public Color getForeground() {
				return isEnabled() ? super.getForeground() : SystemColor.textInactiveText;
			}
		};
		layout.setConstraints(port, c);
		settingsPanel.add(port);
		// Inputs start locked if the server is already running when the panel is built, matching
		// the Stop label chosen below.
		port.setEnabled(!client.isMMServerRunning());

		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 2;
		c.gridx = 0;c.gridy++;
		// The extra 20 pixels of top inset set the services heading apart from the port row. They
		// are removed right after so the checkbox rows stay tight.
		c.insets.top += 20;
		l = new JLabel(iEnabledServices);
		layout.setConstraints(l, c);
		settingsPanel.add(l);
		c.insets.top -= 20;
		// Checkbox i mirrors element i of client.servers, the pairing apply depends on; the
		// servers' order and count are read once here.
		cb = new JCheckBox[client.servers.size()];
		for(int i = 0; i < client.servers.size(); i++){
			c.gridy++;
			ServerImplementation si = (ServerImplementation)client.servers.elementAt(i);
			cb[i] = new JCheckBox(si.getName(), si.isActive());
			layout.setConstraints(cb[i], c);
			settingsPanel.add(cb[i]);
			cb[i].setEnabled(!client.isMMServerRunning());
		}

		c.gridy++;
		c.anchor = GridBagConstraints.CENTER;
		JPanel buttonsPanel = new JPanel();
		start = new JButton(client.isMMServerRunning() ? iServicesStop : iServicesStart);
		start.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if (!client.isMMServerRunning()){
					// apply runs first so the port and checkbox choices reach the client and the
					// native flags before the server starts.
					apply();
					client.startMMServer();
					// Polls up to 10 times, 100 ms apart, so it waits about one second at most;
					// the sleep runs on the Swing event thread, so the window does not repaint
					// meanwhile.
					for(int i = 0; i < 10 && !client.isMMServerRunning(); i++){
						try{
							Thread.sleep(100);
						}catch(InterruptedException e){
						}
					}

					if(client.isMMServerRunning()){
						port.setEnabled(false);
						for(int i = 0; i < cb.length; i++){
							cb[i].setEnabled(false);
						}
						start.setText(iServicesStop);
					}else{
						// If startup was not seen within the wait, the controls stay editable and
						// the label stays Start.
						client.showMessage(iUnableStartServer);
					}
					show.setEnabled(client.isMMServerRunning());
				}else{
					client.stopMMServer();
					for(int i = 0; i < 10 && client.isMMServerRunning(); i++){
						try{
							Thread.sleep(100);
						}catch(InterruptedException e){
						}
					}

					// Controls unlock only if the stop is seen within the wait; otherwise they
					// stay locked with the Stop label, though show is disabled either way.
					if(!client.isMMServerRunning()){
						port.setEnabled(true);
						for(int i = 0; i < cb.length; i++){
							cb[i].setEnabled(true);
						}
						start.setText(iServicesStart);
					}
					show.setEnabled(false);
				}
			}
		});
		start.setEnabled(true);
		buttonsPanel.add(start);
		show = new JButton(iServicesShow);
		show.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					if (client.isMMServerRunning()){
						// Opens the local root page on the configured port; nothing happens if the
						// server has stopped meanwhile.
						WebBrowser.browse("http://localhost:"+client.mmServerPort+"/");
					}
				}
			});
		buttonsPanel.add(show);
		show.setEnabled(client.isMMServerRunning());

		layout.setConstraints(buttonsPanel, c);
		settingsPanel.add(buttonsPanel);
		add("Center", settingsPanel);
	}
	/**
	 * Non-numeric port text such as "80a" throws NumberFormatException, which is swallowed,
	 * leaving mmServerPort at its previous value; the checkbox states are still applied.
	 */
	void apply(){
		try{
			client.mmServerPort =  Integer.parseInt(port.getText());
		}catch(NumberFormatException e){
		}

		for(int i = 0; i < client.servers.size(); i++){
			ServerImplementation si = (ServerImplementation)client.servers.elementAt(i);
			si.setActive(cb[i].isSelected());
		}

	}
}
