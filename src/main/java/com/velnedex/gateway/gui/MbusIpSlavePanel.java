/*
 * Swing form for three Modbus IP slave slots, one grid row per slot with an enable box, protocol
 * choice, connection count, IP port and RTU ID under a header row. Values live in static arrays of
 * MbusIpSlave, where index 0 to 2 is one row each. Each time the panel is shown, set() copies
 * those arrays into the widgets and a help page name is stored in GatewayUI.help. get() copies the
 * widgets back, committing any spinner text still being typed first, so edits reach the arrays
 * only when get() is called.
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

public class MbusIpSlavePanel extends JPanel {

	private static final long serialVersionUID = -5175877511872235319L;

	public final String cardName = "Modbus IP Slave";

	private JCheckBox enable_1;
	private JComboBox<String> protocol_1;
	private JSpinner ethPort_1;
	private JLabel lblProtocol;
	private JLabel lblEthPort;
	private JCheckBox enable_2;
	private JCheckBox enable_3;
	private JComboBox<String> protocol_2;
	private JComboBox<String> protocol_3;
	private JSpinner ethPort_2;
	private JSpinner ethPort_3;
	private JSpinner count_1;
	private JSpinner count_2;
	private JSpinner count_3;
	private JLabel lblCount;
	private JSpinner rtuId_1;
	private JSpinner rtuId_2;
	private JSpinner rtuId_3;
	private JLabel lblRtuId;

	public MbusIpSlavePanel(){
		// Reloading on every show means widget edits not yet saved by get() are replaced by the
		// stored values the next time the panel appears.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				set();
			}
		});
		// A separate listener records which help page belongs to this form, and both listeners run
		// on the same shown event.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				GatewayUI.help = "ipslave.html";
			}
		});
		setBorder(null);
		// Constraints below read "cell column row": row 0 holds the headers, rows 1 to 3 hold
		// slots 0 to 2, and column 0 holds the unlabeled enable boxes.
		setLayout(new MigLayout());
		{
			lblProtocol = new JLabel("Protocol");
			lblProtocol.setToolTipText("<html>\r\nType of modbus and transport method to use.\r\n</html>");
			add(lblProtocol, "cell 1 0");
		}
		{
			lblCount = new JLabel("Count");
			lblCount.setToolTipText("<html>\r\nNumber of simultaneous connections.\r\n</html>");
			add(lblCount, "cell 2 0");
		}
		{
			lblEthPort = new JLabel("IP Port");
			lblEthPort.setToolTipText("<html>\r\nIP port number.  It is best to use 1024 and above<br>\r\nsince lower numbers are well-known ports.\r\n</html>");
			add(lblEthPort, "cell 3 0");
		}
		{
			lblRtuId = new JLabel("RTU ID");
			lblRtuId.setToolTipText("<html>\r\nModbus address in the range 1..247.\r\n</html>");
			add(lblRtuId, "cell 4 0");
		}
		{
			enable_1 = new JCheckBox("");
			add(enable_1, "cell 0 1");
		}
		{
			protocol_1 = new JComboBox<String>();
			// The prototype fixes the combo width to fit the widest choice plus a space, instead
			// of measuring every item.
			protocol_1.setPrototypeDisplayValue("MTCP ");
			// Order matters because set() and get() store the selected index, not the text: 0 is
			// TCP, 1 is UDP and 2 is MTCP, so reordering this list changes what stored values
			// mean.
			protocol_1.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
			add(protocol_1, "cell 1 1");
		}
		{
			count_1 = new JSpinner();
			// Each slot allows one to three connections.
			count_1.setModel(new SpinnerNumberModel(1, 1, 3, 1));
			add(count_1, "cell 2 1");
		}
		{
			ethPort_1 = new JSpinner();
			ethPort_1.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
			add(ethPort_1, "cell 3 1");
		}
		{
			rtuId_1 = new JSpinner();
			rtuId_1.setModel(new SpinnerNumberModel(1, 1, 247, 1));
			add(rtuId_1, "cell 4 1");
		}
		{
			enable_2 = new JCheckBox("");
			add(enable_2, "cell 0 2");
		}
		{
			protocol_2 = new JComboBox<String>();
			protocol_2.setPrototypeDisplayValue("MTCP ");
			protocol_2.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
			add(protocol_2, "cell 1 2");
		}
		{
			count_2 = new JSpinner();
			count_2.setModel(new SpinnerNumberModel(1, 1, 3, 1));
			add(count_2, "cell 2 2");
		}
		{
			ethPort_2 = new JSpinner();
			ethPort_2.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
			add(ethPort_2, "cell 3 2");
		}
		{
			rtuId_2 = new JSpinner();
			rtuId_2.setModel(new SpinnerNumberModel(1, 1, 247, 1));
			add(rtuId_2, "cell 4 2");
		}
		{
			enable_3 = new JCheckBox("");
			add(enable_3, "cell 0 3");
		}
		{
			protocol_3 = new JComboBox<String>();
			protocol_3.setPrototypeDisplayValue("MTCP ");
			protocol_3.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
			add(protocol_3, "cell 1 3");
		}
		{
			count_3 = new JSpinner();
			count_3.setModel(new SpinnerNumberModel(1, 1, 3, 1));
			add(count_3, "cell 2 3");
		}
		{
			ethPort_3 = new JSpinner();
			ethPort_3.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
			add(ethPort_3, "cell 3 3");
		}
		{
			rtuId_3 = new JSpinner();
			rtuId_3.setModel(new SpinnerNumberModel(1, 1, 247, 1));
			add(rtuId_3, "cell 4 3");
		}
	}

	/**
	 * Needs every MbusIpSlave array to have at least three entries.
	 */
	public void set() {
		enable_1.setSelected(MbusIpSlave.enable[0]);
		enable_2.setSelected(MbusIpSlave.enable[1]);
		enable_3.setSelected(MbusIpSlave.enable[2]);
		// A stored protocol outside 0..2, other than -1 which clears the selection, makes
		// setSelectedIndex throw IllegalArgumentException.
		protocol_1.setSelectedIndex(MbusIpSlave.protocol[0]);
		protocol_2.setSelectedIndex(MbusIpSlave.protocol[1]);
		protocol_3.setSelectedIndex(MbusIpSlave.protocol[2]);
		count_1.setValue(MbusIpSlave.count[0]);
		count_2.setValue(MbusIpSlave.count[1]);
		count_3.setValue(MbusIpSlave.count[2]);
		ethPort_1.setValue(MbusIpSlave.ethPort[0]);
		ethPort_2.setValue(MbusIpSlave.ethPort[1]);
		ethPort_3.setValue(MbusIpSlave.ethPort[2]);
		rtuId_1.setValue(MbusIpSlave.rtuId[0]);
		rtuId_2.setValue(MbusIpSlave.rtuId[1]);
		rtuId_3.setValue(MbusIpSlave.rtuId[2]);
	}

	public void get() {
		MbusIpSlave.enable[0] = enable_1.isSelected();
		MbusIpSlave.enable[1] = enable_2.isSelected();
		MbusIpSlave.enable[2] = enable_3.isSelected();
		MbusIpSlave.protocol[0] = protocol_1.getSelectedIndex();
		MbusIpSlave.protocol[1] = protocol_2.getSelectedIndex();
		MbusIpSlave.protocol[2] = protocol_3.getSelectedIndex();
		// Text typed into a spinner reaches its model only when committed, so without these calls
		// getValue would return the value from before the edit, for example 502 while the field
		// shows 503.
		try {
			count_1.commitEdit();
			count_2.commitEdit();
			count_3.commitEdit();
			ethPort_1.commitEdit();
			ethPort_2.commitEdit();
			ethPort_3.commitEdit();
			rtuId_1.commitEdit();
			rtuId_2.commitEdit();
			rtuId_3.commitEdit();
		} catch (ParseException e) {}
		// The cast works because each SpinnerNumberModel was built from int arguments and so holds
		// Integer values.
		MbusIpSlave.count[0] = (int)count_1.getValue();
		MbusIpSlave.count[1] = (int)count_2.getValue();
		MbusIpSlave.count[2] = (int)count_3.getValue();
		MbusIpSlave.ethPort[0] = (int)ethPort_1.getValue();
		MbusIpSlave.ethPort[1] = (int)ethPort_2.getValue();
		MbusIpSlave.ethPort[2] = (int)ethPort_3.getValue();
		MbusIpSlave.rtuId[0] = (int)rtuId_1.getValue();
		MbusIpSlave.rtuId[1] = (int)rtuId_2.getValue();
		MbusIpSlave.rtuId[2] = (int)rtuId_3.getValue();
	}
}
