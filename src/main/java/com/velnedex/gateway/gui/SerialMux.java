package com.velnedex.gateway.gui;

import java.util.Arrays;

/**
 * Row i of each array is row i+1 of SerialMuxPanel. The arrays are fixed at three rows.
 */
public class SerialMux {
	// Lists with one entry for each row.
	public static boolean[] enable = new boolean[3];
	public static int[] srcPort = new int[3];
	public static int[] dstPort = new int[3];
	public static boolean[] enableRtu = new boolean[3];
	public static int[] rtuId = new int[3];
	public static int[] msgType = new int[3];

	/**
	 * Set all data model objects to their default values.
	 */
	public static void setToDefault() {
		Arrays.fill(enable, false);
		Arrays.fill(srcPort, 0);
		Arrays.fill(dstPort, 0);
		Arrays.fill(enableRtu, false);
		// 1 is the lowest value the RTU ID spinner accepts.
		Arrays.fill(rtuId, 1);
		Arrays.fill(msgType, 0);
	}
}
