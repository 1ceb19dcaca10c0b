/*
 * Runs Connect > Serial and the firmware download over real serial paths made by socat. pty links
 * a pseudo-terminal file either to a StandIn's TCP port or to a second pseudo-terminal that
 * nothing reads. socat is started per test and destroyed after each one, following a disconnect,
 * so no test inherits another's port. The download test copies clrfu.exe from stubs/ into the
 * working directory and deletes it afterwards.
 */
package com.velnedex.gateway.gui;

import static com.velnedex.gateway.gui.EthernetJobsTest.click;
import static com.velnedex.gateway.gui.TestSupport.button;
import static com.velnedex.gateway.gui.TestSupport.clickTwice;
import static com.velnedex.gateway.gui.TestSupport.clickWhenShown;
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

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Connect > Serial through a socat pseudo-terminal, and Tools > Download Firmware with the loader stand-in. */
class SerialJobsTest {
	/**
	 * Static, so one directory holds every test's pty links and zips.
	 */
	@TempDir
	static Path dir;
	/**
	 * Holds only the latest socat process; a test that starts a second one destroys the first
	 * itself, as serialLinkToTheDevice does.
	 */
	Process socat;

	@BeforeAll
	static void window() throws Exception {
		mainWindow();
	}

	@BeforeEach
	void disconnected() {
		GatewayUI.disconnect();
		status.clear();
	}

	@AfterEach
	void stopSocat() {
		GatewayUI.disconnect();
		if (socat != null)
			socat.destroy();
	}

	/** A pseudo-terminal at dir/name, bridged to the other address socat is given. */
	private String pty(String name, String other) throws Exception {
		Path link = dir.resolve(name);
		// raw,echo=0 keeps socat from altering or echoing bytes, so the GUI sees the device's
		// bytes unchanged.
		socat = new ProcessBuilder("socat", "pty,link=" + link + ",raw,echo=0", other).start();
		// socat creates the link after it starts. If the link never appears, the wait simply ends
		// after 5 s and the connect that follows fails.
		waitFor(() -> Files.exists(link), 5000);
		return link.toString();
	}

	/** Connect > Serial on this port, as the dialog's OK button runs it. */
	private static SerialConnect connect(String port) {
		GatewayUI.props.setProperty("serial.timeout", 1000);
		SerialConnect dialog = new SerialConnect(new String[] { port });
		// Runs the attempt on the test thread, so it is finished when connect returns.
		dialog.new Connect().run();
		return dialog;
	}

	@Test
	void serialLinkToTheDevice() throws Exception {
		// The codes put PI4 in the first slot and AI4 in the last, which the table checks read
		// back.
		try (TestSupport.StandIn standIn = new TestSupport.StandIn("--iobus", "5,0,0,0,0,0,0,3")) {
			String port = pty("ttyGW0", "tcp:127.0.0.1:" + standIn.port);
			connect(port);
			assertEquals("Connected", GatewayUI.connectStatus.getText());
			assertEquals(port, GatewayUI.connectPort.getText());
			assertTrue(GatewayUI.mntmInfo.isEnabled());
			// A fresh StandIn reports default flash when a connection is made.
			assertTrue(statusShown("Device flash has previously been set to default"));

			IoBusDialog dialog = new IoBusDialog();
			JTable table = find(dialog, JTable.class, t -> true);
			waitFor(() -> "AI4".equals(table.getValueAt(7, 1)), 5000);
			assertEquals("PI4", table.getValueAt(0, 1));
			click(dialog, "Close");

			Connect.enable = true;
			Connect.dstPort = 4;
			GatewayUI.panelConfig.set();
			clickWhenShown(ConfigWriteAlert.class, "OK");
			// The write drops the link, so a new socat and pty are needed to read the config back.
			// The defaults set in between prove the values came from the device.
			assertTrue(ConfigWriter.write());
			assertTrue(standIn.printed("set: received"));
			assertNull(GatewayUI.device);

			Config.setToDefault();
			socat.destroy();
			port = pty("ttyGW1", "tcp:127.0.0.1:" + standIn.port);
			connect(port);
			assertTrue(statusShown("Config has been read from device"));
			assertTrue(Connect.enable);
			assertEquals(4, Connect.dstPort);
		}
	}

	@Test
	void portThatCannotOpenOrCancel() throws Exception {
		// A path that does not exist is reported with the same "in use" message as a busy port.
		connect(dir.resolve("none").toString());
		assertTrue(statusShown("is in use by another application"));
		assertNull(GatewayUI.device);

		// nothing answers on the other end; OK clicked twice
		status.clear();
		// The far end is a pty that nothing reads, so the attempt keeps waiting until it is
		// cancelled.
		String port = pty("ttySilent", "pty,raw,echo=0");
		SerialConnect dialog = new SerialConnect(new String[] { port });
		clickTwice(dialog, "OK");
		waitFor(() -> statusShown("Waiting to connect"), 5000);
		Thread.sleep(500);
		// Only one Connect thread may exist after the double OK. The 500 ms sleep gives a second
		// one time to appear, and the missing "in use" message shows that no second open of the
		// port was tried.
		assertEquals(1, running(SerialConnect.Connect.class));
		assertFalse(statusShown("is in use by another application"));
		click(dialog, "Cancel");
		waitFor(() -> running(SerialConnect.Connect.class) == 0, 5000);
		assertTrue(statusShown("Connection attempt cancelled"));
		assertNull(GatewayUI.device);
		assertEquals("Not connected", GatewayUI.connectStatus.getText());

		status.clear();
		closeWhileConnecting(new SerialConnect(new String[] { port }), "Waiting to connect", SerialConnect.Connect.class);
	}

	@Test
	void downloadFirmware() throws Exception {
		File loader = new File("clrfu.exe");
		// COPY_ATTRIBUTES keeps the stub's file attributes, such as its execute permission, on the
		// copy.
		Files.copy(Path.of("stubs", "clrfu.exe"), loader.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		try {
			DownloadDialog dialog = new DownloadDialog();
			JTextField file = find(dialog, JTextField.class, t -> true);
			file.setText("");
			// An empty file name is refused before any port is used.
			click(dialog, "OK");
			assertTrue(statusShown("Firmware filename must be provided"));

			@SuppressWarnings("unchecked")
			JComboBox<String> port = find(dialog, JComboBox.class, c -> true);
			// A port name not offered by the list is added and chosen; after the download it must
			// be saved as loader.port.
			port.addItem("/dev/ttyUSB9");
			port.setSelectedItem("/dev/ttyUSB9");
			file.setText(zip(dir.resolve("ip100_3_0_fwr.zip"), "gateway.bin", new byte[48000]).getPath());
			clickTwice(dialog, "OK");
			waitFor(() -> running(DownloadDialog.Download.class) > 0, 5000);
			Thread.sleep(300);
			// A double OK must still leave exactly one Download thread, checked 300 ms after the
			// first one appears.
			assertEquals(1, running(DownloadDialog.Download.class));
			waitFor(() -> !dialog.isDisplayable(), 60000);
			assertTrue(statusShown("Loading firmware ... 34% complete"));
			assertTrue(statusShown("Loading firmware ... 60% complete"));
			assertTrue(statusShown("Loading firmware ... 100% complete"));
			assertTrue(statusShown("Firmware loading is complete ... you need to reset the attached device"));
			assertFalse(new File("gateway.bin").exists());
			assertEquals("/dev/ttyUSB9", GatewayUI.props.getString("loader.port"));

			file.setText(zip(dir.resolve("ip100_other_fwr.zip"), "pilot.bin", new byte[48000]).getPath());
			dialog.new Download().run();
			// A zip whose entry is pilot.bin instead of gateway.bin is refused as corrupted or the
			// wrong file.
			assertTrue(statusShown("Firmware file is corrupted or you have selected an incorrect file"));
		} finally {
			loader.delete();
		}
	}
}
