package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.cdw.DataProduct;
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

/*
 * This class builds the tmp tables used in aggregation jobs.  It adds the
 * internal time columns (year, quarter, month, week, day, hour) and the
 * shift and vacation period columns, and their values to data rows.
 */
public class TmpTable extends RawTable 
{
	/**
	 * Trace flags are static, so every constructor call resets them for all instances of this
	 * class at once.
	 */
	private static final int dtLevel = 2;
	private static boolean detail = false;
	private static boolean flow = false;
	private static String nl = Enable.NEWLINE;

	/**
	 * Builds the table and reads the current trace level into the shared flags.
	 */
	public TmpTable()
	{
		super();
		detail = DetailTrace.isDetail(dtLevel);
		flow = DetailTrace.isFlow(dtLevel);
	}

	public TmpTable( String schemaName, String tableName )
	{
		super(schemaName, tableName);
		detail = DetailTrace.isDetail(dtLevel);
		flow = DetailTrace.isFlow(dtLevel);
	}

	/*
	 * Add the next value to build TmpTable's fact, which is the year.
	 */
	public void addYearValue( DataRow dataRow, Timestamp aggTime )
			throws KSYException
	{
		if(flow) DetailTrace.entry();
		
		// Each add*Value method appends exactly one value to the row. The column it uses is the
		// one whose index equals the row's current value count.
		List dataColumns = getDataColumns();
		TmpColumn dataColumn;
		DataValue dataValue;
		int newValue;
	
		// Get time_of_event as String and determine offset
		// for new field and get the datacolumn object for near
		// term processing.
		String timeOfEvent = AggTool.getCandleTimestampFromTimestamp(aggTime);

        try {
    		// next column is the year of the aggregation time
    		int tmpOffset = dataRow.getNumValues();
    		if (detail) DetailTrace.detail("QT before add year value, tmpOffset: " + tmpOffset );
    		// The row's current length selects the column, so values must be added in the same
    		// order the columns were added. With three values already in the row, the value pairs
    		// with column index 3. A row already as long as the column list throws
    		// IndexOutOfBoundsException, which the general catch below turns into a KSYException.
    		dataColumn = (TmpColumn) dataColumns.get(tmpOffset);
    		dataValue = new DataValue(dataColumn);
        
    		newValue = AggTool.getYearFromCandleTimestamp(timeOfEvent);
    		dataValue.setIntValue(newValue);
    		
    		dataRow.addDataValue(dataValue);
        }
        catch (KSYException kE) {
            DetailTrace.error("Failed to add year value");
        	throw new KSYException();
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}
	
	/*
	 * Add the next value to build TmpTable's fact, which is the quarter.
	 */
	public void addQuarterValue( DataRow dataRow, Timestamp aggTime )
			throws KSYException
	{
		if(flow) DetailTrace.entry();
		List dataColumns = getDataColumns();
		TmpColumn dataColumn;
				    	
		// Get time_of_event as String and determine offset
		// for new field and get the datacolumn object
		// for near term processing.
    	String timeOfEvent = AggTool.getCandleTimestampFromTimestamp(aggTime);

		try {
			// next column is the quarter of the aggregation time
	        int tmpOffset = dataRow.getNumValues();
	        if (detail) DetailTrace.detail("QT before add quarter value, tmpOffset: " + tmpOffset );
	    	// Same ordering rule as the year value: the quarter column must sit at the row's
	    	// current length.
	    	dataColumn = (TmpColumn) dataColumns.get(tmpOffset);
	    	DataValue dataValue = new DataValue(dataColumn);
	    	
	    	int newValue;
	    	newValue = AggTool.getQuarterFromCandleTimestamp(timeOfEvent);
	    	dataValue.setIntValue(newValue);
	    	
	        dataRow.addDataValue(dataValue);
        }
        catch (KSYException kE) {
            DetailTrace.error("Failed to add quarter value");
        	throw new KSYException();
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}
    
	/*
	 * Add the next value to build TmpTable's fact, which is the month.
	 */
	public void addMonthValue( DataRow dataRow, Timestamp aggTime )
			throws KSYException
	{
		if(flow) DetailTrace.entry();
		List dataColumns = getDataColumns();
		TmpColumn dataColumn;
			    	
		// Get time_of_event as String and determine offset
		// for new field and get the datacolumn object
		// for near term processing.
    	String timeOfEvent = AggTool.getCandleTimestampFromTimestamp(aggTime);

		try {
			// next column is the month of the aggregation time
	        int tmpOffset = dataRow.getNumValues();
	        if (detail) DetailTrace.detail("QT before add month value, tmpOffset: " + tmpOffset );
	        // Same ordering rule: the month column must sit at the row's current length.
	        dataColumn = (TmpColumn) dataColumns.get(tmpOffset);
	    	DataValue dataValue = new DataValue(dataColumn);
	    	
	    	int newValue;
	    	newValue = AggTool.getMonthFromCandleTimestamp(timeOfEvent);
	    	dataValue.setIntValue(newValue);
	    	
	        dataRow.addDataValue(dataValue);
        }
        catch (KSYException kE) {
            DetailTrace.error("Failed to add month value");
        	throw new KSYException();
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}

	/*
	 * Add the next value to build TmpTable's fact, which is the week of
	 * the year.
	 */
	public void addWeekValue( DataRow dataRow, Timestamp aggTime )
			throws KSYException
	{
		if(flow) DetailTrace.entry();
		List dataColumns = getDataColumns();
		TmpColumn dataColumn;
				    	
		// Get time_of_event as String and determine offset
		// for new field and get the datacolumn object
		// for near term processing.
    	String timeOfEvent = AggTool.getCandleTimestampFromTimestamp(aggTime);

		// get the start of week day from the agg product
		HistProduct product = (HistProduct)getDataProduct();
		// The week number depends on the configured start-of-week day. This lookup is outside the
		// try, so a product that is not a HistProduct raises a ClassCastException that the
		// handlers below do not wrap.
		int startOfWeekDay = product.getHistConfig().getAggProduct().getStartOfWeekDay() + 1; // Calendar: Sunday = 1

		try {
			// next column is the week of the aggregation time
	        int tmpOffset = dataRow.getNumValues();
	        if (detail) DetailTrace.detail("QT before add week value, tmpOffset: " + tmpOffset );
	        dataColumn = (TmpColumn) dataColumns.get(tmpOffset);
	    	DataValue dataValue = new DataValue(dataColumn);
	    	
	    	int newValue;
	    	newValue = AggTool.getWeekFromCandleTimestamp(
	    					timeOfEvent, startOfWeekDay);
	    	dataValue.setIntValue(newValue);
	        dataRow.addDataValue(dataValue);
        }
        catch (KSYException kE) {
            DetailTrace.error("Failed to add week value");
        	throw new KSYException();
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}
    
	/*
	 * Add the next value to build TmpTable's fact, which is the day
	 * of the month.
	 */
	public void addDayValue( DataRow dataRow, Timestamp aggTime )
			throws KSYException
	{
		if(flow) DetailTrace.entry();
		List dataColumns = getDataColumns();
		TmpColumn dataColumn;
				    	
		// Get time_of_event as String and determine offset
		// for new field and get the datacolumn object
		// for near term processing.
    	String timeOfEvent = AggTool.getCandleTimestampFromTimestamp(aggTime);

		try {
			// next column is the day of the aggregation time
	        int tmpOffset = dataRow.getNumValues();
	        // Unlike the year through week methods, the day and hour methods write no detail trace
	        // of the offset.
	        dataColumn = (TmpColumn) dataColumns.get(tmpOffset);
	    	DataValue dataValue = new DataValue(dataColumn);
	    	
	    	int newValue;
	    	newValue = AggTool.getDayFromCandleTimestamp(timeOfEvent);
	    	dataValue.setIntValue(newValue);
	        dataRow.addDataValue(dataValue);
        }
        catch (KSYException kE) {
            DetailTrace.error("Failed to add day value");
        	throw new KSYException();
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}
	
	/*
	 * Add the next value to build TmpTable's fact, which is the hour
	 * of the day.
	 */
	public void addHourValue( DataRow dataRow, Timestamp aggTime )
			throws KSYException
	{
		if(flow) DetailTrace.entry();
		List dataColumns = getDataColumns();
		TmpColumn dataColumn;
				    	
		// Get time_of_event as String and determine offset
		// for new field and get the datacolumn object
		// for near term processing.
    	String timeOfEvent = AggTool.getCandleTimestampFromTimestamp(aggTime);

		try {
			// next column is the hour of the aggregation time
	        int tmpOffset = dataRow.getNumValues();
	        dataColumn = (TmpColumn) dataColumns.get(tmpOffset);
	    	DataValue dataValue = new DataValue(dataColumn);
	    	
	    	int newValue;
	    	newValue = AggTool.getHourFromCandleTimestamp(timeOfEvent);
	    	dataValue.setIntValue(newValue);
	        dataRow.addDataValue(dataValue);
        }
        catch (KSYException kE) {
            DetailTrace.error("Failed to add hour value");
        	throw new KSYException();
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}

	/*
	 * This method adds shiftPeriod value to the row. 
	 */
	public void addShiftPeriodValue( DataRow dataRow, int shiftPeriod )
			throws KSYException
	{
		if(flow) DetailTrace.entry();
		List dataColumns = getDataColumns();
		TmpColumn dataColumn;
	
		try {
			int tmpOffset = dataRow.getNumValues();
			// The shift period column must be next in line, because this method uses the same
			// length-based column lookup.
			dataColumn = (TmpColumn) dataColumns.get(tmpOffset);
			DataValue dataValue = new DataValue(dataColumn);
			dataValue.setIntValue(shiftPeriod);
    		dataRow.addDataValue(dataValue);
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}
    
	/*
	 * This method adds vacationPeriod value to the row. 
	 */
	public void addVacationPeriodValue( DataRow dataRow, int vacationPeriod )
			throws KSYException
	{
		if(flow) DetailTrace.entry();
		List dataColumns = getDataColumns();
		TmpColumn dataColumn;
    
		try {
			int tmpOffset = dataRow.getNumValues();
			// The vacation period column must be next in line, because this method uses the same
			// length-based column lookup.
			dataColumn = (TmpColumn) dataColumns.get(tmpOffset);
			DataValue dataValue = new DataValue(dataColumn);
			dataValue.setIntValue(vacationPeriod);
    		dataRow.addDataValue(dataValue);
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}

	/*
	 * Add column to build TmpTable's fact, which is the year.
	 */
	public void addYearColumn() throws KSYException
	{
		if(flow) DetailTrace.entry();
		
        try {
    		DataType dataType = new DataType("int");
    		TmpColumn dataColumn = new TmpColumn( this, "%YEAR", "%YEAR",
    				dataType, 4, 0, 0 );
    		
    		dataColumn.setAggregationType("identifying");
    		dataColumn.setColumnType("INTERNAL");

	        addDataColumn(dataColumn);

	        // The tmp order is read after addDataColumn, so it counts the new column. If that call
	        // appends to the list, the order is the column's 1-based position, e.g. 4 when three
	        // columns were already present.
	        dataColumn.setTmpOrder(getDataColumns().size());
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}
	
	/*
	 * Add column to build TmpTable's fact, which is the quarter.
	 */
	public void addQuarterColumn() throws KSYException
	{
		if(flow) DetailTrace.entry();
		
        try {
    		DataType dataType = new DataType("int");
    		TmpColumn dataColumn = new TmpColumn( this, "%QUARTER", "%QUARTER",
    				dataType, 4, 0, 0 );
    		
    		dataColumn.setAggregationType("identifying");
    		dataColumn.setColumnType("INTERNAL");

	        addDataColumn(dataColumn);

	        dataColumn.setTmpOrder(getDataColumns().size());
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}
    
	/*
	 * Add column to build TmpTable's fact, which is month.
	 */
	public void addMonthColumn() throws KSYException
	{
		if(flow) DetailTrace.entry();
		
        try {
    		DataType dataType = new DataType("int");
    		TmpColumn dataColumn = new TmpColumn( this, "%MONTH", "%MONTH",
    				dataType, 4, 0, 0 );
    		
    		dataColumn.setAggregationType("identifying");
    		dataColumn.setColumnType("INTERNAL");

	        addDataColumn(dataColumn);

	        dataColumn.setTmpOrder(getDataColumns().size());
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}

	/*
	 * Add column to build TmpTable's fact, which is the week of the
	 * year.
	 */
	public void addWeekColumn() throws KSYException
	{
		if(flow) DetailTrace.entry();
		
        try {
    		DataType dataType = new DataType("int");
    		TmpColumn dataColumn = new TmpColumn( this, "%WEEK", "%WEEK",
    				dataType, 4, 0, 0 );
    		
    		dataColumn.setAggregationType("identifying");
    		dataColumn.setColumnType("INTERNAL");

	        addDataColumn(dataColumn);

	        dataColumn.setTmpOrder(getDataColumns().size());
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}
    
	/*
	 * Add column to build TmpTable's fact, which is the day
	 * of the month.
	 */
	public void addDayColumn() throws KSYException
	{
		if(flow) DetailTrace.entry();
		
        try {
    		DataType dataType = new DataType("int");
    		TmpColumn dataColumn = new TmpColumn( this, "%DAY", "%DAY",
    				dataType, 4, 0, 0 );
    		
    		dataColumn.setAggregationType("identifying");
    		dataColumn.setColumnType("INTERNAL");

	        addDataColumn(dataColumn);

	        dataColumn.setTmpOrder(getDataColumns().size());
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}
	
	/*
	 * Add column to build TmpTable's fact, which is the hour
	 * of the day.
	 */
	public void addHourColumn() throws KSYException
	{
		if(flow) DetailTrace.entry();
		
        try {
    		DataType dataType = new DataType("int");
    		TmpColumn dataColumn = new TmpColumn( this, "%HOUR", "%HOUR",
    				dataType, 4, 0, 0 );
    		
    		dataColumn.setAggregationType("identifying");
    		dataColumn.setColumnType("INTERNAL");

	        addDataColumn(dataColumn);

	        dataColumn.setTmpOrder(getDataColumns().size());
        }
        catch (Exception e) {
            DetailTrace.firstError(e);
        	throw new KSYException();
        }

		if(flow) DetailTrace.exit();
	}

	/* 
	 * Add shiftPeriod column to build TmpTable's fact <shiftPeriod> column. 
	 */
	public void addShiftPeriodColumn(int selectListOrder) throws KSYException {
		if(flow) DetailTrace.entry();
		
		try {
	   		DataType dataType = new DataType("int");
	   		TmpColumn dataColumn = new TmpColumn( this, "SHIFTPERIOD", "SHIFTPERIOD",
	   				dataType, 4, 0, 0 );
	   		
	   		dataColumn.setAggregationType("identifying");
	   		dataColumn.setColumnType("SHIFTPERIOD");
	   		// The vacation period column uses order 5, so these two numbers must stay distinct.
	   		dataColumn.setColumnOrder(4);
	   		dataColumn.setSelectListOrder(selectListOrder);
			addDataColumn(dataColumn);
		
	        dataColumn.setTmpOrder(getDataColumns().size());
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		
		if(flow) DetailTrace.exit();
	}

	/* 
	 * Add vacationPeriod column to build TmpTable's fact <vacationPeriod> column. 
	 */
	public void addVacationPeriodColumn(int selectListOrder) throws KSYException {
		if(flow) DetailTrace.entry();
		
		try {
	   		DataType dataType = new DataType("int");
	   		TmpColumn dataColumn = new TmpColumn( this, "VACATIONPERIOD", "VACATIONPERIOD",
	   				dataType, 4, 0, 0 );
	   		
	   		dataColumn.setAggregationType("identifying");
	   		dataColumn.setColumnType("VACATIONPERIOD");
	   		dataColumn.setColumnOrder(5);
	   		dataColumn.setSelectListOrder(selectListOrder);
			addDataColumn(dataColumn);
		
	        dataColumn.setTmpOrder(getDataColumns().size());
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		
		if(flow) DetailTrace.exit();
	}

    /**
     * Returns a multi-line description of the table, followed by one entry per column in list
     * order.
     */
    public String print () {
        StringBuffer buff = new StringBuffer();
        
        buff.append (nl + "  table code   : " +  this.getTableCode ());
        buff.append (nl + "  table name   : " +  this.getTableName ());
        buff.append (nl + "  table schema : " +  this.getSchemaName ());
        buff.append (nl + "  tmzDiffOrder : " +  this.getTmzDiffOrder ());
        buff.append (nl + "  aggTimeOrder : " +  this.getAggTimeOrder ());

        DataProduct dp = this.getDataProduct();
        if ( dp != null ) {
            buff.append (nl + "  dataProduct    : " +  dp.getProductCode().toUpperCase());
        }
        else {
            buff.append (nl + "  dataProduct    : NULL");
        }

        List dataCols = this.getDataColumns ();

        // A null column list prints as NULL rather than failing.
        if ( dataCols != null ) {
            buff.append (nl + nl + "  tmpColumns    : ");
            for ( int i = 0; i < dataCols.size(); i++ ) {
                TmpColumn tc = (TmpColumn) dataCols.get (i);
                buff.append (nl + nl + "  tmpColumn entry : " + i + nl );
                buff.append ( tc.print() );
            }
        }
        else {
            buff.append (nl + "  tmpColumns   : NULL");
        }

        return buff.toString();
    }
}
