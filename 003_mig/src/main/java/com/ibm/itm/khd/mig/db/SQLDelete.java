/*
 * Builds a DELETE statement for the base class's schema and table, and appends the base class
 * WHERE list only after addWherePart has been called.
 */
package com.ibm.itm.khd.mig.db;

import candle.kjr.trace.Unit;

import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.common.DataTable;

public class SQLDelete extends SQLStatement {

	static Unit unit=null;
	static {
		unit = new Unit("SQLDelete","com.ibm.itm.khd.mig.common","Revision: 1.0"); //$NON-NLS-1$ $NON-NLS-2$
	}

	public SQLDelete(String stmtName, DataTable dataTable) {
		super(stmtName, dataTable);
	}	
	//*************************************************************************
	public void setupSQL() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DELETE FROM "); //$NON-NLS-1$
		buffer.append(MigTool.quote(this.getDataTable().getSchemaName()));
		buffer.append("."); //$NON-NLS-1$
		buffer.append(MigTool.quote(this.getDataTable().getTableName()));
		// With no where parts the statement has no WHERE clause, so it removes every row of the
		// table.
		if (this.whereParts != null) {
			buffer.append(getWhereParts());
		}
		this.setSQL(buffer.toString());
	}

	public String print() {
		return super.print();
	}
}
