/*
 * Describes a column of a source table and renders its SQL type for CREATE TABLE text.
 * getDataTypeClause chooses a size suffix from the column's DataType and asks getDatabaseType for
 * the type name, which depends on the product's source type. setETLProduct must therefore be
 * called before either method is used. print wraps the DataColumn description.
 */
package com.syrerio.twh.ksz.dev;

import candle.kjr.trace.Unit;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.ksz.ETLProduct;

public class SourceColumn extends DataColumn {

   private static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\nExample Data Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

   static Unit unit = new Unit("SourceColumn",
                       KSZDevPackages.BASE, "Revision: 1.0");

   /**
    * Product whose getSourceType decides the SQL type names; it is null until setETLProduct is
    * called.
    */
   private ETLProduct etlProduct;

   public SourceColumn(DataTable dataTable, String columnCode, String columnName,
                       DataType dataType, int dataLength, int dataPrecision, int dataScale) {

      super(dataTable, columnCode, columnName, dataType, dataLength, dataPrecision, dataScale);
   }

   public void setETLProduct(ETLProduct p_etlProduct) {
      etlProduct = p_etlProduct;
   }

   public String getDataTypeClause() {

      String datatypeClause = "";
      DataType dataType = getDataType();
      int dataLength = getDataLength();
      int dataScale = getDataScale();
      int dataPrecision = getDataPrecision();

      // A null data type or a product that was never set throws inside this try; the stack trace
      // is printed and an empty clause is returned.
      try {

          // A type that is none of int, string, timestamp or decimal leaves the clause empty.
          if (dataType.isInt()) {
             datatypeClause = "" + getDatabaseType(dataType) ;
          }
          else if (dataType.isString()) {
             // Example: a string column of length 30 on db2 gives "varchar (30)".
             datatypeClause = "" + getDatabaseType(dataType) + " (" + dataLength + ")";
          }
          else if (dataType.isTimestamp()) {
             datatypeClause = "" + getDatabaseType(dataType) ;
          }
          else if (dataType.isDecimal()) {
             // Example: precision 10 and scale 2 on oracle give "numeric (10,2)".
             datatypeClause = "" + getDatabaseType(dataType) + " (" + dataPrecision + "," + dataScale + ")" ;
          }

      }
      catch (Exception e) {
         e.printStackTrace();
      }

      return datatypeClause;
   }

   public String getDatabaseType(DataType dataType) {

      String databaseType = "";
      String sourceType = etlProduct.getSourceType();

      // Any other source type gives an empty type name, so a string column of length 30 renders as
      // just " (30)".
      if ( sourceType.equals("db2") || sourceType.equals("oracle") || sourceType.equals("mssql") ) {

        if (dataType.isInt()) {
           databaseType = "int";
        }
        else if (dataType.isString()) {
           databaseType = "varchar";
        }
        else if (dataType.isTimestamp()) {
           databaseType = "timestamp";
        }
        else if (dataType.isDecimal()) {
           databaseType = "numeric";
        }

      }

      return databaseType;
   }

   public String print() {

      String msg = "";

      msg += "\n  parent column   : " + super.print();

      msg += "\n";

      return msg;

   }

}
