/*
 * Builds a parameterized INSERT statement from column names added one at a time. Each
 * addInsertPart call appends the quoted column to the column list and a matching ? to the values
 * list, which keeps both lists the same length. setupSQL then joins the two lists, closes the
 * final parenthesis and stores the text with setSQL.
 */
package com.ibm.itm.khd.mig.db;

import candle.kjr.trace.Unit;

import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.common.DataTable;

public class SQLInsert extends SQLStatement {
	//*************************************************************************
	// Declare buffers
	private StringBuffer insertParts;
	/**
	 * Starts with " ) VALUES ( ", so it also closes the column list that insertParts opens.
	 */
	private StringBuffer valuesParts;
	//*************************************************************************

	static Unit unit=null;
	static {
		unit = new Unit("SQLInsert","com.ibm.itm.khd.mig.common","Revision: 1.0"); //$NON-NLS-1$ $NON-NLS-2$
	}

	public SQLInsert(String stmtName, DataTable dataTable) {
		super(stmtName, dataTable);
	}
	//*************************************************************************
	public String getInsertParts() {
		// Reads the buffer directly, so call addInsertPart at least once before setupSQL.
		return this.insertParts.toString();
	}

	public void addInsertPart(String columnName) {
		if (this.insertParts == null) {
			this.insertParts = new StringBuffer();
			this.insertParts.append("INSERT INTO "); //$NON-NLS-1$
			this.insertParts.append(MigTool.quote(this.getDataTable().getSchemaName()));
			this.insertParts.append("."); //$NON-NLS-1$
			this.insertParts.append(MigTool.quote(this.getDataTable().getTableName()));
			this.insertParts.append(" ( "); //$NON-NLS-1$
		} else {
			this.insertParts.append(" , "); //$NON-NLS-1$
		}
		this.insertParts.append(MigTool.quote(columnName));
		// Adds one placeholder for each column. For example, columns A and B give INSERT INTO
		// schema.table ( A , B ) VALUES ( ? , ? ), with the names quoted.
		this.addValuesPart();
	}

	public String getValuesParts() {
		if (this.valuesParts != null) {
			return this.valuesParts.toString();
		} else {
			return "";
		}
	}

	/**
	 * This method is public, but calling it apart from addInsertPart adds a placeholder with no
	 * matching column, and the two counts then differ.
	 */
	public void addValuesPart() {
		if (this.valuesParts == null) {
			this.valuesParts = new StringBuffer();
			this.valuesParts.append(" ) VALUES ( "); //$NON-NLS-1$
		} else {
			this.valuesParts.append(" , "); //$NON-NLS-1$
		}
		this.valuesParts.append("?"); //$NON-NLS-1$
	}

	public void setupSQL() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getInsertParts());
		buffer.append(getValuesParts());
		buffer.append(" ) "); //$NON-NLS-1$
		this.setSQL(buffer.toString());
	}

	public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.print());
		if (this.insertParts != null) {
			buffer.append("\n\n  insertParts    : " + this.getInsertParts()); //$NON-NLS-1$
		} else {
			buffer.append("\n  insertParts   : NULL"); //$NON-NLS-1$
		}
		if (this.valuesParts != null) {
			buffer.append("\n\n  valuesParts    : " + this.getValuesParts()); //$NON-NLS-1$
		} else {
			buffer.append("\n  valuesParts   : NULL"); //$NON-NLS-1$
		}

		return buffer.toString();
	}
}
