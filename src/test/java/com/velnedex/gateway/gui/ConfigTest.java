/*
 * Checks that every static setting survives Config's XML text and the ConfigPanel cards, that
 * unparseable text is refused, and that Config.validate catches two enabled entries on one COM
 * port. The settings are shared static fields, so each test starts from Config.setToDefault;
 * otherwise one test would see another's changes.
 */
package com.velnedex.gateway.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigTest {

	@BeforeEach
	void defaults() {
		Config.setToDefault();
	}

	/** Gives every setting a value other than its default, within what its card accepts. */
	private static void changeEverySetting() throws Exception {
		Class<?>[] classes = { General.class, Network.class, Serial.class, Digital.class, Restart.class,
				ModbusIp.class, VsServer.class, VsClient.class, Connect.class, SerialMux.class, SerialMaster.class,
				MbusInt.class, MbusIpSlave.class, MbusSerSlave.class, MbusBroadcast.class };
		// Counts every value written, across all fields and all array slots, so that neighbouring
		// settings get unlike values through k % 2 and the "site k" text.
		int k = 0;
		for (Class<?> c : classes) {
			for (Field f : c.getFields()) {
				if (!Modifier.isStatic(f.getModifiers()))
					continue;
				// Fields whose names end in one of these words get 1 or 2 instead of 0 or 1, which
				// keeps them within what their cards accept; (?i) makes the match ignore case.
				boolean fromOne = f.getName().matches("(?i).*(rtuId|count|duration|modId|timeout|tries|interval)");
				Object array = f.get(null);
				// A scalar field is handled as a one-slot array, so one loop writes both kinds; an
				// array field is filled in place through the array object that f.get(null)
				// returns.
				int n = f.getType().isArray() ? Array.getLength(array) : 1;
				Class<?> type = f.getType().isArray() ? f.getType().getComponentType() : f.getType();
				for (int i = 0; i < n; i++, k++) {
					Object value;
					// For k = 5, an int gets 1, or 2 when fromOne; a String gets "site 5"; a field
					// of any other type is given an InetAddress, here 10.0.0.6.
					if (type == int.class)
						value = (fromOne ? 1 : 0) + k % 2;
					else if (type == boolean.class)
						value = true;
					else if (type == String.class)
						value = f.getName().equals("ipAddress") ? "10.1.1.1" : "site " + k;
					else
						value = InetAddress.getByName("10.0.0." + (k % 200 + 1));
					if (f.getType().isArray())
						Array.set(array, i, value);
					else
						f.set(null, value);
				}
			}
		}
		// not shown on a card: kept by the program or fixed for COM0
		General.passwordStorageMethod = 0;
		MbusInt.multiPos = 0;
		Serial.rtsKeying[0] = 1;
		Serial.keyDelay[0] = 10;
		Serial.dekeyDelay[0] = 10;
	}

	@Test
	void everySettingThroughTheCards() throws Exception {
		ConfigPanel panel = new ConfigPanel();
		changeEverySetting();
		// Path under test: settings to XML, XML back into settings, settings onto the cards, then
		// a reset and cards back into settings. Equality with the first XML shows that no setting
		// is lost on either leg.
		String xml = Config.get();
		Config.setToDefault();
		Config.set(xml);
		panel.set();
		Config.setToDefault();
		panel.get();
		assertEquals(xml, Config.get());

		// a second config shown over the first, as after a second File > Open
		General.siteInfo = "a second site text, thirty-five long";
		panel.set();
		General.siteInfo = "";
		panel.get();
		// Clearing the field before panel.get proves the value was read from the cards, and that
		// the second panel.set replaced the text the first config had left there.
		assertEquals("a second site text, thirty-five long", General.siteInfo);
	}

	@Test
	void unreadableTextIsRefused() {
		// Plain junk is refused, and so is a well-formed document whose int setting holds a
		// non-number.
		assertThrows(IllegalArgumentException.class, () -> Config.set("not a config"));
		String xml = Config.get();
		assertThrows(IllegalArgumentException.class,
				() -> Config.set(xml.replace("<entry key=\"Connect.srcPort\">0<", "<entry key=\"Connect.srcPort\">x<")));
	}

	@Test
	void validateRules() {
		assertTrue(Config.validate());

		Connect.enable = true;
		Connect.srcPort = 1;
		Connect.dstPort = 1;
		// The same source and destination port is a conflict; moving dstPort to 2 clears it.
		assertFalse(Config.validate());
		Connect.dstPort = 2;
		assertTrue(Config.validate());

		// two connection types on COM2
		VsServer.enable[1] = true;
		VsServer.comPort[1] = 2;
		// VsServer slot 1 on COM2 collides with Connect's dstPort of 2, and disabling Connect
		// clears it; VsClient on COM2 then collides with VsServer, and on COM3 it collides with
		// SerialMaster.
		assertFalse(Config.validate());
		Connect.enable = false;
		assertTrue(Config.validate());
		VsClient.enable[2] = true;
		VsClient.comPort[2] = 2;
		assertFalse(Config.validate());
		VsClient.comPort[2] = 3;
		SerialMaster.comEnable = true;
		SerialMaster.comPort = 3;
		assertFalse(Config.validate());

		// disabled entries claim no port
		SerialMaster.comEnable = false;
		ModbusIp.comPort[0] = 2;
		assertTrue(Config.validate());
		ModbusIp.enable[0] = true;
		// Once enabled, ModbusIp slot 0 on COM2 collides with VsServer slot 1, which is still on
		// COM2.
		assertFalse(Config.validate());
	}
}
