/*
 * Turns a database type name into a JDBC connection, supporting db2, oracle and mssql. Each
 * DataBaseTool is fixed to one type at construction. getDBConnection first loads that type's
 * driver class, then builds a type-specific URL from the name, host and port, and finally asks
 * DriverManager for a connection. The driver class and the URL are kept in fields so that print()
 * can report them. Every step is traced through the class-wide Unit.
 */
package com.syrerio.twh.ksz;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.syrerio.twh.cdw.CDWTool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * DataBaseTool loads the JDBC driver for a database type and builds connections to it
 *
 */
public class DataBaseTool {

    private static String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\nTivoli Data Warehouse, v 2.1.0\n" +
                                      "(C) Copyright Examplesoft 2002-2005.  All Rights Reserved.\n\n" +
                                      "US Government Users Restricted Rights - Use, duplication or\n" +
                                      "disclosure restricted by GSA ADP Schedule Contract with\n" +
                                      "Examplesoft.\n\n";
    
    /**
     * Tracing unit shared by all instances and created once in the static block; each method opens
     * its own Function entry from it.
     */
    private static Unit unit = null;

    static
    {
        unit = new Unit( "DataBaseTool", "com.syrerio.twh.ksz", "Revision: 1.0");
    }

    // Database variables
    private String dbType;
    private String dbDriver;
    private String dbUrl;
    
    public DataBaseTool( String dataBaseType )
    {        
        // Lowercased so that "DB2" or "Oracle" still match the lowercase comparisons in the
        // methods below.
        dbType = dataBaseType.toLowerCase();
    }

    // ---------------------------------------------------------------------------
    private boolean loadDatabaseDriver() 
    {
        String rnm_tid = null;
        Function fxn = unit.entry( entryOf.Public, "loadDatabaseDriver()" );
        boolean rc = true;
        
        boolean detail = false;
        // The detail and error flags only decide whether trace text is printed; they never change
        // the result.
        if ( fxn.isTracing( classOf.Detail ) )
        {
            detail = true;
        }
        
        boolean error = false;
        if ( fxn.isTracing( classOf.Error ) )
        {
            error = true;
        }

        try 
        {
            if ( dbType != null )
            {
                // Picks the driver class for the type; an unknown type sets rc to false so no load
                // is attempted and the caller throws.
                if ( dbType.equals("db2") )
                {
                    dbDriver = "COM.ibm.db2.jdbc.net.DB2Driver";
                    Class.forName(dbDriver);
                }
                else if ( dbType.equals("oracle") )
                {
                    dbDriver = "oracle.jdbc.driver.OracleDriver";
                }
                else if ( dbType.equals("mssql") )
                {
                    dbDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                }
                else
                {
                    if ( error )
                    {
                        fxn.print("Invalid database type specified: " + dbType);
                    }
                    rc = false;
                }
                // Load the driver
                if ( rc == true )
                {
                    // Loading the class is how these drivers register themselves with
                    // DriverManager; a missing jar raises ClassNotFoundException, which is caught
                    // below.
                    Class.forName(dbDriver);
                }
            }
        }
        catch ( java.lang.ClassNotFoundException e)
        {
            if (error == true) 
            {
                fxn.print("Cannot load the driver: " + dbDriver);
            }
            if (error == true) 
            {
                fxn.print(CDWTool.prntStackTrace(e));
            }
            // A false result here makes getDBConnection throw its "Could not find JDBC driver"
            // SQLException.
            rc = false;
        }
        return( fxn.exitFunction(rc) );
       
    }
    
    // -----------------------------------------------------------------------
    // Function to generate source database URL string based on the arguments
    private String generateDBUrl( String dbName, String dbHost, String dbPort )
    {
        String rnm = null;
        Function fxn = unit.entry( entryOf.Public, "generateSrcUrl(String, String, String)" );

        boolean detail = false;
        if ( fxn.isTracing( classOf.Detail ) )
        {
            detail = true;
        }
        
        boolean error = false;
        if ( fxn.isTracing( classOf.Error ) )
        {
            error = true;
        }

        if ( dbType != null )     
        {
            if ( dbType.equals("db2") )
            {
                dbUrl = "jdbc:db2://" + dbHost + ":"+ dbPort + "/" + dbName;
            }
            else if ( dbType.equals("oracle") )
            {
                // Example: host h, port 1521, name ORCL gives jdbc:oracle:thin:@h:1521:ORCL, with
                // the name used as an SID after a colon.
                dbUrl = "jdbc:oracle:thin:@" + dbHost + ":" + dbPort + ":" + dbName;
            }
            else if ( dbType.equals("mssql") )
            {
                dbUrl = "jdbc:sqlserver://" + dbHost + ":" + dbPort + ";databasename=" + dbName;
            }
            else
            {
                // A null URL marks an unsupported type, and getDBConnection turns it into an
                // SQLException.
                dbUrl = null;
                if ( error )
                {
                    fxn.print("Invalid database type specified: " + dbType);
                }
            }
        }
        
        if ( detail )
        {
            fxn.print( "JDBC Url : " + dbUrl);
        }
        
        return( (String)fxn.exitFunction( dbUrl ) );
    }
        
    // -----------------------------------------------------------------------
    /*
     * generate a database connection based on the input parameters
     */
    public Connection getDBConnection( String dbName, String dbHost, String dbPort, 
                                       String dbUser, String dbPassword) throws SQLException
    {
    
        Connection DBConnection = null;
        String url = null;
        String rnm = null;
        Function fxn = unit.entry( entryOf.Public, "getDBConnection(String, String, String)" );

        boolean detail = false;
        if ( fxn.isTracing( classOf.Detail ) )
        {
            detail = true;
        }
        
        boolean error = false;
        if ( fxn.isTracing( classOf.Error ) )
        {
            error = true;
        }
        
        url = null;

        // Load up the driver
        if ( loadDatabaseDriver() == true )
        { 
            // Get the database URL
            url = generateDBUrl(dbName, dbHost, dbPort);
            // The URL is built only after the driver load succeeded, so the same type check gates
            // both steps.
            if ( url != null )
            {
                // DriverManager picks the registered driver that accepts this URL; its
                // SQLExceptions pass straight to the caller, who owns the returned connection and
                // must close it.
                DBConnection = DriverManager.getConnection(url, dbUser, dbPassword);
            }
            else
            {
                throw new SQLException("Could not create URL for database type " + dbType);
            }
        }
        else
        {
            // Raised both for an unknown type and for a driver class missing from the classpath.
            throw new SQLException("Could not find JDBC driver for database type " + dbType);
        }
        return ( (Connection)fxn.exitFunction( DBConnection ) );
    }

    // -----------------------------------------------------------------------

    /**
     *  Format the output for this class
     */
    public String print() 
    {
        // The driver and URL lines show null until getDBConnection has run, because only
        // loadDatabaseDriver and generateDBUrl set those fields.
        String s = "";
        s += "\n  database type:   " + dbType;
        s += "\n  database driver: " + dbDriver;
        s += "\n  database URL:    " + dbUrl;
        return s;
    }
    // -----------------------------------------------------------------------

}
