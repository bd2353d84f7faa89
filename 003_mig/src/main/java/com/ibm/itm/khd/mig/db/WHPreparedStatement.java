/*
 * Wraps a JDBC PreparedStatement so that each parameter bind, execution and close is traced
 * through DetailTrace, and so that failures reach callers as KHDException. Callers bind parameters
 * with the typed setters, which bind SQL NULL where MigTool.isNull flags the value, then run
 * executeQuery or executeUpdate. Each successful execution updates this statement's timing totals
 * and adds one to the execution count kept on the owning WHConnection. executeQuery also wraps the
 * JDBC result in a WHResultSet that points back here. close records where the statement was
 * closed, and print dumps the name, SQL, recorded locations, state, timing figures and current
 * result set.
 */
package com.ibm.itm.khd.mig.db;

import com.ibm.itm.khd.mig.Enable;
import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class WHPreparedStatement {

    /**
     * The JDBC statement that every setter, execute and close call delegates to; only the
     * two-argument constructor assigns it.
     */
    private PreparedStatement prepStmt;
    private String stmtName;
    private String sql;
    private WHConnection whConnection;
    /**
     * Holds the result set from the latest executeQuery; each query replaces it, and print
     * includes it.
     */
    private WHResultSet resultSet;
    /**
     * Text state shown by print: "open" from the two-argument constructor and "closed" after
     * close; the no-argument constructor leaves it null.
     */
    private String state;
    /**
     * Execution statistics in milliseconds, updated by both execute methods and reported only by
     * print.
     */
    private long numExecs = 0;
    /**
     * Max starts at -1 and min at 999999999, so the first measured time replaces both; a first run
     * of 12 ms sets each to 12.
     */
    private long maxExecTime = -1;
    private long minExecTime = 999999999;
    private long totExecTime = 0;
    /**
     * Integer average recomputed after each execution as total divided by count, so runs of 12 ms
     * and 5 ms give 17 / 2 = 8.
     */
    private long avgExecTime = 0;
    /**
     * These three hold strings, not times: closedAt and lastExecAt come from
     * MigTool.getCompressedStackTrace, and preparedAt is whatever the caller sets.
     */
    private String preparedAt;
    private String closedAt;
    private String lastExecAt;
    private boolean ignoreError;
    /**
     * Set only by executeUpdate, so it reflects the last update's duration and never a query's.
     */
    private long elapsed = 0;           // ms

    // tracing items
    private final StringBuffer  sb = new StringBuffer(1024); 
    /**
     * Scratch buffer and its last rendered text for trace messages; each message clears sb first,
     * and print reuses the same buffer, so its content lasts only until the next trace or print
     * call.
     */
    private String sbString       = new String(sb);
    /**
     * Message fragments; in traces the type codes i, s, t and d are followed by the length or
     * precision.scale when the setter has them.
     */
    private final String SB_STMT  = "Stmt: (";
    private final String SB_PARAM = ") Param: (";
    private final String SB_NAME = ") Name: (";
    private final String SB_VALUE = ") Value: (";
    private final String SB_COMMA = ",";
    private final String SB_DOT   = ".";
    private final String SB_DECIMAL = "d";
    private final String SB_INTEGER = "i";
    private final String SB_LONG = "l";
    private final String SB_STRING = "s";
    private final String SB_TIMESTAMP = "t";
    private final String SB_CLOSEBRACK = ")";
    private final String SB_EXEC = "Exec: (";
    private final String SB_SQL = ") SQL: (";
    private final String SB_ENDED   = "Completed stmt: (";
    private final String SB_ELAPSED = ") Elapsed ms: (";
    private final String SB_RESULT  = "ResultSet: (";
    private final String SB_AFFECTED = ") Rows affected: (";
    private final String SB_CLOSED   = ") is closed";

    /**
     * Trace level passed to DetailTrace to decide whether detail messages and entry/exit flow
     * calls are emitted for this class.
     */
    private static final int dtLevel = 3;
    /**
     * Static, so shared by every instance; only the no-argument constructor refreshes them from
     * DetailTrace, and the two-argument constructor leaves whatever was last set.
     */
    private static boolean detail    = false;
    private static boolean flow      = false;
    private static String nl = Enable.NEWLINE;


    /**
     * Refreshes the shared trace flags only; the connection, JDBC statement and state stay null.
     */
    public WHPreparedStatement() {
        detail = DetailTrace.isDetail(dtLevel);
        flow   = DetailTrace.isFlow(dtLevel);
    }

    /**
     * Ties the wrapper to its connection, whose shared execution counter both execute methods
     * increment, and to the prepared JDBC statement, and marks it open.
     */
    public WHPreparedStatement(WHConnection whConnection, PreparedStatement prepStmt) {
        this.whConnection = whConnection;
        this.prepStmt = prepStmt;
        this.state = "open";
    }

    public void setResultSet(WHResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public WHResultSet getResultSet() {
        return this.resultSet;
    }

    public void setStmtName(String stmtName) {
        this.stmtName = stmtName;
    }

    public String getStmtName() {
        return this.stmtName;
    }

    public void setSQL(String sql) {
        this.sql = sql;
    }

    public String getSQL() {
        return this.sql;
    }

    public void setPreparedAt(String preparedAt) {
        this.preparedAt = preparedAt;
    }

    public String getPreparedAt() {
        return this.preparedAt;
    }

    public void setClosedAt(String closedAt) {
        this.closedAt = closedAt;
    }

    public String getClosedAt() {
        return this.closedAt;
    }

    public void setLastExecAt(String lastExecAt) {
        this.lastExecAt = lastExecAt;
    }

    public String getLastExecAt() {
        return this.lastExecAt;
    }

    public boolean isIgnoreError() {
        return this.ignoreError;
    }

    public void setIgnoreError(boolean ignoreError) { 
        this.ignoreError = ignoreError; 
    }

    public long getElapsed() {
        return this.elapsed;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    /**
     * Binds an int to the 1-based parameter iParam; paramName is used only in the trace. If
     * MigTool.isNull flags the value, SQL NULL of type INTEGER is bound instead. Any failure is
     * logged, SQL errors through SQLError and others through firstError, then rethrown as
     * KHDException, which skips the flow exit trace.
     */
    public void setInt(String paramName, int iParam, int int_value)
                                                    throws KHDException {
        if (flow) DetailTrace.entry();
        try {
            if (detail) {
                sb.setLength(0);
                sb.append(SB_STMT).append(this.stmtName).append(SB_PARAM).append(iParam);
                sb.append(SB_NAME).append(paramName);
                sb.append(SB_COMMA).append(SB_INTEGER);
                sb.append(SB_VALUE).append(int_value).append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString); prt(sbString);
            }
            if (MigTool.isNull(int_value))
                this.prepStmt.setNull(iParam,java.sql.Types.INTEGER);
            else
                this.prepStmt.setInt(iParam, int_value);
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
     * Unlike the other setters, this one always binds with setLong and has no null test. Its trace
     * goes only to DetailTrace, as an inline message, and not through prt.
     */
    public void setLong(String paramName, int iParam, long long_value)
                                                    throws KHDException {
        if (flow) DetailTrace.entry();
        try {
            if (detail) {
                DetailTrace.detail("stmt: (" + this.stmtName + ")" +
                                   " param: (" + iParam + ")" +
                                   " name: (" + paramName + ")" +
                                   " value: (" + long_value + ")");
            }
            this.prepStmt.setLong(iParam, long_value);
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
     * len appears only in the trace, after the s type code; a value that MigTool.isNull flags is
     * bound as NULL of type CHAR.
     */
    public void setString(String paramName, int iParam,
                          String string_value, int len) throws KHDException {
        if (flow) DetailTrace.entry();
        try {
            if (detail) {
                sb.setLength(0);
                sb.append(SB_STMT).append(this.stmtName);
                sb.append(SB_PARAM).append(iParam).append(SB_NAME).append(paramName);
                sb.append(SB_COMMA).append(SB_STRING).append(len);
                sb.append(SB_VALUE).append(string_value).append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString); prt(sbString);
            }
            if (MigTool.isNull(string_value))
                this.prepStmt.setNull(iParam,java.sql.Types.CHAR);
            else
                this.prepStmt.setString(iParam, string_value);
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
     * A value that MigTool.isNull flags is bound as NULL of type TIMESTAMP; otherwise it is passed
     * to the driver as given.
     */
    public void setTimestamp(String paramName, int iParam,
                            Timestamp timestamp_value) throws KHDException {
        if (flow) DetailTrace.entry();
        try {
            if (detail) {
                sb.setLength(0);
                sb.append(SB_STMT).append(this.stmtName).append(SB_PARAM).append(iParam);
                sb.append(SB_NAME).append(paramName);
                sb.append(SB_COMMA).append(SB_TIMESTAMP);
                sb.append(SB_VALUE).append(timestamp_value);
                sb.append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString); prt(sbString);
            }
            if (MigTool.isNull(timestamp_value))
                this.prepStmt.setNull(iParam,java.sql.Types.TIMESTAMP);
            else
                this.prepStmt.setTimestamp(iParam, timestamp_value);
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
     * precision and scale feed the trace, written as d then precision.scale (for example d10.2),
     * and the MigTool.isNull test. They are not passed to the driver, which gets the BigDecimal as
     * it is.
     */
    public void setBigDecimal(String paramName, int iParam,
                          BigDecimal bigdec_value, int precision, int scale)
                          throws KHDException {
        if (flow) DetailTrace.entry();
        try {
            if (detail) {
                sb.setLength(0);
                sb.append(SB_STMT).append(this.stmtName).append(SB_PARAM).append(iParam);
                sb.append(SB_NAME).append(paramName);
                sb.append(SB_COMMA).append(SB_DECIMAL).append(precision);
                sb.append(SB_DOT).append(scale);
                sb.append(SB_VALUE).append(bigdec_value).append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString); prt(sbString);
            }
            if (MigTool.isNull(bigdec_value,precision,scale))
                this.prepStmt.setNull(iParam,java.sql.Types.DECIMAL);
            else
                this.prepStmt.setBigDecimal(iParam, bigdec_value);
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
     * Runs the query, wraps the JDBC result in a WHResultSet linked back to this statement, stores
     * it as the current result set and returns it.
     */
    public WHResultSet executeQuery() throws KHDException {
        if (flow) DetailTrace.entry();
        WHResultSet whResultSet = null;
        try {
            // The start time is taken before the detail trace, so the measured wall-clock
            // milliseconds include writing that trace line as well as the driver call.
            long startTime = (new java.util.Date()).getTime();
            if (detail) {
                sb.setLength(0);
                sb.append(SB_EXEC).append(this.stmtName).append(SB_SQL).append(this.sql);
                sb.append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString); prt(sbString);
            }
            ResultSet resultSet = this.prepStmt.executeQuery();
            whResultSet = new WHResultSet(resultSet);
            // The back-link lets the result set's traces name this statement.
            whResultSet.setStmt(this);
            this.setResultSet(whResultSet);

            long now = (new java.util.Date()).getTime();
            long elapsed = now - startTime;

            // Statistics change only after the driver call returns; a failed execution throws
            // before this point and leaves the counts, totals and connection counter untouched.
            numExecs++;
            totExecTime += elapsed;
            avgExecTime = totExecTime / numExecs;
            if (elapsed <= minExecTime) minExecTime = elapsed;
            if (elapsed >= maxExecTime) maxExecTime = elapsed;
            // Read, increment and write back the count kept on the connection, which all of its
            // statements add to.
            long numExecsAllStmts = this.whConnection.getNumExecsAllStmts() + 1;
            this.whConnection.setNumExecsAllStmts(numExecsAllStmts); 
            if (detail) {
                sb.setLength(0);
                sb.append(SB_ENDED).append(this.stmtName).append(SB_ELAPSED);
                sb.append(elapsed).append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString); prt(sbString);
            }
            // Records a compressed stack trace string, which print shows as "last exec at".
            setLastExecAt(MigTool.getCompressedStackTrace(2,1));
        } catch(SQLException sqle) {
            DetailTrace.SQLError(sqle);
            throw new KHDException(); 
        } catch(Exception e) {
            DetailTrace.firstError(e);
            throw new KHDException(); 
        }
        if (flow) DetailTrace.exit();
        return whResultSet; 
    }

    /**
     * Runs a non-query statement and returns the driver's affected-row count widened to long. It
     * also stores the duration through setElapsed, which executeQuery does not.
     */
    public long executeUpdate() throws KHDException {
        if (flow) DetailTrace.entry();
        long numaff = 0;
        try {
            long startTime = (new java.util.Date()).getTime();
            if (detail) {
                sb.setLength(0);
                sb.append(SB_EXEC).append(this.stmtName).append(SB_SQL).append(this.sql);
                sb.append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString); prt(sbString);
            }
            numaff = this.prepStmt.executeUpdate();

            long now = (new java.util.Date()).getTime();
            long elapsed = now - startTime;
            setElapsed(elapsed);
            numExecs++;
            totExecTime += elapsed;
            avgExecTime = totExecTime / numExecs;
            if (elapsed <= minExecTime) minExecTime = elapsed;
            if (elapsed >= maxExecTime) maxExecTime = elapsed;
            long numExecsAllStmts = this.whConnection.getNumExecsAllStmts() + 1;
            this.whConnection.setNumExecsAllStmts(numExecsAllStmts); 
            if (detail) {
                sb.setLength(0);
                sb.append(SB_ENDED).append(this.stmtName).append(SB_ELAPSED).append(elapsed);
                sb.append(SB_AFFECTED).append(numaff).append(SB_CLOSEBRACK);
                sbString = sb.toString();
                DetailTrace.detail(sbString); prt(sbString);
            }
            setLastExecAt(MigTool.getCompressedStackTrace(2,1));
        } catch(SQLException sqle) {
            DetailTrace.SQLError(sqle);
            throw new KHDException(); 
        } catch(Exception e) {
            DetailTrace.firstError(e);
            throw new KHDException(); 
        }
        if (flow) DetailTrace.exit();
        return numaff; 
    }

    /**
     * Closes the JDBC statement, then marks the state closed and records a compressed stack trace
     * as closedAt. If the driver's close throws, state and closedAt keep their old values. The
     * current result set is not closed here.
     */
    public void close() throws KHDException {
        if (flow) DetailTrace.entry();
        try {
            this.prepStmt.close();
            this.state = "closed"; 
            this.setClosedAt(MigTool.getCompressedStackTrace(2,1)); 
            if (detail) {
                sb.setLength(0);
                sb.append(SB_STMT);
                sb.append(this.stmtName).append(SB_CLOSED);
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
     * Sends console output through MigTool.prtIt, tagged with this class name; every traced method
     * except setLong calls it alongside DetailTrace.detail.
     */
    public static void prt(String s) {
        MigTool.prtIt("WHPreparedStatement",s);
    }
    /**
     * Builds a multi-line report; because it reuses sb, it clears any trace text held there.
     * Before any execution, min shows 999999999 and max shows -1.
     */
    public String print() {
        sb.setLength(0);
        sb.append("\n  statement name     : " + stmtName);
        sb.append("\n  SQL                : " + sql);
        sb.append("\n  prepared at        : " + preparedAt);
        sb.append("\n  closed at          : " + closedAt);
        sb.append("\n  last exec at       : " + lastExecAt);
        sb.append("\n  state              : " + state);
        sb.append("\n  number of execs    : " + numExecs);
        sb.append("\n  min exec time (ms) : " + minExecTime);
        sb.append("\n  max exec time (ms) : " + maxExecTime);
        sb.append("\n  avg exec time (ms) : " + avgExecTime);
        sb.append("\n  tot exec time (ms) : " + totExecTime);
        if (resultSet != null)
            sb.append("\n\n  resultSet    : " + resultSet.print());
        else 
            sb.append("\n\n  resultSet    : NULL");
        return sb.toString();  
    }
}
