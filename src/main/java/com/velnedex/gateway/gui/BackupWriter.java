package com.velnedex.gateway.gui;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes a copy of config data to a timestamped backup file, first deleting the oldest
 * backups so that the backup limit is not exceeded.
 */
public class BackupWriter {
  private static final Logger logger = LogManager.getLogger(BackupWriter.class);

  public static void write() {
    // Falls back to 100 backups when the property is unset.
    int maxBackup = GatewayUI.props.getInt("maxbackup", 100);

    //
    // Wildcard filter to find all backup files.
    //
    File dir = new File("./backup");
    FileFilter fileFilter = new WildcardFileFilter("config_*.xml");


    // list out all the backup files matching the filter
    File[] files = dir.listFiles(fileFilter);
    // listFiles returns null when ./backup does not exist yet, so on the first run nothing is
    // pruned.
    if (files != null && files.length > 0) {
      //
      // Alphabetically sort the array so that the oldest file is at the front.
      //
      Arrays.sort(files);

      //
      // Delete the oldest backup files, until we have removed enough to be under the max.
      //
      for (int i = 0; i < ((files.length + 1) - maxBackup); i++) {
        // Deletes length + 1 - maxBackup files, leaving room for the one written below. With 100
        // files and max 100, one is deleted and the total is back at 100. A failed delete is
        // ignored.
        files[i].delete();
      }
    }

    try {
      String fileContent = Config.get();
      // Creates ./backup on first use.
      dir.mkdirs();

      // The yyyyMMddHHmmss stamp sorts alphabetically in time order, which the pruning sort relies
      // on. Two backups in the same second write to the same file.
      String filename = "config_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + ".xml";
      File file = new File(dir, filename);

      logger.trace("backup to " + file.getAbsolutePath());

      try (BufferedWriter fout = new BufferedWriter(new FileWriter(file))) {
        fout.write(fileContent);
      }
    } catch (IOException e) {
      // Failures go to the status bar and the log, not to the caller.
      StatusBar.set(1, "Exception while creating backup -- " + e.getMessage());
      logger.trace("Exception while creating backup", e);
    }
  }
}
