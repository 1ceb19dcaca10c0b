/*
 * Links two Xmodem instances through a pair of in-memory PipeDevices. One sends on a separate
 * thread while the other receives on the test thread. The tests check the counts each side
 * returns, the 0x1A padding, recovery from one corrupted byte, and a receive buffer that is too
 * small.
 */
package com.velnedex.gateway.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class XmodemTest {

	/** One end of an in-memory byte link; corrupt makes the nth byte sent arrive changed. */
	static class PipeDevice extends DeviceInterface {
		/**
		 * Filled by the peer's outByte; inByte waits up to 5 s and returns -1 if nothing arrives.
		 */
		BlockingQueue<Integer> in = new LinkedBlockingQueue<>();
		PipeDevice peer;
		/**
		 * The index, counted from 0, of the sent byte to alter; -1 never matches, so nothing is
		 * altered.
		 */
		int corrupt = -1;
		int sent;

		static PipeDevice[] pair() {
			PipeDevice a = new PipeDevice();
			PipeDevice b = new PipeDevice();
			a.peer = b;
			b.peer = a;
			return new PipeDevice[] { a, b };
		}

		void connect() {}
		void disconnect() {}
		public void pause(boolean b) {}
		public void setDiag(JTextArea diag) {}

		public int inByte() {
			try {
				Integer b = in.poll(5, TimeUnit.SECONDS);
				return b == null ? -1 : b;
			} catch (InterruptedException e) {
				return -1;
			}
		}

		public void outByte(int b) {
			// XOR with 0x55 always changes the byte. The & 0xFF turns the sign-extended bytes from
			// outBuf back into 0 to 255.
			peer.in.add((sent++ == corrupt ? b ^ 0x55 : b) & 0xFF);
		}

		public void outBuf(byte[] buf, int len) {
			for (int i = 0; i < len; i++)
				outByte(buf[i]);
		}
	}

	private static int[] transfer(byte[] data, byte[] buffer, int corrupt) throws Exception {
		PipeDevice[] link = PipeDevice.pair();
		link[0].corrupt = corrupt;
		Xmodem sender = new Xmodem();
		sender.setDevice(link[0]);
		Xmodem receiver = new Xmodem();
		receiver.setDevice(link[1]);
		// Each side blocks waiting for the other, so sending runs on a separate thread; get bounds
		// the wait at 10 s.
		CompletableFuture<Integer> sent = CompletableFuture.supplyAsync(() -> sender.xmodemTransmit(data, data.length));
		int received = receiver.xmodemReceive(buffer, buffer.length);
		return new int[] { sent.get(10, TimeUnit.SECONDS), received };
	}

	@Test
	void transmitToReceive() throws Exception {
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		byte[] buffer = new byte[1000];
		// 300 bytes fill three 128-byte blocks, so the receiver returns 384 and the last 84 bytes
		// are 0x1A padding.
		assertArrayEquals(new int[] { 300, 384 }, transfer(data, buffer, -1));
		assertArrayEquals(data, Arrays.copyOf(buffer, 300));
		assertEquals(0x1A, buffer[383]);
	}

	@Test
	void corruptBlockIsSentAgain() throws Exception {
		byte[] data = new byte[256];
		Arrays.fill(data, (byte) 0x42);
		byte[] buffer = new byte[256];
		// byte 140 is in the second block's data
		assertArrayEquals(new int[] { 256, 256 }, transfer(data, buffer, 140));
		// The receiver still returns the full 256 bytes, because the corrupted block was sent
		// again.
		assertArrayEquals(data, buffer);
	}

	@Test
	void receiveBufferTooSmall() throws Exception {
		int[] result = transfer(new byte[300], new byte[128], -1);
		// The receiver gives -5 when the data does not fit its buffer, and the sender then gives
		// -1.
		assertEquals(-5, result[1]);
		assertEquals(-1, result[0]);
	}
}
