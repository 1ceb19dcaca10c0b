/*
 * Reads the configuration stored on the device and loads it into Config and the config panel.
 * read() sends "get", reads two replies and checks the second one: "no data" loads defaults, while
 * an xmodem receive request gives the transfer length. The block is then received by Xmodem while
 * the device is paused, LZSS-decompressed and installed. Each failure posts a status bar message
 * and returns false.
 */
package com.velnedex.gateway.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigReader {
	private static final Logger logger =
			LogManager.getLogger(ConfigReader.class);
	
	public static boolean read() {
		String s;
		
		StatusBar.set(0,"Reading config from device ...");
		// Keep the current config text so it can be put back if the transfer or decompression
		// fails.
		String config = Config.get();
		
		GatewayUI.device.flush();
		GatewayUI.device.write("get");
		if(!GatewayUI.device.wait(GatewayUI.device.getTimeout())) {
			StatusBar.set(1,"Timed out waiting for device receive request");
			return false;
		}
		
		// The first reply is read and then overwritten; only the second reply is checked.
		s = GatewayUI.device.read();
		
		if(!GatewayUI.device.wait(GatewayUI.device.getTimeout())) {
			StatusBar.set(1,"Timed out waiting for device receive request");
			return false;
		}
	
		s = GatewayUI.device.read();
		
		if(s.contains("no data")) {
			Config.setToDefault();
			GatewayUI.panelConfig.set();
			StatusBar.set(1,
					"Device flash has previously been set to default - "
					+ "you should write a new config");
			return false;
		} 
		else if(!s.contains("xmodem receive")) {
			StatusBar.set(1,
					"Didn't receive request from device to start sending - "
					+ s);
			return false;
		}
		
		// XModem receive requested, round length up to a multiple of 128
		int len = 0;
		
		try {
			// Text from index 25 on is parsed as the byte count and rounded up to whole 128-byte
			// blocks, e.g. 300 gives (2 + 1) * 128 = 384, while 256 stays 256.
			len = Integer.valueOf(s.substring(25).trim());
			if(len % 128 != 0) len = (len / 128 + 1) * 128;
		} 
		catch(NumberFormatException e1) {
			len = 0;
		}
		// An unparsable or tiny length falls back to 100000, the full size of the receive buffer.
		if(len <= 10) len = 100000;
		logger.trace("xmodem receive len " + len);
		
		GatewayUI.device.pause(true);
		Xmodem xm = new Xmodem();
		xm.setDevice(GatewayUI.device);
		byte[] b = new byte[100000];
		
		int n = xm.xmodemReceive(b,len);
		
		GatewayUI.device.pause(false);
		
		try {
			// n is the number of bytes received; zero or a negative error code is thrown so the
			// catch restores the old config.
			if(n > 0) {
				Config.setToDefault();
				
				ByteArrayInputStream bis = new ByteArrayInputStream(b,0,n);
				LZSS compressor = new LZSS(bis);
				ByteArrayOutputStream cpr = compressor.uncompress();
				Config.set(cpr.toString());
				GatewayUI.panelConfig.set();
				// validate posts its own error message; true is still returned when it fails.
				if(Config.validate())
					StatusBar.set(0,"Config has been read from device");
			}
			else 
				throw new Exception(
						"Config couldn't be read from device - error code " + n);
		} catch(Exception e) {
			Config.set(config);
			
			StatusBar.set(1,e.getMessage());
			logger.trace("Can't read config",e);
			return false;
		}
		
		return true;
	}
}
