/*
 * A Swing panel that edits eight numbered slots of settings kept in static arrays on ModbusIp,
 * where controls with suffix _1 to _8 map to array indices 0 to 7. The constructor builds a
 * MigLayout grid with header labels in row 0 and one row of controls per slot in rows 1 to 8.
 * set() copies the ModbusIp arrays into the controls, and get() copies the control states back,
 * committing any typed spinner text first. Both methods index 0 to 7 directly, so each ModbusIp
 * array they touch must have at least eight elements. While the panel is shown, the static
 * GatewayUI.help holds the name of this panel's help page.
 */
package com.velnedex.gateway.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class ModbusIpPanel extends JPanel {

	private static final long serialVersionUID = -7624938244774869648L;

	/**
	 * Fixed string for code outside this class to identify the panel; it is an instance field, so
	 * reading it needs a panel object.
	 */
	public final String cardName = "IP Mux";
	
	/**
	 * Each control whose name ends in _n edits element n-1 of the ModbusIp array of the same base
	 * name, for example enable_1 with ModbusIp.enable[0].
	 */
	private JCheckBox enable_1;
	private JComboBox<String> protocol_1;
	private JSpinner ethPort_1;
	private JSpinner comPort_1;
	/**
	 * Column header labels for row 0 of the grid; they carry the tooltips, and the per-row
	 * controls have none of their own.
	 */
	private JLabel lblProtocol;
	private JLabel lblEthPort;
	private JLabel lblComPort;
	private JCheckBox enable_5;
	private JComboBox<String> protocol_5;
	private JSpinner ethPort_5;
	private JSpinner comPort_5;
	private JCheckBox enable_2;
	private JCheckBox enable_3;
	private JCheckBox enable_4;
	private JComboBox<String> protocol_2;
	private JComboBox<String> protocol_3;
	private JComboBox<String> protocol_4;
	private JComboBox<String> protocol_6;
	private JComboBox<String> protocol_7;
	private JComboBox<String> protocol_8;
	private JSpinner ethPort_2;
	private JSpinner ethPort_3;
	private JSpinner ethPort_4;
	private JSpinner ethPort_6;
	private JSpinner ethPort_7;
	private JSpinner ethPort_8;
	private JSpinner comPort_2;
	private JSpinner comPort_3;
	private JSpinner comPort_4;
	private JSpinner comPort_6;
	private JSpinner comPort_7;
	private JSpinner comPort_8;
	private JCheckBox enable_6;
	private JCheckBox enable_7;
	private JCheckBox enable_8;
	/**
	 * Spinners for the number of simultaneous connections per slot, each limited to 1..8 by its
	 * model.
	 */
	private JSpinner count_1;
	private JSpinner count_2;
	private JSpinner count_3;
	private JSpinner count_4;
	private JSpinner count_5;
	private JSpinner count_6;
	private JSpinner count_7;
	private JSpinner count_8;
	private JLabel lblCount;
	/**
	 * Checkboxes stored in ModbusIp.enableRtu; each sits in the same grid cell as the matching
	 * rtuId spinner.
	 */
	private JCheckBox enableRtu_1;
	private JCheckBox enableRtu_2;
	private JCheckBox enableRtu_3;
	private JCheckBox enableRtu_4;
	private JCheckBox enableRtu_5;
	private JCheckBox enableRtu_6;
	private JCheckBox enableRtu_7;
	private JCheckBox enableRtu_8;
	private JLabel lblRtuAddress;
	/**
	 * Spinners for the internal RTU address per slot, limited by their models to 1..247.
	 */
	private JSpinner rtuId_1;
	private JSpinner rtuId_2;
	private JSpinner rtuId_3;
	private JSpinner rtuId_4;
	private JSpinner rtuId_5;
	private JSpinner rtuId_6;
	private JSpinner rtuId_7;
	private JSpinner rtuId_8;
	private JLabel lblMessageType;
	/**
	 * Combo boxes whose selected index (0 for Modbus/ROC, 1 for DF1) is what get() stores in
	 * ModbusIp.msgType.
	 */
	private JComboBox<String> msgType_1;
	private JComboBox<String> msgType_2;
	private JComboBox<String> msgType_3;
	private JComboBox<String> msgType_4;
	private JComboBox<String> msgType_5;
	private JComboBox<String> msgType_6;
	private JComboBox<String> msgType_7;
	private JComboBox<String> msgType_8;
	
	/**
	 * Create the panel.
	 */
	public ModbusIpPanel() {
		// componentShown runs each time the panel becomes visible, so the shared help page name
		// follows whichever panel was shown last.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				GatewayUI.help = "ipmux.html";
			}
		});
		
		// Every add call below places its component with an explicit "cell column row" constraint,
		// so grid position does not depend on the order of the add calls.
		setLayout(new MigLayout());
		
		lblProtocol = new JLabel("Protocol");
		// The tooltip is HTML so that it can use br tags for line breaks; the CR LF pairs inside
		// the html tags do not break lines.
		lblProtocol.setToolTipText("<html>\r\nType of modbus and transport method to use.\r\n</html>");
		add(lblProtocol, "cell 1 0");
		
		lblCount = new JLabel("Count");
		lblCount.setToolTipText("<html>\r\nNumber of simultaneous connections.\r\n</html>");
		add(lblCount, "cell 2 0");
		
		lblEthPort = new JLabel("IP Port");
		lblEthPort.setToolTipText("<html>\r\nIP port number.  It is best to use 1024 and above<br>\r\nsince lower numbers are well-known ports.\r\n</html>");
		add(lblEthPort, "cell 3 0");
		
		lblComPort = new JLabel("Com Port");
		lblComPort.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>");
		add(lblComPort, "cell 4 0");
		
		lblMessageType = new JLabel("Message Type");
		lblMessageType.setToolTipText("<html>\r\nType of messages.  The most common types are supported:  Modbus, DF1, and ROC.  If<br> Modbus/ROC is selected then the source port messages can be Modbus or ROC or both<br> intermixed.  If DF1 is slected the source port messages can only be DF1.\r\n</html>");
		add(lblMessageType, "cell 5 0,alignx center");
		
		lblRtuAddress = new JLabel("Internal RTU Address");
		lblRtuAddress.setToolTipText("<html>\r\nModbus address in the range 1..247.\r\n</html>");
		// "cell 6 0 2 1" makes this header span two columns (6 and 7) and one row, over the RTU
		// checkbox and address spinner that each slot row places in column 6.
		add(lblRtuAddress, "cell 6 0 2 1");
		
		// Row 1 of the grid holds slot 1, which maps to index 0 of every ModbusIp array.
		enable_1 = new JCheckBox("");
		add(enable_1, "cell 0 1");
		
		protocol_1 = new JComboBox<String>();
		// The prototype value sets the combo's preferred width from the text "MTCP " instead of
		// measuring the items, so all protocol combos get the same width.
		protocol_1.setPrototypeDisplayValue("MTCP ");
		// The item order sets the stored codes: TCP is 0, UDP is 1 and MTCP is 2. get() and set()
		// exchange these indices with ModbusIp.protocol, so reordering or inserting items changes
		// what saved values mean.
		protocol_1.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
		add(protocol_1, "cell 1 1");
		
		count_1 = new JSpinner();
		// SpinnerNumberModel arguments are (initial, minimum, maximum, step), so the count starts
		// at 1 and the arrows move it by 1 within 1..8.
		count_1.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		add(count_1, "cell 2 1");
		
		ethPort_1 = new JSpinner();
		// The range 0..65535 covers every 16-bit port number; the initial value 0 remains until
		// set() loads a stored port.
		ethPort_1.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_1, "cell 3 1");
		
		comPort_1 = new JSpinner();
		// The range 0..4 matches the serial port range stated in the Com Port header tooltip.
		comPort_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(comPort_1, "cell 4 1");
		
		enableRtu_1 = new JCheckBox("");
		// The checkbox and the RTU spinner on the next lines share cell 6 1, so MigLayout lays
		// them out side by side within that one cell.
		add(enableRtu_1, "cell 6 1,alignx center");

		rtuId_1 = new JSpinner();
		// The range 1..247 matches the Modbus address range given in the header tooltip; the
		// initial value is 1.
		rtuId_1.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_1, "cell 6 1");
		
		msgType_1 = new JComboBox<String>();
		msgType_1.setPrototypeDisplayValue("Modbus/ROC ");
		// Index 0 is Modbus/ROC and index 1 is DF1; set() and get() store these indices in
		// ModbusIp.msgType, so the item order must stay as it is.
		msgType_1.setModel(new DefaultComboBoxModel<String>(new String[] {"Modbus/ROC", "DF1"}));
		msgType_1.setSelectedIndex(0);
		// Although this combo is added after the RTU controls, its "cell 5 1" constraint puts it
		// in column 5, between Com Port and the RTU columns.
		add(msgType_1, "cell 5 1");
		
		// Rows 2 to 8 repeat the row 1 pattern with identical models and item lists, so a change
		// to one row's ranges or items must be made in all eight rows.
		enable_2 = new JCheckBox("");
		add(enable_2, "cell 0 2");
		
		protocol_2 = new JComboBox<String>();
		protocol_2.setPrototypeDisplayValue("MTCP ");
		protocol_2.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
		add(protocol_2, "cell 1 2");
		
		count_2 = new JSpinner();
		count_2.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		add(count_2, "cell 2 2");
		
		ethPort_2 = new JSpinner();
		ethPort_2.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_2, "cell 3 2");
		
		comPort_2 = new JSpinner();
		comPort_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(comPort_2, "cell 4 2");
		
		enableRtu_2 = new JCheckBox("");
		add(enableRtu_2, "cell 6 2,alignx center");
		
		rtuId_2 = new JSpinner();
		rtuId_2.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_2, "cell 6 2");
		
		msgType_2 = new JComboBox<String>();
		msgType_2.setPrototypeDisplayValue("Modbus/ROC ");
		msgType_2.setModel(new DefaultComboBoxModel<String>(new String[] {"Modbus/ROC", "DF1"}));
		msgType_2.setSelectedIndex(0);
		add(msgType_2, "cell 5 2");
		
		enable_3 = new JCheckBox("");
		add(enable_3, "cell 0 3");
		
		protocol_3 = new JComboBox<String>();
		protocol_3.setPrototypeDisplayValue("MTCP ");
		protocol_3.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
		add(protocol_3, "cell 1 3");
		
		count_3 = new JSpinner();
		count_3.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		add(count_3, "cell 2 3");
		
		ethPort_3 = new JSpinner();
		ethPort_3.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_3, "cell 3 3");
		
		comPort_3 = new JSpinner();
		comPort_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(comPort_3, "cell 4 3");
		
		enableRtu_3 = new JCheckBox("");
		add(enableRtu_3, "cell 6 3,alignx center");
		
		rtuId_3 = new JSpinner();
		rtuId_3.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_3, "cell 6 3");
		
		msgType_3 = new JComboBox<String>();
		msgType_3.setPrototypeDisplayValue("Modbus/ROC ");
		msgType_3.setModel(new DefaultComboBoxModel<String>(new String[] {"Modbus/ROC", "DF1"}));
		msgType_3.setSelectedIndex(0);
		add(msgType_3, "cell 5 3");
		
		enable_4 = new JCheckBox("");
		add(enable_4, "cell 0 4");
		
		protocol_4 = new JComboBox<String>();
		protocol_4.setPrototypeDisplayValue("MTCP ");
		protocol_4.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
		add(protocol_4, "cell 1 4");
		
		count_4 = new JSpinner();
		count_4.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		add(count_4, "cell 2 4");
		
		ethPort_4 = new JSpinner();
		ethPort_4.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_4, "cell 3 4");
		
		comPort_4 = new JSpinner();
		comPort_4.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(comPort_4, "cell 4 4");
		
		enableRtu_4 = new JCheckBox("");
		add(enableRtu_4, "cell 6 4,alignx center");
		
		rtuId_4 = new JSpinner();
		rtuId_4.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_4, "cell 6 4");
		
		msgType_4 = new JComboBox<String>();
		msgType_4.setPrototypeDisplayValue("Modbus/ROC ");
		msgType_4.setModel(new DefaultComboBoxModel<String>(new String[] {"Modbus/ROC", "DF1"}));
		msgType_4.setSelectedIndex(0);
		add(msgType_4, "cell 5 4");
		
		// Slot 5 occupies grid row 5; its fields are declared apart from the other slots, but it
		// is built the same way.
		enable_5 = new JCheckBox("");
		add(enable_5, "cell 0 5");
		
		protocol_5 = new JComboBox<String>();
		protocol_5.setPrototypeDisplayValue("MTCP ");
		protocol_5.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
		add(protocol_5, "cell 1 5");
		
		count_5 = new JSpinner();
		count_5.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		add(count_5, "cell 2 5");
		
		ethPort_5 = new JSpinner();
		ethPort_5.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_5, "cell 3 5");
		
		comPort_5 = new JSpinner();
		comPort_5.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(comPort_5, "cell 4 5");
		
		enableRtu_5 = new JCheckBox("");
		add(enableRtu_5, "cell 6 5,alignx center");
		
		rtuId_5 = new JSpinner();
		rtuId_5.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_5, "cell 6 5");
		
		msgType_5 = new JComboBox<String>();
		msgType_5.setPrototypeDisplayValue("Modbus/ROC ");
		msgType_5.setModel(new DefaultComboBoxModel<String>(new String[] {"Modbus/ROC", "DF1"}));
		msgType_5.setSelectedIndex(0);
		add(msgType_5, "cell 5 5");
		
		enable_6 = new JCheckBox("");
		add(enable_6, "cell 0 6");
		
		protocol_6 = new JComboBox<String>();
		protocol_6.setPrototypeDisplayValue("MTCP ");
		protocol_6.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
		add(protocol_6, "cell 1 6");
		
		count_6 = new JSpinner();
		count_6.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		add(count_6, "cell 2 6");
		
		ethPort_6 = new JSpinner();
		ethPort_6.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_6, "cell 3 6");
		
		comPort_6 = new JSpinner();
		comPort_6.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(comPort_6, "cell 4 6");
		
		enableRtu_6 = new JCheckBox("");
		add(enableRtu_6, "cell 6 6,alignx center");
		
		rtuId_6 = new JSpinner();
		rtuId_6.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_6, "cell 6 6");
		
		msgType_6 = new JComboBox<String>();
		msgType_6.setPrototypeDisplayValue("Modbus/ROC ");
		msgType_6.setModel(new DefaultComboBoxModel<String>(new String[] {"Modbus/ROC", "DF1"}));
		msgType_6.setSelectedIndex(0);
		add(msgType_6, "cell 5 6");
		
		enable_7 = new JCheckBox("");
		add(enable_7, "cell 0 7");
		
		protocol_7 = new JComboBox<String>();
		protocol_7.setPrototypeDisplayValue("MTCP ");
		protocol_7.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
		add(protocol_7, "cell 1 7");
		
		count_7 = new JSpinner();
		count_7.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		add(count_7, "cell 2 7");
		
		ethPort_7 = new JSpinner();
		ethPort_7.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_7, "cell 3 7");
		
		comPort_7 = new JSpinner();
		comPort_7.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(comPort_7, "cell 4 7");
		
		enableRtu_7 = new JCheckBox("");
		add(enableRtu_7, "cell 6 7,alignx center");
		
		rtuId_7 = new JSpinner();
		rtuId_7.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_7, "cell 6 7");
		
		msgType_7 = new JComboBox<String>();
		msgType_7.setPrototypeDisplayValue("Modbus/ROC ");
		msgType_7.setModel(new DefaultComboBoxModel<String>(new String[] {"Modbus/ROC", "DF1"}));
		msgType_7.setSelectedIndex(0);
		add(msgType_7, "cell 5 7");
		
		// Row 8 is the last slot and maps to index 7, the highest index that set() and get() use.
		enable_8 = new JCheckBox("");
		add(enable_8, "cell 0 8");
		
		protocol_8 = new JComboBox<String>();
		protocol_8.setPrototypeDisplayValue("MTCP ");
		protocol_8.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
		add(protocol_8, "cell 1 8");
		
		count_8 = new JSpinner();
		count_8.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		add(count_8, "cell 2 8");
		
		ethPort_8 = new JSpinner();
		ethPort_8.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		add(ethPort_8, "cell 3 8");
		
		comPort_8 = new JSpinner();
		comPort_8.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(comPort_8, "cell 4 8");
		
		enableRtu_8 = new JCheckBox("");
		add(enableRtu_8, "cell 6 8,alignx center");
		
		rtuId_8 = new JSpinner();
		rtuId_8.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_8, "cell 6 8");
		
		msgType_8 = new JComboBox<String>();
		msgType_8.setPrototypeDisplayValue("Modbus/ROC ");
		msgType_8.setModel(new DefaultComboBoxModel<String>(new String[] {"Modbus/ROC", "DF1"}));
		msgType_8.setSelectedIndex(0);
		add(msgType_8, "cell 5 8");
	}
	
	/**
	 * Loads the eight slots from the ModbusIp arrays into the controls, one field type at a time.
	 * It does not touch the static arrays, so calling it again discards any edits not yet saved by
	 * get().
	 */
	public void set() {
		// Index k of each array goes to the control with suffix k+1.
		enable_1.setSelected(ModbusIp.enable[0]);
		enable_2.setSelected(ModbusIp.enable[1]);
		enable_3.setSelected(ModbusIp.enable[2]);
		enable_4.setSelected(ModbusIp.enable[3]);
		enable_5.setSelected(ModbusIp.enable[4]);
		enable_6.setSelected(ModbusIp.enable[5]);
		enable_7.setSelected(ModbusIp.enable[6]);
		enable_8.setSelected(ModbusIp.enable[7]);

		// JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1 or not
		// below the item count, so each stored protocol code must be -1, 0, 1 or 2; -1 clears the
		// selection.
		protocol_1.setSelectedIndex(ModbusIp.protocol[0]);
		protocol_2.setSelectedIndex(ModbusIp.protocol[1]);
		protocol_3.setSelectedIndex(ModbusIp.protocol[2]);
		protocol_4.setSelectedIndex(ModbusIp.protocol[3]);
		protocol_5.setSelectedIndex(ModbusIp.protocol[4]);
		protocol_6.setSelectedIndex(ModbusIp.protocol[5]);
		protocol_7.setSelectedIndex(ModbusIp.protocol[6]);
		protocol_8.setSelectedIndex(ModbusIp.protocol[7]);

		// setValue replaces the spinner model's value with the stored number; a null argument
		// makes SpinnerNumberModel throw IllegalArgumentException.
		count_1.setValue(ModbusIp.count[0]);
		count_2.setValue(ModbusIp.count[1]);
		count_3.setValue(ModbusIp.count[2]);
		count_4.setValue(ModbusIp.count[3]);
		count_5.setValue(ModbusIp.count[4]);
		count_6.setValue(ModbusIp.count[5]);
		count_7.setValue(ModbusIp.count[6]);
		count_8.setValue(ModbusIp.count[7]);

		ethPort_1.setValue(ModbusIp.ethPort[0]);
		ethPort_2.setValue(ModbusIp.ethPort[1]);
		ethPort_3.setValue(ModbusIp.ethPort[2]);
		ethPort_4.setValue(ModbusIp.ethPort[3]);
		ethPort_5.setValue(ModbusIp.ethPort[4]);
		ethPort_6.setValue(ModbusIp.ethPort[5]);
		ethPort_7.setValue(ModbusIp.ethPort[6]);
		ethPort_8.setValue(ModbusIp.ethPort[7]);

		comPort_1.setValue(ModbusIp.comPort[0]);
		comPort_2.setValue(ModbusIp.comPort[1]);
		comPort_3.setValue(ModbusIp.comPort[2]);
		comPort_4.setValue(ModbusIp.comPort[3]);
		comPort_5.setValue(ModbusIp.comPort[4]);
		comPort_6.setValue(ModbusIp.comPort[5]);
		comPort_7.setValue(ModbusIp.comPort[6]);
		comPort_8.setValue(ModbusIp.comPort[7]);

		// The RTU enable flags are loaded after the numeric fields; each control is independent,
		// so the order of these groups does not matter.
		enableRtu_1.setSelected(ModbusIp.enableRtu[0]);
		enableRtu_2.setSelected(ModbusIp.enableRtu[1]);
		enableRtu_3.setSelected(ModbusIp.enableRtu[2]);
		enableRtu_4.setSelected(ModbusIp.enableRtu[3]);
		enableRtu_5.setSelected(ModbusIp.enableRtu[4]);
		enableRtu_6.setSelected(ModbusIp.enableRtu[5]);
		enableRtu_7.setSelected(ModbusIp.enableRtu[6]);
		enableRtu_8.setSelected(ModbusIp.enableRtu[7]);

		rtuId_1.setValue(ModbusIp.rtuId[0]);
		rtuId_2.setValue(ModbusIp.rtuId[1]);
		rtuId_3.setValue(ModbusIp.rtuId[2]);
		rtuId_4.setValue(ModbusIp.rtuId[3]);
		rtuId_5.setValue(ModbusIp.rtuId[4]);
		rtuId_6.setValue(ModbusIp.rtuId[5]);
		rtuId_7.setValue(ModbusIp.rtuId[6]);
		rtuId_8.setValue(ModbusIp.rtuId[7]);

		// A stored message type must be -1, 0 or 1 here, since the list has two items; any other
		// value makes setSelectedIndex throw.
		msgType_1.setSelectedIndex(ModbusIp.msgType[0]);
		msgType_2.setSelectedIndex(ModbusIp.msgType[1]);
		msgType_3.setSelectedIndex(ModbusIp.msgType[2]);
		msgType_4.setSelectedIndex(ModbusIp.msgType[3]);
		msgType_5.setSelectedIndex(ModbusIp.msgType[4]);
		msgType_6.setSelectedIndex(ModbusIp.msgType[5]);
		msgType_7.setSelectedIndex(ModbusIp.msgType[6]);
		msgType_8.setSelectedIndex(ModbusIp.msgType[7]);
	}

	/**
	 * Saves the controls back into the ModbusIp arrays. It reads checkboxes and combos directly,
	 * commits the spinner editors, then reads the spinner models, so the stored numbers include
	 * text the user typed but did not yet confirm.
	 */
	public void get() {
		ModbusIp.enable[0] = enable_1.isSelected();
		ModbusIp.enable[1] = enable_2.isSelected();
		ModbusIp.enable[2] = enable_3.isSelected();
		ModbusIp.enable[3] = enable_4.isSelected();
		ModbusIp.enable[4] = enable_5.isSelected();
		ModbusIp.enable[5] = enable_6.isSelected();
		ModbusIp.enable[6] = enable_7.isSelected();
		ModbusIp.enable[7] = enable_8.isSelected();

		// The RTU flags are saved right after the enable flags, while set() loads them after the
		// com ports; the two groups are independent, so the order has no effect.
		ModbusIp.enableRtu[0] = enableRtu_1.isSelected();
		ModbusIp.enableRtu[1] = enableRtu_2.isSelected();
		ModbusIp.enableRtu[2] = enableRtu_3.isSelected();
		ModbusIp.enableRtu[3] = enableRtu_4.isSelected();
		ModbusIp.enableRtu[4] = enableRtu_5.isSelected();
		ModbusIp.enableRtu[5] = enableRtu_6.isSelected();
		ModbusIp.enableRtu[6] = enableRtu_7.isSelected();
		ModbusIp.enableRtu[7] = enableRtu_8.isSelected();

		// getSelectedIndex returns -1 when no item is selected, and that -1 is stored as the
		// protocol code.
		ModbusIp.protocol[0] = protocol_1.getSelectedIndex();
		ModbusIp.protocol[1] = protocol_2.getSelectedIndex();
		ModbusIp.protocol[2] = protocol_3.getSelectedIndex();
		ModbusIp.protocol[3] = protocol_4.getSelectedIndex();
		ModbusIp.protocol[4] = protocol_5.getSelectedIndex();
		ModbusIp.protocol[5] = protocol_6.getSelectedIndex();
		ModbusIp.protocol[6] = protocol_7.getSelectedIndex();
		ModbusIp.protocol[7] = protocol_8.getSelectedIndex();

		// commitEdit parses the text in each spinner's editor and writes it to the model. Without
		// it, a number typed while the field still has focus would not be in getValue() below.
		try {
			count_1.commitEdit();
			count_2.commitEdit();
			count_3.commitEdit();
			count_4.commitEdit();
			count_5.commitEdit();
			count_6.commitEdit();
			count_7.commitEdit();
			count_8.commitEdit();

			ethPort_1.commitEdit();
			ethPort_2.commitEdit();
			ethPort_3.commitEdit();
			ethPort_4.commitEdit();
			ethPort_5.commitEdit();
			ethPort_6.commitEdit();
			ethPort_7.commitEdit();
			ethPort_8.commitEdit();

			comPort_1.commitEdit();
			comPort_2.commitEdit();
			comPort_3.commitEdit();
			comPort_4.commitEdit();
			comPort_5.commitEdit();
			comPort_6.commitEdit();
			comPort_7.commitEdit();
			comPort_8.commitEdit();

			rtuId_1.commitEdit();
			rtuId_2.commitEdit();
			rtuId_3.commitEdit();
			rtuId_4.commitEdit();
			rtuId_5.commitEdit();
			rtuId_6.commitEdit();
			rtuId_7.commitEdit();
			rtuId_8.commitEdit();
		} catch (ParseException e1) {
		}

		// The cast to Integer relies on the model value being an Integer, which holds for the
		// int-argument models created in the constructor; unboxing then stores it in the array.
		ModbusIp.count[0] = (Integer)count_1.getValue();
		ModbusIp.count[1] = (Integer)count_2.getValue();
		ModbusIp.count[2] = (Integer)count_3.getValue();
		ModbusIp.count[3] = (Integer)count_4.getValue();
		ModbusIp.count[4] = (Integer)count_5.getValue();
		ModbusIp.count[5] = (Integer)count_6.getValue();
		ModbusIp.count[6] = (Integer)count_7.getValue();
		ModbusIp.count[7] = (Integer)count_8.getValue();

		// The port is stored as the spinner model holds it, for example 502 from ethPort_1 goes to
		// ethPort[0].
		ModbusIp.ethPort[0] = (Integer)ethPort_1.getValue();
		ModbusIp.ethPort[1] = (Integer)ethPort_2.getValue();
		ModbusIp.ethPort[2] = (Integer)ethPort_3.getValue();
		ModbusIp.ethPort[3] = (Integer)ethPort_4.getValue();
		ModbusIp.ethPort[4] = (Integer)ethPort_5.getValue();
		ModbusIp.ethPort[5] = (Integer)ethPort_6.getValue();
		ModbusIp.ethPort[6] = (Integer)ethPort_7.getValue();
		ModbusIp.ethPort[7] = (Integer)ethPort_8.getValue();

		// The com port number is stored with no further check here; only the spinner model's 0..4
		// range bounds values entered through the arrows.
		ModbusIp.comPort[0] = (Integer)comPort_1.getValue();
		ModbusIp.comPort[1] = (Integer)comPort_2.getValue();
		ModbusIp.comPort[2] = (Integer)comPort_3.getValue();
		ModbusIp.comPort[3] = (Integer)comPort_4.getValue();
		ModbusIp.comPort[4] = (Integer)comPort_5.getValue();
		ModbusIp.comPort[5] = (Integer)comPort_6.getValue();
		ModbusIp.comPort[6] = (Integer)comPort_7.getValue();
		ModbusIp.comPort[7] = (Integer)comPort_8.getValue();

		// The RTU address is saved for each slot whether or not the matching enableRtu box is
		// checked.
		ModbusIp.rtuId[0] = (Integer)rtuId_1.getValue();
		ModbusIp.rtuId[1] = (Integer)rtuId_2.getValue();
		ModbusIp.rtuId[2] = (Integer)rtuId_3.getValue();
		ModbusIp.rtuId[3] = (Integer)rtuId_4.getValue();
		ModbusIp.rtuId[4] = (Integer)rtuId_5.getValue();
		ModbusIp.rtuId[5] = (Integer)rtuId_6.getValue();
		ModbusIp.rtuId[6] = (Integer)rtuId_7.getValue();
		ModbusIp.rtuId[7] = (Integer)rtuId_8.getValue();

		// The message type index, 0 for Modbus/ROC or 1 for DF1, is stored last; -1 is stored if a
		// combo has no selection.
		ModbusIp.msgType[0] = msgType_1.getSelectedIndex();
		ModbusIp.msgType[1] = msgType_2.getSelectedIndex();
		ModbusIp.msgType[2] = msgType_3.getSelectedIndex();
		ModbusIp.msgType[3] = msgType_4.getSelectedIndex();
		ModbusIp.msgType[4] = msgType_5.getSelectedIndex();
		ModbusIp.msgType[5] = msgType_6.getSelectedIndex();
		ModbusIp.msgType[6] = msgType_7.getSelectedIndex();
		ModbusIp.msgType[7] = msgType_8.getSelectedIndex();
	}

}
