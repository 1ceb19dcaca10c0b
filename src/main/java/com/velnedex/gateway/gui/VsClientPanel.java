/*
 * Edits the three Virtual Serial Client slots held in VsClient's static arrays, one row per slot
 * with an enable box, an IP address field, an IP port spinner and a COM port spinner. set() copies
 * the stored values into the widgets and get() copies the widgets back, so callers load with set()
 * before editing and save with get(). IP fields are checked when they lose focus, and again in
 * get(), by constructing an IpAddress; its exception message goes to StatusBar.set(1, ...).
 * Showing the panel stores its help page name in GatewayUI.help.
 */
package com.velnedex.gateway.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.InetAddress;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class VsClientPanel extends JPanel {
    private static final long serialVersionUID = -8855957205605230483L;
    public final String cardName = "Virtual Serial Client";   //$NON-NLS-1$
	private JCheckBox enable_1;
    private JSpinner ethPort_1;
    private JSpinner comPort_1;
	private JLabel lblEthPort;
	private JLabel lblComPort;
	private JLabel lblIpAddress;
	private JCheckBox enable_2;
	private JCheckBox enable_3;
    private JSpinner comPort_2;
    private JSpinner comPort_3;
    private JSpinner ethPort_2;
    private JSpinner ethPort_3;
    private JTextField ipAddr_1;
	private JTextField ipAddr_2;
	private JTextField ipAddr_3;

    /** Create the panel. */
	public VsClientPanel() {
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				GatewayUI.help = "vclient.html"; //$NON-NLS-1$
				}
			});
		setLayout(new MigLayout());
		
		// Column 0 holds the enable boxes, so the headings start at column 1 above their fields.
		lblIpAddress = new JLabel("IP Address"); //$NON-NLS-1$
		lblIpAddress.setToolTipText("<html>\r\nIP address of the client port.  Must be x.x.x.x where<br>\r\neach x is in the range 0 to 255.\r\n</html>"); //$NON-NLS-1$
		add(lblIpAddress, "cell 1 0"); //$NON-NLS-1$
		
		lblEthPort = new JLabel("IP Port");   //$NON-NLS-1$
		lblEthPort.setToolTipText("<html>\r\nIP port number.  It is best to use 1024 and above<br>\r\nsince lower numbers are well-known ports.\r\n</html>"); //$NON-NLS-1$
		add(lblEthPort, "cell 2 0"); //$NON-NLS-1$
		
		lblComPort = new JLabel("Com Port");   //$NON-NLS-1$
		lblComPort.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>"); //$NON-NLS-1$
		add(lblComPort, "cell 3 0");  //$NON-NLS-1$
		
		enable_1 = new JCheckBox(""); //$NON-NLS-1$
		add(enable_1, "cell 0 1"); //$NON-NLS-1$
				
		ipAddr_1 = new JTextField(10);
		ipAddr_1.addFocusListener(new FocusAdapter() {
    		// Only reports the error; the text is left in place and nothing is stored until get().
    		public void focusLost(FocusEvent event){
    		    try{new IpAddress(ipAddr_1.getText());}
                catch(Exception e){
    	    		StatusBar.set(1, e.getMessage());
                }
    		}
    	});
		add(ipAddr_1, "cell 1 1"); //$NON-NLS-1$
		
        ethPort_1 = new JSpinner();
        // Spinners limit IP ports to 0 to 65535 and COM ports to 0 to 4, the same COM0 to COM4
        // range that the summary table lists.
        ethPort_1.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        
        add(ethPort_1, "cell 2 1");    //$NON-NLS-1$
        
        comPort_1 = new JSpinner();
        comPort_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        
        add(comPort_1, "cell 3 1"); //$NON-NLS-1$
        
		enable_2 = new JCheckBox(""); //$NON-NLS-1$
		add(enable_2, "cell 0 2"); //$NON-NLS-1$
				
		ipAddr_2 = new JTextField(10);
		ipAddr_2.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent event){
    		    try{new IpAddress(ipAddr_2.getText());}
                catch(Exception e){
    	    		StatusBar.set(1, e.getMessage());
                }
    		}
    	});
		add(ipAddr_2, "cell 1 2"); //$NON-NLS-1$
		
        ethPort_2 = new JSpinner();
        ethPort_2.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        
        add(ethPort_2, "cell 2 2");    //$NON-NLS-1$
        
        comPort_2 = new JSpinner();
        comPort_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        
        add(comPort_2, "cell 3 2"); //$NON-NLS-1$
		
        enable_3 = new JCheckBox(""); //$NON-NLS-1$
		add(enable_3, "cell 0 3"); //$NON-NLS-1$
				
		ipAddr_3 = new JTextField(10);
		ipAddr_3.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent event){
    		    try{new IpAddress(ipAddr_3.getText());}
                catch(Exception e){
    	    		StatusBar.set(1, e.getMessage());
                }
    		}
    	});
		add(ipAddr_3, "cell 1 3"); //$NON-NLS-1$
		
        ethPort_3 = new JSpinner();
        ethPort_3.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        
        add(ethPort_3, "cell 2 3");    //$NON-NLS-1$
        
        comPort_3 = new JSpinner();
        comPort_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        
        add(comPort_3, "cell 3 3"); //$NON-NLS-1$
	}
    /**
     * Expects every VsClient.ipAddress entry to be non-null, e.g. after VsClient.setToDefault(),
     * which shows as 0.0.0.0.
     */
    public void set(){
    	enable_1.setSelected(VsClient.enable[0]);
    	enable_2.setSelected(VsClient.enable[1]);
    	enable_3.setSelected(VsClient.enable[2]);
    	
    	ipAddr_1.setText(VsClient.ipAddress[0].getHostAddress());
    	ipAddr_2.setText(VsClient.ipAddress[1].getHostAddress());
    	ipAddr_3.setText(VsClient.ipAddress[2].getHostAddress());
    	
    	ethPort_1.setValue(VsClient.ethPort[0]);
    	ethPort_2.setValue(VsClient.ethPort[1]);
    	ethPort_3.setValue(VsClient.ethPort[2]);
    	
    	comPort_1.setValue(VsClient.comPort[0]);
    	comPort_2.setValue(VsClient.comPort[1]);
    	comPort_3.setValue(VsClient.comPort[2]);
    }

    public void get(){
    	// Enable flags are stored first and unconditionally, so they update even when an address
    	// below fails.
    	VsClient.enable[0] = enable_1.isSelected();
    	VsClient.enable[1] = enable_2.isSelected();
    	VsClient.enable[2] = enable_3.isSelected();
    	
    	// All three addresses share one try, so a bad field stops the remaining ones from being
    	// stored: if slot 2 fails, slot 1 keeps its new address while slots 2 and 3 keep their
    	// previous ones.
    	try{
    		new IpAddress(ipAddr_1.getText());
    		VsClient.ipAddress[0] = InetAddress.getByName(ipAddr_1.getText());
    		new IpAddress(ipAddr_2.getText());
    		VsClient.ipAddress[1] = InetAddress.getByName(ipAddr_2.getText());
    		new IpAddress(ipAddr_3.getText());
    		VsClient.ipAddress[2] = InetAddress.getByName(ipAddr_3.getText());
    	}
        catch(Exception e){
    		StatusBar.set(1, e.getMessage());
        }
    	
    	// commitEdit pushes text typed into a spinner but not yet committed into its model, so
    	// getValue below sees it; on a ParseException the remaining spinners are not committed and
    	// keep their last valid values.
    	try {
        	ethPort_1.commitEdit();
        	ethPort_2.commitEdit();
        	ethPort_3.commitEdit();
        	comPort_1.commitEdit();
        	comPort_2.commitEdit();
        	comPort_3.commitEdit();
    	} catch (ParseException e) {}

    	// The spinner models hold Integer values, so these casts unbox without conversion.
    	VsClient.ethPort[0] = (int)ethPort_1.getValue();
    	VsClient.ethPort[1] = (int)ethPort_2.getValue();
    	VsClient.ethPort[2] = (int)ethPort_3.getValue();
    	
    	VsClient.comPort[0] = (int)comPort_1.getValue();
    	VsClient.comPort[1] = (int)comPort_2.getValue();
    	VsClient.comPort[2] = (int)comPort_3.getValue();
    }
}
