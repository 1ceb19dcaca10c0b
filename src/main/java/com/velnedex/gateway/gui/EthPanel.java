/*
 * Shows the network settings in a form and moves them between its fields and the static fields of
 * Network. set() fills the three address fields, the timeout spinner and the Modbus check box from
 * Network. get() parses them back and reports any failure on the status bar. Each address field is
 * checked when it loses focus by constructing an IpAddress from its text, and showing the panel
 * points GatewayUI.help at the network help page.
 */
package com.velnedex.gateway.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.InetAddress;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class EthPanel extends JPanel {

	private static final long	serialVersionUID	= 6031758114816815673L;
	public final String			cardName			= "Network";
	private JLabel				lblEth;
	private JLabel				lblGatewayAddress;
	private JLabel				lblNetmask;
	private JTextField			ipAddr;
	private JTextField			gwAddr;
	private JTextField			netmask;
	private JLabel				lblIpTimeout;
	private JSpinner			timeout;
	private JCheckBox			enableInmem;

	public EthPanel() {
		// Runs each time the panel becomes visible, so the help page follows whichever panel is
		// showing.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(final ComponentEvent e) {
				GatewayUI.help = "network.html";
			}
		});
		setLayout(new MigLayout());

		lblEth = new JLabel("IP Address");
		lblEth.setToolTipText("<html>\r\n" + "Used to set the IP address of the device.  Must be x.x.x.x where<br>\r\n" + "each x is in the range 0 to 255.\r\n"
		        + "</html>");
		add(lblEth, "cell 0 0,alignx left");

		ipAddr = new JTextField();
		// The IpAddress object is built only to test the text and is then dropped. A thrown
		// exception posts its message and leaves the text as typed, and focus has already moved
		// on; the other two address fields work the same way.
		ipAddr.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent event) {
				try {
					new IpAddress(ipAddr.getText());
				} catch (Exception e) {
					StatusBar.set(1, e.getMessage());
				}
			}
		});
		add(ipAddr, "cell 1 0,growx");
		ipAddr.setColumns(10);
		ipAddr.setText("0.0.0.0");

		lblGatewayAddress = new JLabel("Default Gateway");
		lblGatewayAddress.setToolTipText("<html>\r\n" + "Used to set the gateway address of the device.  Must be x.x.x.x where<br>\r\n"
		        + "each x is in the range 0 to 255.\r\n" + "</html>");
		// Rows come from the cell constraints, not from the order of the add calls: IP address is
		// row 0, subnet mask row 1 and gateway row 2.
		add(lblGatewayAddress, "cell 0 2,alignx left");

		gwAddr = new JTextField();
		gwAddr.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent event) {
				try {
					new IpAddress(gwAddr.getText());
				} catch (Exception e) {
					StatusBar.set(1, "Gateway Address - " + e.getMessage());
				}
			}
		});
		gwAddr.setColumns(10);
		add(gwAddr, "cell 1 2,growx");
		gwAddr.setText("0.0.0.0");

		lblNetmask = new JLabel("Subnet Mask");
		lblNetmask.setToolTipText("<html>\r\n" + "Use to set the netmask of the device.  Must be x.x.x.x where<br>\r\n"
		        + "x is in the range 0 to 255.\r\n" + "</html>");
		add(lblNetmask, "cell 0 1,alignx left");

		netmask = new JTextField();
		netmask.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent event) {
				try {
					new IpAddress(netmask.getText());
				} catch (Exception e) {
					StatusBar.set(1, "Netmask - " + e.getMessage());
				}
			}
		});
		netmask.setColumns(10);
		add(netmask, "cell 1 1,growx");
		netmask.setText("255.255.255.255");

		lblIpTimeout = new JLabel("TCP/IP Timeout(m)");
		lblIpTimeout.setToolTipText("<html>\r\n" + "Minutes to wait until the start of message.  If no<br>\r\n"
		        + "data is received in this amount of time the IP port is closed<br>\r\n"
		        + "and it starts listening for a new connection.<br>\r\n" + "</html> ");
		add(lblIpTimeout, "cell 0 3");

		timeout = new JSpinner();
		// Starts at 3 minutes and allows 1 to 28800 in steps of 1.
		timeout.setModel(new SpinnerNumberModel(3, 1, 28800, 1));
		add(timeout, "cell 1 3");

		enableInmem = new JCheckBox("Set Active IP Address via Modbus");
		enableInmem.setToolTipText("<html>\r\n" + "If checked the IP address can be updated<br>\r\n" + "by setting registers 6 and 7 in the register map<br>\r\n"
		        + "with a 32 bit IP address (low order octets first).<br>\r\n"
		        + "If both registers are set to 0 then IP address reverts to<br>\r\n" + "the default on network form.\r\n" + "</html>");
		// Spans both columns of row 4: two cells wide, one high.
		add(enableInmem, "cell 0 4 2 1");

	}

	// Copy configuration from class
	// to dialog
	public void set() {
		ipAddr.setText(Network.ipAddress.getHostAddress());
		gwAddr.setText(Network.gatewayAddress.getHostAddress());
		netmask.setText(Network.netmask.getHostAddress());
		timeout.setValue(Network.netTimeout);
		enableInmem.setSelected(Network.enableInmem);
	}

	// Copy configuration from dialog
	// to class
	public void get() {
		try {
			// InetAddress.getByName also accepts host names and may do a name lookup. The steps
			// run in order, so if one throws, the Network fields set before it keep their new
			// values and the later ones stay unchanged.
			Network.ipAddress = InetAddress.getByName(ipAddr.getText());
			Network.gatewayAddress = InetAddress.getByName(gwAddr.getText());
			Network.netmask = InetAddress.getByName(netmask.getText());
			// commitEdit parses any text still being typed in the spinner so that getValue returns
			// it; invalid text throws ParseException, caught below. The model was built with int
			// values, so the value is an Integer.
			timeout.commitEdit();
			Network.netTimeout = (Integer)timeout.getValue();
			Network.enableInmem = enableInmem.isSelected();
		} catch (Exception e) {
			StatusBar.set(1, e.getMessage());
		}
	}

}
