package com.ibm.itm.khd.mig.common;

/*
 * The DataProduct Class is used to house an individual product's
 * code, name, working directory, affinity and version data.
 */
public class DataProduct
{
 
   private static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n"+
   "Tivoli Data Warehouse, v 2.1.0\n" +
   "(C) Copyright IBM Corp. 2002-2005.  All Rights Reserved.\n" +
   "\n" +
   "US Government Users Restricted Rights - Use, duplication or\n" +
   "disclosure restricted by GSA ADP Schedule Contract with\n" +
   "IBM Corp.\n\n";

   // Utility for Trace Class
   private static candle.kjr.trace.Unit unit = null;

   // DataProduct related stuff; 
   private String               productCode;
   private String               productName;
   private String               workDir;
   private int                  majorVersion;
   private int                  minorVersion;
   private int                  maintenanceVersion;
   private int                  fixVersion;
   private String               affinity;
   private String               affinityProduct;
 
 
   /**
    Static block called by JVM Class loader 
    */
   static
   {
      // Created once when the class loads; no method in this class reads it.
      unit = new candle.kjr.trace.Unit("DataProduct",
             "com.ibm.itm.khd.mig.common",
             "Revision: 1.0");
   }

   /*
    * Method to return the internal KHD Package Version the code is operating
    * against.
    */

   public String getKHDPackageVersion()
   {
        // Fixed value, independent of the version fields set on this object and not built from
        // getVersionString.
        return "1.00.00.00";
   } // end getKHDPackageVersion().

   /**
    * DataProduct Method setMajorVersion (int pmajorVersion). This method sets the
    * major version number of Data Product to that of the passed data
    * parameter "majorVersion".
    * @param pmajorVersion
    */
   public void setMajorVersion(int pmajorVersion)
   {
      // No version setter checks its range; negative values pass through to getVersionString
      // unchanged.
      this.majorVersion = pmajorVersion;
   } // end setMajorVersion(int pmajorVersion).

   /**
    * DataProduct Method getMajorVersion(). This method returns the data product major
    * version number to the caller.
    */
   public int getMajorVersion()
   {
      return this.majorVersion;
   } // end getMajorVersion().

   /**
    * DataProduct Method setMinorVersion(int pminorVersion). This method sets the
    * minor version of the Data Product to that of the passed data parameter
    * "minorVersion".
    * @param pminorVersion
    */
   public void setMinorVersion(int pminorVersion)
   {
      this.minorVersion = pminorVersion;
   } // end setMinorVersion(int pminorVersion).

   /**
    * DataProduct Method getMinorVersion(). This method returns the Data
    * Product minor version number to the caller.
    */
   public int getMinorVersion()
   {
      return this.minorVersion;
   } // end getMinorVersion().

   /**
    * DataProduct Method setMaintenanceVersion(int pmaintenanceVersion). This method 
    * sets the maintenance version of the Data Product 
    * to that of the passed data parameter "maintenanceVersion".
    * @param pmaintenanceVersion
    */
   public void setMaintenanceVersion(int pmaintenanceVersion)
   {
      this.maintenanceVersion = pmaintenanceVersion;
   }

   /**
    * DataProduct Method getMaintenanceVersion(). This method returns the Data
    * Product maintenance version number to the caller.
    */
   public int getMaintenanceVersion()
   {
      return this.maintenanceVersion;
   } // end getMaintenanceVersion().


   /**
    * DataProduct Method setFixVersion(int pfixVersion). This method sets the
    * fix version of the Data Product to that of 
    * the passed data parameter "fixVersion".
    * @param pfixVersion
    */
   public void setFixVersion(int pfixVersion)
   {
      this.fixVersion = pfixVersion;
   } 

   /**
    * DataProduct Method getFixVersion(). This method returns the Data
    * Product fix version number to the caller.
    */
   public int getFixVersion()
   {
      return this.fixVersion;
   } // end getFixVersion(). 

   /**
    * Set the product code
    * @param pProductCode
    */
   public void setProductCode(String pProductCode)
   {
      // Stored as given, including null. DataTable.print calls toUpperCase on this value, so a
      // product attached to a table needs a non-null code before that table is printed.
      this.productCode = pProductCode;
   } 
   /**
    * Get the productCode
    */
   public String getProductCode() 
   {   
      return this.productCode;
   }

   /**
    * Set the productName
    */
   public void setProductName(String pProductName)
   {
      this.productName = pProductName;
   } 

   /**
    * Get the productName
    */
   public String getProductName() 
   {   
      return this.productName;
   }

   /**
    * Set the workDir
    */
   public void setWorkDir(String pWorkDir)
   {
      // Stored as given; nothing here checks that the directory exists or ends with a separator.
      this.workDir = pWorkDir;
   } 

   /**
    * Get the workDir
    */
   public String getWorkDir() 
   {   
      return this.workDir;
   }

   /**
    * Set the affinity
    */
   public void setAffinity(String pAffinity)
   {
      // Affinity and affinity product are independent fields; setting one does not change the
      // other.
      this.affinity = pAffinity;
   } 

   /**
    * Get the affinity
    */
   public String getAffinity() 
   {   
      return this.affinity;
   }

   /**
    * Set the affinity product
    */
   public void setAffinityProduct(String pAffinityProduct)
   {
      this.affinityProduct = pAffinityProduct;
   } 

   /**
    * Get the affinity product
    */
   public String getAffinityProduct() 
   {   
      return this.affinityProduct;
   }

  
   /**
    * Get the Version String of the DataProduct in    
    *   #.#.#.# form.
    */
   public String getVersionString()
   { 
      return this.majorVersion + "." +  
             this.minorVersion + "." +
             this.maintenanceVersion + "." + 
             this.fixVersion;
   }
  

   /**
    * Create a string representation of this DataProduct 
    * object
    */
   public String print()
   {
      // Lists the code, the name and the four version numbers only; workDir, affinity and
      // affinityProduct are left out. A null code or name prints as the word null.
      StringBuffer sb = new StringBuffer();

      sb.append("\n  productCode     : "    + 
                                                     this.productCode);
      sb.append("\n  productName     : "    + this.productName);
      sb.append("\n  majorVersion    : "    + 
                                     this.majorVersion);
      sb.append("\n  minorVersion    : "    + this.minorVersion);
      sb.append("\n  maintenanceVersion  : "    + this.maintenanceVersion);
      sb.append("\n  fixVersion      : "    + this.fixVersion);
      
   
      return sb.toString();
   }

   
}
