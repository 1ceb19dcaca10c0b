/*
 * Stores the source stream for Compressor implementations built on this class.
 */
package com.velnedex.gateway.gui;

import java.io.InputStream;

public abstract class AbstractCompressor implements Compressor {
	protected InputStream input;
	public AbstractCompressor(InputStream input) {
		this.input = input;		
	}
}
