/*
 * Round-trips bytes through LZSS compress and uncompress. The packed stream is padded as an XMODEM
 * receive would leave it, so uncompress must stop at the end of the packed data and ignore the
 * trailing 0x1A bytes.
 */
package com.velnedex.gateway.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class LzssTest {

	private static byte[] roundTrip(byte[] data) throws Exception {
		byte[] packed = new LZSS(new ByteArrayInputStream(data)).compress().toByteArray();
		// XMODEM pads the last 128 byte block with 0x1A
		byte[] padded = Arrays.copyOf(packed, (packed.length / 128 + 1) * 128);
		Arrays.fill(padded, packed.length, padded.length, (byte) 0x1A);
		return new LZSS(new ByteArrayInputStream(padded)).uncompress().toByteArray();
	}

	@Test
	void configRoundTripWithPadding() throws Exception {
		Config.setToDefault();
		byte[] config = Config.get().getBytes();
		byte[] packed = new LZSS(new ByteArrayInputStream(config)).compress().toByteArray();
		// The default config XML must pack to less than half its size.
		assertTrue(packed.length < config.length / 2);
		assertArrayEquals(config, roundTrip(config));
	}

	@Test
	void matchesAcrossTheRingAndOverlapping() throws Exception {
		Random random = new Random(7);
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++)
			data[i] = i % 5000 < 2500 ? (byte) random.nextInt(4) : (byte) 'a';
		assertArrayEquals(data, roundTrip(data));
		// An empty input packs to nothing, so uncompress sees only one block of padding.
		assertArrayEquals(new byte[0], roundTrip(new byte[0]));
	}
}
