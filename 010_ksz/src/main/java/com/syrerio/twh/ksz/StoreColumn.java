/*
 * Defines the column type used by store tables. The constructor passes the owning StoreTable and
 * the name, code, type, width, scale and key flags to the DataColumn base unchanged. print wraps
 * the base description in a labelled line.
 */
package com.syrerio.twh.ksz;

import candle.kjr.trace.Unit;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataType;

public class StoreColumn extends DataColumn {
	private static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\nSample Data Warehouse, v 2.1.0\n(C) Copyright Example Vendor 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
	private static Unit unit = null;

	static {
		unit = new Unit("StoreColumn", "com.syrerio.twh.ksz", "Revision: 1.0");
	}

	public StoreColumn(StoreTable storeTable, String columnName, String columnCode, DataType dataType, int width, int scale, int keyFlags) {
		super(storeTable, columnName, columnCode, dataType, width, scale, keyFlags);
	}

	/**
	 * Puts the label in front of the base text and adds a newline after it, so several columns
	 * printed one after another each end on their own line.
	 */
	public String print() {
		String text = "\n  parent column   : " + super.print();
		text += "\n";
		return text;
	}
}
