package com.ibm.itm.khd.mig.common;

import java.io.File;

/**
 *
 * KHDFilePathTool is responsible for providing the path for a given  file.
 * It does this by determining if the underlying platform is Unix, Windows etc.  
 * Most importantly, it does not have to rely on a user providing a file separator in the 
 * ITM properties
 */

public class KHDFilePathTool {
	
	
		private static String COPYRIGHT = "\n\n" +
"Licensed Materials - Property of IBM\n" +
"Tivoli Data Warehouse, v 2.1.0\n" +
"(C) Copyright IBM Corp. 2002-2005.  All Rights Reserved.\n" +
"\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"IBM Corp.\n" +
"\n";

	private static final int dtLevel = 1;
		private static boolean detail = false;
		private static boolean flow = false;
	
	/**
	 * Read and lower-cased once at class load; every OS check matches substrings of it.
	 */
	private static String osName = System.getProperty("os.name").toLowerCase();
	
	/**
	 *
	 * Constructor for KHDFilePathTool.
	 */
	public KHDFilePathTool() {
		super();
	}

	/**
	 * getAtrFileDir returns the absolute path to the attr definition file
	 *
	 * @param wd work directory
	 * @param pc product code
	 * @return String mainFilePath as could be used in a RandomAccessFile 
	 */
	public static String getAtrFileDir(
		String wd,
		String pc) {
	
		String mainFilePath = "";
	
		// Is the OS Windows?
	
		if (isWindows()) {
	
			mainFilePath =
				 File.separator
					
					+ "tmaitm6"
						+ File.separator
					+ "attrlib"
						+ File.separator;
	
		// Is the OS Unix?
		}
		else if (isUnix()) {
		
		mainFilePath = "tables"
		 + File.separator
		+ "cicatrsq"
		 + File.separator
		+ "ATTRLIB"
		 + File.separator;
		
	
		}
		// The Unix branch adds no leading separator, so wd needs a trailing one. For example, wd
		// "/opt/itm/" gives "/opt/itm/tables/cicatrsq/ATTRLIB/".
		mainFilePath = wd + mainFilePath;
	 		
			return mainFilePath;
	
	}

	/**
	 * getHdrFileDir returns the absolute path to the header definition file
	 * 
	 *
	 * @param wd work directory
	 * @param pc product code
	 * @return String mainFilePath as could be used in a RandomAccessFile 
	 */
	public static String getHdrFileDir(
		String wd,
		String pc) {
	
		String mainFilePath = "";
	
		// Is the OS Windows?
	
		if (isWindows()) {
	
			mainFilePath =
				 File.separator
					
					+ "tmaitm6"
						+ File.separator
					+ "logs"
						+ File.separator;
	
		// Is the OS Unix?
		}
		else if (isUnix()) {
	
			// Example: os.name "Linux" and wd "/opt/itm" give "/opt/itm/linux/".
			mainFilePath = File.separator + osName + File.separator; 
	
		}
		// An OS matched by neither check leaves the suffix empty, so the result is wd unchanged.
		mainFilePath = wd + mainFilePath;
	
		return mainFilePath;
	
	}

	/**
	 * getEnvFileDir returns the absolute path to the environmental definition file
	 * 
	 *
	 * @param wd work directory
	 * @param pc product code
	 * @return String mainFilePath as could be used in a RandomAccessFile 
	 */
	public static String getEnvFileDir(
		String wd,
		String pc) {
	
		String mainFilePath = "";
	
		// Is the OS Windows?
	
		if (isWindows()) {
	
			mainFilePath =
				 File.separator
					
					+ "tmaitm6"
						+ File.separator;
	
												 
		// Is the OS Unix?
		}
		else if (isUnix()) {
	
			mainFilePath = File.separator + "config" + File.separator;
			 
	
		}
				
			mainFilePath = wd + mainFilePath;

		return mainFilePath;
	
	}

	/**
	 * getEnvFileName returns the environmental definition file name
	 * 
	 *
	 * @param pc product code
	 * @return String fileName of the environmental definition file
	 */
	public static String getEnvFileName(String pc) {
	
		String fileName = "";
	
		// Is the OS Windows?
	
		if (isWindows()) {
	
			// pc "khd" gives "KHDENV_MIG" on Windows and "khd.config" on Unix; other systems get
			// an empty name.
			fileName = pc.toUpperCase() + "ENV_MIG";
	
		// Is the OS Unix?
		}
		else if (isUnix()) {
	
		    fileName = pc.toLowerCase() + ".config";
										
		}

		return fileName;
	
	}

	/**
	 * isUnix answers whether the underlying OS is Unix (excluding Windows)
	 * 
	 * 
	 * @return boolean answer 
	 */
	public static boolean isUnix() {
	
		// Substring tests, so any os.name containing one of these words counts as Unix.
		if (((osName.indexOf("aix") != -1)
			|| (osName.indexOf("hp-ux") != -1)
			|| (osName.indexOf("unix") != -1)
			|| (osName.indexOf("linux") != -1)
			|| (osName.indexOf("mpe/ix") != -1)
			|| (osName.indexOf("freebsd") != -1)
			|| (osName.indexOf("irix") != -1)
			|| (osName.indexOf("solaris") != -1)
			|| (osName.indexOf("sunos") != -1))) {
				return true;
		}
		else {
			return false;
		}
	} // ends isUnix method
	
	/**
	 * isWindows answers whether the underlying OS is Windows
	 * 
	 * 
	 * 
	 * @return boolean answer 
	 */
	public static boolean isWindows() {

		if (osName.indexOf("windows") != -1) {
				return true;
		}	else {
				return false; 
		}
	} // ends isWindows method 

	/**
	 * getDDLFileName returns the name of the DDL definition file
	 * 
	 *
	 * @param pd product
	 * @param cg component group
	 * @param dd ddl name 
	 * @return String mainFilePath holding the DDL file name 
	 */
	public static String getDDLFileName(
		String pd,
		String cg,
		String dd) {
	
		String mainFilePath = "";
	
		// Is the OS Windows?
	
		if (isWindows()) {
	
			// Example: pd "kx", cg "ab", dd "t1" give "KX_AB_t1.sql" on Windows and "kxabt1.sql"
			// on Unix; dd keeps its case.
			mainFilePath = pd.toUpperCase() 
			+ "_" + cg.toUpperCase() + "_" + dd + ".sql";
	
		// Is the OS Unix?
		}
		else if (isUnix()) {
	
			mainFilePath = pd.toLowerCase() + cg.toLowerCase() + dd + ".sql";
	
		}

		return mainFilePath;
	
	}
	

}
