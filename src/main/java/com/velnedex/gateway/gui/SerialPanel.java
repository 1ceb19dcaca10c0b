/*
 * Builds a two-tab Swing form that edits the line settings of five serial ports, labelled COM0 to
 * COM4, and moves them to and from the static arrays of Serial. The constructor only creates and
 * lays out widgets with defaults. set() then loads every widget from Serial and get() writes every
 * widget back, so a caller loads with set() before the form is used and saves with get()
 * afterwards. Most choices travel as combo-box indexes rather than the values shown, so each
 * Serial entry must match its combo's list order. The intercharacter time is split into a fixed
 * part looked up in dly from the baud index and a part the user adds, and get() joins the two
 * again.
 */
package com.velnedex.gateway.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Holds one row of widgets per port on each tab. The panel itself holds only the tab pane, in its
 * single MigLayout cell.
 */
public class SerialPanel extends JPanel {

	private static final long serialVersionUID = -3349169397919708826L;
	/**
	 * Suffixes _1 to _5 pick the row for COM0 to COM4, and also index 0 to 4 of the matching
	 * Serial array in set() and get().
	 */
	private JComboBox<String> baudRate_2;
	private JComboBox<String> stop_2;
	private JComboBox<String> parity_2;
	private JComboBox<String> data_2;
	private JComboBox<String> dataMode_2;
	private JSpinner timeout_2;
	private JComboBox<String> baudRate_1;
	private JComboBox<String> parity_1;
	private JComboBox<String> data_1;
	private JComboBox<String> stop_1;
	private JComboBox<String> stop_3;
	private JComboBox<String> stop_4;
	private JComboBox<String> stop_5;
	private JComboBox<String> baudRate_3;
	private JComboBox<String> baudRate_4;
	private JComboBox<String> baudRate_5;
	private JComboBox<String> parity_3;
	private JComboBox<String> parity_4;
	private JComboBox<String> parity_5;
	private JComboBox<String> data_3;
	private JComboBox<String> data_4;
	private JComboBox<String> data_5;
	private JComboBox<String> dataMode_1;
	private JComboBox<String> dataMode_3;
	private JComboBox<String> dataMode_4;
	private JComboBox<String> dataMode_5;
	private JSpinner timeout_1;
	private JSpinner timeout_3;
	private JSpinner timeout_4;
	private JSpinner timeout_5;
	/**
	 * The Basic tab holds baud, parity, data, stop, data mode and timeout per port. The Advanced
	 * tab holds intercharacter time, RTS keying, key delays, RS-485 mode and the 0xFX option.
	 */
	private JTabbedPane tabbedPane;
	private JPanel basicPanel;
	private JPanel advancedPanel;
	
	// Advanced panel components.
	private JComboBox<String> rtsKeying_2;
	/**
	 * RTS keying, key delay and dekey delay exist only for suffixes _2 to _5, because the COM0 row
	 * has none. set() and get() therefore never touch index 0 of those Serial arrays.
	 */
	private JComboBox<String> rtsKeying_3;
	private JComboBox<String> rtsKeying_4;
	private JComboBox<String> rtsKeying_5;
	private JSpinner keyDelay_2;
	private JSpinner keyDelay_3;
	private JSpinner keyDelay_4;
	private JSpinner keyDelay_5;
	private JSpinner dekeyDelay_2;
	private JSpinner dekeyDelay_3;
	private JSpinner dekeyDelay_4;
	private JSpinner dekeyDelay_5;
	private JSpinner delay_1;
	private JSpinner delay_2;
	private JSpinner delay_3;
	private JSpinner delay_4;
	private JSpinner delay_5;
	private JTextField byteDelay_1;
	private JTextField byteDelay_2;
	private JTextField byteDelay_3;
	private JTextField byteDelay_4;
	private JTextField byteDelay_5;
	/**
	 * Fixed intercharacter part for each baud combo index, so it needs one entry per baud option,
	 * eight in the same order. For example, index 3 (the default "9600") gives 4, and index 7
	 * ("115200") gives 1. Every lookup uses a baud index, so an index outside 0..7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] dly = { 30, 15, 8, 4, 2, 2, 1, 1 };
	/**
	 * A single RS-485 setting shared by the whole panel, not one per port. It is stored as its
	 * index into None, 2 Wire, 4 Wire.
	 */
	private JComboBox<String> rs485Mode;
	/**
	 * One checkbox per port under the Ignore 0xFX header. get() stores its state as a boolean in
	 * Serial.byteRemove.
	 */
	private JCheckBox byteRemove_1;
	private JCheckBox byteRemove_2;
	private JCheckBox byteRemove_3;
	private JCheckBox byteRemove_4;
	private JCheckBox byteRemove_5;

	public final String cardName = "Serial";

	public SerialPanel() {
		// Each time this panel becomes visible, it points the shared GatewayUI.help value at this
		// panel's help page.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				GatewayUI.help = "serial.html";
			}
		});

		setLayout(new MigLayout());

		// The outer panel holds only the tab pane. The Basic tab is added first, so it is tab 0
		// and the one selected initially.
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		add(tabbedPane, "cell 0 0");

		basicPanel = new JPanel();
		basicPanel.setLayout(new MigLayout());
		tabbedPane.addTab("Basic", null, basicPanel, null);

		advancedPanel = new JPanel();
		advancedPanel.setLayout(new MigLayout());

		// Recomputed each time the Advanced tab becomes visible, not when the baud changes. This
		// way the read-only fields show dly for the baud picked on the Basic tab, even before
		// get() stores it. Until the tab is first shown they read "0". The listener reads
		// baudRate_1 to baudRate_5, which are created further down; it only runs after the
		// constructor has finished, so they exist by then.
		advancedPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				byteDelay_1.setText(String.valueOf(dly[baudRate_1.getSelectedIndex()]));
				byteDelay_2.setText(String.valueOf(dly[baudRate_2.getSelectedIndex()]));
				byteDelay_3.setText(String.valueOf(dly[baudRate_3.getSelectedIndex()]));
				byteDelay_4.setText(String.valueOf(dly[baudRate_4.getSelectedIndex()]));
				byteDelay_5.setText(String.valueOf(dly[baudRate_5.getSelectedIndex()]));
			}
		});

		tabbedPane.addTab("Advanced", null, advancedPanel, null);

		// Advanced panel.
		JLabel lblByteDelay = new JLabel("Max Intercharacter Time(ms)");
		// The tooltip is HTML, so JLabel renders the <br> tags as line breaks and ignores the raw
		// CRLF pairs.
		lblByteDelay.setToolTipText("<html>\r\n"
				+ "Interbyte delay in milliseconds.\r\n" + "</html> ");
		advancedPanel.add(lblByteDelay, "cell 1 0");

		JLabel lblRtsKeying = new JLabel("RTS Keying");
		lblRtsKeying.setToolTipText("<html>\r\n"
				+ "Used to enable and disable flow control.\r\n" + "</html>");
		advancedPanel.add(lblRtsKeying, "cell 2 0,alignx center");

		JLabel lblKeyOnDelay = new JLabel("Key Delay(ms)");
		lblKeyOnDelay.setToolTipText("<html>\r\n"
				+ "Milliseconds to wait prior to sending the message.\r\n"
				+ "</html>");
		advancedPanel.add(lblKeyOnDelay, "cell 3 0,alignx center");

		JLabel lblKeyOffDelay = new JLabel("Dekey Delay(ms)");
		lblKeyOffDelay.setToolTipText("<html>\r\n"
				+ "Milliseconds to wait after sending the message.\r\n"
				+ "</html>");
		advancedPanel.add(lblKeyOffDelay, "cell 4 0,alignx center");

		JLabel lblRs485 = new JLabel("RS-485");
		lblRs485.setToolTipText("<html>\r\n"
				+ "Type of RS-485 connectivity to use.  If 'none' then RS-485 is<br>\r\n"
				+ "not used.  If 'two wire' then half-duplex is used.  If 'four wire'<br>\r\n"
				+ "then full-duplex is used.<br>\r\n" + "</html>");
		advancedPanel.add(lblRs485, "cell 5 0,alignx center");
		
		JLabel lblIgnoreFX = new JLabel("Ignore 0xFX");
		lblIgnoreFX.setToolTipText("<html>\r\n"
				+ "If checked, the first sequence of contiguous<br>\r\n"
				+ "bytes of every serial port input message will be removed <br>\r\n"
				+ "if the first four bits are all ones (i.e. 0xF). The byte delay <br>\r\n"
				+ "caused by these bad bytes will not cause a new<br>\r\n"
				+ "message to be generated.\r\n"
				+ "</html>");
		advancedPanel.add(lblIgnoreFX, "cell 6 0");

		JLabel lblCom0 = new JLabel("COM0");
		advancedPanel.add(lblCom0, "cell 0 1");

		// Read-only because its value is derived from the baud choice; only the spinner beside it
		// takes user input.
		byteDelay_1 = new JTextField("0");
		byteDelay_1.setEditable(false);
		advancedPanel.add(byteDelay_1, "cell 1 1,alignx center");

		// The field, the "+" label and the spinner all share the same cell, so MigLayout flows
		// them side by side. The column reads as fixed part plus added part.
		JLabel lblPlus_1 = new JLabel("+");
		advancedPanel.add(lblPlus_1, "cell 1 1");

		delay_1 = new JSpinner();
		// The added part runs from 0 to 100000 in steps of 1 and starts at 0. At the default baud,
		// the total therefore starts as dly[3] + 0 = 4.
		delay_1.setModel(new SpinnerNumberModel(0, 0, 100000, 1));
		advancedPanel.add(delay_1, "cell 1 1");
		
		// Unlabelled checkbox; its meaning comes from the column header in cell 6 0.
		byteRemove_1 = new JCheckBox("");
		advancedPanel.add(byteRemove_1, "cell 6 1,alignx center");

		JLabel lblCom1 = new JLabel("COM1");
		advancedPanel.add(lblCom1, "cell 0 2");

		byteDelay_2 = new JTextField("0");
		byteDelay_2.setEditable(false);
		advancedPanel.add(byteDelay_2, "cell 1 2,alignx center");

		JLabel lblPlus_2 = new JLabel("+");
		advancedPanel.add(lblPlus_2, "cell 1 2");

		delay_2 = new JSpinner();
		delay_2.setModel(new SpinnerNumberModel(0, 0, 100000, 1));
		advancedPanel.add(delay_2, "cell 1 2");

		// Key and dekey delays run from 0 to 5000 in steps of 10, starting at 10. They are only
		// enabled while this row's RTS keying is "RTS ON".
		keyDelay_2 = new JSpinner();
		keyDelay_2.setModel(new SpinnerNumberModel(10, 0, 5000, 10));
		advancedPanel.add(keyDelay_2, "cell 3 2");

		dekeyDelay_2 = new JSpinner();
		dekeyDelay_2.setModel(new SpinnerNumberModel(10, 0, 5000, 10));
		advancedPanel.add(dekeyDelay_2, "cell 4 2");

		// RTS keying combo box.
		rtsKeying_2 = new JComboBox<String>();
		// The prototype fixes the combo width to the longest entry plus a space, so Swing does not
		// measure each item. The other combos follow the same pattern.
		rtsKeying_2.setPrototypeDisplayValue("RTS OFF ");
		rtsKeying_2.setModel(new DefaultComboBoxModel<String>(new String[] {
				"RTS ON", "RTS OFF" }));
		// Index 0 ("RTS ON") enables both delay spinners and index 1 disables them. The same
		// listener is repeated for rows _3 to _5.
		rtsKeying_2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (rtsKeying_2.getSelectedIndex() == 0) {
					keyDelay_2.setEnabled(true);
					dekeyDelay_2.setEnabled(true);
				} else {
					keyDelay_2.setEnabled(false);
					dekeyDelay_2.setEnabled(false);
				}
			}
		});
		// Selected after the listener is attached, because JComboBox fires an action event on
		// selection. The listener then runs and leaves both delay spinners disabled under the "RTS
		// OFF" default. set() relies on the same event to re-sync the spinners with loaded values.
		rtsKeying_2.setSelectedIndex(1);
		advancedPanel.add(rtsKeying_2, "cell 2 2");
		
		byteRemove_2 = new JCheckBox("");
		advancedPanel.add(byteRemove_2, "cell 6 2,alignx center");

		JLabel lblCom2 = new JLabel("COM2");
		advancedPanel.add(lblCom2, "cell 0 3");

		byteDelay_3 = new JTextField("0");
		byteDelay_3.setEditable(false);
		advancedPanel.add(byteDelay_3, "cell 1 3,alignx center");

		JLabel lblPlus_3 = new JLabel("+");
		advancedPanel.add(lblPlus_3, "cell 1 3");

		delay_3 = new JSpinner();
		delay_3.setModel(new SpinnerNumberModel(0, 0, 100000, 1));
		advancedPanel.add(delay_3, "cell 1 3");

		keyDelay_3 = new JSpinner();
		keyDelay_3.setModel(new SpinnerNumberModel(10, 0, 5000, 10));
		advancedPanel.add(keyDelay_3, "cell 3 3");

		dekeyDelay_3 = new JSpinner();
		dekeyDelay_3.setModel(new SpinnerNumberModel(10, 0, 5000, 10));
		advancedPanel.add(dekeyDelay_3, "cell 4 3");

		rtsKeying_3 = new JComboBox<String>();
		rtsKeying_3.setPrototypeDisplayValue("RTS OFF ");
		rtsKeying_3.setModel(new DefaultComboBoxModel<String>(new String[] {
				"RTS ON", "RTS OFF" }));
		rtsKeying_3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (rtsKeying_3.getSelectedIndex() == 0) {
					keyDelay_3.setEnabled(true);
					dekeyDelay_3.setEnabled(true);
				} else {
					keyDelay_3.setEnabled(false);
					dekeyDelay_3.setEnabled(false);
				}
			}
		});
		rtsKeying_3.setSelectedIndex(1);
		advancedPanel.add(rtsKeying_3, "cell 2 3");

		// Placed only on the COM2 row (cell 5 3), although get() stores it as one value for the
		// whole panel.
		rs485Mode = new JComboBox<String>();
		rs485Mode.setPrototypeDisplayValue("4 Wire ");
		rs485Mode.setModel(new DefaultComboBoxModel<String>(new String[] {
				"None", "2 Wire", "4 Wire" }));
		// Defaults to index 1, "2 Wire".
		rs485Mode.setSelectedIndex(1);
		advancedPanel.add(rs485Mode, "cell 5 3");
		
		byteRemove_3 = new JCheckBox("");
		advancedPanel.add(byteRemove_3, "cell 6 3,alignx center");

		JLabel lblCom3 = new JLabel("COM3");
		advancedPanel.add(lblCom3, "cell 0 4");

		byteDelay_4 = new JTextField("0");
		byteDelay_4.setEditable(false);
		advancedPanel.add(byteDelay_4, "cell 1 4,alignx center");

		JLabel lblPlus_4 = new JLabel("+");
		advancedPanel.add(lblPlus_4, "cell 1 4");

		delay_4 = new JSpinner();
		delay_4.setModel(new SpinnerNumberModel(0, 0, 100000, 1));
		advancedPanel.add(delay_4, "cell 1 4");

		keyDelay_4 = new JSpinner();
		keyDelay_4.setModel(new SpinnerNumberModel(10, 0, 5000, 10));
		advancedPanel.add(keyDelay_4, "cell 3 4");

		dekeyDelay_4 = new JSpinner();
		dekeyDelay_4.setModel(new SpinnerNumberModel(10, 0, 5000, 10));
		advancedPanel.add(dekeyDelay_4, "cell 4 4");

		rtsKeying_4 = new JComboBox<String>();
		rtsKeying_4.setPrototypeDisplayValue("RTS OFF ");
		rtsKeying_4.setModel(new DefaultComboBoxModel<String>(new String[] {
				"RTS ON", "RTS OFF" }));
		rtsKeying_4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (rtsKeying_4.getSelectedIndex() == 0) {
					keyDelay_4.setEnabled(true);
					dekeyDelay_4.setEnabled(true);
				} else {
					keyDelay_4.setEnabled(false);
					dekeyDelay_4.setEnabled(false);
				}
			}
		});
		rtsKeying_4.setSelectedIndex(1);
		advancedPanel.add(rtsKeying_4, "cell 2 4");
		
		byteRemove_4 = new JCheckBox("");
		advancedPanel.add(byteRemove_4, "cell 6 4,alignx center");

		JLabel lblCom4 = new JLabel("COM4");
		advancedPanel.add(lblCom4, "cell 0 5");

		byteDelay_5 = new JTextField("0");
		byteDelay_5.setEditable(false);
		advancedPanel.add(byteDelay_5, "cell 1 5,alignx center");

		JLabel lblPlus_5 = new JLabel("+");
		advancedPanel.add(lblPlus_5, "cell 1 5");

		delay_5 = new JSpinner();
		delay_5.setModel(new SpinnerNumberModel(0, 0, 100000, 1));
		advancedPanel.add(delay_5, "cell 1 5");

		keyDelay_5 = new JSpinner();
		keyDelay_5.setModel(new SpinnerNumberModel(10, 0, 5000, 10));
		advancedPanel.add(keyDelay_5, "cell 3 5");

		dekeyDelay_5 = new JSpinner();
		dekeyDelay_5.setModel(new SpinnerNumberModel(10, 0, 5000, 10));
		advancedPanel.add(dekeyDelay_5, "cell 4 5");

		rtsKeying_5 = new JComboBox<String>();
		rtsKeying_5.setPrototypeDisplayValue("RTS OFF ");
		rtsKeying_5.setModel(new DefaultComboBoxModel<String>(new String[] {
				"RTS ON", "RTS OFF" }));
		rtsKeying_5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (rtsKeying_5.getSelectedIndex() == 0) {
					keyDelay_5.setEnabled(true);
					dekeyDelay_5.setEnabled(true);
				} else {
					keyDelay_5.setEnabled(false);
					dekeyDelay_5.setEnabled(false);
				}
			}
		});
		rtsKeying_5.setSelectedIndex(1);
		advancedPanel.add(rtsKeying_5, "cell 2 5");
		
		byteRemove_5 = new JCheckBox("");
		advancedPanel.add(byteRemove_5, "cell 6 5,alignx center");

		// Basic panel.
		JLabel lblBaudRate = new JLabel("Baud Rate");
		lblBaudRate.setToolTipText("<html>\r\n"
				+ "Baud rate in bits per second (bps).<br>\r\n"
				+ "Most common is 9600 bps.\r\n" + "</html>");
		basicPanel.add(lblBaudRate, "cell 1 0");

		JLabel lblParity = new JLabel("Parity");
		lblParity
				.setToolTipText("<html>\r\n"
						+ "Type of parity.<br>\r\n"
						+ "<b>N</b> = no parity<br>\r\n"
						+ "<b>O</b> = odd parity<br>\r\n"
						+ "<b>E</b> = even parity<br>\r\n"
						+ "Most common is 'N'.\r\n" + "</html>");
		basicPanel.add(lblParity, "cell 2 0");

		JLabel lblData = new JLabel("Data");
		lblData.setToolTipText("<html>\r\n" + "Number of data bits.<br>\r\n"
				+ "Most common is 8.\r\n" + "</html>");
		basicPanel.add(lblData, "cell 3 0");

		JLabel lblStop = new JLabel("Stop");
		lblStop.setToolTipText("<html>\r\n" + "Number of stop bits.<br>\r\n"
				+ "Most common is 1.\r\n" + "</html>");
		basicPanel.add(lblStop, "cell 4 0");

		JLabel lblDataMode = new JLabel("Data Mode");
		lblDataMode
				.setToolTipText("<html>\r\n"
						+ "Data mode for modbus messages.<br>\r\n"
						+ "<b>RTU</b> = binary bytes<br>\r\n"
						+ "<b>ASCII</b> = text characters<br>\r\n"
						+ "Not used for non-modbus messages.<br />\r\n"
						+ "Most common is 'RTU'.\r\n" + "</html>");
		basicPanel.add(lblDataMode, "cell 5 0");

		JLabel lblTimeout = new JLabel("Timeout(ms)");
		lblTimeout.setToolTipText("<html>\r\n"
				+ "Milliseconds to wait until the start of message.  If no<br>\r\n"
				+ "data is received in this amount of time the read<br>\r\n"
				+ "operation is cancelled.\r\n" + "</html> ");
		basicPanel.add(lblTimeout, "cell 6 0");

		JLabel lblCom0_2 = new JLabel("COM0");
		basicPanel.add(lblCom0_2, "cell 0 1");

		// The list order must match dly index for index, because the selected index is what
		// Serial.baudRate stores and what dly is looked up with.
		baudRate_1 = new JComboBox<String>();
		baudRate_1.setPrototypeDisplayValue("115200 ");
		baudRate_1.setModel(new DefaultComboBoxModel<String>(new String[] { "1200",
				"2400", "4800", "9600", "19200", "38400", "57600", "115200" }));
		// Defaults to index 3, "9600". Every row repeats this default.
		baudRate_1.setSelectedIndex(3);
		basicPanel.add(baudRate_1, "cell 1 1");

		// Parity keeps index 0, "N", by default, and stores an index in 0..2.
		parity_1 = new JComboBox<String>();
		parity_1.setPrototypeDisplayValue("O ");
		parity_1.setModel(new DefaultComboBoxModel<String>(new String[] { "N", "O", "E" }));
		basicPanel.add(parity_1, "cell 2 1");

		data_1 = new JComboBox<String>();
		data_1.setPrototypeDisplayValue("8 ");
		data_1.setModel(new DefaultComboBoxModel<String>(new String[] { "7", "8" }));
		// Defaults to index 1, "8". Serial.dataBits therefore holds 1 for eight bits, not 8.
		data_1.setSelectedIndex(1);
		basicPanel.add(data_1, "cell 3 1");

		// Stop keeps index 0, "1", by default, so Serial.stopBits holds 0 for one stop bit.
		stop_1 = new JComboBox<String>();
		stop_1.setPrototypeDisplayValue("2 ");
		stop_1.setModel(new DefaultComboBoxModel<String>(new String[] { "1", "2" }));
		basicPanel.add(stop_1, "cell 4 1");

		// Index 0 is "RTU" and index 1 is "ASCII", stored as the index.
		dataMode_1 = new JComboBox<String>();
		dataMode_1.setPrototypeDisplayValue("ASCII ");
		dataMode_1.setModel(new DefaultComboBoxModel<String>(new String[] { "RTU", "ASCII" }));
		basicPanel.add(dataMode_1, "cell 5 1");

		timeout_1 = new JSpinner();
		// Timeout runs from 100 to 30000 in steps of 10 and starts at 500.
		timeout_1.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		basicPanel.add(timeout_1, "cell 6 1");

		JLabel lblCom1_2 = new JLabel("COM1");
		basicPanel.add(lblCom1_2, "cell 0 2");

		baudRate_2 = new JComboBox<String>();
		baudRate_2.setPrototypeDisplayValue("115200 ");
		baudRate_2.setModel(new DefaultComboBoxModel<String>(new String[] { "1200",
				"2400", "4800", "9600", "19200", "38400", "57600", "115200" }));
		baudRate_2.setSelectedIndex(3);
		basicPanel.add(baudRate_2, "cell 1 2");

		parity_2 = new JComboBox<String>();
		parity_2.setPrototypeDisplayValue("O ");
		parity_2.setModel(new DefaultComboBoxModel<String>(new String[] { "N", "O", "E" }));
		basicPanel.add(parity_2, "cell 2 2");

		data_2 = new JComboBox<String>();
		data_2.setPrototypeDisplayValue("8 ");
		data_2.setModel(new DefaultComboBoxModel<String>(new String[] { "7", "8" }));
		data_2.setSelectedIndex(1);
		basicPanel.add(data_2, "cell 3 2");

		stop_2 = new JComboBox<String>();
		stop_2.setPrototypeDisplayValue("2 ");
		stop_2.setModel(new DefaultComboBoxModel<String>(new String[] { "1", "2" }));
		basicPanel.add(stop_2, "cell 4 2");

		dataMode_2 = new JComboBox<String>();
		dataMode_2.setPrototypeDisplayValue("ASCII ");
		dataMode_2.setModel(new DefaultComboBoxModel<String>(new String[] { "RTU", "ASCII" }));
		basicPanel.add(dataMode_2, "cell 5 2");

		timeout_2 = new JSpinner();
		timeout_2.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		basicPanel.add(timeout_2, "cell 6 2");

		JLabel lblCom2_2 = new JLabel("COM2");
		basicPanel.add(lblCom2_2, "cell 0 3");

		baudRate_3 = new JComboBox<String>();
		baudRate_3.setPrototypeDisplayValue("115200 ");
		baudRate_3.setModel(new DefaultComboBoxModel<String>(new String[] { "1200",
				"2400", "4800", "9600", "19200", "38400", "57600", "115200" }));
		baudRate_3.setSelectedIndex(3);
		basicPanel.add(baudRate_3, "cell 1 3");

		parity_3 = new JComboBox<String>();
		parity_3.setPrototypeDisplayValue("O ");
		parity_3.setModel(new DefaultComboBoxModel<String>(new String[] { "N", "O", "E" }));
		basicPanel.add(parity_3, "cell 2 3");

		data_3 = new JComboBox<String>();
		data_3.setPrototypeDisplayValue("8 ");
		data_3.setModel(new DefaultComboBoxModel<String>(new String[] { "7", "8" }));
		data_3.setSelectedIndex(1);
		basicPanel.add(data_3, "cell 3 3");

		stop_3 = new JComboBox<String>();
		stop_3.setPrototypeDisplayValue("2 ");
		stop_3.setModel(new DefaultComboBoxModel<String>(new String[] { "1", "2" }));
		basicPanel.add(stop_3, "cell 4 3");

		dataMode_3 = new JComboBox<String>();
		dataMode_3.setPrototypeDisplayValue("ASCII ");
		dataMode_3.setModel(new DefaultComboBoxModel<String>(new String[] { "RTU", "ASCII" }));
		basicPanel.add(dataMode_3, "cell 5 3");

		timeout_3 = new JSpinner();
		timeout_3.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		basicPanel.add(timeout_3, "cell 6 3");

		JLabel lblCom3_2 = new JLabel("COM3");
		basicPanel.add(lblCom3_2, "cell 0 4");

		baudRate_4 = new JComboBox<String>();
		baudRate_4.setPrototypeDisplayValue("115200 ");
		baudRate_4.setModel(new DefaultComboBoxModel<String>(new String[] { "1200",
				"2400", "4800", "9600", "19200", "38400", "57600", "115200" }));
		baudRate_4.setSelectedIndex(3);
		basicPanel.add(baudRate_4, "cell 1 4");

		parity_4 = new JComboBox<String>();
		parity_4.setPrototypeDisplayValue("O ");
		parity_4.setModel(new DefaultComboBoxModel<String>(new String[] { "N", "O", "E" }));
		basicPanel.add(parity_4, "cell 2 4");

		data_4 = new JComboBox<String>();
		data_4.setPrototypeDisplayValue("8 ");
		data_4.setModel(new DefaultComboBoxModel<String>(new String[] { "7", "8" }));
		data_4.setSelectedIndex(1);
		basicPanel.add(data_4, "cell 3 4");

		stop_4 = new JComboBox<String>();
		stop_4.setPrototypeDisplayValue("2 ");
		stop_4.setModel(new DefaultComboBoxModel<String>(new String[] { "1", "2" }));
		basicPanel.add(stop_4, "cell 4 4");

		dataMode_4 = new JComboBox<String>();
		dataMode_4.setPrototypeDisplayValue("ASCII ");
		dataMode_4.setModel(new DefaultComboBoxModel<String>(new String[] { "RTU", "ASCII" }));
		basicPanel.add(dataMode_4, "cell 5 4");

		timeout_4 = new JSpinner();
		timeout_4.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		basicPanel.add(timeout_4, "cell 6 4");

		JLabel lblCom4_2 = new JLabel("COM4");
		basicPanel.add(lblCom4_2, "cell 0 5");

		baudRate_5 = new JComboBox<String>();
		baudRate_5.setPrototypeDisplayValue("115200 ");
		baudRate_5.setModel(new DefaultComboBoxModel<String>(new String[] { "1200",
				"2400", "4800", "9600", "19200", "38400", "57600", "115200" }));
		baudRate_5.setSelectedIndex(3);
		basicPanel.add(baudRate_5, "cell 1 5");

		parity_5 = new JComboBox<String>();
		parity_5.setPrototypeDisplayValue("O ");
		parity_5.setModel(new DefaultComboBoxModel<String>(new String[] { "N", "O", "E" }));
		basicPanel.add(parity_5, "cell 2 5");

		data_5 = new JComboBox<String>();
		data_5.setPrototypeDisplayValue("8 ");
		data_5.setModel(new DefaultComboBoxModel<String>(new String[] { "7", "8" }));
		data_5.setSelectedIndex(1);
		basicPanel.add(data_5, "cell 3 5");

		stop_5 = new JComboBox<String>();
		stop_5.setPrototypeDisplayValue("2 ");
		stop_5.setModel(new DefaultComboBoxModel<String>(new String[] { "1", "2" }));
		basicPanel.add(stop_5, "cell 4 5");

		dataMode_5 = new JComboBox<String>();
		dataMode_5.setPrototypeDisplayValue("ASCII ");
		dataMode_5.setModel(new DefaultComboBoxModel<String>(new String[] { "RTU", "ASCII" }));
		basicPanel.add(dataMode_5, "cell 5 5");

		timeout_5 = new JSpinner();
		timeout_5.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		basicPanel.add(timeout_5, "cell 6 5");
	}

	/**
	 * Loads every widget from Serial. Each combo index must lie inside its list: baud 0..7, parity
	 * 0..2, data, stop, data mode and RTS keying 0..1, RS-485 0..2. Otherwise
	 * JComboBox.setSelectedIndex throws IllegalArgumentException, and the widgets set before it
	 * keep their new values.
	 */
	public void set() {
		baudRate_1.setSelectedIndex(Serial.baudRate[0]);
		baudRate_2.setSelectedIndex(Serial.baudRate[1]);
		baudRate_3.setSelectedIndex(Serial.baudRate[2]);
		baudRate_4.setSelectedIndex(Serial.baudRate[3]);
		baudRate_5.setSelectedIndex(Serial.baudRate[4]);

		parity_1.setSelectedIndex(Serial.parity[0]);
		parity_2.setSelectedIndex(Serial.parity[1]);
		parity_3.setSelectedIndex(Serial.parity[2]);
		parity_4.setSelectedIndex(Serial.parity[3]);
		parity_5.setSelectedIndex(Serial.parity[4]);

		data_1.setSelectedIndex(Serial.dataBits[0]);
		data_2.setSelectedIndex(Serial.dataBits[1]);
		data_3.setSelectedIndex(Serial.dataBits[2]);
		data_4.setSelectedIndex(Serial.dataBits[3]);
		data_5.setSelectedIndex(Serial.dataBits[4]);

		stop_1.setSelectedIndex(Serial.stopBits[0]);
		stop_2.setSelectedIndex(Serial.stopBits[1]);
		stop_3.setSelectedIndex(Serial.stopBits[2]);
		stop_4.setSelectedIndex(Serial.stopBits[3]);
		stop_5.setSelectedIndex(Serial.stopBits[4]);
		
		dataMode_1.setSelectedIndex(Serial.dataMode[0]);
		dataMode_2.setSelectedIndex(Serial.dataMode[1]);
		dataMode_3.setSelectedIndex(Serial.dataMode[2]);
		dataMode_4.setSelectedIndex(Serial.dataMode[3]);
		dataMode_5.setSelectedIndex(Serial.dataMode[4]);	

		timeout_1.setValue(Serial.timeout[0]);
		timeout_2.setValue(Serial.timeout[1]);
		timeout_3.setValue(Serial.timeout[2]);
		timeout_4.setValue(Serial.timeout[3]);
		timeout_5.setValue(Serial.timeout[4]);		

		// These calls fire each combo's action listener, so the key and dekey spinners become
		// enabled or disabled to match the loaded RTS setting.
		rtsKeying_2.setSelectedIndex(Serial.rtsKeying[1]);
		rtsKeying_3.setSelectedIndex(Serial.rtsKeying[2]);
		rtsKeying_4.setSelectedIndex(Serial.rtsKeying[3]);
		rtsKeying_5.setSelectedIndex(Serial.rtsKeying[4]);

		keyDelay_2.setValue(Serial.keyDelay[1]);
		keyDelay_3.setValue(Serial.keyDelay[2]);
		keyDelay_4.setValue(Serial.keyDelay[3]);
		keyDelay_5.setValue(Serial.keyDelay[4]);

		dekeyDelay_2.setValue(Serial.dekeyDelay[1]);
		dekeyDelay_3.setValue(Serial.dekeyDelay[2]);
		dekeyDelay_4.setValue(Serial.dekeyDelay[3]);
		dekeyDelay_5.setValue(Serial.dekeyDelay[4]);

		// Converts the stored total back to the added part by removing dly for the stored baud
		// index. For example, a total of 10 at baud index 3 shows 10 - 4 = 6 in the spinner. The
		// read-only field beside it is not updated here, only when the Advanced tab is next shown.
		delay_1.setValue(Serial.byteDelay[0] - dly[Serial.baudRate[0]]);
		delay_2.setValue(Serial.byteDelay[1] - dly[Serial.baudRate[1]]);
		delay_3.setValue(Serial.byteDelay[2] - dly[Serial.baudRate[2]]);
		delay_4.setValue(Serial.byteDelay[3] - dly[Serial.baudRate[3]]);
		delay_5.setValue(Serial.byteDelay[4] - dly[Serial.baudRate[4]]);

		// The single RS-485 index is shared by the whole panel, so there is no per-port entry.
		rs485Mode.setSelectedIndex(Serial.rs485Mode);
		
		byteRemove_1.setSelected(Serial.byteRemove[0]);
		byteRemove_2.setSelected(Serial.byteRemove[1]);
		byteRemove_3.setSelected(Serial.byteRemove[2]);
		byteRemove_4.setSelected(Serial.byteRemove[3]);
		byteRemove_5.setSelected(Serial.byteRemove[4]);
	}

	/**
	 * Copies every widget back into Serial, storing combo indexes rather than the text shown. Baud
	 * indexes are written first because the byteDelay totals near the end look up dly with
	 * Serial.baudRate. Moving that block below them would combine the added delay with the
	 * previous baud choice.
	 */
	public void get() {
		Serial.baudRate[0] = baudRate_1.getSelectedIndex();
		Serial.baudRate[1] = baudRate_2.getSelectedIndex();
		Serial.baudRate[2] = baudRate_3.getSelectedIndex();
		Serial.baudRate[3] = baudRate_4.getSelectedIndex();
		Serial.baudRate[4] = baudRate_5.getSelectedIndex();

		Serial.parity[0] = parity_1.getSelectedIndex();
		Serial.parity[1] = parity_2.getSelectedIndex();
		Serial.parity[2] = parity_3.getSelectedIndex();
		Serial.parity[3] = parity_4.getSelectedIndex();
		Serial.parity[4] = parity_5.getSelectedIndex();

		Serial.dataBits[0] = data_1.getSelectedIndex();
		Serial.dataBits[1] = data_2.getSelectedIndex();
		Serial.dataBits[2] = data_3.getSelectedIndex();
		Serial.dataBits[3] = data_4.getSelectedIndex();
		Serial.dataBits[4] = data_5.getSelectedIndex();

		Serial.stopBits[0] = stop_1.getSelectedIndex();
		Serial.stopBits[1] = stop_2.getSelectedIndex();
		Serial.stopBits[2] = stop_3.getSelectedIndex();
		Serial.stopBits[3] = stop_4.getSelectedIndex();
		Serial.stopBits[4] = stop_5.getSelectedIndex();

		Serial.dataMode[0] = dataMode_1.getSelectedIndex();
		Serial.dataMode[1] = dataMode_2.getSelectedIndex();
		Serial.dataMode[2] = dataMode_3.getSelectedIndex();
		Serial.dataMode[3] = dataMode_4.getSelectedIndex();
		Serial.dataMode[4] = dataMode_5.getSelectedIndex();

		// commitEdit parses any text still being typed in a spinner's editor into its model, so
		// getValue returns it. When the text does not parse, ParseException leaves that spinner at
		// its last committed value. Because the commits share one try block, the spinners after
		// the failing one in the block are not committed either.
		try {
			timeout_1.commitEdit();
			timeout_2.commitEdit();
			timeout_3.commitEdit();
			timeout_4.commitEdit();
			timeout_5.commitEdit();
		} catch (ParseException e) {
		}
		// The (int) cast unboxes the Integer held by a SpinnerNumberModel that was built from int
		// arguments.
		Serial.timeout[0] = (int) timeout_1.getValue();
		Serial.timeout[1] = (int) timeout_2.getValue();
		Serial.timeout[2] = (int) timeout_3.getValue();
		Serial.timeout[3] = (int) timeout_4.getValue();
		Serial.timeout[4] = (int) timeout_5.getValue();		

		// Only indexes 1 to 4 are written, matching the rows that have RTS controls.
		Serial.rtsKeying[1] = rtsKeying_2.getSelectedIndex();
		Serial.rtsKeying[2] = rtsKeying_3.getSelectedIndex();
		Serial.rtsKeying[3] = rtsKeying_4.getSelectedIndex();
		Serial.rtsKeying[4] = rtsKeying_5.getSelectedIndex();

		try {
			keyDelay_2.commitEdit();
			keyDelay_3.commitEdit();
			keyDelay_4.commitEdit();
			keyDelay_5.commitEdit();
		} catch (ParseException e) {
		}
		Serial.keyDelay[1] = (int) keyDelay_2.getValue();
		Serial.keyDelay[2] = (int) keyDelay_3.getValue();
		Serial.keyDelay[3] = (int) keyDelay_4.getValue();
		Serial.keyDelay[4] = (int) keyDelay_5.getValue();

		try {
			dekeyDelay_2.commitEdit();
			dekeyDelay_3.commitEdit();
			dekeyDelay_4.commitEdit();
			dekeyDelay_5.commitEdit();
		} catch (ParseException e) {
		}
		Serial.dekeyDelay[1] = (int) dekeyDelay_2.getValue();
		Serial.dekeyDelay[2] = (int) dekeyDelay_3.getValue();
		Serial.dekeyDelay[3] = (int) dekeyDelay_4.getValue();
		Serial.dekeyDelay[4] = (int) dekeyDelay_5.getValue();

		try {
			delay_1.commitEdit();
			delay_2.commitEdit();
			delay_3.commitEdit();
			delay_4.commitEdit();
			delay_5.commitEdit();
		} catch (ParseException e) {
		}
		// Rebuilds the total as dly for the baud index just stored plus the added part. For
		// example, baud index 7 with 5 added gives 1 + 5 = 6. Because the fixed part comes from
		// the current baud, changing baud keeps the added part and shifts the total.
		Serial.byteDelay[0] = dly[Serial.baudRate[0]] + (int) delay_1.getValue();
		Serial.byteDelay[1] = dly[Serial.baudRate[1]] + (int) delay_2.getValue();
		Serial.byteDelay[2] = dly[Serial.baudRate[2]] + (int) delay_3.getValue();
		Serial.byteDelay[3] = dly[Serial.baudRate[3]] + (int) delay_4.getValue();
		Serial.byteDelay[4] = dly[Serial.baudRate[4]] + (int) delay_5.getValue();

		// Stores 0, 1 or 2 for None, 2 Wire or 4 Wire.
		Serial.rs485Mode = rs485Mode.getSelectedIndex();
		
		// Stored as booleans, one per port in COM0 to COM4 order.
		Serial.byteRemove[0] = byteRemove_1.isSelected();
		Serial.byteRemove[1] = byteRemove_2.isSelected();
		Serial.byteRemove[2] = byteRemove_3.isSelected();
		Serial.byteRemove[3] = byteRemove_4.isSelected();
		Serial.byteRemove[4] = byteRemove_5.isSelected();
	}

}
