/*
 * Models a target table and derives its store table. createStoreTable builds a StoreTable with the
 * same code and name and adds the prefix columns, every column of this table, then the suffix
 * columns. getDataStore reads through that store table, so it needs createStoreTable or
 * setStoreTable to have run first.
 */
package com.syrerio.twh.ksz;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataTable;

public class TargetTable extends DataTable {
	private static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\nSample Data Warehouse, v 2.1.0\n(C) Copyright Example Vendor 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
	private static Unit unit = null;

	static {
		unit = new Unit("TargetTable", "com.syrerio.twh.ksz", "Revision: 1.0");
	}

	private StoreTable storeTable;
	private ETLProduct etlProduct;

	public TargetTable() {
	}

	public TargetTable(String tableCode, String tableName) {
		super(tableCode, tableName);
	}

	public void setStoreTable(StoreTable storeTable) {
		this.storeTable = storeTable;
	}

	public StoreTable getStoreTable() {
		return storeTable;
	}

	/**
	 * Throws NullPointerException while storeTable is still null.
	 */
	public DataStore getDataStore() {
		return storeTable.getDataStore();
	}

	public void setETLProduct(ETLProduct etlProduct) {
		this.etlProduct = etlProduct;
	}

	public ETLProduct getETLProduct(ETLProduct etlProduct) {
		return this.etlProduct;
	}

	/**
	 * Each call builds a new StoreTable and replaces the earlier one. The new table is not linked
	 * back through setTargetTable.
	 */
	public void createStoreTable() {
		Function prof = unit.entry(entryOf.Public, "createStoreTable()");

		boolean detailTracing = prof.isTracing(classOf.Detail);
		boolean errorTracing = prof.isTracing(classOf.Error);

		storeTable = new StoreTable(this.getTableCode(), this.getTableName());
		storeTable.createPrefixColumns();
		// When the column list is null, only the prefix and suffix columns are added.
		if (this.getDataColumns() != null) {
			for (int i = 0; i < this.getDataColumns().size(); i++) {
				// With target columns A and B, addDataColumn gets TMZDIFF, WRITETIME, A, B,
				// SAMPLES and INTERVAL in that order. The column objects are passed on as they
				// are.
				DataColumn sourceColumn = (DataColumn) this.getDataColumns().get(i);
				storeTable.addDataColumn(sourceColumn);
			}
		}
		storeTable.createSuffixColumns();

		prof.exit();
	}

	/**
	 * Prints NULL for the store table until createStoreTable or setStoreTable has set one.
	 */
	public String print() {
		StringBuffer textBuf = new StringBuffer();
		textBuf.append("\n  parent table   : ");
		textBuf.append(super.print());
		textBuf.append("\n  store table    : ");
		if (storeTable != null)
			textBuf.append(storeTable.print());
		else
			textBuf.append("NULL");
		return textBuf.toString();
	}
}
