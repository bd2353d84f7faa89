package com.ibm.itm.khd.mig.common;

/*
 * The DataColumn Class is used to house an individual column's
 * attributes and the DataTable it belongs to.
 */


public class DataColumn implements Cloneable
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
  
  // Class attributes;
   private com.ibm.itm.khd.mig.common.DataTable dataTable;
   private String             columnCode;
   private String             columnName;
   private com.ibm.itm.khd.mig.common.DataType dataType;
   private int                dataLength;
   private int                dataPrecision;
   private int                dataScale;
   private String             columnType;
  

   /**
    Static block called by JVM Class loader 
    */
   static
   {
      // Created once when the class loads; no method in this class reads it.
      unit = new candle.kjr.trace.Unit("DataColumn",
             "com.ibm.itm.khd.mig.common",
             "Revision: 1.0");
   }


   /* DataColumn Default constructor.
    */
   public DataColumn()
   {
   }

   /* DataColumn constructor.
    * 
    * Used to create a DataColumn object to represent a Column
    * in RDB.
    * 
    * @param dataTable
    * @param columnCode
    * @param columnName
    * @param dataType
    * @param dataLength
    * @param dataPrecision
    * @param dataScale
    */

   public DataColumn(com.ibm.itm.khd.mig.common.DataTable dataTable,
                     String                               columnCode,
                     String                               columnName,
                     com.ibm.itm.khd.mig.common.DataType  dataType,
                     int                                  dataLength,
                     int                                  dataPrecision,
                     int                                  dataScale)
   {
      // The constructor does not set columnType, which stays null until setColumnType is called.
      // The table reference is only stored; the column is not added to that table's column list.
      this.dataTable =  dataTable;
      this.columnCode = columnCode;
      this.columnName = columnName;
      this.dataType =   dataType;
      this.dataLength = dataLength;
      this.dataPrecision = dataPrecision;
      this.dataScale = dataScale;
   }
   /*
    * Set the Column Data Table
    */
   public void setDataTable(com.ibm.itm.khd.mig.common.DataTable pdataTable)
   {
      // Replaces the owning table without removing the column from the old table's list.
      // DataTable.copyTable uses this to point its copies of the columns at the copy.
      this.dataTable = pdataTable;
   }
   /**
    * Get the dataTable
    */
   public com.ibm.itm.khd.mig.common.DataTable getDataTable() 
   {   
      return this.dataTable;
   }
   /**
    * A copy of this column, of the same class, for the copyTable methods.
    */
   public DataColumn clone()
   {
      try
      {
         return (DataColumn) super.clone();
      }
      catch (CloneNotSupportedException e)
      {
         throw new InternalError(e.toString());
      }
   }
   /**
    * Get the column Code
    */
   public String getColumnCode()
   { 
      return this.columnCode;
   }

   /**
    * Get the column Name
    */
   public String getColumnName()
   {
      return this.columnName;
   }

   /**
    * Get the column Name len 
    */
   public int getColumnNameLength()
   {
      // Throws NullPointerException when the column name was never set, as after the default
      // constructor.
      return this.columnName.length();
   }

   /**
    * Get the Column Data Type
    */
   public com.ibm.itm.khd.mig.common.DataType getDataType()
   { 
      return this.dataType; 
   }

   public int getDataLength()
   { 
      return this.dataLength; 
   }

  
   public int getDataPrecision()
   { 
      return this.dataPrecision; 
   }

 
   /**
    * Get the Column data scale
    */
   public int getDataScale()
   { 
      return this.dataScale; 
   }
   

   /**
    * set the column Type
    * @param pColumnType
    */
   public void setColumnType(String pColumnType)
   {
    this.columnType = pColumnType; 
   }

   /**
    * get the Column Type
    */
   public String getColumnType()
   { 
 
      
      return this.columnType; 
   }
  
 
   /*
    * Create a string representation of this DataColumn 
    * object
    */
   public String print()
   {
      StringBuffer sb = new StringBuffer();

      sb.append("\n  columnCode      : " + this.columnCode );
      sb.append("\n  columnName      : " + this.columnName);
      // Requires dataType to be set, so a column built with the default constructor throws here.
      sb.append("\n  dataType        : " + this.dataType.print());
      sb.append("\n  dataLength      : " + this.dataLength);
      sb.append("\n  dataPrecision   : " + this.dataPrecision);
      sb.append("\n  dataScale       : " + this.dataScale);
      sb.append("\n  columnType      : " + this.columnType);
      // Print column data table
      if (this.dataTable != null)
      {
         sb.append("\n  tableCode       : "
                   + this.dataTable.getTableCode());
         sb.append("\n  tableName       : " 
                   + this.dataTable.getTableName());
      }
      else
      {
         sb.append("\n  tableName       : "
                   + "NULL");
      }
          
      sb.append("\n");
      
      return sb.toString();
   }

/**
 * Changes the name used by DataTable.getColumnList and getInsertStatement, since both read it at
 * call time.
 */
public void setColumnName(String paramColumnName)
{
	this.columnName = paramColumnName;
}

} // end class
