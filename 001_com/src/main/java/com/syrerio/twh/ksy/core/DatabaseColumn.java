/*
 * Extends the generic data column with a JDBC column type string, which is set and read separately
 * from construction and added to the base printout.
 */
package com.syrerio.twh.ksy.core;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataType;

public class DatabaseColumn extends DataColumn {

	private String jdbcColumnType;

	public DatabaseColumn(DatabaseTable table, String columnCode,
			String columnName, DataType columnType, int precision, int scale,
			int columnOrder) {
		super(table, columnCode, columnName, columnType, precision, scale,
				columnOrder);
	}

	public void setJDBCColumnType(String jdbcColumnType) {
		this.jdbcColumnType = jdbcColumnType;
	}

	public String getJDBCColumnType() {
		return jdbcColumnType;
	}

	/**
	 * Appends the JDBC type after the base text, so a type that was never set prints as null.
	 */
	public String print() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.print());
		sb.append("\n").append("  JDBC column type: ").append(
				jdbcColumnType);
		sb.append("\n");
		return sb.toString();
	}

}
