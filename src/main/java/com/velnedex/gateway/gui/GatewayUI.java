/*
 * Builds the main window and starts it from main(), after loading saved properties and resetting
 * every setting to its default. Menu actions move settings between XML files, the config cards and
 * the device. Before saving, panelConfig.get() reads the cards into the setting classes; after
 * loading, panelConfig.set() shows them again. The device-dependent items are disabled by
 * setDisconnected(), which runs at startup and after disconnect(). exit() saves the properties
 * before the process ends, and the Config menu's device commands run on their own threads, off the
 * event thread.
 */
package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import jssc.SerialPortList;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.io.FileHandler;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main window: the config tree and cards, the menus and the status bar.
 */
public class GatewayUI {
	private static final Logger logger = LogManager.getLogger(GatewayUI.class);

	/**
	 * These fields are static and are set by the constructor, so they stay null until new
	 * GatewayUI() has run on the event thread. Other classes reach the window, the status labels
	 * and the device through them.
	 */
	public static JFrame frame;
	/**
	 * Null while no device is connected. disconnect() returns early on null and sets this back to
	 * null.
	 */
	public static DeviceInterface device;
	/**
	 * Loaded from gateway.properties in main() and saved back in exit().
	 */
	public static PropertiesConfiguration props = new PropertiesConfiguration();
	public static JLabel statusBar;
	public static JLabel connectStatus;
	public static JLabel connectPort;
	public static ConfigPanel panelConfig;
	public static DiagWindow monitor;
	public static char[] password;
	/**
	 * Name of the page under help/ that Help > Contents opens. Cards replace it when they are
	 * shown; for example, VsServerPanel sets "vserver.html".
	 */
	public static String help = "start.html";

	public static JMenu mnConnect;
	public static JMenu mnDevice;
	public static JMenu mnConfig;
	public static JMenu mnTools;
	public static JMenuItem mntmDisconnect;
	public static JMenuItem mntmInfo;
	public static JMenuItem mntmDigital;
	public static JMenuItem mntmIoBus;
	public static JMenuItem mntmLoad;
	public static JMenuItem mntmReset;
	public static JMenuItem mntmDiag;

	private static final File propsFile = new File("gateway.properties");

	public static void main(String[] args) {
		try {
			// A missing file is normal on first start. A file that can't be read is only traced,
			// and the empty props are kept.
			if (propsFile.exists())
				new FileHandler(props).load(propsFile);
		} catch (Exception e) {
			logger.trace("Can't read " + propsFile, e);
		}
		// Runs before the window is built, because the constructor calls panelConfig.set() on the
		// current settings.
		Config.setToDefault();
		// The Swing components are built and shown on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new GatewayUI();
				frame.setVisible(true);
			}
		});
	}

	public GatewayUI() {
		frame = new JFrame("Gateway Configuration");
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		// Closing the window goes through the listener to exit(), so the properties are saved just
		// as with File > Exit.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		frame.getContentPane().setLayout(new BorderLayout());

		JMenuBar menuBar = new JMenuBar();
		frame.setJMenuBar(menuBar);
		{
			JMenu mnFile = new JMenu("File");
			menuBar.add(mnFile);

			JMenuItem mntmOpen = new JMenuItem("Open...");
			mntmOpen.setToolTipText("<html>\r\nRead a config from an XML file into the config cards.\r\n</html>");
			mntmOpen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser fc = configChooser();
					if (fc.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
						return;
					try {
						// The whole file is read as one string; Config.set() throws
						// IllegalArgumentException on text it can't parse.
						Config.set(Files.readString(fc.getSelectedFile().toPath()));
						panelConfig.set();
						StatusBar.set(0, "Config has been read from " + fc.getSelectedFile().getName());
					} catch (Exception ex) {
						// Config.set() may have changed some fields before it failed, so the
						// settings are taken from the cards again.
						panelConfig.get();
						StatusBar.set(1, "Config couldn't be read from " + fc.getSelectedFile().getName());
						logger.trace("Can't open config", ex);
					}
				}
			});
			mnFile.add(mntmOpen);

			JMenuItem mntmSaveAs = new JMenuItem("Save As...");
			mntmSaveAs.setToolTipText("<html>\r\nWrite the config cards to an XML file.\r\n</html>");
			mntmSaveAs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser fc = configChooser();
					if (fc.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
						return;
					File file = fc.getSelectedFile();
					// Adds the extension when it is missing: "site1" becomes "site1.xml", while
					// "Site1.XML" is kept because the test is case-insensitive.
					if (!file.getName().toLowerCase().endsWith(".xml"))
						file = new File(file.getPath() + ".xml");
					try {
						// Copies edits from the cards into the setting classes first, so the file
						// holds what the cards show.
						panelConfig.get();
						Files.writeString(file.toPath(), Config.get());
						StatusBar.set(0, "Config has been written to " + file.getName());
					} catch (Exception ex) {
						StatusBar.set(1, "Exception while writing the file -- " + ex.getMessage());
					}
				}
			});
			mnFile.add(mntmSaveAs);
			mnFile.add(new JSeparator());

			JMenuItem mntmExit = new JMenuItem("Exit");
			mntmExit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					exit();
				}
			});
			mnFile.add(mntmExit);
		}
		{
			mnConnect = new JMenu("Connect");
			mnConnect.setToolTipText("<html>\r\nConnect to a device through a PC serial port<br>\r\nor through the network.\r\n</html>");
			menuBar.add(mnConnect);

			JMenuItem mntmSerial = new JMenuItem("Serial...");
			mntmSerial.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Port names are listed at the time the item is chosen, so ports plugged in
					// after start are offered.
					show(new SerialConnect(SerialPortList.getPortNames()));
				}
			});
			mnConnect.add(mntmSerial);

			JMenuItem mntmEthernet = new JMenuItem("Ethernet...");
			mntmEthernet.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					show(new EthConnectDialog());
				}
			});
			mnConnect.add(mntmEthernet);
		}
		{
			mnDevice = new JMenu("Device");
			menuBar.add(mnDevice);

			mntmDisconnect = new JMenuItem("Disconnect");
			mntmDisconnect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					disconnect();
				}
			});
			mnDevice.add(mntmDisconnect);

			mntmInfo = new JMenuItem("Info");
			mntmInfo.setToolTipText("<html>\r\nShow and set the attached device's information.\r\n</html>");
			mntmInfo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					show(new InfoDialog());
				}
			});
			mnDevice.add(mntmInfo);

			mntmDigital = new JMenuItem("Digital I/O");
			mntmDigital.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Switches the config cards to the one named "Digital I/O" rather than opening
					// a dialog.
					panelConfig.select("Digital I/O");
				}
			});
			mnDevice.add(mntmDigital);

			mntmIoBus = new JMenuItem("I/O Bus");
			mntmIoBus.setToolTipText("<html>\r\nShow the modules attached to the I/O bus.\r\n</html>");
			mntmIoBus.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					show(new IoBusDialog());
				}
			});
			mnDevice.add(mntmIoBus);

			mntmLoad = new JMenuItem("Load Firmware");
			mntmLoad.setToolTipText("<html>\r\nLoad firmware to the attached device through the connection.\r\n</html>");
			mntmLoad.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					show(new LoadDialog());
				}
			});
			mnDevice.add(mntmLoad);
		}
		{
			mnConfig = new JMenu("Config");
			menuBar.add(mnConfig);

			JMenuItem mntmRead = new JMenuItem("Read");
			mntmRead.setToolTipText("<html>\r\nRead the config from the attached device.\r\n</html>");
			mntmRead.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reading runs on a new thread so the event thread stays free. The backup is
					// written only when read() returns true.
					new Thread(() -> {
						if (ConfigReader.read())
							BackupWriter.write();
					}).start();
				}
			});
			mnConfig.add(mntmRead);

			JMenuItem mntmWrite = new JMenuItem("Write");
			mntmWrite.setToolTipText("<html>\r\nWrite the config to the attached device.\r\n</html>");
			mntmWrite.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new Thread(() -> ConfigWriter.write()).start();
				}
			});
			mnConfig.add(mntmWrite);

			mntmReset = new JMenuItem("Init");
			mntmReset.setToolTipText("<html>\r\nReset the config stored in the attached device to defaults.\r\n</html>");
			mntmReset.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// initConfig() shows the alert and then waits on the device, so it runs off
					// the event thread.
					new Thread(() -> initConfig()).start();
				}
			});
			mnConfig.add(mntmReset);
		}
		{
			mnTools = new JMenu("Tools");
			menuBar.add(mnTools);

			mntmDiag = new JMenuItem("Monitor");
			mntmDiag.setToolTipText("<html>\r\nShow diagnostic output of the attached device's ports.\r\n</html>");
			mntmDiag.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A new monitor is made each time. Device and Tools are disabled while it is
					// open, and disconnect() closes it through exit().
					monitor = new DiagWindow();
					mnDevice.setEnabled(false);
					mnTools.setEnabled(false);
					show(monitor);
				}
			});
			mnTools.add(mntmDiag);

			JMenuItem mntmDownload = new JMenuItem("Download Firmware");
			mntmDownload.setToolTipText("<html>\r\nLoad firmware through the programming cable.\r\n</html>");
			mntmDownload.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					show(new DownloadDialog());
				}
			});
			mnTools.add(mntmDownload);
		}
		{
			JMenu mnHelp = new JMenu("Help");
			menuBar.add(mnHelp);

			JMenuItem mntmContents = new JMenuItem("Contents");
			mntmContents.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// The help field can be changed by the cards, so the page is looked up at
						// the time of the click. Any failure while building the pane, such as a
						// page that doesn't exist, is reported in the status bar.
						JEditorPane pane = new JEditorPane(GatewayUI.class.getClassLoader().getResource("help/" + help));
						pane.setEditable(false);
						JFrame helpFrame = new JFrame("Help");
						helpFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
						helpFrame.setIconImage(frame.getIconImage());
						helpFrame.getContentPane().add(new JScrollPane(pane));
						helpFrame.setSize(600, 400);
						show(helpFrame);
					} catch (Exception ex) {
						StatusBar.set(1, "Can't show help page " + help);
					}
				}
			});
			mnHelp.add(mntmContents);

			JMenuItem mntmSupport = new JMenuItem("Support");
			mntmSupport.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					show(new Support());
				}
			});
			mnHelp.add(mntmSupport);

			JMenuItem mntmAbout = new JMenuItem("About");
			mntmAbout.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Properties build = new Properties();
						// version and build.date come from version.properties on the class path.
						// Any failure, including a missing file, is shown in the status bar as the
						// exception message.
						build.load(GatewayUI.class.getClassLoader().getResourceAsStream("version.properties"));
						ApplicationVersion version = new ApplicationVersion(build.getProperty("version"));
						show(new About(version.getFullVersion(), build.getProperty("build.date")));
					} catch (Exception ex) {
						StatusBar.set(1, ex.getMessage());
					}
				}
			});
			mnHelp.add(mntmAbout);
		}

		panelConfig = new ConfigPanel();
		panelConfig.set();
		frame.getContentPane().add(panelConfig, BorderLayout.CENTER);

		JPanel statusPanel = new JPanel();
		// The first status cell grows with the window; the connection status and port cells are
		// fixed at 120 pixels wide. All three cells are 20 pixels high.
		statusPanel.setLayout(new MigLayout("insets 0", "[grow][120!][120!]", "[]"));
		statusBar = new JLabel();
		statusBar.setOpaque(true);
		statusBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
		statusPanel.add(statusBar, "cell 0 0,growx,h 20!");
		connectStatus = new JLabel();
		connectStatus.setBorder(new BevelBorder(BevelBorder.LOWERED));
		statusPanel.add(connectStatus, "cell 1 0,growx,h 20!");
		connectPort = new JLabel();
		connectPort.setBorder(new BevelBorder(BevelBorder.LOWERED));
		statusPanel.add(connectPort, "cell 2 0,growx,h 20!");
		frame.getContentPane().add(statusPanel, BorderLayout.SOUTH);

		// Must come after the menu items and status labels above exist, because it sets each of
		// them.
		setDisconnected();
		frame.pack();
	}

	private static void show(Window window) {
		// Centres each dialog or window on the main frame before showing it.
		window.setLocationRelativeTo(frame);
		window.setVisible(true);
	}

	private static JFileChooser configChooser() {
		// Starts in the working directory and offers only *.xml files, with no all-files choice.
		JFileChooser fc = new JFileChooser(".");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		fc.addChoosableFileFilter(new FileNameExtensionFilter("*.xml", "xml"));
		return fc;
	}

	/**
	 * Config > Init: after the alert, the device erases its stored config.
	 */
	private static void initConfig() {
		ConfigInitAlert alert = new ConfigInitAlert();
		// The user's answer is read from the alert after show() returns.
		show(alert);
		if (!alert.isOk()) {
			StatusBar.set(1, "Config init was cancelled");
			return;
		}
		// The command is sent after flush(). Success means wait() reports "init" within the
		// device's timeout; any other result is shown as a failure.
		device.flush();
		device.write("init");
		if (device.wait("init", device.getTimeout()))
			StatusBar.set(0, "Device config has been initialized");
		else
			StatusBar.set(1, "Device config couldn't be initialized");
	}

	/**
	 * Drop the connection and return the menus to the disconnected state. Does nothing when no
	 * device is connected.
	 */
	public static synchronized void disconnect() {
		// Because the method is synchronized, two callers, such as the menu and a worker thread,
		// can't both pass this check. The second one finds device null and returns.
		if (device == null)
			return;
		if (monitor != null)
			monitor.exit();
		monitor = null;
		device.disconnect();
		device = null;
		setDisconnected();
	}

	private static void setDisconnected() {
		// Disables each item that needs a device and enables the Connect menu. The connection
		// labels show "Not connected" and no port.
		connectStatus.setText("Not connected");
		connectPort.setText(null);
		mntmDisconnect.setEnabled(false);
		mntmLoad.setEnabled(false);
		mntmReset.setEnabled(false);
		mntmInfo.setEnabled(false);
		mnConfig.setEnabled(false);
		mntmDigital.setEnabled(false);
		mntmIoBus.setEnabled(false);
		mntmDiag.setEnabled(false);
		mnConnect.setEnabled(true);
	}

	private static void exit() {
		try {
			// The process exits even when saving fails; the error is only traced.
			new FileHandler(props).save(propsFile);
		} catch (Exception e) {
			logger.trace("Can't write " + propsFile, e);
		}
		System.exit(0);
	}
}
