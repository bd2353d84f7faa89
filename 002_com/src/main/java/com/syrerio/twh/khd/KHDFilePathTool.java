/*
 * Builds platform-specific directory and file names under a caller-supplied home directory,
 * choosing the layout from the operating system name that is read once when the class loads. Most
 * path builders branch on isWindows and isUnix, and on a system matching neither they return the
 * bare home directory or an empty name.
 */
package com.syrerio.twh.khd;

import candle.kjr.trace.Unit;

import java.io.File;

public class KHDFilePathTool {

  public static final boolean IS_TRACING = true;

  private static Unit unit = null;

  private static String osName;

  static {
    if (IS_TRACING)
      unit = new Unit("KSYFilePathTool", "com.syrerio.twh.khd",
                      "Revision: 1.0");

    // Lowercased once here so the substring checks below ignore case, e.g. "Linux" becomes
    // "linux".
    osName = System.getProperty("os.name").toLowerCase();
  }

  public static boolean isUnix() {
    // Any name containing one of these tokens counts as Unix, and a name can match neither this
    // nor isWindows.
    if (osName.indexOf("aix") != -1 ||
        osName.indexOf("hp-ux") != -1 ||
        osName.indexOf("unix") != -1 ||
        osName.indexOf("linux") != -1 ||
        osName.indexOf("mpe/ix") != -1 ||
        osName.indexOf("freebsd") != -1 ||
        osName.indexOf("irix") != -1 ||
        osName.indexOf("solaris") != -1 ||
        osName.indexOf("sunos") != -1) {
      return true;
    }
    else {
      return false;
    }
  } 

  public static boolean isWindows() {
    if (osName.indexOf("windows") != -1) {
      return true;
    }
    else {
      return false;
    }
  }

  public static String getAtrFileDir(String homeDir, String manufacture) {
    String baseDir = "";
    // The result comes solely from a system property and is null when that property is unset.
    baseDir = System.getProperty("ibm.tdw.attrDir");
  
    return baseDir;
  }

  public static String getHdrFileDir(String homeDir, String manufacture) {
    String baseDir = "";
    if (isWindows()) {
      baseDir = File.separator
                + "tmaitm6" + File.separator
                + "logs" + File.separator;
    }
    else if(isUnix()) {
      baseDir = File.separator
                + "logs" + File.separator;
    }

    // With homeDir "/opt/h" on Linux this gives "/opt/h/logs/"; on an unrecognised system homeDir
    // comes back unchanged.
    baseDir = homeDir + baseDir;
    return baseDir;  
  }

  public static String getLogFileDir(String homeDir, String manufacture) {
    String baseDir = "";
    baseDir = getLogFileDir(homeDir);
    return baseDir;
  }

  public static String getLogFileDir(String homeDir) {
    String baseDir = "";
    if (isWindows()) {
      baseDir = File.separator
                + "logs" + File.separator; 
    }

    if (isUnix()) {
      baseDir = File.separator
                + "logs" + File.separator;
    }

    baseDir = homeDir + baseDir;

    // Returns null when the directory can neither be created nor found.
    File file = new File(baseDir);
    // mkdirs returns false when the directory already exists, so the exists check keeps an
    // existing directory from being reported as null.
    boolean tr = file.mkdirs();
    if (tr==false && file.exists()==false)
      baseDir = null;

    return baseDir;
  }

  public static String getEnvFileDir(String homeDir, String manufacture) {
    String baseDir = "";
    if (isWindows()) {
      baseDir = File.separator
                + "tmaitm6" + File.separator;
    }
    else if (isUnix()) {
      baseDir = File.separator
                + "config" + File.separator;
    }

    baseDir = homeDir + baseDir;
    return baseDir;
  }


  public static String getEnvFileName(String productCode) {
    String fileName = "";
    if (isWindows()) {
      productCode = productCode.toUpperCase();
      fileName = productCode + "ENV";
    }
    else if(isUnix()) {
      productCode = productCode.toLowerCase();
      // Only one leading k is removed, so "KUX" gives "ux.config"; on Windows "ux" gives "UXENV".
      int index = productCode.indexOf("k");
      if (index == 0) {
        productCode = productCode.substring((index+1));
      }
  
      fileName = productCode + ".config";
    }

    return fileName;
  }
}
