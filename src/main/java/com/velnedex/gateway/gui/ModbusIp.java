/*
 * Holds eight Modbus IP slots as parallel arrays indexed 0 to 7, and setToDefault resets them,
 * with count 2 and RTU ID 1. isIpSlave(port) returns true when any enabled slot has that comPort;
 * for example enable[3] true with comPort[3] equal to 2 makes isIpSlave(2) true, while a disabled
 * slot never matches.
 */
package com.velnedex.gateway.gui;

import java.util.Arrays;

public class ModbusIp {

	public static boolean[] enable = new boolean[8];
	public static int[] protocol = new int[8];
	public static int[] count = new int[8];
	public static int[] ethPort = new int[8];
	public static int[] comPort = new int[8];
	public static boolean[] enableRtu = new boolean[8];
	public static int[] rtuId = new int[8];
	public static int[] msgType = new int[8];

	public static void setToDefault() {
		Arrays.fill(enable, false);
		Arrays.fill(protocol, 0);
		Arrays.fill(count, 2);
		Arrays.fill(ethPort, 0);
		Arrays.fill(comPort, 0);
		Arrays.fill(enableRtu, false);
		Arrays.fill(rtuId, 1);
		Arrays.fill(msgType, 0);
	}

	public static boolean isIpSlave(int port) {
		for (int i=0; i<8; i++) {
			if (enable[i] && comPort[i] == port) return true;
		}
		return false;
	}
}
