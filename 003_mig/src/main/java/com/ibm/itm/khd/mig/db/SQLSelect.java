/*
 * Builds a parameterized SELECT on the base class's schema and table from three lists: select,
 * group and order, plus the base WHERE list. Each add method starts its buffer with the keyword on
 * the first call and adds a comma separator on later calls. setupSQL joins the parts in the order
 * SELECT, FROM, WHERE, GROUP BY, ORDER BY and stores the text with setSQL. Only the select list is
 * required.
 */
package com.ibm.itm.khd.mig.db;

import candle.kjr.trace.Unit;

import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.common.DataTable;

public class SQLSelect extends SQLStatement {
	//*************************************************************************
	// Declare Buffers
	private StringBuffer selectParts;
	private StringBuffer groupParts;
	private StringBuffer orderParts;
	//*************************************************************************

	static Unit unit=null;
	static {
		unit = new Unit("SQLSelect","com.ibm.itm.khd.mig.common","Revision: 1.0"); //$NON-NLS-1$ $NON-NLS-2$
	}

	public SQLSelect(String stmtName, DataTable dataTable) {
		super(stmtName, dataTable);
	}

	//*************************************************************************
	public String getSelectParts() {
		// Reads the buffer directly, so call addSelectPart at least once before setupSQL.
		return this.selectParts.toString();
	}

	public void addSelectPart(String columnName) {
		if (this.selectParts == null) {
			this.selectParts = new StringBuffer();
			this.selectParts.append("SELECT "); //$NON-NLS-1$
		} else {
			this.selectParts.append(" , "); //$NON-NLS-1$
		}
		this.selectParts.append(MigTool.quote(columnName));

	}

	/**
	 * The expression is appended unquoted, followed by the quoted column name, which acts as its
	 * SQL alias. For example, COUNT(*) with N adds COUNT(*) followed by the quoted N.
	 */
	public void addSelectPart(String selectExpression, String columnName) {
		if (this.selectParts == null) {
			this.selectParts = new StringBuffer();
			this.selectParts.append("SELECT "); //$NON-NLS-1$
		} else {
			this.selectParts.append(" , "); //$NON-NLS-1$
		}
	    this.selectParts.append(selectExpression);
	    this.selectParts.append(" "); //$NON-NLS-1$
		this.selectParts.append(MigTool.quote(columnName));

	}

	public String getGroupParts() {
		return this.groupParts.toString();
	}

	public void addGroupPart(String columnName) {
		if (this.groupParts == null) {
			this.groupParts = new StringBuffer();
			this.groupParts.append(" GROUP BY "); //$NON-NLS-1$
		} else {
			this.groupParts.append(" , "); //$NON-NLS-1$
		}
		this.groupParts.append(MigTool.quote(columnName));

	}

	public String getOrderParts() {
		return this.orderParts.toString();
	}

	public void addOrderPart(String columnName) {
		if (this.orderParts == null) {
			this.orderParts = new StringBuffer();
			this.orderParts.append(" ORDER BY "); //$NON-NLS-1$
		} else {
			this.orderParts.append(" , "); //$NON-NLS-1$
		}
		this.orderParts.append(MigTool.quote(columnName));

	}

	public void setupSQL() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getSelectParts());
		buffer.append(" FROM "); //$NON-NLS-1$
		buffer.append(MigTool.quote(this.getDataTable().getSchemaName()));
		buffer.append("."); //$NON-NLS-1$
		buffer.append(MigTool.quote(this.getDataTable().getTableName()));
		// Each optional clause is added only if its buffer exists. Every buffer already begins
		// with a space and its keyword, so no separator is needed here.
		if (this.whereParts != null) {
			buffer.append(getWhereParts());
		}
		if (this.groupParts != null) {
			buffer.append(getGroupParts());
		}
		if (this.orderParts != null) {
			buffer.append(getOrderParts());
		}
		this.setSQL(buffer.toString());
	}

	public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.print());
		// Only the select list is shown next to the base dump; the group and order buffers are not
		// printed.
		if (this.selectParts != null) {
			buffer.append("\n\n  selectParts    : " + this.getSelectParts()); //$NON-NLS-1$
		} else {
			buffer.append("\n  selectParts   : NULL"); //$NON-NLS-1$
		}

		return buffer.toString();
	}
}
