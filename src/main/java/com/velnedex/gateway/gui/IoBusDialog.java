/*
 * Shows which modules sit on the device's I/O bus in a modal dialog with an eight-row table of
 * module number and type. The constructor builds the table and then starts a background thread
 * that polls the shared GatewayUI.device with "iobus" about once a second. Each reply of eight
 * comma-separated codes is mapped to type names, which are written into the Type column on the
 * event thread. Closing the window or pressing Close sets the shared finish flag and interrupts
 * the thread so that the polling loop ends.
 */
package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

/**
 * This window lets user see which modules are attached to I/O bus. It polls the
 * device and turns off polling when user closes window.
 */
public class IoBusDialog extends JDialog {

	private static final long serialVersionUID = -5813876754340936936L;

	private JTable table;
	private String tip;

	private JButton btnClose;

	private final JPanel contentPanel = new JPanel();

	/**
	 * Written by the event thread when the dialog closes and read by the polling thread, which
	 * checks it once per loop pass.
	 */
	private boolean finish;

	private IoBusRead runnable;

	private Thread thread;

	/**
	 * Create the I/O bus dialog.
	 */
	public IoBusDialog() {
		// Closing the window does the same shutdown as the Close button; the interrupt cuts short
		// the one-second sleep so the loop can see finish sooner.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				finish = true;
				if (thread != null)
					thread.interrupt();
				dispose();
			}
		});
		setResizable(false);
		setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
		setIconImage(Toolkit.getDefaultToolkit()
				.getImage(
						getClass().getClassLoader().getResource(
								"logo.gif")));
		setTitle("I/O Bus");
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new MigLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		tip = "<html>The I/O bus summary shows the modules in use."
				+ "<br><b>#: </b> Module number set by the rotary switches on each unit."
				+ "<br><b>Type: </b> Module type: AI4, AO4, DI8, DO8, PI4, or blank if not installed."
				+ "<br></html>";

		Vector<String> columns = new Vector<String>();
		Vector<Vector<String>> rows = new Vector<Vector<String>>();

		// table configuration

		columns.addElement("#");
		columns.addElement("Type");

		// Rows are numbered 1 to 8, and the Type column stays blank until the first valid poll.
		for (int i = 0; i < 8; i++) {
			Vector<String> row = new Vector<String>();

			row.addElement(String.valueOf(i + 1));
			row.addElement("");

			rows.addElement(row);
		}

		table = new JTable(rows, columns);

		table.setBorder(new LineBorder(new Color(0, 0, 0)));
		table.getTableHeader().setToolTipText(tip);

		table.setIntercellSpacing(new Dimension(4, 0));

		// Add the table to the dialog.
		contentPanel.add(table.getTableHeader(), "cell 0 0");
		// The header is added on its own because a JTable shows its header only inside a scroll
		// pane, and this one is placed straight on the panel.
		contentPanel.add(table, "cell 0 1");

		{
			btnClose = new JButton("Close");
			btnClose.setToolTipText("<html>\r\n"
					+ "Close this window.\r\n" + "</html>");
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					finish = true;
					if (thread != null)
						thread.interrupt();
					dispose();
				}
			});

			contentPanel.add(btnClose, "cell 0 2,alignx right");
		}

		pack();

		// The thread is started last, after the table exists, so the first reply always has a
		// table to write into.
		runnable = new IoBusRead();
		thread = new Thread(runnable);
		thread.start();
	}

	public class IoBusRead implements Runnable {

		public void run() {
			finish = false;

			// Indexed by the numeric code in each reply field, so a reply starting "0,3,1" gives
			// None, AI4, DI8.
			String[] moduleType = { "None", "DI8", "DO8", "AI4", "AO4", "PI4" };

			while (!finish) {
				// The device is held from the write through the read and released on both
				// branches, so other users of the device wait only for one request and reply.
				GatewayUI.device.acquire();
				GatewayUI.device.flush();

				GatewayUI.device.write("iobus");

				if (GatewayUI.device
						.wait("iobus", GatewayUI.device.getTimeout())) {

					String[] s = GatewayUI.device.read(
							GatewayUI.device.getTimeout()).split(",");

					GatewayUI.device.release();

					// responses without eight fields are ignored
					if (s.length == 8) {
						try {
							// Rows are filled in order, on the event thread. A bad field such as
							// "1,2,x,..." or "1,2,9,..." leaves rows 1 and 2 updated and stops at
							// row 3.
							for (int i = 0; i < 8; i++) {
								String type = moduleType[Integer.parseInt(s[i].trim())];
								// Copied into locals because the lambda runs later on the event
								// thread and needs effectively final values.
								int row = i;
								EventQueue.invokeLater(() -> table.setValueAt(type, row, 1));
							}
						} catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
							StatusBar.set(1,
									"IO bus poll returned invalid values " + String.join(",", s));
						}

						// Poll once/sec

						try {
							// Reached only after an eight-field reply; the caught interrupt is
							// re-flagged and the loop then exits if finish was set.
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
							Thread.currentThread().interrupt();
						}
					}
				} else {
					// timed out - release device and repeat process
					GatewayUI.device.release();
				}
			}

		}
	}
}
