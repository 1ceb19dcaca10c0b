/*
 * Static three-slot arrays hold mode, base and duration per channel; setToDefault() zeroes mode
 * and base and sets every duration to 1.
 */
package com.velnedex.gateway.gui;

import java.util.Arrays;

/**
 * Container for the current digital channel settings
 */
public class Digital {

	public static int[] mode = new int[3];
	public static int[] base = new int[3];
	public static int[] duration = new int[3];
	
	public static void setToDefault() {
		Arrays.fill(mode, 0);
		Arrays.fill(base, 0);
		Arrays.fill(duration, 1);
	}
}
