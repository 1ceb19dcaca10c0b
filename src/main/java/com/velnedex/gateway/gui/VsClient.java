package com.velnedex.gateway.gui;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Static configuration for three Virtual Serial Client groups, indexed 0 to 2.
 */
public class VsClient {
	public static boolean enable[] = new boolean[3];
	public static InetAddress ipAddress[] = new InetAddress[3];
	public static int ethPort[] = new int[3];
	public static int comPort[] = new int[3];
	
	public static void setToDefault(){
		Arrays.fill(enable, false);
		// A literal address is parsed without a DNS lookup.
		try{
			for(int i=0; i<3;i++)
				ipAddress[i] = InetAddress.getByName("0.0.0.0"); //$NON-NLS-1$
		}
		catch (UnknownHostException e){}
		Arrays.fill(ethPort, 0);
		Arrays.fill(comPort, 0);
	}
	
    /** Get the configuration group index on the port 0 to 2.
     * @param port     port number.
     * @return group index or -1, if this is not a port of this type. */
    public static int getIndex(int port){
    	int i;
    	
    	// Disabled groups are skipped. If two enabled groups share a port, the lowest index wins.
    	for(i=0; i<3; i++){
    		if(enable[i] && (comPort[i] == port))
    			return i;
    	}
    	
    	return -1;
    }
    
    /** Check if this is a Virtual serial client port.
     * @param port     port number.
     * @return true, if this is a Virtual serial client port. */
    public static boolean isVsClient(int port){
       	// Gives the same answer as getIndex(port) != -1.
       	for(int i=0; i<3; i++){
    		if(enable[i] && (comPort[i] == port))
    			return true;
    	}
    	
    	return false;
    }    
}
