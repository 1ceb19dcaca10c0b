/*
 * Defines how to compress or uncompress data into an in-memory byte stream, with a length-limited
 * uncompress and a shared buffer size.
 */
package com.velnedex.gateway.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Compresses and uncompresses a stream of data.
 */
public interface Compressor {
	public static final int BUF_SIZE = 2048;
	public abstract ByteArrayOutputStream compress() throws IOException;
	public abstract ByteArrayOutputStream uncompress() throws IOException;
	public abstract ByteArrayOutputStream uncompress(int length)throws IOException;
}
