/*
 * Builds an ALTER TABLE ... ADD statement for the data table's schema-qualified table. Each
 * addAlterPart call grows one shared buffer, and setupSQL copies that buffer into the statement's
 * SQL, so add at least one column first.
 */
package com.syrerio.twh.ksy.db;

import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.ksy.core.AggTool;

/**
 * SQLAlter extends SQLStatement to set up the "ALTER TABLE" SQL
 * statement. 
 */
public class SQLAlter extends SQLStatement
{
  //  instance variables

  private StringBuffer alterParts;


  /**
   * constructor requires a stmt_name and a data_table
   */
  public SQLAlter(String stmt_name, DataTable dataTable)
  {
    super(stmt_name, dataTable);
  }


  /**
   * return the column definition string
   */
  public String getAlterParts()
  {
    // Throws NullPointerException until addAlterPart has run once, because the buffer is only
    // created there.
    return alterParts.toString();
  }


  public void addAlterPart(String columnName, String columnDef)
  {
    // The first call writes the header and later calls add a comma. For example, A INT then B DATE
    // gives ADD A INT , B DATE, with each name quoted.
    if (this.alterParts == null)
    {
      this.alterParts = new StringBuffer();
      this.alterParts.append("ALTER TABLE ");
      this.alterParts.append(AggTool.quote(this.
        getDataTable().getSchemaName()));
      this.alterParts.append(".");
      this.alterParts.append(AggTool.quote(this.
        getDataTable().getTableName()));
      this.alterParts.append(" ADD ");
    }
    else
    {
      this.alterParts.append(" , ");
    }
    this.alterParts.append(AggTool.quote(columnName));
    this.alterParts.append(" ");
    this.alterParts.append(columnDef);
  }


  public void setupSQL()
  {
    StringBuffer newSQL = new StringBuffer();

    newSQL.append(this.getAlterParts());

    this.setSQL(newSQL.toString());
  }


  public String print()
  {
    StringBuffer newSQL = new StringBuffer();

    newSQL.append(super.print());

    // The buffer is checked before getAlterParts is called, so print works even when no column was
    // added.
    if (this.alterParts != null)
    {
      newSQL.append("\n\n  alterParts    : "
                    + this.getAlterParts());
    }
    else
    {
      newSQL.append("\n  alterParts   : NULL");
    }

    return newSQL.toString();
  }

  //  end of print()
}
