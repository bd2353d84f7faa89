package com.syrerio.twh.cdw;

import candle.kjr.trace.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * A table definition with code, name, schema, ordered columns and owning product. Column order
 * drives getColumnList and getInsertStatement.
 */
public class DataTable
{
    private static final String COPYRIGHT = 
        CopyRight.IBM_COPYRIGHT_2005;

    private static Unit unit = 
        new Unit("DataTable", 
                 CDWPackages.BASE, 
                 "Revision: 1.0");

    private String          tableCode;
    private String          tableName;
    private String          schemaName;

    private List            dataColumns;    // all the DataColumns in this table
    private DataProduct     dataProduct;

    // constructors -----------------------------------------------------------

    /**
     * Default constructor.
     */
    public DataTable()
    {
    }

    /**
     * Maximum constructor.
     * 
     * @param tableCode   - unique identifier for table
     * @param tableName   - user friendly name of table
     */
    public DataTable(
        String      tableCode,
        String      tableName)
    {
        this.tableCode  = tableCode;
        this.tableName  = tableName;
    }
    
    // methods

    public String getTableCode()
    {
        return this.tableCode;
    }
    public String getTableName()
    {
        return this.tableName;
    }

    /**
     * Gets the database schema name that contains the fact data.
     * @return the database schema name.
     */
    public String getSchemaName()
    {
        return this.schemaName;
    }

    /**
     * Sets the database schema name that contains the fact data.
     */
    public void setSchemaName(String schemaName)
    {
        this.schemaName = schemaName;
    }

    /**
     * Returns the qualified table name with schema name prepended.
     * @return qualified table name
     */
    public String getQualifiedName()
    {
        // Only the table name is quoted, so its case is kept while the schema name follows the
        // database's own rules. Example: schema "S" and table "Tab" give S."Tab"; an unset schema
        // gives null."Tab".
        return this.schemaName + ".\"" + this.tableName + "\"";
    }

    //--------------------------------------------------------------------------
    // getDataMarker
    //--------------------------------------------------------------------------
    /**
     * Creates a dataMarker object with info from this table that can
     * be used to process data for the table.  The marker name is associated with
     * the table code and the product.
     *
     */
    public DataMarker getDataMarker()
    {
        // The marker is named by table code. This table's data product must be set, because
        // initialize reads its work dir and product code. Each call builds a new object over the
        // same files.
        DataMarker             dataMarker = 
            new DataMarker(this.tableCode);

        dataMarker.setDataProduct(this.dataProduct);
        dataMarker.initialize();

        return dataMarker;
    }

    /**
     * Gets a copy of the table.
     *
     * @return tableCopy
     */
    public DataTable copyTable()
    {
        // Each column is copied and the copy pointed at the new table, so the original's columns
        // still report the original as their table. schemaName is carried over.
        DataTable          dataTable        = null;
        DataColumn         tempDataColumn   = null;

        dataTable = 
            new DataTable(this.tableCode, 
                this.tableName);
        if (this.dataColumns != null)
        {
            for (int i = 0; i < this.dataColumns.size(); i++)
            {
                tempDataColumn = ((DataColumn)this.dataColumns.get(i)).clone();

                tempDataColumn.setDataTable(dataTable);
                dataTable.addDataColumn(tempDataColumn);
            }
        }
        dataTable.setDataProduct(this.getDataProduct());
        dataTable.setSchemaName(this.schemaName);
        return dataTable;
    }

    //--------------------------------------------------------------------------
    // getColumnList
    //--------------------------------------------------------------------------
    /**
     *  Creates a sql column list for select/insert/update statements.
     *
     *  @return columnList
     */
    public String getColumnList()
    {
        // Comma-separated column names in list order, e.g. "A, B". Empty when there are no
        // columns.
        String             columnName   = "";
        String             columnList   = "";

        this.getDataColumns();

        if (this.dataColumns != null)
        {
            for (int i = 0; i < this.dataColumns.size(); i++)
            {
                columnName  = 
                ((DataColumn)this.dataColumns.get(i)).getColumnName();

                if (columnList.equals(""))
                {
                    columnList = "" + columnName;
                }
                else
                {
                    columnList = columnList + ", " 
                        + columnName;
                }
            }
        }

        return columnList;
    }

    /**
     * Adds a column to the table.
     *
     * @param dataColumn  - a column for the table
     */
    public void addDataColumn(DataColumn dataColumn)
    {
        // No duplicate check, and the column's own parent link is left unchanged.
        if (dataColumns == null)
        {
            dataColumns = new ArrayList();
        }

        dataColumns.add(dataColumn);
    }

    /**
     * Gets a list of all the dataColumns that makeup the table.
     *
     * @return List - gets the list.
     */
    public List getDataColumns()
    {
        return this.dataColumns;
    }

    public void setDataProduct(DataProduct dataProduct)
    {
        this.dataProduct = dataProduct;
    }
    public DataProduct getDataProduct()
    {
        return this.dataProduct;
    }

    /**
     * Gets the number of columns that makeup the table.
     * @return the number of columns
     */
    public int getNumColumns()
    {
        if (dataColumns != null)
        {
            return dataColumns.size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Gets an insert statement containing columns in table and ?'s
     */
    public String getInsertStatement()
    {
        // Returns null when no column was ever added. Example: schema S, table T, columns A and B
        // give insert into S."T" ( A, B ) values (?,?). Bind values in column order.
        String insertStmt = null;

        String placeholders = "", columnName = "", colList = "";
        int count   = 0;

        if (dataColumns != null)
        {
            for (int i = 0; i < this.dataColumns.size(); i++)
            {
                columnName = 
                ((DataColumn)this.dataColumns.get(i)).getColumnName();
                
                if (++count == 1)
                {
                    colList = "" +  columnName;
                    placeholders = "?";
                }
                else
                {
                    colList = colList + ", " + columnName;
                    placeholders = placeholders + ",?";
                }
            }

            insertStmt = "insert into " 
                + this.getQualifiedName() 
                + " ( " + 
                colList + " ) values (" + placeholders + ")";
        }
        return insertStmt;
    }

    //--------------------------------------------------------------------------
    // general methods 
    //--------------------------------------------------------------------------
    /**
     * Returns a formatted string of all object information.
     * @return DataTable info
     */
    public String print()
    {
        StringBuffer sb = new StringBuffer();

        // print dataTable

        sb.append("\n  tableCode      : " + this.tableCode);
        sb.append("\n  tableName      : " + this.tableName);

        // print dataProduct 

        if (this.dataProduct != null)
        {
            // With a product set, its product code must be non-null or toUpperCase throws.
            sb.append("\n  dataProduct    : " + 
                this.dataProduct.getProductCode().toUpperCase());
        }
        else
        {
            sb.append("\n  dataProduct    : NULL");
        }

        // print dataColumns

        DataColumn     dataColumn;

        if (dataColumns != null)
        {
            sb.append("\n\n  dataColumns    : ");
            for (int i = 0; i < dataColumns.size() ; i++)
            {
                dataColumn = (DataColumn)dataColumns.get(i);
                sb.append("\n  dataColumn entry : " + i + " \n");
                sb.append(dataColumn.print());
            }
        }
        else
        {
            sb.append("\n  dataColumns    : NULL");
        }

        return sb.toString();
    }
}
