package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataRow;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.cdw.DataValue;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;
import com.syrerio.twh.ksy.hist.HistProduct;

import java.sql.Timestamp;
import java.util.List;

/**
 * DataAggregator keeps references to the current tmp row, the previous tmp
 * row and the agg row, so that the rows of a tmp table can be aggregated
 * into rows of an agg table for one aggregation unit.
 */
public class DataAggregator {
   
   /* 
    ===============================================================================
    id col counter
   */
   private int idCols = 0;
   
   /* 
    ===============================================================================
    sameObject is true if the group id columns are same for multiple rows
    (resource label plus any additional group columns have same values)
    if same object, combine according to aggregation function;
    if not same object, start new object
   */
   private boolean sameObject;
   
   /* 
    ===============================================================================
    Keep a count of the rows for this object, used for the average calculation.
   */
   private int rowsForObject;
   
   /* 
    ===============================================================================
    The row currently stored in the agg database table, or null if no such
    row exists.
   */
   private DataRow existRow;
   
   /* 
    ===============================================================================
    Saved time zone difference.
   */
   private int savedTmzDiff;
   
   /* 
    ===============================================================================
    Saved number of samples.
   */
   private int sampleCount;
   
   /* 
    ===============================================================================
    generated tmp table row currently being acted on/processed
   */
   private DataRow tmpRow;

   /* 
    ===============================================================================
    previously generated tmp table row
   */
   private DataRow prevTmpRow;

   /* 
    ===============================================================================
    generated agg table row currently being acted on/processed 
   */
   private DataRow aggRow;

   /* 
    ===============================================================================
    based upon previously generated tmp table row
   */
   private DataRow deltaRow;
   
   /* 
    ===============================================================================
    aggregation unit (hour, day, week, month, quarter or year)
   */
   private String aggUnit;
   
   /**
    * allShifts and allDays are only held here with accessors; nothing else in this class reads
    * them.
    */
   private boolean allShifts;
   
   private boolean allDays;   
   
   /* 
    ===============================================================================
    row currently being processed
   */
   private int curRowNum;
   
   /**
    * The same level is used for both the detail and the flow flags.
    */
   private static final int dtLevel = 3;  // detail trace level
   private static boolean detail = false;
   private static boolean flow = false;
   
   private static String nl = Enable.NEWLINE;

   
   /* 
     ===========================================================================
   */
   public DataAggregator() {
      // The trace flags are static, so each new DataAggregator refreshes them for all instances.
      detail = DetailTrace.isDetail(dtLevel);
      flow = DetailTrace.isFlow(dtLevel);
   }

   /* 
     ===========================================================================
     Get and set methods
   */
   public void setTmpRow(DataRow row) {
      this.tmpRow = row;
   }
   public DataRow getTmpRow() {
      return tmpRow;
   }
   public void setPrevTmpRow(DataRow row) {
      this.prevTmpRow = row;
   }
   public DataRow getPrevTmpRow() {
      return prevTmpRow;
   }
   public void setAggRow(DataRow row) {
      this.aggRow = row;
   }
   public DataRow getAggRow() {
      return aggRow;
   }
   /**
    * Clears the values but keeps the row object and its table.
    */
   public void resetTmpRow() {
      if (tmpRow != null) {
         tmpRow.clearValues();
      }
   }
   public String getAggUnit() {
      return aggUnit;
   }
   public void setAggUnit(String tu) {
      this.aggUnit = tu;
   }
   public int getSavedTmzDiff() {
      return savedTmzDiff;
   }
   public void setSavedTmzDiff(int val) {
      this.savedTmzDiff = val;
   }
   public int getSampleCount() {
      return sampleCount;
   }
   public void setSampleCount(int val) {
      this.sampleCount = val;
   }
   public DataRow getDeltaRow() {
      return deltaRow;
   }
   public void setDeltaRow(DataRow row) {
      this.deltaRow = row;
   }
   public boolean isAllDays() {
      return allDays;
   }
   public void setAllDays(boolean val) {
      this.allDays = val;
   }
   public boolean isAllShifts() {
      return allShifts;
   }
   public void setAllShifts(boolean val) {
      this.allShifts = val;
   }
   
   /* 
     ===========================================================================
     This method determines if the current row is for the same group item
     (resource label plus any additional group columns have same values)
     so we can check for the end of an object which tells us that we would
     write the object's aggregate row to the database.
   */
   public boolean isSameAsPrevious(int rowNum)
     throws KSYException {
      // Called once for each identifying column value as the tmp row fills up. It counts id
      // columns in idCols, and when the last one of the row is reached it either writes the
      // previous object's agg row and starts a new one, or adds one to the samples of the current
      // one. The result is true only when this value equals the previous row's value at the same
      // offset and all earlier id columns of the row matched. It is always false when there is no
      // previous row.
      if (flow == true) DetailTrace.entry();
      boolean result;
      try {
         // the following offset is used to access the columns in order of the select list.
         int tmpRowOffset = tmpRow.getDataValues().size()-1;
         if (detail == true) DetailTrace.detail("ISAP0010 " + prtUnit() + "rowNum: " + rowNum + " tmpOffset: " + tmpRowOffset);
         // first check to see if the current tmp table column, id or data, is the same as previous row
         DataValue aTmpValue =(DataValue)tmpRow.getDataValues().get(tmpRowOffset);
         TmpColumn tmpCol = (TmpColumn)aTmpValue.getDataColumn();
         TmpTable tmpTab = (TmpTable)tmpCol.getDataTable();
         String tmpColType = tmpCol.getColumnType();
         int tmpColOrder = tmpCol.getColumnOrder();
         AggTable aggTab = (AggTable)aggRow.getDataTable(); // current target agg table
         aggTab.getDataColumns();
         aggTab.getRawTable();
         if (detail == true) DetailTrace.detail("ISAP0020 " + prtUnit()
           + "start sameobj tmpColumnType: " + tmpColType);
         if (detail == true) DetailTrace.detail("ISAP0030 " + prtUnit()
           + "start sameobj tmpColumnOrder: " + tmpColOrder);
         if (detail == true) DetailTrace.detail("ISAP0040 " + prtUnit()
           + "tmpValue: " + aTmpValue.toString());
         int totalIdCols = tmpTab.getTotalIdCols();
        
         if (prevTmpRow == null) {
            if (detail == true) DetailTrace.detail("ISAP0060 " + prtUnit() + "prevRow is null");
            // Offset 0 with no previous row is the first value of the first tmp row, so aggRow
            // holds nothing for this object yet and the counters start over.
            if (tmpRowOffset == 0) {
               // completely new object so reset values
               aggRow.clearValues(); 
               if (detail == true) DetailTrace.detail("ISAP0070 " + prtUnit()
                 + "aggRow is null, so reset aggRow");
               rowsForObject = 1;
               if (detail == true) DetailTrace.detail("ISAP0080 " + prtUnit()
                 + "first row, so reset rowsForObject: " + rowsForObject);
               sameObject = true;
               if (detail == true) DetailTrace.detail("ISAP0082 " + prtUnit()
                 + "first row, so reset sameObject to: " + sameObject);
            }
            // The following adds to the idCols counter
            idCols++;
            if (detail == true) DetailTrace.detail("ISAP0600 " + prtUnit()
              + "first row idCols :" + idCols + " totalIdCols: " + totalIdCols);
            // The new agg row gets its samples, time zone, writetime and id values as soon as the
            // whole id of the first row is known.
            if (idCols == totalIdCols) {
               if (detail == true) DetailTrace.detail("ISAP0620 " + prtUnit()
                 + "first row, all id cols found");
               
               // copy id columns and values as we need them when we START a new agg row (one per object)
               copyIdValues();
               // reset the id column counter
               idCols = 0;
               if (detail == true) DetailTrace.detail("ISAP0640 " + prtUnit()
                 + "reset idCols to : " + idCols);
            } else {
               // this happens only when there are more than one identifying columns
               // that make up a unique identifier
               if (detail == true) DetailTrace.detail("ISAP0660 " + prtUnit()
                 + "first row, all id cols NOT YET found");
            }
            // no previous row, so we know we don't have the same values
            result = false;
         }
         else { // there is a previous row

            // get the previous row's value at the same offset
            List prevValues = prevTmpRow.getDataValues();
            if (prevValues != null) {
               int prevValueSize = prevValues.size();
               // check to make sure that the prev row has a value at this offset
               if (tmpRowOffset < prevValueSize) {
                  DataValue prevTmpValue = (DataValue)prevValues.get(tmpRowOffset);
                  if (detail == true) DetailTrace.detail("ISAP0100 " + prtUnit()
                    + "prevValue: " + prevTmpValue.toString());
                  if (detail == true) DetailTrace.detail("ISAP0102 " + prtUnit()
                    + "sameObject: " + sameObject);
                  // values are same if current value is same as previous value
                  if (AggTool.valuesEqual(aTmpValue, prevTmpValue) == true && sameObject == true) {
                     result = true;
                  } else {
                     result = false;
                  }
               } else {
                  if (detail == true) DetailTrace.detail("ISAP0110 " + prtUnit()
                    + "no prevValues entry at offset");
                  // there is no prev value at this offset
                  result = false;
               }
            } else {
               // no prev values for the previous row
               if (detail == true) DetailTrace.detail("ISAP0120 " + prtUnit()
                 + "prevValues is null");
               // There is no prev value at this offset
               result = false;
            }
            if (result == true) {
               sameObject = true;
            } else {
               sameObject = false;
            }
            if (detail == true) DetailTrace.detail("ISAP0125 " + prtUnit()
              + "after valuesEqual, sameObject: " + sameObject);
            
            // We have to see if all id columns are called so we know when to
            // write the first aggregation row for an object
            // the following adds to the idCols counter
            idCols++;
            if (detail == true) DetailTrace.detail("ISAP0130 " + prtUnit() + "idCols :"
              + idCols + " totalIdCols: " + totalIdCols);
            // The object decision is final only after the last id column of the row has been
            // compared. With totalIdCols of 3, the first two calls only record their comparison,
            // and the third either writes the previous object or extends the current one.
            if (idCols == totalIdCols) {
               if (detail == true) DetailTrace.detail("ISAP0140 " + prtUnit()
                 + "not first row and idCols = numIdCols");
               if (detail == true) DetailTrace.detail("ISAP0142 " + prtUnit()
                 + "sameObject :" + sameObject);
               if (sameObject == false) {
                  // new object so we need to write the output row
                  if (detail == true) DetailTrace.detail("ISAP0150 " + prtUnit()
                    + "new object, write previous aggRow to database");
                  // The previous object's agg row is written before aggRow is cleared and
                  // refilled. The order write, clear, copyIdValues must be kept, or the previous
                  // object's values are lost or mixed with the new object's.
                  aggTab.writeToDatabase(aggRow);
                  // clean out aggRow in preparation for the next set of columns
                  if (detail == true) DetailTrace.detail("ISAP0160 " + prtUnit()
                    + "write done, clean out aggRow");
                  aggRow.clearValues();

                  // copy id columns and values as we need them when we START a new agg row (one per object)
                  copyIdValues();
                  // reset the rows for object counter
                  rowsForObject = 1;
                  if (detail == true) DetailTrace.detail("ISAP0180 " + prtUnit()
                    + "new object, so reset rowsForObject: " + rowsForObject);
                  // save the previous tmp row as the delta row
                  copyPrevTmpRow();
                  // With prevTmpRow null, processAggregates treats the rest of this row as the
                  // first row of a new object. Values then come from the tmp row, the existing
                  // database row or the delta row, not from aggRow.
                  prevTmpRow = null;
                  if (detail == true) DetailTrace.detail("ISAP0185 " + prtUnit()
                    + "new object, so reset prevTmpRow to NULL");
               } else {
                  // SAME OBJECT - use rows for object as a counter used only for the
                  // average aggregation type.
                  if (detail == true) DetailTrace.detail("ISAP0190 " + prtUnit()
                    + "same object, use existing agg row");
                  rowsForObject++;
                  if (detail == true) DetailTrace.detail("ISAP0200 " + prtUnit()
                    + "same object, so increment rowsForObject: " + rowsForObject);
                  
                  // the first value of the agg row holds the number of samples
                  List thisSamplesValues = aggRow.getDataValues();
                  // This relies on copyIdValues having added the samples value first after the agg
                  // row was cleared. The count grows by one per tmp row of the object, so an
                  // object spread over 4 tmp rows ends with 4 samples.
                  DataValue aggRowSamplesValue = (DataValue)thisSamplesValues.get(0);
                  int curSamplesValue = aggRowSamplesValue.getIntValue();
                  if (detail == true) DetailTrace.detail("ISAP0500 " + prtUnit()
                    + "same object, old samples: " + curSamplesValue);
                  // add one to the number of samples
                  curSamplesValue = curSamplesValue + 1;
                  aggRowSamplesValue.setIntValue(curSamplesValue);
                  if (detail == true) DetailTrace.detail("ISAP0520 " + prtUnit()
                    + "same object, new samples: " + curSamplesValue);
               }
               // id col so reset to 0 because we are starting a new object
               idCols = 0;
               if (detail == true) DetailTrace.detail("ISAP0220 " + prtUnit()
                 + "reset idCols to : " + idCols);
               // reset sameObject to true because we are starting a new object.
               sameObject = true;
               if (detail == true) DetailTrace.detail("ISAP0222 " + prtUnit()
                 + "reset sameObject : " + sameObject);
            }
         }
         if (detail == true) DetailTrace.detail("ISAP0210 " + prtUnit()
           + "rowNum: " + rowNum + " result :" + result);
      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to get same as previous");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
      return result;
   }
   
   /* 
     ===========================================================================
     Sets the samples, time zone difference and writetime values of the agg row
     and copies the values of the non-internal id columns of the tmp row into
     the agg row.
   */
   public void copyIdValues()
     throws KSYException {
      // Called right after aggRow was cleared. The samples value of 1 therefore goes in first,
      // where isSameAsPrevious reads the sample count at index 0. It is followed by the time zone
      // difference and a writetime taken at the moment of the call, and then the id values.
      if (flow == true) DetailTrace.entry();
      try {
         AggTable aggTab = (AggTable)aggRow.getDataTable();
         List aggCols = aggTab.getDataColumns();
         aggTab.getRawTable();

         // set sample value
         aggTab.addSamplesValue(aggRow, 1);
         
         // set time zone diff
         int tmzDiff = AggTool.getCandleTimeZoneDiff();
         aggTab.addDBTimeZoneDiffValue(aggRow, tmzDiff);
         
         // set writetime
         Timestamp writeTimestamp = AggTool.getTimestampFromCandleTimestamp(AggTool.getCandleTimestamp());
         aggTab.addDBWritetimeValue(aggRow, writeTimestamp);
         
         TmpTable tmpTab = (TmpTable)tmpRow.getDataTable(); // the tmp table
         int totalIdCols = tmpTab.getTotalIdCols();
         // Only the first totalIdCols-1 tmp values are looked at; the value at index totalIdCols-1
         // is not copied here. With 3 id columns, indexes 0 and 1 are copied.
         for (int i=0; i < (totalIdCols-1); i++) {
           DataValue copyTmpDataValue = (DataValue)tmpRow.getDataValues().get(i);
           if (detail == true) DetailTrace.detail("COIV0300 " + prtUnit()
             + "totalIdCols: " + totalIdCols + " i: " + i
             + " copyTmpDataValue: " + copyTmpDataValue.toString());
            // now copy just the id values
            TmpColumn tmpCol = (TmpColumn)copyTmpDataValue.getDataColumn();
            String copyColumnType = tmpCol.getColumnType();
            if (detail == true) DetailTrace.detail("COIV0340 " + prtUnit()
              + "copyColumnType: " + copyColumnType);
            // if column is NOT INTERNAL
            if (copyColumnType.equals("INTERNAL") == false) {
               if (detail == true) DetailTrace.detail("COIV0345 " + prtUnit()
                 + "columnType is NOT INTERNAL, so copy");
               int copyColumnOrder = tmpCol.getColumnOrder();
               if (detail == true) DetailTrace.detail("COIV0350 " + prtUnit()
                 + "copyColumnOrder: " + copyColumnOrder);
               // now get the corresponding aggCol
               DataColumn aggColumn = (DataColumn)aggCols.get(copyColumnOrder-1);
               DataColumn desc = aggColumn;
               DataValue aggDataValue = new DataValue(desc);
               AggTool.copyValue(copyTmpDataValue, aggDataValue);
               aggRow.addDataValue(aggDataValue);
               if (detail == true) DetailTrace.detail("COIV0165 " + prtUnit()
                 + "aggRow.addDataValue, add agg id col: " + desc.getColumnName());
            } else {
               if (detail == true) DetailTrace.detail("COIV0370 " + prtUnit()
                 + "columnType is INTERNAL, so do not copy");
            }
         }
      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to copy id values");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   /* 
     ===========================================================================
     Copies the values of the previous tmp row into the delta row, so they can
     be used as previous values after a new object has started.
   */
   public void copyPrevTmpRow()
     throws KSYException {
      // Keeps the last tmp row of the previous object after prevTmpRow is dropped, so that total,
      // high and low for the new object still have a previous value. The delta row belongs to the
      // previous tmp table and keeps its column positions, which processAggregates relies on.
      if (flow == true) DetailTrace.entry();
      try {
         TmpTable prevTmpTab = (TmpTable)prevTmpRow.getDataTable();
         List prevTmpCols = prevTmpTab.getDataColumns();
         // reset the deltaRow or create a new delta row
         if (deltaRow != null) {
            deltaRow.clearValues();
         } else {
            deltaRow = new DataRow(prevTmpTab);
         }

         // figure out if we need to calculate the deltaRow
         boolean deltaNeeded = true;
         for (int cn=0; cn < prevTmpCols.size(); cn++) {
            TmpColumn prevCol = (TmpColumn)prevTmpCols.get(cn);
            String prevColType = prevCol.getColumnType();
            String prevAggType = prevCol.getAggregationType();
            // Values are copied only when no column that passes all four tests differs between
            // prevTmpRow and tmpRow. The first difference ends the check.
            if (prevColType.equals("INTERNAL") == false &&
              prevColType.equals("VACATIONPERIOD") == false &&
              prevColType.equals("SHIFTPERIOD") == false &&
              prevAggType.equals("identifying") == true) {
               DataValue prevTmpValue =  (DataValue)prevTmpRow.getDataValues().get(cn);
               DataValue tmpValue =  (DataValue)tmpRow.getDataValues().get(cn);
               if (detail == true) DetailTrace.detail("CPTR0100 " + prtUnit()
                 + "i: " + cn + " prevTmpValue: " + prevTmpValue.toString()
                 + " tmpValue: " + tmpValue.toString());
               if (AggTool.valuesEqual(prevTmpValue, tmpValue) == false) {
                  deltaNeeded = false;
                  break;
               }
            }
         }
         if (detail == true) DetailTrace.detail("CPTR0200 " + prtUnit()
           + "delta needed : " + deltaNeeded);

         // When no copy is made, there is no delta row.
         if (deltaNeeded == false) deltaRow = null;
         if (deltaNeeded == true) {
            for (int i=0; i < prevTmpCols.size(); i++) {
               TmpColumn tmpColumn = (TmpColumn)prevTmpCols.get(i);
               // get the source data and data values from the prTmpRow
               DataValue prevTmpValue =  (DataValue)prevTmpRow.getDataValues().get(i);
               // create a datavalue to put the copy in by using the same column
               DataValue copyDataValue = new DataValue(tmpColumn);
               AggTool.copyValue(prevTmpValue, copyDataValue);
               deltaRow.addDataValue(copyDataValue);
            }
         }
      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to copy prev tmp row");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   /* 
     ===========================================================================
     After we have processed the last row in the tmp table, we need to write it
     out to the agg table.
   */
   public void processLastRow()
     throws KSYException {
      // The last object never sees a following row with a different id, so its agg row is written
      // only here. This must be called once, after the final tmp row.
      if (flow == true) DetailTrace.entry();
      try {
         // do this when we are at the end of the tmp table
         AggTable aggTab = (AggTable)aggRow.getDataTable();
         aggTab.writeToDatabase(aggRow);
      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to process last row");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   /* 
     ===========================================================================
     Use the tmpRow to build the aggregate row.
     This is based upon the tmp table's aggregate type
     designed to work with aggTab and tmpTab.
   */
   public void processAggregates(int rowNum)
     throws KSYException {
      // Handles only the value most recently added to tmpRow, so it must be called once after each
      // value is added. The column's aggregation type picks the work. Identifying columns decide
      // sameObject. The aggtime column looks up an existing database row when a new object starts.
      // Exclude columns are skipped. useFunctions columns update one agg value per
      // ColumnAggregation. An unknown type or function ends in a KSYException.
      if (flow == true) DetailTrace.entry();
      try {
         curRowNum = rowNum;
         // the following offset is used to access the columns in order of the select list.
         int tmpRowOffset = tmpRow.getDataValues().size()-1;
         if (detail == true) DetailTrace.detail("PAGG0010 " + prtUnit() + "rowNum: " + curRowNum + " aggUnit: "
           + aggUnit + " start procAgg tmpOffset: " + tmpRowOffset);
         
         // every time we start to process aggregates on the first row, we reset the sameObject
         if (tmpRowOffset == 0) {
            sameObject = true;
            if (detail == true) DetailTrace.detail("PAGG0012 " + prtUnit()
              + "rowNum: " + rowNum + " start procAgg, reset sameObject: " + sameObject);
         }
         DataValue tmpDataValue = (DataValue)tmpRow.getDataValues().get(tmpRowOffset);
         TmpColumn tmpColumn = (TmpColumn)tmpDataValue.getDataColumn();
         DataType tmpDataType = tmpColumn.getDataType();
         TmpTable tmpTab = (TmpTable)tmpColumn.getDataTable();
         if (detail == true) DetailTrace.detail("PAGG0020 " + prtUnit()
           + "columnName: " + tmpColumn.getColumnName());
         int tmpColumnOrder = tmpColumn.getColumnOrder();
       if (detail == true) DetailTrace.detail("PAGG1020 " + prtUnit() + "columnOrder: " + tmpColumnOrder);
         // if there is no select list entry, a zero is returned
         int tmpSelectListOrder = tmpColumn.getSelectListOrder();
       if (detail == true) DetailTrace.detail("PAGG1025 " + prtUnit() + "selectListOrder: " + tmpSelectListOrder);
       if (detail == true) DetailTrace.detail("PAGG0030 " + prtUnit()
         + "start procAgg tmpValue: " + tmpDataValue.toString());

         // the aggCol, aggValue, and prevValue are used in the aggFunc methods
         DataValue prevTmpValue = null;
         DataValue aggValue = null;
         int aggSelectOffset = 0;
         int aggColumnOffset = 0;
         List aggCols = null;
         AggColumn aggCol = null;
         AggTable aggTab = null;
         
         // if the tmp table column is in the select list (not just a group by),
         // then copy from the tmp row to the agg row
         if (detail == true) DetailTrace.detail("PAGG0035 " + prtUnit()
           + "tmpSelectListOrder: " + tmpSelectListOrder);
         if (tmpSelectListOrder != 0) {
            // Select list and column orders are 1-based, so an order of 3 is list index 2.
            aggSelectOffset = tmpSelectListOrder - 1;
         if (detail == true) DetailTrace.detail("PAGG0040 " + prtUnit()
           + "start procAgg aggSelectOffset: " + aggSelectOffset);
            aggTab = (AggTable)aggRow.getDataTable();
            aggCols = aggTab.getDataColumns();
            aggColumnOffset = tmpColumnOrder-1;
         if (detail == true) DetailTrace.detail("PAGG0040 " + prtUnit()
           + "start procAgg aggColumnOffset: " + aggColumnOffset);
            aggCol = (AggColumn)aggCols.get(aggColumnOffset);
            // From the second row of an object onward, the value already built in aggRow is
            // updated in place. On a new object a fresh value is seeded from the tmp value, and
            // the aggregation function adds it to aggRow later.
            if (prevTmpRow != null) {
               if (aggRow == null) {
                  if (detail == true) DetailTrace.detail("PAGG0042 " + prtUnit()
                    + "aggRow is null");
               } else if (aggRow.getDataValues() == null) {
                  if (detail == true) DetailTrace.detail("PAGG0044 " + prtUnit()
                    + "aggRow.getDataValues() is null");
               }
               if (detail == true) DetailTrace.detail("PAGG0048 " + prtUnit()
                 + "aggRow size : " + aggRow.getDataValues().size());
            if (detail == true) DetailTrace.detail("PAGG1010 " + prtUnit()
              + "aggSelectOffset : " + aggSelectOffset);
               // pick up the value from the aggRow that is ready prepared.
               aggValue = (DataValue)aggRow.getDataValues().get(aggSelectOffset);
            } else {
               aggValue = new DataValue(aggCol);
               aggValue.setDataRow(aggRow);
               // Copy value from the tmp row into the agg row when we have NO prev tmp row
               AggTool.copyValue(tmpDataValue, aggValue);
            }
         }
         // The previous value used by total, high and low comes from the previous tmp row when
         // there is one. Otherwise it comes from the latest column of the existing database row,
         // and a delta row, when present, replaces that.
         if (prevTmpRow != null) {
            if (detail == true) DetailTrace.detail("PAGG3010 " + prtUnit()
              + "prevTmpRow is not null");
            // get the previous tmp value at the same offset
            prevTmpValue =  (DataValue)prevTmpRow.getDataValues().get(tmpRowOffset);
            if (detail == true) DetailTrace.detail("PAGG3020 " + prtUnit()
              + "prevValue: " + prevTmpValue.toString());

         } else {
            if (detail == true) DetailTrace.detail("PAGG3120 " + prtUnit()
              + "prevTmpRow is null");
            // we need to review the existing row.
            if (existRow != null) {
               if (detail == true) DetailTrace.detail("PAGG3140 " + prtUnit()
                 + "existRow is not null");
               // to look at the previous value, first attempt to find the latest column that corresponds
               // to the current column worked on for the aggregation period
               AggColumn latestAggColumn = (AggColumn)aggCol.getLatestColumn();
               if (latestAggColumn != null) {
                  if (detail == true) DetailTrace.detail("PAGG3165 " + prtUnit()
                    + "latestColumn: " + latestAggColumn.getColumnName());
                  // get the select list offset of the latest column
                  int latestOffset = latestAggColumn.getSelectListOrder()-1;
                  if (detail == true) DetailTrace.detail("PAGG3170 " + prtUnit()
                    + "latestOffset: " + latestOffset);
                  // now save the dataValue based on the offset
                  prevTmpValue = (DataValue)existRow.getDataValues().get(latestOffset);
                  if (detail == true) DetailTrace.detail("PAGG3180 " + prtUnit()
                    + "prevValue: " + prevTmpValue.toString());
                  if (prevTmpValue == null) {
                     if (detail == true) DetailTrace.detail("PAGG3400 " + prtUnit()
                       + "EXCEPTION prevValue is null");
                  }
               } else {
                  if (detail == true) DetailTrace.detail("PAGG3365 " + prtUnit()
                    + "latestColumn is NULL");
               }
            } else {
               // no existing row found
               if (detail == true) DetailTrace.detail("PAGG3200 " + prtUnit()
                 + "existRow is null so no existing row was found");
            }
            // if there is a delta row, use the delta value as the prev value
            if (deltaRow != null) {
               if (detail == true) DetailTrace.detail("PAGG6600 " + prtUnit()
                 + "deltaRow is not null");
               // The delta row keeps the tmp row's column positions, so the same offset applies.
               prevTmpValue =  (DataValue)deltaRow.getDataValues().get(tmpRowOffset);
               if (detail == true) DetailTrace.detail("PAGG6620 " + prtUnit()
                 + "prevValue: " + prevTmpValue.toString());
            } else {
               if (detail == true) DetailTrace.detail("PAGG6690 " + prtUnit()
                 + "deltaRow is null so no delta row was found");
            }
         }

         String aggType = tmpColumn.getAggregationType();
         if (detail == true) DetailTrace.detail("PAGG0110 " + prtUnit()
           + "aggType:" + aggType);
         
         // ===========================================================================
         if (aggType.equals("identifying") == true) {

            sameObject = isSameAsPrevious(rowNum);
            if (detail == true) DetailTrace.detail("PAGG0120 " + prtUnit()
              + "sameObject :" + sameObject);
            
         } else
            
         // ===========================================================================
         if (aggType.equals("aggtime") == true) {
            // if the row is a different object and aggregation time
            if (sameObject == false) {
               if (detail == true) DetailTrace.detail("PAGG0130 " + prtUnit()
                 + "writetime diff object so check if row exists");
               
               // a candle time held as a string is converted to a timestamp
               if (tmpDataType.isString() == true) {
               if (detail == true) DetailTrace.detail("PAGG7900 "
                 + "tmpDataType is String, generate timestamp");
                  // Create a timestamp for a candle that came from a string
                  Timestamp timestamp = AggTool.getTimestampFromCandleTimestamp(tmpDataValue.getStringValue());
                  tmpDataValue.setTimestampValue(timestamp);
                  if (detail == true) DetailTrace.detail("PAGG7920 "
                    + "tmpValue : " + tmpDataValue.print());
               }
               // calculate the rounded aggregation time
               Timestamp aggTimestamp = calculateRoundedAggTime(tmpDataValue.getTimestampValue());
               aggValue.setTimestampValue(aggTimestamp);
               if (detail == true) DetailTrace.detail("PAGG7940 "
                 + "aggValue : " + aggValue.print());

               // add the aggColumn value to the aggRow (we use this for key in existing lookup)
               aggRow.addDataValue(aggValue);
            
               // see if a row already exists in the database for these id values
               existRow = aggTab.existsInDatabase(aggRow);
               if (existRow != null) {
                  if (detail == true) DetailTrace.detail("PAGG0140 " + prtUnit() + "row exists");
                  if (detail == true) DetailTrace.detail("PAGG0142 " + prtUnit()
                    + "agg row write:" + aggRow.getWrite());
               } else {
                  // row does not exist, so we write it
                  if (detail == true) DetailTrace.detail("PAGG0146 " + prtUnit()
                    + "row DOES NOT exist");
                  // The agg row is marked for writing only when no stored row exists; otherwise
                  // its write flag is left unchanged.
                  aggRow.setWrite(true);
               }
            }
            
         } else

         // ===========================================================================
         if (aggType.equals("exclude") == true) {
            
          if (detail == true) DetailTrace.detail("PAGG6560 " + prtUnit() + "found exclude");

            
         } else
            
         // ===========================================================================
         if (aggType.equals("useFunctions") == true) {
            // operate on the column using the functions in the ColumnAggregation object.
            if (detail == true) DetailTrace.detail("PAGG0160 " + prtUnit() + "rowNum: " + rowNum
              + " sameObject: " + sameObject);
            
            
            List aggregations = tmpColumn.getColumnAggregations();
            // there may be more than one aggregation for this tmp column
            for (int i=0;i<aggregations.size();i++) {
               ColumnAggregation aggregation = (ColumnAggregation)aggregations.get(i);
               String aggFunc = aggregation.getAggregationFunction();
               String aggColumnName = aggregation.getAggregationColumnName();
                if (detail == true) DetailTrace.detail("PAGG0170 " + prtUnit()
                  + "in aggFunc aggFunc: " + aggFunc);
                if (detail == true) DetailTrace.detail("PAGG0180 " + prtUnit()
                  + "in aggFunc aggCol: " + aggColumnName);
                int aggSelectListOrder = aggregation.getSelectListOrder();
                aggSelectOffset = aggSelectListOrder-1;
                if (detail == true) DetailTrace.detail("PAGG0190 " + prtUnit()
                  + "in aggFunc tmpSelectListOrder: " + aggSelectListOrder);
                if (detail == true) DetailTrace.detail("PAGG0200 " + prtUnit()
                  + "in aggFunc aggSelectOffset: " + aggSelectOffset);
                  int aggColumnOrder = aggregation.getColumnOrder();
                  aggColumnOffset = aggColumnOrder-1;
                if (detail == true) DetailTrace.detail("PAGG0190 " + prtUnit()
                  + "in aggFunc tmpColumnOrder: " + aggColumnOrder);
                if (detail == true) DetailTrace.detail("PAGG0200 " + prtUnit()
                  + "in aggFunc aggColumnOffset: " + aggColumnOffset);
                aggCol = (AggColumn)aggCols.get(aggColumnOffset);
                // total, high and low of a stored row go on from its latest value
                if (prevTmpRow == null && deltaRow == null && existRow != null && aggCol.getLatestColumn() != null)
                   prevTmpValue = (DataValue)existRow.getDataValues().get(aggCol.getLatestColumn().getSelectListOrder()-1);
                // for all the aggTypes, get the current value (if the row exists) from
                // the database.
                DataValue existValue = null;
                if (existRow != null) {
                   List existValues = existRow.getDataValues();
                  if (existValues != null) {
                     // Existing values are read by select list offset, so the stored row must have
                     // the same select list layout as aggRow.
                     existValue =  (DataValue)existValues.get(aggSelectOffset);
                     if (detail == true) DetailTrace.detail("PAGG0790 " + prtUnit()
                       + "existValue : " + existValue.toString());
                  } else {
                     if (detail == true) DetailTrace.detail("PAGG0795 " + prtUnit()
                       + "EXCEPTION: existValues is null");
                  }
               }
               if (prevTmpRow != null) {
                  aggValue = (DataValue)aggRow.getDataValues().get(aggSelectOffset);
                  if (detail == true) DetailTrace.detail("PAGG0220 " + prtUnit()
                    + "in aggFunc row2+ aggValue: " + aggValue.toString());

               } else {
                  aggValue = new DataValue(aggCol);
                  aggValue.setDataRow(aggRow);
                
                  // high, low and total work on differences between rows, so a new object starts
                  // from the stored value, or from null when nothing is stored, instead of from
                  // the tmp value.
                  if (aggFunc.equals("high") == true ||
                    aggFunc.equals("low") == true ||
                    aggFunc.equals("total") == true) {
                     if (detail == true) DetailTrace.detail("PAGG6320 " + prtUnit()
                       + "delta function");
                     if (existValue != null) {
                        AggTool.copyValue(existValue, aggValue);
                        if (detail == true) DetailTrace.detail("PAGG6330 " + prtUnit()
                          + "existValue not null so copy to aggValue");
                     } else {
                        AggTool.setNull(aggValue);
                        if (detail == true) DetailTrace.detail("PAGG6340 " + prtUnit()
                          + "existValue is null set aggValue to null");
                     }
                  } else {
                     AggTool.copyValue(tmpDataValue, aggValue);
                     if (detail == true) DetailTrace.detail("PAGG6350 " + prtUnit()
                       + "not a delta function, so copy tmpValue to aggValue");
                  }
                  if (detail == true) DetailTrace.detail("PAGG0230 " + prtUnit()
                    + "in aggFunc row1 aggValue: " + aggValue.toString());
               }
               // the aggregate row size is checked before and after the specific aggregation
               // functions, because it is a common activity among all agg functions.
               int previousValueCount = aggRow.getDataValues().size();
               if (detail == true) DetailTrace.detail("PAGG7800 " + prtUnit()
                 + "before agg row size: " + previousValueCount);
               // ===========================================================================
               if (aggFunc.equals("earliest") == true) {
                  processEarliest(tmpDataValue, aggValue, existValue);
               }
               // ===========================================================================
               else if (aggFunc.equals("latest") == true) {
                  processLatest(tmpDataValue, aggValue, existValue);
               }
               // ===========================================================================
               else if (aggFunc.equals("minimum") == true) {
                  processMinimum(tmpDataValue, aggValue, existValue);
               }
               // ===========================================================================
               else if (aggFunc.equals("maximum") == true) {
                  processMaximum(tmpDataValue, aggValue, existValue);
               }
               // ===========================================================================
               else if (aggFunc.equals("average") == true) {
                  // The average is built from the sum value already in aggRow, so the sum column
                  // must be processed before the average column of the same row (HistTable gives
                  // every average a sum column).
                  AggColumn sumCol = (AggColumn)aggCol.getSumColumn();
                  DataValue sumVal = null;
                  if (sumCol != null) {
                     int aggSelectListOffset = sumCol.getSelectListOrder() - 1;
                     sumVal = (DataValue)aggRow.getDataValues().get(aggSelectListOffset);
                     if (detail == true) DetailTrace.detail("PAGG4820 " + prtUnit()
                       + "sumValue : " + sumVal);
                  } else {
                     if (detail == true) DetailTrace.detail("PAGG4840 " + prtUnit()
                       + "sumColumn is NULL");
                  }
                  processAverage(aggValue, sumVal, existValue);
               }
               // ===========================================================================
               else if (aggFunc.equals("sum") == true) {
                  // With a samples column the sum is weighted by the samples count aggRow holds at
                  // this point; without one it is a plain sum.
                  AggColumn sumSampleCol = (AggColumn)aggCol.getSamplesColumn();
                  if (sumSampleCol != null) {
                     int sumSampleSelectListOffset = sumSampleCol.getSelectListOrder() - 1;
                     DataValue sumSampleVal = (DataValue)aggRow.getDataValues().get(sumSampleSelectListOffset);
                     int sumSampleCount = sumSampleVal.getIntValue();
                     if (detail == true) DetailTrace.detail("PAGG4120 " + prtUnit()
                       + "sumSamplesVal : " + sumSampleCount);
                     processSum(tmpDataValue, aggValue, existValue, sumSampleVal);
                  } else {
                     processSum(tmpDataValue, aggValue, existValue);
                  }
               }
               // ===========================================================================
               else if (aggFunc.equals("total") == true) {
                  processTotal(tmpDataValue, aggValue, existValue, prevTmpValue);
               }
               // ===========================================================================
               else if (aggFunc.equals("high") == true) {
                  processHigh(tmpDataValue, aggValue, existValue, prevTmpValue);
               }
               // ===========================================================================
               else if (aggFunc.equals("low") == true) {
                  processLow(tmpDataValue, aggValue, existValue, prevTmpValue);
               }
               // ===========================================================================
               else {
                  // The exception is thrown and caught at once so that firstError records the
                  // message; the caller gets only a bare KSYException.
                  try {
                     throw new KSYException("AggFunc unknown : " + aggFunc);
                  } catch (KSYException e) {
                     DetailTrace.firstError(e);
                     throw new KSYException();
                  }
               }
               
               // ===========================================================================

               // check the size of the aggRow after updating
               int afterValueCount = aggRow.getDataValues().size();
               if (detail == true) DetailTrace.detail("PAGG7810 " + prtUnit()
                 + "after agg row size: " + afterValueCount);
               // if we have a new object, we should add one value to the row
               if (sameObject == false) {
                  // Each aggregation function must add exactly one value for a new object and none
                  // for the same object. For example, 5 values before a new object must become 6.
                  // Any other count stops the run, because the agg row positions would no longer
                  // line up with the select list.
                  if (afterValueCount != (previousValueCount+1)) {
                     try {
                        throw new KSYException("No value added to aggRow for agg col: " + aggColumnName);
                     } catch (KSYException e) {
                        DetailTrace.firstError(e);
                        throw new KSYException();
                     }
                  } else {
                     DataValue aggVal = (DataValue)aggRow.getDataValues().get(afterValueCount-1);
                     if (detail == true) DetailTrace.detail("PAGG9910 " + prtUnit()
                       + "added agg value: " + aggVal.toString());
                  }
               } else {
                  // same object, so no value should have been added
                  if (afterValueCount != previousValueCount) {
                     try {
                        throw new KSYException("No value changed in aggRow for agg col: " + aggColumnName);
                     } catch (KSYException e) {
                        DetailTrace.firstError(e);
                        throw new KSYException();
                     }
                  } else {
                     DataValue aggVal = (DataValue)aggRow.getDataValues().get(previousValueCount-1);
                     if (detail == true) DetailTrace.detail("PAGG9920 " + prtUnit()
                       + "changed agg value: " + aggVal.toString());
                  }
               }
            }
         } else {
            // Agg type is unknown
            try {
               throw new KSYException("AggType unknown : " + aggType);
            } catch (KSYException e) {
               DetailTrace.firstError(e);
               throw new KSYException();
            }
         }
      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to process aggregates");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   
   /* 
     ===========================================================================
   */
   public void processMinimum(DataValue tmpDataValue, DataValue aggDataValue, DataValue existDataValue)
     throws KSYException {
      // For the same object the tmp value is folded into the agg value already in aggRow. For a
      // new object the agg value was seeded from the tmp value; it is combined with the stored
      // value when a database row exists, and then added to aggRow once.
      if (flow == true) DetailTrace.entry();
      try {
         if (detail == true) DetailTrace.detail("PMIN0100 " + prtUnit()
           + "aggFunc is minimum, sameObject :" + sameObject);
         if (sameObject == true) {
            if (detail == true) DetailTrace.detail("PMIN0120 " + prtUnit()
              + "same object so recalc values");
            if (detail == true) DetailTrace.detail("PMIN0140 " + prtUnit()
              + "tmp value:" + tmpDataValue.toString());
            if (detail == true) DetailTrace.detail("PMIN0160 " + prtUnit()
              + "agg value:" + aggDataValue.toString());
            // calculate the minimums for this row
            AggTool.calculateMinimum(aggDataValue, tmpDataValue);
            if (detail == true) DetailTrace.detail("PMIN0180 " + prtUnit()
              + "aggValue:" + aggDataValue.toString());
         } else {
            // existDataValue must be non-null whenever existRow is set, since it is traced and
            // combined here.
            if (existRow != null) {
               if (detail == true) DetailTrace.detail("PMIN0260 " + prtUnit()
                 + "Existing row found, minimum, so recalc values");
               if (detail == true) DetailTrace.detail("PMIN0300 " + prtUnit()
                 + "exist value:" + existDataValue.toString());
               AggTool.calculateMinimum(aggDataValue, existDataValue);
            }
            aggRow.addDataValue(aggDataValue);
         }

      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to process minimum");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   /* 
     ===========================================================================
   */
   public void processMaximum(DataValue tmpDataValue, DataValue aggDataValue, DataValue existDataValue)
     throws KSYException {
      // Works like processMinimum, keeping the higher value instead of the lower one.
      if (flow == true) DetailTrace.entry();
      try {
         if (detail == true) DetailTrace.detail("PMAX0100 " + prtUnit()
           + "aggFunc is maximum, sameObject :" + sameObject);
         if (sameObject == true) {
            if (detail == true) DetailTrace.detail("PMAX0120 " + prtUnit()
              + "same object so recalc values");
            if (detail == true) DetailTrace.detail("PMAX0140 " + prtUnit()
              + "current value:" + tmpDataValue.toString());
            if (detail == true) DetailTrace.detail("PMAX0160 " + prtUnit()
              + "agg value:" + aggDataValue.toString());
            // calculate the maximum value
            AggTool.calculateMaximum(aggDataValue, tmpDataValue);
            if (detail == true) DetailTrace.detail("PMAX0180 " + prtUnit()
              + "aggValue:" + aggDataValue.toString());
         } else {
            if (existRow != null) {
               if (detail == true) DetailTrace.detail("PMAX0260 " + prtUnit()
                 + "diff object, exist row found so recalc values");
               if (detail == true) DetailTrace.detail("PMAX0300 " + prtUnit()
                 + "exist value:" + existDataValue.toString());
               AggTool.calculateMaximum(aggDataValue, existDataValue);
               if (detail == true) DetailTrace.detail("PMAX0320 " + prtUnit()
                 + "aggValue:" + aggDataValue.toString());
            }
            aggRow.addDataValue(aggDataValue);
         }

      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to process maximum");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   /* 
     ===========================================================================
     Average: calculated from the sum value and the number of rows for the object.
   */
   public void processAverage(DataValue aggDataValue, DataValue sumVal, DataValue existVal)
     throws KSYException {
      if (flow == true) DetailTrace.entry();
      try {
         AggTable aTab = (AggTable)((AggColumn)aggDataValue.getDataColumn()).getDataTable();
         aTab.getRawTable();
         if (detail == true) DetailTrace.detail("PAVG0100 " + prtUnit()
           + "aggFunc is average, sameObject :" + sameObject);
         // sumVal must be non-null here, since it is traced and used in the calculation.
         if (sameObject == true) {
            if (detail == true) DetailTrace.detail("PAVG0120 " + prtUnit()
              + "same object so recalc values");
            // show the current agg value
            if (detail == true) DetailTrace.detail("PAVG0150 " + prtUnit()
              + "agg value:" + aggDataValue.toString());
            if (detail == true) DetailTrace.detail("PAVG0160 " + prtUnit()
              + "sum value:" + sumVal.toString());
            if (detail == true) DetailTrace.detail("PAVG0180 " + prtUnit() + "calc average");
            // rowsForObject counts the tmp rows of the object and is reset to 1 in
            // isSameAsPrevious. A sum of 30 over 3 rows gives 10.
            AggTool.calculateAverage(aggDataValue, sumVal, rowsForObject);
            if (detail == true) DetailTrace.detail("PAVG0200 " + prtUnit()
              + "sumValue:" + sumVal.toString());
         } else {
            // When a stored row exists, the row count restarts from its samples value plus one. A
            // stored row of 4 samples and one new tmp row give 5, and later rows of the same
            // object count on from there. The stored value is changed in place and then copied
            // into aggDataValue.
            if (existRow != null) {
               if (detail == true) DetailTrace.detail("PAVG6300 " + prtUnit()
                 + "average diff object existing row so recalc values");
               if (detail == true) DetailTrace.detail("PAVG0360 " + prtUnit()
                 + "exist value:" + existVal.toString());
               if (detail == true) DetailTrace.detail("PAVG0370 " + prtUnit()
                 + "sum value:" + sumVal.toString());
               // get the samples value of the existing row
               rowsForObject = ((DataValue)existRow.getDataValues().get(0)).getIntValue();
               // add one to rows for object
               rowsForObject = rowsForObject + 1;
               if (detail == true) DetailTrace.detail("PAVG0380 " + prtUnit()
                 + "calc average");
               AggTool.calculateAverage(existVal, sumVal, rowsForObject);
               if (detail == true) DetailTrace.detail("PAVG0400 " + prtUnit()
                 + "existValue:" + existVal.toString());

               AggTool.copyValue(existVal, aggDataValue);
               if (detail == true) DetailTrace.detail("PAVG0420 " + prtUnit()
                 + "aggValue:" + sumVal.toString());
            }
            aggRow.addDataValue(aggDataValue);
         }

      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to process average");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   /* 
     ===========================================================================
     Sum: the new sum for this source value is the current total plus the
     tmp row value.
   */
   public void processSum(DataValue tmpDataValue, DataValue aggDataValue, DataValue existDataValue)
     throws KSYException {
      // For the same object the tmp value is added to the running total. A new object with no
      // stored row starts from the tmp value alone. With a stored row, the tmp value is added to
      // the stored value in place and the result is copied; a stored 100 plus 7 gives 107.
      if (flow == true) DetailTrace.entry();
      try {
         if (detail == true) DetailTrace.detail("PSUM9100 " + prtUnit()
           + "aggFunc is sum, sameObject :" + sameObject);
         if (sameObject == true) {
            if (detail == true) DetailTrace.detail("PSUM9120 " + prtUnit()
              + "same object so recalc values");
            if (detail == true) DetailTrace.detail("PSUM9140 " + prtUnit()
              + "current value:" + tmpDataValue.toString());
            if (detail == true) DetailTrace.detail("PSUM9160 " + prtUnit()
              + "agg value:" + aggDataValue.toString());
            // calculate the sum value
            AggTool.calculateSum(aggDataValue, tmpDataValue);
            if (detail == true) DetailTrace.detail("PSUM9180 " + prtUnit()
              + "aggValue:" + aggDataValue.toString());
         } else {
            if (existRow == null) {
               if (detail == true) DetailTrace.detail("PSUM9220 " + prtUnit()
                 + "sum diff object so copy value");
               AggTool.copyValue(tmpDataValue, aggDataValue);
               if (detail == true) DetailTrace.detail("PSUM9240 " + prtUnit()
                 + "in aggFunc row1 after set, aggValue: " + aggDataValue.toString());
            } else {
               if (detail == true) DetailTrace.detail("PSUM9260 " + prtUnit()
                 + "same object so recalc values");
               if (detail == true) DetailTrace.detail("PSUM9280 " + prtUnit()
                 + "current value:" + tmpDataValue.toString());
               if (detail == true) DetailTrace.detail("PSUM9300 " + prtUnit()
                 + "exist value:" + existDataValue.toString());
               // Calculate the sum
               AggTool.calculateSum(existDataValue, tmpDataValue);
               AggTool.copyValue(existDataValue, aggDataValue);
               if (detail == true) DetailTrace.detail("PSUM9320 " + prtUnit()
                 + "aggValue:" + aggDataValue.toString());
            }
            aggRow.addDataValue(aggDataValue);
         }

      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to process sum");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   /* 
     ===========================================================================
     Weighted sum: the tmp row value is weighted by the passed in count of
     samples and added to the current total.
   */
   public void processSum(DataValue tmpDataValue, DataValue aggDataValue, DataValue existDataValue, DataValue newSampleCount)
     throws KSYException {
      // Unlike the plain sum, a new object without a stored row also goes through
      // calculateWeightedSum, so the first value is weighted too. The samples value passed is
      // whatever aggRow holds when this column is reached.
      if (flow == true) DetailTrace.entry();
      try {
         if (detail == true) DetailTrace.detail("PSUM0100 " + prtUnit()
           + "aggFunc is sum, sameObject :" + sameObject);

         if (sameObject == true) {
            if (detail == true) DetailTrace.detail("PSUM0120 " + prtUnit()
              + "same object so recalc values");
            if (detail == true) DetailTrace.detail("PSUM0140 " + prtUnit()
              + "current value:" + tmpDataValue.toString());
            if (detail == true) DetailTrace.detail("PSUM0160 " + prtUnit()
              + "agg value:" + aggDataValue.toString());
            if (detail == true) DetailTrace.detail("PSUM0170 " + prtUnit()
              + "samples value:" + newSampleCount.toString());
            // calculate the weighted sum for this row
            AggTool.calculateWeightedSum(aggDataValue, tmpDataValue, newSampleCount);
            if (detail == true) DetailTrace.detail("PSUM0180 " + prtUnit()
              + "aggValue:" + aggDataValue.toString());
         } else {
            if (existRow == null) {
               if (detail == true) DetailTrace.detail("PSUM0220 " + prtUnit()
                 + "sum diff object so copy value");
               AggTool.calculateWeightedSum(aggDataValue, tmpDataValue, newSampleCount);
               if (detail == true) DetailTrace.detail("PSUM0240 " + prtUnit()
                 + "in aggFunc row1 after set, aggValue: " + aggDataValue.toString());

            } else {
               if (detail == true) DetailTrace.detail("PSUM0260 " + prtUnit()
                 + "same object so recalc values");
               if (detail == true) DetailTrace.detail("PSUM0280 " + prtUnit()
                 + "current value:" + tmpDataValue.toString());
               if (detail == true) DetailTrace.detail("PSUM0300 " + prtUnit()
                 + "exist value:" + existDataValue.toString());
               if (detail == true) DetailTrace.detail("PSUM0310 " + prtUnit()
                 + "samples value:" + newSampleCount.toString());
               AggTool.calculateWeightedSum(existDataValue, tmpDataValue, newSampleCount);
               AggTool.copyValue(existDataValue, aggDataValue);
               if (detail == true) DetailTrace.detail("PSUM0320 " + prtUnit()
                 + "aggValue:" + aggDataValue.toString());
            }
            aggRow.addDataValue(aggDataValue);
         }
              
      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to process sum");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }

   
   /* 
     ===========================================================================
     EARLIEST   Keep the earliest value; only acts when a new object starts.
   */
   public void processEarliest(DataValue tmpDataValue, DataValue aggDataValue, DataValue existDataValue)
     throws KSYException {
      // Nothing happens for the same object, so the value set when the object started is kept. For
      // a new object the seeded tmp value is compared with the stored one when a row exists.
      if (flow == true) DetailTrace.entry();
      try {
         if (sameObject == false) {
         if (existRow == null) {
          if (detail == true) DetailTrace.detail("PEAR0240 " + prtUnit()
            + "earliest diff object so assign value");

         } else {

            AggTool.calculateEarliest(existDataValue, aggDataValue);
            AggTool.copyValue(existDataValue, aggDataValue);
         }
         // add the aggColumn value to the aggRow
         // the aggRow will be written to the database when it is ready.
         aggRow.addDataValue(aggDataValue);
      }
      
      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to process earliest");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   /* 
     ===========================================================================
     LATEST     Get the latest value from many candles.
   */
   public void processLatest(DataValue tmpDataValue, DataValue aggDataValue, DataValue existDataValue)
     throws KSYException {
      // For the same object the tmp value replaces the agg value, so the last tmp row processed
      // for the object wins.
      if (flow == true) DetailTrace.entry();
      try {
         if (sameObject == true) {
          if (detail == true) DetailTrace.detail("PLAT0100 " + prtUnit()
            + "latest same object so assign value");
            AggTool.copyValue(tmpDataValue, aggDataValue);
         } else {
         if (existRow == null) {
          if (detail == true) DetailTrace.detail("PLAT0240 " + prtUnit()
            + "latest diff object so assign value");
         } else {
            AggTool.calculateLatest(existDataValue, aggDataValue);
            AggTool.copyValue(existDataValue, aggDataValue);
         }
         // add the aggColumn value to the aggRow
         // the aggRow will be written to the database when it is ready.
         aggRow.addDataValue(aggDataValue);
      }
      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to process latest");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   /* 
     ===========================================================================
     TOTAL     Get the total value from many candles, a new value minus the previous value
   */
   public void processTotal(DataValue tmpDataValue, DataValue aggDataValue, DataValue existDataValue, DataValue pDataValue)
     throws KSYException {
      // For the same object, calculateTotal uses the current and previous tmp values. A new object
      // with a delta row does the same against the delta value. Without a delta row or a stored
      // row the value is set to null, since no previous value exists. With a stored row, the
      // stored value is the starting point.
      if (flow == true) DetailTrace.entry();
      try {
            if (sameObject == true) {
            if (detail == true) DetailTrace.detail("PTOT0100 " + prtUnit()
              + "total same object");
            if (aggDataValue != null)
             if (detail == true) DetailTrace.detail("PTOT0120 " + prtUnit()
               + "aggValue : " + aggDataValue.toString());
            if (tmpDataValue != null)
             if (detail == true) DetailTrace.detail("PTOT0140 " + prtUnit()
               + "tmpValue : " + tmpDataValue.toString());
            if (pDataValue != null)
             if (detail == true) DetailTrace.detail("PTOT0160 " + prtUnit()
               + "prevValue : " + pDataValue.toString());
               // calculate the total value -- this needs the previous datavalue
               AggTool.calculateTotal(aggDataValue, tmpDataValue, pDataValue);
         } else {
            // with a delta row, the previous value comes from the previous tmp row
            if (deltaRow != null) {
             if (detail == true) DetailTrace.detail("PTOT7300 " + prtUnit()
               + "total delta row");
               if (aggDataValue != null)
                if (detail == true) DetailTrace.detail("PTOT7320 " + prtUnit()
                  + "aggValue : " + aggDataValue.toString());
               if (tmpDataValue != null)
                if (detail == true) DetailTrace.detail("PTOT7340 " + prtUnit()
                  + "tmpValue : " + tmpDataValue.toString());
               if (pDataValue != null)
                if (detail == true) DetailTrace.detail("PTOT7360 " + prtUnit()
                  + "prevValue : " + pDataValue.toString());
               AggTool.calculateTotal(aggDataValue, tmpDataValue, pDataValue);
            } else {
               if (existRow == null) {
                  if (aggDataValue != null)
                   if (detail == true) DetailTrace.detail("PTOT0320 " + prtUnit()
                     + "aggValue : " + aggDataValue.toString());
                  if (tmpDataValue != null)
                   if (detail == true) DetailTrace.detail("PTOT0340 " + prtUnit()
                     + "tmpValue : " + tmpDataValue.toString());
                  if (pDataValue != null)
                   if (detail == true) DetailTrace.detail("PTOT0360 " + prtUnit()
                     + "prevValue : " + pDataValue.toString());
                  // set the value to null
                  AggTool.setNull(aggDataValue);
               } else {
                if (detail == true) DetailTrace.detail("PTOT0460 " + prtUnit()
                  + "total existing object");
                  if (aggDataValue != null)
                   if (detail == true) DetailTrace.detail("PTOT0320 " + prtUnit()
                     + "aggValue : " + aggDataValue.toString());
                  if (tmpDataValue != null)
                   if (detail == true) DetailTrace.detail("PTOT0340 " + prtUnit()
                     + "tmpValue : " + tmpDataValue.toString());
                  if (existDataValue != null)
                   if (detail == true) DetailTrace.detail("PTOT0360 " + prtUnit()
                     + "existValue : " + existDataValue.toString());
                  if (pDataValue != null)
                   if (detail == true) DetailTrace.detail("PTOT0380 " + prtUnit()
                     + "prevValue : " + pDataValue.toString());
                  // A previous value later than the current one is only traced; the total is still
                  // calculated.
                  if (AggTool.isLaterThan(pDataValue, tmpDataValue) == true) {
                   if (detail == true) DetailTrace.detail("PTOT0500 " + prtUnit()
                     + "WARNING : total : values out of time sequence");
                  }
                  // The stored value has to be copied in before calculateTotal, so the new
                  // difference is added to what is already stored.
                  AggTool.copyValue(existDataValue, aggDataValue);
                  AggTool.calculateTotal(aggDataValue, tmpDataValue, pDataValue);
               }
             }
            
             // add the aggColumn value to the aggRow
             // the aggRow will be written to the database when it is ready.
             aggRow.addDataValue(aggDataValue);
         }
      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to process total");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   
   /* 
     ===========================================================================
     High     Get the highest value from a sequence.
   */
   public void processHigh(DataValue tmpDataValue, DataValue aggDataValue, DataValue existDataValue, DataValue pDataValue)
     throws KSYException {
      // Follows the same branches as processTotal: same object, delta row, no stored row (null),
      // stored row as the starting point.
      if (flow == true) DetailTrace.entry();
      try {
         if (sameObject == true) {
             if (detail == true) DetailTrace.detail("PHIG0100 " + prtUnit()
               + "high same object");
            if (aggDataValue != null)
             if (detail == true) DetailTrace.detail("PHIG0120 " + prtUnit()
               + "aggValue : " + aggDataValue.toString());
            if (tmpDataValue != null)
             if (detail == true) DetailTrace.detail("PHIG0140 " + prtUnit()
               + "tmpValue : " + tmpDataValue.toString());
            if (pDataValue != null)
             if (detail == true) DetailTrace.detail("PHIG0160 " + prtUnit()
               + "prevValue : " + pDataValue.toString());
               // calculate the high value
               AggTool.calculateHigh(aggDataValue, tmpDataValue, pDataValue);
         } else {
          
          if (deltaRow != null) {
                if (detail == true) DetailTrace.detail("PHIG7100 " + prtUnit()
                  + "high delta row exists");
            }
          // This repeats the test above, which only traces.
          if (deltaRow != null) {
               if (aggDataValue != null)
                if (detail == true) DetailTrace.detail("PHIG7120 " + prtUnit()
                  + "aggValue : " + aggDataValue.toString());
               if (tmpDataValue != null)
                if (detail == true) DetailTrace.detail("PHIG7140 " + prtUnit()
                  + "tmpValue : " + tmpDataValue.toString());
               if (pDataValue != null)
                if (detail == true) DetailTrace.detail("PHIG7160 " + prtUnit()
                  + "prevValue : " + pDataValue.toString());
               AggTool.calculateHigh(aggDataValue, tmpDataValue, pDataValue);
         } else {
            if (existRow == null) {
               if (detail == true) DetailTrace.detail("PHIG0240 " + prtUnit()
                 + "high diff object");
               if (aggDataValue != null)
                if (detail == true) DetailTrace.detail("PHIG0320 " + prtUnit()
                  + "aggValue : " + aggDataValue.toString());
               if (tmpDataValue != null)
                if (detail == true) DetailTrace.detail("PHIG0340 " + prtUnit()
                  + "tmpValue : " + tmpDataValue.toString());
               if (pDataValue != null)
                if (detail == true) DetailTrace.detail("PHIG0360 " + prtUnit()
                  + "prevValue : " + pDataValue.toString());
               // set the value to null
                  AggTool.setNull(aggDataValue);
            } else {
               if (detail == true) DetailTrace.detail("PHIG0460 " + prtUnit()
                 + "high existing object");
               if (aggDataValue != null)
                if (detail == true) DetailTrace.detail("PHIG0320 " + prtUnit()
                  + "aggValue : " + aggDataValue.toString());
               if (tmpDataValue != null)
                if (detail == true) DetailTrace.detail("PHIG0340 " + prtUnit()
                  + "tmpValue : " + tmpDataValue.toString());
               if (existDataValue != null)
                if (detail == true) DetailTrace.detail("PHIG0360 " + prtUnit()
                  + "existValue : " + existDataValue.toString());
               if (pDataValue != null)
                if (detail == true) DetailTrace.detail("PHIG0380 " + prtUnit()
                  + "prevValue : " + pDataValue.toString());
               // Out-of-sequence values are only traced; the high is still calculated from the
               // stored value.
               if (AggTool.isLaterThan(pDataValue, tmpDataValue) == true) {
                  if (detail == true) DetailTrace.detail("PHIG0500 " + prtUnit()
                    + "WARNING : high : values out of time sequence");
               }
               // get existing value from the database and put it into the aggDataValue
               AggTool.copyValue(existDataValue, aggDataValue);
               AggTool.calculateHigh(aggDataValue, tmpDataValue, pDataValue);
            }
         }
            // add the aggColumn value to the aggRow
            // the aggRow will be written to the database when it is ready.
            aggRow.addDataValue(aggDataValue);
         }
         
      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to process high");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   
   /* 
     ===========================================================================
     Low      Get the lowest value from many new values (raw)
   */
   public void processLow(DataValue tmpDataValue, DataValue aggDataValue, DataValue existDataValue, DataValue pDataValue)
     throws KSYException {
      // Follows the same branches as processHigh, keeping the lowest value.
      if (flow == true) DetailTrace.entry();
      try {
         if (sameObject == true) {
             if (detail == true) DetailTrace.detail("PLOW0100 " + prtUnit()
               + "low same object");
            if (aggDataValue != null)
             if (detail == true) DetailTrace.detail("PLOW0120 " + prtUnit()
               + "aggValue : " + aggDataValue.toString());
            if (tmpDataValue != null)
             if (detail == true) DetailTrace.detail("PLOW0140 " + prtUnit()
               + "tmpValue : " + tmpDataValue.toString());
            if (pDataValue != null)
             if (detail == true) DetailTrace.detail("PLOW0160 " + prtUnit()
               + "prevValue : " + pDataValue.toString());
             // calculate the low value
               AggTool.calculateLow(aggDataValue, tmpDataValue, pDataValue);
         } else {
             
          if (deltaRow != null) {
                if (detail == true) DetailTrace.detail("PLOW7100 " + prtUnit()
                  + "low with delta exists");
            }
          if (deltaRow != null) {
               if (aggDataValue != null)
                if (detail == true) DetailTrace.detail("PLOW7120 " + prtUnit()
                  + "aggValue : " + aggDataValue.toString());
               if (tmpDataValue != null)
                if (detail == true) DetailTrace.detail("PLOW7140 " + prtUnit()
                  + "tmpValue : " + tmpDataValue.toString());
               if (pDataValue != null)
                if (detail == true) DetailTrace.detail("PLOW7160 " + prtUnit()
                  + "prevValue : " + pDataValue.toString());
               AggTool.calculateLow(aggDataValue, tmpDataValue, pDataValue);
         } else {
            if (existRow == null) {
               if (detail == true) DetailTrace.detail("PLOW0240 " + prtUnit()
                 + "low diff object");
               if (aggDataValue != null)
                if (detail == true) DetailTrace.detail("PLOW0320 " + prtUnit()
                  + "aggValue : " + aggDataValue.toString());
               if (tmpDataValue != null)
                if (detail == true) DetailTrace.detail("PLOW0340 " + prtUnit()
                  + "tmpValue : " + tmpDataValue.toString());
               if (pDataValue != null)
                if (detail == true) DetailTrace.detail("PLOW0360 " + prtUnit()
                  + "prevValue : " + pDataValue.toString());
               // set the value to null
                  AggTool.setNull(aggDataValue);
            } else {
               if (detail == true) DetailTrace.detail("PLOW0460 " + prtUnit()
                 + "low existing object");
               if (aggDataValue != null)
                if (detail == true) DetailTrace.detail("PLOW0320 " + prtUnit()
                  + "aggValue : " + aggDataValue.toString());
               if (tmpDataValue != null)
                if (detail == true) DetailTrace.detail("PLOW0340 " + prtUnit()
                  + "tmpValue : " + tmpDataValue.toString());
               if (existDataValue != null)
                if (detail == true) DetailTrace.detail("PLOW0360 " + prtUnit()
                  + "existValue : " + existDataValue.toString());
               if (pDataValue != null)
                if (detail == true) DetailTrace.detail("PLOW0380 " + prtUnit()
                  + "prevValue : " + pDataValue.toString());
               // Out-of-sequence values are only traced; the low is still calculated from the
               // stored value.
               if (AggTool.isLaterThan(pDataValue, tmpDataValue) == true) {
                  if (detail == true) DetailTrace.detail("PLOW0500 " + prtUnit()
                    + "WARNING : low : values out of time sequence");
               }
               // get existing value from the database and put it into the aggDataValue
               AggTool.copyValue(existDataValue, aggDataValue);
               AggTool.calculateLow(aggDataValue, tmpDataValue, pDataValue);
            }
         }
            // add the aggColumn value to the aggRow
            // the aggRow will be written to the database when it is ready.
            aggRow.addDataValue(aggDataValue);
         }
      
      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to process low");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      if (flow == true) DetailTrace.exit();
   }
   
   
   /* 
     ===========================================================================
     This method truncates a timestamp to the start of the aggregation unit
     of the agg table (hour, day, week, month, quarter or year).
     Returns null for any other unit.
   */
   public Timestamp calculateRoundedAggTime(Timestamp aggTimestamp)
     throws KSYException {
      // The unit comes from the agg table, not from the aggUnit field. Any other unit returns
      // null.
      if (flow == true) DetailTrace.entry();
      Timestamp truncatedTimestamp = null;
      AggTable aggTab = (AggTable)aggRow.getDataTable();
      String timeUnit = aggTab.getAggUnit();
      // These lookups run outside the try, so a failure here reaches the caller without being
      // wrapped in a KSYException.
      HistProduct hProduct = (HistProduct)aggTab.getDataProduct();
      AggProduct aggProduct = hProduct.getHistConfig().getAggProduct();

      // Start of truncation code
      if (detail == true) DetailTrace.detail("CARA0010 aggTime: " + aggTimestamp);
      if (detail == true) DetailTrace.detail("CARA0020 timeUnit: " + timeUnit);
      try {
         if (timeUnit.equals("hour")) {
            truncatedTimestamp = AggTool.getHourTimestamp(aggTimestamp);
         } else if (timeUnit.equals("day")) {
            truncatedTimestamp = AggTool.getDayTimestamp(aggTimestamp);
         } else if (timeUnit.equals("week")) {
            // Weeks start on the configured start-of-week day (0 Sunday, 1 Monday; the Calendar
            // day numbers start at Sunday = 1), so the same timestamp can round to different days.
            truncatedTimestamp = AggTool.getWeekTimestamp(aggTimestamp, aggProduct.getStartOfWeekDay() + 1);
         } else if (timeUnit.equals("month")) {
            truncatedTimestamp = AggTool.getMonthTimestamp(aggTimestamp);
         } else if (timeUnit.equals("quarter")) {
            truncatedTimestamp = AggTool.getQuarterTimestamp(aggTimestamp);
         } else if (timeUnit.equals("year")) {
            truncatedTimestamp = AggTool.getYearTimestamp(aggTimestamp);
         }
      } catch (KSYException e) {
         DetailTrace.error(
           "Failed to calculate agg time");
         throw new KSYException();
      } catch (Exception e) {
         DetailTrace.firstError(e);
         throw new KSYException();
      }
      // End of truncation code
      if (flow == true) DetailTrace.exit();
      return truncatedTimestamp;
   }
   
   /* 
     ===========================================================================
   */
   public String print() {
      // existRow and deltaRow are not included in the printout.
      StringBuffer stringBuff = new StringBuffer();
      stringBuff.append("\n  idCols         : " + idCols);
      stringBuff.append("\n  sameObject     : " + sameObject);
      stringBuff.append("\n  rowsForObject  : " + rowsForObject);
      stringBuff.append("\n  aggUnit        : " + aggUnit);
      if (tmpRow != null) {
         stringBuff.append("\n  tmpRow                : " + tmpRow.print());
      } else {
         stringBuff.append("\n  tmpRow                : NULL");
      }
      if (prevTmpRow != null) {
         stringBuff.append("\n  prevTmpRow            : " + prevTmpRow.print());
      } else {
         stringBuff.append("\n  prevTmpRow            : NULL");
      }
      if (aggRow != null) {
         stringBuff.append("\n  aggRow             : " + aggRow.print());
      } else {
         stringBuff.append("\n  aggRow             : NULL");
      }
      return stringBuff.toString();
   } // end of print
   
   /* 
     ===========================================================================
   */
   public static void prt(String out)
   {
      AggTool.prtIt("DataAggregator", out);
   } 

   /* 
     ===========================================================================
     Print an abbreviated identification of the current unit.
   */
   public String prtUnit()
   {
      // Used in every detail trace. aggUnit must be set before any detail trace runs, because
      // equals is called on it. Row 12 with 3 tmp values, 5 agg values and unit day gives "u=D
      // r=12 c=3 a=5 ".
      int tmpSize = 0;
      if (tmpRow != null && tmpRow.getDataValues() != null) {
         tmpSize = tmpRow.getDataValues().size();
      }
      int aggSize = 0;
      if (aggRow != null && aggRow.getDataValues() != null) {
         aggSize = aggRow.getDataValues().size();
      }
      String id = "r=" + curRowNum + " c=" + tmpSize + " a=" + aggSize + " ";
      String unit = "u=? ";
      if (aggUnit.equals("hour")) {
         unit = "u=H ";
      } else if (aggUnit.equals("day")) {
         unit = "u=D ";
      } else if (aggUnit.equals("week")) {
         unit = "u=W ";
      } else if (aggUnit.equals("month")) {
         unit = "u=M ";
      } else if (aggUnit.equals("quarter")) {
         unit = "u=Q ";
      } else if (aggUnit.equals("year")) {
         unit = "u=Y ";
      }
      return unit + id;
   } 
   
} // end of DataAggregator class definition
