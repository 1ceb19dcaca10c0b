/*
 * Swing form that edits the static Modbus RTU and I/O bus settings held in MbusInt. set() copies
 * MbusInt into the widgets and get() copies the widgets back, and hiding the panel runs get() and
 * then Config.validate(). The global RTU controls also push their values into the per-connection
 * tables of ModbusIp, SerialMux, MbusSerSlave and MbusIpSlave, then refresh those panels. Eight
 * rows each pair a module number spinner with a type combo. Picking A8D4 in one of rows 1 to 4
 * fills five consecutive rows with a fixed module group, and the group's start row is kept in
 * MbusInt.multiPos.
 */
package com.velnedex.gateway.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class MbusIntPanel extends JPanel {

	private static final long serialVersionUID = -4239869815666328510L;	
	public final String cardName = "Modbus RTU";
	private JPanel topPanel = new JPanel();
	private JButton gblRtuEnable;
	private JSpinner gblRtuId;
	private JCheckBox gblSlave;
	private JPanel rightPanel;
	private JLabel lblType;
	private JComboBox<String> type_1, type_2, type_3,
		type_4, type_5, type_6, type_7, type_8;
	private JSpinner modId_1, modId_2, modId_3, modId_4,
		modId_5, modId_6, modId_7, modId_8;
	/**
	 * These arrays alias the numbered spinners and combos, so loops can reach row r at index r-1.
	 * They are filled only at the end of the constructor and hold nulls until then.
	 */
	private JSpinner modId[] = new JSpinner[8];
	private JComboBox<?> type[] = new JComboBox[8];
	private JLabel lblMod;
	/**
	 * This flag is true while set() loads stored selections. The action events those calls fire
	 * then leave updateMulti without building or clearing a module group.
	 */
	private boolean cmbxDisable;
	private JCheckBox ioAlarmEnable;

	public MbusIntPanel() {		
		// Component listeners
		this.addComponentListener(new ComponentAdapter() {
			// Saving on hide puts the edits into MbusInt before validation runs, without a
			// separate apply step.
			public void componentHidden(ComponentEvent event) {
				get();
				Config.validate();
			}
		});
		
		this.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				GatewayUI.help = "rtu.html";
			}
		});
		
		// Panel
		setLayout(new MigLayout());	

		// Top panel
		topPanel.setBorder(new TitledBorder(null, "Global", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		topPanel.setLayout(new MigLayout());
		add(topPanel, "cell 0 0, aligny top");

		// RTU enable check box
		gblSlave = new JCheckBox("Enable RTU");
		gblSlave.setToolTipText("<html>\r\n"
				+ "The checkbox must be clicked to take effect.<br>\r\n"
				+ "If clicked on the modbus connections will<br>\r\n"
				+ "have RTU mode enabled.  If clicked off the<br>\r\n"
				+ "modbus connections will have RTU mode disabled.<br>\r\n"
				+ "The RTU enable checkboxes on the modbus  forms<br>\r\n"
				+ "show this and can be used to override this individually.\r\n"
				+ "</html>");
		// Only entries whose enable flag is set get the new RTU mode: eight IP connections and
		// three serial ones. Disabled entries keep their own flag.
		gblSlave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Set RTU mode on modbus connections
				boolean enable = gblSlave.isSelected();
				for (int i = 0; i < 8; i++) {
					if (ModbusIp.enable[i])
						ModbusIp.enableRtu[i] = enable;
				}
				for (int i = 0; i < 3; i++) {
					if (SerialMux.enable[i])
						SerialMux.enableRtu[i] = enable;
				}
				// Refresh this panel
				getSlave();
				setSlave();
				// Update the modbus panels
				GatewayUI.panelConfig.modbusIp.set();
				GatewayUI.panelConfig.serialMux.set();
			}
		});
		topPanel.add(gblSlave, "cell 0 0 2 1");

		// Set RTU ID
		gblRtuEnable = new JButton("Set RTU ID");
		gblRtuEnable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {	
				// This commits text typed into the spinner's editor so that getValue returns it.
				// On a parse failure, the last valid value is used instead.
				try {
					gblRtuId.commitEdit();
				} catch (ParseException e2) { }
				// Set RTU ID on modbus connections
				int rtuId = (int) gblRtuId.getValue();
				for (int i = 0; i < 8; i++) {
					if (ModbusIp.enable[i])
						ModbusIp.rtuId[i] = rtuId;
				}
				for (int i = 0; i < 3; i++) {
					if (SerialMux.enable[i])
						SerialMux.rtuId[i] = rtuId;
				}
				for (int i = 0; i < 3; i++) {
					if (MbusSerSlave.enable[i])
						MbusSerSlave.rtuId[i] = rtuId;
				}
				for (int i = 0; i < 3; i++) {
					if (MbusIpSlave.enable[i])
						MbusIpSlave.rtuId[i] = rtuId;
				}
				// Refresh this panel
				getSlave();
				setSlave();
				// Update the modbus panels
				GatewayUI.panelConfig.modbusIp.set();
				GatewayUI.panelConfig.serialMux.set();
				GatewayUI.panelConfig.mbusIpSlave.set();
				GatewayUI.panelConfig.mbusSerSlave.set();
			}
		});
		gblRtuEnable.setToolTipText("<html>\r\n"
				+ "When this button is clicked  the RTU ID in the<br> \r\n"
				+ "modbus forms will be set to the spinner value. <br>\r\n"
				+ "This must be in the range 1..247.\r\n"
				+ "</html>");
		topPanel.add(gblRtuEnable, "cell 0 1");

		// Set RTU ID spinner
		gblRtuId = new JSpinner();
		// The model limits the ID to 1..247 with a default of 1, so every ID copied to the
		// connection tables stays in that range.
		gblRtuId.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		topPanel.add(gblRtuId, "cell 1 1");
		
		rightPanel = new JPanel();
		rightPanel.setBorder(new TitledBorder(null, "I/O Bus", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(rightPanel, "cell 1 0,aligny top");
		rightPanel.setLayout(new MigLayout());
		
		ioAlarmEnable = new JCheckBox("Enable I/O Bus Alarm");
		ioAlarmEnable.setToolTipText("<html>\r\n"
				+ "If checked the alarm LED will be asserted<br>\r\n"
				+ "if the actual modules on the bus are different <br>\r\n"
				+ "than in the list.\r\n"
				+ "</html>");
		rightPanel.add(ioAlarmEnable, "cell 0 0 3 1");
		
		lblMod = new JLabel("Module#");
		lblMod.setToolTipText("<html>\r\n"
				+ "Module number in the range 1..8.\r\n"
				+ "</html>");
		rightPanel.add(lblMod, "cell 1 1");
		
		lblType = new JLabel("Type");
		lblType.setToolTipText("<html>\r\n"
				+ "Module type. Must be one of DI8, DO8, AI4, AO4, PI4, or None.<br>\r\n"
				+ " If A8D4 is selected from the list then it is replaced with five consecutive<br>\r\n"
				+ " modules: AI4, AI4, DI8, DO8, and PI4 and the module numbers are set<br>\r\n"
				+ " to be in the range 1..5.\r\n"
				+ "</html>");
		rightPanel.add(lblType, "cell 2 1");
		
		// Rows 1 to 4 offer A8D4 at index 6 and call updateMulti. Rows 5 to 8 lack both, because a
		// five-row group starting below row 4 would run past row 8.
		type_1 = new JComboBox<String>();
		// The prototype string sets the combo's width instead of its entries, so all eight type
		// combos come out the same width.
		type_1.setPrototypeDisplayValue("A8D4 ");
		type_1.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4", "A8D4"}));
		type_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { updateMulti(1); }
		});
		rightPanel.add(type_1, "cell 2 2");
		
		type_2 = new JComboBox<String>();
		type_2.setPrototypeDisplayValue("A8D4 ");
		type_2.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4", "A8D4"}));
		type_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { updateMulti(2); }
		});
		rightPanel.add(type_2, "cell 2 3");
		
		type_3 = new JComboBox<String>();
		type_3.setPrototypeDisplayValue("A8D4 ");
		type_3.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4", "A8D4"}));
		type_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { updateMulti(3); }
		});
		rightPanel.add(type_3, "cell 2 4");
		
		type_4 = new JComboBox<String>();
		type_4.setPrototypeDisplayValue("A8D4 ");
		type_4.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4", "A8D4"}));
		type_4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { updateMulti(4); }
		});
		rightPanel.add(type_4, "cell 2 5");
		
		modId_5 = new JSpinner();
		// Module numbers are limited to 1..8, one per row.
		modId_5.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_5, "cell 1 6");
		
		type_5 = new JComboBox<String>();
		type_5.setPrototypeDisplayValue("A8D4 ");
		type_5.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4"}));
		rightPanel.add(type_5, "cell 2 6");
		
		modId_6 = new JSpinner();
		modId_6.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_6, "cell 1 7");
		
		type_6 = new JComboBox<String>();
		type_6.setPrototypeDisplayValue("A8D4 ");
		type_6.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4"}));
		rightPanel.add(type_6, "cell 2 7");
		
		modId_7 = new JSpinner();
		modId_7.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_7, "cell 1 8");
		
		type_7 = new JComboBox<String>();
		type_7.setPrototypeDisplayValue("A8D4 ");
		type_7.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4"}));
		rightPanel.add(type_7, "cell 2 8");
		
		modId_8 = new JSpinner();
		modId_8.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_8, "cell 1 9");
		
		type_8 = new JComboBox<String>();
		type_8.setPrototypeDisplayValue("A8D4 ");
		type_8.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "DI8", "DO8", "AI4", "AO4", "PI4"}));
		rightPanel.add(type_8, "cell 2 9");
		
		modId_1 = new JSpinner();
		modId_1.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_1, "cell 1 2");
		
		modId_2 = new JSpinner();
		modId_2.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_2, "cell 1 3");
		
		modId_3 = new JSpinner();
		modId_3.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_3, "cell 1 4");
		
		modId_4 = new JSpinner();
		modId_4.setModel(new SpinnerNumberModel(1, 1, 8, 1));
		rightPanel.add(modId_4, "cell 1 5");
		
		modId[0] = modId_1;
		modId[1] = modId_2;
		modId[2] = modId_3;
		modId[3] = modId_4;
		modId[4] = modId_5;
		modId[5] = modId_6;
		modId[6] = modId_7;
		modId[7] = modId_8;
		
		type[0] = type_1;
		type[1] = type_2;
		type[2] = type_3;
		type[3] = type_4;
		type[4] = type_5;
		type[5] = type_6;
		type[6] = type_7;
		type[7] = type_8;		
	}
	
	/**
	 * This loads the global fields from MbusInt. The ID spinner is locked while
	 * MbusInt.gblRtuEnable is true.
	 */
	private void setSlave() {	
		if (MbusInt.gblRtuEnable)
			gblRtuId.setEnabled(false);
		else 
			gblRtuId.setEnabled(true);
		gblSlave.setSelected(MbusInt.gblSlave);
		gblRtuEnable.setSelected(MbusInt.gblRtuEnable);
		gblRtuId.setValue(MbusInt.gblRtuId);
		ioAlarmEnable.setSelected(MbusInt.ioAlarmEnable);
	}
	
	public void set() {
		
		setSlave();
		
		// Every row is re-enabled first, so rows locked by an earlier group become editable again
		// unless addMulti locks them below.
		for (int i = 0; i < 8; i++) {
			modId[i].setValue(MbusInt.modId[i]);
			modId[i].setEnabled(true);
		}
		
		cmbxDisable = true;
		
		for (int i = 0; i < 8; i++) {
			// The stored type is an index into the combo's list, so the order of entries must not
			// change. Rows 5 to 8 have no index 6.
			type[i].setSelectedIndex(MbusInt.modType[i]);
			type[i].setEnabled(true);
		}
		// The group is applied last, so it overrides the stored types and numbers of its five
		// rows.
		if (MbusInt.multiPos != 0)
			addMulti();
		
		cmbxDisable = false;
		
	}
	
	/**
	 * All commits share one try block. If one fails to parse, the commits after it are skipped and
	 * those spinners report their last valid values. The global fields are then written to
	 * MbusInt.
	 */
	private void getSlave() {
		try {
			modId_1.commitEdit();
			modId_2.commitEdit();
			modId_3.commitEdit();
			modId_4.commitEdit();
			modId_5.commitEdit();
			modId_6.commitEdit();
			modId_7.commitEdit();
			modId_8.commitEdit();
			gblRtuId.commitEdit();
		} catch (ParseException e1) { }
		
		MbusInt.gblSlave = gblSlave.isSelected();
		MbusInt.gblRtuEnable = gblRtuEnable.isSelected();
		MbusInt.gblRtuId = (int) gblRtuId.getValue();
		MbusInt.ioAlarmEnable = ioAlarmEnable.isSelected();
	}
	
	/**
	 * This copies every row into MbusInt. Types are stored as combo indexes, with 0 meaning None.
	 */
	public void get() {
		
		getSlave();
		
		MbusInt.modId[0] = (int) modId_1.getValue();
		MbusInt.modId[1] = (int) modId_2.getValue();
		MbusInt.modId[2] = (int) modId_3.getValue();
		MbusInt.modId[3] = (int) modId_4.getValue();
		MbusInt.modId[4] = (int) modId_5.getValue();
		MbusInt.modId[5] = (int) modId_6.getValue();
		MbusInt.modId[6] = (int) modId_7.getValue();
		MbusInt.modId[7] = (int) modId_8.getValue();
		
		MbusInt.modType[0] = type_1.getSelectedIndex();
		MbusInt.modType[1] = type_2.getSelectedIndex();
		MbusInt.modType[2] = type_3.getSelectedIndex();
		MbusInt.modType[3] = type_4.getSelectedIndex();
		MbusInt.modType[4] = type_5.getSelectedIndex();
		MbusInt.modType[5] = type_6.getSelectedIndex();
		MbusInt.modType[6] = type_7.getSelectedIndex();
		MbusInt.modType[7] = type_8.getSelectedIndex();
	}
	
	/**
	 * This writes the five-module group starting at row multiPos. Any multiPos outside 1..4 is
	 * ignored, because rows multiPos to multiPos+4 must exist. Example: multiPos 2 gives ix 1, so
	 * rows 2 to 6 become AI4, AI4, DI8, DO8, PI4 with module numbers 1 to 5.
	 */
	private void addMulti() {
		if ((MbusInt.multiPos < 1) || (MbusInt.multiPos > 4))
			return;
		// Disable cmbx for multi-modules
		int ix = MbusInt.multiPos - 1;
		for (int i = 0; i < 5; i++) type[ix+i].setEnabled(false);	
		// Replace with multi-modules
		type[ix].setSelectedItem("AI4");
		type[ix+1].setSelectedItem("AI4");
		type[ix+2].setSelectedItem("DI8");
		type[ix+3].setSelectedItem("DO8");
		type[ix+4].setSelectedItem("PI4");		
		for (int i = 0; i < 5; i++) {
			modId[ix+i].setValue(i+1);
			modId[ix+i].setEnabled(false);
		}
		// Only the group's first combo stays editable, since that is where the user changes or
		// dissolves the group.
		type[ix].setEnabled(true);
	}
	
	/**
	 * This returns the five rows of the current group to None with module number 1 and unlocks
	 * them. The caller resets multiPos afterwards.
	 */
	private void removeMulti() {
		if ((MbusInt.multiPos < 1) || (MbusInt.multiPos > 4))
			return;
		// Reset and enable the multi-module entries
		int ix = MbusInt.multiPos - 1;
		for (int i = 0; i < 5; i++) {
			modId[ix+i].setValue(1);
			modId[ix+i].setEnabled(true);
			type[ix+i].setSelectedIndex(0);
			type[ix+i].setEnabled(true);
		}
	}
	
	/**
	 * This compares the type now chosen in row pos with the current group position and picks one
	 * of four cases. Rows outside 1..4 never start a group.
	 */
	private void updateMulti(int pos) {
		if (cmbxDisable) return;
		if ((pos < 1) || (pos > 4)) return;
		
		// Choosing something other than A8D4 on the group's first row dissolves the group. The
		// chosen index is saved first because removeMulti resets that combo to None, and it is
		// restored afterwards.
		if ((type[pos-1].getSelectedIndex() != 6) && 
			(MbusInt.multiPos == pos)) {
			int i = type[pos-1].getSelectedIndex();
			removeMulti();
			MbusInt.multiPos = 0;
			type[pos-1].setSelectedIndex(i);
			
		} else if ((type[pos-1].getSelectedIndex() == 6) && 
				(MbusInt.multiPos == 0)) {
			// With no group yet, choosing A8D4 starts one at this row.
			MbusInt.multiPos = pos;
			addMulti();
			
		} else if ((type[pos-1].getSelectedIndex() == 6) && 
				(MbusInt.multiPos == pos)) {
			// The group already starts here, so choosing A8D4 again only sets the combo back to
			// the group's first module, AI4.
			type[pos-1].setSelectedItem("AI4");
			
		} else if ((type[pos-1].getSelectedIndex() == 6) && 
				(MbusInt.multiPos != pos)) {
			// Choosing A8D4 on another row moves the group. The old five rows are cleared before
			// the new ones are written, because the two ranges can overlap.
			removeMulti();
			MbusInt.multiPos = pos;
			addMulti();
		}
	}
}
