/*
 * Static settings for three IP slave entries, shared with the GUI panels. setToDefault disables
 * all three and sets count and RTU ID to 1.
 */
package com.velnedex.gateway.gui;

import java.util.Arrays;

public class MbusIpSlave {
	public static boolean enable[] = new boolean[3];
	public static int protocol[] = new int[3];
	public static int count[] = new int[3];
	public static int ethPort[] = new int[3];
	public static int rtuId[] = new int[3];
	
	public static void setToDefault() {
		Arrays.fill(enable, false);
		Arrays.fill(protocol, 0);
		Arrays.fill(count, 1);
		Arrays.fill(ethPort, 0);
		Arrays.fill(rtuId, 1);
	}
}
