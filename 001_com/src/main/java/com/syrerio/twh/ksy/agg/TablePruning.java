package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.db.SQLDelete;
import com.syrerio.twh.ksy.db.SQLSelect;
import com.syrerio.twh.ksy.ext.ArchiveData;

/**
 * Description : This class holds information about pruning and archiving data.
 */

public class TablePruning
{

    /**
     * Aggregation unit whose table is pruned; links this entry to the matching TableAggregation.
     */
    private String aggUnit;

    private String pruneUnit;

    /**
     * Age limit counted in pruneUnit, for example 30 with pruneUnit U means rows older than 30 U.
     */
    private int pruneNumberUnits;

    /**
     * Prune and archive statements are only held here; this class never runs them.
     */
    private SQLSelect pruneSelect;

    private SQLDelete pruneDelete;

    private SQLSelect archiveSelect;

    private TableAggregation tableAggregation;

    private ArchiveData archiveData;

    /**
     * Constructor
     * 
     * @param aggUnit String
     * @param pruneUnit String
     * @param pruneNumberUnits int
     */
    public TablePruning(String aggUnit, String pruneUnit, int pruneNumberUnits)
    {
        this.aggUnit = aggUnit;
        this.pruneUnit = pruneUnit;
        this.pruneNumberUnits = pruneNumberUnits;
    }

    /**
     * Constructor
     * 
     * @param aggUnit String
     */
    public TablePruning(String aggUnit)
    {
        // Only the unit is set; pruneUnit stays null and pruneNumberUnits 0, so printCompact then
        // prints "(0 null)".
        this.aggUnit = aggUnit;
    }

    /**
     * @return agg unit
     */
    public String getAggUnit()
    {
        return aggUnit;
    }

    /**
     * @param s aggUnit
     */
    public void setAggUnit(String s)
    {
        aggUnit = s;
    }

    /**
     * @return number of units to prune
     */
    public int getPruneNumberUnits()
    {
        return pruneNumberUnits;
    }

    /**
     * @param pnu
     */
    public void setPruneNumberUnits(int pnu)
    {
        pruneNumberUnits = pnu;
    }

    /**
     * @return prune unit
     */
    public String getPruneUnit()
    {
        return pruneUnit;
    }

    /**
     * @param pruneUnit
     */
    public void setPruneUnit(String pruneUnit)
    {
        this.pruneUnit = pruneUnit;
    }

    /**
     * The SQL delete statement
     * 
     * @return SQLDelete object
     */
    public SQLDelete getPruneDelete()
    {
        return pruneDelete;
    }

    /**
     * The SQL delete statement
     * 
     * @param pruneDelete SQLDelete object
     */
    public void setPruneDelete(SQLDelete pruneDelete)
    {
        this.pruneDelete = pruneDelete;
    }

    /**
     * The SQL select statement
     * 
     * @return SQLSelect
     */
    public SQLSelect getPruneSelect()
    {
        return pruneSelect;
    }

    /**
     * @param select
     */
    public void setPruneSelect(SQLSelect select)
    {
        pruneSelect = select;
    }

    /**
     * @return archive sql
     */
    public SQLSelect getArchiveSelect()
    {
        return archiveSelect;
    }

    /**
     * @param archiveSelect
     */
    public void setArchiveSelect(SQLSelect archiveSelect)
    {
        this.archiveSelect = archiveSelect;
    }

    /**
     * @return Agg table object reference
     */
    public TableAggregation getTableAggregation()
    {
        return tableAggregation;
    }

    /**
     * @param tableAggregation
     */
    public void setTableAggregation(TableAggregation tableAggregation)
    {
        this.tableAggregation = tableAggregation;
    }

    /**
     * @return archive info
     */
    public ArchiveData getArchiveData()
    {
        return archiveData;
    }

    /**
     * @param archiveData
     */
    public void setArchiveData(ArchiveData archiveData)
    {
        this.archiveData = archiveData;
    }

    /**
     * String print method. Returns a compact print string for just one table
     * 
     * @return String
     */
    public String printCompact()
    {
        StringBuffer toString = new StringBuffer();

        // Example: aggUnit A, 30 units of U gives "................Prune (A) table when (30 U)
        // old".
        toString.append(nl + "................" + "Prune (" + aggUnit + ") table when (" + pruneNumberUnits + " "
                + pruneUnit + ") old");

        return toString.toString();
    }

    /**
     * String print method.
     * 
     * @return String
     */
    public String print()
    {
        StringBuffer toString = new StringBuffer();
        toString.append(nl + "  aggUnit         : " + aggUnit);
        toString.append(nl + "  pruneUnit       : " + pruneUnit);
        toString.append(nl + "  pruneNumberUnits: " + pruneNumberUnits);

        if (tableAggregation != null)
        {
            // The nested text uses "\n" line breaks rather than nl.
            toString.append(nl + "  tableAggregation : " + tableAggregation.print());
        }
        else
        {
            toString.append(nl + "  tableAggregation : NULL");
        }
        // Only whether archive data is present is printed, not what it contains.
        if (archiveData != null)
            toString.append(nl + "  archiveData is set ");
        else
            toString.append(nl + "  archiveData is NULL");

        return toString.toString();

    }

    /**
     * Static, so it is set when the class initialises, before any print method can run.
     */
    private static String nl = Enable.NEWLINE;
}
