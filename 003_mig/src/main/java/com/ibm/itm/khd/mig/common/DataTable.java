package com.ibm.itm.khd.mig.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The DataTable Class is used to house an individual table's
 * data.  This will allow various users to query and identify
 * the component Data Columns of their tables and their
 * respective attributes.
 */

public class DataTable {

    private static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" + "Tivoli Data Warehouse, v 2.1.0\n"
                                            + "(C) Copyright IBM Corp. 2002-2005.  All Rights Reserved.\n" + "\n"
                                            + "US Government Users Restricted Rights - Use, duplication or\n"
                                            + "disclosure restricted by GSA ADP Schedule Contract with\n" + "IBM Corp.\n\n";

    // Utility for Trace Class
    private static candle.kjr.trace.Unit unit       = null;

    // Class attributes;
    private String                       tableCode;
    private String                       tableName;

    private String                       schemaName;

    private List                         dataColumns;
    private com.ibm.itm.khd.mig.common.DataProduct       dataProduct;

    /**
     Static block called by JVM Class loader.
   */
    static {
        unit = new candle.kjr.trace.Unit("DataTable", "com.ibm.itm.khd.mig.common", "Revision: 1.0");
    }

    /**
     DataTable Default Constructor
   */
    public DataTable() {
    }

    /**
     DataTable constructor

     @param tableCode
     @param tableName
   */

    public DataTable(String tableCode, String tableName) {
        // Initialize class attributes;
        this.tableCode = tableCode;
        this.tableName = tableName;
    }

    /**
     * get the table Code
     */
    public String getTableCode() {
        return tableCode;
    }

    /**
     * Get the table Name
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Get the table schema name
     */
    public String getSchemaName() {
        return schemaName;
    }

    /**
     * Set the table schema name
     * 
     * @param schemaName
     */
    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * Return the qualified table name
     */
    public String getQualifiedName() {
        // Only the table name is double-quoted; the schema is inserted as is. Schema S and table T
        // give S."T", and a schema never set gives null."T".
        return this.schemaName + ".\"" + this.tableName + "\"";
    }

    /**
     * Each column is copied and the copy pointed at the new table; this table's columns still
     * report this table as theirs. The schema name is not carried over, so the copy's qualified
     * name starts with null until setSchemaName is called. The product reference is shared.
     */
    public DataTable copyTable() {
        DataTable dataTableCopy = null;
        dataTableCopy = new DataTable(this.tableCode, this.tableName);
        if (dataColumns != null) {
            for (int i = 0; i < this.dataColumns.size(); i++) {

                com.ibm.itm.khd.mig.common.DataColumn dataColumn = ((com.ibm.itm.khd.mig.common.DataColumn) this.dataColumns
                        .get(i)).clone();
                dataColumn.setDataTable(dataTableCopy);
                dataTableCopy.addDataColumn(dataColumn);
            }
        }
        dataTableCopy.setDataProduct(this.getDataProduct());
        return dataTableCopy;
    }

    /**
     * get Column List
     * 
     * @return column List of dataTable obj.
     */
    public String getColumnList() {
        // Returns the names in list order, separated by a comma and a space, e.g. "A, B", or an
        // empty string when there are no columns.
        String columnList = "";
        String columnName;
        DataColumn dataColumn;
        this.getDataColumns();
        if (this.dataColumns != null) {
            for (int i = 0; i < this.dataColumns.size(); i++) {
                dataColumn = (DataColumn) this.dataColumns.get(i);
                columnName = dataColumn.getColumnName();
                if (columnList.equals("")) {
                    columnList = "" + columnName;
                } else {
                    columnList = columnList + ", " + columnName;
                }
            }
        }

        return columnList;

    }

    /**
     * Add a DataColumn
     * 
     * @param dataColumn
     */
    public void addDataColumn(com.ibm.itm.khd.mig.common.DataColumn dataColumn) {
        // The list is created on the first add, so a table with no columns holds null and
        // getDataColumns returns null, not an empty list.
        if (this.dataColumns == null) {
            this.dataColumns = new ArrayList();
        }
        // Duplicates are not checked, so adding the same column twice lists it twice in inserts.
        this.dataColumns.add(dataColumn);
    }

    /**
     * get the list of Complete data column of single table
     * 
     * @return the Complete list of the table type row sub-elements.
     */
    public List getDataColumns() {
        // Returns the internal list itself; changes made through it alter this table.
        return this.dataColumns;
    }

    /**
     * set the data Product
     * 
     * @param dataProduct
     */

    public void setDataProduct(com.ibm.itm.khd.mig.common.DataProduct dataProduct) {
        this.dataProduct = dataProduct;
    }

    /**
     * get the data Product
     */

    public com.ibm.itm.khd.mig.common.DataProduct getDataProduct() {
        return this.dataProduct;
    }

    /**
     * Get the number of columns
     * 
     * @return number of columns
     */
    public int getNumColumns() {
        int numColumns = 0;
        if (this.dataColumns != null)
            numColumns = this.dataColumns.size();
        return numColumns;
    }

    /**
     * Get the insert statement with parameter marker '?' suitable for atomic
     * insert statement
     *
     * @return insert statement
     */
    public String getInsertStatement() {
        // Returns null, not an empty statement, when the table has no column list. For schema S,
        // table T and columns A and B the result is: insert into S."T" ( A, B ) values (?,?).
        // Column names go in unquoted and in list order, with one marker per column.
        String sqlStr = null;
        StringBuffer statement = new StringBuffer();
        StringBuffer statement2 = new StringBuffer();
        String columnName;
        int count = 0;
        com.ibm.itm.khd.mig.common.DataColumn dataColumn;
        if (this.dataColumns != null) {
            for (int i = 0; i < this.dataColumns.size(); i++) {
                dataColumn = (DataColumn) this.dataColumns.get(i);
                columnName = dataColumn.getColumnName();
                count++;
                if (count == 1) {
                    statement.append(columnName);
                    statement2.append("?");
                } else {
                    statement.append(", " + columnName);
                    statement2.append(",?");
                }
            }

            sqlStr = "insert into " + this.getQualifiedName() + " ( " + statement.toString() + " ) values (" + statement2.toString() + ")";
        }
        return sqlStr;

    }

    /**
     * Create a string representation of this dataTable object. This is computed
     * on demand. This is not changed or maintained during processing of a
     * dataTable.
     */
    public String print() {
        StringBuffer sb = new StringBuffer();

        sb.append("\n  tableCode      : " + this.tableCode);
        sb.append("\n  tableName      : " + this.tableName);
        if (this.dataProduct != null) {
            // Requires the product's code to be non-null whenever a product is attached.
            sb.append("\n  dataProduct    : " + this.dataProduct.getProductCode().toUpperCase());
        } else {
            sb.append("\n  dataProduct    : NULL");
        }

        // Print data columns
        if (this.dataColumns != null) {
            sb.append("\n\n  dataColumns    : ");
            for (int i = 0; i < this.dataColumns.size(); i++) {
                com.ibm.itm.khd.mig.common.DataColumn dataColumn = (com.ibm.itm.khd.mig.common.DataColumn) this.dataColumns
                        .get(i);

                sb.append("\n  dataColumn entry : " + i + " \n");
                sb.append(dataColumn.print());

            }
        } else {
            sb.append("\n  dataColumns    : " + "NULL");
        }

        return sb.toString();
    }

}
