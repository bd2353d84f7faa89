/*
 * Represents a source database table made of SourceColumn entries and keeps it up to date in the
 * database reached through the product's source connection. getCreateStatement joins each column's
 * name and type clause into CREATE TABLE text. recreateInDatabase drops the table, carrying on if
 * the drop fails, and then runs that CREATE. createDefaultData inserts generated rows through the
 * inherited getInsertStatement. setETLProduct must be called first, because both database methods
 * take their connection from etlProduct; exceptions in them are printed or traced, not thrown.
 */
package com.syrerio.twh.ksz.dev;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.ksz.ETLProduct;
import com.syrerio.twh.ksz.TargetTable;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/*
 * Class:   SourceTable
 *
 * Extends: DataTable
 */
public class SourceTable extends DataTable {

   private static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\nExample Data Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

   static Unit unit = new Unit("SourceTable",
                       KSZDevPackages.BASE, "Revision: 1.0");

   /**
    * Paired target table that print reports on.
    */
   private TargetTable targetTable;

   /**
    * Supplies the source connection; it must be set before recreateInDatabase or createDefaultData
    * is called.
    */
   private ETLProduct etlProduct;

   public SourceTable() {
   }

   public SourceTable(String tableCode, String tableName) {
      super(tableCode, tableName);
   }

   public void setETLProduct(ETLProduct p_etlProduct) {
      etlProduct = p_etlProduct;
   }

   /**
    * Same list as getDataColumns; getCreateStatement casts its entries to SourceColumn.
    */
   public List getSourceColumns() {
       return getDataColumns();
   }

   public TargetTable getTargetTable() {
       return targetTable;
   }

   public void setTargetTable(TargetTable targetTable) {
       this.targetTable = targetTable;
   }

   /*
    * Generate DROP statement
    */
   public String getDropStatement() {

      // Example: a qualified name S.T gives "drop table S.T".
      String tableName = this.getQualifiedName();

      String dropTableStmt = "drop table " + tableName;

      return dropTableStmt;
   }

   /*
    * Generate CREATE statement
    */
   public String getCreateStatement() {

      String createTableStmt = null;

      // Loop through columns, generating each column clause
      List cols = null;

      int curColIndx       = 0;
      int colCount         = 0;
      String columnCode    = "";
      String columnName    = "";
      DataType dataType    = null;
      int    dataLength    = 0;
      int    dataPrecision = 0;
      int    dataScale = 0;

      String columnsClause = "";

      String datatypeClause = "";

      SourceColumn ksCurCol = null;

      cols = getDataColumns();

      // With a null column list the method returns null instead of a statement.
      if (cols != null) {

      for (curColIndx = 0; curColIndx < cols.size(); curColIndx++) {

          // Every entry must be a SourceColumn whose product has been set, or its type clause
          // cannot be rendered.
          ksCurCol = (SourceColumn) cols.get(curColIndx);

          columnCode = ksCurCol.getColumnCode();

          columnName = ksCurCol.getColumnName();
          dataType = ksCurCol.getDataType();
          dataLength = ksCurCol.getDataLength();
          dataPrecision = ksCurCol.getDataPrecision();
          dataScale = ksCurCol.getDataScale();

          colCount++;

          datatypeClause = ksCurCol.getDataTypeClause();

          // colCount tells the first column apart from the rest, so commas go only between
          // columns. On db2, ID int and NAME string of length 20 join as "ID int, NAME varchar
          // (20)".
          if (colCount==1) {
            columnsClause = "" +
                    columnName + " " + datatypeClause;
          }
          else {
            columnsClause = columnsClause + ", " +
                    columnName + " " + datatypeClause;
          }

       }

       String tableName = this.getQualifiedName();

       // Example: for table S.T with those columns this gives "create table S.T ( ID int, NAME
       // varchar (20) )"; an empty list gives "create table S.T (  )".
       createTableStmt = "create table " + tableName + " ( " + columnsClause + " )";

       }

      return createTableStmt;
   }

   /*
    * DROP TABLE
    * Generate CREATE statement
    * Execute CREATE statement
    */
   public void recreateInDatabase() {

      PreparedStatement pstmt = null;
      String stmtString = null;
      Connection sourceConnection = null;

         Function function =
              unit.entry(entryOf.Public,
                         "recreateInDatabase()");

         boolean isDetailOn = false;
         boolean isErrorOn = false;

         if (function.isTracing(classOf.Detail)) {
            isDetailOn = true;
         }

         if (function.isTracing(classOf.Error)) {
            isErrorOn = true;
         }

      try {

         // Both statements run on the product's source connection, and this method does not close
         // it.
         sourceConnection = etlProduct.getSourceConnection();

         // Drop table
         stmtString = getDropStatement();

         pstmt = sourceConnection.prepareStatement(stmtString);

         // The drop has its own try, so a failed drop, such as one where the table does not exist
         // yet, is absorbed and the create still runs.
         try {

            if (isDetailOn) {
               function.print("\n  Executing: (" + stmtString + ")\n");
            }

            int ret = pstmt.executeUpdate();

         }
         catch (SQLException e) {
             for (SQLException es = e; es != null; es = es.getNextException()) {
                      String message = es.getMessage();
                      String sqlState = es.getSQLState();
                      int errorCode = es.getErrorCode();
             }
         }

         // Create table
         stmtString = getCreateStatement();

         // The drop statement is closed before its variable is reused, which leaves only the
         // create statement for the finally block.
         closeQuietly(pstmt);
         pstmt = sourceConnection.prepareStatement(stmtString);

            if (isDetailOn) {
               function.print("\n  Executing: (" + stmtString + ")\n");
            }

         int ret = pstmt.executeUpdate();

      }
      catch (SQLException e) {
          // Each chained exception is traced with its SQL state and vendor code when detail
          // tracing is on; the stack trace is printed in every case.
          for (SQLException es = e; es != null; es = es.getNextException()) {
                   String message = es.getMessage();
                   String sqlState = es.getSQLState();
                   int errorCode = es.getErrorCode();
                       if (isDetailOn) {
                           function.print("\n  message=(" + message + ") " +
                                                        "sqlState=(" + sqlState + ") " +
                                                        "errorCode=(" + errorCode + ")");
                       }
          }
          e.printStackTrace();
       }
       catch (Exception e2) {
          e2.printStackTrace();
       }
       finally {
          // Runs on both success and failure; closeQuietly skips null, which covers a
          // prepareStatement that never succeeded.
          closeQuietly(pstmt);
       }

      function.exit();

   }

   /*
    * Load Source Table
    * generate row(s)
    * insert row
    */

   public void createDefaultData(int p_numRows, int p_pause) {

      DataColumn col = null;
      int curColIndx = 0;

      PreparedStatement pstmt = null;
      String stmtString = null;
      Connection sourceConnection = null;

      String columnCode = "";
      String columnName = "";
      DataType dataType = null;
      int dataLength = 0;
      String value = "";

         Function function =
              unit.entry(entryOf.Public,
                         "createDefaultData(int, int)");

         boolean isDetailOn = false;
         boolean isErrorOn = false;

         if (function.isTracing(classOf.Detail)) {
            isDetailOn = true;
         }

         if (function.isTracing(classOf.Error)) {
            isErrorOn = true;
         }

      try {

         sourceConnection = etlProduct.getSourceConnection();

         // One prepared INSERT is reused for every row, with parameters numbered in column order
         // starting at 1.
         stmtString = this.getInsertStatement();

         pstmt = sourceConnection.prepareStatement(stmtString);

         int colSeed = 1;
         int insertCount = 0;

         SimpleDateFormat ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
         java.sql.Timestamp ltsdate = null;

         String paramValueMsg = "";
         double temp = 0 ;

         int p = 0;
         List cols = this.getDataColumns();

         for (int k=0; k<p_numRows; k++) {

             p = 0;

             for (curColIndx = 0; curColIndx < cols.size(); curColIndx++) {

                 col = (DataColumn) cols.get(curColIndx);

                 columnCode = col.getColumnCode();
                 columnName = col.getColumnName();
                 dataType = col.getDataType();
                 dataLength = col.getDataLength();

                 paramValueMsg = "";

                 p++;

                 // Values are derived from colSeed, the 1-based parameter number p and the 0-based
                 // row k. For row k=2, an int in the third column gets 1+3+2=6, while a string
                 // column with code C gets "C132", because it is built by string concatenation.
                 if (dataType.isInt()) {
                    pstmt.setInt(p, colSeed+p+k);
                    paramValueMsg = "" + (colSeed + p + k);
                 }
                 else if (dataType.isString()) {
                    pstmt.setString(p, "" + columnCode + colSeed + p + k);
                    paramValueMsg = "" + columnCode + colSeed + p + k;
                 }
                 else if (dataType.isTimestamp()) {
                    // The current time is formatted and parsed back at millisecond precision. Each
                    // timestamp column reads the clock again, so columns in one row can differ
                    // slightly.
                    ltsdate = java.sql.Timestamp.valueOf(ts.format(new java.util.Date()));
                    pstmt.setTimestamp(p, ltsdate);
                    paramValueMsg = "" + ltsdate;
                 }
                 else if (dataType.isDecimal()) {
                    // Example: colSeed 1, p=2 and k=0 give 100+20+0+.987 = 120.987, and the
                    // BigDecimal is built from that double's text.
                    value = "" + ((100*colSeed) + (p*10) + k + .987);
                    BigDecimal bd = new BigDecimal(value);
                    pstmt.setBigDecimal(p, bd);
                    paramValueMsg = "" + bd;
                 }

                 if (isDetailOn) {
                    function.print("Parameter: " + p + " " + columnName + "=(" + paramValueMsg + ")");
                 }

             }

             if (isDetailOn) {
                function.print("\n  Executing: (" + stmtString + ")\n");
             }

             pstmt.executeUpdate();

             if (isDetailOn) {
                function.print("\n  Row " + k + " timestamp " + ltsdate);
             }

             // Waits p_pause milliseconds after every row, the last one included.
             Thread.sleep(p_pause);

         }

      }
      catch (SQLException e) {
          e.printStackTrace();
          for (SQLException es = e; es != null; es = es.getNextException()) {
                   String message = es.getMessage();
                   String sqlState = es.getSQLState();
                   int errorCode = es.getErrorCode();
                       if (isErrorOn) {
                           function.print("\n  message=(" + message + ") " +
                                                        "sqlState=(" + sqlState + ") " +
                                                        "errorCode=(" + errorCode + ")");
                       }
          }
          e.printStackTrace();
       }
       catch (InterruptedException e) {
          // Restores the interrupt flag that sleep cleared, so callers can still see it; the
          // remaining rows are skipped.
          Thread.currentThread().interrupt();
          e.printStackTrace();
       }
       catch (Exception e) {
          e.printStackTrace();
       }
       finally {
          closeQuietly(pstmt);
       }

      function.exit();

   }

   /**
    * Closes a statement and prints a close failure instead of throwing it, so it can run in a
    * finally block without raising.
    */
   private static void closeQuietly(PreparedStatement stmt) {
      if (stmt != null) {
         try {
            stmt.close();
         }
         catch (SQLException e) {
            e.printStackTrace();
         }
      }
   }

   /*
    * Print
    */
   public String print() {
      // Throws NullPointerException if setTargetTable was never called.
      StringBuffer buf = new StringBuffer();
      buf.append("\n  parent table   : ");
      buf.append(super.print());

      buf.append("\n  target table   : ");
      buf.append(targetTable.print());

      return buf.toString();
   }

}
