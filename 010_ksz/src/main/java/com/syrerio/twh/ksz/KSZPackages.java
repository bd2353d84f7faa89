package com.syrerio.twh.ksz;

/**
 * public interface to define strings for referencing packages and classes.
 */
public interface KSZPackages {    
    
    /**
     * All fields here are implicitly public static final. BASE is passed to every trace Unit in
     * this package, and version is what getKSZPackageVersion returns.
     */
    public static String COPYRIGHT = "\n"
            + "\n"
            + "Licensed Materials - Property of Example Holdings\n"
            + "Tivoli Data Warehouse, v 2.1.0\n"
            + "(C) Copyright Example Holdings 2002-2005.  All Rights Reserved.\n"
            + "\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n"
            + "Example Holdings.\n" + "\n";

    /* base package name */
    public static String BASE = "com.syrerio.twh.ksz";
    
    
    /* package path */
    public static String BASE_PATH = "com/ibm/tdw/ksz";

    /* version string */
    static String version = "1.00.00.00";
}// end of class def
