package com.velnedex.gateway.gui;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Information about the gateway serial master port.
 * The master group holds up to 50 entries.
 */
public class SerialMaster {
	public static boolean comEnable;
	public static int comPort;
	public static boolean dstEnable;
	public static int dstPort;
	public static int broadcastPort;
	public static int broadcast;
	/**
	 * Every per-entry array holds exactly 50 slots, and the loops below assume that count.
	 */
	public static boolean[] enable = new boolean[50];
	public static int[] rtuId = new int[50];
	public static int[] protocol = new int[50];
	public static InetAddress[] ipAddress = new InetAddress[50];
	public static int[] ethPort = new int[50];
	
	public SerialMaster() {


	}
	
	public static void setToDefault() {
		comEnable = false;
		comPort = 0;
		dstEnable = false;
		dstPort = 0;
		broadcast = 0;
		broadcastPort = 0;
		Arrays.fill(enable, false);
		// RTU ids default to 1, not 0.
		Arrays.fill(rtuId, 1);
		Arrays.fill(protocol, 0);
		try {
			// A literal IP needs no name lookup, so the catch is not expected to run.
			for (int i = 0; i < 50; i++)
				ipAddress[i] = InetAddress.getByName("0.0.0.0");
		} catch (UnknownHostException e) { }
		Arrays.fill(ethPort, 0);
	}
	
	/**
	 * Check for COM port in master mode.
	 * @param port is the COM port
	 * @return true if port is a serial master
	 */
	public static boolean isMaster(int port) {
		// A port is a master only while comEnable is set.
		if (comEnable && comPort == port) return true;
		return false;
	}
	
	/**
	 * Check for more than one serial master.
	 * @return 0 for no masters, 1 for one master, 2 for more than one master
	 */
	public static int getMultiMaster() {
		int multiMaster = 0;
		for (int i = 0; i < 50; i++) if (enable[i]) multiMaster++;
		// The count is capped at 2, so two or more masters all report 2.
		if (multiMaster > 1) return 2;
		if (multiMaster == 1) return 1;
		return 0;
	}
	
	/**
	 * Get number of masters in the master group.
	 * @return number of masters
	 */
	public static int size() {
		int n = 0;
		for (int i = 0; i < 50; i++) if (enable[i]) n++;
		return n;
	}

}
