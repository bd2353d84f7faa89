/*
 * Builds the directory for a product's ETL agent files by adding an operating-system-specific
 * subpath to the product path.
 */
package com.syrerio.twh.ksz.dev;

import candle.kjr.trace.Unit;

import com.syrerio.twh.ksz.KSZFilePathTool;

import java.io.File;

public class KSZDevFilePathTool extends KSZFilePathTool {

   private static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\nExample Data Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

   static Unit unit = new Unit("KSZDevFilePathTool",
                       KSZDevPackages.BASE, "Revision: 1.0");

   /**
    * Lower-cased os.name, read once when the class loads.
    */
   static private String osName = System.getProperty("os.name").toLowerCase();

   public static String getXmlFileDir(String productpath, String productcode) {

      String aDir = "";

      if (isWindows()) {
          aDir = File.separator + "tmaitm6" + File.separator + "etlagent" +
                 File.separator;
      } else if (isUnix()) {
          aDir = File.separator + "etlagent" + File.separator;
      }

      // Example: on Unix, "/opt/p" becomes "/opt/p/etlagent/"; on Windows, "C:\p" becomes
      // "C:\p\tmaitm6\etlagent\". When neither check matches, the path comes back unchanged.
      return productpath + aDir;
   }

}
