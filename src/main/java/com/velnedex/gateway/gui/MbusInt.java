/*
 * Global Modbus settings kept in static fields, shared by any code using this class.
 */
package com.velnedex.gateway.gui;

import java.util.Arrays;

// Modbus global settings
public class MbusInt {

  // Array of module ID's
  public static int[] modId = new int[8];

  // Array of module types
  public static int[] modType = new int[8];

  public static boolean gblSlave;

  public static boolean gblRtuEnable;

  public static int gblRtuId;

  public static int multiPos;

  public static boolean ioAlarmEnable;

  /**
   * Every module ID becomes 1 and every module type 0; all flags are cleared.
   */
  public static void setToDefault() {
    Arrays.fill(modId, 1);
    Arrays.fill(modType, 0);
    gblSlave = false;
    gblRtuEnable = false;
    gblRtuId = 1;
    multiPos = 0;
    ioAlarmEnable = false;
  }

}
