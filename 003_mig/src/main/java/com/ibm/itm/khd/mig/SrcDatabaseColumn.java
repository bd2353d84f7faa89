/*
 * Describes one column as the database catalog reports it: a DataColumn with its mapped type and
 * sizes, plus the vendor type name. MigProductReader stores that name through setJDBCColumnType
 * after construction, and print appends it to the parent dump.
 */
package com.ibm.itm.khd.mig;

import com.ibm.itm.khd.mig.common.DataColumn;
import com.ibm.itm.khd.mig.common.DataType;
import com.ibm.itm.khd.mig.common.DetailTrace;

public class SrcDatabaseColumn extends DataColumn
{

  // member variable
  private String JDBCColumnType;
  
  // DetailTraceLevel
  private static final int dtLevel = 1;
  private static boolean detail = false;
  private static boolean flow   = false; 
  
	/**************************************************************************************/
  /* Constructors                                                                       */
  /**************************************************************************************/

  /** SrcDatabaseColumn Constructor */ 
  public SrcDatabaseColumn(SrcDatabaseTable parentTable, String columnCode, 
			String columnName, DataType   dataType,
         	        int dbColumnLength, int dbColumnPrecision, int dbColumnScale)
  {
    super(parentTable, columnCode, columnName, dataType, dbColumnLength, 
			dbColumnPrecision, dbColumnScale);

    // The trace flags are static, so each new column resets them from trace level 1 for every
    // instance.
    detail = DetailTrace.isDetail(this.dtLevel);
    flow   = DetailTrace.isFlow(this.dtLevel);
    return;
  }
  
  // access methods
  public String getJDBCColumnType() 
  {
  	return this.JDBCColumnType;
  }
  
  public void setJDBCColumnType(String JDBCColumnType) 
  {
  	this.JDBCColumnType = JDBCColumnType;
  	return;
  } 
  
  /**************************************************************************************/
  /** print: formatted dump of SrcDatabaseColumn definition/data                        */ 
  /**************************************************************************************/
  public    String print()
  {
    String result = "";

    result += super.print(); 

    // Prints 'null' if setJDBCColumnType was never called.
    result += "\n  JDBC column type: " + JDBCColumnType;    

    result += "\n";

    return result;
  }

}
