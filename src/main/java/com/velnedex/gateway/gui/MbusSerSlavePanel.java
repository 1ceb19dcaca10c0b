/*
 * Swing form for the three serial slave slots held in MbusSerSlave, one grid row per slot with an
 * enable box, serial port and RTU ID. On each show, set() loads the arrays into the widgets and
 * the help page name is stored in GatewayUI.help. get() commits pending spinner text and writes
 * everything back to the same arrays at index 0 to 2.
 */
package com.velnedex.gateway.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class MbusSerSlavePanel extends JPanel {

	private static final long serialVersionUID = -2982810072662815362L;

	public final String cardName = "Modbus Serial Slave";

	private JCheckBox enable_1;
	private JSpinner port_1;
	private JCheckBox enable_2;
	private JSpinner port_2;
	private JCheckBox enable_3;
	private JSpinner port_3;
	private JLabel lblSrc;
	private JSpinner rtuId_1;
	private JSpinner rtuId_2;
	private JSpinner rtuId_3;
	private JLabel lblRtuId;

	public MbusSerSlavePanel(){
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				set();
			}
		});
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				GatewayUI.help = "serslave.html";
			}
		});
		setBorder(null);
		setLayout(new MigLayout());
		{
			lblSrc = new JLabel("Port");
			lblSrc.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>");
			add(lblSrc, "cell 1 0");
		}
		{
			lblRtuId = new JLabel("RTU ID");
			lblRtuId.setToolTipText("<html>\r\nModbus address in the range 1..247.\r\n</html>");
			add(lblRtuId, "cell 2 0");
		}
		{
			enable_1 = new JCheckBox("");
			add(enable_1, "cell 0 1");
		}
		{
			port_1 = new JSpinner();
			// The port range 0 to 4 matches the five entries per array in Serial.
			port_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
			add(port_1, "cell 1 1");
		}
		{
			rtuId_1 = new JSpinner();
			// RTU ID is limited to 1 to 247, and its start value 1 equals the MbusSerSlave
			// default.
			rtuId_1.setModel(new SpinnerNumberModel(1, 1, 247, 1));
			add(rtuId_1, "cell 2 1");
		}
		{
			enable_2 = new JCheckBox("");
			add(enable_2, "cell 0 2");
		}
		{
			port_2 = new JSpinner();
			port_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
			add(port_2, "cell 1 2");
		}
		{
			rtuId_2 = new JSpinner();
			rtuId_2.setModel(new SpinnerNumberModel(1, 1, 247, 1));
			add(rtuId_2, "cell 2 2");
		}
		{
			enable_3 = new JCheckBox("");
			add(enable_3, "cell 0 3");
		}
		{
			port_3 = new JSpinner();
			port_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
			add(port_3, "cell 1 3");
		}
		{
			rtuId_3 = new JSpinner();
			rtuId_3.setModel(new SpinnerNumberModel(1, 1, 247, 1));
			add(rtuId_3, "cell 2 3");
		}
	}

	public void set() {
		enable_1.setSelected(MbusSerSlave.enable[0]);
		enable_2.setSelected(MbusSerSlave.enable[1]);
		enable_3.setSelected(MbusSerSlave.enable[2]);
		port_1.setValue(MbusSerSlave.port[0]);
		port_2.setValue(MbusSerSlave.port[1]);
		port_3.setValue(MbusSerSlave.port[2]);
		rtuId_1.setValue(MbusSerSlave.rtuId[0]);
		rtuId_2.setValue(MbusSerSlave.rtuId[1]);
		rtuId_3.setValue(MbusSerSlave.rtuId[2]);
		// The RTU ID spinners are switched on at every load, so they are enabled after each show
		// whatever their earlier state.
		rtuId_1.setEnabled(true);
		rtuId_2.setEnabled(true);
		rtuId_3.setEnabled(true);
	}

	public void get() {
		MbusSerSlave.enable[0] = enable_1.isSelected();
		MbusSerSlave.enable[1] = enable_2.isSelected();
		MbusSerSlave.enable[2] = enable_3.isSelected();
		// Commits move typed spinner text into the models before reading; a ParseException skips
		// the rest of the commits, leaving those spinners at their last committed value.
		try {
			port_1.commitEdit();
			port_2.commitEdit();
			port_3.commitEdit();
			rtuId_1.commitEdit();
			rtuId_2.commitEdit();
			rtuId_3.commitEdit();
		} catch (ParseException e) {}
		// The values are Integers from the int-built models, so the casts unbox them.
		MbusSerSlave.port[0] = (int)port_1.getValue();
		MbusSerSlave.port[1] = (int)port_2.getValue();
		MbusSerSlave.port[2] = (int)port_3.getValue();
		MbusSerSlave.rtuId[0] = (int)rtuId_1.getValue();
		MbusSerSlave.rtuId[1] = (int)rtuId_2.getValue();
		MbusSerSlave.rtuId[2] = (int)rtuId_3.getValue();
	}

}
