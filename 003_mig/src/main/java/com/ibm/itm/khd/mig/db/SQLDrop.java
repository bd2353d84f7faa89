/*
 * Builds a DROP TABLE statement for the base class's schema and table, and needs no parts added
 * first.
 */
package com.ibm.itm.khd.mig.db;

import candle.kjr.trace.Unit;

import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.common.DataTable;

public class SQLDrop extends SQLStatement {

	static Unit unit=null;
	static {
		unit = new Unit("SQLSelect","com.ibm.itm.khd.mig.common","Revision: 1.0"); //$NON-NLS-1$ $NON-NLS-2$
	}

	public SQLDrop(String stmtName, DataTable dataTable) {
		super(stmtName, dataTable);
	}

	public void setupSQL() {
		StringBuffer buffer = new StringBuffer();
		// Only the schema and table are used here, so any where parts added through the base class
		// are left out of the text.
		buffer.append("DROP TABLE "); //$NON-NLS-1$
		buffer.append(MigTool.quote(this.getDataTable().getSchemaName()));
		buffer.append("."); //$NON-NLS-1$
		buffer.append(MigTool.quote(this.getDataTable().getTableName()));
		this.setSQL(buffer.toString());
	}

	public String print() {
		return super.print();
	}
}
