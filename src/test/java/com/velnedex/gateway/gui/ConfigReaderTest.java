/*
 * Tests ConfigReader.read() against device answers built here. A program-side pipe device, on each
 * write, queues the command and a given answer line, and can start an XMODEM transmit from the
 * device side. Each test starts from default settings and an empty status list, and ends with no
 * device.
 */
package com.velnedex.gateway.gui;

import static com.velnedex.gateway.gui.TestSupport.mainWindow;
import static com.velnedex.gateway.gui.TestSupport.status;
import static com.velnedex.gateway.gui.TestSupport.statusShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Config > Read against device answers that the stand-in does not give. */
class ConfigReaderTest {

	@BeforeAll
	static void window() throws Exception {
		mainWindow();
	}

	@BeforeEach
	void defaults() {
		Config.setToDefault();
		status.clear();
	}

	@AfterEach
	void noDevice() {
		GatewayUI.device = null;
	}

	/** A device that answers "get" with this line, then sends data by XMODEM when there is any. */
	private static void device(String answer, byte[] data) {
		XmodemTest.PipeDevice device = new XmodemTest.PipeDevice();
		// The program end echoes each written command before the answer. When there is data, it
		// starts a transmit on its own thread so read() can receive it at the same time.
		XmodemTest.PipeDevice program = new XmodemTest.PipeDevice() {
			@Override
			public void write(String s) {
				inQ.add(s);
				inQ.add(answer);
				if (data != null) {
					Xmodem xm = new Xmodem();
					xm.setDevice(device);
					new Thread(() -> xm.xmodemTransmit(data, data.length)).start();
				}
			}
		};
		program.peer = device;
		device.peer = program;
		GatewayUI.device = program;
	}

	private static byte[] compressed(String config) throws Exception {
		return new LZSS(new ByteArrayInputStream(config.getBytes())).compress().toByteArray();
	}

	@Test
	void unexpectedAnswer() {
		device("busy", null);
		assertFalse(ConfigReader.read());
		assertTrue(statusShown("Didn't receive request from device to start sending - busy"));
	}

	@Test
	void unreadableLengthStillReads() throws Exception {
		Connect.enable = true;
		Connect.dstPort = 3;
		// The data holds Connect settings that differ from the defaults restored on the next line.
		// The asserts below pass only if read() loaded them even though "many" is not a number.
		byte[] data = compressed(Config.get());
		Config.setToDefault();
		device("ready for xmodem receive many", data);
		assertTrue(ConfigReader.read());
		assertTrue(Connect.enable);
		assertEquals(3, Connect.dstPort);
	}

	@Test
	void dataThatIsNoConfigKeepsTheCurrentOne() throws Exception {
		General.siteInfo = "kept";
		// Compressed text that is not XML makes Config.set() fail, and the earlier siteInfo must
		// remain.
		byte[] data = compressed("no config here");
		device("ready for xmodem receive " + data.length, data);
		assertFalse(ConfigReader.read());
		assertTrue(statusShown("Config is not valid"));
		assertEquals("kept", General.siteInfo);
	}
}
