/*
 * Exposes a single public constant for other code to reference; the class has no other state or
 * methods.
 */
package com.ibm.itm.khd.mig.common;

/*
 * Holds the shared copyright notice string.
 */
public class CopyRight {
	 /**
	  * As a compile-time constant, this text is copied into each class that reads it, so edits
	  * need those classes recompiled.
	  */
	 public static final String IBM_COPYRIGHT_2005 = "\n\nLicensed Materials - Property of IBM\n"+
	 "Tivoli Data Warehouse, v 2.1.0\n" +
	 "(C) Copyright IBM Corp. 2002-2005.  All Rights Reserved.\n" +
	 "\n" +
	 "US Government Users Restricted Rights - Use, duplication or\n" +
	 "disclosure restricted by GSA ADP Schedule Contract with\n" +
	 "IBM Corp.\n\n";
}
