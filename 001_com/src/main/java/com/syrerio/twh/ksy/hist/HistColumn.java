/*
 * Describes one column of a hist table and builds the matching raw column on that table's raw
 * table. Callers fill in the column's settings first: the hidden flag, the warehouse key,
 * aggregation names, samples targets and the agg-time flag. setupRawColumn does nothing for hidden
 * columns. For any other column it gets a name from setupRawColumnName, creates a RawColumn, marks
 * it identifying or gives it column aggregations, links the two columns to each other and adds the
 * raw column to the raw table. setupRawColumnName keeps the hist column name unless it is longer
 * than the warehouse database allows; in that case it uses the column code and records the mapping
 * in an id table within one transaction.
 */
package com.syrerio.twh.ksy.hist;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.agg.AggProduct;
import com.syrerio.twh.ksy.agg.ColumnAggregation;
import com.syrerio.twh.ksy.agg.RawColumn;
import com.syrerio.twh.ksy.agg.RawTable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;
import com.syrerio.twh.ksy.db.WHConnection;
import com.syrerio.twh.ksy.db.WHPreparedStatement;
import com.syrerio.twh.ksy.db.WHResultSet;

import java.util.ArrayList;
import java.util.List;

public class HistColumn extends DataColumn {
	
	// trace settings
	private static final int dtLevel = 5;
	/**
	 * Static flags, overwritten from DetailTrace at level 5 by every constructor call.
	 */
	private static boolean detail = false;
	private static boolean flow   = false;
	private static String nl = Enable.NEWLINE;

	private String samplesColumnName;
	private boolean samplesAll;
	/**
	 * Stays null until addSamplesTarget or setSamplesTargets gives it a list; print() treats null
	 * as no entries.
	 */
	private List samplesTargets;
	/**
	 * Aggregation names in the order added; null means none were given, and setupRawColumn then
	 * uses the default aggregation.
	 */
	private List aggregations;
	private boolean hidden;
	/**
	 * An int field starts at 0, which passes the > -1 test in setupRawColumn. A column is
	 * therefore treated as identifying unless this is set to a negative value.
	 */
	private int warehouseKey;
	private RawColumn rawColumn;
	
	private boolean aggTime;

	public HistColumn(HistTable t,
                      String cname,
                      String ccode,
                      DataType type,
                      int column_length,
                      int column_precision,
                      int column_scale)
	{
		super(t, cname, ccode, type, column_length, column_precision, column_scale);
		detail = DetailTrace.isDetail(dtLevel);
		flow = DetailTrace.isFlow(dtLevel);
	} // Constructor
	
	// ---------------------------------------------------------------
	// set hidden flag
	public void setHidden(boolean b){
		this.hidden = b;
	}
	// ---------------------------------------------------------------
	// get hidden flag
	public boolean getHidden(){
		return this.hidden;
	}

	
	// ---------------------------------------------------------------
	// set warehouse key
	public void setWarehouseKey(int i){
		this.warehouseKey = i;
	}
	// ---------------------------------------------------------------
	// get warehouse key
	public int getWarehouseKey(){
		return this.warehouseKey;
	}
	
	// ---------------------------------------------------------------
	// get aggregation list
	public List getAggregations(){
		return this.aggregations;
	}
	
	// ---------------------------------------------------------------
	// add aggregation to the list
	public void addAggregation(String aggregation){
		// Created on first add, so getAggregations returns null until then.
		if (aggregations == null){
		    aggregations = new ArrayList();
		}
		aggregations.add(aggregation);
	}
	
	// ---------------------------------------------------------------
	// get samples targets list
	public List getSamplesTargets(){
		return this.samplesTargets;
	}
	
	// ---------------------------------------------------------------
	// set samples targets list
	public void setSamplesTargets(List samplesTargets){
		// Keeps the caller's list itself, so later addSamplesTarget calls append to that same
		// list.
		this.samplesTargets = samplesTargets;
	}
	
	// ---------------------------------------------------------------
	// get samples all flag
	public boolean isSamplesAll(){
		return this.samplesAll;
	}
	
	// ---------------------------------------------------------------
	// set samples all flag
	public void setSamplesAll(boolean b){
		this.samplesAll = b;
	}
	
	// ---------------------------------------------------------------
	// add samples target to the list
	public void addSamplesTarget(String samplesTarget){
		// Created lazily, as for the aggregation list.
		if (samplesTargets == null){
			samplesTargets = new ArrayList();
		}
		samplesTargets.add(samplesTarget);
	}
	
	// ---------------------------------------------------------------
	// set the samples column name
	public void setSamplesColumnName(String s){
		this.samplesColumnName = s;
	}
	
	// ---------------------------------------------------------------
	// get the samples column name
	public String getSamplesColumnName(){
		return this.samplesColumnName;
	}
	
	// ---------------------------------------------------------------
	// getRawColumn()
	// ---------------------------------------------------------------
	public RawColumn getRawColumn(){
		return rawColumn;
	}
	
	// ---------------------------------------------------------------
	// setRawColumn()
	// ---------------------------------------------------------------
	public void setRawColumn(RawColumn rc){
		this.rawColumn = rc;
	}
	
	// ---------------------------------------------------------------
	// boolean isAggTime()
	// ---------------------------------------------------------------
	public boolean isAggTime(){
		return aggTime;
	}
	
	// ---------------------------------------------------------------
	// setAggTime()
	// ---------------------------------------------------------------
	public void setAggTime(boolean b){
		this.aggTime = b;
	}
	
	
	// ==============================================================
	// setupRawColumnName
	// ==============================================================
	public String setupRawColumnName()
	throws KSYException
	{
		if (flow){ DetailTrace.entry(); }
		String rawColumnName = null;
		WHConnection warehouseConnection = null;
		WHPreparedStatement pstmt1 = null;
		WHPreparedStatement pstmt2 = null;
		WHPreparedStatement pstmt3 = null;
		// Set while a delete of the id table waits for its insert's commit.
		boolean inTransaction = false;
		
		// On any failure, a delete that is not yet committed is rolled back and auto-commit is
		// switched back on before a new KSYException is thrown.
		// Errors from the wrapper calls are already traced, so only a summary line is added.
		try {
			// The casts require a HistTable whose product is a HistProduct; a ClassCastException
			// is caught by the generic catch and rethrown as KSYException.
			HistTable histTable = (HistTable) getDataTable();
			RawTable rawTable = histTable.getRawTable();
			
			String tableCode = rawTable.getTableCode();
			String objectName = rawTable.getObjectName();
			
			HistConfig histConfig = ((HistProduct)histTable.getDataProduct()).getHistConfig();
			AggProduct aggProduct = histConfig.getAggProduct();
			warehouseConnection = aggProduct.getWarehouseConnection();
			
			// get max column name length for target warehouse database
			int maxColLenForDB = warehouseConnection.getMaxColumnNameLength();
			if (detail){ DetailTrace.detail("RACN0010 max column len for db : " + maxColLenForDB); }
			
			String tableName = rawTable.getTableName();
			String hcn = getColumnName();
			int columnNameLen = hcn.length();
			if (detail){ DetailTrace.detail("RACN0030 column len : " + columnNameLen); }
			
			String shortColumnName = "";
			
			// The hist column name is the default result; it is replaced below only when it is too
			// long.
			rawColumnName = "" + hcn;
			String rawColumnNameShort = "" + hcn;
			tableName = getDataTable().getTableName();
			
			// verify the input hcn length and decide if we need to 
			// abbreviate or take the hcn
			boolean shorten = false;
			// For example, with a limit of 30, a 35-character name switches to the column code,
			// while a name of exactly 30 characters is kept.
			if (columnNameLen > maxColLenForDB){
				rawColumnName = this.getColumnCode();
				shorten = true;
			}
			
			if (detail){ DetailTrace.detail("RACN0070 shorten : " + shorten); }
			if (detail){ DetailTrace.detail("RACN0090 rawColumnName : " + rawColumnName); }
			if (detail){ DetailTrace.detail("RACN0110 rawAttrName : " + rawColumnNameShort); }
			
			
			// Only a shortened name is recorded in the id table; an unshortened name returns
			// without touching the database.
			if (shorten){
				String rectype = "COL";
				
				// rectype 3 chars; objectName and attrname padded to 140 chars
				pstmt1 = warehouseConnection.prepareStatement(aggProduct.getIdSelect2());
				pstmt1.setString("rectype", 1, rectype, AggProduct.ID_RECTYPE_LENGTH);
				pstmt1.setString("objectName", 2, AggTool.pad(objectName, AggProduct.ID_OBJECTNAME_LENGTH, " "), AggProduct.ID_OBJECTNAME_LENGTH);
				pstmt1.setString("attrname", 3, AggTool.pad(rawColumnNameShort, AggProduct.ID_ATTRNAME_LENGTH, " "), AggProduct.ID_ATTRNAME_LENGTH);
				
				// If several rows match, the loop keeps the last shortColumnName. The count and
				// the name are used only in the trace lines that follow.
				WHResultSet rs1 = pstmt1.executeQuery();
				int count = 0;
				while (rs1.next()){
					count++;
					shortColumnName = rs1.getString("shortColumnName", 1);
				}
				pstmt1.close();
				pstmt1 = null;
				if (detail){ DetailTrace.detail("RACN8100 # selected : (" + count + ")"); }
				if (detail){ DetailTrace.detail("RACN8110 shortColumnName : (" + shortColumnName + ")"); }
				
				// replace any existing entry: delete it, then insert
				warehouseConnection.setAutoCommit(false);
				inTransaction = true;

				// rectype 3 chars; objectName and attrname padded to 140 chars
				pstmt2 = warehouseConnection.prepareStatement(aggProduct.getIdDelete2());
				pstmt2.setString("rectype", 1, rectype, AggProduct.ID_RECTYPE_LENGTH);
				pstmt2.setString("objectName", 2, AggTool.pad(objectName, AggProduct.ID_OBJECTNAME_LENGTH, " "), AggProduct.ID_OBJECTNAME_LENGTH);
				pstmt2.setString("attrname", 3, AggTool.pad(rawColumnNameShort, AggProduct.ID_ATTRNAME_LENGTH, " "), AggProduct.ID_ATTRNAME_LENGTH);
				// Deletes any earlier entry for the same rectype, object and attribute, so the
				// insert below leaves exactly one row for that key.
				long count2 = pstmt2.executeUpdate();
				pstmt2.close();
				pstmt2 = null;
				if (detail){ DetailTrace.detail("RACN8130 # deleted : (" + count2 + ")"); }

				// The insert passes objectName and the attribute name unpadded, with the length
				// constants as arguments, unlike the padded values used by the select and the
				// delete.
				pstmt3 = warehouseConnection.prepareStatement(aggProduct.getIdInsert1());
				pstmt3.setString("rectype", 1, rectype, AggProduct.ID_RECTYPE_LENGTH);
				pstmt3.setString("tablename", 2, tableCode, AggProduct.ID_TABLENAME_LENGTH);
				pstmt3.setString("objectname", 3, objectName, AggProduct.ID_OBJECTNAME_LENGTH);
				pstmt3.setString("columnname", 4, rawColumnName, AggProduct.ID_COLUMNNAME_LENGTH);
				pstmt3.setString("attrname", 5, rawColumnNameShort, AggProduct.ID_ATTRNAME_LENGTH);
				pstmt3.executeUpdate();
				pstmt3.close();
				pstmt3 = null;
				if (detail){ DetailTrace.detail("RACN8140 # inserted : (" + count + ")"); }
				
				//commit
				warehouseConnection.commit();
				warehouseConnection.setAutoCommit(true);
				inTransaction = false;
			}
			
		}
		catch (KSYException e){ if (warehouseConnection != null){ if (inTransaction){ warehouseConnection.rollback(); } warehouseConnection.setAutoCommit(true); } DetailTrace.error("Failed to setup raw column name"); throw new KSYException(); }
	    catch (Exception e){ if (warehouseConnection != null){ if (inTransaction){ warehouseConnection.rollback(); } warehouseConnection.setAutoCommit(true); } DetailTrace.firstError(e); throw new KSYException(); }
	    finally { AggTool.closeQuietly(pstmt1); AggTool.closeQuietly(pstmt2); AggTool.closeQuietly(pstmt3); }
	    
	    if (flow){ DetailTrace.exit(); }
		// Returns either the hist column name or, when that was too long, the column code.
		return rawColumnName;
	} // setupRawColumnName()
	
	
	// ==============================================================
	// setupRawColumn
	// ==============================================================
	public void setupRawColumn()
	throws KSYException
	{
		if (flow){ DetailTrace.entry(); }
		
		try {
			
			// Uses the same HistTable and HistProduct casts as setupRawColumnName.
			HistTable histTable = (HistTable) getDataTable();
			RawTable rawTable = histTable.getRawTable();
			RawColumn rawColumn = null;
			
			// get histVersion
			HistConfig histConfig = ((HistProduct)histTable.getDataProduct()).getHistConfig();
			AggProduct aggProduct = histConfig.getAggProduct();
			String histVersion = histConfig.getHistVersion();
			if (detail){ DetailTrace.detail("SRCL0010 histVersion : " + histVersion); }
			
			// get hist column name data
			String columnName = getColumnName();
			String columnCode = getColumnCode();
			DataType dataType = getDataType();
			int dataLength = getDataLength();
			int dataPrecision = getDataPrecision();
			int dataScale = getDataScale();
			boolean hidden = getHidden();
			if (detail){ DetailTrace.detail("SRCL0020 columnName:" + columnName); }
			if (detail){ DetailTrace.detail("SRCL0030 columnCode:" + columnCode); }
			if (detail){ DetailTrace.detail("SRCL0040 hidden:" + hidden); }
			
			// instantiate if not hidden column
	        if (hidden == false) {
	        
	        	// This call may write the name mapping to the id table before the raw column
	        	// exists.
	        	String rawColumnName = setupRawColumnName();
	        	rawColumn = new RawColumn(rawTable, columnCode, rawColumnName, dataType, dataLength, dataPrecision, dataScale);
	    	    
	        	String histColumnType = "REGULAR";
	    	    rawColumn.setColumnType(histColumnType);
	
	            String presCategory = "";
	            String presValue = "";
	            String presType = "";
	            
	            if (detail){ DetailTrace.detail("SRCL0200 warehouseKey : " + warehouseKey); }
    	            
	            // ORIGINNODE column in history data is an identifying attribute,
	            // although the warehouseKey might not have been set to indicate it
	            if (columnCode.equals("ORIGINNODE")){
	            	rawColumn.setAggregationType("identifying");
	            } else {
	            	// a warehouse key makes the column identifying
	            	if (warehouseKey > -1){
	            		rawColumn.setAggregationType("identifying");
	            	} else {
		                //initialize
	                	List aggList;
		                String aggType;
		                
	                	// if no aggregations, then take "default"
	                	if (aggregations != null){
	                		// The aggregation type is set again on each pass; it ends up
	                		// "useFunctions" whenever the list has at least one entry.
	                		for (int i = 0; i < aggregations.size(); i++){
	                			String aggregationName = (String) aggregations.get(i);
	                			
	                			// set up aggregation to be applied on this column
			    	            rawColumn.setAggregationType("useFunctions");
			    	            
			    	            // get the aggregation column code and type
			    	            aggList = rawColumn.setupAggColumnInfo(aggregationName);
	        		            // setupAggColumnInfo returns the aggregation column code at index
	        		            // 0 and the aggregation type at index 1.
	        		            String aggColumnCode = (String) aggList.get(0);
	        		            aggType = (String) aggList.get(1);
	        		            ColumnAggregation ca = new ColumnAggregation(aggregationName, aggType);
	        		            ca.setAggregationColumnCode(aggColumnCode);
	        		            rawColumn.addColumnAggregation(ca);
	        		            
	                		}
	                	} else {
			                // The column info is looked up under the name "default", but the
			                // aggregation is added under the name "latest".
			                rawColumn.setAggregationType("useFunctions");
			                String aggName = "default";
			                aggList = rawColumn.setupAggColumnInfo(aggName);
			                String aggColumnCode = (String) aggList.get(0);
			                aggType = (String) aggList.get(1);
			                ColumnAggregation ca = new ColumnAggregation("latest", aggType);
			                ca.setAggregationColumnCode(aggColumnCode);
			                rawColumn.addColumnAggregation(ca);
	                	}
	                	// Runs once after all aggregations are added, in both branches;
	                	// identifying columns skip it.
	                	rawColumn.createSortedColumnAggregations();
	            	}
	            } // else if ORIGINNODE column in history table

				// set column definition after agg info by aggregation configuration            
	            setRawColumn(rawColumn);
			    // Links the raw column back to this hist column, after setRawColumn has linked
			    // this column to it.
			    rawColumn.setHistColumn(this);
	            if (detail){ DetailTrace.detail("SRCL0220 rawColumn created:" + rawColumn.print()); }
	            
	            // The column is added only after all aggregation setup is done, so the raw table
	            // gets a finished definition.
	            rawTable.addDataColumn(rawColumn);
	            if (detail){ DetailTrace.detail("SRCL0220 rawColumn added to rawTable=" + rawTable.getTableName()); }
            	
	        } // not hidden column
	        
		} // try
		catch (KSYException e){ DetailTrace.error("Failed to setup raw column"); throw new KSYException(); }
	    catch (Exception e){ DetailTrace.firstError(e); throw new KSYException(); }
	    
	    if (flow){ DetailTrace.exit(); }
	    
	} // setupRawColumn()
	
	
	// ---------------------------------------------------------------
	// print()
	// ---------------------------------------------------------------
	public String print(){
		// Adds this class's fields after the DataColumn output and lists each aggregation and
		// samples target with its index, or NULL when the list was never created.
		StringBuffer sb = new StringBuffer();
		
		sb.append(super.print()); //DataColumn
		sb.append("\n  hidden              : " + hidden);
		sb.append("\n  samples column name : " + samplesColumnName);
		sb.append("\n  warehouse key       : " + warehouseKey);
		sb.append("\n  aggTime             : " + aggTime);
		
		List list = getAggregations();
		if (list != null){
			sb.append("\n\n  aggregations    : ");
			for (int i = 0; i < list.size(); i++){
				String entry = (String) list.get(i);
				sb.append("\n\n  aggregation entry : " + i + " \n"); 
				sb.append("\n  " + entry);
			}
		} else {
			sb.append("\n  aggregations   : NULL");
		}
		
		
		list = getSamplesTargets();
		if (list != null){
			sb.append("\n\n  sampleTargets    : ");
			for (int i = 0; i < list.size(); i++){
				String entry = (String) list.get(i);
				sb.append("\n\n  samplesTargets entry : " + i + " \n"); 
				sb.append("\n  " + entry);
			}
		} else {
			sb.append("\n  samplesTargets   : NULL");
		}
		
		sb.append("\n");
		
		return sb.toString();
	} // print()
	// ---------------------------------------------------------------
	
} // HistColumn
