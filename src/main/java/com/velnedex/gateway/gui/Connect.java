/*
 * Holds the static settings for linking a source serial port to a destination port. Checks only
 * apply when enabled: the two ports must differ, and neither may be a Modbus IP slave port.
 */
package com.velnedex.gateway.gui;

public class Connect {
	public static boolean enable = false;
	public static int srcPort = 0;
	public static int dstPort = 0;
	
	public static void setToDefault() {
        enable = false;
        srcPort = 0;
        dstPort = 0;
	}
	
	/**
	 * Only the source port matches here, whereas isUsed matches either port.
	 */
	public static boolean isConnect(int port) {
		if(enable && srcPort == port)
			return true;
		
		return false;
	}
	
	public static boolean validate() {
		if(enable == false) return true;
		if(srcPort == dstPort) {
			StatusBar.set(1,"Connect Src Port and Dst Port must be different");
			return false;
		}
		
		if(ModbusIp.isIpSlave(srcPort) || ModbusIp.isIpSlave(dstPort)) {
			StatusBar.set(1,"Connect port must not be a Modbus IP slave port");
			return false;
		}
		
		return true;
	}
	
	public static boolean isUsed(int port) {
		if(enable == false) return false;
		if(port == srcPort)
			return true;
		else if(port == dstPort)
			return true;
		else
			return false;
	}
}
