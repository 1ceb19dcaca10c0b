/*
 * Loads firmware from a zip file onto the device. The constructor fills the file field with the
 * highest-named matching zip from the "firmware" folder, and the folder icon opens a chooser
 * instead. OK starts one Download thread that extracts the zip into the working folder, reads
 * gateway.bin, sends "load", waits for "transmit", and sends the image by Xmodem with device
 * polling paused. It then reports the result, disconnects, deletes the extracted files and closes
 * the dialog. Cancel stops a running Xmodem transfer and disconnects; it closes the dialog itself
 * only when no download was started.
 */
package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This window lets user load firmware to device.
 */
public class LoadDialog extends JDialog {

	private final static Logger logger = LogManager
			.getLogger(LoadDialog.class);

	private static final long serialVersionUID = -1603862340390976059L;

	private final JPanel contentPanel = new JPanel();
	private JTextField txtFile;

	private File file;
	private Download download;

	/**
	 * Set only once the download reaches the Xmodem step, so Cancel before then has no transfer to
	 * stop.
	 */
	private Xmodem xm;

	/**
	 * Stays null until OK first passes its checks; later clicks do nothing, so only one download
	 * can run.
	 */
	private Thread thread;

	/**
	 * Create the dialog.
	 */
	public LoadDialog() {
		setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit()
				.getImage(
						getClass().getClassLoader().getResource(
								"logo.gif")));
		setTitle("Load Firmware");
		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout());
		{
			JLabel lblFile = new JLabel("File");
			lblFile.setToolTipText("<html>\r\n"
					+ "A zip file containing the IP100 firmware.\r\n"
					+ "</html>");
			contentPanel.add(lblFile, "cell 0 0");
		}
		{
			txtFile = new JTextField(20);
			contentPanel.add(txtFile, "cell 0 0,growx");
			txtFile.setText("");

			try {
				File folder = new File("firmware");
				// listFiles returns null when the folder is missing; the loop then throws, the
				// catch logs it and the field is left empty.
				File[] listOfFiles = folder.listFiles();

				for (File f : listOfFiles) {
					if (f.isFile()) {
						// Only names containing "ip100" and ending in "_fwr.zip", in any case, are
						// candidates.
						if (f.getName().toLowerCase().contains("ip100")
								&& f.getName().toLowerCase()
										.endsWith("_fwr.zip")) {
							// keep the file with the greatest name
							if (new File(txtFile.getText()).getName().compareToIgnoreCase(
									f.getName()) < 0)
								txtFile.setText(f.getPath());
						}
					}
				}
			} catch (Exception e) {
				logger.trace(e);
			}
		}
		{
			JButton btnOk = new JButton("OK");
			btnOk.setToolTipText("<html>\r\n"
					+ "Click 'ok' to start loading the firmware. The status<br>\r\n"
					+ "bar will show the status of the loading process.<br>\r\n"
					+ "<br>\r\n"
					+ "Once the firmware transfer to the device ends,<br>\r\n"
					+ "either successfully or not, the device will reset<br>\r\n"
					+ "automatically.   After that reconnect and use<br>\r\n"
					+ "Device > Info to see what version of the firmware<br>\r\n"
					+ "is active.\r\n" + "</html>");
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					if (txtFile.getText().length() == 0)
						StatusBar.set(1,
								"Firmware filename must be provided");
					else if (!txtFile.getText().trim().endsWith(".zip"))
						StatusBar.set(1,
								"Firmware filename must have .zip extension");
					else if (thread == null) {
						// The first click starts the thread that runs the Download object.
						thread = new Thread(download);
						thread.start();
					}
				}
			});
			contentPanel.add(btnOk, "cell 0 2,alignx right");
		}
		{
			JButton btnCancel = new JButton("Cancel");
			btnCancel
					.setToolTipText("<html>\r\n"
							+ "Click 'cancel' to stop the firmware load.  The device<br>\r\n"
							+ "is reset automatically and uses the previous firmware<br>\r\n"
							+ "version.<br>\r\n" + "</html>");
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (xm != null)
						xm.cancel();
					// Disconnecting runs on its own thread so the event thread is not held while
					// the device link closes.
					new Thread(() -> GatewayUI.disconnect()).start();

					// Once a download has started, its thread disposes the dialog when it ends.
					if (thread == null)
						dispose();
				}
			});
			contentPanel.add(btnCancel, "cell 0 2");
		}
		{
			JLabel lblFolder = new JLabel("");
			lblFolder.setToolTipText("<html>\r\n"
					+ "Click to browse to a firmware file.\r\n" + "</html>");
			lblFolder.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					JFileChooser fc = new JFileChooser(".");

					fc.setDialogTitle("Firmware File");
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					fc.setSelectedFile(new File(txtFile.getText()));
					fc.setAcceptAllFileFilterUsed(false);
					fc.addChoosableFileFilter(new FileNameExtensionFilter(
							"*.zip", "zip"));

					int rs = fc.showOpenDialog(null);

					if (rs == JFileChooser.APPROVE_OPTION) {
						file = fc.getSelectedFile();
						txtFile.setText(file.getAbsolutePath());
					}
				}
			});
			lblFolder.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource("folder.png")));
			contentPanel.add(lblFolder, "cell 0 0");
		}

		pack();

		xm = null;
		download = new Download();
	}

	/**
	 * Load file to gateway.
	 */
	public class Download implements Runnable {
		public void run() {
			StatusBar.set(0, "Starting firmware load ...");
			try {
				if (txtFile.getText().length() <= 0)
					throw new Exception("No file selected");

				file = new File(txtFile.getText());
				FileInputStream fin;
				byte[] fileContent;
				int n;

				// Extraction errors are only reported here. A bad zip leaves no gateway.bin, which
				// then fails to open.
				getZipFiles(file.getAbsolutePath());

				if (txtFile.getText().length() <= 0)
					throw new Exception(
							"Firmware file must be set in text field - load was cancelled");
				try {
					fin = new FileInputStream("gateway.bin");
				} catch (Exception e) {
					throw new Exception(
							"Firmware file is corrupted or you have selected an incorrect file");
				}
				// The whole image is read into one array sized from the file length, which is what
				// Xmodem is given.
				n = (int) new File("gateway.bin").length();

				logger.trace(n);

				fileContent = new byte[n];

				fin.read(fileContent);
				fin.close();

				GatewayUI.device.flush();

				GatewayUI.device.write("load");

				// Now use Xmodem to transmit the file
				if (!GatewayUI.device.wait("transmit",
						GatewayUI.device.getTimeout())) {
					throw new Exception(
							"Timed out waiting for device transmit request");
				}

				// Pause device polling
				GatewayUI.device.pause(true);

				// And open the xmodem transmit object

				xm = new Xmodem();
				xm.setDevice(GatewayUI.device);

				int nb = xm.xmodemTransmit(fileContent, fileContent.length);

				// Allow device polling
				GatewayUI.device.pause(false);

				GatewayUI.device.flush();

				// A positive count from Xmodem is treated as success, after which the thread waits
				// 30 seconds for the device to reboot before disconnecting.
				if (nb > 0) {
					StatusBar
							.set(0,
									"Firmware was written to device "
											+ " -- do not power off, wait 30 secs for auto-boot to complete");
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
					}
				} else {
					StatusBar
							.set(1,
									"Firmware wasn't written to device "
											+ " -- do not power off, wait 15 secs for auto-boot to complete");
				}

				GatewayUI.disconnect();
			} catch (Exception e) {

				if (e.getMessage() != null)
					StatusBar.set(1, e.getMessage());
				else
					StatusBar.set(1,
							"Firmware wasn't written to device");
				logger.trace("Can't write firmware", e);
			}

			// Runs after success and after any failure, so no extracted files stay behind and the
			// dialog always closes.
			deleteFiles();

			dispose();
		}
	}

	public void getZipFiles(String filename) {
		try (ZipInputStream zipinputstream = new ZipInputStream(new FileInputStream(filename))) {

			byte[] buf = new byte[1024];
			ZipEntry zipentry;
			// Canonical form resolves "." and links, so the later prefix test compares real paths.
			File base = new File(".").getCanonicalFile();

			zipentry = zipinputstream.getNextEntry();

			while (zipentry != null) {
				String entryName = zipentry.getName();
				logger.trace("entryname " + entryName);
				int n;
				File newFile = new File(entryName);
				String directory = newFile.getParent();
				logger.trace("directory " + directory);
				// A top-level entry that already exists as a directory in the working folder ends
				// extraction of all later entries.
				if (directory == null) {
					if (newFile.isDirectory())
						break;
				}
				// only extract entries that stay inside the working folder
				if (newFile.getCanonicalFile().toPath().startsWith(base.toPath())) {
					try (FileOutputStream fileoutputstream = new FileOutputStream(
							entryName)) {
						// Copies the current entry in 1024-byte chunks until the zip stream
						// reports its end.
						while ((n = zipinputstream.read(buf, 0, 1024)) > -1)
							fileoutputstream.write(buf, 0, n);
					}
				} else {
					logger.trace("skipping entry outside working folder " + entryName);
				}
				zipinputstream.closeEntry();
				zipentry = zipinputstream.getNextEntry();

			}
		} catch (Exception e) {
			// nothing partly extracted is loaded
			deleteFiles();
			StatusBar.set(1,
					"Firmware file must be a valid zip file");
			logger.trace("Couldn't extrace firmware from zip file", e);
		}
	}

	// Delete the files extracted from the firmware zip.
	public static void deleteFiles() {
		File f = new File("clRFU.exe");
		f.delete();
		f = new File("coldload.bin");
		f.delete();
		f = new File("flash.ini");
		f.delete();
		f = new File("gateway.bin");
		f.delete();
		f = new File("pilot.bin");
		f.delete();
		f = new File("coldload16bit.bin");
		f.delete();
		f = new File("checkcs04mem.bin");
		f.delete();
		f = new File("checkramcs0.bin");
		f.delete();
		f = new File("pilot16bit.bin");
		f.delete();
		f = new File("pilotserflash.bin");
		f.delete();
		f = new File("precoldload.bin");
		f.delete();
		f = new File("coldloadserflash.bin");
		f.delete();
	}

}
