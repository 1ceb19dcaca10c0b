/*
 * Holds three serial slave slots in parallel arrays; setToDefault disables all, with port 0 and
 * RTU ID 1.
 */
package com.velnedex.gateway.gui;

import java.util.Arrays;

public class MbusSerSlave {

	public static boolean[] enable = new boolean[3];
	public static int[] port = new int[3];
	public static int[] rtuId = new int[3];

	public static void setToDefault() {
		Arrays.fill(enable, false);
		Arrays.fill(port, 0);
		Arrays.fill(rtuId, 1);
	}
}
