/*
 * A TCP transport for a device. `connect` opens the socket in up to three tries and starts a
 * reader thread and a writer thread. The reader splits incoming bytes into lines and feeds them to
 * `inQ`, or to a diagnostic text area when one is set. The writer drains `outQ` to the socket.
 * Both threads poll every 10 ms, honour a pause flag, and use `keepAliveInterval` to send "\r"
 * when the link has been idle. `disconnect` pauses and interrupts both threads before closing the
 * streams, then clears both queues.
 */
package com.velnedex.gateway.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * EthInterface talks to a device over a TCP socket. The host
 * program connects to the IP port of the device.
 * A transmit thread and a receive thread communicate with the IP port.
 */

public class EthInterface extends DeviceInterface {
	private static final Logger logger = LogManager.getLogger(EthInterface.class);

	private InetAddress ipAddress;
	private int ipPort;
	private Socket socket;
	private EthReader reader;
	private EthWriter writer;
	private InputStream in;
	private OutputStream out;

	public EthInterface() {
		super();
		// Concurrent queues, because the caller's thread and the reader and writer threads all use
		// them.
		inQ = new ConcurrentLinkedQueue<>();
		outQ = new ConcurrentLinkedQueue<>();
		socket = null;
		ipPort = 49771;  // default IP port
	}

	public void setIpAddress(InetAddress ipAddress) {
		this.ipAddress = ipAddress;
		logger.trace("ipAddress " + ipAddress);
	}

	public void setIpPort(int ipPort) {
		this.ipPort = ipPort;
		logger.trace("ipPort " + ipPort);
	}

	/**
	 * Attempt to connect to the device up to three times.
	 */

	void connect() throws Exception {
		// A successful connect breaks out with `socket` set. Each failure closes the socket and
		// nulls it. `timeout` serves as the connect timeout.
		for (int j = 0; j < 3; j++) {
			logger.trace("start ethernet connect attempt " + j);
			try {
				SocketAddress sockaddr = new InetSocketAddress(ipAddress, ipPort);
				socket = new Socket();
				socket.connect(sockaddr, timeout);
				break;
			} catch (Exception e) {
				logger.trace(e);
				try { socket.close(); } catch (Exception e2) {}
				socket = null;
			}
		}
		// This message becomes the status-bar text shown by the connect dialog.
		if (socket == null) {
			throw new Exception("Unable to connect to device: " + ipAddress.getHostAddress() + " : " + ipPort);
		}

		// get the in and out stream. Create a reader and writer.
		// Start the reader and writer.

		in = socket.getInputStream();
		out = socket.getOutputStream();

		reader = new EthReader(in);
		writer = new EthWriter(out);

		// Clears the pause flags before the threads start, so both begin active.
		pause(false);

		reader.start();
		writer.start();
	}

	/**
	 * Disconnect
	 */

	public void disconnect() {
		try {
			// When there was never a connection it returns early, yet the `finally` still posts
			// the disconnected status.
			if (socket == null) return;
			logger.trace("start disconnect");
			pause(true);
			// The threads are interrupted before the streams close, so the reader's catch finds
			// `isInterrupted` and returns quietly instead of reporting a lost connection.
			reader.interrupt();
			writer.interrupt();
			try {
				out.close();
				in.close();
				socket.close();
			} catch (IOException e) {
				logger.trace("Can't disconnect from IP port", e);
			}
			socket = null;
			inQ.clear();
			outQ.clear();
			logger.trace("end disconnect");
		} finally {
			StatusBar.set(1, "Ethernet port has disconnected");
		}
	}

	/**
	 * Needs `reader` and `writer` to exist, which is true only after `connect` has run.
	 */
	public void pause(boolean on) {
		reader.pause(on);
		writer.pause(on);
	}

	public void setDiag(JTextArea textArea) {
		if (reader != null) reader.setDiag(textArea);
	}

	/**
	 * Returns -1 on an I/O error, the same value `InputStream.read` gives at end of stream.
	 */
	public int inByte() {
		int b;
		try {
			b = in.read();
		} catch (IOException e) {
			logger.trace("Can't read byte", e);
			b = -1;
		}
		return b;
	}

	public void outByte(int b) {
		try {
			out.write(b);
		} catch (IOException e) {
			logger.trace("Can't write byte", e);
		}
	}

	public void outBuf(byte[] b, int n) {
		try {
			out.write(b, 0, n);
		} catch (IOException e) {
			logger.trace("Can't write byte buffer", e);
		}
	}

	/**
	 * A static nested class, so the `outQ`, `inQ` and `keepAliveInterval` it uses are static
	 * members shared with the outer class.
	 */
	public static class EthReader extends Thread {
		InputStream in;
		boolean pauseOn;
		private JTextArea textArea;

		public EthReader(InputStream in) {
			this.in = in;
			pauseOn = false;
		}

		public void pause(boolean on) {
			pauseOn = on;
		}

		/**
		 * setDiag is called to direct output to a JTextArea.
		 * @param textArea JTextArea for display.
		 */

		public void setDiag(JTextArea textArea) {
			this.textArea = textArea;
		}

		public void run() {
			byte[] buffer = new byte[1024];
			int len = 0;
			try {
				long trecv = System.currentTimeMillis();
				boolean sent = false;
				while (true) {
					// While paused, the silence timer keeps resetting, so a pause never counts
					// toward a timeout.
					if (pauseOn) {
						trecv = System.currentTimeMillis();
						sent = false;
					}
					if (keepAliveInterval > 0) {
						// With an interval of 10000, one "\r" is queued after 10 s without input,
						// and after 100 s the loop throws and reports a disconnect.
						if (System.currentTimeMillis() > trecv + keepAliveInterval * 10) {
							throw new Exception("Ethernet port timed out");
						}
						if (sent == false && System.currentTimeMillis() > trecv + keepAliveInterval) {
							outQ.add("\r");
							sent = true;
						}
					}
					// Polling `available()` avoids blocking in `read`, so pauses and interrupts
					// are noticed within about 10 ms.
					if (!pauseOn && in.available() != 0) {
						trecv = System.currentTimeMillis();
						sent = false;
						int c = in.read();
						// A CR or LF ends a line. When 1024 bytes are buffered, the next byte
						// flushes the line and starts the next one. A CR LF pair yields no empty
						// line because `len` is 0 at the LF.
						if (c != 10 && c != 13 && len < 1024) {
							buffer[len++] = (byte) c;
						} else if (len != 0) {
							String s = new String(buffer, 0, len);
							if (textArea != null) {
								// Splits on '>'. Parts starting with "COM" go on a new line with
								// '>' restored, parts starting with a space are appended, and
								// other parts are dropped. In this mode no lines reach `inQ`.
								String[] sa = s.split(">");
								for (int i = 0; i < sa.length; i++) {
									if (sa[i].startsWith("COM")) {
										textArea.append("\n>" + sa[i]);
									} else if (sa[i].startsWith(" ")) {
										textArea.append(sa[i]);
									}
									if (textArea.getLineCount() > 0)
										textArea.setCaretPosition(textArea.getLineStartOffset(textArea.getLineCount() - 1));
								}
							} else {
								inQ.add(s);
								logger.trace("reader:" + s.length() + ":" + s);
							}
							len = 0;
							if (c != 10 && c != 13)
								buffer[len++] = (byte) c;
						}
					} else {
						Thread.sleep(10);
					}
				}
			} catch(InterruptedException e) {
				// interrupted on disconnect
			} catch (Exception e) {
				// A disconnect interrupts the reader before it closes the socket.
				if (isInterrupted())
					return;
				logger.trace("ethernet reader error", e);
				StatusBar.set(1, "Ethernet port has disconnected");
				new Thread(() -> GatewayUI.disconnect()).start();
			}
		}
	}

	public static class EthWriter extends Thread {
		OutputStream out;
		boolean pauseOn;

		public EthWriter(OutputStream out) {
			this.out = out;
			pauseOn = false;
		}

		public void pause(boolean on) {
			pauseOn = on;
		}

		/**
		 * Writes at most one queued string per 10 ms tick.
		 */
		public void run() {
			try {
				long txmit = System.currentTimeMillis();
				while (true) {
					if (pauseOn) {
						txmit = System.currentTimeMillis();
					} else if (!outQ.isEmpty()) {
						String s = outQ.remove();
						out.write(s.getBytes());
						txmit = System.currentTimeMillis();
					} else if (keepAliveInterval > 0 && System.currentTimeMillis() > txmit + keepAliveInterval) {
						outQ.add("\r");
					}
					Thread.sleep(10);
				}
			} catch (Exception e) {
				try {
					out.close();
				} catch (IOException e1) {
					StatusBar.set(1, "Can't close the connection to the device");
					logger.trace("Can't close the IP connection", e);
				}
			}
		}
	}

}
