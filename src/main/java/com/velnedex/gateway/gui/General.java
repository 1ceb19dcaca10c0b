/*
 * Shared static general settings that GeneralPanel copies to and from; setToDefault resets the
 * strings to empty, the storage method to 0 and every flag to false.
 */
package com.velnedex.gateway.gui;

public class General {

	static public String	siteInfo;
	static public String	password;
	static public int		passwordStorageMethod;
	static public boolean	disableTelnet;
	static public boolean	disableRs485;
	static public boolean	disableIoBus;
	static public boolean	disableEth;

	public static void setToDefault() {
		siteInfo = "";
		password = "";
		passwordStorageMethod = 0;
		disableTelnet = false;
		disableRs485 = false;
		disableIoBus = false;
		disableEth = false;
	}

}
