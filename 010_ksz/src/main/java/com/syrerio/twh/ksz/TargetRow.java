/*
 * Defines a row type bound to a TargetTable. The constructor hands the table to the DataRow base.
 * print returns the base description unchanged.
 */
package com.syrerio.twh.ksz;

import candle.kjr.trace.Unit;

import com.syrerio.twh.cdw.DataRow;

public class TargetRow extends DataRow {
	private static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\nSample Data Warehouse, v 2.1.0\n(C) Copyright Example Vendor 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
	private static Unit unit = null;

	static {
		unit = new Unit("TargetRow", "com.syrerio.twh.ksz", "Revision: 1.0");
	}

	/**
	 * Typing the parameter as TargetTable means only target tables can own these rows.
	 */
	public TargetRow(TargetTable targetTable) {
		super(targetTable);
	}

	public String print() {
		return super.print();
	}
}
