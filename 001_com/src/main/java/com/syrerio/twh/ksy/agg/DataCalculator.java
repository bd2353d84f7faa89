package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.cdw.DataRow;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.cdw.DataValue;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;
import com.syrerio.twh.ksy.hist.HistProduct;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The data calculator class is used to hold all aggregations for a product and
 * aggregation unit.
 */
public class DataCalculator 
  
{

   /**
    * Each list is created on its first add, so its getter returns null, not an empty list, until
    * then.
    */
   private List dataAggs;
   private List aggregationTables;
   private List tmpTables;
 
   private RawTable rawTable;
 
   /**
    * Trace level checked for both detail and flow output in this class.
    */
   private static final int dtLevel = 4;
   
   /**
    * These flags are static, so every new DataCalculator re-reads them and changes the tracing of
    * all existing instances.
    */
   private static boolean detail = false;
   private static boolean flow = false;
   
   /*
    * New line character.
    */
   private static String nl = Enable.NEWLINE;
 
/**
 * Constructor for a data calculator. Initializes data logging traces. 
 */
    public DataCalculator()
    {
       detail = DetailTrace.isDetail(dtLevel);
       flow = DetailTrace.isFlow(dtLevel);
    } // end CONSTRUCTOR
            
   /**
    * Add a data aggregator object to the data calculator object. These data aggregator
    * objects are used to create and fill the temporary tables.
    * 
    * @param dataAgg The data aggregator to add to the data calculator.
    */
    public void addDataAggregator(DataAggregator dataAgg)
    {
          // Created lazily, so getDataAggregators returns null when no aggregator has been added.
          if (dataAggs == null)
          {
                dataAggs = new ArrayList();
          }

          dataAggs.add( dataAgg );
               
    } // end addDataAggregator()
    
   /**
    * Get a list of the data aggregator objects found in the data calculator object.
    * 
    * @return The list of data aggregator objects.
    */
     public List getDataAggregators()
     {
             return dataAggs;
     } // end getDataAggregators()
     
   /**
    * Add an aggregation table to the data calculator.
    * 
    * @param procTable The aggregation table to add to the data calculator.
    */
     public void addAggregationTable(AggTable procTable)
     {
             if ( aggregationTables == null)
             {
                   aggregationTables = new ArrayList();
             }
             aggregationTables.add( procTable );

     } // end addAggregationTable()
     
   /**
    * Get the list of aggregation tables from the data calculator.
    * 
    * @return The list of aggregation tables.
    */
     public List getAggregationTables()
     {
             return aggregationTables;
     } // end getAggregationTables()
     
   /**
    * Add a temporary table to the data calculator.
    * 
    * @param procTable The temporary table to add.
    */
     public void addTmpTable( TmpTable procTable )
     {
             if ( tmpTables == null)
             {
                   tmpTables = new ArrayList();
             }
             tmpTables.add( procTable );

     } // end addTmpTable()
     
   /**
    * Get the list of temporary tables for the data calculator.
    * 
    * @return The list of temporary tables.
    */
     public List getTmpTables()
     {
             return tmpTables;
     }  // end getTmpTables()
     
  /**
   * Set the original raw table for the data calculator. This raw table contains the 
   * raw date that is included in the raw input file. This raw date is used to compute
   * the aggregation data.
   * 
   * @param rawTable The original raw table for this data calculator.
   */
     public void setRawTable( RawTable rawTable)
     {
        this.rawTable = rawTable;
     } // end setRawTable()
     
   /**
    * Get the original raw table for this data calculator.
    * 
    * @return The original raw table for this data calculator.
    */
     public RawTable getRawTable()
     {
        return rawTable;
     } // end getRawTable()
  
 /**
  * Initialize the data calculator, including the associated data aggregators, temporary tables
  * and aggregation tables.
  * 
  * @throws KSYException
  */
    public void initialize()
    throws KSYException
    {
        if (flow)
        {
          DetailTrace.entry();
        }

        try
        {
          // get data product
          HistProduct dp = (HistProduct) rawTable.getDataProduct();
          AggProduct ap = dp.getHistConfig().getAggProduct();
          int tOrder = 0;
        
          // Aggregators from an earlier call are dropped so a second initialize rebuilds them.
          // tmpTables is not cleared, so another call appends a further set of temporary tables.
          dataAggs = null;

          //--------------------------------------------------------
          // get aggregation table for given unit and create the
          // aggregation tables
          //--------------------------------------------------------
          if ( aggregationTables != null)
          {
          for (int j = 0; j < aggregationTables.size(); j++)
          {
                AggTable aggTable = (AggTable) aggregationTables.get( j );
              
              
                String unit = aggTable.getAggUnit();
                aggTable.getAgeUnits();
                String tabCode = aggTable.getTableCode();
                String tabName = aggTable.getTableName();
                
                // create the temporary name(prefix with '%') for 
                // the aggregation table, for example table "cpu"
                // will become "%cpu".
                String newTabCode = "%" + tabCode;
                String newTabName = "%" + tabName;

                TmpTable tmpTable = new TmpTable( newTabCode, newTabName);
                
                tmpTable.setDataProduct( dp);
                
                // Offset added to each raw column order to get the order
                // within the temporary table.
                int columnIndex = 5;
                
                //---------------
                // init columns
                //---------------
                
                // Note identifying columns are increamented on the '_id' suffix, 
                // the shift period, vacation period, year, month, week, day, hour
                int totalIdCols = 0;
                
                // Set the select list order, increament by one for each 
                // column as it is processed.
                int selectListOrder = 3;
                
                // The select list order starts at 3 and is bumped before each column uses it, so
                // the first raw column gets 4.
                Object sampleColumn = null;
                
                List sortedDataColumns = rawTable.getSortedDataColumns(); 
                for (int i = 0; i < sortedDataColumns.size(); i++)
                {
                    RawColumn columnSource =
                        (RawColumn) sortedDataColumns.get( i );
                    String colCode = columnSource.getColumnCode();
                    String colName = columnSource.getColumnName();
                    
                    DataType dataType = columnSource.getDataType();
                    int dataLength = columnSource.getDataLength();
                    int dataPrecision = columnSource.getDataPrecision();
                    int dataScale = columnSource.getDataScale();
                    String columnType = columnSource.getColumnType();
                    String aggregationType = columnSource.getAggregationType();
                
                    int colOrder = columnSource.getColumnOrder();
                    
                    // increament the select list order for this column
                    selectListOrder++;
                    
                    //---------------------------------------------------
                    // If this is the aggregation time column, also set
                    // up the shift period, vacation period
                    // and then the identifying columns: year_id, month_id, 
                    // week_id, day_id, hour_id
                    //---------------------------------------------------
                    if (columnType.equals( "AGGTIME"))
                    {
                        // The shift and vacation columns take the select orders just before the
                        // time column itself. Example: if the time column is first, shift gets 4,
                        // vacation 5, the time column 6 and the next column 7.
                        tmpTable.addShiftPeriodColumn( selectListOrder);  
                        totalIdCols++;  
                        // increament the select list order for this column
                        selectListOrder++;

                        tmpTable.addVacationPeriodColumn( selectListOrder);    
                        totalIdCols++;
                        // increament the select list order for this column
                        selectListOrder++;

                        // Id columns added per unit besides shift and vacation: hour 4, day 3,
                        // week 2, month 2, quarter 2, year 1. Units are compared case-sensitively,
                        // and any other unit adds only shift and vacation.
                        if (unit.equals("hour"))
                        {
                           tmpTable.addYearColumn();                                
                           totalIdCols++;
                           tmpTable.addMonthColumn();     
                           totalIdCols++;
                           tmpTable.addDayColumn(); 
                           totalIdCols++;
                           tmpTable.addHourColumn();         
                           totalIdCols++;
                        }
                        else if (unit.equals("day"))
                        {
                           tmpTable.addYearColumn(); 
                           totalIdCols++;
                           tmpTable.addMonthColumn();     
                           totalIdCols++;
                           tmpTable.addDayColumn();      
                           totalIdCols++;
                        } 
                        else if (unit.equals("week"))
                        {
                           tmpTable.addYearColumn();
                           totalIdCols++;
                           tmpTable.addWeekColumn();     
                           totalIdCols++;
                        } 
                        else if (unit.equals("month"))
                        {
                           tmpTable.addYearColumn();
                           totalIdCols++;
                           tmpTable.addMonthColumn();
                           totalIdCols++;
                        } 
                        else if (unit.equals("quarter"))
                        {
                           tmpTable.addYearColumn();
                           totalIdCols++;
                           tmpTable.addQuarterColumn();    
                           totalIdCols++;
                        }
                        else if (unit.equals("year"))
                        {
                           tmpTable.addYearColumn();
                           totalIdCols++;
                        } // end aggunit

                    } // end AGGTIME column type
                    
                    // if the aggregation type is identifying, note that
                    // the _id column is included in the table definition
                    // and must be counted.
                    if (aggregationType.equals("identifying"))
                    {
                       totalIdCols++;          
                    }

                    TmpColumn tmpColumn = new TmpColumn(tmpTable, 
                                                       colCode, 
                                                       colName,
                                                       dataType,
                                                       dataLength,
                                                       dataPrecision,
                                                       dataScale);
                    
                    tmpColumn.setAggregationType(aggregationType);
                    tmpColumn.setColumnType( columnType);
                    // Example: raw column order 2 plus the offset of 5 gives order 7 in the
                    // temporary table.
                    int order = colOrder + columnIndex;
                    tmpColumn.setColumnOrder(order);
                    
                    // set the sql select list order
                    tmpColumn.setSelectListOrder( selectListOrder);
                    
                if (columnType.equals( "AGGTIME"))
                {
                   // This is computed before addDataColumn runs, so size()+1 is the 1-based
                   // position this column is about to take. Moving it after the add would shift
                   // the order by one.
                   tOrder = tmpTable.getDataColumns().size()+1;
                   tmpTable.setAggTimeOrder( tOrder);
                }
                // timezone diff
                else if (columnType.equals( "TMZDIFF"))
                {
                   tOrder = tmpTable.getDataColumns().size()+1;
                   tmpTable.setTmzDiffOrder( tOrder);
                } // end tmzdiff

                tmpTable.addDataColumn( tmpColumn);  
                // A 1-based position in the data column list, equal to tOrder for the time and
                // timezone columns.
                int tempOrder = tmpTable.getDataColumns().size();
                tmpColumn.setTmpOrder( tempOrder);
                // Back link from the raw column to its temporary column. It is rewritten for each
                // aggregation table, so after the loop it points at the last table's column.
                columnSource.setTmpColumn( tmpColumn);

                List colAggs =
                    columnSource.getColumnAggregations();

                if (colAggs != null)
                {
                    for (int n = 0; n < colAggs.size(); n++)
                    {
                        ColumnAggregation colAgg =
                            (ColumnAggregation) colAggs.get( n );
                        String colAggName = colAgg.getAggregationColumnName();
                        // Every column aggregation must already have its aggregation column. A
                        // null here fails and is rethrown as a KSYException.
                        AggColumn aCol = colAgg.getAggColumn();
                        
                        // order of the aggregation column
                        int ccOrder = aCol.getColumnOrder();
                        int mSelectOrder = aCol.getSelectListOrder();
                        
                        // The orders come from the aggregation column, overwriting whatever the
                        // ColumnAggregation held before.
                        colAgg.setColumnOrder(ccOrder);
                        
                        // also set the select list order
                        colAgg.setSelectListOrder( mSelectOrder);

                        tmpColumn.addColumnAggregation( colAgg);

                    }
                } // end aggs for column are not null
                                    
                 }  // save data columns

                //--------------------------
                // save the number of extra
                // uncounted columns
                //--------------------------
                rawTable.setupSamplesColumns( tmpTable);
                tmpTable.setTotalIdCols( totalIdCols);
                //----------------------------------
                // List of all columns are added to
                // new table
                //----------------------------------
                addTmpTable( tmpTable);

                // now set up a data aggregator

                // get the rows, ( dr is a temporary table row)
                DataRow tmpRow = new DataRow( tmpTable);
                
                // The aggRow is for the actual warehouse table
                DataRow aggRow = new DataRow(aggTable);

                DataAggregator dataAgg = new DataAggregator();
                dataAgg.setAggUnit( unit);
                dataAgg.setTmpRow( tmpRow);
                // There is no previous row until this aggregator completes its first temporary
                // row.
                dataAgg.setPrevTmpRow( null);

                dataAgg.setAggRow( aggRow);
                // don't save shift and vacation period raw
                dataAgg.setAllShifts( false);
                dataAgg.setAllDays( false);

                addDataAggregator( dataAgg);
                // For day and larger units only, an extra aggregator merges all shifts.
                if (ap.isShiftsEnabled())
                {
                  if (unit.equals( "day")  ||
                      unit.equals( "week") ||
                      unit.equals( "month")||
                      unit.equals( "quarter") ||
                      unit.equals( "year"))
                  {
                    // same set for all shifts
                    // get the rows, ( dr is a temporary table row)
                    tmpRow = new DataRow( tmpTable);
                    aggRow = new DataRow(aggTable);

                    DataAggregator allDayShifts = new DataAggregator();
                    allDayShifts.setAggUnit( unit);
                    allDayShifts.setTmpRow( tmpRow);
                    allDayShifts.setPrevTmpRow( null);
                    
                    allDayShifts.setAggRow( aggRow);
                    // calculate all shifts
                    allDayShifts.setAllShifts(true);
                    addDataAggregator( allDayShifts);
                    
                  } // end using shifts for day and all larger units
                }  // end aggregating shifts

                // For week and larger units only, vacation periods are merged. When shifts are
                // also enabled, one more aggregator merges both.
                if (ap.isVacationsEnabled())                
                {
                  if (unit.equals( "week") ||
                      unit.equals( "month")||
                      unit.equals( "quarter") ||
                      unit.equals( "year"))
                  {
                    // same set for all vacation
                    // get the rows, ( dr is a temporary table row)
                    tmpRow = new DataRow( tmpTable);
                    aggRow = new DataRow(aggTable);

                    DataAggregator allWeekVacation = new DataAggregator();
                    allWeekVacation.setAggUnit( unit);
                    allWeekVacation.setTmpRow( tmpRow);
                    allWeekVacation.setPrevTmpRow( null);
                    
                    allWeekVacation.setAggRow( aggRow);

                    // calculate all vacation
                    allWeekVacation.setAllDays(true);
                    addDataAggregator( allWeekVacation);
                    
                    if (ap.isShiftsEnabled()) 
                    {
                    tmpRow = new DataRow( tmpTable);
                    aggRow = new DataRow(aggTable);

                    DataAggregator allShiftWeekVacation = new DataAggregator();
                    allShiftWeekVacation.setAggUnit( unit);
                    allShiftWeekVacation.setTmpRow( tmpRow);
                    allShiftWeekVacation.setPrevTmpRow( null);
                    
                    allShiftWeekVacation.setAggRow( aggRow);

                    // calculate all shifts and all vacation
                    allShiftWeekVacation.setAllShifts(true);
                    allShiftWeekVacation.setAllDays(true);
                    addDataAggregator( allShiftWeekVacation);
                    
                    } // end add extra shift but all weeks
                    
                  } // end using vacations for week and all larger units
                }  // end aggregating vacations
        
         } // end aggs
        } // agg tables not empty
        else
        {
         if (detail)
         {
           DetailTrace.detail("CINT0150 table aggs : NULL");
         }
        } // agg tables is null
       } // end try
       catch (KSYException ke)
       {
          DetailTrace.error( "Failed to initialize");
          throw new KSYException();
       } 
       catch (Exception e)
       {
          DetailTrace.firstError( e);
          throw new KSYException();
       }
        if (flow)
        {
          DetailTrace.exit();
        }
     } // end initialize()

 /**
  * Process single range data value objects.
  * 
  * @param dataValue The data value object to process.
  * @param row The row number of the processed data value object.
  * @throws KSYException
  */
    public void processDataValue( DataValue dataValue,
                                  int row)
    throws KSYException
    {
        // Each call feeds one raw value to every aggregator. Values must arrive in temporary
        // column order, because each one is placed by the count of values already in the row.
        if (flow)
        {
          DetailTrace.entry();
        }
        
        try
        {
          if (detail)
          {
            DetailTrace.detail( "PDAV0010 row: (" + 
                                row + ") " + 
                                "value: (" + 
                                dataValue.toString() + ")");
          }

          RawColumn column = (RawColumn) dataValue.getDataColumn();          
          String columnType = column.getColumnType();
          DataType dataType = column.getDataType();           
          column.getDataTable();
            
          // get data product
          HistProduct dp = (HistProduct) rawTable.getDataProduct();
          AggProduct ap = dp.getHistConfig().getAggProduct();
  
          //----------------------------------------------------
          // if the data value is null, it will be added to the
          // temporary row.
          //----------------------------------------------------
          int rawTmzDiff = 0;
          Timestamp rawAggTs = null;
          if (columnType.equals( "TMZDIFF"))
          {
             rawTmzDiff = dataValue.getIntValue();
          }
          else if (columnType.equals( "AGGTIME") && !dataType.isString())
          {
             rawAggTs = dataValue.getTimestampValue();
          }
          if (dataAggs != null)
          {                
            for (int i = 0; i < dataAggs.size(); i++)
            {
               DataAggregator dAgg = (DataAggregator) dataAggs.get( i );
                                    
               AggTable aggTable = (AggTable) dAgg.getAggRow().getDataTable();
               //------------------------------------------
               // get unit for this particular aggregator
               //------------------------------------------                     
               String aggUnit = aggTable.getAggUnit();
               DataRow tmpRow = dAgg.getTmpRow();
               List rowVs = tmpRow.getDataValues();
               DataRow prevTmpRow = dAgg.getPrevTmpRow();
               TmpTable tmpTable = (TmpTable) tmpRow.getDataTable();              
               List newDataColumns = tmpTable.getDataColumns();
                
               if (columnType.equals( "TMZDIFF"))
               {
                  // save tmzdiff for later use
                  int raw_tmz_diff = rawTmzDiff;
                  // The AGGTIME branch reads this saved diff, so the time adjustment uses the
                  // latest TMZDIFF this aggregator has seen before the time value.
                  dAgg.setSavedTmzDiff( raw_tmz_diff);
                  
                  //-----------------------------------------------
                  // now replace the tmzdiff value of this raw
                  // column with the local time zone diff
                  //-----------------------------------------------
                  int localCandleTmzDiff = AggTool.getCandleTimeZoneDiff(); 
         
                  // The raw value is replaced, so the temporary row stores the local diff rather
                  // than the imported one.
                  dataValue.setIntValue( localCandleTmzDiff);
                } // end tmzdiff

                if (columnType.equals( "AGGTIME"))
                {   
                    Timestamp aggTs = null;
                    
                    if (tmpRow == null)
                    {
                       if (detail)
                       {
                         DetailTrace.detail( "PDAV0170 tmp row is NULL");
                       }
                    }
                    
                    // NOTE: if the imported data type is 
                    // String, must convert to Timestamp
                    if (dataType.isString())
                    {
                       if (detail)
                       {
                         DetailTrace.detail( "PDAV7900 rawDataType is String, generate timestamp");
                       }
                       
                       Timestamp rawAggTime = 
                           AggTool.getTimestampFromCandleTimestamp
                               (dataValue.getStringValue());
                       
                       dataValue.setTimestampValue( rawAggTime);
                    }
                    
                    if (!dataType.isString())
                    {
                       dataValue.setTimestampValue( rawAggTs);
                    }
                    aggTs =  dataValue.getTimestampValue();
                    // A null time is only traced. Processing carries on with it, and any failure
                    // below is rethrown as a KSYException.
                    if (aggTs == null)
                    {
                       if (detail)
                       {
                         DetailTrace.detail( "PDAV7890 timestampValue is NULL");
                       }
                    }
                    
                    // Taken before the timezone adjustment, so shift and vacation periods are
                    // derived from the unadjusted time, while the id values use the adjusted
                    // aggTs.
                    String candleTimestamp = 
                       AggTool.getCandleTimestampFromTimestamp(aggTs);
                    
                    //-----------------------------------------
                    // REPLACE TIMESTAMP WITH ANY ADUST
                    //-----------------------------------------
                    if (ap.isUseWarehouseTimeZone())
                    {
                      // get past timezone diff (The timezone diff was
                      // saved when ever timezone diff from raw was found)
                      int oldtmzdiff = dAgg.getSavedTmzDiff();
                      if (detail)
                      {
                        DetailTrace.detail( "PDAV0190 saved tmz diff = " +
                                             oldtmzdiff);
                      }
                      
                      int newtmzdiff = AggTool.getCandleTimeZoneDiff(); 
                      if (detail)
                      {
                        DetailTrace.detail( "PDAV0210 local diff value = " + 
                                            newtmzdiff);
                      }
                      
                      // UTC is the time plus its diff. Example: a saved diff of 5 and a local diff of
                      // 3 give an adjustment of +2.
                      int addtmzdiff = oldtmzdiff - newtmzdiff;
                      if (detail)
                      {
                        DetailTrace.detail( "PDAV0230 adjust diff value = " + 
                                            addtmzdiff);
                      }

                      //--------------------------------------
                      // now adjust the raw agg time with
                      // the latest tmzdiff
                      //--------------------------------------
                    String newAggTime = 
                            AggTool.addTMZDiffToCandleTimestamp 
                            (candleTimestamp,  
                             addtmzdiff);
                      
                      if (detail)
                      {
                        DetailTrace.detail( "PDAV0250 newAggTime = " + 
                                            AggTool.printCandleTimestamp( newAggTime));
                      }
                      
                      // replace the old 'raw' timestamp value with
                      // the new timestamp adjusted with current data TMZDIFF
                      aggTs = AggTool.getTimestampFromCandleTimestamp 
                                                (newAggTime);
                      dataValue.setTimestampValue( aggTs);
                      
                    } // end if add to agg time from dst
                    
                    int shiftPeriod;
                    
                    // NOTE: -1 means 'unknown'(used for the aggregators
                    // that cover all shifts)
                    shiftPeriod = -1;
    
                    if ( !dAgg.isAllShifts())
                    {
                      shiftPeriod = ap.getShiftFromCandleTimestamp( candleTimestamp);                    
                    } // end select only true shift period
                    
                    // Keep these values in the same order initialize added the columns: shift,
                    // vacation, then the unit's id columns. Each one is followed by
                    // processAggregates so the aggregator sees every partial row.
                    tmpTable.addShiftPeriodValue( tmpRow, shiftPeriod);
                    dAgg.processAggregates( row);

                    // NOTE: -1 means 'unknown'(used for the aggregators
                    // that cover all days)
                    int vacationPeriod = -1;
                    
                    if ( !dAgg.isAllDays())
                    {
                      vacationPeriod = ap.getVacationFromCandleTimestamp( candleTimestamp);                    
                    } // end select only true vacation period

                    tmpTable.addVacationPeriodValue( tmpRow, vacationPeriod);
                    dAgg.processAggregates( row);
                    
                    if (aggUnit.equals( "hour"))
                    {
                      tmpTable.addYearValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);

                      tmpTable.addMonthValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);

                      tmpTable.addDayValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);

                      tmpTable.addHourValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);
                    }
                    else if (aggUnit.equals( "day"))
                    {
                      tmpTable.addYearValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);

                      tmpTable.addMonthValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);

                      tmpTable.addDayValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);
                    }
                    else if (aggUnit.equals( "week"))
                    {
                      tmpTable.addYearValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);

                      tmpTable.addWeekValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);
                    }
                    else if (aggUnit.equals( "month"))
                    {
                      tmpTable.addYearValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);

                      tmpTable.addMonthValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);
                    }
                    else if (aggUnit.equals( "quarter"))
                    {
                      tmpTable.addYearValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);

                      tmpTable.addQuarterValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);
                    }
                    else if (aggUnit.equals( "year"))
                    {
                      tmpTable.addYearValue( tmpRow, aggTs);
                      dAgg.processAggregates( row);
                    }
                } // end process agg time
               
                //-----------------------------------
                // add the original value to the row
                //-----------------------------------
                TmpColumn col = 
                    (TmpColumn) newDataColumns.get( tmpRow.getNumValues());
                // If the data value is null, it will be addded to the temporary
                // row here
                DataValue tmpV = new DataValue(col);
                AggTool.copyValue( dataValue, tmpV);                
                tmpRow.addDataValue( tmpV);
                //--------------------------------------------
                // process aggregates with this same data value
                //--------------------------------------------
                dAgg.processAggregates( row);
                //----------------------------------------    
                // The temporary row is complete so save it
                // and make a new row.
                //----------------------------------------
                if (tmpRow.getNumValues() == tmpTable.getNumColumns())
                {
                    DataRow dr = new DataRow(tmpTable);
                    // now make a 'copy' of the data row, but of the temporary table.
                    List dVs = tmpRow.getDataValues();
                    if (dVs != null)
                    {
                    for (int j = 0; j < dVs.size(); j++)
                    {
                       DataValue dv = (DataValue) dVs.get(j);
                       dr.addDataValue(dv);
                    } 
                    } // have data values
                    else
                    {
                       if (detail)
                       {
                         DetailTrace.detail("PDAV0080 ERROR, no data values found");
                       }
                       // This leaves the aggregator loop, so the remaining aggregators do not
                       // receive this value.
                       break;
                    } // no data values at all
                    dAgg.setPrevTmpRow( dr);
                    // restore the row to be new and empty, ready for next go-round...
                    dAgg.resetTmpRow();
                }
            } // end for each aggregator
        } // end aggregates are not null    
        else
        {
         if (detail)
         {
           DetailTrace.detail( "PDAV1080 data aggs : NULL");
         }
        } // end aggregates NULL
       } // end main try block
       catch (KSYException ke)
       {
          DetailTrace.error( "Failed to process data value");
          throw new KSYException();
       } 
       catch (Exception e)
       {
          DetailTrace.firstError( e);
          throw new KSYException();
       }
        if (flow)
        {
          DetailTrace.exit();
        }

     } // end processDataValue()
     
 /**
  * Terminate aggregates, processing the last row of each data aggregator.
  * 
  * @throws KSYException
  */
    public void terminateAggregates()
    throws KSYException
    {
        if (flow)
        {
          DetailTrace.entry();
        }
        
        try
        {
          // now aggregate the last row
          if (dataAggs != null)
          {
            for (int i = 0; i < dataAggs.size(); i++)
            {
                  DataAggregator dataAgg =
                      (DataAggregator) dataAggs.get( i );
    
                  // Each aggregator flushes independently; a failure in one stops the rest and is
                  // rethrown as a KSYException.
                  dataAgg.processLastRow();
            } // end for each aggregator
          } // end have aggregates
        } // end main try block
       catch (KSYException ke)
       {
          DetailTrace.error( "Failed to terminate aggregates");
          throw new KSYException();
       } 
       catch (Exception e)
       {
          DetailTrace.firstError( e);
          throw new KSYException();
       }
        if (flow)
        {
          DetailTrace.exit();
        }
     } // end terminate()


   /**
    * For diagnostic purposes only.
    */
  public String print()
  {
    StringBuffer sb = new StringBuffer();
    
    // A null list prints NULL, which is the state before any aggregator exists.
    if ( dataAggs != null)
    {
         sb.append( nl + nl +
                    "  dataAggs               : ");

         for (int i = 0; i < dataAggs.size(); i++)
         {
             DataAggregator da = (DataAggregator) dataAggs.get(i);
             sb.append( nl + nl +
                        "  dataAgg entry         : " + 
                        i + 
                        nl);
             sb.append( da.print());
         } // end for all aggregators
    } // end dataAggs not null
    else
    {
         sb.append( nl + 
                    "  dataAggs               : NULL");
    } // end no aggregators
    
    if ( aggregationTables != null)
    {
       sb.append( nl + nl +
                  "  aggregationTables    : ");
       for (int i = 0; i < aggregationTables.size(); i++)
       {
          AggTable aggTab = 
            (AggTable) aggregationTables.get( i );
           sb.append( nl + nl +
                      "  aggregationTables entry : " + 
                      i + 
                      nl);       
          sb.append( aggTab.print());
       }
    } // end aggregationTables not null
    else
    {
       sb.append( nl + 
                  "  aggregationTables   : NULL");
    } // end no aggregationTables
    
    if ( tmpTables != null)
    {
       sb.append( nl + nl +
                  "  tmpTables    : ");
       for (int i = 0; i < tmpTables.size(); i++)
       {
          TmpTable tmpTab = (TmpTable) tmpTables.get( i );
           sb.append( nl + nl +
                      "  tmpTables entry : " + 
                      i + 
                      nl);       
          sb.append( tmpTab.print());
       }
    } // end tmpTables not null
    else
    {
       sb.append( nl + 
                  "  tmpTables   : NULL");
    } // end no tmpTables
    
    return sb.toString();
    
   } // end print()
   
} // end class DataCalculator
