/*
 * Defines an aggregate warehouse table and the SQL work done on it: building and running the
 * table, two indexes, a view and their grants, checking whether an aggregate row is already
 * stored, and then inserting or updating it. Every database method takes its connection from the
 * linked raw table's worker, so setRawTable must be called before any of them. existsInDatabase
 * binds a row's key columns to the exists select and sets the row's exists and write flags.
 * writeToDatabase reads those flags to choose an insert, an update or no write. The index and view
 * statements read the indexName and viewName fields, so the matching setup method has to run
 * before the drop or create statement that uses them. The fixed samples, time-zone-difference and
 * write-time columns are expected at data column positions 0, 1 and 2, and the value helpers and
 * the exists check depend on that order.
 */
package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.cdw.DataProduct;
import com.syrerio.twh.cdw.DataRow;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.cdw.DataValue;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.KSYGlobals;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;
import com.syrerio.twh.ksy.db.SQLCreate;
import com.syrerio.twh.ksy.db.SQLDrop;
import com.syrerio.twh.ksy.db.SQLGrant;
import com.syrerio.twh.ksy.db.SQLInsert;
import com.syrerio.twh.ksy.db.SQLSelect;
import com.syrerio.twh.ksy.db.SQLUpdate;
import com.syrerio.twh.ksy.db.WHConnection;
import com.syrerio.twh.ksy.db.WHPreparedStatement;
import com.syrerio.twh.ksy.db.WHResultSet;
import com.syrerio.twh.ksy.hist.HistProduct;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

/**
 * A RawTable whose rows are aggregate rows keyed by identifying, aggregation time, shift period
 * and vacation period columns; it keeps its own insert, update and exists SQL and borrows the
 * warehouse connection and current origin node from its raw table.
 */
public class AggTable extends RawTable
{
	/**
	 * Linked raw table, used for getWorker().getWarehouseConnection() and getCurrentNode(); if it
	 * is null, every database method fails with a NullPointerException that the catch-all turns
	 * into a KSYException.
	 */
	private RawTable rawTable;
	
    /**
     * Insert definition, prepared again on every writeToDatabase call; its parameters are bound by
     * each column's column order.
     */
    private SQLInsert aggInsert;
    /**
     * Exists query, prepared on every existsInDatabase call; only key columns are bound, by their
     * select parameter order.
     */
    private SQLSelect existsSelect;
    /**
     * Update definition; values are bound by each column's update parameter order, and columns
     * with order zero are left out.
     */
    private SQLUpdate aggUpdate;
    
    /**
     * Set by setupViewName or the setter; the drop, create and grant view statements read it, so
     * it must be set before any of them is built.
     */
    private String viewName;
    /**
     * Shared by both indexes: setupIndexName and setupIndex2Name overwrite the same field, so each
     * drop or create index statement must be built right after its own setup call.
     */
    private String indexName;
    
    /**
     * Only stored and returned by this class.
     */
    private String aggUnit;
    /**
     * Only stored and returned by this class.
     */
    private int ageUnits;

//	+--------------------------------------------+
//	|                                            |
//	| Class Statics                              |
//	|  - dtLevel, detail trace level constant    |
//	|  - detail, detail trace level control      |
//	|  - flow, flow trace level control          |
//	|  - nl, line separator                      |
//	|                                            |
//	+--------------------------------------------+    
    static final private int dtLevel = 2;
    /**
     * Static, so each constructor call refreshes the detail flag for every AggTable instance, not
     * just the new one.
     */
    static private boolean detail = false;
    /**
     * Static like detail; when set, each method logs entry and exit through DetailTrace.
     */
    static private boolean flow = false;
    /**
     * Line separator used in trace messages and in print output.
     */
    static private String nl = Enable.NEWLINE;
	    
	/**
	 * Sends a message tagged with this class name to AggTool.prtIt; used only when detail tracing
	 * is on.
	 */
	static public void prt(String msg)
	{
		AggTool.prtIt("AggTable",msg);
	}

	
	/**
	 * Reads the detail and flow switches for trace level 2 and leaves the table name and code to
	 * be set later.
	 */
	public AggTable()
	{
	    detail = DetailTrace.isDetail(dtLevel);
	    flow = DetailTrace.isFlow(dtLevel);
	}
	
    /**
     * Passes the name and code to RawTable, then refreshes the shared trace switches as the
     * no-argument constructor does.
     */
    public AggTable(String tableName,
            String tableCode)
    {
        super(tableName,tableCode);
        
	    detail = DetailTrace.isDetail(dtLevel);
	    flow = DetailTrace.isFlow(dtLevel);       
    }
	
	/**
	 * Must be called before createInDatabase, writeToDatabase or existsInDatabase, because all
	 * three reach the connection through this table.
	 */
	public void setRawTable(RawTable t)
	{
	    rawTable = t;
	}
	public RawTable getRawTable()
	{
	    return rawTable;
	}
	
    /**
     * Stores the insert definition that writeToDatabase prepares when a row does not yet exist.
     */
    public void setAggInsert(SQLInsert s)
    {
        aggInsert = s;
    }
    /**
     * Stores the select that existsInDatabase prepares to look up a row by its key columns.
     */
    public void setExistsSelect(SQLSelect s)
    {
        existsSelect = s;
    }
    /**
     * Stores the update definition that writeToDatabase prepares when a row already exists.
     */
    public void setAggUpdate(SQLUpdate s)
    {
        aggUpdate = s;
    }


    public void setAggUnit(String aggUnit)
    {
        this.aggUnit = aggUnit;
    }

    public String getAggUnit()
    {
        return aggUnit;
    }


    public int getAgeUnits()
    {
        return ageUnits;
    }
    public void setAgeUnits(int ageUnits)
    {
        this.ageUnits = ageUnits;
    }
    public String getViewName()
    {
        return viewName;
    }
    public void setViewName(String viewName)
    {
        this.viewName = viewName;
    }
    
    public String getIndexName()
    {
        return indexName;
    }
    public void setIndexName(String indexName)
    {
        this.indexName = indexName;
    }


    
    /**
     * Builds the CREATE TABLE statement with one part per data column whose column type is set,
     * each part being the column name and its type clause. For example, with columns SAMPLES (type
     * "SAMPLES") and X (type null), only SAMPLES gets a part. If the column list is null, the
     * statement is returned without setupSQL having run. Each column is cast to AggColumn, so a
     * column of another class ends in a KSYException.
     */
    public SQLCreate getCreateTableStatement()
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        // Statement name is the table name plus ".Cre1"; the view statement uses the same suffix
        // but on the view name.
        SQLCreate sql = new SQLCreate(getTableName() + ".Cre1",this);
    
        try
        {
            int columnCount = 0;
            String partList = "";
            String firstColumn = "";
            
            List columns = getDataColumns();
            if (columns != null)
            {
                for(int i=0;i<columns.size();i++)
                {
                    AggColumn column = (AggColumn) columns.get(i);
                    String columnCode = column.getColumnCode();
                    String columnName = column.getColumnName();
                    DataType dataType = column.getDataType();
                    int dataLength = column.getDataLength();
                    String columnType = column.getColumnType();
                    // Columns without a column type stay out of the table definition but are still
                    // listed in the view.
                    if (columnType != null)
                    {
                        columnCount++;
                        String dataTypeClause = column.getDataTypeClause();
                        sql.addCreatePart(columnName,dataTypeClause);
                    }
                    else
                    {
                        if (detail) { DetailTrace.detail("column type is null"); }
                    }
                }
                // Called only once all parts have been added, so the SQL text covers every typed
                // column.
                sql.setupSQL();
            }
            else
            {
                if (detail) { DetailTrace.detail("agg columns is null"); }
            }
        }
        catch (Exception ex)
        {
            // The original exception is reported only through firstError; the KSYException thrown
            // carries no message or cause.
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
        return sql;
    }


    /**
     * Builds the GRANT for the table itself, named after the table plus ".Gra1"; any failure while
     * building is reported and rethrown as a KSYException.
     */
    public SQLGrant getGrantStatement()
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        SQLGrant sql = null;
        
        try
        {
            sql = new SQLGrant(getTableName() + ".Gra1",this);
            sql.setupSQL();
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
        return sql;
    }


    /**
     * Builds the GRANT on the view named by viewName, so setupViewName must run first; it reuses
     * the ".Gra1" name of the table grant.
     */
    public SQLGrant getGrantViewStatement()
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        SQLGrant sql = null;
        String viewName = getViewName();
        
        try
        {
            sql = new SQLGrant(getTableName() + ".Gra1",this,"VIEW",viewName);
            sql.setupSQL();
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
        return sql;
    }

    /**
     * Derives the view name by appending "V". A table name longer than 30 characters is replaced
     * by the table code first, so a name of "AGGCPU" gives "AGGCPUV", while a 31-character name
     * with code "KCPU" gives "KCPUV". A null table name causes a NullPointerException, which
     * surfaces as a KSYException.
     */
    public void setupViewName()
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        try
        {
            String tableCode = getTableCode();
            String tableName = getTableName();
            
            if (tableName.length() > 30)
            {
                viewName = tableCode + "V";
            }
            else
            {
                viewName = tableName + "V";
            }
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
    }

    /**
     * Sets the first index name to the table code plus "X", for example "KCPU" gives "KCPUX".
     */
    public void setupIndexName()
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        try
        {
            String tableCode = getTableCode();
            indexName = tableCode + "X";
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
    }

    /**
     * Sets the second index name to the table code plus "X2", for example "KCPUX2"; this replaces
     * the first index name in the same field.
     */
    public void setupIndex2Name()
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        try
        {
            String tableCode = getTableCode();
            indexName = tableCode + "X" + "2"; 
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
    }

    /**
     * Builds DROP VIEW for the current viewName; createInDatabase runs it with errors ignored
     * before creating the view again.
     */
    public SQLDrop getDropViewStatement()
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        SQLDrop sql = null;
        
        try
        {
            sql = new SQLDrop(getTableName() + ".Drp1",this,"VIEW",viewName);
            sql.setupSQL();
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
        return sql;
    }

    
    /**
     * Builds CREATE VIEW over every data column, whatever its column type. Each column adds a view
     * column name and a select part with its real name. A name longer than 30 characters is
     * exposed under its column code instead; for example, a 35-character name with code "C01"
     * becomes view column "C01" selecting the long name. If the column list is null, setupSQL is
     * skipped.
     */
    public SQLCreate getCreateViewStatement()
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        SQLCreate sql = null;
        
        try
        {
            sql = new SQLCreate(getViewName() + ".Cre1",this,"VIEW",viewName);
            
            List columns = getDataColumns();
            if (columns != null)
            {
                for(int i=0;i<columns.size();i++)
                {
                    AggColumn column = (AggColumn) columns.get(i);
                    String columnCode = column.getColumnCode();
                    String columnName = column.getColumnName();
                    if (columnName.length() > 30)
                    {
                        sql.addCreatePart(columnCode,"");
                    }
                    else
                    {
                        sql.addCreatePart(columnName,"");
                    }
                    sql.addSelectPart(columnName);
                }
                sql.setupSQL();
            }
            else
            {
                if (detail) { DetailTrace.detail("agg columns is null"); }
            }
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
        return sql;
    }

    /**
     * Builds DROP INDEX for the current indexName, letting setupSQL shape it for the given
     * database type.
     */
    public SQLDrop getDropIndexStatement(String dbType)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        SQLDrop sql = null;
        
        try
        {
            sql = new SQLDrop(getTableName() + ".Drp1",this,"INDEX",indexName);
            sql.setupSQL(dbType);
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
        return sql;
    }


    /**
     * Builds the first index over the quoted aggregation time column, the quoted origin node
     * column, TMZDIFF, SHIFTPERIOD and VACATIONPERIOD, in that order. The data column list is only
     * checked for null; a null list leaves the statement without setupSQL. A KSYException raised
     * while resolving or quoting column names is logged as an index failure.
     */
    public SQLCreate getCreateIndexStatement(String dbType)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        SQLCreate sql = null;
        
        try
        {
            sql = new SQLCreate(getIndexName() + ".Cre1",this,"INDEX",indexName);
            
            List columns = getDataColumns();
            if (columns != null)
            {
                String aggTimeColumn = AggTool.quote(getAggTimeColumnName());
                String originNodeColumn = AggTool.quote(getDatabaseColumnName("ORIGINNODE"));
                
                // Column order matters here: it leads with aggregation time, while the second
                // index leads with origin node.
                sql.addCreatePart(dbType,aggTimeColumn,null);
                sql.addCreatePart(dbType,originNodeColumn,null);
                sql.addCreatePart(dbType,"TMZDIFF",null);
                sql.addCreatePart(dbType,"SHIFTPERIOD",null);
                sql.addCreatePart(dbType,"VACATIONPERIOD",null);
                sql.setupSQL();
            }
            else
            {
                if (detail) { DetailTrace.detail("agg columns is null"); }
            }
        }
        catch (KSYException ex)
        {
            DetailTrace.error("Failed to create index");
            throw new KSYException();
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
        return sql;
    }


    /**
     * Builds the second index on the quoted origin node column followed by the quoted aggregation
     * time column. The order is the reverse of the leading pair in the first index, and the other
     * three columns are omitted. It reads indexName, so setupIndex2Name must come first.
     */
    public SQLCreate getCreateIndex2Statement(String dbType)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        SQLCreate sql = null;
        
        try
        {
            sql = new SQLCreate(getIndexName() + ".Cre1",this,"INDEX",indexName);
            
            List columns = getDataColumns();
            if (columns != null)
            {
                String aggTimeColumn = AggTool.quote(getAggTimeColumnName());
                String originNodeColumn = AggTool.quote(getDatabaseColumnName("ORIGINNODE"));
                sql.addCreatePart(dbType,originNodeColumn,null);
                sql.addCreatePart(dbType,aggTimeColumn,null);
                sql.setupSQL();
            }
            else
            {
                if (detail) { DetailTrace.detail("agg columns is null"); }
            }
        }
        catch (KSYException ex)
        {
            DetailTrace.error("Failed to create index");
            throw new KSYException();
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
        return sql;
    }


    /**
     * Runs the full set of DDL on the warehouse connection in a fixed order: create and grant the
     * table, then drop and recreate index one, drop and recreate index two, then drop, create and
     * grant the view. The drops run with errors ignored, but the creates and grants do not. A
     * failure ends the method with a KSYException, and steps that have already run are not undone
     * here.
     */
    public void createInDatabase()
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 

        // The cast requires the data product to be a HistProduct; any other product type throws
        // here, before any SQL runs.
        try {
            ((HistProduct) getDataProduct()).getHistConfig().getAggProduct();
            WHConnection conn = rawTable.getWorker().getWarehouseConnection();

            SQLCreate sql = getCreateTableStatement();
            if (detail) { DetailTrace.detail("createSql : " + sql.getSQL()); }
            WHPreparedStatement createStmt = conn.prepareStatement(sql);
            
            // Each statement is closed right after it runs, but only on success; an exception
            // skips the close calls that remain.
            createStmt.executeUpdate(true);
    
            createStmt.close();
    
            SQLGrant grantSql = getGrantStatement();
            WHPreparedStatement grantStmt = 
                conn.prepareStatement(grantSql);
            grantStmt.executeUpdate(true);
            grantStmt.close();
            
            //create index on table            
            setupIndexName();
            // The database type is needed only by the index statements, which shape their SQL
            // through setupSQL(dbType).
            String dbType = conn.getDatabaseType();
            SQLDrop dropIndexSql = 
                getDropIndexStatement(dbType);
            WHPreparedStatement dropIndexStmt = conn.prepareStatement(dropIndexSql);
            // Ignoring errors lets the first run go ahead when there is no index to drop yet.
            dropIndexStmt.setIgnoreError(true);
            dropIndexStmt.executeUpdate(true);
            dropIndexStmt.close();    

            SQLCreate indexSql = 
                getCreateIndexStatement(dbType);
            WHPreparedStatement indexStmt = conn.prepareStatement(indexSql);
            indexStmt.executeUpdate(true);
            indexStmt.close();    


            //create SECOND index on table            
            setupIndex2Name();
            SQLDrop dropIndex2Sql = 
                getDropIndexStatement(dbType);
            WHPreparedStatement dropIndex2Stmt = conn.prepareStatement(dropIndex2Sql);
            dropIndex2Stmt.setIgnoreError(true);
            dropIndex2Stmt.executeUpdate(true);
            dropIndex2Stmt.close();    

            SQLCreate index2Sql = 
                getCreateIndex2Statement(dbType);
            WHPreparedStatement index2Stmt = conn.prepareStatement(index2Sql);
            index2Stmt.executeUpdate(true);
            index2Stmt.close();    
            
            
            //drop existing view
            setupViewName();
            SQLDrop dropSql = getDropViewStatement();
            WHPreparedStatement dropViewStmt = 
                conn.prepareStatement(dropSql);
            dropViewStmt.setIgnoreError(true);
            dropViewStmt.executeUpdate(true);
            dropViewStmt.close();                


            //create view
            SQLCreate viewSql = getCreateViewStatement();
            WHPreparedStatement createViewStmt = 
                conn.prepareStatement(viewSql);
            createViewStmt.executeUpdate(true);
            createViewStmt.close();
            
            SQLGrant grantViewSql = getGrantViewStatement();
            WHPreparedStatement grantViewStmt = 
                conn.prepareStatement(grantViewSql);
            grantViewStmt.executeUpdate(true);
            grantViewStmt.close();    
        }
        catch (KSYException ex)
        {
            DetailTrace.error("Failed to create in database");
            throw new KSYException();
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
    }


    /**
     * Writes one aggregate row according to the flags set by existsInDatabase. A null row, a false
     * write flag or a null value list writes nothing and, with detail on, only logs a message. If
     * exists is false, every value is bound by column order and the insert runs. If exists is
     * true, values with a non-zero update parameter order are bound and the update runs. Both
     * statements are prepared on every call and closed in nested finally blocks.
     */
    public void writeToDatabase(DataRow row)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 

        try
        {
            ((HistProduct) getDataProduct()).getHistConfig().getAggProduct();
            WHConnection conn = rawTable.getWorker().getWarehouseConnection();
            
            // Preparing the update inside this try makes sure the insert statement is closed even
            // if that preparation throws.
            WHPreparedStatement aggInsertStmt = conn.prepareStatement(aggInsert);
            try
            {
            WHPreparedStatement aggUpdateStmt = conn.prepareStatement(aggUpdate);
            try
            {

            if (row != null)
            {
                if (detail) { DetailTrace.detail("WTDB1030 write :" + row.getWrite() + " exists :" + row.getExists()); }
                if (row.getWrite())
                {
                    if (detail) {DetailTrace.detail("WTDB1300 getWrite is true so do write"); }
                    List aggValues = row.getDataValues();
                    if (aggValues != null)
                    {
                        if (!row.getExists())
                        {
                            if (detail) {DetailTrace.detail("WTDB1240 row does not exist so insert"); }
                            int dbc = 0, column_offset = 0;
                            for(int j=0;j<aggValues.size();j++)
                            {
                                DataValue aggValue = (DataValue) aggValues.get(j);
                                AggColumn aggColumn = (AggColumn) aggValue.getDataColumn();
                                column_offset++;
                                String columnCode = aggColumn.getColumnCode();
                                String columnName = aggColumn.getColumnName();
                                DataType dataType = aggColumn.getDataType();
                                String columnType = aggColumn.getColumnType();
                                // The insert parameter position comes from the column's own column
                                // order, not from the loop index, so values can be listed in any
                                // order.
                                int columnOffset = aggColumn.getColumnOrder();
                                
                                int dataPrecision = aggColumn.getDataPrecision();
                                int dataScale = aggColumn.getDataScale();
                                int dataLength = aggColumn.getDataLength();

                                if (detail) { DetailTrace.detail("WTDB0040 columnCode: " + columnCode + " columnOrder: " + columnOffset); }

                                String value = "";
                                {
                                    {
                                        // Values are bound by type: int, string, timestamp or
                                        // decimal. A type that matches none of these is not bound
                                        // at all.
                                        if (dataType.isInt())
                                        {
                                            aggInsertStmt.setInt(columnName,columnOffset,aggValue.getIntValue());
                                        }
                                        else if (dataType.isString())
                                        {
                                            aggInsertStmt.setString(columnName,columnOffset,aggValue.getStringValue(),dataLength);
                                        }
                                        else if (dataType.isTimestamp())
                                        {
                                            // Timestamps are stored as candle timestamp strings
                                            // bounded by the column's data length, not as SQL
                                            // timestamps.
                                            String candleTimestamp = AggTool.getCandleTimestampFromTimestamp(aggValue.getTimestampValue());
                                            aggInsertStmt.setString(columnName,columnOffset,candleTimestamp,dataLength);
                                        }
                                        else if (dataType.isDecimal())
                                        {
                                            // Decimals carry the column's precision and scale into
                                            // the bind.
                                            aggInsertStmt.setBigDecimal(columnName,columnOffset,aggValue.getDecimalValue(),dataPrecision,dataScale);                                    
                                        }
                                    }
                                }
                            }
                            if (detail) {DetailTrace.detail("WTDB0200 Executing " + aggInsertStmt.getStmtName()); }
                            aggInsertStmt.executeUpdate();
                        }
                        else
                        {
                            if (detail) {DetailTrace.detail("WTDB1240 row exists so update"); }
                            int dbc = 0, column_offset = 0;
                            for(int j=0;j<aggValues.size();j++)
                            {
                                DataValue aggValue = (DataValue) aggValues.get(j);
                                AggColumn aggColumn = (AggColumn) aggValue.getDataColumn();
                                column_offset++;
                                String columnCode = aggColumn.getColumnCode();
                                String columnName = aggColumn.getColumnName();
                                DataType dataType = aggColumn.getDataType();
                                String columnType = aggColumn.getColumnType();
                                int columnOffset = aggColumn.getColumnOrder();
                                // Update parameter positions are separate from column order,
                                // because the update statement lists its SET and WHERE parameters
                                // in its own order.
                                int paramOffset = aggColumn.getUpdateParamOrder();
                                
                                int dataPrecision = aggColumn.getDataPrecision();
                                int dataScale = aggColumn.getDataScale();
                                int dataLength = aggColumn.getDataLength();
                                
                                if (detail) { DetailTrace.detail("WTDB0040 columnCode: " + columnCode + nl + " columnType: " + columnType + nl + " columnOrder: " + columnOffset + nl + " paramOrder: " + paramOffset); }
                                String value = "";
                                {
                                    // a zero update parameter order means the column is not part of the update
                                    if (paramOffset != 0)
                                    {
                                        if (dataType.isInt())
                                        {
                                            aggUpdateStmt.setInt(columnName,paramOffset,aggValue.getIntValue());
                                        }
                                        else if (dataType.isString())
                                        {
                                            aggUpdateStmt.setString(columnName,paramOffset,aggValue.getStringValue(),dataLength);
                                        }
                                        else if (dataType.isTimestamp())
                                        {
                                            // Formats the timestamp the same way as on insert, so
                                            // a row read back by existsInDatabase parses with
                                            // getTimestampFromCandleTimestamp.
                                            String candleTimestamp = AggTool.getCandleTimestampFromTimestamp(aggValue.getTimestampValue());
                                            aggUpdateStmt.setString(columnName,paramOffset,candleTimestamp,dataLength);
                                        }
                                        else if (dataType.isDecimal())
                                        {
                                            aggUpdateStmt.setBigDecimal(columnName,paramOffset,aggValue.getDecimalValue(),dataPrecision,dataScale);                                    
                                        }
                                    }
                                }
                            }
                            if (detail) {DetailTrace.detail("WTDB0200 Executing " + aggUpdateStmt.getStmtName()); }
                            // Runs only when the row is flagged as existing; the insert statement
                            // is still prepared and closed, but is never executed on this path.
                            aggUpdateStmt.executeUpdate();
                        }
                    }
                    else
                    {
                        // These skip messages are produced only when detail tracing is on;
                        // otherwise a skipped write leaves no trace.
                        if (detail) {
                            String message = "WTDB0080 dataValues is null , no new data was found so no writes were done";
                            DetailTrace.detail(message);
                            prt(message);
                        }
                    }
                }
                else
                {
                    if (detail) {
                        String message = "WTDB0300 getWrite is false so no write was done";
                        DetailTrace.detail(message);
                        prt(message);
                    }
                }
            }
            else
            {
                if (detail) {
                    String message = "WTDB0090 row is null , no new data was found so no writes were done";
                    DetailTrace.detail(message);
                    prt(message);
                }
            }

            }
            finally
            {
                aggUpdateStmt.close();
            }
            }
            finally
            {
                aggInsertStmt.close();
            }
            
        }
        catch (KSYException ex)
        {
            DetailTrace.error("Failed to write to database");
            throw new KSYException();
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
    }


    /**
     * Looks up the stored row matching this row's key columns. It returns a new DataRow holding
     * the stored values, or null if none matched, and sets the row's exists and write flags. If
     * matches are found, the write flag depends on how the origin node's last run ended. If none
     * are found, the row is marked as not existing and to be written, which leads writeToDatabase
     * to insert.
     */
    public DataRow existsInDatabase(DataRow row)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        DataRow existRow = null;
    
		try
		{
            ((HistProduct) getDataProduct()).getHistConfig().getAggProduct();
            WHConnection conn = rawTable.getWorker().getWarehouseConnection();

            // The row must not be null; a null row throws here and is reported as a KSYException.
            List aggValues = row.getDataValues();
            WHPreparedStatement selectStmt = conn.prepareStatement(existsSelect);
            try
            {

            if (aggValues != null)
            {
                for(int j=0;j<aggValues.size();j++)
                {
                    DataValue aggValue = (DataValue) aggValues.get(j);
                    if (detail) {DetailTrace.detail("EXDB0010 aggValue: " + aggValue.toString()); }
                    AggColumn aggColumn = (AggColumn) aggValue.getDataColumn();
                    String columnCode = aggColumn.getColumnCode();
                    String columnName = aggColumn.getColumnName();
                    DataType dataType = aggColumn.getDataType();
                    int dataLength = aggColumn.getDataLength();
                    String columnType = aggColumn.getColumnType();
                    String aggregationType = aggColumn.getAggregationType();
                    // This is the select parameter position, which is distinct from the select
                    // list order used when reading results below.
                    int selectListOrder = aggColumn.getSelectParamOrder();
                 
                        // only the key columns are bound as select parameters
                        if ((aggregationType != null) &&
                            (aggregationType.equals("identifying") ||
                             aggregationType.equals("aggtime") ||
                             aggregationType.equals("shiftperiod") ||
                             aggregationType.equals("vacationperiod")))
                        {
			                // Key values are bound with the same type handling as writeToDatabase,
			                // so the strings match what was stored.
			                if (dataType.isInt())
				            {
                                selectStmt.setInt(columnName,selectListOrder,aggValue.getIntValue());
				            }
                            else if (dataType.isString())
                            {
    	                		selectStmt.setString(columnName,selectListOrder,aggValue.getStringValue(),dataLength);
                            }
                            else if (dataType.isTimestamp())
                            {
                                String candleTimestamp = AggTool.getCandleTimestampFromTimestamp(aggValue.getTimestampValue());
                                selectStmt.setString(columnName,selectListOrder,candleTimestamp,dataLength);
                            }
                            else if (dataType.isDecimal())
                            {
                                int dataPrecision = aggColumn.getDataPrecision();
                                int dataScale = aggColumn.getDataScale();
                                selectStmt.setBigDecimal(columnName,selectListOrder,aggValue.getDecimalValue(),dataPrecision,dataScale);
                            }
                        }
                        else
                        {
                            // Non-key columns, such as samples or write time, reach this branch
                            // and are not bound.
                            if (detail) {DetailTrace.detail("EXDB0200 agg type is not null, id, aggtime"); }
                        }
				}
			}
			else
			{
                if (detail) {DetailTrace.detail("EXDB0220 agg values is null"); }
			}
			
            if (detail) {DetailTrace.detail("EXDB0300 Executing " + getTableName() + ".Sel1"); }
            // A null value list still runs the query, with no key parameters bound.
            WHResultSet rs = selectStmt.executeQuery();
            int resultRowCount = 0;
            
            // Values from all result rows go into one existRow in getSelectDataColumns order. The
            // positional reads further down therefore refer to the first row's values.
            List selectDataColumns = getSelectDataColumns();
            while (rs.next())
            {
			    ++resultRowCount;
                for (int j=0;j<selectDataColumns.size();j++)
                {
                    AggColumn aggColumn = (AggColumn) selectDataColumns.get(j);
                    String columnCode = aggColumn.getColumnCode();
                    String columnName = aggColumn.getColumnName();
                    DataType dataType = aggColumn.getDataType();
                    int columnOffset = aggColumn.getSelectListOrder();
                    
                    if (detail) {DetailTrace.detail("EXDB0410 columnCode: " + columnCode + " dataType: " + dataType.getType() + " columnOffset: " + columnOffset); }
				    
                    // Each result column becomes a fresh DataValue tied to its AggColumn, so
                    // existRow uses the same column metadata as the incoming row.
                    DataValue actualValue = new DataValue(aggColumn);
	
                    if (dataType.isInt())
	                {
                        int columnValue = rs.getInt(columnName,columnOffset);
                        boolean wasNull = rs.wasNull(columnName,columnOffset);
                        if (detail) {DetailTrace.detail("EXDB0010 Result: Row " + resultRowCount + " Col " + columnOffset + " " + columnCode + ":(" + columnValue + ")"); }
                        // A NULL read from the database is swapped for AggTool's null replacement
                        // instead of keeping getInt's result.
                        if (wasNull) {columnValue = AggTool.setNull(columnValue);}
						    
                        actualValue.setIntValue(columnValue);	
						    
                        // For the SAMPLES column, passes the incoming row's first value and the
                        // stored count to AggTool.calculateSum. This relies on the row's first
                        // value being the samples value added by addSamplesValue.
                        if (columnCode.equals("SAMPLES"))
                        {
                            if (detail) {DetailTrace.detail("EXDB1200 update samples value"); }
                            AggTool.calculateSum((DataValue) row.getDataValues().get(0),actualValue);
                        }
                    }
                    else if (dataType.isString())
                    {
                        String columnValue = rs.getString(columnName,columnOffset);
                        if (detail) {DetailTrace.detail("EXDB0020 Result: " + "Row " + resultRowCount + " Col " + columnOffset + " " + columnCode + ":(" + columnValue + ")"); }
                        if (columnValue == null) {columnValue = AggTool.setNull(columnValue);}
                        actualValue.setStringValue(columnValue);
                    }
                    else if (dataType.isTimestamp())
                    {
                        String candleTimestamp = rs.getString(columnName,columnOffset);
    	                // A null or empty stored timestamp is replaced with the candle form of
    	                // KSYGlobals.NULL_TIMESTAMP so that the parse below still gets a value.
    	                if ((candleTimestamp == null) || (candleTimestamp.equals("")))
    	                {
    	                	candleTimestamp = AggTool.getCandleTimestampFromTimestamp(KSYGlobals.NULL_TIMESTAMP);
    	                }
    	                Timestamp columnValue = AggTool.getTimestampFromCandleTimestamp(candleTimestamp);
                        if (detail) {DetailTrace.detail("EXDB0030 Result: " + "Row " + resultRowCount + " Col " + columnOffset + " " + columnCode + ":(" + columnValue + ")"); }
                        if (columnValue == null) {columnValue = AggTool.setNull(columnValue);}
                        actualValue.setTimestampValue(columnValue);
                    }
                    else if (dataType.isDecimal())
				    {
                        BigDecimal columnValue = rs.getBigDecimal(columnName,columnOffset);
                        if (detail) {DetailTrace.detail("EXDB0040 Result: " + "Row " + resultRowCount + " Col " + columnOffset + " " + columnCode + ":(" + columnValue + ")"); }
                        // Decimal NULLs are replaced using the column's precision and scale.
                        if (columnValue == null) {columnValue = AggTool.setNull(columnValue,aggColumn.getDataPrecision(),aggColumn.getDataScale());}
                        actualValue.setDecimalValue(columnValue);
    			    }	
                    // Created lazily, so existRow stays null when the query returns no rows and
                    // the method then returns null.
                    if (existRow == null)
                    {
                        existRow = new DataRow(this);
                    }    
                            
                    existRow.addDataValue(actualValue);
             	}
        	}
        				
            }
            finally
            {
                selectStmt.close();
            }

            // Any returned row marks the row as existing; the write flag then depends on the
            // current origin node's last end time.
            if (existRow != null)
            {
                row.setExists(true);

                Originnode currentNode = getRawTable().getCurrentNode();

                if (detail) {DetailTrace.detail("EXDB7420 node: " + currentNode.print()); }
    				String lastEndtime = currentNode.getLastEndtime();
                    if (detail) {DetailTrace.detail("EXDB0410 lastEndtime: " + lastEndtime); }
    
                    // Matching the value the trace calls START_OF_TIME means the previous run
                    // started but did not finish, so the stored row may already hold this run's
                    // data.
                    if (lastEndtime.equals("0700101000000000"))
                    {
    					if (detail) {DetailTrace.detail("EXDB0420 lastEndtime is START_OF_TIME so the last run did not complete"); }
                        String lastStarttime = currentNode.getLastStarttime();
                        if (detail) {DetailTrace.detail("EXDB0450 lastStarttime: " + lastStarttime); }
                        
                        Timestamp lastStarttimestamp = AggTool.getTimestampFromCandleTimestamp(lastStarttime);
                        if (detail) {DetailTrace.detail("EXDB0480 lastStarttimestamp: " + lastStarttimestamp); }
                        
                        int lastTmzDiff = currentNode.getLastTmzDiff();
                        if (detail) {DetailTrace.detail("EXDB0490 lastTmzDiff: " + lastTmzDiff); }
                        
                        // Both the last start time and the stored write time are moved to UTC with
                        // their own time zone differences before they are compared.
                        String lastUTCStarttime = AggTool.addTMZDiffToCandleTimestamp(lastStarttime,lastTmzDiff);
                        if (detail) {DetailTrace.detail("EXDB0490 lastUTCStarttime: " + lastUTCStarttime); }

                        Timestamp lastUTCStarttimestamp = AggTool.getTimestampFromCandleTimestamp(lastUTCStarttime);
                        if (detail) {DetailTrace.detail("EXDB0495 lastUTCStarttimestamp: " + lastUTCStarttimestamp); }
                        
                        //get the write date
                        Timestamp dbWritetimestamp = 
                            ((DataValue) existRow.getDataValues().get(2)).getTimestampValue();
                        if (detail) {DetailTrace.detail("EXDB0500 dbWritetimestamp: " + dbWritetimestamp); }

                        String dbWritetime = AggTool.getCandleTimestampFromTimestamp(dbWritetimestamp);
                        if (detail) {DetailTrace.detail("EXDB0500 dbWritetime: " + dbWritetime); }
                        
                        int dbTmzDiff = ((DataValue) existRow.getDataValues().get(1)).getIntValue();
                        if (detail) {DetailTrace.detail("EXDB0520 dbTmzDiff: " + dbTmzDiff); }

                        String dbUTCStarttime = AggTool.addTMZDiffToCandleTimestamp(dbWritetime,dbTmzDiff);
                        if (detail) {DetailTrace.detail("EXDB0540 dbUTCStarttime: " + dbUTCStarttime); }

                        Timestamp dbUTCWritetimestamp = AggTool.getTimestampFromCandleTimestamp(dbUTCStarttime);
                        if (detail) {DetailTrace.detail("EXDB0560 dbUTCWritetimestamp: " + dbUTCWritetimestamp); }
                        
                        // Compares the 16-digit candle strings as longs. For example, a stored UTC
                        // write time of 1000500 against a last UTC start of 1000000 sets write to
                        // false, because the interrupted run already wrote the row. A non-numeric
                        // string throws here and is reported as a KSYException.
                        if (Long.parseLong(dbUTCStarttime) > Long.parseLong(lastUTCStarttime))
                        {
                            if (detail) {DetailTrace.detail("EXDB0600 db write later than last start so set write to false"); }
                            row.setWrite(false);
                        }
                        else
                        {
                            if (detail) {DetailTrace.detail("EXDB0620 db write before (or equal) last start so set write to true"); }
                            row.setWrite(true);
                        }
                    }
                    else if (lastEndtime.equals("1990101000000000"))
                    {
                        if (detail) {DetailTrace.detail("EXDB0420 lastEndtime is END_OF_TIME so this is the first run"); }
                    }
                    else
                    {
                        // The previous run finished, so the stored row is from an older run and is
                        // written again (updated).
                        if (detail) {DetailTrace.detail("EXDB0700 lastEndtime is NOT START or END_OF_TIME so the last run DID complete so set write to true"); }
                        row.setWrite(true);
                    }                       
                
            }
            else
            {
                // No stored row was found, so the row is flagged for insert.
                if (detail) {DetailTrace.detail("EXDB0400 existRow NULL"); }
                row.setExists(false);
                row.setWrite(true);
            }
		}
        catch (KSYException ex)
        {
            DetailTrace.error("Failed to do exists in database");
            throw new KSYException();
        }
		catch (Exception ex)
		{
			DetailTrace.firstError(ex);
			throw new KSYException();
		}
        if(flow) {DetailTrace.exit();} 
        return existRow;
    }


    /**
     * Only traces entry and exit; statements are closed inside the methods that open them, so
     * there is nothing else to release here.
     */
    public void closeResources()
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        if(flow) {DetailTrace.exit();}     
    } 


    /**
     * Adds the SAMPLES int column with length 4 at the given column order. Because its column type
     * is set, it appears in CREATE TABLE. addSamplesValue looks it up at data column position 0,
     * so it must be the first data column added.
     */
    public void addSamplesColumn(int columnOrder)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        try{
            DataType columnType = new DataType("int");
            int dataLength = 4;
            int dataPrecision = 0;
            int dataScale = 0;
            String columnName = "SAMPLES";
            AggColumn sc = new AggColumn(this,columnName,columnName,columnType,dataLength,dataPrecision,dataScale);
            sc.setAggregationType("samples");
            sc.setColumnType("SAMPLES");
            sc.setColumnOrder(columnOrder);                
            addDataColumn(sc);
        }
        catch (Exception ex)
        {
           DetailTrace.firstError(ex);
           throw new KSYException();
       }
        if(flow) {DetailTrace.exit();} 
    } 

    /**
     * Adds the DBWRITETIME timestamp column. Its length is 16, matching the 16-character candle
     * strings it is stored as. It is looked up at data column position 2 by addDBWritetimeValue
     * and read at position 2 in existsInDatabase.
     */
    public void addDBWritetimeColumn(int columnOrder)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        
        try{
            DataType columnType = new DataType("timestamp");
            int dataLength = 16;
            int dataPrecision = 0;
            int dataScale = 0;
            String columnName = "DBWRITETIME";
            AggColumn sc = new AggColumn(this,columnName,columnName,columnType,dataLength,dataPrecision,dataScale);
            sc.setAggregationType("dbwritetime");
            sc.setColumnType("DBWRITETIME");
            sc.setColumnOrder(columnOrder);                        
            addDataColumn(sc);
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
       
        if(flow) {DetailTrace.exit();} 
    } 

    /**
     * Adds the DBTMZDIFF int column, which is expected at data column position 1 by
     * addDBTimeZoneDiffValue and by the UTC conversion in existsInDatabase.
     */
    public void addDBTimeZoneDiffColumn(int columnOrder)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        
        try{
            DataType columnType = new DataType("int");
            int dataLength = 4;
            int dataPrecision = 0;
            int dataScale = 0;
            String columnName = "DBTMZDIFF";
            AggColumn sc = new AggColumn(this,columnName,columnName,columnType,dataLength,dataPrecision,dataScale);
            sc.setAggregationType("dbtmzdiff");
            sc.setColumnType("DBTMZDIFF");
            sc.setColumnOrder(columnOrder);                            
            addDataColumn(sc);
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
       
        if(flow) {DetailTrace.exit();} 
    } 


    /**
     * Adds the SHIFTPERIOD int column; its aggregation type "shiftperiod" makes it a key bound in
     * the exists query, and its name is listed in the first index.
     */
    public void addShiftPeriodColumn(int columnOrder)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        
        try{
            DataType columnType = new DataType("int");
            int dataLength = 4;
            int dataPrecision = 0;
            int dataScale = 0;
            String columnName = "SHIFTPERIOD";
            AggColumn sc = new AggColumn(this,columnName,columnName,columnType,dataLength,dataPrecision,dataScale);
            sc.setAggregationType("shiftperiod");
            sc.setColumnType("SHIFTPERIOD");
            sc.setColumnOrder(columnOrder);   
            addDataColumn(sc);
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
       
        if(flow) {DetailTrace.exit();} 
    } 

    /**
     * Adds the VACATIONPERIOD int column; like shift period, it is a key for the exists query and
     * part of the first index.
     */
    public void addVacationPeriodColumn(int columnOrder)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        
        try{
            DataType columnType = new DataType("int");
            int dataLength = 4;
            int dataPrecision = 0;
            int dataScale = 0;
            String columnName = "VACATIONPERIOD";
            AggColumn sc = new AggColumn(this,columnName,columnName,columnType,dataLength,dataPrecision,dataScale);
            sc.setAggregationType("vacationperiod");
            sc.setColumnType("VACATIONPERIOD");
            sc.setColumnOrder(columnOrder);    
            addDataColumn(sc);
        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
       
        if(flow) {DetailTrace.exit();} 
    } 

    /**
     * Appends a samples value for the data column at position 0 to the row; for example, samples
     * 12 gives an int DataValue of 12. Row values keep their call order, so this should be the
     * first value added, since existsInDatabase reads the samples value at index 0. An empty
     * column list throws an IndexOutOfBoundsException, which is reported as a KSYException.
     */
    public void addSamplesValue(DataRow aggRow,int samples)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        
		try{
			List dataColumns = getDataColumns();
			
			int aggOffset = 0;
            if (detail) {DetailTrace.detail("ADSV0030 start add samples value, aggOffset: " + aggOffset); }
			
            AggColumn aggColumn = (AggColumn) dataColumns.get(aggOffset);
            
            DataValue aggValue = new DataValue(aggColumn);
            aggValue.setIntValue(samples);
            if (detail) {DetailTrace.detail("ADSV0080 samplesValue: " + aggValue.toString()); }
            aggRow.addDataValue(aggValue);

        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
    } 
    
    /**
     * Appends the time zone difference as an int value for the data column at position 1; it only
     * works if that column is DBTMZDIFF.
     */
    public void addDBTimeZoneDiffValue(DataRow aggRow,int tmzDiff)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        
		try{
			List dataColumns = getDataColumns();
			
			int aggOffset = 1;
            if (detail) {DetailTrace.detail("ADZV0030 start add dbtmzdiff value, aggOffset: " + aggOffset); }
			
            AggColumn aggColumn = (AggColumn) dataColumns.get(aggOffset);
            
            DataValue aggValue = new DataValue(aggColumn);
            aggValue.setIntValue(tmzDiff);
            if (detail) {DetailTrace.detail("ADZV0080 diffValue: " + aggValue.toString()); }
            aggRow.addDataValue(aggValue);

        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
    } 

    /**
     * Appends the write timestamp for the data column at position 2; it is later stored as a
     * candle string and read back by existsInDatabase.
     */
    public void addDBWritetimeValue(DataRow aggRow,Timestamp writeTimestamp)
    throws KSYException
    {
        if(flow) {DetailTrace.entry();} 
        
		try{
			List dataColumns = getDataColumns();
			
			int aggOffset = 2;
            if (detail) {DetailTrace.detail("ADWV0030 start add dbwritetime value, aggOffset: " + aggOffset); }
			
            AggColumn aggColumn = (AggColumn) dataColumns.get(aggOffset);
            
            DataValue aggValue = new DataValue(aggColumn);
            aggValue.setTimestampValue(writeTimestamp);
            if (detail) {DetailTrace.detail("ADWV0080 writeValue: " + aggValue.toString()); }
            aggRow.addDataValue(aggValue);

        }
        catch (Exception ex)
        {
            DetailTrace.firstError(ex);
            throw new KSYException();
        }
        if(flow) {DetailTrace.exit();} 
    } 

	
    /**
     * Builds a multi-line description of the table, its names, its data product code in upper
     * case, and each data and select column. Since both index setups share one field, the index
     * name shown is whichever was set last; after createInDatabase, that is the second index name.
     */
    public String print()
    {
        StringBuffer aggTable = new StringBuffer();
        
        aggTable.append(nl + "  table code   : " + getTableCode());
        aggTable.append(nl + "  table name   : " + getTableName());
        aggTable.append(nl + "  table schema : " + getSchemaName());
        aggTable.append(nl + "  view name    : " + getViewName());
        aggTable.append(nl + "  index name    : " + getIndexName());
        DataProduct dp = getDataProduct();
        if (dp != null)
        {
            aggTable.append(nl + "  dataProduct    : " + dp.getProductCode().toUpperCase());
        }
        else
        {
            aggTable.append(nl + "  dataProduct    : " + "NULL");
        }
        List aggColumns = getDataColumns();
        if (aggColumns != null)
        {
            aggTable.append(nl + nl + "  aggColumns    : ");

            for(int i=0;i<aggColumns.size();i++)
            {
                AggColumn aggColumn = (AggColumn) aggColumns.get(i);
                aggTable.append(nl + nl + "  aggColumn entry : " + i);
                aggTable.append(nl + aggColumn.print());
            }
        }
        else
        {
            aggTable.append(nl + "  aggColumns   : " + "NULL");
        }
        List selectColumns = getSelectDataColumns();
        if (selectColumns != null)
        {
            aggTable.append(nl + nl + "  selectColumns    : ");

            for(int i=0;i<selectColumns.size();i++)
            {
                // Select columns are cast to RawColumn here, whereas data columns above are cast
                // to AggColumn.
                RawColumn aggColumn = (RawColumn) selectColumns.get(i);
                aggTable.append(nl + nl + "  selectColumn entry : " + i);
                aggTable.append(nl + aggColumn.print());
            }
        }
        else
        {
            aggTable.append(nl + "   =selectColumns   : " + "NULL");
        }

        return(aggTable.toString());
    }


}
