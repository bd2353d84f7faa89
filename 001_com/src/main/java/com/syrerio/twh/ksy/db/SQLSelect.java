/*
 * Builds a SELECT over the data table's schema-qualified table from separately collected pieces:
 * the select list, WHERE conditions held by the base class, GROUP BY columns and ORDER BY columns.
 * The add methods may be called in any order because each grows its own buffer, and setupSQL
 * assembles them in clause order. Only the select list is required; a clause with nothing added is
 * left out.
 */
package com.syrerio.twh.ksy.db;

import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.ksy.core.AggTool;

/**
 * SQLSelect extends SQLStatement to set up the "SELECT XXX" SQL
 * statement.
 */
public class SQLSelect extends SQLStatement
{

  //  instance variables

  private StringBuffer selectParts;
  private StringBuffer groupParts;
  private StringBuffer orderParts;


  /**
   * constructor requires a stmt_name and a data_table
   */
  public SQLSelect(String stmt_name, DataTable dataTable)
  {
    super(stmt_name, dataTable);
  }


  /**
   * return the column definition string
   */
  public String getSelectParts()
  {
    return this.selectParts.toString();
  }


  public void addSelectPart(String columnName)
  {
    if (this.selectParts == null)
    {
      this.selectParts = new StringBuffer();
      this.selectParts.append("SELECT ");
    }
    else
    {
      this.selectParts.append(" , ");
    }
    this.selectParts.append(AggTool.quote(columnName));
  }


  /**
   * The function text goes in unquoted, followed by one space and the quoted column, and no
   * parentheses are added.
   */
  public void addSelectPart(String function, String columnName)
  {
    if (this.selectParts == null)
    {
      this.selectParts = new StringBuffer();
      this.selectParts.append("SELECT ");
    }
    else
    {
      this.selectParts.append(" , ");
    }
    this.selectParts.append(function);
    this.selectParts.append(" ");
    this.selectParts.append(AggTool.quote(columnName));
  }


  /**
   * return the column definition string
   */
  public String getGroupParts()
  {
    return this.groupParts.toString();
  }


  public void addGroupPart(String columnName)
  {
    if (this.groupParts == null)
    {
      this.groupParts = new StringBuffer();
      // The leading space lets the clause follow the table name or a WHERE part directly.
      this.groupParts.append(" GROUP BY ");
    }
    else
    {
      this.groupParts.append(" , ");
    }
    this.groupParts.append(AggTool.quote(columnName));
  }


  /**
   * return the column definition string
   */
  public String getOrderParts()
  {
    return this.orderParts.toString();
  }


  public void addOrderPart(String columnName)
  {
    if (this.orderParts == null)
    {
      this.orderParts = new StringBuffer();
      this.orderParts.append(" ORDER BY ");
    }
    else
    {
      this.orderParts.append(" , ");
    }
    this.orderParts.append(AggTool.quote(columnName));
  }



  public void setupSQL()
  {
    StringBuffer newSQL = new StringBuffer();

    // Throws NullPointerException if no select part was added.
    newSQL.append(this.getSelectParts());
    newSQL.append(" FROM ");
    newSQL.append(AggTool.quote(this.
      getDataTable().getSchemaName()));
    newSQL.append(".");
    newSQL.append(AggTool.quote(this.
      getDataTable().getTableName()));
    // WHERE comes before GROUP BY and ORDER BY. Where column c, group g and order o give WHERE c =
    // ? GROUP BY g ORDER BY o, names quoted.
    if (this.whereParts != null)
    {
      newSQL.append(this.getWhereParts());
    }
    if (this.groupParts != null)
    {
      newSQL.append(this.getGroupParts());
    }
    if (this.orderParts != null)
    {
      newSQL.append(this.getOrderParts());
    }

    this.setSQL(newSQL.toString());
  }


  public String print()
  {
    StringBuffer newSQL = new StringBuffer();

    newSQL.append(super.print());

    if (this.selectParts != null)
    {
      newSQL.append("\n\n  selectParts    : "
                    + this.getSelectParts());
    }
    else
    {
      newSQL.append("\n  selectParts   : NULL");
    }

    return newSQL.toString();
  }

  //  end of print()
}
