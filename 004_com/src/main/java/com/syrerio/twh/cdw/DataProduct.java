/*
 * Holds descriptive data for one product: code, name, work directory, a four-part version and
 * affinity strings, each set and read through plain accessors. DataMarker.initialize reads the
 * work directory and product code to place its marker and log files. DataTable passes its product
 * on to the markers and table copies it creates. getVersionString and print format the fields as
 * text.
 */
package com.syrerio.twh.cdw;

import candle.kjr.trace.Unit;

public class     DataProduct 
{
    private static final String COPYRIGHT =
        CopyRight.IBM_COPYRIGHT_2005;

    private static Unit unit = 
        new Unit("DataProduct", 
                 CDWPackages.BASE, 
                 "Revision: 1.0");

    private String          productCode;
    private String          productName;
    /**
     * Passed to CDWFilePathTool.getMrkFileDir as the prefix of the marker directory; no separator
     * is added, because the directory suffix already starts with one.
     */
    private String          workDir;        // environment work dir
    private int             majorVersion;
    private int             minorVersion;
    private int             maintenanceVersion;
    private int             fixVersion;
    private String          affinity;       // agent affinity
    private String          affinityProduct;  // affinity product

    /**
     * Returns the CDW package version number.
     * @return packageVersion.
     */
    public String getCDWPackageVersion()
    {
        // Returns the fixed package constant, which does not depend on this product's four version
        // fields.
        return CDWPackages.version;
    }
    public void setMajorVersion(int majorVersion)
    {
        this.majorVersion = majorVersion;
    }
    public int getMajorVersion()
    {
        return this.majorVersion;
    }
    public void setMinorVersion(int minorVersion)
    {
        this.minorVersion = minorVersion;
    }
    public int getMinorVersion()
    {
        return this.minorVersion;
    }
    public void setMaintenanceVersion(int maintenanceVersion)
    {
        this.maintenanceVersion = maintenanceVersion;
    }
    public int getMaintenanceVersion()
    {
        return this.maintenanceVersion;
    }
    public void setFixVersion(int fixVersion)
    {
        this.fixVersion = fixVersion;
    }
    public int getFixVersion()
    {
        return this.fixVersion;
    }
    public void setProductCode(String productCode)
    {
        this.productCode = productCode;
    }
    public String getProductCode()
    {
        return this.productCode;
    }
    public void setProductName(String productName)
    {
        this.productName = productName;
    }
    public String getProductName()
    {
        return this.productName;
    }
    public void setWorkDir(String workDir)
    {
        this.workDir = workDir;
    }
    public String getWorkDir()
    {
        return this.workDir;
    }
    public void setAffinity(String affinity)
    {
        this.affinity = affinity;
    }
    public String getAffinity()
    {
        return this.affinity;
    }
    public void setAffinityProduct(String affinityProduct)
    {
        this.affinityProduct = affinityProduct;
    }
    public String getAffinityProduct()
    {
        return this.affinityProduct;
    }

    /**
     * Returns the version string formatted as:
     * <majorVersion>.<minorVersion>.<maintenanceVersion>.<fixVersion>
     */
    public String getVersionString()
    {
        return "" + this.majorVersion       + "." +
                    this.minorVersion       + "." +
                    this.maintenanceVersion + "." + 
                    this.fixVersion;
    }
    //--------------------------------------------------------------------------
    // general methods 
    //--------------------------------------------------------------------------
    /**
     * Returns a string for printing object of the data product.
     * @return the product information for printing.
     */
    public String print()
    {
        // Lists the code, the name and the four version parts only; the work directory and
        // affinity fields are left out, and a null code or name prints as "null".
        StringBuffer sb = new StringBuffer();

        // print dataProduct

        sb.append("\n  productCode     : " + this.productCode);
        sb.append("\n  productName     : " + this.productName);
        sb.append("\n  majorVersion    : " + this.majorVersion);
        sb.append("\n  minorVersion    : " + this.minorVersion);
        sb.append("\n  maintenanceVersion  : " + this.maintenanceVersion);
        sb.append("\n  fixVersion      : " + this.fixVersion);

        return sb.toString();
    }
}
