/*
 * Sends and receives data with XMODEM-CRC through DeviceInterface's byte calls; an inByte() result
 * below zero is treated as a link error. Both directions share crc16() and abort(), which sends
 * three CAN bytes. cancel(), called from another thread, sets a volatile flag that the transfer
 * loops check between steps. setDevice() must be called before either transfer.
 */
package com.velnedex.gateway.gui;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * XMODEM-CRC with 128 byte blocks over the device's byte calls. The reader and writer threads of
 * the device must be paused. Transfers return the byte count, or a negative error code:
 * -1 cancelled, -2 no sync, -3 too many retries, -4 link error, -5 buffer full.
 */
public class Xmodem {
	private static final Logger logger = LogManager.getLogger(Xmodem.class);

	private static final int SOH = 0x01;
	private static final int EOT = 0x04;
	private static final int ACK = 0x06;
	private static final int NAK = 0x15;
	private static final int CAN = 0x18;
	private static final int CRC_MODE = 'C';
	private static final int PAD = 0x1A;
	private static final int MAX_RETRY = 16;

	private DeviceInterface device;
	private volatile boolean cancelled;

	public void setDevice(DeviceInterface device) {
		this.device = device;
	}

	/**
	 * Ends a transfer under way.
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * Computes CRC-16 with polynomial 0x1021 and start value 0, most significant bit first, over
	 * length bytes starting at offset.
	 */
	static int crc16(byte[] buf, int offset, int length) {
		int crc = 0;
		for (int i = offset; i < offset + length; i++) {
			crc ^= (buf[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}

	private int abort(int code) {
		device.outBuf(new byte[] { CAN, CAN, CAN }, 3);
		logger.trace("xmodem aborted " + code);
		return code;
	}

	public int xmodemTransmit(byte[] data, int length) {
		cancelled = false;
		int c;
		int tries = 0;
		do {
			if (cancelled)
				return abort(-1);
			c = device.inByte();
			if (c < 0)
				return -4;
			// Two CAN bytes in a row mean the receiver cancelled; no CAN is sent back in that
			// case.
			if (c == CAN && device.inByte() == CAN)
				return -1;
		} while (c != CRC_MODE && ++tries < 1000);
		if (c != CRC_MODE)
			return abort(-2);

		byte[] block = new byte[133];
		int blockNo = 1;
		// Example: a length of 300 gives blocks 1, 2 and 3 carrying 128, 128 and 44 bytes, and the
		// last block is filled out with 84 PAD bytes. Block numbers wrap through the byte cast, so
		// block 256 goes out as 0.
		for (int sent = 0; sent < length; sent += 128, blockNo++) {
			block[0] = SOH;
			block[1] = (byte) blockNo;
			block[2] = (byte) ~blockNo;
			int n = Math.min(128, length - sent);
			System.arraycopy(data, sent, block, 3, n);
			for (int i = 3 + n; i < 131; i++)
				block[i] = PAD;
			int crc = crc16(block, 3, 128);
			block[131] = (byte) (crc >> 8);
			block[132] = (byte) crc;
			// Any reply other than ACK, two CANs or a link error resends the same block, up to
			// MAX_RETRY sends.
			for (tries = 0;; tries++) {
				if (cancelled)
					return abort(-1);
				if (tries >= MAX_RETRY)
					return abort(-3);
				device.outBuf(block, block.length);
				c = device.inByte();
				if (c == ACK)
					break;
				if (c < 0)
					return -4;
				if (c == CAN && device.inByte() == CAN)
					return -1;
			}
		}
		for (tries = 0; tries < MAX_RETRY; tries++) {
			device.outByte(EOT);
			c = device.inByte();
			if (c == ACK)
				return length;
			if (c < 0)
				return -4;
		}
		return -3;
	}

	public int xmodemReceive(byte[] buffer, int length) {
		cancelled = false;
		// The block holds 132 bytes: the number, its complement, 128 data bytes and two CRC bytes.
		// SOH is read before the block and is not stored.
		byte[] block = new byte[132];
		int expected = 1;
		int count = 0;
		int retries = 0;
		device.outByte(CRC_MODE);
		while (true) {
			if (cancelled)
				return abort(-1);
			int c = device.inByte();
			if (c < 0)
				return -4;
			if (c == EOT) {
				device.outByte(ACK);
				return count;
			}
			if (c == CAN) {
				if (device.inByte() == CAN)
					return -1;
				continue;
			}
			if (c != SOH) {
				// Stray bytes count toward the limit only before the first block is stored.
				if (count == 0 && ++retries > 1000)
					return abort(-2);
				continue;
			}
			for (int i = 0; i < 132; i++) {
				int b = device.inByte();
				if (b < 0)
					return -4;
				block[i] = (byte) b;
			}
			int no = block[0] & 0xFF;
			int crc = ((block[130] & 0xFF) << 8) | (block[131] & 0xFF);
			boolean good = (no ^ (block[1] & 0xFF)) == 0xFF && crc == crc16(block, 2, 128);
			if (good && no == (expected & 0xFF)) {
				int n = Math.min(128, length - count);
				if (n <= 0)
					return abort(-5);
				System.arraycopy(block, 2, buffer, count, n);
				count += n;
				expected++;
				retries = 0;
				device.outByte(ACK);
			} else if (good && no == ((expected - 1) & 0xFF)) {
				device.outByte(ACK);
			} else {
				if (++retries > MAX_RETRY)
					return abort(-3);
				device.outByte(NAK);
			}
		}
	}
}
