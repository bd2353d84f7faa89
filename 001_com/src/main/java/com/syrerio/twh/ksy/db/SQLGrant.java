package com.syrerio.twh.ksy.db;

import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.ksy.core.AggTool;

/**
 * SQLGrant extends SQLStatement to set up the "GRANT XX" SQL
 * statement. 
 */
public class SQLGrant extends SQLStatement
{
  //  instance variables

  private String objectType = null;
  private String objectName = null;

  private StringBuffer grantParts;


  /**
   * constructor requires a stmt_name and a data_table
   */
  public SQLGrant(String stmt_name, DataTable dataTable)
  {
    super(stmt_name, dataTable);
  }


  /**
   * constructor requires a stmt_name, a data_table, an
   * object_type and an object_name.
   */
  public SQLGrant(String stmt_name, DataTable dataTable, 
  String objectType, String objectName)
  {
    // objectName is read only when objectType is "VIEW".
    super(stmt_name, dataTable);
    
    this.objectType = objectType;
    this.objectName = objectName;
  }


  /**
   * Both forms grant SELECT to PUBLIC. A null objectType targets the data table, and "VIEW"
   * targets the view named objectName in the table's schema. Any other type yields an empty SQL
   * string.
   */
  public void setupSQL()
  {
    StringBuffer newSQL = new StringBuffer();

    if (this.objectType == null)
    {
      newSQL.append("GRANT SELECT ON ");
      newSQL.append(AggTool.quote(this.
        getDataTable().getSchemaName()));
      newSQL.append(".");
      newSQL.append(AggTool.quote(this.
        getDataTable().getTableName()));
      newSQL.append(" TO PUBLIC ");
    }
    else if (this.objectType.equals("VIEW"))
    {
      newSQL.append("GRANT SELECT ON ");
      newSQL.append(AggTool.quote(this.
        getDataTable().getSchemaName()));
      newSQL.append(".");
      newSQL.append(AggTool.quote(this.
        objectName));
      newSQL.append(" TO PUBLIC ");
    }

    this.setSQL(newSQL.toString());
  }


  public String print()
  {
    StringBuffer newSQL = new StringBuffer();

    newSQL.append(super.print());

    return newSQL.toString();
  }

  //   end of print()
}
