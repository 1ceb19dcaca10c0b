/*
 * Builds a ten-row grid editor for one page of the settings held in the static arrays of
 * SerialMaster. Each row has a number label, an enable checkbox, an RTU ID spinner, a protocol
 * combo, an IP address field and a port spinner. set(page) copies array slots page*10 to page*10+9
 * into the rows, and get(page) writes the rows back into the same slots. Call set before showing a
 * page, and call get for that same page before calling set for another, or the edits on screen are
 * overwritten. Address problems are reported through StatusBar.set(1, message), both when a field
 * loses focus and during get.
 */
package com.velnedex.gateway.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.InetAddress;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * One panel instance is reused for every page, so the widgets hold only the page most recently
 * loaded by set, plus any edits not yet saved by get.
 */
public class SerialMasterList extends JPanel {
	private static final long serialVersionUID = -8444785213283697535L;

	/**
	 * Each group of fields below has one widget per row: suffix _1 is the first row of the page
	 * and _10 the last, so widget n maps to array index page*10 + n - 1.
	 */
	private JCheckBox		enable_1, enable_2, enable_3, enable_4, enable_5, enable_6, enable_7, enable_8, enable_9, enable_10;
	private JComboBox<String>	protocol_1, protocol_2, protocol_3, protocol_4, protocol_5, protocol_6, protocol_7, protocol_8, protocol_9, protocol_10;
	private JSpinner		rtuId_1, rtuId_2, rtuId_3, rtuId_4, rtuId_5, rtuId_6, rtuId_7, rtuId_8, rtuId_9, rtuId_10;
	private JSpinner		ethPort_1, ethPort_2, ethPort_3, ethPort_4, ethPort_5, ethPort_6, ethPort_7, ethPort_8, ethPort_9, ethPort_10;
	private JTextField		ipAddr_1, ipAddr_2, ipAddr_3, ipAddr_4, ipAddr_5, ipAddr_6, ipAddr_7, ipAddr_8, ipAddr_9, ipAddr_10;
	/**
	 * Read-only text fields used as row labels; set fills them with the 1-based slot number.
	 */
	private JTextField		row_1, row_2, row_3, row_4, row_5, row_6, row_7, row_8, row_9, row_10;
	/**
	 * Column headers for grid row 0; their tooltips give the meaning and range of each column.
	 */
	private JLabel 			lblProtocol, lblRtuId, lblIpAddress, lblIpPort;
	/**
	 * Places every widget in a MigLayout grid: row 0 holds the headers and rows 1 to 10 hold the
	 * entries. Columns are 0 number, 1 enable, 2 RTU ID, 3 protocol, 4 IP address and 5 port.
	 * Headers exist only for columns 2 to 5.
	 */
	public SerialMasterList() {
		// Cell constraints of the form "cell column row" give each widget its position, so no
		// component order needs to be kept.
		setLayout(new MigLayout());

		lblRtuId = new JLabel("RTU ID");
		lblRtuId.setToolTipText("<html>\r\nIf the incoming message has this RTU identifier then<br>\r\nthe message will be output to this IP address and port.<br>\r\nNot used when UDP Broadcast is enabled.\r\n</html>");
		add(lblRtuId, "cell 2 0");

		lblProtocol = new JLabel("Protocol");
		lblProtocol.setToolTipText("<html>\r\nType of modbus and transport method to use.<br>\r\nNot used when UDP Broadcast is enabled.\r\n</html>");
		add(lblProtocol, "cell 3 0");

		lblIpAddress = new JLabel("IP Address");
		lblIpAddress.setToolTipText("<html>\r\nIP address of the port to connect to.  Must be x.x.x.x where<br>\r\neach x is in the range 0 to 255.\r\n</html>");
		add(lblIpAddress, "cell 4 0");

		lblIpPort = new JLabel("IP Port");
		lblIpPort.setToolTipText("<html>\r\nIP port number.  It is best to use 1024 and above<br>\r\nsince lower numbers are well-known ports.\r\n</html>");
		add(lblIpPort, "cell 5 0");

		// With no border and editing turned off, this field looks like a plain label but can still
		// show text that set rewrites for each page; width is two columns.
		row_1 = new JTextField(2);
		row_1.setBorder(null);
		row_1.setEditable(false);
		add(row_1, "cell 0 1");

		// The checkbox has no text because its column has no header; its state maps directly to
		// SerialMaster.enable.
		enable_1 = new JCheckBox("");
		add(enable_1, "cell 1 1");

		rtuId_1 = new JSpinner();
		// Initial value 1, allowed range 1 to 247, step 1; the spinner's arrows and editor stay
		// within this range.
		rtuId_1.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_1, "cell 2 1");

		protocol_1 = new JComboBox<String>();
		// Sizes the combo from this string, a little wider than the longest entry, instead of
		// measuring every item in the list.
		protocol_1.setPrototypeDisplayValue("MTCP ");
		// The position of each entry is its stored code: TCP is 0, UDP is 1 and MTCP is 2. set and
		// get exchange these indexes with SerialMaster.protocol, so reordering this list changes
		// the meaning of saved values.
		protocol_1.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));
		add(protocol_1, "cell 3 1");

		// Ten columns wide, enough for a dotted four-part address such as 192.168.100.200.
		ipAddr_1 = new JTextField(10);
		// Checks the text each time the field loses focus. The check only reports an error; the
		// text stays as typed and nothing is stored until get runs.
		ipAddr_1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					// The IpAddress object is discarded; it is built only so that its constructor
					// can throw on text it rejects.
					new IpAddress(ipAddr_1.getText());
				} catch (Exception e) {
					// Any exception's message goes to status bar slot 1 and the field keeps its
					// invalid text.
					StatusBar.set(1, e.getMessage());
				}
			}
		});
		add(ipAddr_1, "cell 4 1");

		ethPort_1 = new JSpinner();
		// Initial value 0, allowed range 0 to 65535, the full range of an unsigned 16-bit port
		// number.
		ethPort_1.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_1, "cell 5 1");

		// Rows 2 to 10 repeat the widget setup of row 1, changing only the grid row in the cell
		// constraint and the field suffix.
		row_2 = new JTextField(2);
		row_2.setBorder(null);
		row_2.setEditable(false);
		add(row_2, "cell 0 2");

		enable_2 = new JCheckBox("");
		add(enable_2, "cell 1 2");

		rtuId_2 = new JSpinner();
		rtuId_2.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_2, "cell 2 2");

		protocol_2 = new JComboBox<String>();
		protocol_2.setPrototypeDisplayValue("MTCP ");
		protocol_2.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));
		add(protocol_2, "cell 3 2");

		ipAddr_2 = new JTextField(10);
		ipAddr_2.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					new IpAddress(ipAddr_2.getText());
				} catch (Exception e) {
					StatusBar.set(1, e.getMessage());
				}
			}
		});
		add(ipAddr_2, "cell 4 2");

		ethPort_2 = new JSpinner();
		ethPort_2.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_2, "cell 5 2");

		row_3 = new JTextField(2);
		row_3.setBorder(null);
		row_3.setEditable(false);
		add(row_3, "cell 0 3");

		enable_3 = new JCheckBox("");
		add(enable_3, "cell 1 3");

		rtuId_3 = new JSpinner();
		rtuId_3.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_3, "cell 2 3");

		protocol_3 = new JComboBox<String>();
		protocol_3.setPrototypeDisplayValue("MTCP ");
		protocol_3.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));
		add(protocol_3, "cell 3 3");

		ipAddr_3 = new JTextField(10);
		ipAddr_3.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					new IpAddress(ipAddr_3.getText());
				} catch (Exception e) {
					StatusBar.set(1, e.getMessage());
				}
			}
		});
		add(ipAddr_3, "cell 4 3");

		ethPort_3 = new JSpinner();
		ethPort_3.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_3, "cell 5 3");

		row_4 = new JTextField(2);
		row_4.setBorder(null);
		row_4.setEditable(false);
		add(row_4, "cell 0 4");

		enable_4 = new JCheckBox("");
		add(enable_4, "cell 1 4");

		rtuId_4 = new JSpinner();
		rtuId_4.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_4, "cell 2 4");

		protocol_4 = new JComboBox<String>();
		protocol_4.setPrototypeDisplayValue("MTCP ");
		protocol_4.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));
		add(protocol_4, "cell 3 4");

		ipAddr_4 = new JTextField(10);
		ipAddr_4.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					new IpAddress(ipAddr_4.getText());
				} catch (Exception e) {
					StatusBar.set(1, e.getMessage());
				}
			}
		});
		add(ipAddr_4, "cell 4 4");

		ethPort_4 = new JSpinner();
		ethPort_4.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_4, "cell 5 4");

		row_5 = new JTextField(2);
		row_5.setBorder(null);
		row_5.setEditable(false);
		add(row_5, "cell 0 5");

		enable_5 = new JCheckBox("");
		add(enable_5, "cell 1 5");

		rtuId_5 = new JSpinner();
		rtuId_5.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_5, "cell 2 5");

		protocol_5 = new JComboBox<String>();
		protocol_5.setPrototypeDisplayValue("MTCP ");
		protocol_5.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));
		add(protocol_5, "cell 3 5");

		ipAddr_5 = new JTextField(10);
		ipAddr_5.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					new IpAddress(ipAddr_5.getText());
				} catch (Exception e) {
					StatusBar.set(1, e.getMessage());
				}
			}
		});
		add(ipAddr_5, "cell 4 5");

		ethPort_5 = new JSpinner();
		ethPort_5.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_5, "cell 5 5");

		row_6 = new JTextField(2);
		row_6.setBorder(null);
		row_6.setEditable(false);
		add(row_6, "cell 0 6");

		enable_6 = new JCheckBox("");
		add(enable_6, "cell 1 6");

		rtuId_6 = new JSpinner();
		rtuId_6.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_6, "cell 2 6");

		protocol_6 = new JComboBox<String>();
		protocol_6.setPrototypeDisplayValue("MTCP ");
		protocol_6.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));
		add(protocol_6, "cell 3 6");

		ipAddr_6 = new JTextField(10);
		ipAddr_6.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					new IpAddress(ipAddr_6.getText());
				} catch (Exception e) {
					StatusBar.set(1, e.getMessage());
				}
			}
		});
		add(ipAddr_6, "cell 4 6");

		ethPort_6 = new JSpinner();
		ethPort_6.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_6, "cell 5 6");

		row_7 = new JTextField(2);
		row_7.setBorder(null);
		row_7.setEditable(false);
		add(row_7, "cell 0 7");

		enable_7 = new JCheckBox("");
		add(enable_7, "cell 1 7");

		rtuId_7 = new JSpinner();
		rtuId_7.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_7, "cell 2 7");

		protocol_7 = new JComboBox<String>();
		protocol_7.setPrototypeDisplayValue("MTCP ");
		protocol_7.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));
		add(protocol_7, "cell 3 7");

		ipAddr_7 = new JTextField(10);
		ipAddr_7.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					new IpAddress(ipAddr_7.getText());
				} catch (Exception e) {
					StatusBar.set(1, e.getMessage());
				}
			}
		});
		add(ipAddr_7, "cell 4 7");

		ethPort_7 = new JSpinner();
		ethPort_7.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_7, "cell 5 7");

		row_8 = new JTextField(2);
		row_8.setBorder(null);
		row_8.setEditable(false);
		add(row_8, "cell 0 8");

		enable_8 = new JCheckBox("");
		add(enable_8, "cell 1 8");

		rtuId_8 = new JSpinner();
		rtuId_8.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_8, "cell 2 8");

		protocol_8 = new JComboBox<String>();
		protocol_8.setPrototypeDisplayValue("MTCP ");
		protocol_8.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));
		add(protocol_8, "cell 3 8");

		ipAddr_8 = new JTextField(10);
		ipAddr_8.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					new IpAddress(ipAddr_8.getText());
				} catch (Exception e) {
					StatusBar.set(1, e.getMessage());
				}
			}
		});
		add(ipAddr_8, "cell 4 8");

		ethPort_8 = new JSpinner();
		ethPort_8.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_8, "cell 5 8");

		row_9 = new JTextField(2);
		row_9.setBorder(null);
		row_9.setEditable(false);
		add(row_9, "cell 0 9");

		enable_9 = new JCheckBox("");
		add(enable_9, "cell 1 9");

		rtuId_9 = new JSpinner();
		rtuId_9.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_9, "cell 2 9");

		protocol_9 = new JComboBox<String>();
		protocol_9.setPrototypeDisplayValue("MTCP ");
		protocol_9.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));
		add(protocol_9, "cell 3 9");

		ipAddr_9 = new JTextField(10);
		ipAddr_9.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					new IpAddress(ipAddr_9.getText());
				} catch (Exception e) {
					StatusBar.set(1, e.getMessage());
				}
			}
		});
		add(ipAddr_9, "cell 4 9");

		ethPort_9 = new JSpinner();
		ethPort_9.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_9, "cell 5 9");

		// The last row of the page, in grid row 10; a page never holds more than ten entries.
		row_10 = new JTextField(2);
		row_10.setBorder(null);
		row_10.setEditable(false);
		add(row_10, "cell 0 10");

		enable_10 = new JCheckBox("");
		add(enable_10, "cell 1 10");

		rtuId_10 = new JSpinner();
		rtuId_10.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_10, "cell 2 10");

		protocol_10 = new JComboBox<String>();
		protocol_10.setPrototypeDisplayValue("MTCP ");
		protocol_10.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));
		add(protocol_10, "cell 3 10");

		ipAddr_10 = new JTextField(10);
		ipAddr_10.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					new IpAddress(ipAddr_10.getText());
				} catch (Exception e) {
					StatusBar.set(1, e.getMessage());
				}
			}
		});
		add(ipAddr_10, "cell 4 10");

		ethPort_10 = new JSpinner();
		ethPort_10.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_10, "cell 5 10");
	}

	/**
	 * Loads page number page (counted from 0) from the SerialMaster arrays into the ten rows. Each
	 * array must hold at least page*10+10 entries or indexing throws. For example, page 2 reads
	 * indices 20 to 29 and labels the rows "21." to "30.".
	 */
	public void set(int page) {
		// Turns the page number into the first array index; every later step adds 0 to 9 to it.
		page = page * 10;

		// Labels are 1-based while array indices are 0-based, so row n shows page + n while
		// reading index page + n - 1.
		row_1.setText(String.valueOf(page + 1) + ".");
		row_2.setText(String.valueOf(page + 2) + ".");
		row_3.setText(String.valueOf(page + 3) + ".");
		row_4.setText(String.valueOf(page + 4) + ".");
		row_5.setText(String.valueOf(page + 5) + ".");
		row_6.setText(String.valueOf(page + 6) + ".");
		row_7.setText(String.valueOf(page + 7) + ".");
		row_8.setText(String.valueOf(page + 8) + ".");
		row_9.setText(String.valueOf(page + 9) + ".");
		row_10.setText(String.valueOf(page + 10) + ".");

		// Checkbox state is copied directly from the enable array.
		enable_1.setSelected(SerialMaster.enable[page]);
		enable_2.setSelected(SerialMaster.enable[page + 1]);
		enable_3.setSelected(SerialMaster.enable[page + 2]);
		enable_4.setSelected(SerialMaster.enable[page + 3]);
		enable_5.setSelected(SerialMaster.enable[page + 4]);
		enable_6.setSelected(SerialMaster.enable[page + 5]);
		enable_7.setSelected(SerialMaster.enable[page + 6]);
		enable_8.setSelected(SerialMaster.enable[page + 7]);
		enable_9.setSelected(SerialMaster.enable[page + 8]);
		enable_10.setSelected(SerialMaster.enable[page + 9]);

		// Values are autoboxed and handed to the spinner models as they are.
		rtuId_1.setValue(SerialMaster.rtuId[page]);
		rtuId_2.setValue(SerialMaster.rtuId[page + 1]);
		rtuId_3.setValue(SerialMaster.rtuId[page + 2]);
		rtuId_4.setValue(SerialMaster.rtuId[page + 3]);
		rtuId_5.setValue(SerialMaster.rtuId[page + 4]);
		rtuId_6.setValue(SerialMaster.rtuId[page + 5]);
		rtuId_7.setValue(SerialMaster.rtuId[page + 6]);
		rtuId_8.setValue(SerialMaster.rtuId[page + 7]);
		rtuId_9.setValue(SerialMaster.rtuId[page + 8]);
		rtuId_10.setValue(SerialMaster.rtuId[page + 9]);

		// The stored code must be 0, 1 or 2 to match the combo entries; JComboBox.setSelectedIndex
		// throws IllegalArgumentException for any index below -1 or at or above the item count.
		protocol_1.setSelectedIndex(SerialMaster.protocol[page]);
		protocol_2.setSelectedIndex(SerialMaster.protocol[page + 1]);
		protocol_3.setSelectedIndex(SerialMaster.protocol[page + 2]);
		protocol_4.setSelectedIndex(SerialMaster.protocol[page + 3]);
		protocol_5.setSelectedIndex(SerialMaster.protocol[page + 4]);
		protocol_6.setSelectedIndex(SerialMaster.protocol[page + 5]);
		protocol_7.setSelectedIndex(SerialMaster.protocol[page + 6]);
		protocol_8.setSelectedIndex(SerialMaster.protocol[page + 7]);
		protocol_9.setSelectedIndex(SerialMaster.protocol[page + 8]);
		protocol_10.setSelectedIndex(SerialMaster.protocol[page + 9]);

		ipAddr_1.setText(SerialMaster.ipAddress[page].getHostAddress());
		ipAddr_2.setText(SerialMaster.ipAddress[page + 1].getHostAddress());
		ipAddr_3.setText(SerialMaster.ipAddress[page + 2].getHostAddress());
		ipAddr_4.setText(SerialMaster.ipAddress[page + 3].getHostAddress());
		ipAddr_5.setText(SerialMaster.ipAddress[page + 4].getHostAddress());
		ipAddr_6.setText(SerialMaster.ipAddress[page + 5].getHostAddress());
		ipAddr_7.setText(SerialMaster.ipAddress[page + 6].getHostAddress());
		ipAddr_8.setText(SerialMaster.ipAddress[page + 7].getHostAddress());
		ipAddr_9.setText(SerialMaster.ipAddress[page + 8].getHostAddress());
		ipAddr_10.setText(SerialMaster.ipAddress[page + 9].getHostAddress());

		// Ports are shown as stored, whether or not broadcastPort has overwritten the spinners
		// earlier.
		ethPort_1.setValue(SerialMaster.ethPort[page]);
		ethPort_2.setValue(SerialMaster.ethPort[page + 1]);
		ethPort_3.setValue(SerialMaster.ethPort[page + 2]);
		ethPort_4.setValue(SerialMaster.ethPort[page + 3]);
		ethPort_5.setValue(SerialMaster.ethPort[page + 4]);
		ethPort_6.setValue(SerialMaster.ethPort[page + 5]);
		ethPort_7.setValue(SerialMaster.ethPort[page + 6]);
		ethPort_8.setValue(SerialMaster.ethPort[page + 7]);
		ethPort_9.setValue(SerialMaster.ethPort[page + 8]);
		ethPort_10.setValue(SerialMaster.ethPort[page + 9]);
	}

	/**
	 * Saves the ten rows into array slots page*10 to page*10+9, the reverse of set. The page
	 * number must match the one last passed to set, or the rows are written into another page's
	 * slots.
	 */
	public void get(int page) {
		page = page * 10;

		// Checkbox states are read with no validation and can never fail.
		SerialMaster.enable[page] = enable_1.isSelected();
		SerialMaster.enable[page + 1] = enable_2.isSelected();
		SerialMaster.enable[page + 2] = enable_3.isSelected();
		SerialMaster.enable[page + 3] = enable_4.isSelected();
		SerialMaster.enable[page + 4] = enable_5.isSelected();
		SerialMaster.enable[page + 5] = enable_6.isSelected();
		SerialMaster.enable[page + 6] = enable_7.isSelected();
		SerialMaster.enable[page + 7] = enable_8.isSelected();
		SerialMaster.enable[page + 8] = enable_9.isSelected();
		SerialMaster.enable[page + 9] = enable_10.isSelected();
		
		// commitEdit parses the text typed in each spinner's editor into its model, so getValue
		// below sees a typed number that has not yet lost focus. All twenty calls share one try
		// block: the first ParseException skips the commits after it, and the exception is
		// dropped. Any spinner left uncommitted keeps its last valid value.
		try {
			rtuId_1.commitEdit();
			rtuId_2.commitEdit();
			rtuId_3.commitEdit();
			rtuId_4.commitEdit();
			rtuId_5.commitEdit();
			rtuId_6.commitEdit();
			rtuId_7.commitEdit();
			rtuId_8.commitEdit();
			rtuId_9.commitEdit();
			rtuId_10.commitEdit();
			ethPort_1.commitEdit();
			ethPort_2.commitEdit();
			ethPort_3.commitEdit();
			ethPort_4.commitEdit();
			ethPort_5.commitEdit();
			ethPort_6.commitEdit();
			ethPort_7.commitEdit();
			ethPort_8.commitEdit();
			ethPort_9.commitEdit();
			ethPort_10.commitEdit();
		} catch (ParseException e) { }
		// SpinnerNumberModel built from int arguments holds Integer values, so the casts succeed.
		SerialMaster.rtuId[page] = (Integer) rtuId_1.getValue();
		SerialMaster.rtuId[page + 1] = (Integer) rtuId_2.getValue();
		SerialMaster.rtuId[page + 2] = (Integer) rtuId_3.getValue();
		SerialMaster.rtuId[page + 3] = (Integer) rtuId_4.getValue();
		SerialMaster.rtuId[page + 4] = (Integer) rtuId_5.getValue();
		SerialMaster.rtuId[page + 5] = (Integer) rtuId_6.getValue();
		SerialMaster.rtuId[page + 6] = (Integer) rtuId_7.getValue();
		SerialMaster.rtuId[page + 7] = (Integer) rtuId_8.getValue();
		SerialMaster.rtuId[page + 8] = (Integer) rtuId_9.getValue();
		SerialMaster.rtuId[page + 9] = (Integer) rtuId_10.getValue();

		// Stores the combo position as the protocol code (0 TCP, 1 UDP, 2 MTCP).
		SerialMaster.protocol[page] = protocol_1.getSelectedIndex();
		SerialMaster.protocol[page + 1] = protocol_2.getSelectedIndex();
		SerialMaster.protocol[page + 2] = protocol_3.getSelectedIndex();
		SerialMaster.protocol[page + 3] = protocol_4.getSelectedIndex();
		SerialMaster.protocol[page + 4] = protocol_5.getSelectedIndex();
		SerialMaster.protocol[page + 5] = protocol_6.getSelectedIndex();
		SerialMaster.protocol[page + 6] = protocol_7.getSelectedIndex();
		SerialMaster.protocol[page + 7] = protocol_8.getSelectedIndex();
		SerialMaster.protocol[page + 8] = protocol_9.getSelectedIndex();
		SerialMaster.protocol[page + 9] = protocol_10.getSelectedIndex();

		// For each row, IpAddress must accept the text before it is stored. All ten rows share one
		// try block, so the first rejected or unresolvable entry stops the loop. Rows before it
		// are saved, and it and every row after it keep their earlier stored addresses. For
		// example, a bad address in row 4 saves rows 1 to 3 and leaves rows 4 to 10 unchanged.
		try {
			new IpAddress(ipAddr_1.getText());
			// When the text is a numeric literal, InetAddress.getByName parses it without a name
			// lookup.
			SerialMaster.ipAddress[page] = InetAddress.getByName(ipAddr_1.getText());
			new IpAddress(ipAddr_2.getText());
			SerialMaster.ipAddress[page + 1] = InetAddress.getByName(ipAddr_2.getText());
			new IpAddress(ipAddr_3.getText());
			SerialMaster.ipAddress[page + 2] = InetAddress.getByName(ipAddr_3.getText());
			new IpAddress(ipAddr_4.getText());
			SerialMaster.ipAddress[page + 3] = InetAddress.getByName(ipAddr_4.getText());
			new IpAddress(ipAddr_5.getText());
			SerialMaster.ipAddress[page + 4] = InetAddress.getByName(ipAddr_5.getText());
			new IpAddress(ipAddr_6.getText());
			SerialMaster.ipAddress[page + 5] = InetAddress.getByName(ipAddr_6.getText());
			new IpAddress(ipAddr_7.getText());
			SerialMaster.ipAddress[page + 6] = InetAddress.getByName(ipAddr_7.getText());
			new IpAddress(ipAddr_8.getText());
			SerialMaster.ipAddress[page + 7] = InetAddress.getByName(ipAddr_8.getText());
			new IpAddress(ipAddr_9.getText());
			SerialMaster.ipAddress[page + 8] = InetAddress.getByName(ipAddr_9.getText());
			new IpAddress(ipAddr_10.getText());
			SerialMaster.ipAddress[page + 9] = InetAddress.getByName(ipAddr_10.getText());
		} catch (Exception e) {
			// The failure is reported only on the status bar; get carries on and the port step
			// below still runs.
			StatusBar.set(1, e.getMessage());
		}

		// Ports are stored after the address block, so an address error never blocks saving the
		// ports.
		SerialMaster.ethPort[page] = (Integer) ethPort_1.getValue();
		SerialMaster.ethPort[page + 1] = (Integer) ethPort_2.getValue();
		SerialMaster.ethPort[page + 2] = (Integer) ethPort_3.getValue();
		SerialMaster.ethPort[page + 3] = (Integer) ethPort_4.getValue();
		SerialMaster.ethPort[page + 4] = (Integer) ethPort_5.getValue();
		SerialMaster.ethPort[page + 5] = (Integer) ethPort_6.getValue();
		SerialMaster.ethPort[page + 6] = (Integer) ethPort_7.getValue();
		SerialMaster.ethPort[page + 7] = (Integer) ethPort_8.getValue();
		SerialMaster.ethPort[page + 8] = (Integer) ethPort_9.getValue();
		SerialMaster.ethPort[page + 9] = (Integer) ethPort_10.getValue();
	}
	
	/**
	 * Overridden to show or hide columns instead of enabling widgets. false hides the RTU ID and
	 * protocol columns in every row, the two columns whose tooltips say they are not used when UDP
	 * Broadcast is on. The number, enable, IP address and port columns stay visible.
	 */
	@Override
	public void setEnabled(boolean b) {
		// Only setVisible is called on these spinners; their values stay in place and get still
		// saves them while they are hidden.
		rtuId_1.setVisible(b);
		rtuId_2.setVisible(b);
		rtuId_3.setVisible(b);
		rtuId_4.setVisible(b);
		rtuId_5.setVisible(b);
		rtuId_6.setVisible(b);
		rtuId_7.setVisible(b);
		rtuId_8.setVisible(b);
		rtuId_9.setVisible(b);
		rtuId_10.setVisible(b);
		
		// The protocol combos are hidden or shown together with the RTU ID spinners, so both
		// columns change as a pair.
		protocol_1.setVisible(b);
		protocol_2.setVisible(b);
		protocol_3.setVisible(b);
		protocol_4.setVisible(b);
		protocol_5.setVisible(b);
		protocol_6.setVisible(b);
		protocol_7.setVisible(b);
		protocol_8.setVisible(b);
		protocol_9.setVisible(b);
		protocol_10.setVisible(b);
	}
	
	/**
	 * Puts SerialMaster.broadcastPort into all ten port spinners of the page on screen. Only the
	 * widgets change; the ethPort array is updated when get is next called for this page.
	 */
	public void broadcastPort() {
		// Read once so every row receives the same value, even if the shared field changes during
		// the loop.
		int port = SerialMaster.broadcastPort;
		
		// Every row of the displayed page is overwritten, including rows whose enable box is
		// clear.
		ethPort_1.setValue(port);
		ethPort_2.setValue(port);
		ethPort_3.setValue(port);
		ethPort_4.setValue(port);
		ethPort_5.setValue(port);
		ethPort_6.setValue(port);
		ethPort_7.setValue(port);
		ethPort_8.setValue(port);
		ethPort_9.setValue(port);
		ethPort_10.setValue(port);
	}
}
