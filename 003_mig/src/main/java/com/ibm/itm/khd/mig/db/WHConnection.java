/*
 * Wraps one open JDBC connection to a warehouse database and keeps facts about it for the
 * migration code. getMetaData reads the driver and naming limits onto this object.
 * setupDatabaseType first calls getMetaData, then classifies the product as DB2, ORACLE or
 * MICROSOFT and scans the type info to choose char, varchar, numeric and integer column type
 * names. Every prepared statement and metadata wrapper created here is appended to a list that
 * print() later dumps. Each method that calls JDBC logs any failure through DetailTrace and
 * rethrows it as a bare KHDException; close also deregisters the connection from its
 * WHDriverManager.
 */
package com.ibm.itm.khd.mig.db;

import com.ibm.itm.khd.mig.Enable;
import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields from databaseProductName to identifierQuoteString stay at Java defaults (null or 0) until
 * getMetaData runs, and the data-type fields stay unset until setupDatabaseType runs, so callers
 * need that order before reading them.
 */
public class WHConnection {

  /**
   * Every prepare, metadata and transaction call goes straight to this connection. It is never
   * null-checked, so a null here surfaces as a NullPointerException that the catch-all blocks turn
   * into KHDException.
   */
  private Connection warehouseConnection; 

  /**
   * Used only to label trace messages and the print() dump.
   */
  private String   connectionName;

  // The product name of the database
  private String   databaseProductName;

  // The name of this JDBC DB driver
  private String   driverName;
  
  // The major version of this JDBC DB driver          
  private int      driverMajorVersion;   

  // The version of this JDBC DB driver          
  private String   driverVersion;  

  // Max column name length
  private int      maxColumnNameLength; 

  // Max table name length
  private int      maxTableNameLength;

  // How the database stores identifiers (case)
  private int      identifierCase;  

  // What's the quote character used for identifiers
  private String   identifierQuoteString;

  /**
   * This field and the seven below are assigned only by setupDatabaseType from the type-info scan;
   * if no type-info row matches, the char fields keep null and the lengths keep 0.
   */
  private String   charDataType;
  private long     maxCharLength;
  private String   charUDataType;
  private long     maxCharULength;
  private String   varcharDataType;
  private String   varcharUDataType;
  private String   numericDataType;
  private String   integerDataType;

  /**
   * Holds "DB2", "ORACLE" or "MICROSOFT" after setupDatabaseType classifies the product; null
   * before that, and it has no setter.
   */
  private String   databaseType; 

  /**
   * Raw lists, created lazily by addStatement and addMetadata, so both are null until the first
   * add; print() handles that null case.
   */
  private List     statements;
  private List     metadatas;

  // The total number of statements executed for this connection
  private long     numExecsAllStmts = 0;

  /**
   * The manager that close() removes this connection from and whose connection count close traces.
   */
  private WHDriverManager whDriverManager;
  
  /**
   * Trace level passed to DetailTrace; detail and flow are static, so they are shared by all
   * instances and re-read each time a connection is constructed.
   */
  private static final int dtLevel = 2;
  private static boolean detail = false;
  private static boolean flow = false;
  // The newline to use
  private static String nl = Enable.NEWLINE;
 
  /**************************************************************************/
  /*                        DB2 - Column Data Types                         */
  /**************************************************************************/
  // --------------- CHARACTER ------------------
  public static final String IBMDB2_CHAR = "CHAR";
  public static final String IBMDB2_VARCHAR = "VARCHAR";
  public static final String IBMDB2_LONG_VARCHAR = "LONG VARCHAR";
  // --------------- CHARACTER_U ------------------
  public static final String IBMDB2_CHAR_U = "CHAR";
  public static final String IBMDB2_VARCHAR_U = "VARCHAR";
  public static final String IBMDB2_LONG_VARCHAR_U = "LONG VARCHAR";
  // --------------- NUMERIC ------------------
  public static final String IBMDB2_NUMERIC = "DECIMAL";
  public static final String IBMDB2_INTEGER = "INTEGER";
  public static final String IBMDB2_SMALLINT = "SMALLINT";

  /**************************************************************************/
  /*                       Oracle - Column Data Types                       */
  /**************************************************************************/
  // --------------- CHARACTER ------------------
  public static final String ORACLE_CHAR = "CHAR";
  public static final String ORACLE_VARCHAR = "VARCHAR2";
  public static final String ORACLE_LONG_VARCHAR = "LONG";
  // --------------- CHARACTER_U ------------------
  public static final String ORACLE_CHAR_U = "CHAR";
  public static final String ORACLE_VARCHAR_U = "VARCHAR2";
  public static final String ORACLE_LONG_VARCHAR_U = "LONG";
  // --------------- NUMERIC ------------------
  public static final String ORACLE_NUMERIC = "NUMBER";
  /**
   * Oracle numeric and integer both map to NUMBER, so numericDataType and integerDataType end up
   * equal for Oracle.
   */
  public static final String ORACLE_INTEGER = "NUMBER";
  public static final String ORACLE_SMALLINT = "NUMBER";

  /**************************************************************************/
  /*                 Microsoft SQL Server - Column Data Types               */
  /**************************************************************************/
    // --------------- CHARACTER/STRING ------------------
    public static final String MICROSOFT_CHAR = "char";
    public static final String MICROSOFT_VARCHAR = "varchar";
    public static final String MICROSOFT_LONG_VARCHAR = "text";
    // --------------- CHARACTER_U ------------------
    public static final String MICROSOFT_CHAR_U = "nchar";
    public static final String MICROSOFT_VARCHAR_U = "nvarchar";
    public static final String MICROSOFT_LONG_VARCHAR_U = "ntext";
    // --------------- NUMERIC ------------------
    public static final String MICROSOFT_NUMERIC = "numeric";
    public static final String MICROSOFT_INTEGER = "int";
    public static final String MICROSOFT_SMALLINT = "smallint";

    /**
     * Only stores references and refreshes the trace flags; no database call is made, so no
     * metadata-derived field is filled yet.
     */
    public WHConnection(WHDriverManager whDriverManager,
                        String connName,
                        Connection conn)
    {
      this.whDriverManager = whDriverManager;
      this.connectionName = connName;
      this.warehouseConnection = conn;
      detail = DetailTrace.isDetail(dtLevel);
      flow = DetailTrace.isFlow(dtLevel);
    }

    public String getConnectionName()
    {
      return connectionName;
    }

    /**
     * Null until getMetaData has run; every later getMetaData call overwrites it.
     */
    public String getDatabaseProductName()
    {
      return databaseProductName;
    }
    /**
     * getMetaData overwrites whatever is set here on its next call.
     */
    public void setDatabaseProductName(String productName)
    {
      databaseProductName = productName;
    }

    public int getDriverMajorVersion()
    {
      return driverMajorVersion;
    }
    public void setDriverMajorVersion(int majVers)
    {
      driverMajorVersion = majVers;
    }

    public String getDriverName()
    {
      return driverName;
    }
    public void setDriverName(String name)
    {
      driverName = name;
    }

    public String getDriverVersion()
    {
      return driverVersion;
    }
    public void setDriverVersion(String version)
    {
      driverVersion = version;
    }

    /**
     * Copied from the metadata wrapper by getMetaData; 0 before that.
     */
    public int getMaxColumnNameLength()
    {
      return maxColumnNameLength;
    }
    public void setMaxColumnNameLength(int len)
    {
      maxColumnNameLength = len;
    }

    public int getMaxTableNameLength()
    {
      return maxTableNameLength;
    }
    public void setMaxTableNameLength(int len)
    {
      maxTableNameLength = len;
    }

    /**
     * Holds the int the metadata wrapper returned, unchanged; 0 before getMetaData.
     */
    public int getIdentifierCase()
    {
      return identifierCase;
    }
    public void setIdentifierCase(int value)
    {
      identifierCase = value;
    }

    public String getIdentifierQuoteString()
    {
      return identifierQuoteString;
    }
    public void setIdentifierQuoteString(String value)
    {
      identifierQuoteString = value;
    }

    public String getCharDataType()
    {
      return charDataType;
    }
    public void setCharDataType(String value)
    {
      charDataType = value;
    }

    public String getIntegerDataType()
    {
      return integerDataType;
    }
    public void setIntegerDataType(String value)
    {
      integerDataType = value;
    }

    public long getMaxCharLength()
    {
      return maxCharLength;
    }
    public void setMaxCharLength(long value)
    {
      maxCharLength = value;
    }

    public String getCharUDataType()
    {
      return charUDataType;
    }
    public void setCharUDataType(String value)
    {
      charUDataType = value;
    }

    public long getMaxCharULength()
    {
      return maxCharULength;
    }
    public void setMaxCharULength(long value)
    {
      maxCharULength = value;
    }

    public String getNumericDataType()
    {
      return numericDataType;
    }
    public void setNumericDataType(String value)
    {
      numericDataType = value;
    }

    public String getVarcharDataType()
    {
      return varcharDataType;
    }
    public void setVarcharDataType(String value)
    {
      varcharDataType = value;
    }

    public String getVarcharUDataType()
    {
      return varcharUDataType;
    }
    public void setVarcharUDataType(String value)
    {
      varcharUDataType = value;
    }

    /**
     * Only setupDatabaseType assigns this.
     */
    public String getDatabaseType()
    {
      return databaseType;
    }

    /**
     * Duplicates are not checked, so adding the same wrapper twice makes it appear twice in
     * print(); prepareStatement calls this for each statement it creates.
     */
    public void addStatement(WHPreparedStatement stmt)
    {
      if (statements == null)
      {
        statements = new ArrayList();
      }
      statements.add(stmt);
    }
    public List getStatements()
    {
      return statements;
    }

    /**
     * getMetaData calls this for each wrapper, so every getMetaData call adds one more entry.
     */
    public void addMetadata(WHDatabaseMetaData mdata)
    {
      if (metadatas == null)
      {
        metadatas = new ArrayList();
      }
      metadatas.add(mdata);
    }
    public List getMetadatas()
    {
      return metadatas;
    }

    /**
     * This class never increments the counter; it only changes through setNumExecsAllStmts.
     */
    public long getNumExecsAllStmts()
    {
      return numExecsAllStmts;
    }
    public void setNumExecsAllStmts(long value)
    {
      numExecsAllStmts = value;
    }

 
    /***********************************************************************/
    /*                       setupDatabaseType                             */
    /* Set up the database type field based on the product name            */
    /* (The product name is from get metadata)                             */
    /***********************************************************************/
    public void setupDatabaseType()
      throws KHDException
    {
      // Entry and exit are traced only when flow tracing is on; when the method leaves by
      // throwing, the exit trace is skipped.
      if (flow)
      {
        DetailTrace.entry();
      }

      // Either replaced by one of the three type names below or the method throws before it is
      // used.
      String dbType = "";

      WHDatabaseMetaData mdTypeInfo;

      try
      {
        // Besides returning a new wrapper, which is appended to metadatas, this refreshes the
        // driver fields on this connection, so databaseProductName is set from here on.
        mdTypeInfo = getMetaData("typeInfo");
          
        // Upper-casing makes the checks below case-insensitive: "Microsoft SQL Server" becomes
        // "MICROSOFT SQL SERVER", which contains "MICROSOFT". A null product name throws
        // NullPointerException, caught by the catch-all below.
        String dbProdName = mdTypeInfo.getDatabaseProductName().toUpperCase();

        // First see if this is DB2.
        int posIndexOf = dbProdName.indexOf("DB2");
        // Order matters: DB2 is tested first, so a name containing both "DB2" and "ORACLE" is
        // classed as DB2.
        if (posIndexOf >= 0)
        { 
          dbType = "DB2";
        }
        else
        {
            posIndexOf = dbProdName.indexOf("ORACLE");
            if (posIndexOf >= 0)
            { 
              dbType = "ORACLE";
            }
            else
            {
              posIndexOf = dbProdName.indexOf("MICROSOFT");
              if (posIndexOf >= 0)
              { 
                dbType = "MICROSOFT";
              }
              else
              {
                // The exception is thrown and caught at once so that firstError logs the
                // descriptive message; the bare KHDException thrown next is then caught by the
                // outer KHDException handler, which logs a second error and throws yet another
                // bare KHDException.
                try
                {
                 throw new KHDException(
                   "Unsupported Database Product. Only IBM DB2, Oracle and Microsoft SQL Server are supported. "+
                   "Product Name:("+dbProdName+") "+
                   "must contain one of these strings (case-insensitive): "+
                   "For IBM DB2:("+"DB2"+") "+
                   "For Oracle:("+"ORACLE"+") "+
                   "For Microsoft SQL Server:("+"MICROSOFT"+") "
                   );
                }
                catch (KHDException ex) 
                {
                  DetailTrace.firstError(ex);
                  throw new KHDException();
                }
              }
            }
        }

        DetailTrace.detail("For connection: ("+
                           connectionName+
                           ") "+
                           "dbProdName: ("+
                           dbProdName+
                           ") "+
                           "dbType: ("+
                           dbType+
                           ")");

        // Assigned before the type-info scan, so it stays set even if the scan fails afterwards.
        databaseType = dbType;

        String typeName;
        long precision;

        // Under JDBC getTypeInfo, columns 1 to 3 are the type name, the java.sql.Types code and
        // the precision; the wrapper is read with those indexes below.
        WHResultSet rsTypeInfo = mdTypeInfo.getTypeInfo();

        while (rsTypeInfo.next())
        {
          typeName = rsTypeInfo.getString("typeName", 1);
          // The data type code is read but not kept; only name and precision are used.
          rsTypeInfo.getInt("dataType", 2); 
          precision = rsTypeInfo.getLong("precision",3);

          // For each row, a row whose name equals a char constant records its precision, and if
          // several rows match, the last one wins. For example, a DB2 row ("CHAR", precision 254)
          // sets charDataType and charUDataType to CHAR and both lengths to 254. The varchar,
          // numeric and integer names are set on every row whatever its name, so they are filled
          // as long as the result has at least one row.
          if (dbType.equals("DB2"))
          {
            if (typeName.equals(IBMDB2_CHAR))
            {
              setCharDataType(typeName);
              setMaxCharLength(precision);
            }

            if (typeName.equals(IBMDB2_CHAR_U))
            {
              setCharUDataType(typeName);
              setMaxCharULength(precision);
            }

            setVarcharDataType(IBMDB2_VARCHAR);
            setVarcharUDataType(IBMDB2_VARCHAR_U);

            setNumericDataType(IBMDB2_NUMERIC);

            setIntegerDataType(IBMDB2_INTEGER);
          }
          else if (dbType.equals("ORACLE"))
          {
            if (typeName.equals(ORACLE_CHAR))
            {
              setCharDataType(typeName);
              setMaxCharLength(precision);
            }

            if (typeName.equals(ORACLE_CHAR_U))
            {
              setCharUDataType(typeName);
              setMaxCharULength(precision);
            }

            setVarcharDataType(ORACLE_VARCHAR);
            setVarcharUDataType(ORACLE_VARCHAR_U);

            setNumericDataType(ORACLE_NUMERIC);

            setIntegerDataType(ORACLE_INTEGER);
          }
          else if (dbType.equals("MICROSOFT"))
          {
            // equals is case-sensitive, so only a row named exactly "char" or "nchar" matches; a
            // row reported as "CHAR" would leave these fields unset.
            if (typeName.equals(MICROSOFT_CHAR))
            {
              setCharDataType(typeName);
              setMaxCharLength(precision);
            }

            if (typeName.equals(MICROSOFT_CHAR_U))
            {
              setCharUDataType(typeName);
              setMaxCharULength(precision);
            }

            setVarcharDataType(MICROSOFT_VARCHAR);
            setVarcharUDataType(MICROSOFT_VARCHAR_U);

            setNumericDataType(MICROSOFT_NUMERIC);

            setIntegerDataType(MICROSOFT_INTEGER);
          }
        } // end of while rsTypeInfo
      } 
      catch (KHDException ex) 
      {
        DetailTrace.error("Failed to setup database type");
        throw new KHDException();
      }
      catch (Exception ex)
      {
        DetailTrace.firstError(ex);
        throw new KHDException();
      }

      if (flow)
      {
        DetailTrace.exit();
      }
   
      return;
    }

    /**************************************************************************/
    /*                           Prepare Statement                            */
    /**************************************************************************/
    public WHPreparedStatement prepareStatement(SQLStatement stmt)
      throws KHDException
    {
      if (flow)
      {
        DetailTrace.entry();
      }

      // Never returned as null: either the wrapper is built or a KHDException is thrown.
      WHPreparedStatement whPreparedStmt = null;

      try
      { 
        // A null stmt gives a NullPointerException here, which the catch-all turns into
        // KHDException.
        String sql = stmt.getSQL();
        String stmtName = stmt.getStmtName();

        // Call through to the actual database call
        PreparedStatement stmtPrep = warehouseConnection.prepareStatement(sql);

        // The wrapper gets this connection as its owner plus the JDBC statement, then records its
        // SQL, its name and a compressed caller stack trace so print() can show where each
        // statement was prepared.
        whPreparedStmt = new WHPreparedStatement(this, stmtPrep);
        whPreparedStmt.setSQL(sql);
        whPreparedStmt.setStmtName(stmtName);
        String prpStmt = MigTool.getCompressedStackTrace(2,1);
        whPreparedStmt.setPreparedAt(prpStmt);
          
        // Statements stay registered for the life of this object; nothing in this class removes
        // them, so the count in the trace below only grows.
        addStatement(whPreparedStmt);
          
        if (detail)
        {
         DetailTrace.detail("For connection: ("+
                               connectionName+
                               ") "+
                               "created prep stmt: ("+
                               stmtName+
                               ") "+
                               "SQL: ("+sql+")"+
                               " statement count: ("+
                               statements.size()+")");
        }
      }
      catch (SQLException ex) 
      {
        DetailTrace.SQLError(ex);
        throw new KHDException();
      }
      catch (Exception ex)
      {
        DetailTrace.firstError(ex);
        throw new KHDException();
      }

      if (flow)
      {
        DetailTrace.exit();
      }

      return whPreparedStmt;
    }

    /**************************************************************************/
    /*                               get metadata                             */
    /**************************************************************************/
    public WHDatabaseMetaData getMetaData(String mdName)
      throws KHDException
    {
      if (flow)
      {
        DetailTrace.entry();
      }

      // Never returned as null: either the wrapper is built or a KHDException is thrown.
      WHDatabaseMetaData whMetaData = null;

      try
      { 
        // Call through to the actual database call
        DatabaseMetaData meta = warehouseConnection.getMetaData();

        // The name given by the caller only labels the wrapper and its trace; each call creates
        // and registers a new wrapper, even for a name used before.
        whMetaData = new WHDatabaseMetaData(this, mdName, meta);
        
        addMetadata(whMetaData);

        if (detail)
        {
          DetailTrace.detail("For connection: ("+
                                connectionName +
                                ") "+
                                "created metadata: ("+
                                mdName +
                                ")");
        }

        // Each call overwrites these fields, so they reflect the most recent metadata fetched. If
        // one of these getters throws, the wrapper is already in metadatas but the fields after
        // the failing one keep their old values.
        databaseProductName =  whMetaData.getDatabaseProductName();       
        driverName = whMetaData.getDriverName();
        driverMajorVersion = whMetaData.getDriverMajorVersion();
        driverVersion = whMetaData.getDriverVersion();
        maxColumnNameLength = whMetaData.getMaxColumnNameLength();
        maxTableNameLength = whMetaData.getMaxTableNameLength();
        identifierCase = whMetaData.getIdentifierCase();
        identifierQuoteString = whMetaData.getIdentifierQuoteString();

        if (detail)
        {
          DetailTrace.detail("databaseProductName: ("+databaseProductName+")"+nl+
                             " driverName: ("+driverName+")"+nl+
                             " driverMajorVersion: ("+driverMajorVersion+")"+nl+
                             " driverVersion: ("+ driverVersion+")"+nl+
                             " maxColumnNameLength: ("+maxColumnNameLength+")"+nl+
                             " maxTableNameLength: ("+maxTableNameLength+")"+nl+
                             " identifierCase: ("+identifierCase+")"+nl+
                             " identifierQuoteString: ("+identifierQuoteString+")");
        }

      }
      catch (SQLException ex) 
      {
        DetailTrace.SQLError(ex);
        throw new KHDException();
      }
      catch (Exception ex)
      {
        DetailTrace.firstError(ex);
        throw new KHDException();
      }

      if (flow)
      {
        DetailTrace.exit();
      }

      return whMetaData;
    }


    /**************************************************************************/
    /*                                CLOSE Connection                        */
    /**************************************************************************/
    public void close()
      throws KHDException
    {
      if (flow)
      {
        DetailTrace.entry();
      }

      try
      { 
        // Call through to the actual database call
        warehouseConnection.close();  
        // Deregistration follows the JDBC close, so if close throws, this connection stays in the
        // manager's list.
        whDriverManager.removeConnection(this);
        if (detail)
        {
          // The count is read after removal, so it no longer includes this connection.
          String dtl = "For connection: ("+
                       connectionName+
                       ") "+
                       "close done"+nl+
                       " For manager: ("+ 
                       whDriverManager.getManagerName()+
                       ")"+
                       " connection count: ("+
                       whDriverManager.getConnections().size()+
                       ")";
          DetailTrace.detail(dtl);
          // Under detail tracing, the message also goes to prt as well as the trace.
          prt(dtl); 
        }
      }
      catch (SQLException ex) 
      {
        DetailTrace.SQLError(ex);
        throw new KHDException();
      }
      catch (Exception ex)
      {
        DetailTrace.firstError(ex);
        throw new KHDException();
      }

      if (flow)
      {
        DetailTrace.exit();
      }

      return;
    }

    /**************************************************************************/
    /*                            Set Auto Commit On/Off                      */
    /**************************************************************************/
    public void setAutoCommit(boolean value)
      throws KHDException
    {
      if (flow)
      {
        DetailTrace.entry();
      }

      try
      { 
        // The value is passed straight to JDBC; no state on this object records it.
        warehouseConnection.setAutoCommit(value);

        if (detail)
        {
          DetailTrace.detail("For connection: ("+
                             connectionName+
                             ") "+
                             "after set, autoCommit: ("+
                             value+
                             ")");
        }
      }
      catch (SQLException ex) 
      {
        DetailTrace.SQLError(ex);
        throw new KHDException();
      }
      catch (Exception ex)
      {
        DetailTrace.firstError(ex);
        throw new KHDException();
      }
     
      if (flow)
      {
        DetailTrace.exit();
      }

      return;
    }

    /**************************************************************************/
    /*                            Get Auto Commit On/Off                      */
    /**************************************************************************/
    public boolean getAutoCommit()
      throws KHDException
    {
      if (flow)
      {
        DetailTrace.entry();
      }
      // The true default is never returned on failure, because every exception path rethrows.
      boolean aco = true;

      try
      { 
        aco = warehouseConnection.getAutoCommit();

        if (detail)
        {
          String dtl = "For connection: ("+
                        connectionName+
                        ") "+
                        "from get, autoCommit: ("+
                        aco+
                        ")";
          DetailTrace.detail(dtl);
          prt(dtl);
        }
      }
      catch (SQLException ex) 
      {
        DetailTrace.SQLError(ex);
        throw new KHDException();
      }
      catch (Exception ex)
      {
        DetailTrace.firstError(ex);
        throw new KHDException();
      }

      if (flow)
      {
        DetailTrace.exit();
      }

      return aco;
    }

    /**************************************************************************/
    /*                               Commit                                   */
    /**************************************************************************/
    public void commit()
      throws KHDException
    {
      if (flow)
      {
        DetailTrace.entry();
      }

      try
      { 
        // Commit the current transaction
        warehouseConnection.commit();

        if (detail)
        {
          DetailTrace.detail("For connection: ("+connectionName+") "+"commit done");
        }
      }
      catch (SQLException ex) 
      {
        DetailTrace.SQLError(ex);
        throw new KHDException();
      }
      catch (Exception ex)
      {
        DetailTrace.firstError(ex);
        throw new KHDException();
      }

      if (flow)
      {
        DetailTrace.exit();
      }

      return;
    }

    /**************************************************************************/
    /*                              Rollback                                  */
    /**************************************************************************/
    public void rollback()
      throws KHDException
    {
      if (flow)
      {
        DetailTrace.entry();
      }

      try
      { 
        // Call through to the actual database call
        warehouseConnection.rollback();

        if (detail)
        {
          String dtl = "For connection: ("+
                        connectionName+
                        ") "+
                        "rollback done";
          DetailTrace.detail(dtl);
          // As in close and getAutoCommit, the detail message is also printed through prt.
          prt(dtl);
        }
      }
      catch (SQLException ex) 
      {
        DetailTrace.SQLError(ex);
        throw new KHDException();
      }
      catch (Exception ex)
      {
        DetailTrace.firstError(ex);
        throw new KHDException();
      }
     
      if (flow)
      {
        DetailTrace.exit();
      }
      
      return;
    }

   /**
    * Prefixes the output with this class's name through MigTool.prtIt; it is static, so it works
    * without an instance.
    */
   public static void prt(String s)
   {
      MigTool.prtIt("WHConnection", s);
      return;
   }

   /**
    * Builds a multi-line dump. Every line starts with nl, so the result begins with a newline, and
    * each statement and metadata entry appends its own print() output under its list index.
    */
   public String print()
   {
     StringBuffer sbuf = new StringBuffer();
    
     sbuf.append(nl+"  connection name        : "+connectionName);
     sbuf.append(nl+"  databaseProductName    : "+databaseProductName);
     sbuf.append(nl+"  driverName             : "+driverName);
     sbuf.append(nl+"  driverMajorVersion     : "+driverMajorVersion);
     sbuf.append(nl+"  driverVersion          : "+driverVersion);
     sbuf.append(nl+"  maxColumnNameLength    : "+maxColumnNameLength);
     sbuf.append(nl+"  maxTableNameLength     : "+maxTableNameLength);
     sbuf.append(nl+"  identifierCase         : "+identifierCase);
     sbuf.append(nl+"  identifierQuoteString  : "+identifierQuoteString);
     sbuf.append(nl+"  charDataType           : "+charDataType);
     sbuf.append(nl+"  maxCharLength          : "+maxCharLength);
     sbuf.append(nl+"  charUDataType          : "+charUDataType);
     sbuf.append(nl+"  maxCharULength         : "+maxCharULength);
     sbuf.append(nl+"  varcharDataType        : "+varcharDataType);
     sbuf.append(nl+"  varcharUDataType       : "+varcharUDataType);
     sbuf.append(nl+"  numericDataType        : "+numericDataType);
     sbuf.append(nl+"  integerDataType        : "+integerDataType);

     sbuf.append(nl+"  databaseType           : "+databaseType);

     // This local shadows the field but holds the same list through the getter; it is null when no
     // statement was ever prepared, which takes the NULL branch.
     List statements = getStatements(); 
     if (statements != null)
     {
       sbuf.append(nl+nl+"  statements    : ");
         for (int i = 0; i < statements.size(); i++)
         {
           WHPreparedStatement stmt = 
           ((WHPreparedStatement)statements.get(i));
           sbuf.append(nl+nl+"  statement entry : "+i+nl);
           sbuf.append(stmt.print()); 
         }
      }
      else
      {
        sbuf.append(nl+"  statements   : NULL");
      }
 
      // Null when getMetaData was never called; any successful setupDatabaseType call leaves at
      // least one entry here.
      List metadatas = getMetadatas(); 
      if (metadatas != null)
      {
        sbuf.append(nl+nl+"  metadatas    : ");
        for (int i = 0; i < metadatas.size(); i++)
        {
          WHDatabaseMetaData mdata = 
          ((WHDatabaseMetaData)metadatas.get(i));
          sbuf.append(nl+nl+"  metadata entry : "+i+nl);
          sbuf.append(mdata.print()); 
        }
      }
      else
      {
        sbuf.append(nl+"  metadatas   : NULL");
      }

      return sbuf.toString();
    }

}
