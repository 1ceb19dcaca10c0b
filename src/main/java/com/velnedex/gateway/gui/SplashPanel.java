/*
 * Builds the start page: a BackgroundPanel filling the left cell and, to its right, a read-only
 * HTML text pane whose links open in the default desktop browser. A style rule built from the
 * surrounding panel's color gives the text body the same background. Showing the page sets the
 * shared help topic.
 */
package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URI;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.swing.MigLayout;

public class SplashPanel extends JPanel {
	private static final long serialVersionUID = 6592475687498268850L;
	private JPanel imgPanel;
	private JPanel txtPanel;
	private JTextPane txtPane;
	public final String cardName = "Config                                       ";

	/**
	 * Create the panel.
	 */
	public SplashPanel() {

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				GatewayUI.help = "start.html";
			}
		});
		// One growing column and row; the left cell grows both ways, while the text panel in cell
		// 1 0 only grows in height.
		setLayout(new MigLayout("", "[grow]", "[grow]"));

		imgPanel = new BackgroundPanel();
		imgPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(imgPanel, "cell 0 0,grow");

		txtPanel = new JPanel();
		txtPanel.setLayout(new BorderLayout());
		add(txtPanel, "cell 1 0,growy");

		txtPane = new JTextPane();
		txtPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent event){
				HyperlinkEvent.EventType type = event.getEventType();
				final URI uri;

				try {
					// Only ACTIVATED events, that is clicks, reach the browser; any exception,
					// including an unsupported Desktop, shows a warning instead.
					uri = event.getURL().toURI();
					if (type != HyperlinkEvent.EventType.ACTIVATED) return;
					final Desktop desktop = Desktop.getDesktop();
					desktop.browse(uri);
				} catch (final Exception e) {
					StatusBar.set(1, "Can't start the default browser");
				}
			}
		});
		txtPane.setBorder(null);
		// text/html installs the HTMLDocument the cast below relies on; getRGB() & 0xFFFFFF drops
		// the alpha byte and %X prints the rest in hex, so a 0xEEEEEE background gives a rule
		// ending in EEEEEE;}.
		txtPane.setContentType("text/html");

		// Add a CSS rule to give the body the same background color as the panel.
		String bodyRule = "body { background-color: " +
				String.format("%X", txtPanel.getBackground().getRGB() & 0xFFFFFF) +
				";}";
		((HTMLDocument) txtPane.getDocument()).getStyleSheet().addRule(bodyRule);

		txtPane.setText(
				"<html>" +
						"<h1>VelneDex IP100</h1>" +
						"VelneDex IP100 is a multiport industrial terminal server and<br>" +
						"Modbus multiplexer designed for SCADA and automation<br>" +
						"applications requiring serial connectivity to LAN/WAN and<br>" +
						"internet networks.<br><br>" +
						"VelneDex IP100 enables IP access to serially connected devices<br>" +
						"such as PLC's, RTU's, SCADA hosts, flow computers, data loggers<br>" +
						"and serial radio networks. <br>" +
						"<br>" +
						"For more information see:<br>" +
						"&nbsp;&nbsp; &#x95; Help > Contents<br>" +
						"&nbsp;&nbsp; &#x95; <a href=\"https://www.vendor.example/wiki/ip100\">IP100 User Guide</a><br>" +
						"&nbsp;&nbsp; &#x95; <a href=\"https://www.vendor.example/products/ip100/\">IP100 Product Page</a>" +
						"</html>\r\n");
		// JEditorPane fires hyperlink events only when not editable, so this call lets the
		// listener above see clicks.
		txtPane.setEditable(false);

		txtPanel.add(txtPane);
	}
}
