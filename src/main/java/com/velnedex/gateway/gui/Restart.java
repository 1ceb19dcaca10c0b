/*
 * Static monitor and restart settings in two groups, a serial group and an Ethernet ping group,
 * each with its own enable flag, timing values and SW Power, Relay and Reset flags. setToDefault
 * disables both groups and restores the same values RestartPanel's widgets start with.
 */
package com.velnedex.gateway.gui;

public class Restart {
	
	public static boolean enable;
	public static int port;
	public static int timeout;
	public static boolean swPower;
	public static boolean relay;
	public static boolean reset;
	
	public static boolean ethEnable;
	public static String ipAddress;
	public static int ethTimeout;
	public static int tries;
	public static int interval;
	public static boolean ethSwPower;
	public static boolean ethRelay;
	public static boolean ethReset;
	
	public static void setToDefault() {
		enable = false;
		port = 2;
		timeout = 600;
		swPower = false;
		relay = false;
		reset = false;
		
		ethEnable = false;
		ipAddress = "127.0.0.1";
		ethTimeout = 600;
		tries = 1;
		interval = 300;
		ethSwPower = false;
		ethRelay = false;
		ethReset = false;
	}

}
