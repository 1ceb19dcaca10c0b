/*
 * Flashes device firmware over a serial port: it unpacks a chosen zip into the working directory,
 * writes the extracted files' locations to the Windows registry with reg add, and runs the
 * external loader clrfu.exe on gateway.bin. The OK button starts Download on its own thread;
 * Download starts ReadInputStream, which turns the loader's console output into progress messages
 * on the status bar while Download waits for the process to exit. Both threads and the Cancel
 * button share the loader process and the volatile finish flag, which stops reading early and
 * marks the run as cancelled. After a run the extracted files are deleted and the dialog closes.
 */
package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import jssc.SerialPortList;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadDialog extends JDialog {

  private static final long serialVersionUID = -1603862340390976059L;
  private static final Logger logger = LogManager.getLogger(DownloadDialog.class);

  /**
   * Static, so each new dialog replaces the combo shared with any earlier instance.
   */
  private static JComboBox<String> cmbxPort;

  /**
   * Non-null once a download has started; OK uses it to allow a single run and Cancel uses it to
   * decide whether to close at once.
   */
  private Thread thread;
  private Download download;
  /**
   * Set by Download.run and read by ReadInputStream and the Cancel button.
   */
  private Process loader;
  /**
   * Volatile because the event thread and the reader thread write it while the Download thread
   * reads it; true means the run counts as cancelled or failed.
   */
  private volatile boolean finish;
  private JTextField txtFile;
  /**
   * The file to be downloaded
   */
  private File file;
  /**
   * The panel for the dialog.
   */
  private final JPanel contentPanel = new JPanel();

  /**
   * The constructor for the dialog.
   */
  public DownloadDialog() {
    // The default modality type is application modal, so other windows are blocked while the
    // dialog is shown.
    setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
    setResizable(false);
    setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
    setTitle("Load Firmware");
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    contentPanel.setLayout(new MigLayout());
    JLabel lblFile = new JLabel("File");
    lblFile.setToolTipText("<html>\r\nA zip file containing the IP100 firmware.\r\n</html>");
    contentPanel.add(lblFile, "cell 0 0");

    txtFile = new JTextField(20);
    contentPanel.add(txtFile, "cell 0 0,growx");
    txtFile.setText("");
    // Pre-fills the field with the highest-named match in ./firmware: a file qualifies when its
    // lower-cased name contains the tag tested below and ends in "_fwr.zip", and it replaces the
    // text whenever the current name sorts before it ignoring case, so with names ending
    // "a_fwr.zip" and "b_fwr.zip" the "b" file wins.
    try {
      File folder = new File("firmware");
      // listFiles returns null when the folder is missing, so the loop throws, the catch only
      // traces it, and the field stays empty.
      File[] listOfFiles = folder.listFiles();
      for (File f : listOfFiles) {
        if (f.isFile()) {
          if (f.getName().toLowerCase().contains("ip100") && f.getName().toLowerCase().endsWith("_fwr.zip")) {
            if (new File(txtFile.getText()).getName().compareToIgnoreCase(f.getName()) < 0) {
              txtFile.setText(f.getPath());
            }
          }
        }
      }
    } catch (Exception e) {
      logger.trace(e);
    }

    JLabel lblPort = new JLabel("PC Port");
    lblPort.setToolTipText("<html>\r\nSerial port number of the PC port<br>\r\nthat is  connected  to the attached<br>\r\ndevice's COM0 port.\r\n</html>");
    contentPanel.add(lblPort, "cell 0 2");

    cmbxPort = new JComboBox<>();
    cmbxPort.setPrototypeDisplayValue("COM00 ");
    cmbxPort.setModel(new DefaultComboBoxModel<String>(new String[] {}));
    contentPanel.add(cmbxPort, "cell 0 2");
    // Ports are listed once at construction; one plugged in later needs the dialog reopened. A
    // saved port not in the list leaves the selection unchanged, since a non-editable combo
    // ignores unknown items.
    String[] portNames = SerialPortList.getPortNames();
    for (String s : portNames) {
      cmbxPort.addItem(s);
    }
    if (GatewayUI.props.getString("loader.port", "").length() > 0) {
      cmbxPort.setSelectedItem(GatewayUI.props.getString("loader.port"));
    }
    JButton btnOk = new JButton("OK");
    btnOk.setToolTipText("<html>\r\nClick 'ok' to start loading the firmware.<br>\r\n<br>\r\nThe status bar will show the status of<br>\r\nthe loading process.<br>\r\n<br>\r\nYou need to ensure the programming <br>\r\ncable has been connected from your PC<br>\r\nto the attached device's COM0 port prior<br>\r\nto clicking 'ok'.\r\n\r\n</html>");
    // The download runs off the event thread so the dialog keeps responding, one at a time. An
    // empty file field stops here with an error on the status bar.
    btnOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        if (txtFile.getText().length() == 0) {
          StatusBar.set(1, "Firmware filename must be provided");
          return;
        }
        if (thread != null) {
          return;
        }
        // The same Download instance runs here; thread stays set afterwards, so further clicks do
        // nothing and Download itself closes the dialog.
        thread = new Thread(download);
        thread.start();
      }
    });
    contentPanel.add(btnOk, "cell 0 2,alignx right");

    JButton btnCancel = new JButton("Cancel");
    btnCancel.setToolTipText("<html>\r\nClick 'cancel' to stop the firmware load.<br>\r\n<br>\r\n If 'cancel' is clicked before the 'ok' button <br>\r\nis clicked then you may not  need to reset <br>\r\nthe device. <br>\r\n<br>\r\n If 'cancel' is clicked after the 'ok' button is<br> \r\nclicked and the  load starts you will need<br>\r\n to reset the device.\r\n</html>");
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Setting finish stops the reader and makes the result count as cancelled, and destroying
        // the loader lets Download's waitFor return; once a download has started, Download.run
        // closes the dialog after its cleanup.
        finish = true;
        if (download != null && loader != null) {
          loader.destroy();
        }
        if (thread == null) {
          dispose();
        }
      }
    });
    contentPanel.add(btnCancel, "cell 0 2");

    JLabel lblFolder = new JLabel("");
    lblFolder.setToolTipText("<html>\r\nClick to browse to a firmware file.\r\n</html>");
    lblFolder.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Opens in the current directory, preselects the field's path and offers only zip files;
        // Download reads the path from the text field again, so typed paths also work.
        JFileChooser fc = new JFileChooser(".");
        fc.setDialogTitle("Firmware Zip File");
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setSelectedFile(new File(txtFile.getText()));
        fc.setAcceptAllFileFilterUsed(false);
        fc.addChoosableFileFilter(new FileNameExtensionFilter("*.zip", "zip"));
        int rs = fc.showOpenDialog(null);
        if (rs == JFileChooser.APPROVE_OPTION) {
          file = fc.getSelectedFile();
          txtFile.setText(file.getAbsolutePath());
        }
      }
    });
    lblFolder.setIcon(new ImageIcon(getClass().getClassLoader().getResource("folder.png")));
    contentPanel.add(lblFolder, "cell 0 0");

    pack();
    StatusBar.clear();
    // Created last so the OK handler has a runnable to start; the constructor does not start it.
    download = new Download();

  }

  /**
   * The class for reading output from the loader console.
   */
  public class ReadInputStream implements Runnable {
    /**
     * The process of reading from the console and display messages on the
     * status bar.
     */
    public void run() {
      try {
        // Reads the loader's output until finish is set, the stream ends, a line holds "not open"
        // or "Error" (both also set finish) or "Elapsed Time". The first matching keyword wins, so
        // a line holding both "BIOS" and "Error" shows 34% and reading goes on.
        InputStream stream = loader.getInputStream();
        BufferedReader input = new BufferedReader(new InputStreamReader(stream));
        while (!finish) { // read from console
          // readLine blocks, so a Cancel is seen only after the next line arrives or the destroyed
          // process closes the stream.
          String line = input.readLine(); // wait input
          logger.trace("line: " + line);
          if (line == null) {
            break;
          }
          if (line.contains("not open")) { // port is busy
            finish = true;
            break;
          }
          if (line.contains("BIOS")) {
            StatusBar.set(0, "Loading firmware ... 34% complete");
          } else if (line.contains("flash")) {
            StatusBar.set(0, "Loading firmware ... 47% complete");
          } else if (line.contains("Coldloader")) {
            StatusBar.set(0, "Loading firmware ...");
          } else if (line.contains("Program")) {
            StatusBar.set(0, "Loading firmware ... 60% complete");
          } else if (line.contains("Error")) {
            finish = true;
            break;
          } else if (line.contains("Elapsed Time")) {
            break;
          } else if (line.contains("bytes sent")) {
            // Fields 0 and 2 of a space-split line are taken as sent and total and mapped onto
            // 60-100%: 5000 of 20000 gives 40*0.25+60 = 70%. Results under 61 are skipped, and
            // non-numeric fields throw into the catch below, which ends reading.
            String[] fields = line.split(" ");
            if (fields.length < 3) {
              continue;
            }
            int percent = (int) (40.0 * Double.valueOf(fields[0]) /
              Double.valueOf(fields[2])) + 60;
            if (percent < 61) {
              continue;
            }
            StatusBar.set(0, String.format("Loading firmware ... %d%% complete", percent));
          }
        }
        // Destroying the loader once reading stops makes Download's waitFor return even if the
        // process would keep running.
        input.close();
        loader.destroy();
      } catch (Exception e) {
        logger.trace("Couldn't download firmware", e);
      }
    }
  }

  /**
   * This is the firmware download class.
   */
  public class Download implements Runnable {
    /**
     * The process used to download the firmware.
     */
    public void run() {
      String port;

      // Cleared so a flag left from an earlier run does not mark this one as cancelled.
      finish = false;
      try {

        // Saves the chosen port for the next dialog before any check runs.
        GatewayUI.props.setProperty("loader.port", cmbxPort.getSelectedItem());
        // Drops the first three characters of the port name, so "COM5" becomes "5" for the
        // loader's command line.
        port = ((String) cmbxPort.getSelectedItem()).substring(3);
        if (txtFile.getText().length() > 0) {
          file = new File(txtFile.getText());
        } else {
          throw new Exception("Firmware file must be set in text field - load was cancelled");
        }
        // Extraction errors are only logged, so the check on gateway.bin below is what stops a bad
        // or failed archive.
        getZipFiles(file.getAbsolutePath());
        if (!new File("gateway.bin").exists()) {
          throw new Exception("Firmware file is corrupted or you have selected an incorrect file");
        }
        // The absolute form of an empty path is the working directory, where the files were
        // extracted.
        String workPath = new File("").getAbsolutePath();
        setRegistry(workPath);
        loader = Runtime.getRuntime().exec("./clrfu.exe gateway.bin -s " + port + ":2400 -usb+ -v");
        new Thread(new ReadInputStream()).start();
        // Blocks until the loader exits; only exit status 1 with finish still false counts as
        // success.
        int status = loader.waitFor();
        if (status != 1 || finish) {
          StatusBar.set(1, "Firmware loading was cancelled or serial port is in use");
        } else {
          StatusBar.set(0, "Firmware loading is complete ... you need to reset the attached device");
          try {
            // Keeps the completion message and dialog up for 30 seconds before closing; an
            // interrupt cuts the wait short.
            Thread.sleep(30000);
          } catch (InterruptedException e) { }
        }
        // Puts the main window in the disconnected state with only Connect enabled and disconnects
        // any device; this runs after success or cancel, but is skipped when an exception is
        // thrown above.
        GatewayUI.connectStatus.setText("Not connected");
        GatewayUI.connectPort.setText(null);
        GatewayUI.mntmDisconnect.setEnabled(false);
        GatewayUI.mntmReset.setEnabled(false);
        GatewayUI.mntmInfo.setEnabled(false);
        GatewayUI.mntmDigital.setEnabled(false);
        GatewayUI.mnConfig.setEnabled(false);
        GatewayUI.mntmDiag.setEnabled(false);
        GatewayUI.mnConnect.setEnabled(true);
        if (GatewayUI.device != null) {
          GatewayUI.device.disconnect();
        }
      } catch (Exception e) {
        StatusBar.set(0, e.getMessage());
        logger.trace("Can't download firmware", e);
      }

      // Runs on every path, including after an exception, so extracted files do not stay in the
      // working directory.
      deleteFiles();
      dispose();
    }
  }

  /**
   * the method to read the files from the archive
   * @param filename the archive filename
   */
  public void getZipFiles(String filename) {
    // Extracts each entry to its relative path in the working directory, overwriting existing
    // files. Parent folders are not created. Any error is logged and ends extraction, and the
    // files already written are deleted.
    ZipEntry zipentry;
    try (ZipInputStream zipinputstream = new ZipInputStream(new FileInputStream(filename))) {
      // read returns -1 at the end of the current entry, so each inner loop copies exactly one
      // entry.
      byte[] buf = new byte[1024];
      zipentry = zipinputstream.getNextEntry();
      while (zipentry != null) {
        String entryName = zipentry.getName();
        logger.trace("entryname " + entryName);
        int n;
        File newFile = new File(entryName);
        String directory = newFile.getParent();
        logger.trace("directory " + directory);
        // A top-level entry whose name is an existing directory ends extraction at that point.
        if (directory == null) {
          if (newFile.isDirectory()) {
            break;
          }
        }
        // skip entries that would be written outside the working directory
        if (!newFile.getCanonicalPath().startsWith(new File("").getCanonicalPath() + File.separator)) {
          // Canonical paths resolve ".." and links, so an entry such as "../x.bin" fails the
          // prefix test and is skipped.
          zipinputstream.closeEntry();
          zipentry = zipinputstream.getNextEntry();
          continue;
        }
        // The name is resolved against the working directory and any existing file there is
        // overwritten.
        try (FileOutputStream fileoutputstream = new FileOutputStream(entryName)) {
          while ((n = zipinputstream.read(buf, 0, 1024)) > -1) {
            fileoutputstream.write(buf, 0, n);
          }
        }
        zipinputstream.closeEntry();
        zipentry = zipinputstream.getNextEntry();
      }
    } catch (Exception e) {
      logger.trace("Can't extract firmware from zip file", e);
      deleteFiles();
    }
  }

  /**
   * get rid of the working files
   */
  public static void deleteFiles() {
    // Removes a fixed list of names from the working directory; delete returns false for absent
    // files and that result is ignored, so it can run when nothing was extracted.
    File f;

    f = new File("clRFU.exe");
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

  /**
   * add firmware filenames to registry
   * @param path working directory
   */
  private void setRegistry(String path) {
    // Each step points one named value under the same HKCU key at an extracted file's absolute
    // path, joined with a backslash; /f overwrites without asking, and waitFor keeps the writes in
    // order and finished before the loader starts. The first failure skips the remaining writes
    // and is only traced.
    String fn;
    Process p;

    try {
      fn = path + "\\coldload.bin";
      p = Runtime.getRuntime().exec(
        "reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v ColdLoader /t REG_SZ /d \"" + fn + "\" /f");
      p.waitFor();

      fn = path + "\\coldload16bit.bin";
      p = Runtime.getRuntime().exec(
        "reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v ColdLoader16 /t REG_SZ /d \"" + fn + "\" /f");
      p.waitFor();

      fn = path + "\\checkcs04mem.bin";
      p = Runtime.getRuntime().exec(
        "reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v CS0detect /t REG_SZ /d \"" + fn + "\" /f");
      p.waitFor();

      fn = path + "\\flash.ini";
      p = Runtime.getRuntime().exec(
        "reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v \"Flash table\" /t REG_SZ /d \"" + fn + "\" /f");
      p.waitFor();

      fn = path + "\\checkramcs0.bin";
      p = Runtime.getRuntime().exec(
        "reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v FlashDetect /t REG_SZ /d \"" + fn + "\" /f");
      p.waitFor();

      fn = path + "\\pilot.bin";
      p = Runtime.getRuntime().exec(
        "reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v PilotBIOS /t REG_SZ /d \"" + fn + "\" /f");
      p.waitFor();

      fn = path + "\\pilot16bit.bin";
      p = Runtime.getRuntime().exec(
        "reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v PilotBIOS16 /t REG_SZ /d \"" + fn + "\" /f");
      p.waitFor();

      fn = path + "\\pilotserflash.bin";
      p = Runtime.getRuntime().exec(
        "reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v PilotSerBIOS /t REG_SZ /d \"" + fn + "\" /f");
      p.waitFor();

      fn = path + "\\precoldload.bin";
      p = Runtime.getRuntime().exec(
        "reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v PreColdLoader /t REG_SZ /d \"" + fn + "\" /f");
      p.waitFor();

      fn = path + "\\coldloadserflash.bin";
      p = Runtime.getRuntime().exec(
        "reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v SerialColdLoader /t REG_SZ /d \"" + fn + "\" /f");
      p.waitFor();
      logger.trace("end set registry");
    }
    catch (Exception e) {
      logger.trace("Can't set registry with firmware filenames", e);
    }
  }

}
