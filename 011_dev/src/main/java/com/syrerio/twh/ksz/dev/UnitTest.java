/*
 * Runs a console test harness for the ETL classes. main takes test names from the arguments, or
 * the full default list when none are given, and runTests checks that the work-directory and
 * product-code system properties are set before sending each name, case-insensitively, to one test
 * method. Each test method keeps its own counter, numbers its checks with it and reports every
 * outcome as printed text through printHeader and printResult, not through assertions. Several
 * tests build an ETLProduct from the two properties before using it, and some failed checks stop
 * the JVM with status 1, which skips every later test in the run.
 */
package com.syrerio.twh.ksz.dev;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.cdw.DataValue;
import com.syrerio.twh.ksz.DataBaseTool;
import com.syrerio.twh.ksz.DataStore;
import com.syrerio.twh.ksz.ETLProduct;
import com.syrerio.twh.ksz.ETLProductReader;
import com.syrerio.twh.ksz.KSZFilePathTool;
import com.syrerio.twh.ksz.StoreColumn;
import com.syrerio.twh.ksz.StoreTable;
import com.syrerio.twh.ksz.TargetColumn;
import com.syrerio.twh.ksz.TargetRow;
import com.syrerio.twh.ksz.TargetTable;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

public class UnitTest {

  private static String COPYRIGHT = "\n" +
                              "\n" +
                              "Licensed Materials - Property of Example Corp\n" +
                              "Example Data Warehouse, v 2.1.0\n" +
                              "(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n" +
                              "\n" +
                              "US Government Users Restricted Rights - Use, duplication or\n" +
                              "disclosure restricted by GSA ADP Schedule Contract with\n" +
                              "Example Corp.\n" +
                              "\n";

  /**
   * Checks connection creation twice. A tool built for an unsupported type name must fail with
   * SQLException, and a db2 tool must connect to a fixed local database. The db2 tool's print
   * output is then shown and any open connection is closed.
   */
  public void testDataBaseTool() {
    printHeader("Testing DataBaseTool");
    int testCount = 0;

    Connection dbConnection = null;

    // Test getDBConnection
    testCount++;

    // This check is reported as passed only from the catch below; if getDBConnection returns null
    // without throwing, no result line is printed for this test number.
    DataBaseTool dbTool = new DataBaseTool("badDBType");
    try {
      dbConnection =
        dbTool.getDBConnection("tempdb", "203.0.113.10", "1433", "sa", "<password>");
    }
    catch (SQLException e) {
      // Expected for an unsupported database type
      printResult("Test " + testCount + ": " + "Passed - getDBConnection(badDBType)");
    }
    // A non-null connection means the unsupported type was accepted, so the check is reported as
    // failed.
    if (dbConnection != null) {
      printResult("Test " + testCount + ": " + "Failed - getDBConnection()");
    }
    // The same variable is reused, so the close at the end of the method handles whatever
    // connection the db2 attempt produced.
    dbTool = new DataBaseTool("db2");
    try {
      dbConnection =
        dbTool.getDBConnection("TMTPDB", "localhost", "6789", "dbuser", "<password>");
    }
    catch (Exception e) {
      e.printStackTrace();
      printResult("Test " + testCount + ": " + "Failed - getDBConnection(db2)");
      // Exit status 1 ends the whole run, so tests named after databasetool are not executed
      // either.
      System.exit(1);
    }
    // Reached only when the db2 call did not throw, because the catch exits the JVM.
    printResult("Test " + testCount + ": " + "Passed - getDBConnection(db2)");

    // Test print()
    testCount++;

    printResult("Test " + testCount + ": " + "print()");
    printResult(dbTool.print());

    if (dbConnection != null) {
      // A failure to close is only logged and is not reported as a failed test.
      try {
        dbConnection.close();
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Takes a DataStore built around a fresh StoreTable through its lifecycle: attach the
   * ETLProduct, query the table, timezone offset and name, open, write a row and close. It then
   * checks restoreBackupDataStore against a second store taken from the product's TMTPTransaction
   * target table. The product must be set up from the system properties first, because the write
   * and restore steps look up that table by name.
   */
  public void testDataStore() {

    printHeader("Testing DataStore");

    int testCount = 0; // Current test case number;

    String envKszDir = System.getProperty("ibm.tdw.workDir");
    String productCode = System.getProperty("ibm.tdw.productCode");
    ETLProduct etlProduct = new ETLProduct();
    // The boolean that setup returns is not checked here, unlike in testETLProduct.
    etlProduct.setup(productCode, envKszDir);

    // Test DataStore()
    testCount++;

    DataStore testDataStore = new DataStore();
    // In Java a constructor never yields null, so this branch always reports Passed; the check
    // only shows that the constructor did not throw.
    if (testDataStore == null) {
      printResult("Test " + testCount + ": " + "Failed - DataStore()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - DataStore()");
    }

    // Test DataStore(StoreTable)
    testCount++;

    StoreTable testStoreTable = new StoreTable("StoreCode", "StoreName");
    testDataStore = new DataStore(testStoreTable);
    if (testDataStore == null) {
      printResult("Test " + testCount + ": " + "Failed - DataStore(String)");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - DataStore(String)");
    }

    // Test setETLProduct()
    testCount++;

    // The setter and getter share one test number. The check compares references, so getETLProduct
    // must return the same object that was set.
    testDataStore.setETLProduct(etlProduct);

    // Test getETLProduct()
    if (testDataStore.getETLProduct() != etlProduct) {
      printResult("Test " + testCount + ": " +
                  "Failed - setETLProduct()/getETLProduct()");

    }
    else {
      printResult("Test " + testCount + ": " +
                  "Passed - setETLProduct()/getETLProduct()");
    }

    // getStoreTable()
    testCount++;

    if (testDataStore.getStoreTable() == null) {
      printResult("Test " + testCount + ": " + "Failed - getStoreTable()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - getStoreTable()");
    }

    // getTZOffset()
    int tzOffset = 0;
    testCount++;

    // There is no expected value for the offset, so this check always prints Passed together with
    // whatever value comes back.
    tzOffset = testDataStore.getTZOffset();
    printResult("Test " + testCount + ": " + "Passed - getTZOffset() : " + tzOffset);

    // open()
    testCount++;

    try {
      // Any exception from open is caught and reported, so the later steps still run against a
      // store that may not be open.
      testDataStore.open();
      printResult("Test " + testCount + ": " + "Passed - open()");
    }
    catch (Exception e) {
      e.printStackTrace();
      printResult("Test " + testCount + ": " + "Failed - open()");
    }

    // getStoreName()
    String dataStoreName;
    testCount++;

    // The name is read after open; the restore step below uses getStoreName as a file path.
    dataStoreName = testDataStore.getStoreName();
    if (dataStoreName == null) {
      printResult("Test " + testCount + ": " + "Failed - getStoreName()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - getStoreName() : " +
                  dataStoreName);
    }

    // Test: write(TargetRow)
    TargetRow testTargetRow = null;
    testCount++;
    // The row is built from the product's TMTPTransaction table but written to testDataStore,
    // which wraps a separate StoreTable; no data values are added before this write.
    TargetTable targetTable = etlProduct.getTargetTable("TMTPTransaction");
    testTargetRow = new TargetRow(targetTable);

    try {
      testDataStore.write(testTargetRow);
      printResult("Test " + testCount + ": " + "Passed - write()");
    }
    catch (IOException e) {
      e.printStackTrace();
      printResult("Test " + testCount + ": " + "Failed - write()");
    }

    // Test: close()
    testCount++;
    try {
      testDataStore.close();
      printResult("Test " + testCount + ": " + "Passed - close()");
    }
    catch (Exception e) {
      e.printStackTrace();
      printResult("Test " + testCount + ": " + "Failed - close()");
    }

    // restoreBackupDataStore()
    testCount++;

    // Size of the store file, taken after open and before the write. The restore must bring the
    // file back to this size.
    long dataStoreSize = 0L;

    // Every path through this try block ends in an exception, either from a failing step or from
    // the explicit throw, so the restore check in the catch always runs.
    try {
      targetTable = etlProduct.getTargetTable("TMTPTransaction");
      // testDataStore is replaced by the store that belongs to the target table, so the restore,
      // the size comparison and the final print all refer to this second store.
      testDataStore = targetTable.getDataStore();
      testDataStore.open();
      // File.length returns 0 for a file that does not exist, so a missing store file gives a
      // baseline of 0.
      dataStoreSize = (new File(testDataStore.getStoreName()).length());
      testTargetRow = new TargetRow(targetTable);

      DataType dataType = new DataType("decimal");
      // A decimal data column is attached to the target table and receives 100.99 through a
      // DataValue, so the row written below carries one value.
      DataColumn dataColumn = new DataColumn(targetTable, "ColumnCode",
                                             "ColumnName", dataType, 4, 10, 3);

      DataValue dataValue = new DataValue(dataColumn);
      dataValue.setDecimalValue(new BigDecimal("100.99"));
      testTargetRow.addDataValue(dataValue);
      targetTable.createStoreTable();

      testDataStore.write(testTargetRow);
      new File(testDataStore.getStoreName()).length();
      // The explicit throw makes the write look like a failed step, so the catch carries out the
      // rollback.
      throw new Exception("Force a restore");
    }
    catch (Exception e) {
      try {
        testDataStore.restoreBackupDataStore();
        // Verify that the file size is back to its original size
        if ( (new File(testDataStore.getStoreName()).length()) == dataStoreSize) {
          printResult("Test " + testCount + ": " +
                      "Passed - restoreBackupDataStore()");
        }
        else {
          printResult("Test " + testCount + ": " +
                      "Failed - restoreBackupDataStore()");
        }

      }
      catch (IOException ioe) {
        ioe.printStackTrace();
        printResult("Test " + testCount + ": " +
                    "Failed - restoreBackupDataStore()");
      }
    }

    // Test: print()
    testCount++;
    printResult("Test " + testCount + ": " + "print()");
    // Prints the second store, the one taken from the target table, not the one built at the
    // start.
    printResult(testDataStore.print());
  }

  /**
   * Sets up an ETLProduct from the system properties and reports on its accessors. It adds and
   * looks up a target table, reads the data marker and interval, connects to the source database
   * that the product's own settings describe, and prints each source setting. It then checks each
   * source setter by reading the value straight back. The setup result is checked only after
   * several calls have already used the product, and a failed setup stops the JVM with status 1.
   */
  public void testETLProduct() {

    printHeader("Testing ETLProduct");

    String envKszDir = System.getProperty("ibm.tdw.workDir");
    String productCode = System.getProperty("ibm.tdw.productCode");
    ETLProduct etlProduct = new ETLProduct();
    boolean initializeResult = etlProduct.setup(productCode, envKszDir);
    int testCount = 0;

    printResult("ETLProduct Unit Test - compare results with .atr and .env file contents");

    // getKSZPackageVersion
    String kszPackageVersion = etlProduct.getKSZPackageVersion();
    // Printed as test 0 because the counter is first incremented only after this line.
    printResult("Test " + testCount + ": " + "KSZ Package Version = " +
                kszPackageVersion);

    // addTargetTable
    testCount++;
    TargetTable testTargetTable = new TargetTable("TestCode", "TestName");
    // The table is added with code TestCode and looked up by TestName, so the check passes only if
    // getTargetTable finds it by that name argument.
    etlProduct.addTargetTable(testTargetTable);
    testTargetTable = etlProduct.getTargetTable("TestName");
    if (testTargetTable == null) {
      printResult("Test " + testCount + ": " + "Failed - addTargetTable()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - addTargetTable()");
    }

    // getDataMarker
    testCount++;
    if (etlProduct.getDataMarker("TRANSACT") == null) {
      printResult("Test " + testCount + ": " + "Failed - getDataMarker()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - getDataMarker()");
    }

    // getInterval
    testCount++;
    int interval = etlProduct.getInterval();
    // Zero is taken as the unset interval, so any non-zero value passes, negative values included.
    if (interval == 0) {
      printResult("Test " + testCount + ": " + "Failed - getInterval()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - getInterval()");
    }

    // getPackageVersion
    testCount++;
    // Calls getKSZPackageVersion again, so this prints the same value as test 0.
    String packageVersion = etlProduct.getKSZPackageVersion();
    printResult("Test " + testCount + ": " + "Package version: " + packageVersion);

    // setup
    testCount++;

    // Exit status 1 here stops every remaining test in the run, not just this method.
    if (!initializeResult) {
      printResult("Test " + testCount + ": " + "Failed - setup()");
      System.exit(1);
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - setup()");
    }

    // setSourceConnection
    // getSourceConnection
    testCount++;

    String sourceDBName = etlProduct.getSourceName();
    String sourceDBSchema = etlProduct.getSourceSchema();
    String sourceUserName = etlProduct.getSourceUser();
    String sourcePswd = etlProduct.getSourcePassword();
    String sourceDBServerName = etlProduct.getSourceServerName();
    String sourceDBPortNumber = etlProduct.getSourcePortNumber();
    // toLowerCase throws NullPointerException when getSourceType returns null, and that happens
    // before the try below can catch anything.
    String sourceDBType = etlProduct.getSourceType().toLowerCase();

    DataBaseTool dbTool = new DataBaseTool(sourceDBType);
    Connection dbConnection = null;

    try {
      // The connection is built from the product's own source settings, passed through
      // setSourceConnection and read back. A non-null result therefore also needs the getter to
      // return what was set.
      dbConnection = dbTool.getDBConnection(sourceDBName, sourceDBServerName,
                                            sourceDBPortNumber, sourceUserName,
                                            sourcePswd);
      etlProduct.setSourceConnection(dbConnection);
      dbConnection = etlProduct.getSourceConnection();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Exceptions above are only logged, so a failed connection is reported here as a null
    // connection.
    if (dbConnection == null) {
      printResult("Test " + testCount + ": " +
                  "Failed - setSourceConnection(), getSourceConnection()");
    }
    else {
      printResult("Test " + testCount + ": " +
                  "Passed - setSourceConnection(), getSourceConnection()");
    }

    // getSourceName
    testCount++;
    sourceDBName = etlProduct.getSourceName();
    printResult("Test " + testCount + ": " + "source db name: " + sourceDBName);

    // getSourceSchema
    testCount++;
    String sourceDbSchema = etlProduct.getSourceSchema();
    printResult("Test " + testCount + ": " + "source db schema: " + sourceDbSchema);

    // getSourceUser
    testCount++;
    sourceUserName = etlProduct.getSourceUser();
    printResult("Test " + testCount + ": " + "source db user: " + sourceUserName);

    // getSourcePassword
    testCount++;
    sourcePswd = etlProduct.getSourcePassword();
    printResult("Test " + testCount + ": " + "source db pswd: " + sourcePswd);

    // getSourceServerName
    testCount++;
    sourceDBServerName = etlProduct.getSourceServerName();
    printResult("Test " + testCount + ": " + "source db server name: " +
                sourceDBServerName);

    // getSourcePortNumber
    testCount++;
    sourceDBPortNumber = etlProduct.getSourcePortNumber();
    printResult("Test " + testCount + ": " + "source db port number: " +
                sourceDBPortNumber);

    // getSourceType
    testCount++;
    sourceDBType = etlProduct.getSourceType();
    printResult("Test " + testCount + ": " + "source db type: " + sourceDBType);

    // getTargetTable
    testCount++;
    testTargetTable = etlProduct.getTargetTable("TMTPTransaction");
    if (testTargetTable == null) {
      printResult("Test " + testCount + ": " + "Failed - getTargetTable()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - getTargetTable()");
    }

    // getTargetTableList
    testCount++;
    // Only null counts as a failure; the contents are not inspected.
    if (etlProduct.getTargetTables() == null) {
      printResult("Test " + testCount + ": " + "Failed - getTargetTables()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - getTargetTables()");
    }

    // setSourceName
    testCount++;
    // Each setter check below stores a Dummy value and compares the getter's result with equals; a
    // getter that returns null raises NullPointerException instead of printing a Failed line.
    String testSwitch = "DummySourceName";
    etlProduct.setSourceName(testSwitch);
    if (!etlProduct.getSourceName().equals(testSwitch)) {
      printResult("Test " + testCount + ": " + "Failed - setSourceName()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - setSourceName()");
    }

    // setSourcePassword
    testCount++;
    testSwitch = "DummySourcePassword";
    etlProduct.setSourcePassword(testSwitch);
    if (!etlProduct.getSourcePassword().equals(testSwitch)) {
      printResult("Test " + testCount + ": " + "Failed - setSourcePassword()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - setSourcePassword()");
    }

    // setSourcePortNum
    testCount++;
    testSwitch = "DummySourcePortNumber";
    etlProduct.setSourcePortNumber(testSwitch);
    if (!etlProduct.getSourcePortNumber().equals(testSwitch)) {
      printResult("Test " + testCount + ": " + "Failed - setSourcePortNum()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - setSourcePortNum()");
    }

    // setSourceSchema
    testCount++;
    testSwitch = "DummySourceSchema";
    etlProduct.setSourceSchema(testSwitch);
    if (!etlProduct.getSourceSchema().equals(testSwitch)) {
      printResult("Test " + testCount + ": " + "Failed - setSourceSchema()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - setSourceSchema()");
    }

    // setSourceServerName
    testCount++;
    testSwitch = "DummySourceSchema";
    etlProduct.setSourceServerName(testSwitch);
    if (!etlProduct.getSourceServerName().equals(testSwitch)) {
      printResult("Test " + testCount + ": " + "Failed - setSourceServerName()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - setSourceServerName()");
    }

    // setSourceType
    testCount++;
    testSwitch = "DummySourceType";
    etlProduct.setSourceType(testSwitch);
    // Passes only when getSourceType returns the lower-case form; for example, DummySourceType
    // must come back as dummysourcetype.
    if (!etlProduct.getSourceType().equals(testSwitch.toLowerCase())) {
      printResult("Test " + testCount + ": " + "Failed - setSourceType() : ");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - setSourceType()");
    }

    // setSourceUser
    testCount++;
    testSwitch = "DummySourceUser";
    etlProduct.setSourceUser(testSwitch);
    if (!etlProduct.getSourceUser().equals(testSwitch)) {
      printResult("Test " + testCount + ": " + "Failed - setSourceUser() : ");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - setSourceUser()");
    }

    // Test: print
    testCount++;

    // print all content
    printResult("Test " + testCount + ": " + "print()");
    // The product printed here holds the Dummy source values set above, not the values loaded by
    // setup.
    printResult(etlProduct.print());

    // The connection was opened with the original settings before they were overwritten, and it is
    // closed only here at the end.
    if (dbConnection != null) {
      try {
        dbConnection.close();
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Drives ETLProductReader directly against an ETLProduct on which setup has not been called. It
   * reads the product's attribute file and then its environment file, printing the product after
   * each read so the output can be compared with the files. Both paths are built by
   * KSZFilePathTool from the work-directory and product-code properties.
   */
  public void testETLProductReader() {

    // Setup test mode
    int testCount = 0;
    ETLProduct etlProduct = new ETLProduct();
    String envKszDir = System.getProperty("ibm.tdw.workDir");
    String productCode = System.getProperty("ibm.tdw.productCode");
    // The reader is given etlProduct, and etlProduct is the object printed after each read.
    ETLProductReader etlProdReader = new ETLProductReader(etlProduct);
    if (etlProdReader == null) {
      printResult("Test " + testCount + ": " + "Failed - ETLProductReader() : ");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - ETLProductReader()");
    }

    // Test getAttributeData
    testCount++;
    // The path is the directory from getAtrFileDir followed by the lower-cased product code and
    // .atr; for example, code AB gives the directory followed by ab.atr. No separator is added
    // between the parts, so the directory string must already end with one.
    String atrFile = KSZFilePathTool.getAtrFileDir(envKszDir, productCode) +
        productCode.toLowerCase() + ".atr";
    try {
      etlProdReader.getAttributeData(atrFile);
    }
    catch (Exception e) {
      // The exception itself is not printed, and the result line and product print still run
      // afterwards.
      printResult("ERROR - exception taken from etlProductReader.getAttributeData()");
    }
    printResult("Test " + testCount + ": " + "getAttributeData()");
    printResult(etlProduct.print());
    printResult();

    // Test getConfigData
    testCount++;
    // Unlike the attribute file, the environment file name comes from getEnvFileName and is not
    // built here.
    String envFile = KSZFilePathTool.getEnvFileDir(envKszDir, productCode)
        + KSZFilePathTool.getEnvFileName(productCode);

    try {
      etlProdReader.getConfigData(envFile);
    }
    catch (Exception e) {
      printResult("ERROR - exception taken from etlProductReader.getConfigData()");
    }
    printResult("Test " + testCount + ": " + "getConfigData()");
    printResult(etlProduct.print());
    printResult();
  }

  /**
   * Builds one int StoreColumn on a new StoreTable, marks it REGULAR and prints it.
   */
  public void testStoreColumn() {
    printHeader("Testing StoreColumn");
    int testCount = 0;

    testCount++;

    // Setup StoreColumn test
    StoreTable testTable = new StoreTable("TableCode", "TableName");
    StoreColumn testCol = new StoreColumn(testTable, "ColumnCode", "ColumnName",
                                          new DataType("int"), 4, 0, 0);
    testCol.setColumnType("REGULAR");

    // A constructor never yields null, so this always reports Passed once construction and
    // setColumnType have not thrown.
    if (testCol != null) {
      printResult("Test " + testCount + ": " + "Passed - TargetColumn()");
    }
    else {
      printResult("Test " + testCount + ": " + "Failed - TargetColumn()");
    }

    // Test: print()
    testCount++;
    printResult("Test " + testCount + ": " + "print()");
    printResult(testCol.print());
  }

  /**
   * Builds a StoreTable, adds prefix and then suffix columns while printing the table after each
   * step, then checks its data store and target table links.
   */
  public void testStoreTable() {
    printHeader("Testing StoreTable");

    int testCount = 0;

    // Test StoreTable()
    testCount++;
    if (new StoreTable() != null) {
      printResult("Test " + testCount + ": " + "Passed - StoreTable()");
    }
    else {
      printResult("Test " + testCount + ": " + "Failed - StoreTable()");
    }

    // Test StoreTable("StoreTableCode", "StoreTableName")
    testCount++;

    StoreTable testStoreTable = new StoreTable("TableCode", "TableName");
    if (testStoreTable != null) {
      printResult("Test " + testCount + ": " +
                  "Passed - StoreTable(String, String)");
    }
    else {
      printResult("Test " + testCount + ": " + "Failed - StoreTable()");
    }

    // createPrefixColumns
    testCount++;
    // The table is printed after each column call, so the effect of each step can be seen on its
    // own.
    testStoreTable.createPrefixColumns();
    printResult("Test " + testCount + ": " + "createPrefixColumns()");
    printResult(testStoreTable.print());
    printResult();

    // createSuffixColumns
    testCount++;
    testStoreTable.createSuffixColumns();
    printResult("Test " + testCount + ": " + "createSuffixColumns()");
    printResult(testStoreTable.print());
    printResult();

    // getDataStore
    testCount++;
    // A missing data store is not a failure by itself: the test attaches a new DataStore and
    // passes if the getter then returns it.
    if (testStoreTable.getDataStore() != null) {
      printResult("Test " + testCount + ": " + "Passed - getDataStore()");
    }
    else {
      testStoreTable.setDataStore(new DataStore());
      if (testStoreTable.getDataStore() != null) {
        printResult("Test " + testCount + ": " + "Passed - getDataStore()");
      }
      else {
        printResult("Test " + testCount + ": " + "Failed - getDataStore()");
      }
    }

    // setTargetTable
    testCount++;
    TargetTable targetTable = new TargetTable("TableCode", "TableName");
    testStoreTable.setTargetTable(targetTable);
    printResult("Test " + testCount + ": " + "Passed - setTargetTable()");

    // getTargetTable
    testCount++;
    TargetTable retreivedTargetTable = testStoreTable.getTargetTable();
    // Reference comparison: getTargetTable must return the exact object that was passed to
    // setTargetTable.
    if (retreivedTargetTable != targetTable) {
      printResult("Test " + testCount + ": " + "Failed - getTargetTable()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - getTargetTable()");
    }

    // Test print
    testCount++;
    printResult("Test " + testCount + ": " + "print()");
    // Prints the linked target table, not the StoreTable under test.
    printResult(retreivedTargetTable.print());
  }

  /**
   * Builds one int TargetColumn on a new TargetTable and prints it.
   */
  public void testTargetColumn() {
    printHeader("Testing TargetColumn");

    //Setup TargetColumn test
    TargetTable testTable = new TargetTable("TestCode", "TestName");
    int testNumber = 0;

    testNumber++;

    TargetColumn testCol = new TargetColumn(testTable, "ColCode", "ColName",
                                            new DataType("int"), 4, 0, 0);

    if (testCol != null) {
      printResult("Test " + testNumber + ": " + "Passed - TargetColumn()");
    }
    else {
      printResult("Test " + testNumber + ": " + "Failed - TargetColumn()");
    }

    // Test: print()
    testNumber++;
    printResult("Test " + testNumber + ": " + "print()");
    printResult(testCol.print());
  }

  /**
   * Builds one TargetRow for a new TargetTable and prints it.
   */
  public void testTargetRow() {
    printHeader("Testing TargetRow");

    // Setup test mode
    TargetTable testTable = new TargetTable("TestCode", "TestName");
    int testNumber = 0;

    testNumber++;

    TargetRow testRow = new TargetRow(testTable);

    if (testRow != null) {
      printResult("Test " + testNumber + ": " + "Passed - TargetRow()");
    }
    else {
      printResult("Test " + testNumber + ": " + "Failed - TargetRow()");
    }

    // Test: print()
    testNumber++;
    printResult("Test " + testNumber + ": " + "print()");
    printResult(testRow.print());
  }

  /**
   * Prints the work directory and product code, then checks TargetTable construction,
   * createStoreTable and the links to ETLProduct, StoreTable and DataStore. A failed construction
   * stops the JVM with status 1.
   */
  public void testTargetTable() {
    printHeader("Testing TargetTable");

    // Setup test mode
    String envKszDir = System.getProperty("ibm.tdw.workDir");
    String productCode = System.getProperty("ibm.tdw.productCode");

    printResult("WorkDir = " + envKszDir);
    printResult("ProductCode = " + productCode);

    int testCount = 0;
    TargetTable testTargetTable = null;

    testCount++;
    testTargetTable = new TargetTable();
    if (testTargetTable == null) {
      printResult("Test " + testCount + ": " + "Failed - new TargetTable()");
      System.exit(1);
    }
    printResult("Test " + testCount + ": " + "Passed - new TargetTable()");

    testCount++;
    TargetTable targetTable = new TargetTable("TMTP", "TMTPTransaction");
    if (targetTable == null) {
      printResult("Test " + testCount + ": " +
                  "Failed -  new TargetTable(String, String)");
      System.exit(1);
    }
    printResult("Test " + testCount + ": " +
                "Passed - new TargetTable(String, String)");

    // createStoreTable
    testCount++;
    // createStoreTable must leave a StoreTable that getStoreTable can reach.
    targetTable.createStoreTable();
    if (targetTable.getStoreTable() == null) {
      printResult("Test " + testCount + ": " + "Failed - createStoreTable()");
    }
    else {
      printResult("Test " + testCount + ": " + "Passed - createStoreTable()");
    }

    // setETLProduct
    testCount++;
    targetTable.setETLProduct(new ETLProduct());
    printResult("Test " + testCount + ": " + "Passed - setETLProduct(ETLProduct)");

    // setStoreTable
    testCount++;
    StoreTable storeTable = new StoreTable();
    // Replaces the table made by createStoreTable with a new StoreTable, so the checks below run
    // against this one.
    targetTable.setStoreTable(storeTable);
    printResult("Test " + testCount + ": " + "Passed - setStoreTable()");

    // setDataStore
    testCount++;
    // The fallback attaches a DataStore to storeTable, not to targetTable, so the second check
    // passes only if targetTable.getDataStore reaches it through the StoreTable set just above.
    if (targetTable.getDataStore() != null) {
      printResult("Test " + testCount + ": " + "Passed - getDataStore()");
    }
    else {
      storeTable.setDataStore(new DataStore());
      if (targetTable.getDataStore() != null) {
        printResult("Test " + testCount + ": " + "Passed - getDataStore()");
      }
      else {
        printResult("Test " + testCount + ": " + "Failed - getDataStore()");
      }
    }

    // getStoreTable
    testCount++;
    if (targetTable.getStoreTable() != null) {
      printResult("Test " + testCount + ": " + "Passed - getStoreTable()");
    }
    else {
      printResult("Test " + testCount + ": " + "Failed - getStoreTable()");
    }

    // Test: print()
    testCount++;
    printResult("Test " + testCount + ": " + "print()");
    printResult(targetTable.print());
  }

  /**
   * Needs both system properties and returns after a message if either is missing. It then runs
   * the named tests in argument order: names match case-insensitively, a repeated name runs again,
   * and unknown names print a notice and are skipped.
   */
  public void runTests(String args[]) {
    if (System.getProperty("ibm.tdw.workDir") == null) {
      System.out.println("ibm.tdw.workdir needs to be set to your CANDLE_HOME directory");
      return;
    }
    if (System.getProperty("ibm.tdw.productCode") == null) {
      System.out.println("ibm.tdw.productCode needs to be set to a valid test product code");
      return;
    }

    for (int i = 0; i < args.length; i++) {
      if (args[i].equalsIgnoreCase("databasetool")) {
        testDataBaseTool();
      }
      else if (args[i].equalsIgnoreCase("datastore")) {
        testDataStore();
      }
      else if (args[i].equalsIgnoreCase("etlproduct")) {
        testETLProduct();
      }
      else if (args[i].equalsIgnoreCase("etlproductreader")) {
        testETLProductReader();
      }
      else if (args[i].equalsIgnoreCase("storecolumn")) {
        testStoreColumn();
      }
      else if (args[i].equalsIgnoreCase("storetable")) {
        testStoreTable();
      }
      else if (args[i].equalsIgnoreCase("targetcolumn")) {
        testTargetColumn();
      }
      else if (args[i].equalsIgnoreCase("targetrow")) {
        testTargetRow();
      }
      else if (args[i].equalsIgnoreCase("targetTable")) {
        testTargetTable();
      }
      else {
        System.out.println("\n ***** Unknown class name -> " + args[i] + "\n");
      }
    }

  }

  // Utility functions *****************************************************************************

  public void printHeader(String header) {
    System.out.println(header);
  }

  /**
   * Prints a blank line that separates a printed object from the next test's output.
   */
  public void printResult() {
    System.out.println();
  }

  /**
   * Results are indented four spaces, while printHeader prints flush left, so each header stands
   * out from its results.
   */
  public void printResult(String result) {
    System.out.println("    " + result);
  }

  /**
   * Runs every test in the default order when no arguments are given; otherwise it runs only the
   * named ones.
   */
  public static void main(String[] args) {
    String defaultTestArgs[] = {
        "databasetool", "datastore", "etlproduct", "etlproductreader",
        "storecolumn", "storetable", "targetcolumn", "targetrow", "targettable"};

    // An empty array is replaced, so runTests never receives zero names from main.
    if (args.length == 0) {
      args = defaultTestArgs;
    }

    UnitTest unitTest = new UnitTest();
    unitTest.runTests(args);
  }
}
