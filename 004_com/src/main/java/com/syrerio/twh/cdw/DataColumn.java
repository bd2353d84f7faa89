package com.syrerio.twh.cdw;

import candle.kjr.trace.Unit;

/**
 * One column of a DataTable with its SQL type details. DataTable.copyTable points its copies of
 * the columns at the copy.
 */
public class   DataColumn 
    implements Cloneable
{
    private static final String COPYRIGHT =
        CopyRight.IBM_COPYRIGHT_2005;

    private static Unit unit = 
        new Unit("DataColumn", 
                 CDWPackages.BASE, 
                 "Revision: 1.0");

    private DataTable       dataTable;      // parent table
    private String          columnCode;     // column code
    private String          columnName;     // column name
    private DataType        dataType;       // column data type
    private int             dataLength;     // column data type length
    private int             dataPrecision;  // column data type precision
    private int             dataScale;      // column data type scale
    private String          columnType;     // column type
    private String          aggBehavior;    // column aggregation behavior
    private int             key;            // column key

    // constructors -----------------------------------------------------------

    /**
     * The default constructor.
     */
    public DataColumn()
    {
    }

    /**
     * The maximum constructor.
     * 
     * @param dataTable      - parent table
     * @param columnCode     
     * @param columnName
     * @param dataType
     * @param dataLength
     * @param dataPrecision
     * @param dataScale
     */
    public DataColumn(
        DataTable       dataTable,
        String          columnCode,
        String          columnName,
        DataType        dataType,
        int             dataLength,
        int             dataPrecision,
        int             dataScale)
    {
        this.dataTable      = dataTable;
        this.columnCode     = columnCode;
        this.columnName     = columnName;
        this.dataType       = dataType;
        this.dataLength     = dataLength;
        this.dataPrecision  = dataPrecision;
        this.dataScale      = dataScale;

        // set default values
        
        this.aggBehavior    = "";
        // The no-argument constructor skips these defaults, leaving aggBehavior null and key 0.
        // columnType stays null in both until setColumnType is called.
        this.key            = -1;
    }

    /**
     * The column keeps no record of earlier parents. Reassigning here does not remove it from the
     * old table's column list.
     */
    public void setDataTable(DataTable dataTable)
    {
        this.dataTable = dataTable;
    }
    public DataTable getDataTable()
    {
        return dataTable;
    }

    /**
     * A copy of this column, of the same class, for the copyTable methods.
     */
    public DataColumn clone()
    {
        try
        {
            return (DataColumn) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }

    public String getColumnCode()
    {
        return this.columnCode;
    }

    public String getColumnName()
    {
        return this.columnName;
    }

    public DataType getDataType()
    {
        return this.dataType;
    }

    public int getDataLength()
    {   
        return this.dataLength;
    }

    public int getDataPrecision()
    {
        return this.dataPrecision;
    }

    public int getDataScale()
    {
        return this.dataScale;
    }

    public void setColumnType(String columnType)
    {
        this.columnType = columnType;
    }

    public String getColumnType()
    {
        return this.columnType;
    }

    /**
     * Sets the column aggregation behavior.
     * 
     * @param aggBehavior
     */
    public void setAggBehavior(String aggBehavior)
    {
        this.aggBehavior = aggBehavior;
    }

    /**
     * Gets the column aggregation behavior.
     * 
     * @return aggBehavior
     */
    public String getAggBehavior()
    {
        return this.aggBehavior;
    }

    public void setKey(int key)
    {
        this.key = key;
    }
    public int getKey()
    {
        return this.key;
    }

    //--------------------------------------------------------------------------
    // general methods 
    //--------------------------------------------------------------------------
    public String print()
    {
        // dataType must be set, or the dataType line throws NullPointerException. aggBehavior and
        // key are not printed.
        StringBuffer sb = new StringBuffer();

        // print dataColumn
        sb.append("\n  columnCode      : " + this.columnCode);
        sb.append("\n  columnName      : " + this.columnName);
        sb.append("\n  dataType        : " + this.dataType.print());
        sb.append("\n  dataLength      : " + this.dataLength);
        sb.append("\n  dataPrecision   : " + this.dataPrecision);
        sb.append("\n  dataScale       : " + this.dataScale);
        sb.append("\n  columnType      : " + this.columnType);

        // print dataTable details

        if (this.dataTable != null)
        {
            // Only the parent's code and name are shown, not its columns, so printing a table does
            // not recurse back into this column.
            sb.append("\n  tableCode       : " + this.dataTable.getTableCode());
            sb.append("\n  tableName       : " + this.dataTable.getTableName());
        }
        else
        {
            sb.append("\n  tableName       : NULL");
        }

        // adding a return to dataColumn info

        sb.append("\n");

        return sb.toString();
    }
}
