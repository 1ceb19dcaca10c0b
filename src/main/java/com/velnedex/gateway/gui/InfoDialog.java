/*
 * Modal dialog that reads status from the attached device through GatewayUI.device and lets the
 * user calibrate the supply voltage, clear the reset counter and read or set the device clock.
 * Every exchange follows one pattern: flush, write a command, wait up to getTimeout() for the
 * token named in the call (the command's first word), then read the reply. The constructor runs
 * six such queries. Only if all succeed does it start an UpdateTime thread, which keeps the PC
 * time current until Close or the window's close box sets the shared finish flag. A failed query
 * sets finish, posts its message and disposes the dialog.
 */
package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class InfoDialog extends JDialog {

	private static final long		serialVersionUID	= -1603862340390976059L;
	private JFormattedTextField		txtDateTime;
	private JTextField				txtVersion;
	private JTextField				txtMAC;
	private JTextField				txtPC;
	private UpdateTime				timer;
	private JTextField				txtCounter;
	/**
	 * Shared pattern for the device date/time field and for the time commands sent to the device;
	 * it is used on the event thread, while UpdateTime formats with a clone.
	 */
	private SimpleDateFormat		sdf					= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Volatile because it is written on the event thread and read by the UpdateTime thread in its
	 * loop.
	 */
	private volatile boolean		finish;
	private JFormattedTextField		txtPower;
	private JTextField				txtIpAddress;
	private final JPanel			contentPanel		= new JPanel();

	public InfoDialog() {
		// DEFAULT_MODALITY_TYPE is application-modal, so a caller's setVisible(true) blocks until
		// the dialog is disposed.
		setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		setTitle("Info");
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Stops the UpdateTime loop before the window goes away; Close does the same.
				finish = true;
				dispose();
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout());

		JLabel lblVersion = new JLabel("Version");
		lblVersion.setToolTipText("<html>\r\n" + "Attached device firmware product name<br>\r\n" + "and product release number.\r\n" + "</html>\r\n");
		contentPanel.add(lblVersion, "cell 0 0");

		txtVersion = new JTextField(15);
		txtVersion.setEditable(false);
		contentPanel.add(txtVersion, "cell 1 0");

		JLabel lblMac = new JLabel("MAC Address");
		lblMac.setToolTipText("<html>\r\n" + "Device MAC address that is obtained from<br>\r\n" + "the device ID block.\r\n" + "</html>");
		contentPanel.add(lblMac, "cell 0 1");

		txtMAC = new JTextField(15);
		txtMAC.setEditable(false);
		contentPanel.add(txtMAC, "cell 1 1");

		JLabel lblPower = new JLabel("Supply Voltage");
		lblPower.setToolTipText("<html>\r\n" + "Supply voltage obtained from the PWR pin using<br>\r\n" + "the ADC converter.  Volts.<br>\r\n"
		        + "When entering a value for calibration the value must<br>\r\n" + "be in the range 10.00 to 30.00 V.\r\n" + "</html>");
		contentPanel.add(lblPower, "cell 0 2");
		NumberFormat formatPower = NumberFormat.getNumberInstance();
		// Up to 2 integer and 2 fraction digits, so 24.567 shows as 24.57 and a value of 100 or
		// more loses its leading digits.
		formatPower.setMaximumIntegerDigits(2);
		formatPower.setMaximumFractionDigits(2);

		txtPower = new JFormattedTextField(formatPower);
		txtPower.setColumns(5);
		contentPanel.add(txtPower, "cell 1 2");

		JButton btnGetPower = new JButton("Get");
		btnGetPower.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {

				GatewayUI.device.flush();
				GatewayUI.device.write("voltage");
				if (GatewayUI.device.wait("voltage", GatewayUI.device.getTimeout())) {
					// The device reports hundredths of a volt: a reply of 2450 becomes 24.5. A
					// reply that is not a number throws NumberFormatException out of this handler.
					txtPower.setValue(Float.parseFloat(GatewayUI.device.read(GatewayUI.device.getTimeout())) / 100.0);
				}
				else {
					StatusBar.set(1, "Can't get voltage from device");
				}
			}
		});
		btnGetPower.setToolTipText("<html>\r\n" + "Sample the supply voltage.\r\n" + "</html>");
		contentPanel.add(btnGetPower, "cell 1 2");

		JButton btnCalib = new JButton("Calibrate");
		btnCalib.setToolTipText("<html>\r\n" + "Calibrate the supply voltage.\r\n" + "</html>");
		btnCalib.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				CalibrateDialog dialog = new CalibrateDialog();
				dialog.setVisible(true);
				// calibrateOk is read after setVisible returns; false means nothing is sent.
				if (dialog.calibrateOk() == false) {
					StatusBar.set(1, "Supply voltage calibration was cancelled");
					return;
				}
				try {
					StatusBar.clear();
					// commitEdit turns the typed text into the field's value; text the formatter
					// cannot parse throws, and nothing is sent.
					txtPower.commitEdit();
				} catch (ParseException e) {
					StatusBar.set(1, "Supply voltage is not valid");
					return;
				}
				// The value is scaled back to hundredths and truncated, so 24.5 is sent as
				// calibrate 2450, the reverse of the Get conversion.
				GatewayUI.device.flush();
				// The formatter yields Long or Double, not Float
				GatewayUI.device.write("calibrate " + (int)(((Number)txtPower.getValue()).floatValue() * 100));

				if (GatewayUI.device.wait("calibrate", GatewayUI.device.getTimeout()) == false) {
					StatusBar.set(1, "Couldn't calibrate supply voltage");
				}
				else {
					// Level 0 is used here for success, while the failure messages use 1.
					StatusBar.set(0, "Supply voltage calibration was completed");
				}
			}
		});
		contentPanel.add(btnCalib, "cell 1 2");

		JLabel lblResetCounter = new JLabel("Reset Counter");
		lblResetCounter.setToolTipText("<html>\r\n" + "Number of device resets since last time it was cleared<br>\r\n"
		        + "by clicking the Clear button.  On power cycle this is set<br>\r\n" + "to some random value.\r\n" + "</html>");
		contentPanel.add(lblResetCounter, "cell 0 3");

		txtCounter = new JTextField(5);
		txtCounter.setEditable(false);
		contentPanel.add(txtCounter, "cell 1 3");

		JButton btnClear = new JButton("Clear");
		btnClear.setToolTipText("<html>\r\n" + "Set the reset counter of the<br>\r\n" + "attached device to zero.\r\n" + "</html>");
		btnClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {

				StatusBar.clear();
				GatewayUI.device.flush();
				GatewayUI.device.write("count clear");
				// The token waited for is count, the first word of count clear; on success the
				// field is set to 0 locally rather than read back.
				if (GatewayUI.device.wait("count", GatewayUI.device.getTimeout()) == true) {
					txtCounter.setText("0");
				}
				else {
					StatusBar.set(1, "Can't clear device's reset counter");
				}
			}
		});
		contentPanel.add(btnClear, "cell 1 3");

		JLabel lblIpAddress = new JLabel("Active IP Address");
		lblIpAddress.setToolTipText("<html>\r\n" + "IP address currently being used on the terminal.<br>\r\n" + "If you ping this IP address you will get a response.\r\n" + "</html>");
		contentPanel.add(lblIpAddress, "cell 0 4");

		txtIpAddress = new JTextField(15);
		txtIpAddress.setEditable(false);
		contentPanel.add(txtIpAddress, "cell 1 4");

		JLabel lblCurrentDatetime = new JLabel("PC Date/Time");
		lblCurrentDatetime.setToolTipText("<html>\r\n" + "PC date and time in W3C format.<br>\r\n" + "yyyy-mm-ddThh:mm:ss<br>\r\n" + "The 'T' separates date and time.\r\n" + "</html>");
		contentPanel.add(lblCurrentDatetime, "cell 0 5");

		txtPC = new JTextField(15);
		txtPC.setEditable(false);
		contentPanel.add(txtPC, "cell 1 5");

		JLabel lblDatetime = new JLabel("Device Date/Time");
		lblDatetime.setToolTipText("<html>\r\n" + "Device date and time in W3C format.<br>\r\n" + "yyyy-mm-ddThh:mm:ss<br>\r\n" + "The 'T' separates date and time.\r\n" + "</html>\r\n");
		contentPanel.add(lblDatetime, "cell 0 6");

		// Non-lenient parsing rejects out-of-range parts such as month 13 instead of rolling them
		// into the next year; commitEdit and parse below rely on this.
		sdf.setLenient(false);
		txtDateTime = new JFormattedTextField(sdf);
		txtDateTime.setColumns(15);
		// Shows the PC time until the constructor overwrites it with the device's reply.
		txtDateTime.setText(sdf.format(new Date()));
		contentPanel.add(txtDateTime, "cell 1 6");

		JButton btnGet = new JButton("Get");
		btnGet.setToolTipText("<html>\r\n" + "Get date/time from the attached device.\r\n" + "</html>");
		btnGet.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				String s;

				GatewayUI.device.flush();
				GatewayUI.device.write("time");
				if (GatewayUI.device.wait("time", GatewayUI.device.getTimeout()) == false) {
					StatusBar.set(1, "Can't get device date/time");
				}
				else {
					s = GatewayUI.device.read(GatewayUI.device.getTimeout());
					try {
						// Replies without a T are ignored and leave the field unchanged; one that
						// fails the non-lenient parse is reported.
						if (s.indexOf("T") != -1) {
							txtDateTime.setValue(sdf.parse(s));
						}
					} catch (ParseException e) {
						StatusBar.set(1, "Device date/time is not valid: " + s);
						return;
					}

					// Clears the status after any reply that raised no parse error, including one
					// without a T.
					StatusBar.clear();
				}
			}
		});
		contentPanel.add(btnGet, "cell 1 6");

		JButton btnSet = new JButton("Set");
		btnSet.setToolTipText("<html>\r\n" + "Set date/time of the attached device to<br>\r\n" + "the value in the device date/time text field.\r\n" + "</html>");
		btnSet.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {

				try {
					StatusBar.clear();
					// commitEdit checks the typed text against the non-lenient pattern; the
					// field's text, not the parsed Date, is what gets sent.
					txtDateTime.commitEdit();
				} catch (ParseException e) {
					StatusBar.set(1, "Date/time is not valid");
					return;
				}

				// Set device date/time
				GatewayUI.device.write("time " + txtDateTime.getText());
				if (GatewayUI.device.wait("time", GatewayUI.device.getTimeout()) == false) {
					StatusBar.set(1, "Can't set device date/time");
				}
			}
		});
		contentPanel.add(btnSet, "cell 1 6");

		JButton btnSetPC = new JButton("Set to PC");
		btnSetPC.setToolTipText("<html>\r\n" + "Set date/time of the attached device to<br>\r\n" + "the value in the PC date/time text field.\r\n" + "</html>");
		btnSetPC.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				StatusBar.clear();
				Date date = new Date();
				txtDateTime.setText(sdf.format(date));

				// Set device date/time to PC date/time
				date = new Date(date.getTime() + 500); // +500mS
				// The field shows the unadjusted time. sdf drops milliseconds, so adding 500 ms
				// rounds to the nearest second: 12:00:00.700 is sent as 12:00:01, while
				// 12:00:00.300 stays 12:00:00.
				GatewayUI.device.write("time " + sdf.format(date));
				if (GatewayUI.device.wait("time", GatewayUI.device.getTimeout()) == false) {
					StatusBar.set(1, "Can't set device date/time");
				}
			}
		});
		contentPanel.add(btnSetPC, "cell 1 6");

		JButton btnClose = new JButton("Close");
		btnClose.setToolTipText("<html>\r\n" + "Close the info window.\r\n" + "</html>");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				finish = true;
				dispose();
			}
		});
		contentPanel.add(btnClose, "cell 1 7,alignx right");

		// Read device information
		try {
			// Attempt to get date/time from device
			GatewayUI.device.flush();
			GatewayUI.device.write("time");
			if (GatewayUI.device.wait("time", GatewayUI.device.getTimeout()) == false) {
				// A failed wait becomes an exception, so the single catch below handles every
				// step.
				throw new Exception("Can't get date/time from device");
			}
			// The raw reply goes into the field as text, without the parse or the T check used by
			// Get.
			txtDateTime.setText(GatewayUI.device.read(GatewayUI.device.getTimeout()));

			// Attempt to get version from device
			GatewayUI.device.flush();
			GatewayUI.device.write("version");
			if (GatewayUI.device.wait("version", GatewayUI.device.getTimeout()) == false) {
				throw new Exception("Can't get version from device");
			}
			txtVersion.setText(GatewayUI.device.read(GatewayUI.device.getTimeout()));

			// Attempt to get MAC address from device
			GatewayUI.device.flush();
			GatewayUI.device.write("mac");
			if (GatewayUI.device.wait("mac", GatewayUI.device.getTimeout()) == false) {
				throw new Exception("Can't get MAC address from device");
			}
			txtMAC.setText(GatewayUI.device.read(GatewayUI.device.getTimeout()));

			// Get supply voltage
			GatewayUI.device.flush();
			GatewayUI.device.write("voltage");
			if (GatewayUI.device.wait("voltage", GatewayUI.device.getTimeout()) == false) {
				throw new Exception("Can't get voltage from device");
			}
			// Same hundredths conversion as Get; a non-numeric reply throws NumberFormatException,
			// which the catch below also takes.
			txtPower.setValue(Float.parseFloat(GatewayUI.device.read(GatewayUI.device.getTimeout())) / 100.0);

			// get reset counter from device
			GatewayUI.device.flush();
			GatewayUI.device.write("count");
			if (GatewayUI.device.wait("count", GatewayUI.device.getTimeout()) == false) {
				throw new Exception("Can't get reset counter from device");
			}
			txtCounter.setText(GatewayUI.device.read(GatewayUI.device.getTimeout()));

			// get ip address from device
			GatewayUI.device.flush();
			GatewayUI.device.write("inmem");
			if (GatewayUI.device.wait("inmem", GatewayUI.device.getTimeout()) == false) {
				throw new Exception("Can't get inmem ip address from device");
			}
			txtIpAddress.setText(GatewayUI.device.read(GatewayUI.device.getTimeout()));

			// Start thread to update the PC date/time
			// until the dialog is closed
			finish = false;
			// The thread starts only after all six queries succeed, and it runs until finish
			// becomes true.
			timer = new UpdateTime();
			new Thread(timer).start();
		} catch (Exception e) {
			finish = true;
			StatusBar.set(1, e.getMessage());
			dispose();
		}
		// pack sizes the dialog to its contents once every field holds its value.
		pack();
		StatusBar.clear();
	}

	/**
	 * Refreshes the PC date/time field about every 10 ms while finish is false; an interrupt is
	 * ignored and the loop continues. It formats with its own copy of the pattern, since
	 * SimpleDateFormat is not safe across threads.
	 */
	public class UpdateTime implements Runnable {
		@Override
		public void run() {
			SimpleDateFormat pcFormat = (SimpleDateFormat) sdf.clone();
			// finish is volatile, so a write on the event thread ends the loop at its next check.
			while (finish == false) {
				txtPC.setText(pcFormat.format(new Date()));
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
