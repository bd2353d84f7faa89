/*
 * Wraps one JDBC prepared statement on the warehouse connection and adds tracing, per-statement
 * timing and the option to suppress some update errors. The parameters flag picks one of two
 * modes. When it is true, the typed setters bind values directly onto the JDBC statement. When it
 * is false, they store SQL literal text for each marker, and each execute call substitutes that
 * text into the template, prepares a new statement from the connection and closes it after an
 * update. Trace messages come from one StringBuffer shared by the setters, execute calls and print
 * methods, and each execution updates timing figures here and a statement count on the owning
 * connection.
 */
package com.syrerio.twh.ksy.db;

import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WHPreparedStatement {
  private PreparedStatement prepStmt;  // and link to JDBC statement
  private String stmtName;  // statement name, used for runtime analysis
  private String sql;       // parameters are replaced with their values
  private String templateSql = "";   // parameters are '?'
  /**
   * Set only by the constructor that takes a SQLStatement; the other constructors leave it null.
   */
  private SQLStatement sqlStmt;
  /**
   * Only the SQLStatement constructor creates this list, with one slot per '?' plus an unused slot
   * 0, so a JDBC parameter index can be used directly as the list index.
   */
  private List stringParams; 	     // list of String representation of parameters
  private WHConnection whConnection; // link back to connection that prepared this stmt
  private WHResultSet resultSet; // link to result set for this statement, if any
  /**
   * Stays null after the no-argument constructor; close sets it to "closed".
   */
  private String state; 	    // from open to closed state
  /**
   * Elapsed times are in milliseconds; the min starts high and the max starts at -1, so the first
   * execution overwrites both.
   */
  private long numExecs = 0, maxExecTime = -1, minExecTime = 999999999,
               totExecTime = 0, avgExecTime = 0;
  private String preparedAt;
  private String closedAt;
  private String lastExecAt;  // will be a compressed stack trace
  private boolean ignoreError; // if a SQL exception on execute is ignored
  private String[] ignoreCodes; // error codes to ignore on execute
  /**
   * Read by every setter and execute call to choose between binding values and building literal
   * SQL text.
   */
  private boolean parameters = true;  // false means just build SQL into sql string


  /**
   * Each trace message first clears this buffer with setLength(0); printCompact and print also
   * clear and reuse it.
   */
  private final StringBuffer sb = new StringBuffer(1024) ;
  private String sbString = new String(sb) ;
  /**
   * These fragments build trace lines; for example setInt with statement "upd", param 2, column
   * "QTY" and value 7 produces "Stmt: (upd) Param: (2) Name: (QTY,i) Value: (7)".
   */
  private final String SB_STMT = "Stmt: (";
  private final String SB_PARAM = ") Param: (";
  private final String SB_NAME = ") Name: (";
  private final String SB_VALUE = ") Value: (";
  private final String SB_COMMA = "," ;
  private final String SB_DOT = "." ;
  private final String SB_DECIMAL = "d";
  private final String SB_INTEGER = "i";
  private final String SB_LONG = "l" ;
  private final String SB_STRING = "s" ;
  private final String SB_TIMESTAMP = "t";
  private final String SB_CLOSEBRACK = ")";
  private final String SB_EXEC = "Exec: (" ;
  private final String SB_EXEC_SYNC = "Exec sync: (" ;
  private final String SB_SQL = ") SQL: (";
  private final String SB_ENDED = "Completed stmt: (";
  private final String SB_ELAPSED = ") Elapsed ms: (";
  private final String SB_RESULT = "ResultSet: (";
  private final String SB_AFFECTED = ") Rows affected: (";
  private final String SB_CLOSED = ") is closed";

  /**
   * These flags are static, so every constructor reloads them from DetailTrace at level 3 and that
   * changes tracing for existing instances as well.
   */
  private static final int dtLevel = 3 ;
  private static boolean detail=false ;
  private static boolean flow=false ;
  private static String nl = Enable.NEWLINE ;

  /**
   * Leaves the connection, statement, state and parameter slots null; it only reloads the trace
   * flags.
   */
  public WHPreparedStatement( ) {
	  detail = DetailTrace.isDetail(dtLevel);
	  flow   = DetailTrace.isFlow(dtLevel);
  } // WHPreparedStatement

  /**
   * Wraps a statement that is already prepared. No parameter slots are created and templateSql
   * stays empty, so only parameter mode (the default) fits an instance built here.
   */
  public WHPreparedStatement (WHConnection whConnection, PreparedStatement prepStmt) {
    this.whConnection = whConnection;
    this.prepStmt = prepStmt;

    // init status
    this.state = "open";

	detail = DetailTrace.isDetail(dtLevel);
	flow   = DetailTrace.isFlow(dtLevel);
  } // WHPreparedStatement

  /**
   * These accessors are synchronized on the instance, as is the synchronized executeUpdate
   * variant.
   */
  public synchronized PreparedStatement getPrepStmt() {  return prepStmt ; }
  public synchronized void setPrepStmt(PreparedStatement prepStmt ) { this.prepStmt = prepStmt ; }


  /**
   * Keeps the marker template and creates one empty text slot per '?', which non-parameter mode
   * needs before any setter runs.
   */
  public WHPreparedStatement (WHConnection whConnection, SQLStatement sqlStmt ) {
    this.whConnection = whConnection;
    this.sqlStmt = sqlStmt;

    // init status
    this.state = "open";

    // count the '?' parameter markers in the SQL
    int cntParam = 0 ;
    sql = sqlStmt.getSQL();
    // templateSql starts as "", so this copies the text with its markers, while sql is later
    // overwritten by buildSQL.
    templateSql += sql ;

	char chars[] = sql.toCharArray() ;
	// Counts every '?' character, including any inside quoted literals; "a=? and b=?" gives 2.
	for (int i=0 ; i<sql.length() ; i++) {
	  if (chars[i] == '?') { cntParam++ ; }
    } // for

    stringParams = new ArrayList(cntParam+1) ;
    // ArrayList.set only replaces existing elements, so every slot is filled with "" first; with 2
    // markers the list is ["", "", ""].
    for (int i=0; i<=cntParam; i++) { stringParams.add("") ; }

	detail = DetailTrace.isDetail(dtLevel);
	flow   = DetailTrace.isFlow(dtLevel);
  } // WHPreparedStatement

  public void setResultSet(WHResultSet resultSet) { this.resultSet = resultSet; }
  public WHResultSet getResultSet() { return resultSet; }

  public void setStmtName(String stmtName) { this.stmtName = stmtName; }
  public String getStmtName() { return stmtName; }

  public void setSQL(String sql) { this.sql = sql; }
  public String getSQL() { return sql; }

  public void setPreparedAt(String preparedAt) { this.preparedAt = preparedAt; }
  public String getPreparedAt() { return preparedAt; }
  public void setClosedAt(String closedAt) { this.closedAt = closedAt; }
  public String getClosedAt() { return closedAt; }
  public void setLastExecAt(String lastExecAt) { this.lastExecAt = lastExecAt; }
  public String getLastExecAt() { return lastExecAt; }
  public boolean isIgnoreError() { return ignoreError ; }
  public void setIgnoreError(boolean ignoreError) { this.ignoreError = ignoreError; }

  public String[] getIgnoreCodes () { return ignoreCodes; }
  public void setIgnoreCodes(String[] ignoreCodes) { this.ignoreCodes = ignoreCodes; }

  public long getTotExecTime() { return totExecTime; }
  public void setTotExecTime(long totExecTime) { this.totExecTime = totExecTime; }

  public boolean isParameters() { return parameters; }
  public void setParameters(boolean parameters) { this.parameters = parameters; }

  /**
   * Here param is both the 1-based JDBC index and the slot index. If binding fails, or the slot
   * index is out of range, the error is traced and replaced by a new KSYException without a cause,
   * and the exit trace is skipped.
   */
  public void setInt(String colName, int param, int value) throws KSYException {
	if (flow) { DetailTrace.entry() ; }
	try {
		if (detail) {
      		sb.setLength(0) ;
		sb.append (SB_STMT).append(stmtName) ;
		sb.append (SB_PARAM).append(param) ;
		sb.append (SB_NAME).append (colName) ;
		sb.append (SB_COMMA).append (SB_INTEGER) ;
		sb.append (SB_VALUE).append(value);
		sb.append (SB_CLOSEBRACK);
      		sbString = sb.toString();
      		DetailTrace.detail( sbString );
		  	prt (sbString ) ;
    	} // if detail
	  	// AggTool.isNull decides whether this value stands for SQL NULL, which is then bound as an
	  	// INTEGER null.
	  	boolean isNull = AggTool.isNull(value) ;
	  	if (parameters) {
	    	if (isNull) { prepStmt.setNull(param, Types.INTEGER); }
	    	else        { prepStmt.setInt(param, value); }
  	  	} else {
	    	// The words IS NULL are stored as the slot text, and buildSQL puts them verbatim where
	    	// the marker stood.
	    	if (isNull) { stringParams.set(param, "IS NULL"); }
	    	else { String val = value + ""; stringParams.set(param, val); }
	  	} // if parameters else
	} // try
	catch (SQLException sqle) { DetailTrace.SQLError(sqle); throw new KSYException(); }
	catch (Exception e)       { DetailTrace.firstError(e);  throw new KSYException(); }
	if (flow) { DetailTrace.exit() ; }
  } // setInt

  /**
   * Works like setInt, but nulls are bound as BIGINT and the trace tag is "l".
   */
  public void setLong(String colName, int param, long value) throws KSYException {
	if (flow) { DetailTrace.entry() ; }
	try {
  		if (detail) {
      		sb.setLength(0) ;
		sb.append (SB_STMT).append(stmtName) ;
		sb.append (SB_PARAM).append(param) ;
		sb.append (SB_NAME).append (colName) ;
		sb.append (SB_COMMA).append (SB_LONG) ;
		sb.append (SB_VALUE).append(value);
		sb.append (SB_CLOSEBRACK);
      		sbString = sb.toString();
      		DetailTrace.detail( sbString );
		  	prt(sbString);
    } // if detail
    boolean isNull = AggTool.isNull(value) ;
    if (parameters) {
      if (isNull) { prepStmt.setNull(param, Types.BIGINT); }
      else        { prepStmt.setLong(param, value); }
    } else {
      if (isNull) { stringParams.set(param, "IS NULL"); }
      else { String val = value + ""; stringParams.set(param, val); }
    } // if parameters else
  } // try
  catch (SQLException sqle) { DetailTrace.SQLError(sqle); throw new KSYException() ; }
  catch (Exception e)       { DetailTrace.firstError(e);  throw new KSYException() ; }
	if (flow) { DetailTrace.exit() ; }
  } // setLong

    /**
     * The length only appears in the trace tag, for example "s10", and nothing checks the value
     * against it.
     */
    public void setString(String colName, int param, String value, int length) throws KSYException {
	if (flow) { DetailTrace.entry() ; }
	try {
	  if (detail) {
      	  sb.setLength(0) ;
	    sb.append (SB_STMT).append(stmtName) ;
	    sb.append (SB_PARAM).append(param) ;
	    sb.append (SB_NAME).append (colName) ;
	    sb.append (SB_COMMA).append (SB_STRING).append(length) ;
	    sb.append (SB_VALUE).append(value);
	    sb.append (SB_CLOSEBRACK);
		sbString = sb.toString();
		DetailTrace.detail( sbString );
		prt(sbString);
      } // if detail
	  boolean isNull = AggTool.isNull(value) ;
	  if (parameters) {
	    if (isNull) { prepStmt.setNull(param, Types.CHAR); }
			else        { prepStmt.setString(param, value); }
	  } else {
	    if (isNull) { stringParams.set(param, "IS NULL"); }
			else {
				// change "'", "?" and "\"" to " "
				String newValue = replaceMany(value, "'", " ") ;
				newValue = replaceMany(newValue, "?", " ") ;
				newValue = replaceMany(newValue, "\"", " ") ;
				String val = "'" + newValue + "'";
				stringParams.set(param, val);
			} // if isNull else
	  } // if parameters else
	} // try
	catch (SQLException sqle) { DetailTrace.SQLError(sqle); throw new KSYException(); }
	catch (Exception e)       { DetailTrace.firstError(e);  throw new KSYException(); }
	if (flow) { DetailTrace.exit() ; }
  } // setString

  /**
   * In literal mode the Timestamp's toString text is wrapped in single quotes.
   */
  public void setTimestamp(String colName, int param, Timestamp value) throws KSYException {
	if (flow) { DetailTrace.entry() ; }
	try {
	  if (detail) {
      	  sb.setLength(0) ;
		sb.append (SB_STMT).append(stmtName) ;
	    sb.append (SB_PARAM).append(param) ;
	    sb.append (SB_NAME).append (colName) ;
	    sb.append (SB_COMMA).append (SB_TIMESTAMP) ;
	    sb.append (SB_VALUE).append(value);
	    sb.append (SB_CLOSEBRACK);
		sbString = sb.toString();
		DetailTrace.detail( sbString );
		prt(sbString);
      } // if detail
	  boolean isNull = AggTool.isNull(value) ;
	  if (parameters) {
	    if (isNull) { prepStmt.setNull(param, Types.TIMESTAMP); }
	    else        { prepStmt.setTimestamp(param, value); }
	  } else {
	    if (isNull) { stringParams.set(param, "IS NULL"); }
	    else { String val = "'" + value + "'"; stringParams.set(param, val); }
	  } // if parameters else
	} // try
	catch (SQLException sqle) { DetailTrace.SQLError(sqle); throw new KSYException(); }
	catch (Exception e)       { DetailTrace.firstError(e);  throw new KSYException(); }
	if (flow) { DetailTrace.exit() ; }
  } // setTimestamp

  /**
   * Precision and scale go into the null test and into the trace tag; precision 9 and scale 2 give
   * "d9.2".
   */
  public void setBigDecimal(String colName, int param, BigDecimal value, int precision, int scale) throws KSYException {
	if (flow) { DetailTrace.entry() ; }
	try {
	  if (detail) {
      	  sb.setLength(0) ;
		sb.append (SB_STMT).append(stmtName) ;
		sb.append (SB_PARAM).append(param) ;
		sb.append (SB_NAME).append (colName) ;
		sb.append (SB_COMMA).append (SB_DECIMAL).append(precision)
						.append(SB_DOT).append(scale) ;
		sb.append (SB_VALUE).append(value);
		sb.append (SB_CLOSEBRACK);
		sbString = sb.toString();
		DetailTrace.detail( sbString );
		prt(sbString);
      } // if detail
	  // Unlike the other setters, this null test also uses the declared precision and scale.
	  boolean isNull = AggTool.isNull(value, precision, scale) ;
	  if (parameters) {
	    if (isNull) { prepStmt.setNull(param, Types.DECIMAL); }
	    else        { prepStmt.setBigDecimal(param, value); }
	  } else {
	    if (isNull) { stringParams.set(param, "IS NULL"); }
	    else { String val = value + ""; stringParams.set(param, val); }
	  }
	} // try
	catch (SQLException sqle) { DetailTrace.SQLError(sqle); throw new KSYException(); }
	catch (Exception e)       { DetailTrace.firstError(e);  throw new KSYException(); }
	if (flow) { DetailTrace.exit() ; }
  } // setBigDecimal


  /**
   * It starts again from templateSql on every call, so repeated executions never build on text
   * that was already substituted. Slots 1..n then replace the markers in order; template "a=? and
   * b=?" with slots "5" and "'x'" gives "a=5 and b='x'".
   */
  public void buildSQL() throws KSYException {
	if (flow) { DetailTrace.entry() ; }
	this.sql = "" ;
	this.sql += templateSql ;

	// Each replaceOnce takes the first '?' that is left, which is why the slots must be applied in
	// ascending order.
	for (int i=1 ; i<stringParams.size(); i++) {
	  String param = (String) stringParams.get(i);
	  sql = replaceOnce(sql, "?", param);
    } // for
	if (flow) { DetailTrace.exit() ; }
  } // buildSQL


  /**
   * Runs the query, wraps the JDBC result in a WHResultSet that links back to this statement,
   * records it as this statement's result set and updates the timing figures. A failure traces the
   * compact dump and throws KSYException without updating the figures.
   */
  public WHResultSet executeQuery() throws KSYException {
	if (flow) { DetailTrace.entry() ; }
	Object result = null;
	WHResultSet whResultSet = null;
	try {
	  // The start time is taken before the build and prepare steps, so in non-parameter mode those
	  // steps count towards the elapsed time.
	  long start = new java.util.Date().getTime();
	  if (detail) {
      sb.setLength(0) ;
		sb.append (SB_EXEC).append(stmtName) ;
		// This logs sql as it is before buildSQL runs, so in non-parameter mode it shows the
		// previously built text, or the template on the first run.
		sb.append (SB_SQL).append(sql) ;
		sb.append (SB_CLOSEBRACK) ;
		sbString = sb.toString();
		DetailTrace.detail( sbString );
		prt(sbString);
    } // if detail
	  // add parameters
	  if (!parameters) {
	    buildSQL();
	    // Each non-parameter execution prepares a new JDBC statement from the built text and
	    // stores it in prepStmt.
	    prepStmt = whConnection.getWarehouseConnection().prepareStatement(sql);
	  } // if parameters false
	  result = prepStmt.executeQuery();
	  whResultSet = new WHResultSet((ResultSet)result);
	  whResultSet.setStmt(this) ;
	  // set result set for this statement
	  this.setResultSet(whResultSet) ;

	  long end = new java.util.Date().getTime();
	  long elapsed = end - start;

	  // record elapsed time
	  numExecs++;
	  totExecTime = totExecTime + elapsed;
	  // Integer division truncates, so a total of 25 ms over 2 executions gives an average of 12.
	  avgExecTime = totExecTime / numExecs;

	  // The initial values mean the first execution always sets both the min and the max.
	  if (elapsed <= minExecTime) {minExecTime = elapsed;}
	  if (elapsed >= maxExecTime) {maxExecTime = elapsed;} // else not needed

	  // The connection-wide count is read, incremented and written back in two separate calls.
	  long nexecs = whConnection.getNumExecsAllStmts() + 1;
	  whConnection.setNumExecsAllStmts(nexecs);

	  // Do not close...the owner of the result must (When read or closed)
	  if (!parameters) {
	   // prepStmt is closed here only if no result set is recorded; otherwise whoever reads or
	   // closes the result set owns closing it.
	   if ( resultSet == null ) {
	     prepStmt.close();
	   } // if resultSet null
	  } // if false
	  if (detail) {
      sb.setLength(0) ;
		sb.append (SB_ENDED).append(stmtName) ;
		sb.append (SB_ELAPSED).append(elapsed) ;
		sb.append (SB_CLOSEBRACK) ;
		sbString = sb.toString();
		DetailTrace.detail( sbString ) ;
		prt(sbString);
    } // if detail
	  // Stores a compressed stack trace from AggTool as the location of the last execution, which
	  // print reports.
	  setLastExecAt(AggTool.getCompressedStackTrace(2,1));
	} // try
	catch (SQLException sqle) {
		// printCompact reuses the shared buffer, which is safe here because the earlier trace text
		// has already been copied out.
		DetailTrace.detail ("SQL IN ERROR : " + this.printCompact()) ;
		DetailTrace.SQLError(sqle); throw new KSYException(); }
	catch (Exception e)       {
		DetailTrace.detail ("SQL IN ERROR : " + this.printCompact()) ;
		DetailTrace.firstError(e); throw new KSYException(); }
	if (flow) { DetailTrace.exit() ; }
	return whResultSet;
  } // executeQuery


            
  // SQL error catch
  public long executeUpdate() throws KSYException {
	// Runs the update and returns the JDBC row count widened to long. A SQLException may be
	// suppressed by ignoreError or by a matching ignore code, and then the method returns 0
	// without updating the timing figures or lastExecAt.
	if (flow) { DetailTrace.entry() ; }
	long result = 0 ;
	try {
	  long start = new java.util.Date().getTime();
	  if (detail) {
      sb.setLength(0) ;
		sb.append (SB_EXEC).append(stmtName) ;
		sb.append (SB_SQL).append(sql) ;
		sb.append (SB_CLOSEBRACK) ;
		sbString = sb.toString();
		DetailTrace.detail( sbString ) ;
		prt(sbString);
    } // if detail
	  if (!parameters) {
	    buildSQL();
	    prepStmt = whConnection.getWarehouseConnection().prepareStatement(sql);
	  } // if parameters false
	  // In non-parameter mode the statement prepared for this execution is closed before the error
	  // is passed to the outer handler, so a failed update does not leave it open.
	  try {
	    result = prepStmt.executeUpdate();
	  } catch (SQLException ue) {
	    if (!parameters) { prepStmt.close(); }
	    throw ue;
	  }
	  long end = new java.util.Date().getTime();
	  long elapsed = end - start;

	  // record per statement information
	  numExecs++;
	  totExecTime = totExecTime + elapsed;
	  avgExecTime = totExecTime / numExecs;

	  if (elapsed <= minExecTime) {minExecTime = elapsed;}
	  if (elapsed >= maxExecTime) {maxExecTime = elapsed;} // else not needed

  	  long nexecs = whConnection.getNumExecsAllStmts() + 1;
  	  whConnection.setNumExecsAllStmts(nexecs);

	  // The statement built for this execution is closed on success, because the next execution
	  // prepares a new one.
	  if (!parameters) { prepStmt.close(); }
	  if (detail) {
      sb.setLength(0);
      sb.append (SB_ENDED).append (stmtName) ;
      sb.append (SB_ELAPSED).append(elapsed) ;
      sb.append (SB_AFFECTED).append(result) ;
      sb.append (SB_CLOSEBRACK) ;
      sbString = sb.toString();
      DetailTrace.detail( sbString ) ;
      prt(sbString);
    } // if detail
	  setLastExecAt(AggTool.getCompressedStackTrace(2,1));
	} // try
      catch (SQLException sqle) {
          // The outer handler sees any SQLException from the try block, including one from
          // prepareStatement, and every one of them goes through the ignore rules.
          boolean ignored = false ;
	  if (detail) { DetailTrace.detail ("SQLException from execute, ignoreError : "
						+ ignoreError); }
	  // When ignoreError is true, every SQLException is dropped; the message is traced only in
	  // detail mode.
	  if (ignoreError) {
			if (detail) { DetailTrace.detail ("IGNORED: " + sqle.getMessage() ) ; }
	  } else {
	    if (ignoreCodes != null && ignoreCodes.length > 0) {
		  // The vendor error code is matched as decimal text, with or without its sign. Example:
		  // code -803 gives "-803", which the ignore codes "803" and "-803" match, but not "80".
		  // Null entries are skipped, and the loop keeps tracing after a match.
		  String code = (sqle.getErrorCode()) + "" ;
		  String msg = sqle.getMessage() ;
	      if (detail) { DetailTrace.detail("Error Code: (" + code + ") Error Message: (" + msg + ")");}
		  for (int i=0; i < ignoreCodes.length; i++) {
			String ignoreCode = ignoreCodes[i] ;
			if (ignoreCode != null) {
		      if (detail) { DetailTrace.detail("Ignore Code: (" + ignoreCode + ")") ; }
			  if (code.equals(ignoreCode) || code.equals("-" + ignoreCode)) {
				if (detail) { DetailTrace.detail("Error Number: (" + ignoreCode +") ignored" ); }
				ignored = true ;
			  }
			} // if ignore code
		  } // for
		} // if ignoreCodes
		// An error that matches no ignore code is traced with the compact dump and turned into
		// KSYException; a matched error falls through and the method returns 0.
		if (!ignored) {
			DetailTrace.detail ("SQL IN ERROR : " + this.printCompact()) ;
			DetailTrace.SQLError(sqle); throw new KSYException(); }
	  } // if ignoreError else
	  } // catch SQL exception
	catch (Exception e) { 
		DetailTrace.detail ("SQL IN ERROR : " + this.printCompact()) ;
		DetailTrace.firstError(e); throw new KSYException(); }
	if (flow) { DetailTrace.exit() ; }
	return result;
  } // executeUpdate
            
  /**
   * Follows the same steps as executeUpdate but is synchronized on this instance and traces "Exec
   * sync: (" instead. The boolean argument is never read and only selects this overload.
   */
  public synchronized long executeUpdate(boolean dummyParm) throws KSYException {
	if (flow) { DetailTrace.entry() ; }
	long result = 0 ;
	try {
	  long start = new java.util.Date().getTime();
	  if (detail) {
      sb.setLength(0) ;
		sb.append (SB_EXEC_SYNC).append(stmtName) ;
		sb.append (SB_SQL).append(sql) ;
		sb.append (SB_CLOSEBRACK) ;
		sbString = sb.toString();
		DetailTrace.detail( sbString ) ;
		prt(sbString);
    } // if detail
	  if (!parameters) {
	    buildSQL();
	    prepStmt = whConnection.getWarehouseConnection().prepareStatement(sql);
	  } // if parameters false
	  try {
	    result = prepStmt.executeUpdate();
	  } catch (SQLException ue) {
	    // As in the unsynchronized variant, the statement prepared for this execution is closed
	    // before the error is rethrown.
	    if (!parameters) { prepStmt.close(); }
	    throw ue;
	  }
	  long end = new java.util.Date().getTime();
	  long elapsed = end - start;

	  // record per statement information
	  numExecs++;
	  totExecTime = totExecTime + elapsed;
	  avgExecTime = totExecTime / numExecs;

	  if (elapsed <= minExecTime) {minExecTime = elapsed;}
	  if (elapsed >= maxExecTime) {maxExecTime = elapsed;} // else not needed

  	  long nexecs = whConnection.getNumExecsAllStmts() + 1;
  	  whConnection.setNumExecsAllStmts(nexecs);

	  if (!parameters) { prepStmt.close(); }
	  if (detail) {
      sb.setLength(0);
      sb.append (SB_ENDED).append (stmtName) ;
      sb.append (SB_ELAPSED).append(elapsed) ;
      sb.append (SB_AFFECTED).append(result) ;
      sb.append (SB_CLOSEBRACK) ;
      sbString = sb.toString();
      DetailTrace.detail( sbString ) ;
      prt(sbString);
    } // if detail
	  setLastExecAt(AggTool.getCompressedStackTrace(2,1));
	} // try
      catch (SQLException sqle) {
          boolean ignored = false ;
	  if (detail) { DetailTrace.detail ("SQLException from execute, ignoreError : "
						+ ignoreError); }
	  if (ignoreError) {
			if (detail) { DetailTrace.detail ("IGNORED: " + sqle.getMessage() ) ; }
	  } else {
	    if (ignoreCodes != null && ignoreCodes.length > 0) {
		  // Codes are matched exactly as in the unsynchronized executeUpdate, with or without a
		  // leading minus sign.
		  String code = (sqle.getErrorCode()) + "" ;
		  String msg = sqle.getMessage() ;
	      if (detail) { DetailTrace.detail("Error Code: (" + code + ") Error Message: (" + msg + ")");}
		  for (int i=0; i < ignoreCodes.length; i++) {
			String ignoreCode = ignoreCodes[i] ;
			if (ignoreCode != null) {
		      if (detail) { DetailTrace.detail("Ignore Code: (" + ignoreCode + ")") ; }
			  if (code.equals(ignoreCode) || code.equals("-" + ignoreCode)) {
				if (detail) { DetailTrace.detail("Error Number: (" + ignoreCode +") ignored" ); }
				ignored = true ;
			  }
			} // if ignore code
		  } // for
		} // if ignoreCodes
		// If no code matched, the method throws; otherwise it returns 0 with the timing figures
		// unchanged.
		if (!ignored) {
			DetailTrace.detail ("SQL IN ERROR : " + this.printCompact()) ;
			DetailTrace.SQLError(sqle); throw new KSYException(); }
	  } // if ignoreError else
	  } // catch SQL exception
	catch (Exception e) { 
		DetailTrace.detail ("SQL IN ERROR : " + this.printCompact()) ;
		DetailTrace.firstError(e); throw new KSYException(); }
	if (flow) { DetailTrace.exit() ; }
	return result;
  } // executeUpdate


  /**
   * Closes the JDBC statement, marks the state closed and records where the close happened. Once
   * prepStmt is null, later calls return at once, so closing twice does nothing.
   */
  public void close() throws KSYException {
	if (flow) { DetailTrace.entry() ; }
	try {
		// This also returns early for instances created without a statement; in that case the
		// state is not changed and no exit trace is written.
		if (this.prepStmt == null) {
			return ;
		} // if already closed
	  prepStmt.close() ;

	  // update status
	  state = "closed";
	  // Clearing the reference is what makes a later close a no-op.
	  prepStmt = null ;

	  setClosedAt(AggTool.getCompressedStackTrace(2,1));

	  if (detail) {
      sb.setLength(0) ;
		sb.append (SB_STMT).append(stmtName) ;
		sb.append (SB_CLOSED) ;

		sbString = sb.toString() ;
		DetailTrace.detail( sbString ) ;
		prt(sbString);
    } // if detail
	  } // try
	catch (SQLException sqle) { DetailTrace.SQLError(sqle); throw new KSYException(); }
	catch (Exception e)       { DetailTrace.firstError(e);  throw new KSYException(); }
	if (flow) { DetailTrace.exit() ; }
  } // close

  /**
   * Replaces only the first occurrence of word; replaceOnce("a=? and b=?", "?", "5") gives "a=5
   * and b=?". If word is absent, the text is returned unchanged.
   */
  private String replaceOnce(String text, String word, String value) {
    int pos = text.indexOf(word);
    if (pos == -1) {return text;}

    int wordLength = word.length();
    char[] textChars = text.toCharArray();

    StringBuffer buff = new StringBuffer();
    int start = 0;

    buff.append(textChars, start, pos - start);
    buff.append(value);
    start = pos + wordLength;
    buff.append(textChars, start, textChars.length - start);
    return buff.toString();


  } // replaceOnce

  /**
   * Replaces every occurrence from left to right. Each search resumes after the previous match in
   * the original text, so an inserted value is never searched again. word must not be empty, and
   * every caller passes a single character; replaceMany("it's", "'", " ") gives "it s".
   */
  private  String replaceMany(String text, String word, String value)
    {
    int pos = text.indexOf(word);
    if (pos == -1) {return text;}

    int wordLength = word.length();
    char[] textChars = text.toCharArray();

    StringBuffer buff = new StringBuffer();
    int start = 0;

    while (pos != -1)
    {
      buff.append(textChars, start, pos - start);
      buff.append(value);
      start = pos + wordLength;
      pos = text.indexOf(word, start);
    } // while
    buff.append(textChars, start, textChars.length - start);
    return buff.toString();


    }



      /**
       * Hands each trace line to AggTool.prtIt, tagged with this class name.
       */
      public static void prt (String s) {
	      	AggTool.prtIt("WHPreparedStatement",s) ;
	      } // prt


    /**
     * Used in the error traces of the execute methods. It lists the name, the current SQL, the
     * template and each parameter slot from 1 upward, reusing the shared buffer.
     */
    public String printCompact() {
    sb.setLength(0) ;
    // Statement
      sb.append ( "\n  statement name     : " +  stmtName);

      sb.append("\n  SQL                : " + sql);

      sb.append("\n  template SQL       : " + templateSql);


    // parameters setup
	  if (stringParams != null) {
	    for (int i=1 ; i<stringParams.size(); i++) {
	      sb.append("\n  parameter #" + i + " : (" + stringParams.get(i) + ")") ;
        } // for
	  } // if stringParams not null

	  return sb.toString() ;
	}

	/**
	 * Builds the full diagnostic dump, including lifecycle traces, mode, execution count and
	 * timing figures, followed by the linked result set's own print output or NULL.
	 */
	public String print() {
    sb.setLength(0) ;
		// Statement
		sb.append ( "\n  statement name     : " +  stmtName);

		sb.append("\n  SQL                : " + sql);

    sb.append("\n  template SQL       : " + this.templateSql);

		sb.append("\n  prepared at        : " + preparedAt) ;
		sb.append("\n  closed at          : " + closedAt) ;
		sb.append("\n  last exec at       : " + lastExecAt) ;
		sb.append("\n  state              : " + state) ;

		sb.append("\n  parameters         : " + parameters) ;

		sb.append("\n  number of execs    : " + numExecs) ;

		sb.append("\n  min exec time (ms) : " + minExecTime) ;

		sb.append("\n  max exec time (ms) : " + maxExecTime) ;
		sb.append("\n  avg exec time (ms) : " + avgExecTime) ;
		sb.append("\n  tot exec time (ms) : " + totExecTime) ;

		if (resultSet != null) {
			sb.append("\n\n" + "  resultSet    : " + resultSet.print()) ;
		}
		else {
			sb.append("\n\n" + "  resultSet    : " + "NULL") ;
		} // else
		return sb.toString() ;
	} // print

  


           
} // WHPreparedStatement
