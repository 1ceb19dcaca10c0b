/*
 * Static broadcast settings shared across the application: Ethernet and serial switches, protocol,
 * ports and five per-slot enable and destination port entries.
 */
package com.velnedex.gateway.gui;

import java.util.Arrays;

public class MbusBroadcast {
	public static boolean enableEth;
	public static boolean enableSer;
	public static int protocol;
	public static int ethPort;
	public static int srcPort;
	public static boolean[] enable = new boolean[5];
	public static int[] dstPort = new int[5];

	/**
	 * Resets every field, including all five slots, to false or zero.
	 */
	public static void setToDefault() {
		enableEth = false;
		enableSer = false;
		protocol = 0;
		ethPort = 0;
		srcPort = 0;
		Arrays.fill(enable, false);
		Arrays.fill(dstPort, 0);
	}
}
