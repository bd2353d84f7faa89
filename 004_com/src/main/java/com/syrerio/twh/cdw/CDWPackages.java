/*
 * Fixed names for this package: the base name that labels each trace Unit, a path, and the version
 * that DataProduct reports.
 */
package com.syrerio.twh.cdw;

public interface CDWPackages
{
    static String COPYRIGHT     = CopyRight.IBM_COPYRIGHT_2005;

    static String BASE          = "com.syrerio.twh.cdw";
    static String BASE_PATH     = "com/ibm/tdw/cdw";

    static String version       = "1.00.00.00";
}
