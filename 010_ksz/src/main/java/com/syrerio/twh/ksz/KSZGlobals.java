package com.syrerio.twh.ksz;

public interface KSZGlobals {

	public static String COPYRIGHT = "\n"
			+ "\n"
			+ "Licensed Materials - Property of Example Holdings\n"
			+ "Tivoli Data Warehouse, v 2.1.0\n"
			+ "(C) Copyright Example Holdings 2002-2005.  All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "Example Holdings.\n" + "\n";

	/**
	 * Interface fields are implicitly final, so this flag is a compile-time constant.
	 */
	public static boolean IS_TRACING = true;

}// end of class def
