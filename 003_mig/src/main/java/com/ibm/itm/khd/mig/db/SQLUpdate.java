/*
 * Builds a parameterized UPDATE statement. addUpdatePart collects the SET assignments, each of the
 * form column = ?, and the base class supplies the WHERE list. setupSQL joins the two and stores
 * the text with setSQL.
 */
package com.ibm.itm.khd.mig.db;

import candle.kjr.trace.Unit;

import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.common.DataTable;

public class SQLUpdate extends SQLStatement {
	//*************************************************************************
	// Declare buffers
	private StringBuffer updateParts;
	//*************************************************************************

	static Unit unit=null;
	static {
		unit = new Unit("SQLSelect","com.ibm.itm.khd.mig.common","Revision: 1.0"); //$NON-NLS-1$ $NON-NLS-2$
	}

	public SQLUpdate(String stmtName, DataTable dataTable) {
		super(stmtName, dataTable);
	}

	//*************************************************************************
	public String getUpdateParts() {
		return this.updateParts.toString();
	}

	public void addUpdatePart(String columnName) { 
		// Only the first call writes the UPDATE schema.table SET header; later calls add just a
		// comma separator.
		if (this.updateParts == null) {
			this.updateParts = new StringBuffer();
			this.updateParts.append("UPDATE "); //$NON-NLS-1$
			this.updateParts.append(MigTool.quote(this.getDataTable().getSchemaName()));
			this.updateParts.append("."); //$NON-NLS-1$
			this.updateParts.append(MigTool.quote(this.getDataTable().getTableName()));
			this.updateParts.append(" SET "); //$NON-NLS-1$
		} else {
			this.updateParts.append(" , "); //$NON-NLS-1$
		}
		this.updateParts.append(MigTool.quote(columnName));
		this.updateParts.append(" = ? "); //$NON-NLS-1$
	}

	/**
	 * Call addUpdatePart and addWherePart at least once each before this, because both getters
	 * read their buffers directly. The SET placeholders come first, so they bind first. For
	 * example, SET A = ? WHERE K = ? takes the new value of A as parameter 1 and K as parameter 2.
	 */
	public void setupSQL() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getUpdateParts());
		buffer.append(getWhereParts());
		this.setSQL(buffer.toString());
	}

	public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.print());
		if (this.updateParts != null) {
			buffer.append("\n\n  updateParts    : " + this.getUpdateParts()); //$NON-NLS-1$
		} else {
			buffer.append("\n  updateParts   : NULL"); //$NON-NLS-1$
		}
		
		return buffer.toString();
	}
}
