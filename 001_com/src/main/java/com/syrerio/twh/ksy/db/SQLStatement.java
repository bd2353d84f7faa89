package com.syrerio.twh.ksy.db;

import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.ksy.core.AggTool;

/**
 * SQLStatement extends WHPreparedStatement to tie a DataTable object
 * and a java.sql.PreparedStatement together. It adds the functionality
 * of keeping track of the different parts of a query and then being
 * able to return them in a combined SQL statement. 
 */
public class SQLStatement extends WHPreparedStatement
{

  //  instance variables

  private DataTable dataTable = null;

  /**
   * This field is public so subclasses can test it directly before appending. Null means no
   * condition has been added.
   */
  public  StringBuffer whereParts;


  /**
   * constructor requires a stmt_name and a data_table
   */
  public SQLStatement(String stmt_name, DataTable dataTable)
  {
    super();
    
    // dataTable may be null, as with custom CREATE text. Anything that builds schema or table
    // names needs it set.
    this.dataTable = dataTable;
    this.setStmtName(stmt_name);

  }


  public DataTable getDataTable()
  {
    return this.dataTable;
  }


  public void setDataTable(DataTable dataTable)
  {
    this.dataTable = dataTable;
  }


  /**
   * This returns null rather than "" when empty. StringBuffer.append would then write "null", so
   * callers check whereParts first.
   */
  public String getWhereParts()
  {
    if (this.whereParts != null)
    {
      return this.whereParts.toString();
    }
    else
    {
      return null;
    }
  }


  /**
   * Conditions are joined with AND, and each one ends in a "?" marker. Markers are numbered in
   * append order, so SET or VALUES markers come before WHERE ones. UPDATE s.t SET a = ? , b = ?
   * WHERE c = ? binds a as 1, b as 2 and c as 3.
   */
  public void addWherePart(String columnName)
  {
    if (this.whereParts == null)
    {
      this.whereParts = new StringBuffer();
      this.whereParts.append(" WHERE ");
    }
    else
    {
      this.whereParts.append(" AND ");
    }
    String colname = AggTool.quote(columnName);
    this.whereParts.append(colname);
    this.whereParts.append(" = ? ");
  }


  /**
   * operator goes in unquoted between the column and the marker, so "<" gives c < ?.
   */
  public void addWherePart(String columnName, String operator)
  {
    if (this.whereParts == null)
    {
      this.whereParts = new StringBuffer();
      this.whereParts.append(" WHERE ");
    }
    else
    {
      this.whereParts.append(" AND ");
    }
    this.whereParts.append(AggTool.quote(columnName));
    this.whereParts.append(" ");
    this.whereParts.append(operator);
    this.whereParts.append(" ? ");
  }


  /**
   * append a complete condition as given; the flag only selects
   * this overload
   */
  public void addWherePart(String condition, boolean removeme)
  {
    if (this.whereParts == null)
    {
      this.whereParts = new StringBuffer();
      this.whereParts.append(" WHERE ");
    }
    else
    {
      this.whereParts.append(" AND ");
    }
    // The condition is appended verbatim: it is not quoted and no marker is added.
    this.whereParts.append(condition);
  }


  public String print()
  {
    StringBuffer newSQL = new StringBuffer();
    newSQL.append("\n  stmtName : " + this.getStmtName());
    newSQL.append("\n  sql      : " + this.getSQL());
    if (this.dataTable != null)
    {
      newSQL.append("\n  schema   : " + 
        this.dataTable.getSchemaName());
      newSQL.append("\n  table    : " + 
        this.dataTable.getTableName());
    }
    else
    {
      newSQL.append("\n  dataTable   : NULL");
    }
    if (this.whereParts != null)
    {
      newSQL.append("\n  whereParts   : "
                    + this.getWhereParts());
    }
    else
    {
      newSQL.append("\n  whereParts   : NULL");
    }

    return newSQL.toString();
  }

  //  end of print()
}
