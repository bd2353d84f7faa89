package com.syrerio.twh.ksy.agg;

/**
 * Column aggregation object. Defines the aggregation function and column to use in the 
 * aggregation calculations.
 */
public class ColumnAggregation 
{
   
   /**
    * Column aggregation function type.
    */
   private String aggregationFunction;
   /**
    * The name of the original column to aggregate as specified in the agent sql select list.
    */
   private String aggregationColumnName;
   /**
    * Short code of the aggregated column. It is set only through setAggregationColumnCode, so it
    * is null until a caller sets it.
    */
   private String aggregationColumnCode;
   
   /**
    * The column order, the order of the column within the temporary aggregation table.
    */
   private int columnOrder;
   
   /**
    * The sql select list order, the actual order specified in the agent sql select list.
    */
   private int selectListOrder;
   
   /**
    * Aggregation column information object.
    */
   private AggColumn aggColumn;
   
   /**
    * Function type for the column function, i.e. max, min, avg, count, distinct, etc.
    */
   private int functionType;
   
   /**
    * Contructor for a setting up a column aggregation object.
    * 
    * @param aggregationFunction The column function type. Example is 'sum()'.
    * @param aggregationColumnName The original column name that is represented.
    */
   public ColumnAggregation( String aggregationFunction,
                             String aggregationColumnName)

   {
     // Only the function and column name are set here. Both orders and the function type start at
     // 0, and the aggregation column starts as null, until their setters run.
     this.aggregationFunction = aggregationFunction;
     this.aggregationColumnName = aggregationColumnName;
     
   } // end constructor
   
   /**
    * Retrieve information pertaining to the aggregation function for this column aggregation.
    * 
    * @return The function name for this column.
    */
   public String getAggregationFunction()
   {
      return aggregationFunction;
   } // end getAggregationFunction()
   
   /**
    * Retrieve the column aggregation name associated with the column aggregation.
    * 
    * @return The name of the column aggregation.
    * 
    */
   public String getAggregationColumnName()
   {
      return aggregationColumnName;
   } // end getAggregationColumnName()
   
   /**
    * Set the column order for the column. This is the order of the column in the temporary
    * aggregation tables(not the original raw table).
    * 
    * @param columnOrder The column order.
    */
   public void setColumnOrder( int columnOrder)
   {
      // DataCalculator.initialize overwrites this with the column order of the linked aggregation
      // column, so any value set earlier does not survive initialization.
      this.columnOrder = columnOrder;
   } // end setColumnOrder()
   
   /**
    * Get the column order. This is the order the column appears in the temporary
    * table(not the order in the original raw table)
    * 
    * @return The order of the column in the temporary table.
    */
   public int getColumnOrder()
   {
      return columnOrder;
   } // end getColumnOrder()
   
   /**
    * Set the select list order, that is the order of the column within the original
    * sql select list.
    * 
    * @param selectListOrder The select list order.
    */
   public void setSelectListOrder( int selectListOrder)
   {
      // Also overwritten in DataCalculator.initialize, using the select list order of the linked
      // aggregation column.
      this.selectListOrder = selectListOrder;
   } // end setSelectListOrder()
   
   /**
    * Get the select list order, that is the order of the column within the original
    * sql select list.
    * 
    * @return The order of the column in the original sql select list.
    */
   public int getSelectListOrder()
   {
      return selectListOrder;
   } // end getSelectListOrder()
   
   /**
    * Retrieve the numeric function type for the column aggregation.
    * 
    * @return The numeric function type for the aggregation column.
    */
   public int getFunctionType()
   {
      // Stays 0 until setFunctionType is called, so 0 cannot be read as proof that a function was
      // configured.
      return functionType;
   } // end getFunctionType()
   
   /**
    * Set the numeric column function type.
    * 
    * @param functionType The column function type.
    */
   public void setFunctionType( int functionType)
   {
      this.functionType = functionType;
   } // end setFunctionType()
   
   /**
    * Get the aggregation column associated with this aggregation. This column object
    * contains the information about the aggregation and raw table.
    * 
    * @return The aggregation column associated with the aggregation column.
    */
   public AggColumn getAggColumn()
   {
      // DataCalculator.initialize reads the orders from this column without a null check, so it
      // must be set before initialization.
      return aggColumn;
   } // end getAggColumn()
   
   /**
    * Set the aggregation column associated with this aggregation. This column object
    * contains the information about the aggregation and raw table. 
    * 
    * @param aggColumn The aggregation table column.
    */
   public void setAggColumn( AggColumn aggColumn)
   {
      this.aggColumn = aggColumn;
   } // end setAggColumn()
   
   public String getAggregationColumnCode()
   {
      // Null unless setAggregationColumnCode has been called; the constructor does not set it.
      return aggregationColumnCode;
   }
   
   public void setAggregationColumnCode(String aggregationColumnCode)
   {
      this.aggregationColumnCode = aggregationColumnCode;
   }
   
   
   /**
    * For diagnostics only.
    * 
    * @return Printable text.
    */
   public String print()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("\n" + 
                "  aggregationFunction     : " + 
                aggregationFunction);  
      sb.append("\n" + 
                "  aggregationColumnName   : " + 
                aggregationColumnName); 
      sb.append("\n" + 
                "  columnOrder             : " + 
                columnOrder);
      sb.append("\n" + 
                "  selectListOrder         : " + 
                selectListOrder); 
      sb.append("\n" + 
                "  functionType            : " + 
                functionType);  
      
      // The aggregation column may still be unset, so print shows NULL rather than failing.
      if (aggColumn != null)
      {
        sb.append(  "\n\n" +
                    "  aggColumn name  : " +
                    aggColumn.getColumnName());  
   }
   else
   {
        sb.append(  "\n\n" +
                    "  aggColumn name  : " +
                    "NULL");
     } // end no table
     
     return sb.toString();
     
   } // end print()
   
} // end class ColumnAggregation
