/*
 * Builds the serial master settings page: a left column of source and destination port spinners
 * beside enable boxes, a broadcast mode choice, and a default IP port with a Set button, plus five
 * SerialMasterList pages on the right switched by a scroll bar. set() copies the static
 * SerialMaster fields into the controls and has each page load itself. get() writes them back
 * after committing any spinner text still being typed. Choosing a broadcast mode stores it at once
 * and calls setBroadcast() to toggle which controls are enabled.
 */
package com.velnedex.gateway.gui;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class SerialMasterPanel extends JPanel {
	private static final long serialVersionUID = -2405319116951904113L;
	public final String cardName = "Serial Master";
	private JLabel lblComPort;
	private JPanel leftPanel;
	private JPanel rightPanel;
	private JSpinner comPort;
	private JCheckBox enable;
	/**
	 * Five pages, each added to the card layout under its index as a string ("0" to "4") and given
	 * that same index in set() and get().
	 */
	private SerialMasterList[] lists;
	private CardLayout card;
	private int page;
	private JScrollBar scrollBar;
	private JLabel lblDstPort;
	private JCheckBox dstEnable;
	private JSpinner dstPort;
	private JLabel lblUdpPort;
	private JButton btnSet;
	private JSpinner broadcastPort;
	private JComboBox<String> broadcast;
	private JSeparator separator;

	/**
	 * Create the panel.
	 */
	public SerialMasterPanel() {

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// Whenever this page becomes visible it sets the shared help topic read through
				// GatewayUI.help.
				GatewayUI.help = "master.html";
			}
		});

		setLayout(new MigLayout());

		leftPanel = new JPanel();
		add(leftPanel, "cell 0 0,aligny top");
		leftPanel.setLayout(new MigLayout());

		lblComPort = new JLabel("Src Port");
		lblComPort.setToolTipText("<html>\r\nMaster port used as the source of modbus requests.<br>\r\nSerial port number in the range 0 to 4.\r\n</html>");
		leftPanel.add(lblComPort, "cell 0 0,");

		enable = new JCheckBox("");
		leftPanel.add(enable, "cell 0 1");

		comPort = new JSpinner();
		comPort.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		leftPanel.add(comPort, "cell 0 1");

		lblDstPort = new JLabel("Dst Port");
		lblDstPort.setToolTipText("<html>\r\nUnknown RTU ID destination port. Serial port<br>\r\nnumber in the range 0 to 4. Must be enabled<br>\r\nwith checkbox if output is required.  Not used<br>\r\nwhen UDP Broadcast is enabled.\r\n</html>");
		leftPanel.add(lblDstPort, "cell 0 2");

		dstEnable = new JCheckBox("");
		leftPanel.add(dstEnable, "cell 0 3");

		dstPort = new JSpinner();
		dstPort.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		leftPanel.add(dstPort, "cell 0 3");

		btnSet = new JButton("Set");
		btnSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// First commit possible edit in progress.
				try {
					// commitEdit parses text still being typed; if it fails, the spinner keeps its
					// last valid value and getValue below returns that.
					broadcastPort.commitEdit();
				}
				catch (ParseException e1) {
					// Do nothing.
				}

				// Set the data model UDP broadcast port.
				SerialMaster.broadcastPort = (Integer) broadcastPort.getValue();

				// Broadcast the value to all lists.
				for (int i = 0; i < 5; i++) {
					// Each of the five pages is asked to take up the new
					// SerialMaster.broadcastPort; the bound matches the five pages built below.
					lists[i].broadcastPort();
				}
			}
		});

		separator = new JSeparator();
		leftPanel.add(separator, "cell 0 4");

		broadcast = new JComboBox<String>();
		broadcast.setPrototypeDisplayValue("UDP Broadcast ");
		broadcast.setModel(new DefaultComboBoxModel<String>(new String[]{"No Broadcast",  "TCP Broadcast",  "UDP Broadcast" }));
		broadcast.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The index follows the item order, 0 none, 1 TCP, 2 UDP, and setBroadcast()
				// treats any nonzero index as broadcast on.
				SerialMaster.broadcast = broadcast.getSelectedIndex();
				setBroadcast();
			}
		});
		leftPanel.add(broadcast, "cell 0 5");

		lblUdpPort = new JLabel("Default IP Port");
		lblUdpPort.setToolTipText("<html>\r\nBroadcast IP port default value.  Select with spinner and<br>\r\nclick the Set button to set all values in the table.<br>\r\nOnly used if Broadcast is enabled.<br>\r\n</html>");
		leftPanel.add(lblUdpPort, "cell 0 6,alignx left,aligny bottom");

		// The button and broadcastPort share cell 0 7, so MigLayout flows them side by side;
		// enable and comPort share cell 0 1 the same way.
		leftPanel.add(btnSet, "cell 0 7");

		broadcastPort = new JSpinner();
		broadcastPort.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		leftPanel.add(broadcastPort, "cell 0 7");

		rightPanel = new JPanel();
		add(rightPanel, "cell 1 0");
		card = new CardLayout(0, 0);

		// Make controls for all entries.
		lists = new SerialMasterList[5];
		for (int j = 0; j < 5; j++) {
			lists[j] = new SerialMasterList();
		}

		// Add controls to scrolling rows of 10.
		rightPanel.setLayout(card);
		for (int j = 0; j < 5; j++) {
			rightPanel.add(lists[j], String.valueOf(j));
		}
		// Start on card "0", matching the initial scroll value of 0 and page of 0.
		card.first(rightPanel);

		scrollBar = new JScrollBar();
		scrollBar.setToolTipText("<html>\r\nYou can enter parameters for up to 50 IP end points. <br>\r\nThese are displayed 10 end points per form.   You can<br>\r\nnavigate these forms using the scroll bar.\r\n</html> ");
		scrollBar.setUnitIncrement(20);
		scrollBar.setBlockIncrement(20);
		// With JScrollBar's default range of 0 to 100, a visible amount of 20 caps the value at
		// 80, and each unit or block step of 20 moves exactly one card.
		scrollBar.setVisibleAmount(20);
		scrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// Map the scroll position to a card index.
				int[] cardIndex = {0, 1, 1, 2, 2, 3, 3, 4, 4, 0};

				// Example: value 35 gives page 3 and card 2; values 0, 20, 40, 60 and 80 give
				// pages 0, 2, 4, 6 and 8 and cards 0 to 4, so cards 1 to 4 each cover two pages.
				page = scrollBar.getValue() / 10;
				card.show(rightPanel, String.valueOf(cardIndex[page]));
			}
		});
		add(scrollBar, "cell 2 0,growy");

		page = 0;
	}

	/**
	 * Set all GUI components.
	 */
	public void set() {
		enable.setSelected(SerialMaster.comEnable);
		comPort.setValue(SerialMaster.comPort);
		dstEnable.setSelected(SerialMaster.dstEnable);
		dstPort.setValue(SerialMaster.dstPort);
		// setSelectedIndex fires the combo box's action listener, which stores the same index and
		// runs setBroadcast(), so the enabled state follows the loaded mode.
		broadcast.setSelectedIndex(SerialMaster.broadcast);
		broadcastPort.setValue(SerialMaster.broadcastPort);
		for (int i = 0; i < 5; i++) {
			lists[i].set(i);
		}

	}

	/**
	 * Get all GUI components.
	 */
	public void get() {
		SerialMaster.comEnable = enable.isSelected();
		SerialMaster.dstEnable = dstEnable.isSelected();

		// First commit possible edit in progress.
		try {
			// All three commits share one try, so a parse failure in comPort also skips the
			// dstPort and broadcastPort commits, leaving those at their last committed values.
			comPort.commitEdit();
			dstPort.commitEdit();
			broadcastPort.commitEdit();
		}
		catch (ParseException e) {
			// Do nothing.
		}

		SerialMaster.comPort = (Integer) comPort.getValue();
		SerialMaster.dstPort = (Integer) dstPort.getValue();
		SerialMaster.broadcastPort = (Integer) broadcastPort.getValue();
		SerialMaster.broadcast = broadcast.getSelectedIndex();

		for (int i = 0; i < 5; i++) {
			lists[i].get(i);
		}
	}

	/**
	 * Enable broadcast port and button if true.
	 */
	public void setBroadcast() {
		// Any nonzero index, TCP or UDP, takes this branch.
		if (SerialMaster.broadcast != 0) {
			dstEnable.setEnabled(false);
			dstPort.setEnabled(false);
			btnSet.setEnabled(true);
			broadcastPort.setEnabled(true);
			for (int i = 0; i < 5; i++) {
				lists[i].setEnabled(false);
			}
		}
		else {
			dstPort.setEnabled(true);
			dstEnable.setEnabled(true);
			btnSet.setEnabled(false);
			broadcastPort.setEnabled(false);
			for (int i = 0; i < 5; i++) {
				lists[i].setEnabled(true);
			}
		}
	}
}
