package com.ibm.itm.khd.mig.common;

import java.util.ArrayList;
import java.util.List;

/*
 * The DataRow Class is used to house an individual table
 * row's data values and its sample data count.
 */



public class DataRow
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
   private com.ibm.itm.khd.mig.common.DataTable  dataTable;
   private List                 dataValues;
   private int                  sampleCount;
   private boolean              exists;
   private boolean              write;
   
   /**
    Static block called by JVM Class loader
    */
   static
   {
      // Created once when the class loads; no method in this class reads it.
      unit = new candle.kjr.trace.Unit("DataRow",
             "com.ibm.itm.khd.mig.common",
             "Revision: 1.0");
   }

   /**
    * Default constructor for DataRow   
    */
   public DataRow()
   {
      // Initialize
      this.sampleCount = 1;
   }

   /**
    DataRow constructor

    @param dataTable
    */

   public DataRow(com.ibm.itm.khd.mig.common.DataTable dataTable)
   {
      // Initialize
      this.sampleCount = 1;
      // The sample count starts at 1 in both constructors; exists is set false here, the same as
      // its default.
      this.dataTable = dataTable;
      this.setExists(false);
   }

   /**
    * Get the dataTable
    */
   public com.ibm.itm.khd.mig.common.DataTable getDataTable() 
   {   
      return this.dataTable;
   }
   
   /**
    * Add a DataValue to the list
    * @param dataValue
    */
   public void addDataValue(com.ibm.itm.khd.mig.common.DataValue dataValue)
   {
      // The list is created on the first add, so a row with no values holds null, not an empty
      // list.
      if (this.dataValues == null)
      {
         this.dataValues = new ArrayList();
      }
      // dataValue must not be null, since the back-reference call below dereferences it.
      this.dataValues.add(dataValue);

      // Set DataRow ref into data value
      dataValue.setDataRow(this);
   }

   /**
    * Get the list of values
    */
   public List getDataValues()
   {
      // Returns the internal list itself, or null before the first add; changes made through it
      // alter this row.
      return this.dataValues;
   }

   /* Helper routine to clean up the column values of 
    * this DataRow object.
    */ 
   public void clearValues()
   {
      if (this.dataValues != null)
      {
         // Drops the list rather than emptying it, so getDataValues returns null afterwards and
         // getNumValues returns 0. A later addDataValue starts a new list.
         this.dataValues = null;
      }
   }

   /**
    * Get the number of values
    */
   public int getNumValues()
   {
      int numValues = 0;
      if (this.dataValues != null)
      {
         numValues = this.dataValues.size();
      }
      return numValues;
   }
  
   /**
    * Set the sample count
    * @param pSampleCount
    */
   public void setSampleCount(int pSampleCount)
   {
      this.sampleCount = pSampleCount;
   }
  
   /**
    * Get the sample count
    */
   public int getSampleCount()
   {
      return this.sampleCount;
   }

   /**
    * Set if exists
    * @param pExists
    */
   public void setExists(boolean pExists) 
   {
      this.exists = pExists;
   }

   /**
    * get if exists
    */
   public boolean getExists() 
   {
      return this.exists;
   }
   
   /**
    * get if write
    */
   public boolean getWrite() 
   {
      return this.write;
   }

   /**
    * Set if write
    * @param pWrite
    */
   public void setWrite(boolean pWrite) 
   {
      this.write = pWrite;
   }

   /**
    * Create a string representation of this DataRow 
    *    object
    */
   public String print()
   {
      StringBuffer sb = new StringBuffer();

      // Print data table
      if (this.dataTable != null)
      {
         sb.append("\n  tableCode      : "
                   + this.dataTable.getTableCode());
         sb.append("\n  tableName      : " 
                   + this.dataTable.getTableName());
      }
      else
      {
         sb.append("\n  tableName      : "
                   + "NULL");
      }

      // Print data values 
      if (this.dataValues != null)
      {
         sb.append("\n\n  dataValues    : ");
         for (int i = 0; i < this.dataValues.size(); i++)
         { 
            com.ibm.itm.khd.mig.common.DataValue dataValue = (com.ibm.itm.khd.mig.common.DataValue) 
                                     this.dataValues.get(i);

            sb.append("\n\n  dataValues entry : " 
                      + i + " \n");
            sb.append(dataValue.print());

         }
         // The sample count is printed only when the row has values.
         sb.append("\n\n  sampleCount    : "
                   + this.sampleCount);
      }
      else
      {
         sb.append("\n  dataValues     : " 
                   + "NULL");
      }
     
      sb.append("\n");
         
      return sb.toString();
   }
  
   /**
    * Create a string representation of this object without
    * labels
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      // Print data values 
      if (this.dataValues != null)
      {
         sb.append("\n");
         for (int i = 0; i < this.dataValues.size(); i++)
         { 
            com.ibm.itm.khd.mig.common.DataValue dataValue =
               (com.ibm.itm.khd.mig.common.DataValue) this.dataValues.get(i);
        
            // Each value goes on its own line, prefixed with its index, e.g. "#0," followed by the
            // value's own text.
            sb.append("#"+i+",");
            sb.append(dataValue.toString());
            sb.append("\n");
         }
      }
      else
      {
         // With no values the output is a labelled NULL line, unlike the unlabelled form used
         // otherwise.
         sb.append("\n  dataValues     : " 
                   + "NULL");
      }
    
      return sb.toString();
   }

}
