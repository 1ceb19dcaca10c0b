/*
 * Card that edits the first three entries of VsServer's enable, ethPort and comPort arrays, with
 * one row of widgets for each entry. set() copies the arrays into the widgets, and get() copies
 * them back after committing any typed spinner text. When the card is shown, it points Help at its
 * own page.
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

/**
 * Editor for the three VsServer groups. Each row has an enable box, an IP port and a COM port.
 */
public class VsServerPanel extends JPanel {
    private static final long serialVersionUID = 3349120917386526551L;
    public final String cardName = "Virtual Serial Server";   //$NON-NLS-1$
	private JCheckBox enable_1;
	private JCheckBox enable_2;
	private JCheckBox enable_3;
    private JSpinner ethPort_1;
    private JSpinner ethPort_2;
    private JSpinner ethPort_3;
    private JSpinner comPort_1;
    private JSpinner comPort_2;
    private JSpinner comPort_3;
	private JLabel lblEthPort;
	private JLabel lblComPort;

    /** Create the panel. */
	public VsServerPanel() {
		// Setting GatewayUI.help here makes Help > Contents open vserver.html while this card is
		// the last one shown.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				GatewayUI.help = "vserver.html"; //$NON-NLS-1$
				}
			});
		setLayout(new MigLayout());

		lblEthPort = new JLabel("IP Port");   //$NON-NLS-1$
		lblEthPort.setToolTipText("<html>\r\nIP port number the server listens on.  It is best to use<br>\r\n1024 and above since lower numbers are well-known ports.\r\n</html>"); //$NON-NLS-1$
		add(lblEthPort, "cell 1 0"); //$NON-NLS-1$

		lblComPort = new JLabel("Com Port");   //$NON-NLS-1$
		lblComPort.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>"); //$NON-NLS-1$
		add(lblComPort, "cell 2 0");  //$NON-NLS-1$

		enable_1 = new JCheckBox(""); //$NON-NLS-1$
		add(enable_1, "cell 0 1"); //$NON-NLS-1$
        ethPort_1 = new JSpinner();
        // The IP port spinners take 0 to 65535 in steps of 1.
        ethPort_1.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        add(ethPort_1, "cell 1 1");    //$NON-NLS-1$
        comPort_1 = new JSpinner();
        // The COM port spinners take 0 to 4, the same ports Config.validate() checks for clashes.
        comPort_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(comPort_1, "cell 2 1"); //$NON-NLS-1$

		enable_2 = new JCheckBox(""); //$NON-NLS-1$
		add(enable_2, "cell 0 2"); //$NON-NLS-1$
        ethPort_2 = new JSpinner();
        ethPort_2.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        add(ethPort_2, "cell 1 2");    //$NON-NLS-1$
        comPort_2 = new JSpinner();
        comPort_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(comPort_2, "cell 2 2"); //$NON-NLS-1$

		enable_3 = new JCheckBox(""); //$NON-NLS-1$
		add(enable_3, "cell 0 3"); //$NON-NLS-1$
        ethPort_3 = new JSpinner();
        ethPort_3.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        add(ethPort_3, "cell 1 3");    //$NON-NLS-1$
        comPort_3 = new JSpinner();
        comPort_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(comPort_3, "cell 2 3"); //$NON-NLS-1$
	}

    /** Copies VsServer into the widgets. */
    public void set(){
    	// Row n holds index n-1 of each array, so each array needs at least three entries.
    	enable_1.setSelected(VsServer.enable[0]);
    	enable_2.setSelected(VsServer.enable[1]);
    	enable_3.setSelected(VsServer.enable[2]);
    	ethPort_1.setValue(VsServer.ethPort[0]);
    	ethPort_2.setValue(VsServer.ethPort[1]);
    	ethPort_3.setValue(VsServer.ethPort[2]);
    	comPort_1.setValue(VsServer.comPort[0]);
    	comPort_2.setValue(VsServer.comPort[1]);
    	comPort_3.setValue(VsServer.comPort[2]);
    }

    /** Copies the widgets back into VsServer. */
    public void get(){
    	VsServer.enable[0] = enable_1.isSelected();
    	VsServer.enable[1] = enable_2.isSelected();
    	VsServer.enable[2] = enable_3.isSelected();
    	try {
        	// commitEdit() moves text that was typed but not yet committed into the spinner's
        	// value. Without it, a number still being edited would be missed.
        	ethPort_1.commitEdit();
        	ethPort_2.commitEdit();
        	ethPort_3.commitEdit();
        	comPort_1.commitEdit();
        	comPort_2.commitEdit();
        	comPort_3.commitEdit();
    	} catch (ParseException e) {}
    	// The cast holds because the number models were built with int values and are set from int
    	// array entries, so they hold Integer.
    	VsServer.ethPort[0] = (int)ethPort_1.getValue();
    	VsServer.ethPort[1] = (int)ethPort_2.getValue();
    	VsServer.ethPort[2] = (int)ethPort_3.getValue();
    	VsServer.comPort[0] = (int)comPort_1.getValue();
    	VsServer.comPort[1] = (int)comPort_2.getValue();
    	VsServer.comPort[2] = (int)comPort_3.getValue();
    }
}
