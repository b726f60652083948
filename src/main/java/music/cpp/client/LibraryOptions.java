package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Options page for reaching the server: the proxy and its login. Values come from the client
 * when the panel is built and go back only through apply().
 */
public class LibraryOptions extends JPanel
{
	static final String iUseProxy		= MusicClient.STRINGS.get ("IDSTR_LO_USE_PROXY");
	static final String iProxyHost		= MusicClient.STRINGS.get ("IDSTR_LO_PROXY_HOST");
	static final String iProxyPort		= MusicClient.STRINGS.get ("IDSTR_LO_PROXY_PORT");
	static final String iUseProxyAuth	= MusicClient.STRINGS.get ("IDSTR_LO_PROXY_AUTH");
	static final String iProxyUser		= MusicClient.STRINGS.get ("IDSTR_LO_PROXY_USER");
	static final String iProxyPassword	= MusicClient.STRINGS.get ("IDSTR_LO_PROXY_PASSWORD");

	MusicClient		client;
	JCheckBox		useProxy, useProxyAuth;
	Label2			hostLabel, portLabel, userLabel, passLabel;
	TextField2		host, port, user;
	PasswordField2	pass;

	public LibraryOptions (MusicClient client)
	{
		super (new BorderLayout ());
		this.client = client;

		setOpaque (false);
		JPanel p = new JPanel (new GridBagLayout ());
		p.setOpaque (false);
		GridBagLayout l = (GridBagLayout) p.getLayout ();
		GridBagConstraints c = new GridBagConstraints ();
		c.insets = new Insets (2, 5, 2, 5);
		c.anchor = GridBagConstraints.WEST;

		// The check boxes span both columns; each label sits in column 0 with its field in
		// column 1.
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		useProxy = new JCheckBox (iUseProxy, client.getUseProxy ());
		l.setConstraints (useProxy, c);
		p.add (useProxy);

		c.gridwidth = 1;
		c.gridy++;
		hostLabel = new Label2 (iProxyHost);
		l.setConstraints (hostLabel, c);
		p.add (hostLabel);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		host = new TextField2 (20);
		if (client.getProxyHost () != null)
			host.setText (client.getProxyHost ());
		l.setConstraints (host, c);
		p.add (host);

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		portLabel = new Label2 (iProxyPort);
		l.setConstraints (portLabel, c);
		p.add (portLabel);
		c.gridx = 1;
		port = new TextField2 (6);
		// A port of 0 means none was ever set, so the field starts empty.
		if (client.getProxyPort () > 0)
			port.setText (String.valueOf (client.getProxyPort ()));
		l.setConstraints (port, c);
		p.add (port);

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 2;
		c.insets.top += 10;
		useProxyAuth = new JCheckBox (iUseProxyAuth, client.getUseProxyAuth ());
		l.setConstraints (useProxyAuth, c);
		p.add (useProxyAuth);
		c.insets.top -= 10;

		c.gridwidth = 1;
		c.gridy++;
		userLabel = new Label2 (iProxyUser);
		l.setConstraints (userLabel, c);
		p.add (userLabel);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		user = new TextField2 (20);
		if (client.getProxyUser () != null)
			user.setText (client.getProxyUser ());
		l.setConstraints (user, c);
		p.add (user);

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		passLabel = new Label2 (iProxyPassword);
		l.setConstraints (passLabel, c);
		p.add (passLabel);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pass = new PasswordField2 (20);
		if (client.getProxyPass () != null)
			pass.setText (client.getProxyPass ());
		l.setConstraints (pass, c);
		p.add (pass);

		add ("Center", p);

		ActionListener enabler = new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				setEnabledFields ();
			}
		};
		useProxy.addActionListener (enabler);
		useProxyAuth.addActionListener (enabler);
		setEnabledFields ();
	}

	/**
	 * The host and port are editable only while the proxy is used, and the login only while the
	 * proxy is used and asks for one.
	 */
	void setEnabledFields ()
	{
		boolean proxy = useProxy.isSelected ();
		boolean auth = proxy && useProxyAuth.isSelected ();
		hostLabel.setEnabled (proxy);
		host.setEnabled (proxy);
		portLabel.setEnabled (proxy);
		port.setEnabled (proxy);
		useProxyAuth.setEnabled (proxy);
		userLabel.setEnabled (auth);
		user.setEnabled (auth);
		passLabel.setEnabled (auth);
		pass.setEnabled (auth);
	}

	/**
	 * Hands the proxy and its login to the client. An empty host turns the proxy off, and a
	 * missing or bad port becomes 80. Without a proxy there is no login either.
	 */
	void apply ()
	{
		String h = host.getText ().trim ();
		if (useProxy.isSelected () && h.length () > 0) {
			int n = 80;
			try {
				n = Integer.parseInt (port.getText ().trim ());
				if (n <= 0)
					n = 80;
			}
			catch (NumberFormatException x) {
			}
			client.setProxy (h, n);
			if (useProxyAuth.isSelected ())
				client.setProxyAuth (user.getText (), new String (pass.getPassword ()));
			else
				client.setProxyAuth (null, null);
		}
		else {
			client.setProxy (null, 0);
			client.setProxyAuth (null, null);
		}
	}
}
