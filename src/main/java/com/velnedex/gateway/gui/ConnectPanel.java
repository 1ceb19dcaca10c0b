/*
 * Swing panel that edits the static Connect settings. set() copies Connect into the check box and
 * spinners, and get() copies them back. Hiding the panel runs get() and Connect.validate(), so
 * edits are stored whenever the user leaves it. Showing the panel points the help at connect.html.
 */
package com.velnedex.gateway.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectPanel extends JPanel {
	private static final long serialVersionUID = 2979026376591553705L;
	@SuppressWarnings("unused")
	private static final Logger logger = 
			LogManager.getLogger(ConnectPanel.class);
	
	public final String cardName = "Connect";
	
	private JCheckBox enable;
	private JSpinner srcPort;
	private JSpinner dstPort;
	
	private JLabel lblSrc;
	private JLabel lblDst;
	
	public ConnectPanel() {
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent arg0) {
				get();
				// The result is ignored; a failed check only posts a status bar message.
				Connect.validate();
			}
			
			@Override
			public void componentShown(ComponentEvent e) {
				GatewayUI.help = "connect.html";
			}
		});
		
		setLayout(new MigLayout());
		
		lblSrc = new JLabel("Src Port");
		lblSrc.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>");
		add(lblSrc, "cell 1 0");
		
		lblDst = new JLabel("Dst Port");
		lblDst.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>");
		add(lblDst, "cell 2 0");
		
		enable = new JCheckBox("");
		add(enable, "cell 0 1");

		srcPort = new JSpinner();
		// Spinner range 0 to 4 in steps of 1, matching the tooltips.
		srcPort.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(srcPort, "cell 1 1");
		
		dstPort = new JSpinner();
		dstPort.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		add(dstPort, "cell 2 1");
	}
	
	public void set() {
		enable.setSelected(Connect.enable);
		srcPort.setValue(Connect.srcPort);
		dstPort.setValue(Connect.dstPort);
	}
	
	public void get() {
		Connect.enable = enable.isSelected();
		
		try {
			// commitEdit pushes typed but uncommitted text into the model. On a ParseException the
			// last valid value is kept, and a failure on srcPort also skips committing dstPort.
			srcPort.commitEdit();
			dstPort.commitEdit();
		}
		catch(ParseException e) {}
		
		Connect.srcPort = (Integer)srcPort.getValue();
		Connect.dstPort = (Integer)dstPort.getValue();
	}
}
