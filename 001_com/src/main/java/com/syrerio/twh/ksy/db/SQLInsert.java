/*
 * Builds a parameterized INSERT for the data table. Each addInsertPart call appends a quoted
 * column to one buffer and, through addValuesPart, a matching ? to a second buffer, so both lists
 * keep the same length. setupSQL joins the two buffers and closes the VALUES list.
 */
package com.syrerio.twh.ksy.db;

import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.ksy.core.AggTool;

/**
 * SQLInsert extends SQLStatement to set up the "INSERT INTO" SQL
 * statement. 
 */
public class SQLInsert extends SQLStatement
{

  //  instance variables

  private StringBuffer insertParts;
  private StringBuffer valuesParts; 


  /**
   * constructor requires a stmt_name and a data_table
   */
  public SQLInsert(String stmt_name, DataTable dataTable)
  {
    super(stmt_name, dataTable);
  }


  /**
   * return the column definition string
   */
  public String getInsertParts()
  {
    return this.insertParts.toString();
  }


  public void addInsertPart(String columnName)
  {
    if (this.insertParts == null)
    {
      this.insertParts = new StringBuffer();
      this.insertParts.append("INSERT INTO ");
      this.insertParts.append(AggTool.quote(this.
        getDataTable().getSchemaName()));
      this.insertParts.append(".");
      this.insertParts.append(AggTool.quote(this.
        getDataTable().getTableName()));
      this.insertParts.append(" ( ");
    }
    else
    {
      this.insertParts.append(" , ");
    }
    this.insertParts.append(AggTool.quote(columnName));

    // Adding the placeholder here keeps exactly one ? per column; calling addValuesPart separately
    // would break that match.
    this.addValuesPart();
  }


  /**
   * return the column definition string
   */
  public String getValuesParts()
  {
    // Returns an empty string when no placeholder exists, so setupSQL can still append it.
    if (this.valuesParts != null)
    {
      return this.valuesParts.toString();
    }
    else
    {
      return "";
    }
  }


  public void addValuesPart()
  {
    if (this.valuesParts == null)
    {
      this.valuesParts = new StringBuffer();
      // The first placeholder also closes the column list, so this buffer begins with ) VALUES (.
      this.valuesParts.append(" ) VALUES ( ");
    }
    else
    {
      this.valuesParts.append(" , ");
    }
    this.valuesParts.append("?");
  }


  public void setupSQL()
  {
    StringBuffer newSQL = new StringBuffer();

    newSQL.append(this.getInsertParts());
    newSQL.append(this.getValuesParts());
    // Columns A and B give INSERT INTO s.t ( A , B ) VALUES ( ? , ? ), names quoted.
    newSQL.append(" ) ");

    this.setSQL(newSQL.toString());
  }


  public String print()
  {
    StringBuffer newSQL = new StringBuffer();

    newSQL.append(super.print());

    if (this.insertParts != null)
    {
      newSQL.append("\n\n  insertParts    : "
                    + this.getInsertParts());
    }
    else
    {
      newSQL.append("\n  insertParts   : NULL");
    }
    if (this.valuesParts != null)
    {
      newSQL.append("\n\n  valuesParts    : "
                    + this.getValuesParts());
    }
    else
    {
      newSQL.append("\n  valuesParts   : NULL");
    }

    return newSQL.toString();
  }

  //   end of print()
}
