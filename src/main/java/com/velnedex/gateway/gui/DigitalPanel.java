/*
 * Builds a three-row grid for the digital output, switched power and relay channels, each with a
 * mode choice, a default level and a pulse duration, and copies those values to and from the
 * static arrays mode, base and duration on Digital. set() loads the arrays into the widgets and
 * get() writes the widgets back, with index 0 for DO, 1 for switched power and 2 for the relay.
 * Choosing "On/Off" disables a row's level and duration spinners, and "Pulse" enables them.
 * Showing the panel points the shared help page at "onboard.html".
 */
package com.velnedex.gateway.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class DigitalPanel extends JPanel {

	private static final long serialVersionUID = -1603862340390976059L;

	public final String cardName = "Digital I/O";

	private JLabel lblMode;
	private JSpinner spinDO;
	private JLabel lblPulseDuration;
	private JSpinner spinPower;
	private JSpinner spinRelay;
	private JLabel lblDO;
	private JLabel lblSwPower;
	private JLabel lblRelay;
	private JComboBox<String> cmbxDO;
	private JComboBox<String> cmbxPower;
	private JComboBox<String> cmbxRelay;
	private JSpinner spinBaseDO;
	private JSpinner spinBasePower;
	private JSpinner spinBaseRelay;
	private JLabel lblDefaultState;

	private ButtonGroup grpDO = new ButtonGroup();
	private ButtonGroup grpPower = new ButtonGroup();
	private ButtonGroup grpRelay = new ButtonGroup();

	/**
	 * Create the panel.
	 */
	public DigitalPanel() {
		// Runs each time the panel becomes visible, so the help page follows whichever card is on
		// screen.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				GatewayUI.help = "onboard.html";
			}
		});
		// Cells read "cell column row": column 0 holds row labels, 1 the mode, 2 the default state
		// and 3 the duration, with row 0 for headers.
		setLayout(new MigLayout());

		lblMode = new JLabel("Mode");
		add(lblMode, "cell 1 0,alignx center");
		lblMode.setToolTipText("<html>\r\nSelect on/off or pulse mode.\r\n</html>");
		lblDefaultState = new JLabel("Default State");
		lblDefaultState.setToolTipText("<html>\r\nValue of signal when not being pulsed.<br>\r\nPulsed value is the complement of this.\r\n</html>");
		add(lblDefaultState, "cell 2 0");
		lblPulseDuration = new JLabel("Duration(s)");
		add(lblPulseDuration, "cell 3 0");
		lblPulseDuration
				.setToolTipText("<html>\r\nPulse duration in seconds.\r\n</html>");

		lblDO = new JLabel("DO");
		lblDO.setToolTipText("<html>\r\nControl digital output.\r\n</html>");
		add(lblDO, "cell 0 1");

		cmbxDO = new JComboBox<>();
		// The prototype sets the combo's width from this text rather than from its items.
		cmbxDO.setPrototypeDisplayValue("On/Off ");
		cmbxDO.setModel(new DefaultComboBoxModel<>(new String[] { "On/Off",
				"Pulse" }));
		// Index 0 is "On/Off" and 1 is "Pulse", in model order; get() stores this index in
		// Digital.mode, so reordering the items changes what stored values mean.
		cmbxDO.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (cmbxDO.getSelectedIndex() == 0) {
					spinBaseDO.setEnabled(false);
					spinDO.setEnabled(false);
				} else {
					grpDO.clearSelection();
					spinBaseDO.setEnabled(true);
					spinDO.setEnabled(true);
				}
			}
		});
		add(cmbxDO, "cell 1 1");

		spinBaseDO = new JSpinner();
		// Default level runs from 0 to 1 in steps of 1, starting at 0.
		spinBaseDO.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		
		add(spinBaseDO, "cell 2 1,alignx center");

		spinDO = new JSpinner();
		// Duration starts at 1 with a minimum of 1 and no maximum (null), so zero cannot be
		// reached with the arrows.
		spinDO.setModel(new SpinnerNumberModel(1, 1, null, 1));
		add(spinDO, "cell 3 1,alignx center");

		lblSwPower = new JLabel("SW Power");
		lblSwPower.setToolTipText("<html>\r\nControl switched power.\r\n</html>");
		add(lblSwPower, "cell 0 2");

		cmbxPower = new JComboBox<>();
		cmbxPower.setPrototypeDisplayValue("On/Off ");
		cmbxPower.setModel(new DefaultComboBoxModel<>(new String[] { "On/Off",
				"Pulse" }));
		cmbxPower.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (cmbxPower.getSelectedIndex() == 0) {
					spinBasePower.setEnabled(false);
					spinPower.setEnabled(false);
				} else {
					grpPower.clearSelection();
					spinBasePower.setEnabled(true);
					spinPower.setEnabled(true);
				}
			}
		});
		add(cmbxPower, "cell 1 2");

		spinBasePower = new JSpinner();
		spinBasePower.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		add(spinBasePower, "cell 2 2,alignx center");

		spinPower = new JSpinner();
		spinPower.setModel(new SpinnerNumberModel(1, 1, null, 1));
		add(spinPower, "cell 3 2,alignx center");

		lblRelay = new JLabel("Relay");
		lblRelay.setToolTipText("<html>\r\nControl relay.\r\n</html>");
		add(lblRelay, "cell 0 3");

		cmbxRelay = new JComboBox<>();
		cmbxRelay.setPrototypeDisplayValue("On/Off ");
		cmbxRelay.setModel(new DefaultComboBoxModel<>(new String[] { "On/Off",
				"Pulse" }));
		cmbxRelay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (cmbxRelay.getSelectedIndex() == 0) {
					spinBaseRelay.setEnabled(false);
					spinRelay.setEnabled(false);
				} else {
					grpRelay.clearSelection();
					spinBaseRelay.setEnabled(true);
					spinRelay.setEnabled(true);
				}
			}
		});
		add(cmbxRelay, "cell 1 3");

		spinBaseRelay = new JSpinner();
		spinBaseRelay.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		add(spinBaseRelay, "cell 2 3,alignx center");

		spinRelay = new JSpinner();
		spinRelay.setModel(new SpinnerNumberModel(1, 1, null, 1));
		add(spinRelay, "cell 3 3,alignx center");
		// The combo listeners were added after their models were set, so nothing has applied the
		// initial "On/Off" state yet; these lines do it by hand.
		spinBaseDO.setEnabled(false);
		spinDO.setEnabled(false);
		spinBasePower.setEnabled(false);
		spinPower.setEnabled(false);
		spinBaseRelay.setEnabled(false);
		spinRelay.setEnabled(false);
	}

	/**
	 * setSelectedIndex fires each combo's action listener, so the spinners' enabled state follows
	 * the loaded mode; a mode outside 0..1 makes it throw IllegalArgumentException.
	 */
	public void set() {
		cmbxDO.setSelectedIndex(Digital.mode[0]);
		cmbxPower.setSelectedIndex(Digital.mode[1]);
		cmbxRelay.setSelectedIndex(Digital.mode[2]);

		spinBaseDO.setValue(Digital.base[0]);
		spinBasePower.setValue(Digital.base[1]);
		spinBaseRelay.setValue(Digital.base[2]);

		spinDO.setValue(Digital.duration[0]);
		spinPower.setValue(Digital.duration[1]);
		spinRelay.setValue(Digital.duration[2]);

	}

	/**
	 * commitEdit pushes text typed into a spinner but not yet committed into its model before the
	 * values are read; the casts to Integer rely on each model having been built from int values.
	 */
	public void get() {
		Digital.mode[0] = cmbxDO.getSelectedIndex();
		Digital.mode[1] = cmbxPower.getSelectedIndex();
		Digital.mode[2] = cmbxRelay.getSelectedIndex();

		try {
			spinBaseDO.commitEdit();
			spinDO.commitEdit();
			spinBasePower.commitEdit();
			spinPower.commitEdit();
			spinBaseRelay.commitEdit();
			spinRelay.commitEdit();
		} catch (ParseException e) {
		}

		Digital.base[0] = (Integer) spinBaseDO.getValue();
		Digital.base[1] = (Integer) spinBasePower.getValue();
		Digital.base[2] = (Integer) spinBaseRelay.getValue();

		Digital.duration[0] = (Integer) spinDO.getValue();
		Digital.duration[1] = (Integer) spinPower.getValue();
		Digital.duration[2] = (Integer) spinRelay.getValue();

	}
}
