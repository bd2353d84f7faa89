/*
 * Builds one ALTER TABLE statement that adds columns to the schema and table held by the base
 * class. Callers add each column with addAlterPart, then call setupSQL, which stores the finished
 * text through setSQL. print appends the collected buffer to the base class dump.
 */
package com.ibm.itm.khd.mig.db;

import candle.kjr.trace.Unit;

import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.common.DataTable;

public class SQLAlter extends SQLStatement {
	//*************************************************************************
	// Declare buffers
	private StringBuffer alterParts;
	//*************************************************************************

	static Unit unit=null;
	static {
		unit = new Unit("SQLAlter","com.ibm.itm.khd.mig.common","Revision: 1.0"); //$NON-NLS-1$ $NON-NLS-2$
	}

	public SQLAlter(String stmtName, DataTable dataTable) {
		super(stmtName, dataTable);
	}
	//*************************************************************************
	public String getAlterParts() {
		// Reads the buffer directly, so call addAlterPart at least once before this and before
		// setupSQL.
		return this.alterParts.toString();
	}

	public void addAlterPart(String columnName, String columnType) {
		// Only the first call writes the header; later calls add just a comma separator. For
		// example, adding A with INT and then B with CHAR(8) gives ALTER TABLE schema.table ADD A
		// INT , B CHAR(8), with each name passed through MigTool.quote.
		if (this.alterParts == null) {
			this.alterParts = new StringBuffer();
			this.alterParts.append("ALTER TABLE "); //$NON-NLS-1$
			this.alterParts.append(MigTool.quote(this.getDataTable().getSchemaName()));
			this.alterParts.append("."); //$NON-NLS-1$
			this.alterParts.append(MigTool.quote(this.getDataTable().getTableName()));
			this.alterParts.append(" ADD "); //$NON-NLS-1$
		} else {
			this.alterParts.append(" , "); //$NON-NLS-1$
		}
		this.alterParts.append(MigTool.quote(columnName));
		this.alterParts.append(" "); //$NON-NLS-1$
		// The column type is appended exactly as given, while the names go through MigTool.quote.
		this.alterParts.append(columnType);

	}

	public void setupSQL() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getAlterParts());
		this.setSQL(buffer.toString());
	}

	public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.print());
		if (this.alterParts != null) {
			buffer.append("\n\n  alterParts    : " + this.getAlterParts()); //$NON-NLS-1$
		} else {
			buffer.append("\n  alterParts   : NULL"); //$NON-NLS-1$
		}

		return buffer.toString();
	}
}
