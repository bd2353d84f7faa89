/*
 * Holds shared string constants: a notice text, two package-name strings and a version string; as
 * interface fields they are implicitly static and final.
 */
package com.ibm.itm.khd.mig.common;

/**
 * KHDPackages
 */

public interface KHDPackages {
	
	public static String COPYRIGHT = "\n\n" +
	"Licensed Materials - Property of IBM\n" +
	"Tivoli Data Warehouse, v 2.1.0\n" +
	"(C) Copyright IBM Corp. 2002-2005.  All Rights Reserved.\n" +
	"\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"IBM Corp.\n" +
	"\n";

	/**
	 * BASE and BASE_PATH currently hold the same value.
	 */
	public static String BASE =
				"com.ibm.itm.khd.mig.common";

	
	public static String BASE_PATH =
			"com.ibm.itm.khd.mig.common";	
	
	public static String version =
		"1.00.00.00"; // Format: MM.mm.pp.bb

}
