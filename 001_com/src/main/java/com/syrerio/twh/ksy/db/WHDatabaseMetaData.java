/*
 * Gives the rest of the program access to a database's JDBC metadata through methods that throw
 * only KSYException. getColumns and getTypeInfo wrap the driver's ResultSet in a WHResultSet
 * labelled with the call name. The other getters pass driver values straight through, except
 * getIdentifierCase, which folds eight identifier-case checks into one code. When detail tracing
 * is on, the two result-set calls also report start, completion and elapsed milliseconds to both
 * DetailTrace and AggTool.prtIt.
 */
package com.syrerio.twh.ksy.db;

import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Wraps one JDBC DatabaseMetaData under a name. Every call logs a failure through DetailTrace and
 * rethrows it as a KSYException that carries no cause, so the original error is only in the trace.
 */
public class WHDatabaseMetaData {

	/**
	 * Every method delegates to this driver object; it is not null-checked, so a null given to the
	 * constructor fails on the first call and surfaces as KSYException.
	 */
	private DatabaseMetaData metadata;
	private String           metadataName;
	private WHConnection     whConnection;                // Pointer to "parent" connection.

	/**
	 * The codes returned by getIdentifierCase, which returns 0 when none of them applies.
	 */
	private static final short SQL_IC_UPPER     = 1;
	private static final short SQL_IC_LOWER     = 2;
	private static final short SQL_IC_SENSITIVE = 3;
	private static final short SQL_IC_MIXED     = 4;

   // Trace and Debug Settings - Debug purposes only.
   private static final int dtLevel = 2;
	private static boolean detail = false;
	private static boolean flow   = false;
	private static String  nl     = Enable.NEWLINE;


	public WHDatabaseMetaData(WHConnection connection, String metaDataName, DatabaseMetaData dbMetaData) {
		whConnection = connection;
		metadataName = metaDataName;
		metadata     = dbMetaData;
	}


	/**
	 * Sends debug text to AggTool.prtIt, tagged with this class's name.
	 */
	public static void prt(String s) {
		AggTool.prtIt("WHDatabaseMetaData", s);
	}


	/**
	 * Returns a list of columns in a specified table.
	 */
	public WHResultSet getColumns(String catalog,
	                              String schemaPattern,
	                              String tableNamePattern,
	                              String columnNamePattern) throws KSYException
	{
		if (flow) { DetailTrace.entry(); }
		WHResultSet wr = null;

		try {
			// Both times are read only inside detail blocks, so the elapsed value is computed only
			// when startTime was really set.
			long startTime = 0, endTime=0;
			if (detail) {
				String t = "Executing: (" + metadataName + ") getColumns()";
			   DetailTrace.detail(t);
				prt(t);
				Date dStart = new Date();
				startTime = dStart.getTime();
			}

			ResultSet r   = metadata.getColumns(catalog,
			                                    schemaPattern,
			                                    tableNamePattern,
			                                    columnNamePattern);

			wr = new WHResultSet(r);
			// Labels the wrapper with the name of the metadata call that produced it.
			wr.setFuncName("getColumns");

			if (detail) {
				Date dEnd = new Date();
				endTime = dEnd.getTime();
				String t = "Completed: (" + metadataName + ")";
				DetailTrace.detail(t);
				prt(t);
				long elapsedTime = endTime - startTime;
				t = "For metadata: (" + metadataName + ") Elapsed ms: (" + elapsedTime + ")";
				DetailTrace.detail(t);
				prt(t);
			}
		}
		catch(SQLException e) {
			DetailTrace.SQLError(e);
			throw new KSYException();
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow) { DetailTrace.exit(); }
		return wr;
	}

	/**
	 * Returns the type info of the database.
	 */
	public WHResultSet getTypeInfo() throws KSYException
	{
		if (flow) { DetailTrace.entry(); }
		WHResultSet wr = null;

		try {
			long startTime = 0, endTime=0;
			if (detail) {
				String t = "Executing: (" + metadataName + ") getTypeInfo()";
			   DetailTrace.detail(t);
				prt(t);
				Date dStart = new Date();
				startTime = dStart.getTime();
			}

			// Same pattern as getColumns: a driver call, a wrapper labelled "getTypeInfo" and
			// optional timing.
			ResultSet r   = metadata.getTypeInfo();

			wr = new WHResultSet(r);
			wr.setFuncName("getTypeInfo");

			if (detail) {
				Date dEnd = new Date();
				endTime = dEnd.getTime();
				String t = "Completed: (" + metadataName + ")";
				DetailTrace.detail(t);
				prt(t);
				long elapsedTime = endTime - startTime;
				t = "For metadata: (" + metadataName + ") Elapsed ms: (" + elapsedTime + ")";
				DetailTrace.detail(t);
				prt(t);
			}
		}
		catch(SQLException e) {
			DetailTrace.SQLError(e);
			throw new KSYException();
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow) { DetailTrace.exit(); }
		return wr;
	}

	/**
	 * Returns Database Name
	 */
	public String getDatabaseProductName() throws KSYException
	{
		String rc  = "";

		try {
			rc = metadata.getDatabaseProductName();
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		return rc;
	}

	public int getDriverMajorVersion() throws KSYException
	{
		int rc  = 0;

		try {
			rc = metadata.getDriverMajorVersion();
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		return rc;
	}

	public String getDriverName() throws KSYException
	{
		String rc = null;

		try {
			rc = metadata.getDriverName();
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		return rc;
	}

	public String getDriverVersion() throws KSYException
	{
		String rc = null;

		try {
			rc = metadata.getDriverVersion();
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		return rc;
	}

	/**
	 * Maps the identifier case support of the database to an SQL_IC_* value,
	 * or 0 if none applies.
	 */
	public int getIdentifierCase() throws KSYException
	{
		int rc          = 0;
		int case_type   = 0;
		int keywordcase = 0;

		try {
			boolean b1=false,b2=false,b3=false,b4=false,b5=false,b6=false,b7=false,b8=false;

			// Unquoted results (b1 to b4) and quoted results (b5 to b8) are paired and combined
			// with OR in the checks below.
			b1 = metadata.supportsMixedCaseIdentifiers();
			b2 = metadata.storesUpperCaseIdentifiers();
			b3 = metadata.storesLowerCaseIdentifiers();
			b4 = metadata.storesMixedCaseIdentifiers();
			b5 = metadata.supportsMixedCaseQuotedIdentifiers();
			b6 = metadata.storesUpperCaseQuotedIdentifiers();
			b7 = metadata.storesLowerCaseQuotedIdentifiers();
			b8 = metadata.storesMixedCaseQuotedIdentifiers();

			// The order sets precedence: a driver that supports mixed case and also stores upper
			// case gets SQL_IC_SENSITIVE (3), and only one reporting upper-case storage alone gets
			// SQL_IC_UPPER (1).
			if (b1 || b5)              { rc = SQL_IC_SENSITIVE; }
			else if (b2 || b6)         { rc = SQL_IC_UPPER;     }
			else if (b3 || b7)         { rc = SQL_IC_LOWER;     }
			else if (b4 || b8)         { rc = SQL_IC_MIXED;     }
			else                       { rc = 0;                }
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		return rc;
	}

	public String getIdentifierQuoteString() throws KSYException
	{
		String rc = null;

		try {
			rc = metadata.getIdentifierQuoteString();
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		return rc;
	}

	public int getMaxColumnNameLength() throws KSYException
	{
		int rc  = 0;

		try {
			rc = metadata.getMaxColumnNameLength();
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		return rc;
	}

	public int getMaxTableNameLength() throws KSYException
	{
		int rc  = 0;

		try {
			rc = metadata.getMaxTableNameLength();
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		return rc;
	}

	/*=================================================================================*/
	/*=================================================================================*/
	// Status and Informational Methods
	/*=================================================================================*/
	/*=================================================================================*/

	/*
	 * print Description.
	 * Prints the structure. Used for debugging.
	 */
	public String print() {

		// Reports only the metadata name, on a new line, with no driver details.
		StringBuffer buf = new StringBuffer();
		buf.append(nl).append("  metadata name : ").append(metadataName);

		return buf.toString();
	}
}
