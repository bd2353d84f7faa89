/*
 * Builds and keeps the history-collection settings of one product. setupHistTables sends a
 * getHistoryProduct request to the HISTORY service and turns the reply into HistTable objects that
 * carry aggregation and pruning settings. setupDefaults sends the default collection, warehouse,
 * summarization and pruning settings for the tables marked as default, then asks each name
 * returned by histConfig.getCmsList() to start collection. checkIfNew uses a marker file in the
 * header-file directory to set firstTime. All three reach the AggProduct through histConfig, so it
 * must be set first, and setupDefaults does nothing until setupHistTables or addHistTable has put
 * a default table into histTables. Aggregation and pruning settings travel as fixed-position
 * arrays that both directions lay out in the same order.
 */
package com.syrerio.twh.ksy.hist;

import candle.fw.model.PBased;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.syrerio.twh.cdw.DataProduct;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.KSYFilePathTool;
import com.syrerio.twh.ksy.agg.AggProduct;
import com.syrerio.twh.ksy.agg.RawTable;
import com.syrerio.twh.ksy.agg.TableAggregation;
import com.syrerio.twh.ksy.agg.TablePruning;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Holds the hist and raw tables of one product together with its HistConfig; the product name and
 * code used in requests and file names come from getProductName and getProductCode of DataProduct.
 */
public class HistProduct extends DataProduct
{
    /**
     * Created on the first addHistTable call, so getHistTables returns null rather than an empty
     * list until a table is added; nothing in this class ever clears it.
     */
    private List histTables;  // 1 -- * HistTable
    /**
     * Filled only through addRawTable, never by the parsing in this class; print shows a NULL line
     * while no raw table was added.
     */
    private List rawTables;   // 1 -- * RawTable

    /**
     * setupHistTables, setupDefaults and checkIfNew all call getAggProduct on this, so a null
     * config makes each of them end in a KSYException.
     */
    private HistConfig histConfig;  // 1 -- 1
    /**
     * Only stored and printed by this class; nothing here reads it to decide whether to aggregate.
     */
    private boolean aggEnabled;
    /**
     * Stored for callers and shown by print; it is not checked against the unit names used in the
     * parsing below.
     */
    private String lowestAggUnit;

    // true if the install marker file was not found, in which case
    // the default summarization and pruning settings are needed
    private boolean firstTime;

    // detail trace
    private static final int dtLevel = 3;
    /**
     * These trace switches are static, and every constructor reads them again from DetailTrace at
     * level 3, so all instances share the values from the latest construction.
     */
    private static boolean detail = false;
    private static boolean flow = false;
    private static String nl = Enable.NEWLINE;

    /**
     * Only refreshes the shared trace switches; all instance fields start as null or false.
     */
    public HistProduct()
    {
        detail = DetailTrace.isDetail(dtLevel);
        flow = DetailTrace.isFlow(dtLevel);
    }

    public boolean isAggEnabled()
    {
        return this.aggEnabled;
    }
    public void setAggEnabled(boolean aggEnabled)
    {
        this.aggEnabled = aggEnabled;
    }

    public String getLowestAggUnit()
    {
        return this.lowestAggUnit;
    }
    public void setLowestAggUnit(String lowest)
    {
        this.lowestAggUnit = lowest;
    }

    /**
     * Returns the live list, not a copy, or null when no table was added; setupDefaults and both
     * print methods allow for the null case.
     */
    public List getHistTables()
    {
        return this.histTables;
    }

    public HistConfig getHistConfig()
    {
        return this.histConfig;
    }

    public void setHistConfig(HistConfig config)
    {
        this.histConfig = config;
    }

    /**
     * Appends without checking for an equal table or a repeated code, so calling setupHistTables a
     * second time adds a second set of tables.
     */
    public void addHistTable(HistTable aTable)
    {
        if (histTables == null)
        {
            histTables = new ArrayList();
        }
        histTables.add(aTable);
    }

    public List getRawTables()
    {
        return this.rawTables;
    }

    /**
     * Uses the same lazy creation as addHistTable, so the list exists only after the first raw
     * table is added.
     */
    public void addRawTable(RawTable aTable)
    {
        if (rawTables == null)
        {
            rawTables = new ArrayList();
        }
        rawTables.add(aTable);
    }

    /**
     * False until checkIfNew runs and finds no marker file, because a new instance starts with the
     * boolean default.
     */
    public boolean isFirstTime()
    {
        return this.firstTime;
    }

    public void setFirstTime(boolean b)
    {
        this.firstTime = b;
    }

    /**
     * Fetches the product's history definition and rebuilds its tables. The request carries the
     * product name under key "-16805". The reply is walked as a PropertySet, and only its "-16803"
     * entry, an Array of per-table PropertySets, becomes HistTable objects; every other top-level
     * entry is only traced. The aggregation and pruning lists of each table are positional and are
     * decoded by counting elements. histConfig must be set. Any failure, including a cast or
     * number-parse error from a reply of the wrong shape, reaches the caller as a KSYException.
     */
    public void setupHistTables() throws KSYException
    {
        if (flow) { DetailTrace.entry(); }

        // The whole body is inside one try, so both KSYException and any runtime failure are
        // turned into a new KSYException by the handlers at the end.
        try {

        // default setup table info
        TableAggregation tableAggYear = null;
        TableAggregation tableAggQtr = null;
        TableAggregation tableAggMonth = null;
        TableAggregation tableAggWeek = null;
        TableAggregation tableAggDay = null;
        TableAggregation tableAggHour = null;
        TablePruning tablePruningYear = null;
        TablePruning tablePruningQtr = null;
        TablePruning tablePruningMonth = null;
        TablePruning tablePruningWeek = null;
        TablePruning tablePruningDay = null;
        TablePruning tablePruningHour = null;
        TablePruning tablePruningRaw = null;
        String collectionLocation = null;
        String collectionInterval = null;
        String warehouseInterval = null;
        String tableCode = null;
        String tableName = null;
        boolean defaultTable;

        // The name is read once and used both in the command string and as the request value.
        String productName = getProductName();

        PBased pBased = null;
        PropertySet req = new PropertySet();
        // The product name is the only key in this request; setupDefaults starts its save request
        // with the same key and value.
        req.putProperty("-16805", productName);

        // The reply is cast to PBased and then used as a PropertySet; a reply of another type
        // throws ClassCastException, which the generic handler turns into a KSYException.
        pBased = (PBased) AggTool.doPBasedRequest("getHistoryProduct." + productName,
                                          "HISTORY",
                                           0,
                                           "-16807",
                                           "",
                                           req);

        // parse the pBased
        PropertySet props = (PropertySet) pBased;
        // Each element's toString gives the entry id, which is then used to look up the entry's
        // type and value.
        Enumeration props_E = props.propertyElements();
        String obj_id;
        Class obj_cls;
        Object obj_val;
        int obj_count = 0;

        while (props_E.hasMoreElements())
        {
            // obj_count is used only in trace lines; it has no effect on parsing.
            obj_count++;
            obj_id  = ((PropertyElement)props_E.nextElement()).toString();
            obj_cls = props.getType(obj_id);
            obj_val = props.getValue(obj_id);
            if (detail) { DetailTrace.detail("SUHT0100 No=(" + obj_count + ") "
                                      + "id=(" + obj_id + ") "
                                     + "cls=(" + obj_cls.getName() + ") "
                                     + "val=(" + obj_val.toString() + ")");
            }

            // handle tables first:
            if (obj_id.equals("-16803"))
            {
                Array tables = null;
                Array tableAggs = null;
                PropertySet table_props = null;
                // Each element of this Array is cast to a PropertySet that describes one table; an
                // element of any other type throws and stops the whole setup, including tables not
                // yet read.
                tables = (Array) obj_val;
                Enumeration tables_E = tables.elements();
                int table_count = 0;

                while (tables_E.hasMoreElements())
                {
                    table_count++;
                    // reset values:
                    collectionLocation = "";
                    collectionInterval = "";
                    warehouseInterval = "";
                    tableCode = "";
                    tableName = "";
                    defaultTable = false;
                    tableAggYear = tableAggQtr  = tableAggMonth = null;
                    tableAggWeek = tableAggDay  = tableAggHour  = null;
                    tablePruningYear  = tablePruningQtr = tablePruningMonth = null;
                    tablePruningWeek  = tablePruningDay = tablePruningHour  = null;
                    tablePruningRaw   = null;

                    // grab the table object
                    table_props = (PropertySet)tables_E.nextElement();

                    // The entries of a table may arrive in any order. The aggregation and pruning
                    // lists are each decoded in full when their entry is reached, and the table
                    // object is built only after all entries have been read.
                    Enumeration table_E = table_props.propertyElements();

                    // at each table:
                    int ent_count = 0;
                    while (table_E.hasMoreElements())
                    {
                        ent_count++;
                        // The value is turned into a string first. The scalar fields below are
                        // copied from that string, while the two list entries use ent_val directly
                        // as an Array.
                        String ent_id = ((PropertyElement)table_E.nextElement()).toString();
                        Class ent_cls = table_props.getType(ent_id);
                        Object ent_val = table_props.getValue(ent_id);
                        String val = ent_val.toString();
                        if (detail) { DetailTrace.detail("SUHT0120 Tab No=(" + ent_count + ") "
                                          + "Tab id=(" + ent_id + ") "
                                         + "Tab cls=(" + ent_cls.getName() + ") "
                                         + "Tab val=(" + val + ")");
                        }
                        // Entry "-16816" supplies the table name, and "-16808" below supplies the
                        // table code; both go into the HistTable constructor.
                        if (ent_id.equals("-16816"))
                        {
                            if (detail) { DetailTrace.detail("SUHT0140 Object Name = Table Name:" + val); }
                            tableName = "" + val;

                        } else if (ent_id.equals("-16818"))
                        {
                            // This entry is traced, but its value is not stored on the table.
                            if (detail) { DetailTrace.detail("SUHT0160 Sth Max (short term history max):" + val); }

                        } else if (ent_id.equals("-16810"))
                        {
                            // Both intervals are kept as the strings the reply holds and are
                            // passed to the HistTable unchanged.
                            collectionInterval = "" + val;
                            if (detail) { DetailTrace.detail("SUHT0180 Collection Interval:" + collectionInterval); }

                        } else if (ent_id.equals("-16811"))
                        {
                            warehouseInterval  = "" + val;
                            if (detail) { DetailTrace.detail("SUHT0200 WH Interval:" + warehouseInterval); }

                        } else if (ent_id.equals("-16808"))
                        {
                            if (detail) { DetailTrace.detail("SUHT0220 Table Name = Table Code:" + val); }
                            tableCode = "" + val;

                        } else if (ent_id.equals("-16809"))
                        {
                            // The location is likewise stored as received; setupDefaults sends
                            // "IRA" or "CMS" under this same key.
                            collectionLocation = "" + val;
                            if (detail) { DetailTrace.detail("SUHT0240 Collection Location:" + collectionLocation); }

                        } else if (ent_id.equals("-16817"))
                        {
                            if (detail) { DetailTrace.detail("SUHT0260 Table Default:" + val); }
                            // Only the exact string "Y" marks a default table. "y", "YES" or any
                            // other value leaves it false, which keeps the table out of
                            // setupDefaults.
                            defaultTable = (val.equals("Y")) ? true : false;
                            if (detail) { DetailTrace.detail("SUHT0265 defaultTable:" + defaultTable); }

                        } else if (ent_id.equals("-16821"))
                        {
                            if (detail) { DetailTrace.detail("SUHT0280 Hist Agg List :" + val); }
                            // The aggregation list is positional: element 1 is year, 2 quarter, 3
                            // month, 4 week, 5 day and 6 hour, the same order setupDefaults
                            // writes. Elements after the sixth are traced but change nothing.
                            tableAggs = (Array) ent_val;

                            Enumeration tableAggs_E = tableAggs.elements();
                            int agg_count = 0;
                            // agg_count is 1-based because it is incremented before the element is
                            // examined.
                            while (tableAggs_E.hasMoreElements())
                            {
                                agg_count++;
                                Object obj = tableAggs_E.nextElement();
                                Class cls = obj.getClass();
                                String obj_str = obj.toString();  // the value is either a ON or OFF
                                if (detail) { DetailTrace.detail("SUHT0320 Agg No=(" + agg_count + ") "
                                                  + "Agg cls=" + cls.getName() + ") "
                                                + "Agg val=" + obj_str);
                                              }
                                // agg flag:
                                if (obj_str.equals("-16822"))
                                {
                                    if (detail) { DetailTrace.detail("SUHT0510 Agg is ON : " + obj_str); }
                                    // A "-16822" element creates a TableAggregation for the level
                                    // at its position. For example, the list
                                    // "-16823","-16823","-16822","-16823","-16822","-16823" sets
                                    // month and day and leaves the other four null.
                                    if (agg_count == 1)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT0610 for YEAR as aggCount : " + agg_count); }
                                        tableAggYear = new TableAggregation("year");
                                    } else if (agg_count == 2)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT0620 for QUARTER as aggCount : " + agg_count); }
                                        tableAggQtr = new TableAggregation("quarter");
                                    } else if (agg_count == 3)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT0630 for MONTH as aggCount : " + agg_count); }
                                        tableAggMonth = new TableAggregation("month");
                                    } else if (agg_count == 4)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT0640 for WEEK as aggCount : " + agg_count); }
                                        tableAggWeek = new TableAggregation("week");
                                    } else if (agg_count == 5)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT0650 for DAY as aggCount : " + agg_count); }
                                        tableAggDay = new TableAggregation("day");
                                    } else if (agg_count == 6)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT0660 for HOUR as aggCount : " + agg_count); }
                                        tableAggHour = new TableAggregation("hour");
                                    }

                                } else if (obj_str.equals("-16823"))
                                {
                                    if (detail) { DetailTrace.detail("SUHT0520 Agg is OFF : " + obj_str); }
                                    // A "-16823" element leaves its level null. Any other string
                                    // at a position also leaves it null, because of the per-table
                                    // reset.
                                    if (agg_count == 1)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT0610 for YEAR as aggCount : " + agg_count); }
                                        tableAggYear = null;
                                    } else if (agg_count == 2)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT0620 for QUARTER as aggCount : " + agg_count); }
                                        tableAggQtr = null;
                                    } else if (agg_count == 3)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT0630 for MONTH as aggCount : " + agg_count); }
                                        tableAggMonth = null;
                                    } else if (agg_count == 4)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT0640 for WEEK as aggCount : " + agg_count); }
                                        tableAggWeek = null;
                                    } else if (agg_count == 5)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT0650 for DAY as aggCount : " + agg_count); }
                                        tableAggDay = null;
                                    } else if (agg_count == 6)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT0660 for HOUR as aggCount : " + agg_count); }
                                        tableAggHour = null;
                                   }
                                }

                            } // while elements

                        } else if (ent_id.equals("-16824"))
                        {
                            if (detail) { DetailTrace.detail("SUHT0340 Hist Prune List :" + val); }
                            Array tablePrunes = null;
                            tablePrunes = (Array) ent_val;

                            // The pruning list holds three elements per level, in the order year,
                            // quarter, month, week, day, hour, raw. The flag is at positions 1, 4,
                            // 7, 10, 13, 16 and 19, the number of units at 2, 5, 8, 11, 14, 17 and
                            // 20, and the unit code at 3, 6, 9, 12, 15, 18 and 21. This matches
                            // the layout setupDefaults sends.
                            Enumeration prunes_E = tablePrunes.elements();
                            int prune_count = 0;

                            while (prunes_E.hasMoreElements())
                            {
                                prune_count++;
                                Object obj = prunes_E.nextElement();
                                Class cls = obj.getClass();
                                String obj_str = obj.toString();
                                if (detail) { DetailTrace.detail("SUHT1320 Prune No=(" + prune_count + ") "
                                                  + "Prune cls=" + cls.getName() + ") "
                                                + "Prune val=" + obj_str);
                                              }

                                // 2
                                if (prune_count == 2)
                                {
                                    // The units chain runs before the flag and unit chains for
                                    // every element, but the three chains test disjoint positions,
                                    // so at most one branch acts on any element. A count is
                                    // applied only if the level's TablePruning already exists,
                                    // which means the flag at the position just before it was
                                    // "-16837".
                                    if (detail) { DetailTrace.detail("SUHT2610 YEAR numUnits : " + obj_str + " as pruneCount : " + prune_count); }
                                    if (tablePruningYear != null)
                                    {
                                      // Integer.parseInt throws NumberFormatException on a
                                      // non-numeric value such as an empty string; the generic
                                      // handler catches it and ends the setup with a KSYException.
                                      // Levels whose flag was off are never parsed.
                                      tablePruningYear.setPruneNumberUnits
                                         (Integer.parseInt(obj_str));
                                    }
                                 // 5
                                 } else if (prune_count == 5)
                                   {
                                    if (detail) { DetailTrace.detail("SUHT2620 QUARTER numUnits : " + obj_str + " as pruneCount : " + prune_count); }
                                    if (tablePruningQtr != null)
                                    {
                                       tablePruningQtr.setPruneNumberUnits
                                          (Integer.parseInt(obj_str));
                                    }
                                 // 8
                                 } else if (prune_count == 8)
                                   {
                                    if (detail) { DetailTrace.detail("SUHT2630 MONTH numUnits : " + obj_str + " as pruneCount : " + prune_count); }
                                    if (tablePruningMonth != null)
                                    {
                                       tablePruningMonth.setPruneNumberUnits
                                           (Integer.parseInt(obj_str));
                                    }
                                    // 11
                                    } else if (prune_count == 11)
                                      {
                                       if (detail) { DetailTrace.detail("SUHT2640 WEEK numUnits : " + obj_str + " as pruneCount : " + prune_count); }
                                       if (tablePruningWeek != null)
                                       {
                                            tablePruningWeek.setPruneNumberUnits
                                                (Integer.parseInt(obj_str));
                                       }
                                    // 14
                                    } else if (prune_count == 14)
                                      {
                                       if (detail) { DetailTrace.detail("SUHT2650 DAY numUnits : " + obj_str + " as pruneCount : " + prune_count); }
                                       if (tablePruningDay != null)
                                       {
                                           tablePruningDay.setPruneNumberUnits
                                               (Integer.parseInt(obj_str));
                                       }
                                       // 17
                                       } else if (prune_count == 17)
                                         {
                                          if (detail) { DetailTrace.detail("SUHT2660 HOUR numUnits : " + obj_str + " as pruneCount : " + prune_count); }
                                          if (tablePruningHour != null)
                                          {
                                            tablePruningHour.setPruneNumberUnits
                                                (Integer.parseInt(obj_str));
                                          }
                                       // 20
                                       } else if (prune_count == 20)
                                         {
                                          if (detail) { DetailTrace.detail("SUHT2670 RAW numUnits : " + obj_str + " as pruneCount : " + prune_count); }
                                          if (tablePruningRaw != null)
                                          {
                                            tablePruningRaw.setPruneNumberUnits
                                                (Integer.parseInt(obj_str));
                                          }
                                      }

                                // prune flag and units:
                                if (obj_str.equals("-16837"))
                                {
                                    // A "-16837" flag creates the level's TablePruning, which the
                                    // next two elements then fill. The flag at position 19 creates
                                    // the raw level, which has no matching aggregation slot.
                                    if (detail) { DetailTrace.detail("SUHT1510 Prune is ON : " + obj_str); }
                                    if (prune_count == 1)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT1610 for YEAR as pruneCount : " + prune_count); }
                                        tablePruningYear = new TablePruning("year");
                                    } else if (prune_count == 4)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT1620 for QUARTER as pruneCount : " + prune_count); }
                                        tablePruningQtr = new TablePruning("quarter");
                                    } else if (prune_count == 7)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT1630 for MONTH as pruneCount : " + prune_count); }
                                        tablePruningMonth = new TablePruning("month");
                                    } else if (prune_count == 10)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT1640 for WEEK as pruneCount : " + prune_count); }
                                        tablePruningWeek = new TablePruning("week");
                                    } else if (prune_count == 13)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT1650 for DAY as pruneCount : " + prune_count); }
                                        tablePruningDay = new TablePruning("day");
                                    } else if (prune_count == 16)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT1660 for HOUR as pruneCount : " + prune_count); }
                                        tablePruningHour = new TablePruning("hour");
                                    } else if (prune_count == 19)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT1670 for RAW as pruneCount : " + prune_count); }
                                        tablePruningRaw = new TablePruning("raw");
                                    }

                                } else if (obj_str.equals("-16838"))
                                {
                                    // A "-16838" flag leaves the level null, so its units and unit
                                    // elements are read past without effect.
                                    if (detail) { DetailTrace.detail("SUHT1520 Prune is OFF : " + obj_str); }
                                    if (prune_count == 1)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT1610 for YEAR as pruneCount : " + prune_count); }
                                        tablePruningYear = null;
                                    } else if (prune_count == 4)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT1620 for QUARTER as pruneCount : " + prune_count); }
                                        tablePruningQtr = null;
                                    } else if (prune_count == 7)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT1630 for MONTH as pruneCount : " + prune_count); }
                                        tablePruningMonth = null;
                                    } else if (prune_count == 10)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT1640 for WEEK as pruneCount : " + prune_count); }
                                        tablePruningWeek = null;
                                    } else if (prune_count == 13)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT1650 for DAY as pruneCount : " + prune_count); }
                                        tablePruningDay = null;
                                    } else if (prune_count == 16)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT1660 for HOUR as pruneCount : " + prune_count); }
                                        tablePruningHour = null;
                                    } else if (prune_count == 19)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT1670 for RAW as pruneCount : " + prune_count); }
                                        tablePruningRaw = null;
                                    }

                                } else if (obj_str.equals("-16834"))
                                {
                                    // The three unit codes "-16834", "-16835" and "-16836" set the
                                    // unit to "year", "month" and "day", the reverse of the
                                    // mapping in setupDefaults. A code at a level whose flag was
                                    // off is ignored, and any other string leaves the unit as the
                                    // TablePruning constructor set it. Example: elements 13 to 15
                                    // reading "-16837", "3", "-16835" give a day pruning of 3
                                    // units of "month".
                                    if (detail) { DetailTrace.detail("SUHT3520 Prune Units is YEARS : " + obj_str); }
                                    if (prune_count == 3)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT3610 for YEAR as pruneCount : " + prune_count); }
                                        if (tablePruningYear != null)
                                        {
                                            tablePruningYear.setPruneUnit("year");
                                        }
                                    } else if (prune_count == 6)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT3620 for QUARTER as pruneCount : " + prune_count); }
                                        if (tablePruningQtr != null)
                                        {
                                           tablePruningQtr.setPruneUnit("year");
                                        }
                                    } else if (prune_count == 9)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT3630 for MONTH as pruneCount : " + prune_count); }
                                        if (tablePruningMonth != null)
                                        {
                                           tablePruningMonth.setPruneUnit("year");
                                        }
                                    } else if (prune_count == 12)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT3640 for WEEK as pruneCount : " + prune_count); }
                                        if (tablePruningWeek != null)
                                        {
                                           tablePruningWeek.setPruneUnit("year");
                                        }
                                    } else if (prune_count == 15)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT3650 for DAY as pruneCount : " + prune_count); }
                                        if (tablePruningDay != null)
                                        {
                                           tablePruningDay.setPruneUnit("year");
                                        }
                                    } else if (prune_count == 18)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT3660 for HOUR as pruneCount : " + prune_count); }
                                        if (tablePruningHour != null)
                                        {
                                           tablePruningHour.setPruneUnit("year");
                                        }
                                    } else if (prune_count == 21)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT3670 for RAW as pruneCount : " + prune_count); }
                                        if (tablePruningRaw != null)
                                        {
                                           tablePruningRaw.setPruneUnit("year");
                                        }
                                    }

                                } else if (obj_str.equals("-16835"))
                                  {
                                    if (detail) { DetailTrace.detail("SUHT4520 Prune Units is MONTHS : " + obj_str); }
                                    if (prune_count == 3)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT4610 for YEAR as pruneCount : " + prune_count); }
                                        if (tablePruningYear != null)
                                        {
                                            tablePruningYear.setPruneUnit("month");
                                        }
                                    } else if (prune_count == 6)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT4620 for QUARTER as pruneCount : " + prune_count); }
                                        if (tablePruningQtr != null)
                                        {
                                           tablePruningQtr.setPruneUnit("month");
                                        }
                                    } else if (prune_count == 9)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT4630 for MONTH as pruneCount : " + prune_count); }
                                        if (tablePruningMonth != null)
                                        {
                                           tablePruningMonth.setPruneUnit("month");
                                        }
                                    } else if (prune_count == 12)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT4640 for WEEK as pruneCount : " + prune_count); }
                                        if (tablePruningWeek != null)
                                        {
                                           tablePruningWeek.setPruneUnit("month");
                                        }
                                    } else if (prune_count == 15)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT4650 for DAY as pruneCount : " + prune_count); }
                                        if (tablePruningDay != null)
                                        {
                                           tablePruningDay.setPruneUnit("month");
                                        }
                                    } else if (prune_count == 18)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT4660 for HOUR as pruneCount : " + prune_count); }
                                        if (tablePruningHour != null)
                                        {
                                           tablePruningHour.setPruneUnit("month");
                                        }
                                    } else if (prune_count == 21)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT4670 for RAW as pruneCount : " + prune_count); }
                                        if (tablePruningRaw != null)
                                        {
                                           tablePruningRaw.setPruneUnit("month");
                                        }
                                    }

                                } else if (obj_str.equals("-16836"))
                                  {
                                    if (detail) { DetailTrace.detail("SUHT5520 Prune Units is DAYS : " + obj_str); }
                                    if (prune_count == 3)
                                    {
                                        if (detail) { DetailTrace.detail("SUHT5610 for YEAR as pruneCount : " + prune_count); }
                                        if (tablePruningYear != null)
                                        {
                                            tablePruningYear.setPruneUnit("day");
                                        }
                                    } else if (prune_count == 6)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT5620 for QUARTER as pruneCount : " + prune_count); }
                                        if (tablePruningQtr != null)
                                        {
                                           tablePruningQtr.setPruneUnit("day");
                                        }
                                    } else if (prune_count == 9)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT5630 for MONTH as pruneCount : " + prune_count); }
                                        if (tablePruningMonth != null)
                                        {
                                           tablePruningMonth.setPruneUnit("day");
                                        }
                                    } else if (prune_count == 12)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT5640 for WEEK as pruneCount : " + prune_count); }
                                        if (tablePruningWeek != null)
                                        {
                                           tablePruningWeek.setPruneUnit("day");
                                        }
                                    } else if (prune_count == 15)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT5650 for DAY as pruneCount : " + prune_count); }
                                        if (tablePruningDay != null)
                                        {
                                            tablePruningDay.setPruneUnit("day");
                                        }
                                    } else if (prune_count == 18)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT5660 for HOUR as pruneCount : " + prune_count); }
                                        if (tablePruningHour != null)
                                        {
                                            tablePruningHour.setPruneUnit("day");
                                        }
                                    } else if (prune_count == 21)
                                      {
                                        if (detail) { DetailTrace.detail("SUHT5670 for RAW as pruneCount : " + prune_count); }
                                        if (tablePruningRaw != null)
                                        {
                                            tablePruningRaw.setPruneUnit("day");
                                        }
                                    }
                                }

                            } // while prune_E

                        } else
                        {
                            // Per-table entries with any other id are traced and skipped.
                            if (detail) { DetailTrace.detail("SUHT0400 Unknown :" + val); }
                        }
                    } // while table_E

                    // done with the table so add the parsed objects;

                    HistTable t = new HistTable(tableCode,tableName);
                    // The code and name are empty strings if the reply had no "-16808" or "-16816"
                    // entry for this table.
                    if (detail) { DetailTrace.detail("Created hist table with code=(" + tableCode
                                     + ") tableName=(" + tableName + ")"); }

                    // populate other fields:
                    t.setDataProduct(this);
                    // The schema comes from the AggProduct held by histConfig; a null config or a
                    // null AggProduct throws here and stops the processing of all remaining
                    // tables.
                    t.setSchemaName(
                        this.histConfig.getAggProduct().getWarehouseSchema());
                    // Aggregations are added in year, quarter, month, week, day, hour order, and
                    // null slots are skipped.
                    if (tableAggYear != null)
                    {
                      t.addTableAggregation(tableAggYear);
                    }
                    if (tableAggQtr != null)
                    {
                       t.addTableAggregation(tableAggQtr);
                    }
                    if (tableAggMonth != null)
                    {
                       t.addTableAggregation(tableAggMonth);
                    }
                    if (tableAggWeek != null)
                    {
                       t.addTableAggregation(tableAggWeek);
                    }
                    if (tableAggDay != null)
                    {
                       t.addTableAggregation(tableAggDay);
                    }
                    if (tableAggHour != null)
                    {
                       t.addTableAggregation(tableAggHour);
                    }

                    // Prunings are added in the same order with raw last; a level appears only if
                    // its flag was "-16837".
                    if (tablePruningYear != null)
                    {
                      t.addTablePruning(tablePruningYear);
                    }
                    if (tablePruningQtr != null)
                    {
                      t.addTablePruning(tablePruningQtr);
                    }
                    if (tablePruningMonth != null)
                    {
                      t.addTablePruning(tablePruningMonth);
                    }
                    if (tablePruningWeek != null)
                    {
                      t.addTablePruning(tablePruningWeek);
                    }
                    if (tablePruningDay != null)
                    {
                      t.addTablePruning(tablePruningDay);
                    }
                    if (tablePruningHour != null)
                    {
                      t.addTablePruning(tablePruningHour);
                    }
                    if (tablePruningRaw != null)
                    {
                      t.addTablePruning(tablePruningRaw);
                    }

                    // populate the fields
                    t.setCollectionInterval(collectionInterval);
                    // Intervals and location are stored as the raw strings from the reply, or
                    // empty if absent. The finished table is then appended with addHistTable, so
                    // tables keep the order of the reply.
                    t.setWarehouseInterval(warehouseInterval);
                    t.setDefaultTable(defaultTable);
                    t.setCollectionLocation(collectionLocation);

                    // === end of table processing ===

                    if (detail) { DetailTrace.detail("SUHT1000 hist table: " + t.print());
                                }

                    // add to list
                    this.addHistTable(t);

                } // while tables_E
           } // if HISTTABLE
        } // while props_E

       } catch (KSYException e)
       {
           // A KSYException from the request is logged and replaced by a new KSYException, so the
           // caller learns only that setup failed.
           DetailTrace.error("Failed to setup hist tables");
           throw new KSYException();

       } catch (Exception e)
       {
         // Any other failure, such as a ClassCastException, NumberFormatException or
         // NullPointerException from the parsing above, is recorded with firstError and also
         // rethrown as a KSYException.
         DetailTrace.firstError(e);
         throw new KSYException();
       }

       // The exit trace is reached only when no exception was thrown.
       if (flow) { DetailTrace.exit(); }
       return;
    }

    /**
     * Writes the default settings for every table marked as default. It builds one request with
     * the product name, the default table names, the collection interval, the collection location,
     * the warehouse interval, a 6-element aggregation array and a 21-element pruning array. It
     * saves this with saveHistoryProduct, sends getHistoryProduct with the same request, then
     * sends startCollectionForHistoryProduct once for each name in histConfig's list. All default
     * values come from the AggProduct. If no hist table is marked default, nothing is sent. On
     * success the AggProduct gets setHistConfigChanged(true), and any failure becomes a
     * KSYException.
     */
    public void setupDefaults() throws KSYException
    {
        if (flow) { DetailTrace.entry(); }

        try {

        // The AggProduct supplies every default value below; a null histConfig throws here and
        // ends as a KSYException.
        AggProduct aggProduct = this.histConfig.getAggProduct();

        // lets create a pBased for saveHistoryProduct
        // and do it ...

        // pBased:
        PropertySet req = null;

        String productName = getProductName();
        if (detail) { DetailTrace.detail("SDEF0040 product: " + productName); }

        // agg product

        req = new PropertySet();
        // product name
        req.putProperty("-16805", productName);

        // defaultTables:

        List defaultTables = new ArrayList();

        // A null list, which means no table was ever added, leads to the early return below.
        List hTables = this.getHistTables();

        if (hTables != null)
        {
            for (int j = 0; j < hTables.size(); j++)
            {
               HistTable t = (HistTable) hTables.get(j);
               if (detail) { DetailTrace.detail("SDEF0100 histTable: " + t.getTableName()); }
               // Only tables whose defaultTable flag was set by a "Y" in the reply are kept, in
               // histTables order.
               if (t.isDefaultTable())
               {
                   defaultTables.add(t);
               }
             }
        } else
        {
            if (detail) { DetailTrace.detail("SDEF0120 no hist tables"); }
        }

        // if we did not find any, return:

        Array defaultTables_A = new Array();
        // With no default tables the method returns before any request is sent and before the
        // changed flag is set.
        if (defaultTables.size() == 0)
        {
            if (detail) { DetailTrace.detail("SDEF0240 no default tables, early return"); }
            return;
        }

        // create the array of table names
        for (int j = 0; j < defaultTables.size(); j++)
        {
            HistTable t = (HistTable) defaultTables.get(j);
            if (detail) { DetailTrace.detail("SDEF0200 defaultTable: " + t.getTableName()); }
            // The Array holds table names, not codes, and the same Array is reused in every
            // start-collection request below.
            defaultTables_A.add(t.getTableName());
        }

        // default tables
        req.putProperty("-16803", defaultTables_A);

        // collection interval:
        int colInt = aggProduct.getDefaultCollectionInterval();
        if (detail) { DetailTrace.detail("SDEF0220 collection interval: " + colInt); }
        // The interval is sent as an int under "-16810", while setupHistTables reads the same key
        // back as a string.
        req.putProperty("-16810", colInt);

        // collection location:
        String colLoc = aggProduct.getDefaultCollectionLocation();
        if (detail) { DetailTrace.detail("SDEF0240 default collection location: " + colLoc); }
        String defaultCollectionLocation = "IRA";
        // Only "S" (server, as the configuration program writes it) selects "CMS". Any other value,
        // including "A" (agent), selects "IRA". A null location throws and ends as a KSYException.
        if (colLoc.equals("S"))
        {
            defaultCollectionLocation = "CMS";
        }

        if (detail) { DetailTrace.detail("SDEF0260 collection location: " + defaultCollectionLocation); }
        req.putProperty("-16809", defaultCollectionLocation);

        int whInt = aggProduct.getDefaultWarehouseInterval();
        if (detail) { DetailTrace.detail("SDEF0280 default wh int: " + whInt); }
        int whNum = 0;
        // The default warehouse interval is mapped to a code: 1 gives 1, 24 gives 2, and any other
        // value, for example 12, gives 0.
        if (whInt == 1)
        {
            whNum = 1;
        } else if (whInt == 24)
        {
            whNum = 2;
        }
        if (detail) { DetailTrace.detail("SDEF0300 wh int: " + whNum); }
        req.putProperty("-16811", whNum);

        // tableAggs:

        Array tableAggs_A = new Array();

        // These are the same two strings that setupHistTables decodes at each aggregation
        // position.
        String aggOff = "-16823";
        String aggOn  = "-16822";
        boolean yearFlg = false;
        boolean qtrFlg  = false;
        boolean monthFlg = false;
        boolean weekFlg = false;
        boolean dayFlg = false;
        boolean hourFlg = false;

        // The list is read without a null check, so a null list throws and ends as a KSYException.
        List tableAggs = aggProduct.getDefaultTableAggregations();

        // Each default aggregation sets the flag of its unit. A repeated unit just sets the flag
        // again, and an unknown unit is ignored.
        for (int j = 0; j < tableAggs.size(); j++)
        {
            TableAggregation ta = (TableAggregation) tableAggs.get(j);
            String aggUnit = ta.getAggUnit();

            // set the flg:
            if (aggUnit.equals("year"))
            {
               yearFlg = true;
            } else if (aggUnit.equals("quarter"))
              {
                  qtrFlg = true;
            } else if (aggUnit.equals("month"))
              {
                  monthFlg = true;
            } else if (aggUnit.equals("week"))
              {
                  weekFlg = true;
            } else if (aggUnit.equals("day"))
              {
                  dayFlg = true;
            } else if (aggUnit.equals("hour"))
              {
                  hourFlg = true;
            }
        } // j

        // SUMMARIZATION OPTIONS here:
        // length 6 OPTIONS

        if (yearFlg)  { tableAggs_A.add(aggOn); } else { tableAggs_A.add(aggOff); }
        if (qtrFlg)   { tableAggs_A.add(aggOn); } else { tableAggs_A.add(aggOff); }
        if (monthFlg) { tableAggs_A.add(aggOn); } else { tableAggs_A.add(aggOff); }
        if (weekFlg)  { tableAggs_A.add(aggOn); } else { tableAggs_A.add(aggOff); }
        if (dayFlg)   { tableAggs_A.add(aggOn); } else { tableAggs_A.add(aggOff); }
        if (hourFlg) { tableAggs_A.add(aggOn);  } else { tableAggs_A.add(aggOff); }

      // The six adds above set the positions setupHistTables expects. For defaults of year and day
      // the array is "-16822","-16823","-16823","-16823","-16822","-16823".
      if (detail) { DetailTrace.detail("SDEF0400 agg settings: " + tableAggs_A.toString()); }

      req.putProperty("-16821", tableAggs_A);

    // PRUNING OPTIONS here:
    // three entries (flag, number of units, unit) per level

    Array pruneList = new Array();

    // Despite the names, these two strings are the on and off flags for every pruning level, not
    // only for raw.
    String rawOff = "-16838";
    String rawOn  = "-16837";

    // A level without a default pruning keeps 0 units and an empty unit string. These are still
    // sent after its off flag, so every level takes exactly three slots.
    boolean pruneYearFlg = false;
    int pruneYearUnits =  0;
    String pruneUnitYear  = "";
    boolean pruneQtrFlg = false;
    int pruneQtrUnits  = 0;
    String pruneUnitQtr   = "";
    boolean pruneMonthFlg = false;
    int pruneMonthUnits = 0;
    String pruneUnitMonth = "";
    boolean pruneWeekFlg = false;
    int pruneWeekUnits = 0;
    String pruneUnitWeek  = "";
    boolean pruneDayFlg = false;
    int pruneDayUnits = 0;
    String pruneUnitDay   = "";
    boolean pruneHourFlg = false;
    int pruneHourUnits = 0;
    String pruneUnitHour = "";
    boolean pruneRawFlg = false;
    int pruneRawUnits = 0;
    String pruneUnitRaw = "";

    List defaultPrunes = aggProduct.getDefaultTablePrunings();

    // Each default pruning supplies its level, its number of units and its unit name.
    for (int j = 0; j < defaultPrunes.size(); j++)
    {
       TablePruning tp = (TablePruning) defaultPrunes.get(j);
       String aggUnit = tp.getAggUnit();
       int numUnits = tp.getPruneNumberUnits();
       String pruneUnit = tp.getPruneUnit();

       // Unit names are turned into the codes that setupHistTables maps back; an unrecognized unit
       // is sent as its plain name.
       if (pruneUnit.equals("day"))
       {
           pruneUnit = "-16836";

       } else if (pruneUnit.equals("month"))
         {
           pruneUnit = "-16835";

       } else if (pruneUnit.equals("year"))
         {
            pruneUnit = "-16834";
       }

       // The pruning's level picks the slot. If two defaults name the same level, the later one
       // wins, and a level outside the seven names is dropped.
       if (aggUnit.equals("year"))
       {
           pruneYearFlg = true;
           pruneYearUnits = numUnits;
           pruneUnitYear = "" + pruneUnit;
       } else if (aggUnit.equals("quarter"))
         {
           pruneQtrFlg = true;
           pruneQtrUnits = numUnits;
           pruneUnitQtr = "" + pruneUnit;
       } else if (aggUnit.equals("month"))
         {
           pruneMonthFlg = true;
           pruneMonthUnits = numUnits;
           pruneUnitMonth = "" + pruneUnit;
       } else if (aggUnit.equals("week"))
         {
           pruneWeekFlg = true;
           pruneWeekUnits = numUnits;
           pruneUnitWeek = "" + pruneUnit;
       } else if (aggUnit.equals("day"))
         {
           pruneDayFlg = true;
           pruneDayUnits = numUnits;
           pruneUnitDay = "" + pruneUnit;
       } else if (aggUnit.equals("hour"))
         {
           pruneHourFlg = true;
           pruneHourUnits = numUnits;
           pruneUnitHour = "" + pruneUnit;
       } else if (aggUnit.equals("raw"))
         {
           pruneRawFlg = true;
           pruneRawUnits = numUnits;
           pruneUnitRaw = "" + pruneUnit;
       }
    } // j

    // YEAR:
    if (pruneYearFlg)
    {
      // Each level adds its flag, count and unit in that order. Example: a default day pruning of
      // 3 months gives elements 13 to 15 of "-16837", "3", "-16835"; with no day default they
      // would be "-16838", "0", "".
      pruneList.add(rawOn);
      pruneList.add("" + pruneYearUnits);
      pruneList.add(pruneUnitYear);
    } else
    {
      pruneList.add(rawOff);
      pruneList.add("" + pruneYearUnits);
      pruneList.add(pruneUnitYear);
    }

    // QUARTER
    if (pruneQtrFlg)
    {
      pruneList.add(rawOn);
      pruneList.add("" + pruneQtrUnits);
      pruneList.add(pruneUnitQtr);
    } else
    {
      pruneList.add(rawOff);
      pruneList.add("" + pruneQtrUnits);
      pruneList.add(pruneUnitQtr);
    }

    // MONTH
    if (pruneMonthFlg)
    {
      pruneList.add(rawOn);
      pruneList.add("" + pruneMonthUnits);
      pruneList.add(pruneUnitMonth);
    } else
    {
      pruneList.add(rawOff);
      pruneList.add("" + pruneMonthUnits);
      pruneList.add(pruneUnitMonth);
    }

    // WEEK
    if (pruneWeekFlg)
    {
      pruneList.add(rawOn);
      pruneList.add("" + pruneWeekUnits);
      pruneList.add(pruneUnitWeek);
    } else
    {
      pruneList.add(rawOff);
      pruneList.add("" + pruneWeekUnits);
      pruneList.add(pruneUnitWeek);
    }

    // DAY
    if (pruneDayFlg)
    {
      pruneList.add(rawOn);
      pruneList.add("" + pruneDayUnits);
      pruneList.add(pruneUnitDay);
    } else
    {
      pruneList.add(rawOff);
      pruneList.add("" + pruneDayUnits);
      pruneList.add(pruneUnitDay);
    }

    // HOUR
    if (pruneHourFlg)
    {
      pruneList.add(rawOn);
      pruneList.add("" + pruneHourUnits);
      pruneList.add(pruneUnitHour);
    } else
    {
      pruneList.add(rawOff);
      pruneList.add("" + pruneHourUnits);
      pruneList.add(pruneUnitHour);
    }

    // RAW
    if (pruneRawFlg)
    {
      pruneList.add(rawOn);
      pruneList.add("" + pruneRawUnits);
      pruneList.add(pruneUnitRaw);
    } else
    {
      pruneList.add(rawOff);
      pruneList.add("" + pruneRawUnits);
      pruneList.add(pruneUnitRaw);
    }

    if (detail) { DetailTrace.detail("SDEF0500 prune settings: " + pruneList.toString()); }

    // set pruning
    req.putProperty("-16824", pruneList);

    // The save request goes first. The getHistoryProduct request after it reuses the same property
    // set, and its reply replaces pBased.
    PBased pBased = (PBased) AggTool.doPBasedRequest("saveHistoryProduct." + this.getProductName(),
                     "HISTORY",1,"-16807", "", req);

    // lets do a getHistoryProduct

    pBased = (PBased) AggTool.doPBasedRequest("getHistoryProduct." + this.getProductName(),
                                          "HISTORY",
                                           0,
                                           "-16807",
                                           "",
                                           req);

    // lets startCollectionForHistoryProduct
    String command = "startCollectionForHistoryProduct." + this.getProductName();

    // we need to do it for all cms in the list
    List cms = histConfig.getCmsList();

    // With a null list no collection is started, yet the success message is still printed and the
    // changed flag is still set.
    if (cms == null)
    {
        if (detail) { DetailTrace.detail("SDEF0610 WARNING no cms found"); }

    } else
    {
        for (int k = 0; k < cms.size(); k++)
        {
            String cmsName = (String) cms.get(k);
            // Each name gets its own request holding the default table names, that name and the
            // product name. A failure on one name throws out of the loop, so the names after it
            // get no request.
            PropertySet start_req = new PropertySet();
            // table names
            start_req.putProperty("-16803", defaultTables_A);
            // cms name
            start_req.putProperty("-16804", cmsName);
            // product name
            start_req.putProperty("-16805", productName);
            // The start request passes "-16814" where the save and get requests pass "-16807".
            pBased = (PBased) AggTool.doPBasedRequest(command,
                                             "HISTORY",
                                              1,
                                              "-16814",
                                              "",
                                              start_req);
       }
    }  // else

     // Reached only after every request above has returned without an exception.
     AggTool.prtMsg("Default collection, warehousing, summarization, pruning set for : (" + productName + ")");

     // we are done successfully!
     aggProduct.setHistConfigChanged(true);

   } catch (KSYException e)
     {
             // As in setupHistTables, the original KSYException is logged and replaced by a new
             // one.
             DetailTrace.error("Failed to setup defaults");
             throw new KSYException();

    } catch (Exception e)
    {
         // Runtime failures, such as a null default location or a null list from the AggProduct,
         // are recorded and rethrown as a KSYException.
         DetailTrace.firstError(e);
         throw new KSYException();
     }

     if (flow) { DetailTrace.exit(); }
     return;

  }

  // check if this product has already been installed
  // create the "file" to mark the install status

  public void checkIfNew() throws KSYException
  {
      // Decides whether this hist product is new by looking for a marker file named after the
      // AggProduct code and this product's code, both lower-cased and followed by "installed", in
      // the header-file directory that KSYFilePathTool gives for the work directory. If the marker
      // is missing, firstTime becomes true and the marker is created, so a later call finds it and
      // sets firstTime to false. Example: codes "ABC" and "XY" look for "abc.xy.installed".
      if (flow) { DetailTrace.entry(); }

      try
      {
          AggProduct ap = this.histConfig.getAggProduct();
          String workDir = ap.getWorkDir();
          // Lower-casing both codes makes the file name the same whatever the case of the codes,
          // while the match below is exact.
          String productCode = ap.getProductCode().toLowerCase();
          String histPC =      this.getProductCode().toLowerCase();

          // file is: <aggProduct>.<histProduct>.installed

          String fileToMatch = productCode
              + "." + histPC
              + "." + "installed";

          if (detail) { DetailTrace.detail("CIFN0100 fileToMatch: " + fileToMatch); }

          String hdrFileDir =
                        KSYFilePathTool.getHdrFileDir(workDir, productCode);
          // The full path is built here but used only to create the marker; the search below
          // compares bare file names.
          String histInstallFile = hdrFileDir + File.separator + fileToMatch;

          // get the files in the hist file directory
          File ksyFileDir = new File(hdrFileDir);
          boolean matchFlg = false;

          // File.list returns null if the path is not a directory or an I/O error occurs; then no
          // match is found and the marker creation below is attempted.
          String fileNames[] = ksyFileDir.list();
          if (fileNames != null)
          {
              for (int j = 0; j < fileNames.length; j++)
              {
                  String fileName = fileNames[j];

                  if (detail) { DetailTrace.detail("CIFN1000 filename: " + fileName); }

                  // Names are compared with equals, so spelling and case must match exactly; the
                  // loop stops at the first hit.
                  if (fileName.equals(fileToMatch))
                  {
                      if (detail) { DetailTrace.detail("CIFN1010 MATCH!!! for filename: " + fileName); }
                      matchFlg = true;
                      break;
                  } else if (detail){ DetailTrace.detail("CIFN1010 no MATCH for filename: " + fileName); }
              } // for fileNames
          } // if fileNames

          // A missing marker sets firstTime before the file is created, so firstTime is already
          // true if the creation then fails.
          if (!matchFlg)
          {
              // set firstTime. true since file was not found!
              this.setFirstTime(true);

              // create the file
              File f = new File(histInstallFile);
              // createNewFile returns false without error if the file already exists. An I/O
              // failure, such as a missing directory, is caught below and reported as a
              // KSYException.
              f.createNewFile();
              if (detail) { DetailTrace.detail("CIFN1100 created file: " + histInstallFile); }
          } else
          {
              // set firstTime to false since file was found.
              this.setFirstTime(false);
          }
      } catch (Exception e)
        {
         DetailTrace.firstError(e);
         throw new KSYException();
       }
       if (flow) { DetailTrace.exit(); }
  }

  /**
   * Builds a short listing: one product line with an eight-dot indent, then the printCompact text
   * of each hist table, or a "No tables" line when histTables is null. Raw tables are not shown,
   * and an empty but non-null list prints only the product line.
   */
  public String printCompact()
  {
      StringBuffer sb = new StringBuffer();
      String indent = "........";
      sb.append("\n"+indent+"Product : " + getProductCode() + ", " + getProductName());
      if (histTables != null)
      {
          for (int j = 0; j < histTables.size(); j++)
          {
              HistTable t = (HistTable) histTables.get(j);
              sb.append(t.printCompact());
          }
      } else
      {
           sb.append("\n"+indent+"....No tables");
      }
      return sb.toString();
  }

  /**
   * Builds a multi-line dump of the scalar fields, then every hist table and every raw table, each
   * preceded by its zero-based index; a null list prints a NULL line instead.
   */
  public String print()
  {
      StringBuffer sb = new StringBuffer();

      sb.append("\n  product name           : " + getProductName());
      sb.append("\n  agg enabled            : " + aggEnabled);
      sb.append("\n  lowest agg unit        : " + lowestAggUnit);
      sb.append("\n  firstTime              : " + firstTime);

      if (histTables != null)
      {
        sb.append("\n\n  histTables    : ");

        for (int j = 0; j < histTables.size(); j++)
        {
            // Each table's own print output is appended unchanged after its index header.
            HistTable ht = (HistTable) histTables.get(j);
            sb.append("\n\n  histTable  entry : " + j + " \n");
            sb.append(ht.print());

        } // for
      } else
      {
          sb.append("\n  histTable   : NULL");
      } // if

      if (rawTables != null)
      {
        sb.append("\n\n  rawTables    : ");

        for (int j = 0; j < rawTables.size(); j++)
        {
            RawTable rt = (RawTable) rawTables.get(j);
            sb.append("\n\n  rawTable  entry : " + j + " \n");
            sb.append(rt.print());

        } // for
      } else
      {
          sb.append("\n  rawTable   : NULL");
      } // if

      return sb.toString();
  }

}
