/*
 * Static network settings; setToDefault parses fixed literal IP strings into InetAddress values
 * and resets netTimeout and enableInmem.
 */
package com.velnedex.gateway.gui;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Network {

	public static InetAddress ipAddress;
	public static InetAddress gatewayAddress;
	public static InetAddress netmask;
	public static int netTimeout;
	public static boolean enableInmem;

	public static void setToDefault() {
		try {
			ipAddress = InetAddress.getByName("192.168.0.110");
			gatewayAddress = InetAddress.getByName("192.168.0.1");
			netmask = InetAddress.getByName("255.255.255.0");
		} catch (UnknownHostException uhe) {}
		netTimeout = 1;
		enableInmem = false;
	}

}
