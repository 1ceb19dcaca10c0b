/*
 * Shows a modal dialog asking the operator to confirm that the voltage on the PWR pin equals the
 * entered supply voltage. OK sets a flag and closes the window, and Cancel only closes it. When
 * showing the dialog returns, the caller reads calibrateOk() for the choice.
 */
package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Calibrate the power supply voltage measure.
 */
public class CalibrateDialog extends JDialog {
	private static final long serialVersionUID = -76421662523639912L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Stays false unless OK is clicked, so Cancel or closing the window both report no
	 * calibration.
	 */
	private boolean calibrateOk = false;
	
	/**
	 * Create the dialog.
	 */
	public CalibrateDialog() {
		// The default modality type is application-modal, so showing this dialog blocks the caller
		// until either button calls dispose() or the window is closed.
		setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		setTitle("Calibrate Supply Voltage");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout());
		{
			JTextArea txtPane = new JTextArea();
			txtPane.setBackground(UIManager.getColor("TextField.inactiveBackground"));
			txtPane.setEditable(false);
			txtPane.setWrapStyleWord(true);
			txtPane.setText("The voltage you have applied to the PWR pin must be the\r\nsame as the value you entered in the supply voltage field.\r\n\r\nOnce you are sure that has been done click the OK \r\nbutton to calibrate.  Otherwise click the CANCEL button.");
			contentPanel.add(txtPane, "cell 0 0");
		}
		{
			JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					CalibrateDialog.this.calibrateOk = true;
					CalibrateDialog.this.dispose();
				}
			});
			okButton.setToolTipText("Calibrate the supply voltage.");
			// OK and Cancel share the grid cell below the instruction text.
			contentPanel.add(okButton, "cell 0 1,alignx right");
			okButton.setActionCommand("OK");
		}
		{
			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					CalibrateDialog.this.dispose();
				}
			});
			cancelButton.setToolTipText("Abort the calibration.");
			contentPanel.add(cancelButton, "cell 0 1");
			cancelButton.setActionCommand("Cancel");
		}
		//
		// Make the window as small as possible while containing all its components.
		//
		pack();
		
		// Clears the status bar when the dialog is built, before it is shown.
		StatusBar.clear();
	}
	
	public boolean calibrateOk() {
		return calibrateOk;
	}

}
