package com.ibm.itm.khd.mig;

import com.ibm.itm.khd.mig.common.DataColumn;
import com.ibm.itm.khd.mig.common.DataType;
import com.ibm.itm.khd.mig.common.DetailTrace;

/**
* The Target Database Column class represents a column of a table in the target database.
*/

public class TrgDatabaseColumn extends DataColumn {
	
	//property to store each JDBC column type (ResultSetMetaData's data type)
	private String JDBCColumnType;
	
	/**
	 * Static flags, so every constructor call resets them for all instances from the current
	 * DetailTrace level.
	 */
	private static final int dtLevel = 1;
	private static       boolean detail = false;
	private static       boolean flow   = false;

	/**
	 * This method will create an instance of the TrgDatabaseColumn object with the given
	 * Column name, data type and data length
	 *
	 * @param table
	 *            is the TrgDatabaseTable object
	 * @param columnCode
	 *            is string type and represents the column code
	 * @param columnName
	 *            is string type and represents the column name
	 * @param dataType
	 *            is of DataType type
	 * @param dataLength
	 *            is an integer
	 * @param dataScale
	 *            is an integer
	 * @param dataPrecision
	 *            is an integer
	 */
	public TrgDatabaseColumn(TrgDatabaseTable table, String columnCode, String columnName,
		DataType dataType, int dataLength, int dataScale, int dataPrecision) {
	
	  super(table, columnCode, columnName, dataType, dataLength, dataScale, dataPrecision);
	
	  detail = DetailTrace.isDetail(dtLevel);
	  flow   = DetailTrace.isFlow(dtLevel);
	
	}
	
	/**
	 * @return the JDBCColumnType as a String
	 */
	public String getJDBCColumnType() {
		// Null until setJDBCColumnType is called.
		return JDBCColumnType;
	}

	/**
	 * @param columnType the JDBCColumnType as a String
	 */
	public void setJDBCColumnType(String columnType) {
		JDBCColumnType = columnType;
	}

	public String print()
	{
		String result = "";
		// Prints "null" for the JDBC type if it was never set.
		result += super.print() + "\n  JDBC column type: " + JDBCColumnType;
		result += "\n";
		return result;
	}
}
