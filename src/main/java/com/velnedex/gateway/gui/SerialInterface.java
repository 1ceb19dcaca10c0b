package com.velnedex.gateway.gui;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JTextArea;

import jssc.SerialPort;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serial interface.
 * This class starts reader and writer threads for asynchronous IO.
 * Data read from the serial port is sent to an input queue.
 * Data placed in the output queue is sent to the serial port.
 */
public class SerialInterface extends DeviceInterface {
	private static final Logger logger = LogManager.getLogger(SerialInterface.class);
	private String portName;
	private int baudRate;
	private int dataBits;
	private int stopBits;
	private int parity;
	/**
	 * Static so the static nested reader and writer threads can reach the open port.
	 */
	private static SerialPort serialPort;
	private SerialReader reader;
	private SerialWriter writer;

	public SerialInterface() {
		inQ = new ConcurrentLinkedQueue<String>();
		outQ = new ConcurrentLinkedQueue<String>();
		// Default settings are COM4, 9600, 8N1 until the setters override them.
		portName = "COM4";
		baudRate = 9600;
		dataBits = SerialPort.DATABITS_8;
		stopBits = SerialPort.STOPBITS_1;
		parity = SerialPort.PARITY_NONE;
	}
	
	public void setPortName(String portName) { this.portName = portName; }
	public void setBaudRate(int baudRate) { this.baudRate = baudRate; }
	public void setDataBits(int dataBits) { this.dataBits = dataBits; }
	public void setStopBits(int stopBits) { this.stopBits = stopBits; }
	public void setParity(int parity) { this.parity = parity; }
	
	/*
	 * Connect to serial port.
	 * @see com.velnedex.gateway.gui.DeviceInterface#connect()
	 */
	void connect() throws Exception {
		logger.trace("start serial connect to " + portName);
		serialPort = new SerialPort(portName);
		serialPort.openPort();
		serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
		serialPort.setParams(baudRate, dataBits, stopBits, parity);

		// The threads start only after the port is opened and configured.
		reader = new SerialReader();
		writer = new SerialWriter();
		reader.start();
		writer.start();
		logger.trace("end serial connect");
	}
	
	/**
	 * Terminate the reader and writer threads.
	 */
	public void disconnect() {
		// No-op when never connected or already disconnected.
		if (serialPort == null) return;
		logger.trace("start disconnect");
		// An interrupt wakes the threads from sleep. The reader exits quietly, and the writer
		// closes the port.
		reader.interrupt();
		writer.interrupt();
		if (serialPort != null) {
			try {
				serialPort.closePort();
			} catch (Exception e) { logger.trace("can't disconnect serial", e); }
			serialPort = null;
			// Both queues are emptied so stale lines don't carry into the next connection.
			inQ.clear();
			outQ.clear();
		}
	}
	
	/**
	 * Pause or continue the reader and writer threads.
	 * @param on If true, pause the threads. If false, continue the threads.
	 */
	@Override
	public void pause(boolean on) {
		reader.pause(on);
		writer.pause(on);
	}
	
	/**
	 * Set the diagnostics text area.
	 * @param textArea is the diagnostics text area
	 */
	@Override
	public void setDiag(JTextArea textArea) { 
		reader.setDiag(textArea);
	}
	
	/*
	 * Read one byte at a time from the serial port.
	 * @see com.velnedex.gateway.gui.DeviceInterface#inByte()
	 */
	@Override
	public int inByte() {
		int[] b;
		try { b = serialPort.readIntArray(1); }
		catch (Exception e) { 
			logger.trace("Can't read byte", e);
			b = new int[] { -1 };
		}
		// Returns -1 when the read fails.
		return b[0];
	}
	
	/*
	 * Write one byte at a time to the serial port.
	 * @see com.velnedex.gateway.gui.DeviceInterface#outByte(int)
	 */
	@Override
	public void outByte(int b) {
		try { serialPort.writeInt(b); }
		catch (Exception e) { logger.trace("Can't write byte", e); }
	}
	
	/*
	 * Write a byte buffer to the serial port.
	 * @see com.velnedex.gateway.gui.DeviceInterface#outBuf(byte[], int)
	 */
	@Override
	public void outBuf(byte[] b, int n) {
		// Only the first n bytes of b are sent.
		try { serialPort.writeBytes(Arrays.copyOfRange(b, 0, n)); }
		catch (Exception e) { logger.trace("Can't write byte buffer", e); }
	}
	
	public static class SerialReader extends Thread {
		boolean pauseOn = false;
		private JTextArea textArea = null;
		
		public void pause(boolean on) { pauseOn = on; }
		
		public void setDiag(JTextArea textArea) { this.textArea = textArea; }
		
		public void run() {
			byte[] c;
			byte[] buffer = new byte[4096];
			int len = 0;
			
			try {
				long trecv = System.currentTimeMillis();
				boolean sent = false;
				
				while (true) {
					if (pauseOn) {
						// While paused, the keepalive timer is held at now so the pause never
						// counts as silence.
						trecv = System.currentTimeMillis();
						sent = false;
					}

					// check for serial port keepalive timeout
					if (keepAliveInterval > 0) {
						// With no byte received, a single "\r" is queued after keepAliveInterval
						// ms, and the link is dropped after 10 times that. With 10000 ms: probe at
						// 10 s, disconnect at 100 s.
						if (System.currentTimeMillis() > trecv + 10 * keepAliveInterval)
							throw new Exception("serial port keepalive timeout");
						if (!sent && System.currentTimeMillis() > trecv + keepAliveInterval) {
							outQ.add("\r");
							sent = true;
						}
					}
					
					if (!pauseOn && serialPort.getInputBufferBytesCount() != 0) {
						trecv = System.currentTimeMillis();
						sent = false;
						c = serialPort.readBytes(1, timeout);
						// Lines end at CR or LF, or when 4096 bytes are buffered; then the byte
						// that arrived starts the next line. Empty lines, such as the second half
						// of CR LF, are skipped.
						if (c[0] == '\n' || c[0] == '\r' || len >= 4096) {
							if (len == 0) continue;
							String s = new String(buffer, 0, len);
							// While a diagnostics area is set, lines go only to it, only ">COM"
							// lines are shown, and inQ gets nothing.
							if (textArea != null) {
								if (s.startsWith(">COM")) textArea.append(s + "\n");
								textArea.setCaretPosition(textArea.getDocument().getLength());
							}
							else inQ.add(s);
							len = 0;
							if (c[0] != '\n' && c[0] != '\r') buffer[len++] = c[0];
						}
						else buffer[len++] = c[0];
					}
					else {
						Thread.sleep(10);
					}
				}
			} catch (InterruptedException e) {
			} catch (Exception e) {
				// A disconnect interrupts the reader before it closes the port.
				if (isInterrupted()) return;
				logger.trace("serial reader error", e);
				StatusBar.set(1, "Serial port has disconnected");
				// Disconnect runs on its own thread, not inside this reader.
				new Thread(() -> GatewayUI.disconnect()).start();
			}
		}
	}
	
	public static class SerialWriter extends Thread {
		boolean pauseOn = false;
		
		public void pause(boolean on) { pauseOn = on; }
		
		public void run() {
			String s;
			
			try {
				long txmit = System.currentTimeMillis();
				while (true) {
					if (pauseOn) {
						txmit = System.currentTimeMillis();
					}
					else if (!outQ.isEmpty()) {
						s = outQ.remove();
						serialPort.writeBytes(s.getBytes());
						txmit = System.currentTimeMillis();
					}
					else if (keepAliveInterval > 0 && System.currentTimeMillis() > txmit + keepAliveInterval) {
						outQ.add("\r");							
					}
					Thread.sleep(10);
				}
			} catch (Exception e) {
				// Any exception, including an interrupt, ends the writer and closes the port.
				try { serialPort.closePort(); } catch (Exception e1) {logger.trace("Can't close serial port", e1);}
			}
		}
	}
	
}
