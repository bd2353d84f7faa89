/*
 * Models a store table that wraps a target table's columns in bookkeeping columns.
 * createPrefixColumns adds TMZDIFF and WRITETIME, and createSuffixColumns adds SAMPLES and
 * INTERVAL. TargetTable.createStoreTable calls the prefix method, then adds its own columns, then
 * calls the suffix method, which fixes the order of the addDataColumn calls. The links to the
 * target table and the data store are filled only through their setters. print includes the data
 * store's description when one is set.
 */
package com.syrerio.twh.ksz;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.cdw.DataType;

public class StoreTable extends DataTable {
	private static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\nSample Data Warehouse, v 2.1.0\n(C) Copyright Example Vendor 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
	private static Unit unit = null;

	static {
		unit = new Unit("StoreTable", "com.syrerio.twh.ksz", "Revision: 1.0");
	}

	/**
	 * Neither constructor sets these, so both stay null until the setters run.
	 */
	private TargetTable targetTable;
	private DataStore dataStore;

	public StoreTable() {
	}

	public StoreTable(String tableCode, String tableName) {
		super(tableCode, tableName);
	}

	public TargetTable getTargetTable() {
		return targetTable;
	}

	public void setTargetTable(TargetTable targetTable) {
		this.targetTable = targetTable;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public void setDataStore(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	/**
	 * Adds two columns on every call; TargetTable.createStoreTable runs it before any target
	 * column is added, so these calls come first.
	 */
	public void createPrefixColumns() {
		String columnName = "";
		String columnCode = "";
		String columnComments = "";
		DataType dataType = null;
		int columnWidth = 0;
		int columnScale = 0;
		int columnKeyFlags = 0;
		StoreColumn storeColumn = null;

		// Tracing brackets the method: the entry here is closed by prof.exit() just before the
		// method returns.
		Function prof = unit.entry(entryOf.Public, "createPrefixColumns()");

		boolean detailTracing = prof.isTracing(classOf.Detail);
		boolean errorTracing = prof.isTracing(classOf.Error);

		/*
		 *    create TMZDIFF column
		 */

		columnName = "TMZDIFF";
		columnCode = "TMZDIFF";
		// Each bookkeeping column passes its table, name, code, type, width, scale and key flags
		// to the StoreColumn constructor, then gets a column type tag equal to its name through
		// setColumnType. Here the type is int with width 4, scale 0 and no key flags.
		dataType = new DataType("int");
		columnWidth = 4;
		columnScale = 0;
		columnKeyFlags = 0;
		storeColumn = new StoreColumn(this, columnName, columnCode, dataType, columnWidth, columnScale, columnKeyFlags);
		storeColumn.setColumnType("TMZDIFF");
		this.addDataColumn(storeColumn);
		/*
		 *    create WRITETIME write time column
		 */
		columnName = "WRITETIME";
		columnCode = "WRITETIME";
		// The timestamp column uses width 16, scale 0 and no key flags.
		dataType = new DataType("timestamp");
		columnWidth = 16;
		columnScale = 0;
		columnKeyFlags = 0;
		storeColumn = new StoreColumn(this, columnName, columnCode, dataType, columnWidth, columnScale, columnKeyFlags);
		storeColumn.setColumnType("WRITETIME");
		this.addDataColumn(storeColumn);

		prof.exit();
	}

	/**
	 * Adds SAMPLES and then INTERVAL, both int with width 4, scale 0 and no key flags.
	 * TargetTable.createStoreTable calls it last, after the target's own columns.
	 */
	public void createSuffixColumns() {
		StoreColumn storeColumn = null;
		String columnName = "";
		String columnCode = "";
		String columnComments = "";
		DataType dataType = null;
		int columnWidth = 0;
		int columnScale = 0;
		int columnKeyFlags = 0;

		Function prof = unit.entry(entryOf.Public, "createSuffixColumns()");

		boolean detailTracing = prof.isTracing(classOf.Detail);
		boolean errorTracing = prof.isTracing(classOf.Error);

		// create SAMPLES samples column

		columnName = "SAMPLES";
		columnCode = "SAMPLES";
		dataType = new DataType("int");
		columnWidth = 4;
		columnScale = 0;
		columnKeyFlags = 0;
		storeColumn = new StoreColumn(this, columnName, columnCode, dataType, columnWidth, columnScale, columnKeyFlags);
		storeColumn.setColumnType("SAMPLES");
		this.addDataColumn(storeColumn);

		/*
		 *    create INTERVAL interval column
		 */
		columnName = "INTERVAL";
		columnCode = "INTERVAL";
		dataType = new DataType("int");
		columnWidth = 4;
		columnScale = 0;
		columnKeyFlags = 0;
		storeColumn = new StoreColumn(this, columnName, columnCode, dataType, columnWidth, columnScale, columnKeyFlags);
		storeColumn.setColumnType("INTERVAL");
		this.addDataColumn(storeColumn);

		prof.exit();
	}

	/**
	 * Joins the base table description with the data store's. When no store is set it appends the
	 * literal NULL, so printing is possible before setDataStore is called.
	 */
	public String print() {
		StringBuffer textBuf = new StringBuffer();
		textBuf.append("\n  parent table   : ");
		textBuf.append(super.print());
		textBuf.append("\n  data store     : ");
		if (dataStore != null)
			textBuf.append(dataStore.print());
		else
			textBuf.append("NULL");
		return textBuf.toString();
	}
}
