/*
 * Holds one row of a mode summary and formats its cells as text. compareTo sorts by source port,
 * then mode text, then IP with entries lacking one first, then destination port, then count;
 * getDst and getCount pick their text by mode.
 */
package com.velnedex.gateway.gui;

public class SummaryEntry implements Comparable<Object> {
	private int src;
	private int dst;
	private int count;
	private String mode;
	private String ip;
	
	public SummaryEntry(int src, int dst, String ip, int count, String mode) {
		this.src = src;
		this.dst = dst;
		this.count = count;
		this.mode = mode;
		this.ip = ip;
	}

	@Override
	public int compareTo(Object o) {
		// Any non-SummaryEntry argument throws ClassCastException here.
		SummaryEntry e = (SummaryEntry) o;
		
		if (this.src < (e.src)) return -1;
		if (this.src > (e.src)) return  1;

		// Equal source. Check mode.
		if (this.mode.compareTo(e.mode) != 0) {
			return this.mode.compareTo(e.mode);
		}
		
		// Equal modes.  Check for non-null IP value.
		if (this.ip != null && e.ip == null) return  1;
		if (this.ip == null && e.ip != null) return -1;
		if (this.ip != null && e.ip != null) return this.ip.compareTo(e.ip);
		
		// No IP in either entry.  Compare ports.
		if (this.dst < (e.dst)) return -1;
		if (this.dst > (e.dst)) return  1;
		
		// Equal ports.  Check instance count.
		if (count < e.count) return -1;
		if (count > e.count) return  1;
		
		return 0;
		
	}
	
	public String getMode() {
		return this.mode;
	}
	
	public int getSrcPort() {
		return src;
	}
	
	public String getSrc() {
		return String.format("COM%d", src);
	}
	
	public String getDst() {
		// Order matters: "Splitter Mode/Serial" matches here before the startsWith("Splitter
		// Mode") branch, so dst 3 prints as COM3 rather than 3.
		if (mode.equals("Connect") || mode.equals("Serial Mux") || mode.equals("Splitter Mode/Serial")) {
			return String.format("COM%d", this.dst);
	    }
		else if (mode.equals("Modbus Serial Slave")) {
			// Not used.
			return "";
		}
		else if (mode.equals("Virtual Serial Server") || mode.startsWith("IP Mux") || mode.startsWith("Splitter Mode")) {
			return String.format("%d", this.dst);
		}
		
		// Every other mode prints the IP text, a colon and the port.
		return (this.ip.toString() + String.format(":%d", this.dst));
	}
	
	public String getCount() {
		if (mode.startsWith("IP Mux")) {
			return String.format("%d", count);
		}
		
		return "";
	}
}
