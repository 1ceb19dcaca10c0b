package com.velnedex.gateway.gui;

/**
 * RC4 stream cipher on arrays of unsigned byte values held in shorts.
 */
public class Rc4 {

	/**
	 * Key schedule: fills the 256 entry state from the first keyLength characters of key.
	 */
	public static void rc4_init(short[] state, String key, int keyLength) {
		for (int i = 0; i < 256; i++)
			state[i] = (short) i;
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + state[i] + (key.charAt(i % keyLength) & 0xFF)) & 0xFF;
			short t = state[i];
			state[i] = state[j];
			state[j] = t;
		}
	}

	/**
	 * Encrypts or decrypts the first length values of data in place.
	 */
	public static void rc4_crypt(short[] state, short[] data, int length) {
		int i = 0;
		int j = 0;
		for (int n = 0; n < length; n++) {
			i = (i + 1) & 0xFF;
			j = (j + state[i]) & 0xFF;
			short t = state[i];
			state[i] = state[j];
			state[j] = t;
			data[n] = (short) ((data[n] ^ state[(state[i] + state[j]) & 0xFF]) & 0xFF);
		}
	}
}
