package com.velnedex.gateway.gui;

import java.util.Arrays;

/**
 * Static configuration for three Virtual Serial Server groups, indexed 0 to 2.
 */
public class VsServer {
	public static boolean enable[] = new boolean[3];
	public static int ethPort[] = new int[3];
	public static int comPort[] = new int[3];
	
	public static void setToDefault(){
		Arrays.fill(enable, false);
		Arrays.fill(ethPort, 0);
		Arrays.fill(comPort, 0);
	}

    /** Get the configuration group index on the port 0 to 2.
     * @param port     port number.
     * @return group index or -1, if this is not a port of this type. */
    public static int getIndex(int port){
    	int i;
    	
    	// Disabled groups are ignored even when the port matches. The lowest enabled index wins.
    	for(i=0; i<3; i++){
    		if(enable[i] && (comPort[i] == port))
    			return i;
    	}
    	
    	return -1;
    }
    
    /** Check if this is a Virtual serial server port.
     * @param port     port number.
     * @return true, if this is a Virtual serial server port. */
    public static boolean isVsServer(int port){
      	// Gives the same answer as getIndex(port) != -1.
      	for(int i=0; i<3; i++){
      		if(enable[i] && (comPort[i] == port))
      			return true;
      	}
      	
      	return false;
      }
}
