package com.syrerio.twh.ksz;

import candle.kjr.trace.Unit;

import com.syrerio.twh.cdw.CDWFilePathTool;

import java.io.File;

/**
 * Defines the known locations of file and directories in the candle directory
 * structure.
 */
public class KSZFilePathTool extends CDWFilePathTool {
	private static String COPYRIGHT = "\n" + "\n"
			+ "Licensed Materials - Property of Example Holdings\n"
			+ "Tivoli Data Warehouse, v 2.1.0\n"
			+ "(C) Copyright Example Holdings 2002-2005.  All Rights Reserved.\n"
			+ "\n" + "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "Example Holdings.\n" + "\n";

	private static Unit unit = null;

	private static String osName = null;

	static {
		unit = new Unit("KSZFilePathTool", KSZPackages.BASE, "Revision: 1.0");
		// os.name is read once, lower-cased, at class load; on Unix it also names the header
		// directory.
		osName = System.getProperty("os.name").toLowerCase();
	}

	/**
	 * The attr file directory is taken from -Dibm.tdw.attrDir.
	 */
	public static String getAtrFileDir(String candleDir, String productCode) {
		String temp = "";
		// The value comes from ibm.tdw.attrDir alone; it is null when the property is unset.
		return System.getProperty("ibm.tdw.attrDir");
	}
	
	public static String getHdrFileDir(String candleDir, String productCode) {
		String temp = "";
		
		if (isWindows()) { 
			temp = File.separator + "tmaitm6" + 
				File.separator + "logs" + File.separator ;
		} 
		else if (isUnix()) { 
			temp = File.separator + osName + 
				File.separator;
		}
		// E.g. on Unix with os.name "linux", "/opt/candle" gives "/opt/candle/linux/". On neither
		// platform, candleDir is returned unchanged.
		return candleDir + temp;
	}

	public static String getEnvFileDir(String candleDir, String productCode) {
		String temp = "";

		/**
		 * Make path separator platform specific
		 */
		if (isWindows()) {
			temp = File.separator + "tmaitm6" + File.separator;
		} else if (isUnix()) {
			temp = File.separator + "config" + File.separator;
		}

		// On neither Windows nor Unix, candleDir is returned without a trailing separator.
		return candleDir + temp;

	}


	/**
	 * Upper case name with ENV on Windows, lower case name with .config on
	 * Unix.
	 */
	public static String getEnvFileName(String productCode) {
		String temp;

		// E.g. "ksz" gives "KSZENV" on Windows, "ksz.config" on Unix, and an empty name elsewhere.
		if (isWindows()) {
			temp = productCode.toUpperCase() + "ENV";
		} else if (isUnix()) {
			temp = productCode.toLowerCase() + ".config";
		} else {temp = "";}

		return temp;
	}

}// end of class
