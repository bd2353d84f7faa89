package com.syrerio.twh.cdw.dev;

/**
 * Interface fields are implicitly public static final, so IS_TRACING can't change at run time, and
 * callers inline its value when compiled.
 */
public interface CDWDevGlobals

{

	public static String COPYRIGHT =
					"\n\nLicensed Materials - Property of Example Corp.\nTivoli Data Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";
					
	// Tracing
	
	public static boolean IS_TRACING = true;

}
