// Device stand-in: a plain stand-in for the gateway device, not the device's firmware. It speaks
// the text lines and XMODEM of shared/device-protocol.md on 127.0.0.1, plain text only, one
// session at a time, so that the program's own code can run without the hardware.
// Start: java stubs/DeviceStandIn.java [--port 49771] [--password PASSWORD] [--iobus 1,2,3,4,5,0,0,0]

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class DeviceStandIn {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final String VERSION = "Gateway device stand-in 1.0";
	static final int SOH = 0x01, EOT = 0x04, ACK = 0x06, NAK = 0x15, CAN = 0x18;

	// Device state, kept across sessions while the process runs.
	byte[] config;
	Duration clockOffset = Duration.ZERO;
	int resetCount;
	int voltage = 2400;
	String ioBus = "0,0,0,0,0,0,0,0";
	String password = "password";
	String mac = "02:00:00:00:00:01";
	volatile int monitorPort = -1;
	volatile boolean monitorOn;
	volatile boolean full;

	Socket socket;
	InputStream in;
	OutputStream out;

	public static void main(String[] args) throws IOException {
		DeviceStandIn device = new DeviceStandIn();
		int port = 49771;
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--port": port = Integer.parseInt(args[i + 1]); break;
			case "--password": device.password = args[i + 1]; break;
			case "--iobus": device.ioBus = args[i + 1]; break;
			default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			System.out.println("device stand-in listening on 127.0.0.1:" + port);
			while (true) {
				try (Socket s = server.accept()) {
					System.out.println("session from " + s.getRemoteSocketAddress());
					device.session(s);
				} catch (IOException e) {
					System.out.println("session ended: " + e.getMessage());
				}
				device.monitorOn = false;
				device.monitorPort = -1;
			}
		}
	}

	void session(Socket s) throws IOException {
		socket = s;
		in = s.getInputStream();
		out = s.getOutputStream();
		Thread monitor = new Thread(this::monitor);
		monitor.setDaemon(true);
		monitor.start();
		try {
			send(VERSION);
			String line;
			while ((line = readLine()) != null) {
				System.out.println("command: " + (line.startsWith("logon") ? "logon ***" : line));
				send(line);
				try {
					if (!command(line.trim()))
						break;
				} catch (RuntimeException e) {
					send("invalid command");
				}
			}
		} finally {
			monitor.interrupt();
		}
	}

	/**
	 * Runs one command; false when the session ends because the device reboots.
	 */
	boolean command(String line) throws IOException {
		String[] w = line.split(" ", 2);
		String arg = w.length > 1 ? w[1].trim() : null;
		switch (w[0]) {
		case "logon":
			send(password.equals(arg) ? "logged on" : "logon failed");
			break;
		case "com":
			monitorPort = "off".equals(arg) || arg == null ? -1 : Integer.parseInt(arg);
			break;
		case "on": monitorOn = true; break;
		case "off": monitorOn = false; break;
		case "brief": full = false; break;
		case "full": full = true; break;
		case "time":
			if (arg == null)
				send(now().format(TIME));
			else
				clockOffset = Duration.between(LocalDateTime.now(), LocalDateTime.parse(arg, TIME));
			break;
		case "version": send(VERSION); break;
		case "mac": send(mac); break;
		case "voltage": send(String.valueOf(voltage)); break;
		case "calibrate": voltage = Integer.parseInt(arg); break;
		case "count":
			if ("clear".equals(arg))
				resetCount = 0;
			else
				send(String.valueOf(resetCount));
			break;
		case "inmem": send(socket.getLocalAddress().getHostAddress()); break;
		case "iobus": send(ioBus); break;
		case "init": config = null; break;
		case "get":
			if (config == null) {
				send("no data");
			} else {
				send("ready for xmodem receive " + config.length);
				System.out.println("get: sent " + transmit(config) + " bytes");
			}
			break;
		case "set":
		case "load":
			send("ready for xmodem transmit");
			byte[] data = receive();
			System.out.println(w[0] + ": received " + (data == null ? "nothing" : data.length + " bytes"));
			if (data != null && w[0].equals("set"))
				config = data;
			resetCount++;
			System.out.println("reboot");
			return false;
		default:
			send("invalid command");
		}
		return true;
	}

	LocalDateTime now() {
		return LocalDateTime.now().plus(clockOffset).truncatedTo(ChronoUnit.SECONDS);
	}

	synchronized void send(String line) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\r') {
			if (c < 0)
				return null;
			if (c != '\n')
				line.write(c);
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	/** Port monitor: a line about once a second while on with a port chosen. */
	void monitor() {
		long rx = 0, tx = 0;
		try {
			while (true) {
				Thread.sleep(1000);
				int port = monitorPort;
				if (!monitorOn || port < 0)
					continue;
				rx += 16;
				tx += 8;
				String line = ">COM" + port + " " + now().format(TIME) + " rx " + rx + " tx " + tx;
				if (full)
					line += " overrun 0 framing 0 parity 0 rs485 " + (port > 0 ? "on" : "off");
				send(line);
			}
		} catch (InterruptedException | IOException e) {
			// session over
		}
	}

	static int crc16(byte[] b, int off, int len) {
		int crc = 0;
		for (int i = off; i < off + len; i++) {
			crc ^= (b[i] & 0xFF) << 8;
			for (int k = 0; k < 8; k++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}

	int readByte(int timeoutMs) throws IOException {
		socket.setSoTimeout(timeoutMs);
		try {
			return in.read();
		} catch (SocketTimeoutException e) {
			return -2;
		} finally {
			socket.setSoTimeout(0);
		}
	}

	/** XMODEM-CRC sender; returns bytes sent, or -1. */
	synchronized int transmit(byte[] data) throws IOException {
		int c;
		long end = System.currentTimeMillis() + 10000;
		do {
			c = readByte(1000);
			if (c == -1 || System.currentTimeMillis() > end)
				return -1;
		} while (c != 'C');
		byte[] block = new byte[133];
		for (int sent = 0, no = 1; sent < data.length; sent += 128, no++) {
			block[0] = SOH;
			block[1] = (byte) no;
			block[2] = (byte) ~no;
			int n = Math.min(128, data.length - sent);
			System.arraycopy(data, sent, block, 3, n);
			for (int i = 3 + n; i < 131; i++)
				block[i] = 0x1A;
			int crc = crc16(block, 3, 128);
			block[131] = (byte) (crc >> 8);
			block[132] = (byte) crc;
			for (int tries = 0;; tries++) {
				if (tries == 10)
					return -1;
				out.write(block);
				out.flush();
				c = readByte(5000);
				if (c == ACK)
					break;
				if (c == CAN || c == -1)
					return -1;
			}
		}
		for (int tries = 0; tries < 10; tries++) {
			out.write(EOT);
			out.flush();
			if (readByte(5000) == ACK)
				return data.length;
		}
		return -1;
	}

	/** XMODEM-CRC receiver; returns the bytes as received, padding included, or null. */
	synchronized byte[] receive() throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] block = new byte[132];
		int expected = 1;
		int c;
		for (int tries = 0;; tries++) {
			if (tries == 30)
				return null;
			out.write('C');
			out.flush();
			c = readByte(1000);
			if (c == SOH)
				break;
			if (c == -1)
				return null;
		}
		while (true) {
			if (c == EOT) {
				out.write(ACK);
				out.flush();
				return data.toByteArray();
			}
			if (c == CAN || c == -1)
				return null;
			if (c == SOH) {
				boolean ok = true;
				for (int i = 0; i < 132 && ok; i++) {
					int b = readByte(2000);
					ok = b >= 0;
					block[i] = (byte) b;
				}
				int crc = ((block[130] & 0xFF) << 8) | (block[131] & 0xFF);
				ok = ok && ((block[0] ^ block[1]) & 0xFF) == 0xFF && crc == crc16(block, 2, 128);
				if (ok && (block[0] & 0xFF) == (expected & 0xFF)) {
					data.write(block, 2, 128);
					expected++;
				}
				out.write(ok ? ACK : NAK);
				out.flush();
			}
			c = readByte(10000);
			if (c == -2)
				return null;
		}
	}
}
