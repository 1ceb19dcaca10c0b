package com.velnedex.gateway.gui;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helper. Messages are always logged, even before the GUI exists.
 */
public class StatusBar {
	private final static Logger logger = LogManager.getLogger(StatusBar.class);

	/**
	 * Log the message and show it in the status bar, colored by message type.
	 * 
	 * @param msgType 0 = informational, otherwise warning.
	 * @param msg the message text.
	 */
	public static void set(int msgType, String msg) {
		if (msgType == 0) {
			logger.info(msg);
		}
		else {
			// Log as a warning.
			logger.warn(msg);
		}
		
		// Lets callers report status before the status bar is created.
		if (GatewayUI.statusBar == null) {
			return;
		}
		
		GatewayUI.statusBar.setText(msg);
		
		// Any nonzero type is shown with the warning background.
		if (msgType == 0) {
			GatewayUI.statusBar.setBackground(new Color(0xCCFFCC));			
		}
		else {
			GatewayUI.statusBar.setBackground(new Color(0xFFCCCC));
		}
	}

	/**
	 * Clear the status bar by setting the text and background empty.
	 */
	public static void clear() {
		if (GatewayUI.statusBar == null) {
			return;
		}
		GatewayUI.statusBar.setText(null);
		// A null background makes the bar inherit its parent's color.
		GatewayUI.statusBar.setBackground(null);
	}
}
