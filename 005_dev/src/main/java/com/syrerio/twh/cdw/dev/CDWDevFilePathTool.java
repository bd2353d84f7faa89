package com.syrerio.twh.cdw.dev;

import candle.kjr.trace.Unit;

import com.syrerio.twh.cdw.CDWFilePathTool;

import java.io.File;

/**
 * Static helpers that build directory paths under a warehouse path. Each returns warehousePath
 * plus a suffix chosen by isWindows() or isUnix(); if neither holds, the suffix stays empty and
 * warehousePath is returned unchanged.
 */
public class CDWDevFilePathTool extends CDWFilePathTool

{

    // Details

    private static String COPYRIGHT =
            "\n\nLicensed Materials - Property of Example Corp.\nTivoli Data Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

    // Logging

    static Unit unit = null;

    static {

        // Static blocks run in textual order, so this message reports the property before cmsName
        // is read below.
        unit = new Unit("CDWDevFilePathTool", "com.syrerio.twh.cdw.dev", "Revision: 1.0");

        if (System.getProperty("ibm.tdw.cmsName") == null) {

            System.out.println("ibm.tdw.cmsName is undefined");

        }
        else {

            System.out.println("CMS Name = " + System.getProperty("ibm.tdw.cmsName"));

        }

    }

    // Data

    private static String cmsName;

    private static String osName;

    // Startup

    static {

        // Null when ibm.tdw.cmsName is undefined. The Unix branches of getCat2FileDir and
        // getAtr2FileDir call toLowerCase on it, so they need the property set.
        cmsName = System.getProperty("ibm.tdw.cmsName");

        // Lowercased once at class load, e.g. "Linux" becomes "linux", and used as a directory
        // segment in the HIS and DOC paths.
        osName 	= System.getProperty("os.name").toLowerCase();

    }
    
    /**
     * Static method to return the file directory for CAT file
     * 
     * @param warehousePath base warehouse path
     * @param appName application name (unused)
     * @return CAT file directory
     */
    public static String getCatFileDir(String warehousePath, String appName) {
        
        // Windows suffixes start with a separator, but Unix ones don't, so on Unix warehousePath
        // must end with one: "/opt/tdw/" gives "/opt/tdw/tables/cicatrsq/RKDSCATL/".
        String catFileDir = "";

        if (isWindows()) {

            catFileDir = File.separator + "cms" + File.separator + "rkdscatl" + File.separator;

        }
        else if (isUnix()) {

            catFileDir = "tables" + File.separator + "cicatrsq" + File.separator + "RKDSCATL" + File.separator;
        }
        
        // Create file path
        
        String catFile = warehousePath + catFileDir;
        
        return(catFile);
    }

    /**
     * Static method to Return the Cat2 file directory
     * 
     * @param warehousePath base warehouse path
     * @param appName application name (unused)
     * @return catFile
     */
    public static String getCat2FileDir(String warehousePath, String appName) {
        
        String catFileDir = "";

        if (isWindows()) {

            // On Windows the result is warehousePath itself.
            catFileDir = "";
        }
        else if (isUnix()) {

            // Takes the CMS name in lower case, so "HUB" gives "tables/hub/RKDSCATL/".
            catFileDir = "tables" + File.separator + cmsName.toLowerCase() + File.separator + "RKDSCATL" + File.separator;
            
        }

        // Create file path

        String catFile = warehousePath + catFileDir;

        return(catFile);
    }
    
    /**
     * Static method to Return the ATR file directory
     * 
     * @param warehousePath base warehouse path
     * @param appName application name (unused)
     * @return ATR file directory
     */
    public static String getAtrFileDir(String warehousePath, String appName) {

        String atrFileDir = "";

        if (isWindows()) {

            atrFileDir = File.separator + "tmaitm6" + File.separator + "attrlib" + File.separator;

        }
        else if (isUnix()) {

            atrFileDir = "tables" + File.separator + "cicatrsq" + File.separator + "ATTRLIB" + File.separator;
        }

        // Create file path

        String atrFile = warehousePath + atrFileDir;

        return(atrFile);
    }
    
    /**
     * Static method to Return the ATR2 file directory
     * 
     * @param warehousePath base warehouse path
     * @param appName application name (unused)
     * @return ATR2 file directory
     */
    public static String getAtr2FileDir(String warehousePath, String appName) {

        String atr2FileDir = "";

        if (isWindows()) {

            atr2FileDir = File.separator + "cms" + File.separator + "attrlib" + File.separator;

        }
        else if (isUnix()) {

            atr2FileDir = "tables" + File.separator + cmsName.toLowerCase() + File.separator + "RKDSCATL" + File.separator;
        }

        // Create file path

        String atr2File = warehousePath + atr2FileDir;

        return(atr2File);
    }
    
    /**
     * Static method to Return the HIS file directory
     * 
     * @param warehousePath base warehouse path
     * @param appName application name
     * @return HIS file directory
     */
    public static String getHisFileDir(String warehousePath, String appName) {

        String hisFileDir = "";

        if (isWindows()) {

            hisFileDir = File.separator + "cnps" + File.separator + "sqllib" + File.separator;

        }
        else if (isUnix()) {

            // appName is used only on Unix, e.g. osName "aix" and appName "kdy" give
            // "/aix/kdy/work/".
            hisFileDir = File.separator + osName + File.separator + appName + File.separator + "work" + File.separator;

        }

        // Create file path

        String hisFile = warehousePath + hisFileDir;

        return(hisFile);
    }

    /**
     * Static method to Return Ditm DOC file directory
     * 
     * @param warehousePath base warehouse path
     * @param appName application name
     * @return String ditmDocFile
     */
    public static String getDocFileDir(String warehousePath, String appName) {

        String ditmDocFileDir = "";

        if (isWindows()) {

            ditmDocFileDir = File.separator + "cnps" + File.separator;

        }
        else if (isUnix()) {

            ditmDocFileDir = File.separator + osName + File.separator + appName + File.separator + "work" + File.separator;

        }

        // Create file path

        String ditmDocFile = warehousePath + ditmDocFileDir;

        return(ditmDocFile);
    }  

}
