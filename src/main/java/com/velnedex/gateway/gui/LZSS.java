package com.velnedex.gateway.gui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * LZSS with a 4096 byte ring buffer and matches of 3 to 18 bytes. The compressed stream starts
 * with the uncompressed length (4 bytes, big-endian), so padding after the end is ignored.
 * Each flag byte leads 8 items, low bit first: 1 is a literal byte, 0 a match of two bytes,
 * ring position low 8 bits, then position high 4 bits and length - 3.
 */
public class LZSS extends AbstractCompressor {
	private static final int N = 4096;
	private static final int F = 18;
	private static final int THRESHOLD = 2;

	public LZSS(InputStream input) {
		super(input);
	}

	@Override
	public ByteArrayOutputStream compress() throws IOException {
		byte[] data = input.readAllBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream(BUF_SIZE);
		out.write(data.length >>> 24);
		out.write(data.length >>> 16);
		out.write(data.length >>> 8);
		out.write(data.length);

		byte[] items = new byte[16];
		int flags = 0;
		int nItems = 0;
		int nBytes = 0;
		int k = 0;
		while (k < data.length) {
			int bestLength = 0;
			int bestStart = 0;
			int maxLength = Math.min(F, data.length - k);
			for (int s = Math.max(0, k - (N - F)); s < k; s++) {
				int l = 0;
				while (l < maxLength && data[s + l] == data[k + l])
					l++;
				if (l > bestLength) {
					bestLength = l;
					bestStart = s;
					if (l == maxLength)
						break;
				}
			}
			if (bestLength > THRESHOLD) {
				int pos = (bestStart + N - F) & (N - 1);
				items[nBytes++] = (byte) pos;
				items[nBytes++] = (byte) (((pos >> 4) & 0xF0) | (bestLength - THRESHOLD - 1));
				k += bestLength;
			} else {
				flags |= 1 << nItems;
				items[nBytes++] = data[k++];
			}
			if (++nItems == 8) {
				out.write(flags);
				out.write(items, 0, nBytes);
				flags = 0;
				nItems = 0;
				nBytes = 0;
			}
		}
		if (nItems > 0) {
			out.write(flags);
			out.write(items, 0, nBytes);
		}
		return out;
	}

	@Override
	public ByteArrayOutputStream uncompress() throws IOException {
		return uncompress(new DataInputStream(input).readInt());
	}

	/**
	 * Uncompresses until length bytes are out or the input ends.
	 */
	@Override
	public ByteArrayOutputStream uncompress(int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(BUF_SIZE);
		byte[] ring = new byte[N];
		int r = N - F;
		int flags = 0;
		while (out.size() < length) {
			if ((flags & 0x100) == 0) {
				int c = input.read();
				if (c < 0)
					break;
				flags = c | 0xFF00;
			}
			if ((flags & 1) != 0) {
				int c = input.read();
				if (c < 0)
					break;
				out.write(c);
				ring[r] = (byte) c;
				r = (r + 1) & (N - 1);
			} else {
				int i = input.read();
				int j = input.read();
				if (j < 0)
					break;
				i |= (j & 0xF0) << 4;
				j = (j & 0x0F) + THRESHOLD;
				for (int m = 0; m <= j && out.size() < length; m++) {
					byte c = ring[(i + m) & (N - 1)];
					out.write(c);
					ring[r] = c;
					r = (r + 1) & (N - 1);
				}
			}
			flags >>= 1;
		}
		return out;
	}
}
