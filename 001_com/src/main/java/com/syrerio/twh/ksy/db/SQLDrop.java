package com.syrerio.twh.ksy.db;

import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.ksy.core.AggTool;

/**
 * SQLDrop extends SQLStatement to set up the "DROP TABLE" SQL
 * statement. It can also drop a VIEW and an INDEX.
 */
public class SQLDrop extends SQLStatement
{

  //  settings for dropping a view, index or function

  private String objectType = null;
  private String objectName = null;


  /**
   * constructor requires a stmt_name and a data_table
   */
  public SQLDrop(String stmt_name, DataTable dataTable)
  {
    super(stmt_name, dataTable);
  }


  /**
   * constructor requires a stmt_name, a data_table, an
   * object_type and an object_name.
   */
  public SQLDrop(String stmt_name, DataTable dataTable, 
  String objectType, String objectName)
  {
    super(stmt_name, dataTable);
    
    this.objectType = objectType;
    this.objectName = objectName;
  }


  /**
   * A null objectType drops the table, and "VIEW" and "SIMPLEVIEW" both drop the view named
   * objectName. Any other type, including "INDEX", yields an empty SQL string.
   */
  public void setupSQL()
  {
    StringBuffer newSQL = new StringBuffer();

    if (this.objectType == null)
    {
      newSQL.append("DROP TABLE ");
      newSQL.append(AggTool.quote(this.
        getDataTable().getSchemaName()));
      newSQL.append(".");
      newSQL.append(AggTool.quote(this.
        getDataTable().getTableName()));
    }
    else if ((this.objectType.equals("VIEW")) ||
    (this.objectType.equals("SIMPLEVIEW")))
    {
      newSQL.append("DROP VIEW ");
      newSQL.append(AggTool.quote(this.
        getDataTable().getSchemaName()));
      newSQL.append(".");
      newSQL.append(AggTool.quote(this.
        objectName));
    }
    else if (this.objectType.equals("FUNCTION"))
    {
      newSQL.append("DROP FUNCTION ");
      newSQL.append(AggTool.quote(this.
        getDataTable().getSchemaName()));
      newSQL.append(".");
      newSQL.append(AggTool.quote(this.
        objectName));
    }

    this.setSQL(newSQL.toString());
  }


  /**
   * Index drops need dbType and go through this overload. objectType must be non-null here, and
   * any type but "INDEX" yields an empty string.
   */
  public void setupSQL(String dbType)
  {
    StringBuffer newSQL = new StringBuffer();

    if (this.objectType.equals("INDEX"))
    {
      newSQL.append("DROP INDEX ");
      // For the one dbType tested here, the index name is written without the schema prefix. The
      // name itself is appended unquoted.
      if (!dbType.equals("MICROSOFT"))
      {
        newSQL.append(AggTool.quote(this.
          getDataTable().getSchemaName()));
        newSQL.append(".");
      }
      newSQL.append(this.objectName);
    }
    
    this.setSQL(newSQL.toString());
  }


  public String print()
  {
    StringBuffer newSQL = new StringBuffer();

    newSQL.append(super.print());

    return newSQL.toString();
  }

  // end of print()
}
