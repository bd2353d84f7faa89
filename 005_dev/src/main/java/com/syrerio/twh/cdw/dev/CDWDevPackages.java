package com.syrerio.twh.cdw.dev;

/**
 * Package name constants
 * 
 */
 
public interface CDWDevPackages

{
	// Details
	
	public static String COPYRIGHT =
			"\n\nLicensed Materials - Property of Example Corp.\nTivoli Data Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";
					
	// Data

	public final static String BASE = "com.syrerio.twh.cdw.dev";
	/**
	 * Both are independent literals; changing BASE does not update BASE_PATH.
	 */
	public final static String BASE_PATH = "com/ibm/tdw/cdw/dev";
}
