/*
 * Holds an IPv4 address as four ints in reverse of dotted order, parses it from and formats it to
 * dotted text, and builds an InetAddress from it.
 */
package com.velnedex.gateway.gui;

import java.net.InetAddress;
import java.util.Arrays;

// IP Address class

public class IpAddress {
	// Bytes of IP address, least significant byte in index position 0.
	private int[] ipAddress;

	public IpAddress() {
		ipAddress = new int[4];
		Arrays.fill(ipAddress, 0);
	}

	public IpAddress(int[] ipAddress) {
		this.ipAddress = ipAddress.clone();
	}

	public IpAddress(String ipAddress) throws Exception {
		this.ipAddress = new int[4];

		String[] fields = ipAddress.split("[.]");

		if (fields.length != 4)
			throw new Exception("IP address must have four fields");

		try {
			for (int i = 0; i < 4; i++) {
				this.ipAddress[i] = Integer.parseInt(fields[3 - i]);
				if (this.ipAddress[i] < 0 || this.ipAddress[i] > 255)
					throw new Exception();
			}
		} catch (Exception e) {
			throw new Exception(
					"IP address fields must be in the range 0..255");
		}
	}

	public int[] getBytes() {
		return ipAddress;
	}

	public String toString() {
		return String.format("%d.%d.%d.%d", ipAddress[3], ipAddress[2],
				ipAddress[1], ipAddress[0]);
	}

	public InetAddress getInetAddress() throws Exception {
		// Index 3 goes first to restore network order; a value such as 192 becomes the byte -64
		// but keeps its bit pattern.
		byte[] addr = { (byte) ipAddress[3], (byte) ipAddress[2],
				(byte) ipAddress[1], (byte) ipAddress[0] };

		return InetAddress.getByAddress(addr);
	}
}
