package com.syrerio.twh.ksy.agg;

/**
 * Describes one aggregation table: its unit, name, code, source object, linked AggTable and sort
 * type.
 */
public class TableAggregation
{

    private String aggUnit;

    private String aggregationTableName;

    private String aggregationTableCode;

    private String objectName;

    private AggTable aggTable;

    private int aggSortType;

    /**
     * Constructor
     * 
     * @param aggUnit
     * @param aggregationTableName
     * @param aggregationTableCode
     * @param objectName
     */
    public TableAggregation(String aggUnit, String aggregationTableName, String aggregationTableCode,
            String objectName)
    {

        this.aggUnit = aggUnit;
        this.aggregationTableName = aggregationTableName;
        this.aggregationTableCode = aggregationTableCode;
        this.objectName = objectName;

    }

    /**
     * Constructor
     * 
     * @param aggUnit
     */
    public TableAggregation(String aggUnit)
    {
        // Only the unit is set; names, code, object name and AggTable stay null and aggSortType is
        // 0.
        this.aggUnit = aggUnit;
    }

    /**
     * @return String - agg unit name
     */
    public String getAggUnit()
    {
        return aggUnit;
    }

    /**
     * @return Agg table name
     */
    public String getAggregationTableName()
    {
        return aggregationTableName;
    }

    /**
     * @return Object name
     */
    public String getObjectName()
    {
        return objectName;
    }

    /**
     * @param s
     */
    public void setObjectName(String s)
    {
        objectName = s;
    }

    /**
     * @return AggTable
     */
    public AggTable getAggTable()
    {
        return aggTable;
    }

    /**
     * @param at
     */
    public void setAggTable(AggTable at)
    {
        aggTable = at;
    }

    /**
     * @return agg sort type
     */
    public int getAggSortType()
    {
        return aggSortType;
    }

    /**
     * @param s
     */
    public void setAggSortType(int s)
    {
        aggSortType = s;
    }

    /**
     * @return Aggregation table code
     */
    public String getAggregationTableCode()
    {
        return aggregationTableCode;
    }

    /**
     * @param code
     */
    public void setAggregationTableCode(String code)
    {
        aggregationTableCode = code;
    }

    /**
     * String print method. Returns a compact print string for just one table
     * 
     * @return String
     */
    public String printCompact()
    {
        StringBuffer toString = new StringBuffer();
        // One line starting with a newline, for example "................Summarize for (X)" when
        // aggUnit is X.
        toString.append("\n" + "................" + "Summarize for (" + aggUnit + ")");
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
        // Uses "\n" instead of Enable.NEWLINE; TablePruning.print embeds this text after its own
        // lines.
        toString.append("\n  aggUnit              : " + aggUnit);
        toString.append("\n  aggregationTableName : " + aggregationTableName);
        toString.append("\n  aggregationTableCode : " + aggregationTableCode);
        toString.append("\n  objectName           : " + objectName);
        toString.append("\n  aggSortType          : " + aggSortType);

        return toString.toString();
    }

}
