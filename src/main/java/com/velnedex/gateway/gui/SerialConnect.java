/*
 * Shows a modal dialog of serial port settings and, on OK, connects to the device over that port.
 * The OK button starts a Connect runnable on its own thread. That thread builds a SerialInterface,
 * publishes it in GatewayUI.device, saves the chosen settings to GatewayUI.props, opens the port
 * and sends ESC bursts until the device answers. On success it enables the device menus, and it
 * disposes the dialog once it is done. The static finish flag is shared between the Cancel button,
 * the close control and the connect loop, and the constructor resets it last so a fresh dialog
 * starts uncancelled.
 */
package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatter;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The parameter dialog for a serial connect.
 */
public class SerialConnect extends JDialog {
	private static final Logger logger = LogManager.getLogger(SerialConnect.class);
	private static final long serialVersionUID = -1603862340390976059L;
	/**
	 * These combo boxes are static, so each new dialog replaces them for every instance, and the
	 * connect thread reads whichever were built last.
	 */
	private static JComboBox<String> cmbxPort;
	private static JComboBox<String> cmbxParity;
	private static JComboBox<String> cmbxData;
	private static JComboBox<String> cmbxStop;
	private static JComboBox<String> cmbxBaud;
	private JSpinner spTimeout;
	/**
	 * Static and shared by every dialog instance. Cancel and the close control set it and the
	 * connect loop polls it. The constructor resets it to false so a new dialog starts uncancelled.
	 */
	private static volatile boolean finish; // cancel flag
	/**
	 * Set by the first OK press and never cleared here, so a dialog starts at most one connect
	 * thread.
	 */
	private Thread thread; // active connect thread
	private Connect connect; // active connect process
	private JCheckBox readConfig;
	/*
	 * GUI gateway controls
	 */
	private final JPanel contentPanel = new JPanel();

	/**
	 * Create the dialog.
	 * @param portNames is a list of port name strings
	 */
	public SerialConnect(String[] portNames) {
		// Modal, so the code that shows the dialog blocks until dispose is called, either here or
		// by the connect thread.
		setModalityType(DEFAULT_MODALITY_TYPE);
		setResizable(false);
		
		setIconImage(Toolkit.getDefaultToolkit().getImage (getClass().getClassLoader().getResource("logo.gif")));
		this.setTitle("Serial Connect");
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				finish = true;
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// One column and five rows; components given the same cell flow left to right, so row 0
		// holds port and baud, row 1 holds parity, data and stop bits, and row 2 holds the timeout
		// and its units.
		contentPanel.setLayout(new MigLayout("", "[]", "[][][][][]"));
		{
			JLabel lblPort = new JLabel("PC Port");
			contentPanel.add(lblPort, "cell 0 0");
		}
		{
			cmbxPort = new JComboBox<String>();
			// The prototype value sets the box width without measuring each port name.
			cmbxPort.setPrototypeDisplayValue("COM00 ");
			cmbxPort.setModel(new DefaultComboBoxModel<String>(new String[] {}));
			for (String s : portNames)	{ cmbxPort.addItem(s); }
			// A saved port is restored only if it is non-empty; on a non-editable combo box, a
			// saved name that is not in the list leaves the current selection unchanged.
			if (GatewayUI.props.getString("serial.port", "").length() > 0) cmbxPort.setSelectedItem(GatewayUI.props.getString("serial.port"));
			contentPanel.add(cmbxPort, "cell 0 0");
		}
		{
			JLabel lblBaudRate = new JLabel("Baud Rate");
			contentPanel.add(lblBaudRate, "cell 0 0");
		}
		{
			cmbxBaud = new JComboBox<String>();
			cmbxBaud.setPrototypeDisplayValue("115200 ");
			cmbxBaud.setModel(new DefaultComboBoxModel<String>(new String[] {"1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"}));
			// Index 3 selects 9600.
			cmbxBaud.setSelectedIndex(3);
			contentPanel.add(cmbxBaud, "cell 0 0,growx");
		}
		{
			JLabel lblParity = new JLabel("Parity");
			contentPanel.add(lblParity, "cell 0 1");
		}
		{
			cmbxParity = new JComboBox<String>();
			cmbxParity.setPrototypeDisplayValue("E ");
			// The selected index, not the letter, becomes the parity value, so N, O, E give 0, 1,
			// 2, matching the order of the jssc parity constants.
			cmbxParity.setModel(new DefaultComboBoxModel<String>(new String[] {"N", "O", "E"}));
			cmbxParity.setSelectedIndex(0);
			contentPanel.add(cmbxParity, "cell 0 1");
		}
		{
			JLabel lblDataBits = new JLabel("Data Bits");
			contentPanel.add(lblDataBits, "cell 0 1");
		}
		{
			cmbxData = new JComboBox<String>();
			// Disabled, so data bits stay fixed at 8.
			cmbxData.setEnabled(false);
			cmbxData.setPrototypeDisplayValue("8 ");
			cmbxData.setModel(new DefaultComboBoxModel<String>(new String[] {"7", "8"}));
			cmbxData.setSelectedIndex(1);
			contentPanel.add(cmbxData, "cell 0 1");
		}
		{
			JLabel lblStopBits = new JLabel("Stop Bits");
			contentPanel.add(lblStopBits, "cell 0 1");
		}
		{
			cmbxStop = new JComboBox<String>();
			cmbxStop.setPrototypeDisplayValue("2 ");
			cmbxStop.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "2"}));
			cmbxStop.setSelectedIndex(0);
			contentPanel.add(cmbxStop, "cell 0 1");
		}
		{
			JLabel lblTimeout = new JLabel("No Response Timeout");
			contentPanel.add(lblTimeout, "flowx,cell 0 2");
		}
		{
			spTimeout = new JSpinner();
			// Defaults to 1000 ms, ranges from 0 to 999999 and steps by 1.
			spTimeout.setModel(new SpinnerNumberModel(1000, 0, 999999, 1));
			JComponent spTimeoutEditor = spTimeout.getEditor();
			JFormattedTextField spTimeoutTextField = (JFormattedTextField) spTimeoutEditor.getComponent(0);
			DefaultFormatter spTimeoutFormatter = (DefaultFormatter) spTimeoutTextField.getFormatter();
			// Committing on each valid edit makes getValue reflect typed digits without pressing
			// Enter or leaving the field.
			spTimeoutFormatter.setCommitsOnValidEdit(true);
			// A saved timeout overrides the model default, falling back to 1000.
			spTimeout.setValue(GatewayUI.props.getInt("serial.timeout", 1000));
			contentPanel.add(spTimeout, "cell 0 2");
		}
		readConfig = new JCheckBox("Read Config");
		readConfig.setToolTipText("If checked the config will be read from the<br>\r\ndevice when a connection is made.");
		contentPanel.add(readConfig, "cell 0 3");
		readConfig.setSelected(GatewayUI.props.getBoolean("serial.readconfig", true));
		{
			JButton btnOk = new JButton("OK");
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The handshake loop runs off the event thread so the dialog stays responsive
					// and Cancel can be clicked. One attempt runs at a time.
					if (thread != null) return;
					thread = new Thread(connect);
					thread.start();
				}
			});
			contentPanel.add(btnOk, "cell 0 4,alignx right");
		}
		{
			JButton btnCancel = new JButton("Cancel");
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					finish = true;
					// While a connect thread runs, Cancel only raises the flag, and that thread
					// disposes the dialog after its loop sees it.
					if (thread == null) dispose();
				}
			});
			contentPanel.add(btnCancel, "cell 0 4");
		}
		JLabel lblTimerUnits = new JLabel("ms");
		contentPanel.add(lblTimerUnits, "cell 0 2");
		
		pack();
		
		// Reset after the widgets are built, because the flag is static and may still be true from
		// an earlier cancelled dialog.
		finish = false;
		connect = new Connect();
	}

	/**
	 * The serial connect thread.
	 */
	public class Connect implements Runnable {
		/**
		 * Runs on the thread started by OK, and reads each widget value as it configures the
		 * device.
		 */
		@Override
		public void run() {
			logger.trace("start connect thread");
			// The device is published before connecting, and it is set back to null on every
			// failure or cancel below.
			GatewayUI.device = new SerialInterface();
			SerialInterface device = (SerialInterface) GatewayUI.device;
			device.setPortName((String) cmbxPort.getSelectedItem());
			device.setBaudRate(Integer.parseInt((String) cmbxBaud.getSelectedItem()));
			device.setParity(cmbxParity.getSelectedIndex());
			device.setDataBits(Integer.parseInt((String) cmbxData.getSelectedItem()));
			device.setStopBits(Integer.parseInt((String) cmbxStop.getSelectedItem()));
			// The spinner value is an Integer, so this cast unboxes it.
			device.setTimeout((int) spTimeout.getValue());
			// The keepalive has no widget; it comes from the properties with a default of 10000
			// and is written back below.
			device.setKeepAlive(GatewayUI.props.getInt("serial.keepalive", 10000));
			// save for later
			GatewayUI.props.setProperty("serial.port", cmbxPort.getSelectedItem());
			GatewayUI.props.setProperty("serial.readconfig", readConfig.isSelected());
			GatewayUI.props.setProperty("serial.timeout", spTimeout.getValue());
			GatewayUI.props.setProperty("serial.keepalive", device.getKeepAlive());
			try {
				logger.trace("start device connect");
				device.connect();
			} catch (Exception e) {
				// Any exception from opening the port is reported as the port being in use.
				StatusBar.set(1, cmbxPort.getSelectedItem() + " is in use by another application - can't connect");
				GatewayUI.device = null;
				dispose();
				return;
			}
			StatusBar.set(0, "Waiting to connect ..."); // so we know what's going on
			// ESC is char 27. Three ESCs are sent per attempt with encryption off. A wait timeout
			// retries, and the loop ends on a reply containing "VelneDex" or "invalid command",
			// or on cancel.
			String esc = Character.toString((char) 27);
			try {
				while (!finish) {
					device.setEncryption(false);
					device.write(esc + esc + esc);
					if (!device.wait(device.getTimeout())) continue;
					String s = device.read();
					logger.trace("loop: " + s);
					if (s.indexOf("VelneDex") != -1 || s.indexOf("invalid command") != -1) break;
				}
				// The loop leaves either by break on a matching reply or with finish set, so this
				// test separates cancel from success.
				if (finish) {
					StatusBar.set(1, "Connection attempt cancelled");
					device.disconnect();
					GatewayUI.device = null;
					dispose();
					return;
				}
				// Waits once more for up to the timeout and then flushes, before the UI reports
				// the connection.
				device.wait(device.getTimeout());
				device.flush();
				StatusBar.clear();
				GatewayUI.connectStatus.setText("Connected");
				GatewayUI.connectPort.setText((String) cmbxPort.getSelectedItem());
				GatewayUI.mntmDisconnect.setEnabled(true);
				GatewayUI.mntmLoad.setEnabled(true);
				GatewayUI.mntmReset.setEnabled(true);
				GatewayUI.mntmInfo.setEnabled(true);
				GatewayUI.mntmDigital.setEnabled(true);
				GatewayUI.mntmIoBus.setEnabled(true);
				GatewayUI.mnConfig.setEnabled(true);
				GatewayUI.mntmDiag.setEnabled(true);
				// Disabling the connect menu stops a second connection from being started while
				// this one is open.
				GatewayUI.mnConnect.setEnabled(false);
				// The backup is written only when reading the config returned true, because &&
				// skips it otherwise.
				if (readConfig.isSelected() && ConfigReader.read()) BackupWriter.write();
			} catch (Exception e) {
				// A failure after the port is open is shown and closed through
				// GatewayUI.disconnect rather than by clearing the device here.
				StatusBar.set(1, e.getMessage());
				GatewayUI.disconnect();
			}
			// Reached after success or a later failure, and it releases the caller blocked on the
			// modal dialog.
			dispose();
		}
	}

}
