/*
 * Creates the target tables for a configured migration product and then copies every row of each
 * source table into them, or, when the tool option is CREATE_DDL, writes table scripts instead of
 * moving any data. main sets up tracing and calls run. run reads the work directory and product
 * code from system properties, prepares the shared MigProduct, then calls createTrgTables followed
 * by migrateTables. migrateTables walks each product and target table; migrateTable streams one
 * source result set and commits in batches of the configured commit rate; migrateRow builds one
 * DataRow per source row and hands it to the target table. The connection, statements, script
 * writers and limits all come from the migProduct field set in run, so the other instance methods
 * depend on run having set it up. Most failures are traced through DetailTrace and rethrown as a
 * bare KHDException, which main turns into exit status 1.
 */
package com.ibm.itm.khd.mig;

import candle.kjr.trace.Client;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.itm.khd.mig.common.DataRow;
import com.ibm.itm.khd.mig.common.DataType;
import com.ibm.itm.khd.mig.common.DataValue;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;
import com.ibm.itm.khd.mig.common.WHTool;
import com.ibm.itm.khd.mig.db.WHPreparedStatement;
import com.ibm.itm.khd.mig.db.WHResultSet;
import com.ibm.itm.khd.mig.hist.HistProduct;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

/**
 * The Enable class takes configuration information from a file and creates in a  
 * Candle repository the corresponding target tables which appear in 
 * the configuration information.
 */
public class Enable
{
  /** Product Code */
  private String  productCode;

  /** Candle Installed Directory */
  private String workDir;

  /** <code>MigProduct</code> object containing general information about the 
   * migration to perform. */
  private MigProduct migProduct; 

  /** <code>true</code> if we want to print out detail information. */
  private static boolean detail = false;

  /** Unit object for tracing classes */
  static Unit unit = null;

  /** 
   * Format according to the platform the lineEnd terminator
   */
  public static String NEWLINE;

  /**
   * Runs once when the class is loaded, so the trace unit exists before main asks it for a
   * Function, and NEWLINE holds the platform line terminator read from the line.separator
   * property.
   */
  static
  {
    unit  = new Unit("Enable","com.ibm.itm.khd.mig.common", "Revision: 1.0");
    // Format according to the platform the lineEnd terminator 
    NEWLINE = System.getProperty("line.separator");
  }

  /**
   * Main class for the batch migration tool.
   * @param args - args should be empty
   */
  public static void main(String[] args)
  {
    Function function ;
    int exitStatus = 0;

    try
    {
      // The trace client is initialized before unit.entry hands out a Function. Client and
      // DetailTrace are shut down after the try/catch, so shutdown runs on both the success and
      // the failure path, except when run ends the process early because a property is missing.
      Client.initialize(null);
      function = null;
      function = unit.entry(entryOf.Public,"main()");

      // DetailTrace is started here and stopped after the try/catch, so run and every method it
      // calls can record errors through it for the whole run.
      DetailTrace.initialize();

      Enable enable = new Enable();
      String javaClassPath = System.getProperty("java.class.path");
      function.print
      ("javaClassPath=(" + javaClassPath + ")");

      // All the work happens in run. Any exception it throws, including the bare KHDException used
      // throughout this class, lands in the catch below, and function.exit is then skipped.
      enable.run(args);

      function.exit();

    }
    catch(Exception e)
    {
      // Only a summary line is printed here because run has already written the details through
      // DetailTrace before throwing its KHDException.
      MigTool.prtMsg("The Warehouse migration tool ended with errors");
      exitStatus = 1;
    }

    Client.terminate();
    DetailTrace.terminate();
    // The process exits with status 1 after a failure, with details in the console message and
    // the trace.
    System.exit(exitStatus);

  } 


  /**
   * This method  validates the configuration file and creates the target tables.
   * 
   * @exception KHDException If a problem is encountered.
   */
  public void run(String[] args) throws KHDException
  {
    // Every instance method here opens with the same preamble: it gets a trace Function for itself
    // and derives the detail and error flags from the active trace levels.
    Function function = null;
    function = unit.entry(entryOf.Public,"run()");

    // Tracing levels
    boolean detail = false;
    if (function.isTracing(classOf.Detail))
    { detail = true; }

    boolean error = false;
    if (function.isTracing(classOf.Error))
    { error = true; }

    try{

      // Both settings come from JVM -D system properties rather than from args. They are kept in
      // fields and then passed to MigProduct.setup.
      workDir  = System.getProperty("ibm.itm.khd.workDir");
      function.print("workDir=(" + workDir + ")");
      
      productCode  = System.getProperty("ibm.itm.khd.productCode");
      function.print("productCode=(" + productCode + ")");
      
      // An unset property and an empty one are rejected alike. This path ends the process with
      // status 1 directly.
      if (workDir == null || workDir.equals("") || 
          productCode == null || productCode.equals("")
         ){
        prt("Usage: java -Dibm.itm.khd.workDir=<workDir>" + 
            " -Dibm.itm.khd.productCode=<productCode>  \n" +
            "  where: \n" + 
            "    workDir is the Candle install directory \n" +
            "    productCode is the 3 character product code \n" +
            "  Example: \n" +
            "    java -Dibm.itm.khd.workDir=c:\\example\\itm" +
            " -Dibm.itm.khd.productCode=KHD" + 
            " com.ibm.itm.khd.mig." + 
            "Enable ");
        // System.exit here ends the process from inside run, so main's catch never runs on this
        // path, and neither do the Client and DetailTrace shutdown calls.
        System.exit(1);
      }
 
      // migProduct is the state shared by the rest of this class. createTrgTables, migrateTables,
      // migrateTable and migrateRow all read their connection, statements, script writers and
      // limits from it, so it must be set up before any of them runs.
      this.migProduct = new MigProduct();
      migProduct.setup(productCode, workDir);

      boolean createDDL = false;
      // The tool option picks the mode. Only the exact, case-sensitive value CREATE_DDL selects
      // script generation; any other value selects live migration into the target database.
      String toolOption = migProduct.getToolOption();
      if (toolOption.equals("CREATE_DDL") )
      {
        createDDL = true;
      }

      prt("Migration Product Initialized");
      function.print("Migration Product Initialized");

      // Create all the target database tables
      this.createTrgTables();

      // Tables are created first in both modes, so in live mode each target table exists before
      // any row is inserted. Data is copied only when scripts are not being generated.
      if (createDDL == false)
      {
        //Migrate all the data 
        prt("AutoCommit=false for the target connection, insert stmt");
        function.print("AutoCommit=false for the target connection, insert stmt");
        // With autocommit off, inserted rows stay uncommitted until migrateTable commits at the
        // commit rate or at the end of a table, so a whole batch of inserts shares one
        // transaction.
        migProduct.getTargetDatabaseConnection().setAutoCommit(false);

        this.migrateTables();

        prt("All target tables migrated");
        function.print("All target tables migrated");

        // Autocommit is turned back on only after migrateTables returns normally. If migrateTables
        // throws, control goes straight to the catch blocks below and autocommit stays off.
        migProduct.getTargetDatabaseConnection().setAutoCommit(true);
        prt("AutoCommit=true for the target connection");
        function.print("AutoCommit=true for the target connection");
      }

      if (createDDL == true)
      {
        // In DDL mode the script files filled by createTrgTables are closed here, after all
        // products and tables have been written to them.
        migProduct.closeDDLFiles();
      }
      prt("run ended");
    }
    catch(KHDException khde)
    {
      // Both catch blocks discard the original exception and throw a new KHDException with no
      // cause. The only record of what went wrong is the message, or the firstError details for
      // unexpected exceptions, that DetailTrace receives here.
      DetailTrace.error("Failed to run");
      throw new KHDException();
    }
    catch (Exception e)
    {
      DetailTrace.firstError(e);
      throw new KHDException();
    }
    function.exit();

  } 


  /**
   * This method prints to the console given message.
   * @param msg the message to prt
   */
  public static void prt(String msg)
  {
    // Example: prt("run ended") prints a line holding Enable: and then a second line with two
    // spaces and run ended. The output goes to standard out, separately from the trace.
    System.out.println("Enable:\n" +
              "  " + msg
    );
  }

  /**
   * This method moves the data from the source table to target table
   * according to the information so trgTable. 
   * @param trgTable TrgTable contains all the information to migrate the table
   * @exception KHDException Exception is thrown if there is a problem to migrate 
   * the table.
   */
  public void migrateTable(TrgTable trgTable) throws KHDException
  {
    Function function = null;
    function = unit.entry(entryOf.Public,
      "migrateTable(TrgTable trgTable)");

    // Tracing levels
    boolean detail = false;
    if (function.isTracing(classOf.Detail))
    { detail = true; }

    boolean error = false;
    if (function.isTracing(classOf.Error))
    { error = true; }

    // The counters obey these rules: rowNum counts every row read; skipped counts rows whose
    // migrateRow failed; pendingRows counts only successfully written rows that are not yet
    // committed; commitRowNum is the running total of rows committed in full batches and is used
    // only in the progress message.
    int rowNum = 0;        // current row number being processed
    int skipped = 0;       // number of rows skipped
    int pendingRows = 0;   // number of rows pending to be committed
    int commitRowNum = 0;  // counter to track number of commits/rows processed

    // Warehouse timing statistics 
    long totalWhTrgInsertTime = 0;

    SrcTable srcTable = trgTable.getSrcTable();

    // used in messages to user
    String trgTableName;
    // Console messages and the log row use the table code when the target table name is converted,
    // and the full table name otherwise. migrateRow, migrateTables and createTrgTables repeat this
    // same choice.
    if (trgTable.isTableNameConverted())
    {   
      trgTableName = trgTable.getTableCode();
    }
    else
    {
      trgTableName = trgTable.getTableName();
    }

    prt("Migrating " + srcTable.getTableName() + " to: " + trgTableName);
    function.print("Migrating " + srcTable.getTableName() + " to: " +
                   trgTableName );

    try
    {
      //Execute the select statement on the source table
      WHPreparedStatement whSelectStmt = srcTable.getWhSelectStmt();
      trgTable.getWhTrgInsert();
      // insertStmt writes one log row per commit, the row that the trace message below reports as
      // inserted into WAREHOUSEMIGLOG. Its four parameters are the table name, the export time,
      // the row count and the summed insert time.
      WHPreparedStatement insertStmt = migProduct.getMigLogInsertStmt1();

      if (detail)
      {
        function.print("Warehouse select Statement is" + whSelectStmt.print());
      }

      // The whole source table is read through this single result set. Each row is migrated and
      // counted before the next one is fetched.
      WHResultSet rs = whSelectStmt.executeQuery();

      //ResultSet iteration 
      while (rs.next() == true)
      {
        //Read a row and write it on the target tree
        rowNum++;
        // A failing row does not stop the table. migrateRow's KHDException is caught, the row is
        // counted as skipped, and the loop goes on to the next row.
        try
        {
          this.migrateRow(rowNum, srcTable, rs, trgTable);
        }
        catch(KHDException e)
        {
          prt("Failed to migrate row " + rowNum + 
            " for table " + trgTable.getTableName());
          function.print("Failed to migrate row " + rowNum +
                         " for table " + trgTable.getTableName());
          skipped++;
          // This decrement cancels the increment just below, so a failed row leaves pendingRows
          // unchanged. Example: if pendingRows is 3 and the fourth row fails, it drops to 2 here
          // and goes back to 3 after the increment.
          pendingRows--;
        }
        pendingRows++;

        // The elapsed insert time is read after every row, failed rows included. It is reset with
        // each log entry, so the sum covers only the rows since the previous entry.
        totalWhTrgInsertTime += trgTable.getWhTrgInsertElapsed();

        // Note if commitRate is 1 then rows will 
        // always be written to warehouse log table
        if(pendingRows == migProduct.getCommitRate())
        {
          // At a batch boundary the data is committed before its log row is written. Example: with
          // a commit rate of 100 and 250 good rows, commits follow rows 100 and 200, each with a
          // log row of 100; the last 50 rows are committed after the loop.
          commitRowNum += pendingRows;
          migProduct.getTargetDatabaseConnection().commit();
          prt(trgTableName + ": " + commitRowNum  + " rows committed");
          String timeStampStr = MigTool.getCandleTimestamp();

          // Both string parameters are passed with a length argument of 32. The row count written
          // is the batch size, not the running total in commitRowNum.
          insertStmt.setString("tableName", 1, trgTableName, 32);
          insertStmt.setString("exportTime", 2, timeStampStr, 32);
          insertStmt.setInt("numberRows", 3, pendingRows);
          insertStmt.setLong("elapsedTime", 4, totalWhTrgInsertTime);
          pendingRows = 0;
          totalWhTrgInsertTime = 0;
          // execute update out of timing bracket to exclude this time
          // from statistics
          long updateCount = insertStmt.executeUpdate(); 
          // A second commit stores the log row separately from the data batch, so each committed
          // batch gets its own entry.
          migProduct.getTargetDatabaseConnection().commit();
          function.print(updateCount + " row inserted in the table WAREHOUSEMIGLOG");
        }

        // The skip limit is checked after every row, whether it failed or not. Example: with a
        // row-skip limit of 5, the fifth failed row throws here. Rows written since the last
        // commit are not committed by this method, and the outer catch reports the whole table as
        // failed.
        if(skipped >= migProduct.getRowSkipped())
        {
          prt("Failed to migrate at least " + migProduct.getRowSkipped()
            + " rows in the table: " +  trgTableName);
          DetailTrace.error("Failed to migrate at least " + migProduct.getRowSkipped()
                      + " rows in the table: " + trgTableName);
          throw new KHDException();
        }
       }
      // After the loop, a last partial batch smaller than the commit rate is committed and logged
      // the same way. When the good-row count is an exact multiple of the commit rate, pendingRows
      // is already zero and this block is skipped.
      if(pendingRows != 0)
      {
        migProduct.getTargetDatabaseConnection().commit();
        String timeStampStr = MigTool.getCandleTimestamp();

        //Insert a row in the MigLog table for this run
        insertStmt.setString("tableName", 1, trgTableName, 32);
        insertStmt.setString("exportTime", 2, timeStampStr, 32);
        insertStmt.setInt("numberRows", 3, pendingRows);
        insertStmt.setLong("elapsedTime", 4, totalWhTrgInsertTime);

        pendingRows = 0;
        totalWhTrgInsertTime = 0;
        long updateCount = insertStmt.executeUpdate();
        migProduct.getTargetDatabaseConnection().commit();
        function.print(updateCount + " row inserted in the table WAREHOUSEMIGLOG");
      }
    }
    catch(KHDException e)
    {
      // Both the skip-limit abort and failures in the setup steps before the loop arrive here. The
      // table name is traced, and migrateTables receives a fresh KHDException and moves on to the
      // next table.
      DetailTrace.error("Failed to migrate table: " + 
        trgTableName); 
      throw new KHDException();
    }
    catch (Exception e)
    {
      // Any other exception, such as a database error from a commit or from the log insert, is
      // traced with its details and then turned into a KHDException.
      DetailTrace.firstError(e);
      throw new KHDException();
    }
    function.exit();
  }

  /**
   * This method migrates one row from the source table to target table.
   * @param rowNum number which identifies the row inside the source table
   * @param srcTable the source table (used to perform the select on the source table)
   * @param rs the result set from the select statement on the source table
   * @param trgTable the target table (used to migrate the current row)
   * @exception KHDException Exception is thrown if we fail to migrate a row
   */
  public void migrateRow(int rowNum,SrcTable srcTable,
    WHResultSet rs, TrgTable trgTable) throws KHDException
  {
    Function function = null;
    function = unit.entry(entryOf.Public,
      "migrateRow(int rowNum,SrcTable srcTable,WHResultSet rs,TrgTable trgTable)");

    // Tracing levels
    boolean detail = false;
    if (function.isTracing(classOf.Detail))
    { detail = true; }

    boolean error = false;
    if (function.isTracing(classOf.Error))
    { error = true; }

    // used in messages to user
    String trgTableName;
    if (trgTable.isTableNameConverted())
    {   
      trgTableName = trgTable.getTableCode();
    }
    else
    {
      trgTableName = trgTable.getTableName();
    }

    try
    {
      // All the columns are returned by the select statement
      DataRow completeRow = new DataRow(srcTable);
      srcTable.getNumDatabaseCols();

      // Offset of the current column in the result set
      int k = 0;

      // List of Data columns -> Columns which can be written to the 
      // target table
      List dataCol = srcTable.getDataColumns();

      // The goal is to write each column of the current row
      // to all the target table trees and migrate the data.
      if(dataCol != null)
      {
        // Values are added to completeRow in the order of getDataColumns. The target table
        // therefore gets one value per data column, whether or not that column exists in the
        // source database.
        for(int i = 0; i < dataCol.size(); i++)
        {
          SrcColumn srcCol = (SrcColumn)dataCol.get(i);
          // Columns that are in the source database are read from the result set. k counts only
          // these columns, so it is each one's 1-based position in the select. Example: for data
          // columns A in the database, B not, and C in the database, A is read at offset 1, C at
          // offset 2, and B gets a placeholder.
          if (srcCol.isInDatabase())
          {

            String colIdentifier = srcCol.getColumnCode();
            String srcColName =  srcCol.getColumnName();
            DataType srcColType = srcCol.getDataType();
           
            k++;

            if (detail)
            { 
              function.print("AGDA0010 columnCode: " + colIdentifier + " columnName: " + srcColName
                    + " dataType: " + srcColType.getType()
                    + " columnOffset: " + k );
            }

            // Each DataValue is tied to its source column. The branches below set a value only for
            // int, string or Unicode string, timestamp and decimal types; a column of any other
            // type is still added to the row, with no value set.
            DataValue dataValue = new DataValue(srcCol);

            // Integer data types
            if(srcColType.isInt())
            {
              int intValue = rs.getInt(srcColName, k);
              if (detail)
              { 
                function.print("AGDA0020 Result: " + "Row " + rowNum + " Col " +
                 k + " " + colIdentifier + ":(" + intValue + ")");
              }
              dataValue.setIntValue(intValue);
            }
            else if(srcColType.isString() || srcColType.isUnicodeString())
            {
              String stringValue = rs.getString(srcColName, k);
              if (detail)
              { 
                function.print("AGDA0020 Result: " + "Row " + rowNum + " Col " +
                 k + " " + colIdentifier + ":(" + stringValue + ")");
              }
              dataValue.setStringValue(stringValue);
            }
            // timestamp data types
            else if(srcColType.isTimestamp())
            {
              // Timestamp columns are read as strings and turned into java.sql.Timestamp by WHTool
              // before being stored, so the target receives the converted value, not the raw text.
              String timestampValueWarehouse = rs.getString(srcColName, k);
              if (detail)
              { 
                function.print("AGDA0030 Result: " + "Row " + rowNum + " Col " +
                 k + " " + colIdentifier + ":(" + timestampValueWarehouse + ")");
              }
              Timestamp timestampValueInternal =
                 WHTool.getTimestampFromCandleTimestamp(timestampValueWarehouse);
              if (detail)
              { 
                function.print("AGDA0032 Result: " + "Row " + rowNum + " Col " +
                 k + " " + colIdentifier + ":(" + timestampValueInternal + ")");
              }
              dataValue.setTimestampValue(timestampValueInternal);
            }
            else if(srcColType.isDecimal())
            { 
              BigDecimal decimalValue = rs.getBigDecimal(srcColName, k);
              if (detail)
              { 
                function.print("AGDA0040 Result: " + "Row " + rowNum + " Col " +
                 k + " " + colIdentifier + ":(" + decimalValue
                 + ")");
              }
              dataValue.setDecimalValue(decimalValue);
            }
            // Add the data value to the row
            completeRow.addDataValue(dataValue);
          }
          else
          {
            // Columns not in the source database are not read from the result set, and k is not
            // advanced. A fixed placeholder is stored instead, so the row still holds one value
            // per data column.
            String colIdentifier = srcCol.getColumnCode();
            String srcColName =  srcCol.getColumnName();
            DataType srcColType = srcCol.getDataType();
           
            // Position of the column in the list of data columns
            int colNum = i + 1;

            // Traces in this branch print colNum, the column's 1-based place among all data
            // columns. The columnOffset shown is k, the offset of the last database column read.
            if (detail)
            { 
              function.print("AGDA0010 columnCode: " + colIdentifier + " columnName: " + srcColName
                    + " dataType: " + srcColType.getType()
                    + " columnOffset: " + k );
            }

            DataValue dataValue = new DataValue(srcCol);

            // Integer data types
            if(srcColType.isInt())
            {
              // The placeholders by type are 0 for integers, NA for strings, a fixed timestamp
              // string, and a fixed decimal.
              int intValue = 0;
              if (detail)
              { 
                function.print("AGDA0020 Result: " + "Row " + rowNum + " Col " +
                 colNum + " " + colIdentifier + ":(" + intValue + ")");
              }
              dataValue.setIntValue(intValue);
            }
            else if(srcColType.isString() ||
                    srcColType.isUnicodeString())
            {
              String stringValue = "NA";
              if (detail)
              { 
                function.print("AGDA0020 Result: " + "Row " + rowNum + " Col " +
                 colNum + " " + colIdentifier + ":(" + stringValue + ")");
              }
              dataValue.setStringValue(stringValue);
            }
            // timestamp data types
            else if(srcColType.isTimestamp())
            {
              // The placeholder timestamp goes through the same WHTool conversion as values read
              // from the result set.
              String timestampValueWarehouse = "1990101000000000";
              if (detail)
              { 
                function.print("AGDA0030 Result: " + "Row " + rowNum + " Col " +
                 colNum + " " + colIdentifier + ":(" + timestampValueWarehouse  + ")");
              }
              // assume dummy timestamp out of warehouse time format
              Timestamp timestampValueInternal =
                 WHTool.getTimestampFromCandleTimestamp(timestampValueWarehouse);
              if (detail)
              { 
                function.print("AGDA0032 Result: " + "Row " + rowNum + " Col " +
                 colNum + " " + colIdentifier + ":(" + timestampValueInternal + ")");
              }
              dataValue.setTimestampValue(timestampValueInternal);
            }
            else if(srcColType.isDecimal())
            { 
              BigDecimal decimalValue = new BigDecimal(".9999");
              if (detail)
              { 
                function.print("AGDA0040 Result: " + "Row " + rowNum + " Col " +
                 colNum + " " + colIdentifier + ":(" + decimalValue
                 + ")");
              }
              dataValue.setDecimalValue(decimalValue);
            }
            // Add the data value to the row
            completeRow.addDataValue(dataValue);
          }
        }
      }
      else
      {
        // When there is no data column list, the row is still passed to writeToDatabase with no
        // values in it. This case is traced only at the error level.
        if (error)
          function.print("Data columns is null");
      }
      if (detail)
      { 
             function.print("complete row : "+ completeRow.print());
      }

      // Call the TrgTable to write the current row
      trgTable.writeToDatabase(completeRow);
    }
    catch(KHDException e)
    {
      // Exceptions from reading, converting or writing the row all become a KHDException here.
      // migrateTable counts such a row as skipped.
      DetailTrace.error("Failed to migrate row : " + rowNum +
        " of table " + trgTableName);
      throw new KHDException();
    }
    catch(Exception e)                      
    {                                      
      DetailTrace.firstError(e);            
      throw new KHDException();            
    } 
    function.exit();
  }

  /**
   * This method loops through the different products found in 
   * the configuration file and performs the migration on each
   * product tables found in the configuration file.
   * This method calls the method migrateTable which migrates the data between
   * the source table and the target table.
   * @exception KHDException Exception is thrown if we fail to loop through the different products
   * and/or the different tables.
   */
  public void migrateTables() throws KHDException
  {
    Function function = null;
    function = unit.entry(entryOf.Public,"migrateTables()");

    // Tracing levels
    boolean detail = false;
    if (function.isTracing(classOf.Detail))
    { detail = true; }

    boolean error = false;
    if (function.isTracing(classOf.Error))
    { error = true; }

    try
    {
      // Loop through the different products to export
      List p = (migProduct.getHistConfig()).getHistProducts();
      migProduct.getMigLogInsertStmt1();
      // Products and their tables are processed in configuration order. All of them use the same
      // target connection, on which run has turned autocommit off.
      for(int i = 0; i < p.size(); i++)
      {
        HistProduct hp = (HistProduct)p.get(i);
        prt("Migrating product = " + hp.getProductName());
        function.print("Migrating product = " + hp.getProductName());

        // Loop through the different tables of the product
        List tab = hp.getTrgTables();
        // A product whose target table list is null is reported and skipped. An empty list simply
        // produces no work.
        if(tab != null)
        {
          for(int j = 0; j < tab.size(); j++)
          {
            TrgTable trgTab = (TrgTable)tab.get(j);

            // A failed table is reported and the loop continues with the next one, so one bad
            // table does not stop the rest. Only exceptions outside this per-table block end the
            // whole migration.
            try
            {
              //Migrate the target table
              this.migrateTable(trgTab);

              // used in messages to user
              String trgTableName;
              if (trgTab.isTableNameConverted())
              {   
                trgTableName = trgTab.getTableCode();
              }
              else
              {
                trgTableName = trgTab.getTableName();
              }

              prt("Target table " + trgTableName + " migrated");
              function.print("Target table " + trgTableName 
                + " migrated");
            }
            catch(KHDException e)
            {
              // Unlike the success message, this one uses getTableName even for tables whose name
              // is converted, where the table code is shown elsewhere.
              String srcTableName = trgTab.getTableName();
              prt("Migration failed for the table " + srcTableName);
              function.print("Migration failed for the table "
                + srcTableName);
            }
          }
        }
        else
        {
          prt("no target tables to migrate");
          function.print("no target tables to migrate");
        }
      }
    }
    catch(Exception e)                      
    {                                      
      // An error outside the per-table block, for example while reading the product list, ends the
      // loop and reaches run as a KHDException.
      DetailTrace.firstError(e);            
      throw new KHDException();            
    } 

    function.exit();
  }

  /**
   * This method loops through the different products and the different
   * tables found in the configuration file and creates the corresponding 
   * tables in the target Candle application.
   * This method calls the method createInDatabase() which creates in the 
   * target Candle application the corresponding table.
   * @exception KHDException Exception is thrown if we fail to loop through the different products
   * and/or the different tables.
   */
  public void createTrgTables() throws KHDException
  {
    Function function = null;
    function = unit.entry(entryOf.Public,"createTrgTables()");

    // Tracing levels
    boolean detail = false;
    if (function.isTracing(classOf.Detail))
    { detail = true; }

    boolean error = false;
    if (function.isTracing(classOf.Error))
    { error = true; }

    // The mode is derived from the tool option in the same way as in run: only CREATE_DDL switches
    // to script generation.
    boolean createDDL = false;
    String toolOption = migProduct.getToolOption();

    if (toolOption.equals("CREATE_DDL") )
    {
      createDDL = true;
    }

    // tableExists is reset at the start of each target table, before that table's lookup, so one
    // table's match does not carry over to the next.
    boolean tableExists = false;
    try
    {
      // Loop through the different products to export
      List p = (migProduct.getHistConfig()).getHistProducts();

      // Write the headers of the DDL files for the creation/deletion of 
      // tables/indexes.
      if (createDDL == true)
      {
        // In DDL mode each of the six script files gets the same comment header, then a list of
        // every product, then a blank line, and is flushed before any table section is written.
        migProduct.getCrtTabDDLFile().println();
        migProduct.getCrtTabDDLFile().println("--------------------------------------------------------------------------------");
        migProduct.getCrtTabDDLFile().println("--\t\tExample Corp Confidential");
        migProduct.getCrtTabDDLFile().println("--\t\t5724-C04");
        migProduct.getCrtTabDDLFile().println("--");
        migProduct.getCrtTabDDLFile().println("--\t\tCopyright Example Corp. 2006");
        migProduct.getCrtTabDDLFile().println("--\t\tThe source code for this program is not published or otherwise");
        migProduct.getCrtTabDDLFile().println("--\t\tdivested of its trade secrets, irrespective of what has");
        migProduct.getCrtTabDDLFile().println("--\t\tbeen deposited with the U.S. Copyright Office.");
        migProduct.getCrtTabDDLFile().println("--------------------------------------------------------------------------------");
        migProduct.getCrtTabDDLFile().println();
        migProduct.getCrtTabDDLFile().println("--LIST OF PRODUCTS IN THIS FILE : ");
        migProduct.getCrtTabDDLFile().println();

        migProduct.getDrpTabDDLFile().println();
        migProduct.getDrpTabDDLFile().println("--------------------------------------------------------------------------------");
        migProduct.getDrpTabDDLFile().println("--\t\tExample Corp Confidential");
        migProduct.getDrpTabDDLFile().println("--\t\t5724-C04");
        migProduct.getDrpTabDDLFile().println("--");
        migProduct.getDrpTabDDLFile().println("--\t\tCopyright Example Corp. 2006");
        migProduct.getDrpTabDDLFile().println("--\t\tThe source code for this program is not published or otherwise");
        migProduct.getDrpTabDDLFile().println("--\t\tdivested of its trade secrets, irrespective of what has");
        migProduct.getDrpTabDDLFile().println("--\t\tbeen deposited with the U.S. Copyright Office.");
        migProduct.getDrpTabDDLFile().println("--------------------------------------------------------------------------------");
        migProduct.getDrpTabDDLFile().println();
        migProduct.getDrpTabDDLFile().println("--LIST OF PRODUCTS IN THIS FILE : ");
        migProduct.getDrpTabDDLFile().println();

        migProduct.getCrtIdxDDLFile().println();
        migProduct.getCrtIdxDDLFile().println("--------------------------------------------------------------------------------");
        migProduct.getCrtIdxDDLFile().println("--\t\tExample Corp Confidential");
        migProduct.getCrtIdxDDLFile().println("--\t\t5724-C04");
        migProduct.getCrtIdxDDLFile().println("--");
        migProduct.getCrtIdxDDLFile().println("--\t\tCopyright Example Corp. 2006");
        migProduct.getCrtIdxDDLFile().println("--\t\tThe source code for this program is not published or otherwise");
        migProduct.getCrtIdxDDLFile().println("--\t\tdivested of its trade secrets, irrespective of what has");
        migProduct.getCrtIdxDDLFile().println("--\t\tbeen deposited with the U.S. Copyright Office.");
        migProduct.getCrtIdxDDLFile().println("--------------------------------------------------------------------------------");
        migProduct.getCrtIdxDDLFile().println();
        migProduct.getCrtIdxDDLFile().println("--LIST OF PRODUCTS IN THIS FILE : ");
        migProduct.getCrtIdxDDLFile().println();

        migProduct.getDrpIdxDDLFile().println();
        migProduct.getDrpIdxDDLFile().println("--------------------------------------------------------------------------------");
        migProduct.getDrpIdxDDLFile().println("--\t\tExample Corp Confidential");
        migProduct.getDrpIdxDDLFile().println("--\t\t5724-C04");
        migProduct.getDrpIdxDDLFile().println("--");
        migProduct.getDrpIdxDDLFile().println("--\t\tCopyright Example Corp. 2006");
        migProduct.getDrpIdxDDLFile().println("--\t\tThe source code for this program is not published or otherwise");
        migProduct.getDrpIdxDDLFile().println("--\t\tdivested of its trade secrets, irrespective of what has");
        migProduct.getDrpIdxDDLFile().println("--\t\tbeen deposited with the U.S. Copyright Office.");
        migProduct.getDrpIdxDDLFile().println("--------------------------------------------------------------------------------");
        migProduct.getDrpIdxDDLFile().println();
        migProduct.getDrpIdxDDLFile().println("--LIST OF PRODUCTS IN THIS FILE : ");
        migProduct.getDrpIdxDDLFile().println();

        migProduct.getInsWhidDDLFile().println();
        migProduct.getInsWhidDDLFile().println("--------------------------------------------------------------------------------");
        migProduct.getInsWhidDDLFile().println("--\t\tExample Corp Confidential");
        migProduct.getInsWhidDDLFile().println("--\t\t5724-C04");
        migProduct.getInsWhidDDLFile().println("--");
        migProduct.getInsWhidDDLFile().println("--\t\tCopyright Example Corp. 2006");
        migProduct.getInsWhidDDLFile().println("--\t\tThe source code for this program is not published or otherwise");
        migProduct.getInsWhidDDLFile().println("--\t\tdivested of its trade secrets, irrespective of what has");
        migProduct.getInsWhidDDLFile().println("--\t\tbeen deposited with the U.S. Copyright Office.");
        migProduct.getInsWhidDDLFile().println("--------------------------------------------------------------------------------");
        migProduct.getInsWhidDDLFile().println();
        migProduct.getInsWhidDDLFile().println("--LIST OF PRODUCTS IN THIS FILE : ");
        migProduct.getInsWhidDDLFile().println();

        migProduct.getDelWhidDDLFile().println();
        migProduct.getDelWhidDDLFile().println("--------------------------------------------------------------------------------");
        migProduct.getDelWhidDDLFile().println("--\t\tExample Corp Confidential");
        migProduct.getDelWhidDDLFile().println("--\t\t5724-C04");
        migProduct.getDelWhidDDLFile().println("--");
        migProduct.getDelWhidDDLFile().println("--\t\tCopyright Example Corp. 2006");
        migProduct.getDelWhidDDLFile().println("--\t\tThe source code for this program is not published or otherwise");
        migProduct.getDelWhidDDLFile().println("--\t\tdivested of its trade secrets, irrespective of what has");
        migProduct.getDelWhidDDLFile().println("--\t\tbeen deposited with the U.S. Copyright Office.");
        migProduct.getDelWhidDDLFile().println("--------------------------------------------------------------------------------");
        migProduct.getDelWhidDDLFile().println();
        migProduct.getDelWhidDDLFile().println("--LIST OF PRODUCTS IN THIS FILE : ");
        migProduct.getDelWhidDDLFile().println();

        // Example: a product named P with code C adds the line "-- P : C" to each of the six
        // files.
        for(int k = 0; k < p.size(); k++)
        {
          HistProduct hpNames = (HistProduct)p.get(k);
          migProduct.getCrtTabDDLFile().println("-- " + hpNames.getProductName() 
              + " : " + hpNames.getProductCode());
          migProduct.getDrpTabDDLFile().println("-- " + hpNames.getProductName()
              + " : " + hpNames.getProductCode());
          migProduct.getCrtIdxDDLFile().println("-- " + hpNames.getProductName()
              + " : " + hpNames.getProductCode());
          migProduct.getDrpIdxDDLFile().println("-- " + hpNames.getProductName()
              + " : " + hpNames.getProductCode());
          migProduct.getInsWhidDDLFile().println("-- " + hpNames.getProductName()
              + " : " + hpNames.getProductCode());
          migProduct.getDelWhidDDLFile().println("-- " + hpNames.getProductName()
              + " : " + hpNames.getProductCode());
        }
        migProduct.getCrtTabDDLFile().println();
        migProduct.getCrtTabDDLFile().flush();
        migProduct.getDrpTabDDLFile().println();
        migProduct.getDrpTabDDLFile().flush();
        migProduct.getCrtIdxDDLFile().println();
        migProduct.getCrtIdxDDLFile().flush();
        migProduct.getDrpIdxDDLFile().println();
        migProduct.getDrpIdxDDLFile().flush();
        migProduct.getInsWhidDDLFile().println();
        migProduct.getInsWhidDDLFile().flush();
        migProduct.getDelWhidDDLFile().println();
        migProduct.getDelWhidDDLFile().flush();
      }

      for(int i = 0; i < p.size(); i++)
      {
        HistProduct hp = (HistProduct)p.get(i);
        if (detail)
          function.print("Product = " + hp.getProductName());

        // Loop through the different tables of the product
        List tab = hp.getTrgTables();
        // Before each product's tables, every script file gets a banner with that product's code
        // and name, and each file is flushed right after its banner.
        if (createDDL == true)
        {
          migProduct.getCrtTabDDLFile().println("--************************************************");
          migProduct.getCrtTabDDLFile().println("--********** PRODUCT CODE : " + hp.getProductCode());
          migProduct.getCrtTabDDLFile().println("--********** PRODUCT NAME : " + hp.getProductName());
          migProduct.getCrtTabDDLFile().println();
          migProduct.getCrtTabDDLFile().flush();

          migProduct.getDrpTabDDLFile().println("--************************************************");
          migProduct.getDrpTabDDLFile().println("--********** PRODUCT CODE : " + hp.getProductCode());
          migProduct.getDrpTabDDLFile().println("--********** PRODUCT NAME : " + hp.getProductName());
          migProduct.getDrpTabDDLFile().println();
          migProduct.getDrpTabDDLFile().flush();

          migProduct.getCrtIdxDDLFile().println("--************************************************");
          migProduct.getCrtIdxDDLFile().println("--********** PRODUCT CODE : " + hp.getProductCode());
          migProduct.getCrtIdxDDLFile().println("--********** PRODUCT NAME : " + hp.getProductName());
          migProduct.getCrtIdxDDLFile().println();
          migProduct.getCrtIdxDDLFile().flush();

          migProduct.getDrpIdxDDLFile().println("--************************************************");
          migProduct.getDrpIdxDDLFile().println("--********** PRODUCT CODE : " + hp.getProductCode());
          migProduct.getDrpIdxDDLFile().println("--********** PRODUCT NAME : " + hp.getProductName());
          migProduct.getDrpIdxDDLFile().println();
          migProduct.getDrpIdxDDLFile().flush();

          migProduct.getInsWhidDDLFile().println("--************************************************");
          migProduct.getInsWhidDDLFile().println("--********** PRODUCT CODE : " + hp.getProductCode());
          migProduct.getInsWhidDDLFile().println("--********** PRODUCT NAME : " + hp.getProductName());
          migProduct.getInsWhidDDLFile().println();
          migProduct.getInsWhidDDLFile().flush();

          migProduct.getDelWhidDDLFile().println("--************************************************");
          migProduct.getDelWhidDDLFile().println("--********** PRODUCT CODE : " + hp.getProductCode());
          migProduct.getDelWhidDDLFile().println("--********** PRODUCT NAME : " + hp.getProductName());
          migProduct.getDelWhidDDLFile().println();
          migProduct.getDelWhidDDLFile().flush();
        }
     
        // A null table list for a product is only traced, and the loop goes on to the next
        // product.
        if(tab != null)
        {
          for(int j = 0; j < tab.size(); j++)
          {
            tableExists = false;
            TrgTable trgTab = (TrgTable)tab.get(j);
            TrgDatabaseTable targetTable = null;
            String trgTableName;
            if (trgTab.isTableNameConverted())
            {   
              trgTableName = trgTab.getTableCode();
            }
            else
            {
              trgTableName = trgTab.getTableName();
            }
            if (detail)
            {
              function.print("trgTable = " + trgTableName);
            }       
            // In DDL mode each table gets a banner in all six files, createInDatabase is called
            // without checking for existing tables, and a DROP TABLE line is added to the
            // drop-table script.
            if (createDDL == true)
            {
              migProduct.getCrtTabDDLFile().println();
              migProduct.getCrtTabDDLFile().println("--        ********** TABLE CODE : " + trgTab.getTableCode());
              migProduct.getCrtTabDDLFile().println("--        ********** TABLE NAME : " + trgTab.getTableName());
              migProduct.getCrtTabDDLFile().println();
              migProduct.getCrtTabDDLFile().flush();

              migProduct.getDrpTabDDLFile().println();
              migProduct.getDrpTabDDLFile().println("--        ********** TABLE CODE : " + trgTab.getTableCode());
              migProduct.getDrpTabDDLFile().println("--        ********** TABLE NAME : " + trgTab.getTableName());
              migProduct.getDrpTabDDLFile().println();
              migProduct.getDrpTabDDLFile().flush();

              migProduct.getCrtIdxDDLFile().println();
              migProduct.getCrtIdxDDLFile().println("--        ********** TABLE CODE : " + trgTab.getTableCode());
              migProduct.getCrtIdxDDLFile().println("--        ********** TABLE NAME : " + trgTab.getTableName());
              migProduct.getCrtIdxDDLFile().println();
              migProduct.getCrtIdxDDLFile().flush();

              migProduct.getDrpIdxDDLFile().println();
              migProduct.getDrpIdxDDLFile().println("--        ********** TABLE CODE : " + trgTab.getTableCode());
              migProduct.getDrpIdxDDLFile().println("--        ********** TABLE NAME : " + trgTab.getTableName());
              migProduct.getDrpIdxDDLFile().println();
              migProduct.getDrpIdxDDLFile().flush();

              migProduct.getInsWhidDDLFile().println();
              migProduct.getInsWhidDDLFile().println("--        ********** TABLE CODE : " + trgTab.getTableCode());
              migProduct.getInsWhidDDLFile().println("--        ********** TABLE NAME : " + trgTab.getTableName());
              migProduct.getInsWhidDDLFile().println();
              migProduct.getInsWhidDDLFile().flush();

              migProduct.getDelWhidDDLFile().println();
              migProduct.getDelWhidDDLFile().println("--        ********** TABLE CODE : " + trgTab.getTableCode());
              migProduct.getDelWhidDDLFile().println("--        ********** TABLE NAME : " + trgTab.getTableName());
              migProduct.getDelWhidDDLFile().println();
              migProduct.getDelWhidDDLFile().flush();

              trgTab.createInDatabase();

              // Example: schema S and table T produce DROP TABLE, then quote(S), a dot, quote(T)
              // and a semicolon. T is the code or the full name chosen above.
              migProduct.getDrpTabDDLFile().println("DROP TABLE " +
                 MigTool.quote(migProduct.getTargetDatabaseSchema()) + "." +
                 MigTool.quote(trgTableName) + ";");
              migProduct.getDrpTabDDLFile().flush();

              prt("DDL for table : " + (trgTableName) + " created");
              function.print("DDL for table : " + (trgTableName)
                  + " created");
            }
            else
            {  
              // In live mode the chosen name is compared with each entry from getTrgDatabaseTables
              // using exact, case-sensitive String.equals. The table is created only when no entry
              // matches, and a null list means each table is created.
              List trgDBList = migProduct.getTrgDatabaseTables();

              if(trgDBList != null)
              {
                for (int k = 0; k < trgDBList.size(); k++)
                {
                  targetTable = (TrgDatabaseTable)trgDBList.get(k);
                  if(targetTable.getTableName().equals(trgTableName))
                  {
                    if (detail)
                    { 
                      function.print("trgTable = " + (trgTableName)
                        + " already exists");
                    }
                    tableExists = true;
                    break;
                  }
                }
              }
              // A table already named in that list is left untouched, so running the tool again
              // does not recreate those tables.
              if(tableExists == false)
              {
                trgTab.createInDatabase();
                prt("Table : " + (trgTableName) + " created");
                function.print("Table : " + (trgTableName) + " created");
              }
              else
              {
                prt("Table : " + (trgTableName) + " exists already");
                function.print("Table : " + (trgTableName) +
                  " exists already");
              }
            }
          }
        }
        else
        {
          function.print("No target table found.");
        }
      }
    }
    catch(KHDException e)
    {
      // Any failure stops table creation for all remaining products and tables. run then fails
      // before any data is migrated, because createTrgTables runs before migrateTables.
      prt("Failed to create target tables");
      DetailTrace.error("Failed to create target tables");
      throw new KHDException();
    }
    catch (Exception e)
    {
      DetailTrace.firstError(e);
      throw new KHDException();
    }
    function.exit();
  }
}
