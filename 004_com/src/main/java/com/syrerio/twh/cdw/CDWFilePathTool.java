/*
 * Builds the directory for marker and log files, choosing its layout by operating system. The
 * os.name property is read and lowercased once, when the class loads. isWindows and isUnix then
 * test it by substring, and getMrkFileDir checks for Windows before Unix.
 */
package com.syrerio.twh.cdw;

import candle.kjr.trace.Unit;

import java.io.File;

public class CDWFilePathTool
{
    private static String COPYRIGHT = CopyRight.IBM_COPYRIGHT_2005;

    private static Unit unit = 
        new Unit(
            "CDWFilePathTool",
            CDWPackages.BASE,
            "Revision: 1.0");

    /**
     * Lowercased so the substring tests below match however the platform capitalizes its name.
     */
    private static String osName = System.getProperty("os.name").toLowerCase();

    public static String getMrkFileDir(
        String   workDir,
        String   productCode)
    {
        String          mrkDirPath     = "";

        if (isWindows())
        {
            mrkDirPath = "" +
                File.separator + "tmaitm6" +
                File.separator + "logs"    +
                File.separator;     
          }
        else if (isUnix())
        {
            mrkDirPath = "" + 
                File.separator + osName       + 
                File.separator + productCode  + 
                File.separator + "work"       + 
                File.separator;
        }
        
        // On a system that matches neither test, the suffix stays empty and workDir is returned
        // alone. On Linux with workDir "/opt" and productCode "ab", the result is
        // "/opt/linux/ab/work/", with a trailing separator.
        return workDir + mrkDirPath;
    }

    public static boolean isUnix()
    {
        if ((osName.indexOf("aix")     == -1) &&
            (osName.indexOf("hp-ux")   == -1) &&
            (osName.indexOf("unix")    == -1) &&
            (osName.indexOf("linux")   == -1) &&
            (osName.indexOf("mpe/ix")  == -1) &&
            (osName.indexOf("freebsd") == -1) &&
            (osName.indexOf("irix")    == -1) &&
            (osName.indexOf("solaris") == -1) &&
            (osName.indexOf("sunos")   == -1))
        {
            return false;
        }

        // If we get here, then we've hit one of the unix OS names above.

        return true;
    }

    public static boolean isWindows()
    {
        if (osName.indexOf("windows") != -1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
