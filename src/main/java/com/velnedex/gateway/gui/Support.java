/*
 * Builds a fixed-size dialog of support contact details, laid out as a label column and a value
 * column. The email address and the website are HTML links in read-only text panes. Their
 * hyperlink listeners hand activated links to the desktop mail client or browser, and any failure
 * there is reported on GatewayUI.statusBar instead. pack() at the end sizes the dialog to its
 * content.
 */
package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.net.URI;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.swing.MigLayout;

public class Support extends JDialog {
	private static final long serialVersionUID = -4755179821100484557L;
	private final JPanel contentPanel = new JPanel();

	public Support() {
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif"))); //$NON-NLS-1$
		setTitle("Support"); //$NON-NLS-1$
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout());
		
		JLabel lblCompany = new JLabel("Company:"); //$NON-NLS-1$
		contentPanel.add(lblCompany, "cell 0 0"); //$NON-NLS-1$
		
		JLabel lblCompanyName = new JLabel("Acme Gateway Co."); //$NON-NLS-1$
		contentPanel.add(lblCompanyName, "cell 1 0"); //$NON-NLS-1$
		
		JLabel lblEmail = new JLabel("Email:"); //$NON-NLS-1$
		contentPanel.add(lblEmail, "cell 0 1"); //$NON-NLS-1$
		final JTextPane txtSupportLink = new JTextPane();
		// The URI is built before the event type is checked, so only ACTIVATED clicks reach
		// Desktop, while an exception from any step, including a missing URL or an unsupported
		// desktop action, only updates the status bar.
		txtSupportLink.addHyperlinkListener(new HyperlinkListener() {
		    public void hyperlinkUpdate(HyperlinkEvent event) {
		        HyperlinkEvent.EventType type = event.getEventType();
		        try{
		        final URI uri = event.getURL().toURI();
		        if (type != HyperlinkEvent.EventType.ACTIVATED){
		        	return;
		        }
		        Desktop desktop = Desktop.getDesktop();
		        // mail(uri) opens the default mail client with the link's address, unlike the
		        // website pane, which uses browse.
		        desktop.mail(uri);
		        } catch (Exception e) {
		        	GatewayUI.statusBar.setText("Can't start the default browser");
		        }
		    }
		});
		// With no border and the panel's background colour, the pane blends in with the
		// neighbouring JLabels.
		txtSupportLink.setBorder(null);
		txtSupportLink.setContentType("text/html"); //$NON-NLS-1$
		// Masks off the alpha byte and formats the rest as hex, e.g. a panel colour of 0xFFEEEEEE
		// gives EEEEEE; the same rule is reused for the website pane.
		String bodyRule = "body { background-color: " + String.format("%X", 0xFFFFFF & contentPanel.getBackground().getRGB()) + ";}"; //$NON-NLS-1$ //$NON-NLS-2$
		((HTMLDocument)txtSupportLink.getDocument()).getStyleSheet().addRule(bodyRule);
		txtSupportLink.setText("<html><a href=\"mailto:support@gateway-vendor.example\">support@gateway-vendor.example</a></html>"); //$NON-NLS-1$
		// The HTML kit only follows links in a non-editable pane, so this is what lets the
		// hyperlink listener receive clicks.
		txtSupportLink.setEditable(false);
		contentPanel.add(txtSupportLink, "cell 1 1"); //$NON-NLS-1$
		
		JLabel lblTelephone = new JLabel("Telephone:"); //$NON-NLS-1$
		contentPanel.add(lblTelephone, "cell 0 2"); //$NON-NLS-1$
		
		JLabel lblTelephoneNumber = new JLabel("1-555-010-0199"); //$NON-NLS-1$
		contentPanel.add(lblTelephoneNumber, "cell 1 2"); //$NON-NLS-1$
		
		// Hours and time zone sit in the value column with no label, continuing under the
		// telephone entry.
		JLabel lblHours = new JLabel("8:00 AM to 5:00 PM"); //$NON-NLS-1$
		contentPanel.add(lblHours, "cell 1 3"); //$NON-NLS-1$
		
		JLabel lblTimeZone = new JLabel("UTC-7 (Mountain)"); //$NON-NLS-1$
		contentPanel.add(lblTimeZone, "cell 1 4"); //$NON-NLS-1$
		
		JLabel lblWebsite = new JLabel("Website:"); //$NON-NLS-1$
		contentPanel.add(lblWebsite, "cell 0 5"); //$NON-NLS-1$
		final JTextPane txtWebsiteLink = new JTextPane();
		txtWebsiteLink.addHyperlinkListener(new HyperlinkListener() {
		    public void hyperlinkUpdate(HyperlinkEvent event) {
		        HyperlinkEvent.EventType type = event.getEventType();
		        try{
		        final URI uri = event.getURL().toURI();
		        if (type != HyperlinkEvent.EventType.ACTIVATED)
		        	return;
		        Desktop desktop = Desktop.getDesktop();
		        desktop.browse(uri);
		        } catch (Exception e) {
		        	GatewayUI.statusBar.setText("Can't start the default browser");
		        }
		    }
		});
		txtWebsiteLink.setBorder(null);
		txtWebsiteLink.setContentType("text/html"); //$NON-NLS-1$
		((HTMLDocument)txtWebsiteLink.getDocument()).getStyleSheet().addRule(bodyRule);
		txtWebsiteLink.setText("<html><a href=\"http://gateway-vendor.example\">gateway-vendor.example</a></html>"); //$NON-NLS-1$
		txtWebsiteLink.setEditable(false);
		contentPanel.add(txtWebsiteLink, "cell 1 5"); //$NON-NLS-1$
		pack();
	}		
}
