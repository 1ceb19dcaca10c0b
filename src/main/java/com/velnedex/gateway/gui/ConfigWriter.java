/*
 * Sends the edited configuration to the device. write() copies the panel into Config, validates it
 * and asks for confirmation through ConfigWriteAlert. It then sends "set", waits for a reply
 * containing "transmit" and sends the LZSS-compressed text by Xmodem while the device is paused.
 * On success it waits ten seconds for the reboot and disconnects.
 */
package com.velnedex.gateway.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigWriter {
	private static final Logger logger =
			LogManager.getLogger(ConfigWriter.class);
	
	public static boolean write() {
		StatusBar.clear();
		// Panel values must reach Config before validate so the check sees the user's edits.
		GatewayUI.panelConfig.get(); 
		if(!Config.validate()) {
			StatusBar.set(1,"Config would not validate and was not written "
					+ "to device");
			return false;
		}
		
		ConfigWriteAlert configWrite = new ConfigWriteAlert();
		configWrite.setLocation(50+GatewayUI.frame.getLocation().x,
				50+GatewayUI.frame.getLocation().y);
		// Blocks here until the modal dialog is closed.
		configWrite.setVisible(true);
		if(configWrite == null || configWrite.isOk() == false) {
			logger.trace("Config writer fail");
			return false;
		}
		logger.trace("Config writer success");
		
		StatusBar.set(0,"Writing config to device ...");
		
		GatewayUI.device.flush();
		GatewayUI.device.write("set");
		if(!GatewayUI.device.wait("transmit",
				GatewayUI.device.getTimeout())) {
			StatusBar.set(1,"Timed out waiting for device transmit request");
			return false;
		}
		
		GatewayUI.device.pause(true);
		int n = 0;
		
		try {
			Xmodem xm = new Xmodem();
			xm.setDevice(GatewayUI.device);
			// getBytes uses the platform default charset.
			byte[] b = Config.get().getBytes();
			
			ByteArrayInputStream bis = new ByteArrayInputStream(b);
			LZSS compressor = new LZSS(bis);
			ByteArrayOutputStream cpr = compressor.compress();
			byte[] bc = cpr.toByteArray();
			
			n = xm.xmodemTransmit(bc,bc.length);
		} catch(IOException e) {
			logger.trace("Can't write config",e);
		}
		
		GatewayUI.device.pause(false);
		
		if(n > 0) {
			StatusBar.set(0,"Config written to device  -- auto reboot in progress, you must wait and reconnect");
			
			// Give the device time to reboot
			try {Thread.sleep(10000);}
			catch(InterruptedException e) {}
			
			// The device reboots after a write, so the link is dropped and the user must
			// reconnect.
			GatewayUI.disconnect();

			return true;
		}
		else {
			StatusBar.set(0,"Config couldn't be written to device - error code " + n);
		}
		
		return false;
	}
}
