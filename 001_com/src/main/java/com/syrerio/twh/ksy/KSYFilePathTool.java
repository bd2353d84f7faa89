package com.syrerio.twh.ksy;

import candle.kjr.trace.Unit;

import com.syrerio.twh.cdw.CDWFilePathTool;

import java.io.File;

/**
 * Utilities for file paths and directories.
 */
public class  KSYFilePathTool extends CDWFilePathTool {

    private static String COPYRIGHT = "\n\n" +
        "Licensed Materials - Property of Example Corp\n" +
        "Example Data Warehouse, v 2.1.0\n" +
        "(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n"   +
        "Example Corp.\n\n";

    private static Unit unit = null;
    private static String osName = System.getProperty("os.name").toLowerCase();

     static {
         unit = new Unit ("KSYFilePathTool",
                           "com.syrerio.twh.ksy",
                           "Revision: 1.0");
     }

    /**
     * Get the attribute file directory from the ibm.tdw.attrDir system property.
     */
    public static String getAtrFileDir (String workDir, String productCode) {
        String theReturn = "";

        theReturn = System.getProperty("ibm.tdw.attrDir");

        return theReturn;
    }

    /**
     * Get the directory where the .hdr files reside, below the work dir.
     */
    public static String getHdrFileDir (String workDir, String productCode) {
        String theReturn = "";

        // If neither isWindows nor isUnix holds, the result is workDir itself. On Windows with
        // workDir C:\w the result is C:\w\tmaitm6\logs\.
        if (isWindows()) {
          theReturn = File.separator + "tmaitm6" + File.separator + "logs" + File.separator;
        }
        else if (isUnix()) {
          theReturn = File.separator + "logs" + File.separator;
        }

        theReturn = workDir + theReturn;
        return theReturn;
    }

    /**
     * Get the log directory for the given work dir; the product code is not used.
     */
    public static String getLogFileDir (String workDir, String productCode) {

      String shouldNotGetHere = null;
      return getLogFileDir(workDir);
    }
   
    /**
     * Get the directory where the log files reside, creating it if needed.
     * Returns null if the directory cannot be created.
     */
    public static String getLogFileDir (String workDir) {
        String theReturn = "";

        if (isWindows()) {
          theReturn = File.separator + "logs" + File.separator;
        }
        if (isUnix()) {
          theReturn = File.separator + "logs" + File.separator;
        }
        theReturn = workDir + theReturn;
        File file= new File(theReturn);
        // mkdirs returns false when the directory already exists, so exists() separates that case
        // from a real creation failure.
        if (!file.mkdirs() && !file.exists()) {
          theReturn = null;
        }
        return theReturn;
    }

    /**
     * Get the environment file directory
     */
    public static String getEnvFileDir (String workDir, String productCode) {
        String theReturn = "";

        // If neither platform check holds, the work directory itself is returned.
        if (isWindows()) {
          theReturn = File.separator + "tmaitm6" + File.separator;
        }
        else if (isUnix()) {
          theReturn = File.separator + "config" + File.separator;
        }

        theReturn = workDir + theReturn;
        return theReturn;
    }

    /**
     * Get the environment file name
     */
    public static String getEnvFileName (String productCode) {
        String theReturn = "";

        // Example with KSY: Windows gives KSYENV. Unix lowercases to ksy, drops only a leading k,
        // and gives sy.config.
        if (isWindows()) {
          theReturn = productCode.toUpperCase() + "ENV";
        }
        else if (isUnix()) {
          theReturn = productCode.toLowerCase();
          int kPos = theReturn.indexOf("k");
          if (kPos == 0) {
            theReturn = theReturn.substring(kPos + 1);
          }
          theReturn = theReturn + ".config";
        }

        return theReturn;
    }

} // end KSYFilePathTool class
