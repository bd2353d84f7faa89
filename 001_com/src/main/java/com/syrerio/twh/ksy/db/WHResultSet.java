/*
 * Wraps a JDBC ResultSet so callers read typed column values by index and can trace each value.
 * When detail tracing is on, a trace line is built from several parts: the statement name, or the
 * function name if no statement is set, then the row counter, the column name, a one-letter type
 * tag and the value. The trace flags are read from DetailTrace at level 4 when an instance is
 * constructed. next() closes the underlying set when it returns false, so a caller's read loop
 * releases it on exit. Each SQLException or other exception is reported through DetailTrace and
 * rethrown as a new KSYException.
 */
package com.syrerio.twh.ksy.db;

import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class WHResultSet {
	// trace settings
	private static final int dtLevel = 4;
	/**
	 * These flags are static but are assigned through this in the constructor, so every instance
	 * uses the setting of the most recently constructed one.
	 */
	private static boolean detail = false;
	private static boolean flow = false;
	private static String nl = Enable.NEWLINE;
	
	/**
	 * close() sets this to null, so an instance serves one pass over its rows.
	 */
	private ResultSet resultSet;
	private WHPreparedStatement stmt;
	private String funcName;
	/**
	 * Counts calls to next(), so the first row is traced as row 1. The final call that returns
	 * false is also counted: after a pass over 3 rows, print() shows 4.
	 */
	private long rowNum;
	private String state;
	/**
	 * Rows with a counter below this are also echoed through prt(), so rows 1 to 29 are printed.
	 * DetailTrace.detail receives every row.
	 */
	final private static int MAXROWS = 30;
	
	/**
	 * One buffer per instance, reset with setLength(0) at the start of each traced call and reused
	 * for every line.
	 */
	final private StringBuffer sb = new StringBuffer(1024);
	/**
	 * Holds the last trace line built, for example "Stmt: (S1) Row: (3) Column: (AMT,d) Value:
	 * (12.50)".
	 */
	private String sbString = new String(sb);
	
	final private String SB_STMT  = "Stmt: (";
	final private String SB_ROW   = ") Row: (";
	final private String SB_COLUMN = ") Column: (";
	final private String SB_VALUE  = ") Value: (";
	final private String SB_COMMA = ",";
	final private String SB_DOT    = ".";
	final private String SB_DECIMAL  = "d";
	final private String SB_INTEGER  = "i";
	final private String SB_LONG = "l";
	final private String SB_STRING = "s";
	final private String SB_TIMESTAMP = "t";
	final private String SB_NULL = ") Null: (";
	final private String SB_FUNC   = "Func: (";
	final private String SB_CLOSEBRACK = ")";
	
	final private String SB_RESSTMT = "ResultSet for Stmt: (";
	final private String SB_RESFUNC = "ResultSet for Func: (";
	final private String SB_CLOSED  = ") is closed";
	
	// ---------------------------------------------------------------
	// constructor(s)
	// ---------------------------------------------------------------
	public WHResultSet(ResultSet resultSet){
		this.resultSet = resultSet;
		this.rowNum = 0;
		this.state = "open";
		// Assigns the shared static flags; see the field comment above.
		this.detail = DetailTrace.isDetail(dtLevel);
		this.flow = DetailTrace.isFlow(dtLevel);
	}
	
	public void setStmt(WHPreparedStatement stmt){
		this.stmt = stmt;
	}
	
	public void setFuncName(String name){
		this.funcName = name;
	}
	// ---------------------------------------------------------------
	public static void prt(String s){
		// Static, so it can be called without an instance; output is tagged with the class name.
		AggTool.prtIt("WHResultSet", s);
	}
	
	
	// ---------------------------------------------------------------
	// next()
	//
	// Move the cursor to the next row.
	// ---------------------------------------------------------------
	public boolean next()
	throws KSYException
	{
		if (flow){ DetailTrace.entry(); }
		boolean next = false;
		
		try {
			next = resultSet.next(); 
			// Closing here on exhaustion means callers that loop until false need not call close()
			// themselves.
			if (!next && resultSet != null){
			  this.close();
			}
			rowNum++; // only matters if next is true
		}
		
	    catch (SQLException e){ DetailTrace.SQLError(e); throw new KSYException(); }
		catch (Exception e){ DetailTrace.firstError(e); throw new KSYException(); }
		
		if (flow){ DetailTrace.exit(); }
		return next;
	} // next()
	// ---------------------------------------------------------------
	
	
	// ---------------------------------------------------------------
	// getInt()
	//
	// Get the integer value of the specified column in the result set.
	// ---------------------------------------------------------------
	public int getInt(String columnName, int columnIndex)
	throws KSYException
	{
		if (flow){ DetailTrace.entry(); }
		int value = 0;

		try {
			// The value is read by index only; columnName is used just for the trace. JDBC returns
			// 0 for SQL NULL, so use wasNull() to tell the two apart.
			value = resultSet.getInt(columnIndex); 
			if (detail){
				sb.setLength(0);
				// The statement label takes precedence: the function name appears only when
				// setStmt was never called, or was called with null.
				if (stmt != null){
				  sb.append(SB_STMT).append(stmt.getStmtName());
				} else {
				  sb.append(SB_FUNC).append(funcName);
				}
				sb.append(SB_ROW).append(rowNum);
				sb.append(SB_COLUMN).append(columnName);
				sb.append(SB_COMMA).append(SB_INTEGER);
				sb.append(SB_VALUE).append(value);
				sb.append(SB_CLOSEBRACK);
				sbString = sb.toString();
				
				DetailTrace.detail(sbString);
				// rowNum was raised by next(), so this limits the echo to the first rows read; the
				// detail trace above is unconditional.
				if (rowNum < MAXROWS){
					prt(sbString);
				}
			}
		}
		
	    catch (SQLException e){ DetailTrace.SQLError(e); throw new KSYException(); }
		catch (Exception e){ DetailTrace.firstError(e); throw new KSYException(); }

		
		if (flow){ DetailTrace.exit(); }
		return value; 
	} // getInt()
	// ---------------------------------------------------------------
	
	
	// ---------------------------------------------------------------
	// getLong()
	//
	// Get the long value of the specified column in the result set.
	// ---------------------------------------------------------------
	public long getLong(String columnName, int columnIndex)
	throws KSYException
	{
		if (flow){ DetailTrace.entry(); }
		long value = 0;

		try {
			// As with getInt, SQL NULL comes back as 0.
			value = resultSet.getLong(columnIndex); 
			if (detail){
				sb.setLength(0);
				if (stmt != null){
				  sb.append(SB_STMT).append(stmt.getStmtName());
				} else {
				  sb.append(SB_FUNC).append(funcName);
				}
				sb.append(SB_ROW).append(rowNum);
				sb.append(SB_COLUMN).append(columnName);
				sb.append(SB_COMMA).append(SB_LONG);
				sb.append(SB_VALUE).append(value);
				sb.append(SB_CLOSEBRACK);
				sbString = sb.toString();
				
				DetailTrace.detail(sbString);
				if (rowNum < MAXROWS){
					prt(sbString);
				}
			}
		}
		
	    catch (SQLException e){ DetailTrace.SQLError(e); throw new KSYException(); }
		catch (Exception e){ DetailTrace.firstError(e); throw new KSYException(); }

		if (flow){ DetailTrace.exit(); }
		return value; 
	} // getLong()
	// ---------------------------------------------------------------
	

	
	// ---------------------------------------------------------------
	// getString()
	//
	// Get the string value of the specified column in the result set.
	// ---------------------------------------------------------------
	public String getString(String columnName, int columnIndex)
	throws KSYException
	{
		if (flow){ DetailTrace.entry(); }
		String value = null;

		try {
			value = resultSet.getString(columnIndex); 
			// SQL NULL is turned into an empty string here, so callers never get null from this
			// method and must call wasNull() to spot a NULL.
			if (value == null){
			  value = "";
			}
			if (detail){
				sb.setLength(0);
				if (stmt != null){
				  sb.append(SB_STMT).append(stmt.getStmtName());
				} else {
				  sb.append(SB_FUNC).append(funcName);
				}
				sb.append(SB_ROW).append(rowNum);
				sb.append(SB_COLUMN).append(columnName);
				sb.append(SB_COMMA).append(SB_STRING);
				sb.append(SB_VALUE).append(value);
				sb.append(SB_CLOSEBRACK);
				sbString = sb.toString();
				
				DetailTrace.detail(sbString);
				if (rowNum < MAXROWS){
					prt(sbString);
				}
			}
		}
		
	    catch (SQLException e){ DetailTrace.SQLError(e); throw new KSYException(); }
		catch (Exception e){ DetailTrace.firstError(e); throw new KSYException(); }
		
		if (flow){ DetailTrace.exit(); }
		return value; 
	} // getString()
	// ---------------------------------------------------------------
	
	
	// ---------------------------------------------------------------
	// getTimestamp()
	//
	// Get the timestamp value of the specified column in the result set.
	// ---------------------------------------------------------------
	public Timestamp getTimestamp(String columnName, int columnIndex)
	throws KSYException
	{
		if (flow){ DetailTrace.entry(); }
		Timestamp value = null;

		try {
			// Unlike getString, SQL NULL stays null here, and the trace shows it as "null".
			value = resultSet.getTimestamp(columnIndex); 
			if (detail){
				sb.setLength(0);
				if (stmt != null){
				  sb.append(SB_STMT).append(stmt.getStmtName());
				} else {
				  sb.append(SB_FUNC).append(funcName);
				}
				sb.append(SB_ROW).append(rowNum);
				sb.append(SB_COLUMN).append(columnName);
				sb.append(SB_COMMA).append(SB_TIMESTAMP);
				sb.append(SB_VALUE).append(value);
				sb.append(SB_CLOSEBRACK);
				sbString = sb.toString();
				
				DetailTrace.detail(sbString);
				if (rowNum < MAXROWS){
					prt(sbString);
				}
			}
		}
		
	    catch (SQLException e){ DetailTrace.SQLError(e); throw new KSYException(); }
		catch (Exception e){ DetailTrace.firstError(e); throw new KSYException(); }

		if (flow){ DetailTrace.exit(); }
		return value; 
	} // getTimestamp()
	// ---------------------------------------------------------------
	
	
	// ---------------------------------------------------------------
	// getBigDecimal()
	//
	// Get the BigDecimal value of the specified column in the result set.
	// ---------------------------------------------------------------
	public BigDecimal getBigDecimal(String columnName, int columnIndex)
	throws KSYException
	{
		if (flow){ DetailTrace.entry(); }
		BigDecimal value = null;

		try {
			// SQL NULL stays null here as well.
			value = resultSet.getBigDecimal(columnIndex); 
			if (detail){
				sb.setLength(0);
				if (stmt != null){
				  sb.append(SB_STMT).append(stmt.getStmtName());
				} else {
				  sb.append(SB_FUNC).append(funcName);
				}
				sb.append(SB_ROW).append(rowNum);
				sb.append(SB_COLUMN).append(columnName);
				sb.append(SB_COMMA).append(SB_DECIMAL);
				sb.append(SB_VALUE).append(value);
				sb.append(SB_CLOSEBRACK);
				sbString = sb.toString();
				
				DetailTrace.detail(sbString);
				if (rowNum < MAXROWS){
					prt(sbString);
				}
			}
		}
		
	    catch (SQLException e){ DetailTrace.SQLError(e); throw new KSYException(); }
		catch (Exception e){ DetailTrace.firstError(e); throw new KSYException(); }

		if (flow){ DetailTrace.exit(); }
		return value; 
	} // getBigDecimal()
	// ---------------------------------------------------------------
	
	
	// ---------------------------------------------------------------
	// wasNull()
	//
	// Report whether the last column read in the result set was SQL NULL.
	// ---------------------------------------------------------------
	public boolean wasNull(String columnName, int columnIndex)
	throws KSYException
	{
		if (flow){ DetailTrace.entry(); }
		boolean wasNull = false;
		
		try {
			// JDBC wasNull reports on the last getter called on the set, so call it right after
			// the getter for that column. The name and index arguments only label the trace.
			wasNull = resultSet.wasNull(); 
			if (detail){
				sb.setLength(0);
				if (stmt != null){
				  sb.append(SB_STMT).append(stmt.getStmtName());
				} else {
				  sb.append(SB_FUNC).append(funcName);
				}
				sb.append(SB_ROW).append(rowNum);
				sb.append(SB_COLUMN).append(columnName);
				sb.append(SB_NULL).append(wasNull);
				sb.append(SB_CLOSEBRACK);
				sbString = sb.toString();
				
				DetailTrace.detail(sbString);
				if (rowNum < MAXROWS){
					prt(sbString);
				}
			}
		}
		
	    catch (SQLException e){ DetailTrace.SQLError(e); throw new KSYException(); }
		catch (Exception e){ DetailTrace.firstError(e); throw new KSYException(); }

		if (flow){ DetailTrace.exit(); }
		return wasNull; 
	} // wasNull()
	// ---------------------------------------------------------------
	
	
	// ---------------------------------------------------------------
	// close()
	//
	// Close the result set.
	// ---------------------------------------------------------------
	public void close()
	throws KSYException
	{
		if (flow){ DetailTrace.entry(); }
		
		try {
			// The state and the null reference are set only after the driver close succeeds; if it
			// throws, both stay unchanged.
			resultSet.close(); 
			state = "closed";
			resultSet = null;
			
			if (detail){
				sb.setLength(0);
				if (stmt != null){
				  sb.append(SB_RESSTMT).append(stmt.getStmtName());
				} else {
				  sb.append(SB_RESFUNC).append(funcName);
				}
				sb.append(SB_CLOSED);
				sbString = sb.toString();
				DetailTrace.detail(sbString);
				// The close message is printed whenever detail is on, without the MAXROWS limit
				// applied to column values.
				prt(sbString);
			}
		}
		
	    catch (SQLException e){ DetailTrace.SQLError(e); throw new KSYException(); }
		catch (Exception e){ DetailTrace.firstError(e); throw new KSYException(); }

		if (flow){ DetailTrace.exit(); }
		
	} // close()
	// ---------------------------------------------------------------
	
	// ---------------------------------------------------------------
	// print()
	// ---------------------------------------------------------------
	public String print(){
		// A local buffer, separate from the field sb, so printing does not overwrite a trace line
		// being built.
		StringBuffer sb = new StringBuffer();
		sb.append("\n  rowNum : " + rowNum);
		sb.append("\n  state  : " + state);
		return sb.toString();
	} // print()
	// ---------------------------------------------------------------

} // class WHResultSet
