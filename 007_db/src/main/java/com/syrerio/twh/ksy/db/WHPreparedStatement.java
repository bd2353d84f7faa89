package com.syrerio.twh.ksy.db;

import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WHPreparedStatement
{
	private PreparedStatement prepStmt = null;
	private String			stmtName;
	private String sql;
	private String templateSql = "";
	private SQLStatement sqlStmt = null;
	private List		  stringParams = null;
	private List		  stringWhereParams = null;
	private List		  whParameters = null;
	private WHConnection	  whConnection = null;
	private WHResultSet 	resultSet = null;
	private String state; // open or closed

	private long numExecs		= 0;
	private long maxExecTime	= -1;
	private long minExecTime	= 999999999;
	private long totExecTime	= 0;
	private long avgExecTime	= 0;

	private String preparedAt;
	private String closedAt;
	private String lastExecAt;

	private boolean ignoreError = false;
	private String[] ignoreCodes = null;

	// if true, bind the values to the ? markers of the prepared statement
	// if false, collect the values and build them into the SQL as literals at execute time
	private boolean parameters = true;

	private final StringBuffer sb = new StringBuffer(1024);

	private String sbString = new String(sb);

	private final String SB_STMT			= "Stmt: (";
	private final String SB_PARAM			= ") Param: (";
	private final String SB_NAME			= ") Name: (";
	private final String SB_VALUE			= ") Value: (";
	private final String SB_COMMA			= ",";
	private final String SB_DOT				= ".";

	private final String SB_DECIMAL			= "d";
	private final String SB_INTEGER			= "i";
	private final String SB_LONG			= "l";
	private final String SB_STRING			= "s";
	private final String SB_TIMESTAMP		= "t";
	private final String SB_CLOSEBRACK		= ")";

	private final String SB_EXEC			= "Exec: (";
	private final String SB_EXEC_SYNC		= "Exec sync: (";
	private final String SB_SQL				= ") SQL: (";
	private final String SB_ENDED			= "Completed stmt: (";
	private final String SB_ELAPSED			= ") Elapsed ms: (";
	private final String SB_RESULT			= "ResultSet: (";
	private final String SB_AFFECTED		= ") Rows affected: (";
	private final String SB_CLOSED			= ") is closed";

	// detail trace level
	private static final int dtLevel	= 3;

	// static flags for detail trace
	private static boolean detail = false;
	private static boolean flow = false;
	private static String nl    = Enable.NEWLINE;


	/**
	 *
	 * For direct java.sql.PreparedStatements.
	 *
	 */
	public WHPreparedStatement()
	{
		detail = DetailTrace.isDetail(dtLevel); flow = DetailTrace.isFlow(dtLevel);
	}

	/**
	 *
	 * For direct java.sql.PreparedStatements.
	 *
	 */
	public WHPreparedStatement(WHConnection whConnection, PreparedStatement prepStmt)
	{
		this.whConnection = whConnection;
		this.prepStmt = prepStmt;
		this.state	  = "open";

		detail = DetailTrace.isDetail(dtLevel); flow = DetailTrace.isFlow(dtLevel);
	}

	/**
	 *
	 * For direct java.sql.PreparedStatements.
	 *
	 */
   public synchronized PreparedStatement getPrepStmt()
   {
      return prepStmt;
   }

	/**
	 *
	 * For direct java.sql.PreparedStatements.
	 *
	 */
   public synchronized void setPrepStmt(PreparedStatement prepStmt)
   {
      this.prepStmt = prepStmt;
   }


	/**
	 *
	 * For generated SQL type SQLStatements.
	 *
	 */
	public WHPreparedStatement(WHConnection whConnection, SQLStatement sqlStmt)
	{
		this.whConnection = whConnection;
		this.sqlStmt = sqlStmt;
		this.state	  = "open";

		int numQMarks = 0;
		int pos		= 0;

		sql = this.sqlStmt.getSQL();

		templateSql = "" + sql;

		// count the parameter markers
		char[] tempBuffer = sql.toCharArray();
		for (pos=0; pos<sql.length(); pos++)
		{
			if (tempBuffer[pos] == '?') numQMarks++;
		}

		// create an ArrayList to hold all of the params; first position is
		// always empty & unused.  Params are numbered starting with 1;
		stringParams = new ArrayList(numQMarks + 1);
		for (pos=0; pos<=numQMarks; pos++)
		{
			stringParams.add("");
		}

		int numWhereQMarks = 0;
		pos = 0;

		// count the parameter markers
		String whereParts = sqlStmt.getWhereParts();
		tempBuffer = whereParts.toCharArray();
		for (pos=0; pos<whereParts.length(); pos++)
		{
			if (tempBuffer[pos] == '?') numWhereQMarks++;
		}

		// create an ArrayList to hold all of the params; first position is
		// always empty & unused.  Params are numbered starting with 1;
		stringWhereParams = new ArrayList(numWhereQMarks + 1);
		for (pos=0; pos<=numWhereQMarks; pos++)
		{
			stringWhereParams.add("");
		}

		detail = DetailTrace.isDetail(dtLevel); flow = DetailTrace.isFlow(dtLevel);
	}

	/**
	 *
	 * Sets the resultSet.
	 *
	 * @param	resultSet
	 *
	 */
	public void setResultSet(WHResultSet resultSet) { this.resultSet = resultSet; }

	/**
	 *
	 * Returns the resultSet.
	 *
	 * @return	resultSet
	 *
	 */
	public WHResultSet getResultSet() { return this.resultSet; }

	/**
	 *
	 * Sets the statement name.
	 *
	 * @param	stmtName
	 *
	 */
	public void setStmtName(String stmtName) { this.stmtName = stmtName; }

	/**
	 *
	 * Gets the statement name.
	 *
	 * @return	stmtName
	 *
	 */
	public String getStmtName() { return this.stmtName; }

	/**
	 *
	 * Sets the sql.
	 *
	 * @param	sql
	 *
	 */
	public void setSQL(String sql) { this.sql = sql; }

	/**
	 *
	 * Gets the SQL.
	 *
	 * @return	sql
	 *
	 */
	public String getSQL() { return this.sql; }


	/**
	 *
	 * Sets where the statement was prepared.
	 *
	 * @param	preparedAt
	 *
	 */
	public void setPreparedAt(String preparedAt) { this.preparedAt = preparedAt; }


	/**
	 *
	 * Gets where the statement was prepared.
	 *
	 * @return	preparedAt
	 *
	 */
	public String getPreparedAt() { return this.preparedAt; }

	/**
	 *
	 * Sets where the statement was closed.
	 *
	 * @param	closedAt
	 *
	 */
	public void setClosedAt(String closedAt) { this.closedAt = closedAt; }

	/**
	 *
	 * Gets where the statement was closed.
	 *
	 * @return	closedAt
	 *
	 */
	public String getClosedAt() { return this.closedAt; }

	/**
	 *
	 * Sets where the statement was last executed.
	 *
	 * @param	lastExecAt
	 *
	 */
	public void setLastExecAt(String lastExecAt) { this.lastExecAt = lastExecAt; }

	/**
	 *
	 * Gets where the statement was last executed
	 * @return	lastExecAt
	 *
	 */
	public String getLastExecAt() { return this.lastExecAt; }

	/**
	 *
	 * indicates if SQLExceptions should be ignored for this statement.
	 *
	 * @return	ignoreError
	 *
	 */
	public boolean isIgnoreError() { return ignoreError; }

	/**
	 *
	 * sets if SQLExceptions should be ignored for this statement.
	 *
	 * @param	ignoreError
	 *
	 */
	public void setIgnoreError(boolean ignoreError) { this.ignoreError = ignoreError; }

	/**
	 *
	 * returns error codes that will be ignored.
	 *
	 * @return	ignoreCodes
	 *
	 */
	public String[] getIgnoreCodes() { return this.ignoreCodes; }


	/**
	 *
	 * sets the error codes that will be ignored.
	 *
	 * @param	ignoreCodes
	 *
	 */
	public void setIgnoreCodes(String[] ignoreCodes) { this.ignoreCodes = ignoreCodes; }

	/**
	 *
	 * Gets the totExecTime.
	 *
	 * @return	totExecTime
	 *
	 */
	public long getTotExecTime() { return this.totExecTime; }


	/**
	 *
	 * Sets the totExecTime.
	 *
	 * @param	totExecTime
	 *
	 */
	public void setTotExecTime(long totExecTime) { this.totExecTime = totExecTime; }

	public boolean isParameters() {
		return parameters;
	}

	public void setParameters(boolean parameters) {
		this.parameters = parameters;
	}

	public List getWhParameters() {
		return whParameters;
	}

	public void setWhParameters(List whParameters) {
		this.whParameters = whParameters;
	}

	public void addWhParameter(WHParameter whParameter)
	{
		if (whParameters == null) whParameters = new ArrayList();
		whParameters.add(whParameter);
	}

	/**
	 *
	 * Set SQL statement parameters as integers.
	 *
	 * @param		String	name
	 * @param		int		position
	 * @param		int		value
	 *
	 */
	public void setInt(String name, int position, int value)
	throws KSYException
	{
		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT BEGINNING OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.entry();

		try
		{
			if (detail) { sb.setLength(0); sb.append(SB_STMT).append(stmtName).append(SB_PARAM).append(position); sb.append(SB_NAME).append(name); sb.append(SB_COMMA).append(SB_INTEGER); sb.append(SB_VALUE).append(value); sb.append(SB_CLOSEBRACK); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }

			boolean isNull = AggTool.isNull(value);

			if (parameters)
			{
				if (isNull) prepStmt.setNull(position, Types.INTEGER);
				else        prepStmt.setInt(position, value);
			}
			else // not parameters
			{
				// save all inputs; at execute time, build the sql with the parameters included
				// as literals.  Name parameters are not used; params are processed in order
				// according to position.
				WHParameter whParameter = new WHParameter(name, position);

				whParameter.setNullValue(isNull);
				whParameter.setParameterType(Types.INTEGER);
				whParameter.setParameterLength(4);

				String stringValue = "";
				if (isNull) stringValue = "IS NULL";
				else        stringValue = "" + value;

				whParameter.setStringValue(stringValue);
				whParameter.setIntValue(value);

				// add the parameter to the list
				addWhParameter(whParameter);
			}
		}
		catch (SQLException sqlException)
		{
			// trace the error
			DetailTrace.SQLError(sqlException);

			// throw an KSY specific exception
			throw new KSYException();
		}
		catch (Exception e)
		{
			// trace the error
			DetailTrace.firstError(e);

			// throw an KSY specific exception
			throw new KSYException();
		}

		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT END OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.exit();
	}

	/**
	 *
	 * Set SQL statement parameters as longs.
	 *
	 * @param		String	name
	 * @param		int		position
	 * @param		long	value
	 *
	 */
	public void setLong(String name, int position, long value)
	throws KSYException
	{
		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT BEGINNING OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.entry();

		try
		{
			if (detail) { sb.setLength(0); sb.append(SB_STMT).append(stmtName).append(SB_PARAM).append(position); sb.append(SB_NAME).append(name); sb.append(SB_COMMA).append(SB_LONG); sb.append(SB_VALUE).append(value); sb.append(SB_CLOSEBRACK); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }

			boolean isNull = AggTool.isNull(value);

			if (parameters)
			{
				if (isNull) prepStmt.setNull(position, Types.BIGINT);
				else        prepStmt.setLong(position, value);
			}
			else // not parameters
			{
				// save all inputs; at execute time, build the sql with the parameters included
				// as literals.  Name parameters are not used; params are processed in order
				// according to position.
				WHParameter whParameter = new WHParameter(name, position);

				whParameter.setNullValue(isNull);
				whParameter.setParameterType(Types.BIGINT);
				whParameter.setParameterLength(8);

				String stringValue = "";
				if (isNull) stringValue = "IS NULL";
				else        stringValue = "" + value;

				whParameter.setStringValue(stringValue);
				whParameter.setLongValue(value);

				// add the parameter to the list
				addWhParameter(whParameter);
			}
		}
		catch (SQLException sqlException)
		{
			// trace the error
			DetailTrace.SQLError(sqlException);

			// throw an KSY specific exception
			throw new KSYException();
		}
		catch (Exception e)
		{
			// trace the error
			DetailTrace.firstError(e);

			// throw an KSY specific exception
			throw new KSYException();
		}

		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT END OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.exit();
	}


	/**
	 *
	 * Set SQL statement parameters as Strings.
	 *
	 * @param		String	name
	 * @param		int		position
	 * @param		String	value
	 * @param		int		length
	 *
	 */
	public void setString(String name, int position, String value, int length)
	throws KSYException
	{
		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT BEGINNING OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.entry();

		try
		{
			if (detail) { sb.setLength(0); sb.append(SB_STMT).append(stmtName).append(SB_PARAM).append(position); sb.append(SB_NAME).append(name); sb.append(SB_COMMA).append(SB_STRING).append(length); sb.append(SB_VALUE).append(value); sb.append(SB_CLOSEBRACK); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }

			boolean isNull = AggTool.isNull(value);

			if (parameters)
			{
				if (isNull) prepStmt.setNull(position, Types.CHAR);
				else        prepStmt.setString(position, value);
			}
			else
			{
				// save all inputs; at execute time, build the sql with the parameters included
				// as literals.  Name parameters are not used; params are processed in order
				// according to position.
				WHParameter whParameter = new WHParameter(name, position);

				whParameter.setNullValue(isNull);
				whParameter.setParameterType(Types.CHAR);
				whParameter.setParameterLength(length);

				String stringValue = "";
				if (isNull) stringValue = "IS NULL";
				else
				{
					stringValue = "" + value;						// make a copy
					stringValue = replaceMany(stringValue, "'", " ");	// get rid of single quotes
					stringValue = replaceMany(stringValue, "?", " ");	// get rid of question marks
					stringValue = replaceMany(stringValue, "\"", " ");	// get rid of quotes

				}

				whParameter.setStringValue(stringValue);

				// add the parameter to the list
				addWhParameter(whParameter);
			}
		}
		catch (SQLException sqlException)
		{
			// trace the error
			DetailTrace.SQLError(sqlException);

			// throw an KSY specific exception
			throw new KSYException();
		}
		catch (Exception e)
		{
			// trace the error
			DetailTrace.firstError(e);

			// throw an KSY specific exception
			throw new KSYException();
		}

		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT END OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.exit();
	}




	/**
	 *
	 * Set SQL statement parameters as timestamps.
	 *
	 * @param		String	name
	 * @param		int		position
	 * @param		Timestamp		timestamp
	 *
	 */
	public void setTimestamp(String name, int position, Timestamp timestamp)
	throws KSYException
	{
		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT BEGINNING OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.entry();

		try
		{
			if (detail) { sb.setLength(0); sb.append(SB_STMT).append(stmtName).append(SB_PARAM).append(position); sb.append(SB_NAME).append(name); sb.append(SB_COMMA).append(SB_TIMESTAMP); sb.append(SB_VALUE).append(timestamp); sb.append(SB_CLOSEBRACK); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }

			boolean isNull = AggTool.isNull(timestamp);

			if (parameters)
			{
				if (isNull) prepStmt.setNull(position, Types.TIMESTAMP);
				else        prepStmt.setTimestamp(position, timestamp);
			}
			else // not parameters
			{
				// save all inputs; at execute time, build the sql with the parameters included
				// as literals.  Name parameters are not used; params are processed in order
				// according to position.
				WHParameter whParameter = new WHParameter(name, position);

				whParameter.setNullValue(isNull);
				whParameter.setParameterType(Types.TIMESTAMP);
				whParameter.setParameterLength(26);

				String stringValue = "";
				if (isNull) stringValue = "IS NULL";
				else        stringValue = ""+timestamp;

				whParameter.setStringValue(stringValue);
				whParameter.setTimestampValue(timestamp);

				// add the parameter to the list
				addWhParameter(whParameter);
			}
		}
		catch (SQLException sqlException)
		{
			// trace the error
			DetailTrace.SQLError(sqlException);

			// throw an KSY specific exception
			throw new KSYException();
		}
		catch (Exception e)
		{
			// trace the error
			DetailTrace.firstError(e);

			// throw an KSY specific exception
			throw new KSYException();
		}

		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT END OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.exit();
	}




	/**
	 *
	 * Set SQL statement parameters as BigDecimals.
	 *
	 * @param		String	name
	 * @param		int		position
	 * @param		BigDecimal		decimal
	 * @param		int		precision
	 * @param		int		scale
	 *
	 */
	public void setBigDecimal(String name, int position, BigDecimal decimal, int precision, int scale)
	throws KSYException
	{
		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT BEGINNING OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.entry();

		try
		{
			if (detail)
			{
				sb.setLength(0);
				sb.append(SB_STMT).append(stmtName).append(SB_PARAM).append(position);
				sb.append(SB_NAME).append(name);
				sb.append(SB_COMMA).append(SB_DECIMAL).append(precision).append(SB_DOT).append(scale);
				sb.append(SB_VALUE).append(decimal);
				sb.append(SB_CLOSEBRACK);
				sbString = sb.toString();
				DetailTrace.detail(sbString);
				WHPreparedStatement.prt(sbString);
			}

			boolean isNull = AggTool.isNull(decimal, precision, scale);

			if (parameters)
			{
				if (isNull) prepStmt.setNull(position, Types.DECIMAL);
				else        prepStmt.setBigDecimal(position, decimal);
			}
			else // not parameters
			{
				// save all inputs; at execute time, build the sql with the parameters included
				// as literals.  Name parameters are not used; params are processed in order
				// according to position.
				WHParameter whParameter = new WHParameter(name, position);

				whParameter.setNullValue(isNull);
				whParameter.setParameterType(Types.DECIMAL);
				whParameter.setParameterLength(20);

				String stringValue = "";
				if (isNull) stringValue = "IS NULL";
				else        stringValue = ""+decimal;

				whParameter.setStringValue(stringValue);
				whParameter.setDecimalValue(decimal);

				// add the parameter to the list
				addWhParameter(whParameter);
			}
		}
		catch (SQLException sqlException)
		{
			// trace the error
			DetailTrace.SQLError(sqlException);

			// throw an KSY specific exception
			throw new KSYException();
		}
		catch (Exception e)
		{
			// trace the error
			DetailTrace.firstError(e);

			// throw an KSY specific exception
			throw new KSYException();
		}

		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT END OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.exit();
	}



	/**
	 *
	 * Builds the SQL statement from the collected parameters and prepares it.
	 *
	 */
	public void buildSQL()
	throws KSYException
	{
		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT BEGINNING OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.entry();

		try
		{
			// original sql without any parameters bound yet
			sql = "" + templateSql;

			Connection wConn = whConnection.getWarehouseConnection();

			// always sort the paramaters by position
			if (whParameters == null) whParameters = new ArrayList();
			Collections.sort(whParameters, new Comparator() {
				public int compare(Object o1, Object o2) {
					int returnValue = 0;
					WHParameter whParameter1 = (WHParameter) o1;
					WHParameter whParameter2 = (WHParameter) o2;
					int parameterNumber1 = whParameter1.getParameterNumber();
					int parameterNumber2 = whParameter2.getParameterNumber();

					if (parameterNumber1 > parameterNumber2)           returnValue = 1;
					else if (parameterNumber1 < parameterNumber2)     returnValue = -1;
					else   	returnValue = 0;

					return returnValue;
				}} // sort method
			);

			// right-most index
			int totalParams = stringParams.size() - 1;
			int totalWhereParams = stringWhereParams.size() - 1;

			int firstWhere = totalParams - totalWhereParams;

			// special logic necessary if there are both where clause and other parameters
			if (totalWhereParams > 0 && firstWhere > 0)
			{
				// replace all of the parameter markers in the where clause with
				// their values
				for (int i = firstWhere; i < totalParams; i++)
				{
					WHParameter whParameter = (WHParameter) whParameters.get(i);
					int parameterType = whParameter.getParameterType();
					String sourcePiece = whParameter.getStringValue();

					if ((parameterType == Types.CHAR || parameterType == Types.TIMESTAMP) && !whParameter.isNullValue())
						sourcePiece = "'" + sourcePiece + "'";

					sql = replaceOnce(sql, "?", sourcePiece, firstWhere);
				}
				sql = sql.replaceAll("= IS NULL", "IS NULL"); // a null value: "COL" IS NULL

				// get a prepared statement
				prepStmt = wConn.prepareStatement(sql);

				// now use the refreshed WHParameters to bind the non-where questionmarks
				for (int i = 0; i < firstWhere; i++)
				{
					WHParameter whParameter = (WHParameter) whParameters.get(i);
					int parameterType = whParameter.getParameterType();
					boolean isNull = whParameter.isNullValue();
					int parameterNumber = whParameter.getParameterNumber();

					if (isNull) prepStmt.setNull(parameterNumber, parameterType);
					else if(parameterType == Types.CHAR)
					{
						String stringValue = whParameter.getStringValue();
						prepStmt.setString(parameterNumber, stringValue);
					}
					else if(parameterType == Types.INTEGER)
					{
						int intValue = whParameter.getIntValue();
						prepStmt.setInt(parameterNumber, intValue);
					}
					else if(parameterType == Types.BIGINT)
					{
						long longValue = whParameter.getLongValue();
						prepStmt.setLong(parameterNumber, longValue);
					}
					else if(parameterType == Types.TIMESTAMP)
					{
						Timestamp timestampValue = whParameter.getTimestampValue();
						prepStmt.setTimestamp(parameterNumber, timestampValue);
					}
					else if(parameterType == Types.DECIMAL)
					{
						BigDecimal decimalValue = whParameter.getDecimalValue();
						prepStmt.setBigDecimal(parameterNumber, decimalValue);
					}
				}
			}
			else // other side-case:  no WHERE clause parameters
			{
				// replace all of the parameter markers in the sql with
				// their values
				for (int i = 0; i < totalParams; i++)
				{
					WHParameter whParameter = (WHParameter) whParameters.get(i);
					int parameterType = whParameter.getParameterType();
					String sourcePiece = whParameter.getStringValue();

					if ((parameterType == Types.CHAR || parameterType == Types.TIMESTAMP) && !whParameter.isNullValue())
						sourcePiece = "'" + sourcePiece + "'";

					sql = replaceOnce(sql, "?", sourcePiece);
				}
				sql = sql.replaceAll("= IS NULL", "IS NULL"); // a null value: "COL" IS NULL

				// get a prepared statement
				prepStmt = wConn.prepareStatement(sql);
			}
		}
		catch (SQLException sqlException)
		{
			// trace the error
			DetailTrace.SQLError(sqlException);

			// throw an KSY specific exception
			throw new KSYException();
		}
		catch (Exception e)
		{
			// trace the error
			DetailTrace.firstError(e);

			// throw an KSY specific exception
			throw new KSYException();
		}

		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT END OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.exit();
	} // buildSQL method


	/**
	 *
	 * Executes the SQL statement and returns a result set.
	 *
	 * @return		WHResultSet		the result set
	 *
	 */

	public WHResultSet executeQuery()
	throws KSYException
	{
		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT BEGINNING OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.entry();

		ResultSet rs = null;
		WHResultSet whResultSet = null;

		try
		{
					// get the time the exec started; calculate difference from finish time in ms.
			long numExecsAllStmts = 0;
			long start = new java.util.Date().getTime();
			long elapsed = 0;

			// if not binding parameters, replace all markers with the SQL-formatted
			// parameter before execution
			if (!parameters)
			{
				buildSQL();
				if (detail) { sb.setLength(0); sb.append(SB_EXEC).append(stmtName).append(SB_SQL).append(sql); sb.append(SB_CLOSEBRACK); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }
			}

			if (detail) { sb.setLength(0); sb.append(SB_EXEC).append(stmtName).append(SB_SQL).append(sql); sb.append(SB_CLOSEBRACK); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }

			rs = this.prepStmt.executeQuery();
			whResultSet = new WHResultSet(rs);
			whResultSet.setStmt(this);
			this.setResultSet(whResultSet);

			elapsed = new java.util.Date().getTime() - start;
			numExecs++;
			totExecTime += elapsed;
			avgExecTime = totExecTime / numExecs;
			if (elapsed <= minExecTime) minExecTime = elapsed;
			if (elapsed >= maxExecTime) maxExecTime = elapsed;

			numExecsAllStmts = whConnection.getNumExecsAllStmts();numExecsAllStmts++; whConnection.setNumExecsAllStmts(numExecsAllStmts);

			// if not binding parameters, close the prepared statement after execution
			// NB: if there's a ResultSet, then the prep. stmt. must be left open until
			// all rows are processed.
			if (!parameters && this.resultSet == null)
			{
				this.prepStmt.close();
			}

			// clear out the params
			whParameters = null;

			if (detail) { sb.setLength(0); sb.append(SB_ENDED).append(stmtName).append(SB_ELAPSED).append(elapsed); sb.append(SB_CLOSEBRACK); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }

			// record where the last execution came from
			this.setLastExecAt(AggTool.getCompressedStackTrace(2,1));

		}
		catch(SQLException e)
		{
			DetailTrace.detail("SQL IN ERROR : " + this.printCompact());
			DetailTrace.SQLError(e);
			throw new KSYException();
		}
		catch (Exception e)
		{
			DetailTrace.detail("SQL IN ERROR : " + this.printCompact());
			DetailTrace.firstError(e);
			throw new KSYException();
		}

		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT END OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.exit();

		return whResultSet;

	} // executeQuery




	/**
	 *
	 * Executes the SQL statement.
	 *
	 * @return		long		the number of rows affected
	 *
	 */
	public long executeUpdate()
	throws KSYException
	{
		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT BEGINNING OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.entry();

		long numRows = 0;

		try
		{
			long start = 0l;
			long elapsed = 0l;
			long numExecsAllStmts;
			start = new java.util.Date().getTime();
			if (detail) { sb.setLength(0); sb.append(SB_EXEC).append(stmtName).append(SB_SQL).append(sql); sb.append(SB_CLOSEBRACK); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }

			// if not binding parameters, replace all markers with the SQL-formatted
			// parameter before execution
			if (!parameters)
			{
				buildSQL();
				if (detail) { sb.setLength(0); sb.append(SB_EXEC).append(stmtName).append(SB_SQL).append(sql); sb.append(SB_CLOSEBRACK); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }
			}

			numRows = this.prepStmt.executeUpdate();
			elapsed = new java.util.Date().getTime() - start;
			numExecs++;
			totExecTime += elapsed;
			avgExecTime = totExecTime / numExecs;
			if (elapsed <= minExecTime) minExecTime = elapsed;
			if (elapsed >= maxExecTime) maxExecTime = elapsed;
			numExecsAllStmts = whConnection.getNumExecsAllStmts();
			numExecsAllStmts++;
			whConnection.setNumExecsAllStmts(numExecsAllStmts);

			// clear out the params
			whParameters = null;

			if (detail) { sb.setLength(0); sb.append(SB_ENDED).append(stmtName).append(SB_ELAPSED).append(elapsed); sb.append(SB_AFFECTED).append(numRows); sb.append(SB_CLOSEBRACK); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }

			// record where the last execution came from
			this.setLastExecAt(AggTool.getCompressedStackTrace(2,1));
		}
		catch (SQLException sqlException)
		{
			// if detail is on, print info about this exception
			if (detail) DetailTrace.detail("SQLException from execute, ignoreError : " + ignoreError);

			boolean ignore = false;

			// if this statement was declared to ignore SQLExceptions, eat this one
			if (ignoreError)
			{
				if (detail) DetailTrace.detail("IGNORED: " + sqlException.getMessage());
			}
			else // not ignoring all errors, drill into this error code and decide whether or not to ignore it
			{
				// see if this particular error is one of the ones we're instructed to ignore
				if (ignoreCodes != null && ignoreCodes.length > 0)
				{
					// the error code as a string
					String errorCode = "" + sqlException.getErrorCode();
					String errorMessage = sqlException.getMessage();

					if (detail) DetailTrace.detail("Error Code: (" + errorCode + ") Error Message: (" + errorMessage + ")");

					for (int i = 0; i < ignoreCodes.length; i++)
					{
						String ignoreCode = ignoreCodes[i];

						if (ignoreCode != null)
						{
							if (detail) DetailTrace.detail("Ignore Code: (" + ignoreCode + ")");

							if (errorCode.equals(ignoreCode) || errorCode.equals("-" + ignoreCode)) { ignore = true;
								if (detail) DetailTrace.detail("Error Number: (" + ignoreCode + ") ignored");
							}
						} // if ignoreCode not null
					} // loop thru ignoreCodes
				} // if ignoreCodes not null

				// if this error wasn't chosen to be ignored, then throw the exception
				if (!ignore)
				{
					// trace the error
					DetailTrace.detail("SQL IN ERROR : " + this.printCompact());
					DetailTrace.SQLError(sqlException);

					// throw an KSY specific exception
					throw new KSYException();
				}

			} // else, not ignoreError
		}
		catch (Exception e)
		{
			DetailTrace.detail("SQL IN ERROR : " + this.printCompact());
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		finally
		{
			// if not binding parameters, close the prepared statement after execution, also after an error
			if (!parameters && prepStmt != null) try { prepStmt.close(); } catch (SQLException closeException) { }
		}

		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT END OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.exit();

		return numRows;

	} // executeUpdate



	/**
	 *
	 * Executes the SQL statement synchronously.  Forces one
	 * thread at a time to enter.
	 *
	 * @param		boolean		synchronous
	 *
	 * @return		long		the number of rows affected
	 *
	 */
	public synchronized long executeUpdate(boolean synchronous)
	throws KSYException
	{
		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT BEGINNING OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.entry();

		long numRows = 0;

		try
		{
			long start = 0l;
			long elapsed = 0l;
			long numExecsAllStmts;
			start = new java.util.Date().getTime();
			if (detail) { sb.setLength(0); sb.append(SB_EXEC_SYNC).append(stmtName).append(SB_SQL).append(sql); sb.append(SB_CLOSEBRACK); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }

			// if not binding parameters, replace all markers with the SQL-formatted
			// parameter before execution
			if (!parameters)
			{
				buildSQL();
			}

			numRows = this.prepStmt.executeUpdate();

			elapsed = new java.util.Date().getTime() - start;
			numExecs++;
			totExecTime += elapsed;
			avgExecTime = totExecTime / numExecs;
			if (elapsed <= minExecTime) minExecTime = elapsed;
			if (elapsed >= maxExecTime) maxExecTime = elapsed;
			numExecsAllStmts = whConnection.getNumExecsAllStmts();
			numExecsAllStmts++;
			whConnection.setNumExecsAllStmts(numExecsAllStmts);

			// clear out the params
			whParameters = null;

			if (detail) { sb.setLength(0); sb.append(SB_ENDED).append(stmtName).append(SB_ELAPSED).append(elapsed); sb.append(SB_AFFECTED).append(numRows); sb.append(SB_CLOSEBRACK); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }

			// record where the last execution came from
			this.setLastExecAt(AggTool.getCompressedStackTrace(2,1));
		}
		catch (SQLException sqlException)
		{
			// if detail is on, print info about this exception
			if (detail) DetailTrace.detail("SQLException from execute, ignoreError : " + ignoreError);

			boolean ignore = false;

			// if this statement was declared to ignore SQLExceptions, eat this one
			if (ignoreError)
			{
				if (detail) DetailTrace.detail("IGNORED: " + sqlException.getMessage());
			}
			else // not ignoring all errors, drill into this error code and decide whether or not to ignore it
			{
				// see if this particular error is one of the ones we're instructed to ignore
				if (ignoreCodes != null && ignoreCodes.length > 0)
				{
					// the error code as a string
					String errorCode = "" + sqlException.getErrorCode();
					String errorMessage = sqlException.getMessage();

					if (detail) DetailTrace.detail("Error Code: (" + errorCode + ") Error Message: (" + errorMessage + ")");

					for (int i = 0; i < ignoreCodes.length; i++)
					{
						String ignoreCode = ignoreCodes[i];

						if (ignoreCode != null)
						{
							if (detail) DetailTrace.detail("Ignore Code: (" + ignoreCode + ")");

							if (errorCode.equals(ignoreCode) || errorCode.equals("-" + ignoreCode)) { ignore = true;
							if (detail) DetailTrace.detail("Error Number: (" + ignoreCode + ") ignored");
						}
					}
				} // loop thru ignoreCodes
			} // if ignoreCodes not null

			// if this error wasn't chosen to be ignored, then throw the exception
			if (!ignore)
			{
				// trace the error
				DetailTrace.detail("SQL IN ERROR : " + this.printCompact());
				DetailTrace.SQLError(sqlException);

				// throw an KSY specific exception
				throw new KSYException();
			}

		} // else, not ignoreError
	}
	catch (Exception e)
	{
		DetailTrace.detail("SQL IN ERROR : " + this.printCompact());
		DetailTrace.firstError(e);
		throw new KSYException();
	}
	finally
	{
		// if not binding parameters, close the prepared statement after execution, also after an error
		if (!parameters && prepStmt != null) try { prepStmt.close(); } catch (SQLException closeException) { }
	}

		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT END OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.exit();

		return numRows;
	} // executeUpdate


	/**
	 *
	 * Closes this prepared statement.
	 *
	 */
	public void close()
	throws KSYException
	{
		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT BEGINNING OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.entry();

		try
		{
			if (prepStmt == null) return;
			prepStmt.close();
			this.state = "closed";
			prepStmt = null;
			this.setClosedAt(AggTool.getCompressedStackTrace(2,1));

			if (detail) { sb.setLength(0); sb.append(SB_STMT).append(stmtName).append(SB_CLOSED); sbString = sb.toString(); DetailTrace.detail(sbString); WHPreparedStatement.prt(sbString); }
		}
		catch (SQLException sqlException)
		{
			// trace the error
			DetailTrace.SQLError(sqlException);

			// throw an KSY specific exception
			throw new KSYException();
		}
		catch (Exception e)
		{
			// trace the error
			DetailTrace.firstError(e);

			// throw an KSY specific exception
			throw new KSYException();
		}

		//--------------------------------------------------------------------
		// KEEP TRACE CODE AT END OF ROUTINE !
		//--------------------------------------------------------------------
		if (flow) DetailTrace.exit();

	}


	private String replaceOnce(String sourceString, String patternToReplace, String replacement)
	{
		String outputString = null;

		// look for the first occurrence of the pattern
		int offset = sourceString.indexOf(patternToReplace);

		// if no occurrence found, then return the original string
		if (offset == -1) return sourceString;

		int patternLength = patternToReplace.length();

		char [] sourceStringChars = sourceString.toCharArray();

		StringBuffer stringBuffer = new StringBuffer();

		// carve everything up to the start of the pattern
		// then, copy the previous string, the replacement pattern.
		// then, copy the rest of the string, after the pattern
		int beginIndex = 0;
		int endIndex = offset;

		stringBuffer.append(sourceStringChars, beginIndex, endIndex - beginIndex);
		stringBuffer.append(replacement);

		beginIndex = endIndex + patternLength;
		endIndex = sourceStringChars.length;

		stringBuffer.append(sourceStringChars, beginIndex, endIndex - beginIndex);

		// all done, return the fixed string
		outputString = stringBuffer.toString();

		return outputString;

	}

	private String replaceOnce(String sourceString, String patternToReplace, String replacement, int howMany)
	{
		String outputString = null;

		int offset = 0;

		// look for the first occurrence of the pattern after the offset specified,
		// then add 1 to find the next one, until the howMany count has been satisfied.
		for (int i = 1; i <= howMany; i++)
		{
			offset = sourceString.indexOf(patternToReplace, offset) + 1;
		}

		// start looking past here
		offset = sourceString.indexOf(patternToReplace, offset);

		// if no occurrence found, then return the original string
		if (offset == -1) return sourceString;

		int patternLength = patternToReplace.length();

		char [] sourceStringChars = sourceString.toCharArray();

		StringBuffer stringBuffer = new StringBuffer();

		// carve everything up to the start of the pattern
		// then, copy the previous string, the replacement pattern.
		// then, copy the rest of the string, after the pattern
		int beginIndex = 0;
		int endIndex = offset;

		stringBuffer.append(sourceStringChars, beginIndex, endIndex - beginIndex);
		stringBuffer.append(replacement);

		beginIndex = endIndex + patternLength;
		endIndex = sourceStringChars.length;

		stringBuffer.append(sourceStringChars, beginIndex, endIndex - beginIndex);

		// all done, return the fixed string
		outputString = stringBuffer.toString();

		return outputString;

	}


	private String replaceMany(String sourceString, String patternToReplace, String replacement)
	{
		String outputString = null;

		// look for the first occurrence of the pattern
		int offset = sourceString.indexOf(patternToReplace);

		// if no occurrence found, then return the original string
		if (offset == -1) return sourceString;

		int patternLength = patternToReplace.length();

		char [] sourceStringChars = sourceString.toCharArray();

		StringBuffer stringBuffer = new StringBuffer();

		// carve everything up to the start of the pattern
		// then, copy the previous string, the replacement pattern.
		// then, copy the rest of the string, after the pattern; if the next offset
		// indicator is not -1, then loop again.
		int beginIndex = 0;
		int endIndex = 0;

		while (offset != -1)
		{
			endIndex = offset;

			stringBuffer.append(sourceStringChars, beginIndex, endIndex - beginIndex);
			stringBuffer.append(replacement);

			beginIndex = endIndex + patternLength;

			// look for the next occurrence of this pattern
			offset = sourceString.indexOf(patternToReplace, beginIndex);

		}

		endIndex = sourceStringChars.length;

		stringBuffer.append(sourceStringChars, beginIndex, endIndex - beginIndex);

		// all done, return the fixed string
		outputString = stringBuffer.toString();

		return outputString;

	}


	public static void prt(String x) {	AggTool.prtIt("WHPreparedStatement",x); }

	public String printCompact() {
		sb.setLength(0);
		sb.append("\n  statement name     : " + stmtName);
		sb.append("\n  SQL                : " + sql);
		sb.append("\n  template SQL       : " + templateSql);

		if (stringParams != null)
		{
			for (int i = 1; i < stringParams.size(); i++)
			{
				sb.append("\n  parameter #" + i + " : (" + stringParams.get(i) + ")");
			}

		}

		return sb.toString();
	}

	public String print()
	{
		sb.setLength(0);
		sb.append("\n  statement name     : " + stmtName);
		sb.append("\n  SQL                : " + sql);
		sb.append("\n  template SQL       : " + templateSql);
		sb.append("\n  prepared at        : " + preparedAt);
		sb.append("\n  closed at          : " + closedAt);
		sb.append("\n  last exec at       : " + lastExecAt);
		sb.append("\n  state              : " + state);
		sb.append("\n  parameters         : " + parameters);
		sb.append("\n  number of execs    : " + numExecs);
		sb.append("\n  min exec time (ms) : " + minExecTime);
		sb.append("\n  max exec time (ms) : " + maxExecTime);
		sb.append("\n  avg exec time (ms) : " + avgExecTime);
		sb.append("\n  tot exec time (ms) : " + totExecTime);

		if (resultSet != null)
		{ sb.append("\n\n  resultSet    : " + resultSet.print()); }
		else { sb.append("\n\n  resultSet    : NULL"); }

		return sb.toString();
	}

}
