/*
 * Loads the migration settings and the source and target table layouts into one shared MigProduct.
 * getConfigData parses a KHD key=value file and passes each recognised value to a MigProduct
 * setter. The two table readers take their connection and schema from MigProduct, list every
 * column of that schema, group the rows into table objects and keep only columns whose vendor type
 * maps to char, int or decimal. The three limit getters query whatever connection they are given
 * and cache the answer in fields. Every failure is traced and rethrown as a new KHDException.
 */
package com.ibm.itm.khd.mig;

import com.ibm.itm.khd.mig.common.DataType;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;
import com.ibm.itm.khd.mig.db.WHConnection;
import com.ibm.itm.khd.mig.db.WHDatabaseMetaData;
import com.ibm.itm.khd.mig.db.WHResultSet;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MigProductReader
{

  // member variables
  private MigProduct migProduct;
  /**
   * These three fields hold the last values fetched by getTableMaxLength, getColumnMaxLength and
   * getDbVendor. Each keeps its default until its getter succeeds and is replaced on every later
   * successful call.
   */
  private int tableMaxLength;
  private int  columnMaxLength; 
  private String dbVendor;

  // DetailTraceLevel
  private static final int dtLevel = 1;
  /**
   * The trace switches are static, so all instances share them, and each new reader resets them
   * from trace level 1.
   */
  private static boolean detail = false;
  private static boolean flow   = false; 
  

  /**************************************************************************************/
  /* Constructors                                                                       */
  /**************************************************************************************/

  /** MigProductReader Constructor - without database connection */
  public MigProductReader(MigProduct migProduct)
  {
    this.migProduct = migProduct;

    this.detail = DetailTrace.isDetail(this.dtLevel);
    this.flow   = DetailTrace.isFlow(this.dtLevel);

    return;
  }


  /**************************************************************************************/
  /* Methods                                                                            */
  /**************************************************************************************/

  /**************************************************************************************/
  /** getConfigData:  Get KHD configuration parameters from product configuration file   */
  /**************************************************************************************/
  public    void getConfigData(String configFilePath)
   throws   KHDException
  {
    // Entry and exit are traced only when flow tracing is on. The exit trace is reached only on a
    // normal return, not when a KHDException is thrown.
    if (flow) DetailTrace.entry();

    BufferedReader inputBuffer     = null;

    try {
      // Every recognised key carries this prefix, for example KHD_SOURCE_URL.
      String prefix = "KHD";
      String  propName, propValue;
      String line;

      int  index;
        
   		//--------------------------------------
   		// Open configuration file
   		//--------------------------------------
        inputBuffer = new BufferedReader(new FileReader(configFilePath));
     		

   		//-------------------------------------------------
   		// Read in Configuration file 
   		//-------------------------------------------------
        while ((line = inputBuffer.readLine()) != null)
        {
        	// check if comment line and ignore line if so
        	if (line.startsWith("*"))
        	{
        		// Only a '*' in the very first column marks a comment. A line with blanks before
        		// the '*' is parsed like any other line.
        		continue;
        	}
        		
        	// parse line into propName and propValue based on position of "=" character
        	index     = line.indexOf("=");
        	propName  = "";
        	propValue = "";

        	// The split is at the first '=', so a value may itself contain '='. A line with no
        	// '=', or one that starts with '=', leaves both strings empty, matches no key and is
        	// ignored. The key is not trimmed and is compared case-sensitively, so 'KHD_SOURCE_URL
        	// =x' is not recognised. Example: 'KHD_TARGET_DATABASE_SCHEMA= itmuser ' has index 26,
        	// giving the key 'KHD_TARGET_DATABASE_SCHEMA' and the value ' itmuser '.
        	if (index > 0)
        	{
        		propName  = line.substring(0,index);
        		propValue = line.substring(index+1);
        	}
        		
        	// update corresponding MigProduct member variable according to propName value
          if (propName.equals(prefix + "_SOURCE_JDBC_DRIVER"))                           
          {
            // Unknown keys fall through every branch and are ignored. A key that appears twice
            // calls its setter again with the later value. Values are trimmed before use.
            migProduct.setSourceJDBCDriver(propValue.trim());
          }
          else if (propName.equals(prefix + "_SOURCE_URL"))                
          {
            migProduct.setSourceURL(propValue.trim());
          }
          else if (propName.equals(prefix + "_SOURCE_DATABASE_SCHEMA"))                 
          {
            // Schema names are upper-cased as well as trimmed, so ' itmuser ' is stored as
            // 'ITMUSER'. The table readers later pass this stored value to the column lookup.
            migProduct.setSourceDatabaseSchema(propValue.trim().toUpperCase());
          }
          else if (propName.equals(prefix + "_SOURCE_DATABASE_USER"))                
          {
            migProduct.setSourceDatabaseUser(propValue.trim());
          }
          else if (propName.equals(prefix + "_SOURCE_DATABASE_PASSWORD"))                    
          {
            migProduct.setSourceDatabasePassword(propValue.trim());
          }
          else if (propName.equals(prefix + "_TARGET_JDBC_DRIVER"))                           
          {
            migProduct.setTargetJDBCDriver(propValue.trim());
          }
          else if (propName.equals(prefix + "_TARGET_URL"))                
          {
            migProduct.setTargetURL(propValue.trim());
          }
          else if (propName.equals(prefix + "_TARGET_DATABASE_SCHEMA"))                 
          {
            migProduct.setTargetDatabaseSchema(propValue.trim().toUpperCase());
          }
          else if (propName.equals(prefix + "_TARGET_DATABASE_USER"))                
          {
            migProduct.setTargetDatabaseUser(propValue.trim());
          }
          else if (propName.equals(prefix + "_TARGET_DATABASE_PASSWORD"))                    
          {
            migProduct.setTargetDatabasePassword(propValue.trim());
          }
          else if (propName.equals(prefix + "_CNP_SERVER_HOST"))                    
          {
            migProduct.setCNPServerHost(propValue.trim());
          }
          else if (propName.equals(prefix + "_CNP_SERVER_PORT"))                    
          {
            migProduct.setCNPServerPort(propValue.trim());
          }
          else if (propName.equals(prefix + "_MAX_ROWS_PER_TRANSACTION"))                    
          {
            // A value that is not a whole number makes parseInt throw NumberFormatException. That
            // lands in the generic catch below and aborts the read with KHDException, while keys
            // already applied stay set.
            migProduct.setCommitRate(Integer.parseInt(propValue.trim()));
          }
          else if (propName.equals(prefix + "_MAX_ROWS_SKIPPED_PER_TABLE"))                    
          {
            migProduct.setRowSkipped(Integer.parseInt(propValue.trim()));
          }
          else if (propName.equals(prefix + "_TOOL_OPTION"))                    
          {
            migProduct.setToolOption(propValue.trim());
          }
        }

        //--------------------------------------
    		// Close configuration file
    		//--------------------------------------
        inputBuffer.close();
        // Nulling the reader after a successful close keeps the finally block from closing it a
        // second time.
        inputBuffer = null;
	    
    } catch (FileNotFoundException fnfe) {
   		// A file that cannot be opened is reported by its path here, before the generic handler
   		// can see the exception.
   		DetailTrace.error("\n  ERROR! Config file '" + configFilePath + "' does not exist. ");
        throw new KHDException();

    } catch (Exception exc) {
    	// Any other failure, including read errors, is logged as the first error and replaced by a
    	// new KHDException that does not carry the cause.
    	DetailTrace.firstError(exc);
        throw new KHDException();
    } finally {
        // This runs only when the loop failed before its own close. Errors from this close are
        // dropped, so the exception already thrown is the one the caller sees.
        if (inputBuffer != null) {
          try { inputBuffer.close(); } catch (IOException ioe) { }
        }
    }

    if (flow) DetailTrace.exit();

    return;
  }

  /**************************************************************************************/
  /** getTableMaxLength:                       */ 
  /**************************************************************************************/
  public int getTableMaxLength(WHConnection whConnection)
   throws KHDException
  {
    if (flow) DetailTrace.entry();

    try {
    	 // The label in methodName is handed to getMetaData along with the request; the limit is
    	 // then read from the returned metadata and cached in the field.
    	 String methodName =  "getTableNameLength1"; //get the max length of table name
    	 WHDatabaseMetaData whDmd = whConnection.getMetaData(methodName);
    	 this.tableMaxLength = whDmd.getMaxTableNameLength();
    } catch (KHDException ke) {
      // A KHDException from the connection or metadata call is traced with this message, and
      // anything else is traced as the first error. Either way the caller receives a new
      // KHDException and the cached field keeps its old value.
      DetailTrace.error("Failed to get the maximum table length.");
      throw new KHDException();
    	 
    } catch (Exception exc) {
      DetailTrace.firstError(exc);
      throw new KHDException();
    }

    if (flow) DetailTrace.exit();

    // Returns the value just stored, so after a successful call the field and the return value
    // agree.
    return this.tableMaxLength;
  }

  /**************************************************************************************/
  /** getDbVendor:                       */ 
  /**************************************************************************************/
  public String getDbVendor(WHConnection whConnection)
   throws KHDException
  {
    if (flow) DetailTrace.entry();

    try {
    	 // Same pattern as getTableMaxLength, using the product name reported by the connection's
    	 // metadata.
    	 String methodName =  "getDatabaseProductName1"; //get the type of database vendor
    	 WHDatabaseMetaData whDmd = whConnection.getMetaData(methodName);
    	 this.dbVendor = whDmd.getDatabaseProductName();
    } catch (KHDException ke) {
      DetailTrace.error("Failed to get the database vendor.");
      throw new KHDException();
    	 
    } catch (Exception exc) {
      DetailTrace.firstError(exc);
      throw new KHDException();
    }

    if (flow) DetailTrace.exit();

    return this.dbVendor;
  }
  
  /**************************************************************************************/
  /** getColumnMaxLength:                       */ 
  /**************************************************************************************/
  public int getColumnMaxLength(WHConnection whConnection)
   throws KHDException
  {
    if (flow) DetailTrace.entry();

    try {
    	 // Same pattern again, using the column name length limit.
    	 String methodName =  "getColumnNameLength1"; //get the max length of column name
    	 WHDatabaseMetaData whDmd = whConnection.getMetaData(methodName);
    	 this.columnMaxLength = whDmd.getMaxColumnNameLength();
    } catch (KHDException ke) {
      DetailTrace.error("Failed to get column max length.");
      throw new KHDException();
    	 
    } catch (Exception exc) {
      DetailTrace.firstError(exc);
      throw new KHDException();
    }

    if (flow) DetailTrace.exit();

    return this.columnMaxLength;
  }

  /**************************************************************************************/
  /** getSourceDatabaseTables:                                                          */ 
  /**************************************************************************************/
  public    void getSourceDatabaseTables() 
   throws   KHDException
  {
    if (flow) DetailTrace.entry();
    
    try {
  	  WHResultSet rs = null;

      SrcDatabaseTable srcDatabaseTbl   = null;
      SrcDatabaseColumn srcDatabaseCol = null;
      DataType   dataType = null;
      
      String  previousTbl = null;
      String  methodName = ""; 
      String  schemaName = "", tableName = "", columnName = "";
      String  dataTypeDb = "", jdbcColumnType = "";
      int     dtColumnLen = 0, dtColumnScale = 0; // DatabaseType Column Length, Scale
      int    dbTableCols = 0, dbTableRows = 0;
      int    dbTableColLen = 0, dbTableColPrec = 0, dbTableColScale = 0;
 
      
      // The source connection must already be held by MigProduct. If it is null, the resulting
      // NullPointerException goes to the generic handler.
      WHConnection whConnection = migProduct.getSourceDatabaseConnection();
      
      methodName = "getColumns1";
      WHDatabaseMetaData whDmd = whConnection.getMetaData(methodName);

      // This is the configured source schema, upper-cased by getConfigData when it was read from
      // the file.
      schemaName = migProduct.getSourceDatabaseSchema();

      // dbType selects the type-name table below. Only DB2, ORACLE and MICROSOFT are handled, so
      // for any other value no column maps and every column is traced as an unrecognised type.
      String dbType = whConnection.getDatabaseType();
      if (detail) DetailTrace.detail("GEWT0200 dbType=" + dbType);
      if (detail) DetailTrace.detail("GEWT0220 dbschemaName=" + schemaName);

      // Nulls for catalog, table pattern and column pattern ask for every column of every table in
      // the schema. The positions read below (2 schema, 3 table, 4 column, 6 type name, 7 size, 9
      // decimal digits) match the JDBC getColumns layout.
      rs = whDmd.getColumns(null,schemaName,null,null);

      // Populate table/column with returned data elements
      while (rs.next())
      {
    	    ++dbTableRows;
    	    ++dbTableCols;

  	      // The schema value is read but discarded; tables are given the configured schema name
  	      // instead.
  	      rs.getString("schemaName", 2);
  	      tableName      = rs.getString("tableName", 3);
  	      columnName     = rs.getString("columnName", 4);
  	      jdbcColumnType = rs.getString("columnType", 6);
  	      dtColumnLen    = rs.getInt("columnLength", 7);
  	      dtColumnScale  = rs.getInt("columnScale", 9);

  	      // check if new table
  	      if (previousTbl == null || ! tableName.equals(previousTbl)) 
  	      {
  	        // The database table name serves as both the table code and the table name.
  	        srcDatabaseTbl = new SrcDatabaseTable(tableName, tableName);
  	        srcDatabaseTbl.setSchemaName(schemaName);
  	        migProduct.addSrcDatabaseTable(srcDatabaseTbl); 
  	      }
  	      // set variables for inserting column object into parent table object
  	      // compare against the text form so a missing type name reads as "null"
  	      dataTypeDb = "" + jdbcColumnType;
 
  	      dataType = null;

  	      // check if the database type is DB2
  	      if (dbType.equals("DB2"))
  	      {
  	    	  // Matching is exact and case-sensitive. The DB2 and ORACLE names are compared in
  	    	  // upper case, and the MICROSOFT names in lower case.
  	    	  if ((dataTypeDb.equals("CHAR")) || (dataTypeDb.equals("CHAR"))  ||
  	    		  (dataTypeDb.equals("VARCHAR")) || (dataTypeDb.equals("VARCHAR"))  ||
  	    		  (dataTypeDb.equals("LONG VARCHAR"))  || (dataTypeDb.equals("LONG VARCHAR")) )
  	    	  {
  	    		  dataType = new DataType("char");
  	    	  }
  	    	  else if ((dataTypeDb.equals("INTEGER")) || (dataTypeDb.equals("SMALLINT")))
  	    	  {
  	    		  dataType = new DataType("int");
  	    	  }
  	    	  else if (dataTypeDb.equals("DECIMAL"))
  	    	  {
  	    		  dataType = new DataType("decimal");
  	    	  }
  	      }
  	      // check if the database type is ORACLE
  	      else if (dbType.equals("ORACLE"))
  	      {
  	    	  if ((dataTypeDb.equals("CHAR")) || (dataTypeDb.equals("CHAR"))  ||
  	    		  (dataTypeDb.equals("VARCHAR2")) || (dataTypeDb.equals("VARCHAR2"))  ||
  	    		  (dataTypeDb.equals("LONG"))  || (dataTypeDb.equals("LONG")) )
  	    	  {
  	    		  dataType = new DataType("char");
  	    	  }
  	    	  else if ((dataTypeDb.equals("NUMBER")) && (dtColumnScale <= 0))
  	    	  {
  	    		  // NUMBER with a scale of 0 or below counts as int, and any positive scale as
  	    		  // decimal. So NUMBER(10,0) gives int and NUMBER(10,2) gives decimal.
  	    		  dataType = new DataType("int");
  	    	  }
  	    	  else if (dataTypeDb.equals("NUMBER"))
  	    	  {
  	    		  dataType = new DataType("decimal");
  	    	  }
  	      }
  	      // check if the database type is MICROSOFT
  	      else if (dbType.equals("MICROSOFT"))
  	      {
  	    	  if ((dataTypeDb.equals("char")) || (dataTypeDb.equals("nchar"))  ||
  	    		  (dataTypeDb.equals("varchar")) || (dataTypeDb.equals("nvarchar"))  ||
  	    		  (dataTypeDb.equals("text"))  || (dataTypeDb.equals("ntext")) )
  	    	  {
  	    		  dataType = new DataType("char");
  	    	  }
  	    	  else if ((dataTypeDb.equals("int")) || (dataTypeDb.equals("smallint")))
  	    	  {
  	    		  dataType = new DataType("int");
  	    	  }
  	    	  else if (dataTypeDb.equals("numeric"))
  	    	  {
  	    		  dataType = new DataType("decimal");
  	    	  }
  	      }
  	      
  	      // if valid dataType found, create SrcDatabaseColumn object and insert it 
  	      if (dataType != null) { 
  	        // set dbColumnLength and dbColumnDecimals attribute if valid
  	        dbTableColLen  = 0;
  	        dbTableColPrec = 0;
  	        dbTableColScale = 0;
  	        
  	        if ((dataType.isInt()) || (dataType.isDecimal()))
  	        {
  	        	// int and decimal columns get length 4 whatever size the database reports; char
  	        	// columns keep the reported size.
  	        	dbTableColLen = 4;
  	        	}
  	        else
  	        {
  	        	dbTableColLen = dtColumnLen;
  	        }

  	        if (dataType.isDecimal())
  	        {
  	        	// For decimals the reported size becomes the precision and the decimal digits
  	        	// become the scale. Example: DECIMAL(12,3) gives length 4, precision 12 and scale
  	        	// 3, while VARCHAR(64) gives length 64, precision 0 and scale 0.
  	        	dbTableColPrec  = dtColumnLen;
  	        	dbTableColScale = dtColumnScale;
  	        }

  	        // create SrcDatabaseColumn object
  	        srcDatabaseCol = new SrcDatabaseColumn(srcDatabaseTbl, columnName,
  	        		columnName, dataType, dbTableColLen, dbTableColPrec, dbTableColScale);  
  	        // The raw vendor type name is kept alongside the mapped DataType.
  	        srcDatabaseCol.setJDBCColumnType(jdbcColumnType);
  	        // The column goes to the most recently created table object, which is the one for this
  	        // row's table name.
  	        srcDatabaseTbl.addDataColumn(srcDatabaseCol);                               
  	      }
  	      else
  	      {
  	        // Columns of any other type are skipped and only a warning is traced.
  	        DetailTrace.detail("GEWT0060 Warning: Unrecognized datatype. DBType:" +
   	              dbType + " dataType:" + dataTypeDb);
  	      }
  	      // Remembered for the new-table test on the next row.
  	      previousTbl = "" + tableName;
      }
    } catch (KHDException ke) {
      // Tables added before a failure stay in MigProduct; the caller only receives a new
      // KHDException.
      DetailTrace.error("Failed to get source database tables.");
      throw new KHDException();
    	 
    } catch (Exception exc) {
      DetailTrace.firstError(exc);
      throw new KHDException();
    }

    if (flow) DetailTrace.exit();

    return;
  }

  
  /**************************************************************************************/
  /** getTargetDatabaseTables:                                                          */ 
  /**************************************************************************************/
  public    void getTargetDatabaseTables() 
   throws   KHDException
  {
    if (flow) DetailTrace.entry();
    
    try {
  	  WHResultSet rs = null;

  	  TrgDatabaseTable trgDatabaseTbl   = null;
  	  TrgDatabaseColumn trgDatabaseCol = null;
      DataType   dataType = null;
      
      String  previousTbl = null;
      String  methodName = ""; 
      String  schemaName = "", tableName = "", columnName = "";
      String  dataTypeDb = "", jdbcColumnType = "";
      int     dtColumnLen = 0, dtColumnScale = 0; // DatabaseType Column Length, Scale
      int    dbTableCols = 0, dbTableRows = 0;
      int    dbTableColLen = 0, dbTableColPrec = 0, dbTableColScale = 0;
 
      
      // This method follows getSourceDatabaseTables step for step, but it reads the target
      // connection and schema and builds TrgDatabaseTable and TrgDatabaseColumn objects. Any
      // change to the type mapping or the length rules there has to be repeated here for the two
      // sides to match.
      WHConnection whConnection = migProduct.getTargetDatabaseConnection();
      String schema = migProduct.getTargetDatabaseSchema();
      
      if (detail) DetailTrace.detail("Target schema name ===> " + schema);
      
      methodName = "getTrgColumns";
      WHDatabaseMetaData whDmd = whConnection.getMetaData(methodName);

      String dbType = whConnection.getDatabaseType();
      if (detail) DetailTrace.detail("GEWT0200 dbType=" + dbType);
      if (detail) DetailTrace.detail("GEWT0220 schemaName=" + schema);

      // Same getColumns request and column positions as the source reader.
      rs = whDmd.getColumns(null,schema,null,null);

      // Populate table/column with returned data elements
      while (rs.next())
      {
    	    ++dbTableRows;
    	    ++dbTableCols;

  	      rs.getString("schemaName", 2);
  	      tableName      = rs.getString("tableName", 3);
  	      columnName     = rs.getString("columnName", 4);
  	      jdbcColumnType = rs.getString("columnType", 6);
  	      dtColumnLen    = rs.getInt("columnLength", 7);
  	      dtColumnScale  = rs.getInt("columnScale", 9);

  	      // check if new table
  	      if (previousTbl == null || ! tableName.equals(previousTbl)) 
  	      {
  	        // Tables are split on name changes exactly as on the source side and are given the
  	        // configured target schema.
  	        trgDatabaseTbl = new TrgDatabaseTable(tableName, tableName);
  	        trgDatabaseTbl.setSchemaName(schema);
  	        migProduct.addTrgDatabaseTable(trgDatabaseTbl); 
  	      }
  	      // set variables for inserting column object into parent table object
  	      // compare against the text form so a missing type name reads as "null"
  	      dataTypeDb = "" + jdbcColumnType;
 
  	      dataType = null;

  	      // check if the database type is DB2
  	      if (dbType.equals("DB2"))
  	      {
  	    	  // Same vendor type-name tables as the source reader.
  	    	  if ((dataTypeDb.equals("CHAR")) || (dataTypeDb.equals("CHAR"))  ||
  	    		  (dataTypeDb.equals("VARCHAR")) || (dataTypeDb.equals("VARCHAR"))  ||
  	    		  (dataTypeDb.equals("LONG VARCHAR"))  || (dataTypeDb.equals("LONG VARCHAR")) )
  	    	  {
  	    		  dataType = new DataType("char");
  	    	  }
  	    	  else if ((dataTypeDb.equals("INTEGER")) || (dataTypeDb.equals("SMALLINT")))
  	    	  {
  	    		  dataType = new DataType("int");
  	    	  }
  	    	  else if (dataTypeDb.equals("DECIMAL"))
  	    	  {
  	    		  dataType = new DataType("decimal");
  	    	  }
  	      }
  	      // check if the database type is ORACLE
  	      else if (dbType.equals("ORACLE"))
  	      {
  	    	  if ((dataTypeDb.equals("CHAR")) || (dataTypeDb.equals("CHAR"))  ||
  	    		  (dataTypeDb.equals("VARCHAR2")) || (dataTypeDb.equals("VARCHAR2"))  ||
  	    		  (dataTypeDb.equals("LONG"))  || (dataTypeDb.equals("LONG")) )
  	    	  {
  	    		  dataType = new DataType("char");
  	    	  }
  	    	  else if ((dataTypeDb.equals("NUMBER")) && (dtColumnScale <= 0))
  	    	  {
  	    		  // Same Oracle rule: a scale of 0 or below gives int, and a positive scale gives
  	    		  // decimal.
  	    		  dataType = new DataType("int");
  	    	  }
  	    	  else if (dataTypeDb.equals("NUMBER"))
  	    	  {
  	    		  dataType = new DataType("decimal");
  	    	  }
  	      }
  	      // check if the database type is MICROSOFT
  	      else if (dbType.equals("MICROSOFT"))
  	      {
  	    	  if ((dataTypeDb.equals("char")) || (dataTypeDb.equals("nchar"))  ||
  	    		  (dataTypeDb.equals("varchar")) || (dataTypeDb.equals("nvarchar"))  ||
  	    		  (dataTypeDb.equals("text"))  || (dataTypeDb.equals("ntext")) )
  	    	  {
  	    		  dataType = new DataType("char");
  	    	  }
  	    	  else if ((dataTypeDb.equals("int")) || (dataTypeDb.equals("smallint")))
  	    	  {
  	    		  dataType = new DataType("int");
  	    	  }
  	    	  else if (dataTypeDb.equals("numeric"))
  	    	  {
  	    		  dataType = new DataType("decimal");
  	    	  }
  	      }
  	      
  	      // if valid dataType found, create TrgDatabaseColumn object and insert it 
  	      if (dataType != null) { 
  	        // set dbColumnLength and dbColumnDecimals attribute if valid
  	        dbTableColLen  = 0;
  	        dbTableColPrec = 0;
  	        dbTableColScale = 0;
  	        
  	        if ((dataType.isInt()) || (dataType.isDecimal()))
  	        {
  	        	// Same length, precision and scale rules as the source side.
  	        	dbTableColLen = 4;
  	        	}
  	        else
  	        {
  	        	dbTableColLen = dtColumnLen;
  	        }

  	        if (dataType.isDecimal())
  	        {
  	        	dbTableColPrec  = dtColumnLen;
  	        	dbTableColScale = dtColumnScale;
  	        }

  	        // create TrgDatabaseColumn object
  	        trgDatabaseCol = new TrgDatabaseColumn(trgDatabaseTbl, columnName,
  	        		columnName, dataType, dbTableColLen, dbTableColPrec, dbTableColScale);  
  	        trgDatabaseCol.setJDBCColumnType(jdbcColumnType);
  	        trgDatabaseTbl.addDataColumn(trgDatabaseCol);                               
  	      }
  	      else
  	      {
  	        DetailTrace.detail("GEWT0060 Warning: Unrecognized datatype. DBType:" +
   	              dbType + " dataType:" + dataTypeDb);
  	      }
  	      previousTbl = "" + tableName;
      }
    } catch (KHDException ke) {
      // Target tables added before a failure stay in MigProduct.
      DetailTrace.error("Failed to get target database tables.");
      throw new KHDException();
    	 
    } catch (Exception exc) {
      DetailTrace.firstError(exc);
      throw new KHDException();
    }

    if (flow) DetailTrace.exit();

    return;
  }

}
