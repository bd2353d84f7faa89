/*
 * Wraps one JDBC Connection and keeps, under a connection name, the prepared statements and
 * metadata wrappers created through it, along with driver and SQL data type details for the
 * connected product. getMetaData wraps the JDBC metadata and copies driver properties into fields.
 * setupDatabaseType calls getMetaData, classifies the product as DB2, ORACLE or MICROSOFT, and
 * fills the data type fields from the driver's type list. getIndexExistsIgnoreCodes depends on
 * that classification, so setupDatabaseType must run first. The prepareStatement overloads reuse
 * entries by statement name, and close deregisters the connection from its WHDriverManager; each
 * failure is traced and rethrown as a bare KSYException.
 */
package com.syrerio.twh.ksy.db;

import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WHConnection
{


  //---- instance fields --------------------------------
  private Connection warehouseConnection;
  /**
   * Used only as a label in trace messages and in the print dump.
   */
  private String connectionName;
  /**
   * Overwritten by every getMetaData call; setupDatabaseType classifies from a local copy of the
   * metadata value, not from this field.
   */
  private String databaseProductName;
  private String driverName;
  private int driverMajorVersion;
  private String driverVersion;
  private int maxColumnNameLength;
  private int maxTableNameLength;
  /**
   * Raw int taken from the metadata and printed as a number; nothing here maps it to a case rule.
   */
  private int identifierCase;
  private String identifierQuoteString;

  /**
   * Filled by setupDatabaseType from the type-info row whose name equals the product's CHAR
   * constant, with that row's precision becoming the maximum length.
   */
  private String charDataType;
  private long maxCharLength;

  /**
   * Same as the plain CHAR pair, but matched against the product's Unicode CHAR constant.
   */
  private String charUDataType;
  private long maxCharULength;

  /**
   * The VARCHAR, numeric and integer type names come from the product constants below, not from
   * the type-info rows.
   */
  private String varcharDataType;

  private String varcharUDataType;

  private String numericDataType;

  private String integerDataType;

  /**
   * One of "DB2", "ORACLE" or "MICROSOFT"; it stays null until setupDatabaseType classifies the
   * product.
   */
  private String databaseType;

  /**
   * Created lazily by addStatement, so it is null until the first statement is added; holds
   * WHPreparedStatement entries that prepareStatement looks up by name, and printTopStatements
   * reorders it in place.
   */
  private List statements;
  /**
   * Grows by one entry per getMetaData call and is never trimmed here.
   */
  private List metadatas;
  /**
   * Starts at 0 and changes only through its setter.
   */
  private long numExecsAllStmts = 0;
  /**
   * Owning manager; close removes this connection from it.
   */
  private WHDriverManager whDriverManager;

  //---- static fields ----------------------------------
  private static final int dtLevel = 2;
  /**
   * Static, so each constructor call resets both trace flags for every instance to the current
   * trace level.
   */
  private static boolean detail = false;
  private static boolean flow = false;
  /**
   * Line separator used in every trace message and dump string.
   */
  private static String nl = Enable.NEWLINE;


  //---- SQL data type values ----------------------------------
  // These values are for those SQL data types that may need
  // to be determined on the fly, because they differ between
  // database products.

  //---- SQL data type values for IBM DB2 ----------------------------------
  public static final String IBMDB2_CHAR = "CHAR";
  public static final String IBMDB2_VARCHAR = "VARCHAR";
  public static final String IBMDB2_LONG_VARCHAR = "LONG VARCHAR";

  /**
   * The DB2 Unicode names equal the plain ones, so in setupDatabaseType a single "CHAR" row fills
   * both the CHAR and the Unicode CHAR fields.
   */
  public static final String IBMDB2_CHAR_U = "CHAR";
  public static final String IBMDB2_VARCHAR_U = "VARCHAR";
  public static final String IBMDB2_LONG_VARCHAR_U = "LONG VARCHAR";

  public static final String IBMDB2_NUMERIC = "DECIMAL";
  public static final String IBMDB2_INTEGER = "INTEGER";
  public static final String IBMDB2_SMALLINT = "SMALLINT";

  //---- SQL data type values for Oracle ----------------------------------
  public static final String ORACLE_CHAR = "CHAR";
  public static final String ORACLE_VARCHAR = "VARCHAR2";
  public static final String ORACLE_LONG_VARCHAR = "LONG";

  public static final String ORACLE_CHAR_U = "NCHAR";
  public static final String ORACLE_VARCHAR_U = "NVARCHAR2";
  public static final String ORACLE_LONG_VARCHAR_U = "LONG";

  public static final String ORACLE_NUMERIC = "NUMBER";
  /**
   * All three Oracle numeric kinds map to the same "NUMBER" name.
   */
  public static final String ORACLE_INTEGER = "NUMBER";
  public static final String ORACLE_SMALLINT = "NUMBER";

  //---- SQL data type values for Microsoft ----------------------------------
  public static final String MICROSOFT_CHAR = "char";
  public static final String MICROSOFT_VARCHAR = "varchar";
  public static final String MICROSOFT_LONG_VARCHAR = "text";

  public static final String MICROSOFT_CHAR_U = "nchar";
  public static final String MICROSOFT_VARCHAR_U = "nvarchar";
  public static final String MICROSOFT_LONG_VARCHAR_U = "ntext";

  public static final String MICROSOFT_NUMERIC = "numeric";
  public static final String MICROSOFT_DECIMAL = "decimal";
  public static final String MICROSOFT_INTEGER = "int";
  public static final String MICROSOFT_SMALLINT = "smallint";

  // max number of statements to dump
  public static final int MAX_STATEMENTS_FOR_DUMP = 10;


  //---- constructors ----------------------------------
  public WHConnection(WHDriverManager inWhDriverManager,
      String inConnectionName,
      Connection inConnection)
  {
    // Only these three fields are set here; driver details stay at their defaults until
    // getMetaData runs, and the data type fields until setupDatabaseType runs.
    whDriverManager = inWhDriverManager;
    connectionName = inConnectionName;
    warehouseConnection = inConnection;

    // Get the detail and flow trace flags
    detail = DetailTrace.isDetail(dtLevel);
    flow = DetailTrace.isFlow(dtLevel);
  }

  //---- get/set field methods ----------------------------------

  public Connection getWarehouseConnection()
  {
    return warehouseConnection;
  }

  /**
   * Replaces the wrapped connection by plain assignment; the previous Connection is not closed
   * here.
   */
  public void setWarehouseConnection(Connection warehouseConnection)
  {
    this.warehouseConnection = warehouseConnection;
  }

  public String getConnectionName()
  {
    return connectionName;
  }

  public String getDatabaseProductName()
  {
    return databaseProductName;
  }

  /**
   * Each of these metadata-derived values is overwritten again by the next getMetaData call.
   */
  public void setDatabaseProductName(String inValue)
  {
    databaseProductName = inValue;
  }

  public int getDriverMajorVersion()
  {
    return driverMajorVersion;
  }

  public void setDriverMajorVersion(int inValue)
  {
    driverMajorVersion = inValue;
  }

  public String getDriverName()
  {
    return driverName;
  }

  public void setDriverName(String inValue)
  {
    driverName = inValue;
  }

  public String getDriverVersion()
  {
    return driverVersion;
  }

  public void setDriverVersion(String inValue)
  {
    driverVersion = inValue;
  }

  public int getMaxColumnNameLength()
  {
    return maxColumnNameLength;
  }

  public void setMaxColumnNameLength(int inValue)
  {
    maxColumnNameLength = inValue;
  }

  public int getMaxTableNameLength()
  {
    return maxTableNameLength;
  }

  public void setMaxTableNameLength(int inValue)
  {
    maxTableNameLength = inValue;
  }

  public int getIdentifierCase()
  {
    return identifierCase;
  }

  public void setIdentifierCase(int inValue)
  {
    identifierCase = inValue;
  }

  public String getIdentifierQuoteString()
  {
    return identifierQuoteString;
  }

  public void setIdentifierQuoteString(String inValue)
  {
    identifierQuoteString = inValue;
  }

  public String getCharDataType()
  {
    return charDataType;
  }

  public void setCharDataType(String inValue)
  {
    charDataType = inValue;
  }

  public String getIntegerDataType()
  {
    return integerDataType;
  }

  public void setIntegerDataType(String inValue)
  {
    integerDataType = inValue;
  }

  public long getMaxCharLength()
  {
    return maxCharLength;
  }

  public void setMaxCharLength(long inValue)
  {
    maxCharLength = inValue;
  }

  public String getCharUDataType()
  {
    return charUDataType;
  }

  public void setCharUDataType(String inValue)
  {
    charUDataType = inValue;
  }

  public long getMaxCharULength()
  {
    return maxCharULength;
  }

  public void setMaxCharULength(long inValue)
  {
    maxCharULength = inValue;
  }

  public String getNumericDataType()
  {
    return numericDataType;
  }

  public void setNumericDataType(String inValue)
  {
    numericDataType = inValue;
  }

  public String getVarcharDataType()
  {
    return varcharDataType;
  }

  public void setVarcharDataType(String inValue)
  {
    varcharDataType = inValue;
  }

  public String getVarcharUDataType()
  {
    return varcharUDataType;
  }

  public void setVarcharUDataType(String inValue)
  {
    varcharUDataType = inValue;
  }

  /**
   * There is no setter; only setupDatabaseType assigns this value.
   */
  public String getDatabaseType()
  {
    return databaseType;
  }

  /**
   * Appends without checking names; prepareStatement does its own name lookup first, so entries
   * added directly can duplicate a name.
   */
  public void addStatement(WHPreparedStatement inWhPreparedStatement)
  {
    if (statements == null)
    {
      statements = new ArrayList();
    }
    statements.add(inWhPreparedStatement);
  }

  /**
   * Returns the live list, not a copy, or null if nothing was added; changes made by a caller,
   * including the sort in printTopStatements, affect this connection.
   */
  public List getStatements()
  {
    return statements;
  }

  public void addMetadata(WHDatabaseMetaData inWhDatabaseMetaData)
  {
    if (metadatas == null)
    {
      metadatas = new ArrayList();
    }
    metadatas.add(inWhDatabaseMetaData);
  }

  public List getMetadatas()
  {
    return metadatas;
  }

  public long getNumExecsAllStmts()
  {
    return numExecsAllStmts;
  }


  /**
   * Nothing in this class increments the count; callers keep it up to date through this setter.
   */
  public void setNumExecsAllStmts(long inValue)
  {
    numExecsAllStmts = inValue;
  }

  //---- Return the index exists ignore codes list ----------------------------------
  // Build an array with the SQL codes for "index exists"
  // for the database we are connected to.
  public String[] getIndexExistsIgnoreCodes()
  {
    // Only element 0 is set, with the code for the classified product; the other nine stay null,
    // and for an unclassified product every element is null. The equals calls need databaseType to
    // be non-null, so setupDatabaseType must have succeeded first.
    String[] ignoreCodes = new String[10];

    // set the value in the first element for the
    // product we are talking to (if supported).
    if (databaseType.equals("ORACLE"))
    {
      ignoreCodes[0] = "955";
    }
    else if (databaseType.equals("DB2"))
    {
      ignoreCodes[0] = "605";
    }
    else if (databaseType.equals("MICROSOFT"))
    {
      ignoreCodes[0] = "1913";
    }

    return ignoreCodes;
  }

  //---- Identify the database ----------------------------------
  // Determine the database type: IBM DB2, Oracle or Microsoft SQL Server.
  // We know based on the product name, but also try to
  // get the data type from the metadata, to make sure
  // we get what was expected.
  public void setupDatabaseType()
      throws KSYException
  {
    // Entry trace
    if (flow)
    {
      DetailTrace.entry();
    }

    // Classifies the product name, then scans the driver's type list; any failure ends in a
    // KSYException after the cause has been traced.
    String funcName = "";

    try
    {
      // get the metadata object (the call creates the warehouse object)
      WHDatabaseMetaData whMetaData = getMetaData("typeInfo");

      // This call also appends a "typeInfo" entry to metadatas and refreshes the connection's
      // driver fields.
      String databaseProductName = whMetaData.getDatabaseProductName();
      // Uppercasing makes the substring match case-insensitive, e.g. "Oracle" becomes "ORACLE" and
      // matches the Oracle check.
      String dbProdName = databaseProductName.toUpperCase();

      String dbType = "";

      // figure out what database product we've been connected to

      int jdbcDB2 = dbProdName.indexOf("DB2");
      int jdbcOracle = dbProdName.indexOf("ORACLE");
      int jdbcMicrosoft = dbProdName.indexOf("MICROSOFT");

      // DB2 is tested first, so a name containing both "DB2" and "ORACLE" is classified as DB2.
      if (jdbcDB2 >= 0)
      {
        dbType = "DB2";
      }
      else if (jdbcOracle >= 0)
      {
        dbType = "ORACLE";
      }
      else if (jdbcMicrosoft >= 0)
      {
        dbType = "MICROSOFT";
      }
      else
      {
        // The exception is caught at once so that firstError records the detailed text; the bare
        // exception thrown next reaches the outer catch, and databaseType keeps its previous
        // value.
        try
        {
          String deptext = "Unsupported Database Product. "
              + "Only IBM DB2, Oracle and Microsoft SQL Server are supported. "
              + "Product Name:(" + dbProdName + ") must contain one of these strings (case-insensitive): "
              + "For IBM DB2:(" + "DB2" + ") "
              + "For Oracle:(" + "ORACLE" + ") "
              + "For Microsoft SQL Server:(" + "MICROSOFT" + ") ";

          throw new KSYException(deptext);
        }
        catch (KSYException ksye)
        {
          DetailTrace.firstError(ksye);
          throw (new KSYException());
        }
      }

      String message = "For connection: (" + connectionName + ")" +
          " dbProdName: (" + dbProdName + ")" +
          " dbType: (" + dbType + ")";
      DetailTrace.detail(message);

      // Assigned before the type scan, so a failure while reading rows still leaves the product
      // classified.
      databaseType = dbType;

      WHResultSet whResultSet = whMetaData.getTypeInfo();

      String typeName;
      long precision;

      // With several rows of the same type name, the last matching row decides the length.
      while (whResultSet.next())
      {
        typeName = whResultSet.getString("typeName", 1);
        // The data type column is read, but its value is not used.
        whResultSet.getInt("dataType", 2);
        precision = whResultSet.getLong("precision", 3);

        // Each branch assigns the VARCHAR, numeric and integer names on every row, so they end up
        // the same whichever row comes last; if the type list has no rows, all of these fields
        // stay null.
        if (dbType.equals("DB2"))
        {
          if (typeName.equals(WHConnection.IBMDB2_CHAR))
          {
            this.setCharDataType(typeName);
            this.setMaxCharLength(precision);
          }
          if (typeName.equals(WHConnection.IBMDB2_CHAR_U))
          {
            this.setCharUDataType(typeName);
            this.setMaxCharULength(precision);
          }
          this.setVarcharDataType(WHConnection.IBMDB2_VARCHAR);
          this.setVarcharUDataType(WHConnection.IBMDB2_VARCHAR_U);
          this.setNumericDataType(IBMDB2_NUMERIC);
          this.setIntegerDataType(IBMDB2_INTEGER);
        }
        else if (dbType.equals("ORACLE"))
        {
          if (typeName.equals(WHConnection.ORACLE_CHAR))
          {
            this.setCharDataType(typeName);
            this.setMaxCharLength(precision);
          }
          if (typeName.equals(WHConnection.ORACLE_CHAR_U))
          {
            this.setCharUDataType(typeName);
            this.setMaxCharULength(precision);
          }
          this.setVarcharDataType(WHConnection.ORACLE_VARCHAR);
          this.setVarcharUDataType(WHConnection.ORACLE_VARCHAR_U);
          this.setNumericDataType(ORACLE_NUMERIC);
          this.setIntegerDataType(ORACLE_INTEGER);
        }
        else if (dbType.equals("MICROSOFT"))
        {
          if (typeName.equals(WHConnection.MICROSOFT_CHAR))
          {
            this.setCharDataType(typeName);
            this.setMaxCharLength(precision);
          }
          if (typeName.equals(WHConnection.MICROSOFT_CHAR_U))
          {
            this.setCharUDataType(typeName);
            this.setMaxCharULength(precision);
          }
          this.setVarcharDataType(WHConnection.MICROSOFT_VARCHAR);
          this.setVarcharUDataType(WHConnection.MICROSOFT_VARCHAR_U);
          this.setNumericDataType(MICROSOFT_NUMERIC);
          this.setIntegerDataType(MICROSOFT_INTEGER);
        }
      }
    }
    catch (KSYException ksye)
    {
      // Reached both by the unsupported-product path and by failures that getMetaData has already
      // traced, so only a short summary is added here.
      DetailTrace.error("Failed to setup database type");
      throw (new KSYException());
    }
    catch (Exception e)
    {
      DetailTrace.firstError(e);
      throw (new KSYException());
    }

    // Exit trace
    if (flow)
    {
      DetailTrace.exit();
    }
  }

  //---- Prepare SQL statement (using names) ----------------------------------
  // The SQL statement is passed in as a SQL Statement object.
  // The statement is prepared with parameters when there are no
  // where parts or when markers are always to be used.
  // Note warehouse prepared statement is returned.
  public WHPreparedStatement prepareStatement(SQLStatement inSQLStatement)
      throws KSYException
  {
    // Entry trace
    if (flow)
    {
      DetailTrace.entry();
    }

    // Looks up an entry by statement name, decides between JDBC parameter mode and marker mode,
    // then refreshes the entry's flags, SQL text, name and prepare site.
    WHPreparedStatement whPreparedStatement = null;

    try
    {
      String sql;
      sql = inSQLStatement.getSQL();
      String stmtName = inSQLStatement.getStmtName();

      // Linear scan by name; the first matching entry is reused, so at most one entry per name is
      // created through this method.
      boolean statementFound = false;

      // see if we already have a statement entry by that name
      if (statements != null)
      {
        WHPreparedStatement whTempStatement;
        String tempStmtName;
        for (int i = 0; i < statements.size(); i++)
        {
          whTempStatement = (WHPreparedStatement) statements.get(i);
          tempStmtName = whTempStatement.getStmtName();

          if (tempStmtName.equals(stmtName))
          {
            statementFound = true;
            whPreparedStatement = whTempStatement;
            break;
          }
        }
      }

      PreparedStatement ps;
      boolean params = false;
      String whereParts;
      whereParts = inSQLStatement.getWhereParts();

      // Read on every call, so changing the system property affects later prepares without a
      // restart.
      String  alwaysUseMarkers = System.getProperty("ibm.tdw.alwaysUseMarkers");

      // see if we always use parameters (rather than marker replacement)
      if ((whereParts == null) || (whereParts.equals("")))
      {
        // with no where parts, create as a parameter statement,
        // because we are going to execute it with no where parts.
        params = true;
      }
      else if ((alwaysUseMarkers != null) && (alwaysUseMarkers.equalsIgnoreCase("true")))
      {
        // For example, empty where parts give parameter mode whatever the property says; non-empty
        // where parts give parameter mode only when the property equals "true" ignoring case, and
        // marker mode otherwise.
        params = true;
      }

      if (params)
      {

        // A fresh JDBC statement is prepared even for an existing entry; setPrepStmt replaces the
        // entry's previous PreparedStatement, which is not closed here.
        ps = warehouseConnection.prepareStatement(sql);

        if (!statementFound)
        {
          whPreparedStatement = new WHPreparedStatement(this, ps);
          addStatement(whPreparedStatement);
        }
        else
        {
          whPreparedStatement.setPrepStmt(ps);
        }
      }
      else
      {
        // No JDBC prepare happens in marker mode; a new entry is built from the SQLStatement
        // itself, while an existing entry keeps whatever prepared state it already had.
        if (!statementFound)
        {
          whPreparedStatement = new WHPreparedStatement(this, inSQLStatement);
          addStatement(whPreparedStatement);
        }
      }

      // Set on both paths, so one named entry can switch between parameter and marker mode from
      // call to call.
      whPreparedStatement.setParameters(params);
      whPreparedStatement.setSQL(sql);
      whPreparedStatement.setStmtName(stmtName);

      // save the stack trace when WHPreparedStatement is created
      String stackTrace = AggTool.getCompressedStackTrace(2, 1);

      // Keeps the compressed call stack of this prepare on the entry so the dumps can show where
      // it was prepared.
      whPreparedStatement.setPreparedAt(stackTrace);

      if (detail)
      {
        String message = "For connection: (" + connectionName + ")" +
            " created prep stmt: (" + stmtName + ")" +
            " params: (" + whPreparedStatement.isParameters() + ")" +
            " SQL: (" + sql + ")" +
            " statement count: (" + statements.size() + ")";
        DetailTrace.detail(message);
        prt(message);
      }
    }
    catch (SQLException e)
    {
      // Both catches drop the cause and throw a bare KSYException, so the details exist only in
      // the trace.
      DetailTrace.SQLError(e);
      throw (new KSYException());
    }
    catch (Exception e)
    {
      DetailTrace.firstError(e);
      throw (new KSYException());
    }

    // Exit trace
    if (flow)
    {
      DetailTrace.exit();
    }

    return whPreparedStatement;
  }

  //---- Prepare SQL statement ----------------------------------
  // Always prepares the SQL text of the statement.
  // Note warehouse prepared statement is returned.
  //---- Inputs ----------------------------------
  // SQLStatement inSQLStatement     sql statement (text and name)
  // boolean inParams                use parameters?
  public WHPreparedStatement prepareStatement(SQLStatement inSQLStatement, boolean inParams)
      throws KSYException
  {
    // Entry trace
    if (flow)
    {
      DetailTrace.entry();
    }

    // This overload always prepares a JDBC statement; inParams only sets the entry's parameter
    // flag and does not change how the statement is prepared.
    WHPreparedStatement whPreparedStatement = null;

    try
    {

      String sql;
      sql = inSQLStatement.getSQL();
      String stmtName = inSQLStatement.getStmtName();
      // see if we already have a statement entry by that name
      boolean statementFound = false;
      if (statements != null)
      {
        WHPreparedStatement whTempStatement;
        String tempStmtName;
        for (int i = 0; i < statements.size(); i++)
        {
          whTempStatement = (WHPreparedStatement) statements.get(i);
          tempStmtName = whTempStatement.getStmtName();

          if (tempStmtName.equals(stmtName))
          {
            statementFound = true;
            whPreparedStatement = whTempStatement;
            break;
          }
        }
      }

      PreparedStatement ps;

      // If prepare fails, an existing entry keeps its old statement and no new entry is added.
      ps = warehouseConnection.prepareStatement(sql);

      if (!statementFound)
      {
        whPreparedStatement = new WHPreparedStatement(this, ps);
        addStatement(whPreparedStatement);
      }
      else
      {
        whPreparedStatement.setPrepStmt(ps);
      }

      whPreparedStatement.setParameters(inParams);
      whPreparedStatement.setSQL(sql);
      whPreparedStatement.setStmtName(stmtName);

      // save the stack trace when WHPreparedStatement is created
      String stackTrace = AggTool.getCompressedStackTrace(2, 1);

      whPreparedStatement.setPreparedAt(stackTrace);

      if (detail)
      {
        String message = "For connection: (" + connectionName + ")" +
            " created prep stmt: (" + stmtName + ")" +
            " params: (" + whPreparedStatement.isParameters() + ")" +
            " SQL: (" + sql + ")" +
            " statement count: (" + statements.size() + ")";
        DetailTrace.detail(message);
        prt(message);
      }
    }
    catch (SQLException e)
    {
      DetailTrace.SQLError(e);
      throw (new KSYException());
    }
    catch (Exception e)
    {
      DetailTrace.firstError(e);
      throw (new KSYException());
    }

    // Exit trace
    if (flow)
    {
      DetailTrace.exit();
    }

    return whPreparedStatement;
  }

  //---- Return metadata ----------------------------------
  // Note warehouse metadata is returned.
  public WHDatabaseMetaData getMetaData(String inMetaDataName)
      throws KSYException
  {
    // Entry trace
    if (flow)
    {
      DetailTrace.entry();
    }

    // Every call builds a new wrapper and appends it to metadatas, then copies driver properties
    // into this connection's fields, replacing earlier values.
    WHDatabaseMetaData result = null;

    try
    {

      DatabaseMetaData databaseMetaData =
          warehouseConnection.getMetaData();

      result = new WHDatabaseMetaData(this, inMetaDataName,
          databaseMetaData);
      addMetadata(result);

      if (detail)
      {
        String message = "For connection: (" + connectionName + ")" +
            " created metadata: (" + inMetaDataName + ")";
        DetailTrace.detail(message);
        prt(message);
      }



      // Setup variable values for connection
      databaseProductName = result.getDatabaseProductName();
      // setupDatabaseType and print depend on these fields being filled here.
      driverName = result.getDriverName();
      driverMajorVersion = result.getDriverMajorVersion();
      driverVersion = result.getDriverVersion();
      maxColumnNameLength = result.getMaxColumnNameLength();
      maxTableNameLength = result.getMaxTableNameLength();
      identifierCase = result.getIdentifierCase();
      identifierQuoteString = result.getIdentifierQuoteString();

      if (detail)
      {
        String message = "databaseProductName: (" + databaseProductName + ")" + nl +
            " driverName: (" + driverName + ")" + nl +
            " driverMajorVersion: (" + driverMajorVersion + ")" + nl +
            " driverVersion: (" + driverVersion + ")" + nl +
            " maxColumnNameLength: (" + maxColumnNameLength + ")" + nl +
            " maxTableNameLength: (" + maxTableNameLength + ")" + nl +
            " identifierCase: (" + identifierCase + ")" + nl +
            " identifierQuoteString: (" + identifierQuoteString + ")";
        DetailTrace.detail(message);
        prt(message);
      }
    }
    catch (SQLException e)
    {
      DetailTrace.SQLError(e);
      throw (new KSYException());
    }
    catch (Exception e)
    {
      DetailTrace.firstError(e);
      throw (new KSYException());
    }

    // Exit trace
    if (flow)
    {
      DetailTrace.exit();
    }

    return result;
  }

  //---- CLose ----------------------------------
  public void close()
      throws KSYException
  {
    // Entry trace
    if (flow)
    {
      DetailTrace.entry();
    }

    // The JDBC close runs first; if it throws, the manager still lists this connection and the
    // field keeps its reference. Once the field is null, later calls such as commit hit a
    // NullPointerException, which the generic catch turns into a KSYException.
    try
    {
      // close the connection
      warehouseConnection.close();
      //Remove the connection from the current list of connections
      whDriverManager.removeConnection(this);
      // null the connection
      warehouseConnection = null;

      if (detail)
      {
        // The count is read after removal, so it no longer includes this connection.
        String message = "For connection: (" + connectionName + ") close done"
            + nl + " For manager: (" + whDriverManager.getManagerName() + ")"
            + " connection count: (" + whDriverManager.getConnections().size() + ")";
        DetailTrace.detail(message);
        prt(message);
      }


    }
    catch (SQLException e)
    {
      DetailTrace.SQLError(e);
      throw (new KSYException());
    }
    catch (Exception e)
    {
      DetailTrace.firstError(e);
      throw (new KSYException());
    }

    // Exit trace
    if (flow)
    {
      DetailTrace.exit();
    }
  }

  //---- Set AutoCommit ----------------------------------
  public void setAutoCommit(boolean inValue)
      throws KSYException
  {
    // Entry trace
    if (flow)
    {
      DetailTrace.entry();
    }

    try
    {

      // Delegates to JDBC; like the other wrappers it adds only tracing and the conversion of
      // errors to KSYException.
      warehouseConnection.setAutoCommit(inValue);

      if (detail)
      {
        String message = "For connection: (" + connectionName + ")" +
            " after set, autoCommit: (" + inValue + ")";
        DetailTrace.detail(message);
        prt(message);
      }
    }
    catch (SQLException e)
    {
      DetailTrace.SQLError(e);
      throw (new KSYException());
    }
    catch (Exception e)
    {
      DetailTrace.firstError(e);
      throw (new KSYException());
    }

    // Exit trace
    if (flow)
    {
      DetailTrace.exit();
    }
  }

  //---- Get AutoCommit ----------------------------------
  public boolean getAutoCommit()
      throws KSYException
  {
    // Entry trace
    if (flow)
    {
      DetailTrace.entry();
    }

    boolean result;

    try
    {

      // The value comes from the driver on each call; no copy is cached in this class.
      result = warehouseConnection.getAutoCommit();

      if (detail)
      {
        String message = "For connection: (" + connectionName + ")" +
            " from get, autoCommit: (" + result + ")";
        DetailTrace.detail(message);
        prt(message);
      }
    }
    catch (SQLException e)
    {
      DetailTrace.SQLError(e);
      throw (new KSYException());
    }
    catch (Exception e)
    {
      DetailTrace.firstError(e);
      throw (new KSYException());
    }

    // Exit trace
    if (flow)
    {
      DetailTrace.exit();
    }

    return result;
  }

  //---- Commit ----------------------------------
  public void commit()
      throws KSYException
  {
    // Entry trace
    if (flow)
    {
      DetailTrace.entry();
    }

    try
    {

      // Applies to all work on this connection, including every statement in the statements list.
      warehouseConnection.commit();

      if (detail)
      {
        String message = "For connection: (" + connectionName + ") commit done";
        DetailTrace.detail(message);
        prt(message);
      }
    }
    catch (SQLException e)
    {
      DetailTrace.SQLError(e);
      throw (new KSYException());
    }
    catch (Exception e)
    {
      DetailTrace.firstError(e);
      throw (new KSYException());
    }

    // Exit trace
    if (flow)
    {
      DetailTrace.exit();
    }
  }

  //---- Rollback ----------------------------------
  public void rollback()
      throws KSYException
  {
    // Entry trace
    if (flow)
    {
      DetailTrace.entry();
    }

    try
    {
      // Undoes uncommitted work for the whole connection, not for a single statement.
      warehouseConnection.rollback();

      if (detail)
      {
        String message = "For connection: (" + connectionName + ") rollback done";
        DetailTrace.detail(message);
        prt(message);
      }
    }
    catch (SQLException e)
    {
      DetailTrace.SQLError(e);
      throw (new KSYException());
    }
    catch (Exception e)
    {
      DetailTrace.firstError(e);
      throw (new KSYException());
    }

    // Exit trace
    if (flow)
    {
      DetailTrace.exit();
    }
  }

//---- Print ----------------------------------
  public static void prt(String s)
  {
    // Static, so it can be called without an instance; output is tagged with the class name.
    AggTool.prtIt("WHConnection", s);
  }

  //---- Print ----------------------------------
  // Display the top N statements by total time
  public String printTopStatements()
  {
    // Sorts the live statements list in place by total execution time, so later calls to print and
    // getStatements see the new order.
    StringBuffer sb = new StringBuffer();

    List whPreparedStatements = this.getStatements();

    if (whPreparedStatements == null)
    {
      // Returns only the NULL marker when no statement was ever added; an empty but non-null list
      // gives the header and no entries.
      sb.append(nl + "  statements   : NULL");
      return sb.toString();
    }

    // sort in ascending total execution time order
    Collections.sort(whPreparedStatements, new Comparator()
        {
          // Compares explicitly instead of subtracting, so a large difference between long times
          // cannot overflow an int result; Collections.sort is stable, so equal times keep their
          // relative order.
          public int compare(Object o1, Object o2)
          {
            WHPreparedStatement ip1 = (WHPreparedStatement) o1;
            WHPreparedStatement ip2 = (WHPreparedStatement) o2;
            long t1 = ip1.getTotExecTime();
            long t2 = ip2.getTotExecTime();

            int result;
            if (t1 > t2)
            {
              result = 1;
            }
            else if (t1 < t2)
            {
              result = -1;
            }
            else
            {
              result = 0;
            }
            return result;
          }
        });

    // For example, with 13 statements end is 12 and begin is 3, so indexes 12 down to 3 are
    // printed, the ten largest; with 4 statements begin stays 0 and all four print.
    int end = whPreparedStatements.size() - 1;

    int begin = 0;

    if (whPreparedStatements.size() > MAX_STATEMENTS_FOR_DUMP)
    {
      begin = whPreparedStatements.size() - MAX_STATEMENTS_FOR_DUMP;
    }

    // The header always says 10, even when fewer entries follow.
    sb.append(nl + nl + "  Top " + MAX_STATEMENTS_FOR_DUMP + " statements by total time    : ");

    int printedEntryIndex = 0;
    // Walks from the largest total time down, numbering the printed entries from 1.
    for (int i = end; i >= begin; i--)
    {
      printedEntryIndex++;
      WHPreparedStatement ip = (WHPreparedStatement) whPreparedStatements.get(i);

      sb.append(nl + nl + "  statement entry : " + printedEntryIndex + nl);
      sb.append(ip.print());

    }

    return sb.toString();
  }


  //---- Print ----------------------------------
  public String print()
  {
    // Dumps the connection fields and then every statement and metadata entry, each numbered from
    // 0 in the current list order.
    StringBuffer sb = new StringBuffer();

    sb.append(nl + "  connection name        : " + connectionName);
    sb.append(nl + "  databaseProductName    : " + databaseProductName);
    sb.append(nl + "  driverName             : " + driverName);
    sb.append(nl + "  driverMajorVersion     : " + driverMajorVersion);
    sb.append(nl + "  driverVersion          : " + driverVersion);
    sb.append(nl + "  maxColumnNameLength    : " + maxColumnNameLength);
    sb.append(nl + "  maxTableNameLength     : " + maxTableNameLength);
    sb.append(nl + "  identifierCase         : " + identifierCase);
    sb.append(nl + "  identifierQuoteString  : " + identifierQuoteString);
    sb.append(nl + "  charDataType           : " + charDataType);
    sb.append(nl + "  maxCharLength          : " + maxCharLength);
    sb.append(nl + "  charUDataType          : " + charUDataType);
    sb.append(nl + "  maxCharULength         : " + maxCharULength);
    sb.append(nl + "  varcharDataType        : " + varcharDataType);
    sb.append(nl + "  varcharUDataType       : " + varcharUDataType);
    sb.append(nl + "  numericDataType        : " + numericDataType);
    sb.append(nl + "  integerDataType        : " + integerDataType);
    sb.append(nl + "  databaseType           : " + databaseType);

    // The order may be the one left by an earlier printTopStatements sort rather than the order in
    // which statements were added.
    List whPreparedStatements = this.getStatements();

    if (whPreparedStatements != null)
    {
      sb.append(nl + nl + "  statements    : ");

      for (int i = 0; i < whPreparedStatements.size(); i++)
      {
        WHPreparedStatement ip = (WHPreparedStatement) whPreparedStatements.get(i);

        sb.append(nl + nl + "  statement entry : " + i + nl);
        sb.append(ip.print());
      }
    }
    else
    {
      sb.append(nl + "  statements   : NULL");
    }

    // One entry appears for each getMetaData call, including the "typeInfo" call made by
    // setupDatabaseType.
    List whDatabaseMetaDatas = this.getMetadatas();

    if (whDatabaseMetaDatas != null)
    {
      sb.append(nl + nl + "  metadatas    : ");

      for (int i = 0; i < whDatabaseMetaDatas.size(); i++)
      {
        WHDatabaseMetaData ip = (WHDatabaseMetaData) whDatabaseMetaDatas.get(i);

        sb.append(nl + nl + "  metadata entry : " + i + nl);
        sb.append(ip.print());
      }
    }
    else
    {
      sb.append(nl + "  metadatas   : NULL");
    }

    return sb.toString();
  }

}


/* -------------------- <End Module> WHConnection -------------------- */
