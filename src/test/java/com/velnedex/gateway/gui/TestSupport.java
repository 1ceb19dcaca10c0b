package com.velnedex.gateway.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/**
 * Test helpers: the device stand-in as a process, the main window, status bar messages and
 * components found by type and text.
 */
class TestSupport {

	/** The device stand-in from stubs/, started as the README says, with its console lines. */
	static class StandIn implements AutoCloseable {
		final int port;
		final Process process;
		final List<String> output = new CopyOnWriteArrayList<>();

		StandIn(String... options) throws Exception {
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
					"stubs/DeviceStandIn.java", "--port", String.valueOf(port)));
			command.addAll(List.of(options));
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Thread reader = new Thread(() -> {
				try {
					for (String line; (line = in.readLine()) != null;)
						output.add(line);
				} catch (IOException e) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			waitFor(() -> !output.isEmpty(), 30000);
			if (!output.get(0).contains("listening"))
				throw new IllegalStateException(output.toString());
		}

		boolean printed(String text) {
			return output.stream().anyMatch(l -> l.contains(text));
		}

		@Override
		public void close() {
			process.destroy();
		}
	}

	/** A zip file holding one entry. */
	static File zip(Path file, String entry, byte[] content) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file.toFile()))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(content);
		}
		return file.toFile();
	}

	static final List<String> status = new CopyOnWriteArrayList<>();

	/** Builds the main window once, without showing it, and records every status bar text. */
	static void mainWindow() throws Exception {
		if (GatewayUI.frame != null)
			return;
		Config.setToDefault();
		EventQueue.invokeAndWait(() -> new GatewayUI());
		// the cards' first shown and hidden events, which copy cards to settings, come first
		EventQueue.invokeAndWait(() -> {});
		GatewayUI.statusBar.addPropertyChangeListener("text", e -> {
			if (e.getNewValue() != null)
				status.add((String) e.getNewValue());
		});
	}

	static boolean statusShown(String text) {
		return status.stream().anyMatch(s -> s.contains(text));
	}

	static void waitFor(BooleanSupplier condition, long msec) throws InterruptedException {
		long end = System.currentTimeMillis() + msec;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	/** How many live threads are running code of this class. */
	static long running(Class<?> type) {
		return Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(type.getName()))).count();
	}

	/** Closes a window with its title bar's close control, as the user would. */
	static void closeControl(Window window) throws Exception {
		EventQueue.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	/** Clicks OK, closes the dialog from its title bar once this status shows, and checks that the attempt ends cancelled. */
	static void closeWhileConnecting(Window dialog, String shown, Class<?> connect) throws Exception {
		EventQueue.invokeAndWait(button(dialog, "OK")::doClick);
		waitFor(() -> statusShown(shown), 5000);
		closeControl(dialog);
		waitFor(() -> running(connect) == 0, 5000);
		assertEquals(0, running(connect));
		assertTrue(statusShown("Connection attempt cancelled"));
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
				: container.getComponents();
		for (Component c : children) {
			if (type.isInstance(c) && test.test((T) c))
				return (T) c;
			if (c instanceof Container) {
				T t = find((Container) c, type, test);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Clicks a button twice in one go, as a quick double click would. */
	static void clickTwice(Container container, String text) throws Exception {
		EventQueue.invokeAndWait(() -> {
			button(container, text).doClick();
			button(container, text).doClick();
		});
	}

	/** Clicks a button of the next modal dialog of this type when it shows, as the user would. */
	static void clickWhenShown(Class<? extends Window> type, String text) {
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < 1500; i++) {
					for (Window w : Window.getWindows()) {
						if (type.isInstance(w) && w.isShowing()) {
							AbstractButton b = button(w, text);
							EventQueue.invokeLater(b::doClick);
							return;
						}
					}
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
