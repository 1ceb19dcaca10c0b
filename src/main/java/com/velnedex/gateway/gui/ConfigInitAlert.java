/*
 * Shows a modal warning that OK will reset the configuration stored in the attached device to
 * defaults, and suggests saving it first. OK sets the result flag and closes the window; Cancel
 * clears the flag and closes it. The caller shows the dialog, which blocks until it is closed,
 * then reads isOk().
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

/**
 * Asks the operator if they want to initialize the Config in the attached VelneDex
 */
public class ConfigInitAlert extends JDialog {
	private static final long serialVersionUID = -1603862340390976059L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Holds the dialog's result. Closing the window without pressing a button leaves it false.
	 */
	private boolean ok = false;

	/**
	 * Create the dialog.
	 */
	public ConfigInitAlert() {
		// Application-modal, so setVisible(true) returns only after a button disposes the window
		// or the user closes it.
		setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		setTitle("Config Init");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout());

		{
			// The warning text sits in its own BorderLayout panel inside MigLayout cell 0 0, so
			// the text pane fills that panel.
			JPanel txtPanel = new JPanel();
			txtPanel.setLayout(new BorderLayout());
			contentPanel.add(txtPanel, "cell 0 0");

			{
				JTextPane txtrClickingTheOk = new JTextPane();
				txtrClickingTheOk.setEditable(false);
				txtrClickingTheOk.setBackground(UIManager.getColor("TextField.inactiveBackground"));
				txtrClickingTheOk.setText("Clicking the OK button will reset the configuration parameters stored\r\nin the attached device to defaults.  The current configuration  parameters\r\nwill be lost.\r\n\r\nBefore you do this you might want to click CANCEL then read the config \r\nwith Config > Read and store to a file with File > Save As.  After that you \r\ncan return to this dialog with Config > Init and safely initialize the device's \r\nconfig.");
				txtPanel.add(txtrClickingTheOk);
			}
		}
		{
			JButton btnOk = new JButton("OK");
			// The tooltips are HTML so that the br tag can split them across two lines.
			btnOk.setToolTipText("<html>\r\nClicking OK will initialize the attached devices<br>\r\nconfiguration parameters.\r\n</html>");
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					ConfigInitAlert.this.ok = true;
					ConfigInitAlert.this.dispose();
				}
			});
			contentPanel.add(btnOk, "cell 0 1,alignx right");
		}
		{
			JButton btnCancel = new JButton("Cancel");
			btnCancel.setToolTipText("<html>\r\nClicking CANCEL will stop the initialization<br>\r\nfrom occurring.\r\n</html>");
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// Set explicitly to false, so a Cancel after an earlier OK on the same
					// instance still reports no.
					ConfigInitAlert.this.ok = false;
					ConfigInitAlert.this.dispose();
				}
			});
			contentPanel.add(btnCancel, "cell 0 1");
		}
		//
		// Make the window as small as possible while containing all its
		// components.
		//
		pack();
	}

	public boolean isOk() {
		return ok;
	}
}
