/*
 * Describes one source column of a raw table: its aggregation settings, its SQL type and the names
 * used for the aggregated columns built from it. getDataTypeClause turns the column's type into a
 * type clause using the data type names supplied by the warehouse connection. setupAggColumnInfo
 * adds a function prefix to build the aggregated column's code and name; when the prefixed name is
 * too long, it uses the column code instead and records the short name in the id table once for
 * each table aggregation. createSortedColumnAggregations tags each ColumnAggregation with a
 * function-group number and sorts the list by it. Static trace flags are refreshed by each
 * constructor call and then gate the entry, exit and detail tracing.
 */
package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;
import com.syrerio.twh.ksy.db.WHConnection;
import com.syrerio.twh.ksy.db.WHPreparedStatement;
import com.syrerio.twh.ksy.db.WHResultSet;
import com.syrerio.twh.ksy.hist.HistColumn;
import com.syrerio.twh.ksy.hist.HistProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Most fields are plain properties that other classes set through the accessors; this class only
 * reads aggregationType and the order fields in print, and links the related RawColumn,
 * HistColumn, AggColumn and TmpColumn objects without using them beyond print.
 */
public class RawColumn extends DataColumn {
	private int columnOrder;
	/**
	 * A raw List of ColumnAggregation that stays null until addColumnAggregation or
	 * setColumnAggregations runs; createSortedColumnAggregations reorders it in place and fails
	 * with a KSYException if it is still null.
	 */
	private List columnAggregations;

	private String aggregationType;
	private int aggregationOrder;
	private int groupType;
	private int updateParamOrder;
	private int selectParamOrder;
	private int selectListOrder;

	private HistColumn histColumn;
	private RawColumn sumSamplesColumn;
	private RawColumn samplesColumn;
	private RawColumn latestColumn;
	private RawColumn sumColumn;
	private AggColumn aggColumn;

	private int tmpOrder;
	private TmpColumn tmpColumn;
	private int aggTimeSort;

	private final static int dtLevel = 3;
	/**
	 * These flags are static, so every new RawColumn overwrites them for all instances with the
	 * current DetailTrace state at level 3.
	 */
	private static boolean detail = false;
	private static boolean flow = false;
	private static String nl = Enable.NEWLINE;

	public RawColumn(RawTable parent, String name, String code, DataType type,
			int length, int scale, int precision) {
		super(parent, name, code, type, length, scale, precision);
		detail = DetailTrace.isDetail(dtLevel);
		flow = DetailTrace.isFlow(dtLevel);
	}

	public void setColumnOrder(int columnOrder) {
		this.columnOrder = columnOrder;
	}
	public int getColumnOrder() {
		return columnOrder;
	}
	public void setAggregationType(String aggregationType) {
		this.aggregationType = aggregationType;
	}
	public String getAggregationType() {
		return aggregationType;
	}
	public void setAggregationOrder(int aggregationOrder) {
		this.aggregationOrder = aggregationOrder;
	}
	public int getAggregationOrder() {
		return aggregationOrder;
	}
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
	public int getGroupType() {
		return groupType;
	}
	public void setUpdateParamOrder(int updateParamOrder) {
		this.updateParamOrder = updateParamOrder;
	}
	public int getUpdateParamOrder() {
		return updateParamOrder;
	}
	public void setSamplesColumn(RawColumn samplesColumn) {
		this.samplesColumn = samplesColumn;
	}
	public RawColumn getSamplesColumn() {
		return samplesColumn;
	}
	public void setHistColumn(HistColumn histColumn) {
		this.histColumn = histColumn;
	}
	public HistColumn getHistColumn() {
		return histColumn;
	}
	public int getSelectParamOrder() {
		return selectParamOrder;
	}
	public void setSelectParamOrder(int selectParamOrder) {
		this.selectParamOrder = selectParamOrder;
	}
	public int getSelectListOrder() {
		return selectListOrder;
	}
	public void setSelectListOrder(int selectListOrder) {
		this.selectListOrder = selectListOrder;
	}
	public RawColumn getLatestColumn() {
		return latestColumn;
	}
	public void setLatestColumn(RawColumn latestColumn) {
		this.latestColumn = latestColumn;
	}
	/**
	 * The list is created lazily, so a column with no aggregations reports null rather than an
	 * empty list.
	 */
	public void addColumnAggregation(ColumnAggregation columnAggregation){
		if (columnAggregations == null) 
			columnAggregations = new ArrayList();
		columnAggregations.add(columnAggregation);
	}
	public List getColumnAggregations() {
		return columnAggregations;
	}
	/**
	 * The given list is stored by reference, so a later createSortedColumnAggregations also
	 * reorders the caller's list.
	 */
	public void setColumnAggregations(List aggregations) {
		columnAggregations = aggregations;
	}

	public AggColumn getAggColumn() {
		return aggColumn;
	}
	public void setAggColumn(AggColumn aggColumn) {
		this.aggColumn = aggColumn;
	}
	public RawColumn getSumSamplesColumn() {
		return sumSamplesColumn;
	}
	public void setSumSamplesColumn(RawColumn sumSamplesColumn) {
		this.sumSamplesColumn = sumSamplesColumn;
	}
	public int getTmpOrder() {
		return tmpOrder;
	}
	public void setTmpOrder(int tmpOrder) {
		this.tmpOrder = tmpOrder;
	}
	public TmpColumn getTmpColumn() {
		return tmpColumn;
	}
	public void setTmpColumn(TmpColumn tmpColumn) {
		this.tmpColumn = tmpColumn;
	}

	public int getAggTimeSort() {
		return aggTimeSort;
	}
	public void setAggTimeSort(int aggTimeSort) {
		this.aggTimeSort = aggTimeSort;
	}
	public RawColumn getSumColumn() {
		return sumColumn;
	}
	public void setSumColumn(RawColumn sumColumn) {
		this.sumColumn = sumColumn;
	}

	/*
	 * Builds the SQL data type clause for this column using the warehouse
	 * connection's data type names.  Decimals are always NUMERIC (31,2).
	 */
	public String getDataTypeClause()
		throws KSYException
	{
		if (flow) DetailTrace.entry();
		String dataTypeClause = "";
		try {
			// This cast chain requires the parent table to be a RawTable whose product is a
			// HistProduct; a ClassCastException here falls into the catch and becomes a
			// KSYException.
			AggProduct product = ((HistProduct) ((RawTable) getDataTable()).getDataProduct()).getHistConfig().getAggProduct();
			WHConnection connection = product.getWarehouseConnection();
			DataType type = this.getDataType();
			int length = this.getDataLength();
			this.getDataScale();
			this.getDataPrecision();
			int decimalScale = 2;
			int decimalPrecision = 31;
			String nullable = "";
			String firstPiece = "";
			// The connection's type names are upper-cased so the clause has a single case whatever
			// case the connection reports.
			String char_datatype_str = connection.getCharDataType().toUpperCase();
			String varchar_datatype_str = connection.getVarcharDataType().toUpperCase();
			String numeric_datatype_str = connection.getNumericDataType().toUpperCase();
			String integer_datatype_str = connection.getIntegerDataType().toUpperCase();
			// Types are tested in the order int, string, timestamp, decimal; any other type leaves
			// the clause empty. For example, if getMaxCharLength returned 254, a string of length
			// 300 takes the varchar name with " (300)", while length 254 takes the char name.
			if (type.isInt()) {
				dataTypeClause += firstPiece + integer_datatype_str;
			} else if (type.isString()) {
				if (length > connection.getMaxCharLength())
					dataTypeClause += firstPiece + varchar_datatype_str + " (" + length + ")" ;
				else 
					dataTypeClause += firstPiece + char_datatype_str + " (" + length + ")" ;
			} else if (type.isTimestamp()) {
				// Timestamps are declared as fixed-length character columns of the column's own
				// length, not as a native timestamp type.
				dataTypeClause += firstPiece + char_datatype_str + " (" + length + ")" ;
			} else if (type.isDecimal()){
				dataTypeClause += firstPiece + numeric_datatype_str + " (" + decimalPrecision + "," + decimalScale + ")";
			}
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow) DetailTrace.exit();
		return dataTypeClause;
	}
    /**
     * Returns a two-element list: the aggregated column code at index 0 and the aggregated column
     * name at index 1. Callers depend on this order.
     */
    public List setupAggColumnInfo(String aggFunc)
    	throws KSYException
    {
		if (flow) DetailTrace.entry();
		List returnValue = new ArrayList();
		WHConnection connection = null;
		WHPreparedStatement stmt = null;
		// Set while a delete of the id table waits for its insert's commit.
		boolean inTransaction = false;
		try {
			RawTable t = ((RawTable) getDataTable());
			AggProduct product = ((HistProduct) t.getDataProduct()).getHistConfig().getAggProduct();
			t.getWorker();
			connection = product.getWarehouseConnection();

			// Max length for the column definition column short value
			int maxShortLen = connection.getMaxColumnNameLength();

			if (detail)
				DetailTrace.detail("AGCN0010 max column len for db : " + maxShortLen);

			String tableName = t.getTableName();
			String columnName = this.getColumnName();
			int colLen = columnName.length();
			if (detail)
				DetailTrace.detail("AGCN0030 column len : " + colLen);
			String prefix = "";
			// A function that matches none of these strings leaves the prefix empty, the same
			// result as "default".
			if (aggFunc.equals("minimum")) prefix = "MIN_";
			else if (aggFunc.equals("maximum")) prefix = "MAX_";
			else if (aggFunc.equals("average")) prefix = "AVG_";
			else if (aggFunc.equals("sum")) prefix = "SUM_";
			else if (aggFunc.equals("earliest")) prefix = "EAR_";
			else if (aggFunc.equals("latest")) prefix = "LAT_";
			else if (aggFunc.equals("total")) prefix = "TOT_";
			else if (aggFunc.equals("high")) prefix = "HI_";
			else if (aggFunc.equals("low")) prefix = "LOW_";
			else if (aggFunc.equals("default")) prefix = "";

			// The attribute name always uses the full column name with the prefix; it is the key
			// for rows in the id table, even when the physical name is shortened.
			String aggAttrName = prefix + columnName;
			int totLen = aggAttrName.length();
			if (detail)
				DetailTrace.detail("AGCN0050 total len : " + totLen);
			String aggColumnName = "" + columnName;
			boolean shorten = false;
			// For example, with a limit of 18, "SUM_" plus the 18-character name
			// "TRANSACTION_AMOUNT" gives 22, so the name falls back to the column code and becomes
			// "SUM_" plus that code.
			if (totLen > maxShortLen) {
				aggColumnName = this.getColumnCode();
				shorten = true;
			}
			if (detail)
				DetailTrace.detail("AGCN0070 shorten : " + shorten);
			aggColumnName = prefix + aggColumnName;
			// The code is always built from the column code, whether or not the name was
			// shortened.
			String aggColumnCode = prefix + this.getColumnCode();
			if (detail)
				DetailTrace.detail("AGCN0090 aggColumnCode : " + aggColumnCode);
			if (detail)
				DetailTrace.detail("AGCN0090 aggColumnName : " + aggColumnName);
			if (detail)
				DetailTrace.detail("AGCN0110 aggAttrName : " + aggAttrName);

			returnValue.add(aggColumnCode);
			returnValue.add(aggColumnName);

			// The id table is updated only for shortened names, so that the long attribute name
			// can be mapped to the short column name for each aggregation table.
			if (shorten) {
				List tableAggregations = t.getTableAggregations();
				if (tableAggregations != null) {
					for (int i=0; i < tableAggregations.size(); i++) {
						TableAggregation ta = (TableAggregation) tableAggregations.get(i);
						String aggTableName = ta.getAggregationTableName();
						String aggTableCode = ta.getAggregationTableCode();
						String objectName = ta.getObjectName();
						//select 
						stmt = connection.prepareStatement(product.getIdSelect2());
						stmt.setString("rectype", 1, "COL", AggProduct.ID_RECTYPE_LENGTH);
						stmt.setString("objectName", 2, AggTool.pad(objectName, AggProduct.ID_OBJECTNAME_LENGTH, " "), AggProduct.ID_OBJECTNAME_LENGTH);
						stmt.setString("attrname",3, AggTool.pad(aggAttrName, AggProduct.ID_ATTRNAME_LENGTH, " "), AggProduct.ID_ATTRNAME_LENGTH);
						WHResultSet rs = stmt.executeQuery();
						String shortColumnName = "";
						int count = 0;
						while (rs.next()) {
							count++;
							shortColumnName = rs.getString("shortColumnName", 1);
						}
						stmt.close();
						if (detail)
							DetailTrace.detail("AGCN8100 # selected : (" + count + ")");
						if (detail)
							DetailTrace.detail("AGCN8110 shortColumnName : (" + shortColumnName + ")");

						// delete
						connection.setAutoCommit(false);
						inTransaction = true;
						stmt = connection.prepareStatement(product.getIdDelete2());
						stmt.setString("rectype", 1, "COL", AggProduct.ID_RECTYPE_LENGTH);
						stmt.setString("objectName", 2,  AggTool.pad(objectName, AggProduct.ID_OBJECTNAME_LENGTH, " "), AggProduct.ID_OBJECTNAME_LENGTH);
						stmt.setString("attrname", 3,  AggTool.pad(aggAttrName, AggProduct.ID_ATTRNAME_LENGTH, " "), AggProduct.ID_ATTRNAME_LENGTH);
						long nDeleted = stmt.executeUpdate();
						stmt.close();
						if (detail)
							DetailTrace.detail("AGCN8130 # deleted : (" + nDeleted + ")");

						// insert
						stmt = connection.prepareStatement(product.getIdInsert1());
						stmt.setString("rectype", 1, "COL", AggProduct.ID_RECTYPE_LENGTH);
						stmt.setString("tablename", 2, aggTableCode, AggProduct.ID_TABLENAME_LENGTH);
						stmt.setString("objectname", 3, objectName, AggProduct.ID_OBJECTNAME_LENGTH);
						stmt.setString("columnname", 4, aggColumnName, AggProduct.ID_COLUMNNAME_LENGTH);
						stmt.setString("attrname", 5, aggAttrName, AggProduct.ID_ATTRNAME_LENGTH);
						stmt.executeUpdate();
						stmt.close();
						if (detail)
							DetailTrace.detail("AGCN8140 # inserted : (" + count + ")");
						connection.commit();
						// Autocommit is restored after each table aggregation's commit, and also
						// in both catch blocks, after a rollback of a delete that is not yet
						// committed, so the shared connection is not left in manual-commit mode.
						connection.setAutoCommit(true);
						inTransaction = false;
					}
				} else {
					if (detail)
						DetailTrace.detail("table aggregations is null");
				}
			}
		} catch (KSYException id) {
			AggTool.closeQuietly(stmt);
			if (inTransaction) connection.rollback();
			connection.setAutoCommit(true);
			DetailTrace.error("Failed to setup agg column name");
			throw new KSYException();
		} catch (Exception e) {
			AggTool.closeQuietly(stmt);
			if (inTransaction) connection.rollback();
			connection.setAutoCommit(true);
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow) DetailTrace.exit();
		return returnValue;
    }

    /*
     * Sort the column aggregations into order for processing.  
     */
    public void createSortedColumnAggregations()
    	throws KSYException
    {
		if (flow) DetailTrace.entry();
		try {
			// funcType is declared outside the loop. An unrecognised function name therefore keeps
			// the previous entry's group, or 0 if it comes first; for example, [latest, foo] gives
			// foo the group 300.
			int funcType = 0;
			for (int i=0; i < columnAggregations.size(); i++) {
				ColumnAggregation ca = (ColumnAggregation) columnAggregations.get(i);
				String aggFunc = ca.getAggregationFunction();
				if (detail)
					DetailTrace.detail("CSCA0110 aggFunc:(" + aggFunc + ")");
				// A null function is logged as the first error through the inner catch; the outer
				// catch then logs the failure message and rethrows it as a plain KSYException.
				if (aggFunc == null) {
					try {
						throw new KSYException("Aggregation function is NULL");
					} catch (KSYException id) {
						DetailTrace.firstError(id);
						throw new KSYException();
					}
				} else if (aggFunc.equals("minimum") ||
						aggFunc.equals("maximum") ||
						aggFunc.equals("average") ||
						aggFunc.equals("sum")) {
					funcType = 100;
					if (detail)
						DetailTrace.detail("CSCA0210 found min/max/avg/sum, funcType:(" + funcType + ")");
				} else if (aggFunc.equals("total") ||
						aggFunc.equals("high") ||
						aggFunc.equals("low")) {
					funcType = 200;
					if (detail)
						DetailTrace.detail("CSCA0220 found total/high/low, funcType:(" + funcType + ")");
				} else if (aggFunc.equals("earliest") ||
						aggFunc.equals("latest")) {
					funcType = 300;
					if (detail)
						DetailTrace.detail("CSCA0240 found earliest/latest, funcType:(" + funcType + ")");
				}
				// The group numbers are 100 for min, max, avg and sum, 200 for total, high and
				// low, and 300 for earliest and latest. Only their relative order matters for the
				// sort.
				ca.setFunctionType(funcType);
			}
			// Collections.sort on a List is stable, so aggregations in the same group keep their
			// insertion order, and the groups come out in the order 100, 200, 300.
			Collections.sort(columnAggregations,
				new Comparator() {
					public int compare(Object a, Object b) {
						int returnVal = 0;
						ColumnAggregation cA = (ColumnAggregation) a;
						ColumnAggregation cB = (ColumnAggregation) b;
						int aType = cA.getFunctionType();
						int bType = cB.getFunctionType();
						if (aType > bType) returnVal = 1;
						else if (aType < bType) returnVal = -1;
						return returnVal;
					}	
				}
			);
		} catch (KSYException id) {
			DetailTrace.error("Failed to create sorted column aggregations");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow) DetailTrace.exit();
    }
    /**
     * Returns a multi-line dump: the inherited column text, then the ordering fields, each
     * aggregation's own print, and the linked columns by name only, with NULL shown for unset
     * links.
     */
    public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n  parent column    : " + super.print());
		buffer.append("\n  columnOrder      : " + columnOrder);
		buffer.append("\n  aggregationType  : " + aggregationType);
		buffer.append("\n  aggregationOrder : " + aggregationOrder);
		buffer.append("\n  groupType        : " + groupType);
		buffer.append("\n  updateParamOrder : " + updateParamOrder);
		buffer.append("\n  selectParamOrder : " + selectParamOrder);
		buffer.append("\n  selectListOrder  : " + selectListOrder);
		buffer.append("\n  tmpOrder         : " + tmpOrder);
		buffer.append("\n  aggTimeSort      : " + aggTimeSort);
		if (this.columnAggregations != null) {
			buffer.append("\n\n  columnAggregations    : ");
			for (int i=0; i < columnAggregations.size(); i++) {
				ColumnAggregation ca = (ColumnAggregation) columnAggregations.get(i);
				buffer.append("\n\n  columnAggregation entry : " + i + " \n");
				buffer.append(ca.print());
			}
		} else {
			buffer.append("\n  columnAggregations   : NULL");
		}
		if (histColumn != null)
			buffer.append("\n\n  histColumn name  : " + histColumn.getColumnName());
		else
			buffer.append("\n\n  histColumn name  : NULL");
		if (sumSamplesColumn != null)
			buffer.append("\n\n  sumSamplesColumn name  : " + sumSamplesColumn.getColumnName());
		else
			buffer.append("\n\n  sumSamplesColumn name  : NULL");
		if (samplesColumn != null)
			buffer.append("\n\n  samplesColumn name  : " + samplesColumn.getColumnName());
		else
			buffer.append("\n\n  samplesColumn name  : NULL");
		if (latestColumn != null)
			buffer.append("\n\n  latestColumn name  : " + latestColumn.getColumnName());
		else
			buffer.append("\n\n  latestColumn name  : NULL");
		if (sumColumn != null)
			buffer.append("\n\n  sumColumn name  : " + sumColumn.getColumnName());
		else
			buffer.append("\n\n  sumColumn name  : NULL");
		buffer.append("\n");
		return buffer.toString();
    }
}
