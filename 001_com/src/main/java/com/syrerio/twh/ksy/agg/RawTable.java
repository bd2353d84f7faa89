package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataProduct;
import com.syrerio.twh.cdw.DataRow;
import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.cdw.DataValue;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.KSYGlobals;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DatabaseTable;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;
import com.syrerio.twh.ksy.db.SQLCreate;
import com.syrerio.twh.ksy.db.SQLDelete;
import com.syrerio.twh.ksy.db.SQLInsert;
import com.syrerio.twh.ksy.db.SQLSelect;
import com.syrerio.twh.ksy.db.SQLUpdate;
import com.syrerio.twh.ksy.db.WHConnection;
import com.syrerio.twh.ksy.db.WHPreparedStatement;
import com.syrerio.twh.ksy.db.WHResultSet;
import com.syrerio.twh.ksy.ext.ArchiveData;
import com.syrerio.twh.ksy.hist.HistProduct;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

/**
 *  <p> The RawTable class represents a raw table logically as well as
 *  physically in the warehouse database.
 **/

public class RawTable extends DataTable {

	/**
	 * contains a reference to the worker thread which contains this raw table
	 */
	private Worker worker;

	/**
	 * flag indicating whether processing was successful for this raw table
	 */
	private boolean success;

	/**
	 * int indicating the total number of identifying columns
	 */
	private int totalIdCols;

	/**
	 * holds the sorted columns for a raw table
	 */
	private List sortedDataColumns;

	/**
	 * holds the columns for the select for a raw table
	 */
	private List selectDataColumns;

	/**
	 * holds aggregations for a raw table List of TableAggregation objects
	 */
	private List tableAggregations;

	/**
	 * holds pruning entries for a raw table List of TablePruning objects
	 */
	private List tablePrunings;

	/**
	 * calculator which aggregates the raw rows into the aggregation tables
	 */
	private DataCalculator dataCalc;

	/**
	 * holds the originnode entries for a raw table List of Originnode objects
	 */
	private List originnodes;

	/**
	 * holds current originnode being processed
	 */
	private Originnode currentNode;

	/**
	 * a reference to the raw select statement for quick access
	 */
	private SQLSelect aggSelect;

	/**
	 * the order of the TMZDIFF column
	 */
	private int tmzDiffOrder;

	/**
	 * the order of the aggregation time column
	 */
	private int aggTimeOrder;

	/**
	 * the name constant of the lowest aggregation interval
	 */
	private String lowestAggUnit;

	/** constant for beginning of time in timestamp format */
	public static final String START_OF_TIME = "0700101000000000";

	/** constant for end of time in timestamp format */
	public static final String END_OF_TIME = "1990101000000000";

	/** for performance tuning, how frequently to print stats, currently 10,000 */
	public static final int PRINT_FREQUENCY = 10000;

	/**
	 * used internally to store object name for agg table rows
	 */
	private String objectName;

	/**
	 * keeps index DatabaseTable object for the table
	 */
	private DatabaseTable databaseTable;

	/**
	 * attribute for the name of the index for the raw table
	 */
	private String indexName;

	/**
	 * for tracing
	 */
	private static final int dtLevel = 3;

	/**
	 * for tracing
	 */
	private static boolean detail = false;

	/**
	 * for tracing
	 */
	private static boolean flow = false;

	/**
	 * for tracing
	 */
	private static String nl = Enable.NEWLINE;

	/**
	 * <p>
	 * Construct the RawTable object.
	 * 
	 */
	public RawTable() {
		super();
		// The trace flags are static, so each construction resets them for every RawTable.
		detail = DetailTrace.isDetail(dtLevel);
		flow = DetailTrace.isFlow(dtLevel);
	}

	/**
	 * <p>
	 * Construct the RawTable object.
	 * 
	 * @param code
	 *            raw table code
	 * @param name
	 *            raw table name
	 */
	public RawTable(String code, String name) {
		super(code, name);
		detail = DetailTrace.isDetail(dtLevel);
		flow = DetailTrace.isFlow(dtLevel);
	}

	/**
	 * <p>
	 * Get the worker.
	 * 
	 * @return Worker containing the worker reference
	 */
	public Worker getWorker() {
		return worker;
	}

	/**
	 * <p>
	 * Set the worker.
	 * 
	 * @param w
	 *            worker reference
	 */
	public void setWorker(Worker w) {
		worker = w;
	}

	/**
	 * <p>
	 * Get success flag
	 * 
	 * @return true if success, else false
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * <p>
	 * Set outcome flag to success or not.
	 * 
	 * @param s
	 *            true if the processing succeeded, else false.
	 */
	public void setSuccess(boolean s) {
		success = s;
	}

	/**
	 * <p>
	 * Get the total identifying columns attribute
	 * 
	 * @return int contains the number of id cols
	 */
	public int getTotalIdCols() {
		return totalIdCols;
	}

	/**
	 * <p>
	 * Set the raw select statement attribute
	 * 
	 * @param sel
	 *            a reference to the select statement
	 */
	public void setAggSelect(SQLSelect sel) {
		aggSelect = sel;
	}

	/**
	 * <p>
	 * Get the raw select statement attribute
	 * 
	 * @return the select statement reference
	 */
	public SQLSelect getAggSelect() {
		return aggSelect;
	}

	/**
	 * <p>
	 * Set the total identifying columns attribute
	 * 
	 * @param id
	 *            number of id cols
	 */
	public void setTotalIdCols(int id) {
		totalIdCols = id;
	}

	/**
	 * <p>
	 * Get the sorted list of columns for a raw table, creating it if needed.
	 * 
	 * @return List where each entry is a DataColumn object
	 */
	public List getSortedDataColumns() throws KSYException {
		if (flow)
			DetailTrace.entry();
		try {
			// Built once and reused until createAggregatesAndPrune clears it.
			if (sortedDataColumns == null) {
				createSortedDataColumns();
			}
		} catch (KSYException e) {
			DetailTrace.error("Failed to get sorted data columns");
			// The failure is already traced by the callee, so only a summary line is traced before
			// rethrowing.
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
		return sortedDataColumns;
	}
	
	public void setSelectDataColumns(List selectDataColumns) {
		this.selectDataColumns = selectDataColumns;
	}

	public void addSelectDataColumn(RawColumn dc) {
		if (selectDataColumns == null) {
			selectDataColumns = new ArrayList();
		}		
		selectDataColumns.add(dc);
	}

	public List getSelectDataColumns() {
		return selectDataColumns;
	}
	
	/**
	 * <p>
	 * Add table aggregation entry to list
	 * 
	 * @param ta
	 *            is a table aggregation object
	 */
	public void addTableAggregation(TableAggregation ta) {
		if (tableAggregations == null) {
			tableAggregations = new ArrayList();
		}
		tableAggregations.add(ta);
	}

	/**
	 * <p>
	 * Get the table aggregations attribute.
	 * 
	 * @return List where each entry is an TableAggregation object
	 */
	public List getTableAggregations() {
		return tableAggregations;
	}

	/**
	 * <p>
	 * Add table pruning entry to list
	 * 
	 * @param tp
	 *            is a table pruning object
	 */
	public void addTablePruning(TablePruning tp) {
		if (tablePrunings == null) {
			tablePrunings = new ArrayList();
		}
		tablePrunings.add(tp);

	}

	/**
	 * <p>
	 * Get the table prunings attribute.
	 * 
	 * @return List where each entry is an TablePruning object
	 */
	public List getTablePrunings() {
		return tablePrunings;
	}

	/**
	 * <p>
	 * Add originnode entry
	 * 
	 * @param orig
	 *            is an originnode object
	 */
	public void addOriginnode(Originnode orig) {
		if (originnodes == null) {
			originnodes = new ArrayList();
		}
		originnodes.add(orig);
	}

	/**
	 * <p>
	 * Get the originnodes for the table.
	 * 
	 * @return List where each entry is an Originnode object
	 */
	public List getOriginnodes() {
		return originnodes;
	}

	/**
	 * <p>
	 * Given a column name, get the order attribute.
	 * 
	 * @param colName
	 *            is the name of the column
	 * @return int the position order (1 to ...)
	 */
	public int getColumnOrder(String colName) {
		// The match is case-insensitive with no break, so the last matching column wins. Returns 0
		// when none match, since orders start at 1.
		int order = 0;
		for (int i = 0; i < getDataColumns().size(); i++) {
			RawColumn dc = (RawColumn) getDataColumns().get(i);
			if (dc.getColumnName().toUpperCase().equals(colName.toUpperCase())) {
				order = dc.getColumnOrder();
			}
		}
		return order;
	}

	/**
	 * <p>
	 * Get the current originnode
	 * 
	 * @return the Originnode object currently being processed
	 */
	public Originnode getCurrentNode() {
		return currentNode;
	}

	/**
	 * <p>
	 * Set the current originnode
	 * 
	 * @param node
	 *            is the originnode being processed
	 */
	public void setCurrentNode(Originnode node) {
		currentNode = node;
	}

	/**
	 * <p>
	 * Get the order of the aggregation time column
	 * 
	 * @return the order of the aggregation time column
	 */
	public int getAggTimeOrder() {
		return aggTimeOrder;
	}

	/**
	 * <p>
	 * Set the order of the aggregation time column
	 * 
	 * @param order
	 *            is the integer order
	 */
	public void setAggTimeOrder(int order) {
		aggTimeOrder = order;
	}

	/**
	 * <p>
	 * Get the order of the tmzdiff column
	 * 
	 * @return the order of the tmzdiff column
	 */
	public int getTmzDiffOrder() {
		return tmzDiffOrder;
	}

	/**
	 * <p>
	 * Set the order of the tmzdiff column
	 * 
	 * @param order
	 *            is the integer order
	 */
	public void setTmzDiffOrder(int order) {
		tmzDiffOrder = order;
	}

	/**
	 * <p>
	 * Get the lowest aggregation unit
	 * 
	 * @return the lowest aggregation interval
	 */
	public String getLowestAggUnit() {
		return lowestAggUnit;
	}

	/**
	 * <p>
	 * Set the lowest aggregation unit
	 * 
	 * @param lowest
	 *            is the lowest agg interval name
	 */
	public void setLowestAggUnit(String lowest) {
		lowestAggUnit = lowest;
	}

	/**
	 * <p>
	 * Get the object name attribute
	 * 
	 * @return the marker table object name
	 */
	public String getObjectName() {
		return objectName;
	}

	/**
	 * <p>
	 * Set the object name attribute
	 * 
	 * @param name
	 *            is the marker table object name
	 */
	public void setObjectName(String name) {
		objectName = name;
	}

	/**
	 * <p>
	 * Get the database table object for the table
	 * 
	 * @return the DatabaseTable object
	 */
	public DatabaseTable getDatabaseTable() {
		return databaseTable;
	}

	/**
	 * <p>
	 * Set the database table object for the table
	 * 
	 * @param tableObj
	 *            is the DatabaseTable object
	 */
	public void setDatabaseTable(DatabaseTable tableObj) {
		databaseTable = tableObj;
	}

	/**
	 * <p>
	 * Get the index name
	 * 
	 * @return indexName name of the index
	 */
	public String getIndexName() {
		return indexName;
	}

	/**
	 * <p>
	 * Given a column code, determine what the column name is.
	 * 
	 * @param code
	 *            is the column code to match
	 * @return String containing the column name, empty if not found
	 */
	public String getDatabaseColumnName(String code) throws KSYException {
		if (flow)
			DetailTrace.entry();
		// The match is case-sensitive on the code and the first match wins. Returns an empty
		// string when nothing matches, which setupOriginnodes treats as a missing ORIGINNODE
		// column.
		String name = "";
		boolean match = false;
		try {
			if (detail)
				DetailTrace.detail("GDCN0010 lookup col code :(" + code + ")");
			List dc = getDataColumns();
			for (int i = 0; i < dc.size(); i++) {
				RawColumn dcx = (RawColumn) dc.get(i);
				String colcode = dcx.getColumnCode();
				if (detail)
					DetailTrace.detail("GDCN0015 raw col code :(" + colcode
							+ ")");
				String colname = dcx.getColumnName();
				if (detail)
					DetailTrace.detail("GDCN0020 raw col name :(" + colname
							+ ")");
				if (colcode.equals(code)) {
					if (detail)
						DetailTrace.detail("GDCN0030 MATCH!! on :(" + colcode
								+ ")");
					name += colname;
					match = true;
					break;
				}
			}
			if (detail)
				DetailTrace.detail("GDCN0040 at end, found : (" + match + ")");
			if (!match) {
				if (detail)
					DetailTrace.detail("GDCN0060 NO MATCH!! for : (" + code
							+ ")");
			}
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
		return name;
	}

	/**
	 * <p>
	 * Add the prefix columns to the column list: the identifying TMZDIFF column
	 * and the WRITETIME column used as aggregation time.
	 */
	public void createPrefixColumns() throws KSYException {
		if (flow)
			DetailTrace.entry();
		RawColumn dc = null;
		String code = "";
		String name = "";
		DataType dt = null;
		try {
			// first add the TMZDIFF column
			code = "TMZDIFF";
			name = "TMZDIFF";
			dt = new DataType("int");
			dc = new RawColumn(this, code, name, dt, 4, 0, 0);
			dc.setColumnType("TMZDIFF");
			dc.setAggregationType("identifying");
			addDataColumn(dc);

			// now add the WRITETIME column
			code = "WRITETIME";
			name = "WRITETIME";
			dt = new DataType("timestamp");
			dc = new RawColumn(this, code, name, dt, 16, 0, 0);
			dc.setColumnType("AGGTIME");
			dc.setAggregationType("aggtime");
			addDataColumn(dc);
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Set up the columns needed to perform the LATEST aggregations. For each
	 * total, high or low aggregation column, the latest aggregation column of
	 * the same raw column is set into the aggregation column.
	 */
	public void setupLatestColumns(AggTable at) throws KSYException {
		// Needs the sorted columns and the agg columns of each ColumnAggregation; with no sorted
		// list, nothing is linked. Two passes let a latest column be found wherever it sits in the
		// list.
		if (flow)
			DetailTrace.entry();
		try {
			List latestColumns = new ArrayList();

			// for each raw column, examine all of its aggregation entries
			if (sortedDataColumns != null) {
				for (int i = 0; i < sortedDataColumns.size(); i++) {
					RawColumn dc = (RawColumn) sortedDataColumns.get(i);
					String code = dc.getColumnCode();
					String name = dc.getColumnName();
					String colType = dc.getColumnType();
					String aggType = dc.getAggregationType();
					List colAggs = dc.getColumnAggregations();
					if (colAggs != null) {
						for (int j = 0; j < colAggs.size(); j++) {
							ColumnAggregation colAgg = (ColumnAggregation) colAggs.get(j);
							String aggFunc = colAgg.getAggregationFunction();
							String aggColumn = colAgg.getAggregationColumnName();
							AggColumn ac = colAgg.getAggColumn();

							// if we find a latest aggregation, keep track of
							// it
							if (aggFunc.equals("latest")) {
								if (detail)
									DetailTrace.detail("LATC0010 found latest for col :(" + name + ")");
								if (detail)
									DetailTrace.detail("LATC0015 latest col :("
											+ aggColumn + ")");	
								latestColumns.add(ac);
							}
						}
					}
				}
			}

			// now for each total or high or low type function, get the
			// corresponding latest column and set it into the agg column
			if (sortedDataColumns != null) {
				for (int i = 0; i < sortedDataColumns.size(); i++) {
					RawColumn dc = (RawColumn) sortedDataColumns.get(i);
					String code = dc.getColumnCode();
					String name = dc.getColumnName();
					String colType = dc.getColumnType();
					String aggType = dc.getAggregationType();
					List colAggs = dc.getColumnAggregations();
					if (colAggs != null) {
						for (int j = 0; j < colAggs.size(); j++) {
							ColumnAggregation colAgg = (ColumnAggregation) colAggs.get(j);
							String aggFunc = colAgg.getAggregationFunction();
							String aggColumn = colAgg.getAggregationColumnName();
							AggColumn ac = colAgg.getAggColumn();

							// if we find a total, high or low aggregation,
							// link it to the latest column of the same raw column
							if (aggFunc.equals("total")
									|| aggFunc.equals("high")
									|| aggFunc.equals("low")) {
								if (detail)
									DetailTrace.detail("LATC0030 found delta func for col :(" + name + ")");
								// Matching is by raw column name, and the first latest column of
								// the same raw column wins. A total, high or low column with no
								// such latest column is not linked by this method.
								for (int k = 0; k < latestColumns.size(); k++) {
									AggColumn lc = (AggColumn) latestColumns
											.get(k);
									String latestName = lc.getColumnName();
									if (lc.getRawColumn().getColumnName()
											.equals((name))) {
										if (detail)
											DetailTrace.detail("LATC0050 found latest col for agg col");
										if (detail)
											DetailTrace.detail("LATC0060 raw col : ("
													+ name + ")");	
										if (detail)
											DetailTrace.detail("LATC0065 agg col : ("
													+ aggColumn + ")");	
										if (detail)
											DetailTrace.detail("LATC0070 latest col : ("
													+ latestName + ")");
										ac.setLatestColumn(lc);
										break;
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Set up the columns needed to perform the SUM aggregations. For each sum
	 * or average aggregation column, the sum aggregation column of the same raw
	 * column is set into the aggregation column.
	 */
	public void setupSumColumns(AggTable at) throws KSYException {
		if (flow)
			DetailTrace.entry();
		try {
			List sumColumns = new ArrayList();

			// for each raw column, examine all of its aggregation entries
			if (sortedDataColumns != null) {
				for (int i = 0; i < sortedDataColumns.size(); i++) {
					RawColumn dc = (RawColumn) sortedDataColumns.get(i);
					String code = dc.getColumnCode();
					String name = dc.getColumnName();
					String colType = dc.getColumnType();
					String aggType = dc.getAggregationType();
					List colAggs = dc.getColumnAggregations();
					if (colAggs != null) {
						for (int j = 0; j < colAggs.size(); j++) {
							ColumnAggregation colAgg = (ColumnAggregation) colAggs.get(j);
							String aggFunc = colAgg.getAggregationFunction();
							String aggColumn = colAgg.getAggregationColumnName();
							AggColumn ac = colAgg.getAggColumn();

							// if we find a sum aggregation, keep track of it
							if (aggFunc.equals("sum")) {
								if (detail)
									DetailTrace.detail("SUMC0010 found sum for col :(" + name + ")");
								if (detail)
									DetailTrace.detail("SUMC0015 sum col :("
											+ aggColumn + ")");										
								sumColumns.add(ac);
							}
						}
					}
				}
			}

			// now for each sum or average function, get the corresponding sum
			// column and set it into the agg column
			if (sortedDataColumns != null) {
				for (int i = 0; i < sortedDataColumns.size(); i++) {
					RawColumn dc = (RawColumn) sortedDataColumns.get(i);
					String code = dc.getColumnCode();
					String name = dc.getColumnName();
					String colType = dc.getColumnType();
					String aggType = dc.getAggregationType();
					List colAggs = dc.getColumnAggregations();
					if (colAggs != null) {
						for (int j = 0; j < colAggs.size(); j++) {
							ColumnAggregation colAgg = (ColumnAggregation) colAggs.get(j);
							String aggFunc = colAgg.getAggregationFunction();
							String aggColumn = colAgg.getAggregationColumnName();
							AggColumn ac = colAgg.getAggColumn();

							// if we find a sum or average aggregation, link it
							// to the sum column of the same raw column
							if (aggFunc.equals("sum")
									|| aggFunc.equals("average")) {
								if (detail)
									DetailTrace.detail("SUMC0030 found sum/avg func for col :(" + name + ")");	
								// A sum column passes this test too. It is linked to the first sum
								// column of its raw column, which is itself when there is only
								// one.
								for (int k = 0; k < sumColumns.size(); k++) {
									AggColumn sc = (AggColumn) sumColumns
											.get(k);
									String sumName = sc.getColumnName();
									if (sc.getRawColumn().getColumnName()
											.equals((name))) {
										if (detail)
											DetailTrace.detail("SUMC0050 found sum col for agg col");
										if (detail)
											DetailTrace
													.detail("SUMC0060 raw col : ("
															+ name + ")");
										if (detail)
											DetailTrace.detail("SUMC0065 agg col : ("
													+ aggColumn + ")");
										if (detail)
											DetailTrace.detail("SUMC0070 latest col : ("
													+ sumName + ")");
										ac.setSumColumn(sc);
										break;
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Set up the columns needed to perform the SUM aggregations on the SAMPLES
	 * columns.
	 * 
	 * This method collects all the agg columns of the table with column type
	 * SAMPLECOUNT. Then for each raw column which has a samples column, it
	 * looks for the agg column named "SUM_" plus the raw samples column name
	 * and sets it as the sum samples column of the raw column's agg column, or
	 * of each of its aggregation columns.
	 */
	public void setupSumSamplesColumns(AggTable at) throws KSYException {
		if (flow)
			DetailTrace.entry();
		try {
			List sumSamplesColumns = new ArrayList();
			List aggColumns = null;

			// first match: agg table cols with samplecount type
			aggColumns = at.getDataColumns();
			if (aggColumns != null) {
				for (int i = 0; i < aggColumns.size(); i++) {
					AggColumn ac = (AggColumn) aggColumns.get(i);
					String code = ac.getColumnCode();
					String aggCol = ac.getColumnName();
					if (ac.getColumnType().equals("SAMPLECOUNT")) {
						if (detail)
							DetailTrace.detail("SAMC0010 found samplecount for col :(" + aggCol + ")");
						sumSamplesColumns.add(ac);
					}
				}
			}

			// second match: get raw column for current table and find the
			// name of the sum column of its samples column
			AggColumn sampleAC = null;
			String rawColumn = "";
			String colToFind = "";
			if (sortedDataColumns != null) {
				for (int i = 0; i < sortedDataColumns.size(); i++) {
					RawColumn dc = (RawColumn) sortedDataColumns.get(i);
					String code = dc.getColumnCode();
					String name = dc.getColumnName();
					String colType = dc.getColumnType();
					String aggType = dc.getAggregationType();
					if (detail)
						DetailTrace.detail("SAMC0030 raw col :(" + name + ")");
					AggColumn rowAC = dc.getAggColumn();
					colToFind = "";
					RawColumn rcSample = dc.getSamplesColumn();
					if (rcSample != null) {
						String rawSampleStr = rcSample.getColumnName();
						if (detail)
							DetailTrace.detail("SAMC0040 raw sample col :("
									+ rawSampleStr + ")");
						// Example: a raw samples column named N is looked up as the agg column
						// SUM_N among the agg table's SAMPLECOUNT columns.
						colToFind = "SUM_" + rawSampleStr;
						if (detail)
							DetailTrace.detail("SAMC0050 col to find :("
									+ colToFind + ")");
					}

					// now lookup colToFind name in sumSampleColumns
					List colAggs = dc.getColumnAggregations();
					if (colAggs == null) {
						// sampleAC is cleared before each lookup, so a raw column without a match
						// gets a null sum samples column.
						sampleAC = null;
						for (int k = 0; k < sumSamplesColumns.size(); k++) {
							AggColumn sc = (AggColumn) sumSamplesColumns.get(k);
							String sumName = sc.getColumnName();
							if (detail)
								DetailTrace.detail("SAMC0270 no col aggs aggreg col name :("
										+ sumName + ")");
							if (sumName.equals(colToFind)) {
								if (detail)
									DetailTrace.detail("SAMC0370 MATCH!!! for :("
											+ sumName + ")");
								sampleAC = sc;
								break;
							}
						}
						// rowAC is the column's single agg column, created in
						// setupAggregationTables when it has no aggregations.
						rowAC.setSumSamplesColumn(sampleAC);
					} else {
						for (int j = 0; j < colAggs.size(); j++) {
							ColumnAggregation colAgg = (ColumnAggregation) colAggs.get(j);
							String aggFunc = colAgg.getAggregationFunction();
							String aggColumn = colAgg.getAggregationColumnName();
							AggColumn ac = colAgg.getAggColumn();
							if (detail)
								DetailTrace.detail("SAMC0050 agg col :("
										+ aggColumn + ")");
							sampleAC = null;
							for (int k = 0; k < sumSamplesColumns.size(); k++) {
								AggColumn sc = (AggColumn) sumSamplesColumns.get(k);
								String sumName = sc.getColumnName();
								if (detail)
									DetailTrace.detail("SAMC0070 col aggs aggreg col name :("
											+ sumName + ")");
								if (sumName.equals(colToFind)) {
									sampleAC = sc;
									if (detail)
										DetailTrace.detail("SAMC0170 MATCH!!! for :("
												+ sumName + ")");
									break;
								}
							}
							ac.setSumSamplesColumn(sampleAC);
						}
					}
				}
			}

		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Set up the samples columns of the temporary table. For each raw column
	 * with aggregations, the temporary column named like the raw samples column
	 * is set as samples column of the raw column's temporary column.
	 */
	public void setupSamplesColumns(TmpTable temp) throws KSYException {
		// Matching uses the exact name of the raw samples column. Only raw columns with
		// aggregations are linked, and no match sets null.
		if (flow)
			DetailTrace.entry();
		try {
			List sampleColumns = new ArrayList();
			List tempColumns = null;

			// first match: get tmp cols with samplecount type
			tempColumns = temp.getDataColumns();
			if (tempColumns != null) {
				for (int i = 0; i < tempColumns.size(); i++) {
					TmpColumn tc = (TmpColumn) tempColumns.get(i);
					String code = tc.getColumnCode();
					String tempCol = tc.getColumnName();
					if (tc.getColumnType().equals("SAMPLECOUNT")) {
						if (detail)
							DetailTrace.detail("SAMT0010 found samplecount for col :(" + tempCol + ")");
						sampleColumns.add(tc);
					}
				}
			}

			// second match: get raw column and find its corresponding samples
			// column
			TmpColumn sampleTC = null;
			String rawColumn = "";
			String colToFind = "";
			if (sortedDataColumns != null) {
				for (int i = 0; i < sortedDataColumns.size(); i++) {
					RawColumn dc = (RawColumn) sortedDataColumns.get(i);
					String code = dc.getColumnCode();
					String name = dc.getColumnName();
					String colType = dc.getColumnType();
					String aggType = dc.getAggregationType();
					TmpColumn tc = dc.getTmpColumn();
					colToFind = "";
					RawColumn rc = dc.getSamplesColumn();
					if (rc != null) {
						colToFind = rc.getColumnName();
						if (detail)
							DetailTrace.detail("SAMT0050 col to find :("
									+ colToFind + ")");
					}

					// now lookup colToFind name in sampleColumns
					List colAggs = dc.getColumnAggregations();
					if (colAggs != null) {
						sampleTC = null;
						for (int k = 0; k < sampleColumns.size(); k++) {
							TmpColumn sc = (TmpColumn) sampleColumns.get(k);
							String sampleName = sc.getColumnName();
							if (detail)
								DetailTrace.detail("SAMT0270 col aggs tmp col name :("
										+ sampleName + ")");
							if (sampleName.equals(colToFind)) {
								if (detail)
									DetailTrace.detail("SAMT0370 MATCH!!! for :("
											+ sampleName + ")");
								sampleTC = sc;
								break;
							}
						}
						tc.setSamplesColumn(sampleTC);
					}
				}
			}

		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Set up the select statement which looks up an existing row in an
	 * aggregation table. It selects the SAMPLES, DBTMZDIFF and DBWRITETIME
	 * columns plus all aggregation columns and selects on the identifying,
	 * aggregation time, shift period and vacation period columns.
	 */
	public void setupExistsSelect(SQLSelect exSel) throws KSYException {
		// The select list must match the positions set by setupExistsSelectParams. It has the
		// three fixed columns first. Then, for each sorted raw column, it has either all of its
		// aggregation columns or the column itself, with SHIFTPERIOD and VACATIONPERIOD just
		// before the aggtime column.
		if (flow)
			DetailTrace.entry();
		try {
			if (detail) {
				DetailTrace.detail("SEAS0010 aggSelect name :("
						+ exSel.getStmtName() + ")");
			}
			exSel.addSelectPart("SAMPLES");
			exSel.addSelectPart("DBTMZDIFF");
			exSel.addSelectPart("DBWRITETIME");
			if (sortedDataColumns != null) {
				for (int i = 0; i < sortedDataColumns.size(); i++) {
					RawColumn dc = (RawColumn) sortedDataColumns.get(i);
					String code = dc.getColumnCode();
					String colName = dc.getColumnName();
					String colType = dc.getColumnType();
					String aggType = dc.getAggregationType();
					List colAggs = dc.getColumnAggregations();
					if (colAggs != null) {
						for (int k = 0; k < colAggs.size(); k++) {
							ColumnAggregation colAgg = (ColumnAggregation) colAggs.get(k);
							String aggFunc = colAgg.getAggregationFunction();
							String aggColumn = colAgg.getAggregationColumnName();
							exSel.addSelectPart(aggColumn);
						}
					} else {
						if (colType.equals("REGULAR")
								|| colType.equals("TMZDIFF")) {
							exSel.addSelectPart(colName);
						}
						if (colType.equals("AGGTIME")) {
							exSel.addSelectPart("SHIFTPERIOD");
							exSel.addSelectPart("VACATIONPERIOD");
							exSel.addSelectPart(colName);
						}
					}
					// The where parts are the identifying and aggtime columns in sorted order,
					// then SHIFTPERIOD and VACATIONPERIOD. Parameters are bound in the order
					// numbered by setupExistsSelectParams.
					if (aggType.equals("identifying")
							|| aggType.equals("aggtime")) {
						exSel.addWherePart(colName);
					}
				}
			}
			exSel.addWherePart("SHIFTPERIOD");
			exSel.addWherePart("VACATIONPERIOD");
			exSel.setupSQL();
			if (detail) {
				DetailTrace.detail("SEAS0120 selectStmt:(" + exSel.getSQL()
						+ ")");
			}

		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Set up the aggregate update statement. This method uses the aggregation
	 * columns of each column, which can be more than one.
	 */
	public void setupUpdate(SQLUpdate upd) throws KSYException {
		// The set parts are the three fixed columns followed by every aggregation column. The
		// where parts are the identifying and aggtime columns without aggregations, then
		// SHIFTPERIOD and VACATIONPERIOD. setupUpdateParams numbers parameters to match this
		// order.
		if (flow)
			DetailTrace.entry();

		try {
			if (detail) {
				DetailTrace.detail("SEAU0010 aggUpdate name :("
						+ upd.getStmtName() + ")");
			}
			upd.addUpdatePart("SAMPLES");
			upd.addUpdatePart("DBTMZDIFF");
			upd.addUpdatePart("DBWRITETIME");
			if (sortedDataColumns != null) {
				for (int i = 0; i < sortedDataColumns.size(); i++) {
					RawColumn dc = (RawColumn) sortedDataColumns.get(i);
					String code = dc.getColumnCode();
					String colname = dc.getColumnName();
					String colType = dc.getColumnType();
					String aggType = dc.getAggregationType();
					List colAggs = dc.getColumnAggregations();
					if (colAggs != null) {
						for (int k = 0; k < colAggs.size(); k++) {
							ColumnAggregation colAgg = (ColumnAggregation) colAggs
									.get(k);
							String aggFunc = colAgg.getAggregationFunction();
							String aggColumn = colAgg
									.getAggregationColumnName();
							upd.addUpdatePart(aggColumn);
						}
					} else {
						if (aggType.equals("identifying")
								|| aggType.equals("aggtime")) {
							upd.addWherePart(colname);
						}
					}
				}
			}
			upd.addWherePart("SHIFTPERIOD");
			upd.addWherePart("VACATIONPERIOD");
			upd.setupSQL();
			if (detail) {
				DetailTrace.detail("SEAU0120 updateStmt:(" + upd.getSQL()
						+ ")");
			}

		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
		return;
	}

	/**
	 * <p>
	 * Set up the aggregate update statement parameter order for the agg table.
	 * For each select column, an update parm order value is set.
	 */
	public void setupUpdateParams(AggTable agg) throws KSYException {
		if (flow)
			DetailTrace.entry();

		try {
			int aggCols = 0; // the number of columns which use functions
			int nonAggCols = 0; // number of columns which do not use functions
			int updateParamOrder = 0;
			int selectListOrder = 0;
			int columnOffset = 0;
			int aggTimeUpdateParamOrder = 0;

			// first calculate: number of agg and non-agg cols
			List cols = agg.getSelectDataColumns();
			for (int i = 0; i < cols.size(); i++) {
				AggColumn aggCol = (AggColumn) cols.get(i);
				String colName = aggCol.getColumnName();
				String aggType = aggCol.getAggregationType();
				selectListOrder = aggCol.getSelectListOrder();
				if (detail)
					DetailTrace.detail("EUPA4010 colName :(" + colName + ")");
				if (detail)
					DetailTrace.detail("EUPA0020 aggType :(" + aggType + ")");
				if (aggType.equals("useFunctions")) {
					aggCols += 1;
				} else {
					nonAggCols += 1;
				}
			}
			if (detail)
				DetailTrace.detail("EUPA0020 aggCols : (" + aggCols
						+ ") nonAggCols : (" + nonAggCols + ")");

			columnOffset = 3;
			if (detail)
				DetailTrace.detail("EUPA0030 columnOffset : (" + columnOffset
						+ ")");

			selectListOrder = 0;
			// now loop through all cols and set this number
			for (int i = 0; i < cols.size(); i++) {
				AggColumn aggCol = (AggColumn) cols.get(i);
				String colName = aggCol.getColumnName();
				String aggType = aggCol.getAggregationType();
				selectListOrder = aggCol.getSelectListOrder();
				if (detail)
					DetailTrace.detail("EUPA3080 col=(" + colName + ")");
				if (detail)
					DetailTrace.detail("EUPA3082 aggType=(" + aggType + ")");
				if (detail)
					DetailTrace.detail("EUPA3084 selectListOrder=("
							+ selectListOrder + ")");

				if (aggType.equals("samples")) {
					updateParamOrder = 1;
					if (detail)
						DetailTrace.detail("EUPA3031 ================> for col: ("
								+ colName + ") updateParamOrder = 1");
				}

				else if (aggType.equals("dbtmzdiff")) {
					updateParamOrder = 2;
					if (detail)
						DetailTrace.detail("EUPA3031 ================> for col: ("
								+ colName + ") updateParamOrder = 2");
				}

				else if (aggType.equals("dbwritetime")) {
					updateParamOrder = 3;
					if (detail)
						DetailTrace.detail("EUPA3031 ================> for col: ("
								+ colName + ") updateParamOrder = 3");
				}

				else if (aggType.equals("useFunctions")) {
					// 3 is the count of the fixed SAMPLES, DBTMZDIFF and DBWRITETIME set parts,
					// which take parameters 1 to 3 in setupUpdate. Subtracting nonAggCols turns
					// the select list position into a position among the set parts. Example: with
					// 8 non-function columns and the first function column at select order 9, that
					// column binds as parameter 3 + 9 - 8 = 4, and the next one as 5.
					updateParamOrder = 3 + selectListOrder
							- nonAggCols;
					if (detail)
						DetailTrace.detail("EUPA3032 updateParamOrder = AggProduct.EXTRA_FIXED_COLUMNS + selectListOrder - nonAggCols");
					if (detail)
						DetailTrace.detail("EUPA3034 ================> for col: ("
								+ colName
								+ ") updateParamOrder = ("
								+ updateParamOrder + ")");
				}

				else if (aggType.equals("shiftperiod")) {
					updateParamOrder = 0; // these columns get reset later
					columnOffset -= 1;
					if (detail)
						DetailTrace.detail("EUPA3031 ================> for col: ("
								+ colName + ") updateParamOrder = (0)");
					if (detail)
						DetailTrace.detail("EUPA0030 columnOffset : ("
								+ columnOffset + ")");
				}

				else if (aggType.equals("vacationperiod")) {
					updateParamOrder = 0; // these columns get reset later
					columnOffset -= 1;
					if (detail)
						DetailTrace.detail("EUPA3031 ================> for col: ("
								+ colName + ") updateParamOrder = (0)");
					if (detail)
						DetailTrace.detail("EUPA0030 columnOffset : ("
								+ columnOffset + ")");
				}

				else {
					// Where parameters come after all set parts, hence "+ aggCols". columnOffset
					// starts at 3 and drops by one for each SHIFTPERIOD or VACATIONPERIOD column
					// already passed, because those two sit before the aggtime column in the
					// select list but are bound after it in the where clause. Example: orders 1-3
					// are fixed, 4 is an identifying column, 5 is TMZDIFF, 6 and 7 are shift and
					// vacation, 8 is WRITETIME, and 9 and 10 are function columns. aggCols is 2,
					// so order 4 binds at 4-3+3+2 = 6, order 5 at 7, and WRITETIME at 8-3+1+2 = 8.
					updateParamOrder = selectListOrder - 3 + columnOffset
							+ aggCols;
					if (detail)
						DetailTrace.detail("EUPA3040 updateParamOrder = selectListOrder - AggProduct.EXTRA_FIXED_COLUMNS + columnOffset + aggCols");
					if (detail)
						DetailTrace.detail("EUPA3042 ================> for col: ("
								+ colName
								+ ") updateParamOrder = ("
								+ updateParamOrder + ")");
					if (aggType.equals("aggtime")) {
						aggTimeUpdateParamOrder = updateParamOrder;
					}
				}

				aggCol.setUpdateParamOrder(updateParamOrder);

			}
			// NOW, set the updateParamOrder of the shiftperiod and vacation
			// period columns to follow the aggtime column
			updateParamOrder = 0;
			// Continuing the example, SHIFTPERIOD gets 9 and VACATIONPERIOD gets 10. This matches
			// setupUpdate, which adds them as the last two where parts.
			updateParamOrder = aggTimeUpdateParamOrder;
			for (int i = 0; i < cols.size(); i++) {
				AggColumn aggCol = (AggColumn) cols.get(i);
				String colName = aggCol.getColumnName();
				String aggType = aggCol.getAggregationType();
				if (detail)
					DetailTrace.detail("EUPA3680 col=(" + colName + ")");
				if (detail)
					DetailTrace.detail("EUPA3682 aggType=(" + aggType + ")");

				if (aggType.equals("shiftperiod")) {
					updateParamOrder += 1;
					if (detail)
						DetailTrace.detail("EUPA3631 ================> for col: ("
								+ colName
								+ ") updateParamOrder = "
								+ updateParamOrder);
					aggCol.setUpdateParamOrder(updateParamOrder);
				} else if (aggType.equals("vacationperiod")) {
					updateParamOrder += 1;
					if (detail)
						DetailTrace.detail("EUPA3631 ================> for col: ("
								+ colName
								+ ") updateParamOrder = "
								+ updateParamOrder);
					aggCol.setUpdateParamOrder(updateParamOrder);
				}
			}

		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
		return;
	}

	/**
	 * <p>
	 * For an aggregation table, set up the parameter order in which where
	 * clause elements are bound and the select list order of each column. The
	 * agg table's select columns are then sorted by select list order.
	 */
	public void setupExistsSelectParams(AggTable agg) throws KSYException {
		if (flow)
			DetailTrace.entry();
		try {
			List aggColumns = agg.getDataColumns();
			int selectParamOrder = 0;

			/*
			 * first calculate: select param order of id cols
			 */

			String aggType = "";
			if (sortedDataColumns != null) {
				for (int i = 0; i < sortedDataColumns.size(); i++) {
					RawColumn raw = (RawColumn) sortedDataColumns.get(i);
					String colName = raw.getColumnName();
					String colType = raw.getColumnType();
					aggType = raw.getAggregationType();
					if (detail)
						DetailTrace.detail("ESPA0020 aggType :(" + aggType
								+ ")");
					if (aggType.equals("identifying")
							|| aggType.equals("aggtime")) {
						// Where parameters are numbered in sorted column order over the
						// identifying and aggtime columns, followed by SHIFTPERIOD and
						// VACATIONPERIOD. This is the order in which setupExistsSelect adds its
						// where parts.
						selectParamOrder += 1;
						if (detail)
							DetailTrace.detail("ESPA0030 selectParamOrder :("
									+ selectParamOrder + ")");
						// now get the corresponding column in the aggTable
						// entry for the col
						for (int j = 0; j < aggColumns.size(); j++) {
							AggColumn ac = (AggColumn) aggColumns.get(j);
							if (ac.getColumnName().equals(colName)) {
								ac.setSelectParamOrder(selectParamOrder);
								break;
							} else {
								if (detail)
									DetailTrace.detail("ESPA0080 no match with columnName :("
											+ colName + ")");
							}
						}
					}
				}
			}
			// add in the shiftperiod and vacperiod columns
			for (int j = 0; j < aggColumns.size(); j++) {
				AggColumn ac = (AggColumn) aggColumns.get(j);
				String name = ac.getColumnName();
				if (name.equals("SHIFTPERIOD")) {
					selectParamOrder += 1;
					ac.setSelectParamOrder(selectParamOrder);
				} else if (name.equals("VACATIONPERIOD")) {
					selectParamOrder += 1;
					ac.setSelectParamOrder(selectParamOrder);
				}
			}

			/*
			 * second calculate selectListOrder for all cols
			 */
			AggColumn ac = (AggColumn) aggColumns.get(0);
			if (detail)
				DetailTrace.detail("ESPA0800 set selectListOrder for column: (SAMPLES) = (1)");
			ac.setSelectListOrder(1);
			ac = (AggColumn) aggColumns.get(1);
			if (detail)
				DetailTrace.detail("ESPA0800 set selectListOrder for column: (DBTMZDIFF) = (2)");
			ac.setSelectListOrder(2);
			ac = (AggColumn) aggColumns.get(2);
			if (detail)
				DetailTrace.detail("ESPA0800 set selectListOrder for column: (DBWRITETIME) = (3)");
			ac.setSelectListOrder(3);

			int selectListOrder = 3;
			String colName = "";
			String colType = "";
			if (sortedDataColumns != null) {
				for (int i = 0; i < sortedDataColumns.size(); i++) {
					RawColumn raw = (RawColumn) sortedDataColumns.get(i);
					colName = raw.getColumnName();
					colType = raw.getColumnType();
					aggType = raw.getAggregationType();
					if (detail)
						DetailTrace.detail("ESPA0200 columnName :(" + colName
								+ ")");
					if (detail)
						DetailTrace.detail("ESPA0220 aggType :(" + aggType
								+ ")");
					List colAggs = raw.getColumnAggregations();
					if (colAggs == null) {
						// Each sorted raw column without aggregations takes one position, whether
						// or not an agg column matches its name.
						selectListOrder += 1;
						insideLoop: for (int j = 0; j < aggColumns.size(); j++) {
							ac = (AggColumn) aggColumns.get(j);
							String name = ac.getColumnName();
							String type = ac.getColumnType();
							if (name.equals(colName)) {
								/*
								 * set selectListOrders, the shift and vacation
								 * period columns come right before the aggtime
								 */
								if (colType.equals("AGGTIME")) {
										// Shift and vacation take the two positions just before
										// the aggtime column, in the same order that
										// setupExistsSelect lists them. Example: if the aggtime
										// column would be 6, shift gets 6, vacation 7 and aggtime
										// 8.
										AggColumn agShift = (AggColumn) aggColumns
												.get(3);
										agShift
												.setSelectListOrder(selectListOrder);
										selectListOrder += 1;
										AggColumn agVac = (AggColumn) aggColumns
										.get(4);
										agVac
												.setSelectListOrder(selectListOrder);
										selectListOrder += 1;								
								}
								if (detail)
									DetailTrace
											.detail("ESPA0500 set selectListOrder for column : ("
													+ colName
													+ ") = "
													+ selectListOrder + ")");
								ac.setSelectListOrder(selectListOrder);
								/*
								 * set aggTimeOrder or tmzDiffOrder
								 */
								if (colType.equals("AGGTIME")) {
									agg.setAggTimeOrder(selectListOrder);
									if (detail)
										DetailTrace.detail("ESPA3500 set aggTimeOrder for column : ("
												+ colName
												+ ") = "
												+ selectListOrder + ")");
									break insideLoop;
								} else if (colType.equals("TMZDIFF")) {
									agg.setTmzDiffOrder(selectListOrder);
									if (detail)
										DetailTrace.detail("ESPA3520 set tmzDiffOrder for column : ("
												+ colName
												+ ") = "
												+ selectListOrder + ")");
								}
								break insideLoop;
							}
						}
					} else {
						for (int k = 0; k < colAggs.size(); k++) {
							ColumnAggregation colAgg = (ColumnAggregation) colAggs
									.get(k);
							String aggFunc = colAgg.getAggregationFunction();
							String aggColumn = colAgg
									.getAggregationColumnName();
							// A raw column with aggregations takes one position per aggregation,
							// in the order of its aggregation list, the same order in which
							// setupExistsSelect adds them.
							selectListOrder += 1;
							// get the corresponding AggColumn entry for this
							// column
							for (int l = 0; l < aggColumns.size(); l++) {
								ac = (AggColumn) aggColumns.get(l);
								if (ac.getColumnName().equals(aggColumn)) {
									ac.setSelectListOrder(selectListOrder);
									break;
								}
							}
						}
					}
				}
			}

			// GET ALL THE AGG COLUMNS AND PUT THEM INTO A SEPARATE LIST
			for (int m = 0; m < aggColumns.size(); m++) {
				agg.addSelectDataColumn((AggColumn) aggColumns.get(m));
			}
            List selectList = agg.getSelectDataColumns();
        	// Sorting by select list order lets setupUpdateParams walk the columns in select
        	// order. Collections.sort is stable, so equal orders keep their column order.
        	Collections.sort(selectList, new Comparator() {
        	    public int compare(Object a, Object b) {
        	        int compareTo = 0;
        	        RawColumn aa = (RawColumn) a;
        	        RawColumn bb = (RawColumn) b;
        	        int aint = aa.getSelectListOrder();
        	        int bint = bb.getSelectListOrder();
        	        if (aint > bint) {
        	            compareTo = 1;
        	        } else if (aint < bint) {
        	            compareTo = -1;
        	        } else {
        	            compareTo = 0;
        	        }
        	        return compareTo;
        	    }
        	});
            agg.setSelectDataColumns(selectList);			
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Archive data prior to deleting it, to an external destination. The
	 * ArchiveData class is used to handle the translation.
	 * 
	 * @param rs
	 *            is the result set containing the data to be pruned
	 * @param arch
	 *            is an ArchiveData object to perform the processing
	 */
	public void archiveDataForNode(WHResultSet rs, ArchiveData arch)
			throws KSYException {
		// Values are read by position i+1 in getDataColumns order, which is the select order
		// setupArchiveSelect builds. A type other than int, string, timestamp or decimal adds an
		// empty value. A null arch fails on the first row, while an empty result set succeeds.
		if (flow)
			DetailTrace.entry();
		try {
			AggProduct prod = ((HistProduct) getDataProduct()).getHistConfig()
					.getAggProduct();
			
			List cols = getDataColumns();
			int rowCount = 0;
			while (rs.next()) {
				DataRow dr = new DataRow(this);
				rowCount += 1;
				for (int i = 0; i < cols.size(); i++) {
					RawColumn dc = (RawColumn) cols.get(i);
					String colCode = dc.getColumnCode();
					String colName = dc.getColumnName();
					DataType dt = dc.getDataType();
					int colCount = i + 1;
					if (detail)
						DetailTrace.detail("ARDN0410 columnCode: " + colCode
								+ " dataType: " + dt.getType()
								+ " columnOffset: " + colCount);
					DataValue dvalue = new DataValue(dc);

					if (dt.isInt()) {
						dvalue.setIntValue(rs.getInt(colName, colCount));
					} else if (dt.isString()) {
						// String values are trimmed before export.
						dvalue.setStringValue(rs.getString(colName, colCount).trim());
					} else if (dt.isTimestamp()) {
						dvalue.setTimestampValue(AggTool.getTimestampFromCandleTimestamp(rs.getString(colName, colCount)));
					} else if (dt.isDecimal()) {
						dvalue.setDecimalValue(rs.getBigDecimal(colName, colCount));
					}
					dr.addDataValue(dvalue);
				}
				 
				if (arch != null) {
					// rowCount is 1-based.
					arch.export(dr, rowCount);
				} else {
					try {
						throw new KSYException("archive data is NULL");
					} catch (KSYException e) {
						DetailTrace.firstError(e);
						throw new KSYException();
					}
				}

			}
		} catch (KSYException e) {
			DetailTrace.error("Failed to archive data for node");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Add a table aggregation for the given aggregation unit. The aggregation
	 * table name is the raw table name, or the raw table code when the name
	 * would be too long, followed by the unit ending (_H, _D, _W, _M, _Q, _Y).
	 * When the name is shortened, the name mapping entry is replaced.
	 */
	public void setupTableAggregation(String agg) throws KSYException {
		if (flow)
			DetailTrace.entry();
		try {
			HistProduct hist = (HistProduct) getDataProduct();
			AggProduct prod = hist.getHistConfig().getAggProduct();
			WHConnection conn = prod.getWarehouseConnection();

			boolean tableOverflow = false;
			int maxTableLength = conn.getMaxTableNameLength();
			if (detail)
				DetailTrace.detail("AGTN0010 max table len for db : "
						+ maxTableLength);
			String rawTableName = getTableName();
			String rawTableCode = getTableCode();
			int rawTableLength = rawTableName.length();
			if (detail)
				DetailTrace.detail("AGTN0030 table len : " + rawTableLength);
			// Every unit ending is two characters, so measuring with "_H" gives the final length
			// for every unit. Example: with a maximum of 18 and a 17-character name, 17 + 2 = 19 >
			// 18, so the table code is used instead. The code's own length is not checked.
			String aggTableEnding = "_H";
			int totalLength = rawTableLength + aggTableEnding.length();
			if (detail)
				DetailTrace.detail("AGTN0050 total len : " + totalLength);
			String raw = "";
			raw += rawTableName;
			String rawCode = "";
			rawCode += rawTableCode;
			if (totalLength > maxTableLength) {
				raw = getTableCode();
				tableOverflow = true;
			}
			if (detail)
				DetailTrace.detail("AGTN0070 shorten : " + tableOverflow);
			// A unit not listed here keeps the "_H" ending.
			if (agg.equals("hour")) {
				aggTableEnding = "_H";
			} else if (agg.equals("day")) {
				aggTableEnding = "_D";
			} else if (agg.equals("week")) {
				aggTableEnding = "_W";
			} else if (agg.equals("month")) {
				aggTableEnding = "_M";
			} else if (agg.equals("quarter")) {
				aggTableEnding = "_Q";
			} else if (agg.equals("year")) {
				aggTableEnding = "_Y";
			}

			// the aggTableName is used for naming the table in the
			// warehouse database
			String aggTableName = raw + aggTableEnding;
			if (detail)
				DetailTrace.detail("AGTN0090 aggTableName : " + aggTableName);
			// The table code always uses the full raw code, whether or not the name was shortened.
			String aggTableCode = rawCode + aggTableEnding;
			if (detail)
				DetailTrace.detail("AGTN0095 aggTableCode : " + aggTableCode);

			// now set up the table object name for the table table object
			String aggObjectName = rawTableName; // start with original raw
													// table name
			aggObjectName += aggTableEnding; // append the aggregation name
												// (e.g. _H, _D, etc.)
			if (detail)
				DetailTrace.detail("AGTN0110 aggObjectName : " + aggObjectName);

			// if we have to shorten the table name, delete any existing
			// name entry first, then re-insert
			if (tableOverflow) {
				WHPreparedStatement dbt = null;
				try {
				// first try a select to see if it is already there
				dbt = conn.prepareStatement(prod
						.getIdSelect1());
				dbt.setString("rectype", 1, "TAB", AggProduct.ID_RECTYPE_LENGTH);
				dbt.setString("objectname", 1, aggTableName, AggProduct.ID_OBJECTNAME_LENGTH);
				WHResultSet rs = dbt.executeQuery();
				String newName = "";
				// Only the last row read is kept; the delete below runs only when a row was found.
				while (rs.next()) {
					newName = rs.getString("shortTableName", 1);
				}
				dbt.close();

				if (!newName.equals("")) {
					// delete the table table entry for this agg table
					dbt = conn.prepareStatement(prod.getIdDelete1());
					dbt.setString("rectype", 1, "TAB", AggProduct.ID_RECTYPE_LENGTH);
					dbt.setString("objectname", 1, aggTableName, AggProduct.ID_OBJECTNAME_LENGTH);
					dbt.executeUpdate();
					dbt.close();
				}

				// insert a new table table entry for this agg table
				dbt = conn.prepareStatement(prod.getIdInsert1());
				// The new row binds the shortened table name with length 20 and the full object
				// name with length 140.
				dbt.setString("rectype", 1, "TAB", AggProduct.ID_RECTYPE_LENGTH);
				dbt.setString("tablename", 2, aggTableName, AggProduct.ID_TABLENAME_LENGTH);
				dbt.setString("objectname", 3, aggObjectName, AggProduct.ID_OBJECTNAME_LENGTH);
				dbt.setString("columnname", 4, "", AggProduct.ID_COLUMNNAME_LENGTH);
				dbt.setString("attrname", 5, "", AggProduct.ID_ATTRNAME_LENGTH);
				dbt.executeUpdate();
				} finally {
				if (dbt != null) dbt.close();
				}
			}
			
			// The object name is always the full raw table name plus the ending, even when the
			// table name was shortened.
			TableAggregation ta = new TableAggregation(agg, aggTableName, aggTableCode, 
					aggObjectName);
			addTableAggregation(ta);
		} catch (KSYException e) {
			DetailTrace.error("Failed to setup table aggregation");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Set up the raw to aggregation select statement which reads the raw rows
	 * of one originnode and TMZDIFF within a write time range. The rows are ordered by the
	 * identifying columns (other than ORIGINNODE and TMZDIFF) followed by the
	 * aggregation time column.
	 */
	public void setupAggregationSelect(SQLSelect agg) throws KSYException {
		// Select parts follow sortedDataColumns, so createSortedDataColumns must run first;
		// aggregateData reads each value by that position.
		if (flow)
			DetailTrace.entry();

		try {
			String colName = "";

			// for each sorted column of a selected type, add a select item
			if (sortedDataColumns != null) {
				for (int i = 0; i < sortedDataColumns.size(); i++) {
					DataColumn dc = (DataColumn) sortedDataColumns.get(i);
					String code = dc.getColumnCode();
					colName = dc.getColumnName();
					DataType dt = dc.getDataType();
					int dataLength = dc.getDataLength();
					String colType = dc.getColumnType();
					if (colType.equals("REGULAR")
							|| colType.equals("TMZDIFF")
							|| colType.equals("SAMPLECOUNT")
							|| colType.equals("AGGTIME")) {
						agg.addSelectPart(colName);
					}
				}
			}
			String originnodeName = getDatabaseColumnName("ORIGINNODE");
			String aggTimeName = getAggTimeColumnName();

			// Callers bind four parameters in this order: the exclusive lower write time, the
			// inclusive upper write time, the originnode name, then the node's TMZDIFF.
			agg.addWherePart("WRITETIME", ">");
			agg.addWherePart("WRITETIME", "<=");
			agg.addWherePart(originnodeName); // select on originnode name
			agg.addWherePart("TMZDIFF");

			// GET ALL THE IDENTIFYING COLS FOR THE ORDER BY CLAUSE
			int totalIdentifyingCols = 0;

			// ORIGINNODE and TMZDIFF are fixed by the where clause and left out of the ordering.
			// Rows are grouped by the remaining identifying columns and ordered by aggregation
			// time within each group.
			List cols = getDataColumns();
			if (cols != null) {
				for (int i = 0; i < cols.size(); i++) {
					RawColumn dc = (RawColumn) cols.get(i);
					String code = dc.getColumnCode();
					String name = dc.getColumnName();
					DataType dt = dc.getDataType();
					int dataLength = dc.getDataLength();
					String colType = dc.getColumnType();
					String aggType = dc.getAggregationType();
					if (aggType.equals(("identifying"))) {
						if ((!code.equals("ORIGINNODE"))
								&& (!code.equals("TMZDIFF"))) {
							agg.addOrderPart(name);
						}
					}
				}
			}
			agg.addOrderPart(aggTimeName);

			agg.setupSQL();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Loop through all the columns to retrieve the name of the aggtime column
	 * 
	 * @return the column name, or null if there is no aggtime column
	 */
	public String getAggTimeColumnName() throws KSYException {
		if (flow)
			DetailTrace.entry();

		// The first AGGTIME column wins; null when there is none.
		String aggtime = null;
		try {

			List cols = getDataColumns();
			if (cols != null) {
				for (int i = 0; i < cols.size(); i++) {
					DataColumn dc = (DataColumn) cols.get(i);
					String code = dc.getColumnCode();
					String name = dc.getColumnName();
					DataType dt = dc.getDataType();
					int dataLength = dc.getDataLength();
					String colType = dc.getColumnType();
					if (colType.equals("AGGTIME")) {
						aggtime = "" + name;
						break;
					}
				}
			}
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();

		return aggtime;
	}

	/**
	 * <p>
	 * Set up the select statement for a pruning request. It counts the rows
	 * per aggregation time before a given time for one originnode, grouped by
	 * aggregation time.
	 */
	public void setupPruneSelect(SQLSelect prune) throws KSYException {
		if (flow)
			DetailTrace.entry();

		try {
			String originnodeName = getDatabaseColumnName("ORIGINNODE");
			String aggTimeName = getAggTimeColumnName();
			String quoteColToFind = AggTool.quote(aggTimeName);

			// Produces one row per aggregation time before the bound time for the node, with its
			// row count. Parameters are the time limit, then the originnode name.
			prune.addSelectPart("COUNT(" + quoteColToFind + ")",
					"COUNTAGGTIME");
			prune.addSelectPart(aggTimeName);
			prune.addWherePart(aggTimeName, "<");
			prune.addWherePart(originnodeName);
			prune.addGroupPart(aggTimeName);

			prune.setupSQL();

		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();

	}

	/**
	 * <p>
	 * Set up the pruning delete statement, deleting the rows of one originnode
	 * for a given aggregation time.
	 */
	public void setupPruneDelete(SQLDelete del) throws KSYException {
		if (flow)
			DetailTrace.entry();

		try {
			String originnodeName = getDatabaseColumnName("ORIGINNODE");

			// add the where column names and setup the sql
			del.addWherePart(getAggTimeColumnName());
			// Parameters are the aggregation time, then the originnode name.
			del.addWherePart(originnodeName);
			del.setupSQL();

		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();

	}

	/**
	 * <p>
	 * Set up the select statement for archiving pruned data.
	 */
	public void setupArchiveSelect(SQLSelect arch, RawTable rt)
			throws KSYException {
		if (flow)
			DetailTrace.entry();
		try {

			String originnodeName = getDatabaseColumnName("ORIGINNODE");
			List cols = rt.getDataColumns();

			// Columns come from rt, which may be an agg table, while the originnode column name
			// comes from this table. Parameters are bound as the aggregation time first, then the
			// originnode name.
			for (int i = 0; i < cols.size(); i++) {
				RawColumn dc = (RawColumn) cols.get(i);
				String colName = dc.getColumnName();
				arch.addSelectPart(colName);
			}
			arch.addWherePart(getAggTimeColumnName());
			arch.addWherePart(originnodeName);
			arch.setupSQL();

		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Set up all the aggregation tables for this raw table.
	 * 
	 * Loop through all of this table's TableAggregation entries to create a
	 * new AggTable. Then loop through all the raw columns to create a
	 * corresponding AggColumn for the raw column or for each of its
	 * ColumnAggregations. The table is created in the database if it does not
	 * exist yet, and its insert, select and update statements are set up.
	 */
	public void setupAggregationTables() throws KSYException {
		if (flow)
			DetailTrace.entry();
		List colAggs = null;
		int columnOrder = 0;
		try {
			HistProduct hist = (HistProduct) getDataProduct();
			AggProduct prod = hist.getHistConfig().getAggProduct();
			WHConnection conn = worker.getWarehouseConnection();

			String aggTableCode = "";
			String aggTableName = "";
			String warehouseSchema = prod.getWarehouseSchema().toUpperCase();
			if (detail)
				DetailTrace.detail("SEAT0010 schemaName=" + warehouseSchema);
			AggColumn ac = null;
			String aggType = "";
			dataCalc = new DataCalculator();
			dataCalc.setRawTable(this);
			List identifyingColumns = new ArrayList();

			if (tableAggregations != null) {
				for (int i = 0; i < tableAggregations.size(); i++) {
					TableAggregation ta = (TableAggregation) tableAggregations.get(i);
					aggType = ta.getAggUnit();
					aggTableName = ta.getAggregationTableName();
					aggTableCode = ta.getAggregationTableCode();
					if (detail)
						DetailTrace.detail("SEAT0015 aggUnit:(" + aggType
								+ ")" + " aggTableName:(" + aggTableName + ")"
								+ " aggTableCode:(" + aggTableCode + ")");

					// create the agg table object
					AggTable at = new AggTable(aggTableCode, aggTableName);
					at.setDataProduct(hist);
					at.setRawTable(this);
					at.setAggUnit(aggType);
					at.setSchemaName(warehouseSchema);
					ta.setAggTable(at);

					int countColumns = 0; // number of fixed leading columns

					// create any needed sql statements
					SQLSelect sel = new SQLSelect(aggTableName + ".Sel1", at);
					SQLInsert ins = new SQLInsert(aggTableName + ".Ins1", at);
					SQLUpdate upd = new SQLUpdate(aggTableName + ".Upd1", at);

					// The five fixed columns take orders 1 to 5 and the first five insert parts;
					// setupExistsSelectParams reads them back by index 0 to 4.
					at.addSamplesColumn(++countColumns);
					ins.addInsertPart("SAMPLES");
					at.addDBTimeZoneDiffColumn(++countColumns);
					ins.addInsertPart("DBTMZDIFF");
					at.addDBWritetimeColumn(++countColumns);
					ins.addInsertPart("DBWRITETIME");
					at.addShiftPeriodColumn(++countColumns);
					ins.addInsertPart("SHIFTPERIOD");
					at.addVacationPeriodColumn(++countColumns);
					ins.addInsertPart("VACATIONPERIOD");
					// the aggregation columns follow the fixed columns
					columnOrder = countColumns;

					// set up all aggregation columns from raw table columns
					List dc = getDataColumns();
					for (int k = 0; k < dc.size(); k++) {
						RawColumn rc = (RawColumn) dc.get(k);
						String code = rc.getColumnCode();
						String name = rc.getColumnName();
						DataType dt = rc.getDataType();
						int dataLength = rc.getDataLength();
						int dataPrecision = rc.getDataPrecision();
						int dataScale = rc.getDataScale();
						String colType = rc.getColumnType();
						rc.getGroupType();
						String aggregationType = rc.getAggregationType();
						String aggName = "";
						String aggCode = "";
						colAggs = rc.getColumnAggregations();
						
						// if no additional aggregation functions, just create
						// the column in the agg table with the col type
						if (colAggs == null) {
							if (detail)
								DetailTrace.detail("SEAT0030 colAggs is null");
							// For a column without aggregations, a null or exclude aggregation
							// type means no agg column is created for it.
							if (aggregationType == null
									|| aggregationType
											.equals("exclude")) {
							} else {
								columnOrder += 1;
								if (detail)
									DetailTrace
											.detail("SEAT00400 columnOrder : "
													+ columnOrder);
								AggColumn ac1 = null;
								aggName = "";
								aggName += name;
								aggCode = "";
								aggCode += code;
								ac1 = new AggColumn(at, aggCode, aggName, 
										dt, dataLength, dataPrecision, dataScale);
								ac1.setColumnType(colType);
								ac1.setColumnOrder(columnOrder);
								ac1.setAggregationType(aggregationType);
								ac1.setRawColumn(rc);
								rc.setAggColumn(ac1);
								at.addDataColumn(ac1);
								ins.addInsertPart(aggName);
							}
						} else {
							// if additional aggregation functions, create a
							// column for each function
							for (int l = 0; l < colAggs.size(); l++) {
								ColumnAggregation ca = (ColumnAggregation) colAggs.get(l);
								String aggFunc = ca.getAggregationFunction();
								String aggColumn = ca
										.getAggregationColumnName();
								String aggColumnCode = ca
										.getAggregationColumnCode();
								if (detail)
									DetailTrace.detail("SEAT0050 aggFunc:("
											+ aggFunc + ")" + " aggColumn:("
											+ aggColumn + ")");
								columnOrder += 1;
								// Int sums become decimal(31,0), so totals are not bounded by the
								// int range. The other functions keep the raw column's type.
								dt = rc.getDataType();
								dataLength = rc.getDataLength();
								dataPrecision = rc.getDataPrecision();
								dataScale = rc.getDataScale();
								if (aggFunc.equals("sum")) {
									if (dt.isInt()) {
										dt = new DataType("decimal");
										dataLength = 31;
										dataPrecision = 31;
										dataScale = 0;
									}
								}
								ac = new AggColumn(at, aggColumnCode, aggColumn,
										dt, dataLength, dataPrecision, dataScale);
								ac.setColumnType(colType);
								ac.setColumnOrder(columnOrder);
								ac.setRawColumn(rc);
								ac.setAggregationType(aggregationType);
								ca.setAggColumn(ac);
								at.addDataColumn(ac);
								ins.addInsertPart(aggColumn);
							}
						}
					}
					
					// now check to see whether the table already exists
					boolean tableExists = false;
					List dbTables = prod.getDatabaseTables();
					// Existence is checked by table name only; the schema is not compared.
					for (int m = 0; m < dbTables.size(); m++) {
						DatabaseTable table = (DatabaseTable) dbTables.get(m);
						String name = table.getTableName();
						String schema = table.getSchemaName();
						if (name.equals(aggTableName)) {
							tableExists = true;
							break;
						}
					}

					if (tableExists) {
						if (detail)
							DetailTrace.detail("SEAT0220 TABLECHECK does exist");
					} else {
						if (detail)
							DetailTrace
									.detail("SEAT0230 TABLECHECK does not exist");
						if (detail)
							DetailTrace
									.detail("SEAT0240 table needs to be created: "
											+ aggTableName);
						at.createInDatabase(); // actually creates the table from
												// within the object
					}

					// build the SQL statements and set the insert for the agg
					// table
					ins.setupSQL();
					if (detail)
						DetailTrace.detail("SEAT0110 i=" + i + " insertStmt:("
								+ ins.getSQL() + ")");
					at.setAggInsert(ins);

					// set up the select which looks up existing agg rows
					setupExistsSelectParams(at);
					setupExistsSelect(sel);
					if (detail)
						DetailTrace.detail("SEAT0120 i=" + i + " selectStmt:("
								+ sel.getSQL() + ")");
					at.setExistsSelect(sel);

					// set up the update of existing agg rows
					setupUpdateParams(at);
					setupUpdate(upd);
					if (detail)
						DetailTrace.detail("SEAT0130 i=" + i + " updateStmt:("
								+ upd.getSQL() + ")");
					at.setAggUpdate(upd);

					// set up references to latest, sum samples and sum columns
					setupLatestColumns(at);
					setupSumSamplesColumns(at);
					setupSumColumns(at);

					dataCalc.addAggregationTable(at);
				}
			} else { // table aggregations is null for this raw table
				if (detail)
					DetailTrace
							.detail("SEAT0250 no aggregations defined for this table");
			}

		} catch (KSYException e) {
			DetailTrace.error("Failed to setup aggregation tables");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Aggregate data for the raw table.
	 * 
	 * For each raw row entry, pass each column value to the DataCalculator to
	 * have it processed for each agg table.
	 * 
	 * @param rs
	 *            is the result set of the aggregation select statement
	 * @return the number of rows read
	 */
	public int aggregateData(WHResultSet rs) throws KSYException {
		// Requires setupAggregationTables (for dataCalc) and a current node set by the caller.
		if (flow)
			DetailTrace.entry();
		int rowCount = 0;
		try {
			AggProduct prod = ((HistProduct) getDataProduct()).getHistConfig()
					.getAggProduct();
			WHConnection conn = worker.getWarehouseConnection();
			// initialize runs before the check below, so every call starts from a fresh calculator
			// state, even one that aggregates nothing.
			dataCalc.initialize();

			// if no entries for agg table, just return without aggregating
			if (dataCalc.getDataAggregators() == null) {
				return 0;
			}

			AggTool.prtMsg(worker.getName() + " - Aggregating data for table: (" + getTableName()
					+ ") and node: (" + currentNode.getOriginnodeName().trim()+ ")");			
			
            while (rs.next()) {

                rowCount += 1;
                    
				for (int j = 0; j < sortedDataColumns.size(); j++) {
					DataColumn dc = (DataColumn) sortedDataColumns.get(j);
					String code = dc.getColumnCode();
					String name = dc.getColumnName();
					DataType dt = dc.getDataType();
					// Column j of the sorted list is read at position j+1 because
					// setupAggregationSelect adds its select parts in the same sorted order.
					int columnOffset = j + 1;
					if (detail)
						DetailTrace.detail("AGDA0010 " + worker.getName() + " " +  "columnCode: " + code + " dataType: "
								+ dt.getType() + " j: " + j + " columnOffset: "
								+ columnOffset);
					DataValue dvalue = new DataValue(dc);
					int dataPrecision = dc.getDataPrecision();
					int dataScale = dc.getDataScale();

					int intValue = 0;
					String stringValue = "";
					BigDecimal decimalValue = new BigDecimal(0);
					Timestamp timestampValue = new Timestamp(0);
					String rawWriteTime = "";

					if (dt.isInt()) {
						intValue = rs.getInt(name, columnOffset);
						boolean wasNull = rs.wasNull(name, columnOffset);
						if (detail)
							DetailTrace.detail("AGDA0020 Result: Row "
									+ rowCount + " Col " + columnOffset + " "
									+ code + ":(" + intValue + ")");
						// getInt returns 0 for null, so use the null marker
						// value when the column was null
						if (wasNull) {
							intValue = AggTool.setNull(intValue);
						}
						dvalue.setIntValue(intValue);

					} else if (dt.isString()) {
						stringValue = rs.getString(name, columnOffset);
						if (detail)
							DetailTrace.detail("AGDA0020 Result: Row "
									+ rowCount + " Col " + columnOffset + " "
									+ code + ":(" + stringValue + ")");
						if (stringValue == null) {
							stringValue = AggTool.setNull(stringValue);
						}
						dvalue.setStringValue(stringValue);

					} else if (dt.isTimestamp()) {
						rawWriteTime = rs.getString(name, columnOffset);
						// A null or empty timestamp string is replaced by the candle form of
						// NULL_TIMESTAMP before conversion.
						if ((rawWriteTime == null) || (rawWriteTime.equals(""))) {
							rawWriteTime = AggTool.getCandleTimestampFromTimestamp(KSYGlobals.NULL_TIMESTAMP);
						}
						timestampValue = AggTool.getTimestampFromCandleTimestamp(rawWriteTime);
						if (detail)
							DetailTrace.detail("AGDA0030 Result: Row "
									+ rowCount + " Col " + columnOffset + " "
									+ code + ":(" + timestampValue + ")");
						if (timestampValue == null) {
							timestampValue = AggTool
									.setNull(timestampValue);
						}
						dvalue.setTimestampValue(timestampValue);

					} else if (dt.isDecimal()) {
						decimalValue = rs.getBigDecimal(name, columnOffset);
						if (detail)
							DetailTrace.detail("AGDA0040 Result: Row "
									+ rowCount + " Col " + columnOffset + " "
									+ code + ":(" + decimalValue + ")");
						if (decimalValue == null) {
							decimalValue = AggTool
									.setNull(decimalValue, dataPrecision,
											dataScale);
						}
						dvalue.setDecimalValue(decimalValue);

					}

					// get the aggregators for this column and process "value"
					dataCalc.processDataValue(dvalue, rowCount);
					
	
				}
				
				// only do the following every 10,000 rows for performance
				// tuning
				if (rowCount % PRINT_FREQUENCY == 0) {
					long execTotal = conn.getNumExecsAllStmts();
					AggTool.prtMsg(worker.getName() + " - For table: (" + getTableName()
							+ ") and node: (" + currentNode.getOriginnodeName().trim()+ ")" + " completed " + rowCount + " rows, SQL statements executed : " + execTotal);
				}
			}

			// process last results
			dataCalc.terminateAggregates();
		} catch (KSYException e2) {
			DetailTrace.error("Failed to aggregate data");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
		return rowCount;
	}

	/**
	 * <p>
	 * Create a list of data columns, ordered by group: <br>
	 * identifying and not tmzdiff <br>
	 * identifying and tmzdiff <br>
	 * aggtime <br>
	 * use functions and samplecount <br>
	 * use functions and not samplecount <br>
	 * Columns with aggregation type exclude get no column order.
	 */
	public void createSortedDataColumns() throws KSYException {
		// Only TMZDIFF, AGGTIME, REGULAR and SAMPLECOUNT columns enter the sorted list, though
		// other columns still get a column order. The list is replaced on every call.
		if (flow)
			DetailTrace.entry();

		sortedDataColumns = new ArrayList();
		try {
			int j = 0; // counts across cols and colAggs*
			int groupType = 0;
			int i = 0;

			// first count # aggregations for cols to set colOrders
			List cols = getDataColumns();
			for (i = 0; i < cols.size(); i++) {
				RawColumn dc = (RawColumn) cols.get(i);
				String colName = dc.getColumnName();
				String colType = dc.getColumnType();
				String aggType = dc.getAggregationType();
				if (detail)
					DetailTrace.detail("CSDC0010 columnName:(" + colName + ")");
				if (detail)
					DetailTrace.detail("CSDC0020 columnType:(" + colType + ")");
				if (detail)
					DetailTrace
							.detail("CSDC0030 aggregationType:(" + aggType
									+ ")");
				List aggs = dc.getColumnAggregations();
				// A column takes one order slot per aggregation and keeps the first slot. Example:
				// A has no aggregations, B has three, C has none: A=1, B=2, C=5. Excluded columns
				// take no slot.
				if (aggs != null) {
					for (int k = 0; k < aggs.size(); k++) {
						if (aggType == null
								|| !aggType.equals("exclude")) {
							j += 1;
							if (k == 0) {
								dc.setColumnOrder(j);
							}
						}
					}
				} else {
					if (aggType == null || !aggType.equals("exclude")) {
						j += 1;
						dc.setColumnOrder(j);
					}
				}
			}

			// collect the columns of the types which are selected from the
			// raw table
			for (i = 0; i < cols.size(); i++) {
				j += 1;
				DataColumn dc = (DataColumn) cols.get(i);
				String colName = dc.getColumnName();
				String colType = dc.getColumnType();
				if (detail)
					DetailTrace.detail("QA columnName:(" + colName + ")");
				if (detail)
					DetailTrace.detail("QA columnType:(" + colType + ")");
				if (colType.equals("TMZDIFF")
						|| colType.equals("AGGTIME")
						|| colType.equals("REGULAR")
						|| colType.equals("SAMPLECOUNT")) {
					sortedDataColumns.add(dc);
				}
			}

			// now loop back through and set the group type
			// depending on aggType and colType
			for (i = 0; i < sortedDataColumns.size(); i++) {
				RawColumn dc = (RawColumn) sortedDataColumns.get(i);
				String code = dc.getColumnCode();
				String colName = dc.getColumnName();
				DataType dt = dc.getDataType();
				int dataLength = dc.getDataLength();
				String colType = dc.getColumnType();
				String aggType = dc.getAggregationType();
				if (detail)
					DetailTrace.detail("CSDC0110 columnName:(" + colName + ")");
				if (detail)
					DetailTrace.detail("CSDC0120 columnType:(" + colType + ")");
				if (detail)
					DetailTrace.detail("CSDC0130 aggType:(" + aggType + ")");
				
				// Every selected column must carry an aggregation type; a null one ends the whole
				// setup with an error.
				if (aggType == null) {
					try {
						throw new KSYException(" aggType is null, groupType:(" + groupType +")");
					} catch (KSYException e) {
						DetailTrace.firstError(e);
						throw new KSYException();
					}
				} else
					if (aggType.equals("identifying")) {
					if (colType.equals("TMZDIFF")) {
						groupType = 1;
						if (detail)
							DetailTrace
									.detail("CSDC0210 found id, tmzdiff, groupType:("
											+ groupType + ")");
					} else {
						groupType = 0;
						if (detail)
							DetailTrace
									.detail("CSDC0220 found id, not tmzdiff, groupType:("
											+ groupType + ")");
					}
				} else if (aggType.equals("aggtime")) {
					groupType = 2;
					if (detail)
						DetailTrace.detail("CSDC0230 found aggtime, groupType:("
								+ groupType + ")");
				} else if (aggType.equals("useFunctions")) {
					if (colType.equals("SAMPLECOUNT")) {
						groupType = 3;
						if (detail)
							DetailTrace
									.detail("CSDC0240 found useFunc, samplecount, groupType:("
											+ groupType + ")");
					} else {
						groupType = 4;
						if (detail)
							DetailTrace
									.detail("CSDC0250 found useFunc, not samplecount, groupType:("
											+ groupType + ")");
					}
				}

				dc.setGroupType(groupType);
			}
			// finally, sort the entire array of datacolumns on group type
			// this sort keeps the order of columns with the same group type
        	Collections.sort(sortedDataColumns, new Comparator() {
        	    public int compare(Object a, Object b) {
        	        int compareTo = 0;
        	        RawColumn aa = (RawColumn) a;
        	        RawColumn bb = (RawColumn) b;
        	        int aint = aa.getGroupType();
        	        int bint = bb.getGroupType();
        	        if (aint > bint) {
        	            compareTo = 1;
        	        } else if (aint < bint) {
        	            compareTo = -1;
        	        } else {
        	            compareTo = 0;
        	        }
        	        return compareTo;
        	    }
        	});

		} catch (KSYException e) {
			DetailTrace.error("Failed to create sorted data columns");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}

		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Sort the Table Aggregations by AggSortType to enforce the order of
	 * processing agg tables.
	 * 
	 */
	public void createSortedTableAggregations() throws KSYException {
		// Units sort from hour to year, so finer tables are processed first. A null list or a null
		// unit fails with an error.
		if (flow)
			DetailTrace.entry();

		try {
			int aggSortType = 0;

			// set the sort type for each aggregation unit
			for (int i = 0; i < tableAggregations.size(); i++) {
				TableAggregation aggEntry = (TableAggregation) tableAggregations.get(i);
				String aggType = aggEntry.getAggUnit();

				if (detail)
					DetailTrace.detail("CSTA0110 aggUnit:(" + aggType + ")");
				if (aggType == null) {
					try {
						throw new KSYException("Aggregation type is NULL");
					} catch (KSYException e) {
						DetailTrace.firstError(e);
						throw new KSYException();
					}
				} else if (aggType.equals("hour")) {
					// Sort values are spaced 100 apart.
					aggSortType = 200;
					if (detail)
						DetailTrace.detail("CSTA0210 found hour, aggSortType:("
								+ aggSortType + ")");
				} else if (aggType.equals("day")) {
					aggSortType = 300;
					if (detail)
						DetailTrace.detail("CSTA0220 found day, aggSortType:("
								+ aggSortType + ")");
				} else if (aggType.equals("week")) {
					aggSortType = 400;
					if (detail)
						DetailTrace
								.detail("CSTA0230 found week, aggSortType:("
										+ aggSortType + ")");
				} else if (aggType.equals("month")) {
					aggSortType = 500;
					if (detail)
						DetailTrace
								.detail("CSTA0240 found month, aggSortType:("
										+ aggSortType + ")");
				} else if (aggType.equals("quarter")) {
					aggSortType = 600;
					if (detail)
						DetailTrace
								.detail("CSTA0250 found quarter, aggSortType:("
										+ aggSortType + ")");
				} else if (aggType.equals("year")) {
					aggSortType = 700;
					if (detail)
						DetailTrace.detail("CSTA0260 found year, aggSortType:("
								+ aggSortType + ")");
				}
				
				aggEntry.setAggSortType(aggSortType);
			}

			// finally, sort the entire array of tableAggregations on aggSortType
        	Collections.sort(tableAggregations, new Comparator() {
        	    public int compare(Object a, Object b) {
        	        int compareTo = 0;
        	        TableAggregation aa = (TableAggregation) a;
        	        TableAggregation bb = (TableAggregation) b;
        	        int aint = aa.getAggSortType();
        	        int bint = bb.getAggSortType();
        	        if (aint > bint) {
        	            compareTo = 1;
        	        } else if (aint < bint) {
        	            compareTo = -1;
        	        } else {
        	            compareTo = 0;
        	        }
        	        return compareTo;
        	    }
        	});

		} catch (KSYException e) {
			DetailTrace.error("Failed to create sorted table aggregations");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Set up the originnodes of the raw table. The existing markers are read
	 * from the marker table, then for each originnode and time zone difference
	 * in the raw table an Originnode entry is created with its maximum write
	 * time and its minimum write time from the marker. When no marker exists,
	 * one is inserted starting at the beginning of time. Finally the
	 * aggregation select and the pruning statements are set up.
	 */
	public void setupOriginnodes() throws KSYException {
		// Requires setupAggregationTables first, because the pruning statements for agg units are
		// built on each TableAggregation's AggTable.
		if (flow)
			DetailTrace.entry();
		try {
			AggProduct prod = ((HistProduct) getDataProduct()).getHistConfig()
					.getAggProduct();
			WHConnection conn = worker.getWarehouseConnection();
			prod.getWarehouseSchema();
			AggTool.getCandleTimeZoneDiff();
			String originnodeColumn = getDatabaseColumnName("ORIGINNODE");
			// getDatabaseColumnName returns an empty string when no column has the code
			// ORIGINNODE.
			if (originnodeColumn.equals("")) {
				try {
					throw new KSYException("No ORIGINNODE column found");
				} catch (KSYException e) {
					DetailTrace.firstError(e);
					throw new KSYException();
				}
			}
			prod.getMarkerTable();
			// The object name is padded with blanks to 64 characters, the width bound in the
			// marker select.
			String markerObjectName = AggTool.pad(getTableName(), AggProduct.OBJECTNAME_LENGTH, " ");
			if (detail)
				DetailTrace.detail("ORIG1030 objectName : (" + markerObjectName
						+ ")");

			// read the markers of this table
			WHPreparedStatement markerSel = conn.prepareStatement(prod
					.getMarkerSelect());
			markerSel.setString("objectName", 1, markerObjectName, AggProduct.OBJECTNAME_LENGTH);
			if (detail)
				DetailTrace.detail("ORIG0040 Executing marker.Sel1");
			WHResultSet markerRs = markerSel.executeQuery();
			List markers = new ArrayList();
			while (markerRs.next()) {
				String markerNodeName = markerRs.getString("markerNodeName", 1);
				int markerTmzDiff = markerRs.getInt("markerTmzDiff", 2);
				String minMarkerWriteTime = markerRs.getString(
						"minMarkerWriteTime", 3);
				// More than one marker row for one node and time zone difference is only traced.
				// Each row becomes its own marker, and the first match below wins.
				if (markerRs.getInt("markerRows", 4) > 1 && detail)
					DetailTrace.detail("EXCEPTION: > 1 row in marker table for originnode = "
							+ markerNodeName + " tmzdiff = " + markerTmzDiff);
				DatabaseMarker marker = new DatabaseMarker(this);
				marker.setMarkerNodeName(markerNodeName);
				marker.setMarkerTmzDiff(markerTmzDiff);
				marker.setMarkerWriteTime(minMarkerWriteTime);
				markers.add(marker);
			}
			markerSel.close();
			if (detail)
				DetailTrace.detail("markers size: " + markers.size());

			// select the originnodes with their maximum write time
			SQLSelect nodeSel = new SQLSelect(getTableName() + ".Sel2", this);
			AggTool.quote(getAggTimeColumnName());
			nodeSel.addSelectPart(originnodeColumn);
			nodeSel.addSelectPart("TMZDIFF");
			nodeSel.addSelectPart("MAX(WRITETIME)", "MAXWRITETIME");
			nodeSel.addSelectPart("COUNT(WRITETIME)", "COUNTWRITETIME");
			nodeSel.addGroupPart(originnodeColumn);
			nodeSel.addGroupPart("TMZDIFF");
			nodeSel.setupSQL();
			WHPreparedStatement nodeStmt = conn.prepareStatement(nodeSel);
			if (detail)
				DetailTrace.detail("ORIG0200 Executing " + getTableName()
						+ ".Sel2");
			WHResultSet nodeRs = nodeStmt.executeQuery();
			// There is one Originnode per distinct originnode and TMZDIFF pair. Its maximum write
			// time is capped by adjustForAgeUnits.
			while (nodeRs.next()) {
				String originnodeName = nodeRs.getString("originnodeName", 1);
				int rawTmzDiff = nodeRs.getInt("rawTmzDiff", 2);
				String maxWriteTime = nodeRs.getString("maxWriteTime", 3);
				nodeRs.getInt("rowsPerNode", 4);
				String adjustedWriteTime = adjustForAgeUnits(maxWriteTime,
						rawTmzDiff);
				Originnode node = new Originnode(this);
				node.setOriginnodeName(originnodeName);
				node.setTmzDiff(rawTmzDiff);
				node.setMaxWriteTime(adjustedWriteTime);
				addOriginnode(node);

				// look up the marker of the node
				String minWriteTime = "";
				for (int k = 0; k < markers.size(); k++) {
					DatabaseMarker marker = (DatabaseMarker) markers.get(k);
					String markerNodeName = marker.getMarkerNodeName();
					int markerTmzDiff = marker.getMarkerTmzDiff();
					String markerWriteTime = marker.getMarkerWriteTime();
					if (detail)
						DetailTrace.detail("markerNodeName:(" + markerNodeName
								+ ")");
					if (detail)
						DetailTrace.detail("markerTmzDiff:(" + markerTmzDiff
								+ ")");
					if (detail)
						DetailTrace.detail("rawTmzDiff:(" + rawTmzDiff + ")");
					String trimmedMarkerName = markerNodeName.trim();
					originnodeName = originnodeName.trim();
					if (detail)
						DetailTrace.detail("after trim, markerNodeName:("
								+ trimmedMarkerName + ")");
					if (detail)
						DetailTrace.detail("after trim, originnodeName:("
								+ originnodeName + ")");
					// Names are compared trimmed, and the time zone difference must match too. The
					// same node under two time zone differences therefore has separate markers.
					if (trimmedMarkerName.equals(originnodeName)
							&& markerTmzDiff == rawTmzDiff) {
						if (detail)
							DetailTrace.detail("MATCH for markerNodeName, markerTmzDiff");
						minWriteTime = "" + markerWriteTime;
						node.setMinWriteTime(minWriteTime);
						break;
					}
				}
				if (detail)
					DetailTrace.detail("end of lookup, minWriteTime: ("
							+ minWriteTime + ")");

				// no marker yet, so insert one starting at the beginning of time
				if (minWriteTime.equals("")) {
					if (detail)
						DetailTrace.detail("no marker found");
					// The inserted marker and the node both start at START_OF_TIME, so the node's
					// range begins at the beginning of time.
					String startTime = START_OF_TIME;
					node.setMinWriteTime(startTime);
					WHPreparedStatement markerIns = conn.prepareStatement(prod
							.getMarkerInsert());
					markerIns.setString("minWriteTime", 1, startTime, 16);
					markerIns.setInt("markerTmzDiff", 2, rawTmzDiff);
					markerIns.setString("originnodeName", 3, originnodeName, 64);
					markerIns.setString("objectName", 4, markerObjectName, 140);
					if (detail)
						DetailTrace.detail("ORIG0380 Executing marker.Ins1");
					markerIns.executeUpdate();
					markerIns.close();
				} else {
					if (detail)
						DetailTrace.detail("marker found");
				}
			}
			nodeStmt.close();
			if (originnodes != null) {
				if (detail)
					DetailTrace.detail("originnodes size: " + originnodes.size());
			} else {
				if (detail)
					DetailTrace.detail("originnodes NULL");
			}

			// set up the aggregation select
			SQLSelect aggSel = new SQLSelect(getTableName() + ".Sel1", this);
			setupAggregationSelect(aggSel);
			setAggSelect(aggSel);

			// set up the pruning statements for the raw and agg tables
			if (tablePrunings != null) {
				for (int i = 0; i < tablePrunings.size(); i++) {
					TablePruning tp = (TablePruning) tablePrunings.get(i);
					String pruneUnit = tp.getAggUnit();
					if (detail)
						DetailTrace.detail("ORIG0500 prune: " + tp.print());
					// "raw" prunes the raw table itself. Any other unit is matched to the table
					// aggregation with the same unit, and its prune and archive statements are
					// built on that agg table using this table's column names.
					if (pruneUnit.equals("raw")) {
						SQLSelect pruneSel = new SQLSelect(getTableName()
								+ ".Sel3", this);
						setupPruneSelect(pruneSel);
						tp.setPruneSelect(pruneSel);
						SQLDelete pruneDel = new SQLDelete(getTableName()
								+ ".Del1", this);
						setupPruneDelete(pruneDel);
						tp.setPruneDelete(pruneDel);
						SQLSelect archSel = new SQLSelect(getTableName()
								+ ".Sel4", this);
						setupArchiveSelect(archSel, this);
						tp.setArchiveSelect(archSel);
					}
					if (tableAggregations != null) {
						for (int j = 0; j < tableAggregations.size(); j++) {
							TableAggregation ta = (TableAggregation) tableAggregations
									.get(j);
							if (detail)
								DetailTrace.detail("ORIG0600 table agg : "
										+ ta.print());
							String aggUnit = ta.getAggUnit();
							String aggTableName = ta.getAggregationTableName();
							AggTable at = ta.getAggTable();
							if (pruneUnit.equals(aggUnit)) {
								tp.setTableAggregation(ta);
								if (detail)
									DetailTrace.detail("ORIG0620 table prune : "
											+ tp.print());
								SQLSelect pruneSel = new SQLSelect(aggTableName
										+ ".Sel3", at);
								setupPruneSelect(pruneSel);
								tp.setPruneSelect(pruneSel);
								SQLDelete pruneDel = new SQLDelete(aggTableName
										+ ".Del1", at);
								setupPruneDelete(pruneDel);
								tp.setPruneDelete(pruneDel);
								SQLSelect archSel = new SQLSelect(aggTableName
										+ ".Sel4", at);
								setupArchiveSelect(archSel, at);
								tp.setArchiveSelect(archSel);
							}
						}
					} else {
						if (detail)
							DetailTrace.detail("ORIG2690 table aggs = NULL");
					}
				}
			} else {
				if (detail)
					DetailTrace.detail("ORIG2600 table prunings = NULL");
			}
		} catch (KSYException e) {
			DetailTrace.error("Failed to setup origin nodes");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Limit the maximum write time of a node by the age units of the lowest
	 * aggregation unit. If the UTC write time is later than the current UTC
	 * time minus the age units, the limit time (in the node's time zone) is
	 * returned, otherwise the given write time.
	 * 
	 * @param maxWriteTime
	 *            is the maximum write time of the node
	 * @param tmzDiff
	 *            is the time zone difference of the node
	 * @return the adjusted write time
	 */
	public String adjustForAgeUnits(String maxWriteTime, int tmzDiff)
			throws KSYException {
		// Example: lowest unit hour, hourAgeUnits 2, and now 14:00 UTC give a target of 12:00 UTC.
		// A max write time of 13:30 UTC is later, so 12:00 UTC shifted back into the node's zone
		// is returned. Negative age units move the target 1000 days ahead, so the time is never
		// capped. A lowest unit other than hour or day uses the current UTC time as the target.
		if (flow)
			DetailTrace.entry();
		String returnTime = "" + maxWriteTime;
		try {
			HistProduct hist = (HistProduct) getDataProduct();
			AggProduct prod = hist.getHistConfig().getAggProduct();
			int hourAgeUnits = prod.getHourAgeUnits();
			int dayAgeUnits = prod.getDayAgeUnits();
			String lowest = hist.getLowestAggUnit();
			// Adding the time zone difference turns a node-local time into UTC; adding -tmzDiff
			// below turns it back.
			String maxUTCWriteTime = AggTool.addTMZDiffToCandleTimestamp(
					maxWriteTime, tmzDiff);
			if (detail)
				DetailTrace.detail("ADJU0100 maxUTCWriteTime : "
						+ AggTool.printCandleTimestamp(maxUTCWriteTime));
			String nowTimestamp = AggTool.getCandleTimestamp();
			if (detail)
				DetailTrace.detail("ADJU0120 nowTimestamp: "
						+ AggTool.printCandleTimestamp(nowTimestamp));
			int nowTmzDiff = AggTool.getCandleTimeZoneDiff();
			if (detail)
				DetailTrace.detail("ADJU0140 nowTmzDiff: " + nowTmzDiff);
			String nowUTCTime = AggTool.addTMZDiffToCandleTimestamp(
					nowTimestamp, nowTmzDiff);
			if (detail)
				DetailTrace.detail("ADJU0160 nowUTCTime: "
						+ AggTool.printCandleTimestamp(nowUTCTime));
			GregorianCalendar utcCal = AggTool
					.getCalendarFromCandleTimestamp(nowUTCTime);
			if (detail)
				DetailTrace.detail("ADJU0180 now UTC cal : "
						+ AggTool.printCalendar(utcCal));
			if (lowest.equals("hour")) {
				if (hourAgeUnits >= 0) {
					utcCal.add(Calendar.HOUR, -hourAgeUnits);
					if (detail)
						DetailTrace.detail("ADJU0190 subtract n hours where n is : "
								+ hourAgeUnits);
				} else {
					utcCal.add(Calendar.DAY_OF_MONTH, 1000);
					if (detail)
						DetailTrace.detail("ADJU0690 add 1k days");
				}
			} else if (lowest.equals("day")) {
				if (dayAgeUnits >= 0) {
					utcCal.add(Calendar.DAY_OF_MONTH, -dayAgeUnits);
					if (detail)
						DetailTrace.detail("ADJU0195 subtract n days where n is : "
								+ dayAgeUnits);
				} else {
					utcCal.add(Calendar.DAY_OF_MONTH, 1000);
					if (detail)
						DetailTrace.detail("ADJU0790 add 1k days");
				}
			}
			if (detail)
				DetailTrace.detail("ADJU0200 UTC cal after adjust : "
						+ AggTool.printCalendar(utcCal));
			String targetUTCTime = AggTool.getCandleTimestampFromCalendar(utcCal);
			if (detail)
				DetailTrace.detail("ADJU0220 target UTC time : "
						+ AggTool.printCandleTimestamp(targetUTCTime));
			// Both values are compared as long numbers, so both must be digit-only candle
			// timestamps of the same layout.
			if (Long.parseLong(maxUTCWriteTime) > Long.parseLong(targetUTCTime)) {
				if (detail)
					DetailTrace.detail("ADJU0300 max agg time later than allowed time so reset");
				returnTime = AggTool.addTMZDiffToCandleTimestamp(targetUTCTime,
						-tmzDiff);
				if (detail)
					DetailTrace.detail("ADJU0320 return time : "
							+ AggTool.printCandleTimestamp(returnTime));
			} else {
				if (detail)
					DetailTrace.detail("ADJU0620 max write time before allowed time so leave alone");
			}
		} catch (KSYException e) {
			DetailTrace.error("Failed to adjust for age units");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
		return returnTime;
	}

	/**
	 * <p>
	 * Get the UTC time of a row from its aggregation time and time zone
	 * difference values.
	 * 
	 * @param dr
	 *            is the data row
	 * @return the UTC time as calendar
	 */
	public GregorianCalendar getUTCTimeForRow(DataRow dr) throws KSYException {
		if (flow)
			DetailTrace.entry();
		GregorianCalendar utcTime = null;
		try {
			if (detail)
				DetailTrace.detail("GUTC0010 table: " + getTableName());
			// Orders are 1-based select list positions; an order left at 0 gives index -1 and
			// fails. The row's data values must be in select list order.
			int tmzDiffOffset = getTmzDiffOrder() - 1;
			if (detail)
				DetailTrace.detail("GUTC0020 tmzDiffOffset: " + tmzDiffOffset);
			DataValue tmzDiffValue = (DataValue) dr.getDataValues().get(
					tmzDiffOffset);
			if (detail)
				DetailTrace.detail("GUTC0040 tmzDiffValue: "
						+ tmzDiffValue.toString());
			int tmzDiff = tmzDiffValue.getIntValue();
			int aggTimeOffset = getAggTimeOrder() - 1;
			if (detail)
				DetailTrace.detail("GUTC0080 aggTimeOffset: " + aggTimeOffset);
			DataValue aggTimeValue = (DataValue) dr.getDataValues().get(
					aggTimeOffset);
			if (detail)
				DetailTrace.detail("GUTC0100 aggTimeValue: "
						+ aggTimeValue.toString());
			// A string aggtime value is converted in place, so the row's value also holds a
			// timestamp afterwards.
			if (aggTimeValue.getDataColumn().getDataType().isString()) {
				if (detail)
					DetailTrace.detail("GUTC7900 DataType is String, generate timestamp");
				aggTimeValue.setTimestampValue(AggTool
						.getTimestampFromCandleTimestamp(aggTimeValue
								.getStringValue()));
			}
			String aggTimeStr = AggTool
					.getCandleTimestampFromTimestamp(aggTimeValue
							.getTimestampValue());
			if (detail)
				DetailTrace.detail("GUTC0120 aggTimeStr: " + aggTimeStr);
			String utcTimeStr = AggTool.addTMZDiffToCandleTimestamp(aggTimeStr,
					tmzDiff);
			if (detail)
				DetailTrace.detail("GUTC0140 UTCTimeStr: " + utcTimeStr);
			utcTime = AggTool.getCalendarFromCandleTimestamp(utcTimeStr);
			if (detail)
				DetailTrace.detail("GUTC0160 UTCTime: "
						+ AggTool.printCalendar(utcTime));
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
		return utcTime;
	}

	/**
	 * <p>
	 * Close the resources of all aggregation tables.
	 */
	public void closeResources() throws KSYException {
		if (flow)
			DetailTrace.entry();
		try {
			// Needs dataCalc from setupAggregationTables; after createAggregatesAndPrune clears
			// it, this fails.
			List aggTables = dataCalc.getAggregationTables();
			if (aggTables != null) {
				for (int i = 0; i < aggTables.size(); i++) {
					((AggTable) aggTables.get(i)).closeResources();
				}
			}
		} catch (KSYException e) {
			DetailTrace.error("Failed to close resources");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Aggregate and prune the data of this raw table: set up the sorted
	 * columns, the aggregation tables, the originnodes and the archiving, then
	 * aggregate and prune the data of each originnode.
	 * 
	 */
	public void createAggregatesAndPrune() throws KSYException {
		if (flow)
			DetailTrace.entry();
		int numOriginnodes = 0;
		try {
			HistProduct hist = (HistProduct) getDataProduct();
			AggProduct prod = hist.getHistConfig().getAggProduct();

			AggTool.prtMsg(worker.getName() + " - Examining table : (" + getTableName()  + ")");

			// Order matters: the sorted columns feed the agg table setup, and the originnode setup
			// uses the created agg tables.
			createSortedDataColumns();
			setupAggregationTables();
			setupOriginnodes();

			// setup archive classes and call open, etc.
			if (prod.isArchiveEnabled()) {
				List tps = getTablePrunings();
				if (tps != null) {
					for (int i = 0; i < tps.size(); i++) {
						TablePruning tp = (TablePruning) tps.get(i);
						TableAggregation ta = tp.getTableAggregation();
						ArchiveData arch = null;
						if (detail)
							DetailTrace.detail("CAGP0010 table prune : "
									+ tp.print());
						ArchiveData arch2 = new ArchiveData();
						AggTable at = null;
						if (ta != null) {
							if (detail)
								DetailTrace.detail("CAGP0020 table agg : "
										+ ta.print());
							at = ta.getAggTable();
						}
						// if agg table is null then set up archiving on the raw
						// table
						if (at == null) {
							if (detail)
								DetailTrace.detail("CAGP0040 archive data for raw table : "
										+ getTableName());
							arch = arch2;
							arch.initialize(this);
						} else {
							if (detail)
								DetailTrace
										.detail("CAGP0060 archive data for agg table : "
												+ at.getTableName());
							arch = arch2;
							arch.initialize(at);
						}
						tp.setArchiveData(arch);
					}
				}
			}

			// now loop through the originnodes and process data for each
			if (originnodes != null) {
				for (int i = 0; i < originnodes.size(); i++) {
					Originnode nextNode = (Originnode) originnodes.get(i);
					String name = nextNode.getOriginnodeName().trim();
					getWorker();
					WHConnection conn = getWorker().getWarehouseConnection();
					// Each node is aggregated before it is pruned, so its rows are read for
					// aggregation before deletion.
					nextNode.aggregateDataForNode(); // aggregate data for the
														// node within this raw
														// table
															
					String msg = "Finished aggregation for table: ("
						+ getTableName() + ") node: (" 
						+ name + ") ";
					DetailTrace.dumpSQLInfo(msg + conn.printTopStatements());

					nextNode.pruneDataForNode(); // prune data for the node
													// within this raw table
					String msg2 = "Finished pruning for table: ("
						+ getTableName() + ") node: (" 
						+ name + ") ";
					DetailTrace.dumpSQLInfo(msg2 + conn.printTopStatements());

					// Between nodes, finalization and collection run three times to release the
					// memory of the finished node.
					Runtime rt = Runtime.getRuntime();
					
					// now perform garbage collection
	            	rt.runFinalization();
	            	rt.gc();
	            	Thread.currentThread().yield();
	            	
	            	rt.runFinalization();
	            	rt.gc();
	            	Thread.currentThread().yield();
	            	
	            	rt.runFinalization();
	            	rt.gc();
	            	Thread.currentThread().yield();
				}
			} else { // originnodes is null for this raw table
				if (detail)
					DetailTrace
							.detail("CAGP0300 No originnodes found for rawTable: "
									+ getTableName());
				prt("No originnodes found for rawTable: " + getTableName());
			}

			// Agg tables are closed before the archivers are terminated.
			closeResources();

			if (prod.isArchiveEnabled()) {
				List tp = getTablePrunings();
				// close archive classes and call terminate, etc.
				if (tp != null) {
					for (int i = 0; i < tp.size(); i++) {
						TablePruning p = (TablePruning) tp.get(i);
						if (detail)
							DetailTrace.detail("CAGP0140 prune table : "
									+ p.print());
						ArchiveData archiver = p.getArchiveData();
						if (archiver != null)
							if (detail)
								DetailTrace
										.detail("CAGP0160 archiveData is set so terminate");
						archiver.terminate();
					}
				}
			}

			// now get rid of references to all the large things
			this.sortedDataColumns = null;
			this.selectDataColumns = null;
			this.tableAggregations = null;
			this.tablePrunings = null;
			this.currentNode = null;
			this.aggSelect = null;
			this.databaseTable = null;
			this.dataCalc = null;
			this.originnodes = null;

			Runtime rt = Runtime.getRuntime();
			
			// now perform garbage collection
        	rt.runFinalization();
           	rt.gc();
        	Thread.currentThread().yield();
        	
        	rt.runFinalization();
        	rt.gc();
        	Thread.currentThread().yield();
        	
        	rt.runFinalization();
        	rt.gc();
        	Thread.currentThread().yield();

		} catch (KSYException e) {
			DetailTrace.error("Failed to create aggregates and prune");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * <p>
	 * Set up the create index statement for the given table on the
	 * ORIGINNODE, WRITETIME and TMZDIFF columns.
	 * 
	 * @param tableName
	 *            is the table to create the index for
	 * @return SQLCreate is the create index object
	 */
	public SQLCreate getCreateIndexStatement(String tableName)
			throws KSYException {
		// Requires setupIndexName to run first. The index covers ORIGINNODE (quoted), the column
		// with code WRITETIME, and TMZDIFF. Without data columns, the object is returned with no
		// parts and no SQL set up.
		if (flow)
			DetailTrace.entry();

		SQLCreate cret = null;
		try {
			// setup the create index object
			String objectName = getIndexName().toUpperCase();
			cret = new SQLCreate(getIndexName() + ".Cre1", this,
					"INDEX", objectName);
			if (getDataColumns() != null) {
				String colName = getDatabaseColumnName("WRITETIME");
				cret.addCreatePart(tableName, AggTool
						.quote(getDatabaseColumnName("ORIGINNODE")),
						null);
				cret.addCreatePart(tableName, colName, null);
				cret.addCreatePart(tableName, "TMZDIFF", null);

				cret.setupSQL();
			} else {
				if (detail)
					DetailTrace.detail("agg columns is null");
			}
		} catch (KSYException k) {
			DetailTrace.error("Failed to create index");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}

		if (flow)
			DetailTrace.exit();
		return cret;

	}

	/**
	 * <p>
	 * Set up the index name attribute.
	 * 
	 */
	public void setupIndexName() throws KSYException {
		if (flow)
			DetailTrace.entry();
		try {
			String rawTableCode = getTableCode();
			// Example: table code T gives the index name TX.
			indexName = rawTableCode + "X";
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * prints the content of this object
	 * 
	 */
	public String print() {
		String msg = "";
		StringBuffer sb = new StringBuffer();
		sb.append("\n" + "  table code      : " + getTableCode());
		sb.append("\n" + "  table name      : " + getTableName());
		sb.append("\n" + "  table schema    : " + getSchemaName());
		sb.append("\n" + "  tmzDiffOrder    : " + tmzDiffOrder);
		sb.append("\n" + "  aggTimeOrder    : " + aggTimeOrder);
		sb.append("\n" + "  lowestAggUnit   : " + lowestAggUnit);
		int i = 0;
		// print the data product
		DataProduct dp = getDataProduct();
		if (dp != null)
			sb.append("\n" + "  dataProduct    : "
					+ dp.getProductCode().toUpperCase());
		else
			sb.append("\n" + "  dataProduct    : NULL");
		// print the data columns
		List dc = getDataColumns();
		if (dc != null) {
			sb.append("\n" + "\n" + "  rawColumns    : ");
			for (i = 0; i < dc.size(); i++) {
				RawColumn col = (RawColumn) dc.get(i);
				sb.append("\n" + "\n" + "  rawColumn entry : " + i + " " + "\n");
				sb.append(col.print());
			}
		} else {
			sb.append("\n" + "  rawColumns   : NULL");
		}
		// print the table aggregations
		if (tableAggregations != null) {
			sb.append("\n" + "\n" + "  table aggregations    : ");
			for (i = 0; i < tableAggregations.size(); i++) {
				TableAggregation ta = (TableAggregation) tableAggregations.get(i);
				sb.append("\n" + "\n" + "  table aggregation entry : " + i + " "
						+ "\n");
				sb.append(ta.print());
			}
		} else {
			sb.append("\n" + "  table aggregations   : NULL");
		}
		// print the table prunings
		if (tablePrunings != null) {
			sb.append("\n" + "\n" + "  table prunings    : ");
			for (i = 0; i < tablePrunings.size(); i++) {
				TablePruning tp = (TablePruning) tablePrunings.get(i);
				sb.append("\n" + "\n" + "  table pruning entry : " + i + " " + "\n");
				sb.append(tp.print());
			}
		} else {
			sb.append("\n" + "  table prunings     : NULL");
		}
		// print the originnodes
		if (originnodes != null) {
			sb.append("\n" + "\n" + "  originnodes    : ");
			for (i = 0; i < originnodes.size(); i++) {
				Originnode orig = (Originnode) originnodes.get(i);
				sb.append("\n" + "\n" + "  originnode entry : " + i + " " + "\n");
				sb.append(orig.print());
			}
		} else {
			sb.append("\n" + "  originnodes   : NULL");
		}
		msg = sb.toString();
		return msg;

	}

	/**
	 * <p>
	 * Method to print messages.
	 * 
	 * @param message
	 *            output message.
	 * 
	 */
	public static void prt(String message) {
		AggTool.prtIt("RawTable", message);
	}
}
