/*
 * Abstract base for a device link that exchanges text lines through two queues. write() appends
 * carriage-return-terminated lines to outQ, hex-encoded RC4 when encryption is on. read() takes
 * lines from inQ, which this class never fills itself. Queues, timeout, keep-alive and encryption
 * settings are static, so they are shared by every instance. The wait methods poll inQ once per
 * millisecond.
 */
package com.velnedex.gateway.gui;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

import javax.swing.JTextArea;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class DeviceInterface
{
	private static final Logger logger = 
			LogManager.getLogger(DeviceInterface.class);
	
	protected static ConcurrentLinkedQueue<String> outQ;
	protected static ConcurrentLinkedQueue<String> inQ;
	protected Semaphore sem;
	
	// Shared by all instances
	private static boolean encryption = false;  
	private static String encryptionKey;
	
	protected static int timeout;
	protected static int keepAliveInterval;
	
	public DeviceInterface() 
	{
		// Each new instance replaces the static queues and resets the timeouts, so lines pending
		// in the old queues are dropped.
		inQ = new ConcurrentLinkedQueue<String>();
		outQ = new ConcurrentLinkedQueue<String>();
		// Per-instance semaphore with one permit, used through acquire() and release() for
		// exclusive use of the device.
		sem = new Semaphore(1);
		
		// Default encryption key
		encryptionKey = new String("ENCRYPTION_KEY_PLACEHOLDER");
		
		// Both defaults are in milliseconds.
		timeout = 10000;
		keepAliveInterval = 10000;
	}
	
	public void setTimeout(int timeout) { 
		DeviceInterface.timeout = timeout; 
	}
	
	public int getTimeout() { 
		return DeviceInterface.timeout; 
	}
	
	public void setKeepAlive(int keepAlive) { 
		DeviceInterface.keepAliveInterval = keepAlive; 
	}
	
	public int getKeepAlive() { 
		return DeviceInterface.keepAliveInterval; 
	}
	
	public void setEncryption(boolean b) { 
		encryption = b; 
	}
	
	public static boolean getEncryption() { 
		return encryption; 
	}
	
	public void setEncryptionKey(String s) { 
		encryptionKey = s; 
	}
	
	abstract void connect() throws Exception;
	abstract void disconnect();
	
	public void write(String s) {
		if(encryption)
			outQ.add(encrypt(s) + "\r");
		else
			outQ.add(s + "\r");
	}
	
	/**
	 * Returns "" when no line is queued, otherwise removes one line and decrypts it when
	 * encryption is on.
	 */
	public String read() {
		String s;
		
		if(inQ.isEmpty()) {
			s = "";
		}
		else {
			if(encryption)
				s = decrypt(inQ.remove());
			else
				s = inQ.remove();
		}
		
		return s;
	}
	
	public String read(int msec) {
		wait(msec);
		return read();
	}
	
	/**
	 * Returns at once if a line is queued. Otherwise it sleeps 1 ms up to msec times, so a timeout
	 * takes at least msec ms; an interrupt returns false.
	 */
	public boolean wait(int msec) {
		if(!inQ.isEmpty()) return true;
		
		try {
			for(int i = 0; i < msec; i++) {
				Thread.sleep(1);
				if(!inQ.isEmpty())
					return true;
			}
			
			return false;
		}
		catch(InterruptedException e) {
			return false;
		}
	}
	
	public boolean wait(String s, int msec) {
		try {
			for(int i = 0; i < msec; i++) {
				// read() removes each line it checks, so lines without s are discarded while
				// waiting.
				if(!inQ.isEmpty() && read().indexOf(s) != -1)
					return true;
				else
					Thread.sleep(1);
			}
			
			return false;
		}
		catch(InterruptedException e) {
			return false;
		}
	}
	
	/**
	 * Drains inQ, returning once no line arrives within 100 ms.
	 */
	public void flush() {
		while(wait(100)) read();
	}
	
	public void acquire() {
		try {
			sem.acquire();
		} catch(InterruptedException e) {
			StatusBar.set(1,"Can't acquire device semaphore");
		}
	}
	
	public void release() {
		sem.release();
	}
	
	/**
	 * The RC4 state is reinitialised from the key for every line, so each line is ciphered
	 * independently. The output is lowercase hex, twice the byte length.
	 */
	protected static String encrypt(String s) {
		short[] state = new short[256];
		
		byte[] bytes = s.getBytes();
		short[] shorts = new short[bytes.length];
		
		for(int i = 0; i < bytes.length; i++)
			shorts[i] = (short)bytes[i];
		Rc4.rc4_init(state, encryptionKey, encryptionKey.length());
       	Rc4.rc4_crypt(state, shorts, shorts.length);
       	
       	// Only the low 8 bits are kept, dropping the sign extension from the signed byte-to-short
       	// cast.
       	for(int i = 0; i < bytes.length; i++)
			bytes[i] = (byte)(shorts[i] & 0xff);
       	
       	return Hex.encodeHexString(bytes);
	}
	
	
	/**
	 * Decodes hex into s.length() / 2 bytes and runs the same RC4 setup as encrypt. Invalid hex is
	 * logged and yields "".
	 */
	protected static String decrypt(String s) {
		short[] state = new short[256];
		
		byte[] bytes = new byte[s.length() / 2];
		try {
			Hex.decodeHex(s.toCharArray(), bytes, 0);
		} catch(DecoderException e) {
			logger.trace(e);
			logger.trace(bytes);
			return "";
		}
		
		short[] shorts = new short[bytes.length];
		
		for(int i = 0; i < bytes.length; i++)
			shorts[i] = (short)(bytes[i] & 0xFF);
		
		Rc4.rc4_init(state, encryptionKey, encryptionKey.length());
		Rc4.rc4_crypt(state, shorts, shorts.length);
		
		String plainText = "";
		// Each byte becomes the char with the same code 0 to 255, not going through a charset as
		// encrypt's getBytes does.
		for(int i = 0; i < shorts.length; i++) 
			plainText += Character.toString((char)(shorts[i] & 0xFF));
		
		return plainText;
	}
	
	public abstract void pause(boolean b);
	public abstract void setDiag(JTextArea diag);

	public abstract int inByte();
	public abstract void outByte(int b);
	public abstract void outBuf(byte buf[], int len);
}
