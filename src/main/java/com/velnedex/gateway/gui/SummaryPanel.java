/*
 * Shows every enabled port connection from the gateway's static configuration classes as a
 * read-only table inside a scroll pane. set() reads each mode's enable flags and port arrays,
 * turns them into SummaryEntry objects, sorts them and groups them under COM0 to COM4. It then
 * builds a fresh table and swaps it into the scroll pane, so set() must be called again to show
 * later configuration changes. Each time the panel is shown it stores its help page name in the
 * shared GatewayUI.help.
 */
package com.velnedex.gateway.gui;

import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import net.miginfocom.swing.MigLayout;

public class SummaryPanel extends JPanel{
    private static final long serialVersionUID = 1805121604425737190L;
    public final String cardName = "Connections";
    private JScrollPane scrollPane;
    private JTable table;
    
    /**Create the panel.*/
    public SummaryPanel(){
    	addComponentListener(new ComponentAdapter() {
    		public void componentShown(ComponentEvent e) {
    			GatewayUI.help = "connections.html"; //$NON-NLS-1$
            }
    	});
        setLayout(new MigLayout("", "[grow]", "[grow]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        scrollPane = new JScrollPane();
        add(scrollPane, "cell 0 0,grow"); //$NON-NLS-1$
    }

    public void set(){
    	int i;
    	ArrayList<SummaryEntry> entries = new ArrayList<SummaryEntry> ();
    	
    	// Both arrays are indexed by the stored protocol value, so ModbusIp.protocol and
    	// MbusBroadcast.protocol must hold 0 to 2.
    	String proto[] = {"IP Mux/via TCP", "IP Mux/via UDP", "IP Mux/TCP"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	String brdMode[] = {"Splitter Mode/via TCP", "Splitter Mode/via UDP", "Splitter Mode/TCP"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	
    	for(i=0; i<8; i++)
    		if(ModbusIp.enable[i])
    			entries.add(new SummaryEntry(ModbusIp.comPort[i], ModbusIp.ethPort[i], null, ModbusIp.count[i], proto[ModbusIp.protocol[i]]));
    	
    	for(i=0; i<3; i++)
    		if(VsServer.enable[i])
    			entries.add(new SummaryEntry(VsServer.comPort[i], VsServer.ethPort[i], null, 0, "Virtual Serial Server"));     //$NON-NLS-1$

    	for(i=0; i<3; i++)
    		if(VsClient.enable[i])
    			entries.add(new SummaryEntry(VsClient.comPort[i], VsClient.ethPort[i], VsClient.ipAddress[i].getHostAddress(), 0, "Virtual Serial Client"));     //$NON-NLS-1$

    	// Two-way links get one entry per direction, so each end point lists the link from its own
    	// side; Serial Mux and serial splitter mode below do the same.
    	if(Connect.enable){
    		entries.add(new SummaryEntry(Connect.srcPort, Connect.dstPort, null, 0, "Connect"));
    		entries.add(new SummaryEntry(Connect.dstPort, Connect.srcPort, null, 0, "Connect"));
    	}

    	for(i=0; i<3; i++)
    		if(SerialMux.enable[i]){
    			entries.add(new SummaryEntry(SerialMux.srcPort[i], SerialMux.dstPort[i], null, 0, "Serial Mux"));    		 //$NON-NLS-1$
    			entries.add(new SummaryEntry(SerialMux.dstPort[i], SerialMux.srcPort[i], null, 0, "Serial Mux"));    		 //$NON-NLS-1$
    		}

    	for(i=0; i<3; i++)
    		if(MbusSerSlave.enable[i])
    			entries.add(new SummaryEntry(MbusSerSlave.port[i], 0, null, 0, "Modbus Serial Slave"));    		 //$NON-NLS-1$

    	// Every enabled master slot shares the single SerialMaster.comPort as its end point, so up
    	// to 50 rows can fall under one COM port.
    	if(SerialMaster.comEnable)
    		for(i=0; i<50; i++)
    			if(SerialMaster.enable[i])
    				entries.add(new SummaryEntry(SerialMaster.comPort, SerialMaster.ethPort[i], SerialMaster.ipAddress[i].getHostAddress(), 0, "Serial Master"));    		 //$NON-NLS-1$
    	
    	if(MbusBroadcast.enableEth)
    		for(i=0; i<5; i++)
    			if(MbusBroadcast.enable[i])
    				entries.add(new SummaryEntry(MbusBroadcast.dstPort[i], MbusBroadcast.ethPort, null, 0, brdMode[MbusBroadcast.protocol]));
    	
    	if(MbusBroadcast.enableSer)
    		for(i=0; i<5; i++)
    			if(MbusBroadcast.enable[i]){
    				entries.add(new SummaryEntry(MbusBroadcast.dstPort[i], MbusBroadcast.srcPort, null, 0, "Splitter Mode/Serial"));    				 //$NON-NLS-1$
    				entries.add(new SummaryEntry(MbusBroadcast.srcPort, MbusBroadcast.dstPort[i], null, 0, "Splitter Mode/Serial"));    				 //$NON-NLS-1$
    			}
    	
    	Vector<String> columns = new Vector<String>();
    	Vector<Vector<String>> rows = new Vector<Vector<String>>();
    	
    	columns.addElement("End Point"); //$NON-NLS-1$
    	columns.addElement("Mode"); //$NON-NLS-1$
    	columns.addElement("Other End Point"); //$NON-NLS-1$
    	columns.addElement("Count"); //$NON-NLS-1$

    	// The walk below assumes this order puts entries with the same source port next to each
    	// other, in ascending port order.
    	Collections.sort(entries);
    	
    	// i walks the sorted entries once while j steps through COM0 to COM4; e.g. source ports
    	// [0, 0, 2] give COM0 with two rows, then COM1, one COM2 row, COM3 and COM4, six rows in
    	// all.
    	i = 0;
    	for(int j=0; j<5;j++){
    		// A port with no entry still gets a row showing its name and a blank mode;
    		// DefaultTableModel pads these two-element rows out to the four columns.
    		if((i == entries.size()) || (entries.get(i).getSrcPort() != j)){
    			Vector<String> row = new Vector<String>();
    	    	row.addElement(String.format("COM%d", j)); //$NON-NLS-1$
    	    	row.addElement(""); //$NON-NLS-1$
    	    	rows.addElement(row);
    			continue;
    		}
    		
			Vector<String> row = new Vector<String>();
	    	row.addElement(entries.get(i).getSrc());
	    	row.addElement(entries.get(i).getMode());
	    	row.addElement(entries.get(i).getDst());
	    	row.addElement(entries.get(i++).getCount());
	    	
	    	rows.addElement(row);
	    	
    		// Further entries for the same port leave the End Point cell blank, so the port name
    		// appears only once per group.
    		while((i != entries.size()) && (entries.get(i).getSrcPort() == j)){
    			row = new Vector<String>();
    	    	row.addElement(""); //$NON-NLS-1$
    	    	row.addElement(entries.get(i).getMode());
    	    	row.addElement(entries.get(i).getDst());
    	    	row.addElement(entries.get(i++).getCount());
    	    	rows.addElement(row);
    		}
    	}
    	
    	// Indexed by model column, so this order must match the columns vector.
    	String[] columnToolTips = new String[]{
    			"Port identifier of an end point.  A COM port.", //$NON-NLS-1$
    			"Type of connection.", //$NON-NLS-1$
    			"Port identifier of the other end point.  A COM port or an IP port.", //$NON-NLS-1$
    			"Number of connections if the mode is Modbus IP.  Blank othewise." //$NON-NLS-1$
    	};

        SummaryTableModel model = new SummaryTableModel(rows, columns);
		
        table = new JTable(model) {
        	private static final long serialVersionUID = 5602408723978356823L;
        	protected JTableHeader createDefaultTableHeader() {
        		return new JTableHeader(columnModel) {
        			private static final long serialVersionUID = -9112367221526967437L;
					public String getToolTipText(MouseEvent e) {
        				Point p = e.getPoint();
        				// Maps the hovered view column back to its model index, so each tooltip
        				// stays with its column after the user drags columns into a new order.
        				int index = columnModel.getColumnIndexAtX(p.x);
        				int realIndex = columnModel.getColumn(index).getModelIndex();
        				return columnToolTips[realIndex];
        			}
        		};}};
        
        // Sizes rows from the renderer's preferred height for cell (0, 0); that cell always exists
        // because the loop above always adds five COM rows.
        table.setRowHeight(table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getPreferredSize().height);
        scrollPane.setViewportView(table);
    }

	/**
	 * Keeps the DefaultTableModel behaviour but refuses every edit, making the summary read-only.
	 */
	class SummaryTableModel extends DefaultTableModel {
		private static final long serialVersionUID = -4529383050264360972L;

		public SummaryTableModel(Vector<Vector<String>> rows, Vector<String> columns){
            super(rows, columns);
		}
	
		public boolean isCellEditable(int rowIndex, int mColIndex) {
			return false;
		}
	}
}
