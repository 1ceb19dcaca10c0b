/*
 * Shows a three-row form in which each row has an enable box, source and destination serial port
 * spinners limited to 0 to 4, a message type choice, and an RTU address enable box beside a
 * spinner limited to 1 to 247. Controls suffixed _1, _2 and _3 map to index 0, 1 and 2 of the
 * matching static SerialMux array. set() copies those arrays into the controls and get() copies
 * them back after committing any spinner text still being edited.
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

public class SerialMuxPanel extends JPanel {
	private static final long serialVersionUID = 7933114738204872667L;
	public final String cardName = "Serial Mux";
	private JCheckBox enable_1;
	private JSpinner srcPort_1;
	private JSpinner dstPort_1;
	private JCheckBox enable_2;
	private JSpinner srcPort_2;
	private JSpinner dstPort_2;
	private JCheckBox enable_3;
	private JSpinner srcPort_3;
	private JSpinner dstPort_3;
	private JLabel lblSrc;
	private JLabel lblDst;
	private JCheckBox enableRtu_1;
	private JCheckBox enableRtu_2;
	private JCheckBox enableRtu_3;
	private JLabel lblRtuId;
	private JSpinner rtuId_1;
	private JSpinner rtuId_2;
	private JSpinner rtuId_3;
	private JLabel lblMessageType;
	private JComboBox<String> msgType_1;
	private JComboBox<String> msgType_2;
	private JComboBox<String> msgType_3;

	/**
	 * Create the panel.
	 */
	public SerialMuxPanel() {

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// Whenever this page becomes visible it sets the shared help topic read through
				// GatewayUI.help.
				GatewayUI.help = "sermux.html";
			}
		});
		// Cells are given as column then row: row 0 holds the headers and rows 1 to 3 the entries,
		// with the enable boxes alone in column 0.
		setLayout(new MigLayout());

		lblSrc = new JLabel("Src Port");
		lblSrc.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>");
		add(lblSrc, "cell 1 0");

		lblDst = new JLabel("Dst Port");
		lblDst.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>");
		add(lblDst, "cell 2 0");

		lblMessageType = new JLabel("Message Type");
		lblMessageType.setToolTipText("<html>\r\nType of messages.  The most common types are supported:  Modbus, DF1, and ROC.  If<br> Modbus/ROC is selected then the source port messages can be Modbus or ROC or both<br> intermixed.  If DF1 is slected the source port messages can only be DF1.\r\n</html>");
		add(lblMessageType, "cell 3 0,alignx center");

		lblRtuId = new JLabel("Internal RTU Address");
		lblRtuId.setToolTipText("<html>\r\nIf enabled, the IP100 will use the provided Modbus RTU address.<br>Modbus address in the range 1..247.\r\n</html>");
		add(lblRtuId, "cell 4 0");

		enable_1 = new JCheckBox("");
		add(enable_1, "cell 0 1");

		srcPort_1 = new JSpinner();
		srcPort_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(srcPort_1, "cell 1 1");

		dstPort_1 = new JSpinner();
		dstPort_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(dstPort_1, "cell 2 1");

		msgType_1 = new JComboBox<String>();
		msgType_1.setPrototypeDisplayValue("Modbus/ROC ");
		// Item order fixes the stored msgType value: 0 for Modbus/ROC, 1 for DF1.
		msgType_1.setModel(new DefaultComboBoxModel<String>(new String[] {"Modbus/ROC", "DF1"}));
		// A new DefaultComboBoxModel already selects its first item, so rows 2 and 3 also start on
		// index 0 without this call.
		msgType_1.setSelectedIndex(0);
		add(msgType_1, "cell 3 1");

		enableRtu_1 = new JCheckBox("");
		// The RTU enable box and rtuId_1 share cell 4 1, so MigLayout places them side by side
		// under the RTU header.
		add(enableRtu_1, "cell 4 1,alignx center");

		rtuId_1 = new JSpinner();
		// Starts at 1, the same value SerialMux.setToDefault() fills into rtuId.
		rtuId_1.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_1, "cell 4 1");

		enable_2 = new JCheckBox("");
		add(enable_2, "cell 0 2");

		srcPort_2 = new JSpinner();
		srcPort_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(srcPort_2, "cell 1 2");

		dstPort_2 = new JSpinner();
		dstPort_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(dstPort_2, "cell 2 2");

		msgType_2 = new JComboBox<String>();
		msgType_2.setPrototypeDisplayValue("Modbus/ROC ");
		msgType_2.setModel(new DefaultComboBoxModel<String>(new String[] {"Modbus/ROC", "DF1"}));
		add(msgType_2, "cell 3 2");

		enableRtu_2 = new JCheckBox("");
		add(enableRtu_2, "cell 4 2,alignx center");

		rtuId_2 = new JSpinner();
		rtuId_2.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_2, "cell 4 2");

		enable_3 = new JCheckBox("");
		add(enable_3, "cell 0 3");

		srcPort_3 = new JSpinner();
		srcPort_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(srcPort_3, "cell 1 3");

		msgType_3 = new JComboBox<String>();
		msgType_3.setPrototypeDisplayValue("Modbus/ROC ");
		msgType_3.setModel(new DefaultComboBoxModel<String>(new String[] {"Modbus/ROC", "DF1"}));
		// msgType_3 is added before dstPort_3, but the explicit cell 3 3 still puts it in column
		// 3, so add order does not change the layout.
		add(msgType_3, "cell 3 3");

		dstPort_3 = new JSpinner();
		dstPort_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(dstPort_3, "cell 2 3");

		enableRtu_3 = new JCheckBox("");
		add(enableRtu_3, "cell 4 3,alignx center");

		rtuId_3 = new JSpinner();
		rtuId_3.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		add(rtuId_3, "cell 4 3");
	}

	/**
	 * Set all GUI components.
	 */
	public void set() {
		// Each msgType value must be a valid index for the two items, or -1 to clear the
		// selection, since JComboBox.setSelectedIndex throws IllegalArgumentException otherwise.
		enable_1.setSelected(SerialMux.enable[0]);
		enable_2.setSelected(SerialMux.enable[1]);
		enable_3.setSelected(SerialMux.enable[2]);
		srcPort_1.setValue(SerialMux.srcPort[0]);
		srcPort_2.setValue(SerialMux.srcPort[1]);
		srcPort_3.setValue(SerialMux.srcPort[2]);
		dstPort_1.setValue(SerialMux.dstPort[0]);
		dstPort_2.setValue(SerialMux.dstPort[1]);
		dstPort_3.setValue(SerialMux.dstPort[2]);
		enableRtu_1.setSelected(SerialMux.enableRtu[0]);
		enableRtu_2.setSelected(SerialMux.enableRtu[1]);
		enableRtu_3.setSelected(SerialMux.enableRtu[2]);
		rtuId_1.setValue(SerialMux.rtuId[0]);
		rtuId_2.setValue(SerialMux.rtuId[1]);
		rtuId_3.setValue(SerialMux.rtuId[2]);
		msgType_1.setSelectedIndex(SerialMux.msgType[0]);
		msgType_2.setSelectedIndex(SerialMux.msgType[1]);
		msgType_3.setSelectedIndex(SerialMux.msgType[2]);
	}

	/**
	 * Get all GUI components.
	 */
	public void get() {
		// Check boxes have no pending text, so they are read before the commits.
		SerialMux.enable[0] = enable_1.isSelected();
		SerialMux.enable[1] = enable_2.isSelected();
		SerialMux.enable[2] = enable_3.isSelected();
		SerialMux.enableRtu[0] = enableRtu_1.isSelected();
		SerialMux.enableRtu[1] = enableRtu_2.isSelected();
		SerialMux.enableRtu[2] = enableRtu_3.isSelected();

		// First commit possible edit in progress.
		try {
			// The nine commits share one try, so the first ParseException skips every later
			// commit; for example, typing 300 into rtuId_1 fails the range check, rtuId_2 and
			// rtuId_3 stay uncommitted, and getValue returns each spinner's last committed value.
			srcPort_1.commitEdit();
			srcPort_2.commitEdit();
			srcPort_3.commitEdit();
			dstPort_1.commitEdit();
			dstPort_2.commitEdit();
			dstPort_3.commitEdit();
			rtuId_1.commitEdit();
			rtuId_2.commitEdit();
			rtuId_3.commitEdit();
		}
		catch (ParseException e) {
			// Do nothing.
		}

		// Spinner models hold Integer values, so these casts unbox into the int arrays.
		SerialMux.srcPort[0] = (Integer) srcPort_1.getValue();
		SerialMux.srcPort[1] = (Integer) srcPort_2.getValue();
		SerialMux.srcPort[2] = (Integer) srcPort_3.getValue();
		SerialMux.dstPort[0] = (Integer) dstPort_1.getValue();
		SerialMux.dstPort[1] = (Integer) dstPort_2.getValue();
		SerialMux.dstPort[2] = (Integer) dstPort_3.getValue();

		SerialMux.enableRtu[0] = enableRtu_1.isSelected();
		SerialMux.enableRtu[1] = enableRtu_2.isSelected();
		SerialMux.enableRtu[2] = enableRtu_3.isSelected();

		SerialMux.rtuId[0] = (Integer) rtuId_1.getValue();
		SerialMux.rtuId[1] = (Integer) rtuId_2.getValue();
		SerialMux.rtuId[2] = (Integer) rtuId_3.getValue();

		// Stored as the item index, 0 or 1, which set() feeds back to setSelectedIndex.
		SerialMux.msgType[0] = msgType_1.getSelectedIndex();
		SerialMux.msgType[1] = msgType_2.getSelectedIndex();
		SerialMux.msgType[2] = msgType_3.getSelectedIndex();
	}
}
