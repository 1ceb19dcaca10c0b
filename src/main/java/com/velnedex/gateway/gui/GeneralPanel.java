/*
 * Presents the general settings in three titled groups (site info, power options, security) and
 * copies them to and from the static fields of General. set() loads the site text, password and
 * four check boxes from General, and get() stores them back without further checks. A document
 * filter holds the site info field to 40 characters, and showing the panel points GatewayUI.help
 * at the general help page.
 */
package com.velnedex.gateway.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GeneralPanel extends JPanel {

	private static final Logger	logger				= LogManager.getLogger(GeneralPanel.class);
	private static final long	serialVersionUID	= 3283282139272892233L;
	private JTextField			siteInfo;
	private JLabel				lblPassword;
	private JPasswordField		password;
	public final String			cardName			= "General";
	private JCheckBox			disableTelnet;
	private JPanel				securityPanel;
	private JPanel				siteInfoPanel;
	private JPanel				powerOptionsPanel;
	private JCheckBox			disableRs485;
	private JCheckBox			disableIoBus;
	private JCheckBox			disableEth;

	public GeneralPanel() {
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(final ComponentEvent e) {
				GatewayUI.help = "general.html";
			}
		});
		setLayout(new MigLayout());

		siteInfoPanel = new JPanel();
		siteInfoPanel.setToolTipText("<html>\r\n" + "Used to describe where the device is installed.</html>");
		siteInfoPanel.setBorder(new TitledBorder(null, "Site Info", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(siteInfoPanel, "cell 0 0,grow");
		siteInfoPanel.setLayout(new MigLayout());

		siteInfo = new JTextField(40);
		// The cast holds because a JTextField built this way uses a PlainDocument, which accepts a
		// DocumentFilter.
		final PlainDocument siteInfoDocument = (PlainDocument)siteInfo.getDocument();
		siteInfoDocument.setDocumentFilter(new DocumentFilter() {
			@Override
			public void replace(final DocumentFilter.FilterBypass filterBypass, final int offset, final int length, final String text, final AttributeSet attrs)
			        throws BadLocationException {
				// The limit counts the text that remains after the replaced part is taken out.
				final String string = filterBypass.getDocument().getText(0, filterBypass.getDocument().getLength() - length) + text;
				// Example: with 38 characters present, selecting 5 and typing 3 gives 33 + 3 = 36,
				// which passes. Typing 3 with nothing selected gives 41, and the whole edit is
				// dropped, not cut short. setText in set() goes through this replace too, so
				// stored text over 40 characters leaves the field unchanged.
				if (string.length() <= 40) {
					super.replace(filterBypass, offset, length, text, attrs);
				}
			}
		});
		siteInfoPanel.add(siteInfo, "cell 0 0,growx");

		powerOptionsPanel = new JPanel();
		powerOptionsPanel.setBorder(new TitledBorder(null, "Power Options", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Spans one column and two rows, so the power options sit beside both the site info and
		// security groups.
		add(powerOptionsPanel, "cell 1 0 1 2,grow");
		powerOptionsPanel.setLayout(new MigLayout());

		disableRs485 = new JCheckBox("Disable RS-485");
		disableRs485.setToolTipText("<html>" + "If checked the RS-485 interface will be powered off." + "</html>");
		// These cell constraints belong to the group's own MigLayout, not the outer one.
		powerOptionsPanel.add(disableRs485, "cell 1 0");

		disableIoBus = new JCheckBox("Disable I/O Bus");
		disableIoBus.setToolTipText("<html>" + "If checked the I/O bus  interface will be powered off." + "</html>");
		powerOptionsPanel.add(disableIoBus, "cell 1 1");

		disableEth = new JCheckBox("Disable All Ethernet");
		disableEth.setToolTipText("<html>\r\n" + "If checked the ethernet interface will be powered off.<br>\r\n"
		        + "<br>\r\n"
		        + "The ethernet interface will be unavailable in the attached<br>\r\n"
		        + "device AFTER the config with this flag set is written<br>\r\n"
		        + "to the device.<br>\r\n"
		        + "<br>\r\n"
		        + "You can therefore set the flag then download the config<br>\r\n"
		        + "with ethernet.  But after that you will need to use the serial<br>\r\n"
		        + "connection to re-enable ethernet access to the device." + "</html>");
		powerOptionsPanel.add(disableEth, "cell 1 2");

		securityPanel = new JPanel();
		securityPanel.setBorder(new TitledBorder(null, "Security", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(securityPanel, "cell 0 1,growx");
		securityPanel.setLayout(new MigLayout());

		lblPassword = new JLabel("Password");
		securityPanel.add(lblPassword, "cell 0 0");
		lblPassword.setToolTipText("<html>\r\n" + "Used when connecting to the device using the ethernet." + "</html>");

		password = new JPasswordField(10);
		// Shares cell 0 0 with the label, so MigLayout places the two side by side in that cell.
		securityPanel.add(password, "cell 0 0,growx");
		// Each typed character is shown as an asterisk.
		password.setEchoChar('*');

		disableTelnet = new JCheckBox("Disable GUI Ethernet");
		disableTelnet.setToolTipText("<html>" + "If checked the IP100 GUI will not be able to configure<br>\r\n"
		        + "the device using the ethernet.<br>\r\n"
		        + "<br>\r\n"
		        + "The GUI ethernet interface will be unavailable in the attached<br>\r\n"
		        + "device AFTER the config with this flag set is written<br>\r\n"
		        + "to the device.<br>\r\n"
		        + "<br>\r\n"
		        + "You can therefore set the flag then download the config<br>\r\n"
		        + "with ethernet.  But after that you will need to use the serial<br>\r\n"
		        + "connection to re-enable configuration by ethernet." + "</html>");
		securityPanel.add(disableTelnet, "cell 0 1");
	}

	public void set() {
		siteInfo.setText(General.siteInfo);
		password.setText(General.password);
		disableTelnet.setSelected(General.disableTelnet);
		disableRs485.setSelected(General.disableRs485);
		disableIoBus.setSelected(General.disableIoBus);
		disableEth.setSelected(General.disableEth);
	}

	public void get() {
		General.siteInfo = siteInfo.getText();
		// getPassword returns a char array, which is copied into a new String for General.
		General.password = new String(password.getPassword());
		General.disableTelnet = disableTelnet.isSelected();
		General.disableRs485 = disableRs485.isSelected();
		General.disableIoBus = disableIoBus.isSelected();
		General.disableEth = disableEth.isSelected();
	}
}
