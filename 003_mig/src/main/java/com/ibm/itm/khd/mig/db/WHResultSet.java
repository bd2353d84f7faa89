/*
 * Wraps a JDBC ResultSet so that row movement, column reads and closing are traced through
 * DetailTrace, and so that failures reach callers as KHDException.
 * WHPreparedStatement.executeQuery creates one and links itself through setStmt; other callers can
 * label it with setFuncName instead, and traces name the statement when one is set. Callers loop
 * on next, which counts rows and closes the result once rows run out. They read columns by index
 * with the typed getters and call wasNull right after a read to detect SQL NULL.
 */
package com.ibm.itm.khd.mig.db;

import com.ibm.itm.khd.mig.Enable;
import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class WHResultSet {

    /**
     * The JDBC result that every method delegates to; the constructor supplies it.
     */
    private ResultSet resultSet;

    /**
     * Count of next calls, including the final call that finds no row; it labels traces and limits
     * console output.
     */
    private long rowNum;
    private WHPreparedStatement stmt;
    private String funcName; //used in trace output when there is no stmt
    /**
     * "open" from construction and "closed" after close; print reports it.
     */
    private String state;
    private static final int MAXROWS = 30;

    // tracing items
    private final StringBuffer sb = new StringBuffer(1024); 
    /**
     * Scratch buffer and its last rendered text; each trace message clears sb before building, so
     * messages never run together.
     */
    private String sbString       = new String(sb);
    private final String SB_STMT  = "Stmt: (";
    private final String SB_ROW   = ") Row: (";
    private final String SB_COLUMN= ") Column: (";
    private final String SB_VALUE = ") Value: (";
    private final String SB_COMMA = ",";
    private final String SB_DOT   = ".";
    private final String SB_DECIMAL = "d";
    private final String SB_INTEGER = "i";
    private final String SB_LONG = "l";
    private final String SB_STRING = "s";
    private final String SB_TIMESTAMP = "t";
    /**
     * Prefix for the wasNull trace, which prints true or false where the other traces print a
     * value.
     */
    private final String SB_NULL = ") Null: (";
    private final String SB_FUNC = "Func: (";
    private final String SB_CLOSEBRACK = ")";
    private final String SB_RESSTMT  = "ResultSet for Stmt: (";
    private final String SB_RESFUNC  = "ResultSet for Func: (";
    private final String SB_CLOSED   = ") is closed";

    /**
     * Trace level for DetailTrace, so result-set tracing is controlled apart from the statement
     * wrapper's level 3.
     */
    private static final int dtLevel = 4;
    /**
     * Static, and refreshed by every constructor call, so all instances follow the trace settings
     * in force when the newest one was built.
     */
    private static boolean detail = false;
    private static boolean flow   = false;
    private static String nl = Enable.NEWLINE;


    /**
     * rowNum starts at 0, meaning no row has been fetched yet.
     */
    public WHResultSet(ResultSet resultSet) {
        this.resultSet = resultSet;
        this.rowNum = 0;
        this.state = "open";
        detail = DetailTrace.isDetail(dtLevel);
        flow   = DetailTrace.isFlow(dtLevel);
    }

    public void setStmt(WHPreparedStatement stmt) {
        this.stmt = stmt;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public static void prt(String s) { MigTool.prtIt("WHResultSet",s); }

    /**
     * Advances the cursor. When the driver reports no more rows, it closes the result set itself,
     * so a loop that runs until false needs no separate close. rowNum rises on every call: with
     * two rows the calls return true at row 1, true at row 2, then false with rowNum at 3.
     */
    public boolean next() throws KHDException {
        if (flow) DetailTrace.entry();
        int value = 0;
        boolean value_rc = false;
        try {
            value_rc = this.resultSet.next();
            if (value_rc == false && this.resultSet != null) {
                this.close();
            }
            rowNum++; 
        } catch(SQLException sqle) {
            DetailTrace.SQLError(sqle);
            throw new KHDException(); 
        } catch(Exception e) {
            DetailTrace.firstError(e);
            throw new KHDException(); 
        }
        if (flow) DetailTrace.exit();
        return value_rc; 
    }

    /**
     * Reads the 1-based column columnIndex as an int; under JDBC an SQL NULL comes back as 0, so
     * use wasNull to tell them apart. columnName only labels the trace. Every read goes to
     * DetailTrace.detail, but console output through prt happens only while rowNum is below 30,
     * that is, for rows 1 to 29.
     */
    public int getInt(String columnName, int columnIndex) throws KHDException {
        if (flow) DetailTrace.entry();
        int value = 0;
        try {
            value = this.resultSet.getInt(columnIndex);
            if (detail) {
                sb.setLength(0); 
                if (stmt != null)  
                    sb.append(SB_STMT).append(this.stmt.getStmtName()); 
                else 
                    sb.append(SB_FUNC).append(this.funcName); 
                sb.append(SB_ROW).append(this.rowNum);
                sb.append(SB_COLUMN).append(columnName);
                sb.append(SB_COMMA).append(SB_INTEGER); 
                sb.append(SB_VALUE).append(value);
                sb.append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString);
                if (rowNum < 30) prt(sbString);
            }
        } catch(SQLException sqle) {
            DetailTrace.SQLError(sqle);
            throw new KHDException(); 
        } catch(Exception e) {
            DetailTrace.firstError(e);
            throw new KHDException(); 
        }
        if (flow) DetailTrace.exit();
        return value; 
    }

    /**
     * Same pattern as getInt for long columns; an SQL NULL reads as 0.
     */
    public long getLong(String columnName, int columnIndex) throws KHDException {
        if (flow) DetailTrace.entry();
        long value = 0;
        try {
            value = this.resultSet.getLong(columnIndex);
            if (detail) {
                sb.setLength(0); 
                if (stmt != null)  
                    sb.append(SB_STMT).append(this.stmt.getStmtName()); 
                else
                    sb.append(SB_FUNC).append(this.funcName); 
                sb.append(SB_ROW).append(this.rowNum);
                sb.append(SB_COLUMN).append(columnName);
                sb.append(SB_COMMA).append(SB_LONG); 
                sb.append(SB_VALUE).append(value);
                sb.append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString);
                if (rowNum < 30) prt(sbString);
            }
        } catch(SQLException sqle) {
            DetailTrace.SQLError(sqle);
            throw new KHDException(); 
        } catch(Exception e) {
            DetailTrace.firstError(e);
            throw new KHDException(); 
        }
        if (flow) DetailTrace.exit();
        return value; 
    }

    /**
     * SQL NULL is replaced by an empty string, so this never returns null; call wasNull straight
     * after to tell NULL apart from an empty value.
     */
    public String getString(String columnName, int columnIndex) throws KHDException {
        if (flow) DetailTrace.entry();
        String value = null;
        try {
            value = this.resultSet.getString(columnIndex);
            if (value == null)  
                value = ""; //re-set to blank if null
            if (detail) {
                sb.setLength(0); 
                if (stmt != null)  
                    sb.append(SB_STMT).append(this.stmt.getStmtName()); 
                else 
                    sb.append(SB_FUNC).append(this.funcName); 
                sb.append(SB_ROW).append(this.rowNum);
                sb.append(SB_COLUMN).append(columnName);
                sb.append(SB_COMMA).append(SB_STRING); 
                sb.append(SB_VALUE).append(value);
                sb.append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString);
                if (rowNum < 30) prt(sbString);
            }
        } catch(SQLException sqle) {
            DetailTrace.SQLError(sqle);
            throw new KHDException(); 
        } catch(Exception e) {
            DetailTrace.firstError(e);
            throw new KHDException(); 
        }
        if (flow) DetailTrace.exit();
        return value; 
    }

    /**
     * Returns null for SQL NULL, which the trace shows as "null".
     */
    public java.sql.Timestamp getTimestamp(String columnName, int columnIndex) throws KHDException {
        if (flow) DetailTrace.entry();
        java.sql.Timestamp value = null;
        try {
            value = this.resultSet.getTimestamp(columnIndex); 
            if (detail) {
                sb.setLength(0); 
                if (stmt != null)  
                    sb.append(SB_STMT).append(this.stmt.getStmtName()); 
                else 
                    sb.append(SB_FUNC).append(this.funcName); 
                sb.append(SB_ROW).append(this.rowNum);
                sb.append(SB_COLUMN).append(columnName);
                sb.append(SB_COMMA).append(SB_TIMESTAMP); 
                sb.append(SB_VALUE).append(value);
                sb.append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString);
                if (rowNum < 30) prt(sbString);
            }
        } catch(SQLException sqle) {
            DetailTrace.SQLError(sqle);
            throw new KHDException(); 
        } catch(Exception e) {
            DetailTrace.firstError(e);
            throw new KHDException(); 
        }
        if (flow) DetailTrace.exit();
        return value; 
    }

    /**
     * Returns null for SQL NULL; the trace shows only the d type code, with no precision or scale.
     */
    public BigDecimal getBigDecimal(String columnName, int columnIndex) throws KHDException {
        if (flow) DetailTrace.entry();
        BigDecimal value = null;
        try {
            value = this.resultSet.getBigDecimal(columnIndex);
            if (detail) {
                sb.setLength(0); 
                if (stmt != null)  
                    sb.append(SB_STMT).append(this.stmt.getStmtName()); 
                else 
                    sb.append(SB_FUNC).append(this.funcName); 
                sb.append(SB_ROW).append(this.rowNum);
                sb.append(SB_COLUMN).append(columnName);
                sb.append(SB_COMMA).append(SB_DECIMAL); 
                sb.append(SB_VALUE).append(value);
                sb.append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString);
                if (rowNum < 30) prt(sbString);
            }
        } catch(SQLException sqle) {
            DetailTrace.SQLError(sqle);
            throw new KHDException(); 
        } catch(Exception e) {
            DetailTrace.firstError(e);
            throw new KHDException(); 
        }
        if (flow) DetailTrace.exit();
        return value; 
    }

    /**
     * Reports whether the last column read was SQL NULL, so it must follow that column's getter
     * with no other read in between; the column arguments only label the trace.
     */
    public boolean wasNull(String columnName, int columnIndex) throws KHDException {
        if (flow) DetailTrace.entry();
        int value = 0;
        boolean value_rc = false;
        try {
            value_rc = this.resultSet.wasNull();
            if (detail) {
                sb.setLength(0); 
                if (stmt != null)  
                    sb.append(SB_STMT).append(this.stmt.getStmtName()); 
                else 
                    sb.append(SB_FUNC).append(this.funcName); 
                sb.append(SB_ROW).append(this.rowNum);
                sb.append(SB_COLUMN).append(columnName);
                sb.append(SB_NULL).append(value_rc);
                sb.append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString);
                if (rowNum < 30) prt(sbString);
            }
        } catch(SQLException sqle) {
            DetailTrace.SQLError(sqle);
            throw new KHDException(); 
        } catch(Exception e) {
            DetailTrace.firstError(e);
            throw new KHDException(); 
        }
        if (flow) DetailTrace.exit();
        return value_rc; 
    }

    /**
     * Closes the JDBC result and marks the state closed. next calls this automatically at the end
     * of the rows; a later explicit close calls the driver's close again, which JDBC treats as a
     * no-op on a closed result set. On failure the state is left unchanged.
     */
    public void close() throws KHDException {
        if (flow) DetailTrace.entry();
        try {
            this.resultSet.close();
            this.state = "closed";
            if (detail) {
                sb.setLength(0); 
                if (stmt != null)  
                    sb.append(SB_RESSTMT).append(this.stmt.getStmtName()); 
                else 
                    sb.append(SB_RESFUNC).append(this.funcName); 
                sb.append(SB_CLOSED);
                sbString = sb.toString();
                DetailTrace.detail(sbString); prt(sbString);
            }
        } catch(SQLException sqle) {
            DetailTrace.SQLError(sqle);
            throw new KHDException(); 
        } catch(Exception e) {
            DetailTrace.firstError(e);
            throw new KHDException(); 
        }
        if (flow) DetailTrace.exit();
    }

    /**
     * Short report that WHPreparedStatement.print embeds; it builds in its own buffer, so it does
     * not disturb trace text in sb.
     */
    public String print() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n  rowNum : " + rowNum);
        buffer.append("\n  state  : " + state);
        return buffer.toString();
    }
}
