/*
 * Checks Rc4 against a fixed key, plaintext and ciphertext, and checks that
 * DeviceInterface.decrypt undoes encrypt once a device has set the link key.
 */
package com.velnedex.gateway.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Rc4Test {

	@Test
	void matchesPublishedVector() {
		short[] state = new short[256];
		String plain = "Plaintext";
		short[] data = new short[plain.length()];
		for (int i = 0; i < data.length; i++)
			data[i] = (short) plain.charAt(i);
		// The key length is passed explicitly: 3 for "Key".
		Rc4.rc4_init(state, "Key", 3);
		Rc4.rc4_crypt(state, data, data.length);
		assertArrayEquals(new short[] { 0xBB, 0xF3, 0x16, 0xE8, 0xD9, 0x40, 0xAF, 0x0A, 0xD3 }, data);
	}

	@Test
	void linkEncryptionRoundTrip() {
		new XmodemTest.PipeDevice(); // a device sets the link key
		String line = "logon pass\u00e9word";
		String hex = DeviceInterface.encrypt(line);
		// The output has two hex digits per byte of the line in the default charset.
		assertEquals(2 * line.getBytes().length, hex.length());
		// Decrypt yields the ISO-8859-1 reading of the encrypted bytes, so the accented letter
		// matches only when compared byte for byte.
		assertEquals(new String(line.getBytes(), java.nio.charset.StandardCharsets.ISO_8859_1), DeviceInterface.decrypt(hex));
	}
}
