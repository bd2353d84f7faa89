/*
 * Shared constants for this package, including IS_TRACING, a compile-time flag that is set to
 * true.
 */
package com.syrerio.twh.ksz.dev;

public interface KSZDevGlobals {

   final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\nExample Data Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

   final static boolean IS_TRACING = true;

}
