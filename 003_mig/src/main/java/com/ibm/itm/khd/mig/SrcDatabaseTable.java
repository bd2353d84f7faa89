/*
 * Holds one table as read from the database catalog. MigProductReader creates it with the table
 * name as both code and name and fills it with SrcDatabaseColumn objects. print writes the code,
 * the name, the owning product and each column's own dump.
 */
package com.ibm.itm.khd.mig;

import com.ibm.itm.khd.mig.common.DataProduct;
import com.ibm.itm.khd.mig.common.DataTable;
import com.ibm.itm.khd.mig.common.DetailTrace;

import java.util.List;

public class SrcDatabaseTable extends DataTable
{
  // DetailTraceLevel
  private static final int dtLevel = 1;
  private static boolean detail = false;
  private static boolean flow   = false; 
  
  /**************************************************************************************/
  /* Constructors                                                                       */
  /**************************************************************************************/

  /** SrcDatabaseTable Constructor - default (customize default attribute settings) */
  public    SrcDatabaseTable()
  {
    // Unlike the two-argument constructor, this one leaves the static trace flags unchanged.
    super();


    return;
  }

  /** SrcDatabaseTable Constructor - fully parameterized (explicitly specify all attribute settings) */
  public    SrcDatabaseTable(String tableCode, String tableName)
  {
    super(tableCode, tableName);

    
    // The flags are static, so refreshing them here affects every table instance.
    this.detail = DetailTrace.isDetail(this.dtLevel);
    this.flow   = DetailTrace.isFlow(this.dtLevel);

    return;
  }
  
  /**************************************************************************************/
  /* Methods                                                                            */
  /**************************************************************************************/

  /**************************************************************************************/
  /** print: formatted dump of TableDef definition/attributes                           */ 
  /**************************************************************************************/
  public    String print()
  {
    String result = "";


    result += "\n  tableCode      : " + this.getTableCode();

    result += "\n  tableName      : " + this.getTableName();

    DataProduct dataProduct = this.getDataProduct();
    
    if (dataProduct != null)
    {
      // The product code is upper-cased for display only.
      result += "\n  dataProduct    : " + dataProduct.getProductCode().toUpperCase();
    }
    else
    {
      result += "\n  dataProduct    : NULL";
    }

    List dataColumns = this.getDataColumns();
    
    // A null column list prints NULL, while an empty list prints just the heading.
    if (dataColumns != null)
    {
      result += "\n\n  databaseColumns    : ";
      
      for (int i = 0; i < dataColumns.size(); i++)
      {
        // Every column entry must be a SrcDatabaseColumn, otherwise this cast throws
        // ClassCastException.
        SrcDatabaseColumn dataColumn = (SrcDatabaseColumn) dataColumns.get(i);
        result += "\n\n  databaseColumn entry : " + i + " \n";
        result += dataColumn.print();
      }
    }
    else
    {
      result += "\n  databaseColumns   : NULL";
    }

    return result;
  }

}
