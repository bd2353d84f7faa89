package com.syrerio.twh.cdw;

import candle.kjr.trace.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of values for a DataTable, one value per column. Each added value is linked back to this
 * row.
 */
public  class  DataRow
{
    private static final String COPYRIGHT =
        CopyRight.IBM_COPYRIGHT_2005;



    private static Unit unit =
        new Unit("DataRow",
                 CDWPackages.BASE,
                 "Revision: 1.0");



    private DataTable           dataTable;      // parent table
    private List                dataValues;     // all values for 1 row
    /**
     * Starts at 1 with either constructor, since the field initializer runs before the constructor
     * body. write also starts false.
     */
    private int                 sampleCount    = 1; // number of samples for this row
    private boolean             exists;         // existence flag

    private  boolean         write;
    // constructors -----------------------------------------------------------

    /**
     * Default constructor.
     */
    public DataRow()
    {
    }


    /**
     * Maximum constructor.
     *
     * @param dataTable - parent table
     */
    public DataRow(DataTable dataTable)
    {
        this.dataTable = dataTable;
        this.setExists(false);
    }




    public DataTable getDataTable()
    {
        return this.dataTable;
    }

    /**
     * Adds a data value associated with the row.
     * @param dataValue - every value in the row corresponds to a column.
     */
    public void addDataValue(DataValue dataValue)
    {
        // Created on first add, so getDataValues returns null until then.
        if (dataValues == null)
        {
            dataValues = new ArrayList();
        }
        dataValues.add(dataValue);
        // dataValue must not be null, as the back-link call dereferences it.
        dataValue.setDataRow(this);
    }


    /**
     * Returns all values in a row
     * @return dataValue(s) - every value in the row corresponds to a column.
     */
    public List getDataValues()
    {
        // Returns the internal list itself, so changes made by the caller alter this row.
        return this.dataValues;
    }


    //--------------------------------------------------------------------------
    // clearValues
    //--------------------------------------------------------------------------
    public void clearValues()
    {

        if (this.dataValues  != null)
        {
            // Drops the list rather than emptying it, so getDataValues returns null afterwards and
            // getNumValues 0. Removed values still point to this row.
            this.dataValues = null;
        }
    }


    /**
     * Returns the number of values associated with the row.
     *
     * @return number of values associated
     */
    public int getNumValues()
    {
        if (dataValues != null)
        {
            return dataValues.size();
        }
        else
        {
            return 0;
        }
    }



    public void setSampleCount(int sampleCount)
    {
        this.sampleCount = sampleCount;
    }
    public int getSampleCount()
    {
        return this.sampleCount;
    }
    public void setExists(boolean exists)
    {
        this.exists = exists;
    }
    public boolean getExists()
    {
        return this.exists;
    }
    public boolean getWrite()
    {
        return this.write;
    }
    public void setWrite(boolean write)
    {
        this.write = write;
    }
    //--------------------------------------------------------------------------
    // print
    //--------------------------------------------------------------------------
    /**
     * Returns formatted strings for all object data.
     * @return the data for printing.
     */
    public String print()
    {
        StringBuffer sb = new StringBuffer();


        // print dataTable details

        if (this.dataTable != null)
        {
            sb.append("\n  tableCode      : " + this.dataTable.getTableCode());
            sb.append("\n  tableName      : " + this.dataTable.getTableName());
        }
        else
        {
            sb.append("\n  tableName      : NULL");
        }

        // print dataValues


        DataValue       dataValue;



        if (dataValues != null)
        {
            sb.append("\n\n  dataValues    : ");
            for (int i = 0; i< dataValues.size() ; i++)
            {
                dataValue = (DataValue)dataValues.get(i);
                sb.append("\n\n  dataValues entry : " + i + " \n");
                sb.append(dataValue.print());
            }

            // sampleCount is printed only when the row has values.
            sb.append("\n\n  sampleCount    : " + this.sampleCount);
        }
        else
        {
            sb.append("\n  dataValues     : NULL");
        }

        // adding a return to dataValues

        sb.append("\n");

        return sb.toString();
    }


    /**
     * Returns DataValues
     * @return formatted dataValues
     */
    public String toString()
    {
        // Example: two values give "\n#0,<first>\n#1,<second>\n".
        StringBuffer sb = new StringBuffer();

        // print dataValues

        DataValue       dataValue;

        if (dataValues != null)
        {
            sb.append("\n");

            for (int i = 0; i< dataValues.size() ; i++)
            {
                dataValue = (DataValue)dataValues.get(i);

                sb.append("#" + i + ",");
                sb.append(dataValue.toString());

                sb.append("\n");
            }
        }
        else
        {
            sb.append("\n  dataValues     : NULL");
        }

        return sb.toString();
    }
}
