/*
 * Turns the public static, non-final fields of fifteen setting classes into one XML properties
 * text and back, resets them all to defaults and checks rules that span classes. get() and set()
 * share the class list, the field filter in fields() and the key form Class.field, so text written
 * by get() maps back onto the same fields. get() formats each value through text(), and set()
 * parses each one through value().
 */
package com.velnedex.gateway.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

/**
 * The whole configuration: the public static fields of the setting classes, as XML text with one
 * entry for each field, named Class.field. Array values are comma separated.
 */
public class Config {

	/**
	 * setToDefault() names the same fifteen classes one by one, so a class added here needs a call
	 * there too.
	 */
	private static final Class<?>[] classes = { General.class, Network.class, Serial.class, Digital.class,
			Restart.class, ModbusIp.class, VsServer.class, VsClient.class, Connect.class, SerialMux.class,
			SerialMaster.class, MbusInt.class, MbusIpSlave.class, MbusSerSlave.class, MbusBroadcast.class };

	public static String get() {
		Properties p = new Properties();
		try {
			for (Class<?> c : classes) {
				for (Field f : fields(c)) {
					Object value = f.get(null);
					String s = "";
					// Example: an int[] holding 502, 1 and 0 becomes "502,1,0"; an InetAddress,
					// alone or in an array, goes through text() and is written as its numeric host
					// address.
					if (value.getClass().isArray()) {
						for (int i = 0; i < Array.getLength(value); i++)
							s += (i > 0 ? "," : "") + text(Array.get(value, i));
					} else {
						s = text(value);
					}
					p.setProperty(c.getSimpleName() + "." + f.getName(), s);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			p.storeToXML(out, "config", StandardCharsets.UTF_8);
			return out.toString(StandardCharsets.UTF_8);
		} catch (IllegalAccessException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads text made by get() back into the fields. Entries that are missing leave their field as
	 * it is. Throws IllegalArgumentException on text it cannot read.
	 */
	public static void set(String xml) {
		Properties p = new Properties();
		try {
			p.loadFromXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			for (Class<?> c : classes) {
				for (Field f : fields(c)) {
					String s = p.getProperty(c.getSimpleName() + "." + f.getName());
					if (s == null)
						continue;
					Class<?> type = f.getType();
					if (type.isArray()) {
						Object array = f.get(null);
						// The limit -1 keeps trailing empty parts, so "1,," gives three values and
						// the empty ones fail to parse as int. Elements are written into the
						// existing array, so extra values are dropped and missing ones leave the
						// old elements in place.
						String[] values = s.split(",", -1);
						for (int i = 0; i < values.length && i < Array.getLength(array); i++)
							Array.set(array, i, value(type.getComponentType(), values[i]));
					} else {
						f.set(null, value(type, s));
					}
				}
			}
		} catch (Exception e) {
			// Fields set earlier in the loop keep their new values when a later entry fails.
			throw new IllegalArgumentException("Config is not valid -- " + e.getMessage(), e);
		}
	}

	public static void setToDefault() {
		General.setToDefault();
		Network.setToDefault();
		Serial.setToDefault();
		Digital.setToDefault();
		Restart.setToDefault();
		ModbusIp.setToDefault();
		VsServer.setToDefault();
		VsClient.setToDefault();
		Connect.setToDefault();
		SerialMux.setToDefault();
		SerialMaster.setToDefault();
		MbusInt.setToDefault();
		MbusIpSlave.setToDefault();
		MbusSerSlave.setToDefault();
		MbusBroadcast.setToDefault();
	}

	/**
	 * Checks the rules that span the setting classes: Connect's own, and that no COM port is
	 * claimed by more than one connection type.
	 */
	public static boolean validate() {
		if (!Connect.validate())
			return false;
		// Checks COM ports 0 to 4. If two checks claim the same port, such as an IP slave and a VS
		// server both on COM2, validation fails for the whole config.
		for (int port = 0; port < 5; port++) {
			int n = 0;
			if (ModbusIp.isIpSlave(port)) n++;
			if (VsServer.isVsServer(port)) n++;
			if (VsClient.isVsClient(port)) n++;
			if (SerialMaster.isMaster(port)) n++;
			if (Connect.isUsed(port)) n++;
			if (n > 1) {
				StatusBar.set(1, "COM" + port + " is used by more than one connection type");
				return false;
			}
		}
		return true;
	}

	private static Field[] fields(Class<?> c) {
		return Arrays.stream(c.getFields())
				.filter(f -> Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
				.toArray(Field[]::new);
	}

	private static String text(Object value) {
		if (value instanceof InetAddress)
			return ((InetAddress) value).getHostAddress();
		return String.valueOf(value);
	}

	private static Object value(Class<?> type, String s) throws Exception {
		if (type == int.class)
			return Integer.parseInt(s);
		if (type == boolean.class)
			return Boolean.parseBoolean(s);
		if (type == InetAddress.class) {
			new IpAddress(s);
			return InetAddress.getByName(s);
		}
		return s;
	}
}
