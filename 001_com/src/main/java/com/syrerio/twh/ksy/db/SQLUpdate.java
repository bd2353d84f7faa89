/*
 * Builds a parameterized UPDATE for the data table. Each addUpdatePart call adds a quoted column
 * set to a ? placeholder, and setupSQL appends any WHERE conditions collected by the base class.
 */
package com.syrerio.twh.ksy.db;

import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.ksy.core.AggTool;

/**
 * SQLUpdate extends SQLStatement to set up the "UPDATE" SQL
 * statement. 
 */
public class SQLUpdate extends SQLStatement
{
  //  instance variables

  private StringBuffer updateParts;


  /**
   * constructor requires a stmt_name and a data_table
   */
  public SQLUpdate(String stmt_name, DataTable dataTable)
  {
    super(stmt_name, dataTable);
  }


  /**
   * return the column definition string
   */
  public String getUpdateParts()
  {
    return this.updateParts.toString();
  }


  public void addUpdatePart(String columnName)
  {
    if (this.updateParts == null)
    {
      this.updateParts = new StringBuffer();
      this.updateParts.append("UPDATE ");
      this.updateParts.append(AggTool.quote(this.
        getDataTable().getSchemaName()));
      this.updateParts.append(".");
      this.updateParts.append(AggTool.quote(this.
        getDataTable().getTableName()));
      // At least one addUpdatePart call is needed before setupSQL, since the header and buffer are
      // created here.
      this.updateParts.append(" SET ");
    }
    else
    {
      this.updateParts.append(" , ");
    }
    this.updateParts.append(AggTool.quote(columnName));
    this.updateParts.append(" = ? ");
  }


  public void setupSQL()
  {
    StringBuffer newSQL = new StringBuffer();

    newSQL.append(this.getUpdateParts());
    // With no WHERE parts the statement updates every row. Columns A and B with where column k
    // give UPDATE s.t SET A = ? , B = ? WHERE k = ?, names quoted.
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

    if (this.updateParts != null)
    {
      newSQL.append("\n\n  updateParts    : "
                    + this.getUpdateParts());
    }
    else
    {
      newSQL.append("\n  updateParts   : NULL");
    }

    return newSQL.toString();
  }

  //  end of print()
}
