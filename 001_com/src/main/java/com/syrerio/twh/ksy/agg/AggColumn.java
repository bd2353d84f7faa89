package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.ksy.Enable;

/**
 * The aggregation column class is used to hold information about aggregation columns.
 * This column contains a reference to original raw table column.
 */
public class AggColumn extends RawColumn
{
   /**
    * The original raw table column associated with this aggregation column.
    */
   private RawColumn rawColumn;
   
   /*
    * New line character.
    */
   private static String nl = Enable.NEWLINE;
   
   /**
    * Constructor for a column within an aggregation table.
    * 
    * @param dataTable The aggregation table which contains this column.
    * @param columnCode The unique column code name or short name.
    * @param columnName The column name.
    * @param dataType The data type, i.e. string, int, timestamp.
    * @param dataLength The length of the data element.
    * @param dataPrecision The precision(significant digits) of the data element. Normally set to 0.
    * @param dataScale The number of digits the number can be moved left(negative) or right(positive).
    */
   public AggColumn( AggTable dataTable,
                     String columnCode,
                     String columnName,
                     DataType dataType,
                     int dataLength,
                     int dataPrecision,
                     int dataScale)
   {
      // The aggregation table is passed up as the owning table. The raw column link is not set
      // here and stays null until setRawColumn is called.
      super( dataTable, columnCode, columnName,
             dataType, dataLength, dataPrecision, dataScale);

   } // end constructor


   /**
    * Get the reference to the raw table column associated with this aggregation column. 
    * So, this aggregation column contains 
    * information about the original column, as well as the raw table the column was found in.
    * 
    * @return The raw table column that is associated with this aggregation column.
    */
   public RawColumn getRawColumn()
   {
      // Returns null if setRawColumn has not been called yet, so callers must allow for a column
      // with no raw source.
      return rawColumn;
   } // end getRawColumn()
   
   /**
    * Set the reference to the raw table column for this aggregation column.
    * 
    * @param rawColumn The original raw table column.
    */
   public void setRawColumn(RawColumn rawColumn)
   {
      this.rawColumn = rawColumn;
   } // end setRawColumn()
   
   /**
    * Build a String of the column class. This is a string version of the contained contents.
    * This is intended to be used for tracing and debugging.
    * 
    * @return String of column contents.
    */
   public String print()
   {
    StringBuffer sb = new StringBuffer();
    sb.append( super.print());
    
    String subTable = null;
    // An unlinked column prints NULL instead of failing, so print can be called at any stage of
    // setup.
    if ( rawColumn != null)
    {
       // The raw column's name is printed, not its code.
       subTable = rawColumn.getColumnName();
       sb.append( nl + nl +
                  "  rawColumn name  : " + 
                  subTable);
    }
    else
    {
       sb.append( nl + nl +
                  "  rawColumn name  : NULL");
    }
    
    return sb.toString();
   } // end print()
}
