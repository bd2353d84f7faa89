package com.syrerio.twh.ksy.db;

import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.ksy.core.AggTool;

/**
 * SQLDelete extends SQLStatement to set up the "DELETE FROM" SQL
 * statement.
 */
public class SQLDelete extends SQLStatement
{

  /**
   * constructor requires a stmt_name and a data_table
   */
  public SQLDelete(String stmt_name, DataTable dataTable)
  {
    super(stmt_name, dataTable);
  }


  public void setupSQL()
  {
    StringBuffer newSQL = new StringBuffer();

    newSQL.append("DELETE FROM ");
    newSQL.append(AggTool.quote(this.
      getDataTable().getSchemaName()));
    newSQL.append(".");
    newSQL.append(AggTool.quote(this.
      getDataTable().getTableName()));
    // With no where parts the statement removes every row of the table. getWhereParts returns null
    // then, and this check keeps "null" out of the text.
    if (this.whereParts != null)
    {
      newSQL.append(this.getWhereParts());
    }

    this.setSQL(newSQL.toString());
  }


  public String print()
  {
    StringBuffer newSQL = new StringBuffer();

    newSQL.append(super.print());

    return newSQL.toString();
  }

  //  end of print()
}
