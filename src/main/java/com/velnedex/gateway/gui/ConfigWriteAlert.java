/*
 * Modal dialog that asks the user to confirm overwriting the terminal's configuration. The caller
 * constructs it and calls setVisible(true), which blocks until OK or Cancel disposes it, then
 * reads isOk().
 */
package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class ConfigWriteAlert extends JDialog {
	private static final long serialVersionUID = -1603862340390976059L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Starts false, so closing the window without pressing a button counts as a cancel.
	 */
	private boolean ok = false;
	
	public ConfigWriteAlert() {
		// Modality makes setVisible(true) block the caller until dispose(), so isOk() can be read
		// right after it returns.
		setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				getClass().getClassLoader().getResource("logo.gif")));
		
		setTitle("Config Write");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout());
		
		JPanel txtPanel = new JPanel();
		txtPanel.setLayout(new BorderLayout());
		// MigLayout places the text in row 0, and both buttons share cell 0 1, with OK pushed to
		// the right.
		contentPanel.add(txtPanel, "cell 0 0");
		
		JTextPane txtrClickingTheOk = new JTextPane();
		txtrClickingTheOk.setEditable(false);
		txtrClickingTheOk.setBackground(UIManager.getColor("TextField.inactiveBackground"));
		txtrClickingTheOk.setText("Clicking the OK button will set the configuration parameters stored\r\nin the attached terminal.  The terminal's current configuration "
				+ " parameters\r\nwill be overwritten.");
		txtPanel.add(txtrClickingTheOk);
				
		JButton btnOk = new JButton("OK");
		btnOk.setToolTipText("<html>\r\nClicking OK will initialize the attached devices<br>\r\nconfiguration parameters.\r\n</html>");
		btnOk.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The flag is set before dispose() so it is already in place when the blocked
				// setVisible call returns.
				ok = true;
				dispose();
			}
		});
		contentPanel.add(btnOk, "cell 0 1,alignx right");
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setToolTipText("<html>\r\nClicking CANCEL will stop the initialization<br>\r\nfrom occurring.\r\n</html>");
		btnCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				ok = false;
				dispose();
			}
		});
		contentPanel.add(btnCancel, "cell 0 1");
		
		pack();
	}
	
	public boolean isOk() {
		return ok;
	}
}
