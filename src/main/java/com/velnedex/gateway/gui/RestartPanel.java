/*
 * Swing form for the Restart settings, split into a titled Serial box and a titled Ethernet (Ping)
 * box, each a header row over one row of widgets, with a note below. set() copies every static
 * Restart field into its widget, and get() copies them back after committing spinner text. Unlike
 * the Modbus slave forms, the shown listener here only stores the help page name in GatewayUI.help
 * and does not call set(). Until set() is called, the widgets show the start values given in the
 * constructor.
 */
package com.velnedex.gateway.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RestartPanel extends JPanel {

	private static final long serialVersionUID = 5594626265888956628L;

	public final String cardName = "Monitor/Restart";

	private final static Logger logger = LogManager.getLogger(RestartPanel.class);

	private JCheckBox enable;
	private JSpinner port;
	private JLabel lblPort;
	private JLabel lblTimeout;
	private JSpinner timeout;
	private JPanel serialPanel;
	private JPanel ethernetPanel;
	private JCheckBox ethEnable;
	private JLabel lblIpAddress;
	private JTextField ipAddress;
	private JLabel lblEthTimeout;
	private JSpinner ethTimeout;
	private JSpinner ethTries;
	private JLabel lblTries;
	private JSpinner ethInterval;
	private JLabel lblInterval;
	private JCheckBox swPower;
	private JCheckBox ethRelay;
	private JCheckBox ethReset;
	private JCheckBox ethSwPower;
	private JCheckBox relay;
	private JCheckBox reset;
	private JLabel lblNote;
	private JLabel lblSwPower;

	public RestartPanel(){
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				GatewayUI.help = "restart.html";
			}
		});
		// The two boxes sit in rows 0 and 1 of the outer grid, and the note lines use rows 3 and
		// 4, leaving row 2 empty.
		setLayout(new MigLayout());
		{
			serialPanel = new JPanel();
			serialPanel.setBorder(new TitledBorder(null, "Serial", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			add(serialPanel, "cell 0 0,grow");
			serialPanel.setLayout(new MigLayout());
			{
				lblPort = new JLabel("Port");
				serialPanel.add(lblPort, "cell 1 0");
				lblPort.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>");
			}
			{
				lblTimeout = new JLabel("Timeout(s)");
				serialPanel.add(lblTimeout, "cell 2 0");
				lblTimeout.setToolTipText("<html>\r\nSerial port timeout in seconds.\r\n</html>");
			}
			{
				enable = new JCheckBox("");
				serialPanel.add(enable, "cell 0 1");
			}
			{
				port = new JSpinner();
				serialPanel.add(port, "cell 1 1");
				// The start value 2 equals Restart's default port, and the range 0 to 4 covers the
				// same serial ports as the slave forms.
				port.setModel(new SpinnerNumberModel(2, 0, 4, 1));
			}
			{
				timeout = new JSpinner();
				serialPanel.add(timeout, "cell 2 1");
				// Seconds from 10 up in steps of 10, so the up arrow moves 600 to 610.
				timeout.setModel(new SpinnerNumberModel(600, 10, 86400, 10));
			}
			{
				swPower = new JCheckBox("SW Power");
				serialPanel.add(swPower, "cell 3 1");
			}
			{
				relay = new JCheckBox("Relay");
				serialPanel.add(relay, "cell 4 1");
			}
			{
				reset = new JCheckBox("Reset");
				serialPanel.add(reset, "cell 5 1");
			}
		}
		{
			ethernetPanel = new JPanel();
			ethernetPanel.setBorder(new TitledBorder(null, "Ethernet (Ping)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			add(ethernetPanel, "cell 0 1,grow");
			ethernetPanel.setLayout(new MigLayout());
			{
				lblIpAddress = new JLabel("IP Address");
				lblIpAddress.setToolTipText("<html>\r\nIP address of the target device.  Must be x.x.x.x where<br>\r\neach x is in the range 0 to 255.\r\n</html>");
				ethernetPanel.add(lblIpAddress, "cell 1 0");
			}
			{
				lblEthTimeout = new JLabel("Timeout(s)");
				lblEthTimeout.setToolTipText("<html>\r\nPing timeout in seconds.\r\n</html>");
				ethernetPanel.add(lblEthTimeout, "cell 2 0");
			}
			{
				lblTries = new JLabel("Tries");
				lblTries.setToolTipText("<html>\r\nNumber of times the target device<br>\r\nis pinged.\r\n</html>");
				ethernetPanel.add(lblTries, "cell 3 0");
			}
			{
				lblInterval = new JLabel("Interval(s)");
				lblInterval.setToolTipText("<html>\r\nTime interval between pings in seconds.<br>\r\nMust be less than data flow timeout.\r\n</html>");
				ethernetPanel.add(lblInterval, "cell 4 0");
			}
			{
				ethEnable = new JCheckBox("");
				ethernetPanel.add(ethEnable, "cell 0 1");
			}
			{
				// The field is sized for about 10 columns and starts with the same address as the
				// Restart default.
				ipAddress = new JTextField(10);
				ipAddress.setText("127.0.0.1");
				ethernetPanel.add(ipAddress, "cell 1 1");
			}
			{
				ethTimeout = new JSpinner();
				ethTimeout.setModel(new SpinnerNumberModel(600, 10, 86400, 10));
				ethernetPanel.add(ethTimeout, "cell 2 1");
			}
			{
				ethTries = new JSpinner();
				// Between 1 and 5 pings per check.
				ethTries.setModel(new SpinnerNumberModel(1, 1, 5, 1));
				ethernetPanel.add(ethTries, "cell 3 1");
			}
			{
				ethInterval = new JSpinner();
				// Same range and 10-second step as the two timeout spinners.
				ethInterval.setModel(new SpinnerNumberModel(300, 10, 86400, 10));
				ethernetPanel.add(ethInterval, "cell 4 1");
			}
			{
				ethSwPower = new JCheckBox("SW Power");
				ethernetPanel.add(ethSwPower, "cell 5 1");
			}
			{
				ethRelay = new JCheckBox("Relay");
				ethernetPanel.add(ethRelay, "cell 6 1");
			}
			{
				ethReset = new JCheckBox("Reset");
				ethernetPanel.add(ethReset, "cell 7 1");
			}
		}
		{
			lblNote = new JLabel("Note:");
			add(lblNote, "cell 0 3");
		}
		{
			lblSwPower = new JLabel("1.  SW Power and Relay are defined on the Digital I/O form.");
			add(lblSwPower, "cell 0 4");
		}

	}

	/**
	 * Restart.tries and Restart.interval feed the ethTries and ethInterval spinners; every other
	 * field maps one to one to the widget of the same name.
	 */
	public void set() {
		enable.setSelected(Restart.enable);
		port.setValue(Restart.port);
		timeout.setValue(Restart.timeout);
		swPower.setSelected(Restart.swPower);
		relay.setSelected(Restart.relay);
		reset.setSelected(Restart.reset);
		ethEnable.setSelected(Restart.ethEnable);
		ipAddress.setText(Restart.ipAddress);
		ethTimeout.setValue(Restart.ethTimeout);
		ethTries.setValue(Restart.tries);
		ethInterval.setValue(Restart.interval);
		ethSwPower.setSelected(Restart.ethSwPower);
		ethRelay.setSelected(Restart.ethRelay);
		ethReset.setSelected(Restart.ethReset);
	}

	/**
	 * All five spinners are committed before any field is read, so typed text is counted; a
	 * ParseException skips the commits after the failing one, and those spinners keep their last
	 * committed value.
	 */
	public void get() {
		try {
			port.commitEdit();
			timeout.commitEdit();
			ethTimeout.commitEdit();
			ethTries.commitEdit();
			ethInterval.commitEdit();
		} catch (ParseException e) {}
		Restart.enable = enable.isSelected();
		Restart.swPower = swPower.isSelected();
		Restart.relay = relay.isSelected();
		Restart.reset = reset.isSelected();
		Restart.port = (int)port.getValue();
		Restart.timeout = (int)timeout.getValue();
		Restart.ethEnable = ethEnable.isSelected();
		// The address is stored as the raw text typed, so any string the field holds reaches
		// Restart.ipAddress.
		Restart.ipAddress = ipAddress.getText();
		Restart.ethTimeout = (int)ethTimeout.getValue();
		Restart.tries = (int)ethTries.getValue();
		Restart.interval = (int)ethInterval.getValue();
		Restart.ethSwPower = ethSwPower.isSelected();
		Restart.ethRelay = ethRelay.isSelected();
		Restart.ethReset = ethReset.isSelected();
	}
}
