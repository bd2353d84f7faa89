/*
 * Wraps JDBC for a caller that holds a native object handle, so that each JDBC call becomes a
 * method that either returns a value or status code or throws KHDException after handing the
 * failure to DetailTrace. The calls have an order: the static initJDBC loads the driver class and
 * sets the static trace flags shared by all instances, then the constructor loads the native
 * library, and then setDriver and getDbConnection find the driver, open a connection and cache its
 * DatabaseMetaData in dbInfo. The metadata queries read dbInfo, so they work only after
 * getDbConnection has succeeded. Connections, statements and result sets pass back and forth
 * between caller and wrapper, and the caller closes them through the close methods here.
 */
package com.syrerio.twh.khd;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Each instance keeps the native handle, the library-loaded flag, the SQL Server flag, and the
 * driver and metadata from its latest setDriver and getDbConnection calls. The trace switches
 * detail and flow are static, so one initJDBC call sets them for every instance.
 */
public class khdxjdbc
{
    private static boolean       tr = false, trDetail = false;                            // should trace be on ?
    private boolean              dllLoaded = false;                            // has the dll been loaded ?
    private boolean              MSSQLDatabase = false;                        // is a MS SQL Server Data source being accessed ?
    /**
     * Filled by setDriver with the driver's answer to getPropertyInfo for the URL it was given;
     * replaced on each setDriver call.
     */
    private DriverPropertyInfo[] driverProperties;
    private PreparedStatement    statusLogStatement;
    /**
     * Set just before each JDBC call so that jdbcError can name the failing call in the trace and
     * pass that name to native_jdbcError. It is not cleared after a success, so it always names
     * the last call that was attempted.
     */
    private String               jdbcAPI = null;                               // holds current JDBC API call reference
    /**
     * Handle received by the constructor and passed back unchanged as the first argument of
     * native_jdbcError, so the native side can tell which of its objects the error belongs to.
     */
    private int                  nativeObjectHandle;
    /**
     * Metadata of the connection most recently opened by getDbConnection, and null before that.
     * Every metadata method dereferences it, so calling one too early raises a
     * NullPointerException, which the catch (Exception) branch turns into KHDException.
     */
    private DatabaseMetaData     dbInfo;
    /**
     * Driver found by setDriver for its URL; read only inside setDriver for the version trace and
     * getPropertyInfo.
     */
    private Driver               dbDriver;

    /**
     * Implemented in the khdxsrj1 library that the constructor loads. Calling a native method
     * whose library is not loaded throws UnsatisfiedLinkError, which is why jdbcError calls it
     * only when dllLoaded is true; its int result becomes the status that jdbcError returns.
     */
    public native int native_jdbcError( int objH, String SQLState, String message, int vendor,
                                        String jdbcApiCall, String JavaSourceFile );



    /***************************************************************************
     * initJDBC
     * @throws com.syrerio.twh.khd.KHDException
     */
    public static int initJDBC(String driver)
            throws KHDException
    {
        String method = "registerDriver";
        int    status = CTX_Success;
        java.sql.Driver driverObject = null, preloadedDriver = null;
        java.sql.DriverPropertyInfo[] propObj = null;

        try
        {
            // Trace setup sits inside the try, so a failure while initializing DetailTrace also
            // ends as KHDException. detail and flow are static, so this call switches tracing for
            // every instance; before it runs, both stay false and no method traces anything.
            DetailTrace.initialize();
            detail = DetailTrace.isDetail(dtLevel);
            flow = DetailTrace.isFlow(dtLevel);
            if (flow == true) DetailTrace.entry();                              // start of method...
            if (detail == true) { DetailTrace.detail("try to load the driver " + driver); DetailTrace.flush(); };
            // Class.forName loads and initializes the named class, and JDBC drivers by convention
            // register with DriverManager in their static initializer, which is what lets
            // setDriver and getDbConnection find the driver later. A name that is not on the
            // classpath raises ClassNotFoundException, caught below.
            Class.forName(driver);
            if (detail == true) { DetailTrace.detail("driver loaded"); DetailTrace.flush(); };

        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("initJDBC : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            // The status set here never reaches the caller because the exception is thrown next;
            // callers learn of failure only by catching KHDException.
            status = CTX_InternalError;
            // The new exception carries no message or cause, so the details of the failure exist
            // only in the trace lines and the stack trace printed just above.
            throw new KHDException();
        }

        if (flow == true) DetailTrace.exit();                                   // end of method...
        // Reached only when nothing failed, so this always returns CTX_Success, which is 0.
        return status;
    }

    /**
     *  JDBC constructor
     *  @param nativeObject handle of the native object
     */
    public khdxjdbc (int nativeObject)
    {
        // Stored before the library is loaded, so the handle is kept even when loading fails.
        nativeObjectHandle = nativeObject;
        try
        {
            // flow is the static flag set by initJDBC; an instance built before initJDBC runs
            // writes no entry or exit trace here.
            if (flow == true) DetailTrace.entry();                                  // start of method...
            // loadLibrary turns the bare name into the platform file name, khdxsrj1.dll on Windows
            // or libkhdxsrj1.so on Linux, and searches java.library.path for it.
            System.loadLibrary("khdxsrj1");
            // Set only after loadLibrary returns, so it is true exactly when native_jdbcError can
            // be called.
            dllLoaded = true;
        }
        catch(UnsatisfiedLinkError err)
        {
            // The link error is logged and swallowed. The object is still built and every JDBC
            // method still works; only native error reporting in jdbcError is turned off.
            DetailTrace.detail("Unable to load khdxsrj1"); DetailTrace.detail("khdxjdbc Error" + err);
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
    }

    /***************************************************************************
     * isSrcMSSQLDatabase
     * @return boolean
     */
    public boolean isSrcMSSQLDatabase()
    {
        return( MSSQLDatabase );
    }

    /***************************************************************************
     * setSrcMSSQLDatabase
     * @param isMSSQLDatabase
     */
    public void setSrcMSSQLDatabase(boolean isMSSQLDatabase)
    {
        // getDbConnection sets this to true when its URL contains "microsoft". A caller can also
        // set it beforehand, and the SQL Server URL suffix is then appended for any URL.
        MSSQLDatabase = isMSSQLDatabase;
    }

    /**
     * setDriver
     */
    public int setDriver(String url)
            throws KHDException
    {
        // An empty Properties object is passed to getPropertyInfo, so the driver lists the
        // properties it would want when none have been supplied yet.
        Properties    dp = new Properties();
        int           status = CTX_Success;

        try
        {
            if (flow == true) DetailTrace.entry();                              // start of method...
            status = CTX_Success;
            if (detail == true) {DetailTrace.detail("Connecting to " + url); DetailTrace.flush();}
            jdbcAPI = "getDriver";
            // DriverManager.getDriver returns a registered driver that accepts the URL and throws
            // SQLException when none does, for example when the driver class was never loaded
            // through initJDBC and did not register itself.
            dbDriver = DriverManager.getDriver(url);
            if (detail == true)
            {
                DetailTrace.detail("Driver Version:" + dbDriver.getMajorVersion() + "." +
                                   dbDriver.getMinorVersion() + " " + dbDriver.jdbcCompliant());  DetailTrace.flush();
            }
            // The returned array describes the connection properties the driver understands for
            // this URL; it is kept in driverProperties, and its length is traced when detail is
            // on.
            driverProperties = dbDriver.getPropertyInfo(url,dp);
            if (detail == true)
            {
                DetailTrace.detail("Length of driver properties: " + driverProperties.length);
                if (dp != null) dp.list(System.out);

            }

        }
        catch(SQLException sqle)
        {
        	// A JDBC failure goes to DetailTrace.SQLError and then becomes KHDException; the
        	// CTX_JDBCError status below stays local to the method.
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("setDriver Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        // Reached only on success, so the result is always CTX_Success.
        return status;

    }

    /**
     * getDbConnection
     * @param url  target url
     * @param uid  user id
     * @param pwd  password
     * @throws com.syrerio.twh.khd.KHDException
     */
    public Connection getDbConnection(String url, String uid, String pwd)
            throws KHDException
    {
        Properties   dp = new Properties();
        Connection   Connection = null;
        // The value appended as selectMethod for SQL Server URLs; no other URL gets this suffix.
        final String selectMethod = "cursor";

        try
        {
            if (flow == true) DetailTrace.entry();                              // start of method...
            jdbcAPI = "getDbConnection";

            if (url.indexOf("microsoft") >= 0) setSrcMSSQLDatabase(true);       // is a MS SQL Server JDBC driver being used
            if (isSrcMSSQLDatabase()) url = url + ";selectMethod=" + selectMethod + ";";  // if MS SQL Server is used set ";selectMethod=cursor;"
            if (detail == true) {DetailTrace.detail("URL: " + url); DetailTrace.flush();}
            
            // DriverManager picks a registered driver that accepts the URL and passes uid and pwd
            // as the user and password for the connection.
            Connection = DriverManager.getConnection(url, uid, pwd);

            jdbcAPI = "getMetaData";
            // The cached metadata replaces any earlier one, so after a second call the metadata
            // methods describe the newest connection, even if the caller is still working with an
            // older one.
            dbInfo = Connection.getMetaData();  // get information on the database connectd to.

        }
        catch(SQLException sqle) {
        	DetailTrace.SQLError(sqle); 
        	throw new KHDException(); }
            catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getDbConnection Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        // The caller owns the returned connection and closes it through disconnectDatasource.
        return Connection;
    }

    /**
     * disconnectDatasource
     */
    public int disconnectDatasource(java.sql.Connection connection)
            throws KHDException
    {
        int status = CTX_Success;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            // A null connection raises NullPointerException, which ends as KHDException. Under
            // JDBC, closing a connection that is already closed does nothing.
            connection.close();
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("disconnectDatasource Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        // Failures throw instead of returning, so a returned value is always CTX_Success.
        return status;
    }

    /**
     * sqlColumns
     */
    public ResultSet sqlColumns(String tableName, String owner)
             throws KHDException
    {
        ResultSet columns = null;

        try
        {
            if (flow == true) DetailTrace.entry();                               // start of method...
            if (detail == true) { DetailTrace.detail("tableName: " + tableName ); DetailTrace.detail("owner: " + owner);  DetailTrace.flush(); };
            jdbcAPI = "getColumns";
            // A null catalog means the catalog does not narrow the search, owner is the schema
            // pattern, tableName is the table name pattern, and the null column pattern selects
            // every column. Patterns accept the SQL wildcards % and _. Unlike getAllTables, owner
            // is passed exactly as given, without upper-casing. The result has one row per column,
            // and the caller closes it with SQL_RSClose.
            columns = dbInfo.getColumns(null, owner, tableName, null);
         } catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("sqlColumns Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return columns;
    }

    /**
     * getTypeInfo
     */
    public ResultSet getTypeInfo()
            throws KHDException
    {
        ResultSet typeInfo = null;

        try
        {
            if (flow == true) DetailTrace.entry();                               // start of method...
            jdbcAPI = "getTypeInfo";
            // Returns one row per SQL type that the database supports; the caller reads it with
            // sqlFetch and the getXxxData methods and closes it with SQL_RSClose.
            typeInfo = dbInfo.getTypeInfo();
         } catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getTypeInfo Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return typeInfo;
    }

    /**
     * sqlFetch
     */
    public int sqlFetch(java.sql.ResultSet rs)
           throws KHDException
    {
        int status = CTX_Success;
        int i = 1;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            jdbcAPI = "next";
            // next moves the cursor forward one row, and the first call moves it onto the first
            // row, so sqlFetch must run before any getXxxData call on a fresh result set. Example
            // with a one-row result: the first call returns 0 and the second returns 18,
            // CTX_EndOfData. The "First row valid" trace line is written on every successful
            // advance, not only the first.
            if (rs.next() == false)
            {
                if (detail == true) {DetailTrace.detail("NO DATA"); DetailTrace.flush();}
                status = CTX_EndOfData;
            }
            else
                if (detail == true) {DetailTrace.detail("First row valid"); DetailTrace.flush();}
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("sqlFetch Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        // Only two values can come back: CTX_Success when a row is current and CTX_EndOfData when
        // the rows are used up. Errors throw.
        return status;
    }

    /**
     *
     * @return driverName
     */
    public String getDriverName()
           throws KHDException
    {
        String driverName = null;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            jdbcAPI = "getDriverName";
            // The name comes from the metadata cached by getDbConnection, not from the Driver
            // found by setDriver.
            driverName = dbInfo.getDriverName();
            if (detail == true) {DetailTrace.detail("JDBC driver name is " + driverName); DetailTrace.flush();}

        } catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getDriverName Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return driverName;
    }

    /***************************************************************************
     * getDriverVersion
     */
    public String getDriverVersion()
           throws KHDException
    {
        String driverVersion = null;
        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            jdbcAPI = "getDriverVersion";
            // Returned as the driver reports it, as a free-form string; getDriverMajorVersion
            // gives just the major number as an int.
            driverVersion = dbInfo.getDriverVersion();
            if (detail == true) {DetailTrace.detail("JDBC driver version is " + driverVersion); DetailTrace.flush();}
        } catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getDriverVersion Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return driverVersion;
    }

    /***************************************************************************
     *  getDriverMajorVersion
     */
    public int getDriverMajorVersion()
           throws KHDException
    {
        int iMajorVer = 0;
        int iMinorVer = 0;
        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            jdbcAPI = "getDriverMajorVersion";
            // DatabaseMetaData.getDriverMajorVersion declares no SQLException, and Java rejects a
            // catch of a checked exception the try cannot throw, so this method has only the catch
            // (Exception), which also covers a null dbInfo.
            iMajorVer = dbInfo.getDriverMajorVersion();

        }
        catch(Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getDriverMajorVersion Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...

        return iMajorVer;
    }

    /***************************************************************************
     * getDatabaseProductName
     */
    public String getDatabaseProductName()
            throws KHDException
    {
        String databaseProductName = null;
        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            jdbcAPI = "getDatabaseProductName";
            // The product name comes from the connection opened by getDbConnection and may differ
            // from the driver name returned by getDriverName.
            databaseProductName = dbInfo.getDatabaseProductName();
         } catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getDatabaseProductName Error : " + e.getMessage());
            DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return databaseProductName;
    }

    /***************************************************************************
     * getIdentifierQuoteString
     */
    public String getIdentifierQuoteString()
           throws KHDException
    {
        String identifierString = null;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            jdbcAPI = "getIdentifierQuoteString";
            // Under JDBC this is the string used to quote SQL identifiers, and it is a single
            // space when the database does not support quoting.
            identifierString = dbInfo.getIdentifierQuoteString();
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getIdentifierQuoteString Error : " + e.getMessage());
            DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...


        return identifierString;
    }

    /**
     * These names and values, 1 to 4, are the identifier-case codes used by ODBC's
     * SQL_IDENTIFIER_CASE; getIdentifierCase returns one of them, or 0.
     */
    private static short SQL_IC_UPPER     = 1;
    private static short SQL_IC_LOWER     = 2;
    private static short SQL_IC_SENSITIVE = 3;
    private static short SQL_IC_MIXED     = 4;

    /***************************************************************************
     * getIdentifierCase
     */
    public short getIdentifierCase()
           throws KHDException
    {
        // Stays 0 when none of the eight metadata flags is true, so 0 means the case handling
        // could not be classified.
        short  identifierCase = 0;
        boolean supportsMixedCase            = false;
        boolean storesUpperCase              = false;
        boolean storesLowerCase              = false;
        boolean storesMixedCase              = false;
        boolean supportsMixedCaseQuoted      = false;
        boolean storesUpperCaseQuoted        = false;
        boolean storesLowerCaseQuoted        = false;
        boolean storesMixedCaseQuoted        = false;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
             // jdbcAPI is updated before each of the eight probes so that a failure is reported
             // against the exact metadata call that raised it.
             jdbcAPI = "supportsMixedCaseIdentifiers";
            supportsMixedCase       = dbInfo.supportsMixedCaseIdentifiers();
            jdbcAPI = "storesUpperCaseIdentifiers";
            storesUpperCase         = dbInfo.storesUpperCaseIdentifiers();
            jdbcAPI = "storesLowerCaseIdentifiers";
            storesLowerCase         = dbInfo.storesLowerCaseIdentifiers();
            jdbcAPI = "storesMixedCaseIdentifiers";
            storesMixedCase         = dbInfo.storesMixedCaseIdentifiers();
            jdbcAPI = "supportsMixedCaseQuotedIdentifiers";
            supportsMixedCaseQuoted = dbInfo.supportsMixedCaseQuotedIdentifiers();
            jdbcAPI = "storesUpperCaseQuotedIdentifiers";
            storesUpperCaseQuoted   = dbInfo.storesUpperCaseQuotedIdentifiers();
            jdbcAPI = "storesLowerCaseQuotedIdentifiers";
            storesLowerCaseQuoted   = dbInfo.storesLowerCaseQuotedIdentifiers();
            jdbcAPI = "storesMixedCaseQuotedIdentifiers";
            storesMixedCaseQuoted   = dbInfo.storesMixedCaseQuotedIdentifiers();
            if (detail == true)
            {
                DetailTrace.detail("supportsMixedCase = " + supportsMixedCase);
                DetailTrace.detail("storesUpperCase = " + storesUpperCase);
                DetailTrace.detail("storesLowerCase = " + storesLowerCase);
                DetailTrace.detail("storesMixedCase = " + storesMixedCase);
                DetailTrace.detail("supportsMixedCaseQuoted = " + supportsMixedCaseQuoted);
                DetailTrace.detail("storesUpperCaseQuoted = " + storesUpperCaseQuoted);
                DetailTrace.detail("storesLowerCaseQuoted = " + storesLowerCaseQuoted);
                DetailTrace.detail("storesMixedCaseQuoted = " + storesMixedCaseQuoted);
                DetailTrace.flush();
            }
            // The first matching test wins: mixed-case support, quoted or not, gives
            // SQL_IC_SENSITIVE (3), then upper-case storage gives SQL_IC_UPPER (1), lower-case
            // gives SQL_IC_LOWER (2), and mixed-case storage gives SQL_IC_MIXED (4). Example: a
            // database that supports no mixed case and stores unquoted names in upper case gets 1.
            // One that stores upper case but supports mixed-case quoted names gets 3, because the
            // quoted flag is tested first.
            if ((supportsMixedCase) || (supportsMixedCaseQuoted))
            {
                identifierCase = SQL_IC_SENSITIVE;
            }
            else if ((storesUpperCase) || (storesUpperCaseQuoted))
            {
                identifierCase = SQL_IC_UPPER;
            }
            else if ((storesLowerCase) || (storesLowerCaseQuoted))
            {
                identifierCase = SQL_IC_LOWER;
            }
            else if ((storesMixedCase) || (storesMixedCaseQuoted))
            {
                identifierCase = SQL_IC_MIXED;
            }
        }
        catch(SQLException sqle) {
        	DetailTrace.SQLError(sqle); 
        	throw new KHDException();  }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getIdentifierCaseError : " + e.getMessage());
            DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...

        return identifierCase;
    }

    /***************************************************************************
     * supportsBatchUpdates
     */
    public short supportsBatchUpdates()
           throws KHDException
    {
        boolean supportsBatchUpdates = false;
        int     iSupportsBatchUpdates = 0;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            jdbcAPI = "supportsBatchUpdates";
            supportsBatchUpdates = dbInfo.supportsBatchUpdates();
            // The boolean becomes 1 or 0, which the cast below returns as a short.
            if(supportsBatchUpdates == true) iSupportsBatchUpdates = 1;
            if (detail == true) { DetailTrace.detail("supportsBatchUpdates = " + iSupportsBatchUpdates); DetailTrace.flush();  }
        }
        catch(SQLException sqle) {
       	DetailTrace.SQLError(sqle); 
       	throw new KHDException();  }
            catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("supportsBatchUpdates : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        // Always 0 or 1.
        return (short)iSupportsBatchUpdates;
    }

    /**************************************************************************
     * getMaxColumnNameLength
     * @throws com.syrerio.twh.khd.KHDException
     */
    public short getMaxColumnNameLength()
           throws KHDException
    {
        short maxcolumnLen     = 0;
        int   iMaxColumnLength = 0;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            jdbcAPI = "getMaxColumnNameLength";
            // Under JDBC, 0 means there is no limit or the limit is unknown.
            iMaxColumnLength = dbInfo.getMaxColumnNameLength();
            // The narrowing cast keeps the low 16 bits, so a limit up to 32767 passes through
            // unchanged, while 40000 would come back as -25536.
            maxcolumnLen = (short)iMaxColumnLength;
        }
        catch(SQLException sqle) {
        	DetailTrace.SQLError(sqle); 
        	throw new KHDException();  }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getMaxColumnNameLength Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return maxcolumnLen;
    }

    /**************************************************************************
     * getMaxTableNameLength
     */
    public short getMaxTableNameLength()
            throws KHDException
    {
        short maxTableLen = 0;
        int   iMaxTableLength = 0;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            jdbcAPI = "getMaxTableNameLength";
            // Same contract as getMaxColumnNameLength: 0 means no limit or an unknown limit.
            iMaxTableLength = dbInfo.getMaxTableNameLength();
            // The cast to short wraps values above 32767 the same way as in
            // getMaxColumnNameLength.
            maxTableLen = (short)iMaxTableLength;
        }
        catch(SQLException sqle) {
        DetailTrace.SQLError(sqle);
        throw new KHDException();  }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getMaxTableNameLength Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return maxTableLen;
    }

    /***************************************************************************
     * execute Statement without result set
     * @param mPreparedStatement
     */
    public int execute(java.sql.PreparedStatement mPreparedStatement)
           throws KHDException
    {
        int status = CTX_Success;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            jdbcAPI = "execute";
            // The boolean result of execute is not looked at, so this suits statements run for
            // their effect. Any result set the statement produces stays attached to the statement
            // until the statement is closed.
            mPreparedStatement.execute();
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("execute Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        // Failures throw, so a returned value is always CTX_Success.
        return status;
    }


    /**
     * getAllTables
     * @return ResultSet
     */
    public ResultSet
            getAllTables(String tablePattern, String owner)
         throws KHDException
    {
        ResultSet tables = null;

        try
        {
            if (flow == true) DetailTrace.entry();                               // start of method...
            jdbcAPI = "getTables";
            // The owner is upper-cased before the lookup, so "sales" is searched as "SALES". A
            // null owner raises NullPointerException here, which ends as KHDException.
            owner = owner.toUpperCase();
            if (detail == true) { DetailTrace.detail("owner: " + owner + "- tablePattern: " + tablePattern );  DetailTrace.flush(); };
            // Limiting the type list to "TABLE" leaves views, system tables and other object types
            // out of the result.
            String[] types = new String[] {"TABLE"};
            // A null catalog does not narrow the search, and tablePattern accepts the wildcards %
            // and _. The caller owns the result set and closes it with SQL_RSClose.
            tables = dbInfo.getTables(null, owner, tablePattern, types );
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            throw new KHDException();
        }
         catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getTables Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return tables;
    }

    /**
     * execDirect
     * @param statement   SQL statement to be executed
     */
    public ResultSet execDirect(Connection connection, String statement)
            throws KHDException
    {
        int status = CTX_Success;
        ResultSet mResultSet = null;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            if (detail == true) { DetailTrace.detail("Executing \"" + statement + "\""); DetailTrace.flush(); };
            jdbcAPI = "createStatement";
            // A statement made this way has the JDBC defaults: forward-only and read-only, so rows
            // can only be read in order through sqlFetch.
            java.sql.Statement jdbcStatement = connection.createStatement();
            jdbcAPI = "execute";
            // The inner try closes the statement when execute fails and rethrows, so the outer
            // catch still reports the error and the statement is not left open.
            try
            {
                // execute returns true when the first result is a result set. In that case
                // closeOnCompletion makes the statement close itself once that result set is
                // closed, which is how SQL_RSClose releases it. When execute returns false, as for
                // an update, the statement is closed at once and the method returns null.
                if (jdbcStatement.execute(statement)) {mResultSet = jdbcStatement.getResultSet(); jdbcStatement.closeOnCompletion();}
                else jdbcStatement.close();
            }
            catch(SQLException ex) { jdbcStatement.close(); throw ex; }
         }
        catch(SQLException sqle) {  
        	DetailTrace.SQLError(sqle); 
        	throw new KHDException();  }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("execDirect Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        // Null for statements that give no result set; otherwise the caller owns the result set
        // and must close it so the statement behind it closes too.
        return mResultSet;
    }

    /**
     * prepare a statement for execution
     * @param statement   SQL statement to be executed
     */
    
     public PreparedStatement prepare(Connection connection, String statement)
             throws KHDException
    {
        java.sql.PreparedStatement prepareStatement = null;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            if (detail == true) { DetailTrace.detail("for statement: " + statement); DetailTrace.flush(); };
            jdbcAPI = "prepareStatement";
            // The returned statement is used through the setters here (setInt, setFloat, setShort,
            // setString), then execute or addBatch and executeBatch, and is finally released with
            // SQL_StmtClose.
            prepareStatement = connection.prepareStatement(statement);
        }
        catch(SQLException sqle) { 
        	DetailTrace.SQLError(sqle); 
        	throw new KHDException(); }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("prepare Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return prepareStatement;
    }

    /**
     * SQL_StmtClose - Close a Preparestatement
     */
    public int SQL_StmtClose(PreparedStatement statement)
            throws KHDException
    {
        int status = CTX_Success;

        try
        {
            if (flow == true) DetailTrace.entry();                               // start of method...
            jdbcAPI = "StmtClose";
            // Under JDBC, closing a statement also closes its current result set, so result sets
            // read from it must be finished first.
            statement.close();
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("close Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                // end of method...
        return status;
    }

    /**
     * SQL_RSClose - Close a ResultSet
     */
    public int SQL_RSClose(ResultSet result)
            throws KHDException
    {
        int status = CTX_Success;

        try
        {
            if (flow == true) DetailTrace.entry();                               // start of method...
            // Under JDBC, closing a result set that is already closed does nothing.
            jdbcAPI = "RSClose";
            // Closing a result set leaves the statement that produced it open, unless execDirect
            // created that statement.
            result.close();
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("close Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                               // end of method...
        return status;
    }


    /**
     * addBatch - add set of parameters to batch
     */
    public int addBatch(PreparedStatement statement)
            throws KHDException
    {
        int status = CTX_Success;
        try
        {
            if (flow == true) DetailTrace.entry();                              // start of method...
            jdbcAPI = "addBatch";
            // Copies the current parameter values into the statement's batch. The calling order
            // is: set every parameter, call addBatch, repeat for each row, then call executeBatch
            // once.
            statement.addBatch();
         }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("addBatch Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                               // end of method...
        return status;
    }

    /**
     * executeBatch - execute batches
     */
    public int executeBatch(PreparedStatement statement)
            throws KHDException
    {
        int status = CTX_Success;
        try
        {
            if (flow == true) DetailTrace.entry();                               // start of method...
            jdbcAPI = "executeBatch";
            // Runs every queued parameter set in one round trip. The update counts it returns are
            // not kept, and under JDBC the batch is empty again once executeBatch returns.
            statement.executeBatch();
        }
        catch(BatchUpdateException becomp)
        {
            // BatchUpdateException is a subclass of SQLException, so its catch must come first;
            // Java rejects a subclass catch placed after its superclass. This branch traces the
            // batch details instead of calling DetailTrace.SQLError.
            DetailTrace.detail("Content of BatchUpdateException");
            DetailTrace.detail("SQLException: " + becomp.getMessage());
            DetailTrace.detail("SQLState: " + becomp.getSQLState());
            DetailTrace.detail("Message: " + becomp.getMessage());
            DetailTrace.detail("Vendor: " + becomp.getErrorCode());
            DetailTrace.detail("Update counts:  ");
            // The counts follow the order of the batch. A driver that stops at the first failure
            // returns fewer counts than queued rows, and under JDBC a failed entry can appear as
            // Statement.EXECUTE_FAILED, which is -3.
            int [] updateCounts = becomp.getUpdateCounts();
            for (int i = 0; i < updateCounts.length; i++) {
                DetailTrace.detail("Statement " + i + ", result:" + updateCounts[i] + ";");
            }
            // Drivers can chain further SQLExceptions behind the first one; the loop traces each
            // of them until getNextException returns null.
            SQLException ex = becomp.getNextException();
            while (ex != null) {
                DetailTrace.detail("SQLException: " + ex.getMessage());
                DetailTrace.detail("SQLState: " + ex.getSQLState());
                DetailTrace.detail("Message: " + ex.getMessage());
                DetailTrace.detail("Vendor: " + ex.getErrorCode());
                ex = ex.getNextException();
            }
            DetailTrace.flush();
            status = CTX_JDBCError;
            throw new KHDException();
        }

        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("executeBatch Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                               // end of method...
        return status;
    }


    /***************************************************************************
     * SetInt
     * @param mPreparedStatement
     * @param parmNo
     * @param value
     */
    public int setInt(PreparedStatement mPreparedStatement, int parmNo, int value)
           throws KHDException
    {
        int status = CTX_Success;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            if (detail == true) { DetailTrace.detail("(SetInt) column: " + parmNo + " value: " + value); DetailTrace.flush(); };
            jdbcAPI = "setInt";
            // Parameter positions count from 1 in order of the ? markers, so the first marker is
            // parmNo 1.
            mPreparedStatement.setInt(parmNo,  value);
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("setInt Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return status;
    }

    /***************************************************************************
     * setFloat
     * @param mPreparedStatement
     * @param parmNo
     * @param value
     */
    public int setFloat(PreparedStatement mPreparedStatement, int parmNo, java.lang.String value)
           throws KHDException
    {
        int status = CTX_Success;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            if (detail == true) { DetailTrace.detail("(SetFloat) column: " + parmNo + " value: " + value); DetailTrace.flush(); };
            jdbcAPI = "setFloat";
            // The value arrives as text and is bound as a BigDecimal, which keeps its decimal
            // digits exactly: "12.50" is sent as 12.50 with scale 2, with no binary float
            // rounding. Text that is not a number raises NumberFormatException, and null raises
            // NullPointerException; both end as KHDException.
            mPreparedStatement.setBigDecimal(parmNo,  new BigDecimal(value));
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("setFloat Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return status;
    }

    /***************************************************************************
     * setShort
     * @param mPreparedStatement
     * @param parmNo
     * @param value
     */
    public int setShort(PreparedStatement mPreparedStatement, int parmNo, short value)
           throws KHDException
    {
        int status = CTX_Success;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            jdbcAPI = "setShort";
            if (detail == true) { DetailTrace.detail("(SetShort) column: " + parmNo + " value: " + value); DetailTrace.flush(); };
            // The short is bound as is; like setInt, positions start at 1.
            mPreparedStatement.setShort(parmNo,  value);
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("setShort Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return status;
    }

    /***************************************************************************
     * setString
     * @param mPreparedStatement
     * @param parmNo
     * @param value
     */
    public int setString(PreparedStatement mPreparedStatement, int parmNo, java.lang.String value)
           throws KHDException
    {
        int status = CTX_Success;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            jdbcAPI = "setString";
            if (detail == true) { DetailTrace.detail("(SetString) column: " + parmNo + " value: " + value); DetailTrace.flush(); };
            // The string is bound as given, and the detail trace prints the full value, including
            // any long text.
            mPreparedStatement.setString(parmNo,  value);
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("setString Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...

       return status;
    }

    /***************************************************************************
     * getCharData
     */
    public String getCharData(java.sql.ResultSet resultSet, int column)
           throws KHDException
    {
        String stringdata =null;
        try
        {
            if (flow == true) DetailTrace.entry();                               // start of method...
            jdbcAPI = "getString";
            // JDBC returns null for an SQL NULL column, so a null result means NULL and not an
            // empty string. Columns count from 1.
            stringdata = resultSet.getString(column);
            if ( stringdata != null )
            {
                if (detail == true) { DetailTrace.detail("BindCol(char)(col:" + column + "):" + stringdata);  DetailTrace.flush(); }
            }
            else
            {
                if (detail == true) { DetailTrace.detail("BindCol(char)(col:" + column + "):" + "stringdata is null"); DetailTrace.flush(); }
             }
        }
        catch(SQLException sqle) {
        DetailTrace.SQLError(sqle); 
        throw new KHDException();  }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getCharData Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                               // end of method...
        return stringdata;
    }

    /***************************************************************************
     * getIntData
     */
    public int getIntData(java.sql.ResultSet resultSet, int column)
           throws KHDException
    {
        int  intdata = 0;

        try
        {
            if (flow == true) DetailTrace.entry();                               // start of method...
            jdbcAPI = "getInt";
            // JDBC returns 0 for an SQL NULL, and wasNull is not checked here, so a NULL column
            // and a stored 0 both come back as 0.
            intdata = resultSet.getInt(column);
            if ( detail == true ) { DetailTrace.detail("BindCol(int)(col:" + column + "):" + intdata); DetailTrace.flush(); }
        }
        catch(SQLException sqle) {
        	DetailTrace.SQLError(sqle);
        	throw new KHDException();  }


        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getIntData Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }

        if (flow == true) DetailTrace.exit();                               // end of method...

        return intdata;
    }

    /***************************************************************************
     * getShortData
     */
    public short getShortData(java.sql.ResultSet resultSet, int column)
            throws KHDException
    {
        short shortdata =  0;

        try
        {
            if (flow == true) DetailTrace.entry();                               // start of method...
            jdbcAPI = "getShort";

            // As with getIntData, an SQL NULL comes back as 0. JDBC reports an error when the
            // stored value cannot be converted to a short.
            shortdata = resultSet.getShort(column);
            if ( detail == true ) { DetailTrace.detail("BindCol(short)(col:" + column + "):" + shortdata); DetailTrace.flush(); }
        }
        catch(SQLException sqle) { 
        	DetailTrace.SQLError(sqle); 
        	throw new KHDException();  }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("getShortData Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                               // end of method...
        return shortdata;
    }

    /***************************************************************************
     * getLongData
     */
    public long getLongData(java.sql.ResultSet resultSet, int column)
            throws KHDException
    {
        long  longdata =  0;
        try
        {
            if (flow == true) DetailTrace.entry();                               // start of method...
            jdbcAPI = "getLong";
            // As with the other numeric getters, an SQL NULL comes back as 0 and cannot be told
            // apart from a stored zero.
            longdata = resultSet.getLong(column);
            if ( detail == true ) { DetailTrace.detail("BindCol(long)(col:" + column + "):" + longdata); DetailTrace.flush(); }
        }
        catch(SQLException sqle) { 
        	DetailTrace.SQLError(sqle); 
        	throw new KHDException();  }
        catch (Exception e)
        {
           DetailTrace.firstError(e);
            DetailTrace.detail("getLongData Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                               // end of method...
        return longdata;
    }

    /**
     * setAutoCommit - to set auto Commit on or off
     */
    public int
            setAutoCommit(Connection connection, boolean autoCommit)
            throws KHDException
    {
        int status = CTX_Success;

        try
        {
            if (flow == true) DetailTrace.entry();                               // start of method...
            // With auto-commit on, each statement commits by itself. Under JDBC, changing the mode
            // in the middle of a transaction commits the work done so far, so pending work should
            // be committed or rolled back first.
            connection.setAutoCommit(autoCommit);
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("setAutoCommit Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                               // end of method...
        return status;
    }

    /**
     * commit
     */
    public int commit(Connection connection)
            throws KHDException
    {
        int status = CTX_Success;

        try
        {
            if (flow == true) DetailTrace.entry();                              // start of method...
            // Makes permanent everything done on the connection since the last commit or rollback.
            // Under JDBC, commit throws SQLException while auto-commit is on, and here that
            // becomes KHDException.
            connection.commit();
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.firstError(e);
            DetailTrace.detail("commit Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                               // end of method...
        return status;
    }

    /**
     * rollBack
     */
    public int rollBack(Connection connection)
            throws KHDException
    {
        int status = CTX_Success;

        try
        {
            if (flow == true) DetailTrace.entry();                                  // start of method...
            // Undoes everything done on the connection since the last commit; like commit, JDBC
            // rejects it while auto-commit is on. Unlike the other methods, the generic catch here
            // goes straight to the trace without calling DetailTrace.firstError.
            connection.rollback();
        }
        catch(SQLException sqle)
        {
        	DetailTrace.SQLError(sqle); 
            status = CTX_JDBCError;
            throw new KHDException();
        }
        catch (Exception e)
        {
            DetailTrace.detail("rollback() Error : " + e.getMessage()); DetailTrace.flush();e.printStackTrace();
            status = CTX_InternalError;
            throw new KHDException();
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...

        return status;
    }

    /**
     * function to centralize major jdbc errors
     */
    private int jdbcError(SQLException sqle)
    {
        // Brings one JDBC failure together in a single report: the trace lines when detail is on,
        // a stack trace every time, and a native notification when the library is loaded.
        if (flow == true) DetailTrace.entry();                              // start of method...

        // The default result, 62, is what comes back when the native library did not load;
        // otherwise the native call's result replaces it.
        int status = CTX_JDBCError;

       if (detail == true)
        {
            // jdbcAPI names the last JDBC call attempted, so the report points to the operation
            // that raised sqle.
            DetailTrace.detail("JDBC Error calling \"" + jdbcAPI + "\"");
            DetailTrace.detail("SQLState:          " + sqle.getSQLState());
            DetailTrace.detail("Message:           " + sqle.getMessage());
            DetailTrace.detail("Vendor:            " + sqle.getErrorCode());
            DetailTrace.detail("Class:             " + sqle.getClass());
            DetailTrace.detail("Localized Message: " + sqle.getLocalizedMessage());
            DetailTrace.flush();
        }
        sqle.printStackTrace();
        // Without the loaded library the native call would throw UnsatisfiedLinkError, so the
        // check keeps error reporting from failing in turn.
        if (dllLoaded == true)
        {
            status = native_jdbcError( nativeObjectHandle,
                                       sqle.getSQLState(),
                                       sqle.getMessage(),
                                       sqle.getErrorCode(),
                                       jdbcAPI,
                                       "khdxjdbc.java");
        }
        if (flow == true) DetailTrace.exit();                                   // end of method...
        return status;
    }

    // error constants
     static private int CTX_Success                  = 0;
     /**
      * The codes run from 0 to 62 with no gaps. The methods here return 0 or 18 on their normal
      * paths and record 4 or 62 on failure, when they throw.
      */
     static private int CTX_InvalidParameter         = 1;
     static private int CTX_InvalidOutputFormat      = 2;
     static private int CTX_NoMemory                 = 3;
     static private int CTX_InternalError            = 4;
     static private int CTX_LogonFailed              = 5;
     static private int CTX_InvalidUserid            = 6;
     static private int CTX_InvalidPassword          = 7;
     static private int CTX_ConnectionFailed         = 8;
     static private int CTX_TargetTypeUndetectable   = 9;
     static private int CTX_EmailSendFailed          = 10;
     static private int CTX_InvalidRecipType         = 11;
     static private int CTX_SMTPError                = 12;
     static private int CTX_OLEInitializationFailed  = 13;
     static private int CTX_InvalidInitCall          = 14;
     static private int CTX_SessionStartupFailed     = 15;
     static private int CTX_CMSConnectFailed         = 16;
     static private int CTX_DSError                  = 17;
     static private int CTX_EndOfData                = 18;
     static private int CTX_InvalidDataType          = 19;
     static private int CTX_ODBCError                = 20;
     static private int CTX_TableNotFound            = 21;
     static private int CTX_ParmDataLengthError      = 22;
     static private int CTX_InvalidParameterFormat   = 23;
     static private int CTX_InvalidExportType        = 24;
     static private int CTX_MetafileFormatError      = 25;
     static private int CTX_MetafileNotfound         = 26;
     static private int CTX_MetafileIOError          = 27;
     static private int CTX_MetafileCloseError       = 28;
     static private int CTX_HistoryIOError           = 29;
     static private int CTX_HistoryFileNotfound      = 30;
     static private int CTX_HistoryCloseError        = 31;
     static private int CTX_SocketIOError            = 32;
     static private int CTX_GetHostnameError         = 33;
     static private int CTX_SMTPConnectError         = 34;
     static private int CTX_GetHostByNameError       = 35;
     static private int CTX_GetServByNameError       = 36;
     static private int CTX_SocketError              = 37;
     static private int CTX_SocketServerResponseError = 38;
     static private int CTX_ColumnsNotBound          = 39;
     static private int CTX_ColumnsAlreadyBound      = 40;
     static private int CTX_NotExporterMessage       = 41;
     static private int CTX_InvalidSocketBufferLength = 42;
     static private int CTX_SocketBufferOverflow     = 43;
     static private int CTX_MessageParseError        = 44;
     static private int CTX_SchemaFormatError        = 45;
     static private int CTX_OLEError                 = 46;
     static private int CTX_RequestRouted            = 47;
     static private int CTX_NoListenTask             = 48;
     static private int CTX_RPCError                 = 49;
     static private int CTX_SpreadsheetNotFound      = 50;
     static private int CTX_IncompatibleSpreadsheet  = 51;
     static private int CTX_NoObjectResolution       = 52;
     static private int CTX_ServerDied               = 53;
     static private int CTX_PDSLoadError             = 54;
     static private int CTX_PDSNotAvailable          = 55;
     static private int CTX_RPCRequestHandleError    = 56;
     static private int CTX_PropertyNotFound         = 57;
     static private int CTX_NoProperties             = 58;
     static private int CTX_EnvNo                    = 59;
    static private int CTX_InitJVMError             = 60;
    static private int CTX_JavaError                = 61;
     static private int  CTX_JDBCError               = 62;

     
     // detailed tracing
     private  static int     dtLevel = 1;
     /**
      * detail and flow are set only by initJDBC, from DetailTrace at level dtLevel. Until initJDBC
      * runs, both stay false and every method skips its trace calls.
      */
     private  static boolean detail  = false;
     private  static boolean flow    = false;
}
