/*
 * Exercises the Ethernet connection and the jobs it enables: config write, read and reset, device
 * info, the IO bus table, the port monitor and firmware load. They run against a StandIn process
 * started once for the class with password "secret". All tests share the static GatewayUI state,
 * so each one starts by disconnecting and clearing the recorded status texts. Most then call
 * connect, which runs the dialog's Connect job on the test thread, so its results can be checked
 * straight after. Menu and button clicks go through EventQueue.invokeAndWait, so they run on the
 * Swing thread and finish before the next assertion.
 */
package com.velnedex.gateway.gui;

import static com.velnedex.gateway.gui.TestSupport.button;
import static com.velnedex.gateway.gui.TestSupport.clickTwice;
import static com.velnedex.gateway.gui.TestSupport.clickWhenShown;
import static com.velnedex.gateway.gui.TestSupport.closeControl;
import static com.velnedex.gateway.gui.TestSupport.closeWhileConnecting;
import static com.velnedex.gateway.gui.TestSupport.find;
import static com.velnedex.gateway.gui.TestSupport.mainWindow;
import static com.velnedex.gateway.gui.TestSupport.running;
import static com.velnedex.gateway.gui.TestSupport.status;
import static com.velnedex.gateway.gui.TestSupport.statusShown;
import static com.velnedex.gateway.gui.TestSupport.waitFor;
import static com.velnedex.gateway.gui.TestSupport.zip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs that talk to the device over Ethernet, run against the device stand-in. */
class EthernetJobsTest {
	/**
	 * Started in start and destroyed in stop, so every test talks to the same process and port.
	 */
	static TestSupport.StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		// ioBusModules expects these eight codes to read back as DI8, DO8, AI4, AO4, PI4, None,
		// None and DI8.
		standIn = new TestSupport.StandIn("--password", "secret", "--iobus", "1,2,3,4,5,0,0,1");
		mainWindow();
	}

	@AfterAll
	static void stop() {
		GatewayUI.disconnect();
		standIn.close();
	}

	@BeforeEach
	void disconnected() {
		GatewayUI.disconnect();
		status.clear();
	}

	/** The Connect > Ethernet dialog, filled in from the saved settings. */
	static EthConnectDialog dialog(int port, String password, boolean readConfig) {
		// The values go into GatewayUI.props because EthConnectDialog fills its fields from the
		// saved settings when it is built. A 2000 ms timeout keeps the failing connects short.
		GatewayUI.props.setProperty("eth.ipaddress", "127.0.0.1");
		GatewayUI.props.setProperty("eth.port", port);
		GatewayUI.props.setProperty("eth.timeout", 2000);
		GatewayUI.props.setProperty("eth.readconfig", readConfig);
		GatewayUI.password = password.toCharArray();
		return new EthConnectDialog();
	}

	/** Connect > Ethernet, as the dialog's OK button runs it. */
	static void connect(int port, String password, boolean readConfig) {
		// Calls run directly instead of clicking OK, so the whole attempt finishes on the calling
		// thread before connect returns.
		dialog(port, password, readConfig).new Connect().run();
	}

	static void click(Container container, String text) throws Exception {
		// If no button has this text, button returns null and the method reference throws
		// NullPointerException before anything is queued.
		EventQueue.invokeAndWait(button(container, text)::doClick);
	}

	private static List<File> backups() {
		// listFiles gives null while the backup directory does not exist, which counts as no
		// backups. The list is copied into an ArrayList because the caller's removeAll needs a
		// list that can shrink.
		File[] files = new File("backup").listFiles();
		return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
	}

	@Test
	void configWrittenReadBackAndInitialized() throws Exception {
		connect(standIn.port, "secret", true);
		assertEquals("Connected", GatewayUI.connectStatus.getText());
		assertEquals("127.0.0.1", GatewayUI.connectPort.getText());
		assertTrue(GatewayUI.mnConfig.isEnabled());
		assertFalse(GatewayUI.mnConnect.isEnabled());

		VsServer.enable[0] = true;
		VsServer.ethPort[0] = 5000;
		VsServer.comPort[0] = 2;
		General.siteInfo = "pump house";
		GatewayUI.panelConfig.set();
		// The watcher starts before the write so the ConfigWriteAlert is answered when it appears,
		// instead of leaving the test blocked on a modal dialog.
		clickWhenShown(ConfigWriteAlert.class, "OK");
		assertTrue(ConfigWriter.write());
		assertTrue(standIn.printed("set: received"));
		// Writing the config drops the link: device goes back to null and the Connect menu is
		// enabled again.
		assertNull(GatewayUI.device);
		assertEquals("Not connected", GatewayUI.connectStatus.getText());
		assertTrue(GatewayUI.mnConnect.isEnabled());

		// Resetting the settings and the cards before reconnecting means the values checked below
		// can only have come from the device.
		Config.setToDefault();
		GatewayUI.panelConfig.set();
		// The listings before and after the connect isolate the one backup file the read wrote,
		// which must hold the site text. It is deleted so later runs start from the same listing.
		List<File> before = backups();
		connect(standIn.port, "secret", true);
		assertTrue(statusShown("Config has been read from device"));
		assertTrue(VsServer.enable[0]);
		assertEquals(5000, VsServer.ethPort[0]);
		assertEquals("pump house", General.siteInfo);
		List<File> written = backups();
		written.removeAll(before);
		assertEquals(1, written.size());
		assertTrue(Files.readString(written.get(0).toPath()).contains("pump house"));
		written.get(0).delete();

		clickWhenShown(ConfigInitAlert.class, "OK");
		EventQueue.invokeAndWait(GatewayUI.mntmReset::doClick);
		waitFor(() -> statusShown("Device config has been initialized"), 5000);
		assertTrue(statusShown("Device config has been initialized"));
		// After the reset, a read returns false and reports default flash, and VsServer slot 0 is
		// back to disabled.
		assertFalse(ConfigReader.read());
		assertTrue(statusShown("Device flash has previously been set to default"));
		assertFalse(VsServer.enable[0]);

		EventQueue.invokeAndWait(GatewayUI.mntmDisconnect::doClick);
		assertNull(GatewayUI.device);
		assertFalse(GatewayUI.mnConfig.isEnabled());
	}

	@Test
	void wrongPasswordOrNoDevice() throws Exception {
		connect(standIn.port, "wrong", false);
		assertTrue(statusShown("Invalid password"));
		assertNull(GatewayUI.device);
		assertEquals("Not connected", GatewayUI.connectStatus.getText());

		// Binding port 0 and closing the socket yields a local port with nothing listening, which
		// drives the "Unable to connect" path.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		connect(closed, "secret", false);
		assertTrue(statusShown("Unable to connect to device"));
		assertNull(GatewayUI.device);
	}

	@Test
	void connectStartedTwiceOrClosed() throws Exception {
		EthConnectDialog dialog = dialog(standIn.port, "secret", false);
		JPasswordField password = find(dialog, JPasswordField.class, p -> true);
		// Enter in the password field and an OK click run in one Swing task, as a quick user would
		// do. The test then waits for every Connect thread to end and expects a single connected
		// state.
		EventQueue.invokeAndWait(() -> {
			password.postActionEvent();
			button(dialog, "OK").doClick();
		});
		waitFor(() -> running(EthConnectDialog.Connect.class) == 0, 10000);
		assertEquals(0, running(EthConnectDialog.Connect.class));
		assertEquals("Connected", GatewayUI.connectStatus.getText());
		GatewayUI.disconnect();

		// a device that never answers, and the dialog closed from its title bar
		try (ServerSocket silent = new ServerSocket(0)) {
			GatewayUI.props.setProperty("eth.port", silent.getLocalPort());
			GatewayUI.props.setProperty("eth.timeout", 300);
			closeWhileConnecting(new EthConnectDialog(), "Connecting", EthConnectDialog.Connect.class);
			assertNull(GatewayUI.device);
		}
	}

	@Test
	void deviceInfo() throws Exception {
		connect(standIn.port, "secret", false);
		InfoDialog info = new InfoDialog();
		// The version field is found by its prefix and the address field by 127.0.0.1. The date
		// field is the editable one that looks like a year, a dash, then a T.
		JTextField version = find(info, JTextField.class, t -> t.getText().startsWith("Gateway device stand-in"));
		assertTrue(version != null);
		assertTrue(find(info, JTextField.class, t -> t.getText().equals("127.0.0.1")) != null);
		JTextField date = find(info, JTextField.class, t -> t.isEditable() && t.getText().matches("\\d{4}-.*T.*"));

		// Month 13 and day 45 must be refused. The valid time is then set and read back, and the
		// check stops at the tens digit of the seconds, which allows up to 9 seconds to pass.
		date.setText("2026-13-45T01:02:03");
		click(info, "Set");
		assertTrue(statusShown("Date/time is not valid"));
		date.setText("2020-01-02T03:04:05");
		click(info, "Set");
		date.setText("");
		// More than one button reads Get, so the tooltip picks the date/time one. The plain
		// click(info, "Get") below relies on the first Get in the component tree being the one
		// that refreshes the supply voltage.
		find(info, javax.swing.JButton.class, b -> b.getText().equals("Get") && b.getToolTipText().contains("date/time")).doClick();
		assertTrue(date.getText().startsWith("2020-01-02T03:04:0"), date.getText());

		// The supply voltage field starts at 24. Calibrating to 12.5, clearing the field and then
		// Get must show 12.5 again.
		JTextField power = find(info, JTextField.class, t -> t.getText().equals("24"));
		power.setText("12.5");
		clickWhenShown(CalibrateDialog.class, "OK");
		click(info, "Calibrate");
		assertTrue(statusShown("Supply voltage calibration was completed"));
		power.setText("");
		click(info, "Get");
		assertEquals("12.5", power.getText());

		click(info, "Clear");
		click(info, "Close");
		InfoDialog again = new InfoDialog();
		// After Clear and Close, a new InfoDialog must show a read-only field at 0. Closing it
		// from the title bar must then stop its UpdateTime thread within 2 s.
		assertTrue(find(again, JTextField.class, t -> t.getText().equals("0") && !t.isEditable()) != null);
		closeControl(again);
		waitFor(() -> running(InfoDialog.UpdateTime.class) == 0, 2000);
		assertEquals(0, running(InfoDialog.UpdateTime.class));
	}

	@Test
	void ioBusModules() throws Exception {
		connect(standIn.port, "secret", false);
		IoBusDialog dialog = new IoBusDialog();
		JTable table = find(dialog, JTable.class, t -> true);
		// The table fills in after the dialog opens, so the test waits for the last row before
		// reading column 1 of all eight rows.
		waitFor(() -> "DI8".equals(table.getValueAt(7, 1)), 5000);
		String[] types = new String[8];
		for (int i = 0; i < 8; i++)
			types[i] = (String) table.getValueAt(i, 1);
		assertEquals(List.of("DI8", "DO8", "AI4", "AO4", "PI4", "None", "None", "DI8"), List.of(types));
		click(dialog, "Close");
	}

	@Test
	void monitorPorts() throws Exception {
		connect(standIn.port, "secret", false);
		EventQueue.invokeAndWait(GatewayUI.mntmDiag::doClick);
		DiagWindow monitor = GatewayUI.monitor;
		// While the monitor window is open, the Device menu is disabled; closing the monitor
		// re-enables Device and Tools.
		assertFalse(GatewayUI.mnDevice.isEnabled());
		JTextArea text = find(monitor, JTextArea.class, t -> true);
		click(monitor.getJMenuBar(), "COM2");
		waitFor(() -> text.getText().contains(">COM2"), 5000);
		assertTrue(text.getText().contains(">COM2"));
		assertFalse(text.getText().contains("overrun"));
		click(monitor.getJMenuBar(), "Full");
		waitFor(() -> text.getText().contains("overrun"), 5000);
		assertTrue(text.getText().contains("overrun"));
		click(monitor.getJMenuBar(), "OFF");
		// The first sleep lets any output already on its way land. The text length must then stay
		// the same for a further 2 s, which shows that OFF stopped the output.
		Thread.sleep(1500);
		int length = text.getText().length();
		Thread.sleep(2000);
		assertEquals(length, text.getText().length());
		click(monitor.getJMenuBar(), "Close");
		assertTrue(GatewayUI.mnDevice.isEnabled());
		assertTrue(GatewayUI.mnTools.isEnabled());
	}

	@Test
	void loadFirmware(@TempDir Path dir) throws Exception {
		File zip = zip(dir.resolve("ip100_2_0_fwr.zip"), "gateway.bin", new byte[1000]);
		connect(standIn.port, "secret", false);
		LoadDialog dialog = new LoadDialog();
		JTextField file = find(dialog, JTextField.class, t -> true);
		// A path without .zip is refused before any transfer.
		file.setText(dir.resolve("firmware").toString());
		click(dialog, "OK");
		assertTrue(statusShown("Firmware filename must have .zip extension"));

		file.setText(zip.getPath());
		// Runs on the test thread. Afterwards the StandIn must report the load, the link must be
		// dropped, and no gateway.bin may be left in the working directory.
		dialog.new Download().run();
		assertTrue(standIn.printed("load: received 1024 bytes"));
		assertNull(GatewayUI.device);
		assertFalse(new File("gateway.bin").exists());

		// a device that never asks for the file
		XmodemTest.PipeDevice silent = new XmodemTest.PipeDevice();
		silent.setTimeout(300);
		silent.setEncryption(false);
		GatewayUI.device = silent;
		// Random bytes from a fixed seed hardly compress, so the zip is large, and cutting it in
		// half breaks the entry's data. The download must report corruption without queuing a load
		// command.
		byte[] noise = new byte[48000];
		new Random(1).nextBytes(noise);
		File whole = zip(dir.resolve("ip100_3_0_fwr.zip"), "gateway.bin", noise);
		byte[] bytes = Files.readAllBytes(whole.toPath());
		Path cut = Files.write(dir.resolve("ip100_4_0_fwr.zip"), Arrays.copyOf(bytes, bytes.length / 2));
		LoadDialog truncated = new LoadDialog();
		find(truncated, JTextField.class, t -> true).setText(cut.toString());
		truncated.new Download().run();
		assertTrue(statusShown("Firmware file is corrupted"));
		assertFalse(DeviceInterface.outQ.contains("load\r"));

		LoadDialog twice = new LoadDialog();
		find(twice, JTextField.class, t -> true).setText(zip.getPath());
		// A double OK must queue exactly one "load\r". With no reply, the job times out, closes
		// the dialog and leaves no gateway.bin behind.
		clickTwice(twice, "OK");
		waitFor(() -> !twice.isDisplayable(), 5000);
		assertFalse(twice.isDisplayable());
		assertTrue(statusShown("Timed out waiting for device transmit request"));
		assertEquals(1, DeviceInterface.outQ.stream().filter("load\r"::equals).count());
		assertFalse(new File("gateway.bin").exists());
	}

	@Test
	void standInStoppedWhileConnected() throws Exception {
		try (TestSupport.StandIn other = new TestSupport.StandIn()) {
			// GatewayUI.props is shared, so the keepalive is restored to 10000 in finally for the
			// tests that follow.
			GatewayUI.props.setProperty("eth.keepalive", 1000);
			connect(other.port, "password", false);
			assertEquals("Connected", GatewayUI.connectStatus.getText());
			// Stopping this StandIn while connected must make the UI drop the device on its own,
			// within the 20 s wait.
			other.close();
			waitFor(() -> GatewayUI.device == null, 20000);
			assertNull(GatewayUI.device);
			assertEquals("Not connected", GatewayUI.connectStatus.getText());
			assertTrue(GatewayUI.mnConnect.isEnabled());
		} finally {
			GatewayUI.props.setProperty("eth.keepalive", 10000);
		}
	}
}
