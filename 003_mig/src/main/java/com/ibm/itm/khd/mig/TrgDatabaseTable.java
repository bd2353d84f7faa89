package com.ibm.itm.khd.mig;

import com.ibm.itm.khd.mig.common.DataProduct;
import com.ibm.itm.khd.mig.common.DataTable;
import com.ibm.itm.khd.mig.common.DetailTrace;

import java.util.List;

/**
 * The Target Database Table class represents an internal object that
 * holds the name of a table and a list of columns in the target database.
 */
public class TrgDatabaseTable extends DataTable {
	/**
	 * Static flags, so every constructor call resets them for all instances from the current
	 * DetailTrace level.
	 */
	private static final int dtLevel = 1;
	private static boolean detail = false;
	private static boolean flow = false;

	/**
	 * This method will create an instance of the TrgDatabaseTable object.
	 */
	public TrgDatabaseTable(){
		detail = DetailTrace.isDetail(dtLevel);
		flow = DetailTrace.isFlow(dtLevel);
	}
	
	public TrgDatabaseTable(String tableCode, String tableName)
	{
		super(tableCode, tableName);
		detail = DetailTrace.isDetail(dtLevel);
		flow = DetailTrace.isFlow(dtLevel);
	}
	/**
	 *  Strings for printing
	 *
	 * @return formatted string
	 */
	public String print() {
		// for printing Objects
		String result = "";
		result += "\n  tableCode      : " + this.getTableCode();
		result += "\n  tableName      : " + this.getTableName();
		// Tolerates a table not yet attached to a product, as well as a null column list.
		DataProduct dataProduct = this.getDataProduct();
		if (dataProduct != null)
			result += "\n  dataProduct    : " + dataProduct.getProductCode().toUpperCase();
		else
			result += "\n  dataProduct    : NULL";

		List databaseColumns = this.getDataColumns();
		if (databaseColumns != null) {
			result += "\n\n  databaseColumns    : ";
			for (int i = 0; i < databaseColumns.size(); i++) {
				// Assumes every column in the list is a TrgDatabaseColumn. Any other column type
				// throws ClassCastException.
				TrgDatabaseColumn trgDatabaseColumn = (TrgDatabaseColumn) databaseColumns.get(i);
				// Entry numbers start at 0.
				result += "\n\n  databaseColumn entry : " + i + " \n";
				result += trgDatabaseColumn.print();
			}
		} else
			result += "\n  databaseColumns   : NULL";
		return result;
	} //end of print


}
