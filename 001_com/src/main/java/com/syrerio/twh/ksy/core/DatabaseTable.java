/*
 * Extends the generic data table with two text dumps: a one-line table name, and a full listing of
 * code, name, product code and each column's own printout.
 */
package com.syrerio.twh.ksy.core;

import com.syrerio.twh.cdw.DataProduct;
import com.syrerio.twh.cdw.DataTable;

import java.util.List;

public class DatabaseTable extends DataTable {

	public DatabaseTable() {
		super();
	}

	public DatabaseTable(String code, String name) {
		super(code, name);
	}

	public String printCompact() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n").append("........Table : ").append(
				getTableName());
		return sb.toString();
	}

	public String print() {

		StringBuffer sb = new StringBuffer();

		sb.append("\n").append("  tableCode      : ").append(getTableCode());
		sb.append("\n").append("  tableName      : ").append(getTableName());

		DataProduct product = getDataProduct();
		// A table with no product prints NULL for it instead of failing.
		if (product != null) {
			sb.append("\n").append("  dataProduct    : ").append(
					product.getProductCode().toUpperCase());
		} else {
			sb.append("\n").append("  dataProduct    : ").append("NULL");
		}

		List lCols = getDataColumns();
		if (lCols != null) {
			sb.append("\n\n").append("  databaseColumns    : ");
			for (int i = 0; i < lCols.size(); i++) {

				// Every column entry must be a DatabaseColumn, or the cast throws
				// ClassCastException; entries are numbered from 0.
				DatabaseColumn dc = (DatabaseColumn) lCols.get(i);
				sb.append("\n\n").append("  databaseColumn entry : ").append(
						i).append(" \n");
				sb.append(dc.print());
			}

		} else {
			// Only a null list reaches this branch; an empty list prints just the heading.
			sb.append("\n").append("  databaseColumns   : ").append("NULL");
		}

		return sb.toString();
	}
}
