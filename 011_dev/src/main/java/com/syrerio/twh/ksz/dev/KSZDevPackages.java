/*
 * Package naming constants; BASE is the package name passed to the trace Unit of each class here.
 */
package com.syrerio.twh.ksz.dev;

public interface KSZDevPackages {

   final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\nExample Data Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

   final String BASE = "com.syrerio.twh.ksz.dev";

   final String BASE_PATH = "com/ibm/tdw/ksz/dev";

}
