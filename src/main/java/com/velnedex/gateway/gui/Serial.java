/*
 * Static settings for five serial ports, one array slot per port 0 to 4, matching the port
 * spinners' range in the slave and restart forms. Each per-port array is filled with a single
 * default value by setToDefault. rs485Mode is one value shared by all ports rather than an array.
 */
package com.velnedex.gateway.gui;

import java.util.Arrays;

public class Serial {

	public static int[] baudRate = new int[5];
	public static int[] parity = new int[5];
	public static int[] dataBits = new int[5];
	public static int[] stopBits = new int[5];
	public static int[] dataMode = new int[5];
	public static int[] timeout = new int[5];
	public static int[] rtsKeying = new int[5];
	public static int[] keyDelay = new int[5];
	public static int[] dekeyDelay = new int[5];
	public static int[] byteDelay = new int[5];
	public static boolean[] byteRemove = new boolean[5];
	public static int rs485Mode;

	public static void setToDefault() {
		Arrays.fill(baudRate, 3);
		Arrays.fill(parity, 0);
		Arrays.fill(dataBits, 1);
		Arrays.fill(stopBits, 0);
		Arrays.fill(dataMode, 0);
		Arrays.fill(timeout, 500);
		Arrays.fill(rtsKeying, 1);
		Arrays.fill(keyDelay, 10);
		Arrays.fill(dekeyDelay, 10);
		Arrays.fill(byteDelay, 4);
		Arrays.fill(byteRemove, false);
		rs485Mode = 1;
	}

}
