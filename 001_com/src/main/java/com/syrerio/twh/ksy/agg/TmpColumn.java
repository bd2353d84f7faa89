package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.cdw.DataType;

/**
 * Description : A column of a temporary table; the same as the RawColumn class.
 */

public class TmpColumn extends RawColumn
{

    /**
     * Constructor
     * 
     * @param parent
     * @param name
     * @param description
     * @param columnType
     * @param length
     * @param scale
     * @param precision
     */
    public TmpColumn(TmpTable parent, String name, String description, DataType columnType, int length, int scale,
            int precision)
    {

        // The parent must be a TmpTable; everything else is stored exactly as in RawColumn.
        super(parent, name, description, columnType, length, scale, precision);

    }

    /**
     * String print method.
     * 
     * @return String
     */
    public String print()
    {

        // Adds nothing, so temporary columns print the same as raw columns.
        return super.print();
    }

}
