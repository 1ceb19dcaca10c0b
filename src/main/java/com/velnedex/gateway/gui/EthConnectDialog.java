/*
 * Collects the device address, port, password, timeout and two options, prefilled from the stored
 * properties, and on OK runs `Connect` on a worker thread. The worker installs a new
 * `EthInterface` as `GatewayUI.device` and saves the settings. It then opens the socket and probes
 * the device, encrypted and then plain, until a reply contains one of two marker texts. Unless
 * serial-via-IP is chosen it logs on with the password, then enables the main menu items. The
 * static `finish` flag is set from the Swing side and polled by the worker. Failure and cancel
 * paths clear `GatewayUI.device`, and every path of `Connect.run` disposes the dialog.
 */
package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatter;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EthConnectDialog extends JDialog {
	private static final Logger logger = LogManager.getLogger(EthConnectDialog.class);
	private static final long serialVersionUID = -1603862340390976059L;
	private static JPasswordField txtPassword;
	private static JTextField txtIpAddr;
	private static volatile boolean finish; // set by Cancel or the close control to stop the connection attempt
	/**
	 * Null until OK is pressed. OK ignores later clicks once it is set, and Cancel uses it to
	 * choose between disposing at once and leaving disposal to the worker.
	 */
	private Thread thread;
	private Connect connect;
	private JButton btnOk;
	private JLabel lblIpPort;
	private JTextField txtIpPort;
	private JCheckBox readConfig;
	private JCheckBox serialViaIp;
	/**
	 * The logon reply must begin with this text, since it is tested with `indexOf(...) != 0`. For
	 * example, "not logged on" gives index 4 and is rejected.
	 */
	private String loggedOnString = "logged on";
	private final JPanel contentPanel = new JPanel();
	private JLabel lblTimeout;
	private JSpinner spTimeout;

	/**
	 * Runs off the event thread. Each early return disposes the dialog and sets `GatewayUI.device`
	 * back to null, so no half-built interface stays installed.
	 */
	public class Connect implements Runnable {
		@Override
		public void run() {
			GatewayUI.device = new EthInterface();
			EthInterface device = (EthInterface) GatewayUI.device;

			try {
				// A non-numeric port makes `Integer.valueOf` throw `NumberFormatException`, which
				// lands in the second catch. An unresolvable host from `getByName` lands in the
				// first.
				new IpAddress(txtIpAddr.getText());
				device.setIpPort(Integer.valueOf(txtIpPort.getText()));
				device.setIpAddress(InetAddress.getByName(txtIpAddr.getText()));
				// Unboxes the spinner's `Integer`; the value is kept current by the
				// commit-on-valid-edit formatter set in the constructor.
				device.setTimeout((int) spTimeout.getValue());
				device.setKeepAlive(GatewayUI.props.getInt("eth.keepalive", 10000));
			} catch (UnknownHostException e1) {
				logger.trace("Unknown IP address", e1);
				StatusBar.set(1, "Invalid IP address");
				GatewayUI.device = null;
				EthConnectDialog.this.dispose();
				return;
			} catch (Exception e1) {
				logger.trace("Can't connect to IP port", e1);
				StatusBar.set(1, "Invalid IP address or port");
				GatewayUI.device = null;
				EthConnectDialog.this.dispose();
				return;
			}

			// The settings are saved once parsing succeeds but before connecting, so they persist
			// even when the connection then fails.
			GatewayUI.props.setProperty("eth.ipaddress", txtIpAddr.getText());
			GatewayUI.props.setProperty("eth.port", txtIpPort.getText());
			GatewayUI.props.setProperty("eth.readconfig", readConfig.isSelected());
			GatewayUI.props.setProperty("eth.serialip", serialViaIp.isSelected());
			GatewayUI.props.setProperty("eth.timeout", spTimeout.getValue());
			GatewayUI.props.setProperty("eth.keepalive", device.getKeepAlive());
			// Kept so the next dialog can prefill the password field.
			GatewayUI.password = txtPassword.getPassword();

			StatusBar.set(0,  "Connecting ...");
			
			try {
				device.connect();
			} catch (Exception e) {
				StatusBar.set(1, e.getMessage());
				GatewayUI.device = null;
				EthConnectDialog.this.dispose();
				return;
			}

			// The ESC character. Three of them form the probe in serial-via-IP mode; a single
			// space is sent otherwise.
			String esc = Character.toString((char) 0x1b);

			// Probe the device, with and without encryption, until it
			// replies with "invalid command" or "not logged on".

			device.wait(device.getTimeout());
			// Each pass tries an encrypted and then an unencrypted probe. If neither gets a marker
			// reply, the loop repeats until Cancel or the close control sets `finish`.
			outer: while (finish == false) {
				boolean done;

				// First send an encrypted query

				device.setEncryption(true);
				device.flush();
				if (serialViaIp.isSelected()) {
					device.write(esc + esc + esc);
				} else {
					device.write(" ");
				}

				if (device.wait(device.getTimeout())) {
					done = false;
					// Reads replies until one contains either marker, or until `read` returns an
					// empty string, taken as no more input for this probe.
					do {
						String s = device.read();
						if (s.contentEquals(""))
							break;
						if (s.indexOf("invalid command") != -1) {
							done = true;
						} else if (s.indexOf("not logged on") != -1) {
							done = true;
						}
					} while (done == false);
					// Breaking here skips the switch below, so the encryption setting left in
					// force is the one the device answered to.
					if (done)
						break outer;
				}

				// Next send an unencrypted query

				device.setEncryption(false);
				device.flush();
				if (serialViaIp.isSelected()) {
					device.write(esc + esc + esc);
				} else {
					device.write(" ");
				}

				if (device.wait(device.getTimeout())) {
					done = false;
					do {
						String s = device.read();
						if (s.contentEquals(""))
							break;
						if (s.indexOf("invalid command") != -1) {
							done = true;
						} else if (s.indexOf("not logged on") != -1) {
							done = true;
						}
					} while (done == false);
					if (done)
						break outer;
				}
			}
			device.flush();

			// Logon happens only in plain mode and only if not cancelled. Serial via IP skips
			// straight to the cancel check.
			if (serialViaIp.isSelected() == false && finish == false) {
				// Read all the preamble

				String s;
				// Drains every queued line so that the logon reply read below is not some earlier
				// output.
				do {
					s = device.read();
				} while (s.length() > 0);

				logger.trace("*** Start Logon ***");
				device.write("logon " + new String(txtPassword.getPassword()));
				device.wait("logon", device.getTimeout());
				// After the wait for the echoed "logon" text, a further reply must arrive within
				// the timeout, or the attempt is abandoned and the socket closed.
				if (device.wait(device.getTimeout()) == false) {
					logger.trace("no response ");
					StatusBar.set(1, "No Response, Connection Failed");
					try {Thread.sleep(1000);} catch (Exception e) {}
					device.disconnect();
					GatewayUI.device = null;
					EthConnectDialog.this.dispose();
					return;
				}
				s = device.read(device.getTimeout());

				if (s.indexOf(loggedOnString) != 0) {
					StatusBar.set(1, "Invalid password");
					try {Thread.sleep(1000);} catch (Exception e) {}
					device.disconnect();
					GatewayUI.device = null;
					EthConnectDialog.this.dispose();
					logger.trace("Not logged on");
					return;
				}
				logger.trace("Logged on");
			} else {
				logger.trace("Serial Via Ip selected");
			}

			// `finish` may have been set during probing. This check also covers the serial-via-IP
			// branch, which skipped logon.
			if (finish) {
				StatusBar.set(0, "Connection attempt cancelled");
				device.disconnect();
				GatewayUI.device = null;
				EthConnectDialog.this.dispose();
				return;
			}

			logger.trace("Connected ");

			GatewayUI.connectStatus.setText("Connected");
			StatusBar.clear();

			// After flushing, "com off" and then "off" are written, and the worker waits for "off"
			// to come back before updating the UI further.
			device.flush();
			device.write("com off");
			device.write("off");
			device.wait("off", device.getTimeout());

			GatewayUI.connectPort.setText(txtIpAddr.getText());

			// enable menu items
			GatewayUI.mntmDisconnect.setEnabled(true);
			GatewayUI.mntmLoad.setEnabled(true);
			GatewayUI.mntmReset.setEnabled(true);
			GatewayUI.mntmInfo.setEnabled(true);
			GatewayUI.mnConfig.setEnabled(true);
			GatewayUI.mntmDigital.setEnabled(true);
			GatewayUI.mntmIoBus.setEnabled(true);
			GatewayUI.mntmDiag.setEnabled(true);

			// The Connect menu is disabled while the connection-dependent items above are enabled.
			GatewayUI.mnConnect.setEnabled(false);
			
			if (readConfig.isSelected()) {
				// A backup is written only when reading the configuration reports success.
				if (ConfigReader.read()) {
					BackupWriter.write();
				}
			}

			EthConnectDialog.this.dispose();
		}

	}

	public EthConnectDialog() {
		setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		setTitle("Ethernet Connect");
		// Closing the window only raises the flag, which a running worker sees on its next check.
		// The dialog's default close operation still hides the window.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				finish = true;
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout("", "[]", "[][][][][][]"));

		JLabel lblIpAddress = new JLabel("IP Address");
		lblIpAddress.setToolTipText("Default: 192.168.0.110");
		contentPanel.add(lblIpAddress, "cell 0 0");

		txtIpAddr = new JTextField(15);
		txtIpAddr.setText(GatewayUI.props.getString("eth.ipaddress", "192.168.0.110"));
		contentPanel.add(txtIpAddr, "cell 0 0");
		// The address is checked on Enter and again on focus loss. Both only post a status message
		// and do not stop OK from starting a connection.
		txtIpAddr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					new IpAddress(txtIpAddr.getText());
				} catch (Exception e) {
					StatusBar.set(1, "Invalid IP address");
					try {Thread.sleep(1000);} catch (Exception e1) {}
				}
			}
		});
		txtIpAddr.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					new IpAddress(txtIpAddr.getText());
				} catch (Exception e) {
					StatusBar.set(1, "Invalid IP address");
					try {Thread.sleep(1000);} catch (Exception e1) {}
				}
			}
		});

		lblIpPort = new JLabel("IP Port");
		lblIpPort.setToolTipText("Default: 49771");
		contentPanel.add(lblIpPort, "cell 0 1");
		txtIpPort = new JTextField(6);
		txtIpPort.setText(String.valueOf(GatewayUI.props.getInt("eth.port", 49771)));
		contentPanel.add(txtIpPort, "cell 0 1");

		JLabel lblPassword = new JLabel("Password");
		contentPanel.add(lblPassword, "cell 0 2");
		txtPassword = new JPasswordField(10);
		// Enter in the password field acts like pressing OK.
		txtPassword.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				btnOk.doClick();
			}
		});
		txtPassword.setEchoChar('*');
		if (GatewayUI.password != null)
			txtPassword.setText(new String(GatewayUI.password));
		contentPanel.add(txtPassword, "cell 0 2");

		lblTimeout = new JLabel("No Response Timeout(ms)");
		contentPanel.add(lblTimeout, "flowx,cell 0 3");

		readConfig = new JCheckBox("Read Config");
		readConfig.setToolTipText("<html>\r\n" + 
				"If checked the config will be read from the<br>\r\n" + 
				"device when a connection is made.\r\n" + 
				"</html>");
		contentPanel.add(readConfig, "cell 0 4");
		readConfig.setSelected(GatewayUI.props.getBoolean("eth.readconfig", true));

		serialViaIp = new JCheckBox("Serial via IP");
		serialViaIp.setToolTipText("<html>\r\n" + 
				"Connect to a server socket that has a serial port as a destination.<br> \r\n" + 
				"That serial port is connected to a remote ip100 gui serial port.\r\n" + 
				"</html>");
		contentPanel.add(serialViaIp, "cell 0 4");
		serialViaIp.setSelected(GatewayUI.props.getBoolean("eth.serialip", false));

		btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (thread != null)
					return;
				// `connect` is created at the end of the constructor, so OK can start a thread
				// once the dialog is built.
				thread = new Thread(connect);
				thread.start();
			}
		});
		contentPanel.add(btnOk, "cell 0 5,alignx right");

		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// When a worker is running, the dialog stays open until the worker sees the flag
				// and disposes it itself.
				finish = true;
				if (thread == null)
					dispose();
			}
		});

		contentPanel.add(btnCancel, "cell 0 5");
		
		spTimeout = new JSpinner();
		// The range is 0 to 999999 ms in steps of 1. The initial 1000 is replaced by the stored
		// value, which defaults to 10000.
		spTimeout.setModel(new SpinnerNumberModel(1000, 0, 999999, 1));
		JComponent spTimeoutEditor = spTimeout.getEditor();
		JFormattedTextField spTimeoutTextField = (JFormattedTextField) spTimeoutEditor.getComponent(0);
		DefaultFormatter spTimeoutFormatter = (DefaultFormatter) spTimeoutTextField.getFormatter();
		// Commits on each valid keystroke, so a typed value counts even if the field never loses
		// focus before OK.
		spTimeoutFormatter.setCommitsOnValidEdit(true);
		spTimeout.setValue(GatewayUI.props.getInt("eth.timeout", 10000));
		contentPanel.add(spTimeout, "cell 0 3");

		pack();

		// `finish` is static, so it must be reset for each new dialog. Otherwise an earlier cancel
		// would end this dialog's attempt at once.
		finish = false;
		connect = new Connect();

	}

}
