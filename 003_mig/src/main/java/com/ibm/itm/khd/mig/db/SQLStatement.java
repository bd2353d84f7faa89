/*
 * Common base for the statement builders. It holds the target DataTable and the statement name,
 * and it collects the WHERE list that subclasses may append. Subclasses read the schema and table
 * names from the DataTable while building their text, and they check whereParts for null to decide
 * whether to add it. Each where part adds one ? placeholder, in the order of the calls.
 */
package com.ibm.itm.khd.mig.db;

import candle.kjr.trace.Unit;

import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.common.DataTable;

public class SQLStatement extends WHPreparedStatement {

	//*************************************************************************
	// Declare DataTable
	private DataTable dataTable;
	//*************************************************************************
	// Declare String Buffer
	public StringBuffer whereParts;
	//*************************************************************************

	static Unit unit=null;
	static {
		unit = new Unit("SQLStatement","com.ibm.itm.khd.mig.common","Revision: 1.0"); //$NON-NLS-1$ $NON-NLS-2$
	}

	public SQLStatement(String stmtName, DataTable dataTable) {
		this.dataTable = dataTable;
		this.setStmtName(stmtName);
	}
	//*************************************************************************
	public DataTable getDataTable() {
		return dataTable;
	}

	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}
	//*************************************************************************
	public String getWhereParts() {
		// Reads the buffer directly, so check whereParts for null first, as the subclasses do.
		return this.whereParts.toString();
	}

	/**
	 * Conditions are joined with AND. For example, A and then B give WHERE A = ? AND B = ?, with
	 * the names quoted.
	 */
	public void addWherePart(String columnName) {
		if (this.whereParts == null) {
			this.whereParts = new StringBuffer();
			this.whereParts.append(" WHERE "); //$NON-NLS-1$
		} else {
			this.whereParts.append(" AND "); //$NON-NLS-1$
		}
		String quotedName = MigTool.quote(columnName);
		this.whereParts.append(quotedName);
		this.whereParts.append(" = ? "); //$NON-NLS-1$

	}
	/**
	 * The expression is appended as given between the column and the placeholder, so passing <
	 * gives the condition column < ?.
	 */
	public void addWherePart(String columnName, String expression) {
		if (this.whereParts == null) {
			this.whereParts = new StringBuffer();
			this.whereParts.append(" WHERE "); //$NON-NLS-1$
		} else {
			this.whereParts.append(" AND "); //$NON-NLS-1$
		}
		this.whereParts.append(MigTool.quote(columnName));
		this.whereParts.append(" "); //$NON-NLS-1$
		this.whereParts.append(expression);
		this.whereParts.append(" ? "); //$NON-NLS-1$

	}

	public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n  stmtName : " + this.getStmtName()); //$NON-NLS-1$
		buffer.append("\n  sql      : " + this.getSQL()); //$NON-NLS-1$

		// print accepts a null DataTable, but the subclasses' build methods call getSchemaName on
		// it, so it must be set before building any statement.
		if (this.dataTable != null) {
			buffer.append("\n  schema   : " + this.dataTable.getSchemaName()); //$NON-NLS-1$
			buffer.append("\n  table    : " + this.dataTable.getTableName()); //$NON-NLS-1$
		} else {
			buffer.append("\n  dataTable   : NULL"); //$NON-NLS-1$
		}

		if (this.whereParts != null) {
			buffer.append("\n  whereParts   : " + this.getWhereParts()); //$NON-NLS-1$
		} else {
			buffer.append("\n  whereParts   : NULL"); //$NON-NLS-1$
		}

		return buffer.toString();
	}
}
