/*
 * Describes the migration's target table in the warehouse database: it builds CREATE TABLE and
 * CREATE INDEX statements from its TrgColumn list, and writes rows through a prepared insert.
 * createInDatabase either runs these statements or, when the tool option is CREATE_DDL, writes
 * their text to the MigProduct's DDL files; it then records shortened names in the WAREHOUSEID
 * table. The MigProduct and its target connection are always reached by casting the data product
 * to HistProduct and following HistConfig, so that cast must hold. setupWhTrgInsert must run
 * before writeToDatabase, because writeToDatabase binds and executes the insert it prepares.
 */
package com.ibm.itm.khd.mig;

import com.ibm.itm.khd.mig.common.DataProduct;
import com.ibm.itm.khd.mig.common.DataTable;
import com.ibm.itm.khd.mig.common.DataValue;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.WHTool;
import com.ibm.itm.khd.mig.db.WHPreparedStatement;
import com.ibm.itm.khd.mig.db.WHResultSet;
import com.ibm.itm.khd.mig.hist.HistProduct;

import java.util.ArrayList;
import java.util.List;

/*
 * The TrgTable class defines the target table of the migration
 * and the means to create it in the warehouse database and to
 * write rows to it.
 *
 * This is an extension of the generic DataTable class, with
 * additional fields and methods that are specific to the
 * target database.
 */

public class TrgTable
        extends DataTable {

    /**
     * When true, the table code rather than the table name is used in SQL names, and
     * createInDatabase records a TAB entry for the table in WAREHOUSEID.
     */
    private boolean tableNameConverted = false;
    private String objectName;// the portal's table name, recorded as OBJECTNAME in the warehouseid table
    /**
     * The three warehouseid statement fields are reached only through their accessors here;
     * createInDatabase uses the MigProduct's own warehouseid statements instead.
     */
    private com.ibm.itm.khd.mig.db.WHPreparedStatement whIdSelect;// Query warehouseid table
    private com.ibm.itm.khd.mig.db.WHPreparedStatement whIdDelete;// DELETE warehouseid table
    private com.ibm.itm.khd.mig.db.WHPreparedStatement whIdInsert;// INSERT warehouseid table
    /**
     * Prepared once by setupWhTrgInsert, then rebound and executed for every row passed to
     * writeToDatabase.
     */
    private com.ibm.itm.khd.mig.db.WHPreparedStatement WhTrgInsert;
    /**
     * Holds the elapsed value the insert statement reported after the most recent executeUpdate.
     */
    private long WhTrgInsertElapsed;
    private com.ibm.itm.khd.mig.db.WHConnection WhTrgCon;

    private SrcTable srcTable;

    private static int count = 0;
    /**
     * Trace settings are static and are reread from DetailTrace by every constructor, so the most
     * recently built TrgTable sets them for all instances.
     */
    private static final int dtLevel = 1;
    private static boolean detail = false;
    private static boolean flow = false;

    /**
     * Sets no code, name or object name; it only refreshes the shared trace flags.
     */
    public TrgTable() {
        detail = DetailTrace.isDetail(dtLevel);
        flow = DetailTrace.isFlow(dtLevel);
    }

    /**
     * Code and name go to DataTable; objectName is the long name that is written to the OBJECTNAME
     * column of WAREHOUSEID when the table name is shortened.
     */
    public TrgTable(String code, String name, String objectName) {
        super(code, name);
        this.objectName = objectName;
        detail = DetailTrace.isDetail(dtLevel);
        flow = DetailTrace.isFlow(dtLevel);
    }

    public long getWhTrgInsertElapsed() {
        return WhTrgInsertElapsed;
    }

    public void setWhTrgInsertElapsed(long whTrgInsertElapsed) {
        WhTrgInsertElapsed = whTrgInsertElapsed;
    }

    public void setWhTrgCon(com.ibm.itm.khd.mig.db.WHConnection con) {
        WhTrgCon = con;
    }

    public String getObjectName() {
        return objectName;
    }

    public boolean isTableNameConverted() {
        return tableNameConverted;
    }

    public void setTableNameConverted(boolean tableNameConverted) {
        this.tableNameConverted = tableNameConverted;
    }

    public void setSrcTable(SrcTable srcTable) {
        this.srcTable = srcTable;
    }

    public SrcTable getSrcTable() {
        return (srcTable);
    }

    public com.ibm.itm.khd.mig.db.WHPreparedStatement getWhIdDelete() {
        return whIdDelete;
    }

    public void setWhIdDelete(com.ibm.itm.khd.mig.db.WHPreparedStatement whIdDelete) {
        this.whIdDelete = whIdDelete;
    }

    public com.ibm.itm.khd.mig.db.WHPreparedStatement getWhIdInsert() {
        return whIdInsert;
    }

    public void setWhIdInsert(com.ibm.itm.khd.mig.db.WHPreparedStatement whIdInsert) {
        this.whIdInsert = whIdInsert;
    }

    public com.ibm.itm.khd.mig.db.WHPreparedStatement getWhIdSelect() {
        return whIdSelect;
    }

    public void setWhIdSelect(com.ibm.itm.khd.mig.db.WHPreparedStatement whIdSelect) {
        this.whIdSelect = whIdSelect;
    }

    public com.ibm.itm.khd.mig.db.WHPreparedStatement getWhTrgInsert() {
        return WhTrgInsert;
    }

    /**
     * Prepares the insert on the target connection from MigProduct. A data product that is not a
     * HistProduct fails the cast, and that failure surfaces as a KHDException.
     */
    public void setupWhTrgInsert(com.ibm.itm.khd.mig.db.SQLInsert sqlInsert)
            throws com.ibm.itm.khd.mig.common.KHDException {
        if (flow) DetailTrace.entry();

        try {
            WhTrgInsert = ((HistProduct)getDataProduct()).getHistConfig().getMigProduct().getTargetDatabaseConnection().
                    prepareStatement(sqlInsert);
        } catch (com.ibm.itm.khd.mig.common.KHDException K) {
            DetailTrace.error("Failed to setup the warehouse target insert.");
            throw new com.ibm.itm.khd.mig.common.KHDException();
        } catch (Exception Ex) {
            DetailTrace.firstError(Ex);
            throw new com.ibm.itm.khd.mig.common.KHDException();
        }

        if (flow) DetailTrace.exit();
        return;
    }

    /**
     * Adds one part per target column, in list order, each as a column name plus the column's own
     * data type clause, and then calls setupSQL. If the column list is null, it logs this and
     * returns the statement without calling setupSQL.
     */
    public com.ibm.itm.khd.mig.db.SQLCreate getCreateTargetStatement()
            throws com.ibm.itm.khd.mig.common.KHDException {
        if (flow) DetailTrace.entry();

        String targetColumnName;
        String tableNameCode;

        // The same rule is applied per column below: a converted table uses its short code, for
        // example, and an unconverted one uses its full name.
        if (isTableNameConverted()) {
            tableNameCode = getTableCode();
        } else {
            tableNameCode = getTableName();
        }

        // The statement is labelled with the chosen name plus ".Cre1".
        com.ibm.itm.khd.mig.db.SQLCreate createTargetStatement =
                new com.ibm.itm.khd.mig.db.SQLCreate(tableNameCode + ".Cre1", this);

        try {
            int nextVar    = 0;
            String rvn     = "";
            String WHIDVar = "";

            TrgColumn targetColumn;

            List targetColumns = getDataColumns();

            if (targetColumns != null) {
                for (int trgColCount = 0; trgColCount < targetColumns.size(); trgColCount++) {
                    targetColumn = (TrgColumn)targetColumns.get(trgColCount);

                    if (detail) {
                        DetailTrace.detail("Target Column: " + targetColumn.print());
                    }

                    targetColumn.getColumnCode();

                    if (targetColumn.isColumnNameConverted()) {
                        targetColumnName = targetColumn.getColumnCode();
                    } else {
                        targetColumnName = targetColumn.getColumnName();
                    }

                    com.ibm.itm.khd.mig.common.DataType dataType = targetColumn.getDataType();
                    int dataLength = targetColumn.getDataLength();

                    createTargetStatement.addCreatePart(targetColumnName,
                            targetColumn.getDataTypeClause());
                } //for

                // setupSQL is called only after every part has been added, so the generated text
                // covers all the columns.
                createTargetStatement.setupSQL();

                if (detail) DetailTrace.detail("Create table: " + createTargetStatement.print());
            } else if (detail) {
                DetailTrace.detail("EXCEPTION: target columns is null");
            }
        } catch (com.ibm.itm.khd.mig.common.KHDException K) {
            DetailTrace.error("Failed to get the Create Target statement.");
            throw new com.ibm.itm.khd.mig.common.KHDException();
        } catch (Exception Ex) {
            DetailTrace.firstError(Ex);
            throw new com.ibm.itm.khd.mig.common.KHDException();
        }

        if (flow) DetailTrace.exit();
        return createTargetStatement;
    }

    /**
     * The index is always named after the table code with "_IDX" appended, whether or not the
     * table name was converted. The quoted name is used as the label, and its upper-case form is
     * passed as the index name.
     */
    public com.ibm.itm.khd.mig.db.SQLCreate getCreateIdxTargetStatement(String databaseprodversion)
            throws com.ibm.itm.khd.mig.common.KHDException {
        if (flow) DetailTrace.entry();

        String targetColumnName;
        String Indexname;

        Indexname = MigTool.quote(getTableCode() + "_IDX");
        String upperIndexname = Indexname.toUpperCase();

        com.ibm.itm.khd.mig.db.SQLCreate createTargetStatement =
                new com.ibm.itm.khd.mig.db.SQLCreate(Indexname + ".Idx1", this, "INDEX", upperIndexname);

        try {
            int nextVar    = 0;
            String rvn     = "";
            String WHIDVar = "";

            TrgColumn targetColumn;

            List targetColumns = getDataColumns();

            // Columns making up the index, in index order
            List idxcolumn = new ArrayList();
            // The outer loop follows this list, so index columns always appear in this order,
            // whatever their position in the table. Names in the list that match no column code
            // are skipped; a table with only WRITETIME, for instance, gets a one-column index.
            idxcolumn.add("ORIGINNODE");
            idxcolumn.add("WRITETIME");
            idxcolumn.add("TMZDIFF");

            if (targetColumns != null) {

                for (int trgIdxCount = 0; trgIdxCount < idxcolumn.size(); trgIdxCount++) {
                    for (int trgColCount = 0; trgColCount < targetColumns.size(); trgColCount++) {
                        targetColumn = (TrgColumn)targetColumns.get(trgColCount);

                        if (detail) {
                            DetailTrace.detail("Target Column: " + targetColumn.print());
                        }

                        // Matching is an exact, case-sensitive comparison on the column code, even
                        // for columns whose name was not converted. The name actually used in the
                        // index is then chosen and quoted.
                        String str = targetColumn.getColumnCode();

                        if (str.equals((String)idxcolumn.get(trgIdxCount)) == true) {
                            if (targetColumn.isColumnNameConverted()) {
                                targetColumnName = MigTool.quote(targetColumn.getColumnCode());
                            } else {
                                targetColumnName = MigTool.quote(targetColumn.getColumnName());
                            }

                            // The database type string is passed with every index part; the third
                            // argument is null because an index column carries no type clause.
                            createTargetStatement.addCreatePart(databaseprodversion, targetColumnName, null);
                        }
                    }
                }

                createTargetStatement.setupSQL();

                if (detail) DetailTrace.detail("Create index: " + createTargetStatement.print());
            } else if (detail) {
                DetailTrace.detail("EXCEPTION: target columns is null");
            }
        } catch (Exception e) {
            DetailTrace.firstError(e);
            throw new com.ibm.itm.khd.mig.common.KHDException();
        }

        if (flow) DetailTrace.exit();
        return createTargetStatement;
    }

    /**
     * Builds a multi-line text of the table's code, name, schema and product, followed by each
     * column's own print output. Null product and null column list are shown as NULL.
     */
    public String print() {
        String wkPrint = "";

        wkPrint = "\n  table code   : " + getTableCode()
                + "\n  table name   : " + getTableName()
                + "\n  table schema : " + getSchemaName();

        DataProduct dataProduct = getDataProduct();

        if (dataProduct != null) {
            wkPrint += "\n  dataProduct    : " + dataProduct.getProductCode().toUpperCase();
        } else {
            wkPrint += "\n  dataProduct    : " + "NULL";
        }

        List columns = getDataColumns();

        if (columns != null) {
            wkPrint += "\n\n  migColumns    : ";

            for (int i = 0; i < columns.size(); i++) {
                TrgColumn column = (TrgColumn)columns.get(i);

                wkPrint += "\n\n  targetColumn entry : " + i + " \n";
                wkPrint += column.print();
            } // for loop
        } else {
            wkPrint += "\n  targetColumns   : " + "NULL";
        }

        return wkPrint;
    }

    /**
     * Writes progress messages to standard output with a TrgTable prefix; these are the
     * user-visible messages of the create and write steps.
     */
    public static void prt(String s) {
        System.out.println("TrgTable:\n  " + s);
    }

    /**
     * Runs in a fixed sequence: create the table, create the index, record the table's WAREHOUSEID
     * entry if its name is shortened, then have each column record its own entry. In CREATE_DDL
     * mode the table and index statements, and the TAB entry's delete and insert, go to DDL files
     * as text instead of being executed; the per-column step is called in both modes.
     */
    public void createInDatabase()
            throws com.ibm.itm.khd.mig.common.KHDException {
        if (flow) DetailTrace.entry();

        try {
            TrgColumn       trgColumn  = null;

            String tableNameCode;
            String tableSchema;
            boolean createDDL = false;
            MigProduct migProduct = ((HistProduct)getDataProduct()).getHistConfig().getMigProduct();

            // With CREATE_DDL the statements are written to DDL files instead of being executed
            if (migProduct.getToolOption().equals("CREATE_DDL")) {
                createDDL = true;
            }

            com.ibm.itm.khd.mig.db.SQLCreate createSql = getCreateTargetStatement();

            com.ibm.itm.khd.mig.db.SQLCreate createIndex = null;

            if (detail) DetailTrace.detail("createSql : " + createSql.getSQL());

            com.ibm.itm.khd.mig.db.WHConnection dbConnection = migProduct.getTargetDatabaseConnection();

            // The table statement is prepared even in DDL mode, and the finally block closes it on
            // every path.
            com.ibm.itm.khd.mig.db.WHPreparedStatement preparedStatement =
                    dbConnection.prepareStatement(createSql);
            try {

            // The database type reported by the connection is what the index builder receives.
            String prodver = dbConnection.getDatabaseType();

            createIndex = getCreateIdxTargetStatement(prodver);

            if (createDDL) {
                prt("Create table statement : " + createSql.getSQL());

                // A semicolon is appended so the file holds runnable statements; flushing after
                // each write keeps the file current if a later step fails.
                String tab = createSql.getSQL() + ";";

                migProduct.getCrtTabDDLFile().println(tab);
                migProduct.getCrtTabDDLFile().flush();
            } else {
                // The statement is executed only when the tool option is not CREATE_DDL.
                preparedStatement.executeUpdate();
                prt("table created: " + getTableName());
            }

            } finally {
                preparedStatement.close();
            }

            if (detail) DetailTrace.detail("createIndex : " + createIndex.getSQL());

            String prodnameIndex;
            prodnameIndex = getTableCode() + "_IDX";
            // The index statement follows the same pattern as the table statement: it is prepared
            // in both modes and closed in the finally block.
            WHPreparedStatement sm = dbConnection.prepareStatement(createIndex);
            try {

            if (createDDL) {
                prt("Create index statement : " + createIndex.getSQL());

                String crtidx = createIndex.getSQL() + ";";

                migProduct.getCrtIdxDDLFile().println();
                migProduct.getCrtIdxDDLFile().println(crtidx);
                migProduct.getCrtIdxDDLFile().flush();

                if (isTableNameConverted()) {
                    tableNameCode = getTableCode();
                } else {
                    tableNameCode = getTableName();
                }

                // DROP INDEX is qualified by the quoted table name on a Microsoft SQL Server
                // target and by the quoted target schema otherwise. For table code X on that
                // server, for example, the line reads DROP INDEX followed by quoted X, a dot, and
                // quoted X_IDX.
                tableSchema = null;

                if (migProduct.isTargetMSSQLDatabase()) {
                    tableSchema = MigTool.quote(tableNameCode);
                } else {
                    tableSchema = MigTool.quote(migProduct.getTargetDatabaseSchema());
                }

                String drpidx = "DROP INDEX " + tableSchema + "." + MigTool.quote(prodnameIndex) + ";";

                migProduct.getDrpIdxDDLFile().println();
                migProduct.getDrpIdxDDLFile().println(drpidx);
                migProduct.getDrpIdxDDLFile().flush();
            } else {
                sm.executeUpdate();
                prt("index created: " + prodnameIndex);
            }

            } finally {
                sm.close();
            }

            // A WAREHOUSEID TAB record is kept only for tables whose names were shortened; it maps
            // the short code to the long object name.
            if (isTableNameConverted()) {
                prt("Table Name : " + getObjectName() + " is shortened");

                WHPreparedStatement ss1 = null;

                // The lookup is bound only when statements will run; in DDL mode ss1 stays null,
                // and the text branch below is taken instead.
                if (createDDL == false) {
                    ss1 = migProduct.getIdSelectStmt1();
                    ss1.setString("rectype", 1, "TAB", 3);
                    ss1.setString("objectname", 2, getObjectName(), 140);
                }

                com.ibm.itm.khd.mig.db.WHPreparedStatement ds1 = migProduct.getIdDeleteStmt1();
                // Each bind passes a name, a 1-based position, a value and a length: 3 for the
                // record type, 140 for object names, and 20 for the table and column names.
                ds1.setString("rectype", 1, "TAB", 3);
                ds1.setString("objectname", 2, getObjectName(), 140);

                com.ibm.itm.khd.mig.db.WHPreparedStatement is1 = migProduct.getIdInsertStmt1();
                is1.setString("RECTYPE", 1, "TAB", 3);
                is1.setString("TABLENAME", 2, getTableCode(), 20);
                is1.setString("OBJECTNAME", 3, getObjectName(), 140);
                // The executed insert binds empty strings for COLUMNNAME and ATTRNAME, while the
                // DDL text below writes 'N/A' for both.
                is1.setString("COLUMNNAME", 4, "", 20);
                is1.setString("ATTRNAME", 5, "", 140);

                if (createDDL) {
                    // The DDL text puts the trimmed object name directly inside quotes. The delete
                    // and the insert go to separate files.
                    String deldll = "DELETE FROM "
                            + MigTool.quote(migProduct.getTargetDatabaseSchema()) + ".WAREHOUSEID "
                            + "WHERE RECTYPE = 'TAB' AND OBJECTNAME = '"
                            + getObjectName().trim() + "';";

                    migProduct.getDelWhidDDLFile().println();
                    migProduct.getDelWhidDDLFile().println(deldll);
                    migProduct.getDelWhidDDLFile().println();
                    migProduct.getDelWhidDDLFile().flush();

                    String instab = "INSERT INTO "
                            + MigTool.quote(migProduct.getTargetDatabaseSchema()) + ".WAREHOUSEID ( "
                            + "RECTYPE , " + "TABLENAME , OBJECTNAME , " + "COLUMNNAME , ATTRNAME ) VALUES ("
                            + "'TAB','" + getTableCode().trim() + "', " + "'" + getObjectName().trim() + "', "
                            + "'N/A','N/A');";

                    migProduct.getInsWhidDDLFile().println();
                    migProduct.getInsWhidDDLFile().println(instab);
                    migProduct.getInsWhidDDLFile().flush();
                } else
                {
                    // The loop keeps the last shortTableName returned, so res stays empty when no
                    // row exists. An earlier run's entry is then deleted and re-inserted, which
                    // leaves one row per object name.
                    WHResultSet rs = ss1.executeQuery();
                    String res = "";

                    while (rs.next() == true) {
                        res = rs.getString("shortTableName", 1);
                    }

                    // Replace an existing warehouseid entry for this table
                    if (! res.equals("")) {
                        ds1.executeUpdate();
                    }

                    is1.executeUpdate();
                }
            }

            // After the table-level entry, each target column records its own WAREHOUSEID entry
            // through insertInWhId, in column order.
            List targetColumns = getDataColumns();

            if (targetColumns != null) {
                for (int trgCollCount = 0; trgCollCount < targetColumns.size(); trgCollCount++) {
                    trgColumn = (TrgColumn)targetColumns.get(trgCollCount);

                    if (detail) DetailTrace.detail("target column" + trgColumn.print());

                    trgColumn.insertInWhId();
                }
            }
        } catch (com.ibm.itm.khd.mig.common.KHDException k) {
            DetailTrace.error("Failed to create in the database.");
            throw new com.ibm.itm.khd.mig.common.KHDException();
        } catch (Exception m) {
            DetailTrace.firstError(m);
            throw new com.ibm.itm.khd.mig.common.KHDException();
        }

        if (flow) DetailTrace.exit();
    }

    /**
     * Binds each value of the row into the insert prepared by setupWhTrgInsert, executes it once,
     * and stores the elapsed value the statement reports. A null row or a null value list prints a
     * no-data message, and no insert is made.
     */
    public void writeToDatabase(com.ibm.itm.khd.mig.common.DataRow dataRow)
            throws com.ibm.itm.khd.mig.common.KHDException {
        if (flow) DetailTrace.entry();

        long tm;
        tm = 0L;

        try {
            HistProduct dataProduct = (HistProduct)getDataProduct();
            MigProduct migProduct = dataProduct.getHistConfig().getMigProduct();

            if (detail) DetailTrace.detail("Target Table : (" + print() + ")\n");

            if (detail && dataRow != null) DetailTrace.detail("Source Row   : (" + dataRow.print() + ")\n");

            if (dataRow != null) {
                List dataValues = dataRow.getDataValues();

                if (dataValues != null) {
                    int bindVar       = 0;

                    DataValue dataValue;
                    SrcColumn dataColumn;
                    TrgColumn trgColumn;
                    String targetColumnName;
                    com.ibm.itm.khd.mig.common.DataType dataType;
                    int dataLength    = 0;
                    int dataPrecision = 0;
                    int dataScale     = 0;
                    String stringColumn = "";
                    String metaName     = "";

                    // bindVar is the 1-based parameter position. With values A in the database, B
                    // not in it and C in it: A binds at 1, B raises bindVar to 2 and the else
                    // branch lowers it back to 1, and C binds at 2.
                    for (int nextVar = 0; nextVar < dataValues.size(); nextVar++) {

                        dataValue  = (DataValue)dataValues.get(nextVar);
                        bindVar    = bindVar + 1;

                        // Each value's column must be a SrcColumn with a mapped TrgColumn; the
                        // name, type, length, precision and scale used for binding all come from
                        // that TrgColumn.
                        dataColumn = (SrcColumn)dataValue.getDataColumn();
                        trgColumn  = dataColumn.getTrgColumn();

                        trgColumn.getColumnCode();

                        if (trgColumn.isColumnNameConverted()) {
                            targetColumnName = trgColumn.getColumnCode();
                        } else {
                            targetColumnName = trgColumn.getColumnName();
                        }

                        dataType      = trgColumn.getDataType();
                        dataLength    = trgColumn.getDataLength();
                        dataPrecision = trgColumn.getDataPrecision();
                        dataScale     = trgColumn.getDataScale();
                        metaName      = "";

                        if (dataColumn.isInDatabase()) {

                            // The target type picks the bind method. A type matching none of these
                            // leaves its position unbound, but that position is still counted.
                            if (dataType.isInt()) {
                                int v1 = dataValue.getIntValue();

                                WhTrgInsert.setInt(targetColumnName, bindVar, v1);
                            }
                            else if (dataType.isString() || dataType.isUnicodeString()) {
                                stringColumn = "";
                                // Because of string concatenation, a null string value is bound as
                                // the text "null".
                                stringColumn = stringColumn + dataValue.getStringValue();

                                String v2 = stringColumn;
                                WhTrgInsert.setString(targetColumnName, bindVar, v2, dataLength);
                            }
                            else if (dataType.isTimestamp()) {
                                // Timestamps are bound as strings after WHTool converts them to
                                // its Candle timestamp form, limited to the column's data length.
                                String v3 = WHTool.getCandleTimestampFromTimestamp(dataValue.getTimestampValue());
                                WhTrgInsert.setString(targetColumnName, bindVar, v3, dataLength);
                            }
                            else if (dataType.isDecimal()) {
                                // Decimals are bound with the target column's precision and scale.
                                WhTrgInsert.setBigDecimal(targetColumnName, bindVar, dataValue.getDecimalValue(),
                                        dataPrecision, dataScale);
                            }
                            else if (detail) {
                                DetailTrace.detail("UNKNOWN datatype");
                            }
                        }
                        else {
                            // Columns not in the database take no bind position
                            bindVar = bindVar - 1;
                        }
                    }  // for loop

                    if (detail) DetailTrace.detail(" Executing " + getTableName() + "Ins1");

                    // One executeUpdate is made per row, and getElapsed is read immediately
                    // afterwards, so the stored value always belongs to this row's insert.
                    WhTrgInsert.executeUpdate();
                    setWhTrgInsertElapsed(WhTrgInsert.getElapsed());
                }  // not null dataValues
                else {
                    if (detail) DetailTrace.detail("dataValues is null ");

                    prt("No new data was found so no writes were done");
                }
            }  // not null dataRow
            else {
                if (detail) DetailTrace.detail("row is null ");

                prt("No new data was found so no writes were done");
            }
        } catch (com.ibm.itm.khd.mig.common.KHDException k) {
            DetailTrace.error("Failed to write to the database.");
            throw new com.ibm.itm.khd.mig.common.KHDException();
        } catch (Exception m) {
            DetailTrace.firstError(m);
            throw new com.ibm.itm.khd.mig.common.KHDException();
        }

        if (flow) DetailTrace.exit();

        return;
    }
}
