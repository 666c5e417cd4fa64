/*
 * Offers two static helpers. unZip extracts a zip file under a root folder, writing each file with
 * a .tmp suffix and skipping entries whose resolved path leaves the root. getModel runs cat
 * /proc/cpuinfo and returns the value on the first line starting with Hardware. Both print any
 * caught IOException and report failure through the return value: false from unZip, null from
 * getModel.
 */
package com.talsavia.ptsdk.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

  private static final String TMP = ".tmp";
  
  /**
   * Every entry is written with a .tmp suffix, e.g. "a/b.png" becomes root + "a/b.png.tmp". The
   * final name is not produced here. Returns false when the zip cannot be read or an entry cannot be
   * written.
   */
  public static boolean unZip(String zipfile, String unzipRootFolder) {
    // The slash lets entry names be joined by plain concatenation; a null folder throws here.
    if (!unzipRootFolder.endsWith("/")) {
      unzipRootFolder = unzipRootFolder + "/";
    }
    String unzipfile = null;
    byte[] buff = new byte[4096];
    ZipInputStream zipInStream = null;
    try {
      zipInStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
      // The canonical root, ending in the separator, is the prefix every output file must keep.
      // The trailing separator stops /data/out2 from passing a check against /data/out.
      String rootPath = new File(unzipRootFolder).getCanonicalPath();
      if (!rootPath.endsWith(File.separator)) {
        rootPath = rootPath + File.separator;
      }
      ZipEntry theEntry = null;
      while ((theEntry = zipInStream.getNextEntry()) != null) {
        unzipfile = unzipRootFolder + theEntry.getName() + TMP;
        File file = new File(unzipfile);
        // Entries such as ../x resolve outside the root and are skipped without being written.
        if (!file.getCanonicalPath().startsWith(rootPath)) {
          zipInStream.closeEntry();
          continue;
        }
        if (!theEntry.isDirectory()) {
          File tmpDirFile = file.getParentFile();
          // Parent folders are created here because a zip need not list directory entries before
          // the files inside them.
          if (!tmpDirFile.exists()) {
            tmpDirFile.mkdirs();
          }
          FileOutputStream fileOutStream = new FileOutputStream(file);
          
          int byteRead = -1;
          try {
            // read returns -1 at the end of the current entry, which ends the copy.
            while ((byteRead = zipInStream.read(buff)) > 0) {
              fileOutStream.write(buff, 0, byteRead);
            }
          } finally {
            fileOutStream.close();
          }
        } else {
          file.mkdirs();
        }
        zipInStream.closeEntry();
      }
      // Returns true even when some entries were skipped by the root check.
      return true;
    } catch (IOException e1) {
      e1.printStackTrace();
      // Files written before the failure are left in place.
      return false;
    } finally {
      if (zipInStream != null) {
        try {
          zipInStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * 获取设备的MODEL
   * @return
   */
  public static String getModel() {
    String r = "cat /proc/cpuinfo";
    Process process = null;
    try {
      process = Runtime.getRuntime().exec(r);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    final InputStreamReader ir = new InputStreamReader(process.getInputStream());
    final LineNumberReader input = new LineNumberReader(ir);
    while (true) {
      String mModel = null;
      String buff = null;
      try {
        buff = input.readLine();
      } catch (IOException e) {
        e.printStackTrace();
      }
      // end of output, or a failed read, without a "Hardware" line
      if (buff == null) {
        try {
          input.close();
          ir.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        // The process is destroyed on both exit paths, after its readers are closed.
        process.destroy();
        return null;
      }
      // Blank lines are skipped.
      if (buff.isEmpty()) {
        continue;
      }
      if (buff.startsWith("Hardware")) {
        // Takes the text after the first colon and trims it, so "Hardware : abc" gives "abc". With
        // no colon, indexOf returns -1, and the whole line is returned trimmed.
        mModel = buff.substring(buff.indexOf(":") + 1, buff.length()).trim();
        try {
          input.close();
          ir.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        process.destroy();
        return mModel;
      }
    }
  }
  
}
