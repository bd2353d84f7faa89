/*
 * Builds CREATE statements whose form is chosen by objectType: null means a table, and VIEW,
 * FUNCTION, INDEX and CUSTOM select the other forms. The constructor used fixes that mode. Callers
 * feed pieces through addCreatePart, and addSelectPart for a view, which grow lazily created
 * buffers. Then setupSQL joins them and stores the result with setSQL.
 */
package com.syrerio.twh.ksy.db;

import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.ksy.core.AggTool;

/**
 * SQLCreate extends SQLStatement to set up the "CREATE TABLE" SQL
 * statement. It can also create SQL to create a VIEW and to create
 * an INDEX.
 */
public class SQLCreate extends SQLStatement
{
  //  settings for creating a view, index or function

  private String objectType = null;
  private String objectName = null;
  /**
   * Read only in CUSTOM mode, where it becomes the whole SQL unchanged.
   */
  private String fullText   = null;

  //  instance variables

  private StringBuffer createParts;
  private StringBuffer selectParts;


  /**
   * constructor requires a stmt_name and a data_table
   */
  public SQLCreate(String stmt_name, DataTable dataTable)
  {
    super(stmt_name, dataTable);
  }


  /**
   * constructor requires a stmt_name, a data_table, an
   * object_type and an object_name.
   */
  public SQLCreate(String stmt_name, DataTable dataTable, 
  String objectType, String objectName)
  {
    super(stmt_name, dataTable);

    this.objectType = objectType;
    this.objectName = objectName;
  }


  /**
   * constructor requires a stmt_name and some full text
   */
  public SQLCreate(String stmt_name, String fullText)
  {
    super(stmt_name, null);

    this.fullText = fullText;
    
    // Neither addCreatePart overload matches CUSTOM, so both do nothing here and setupSQL uses
    // fullText alone.
    this.objectType  = "CUSTOM";
  }


  /**
   * return the column definition string
   */
  public String getCreateParts()
  {
    return this.createParts.toString();
  }


  public void addCreatePart(String columnName, String columnDef)
  {
    // Table mode writes each column as its quoted name plus its definition. A INT and B DATE give
    // CREATE TABLE s.t ( A INT , B DATE, and setupSQL adds the closing parenthesis.
    if (this.objectType == null)
    {
      if (this.createParts == null)
      {
        this.createParts = new StringBuffer();
        this.createParts.append("CREATE TABLE ");
        this.createParts.append(AggTool.quote(this.
          getDataTable().getSchemaName()));
        this.createParts.append(".");
        this.createParts.append(AggTool.quote(this.
          getDataTable().getTableName()));
        this.createParts.append(" ( ");
      }
      else
      {
        this.createParts.append(" , ");
      }
      this.createParts.append(AggTool.quote(columnName));
      this.createParts.append(" ");
      this.createParts.append(columnDef);
    }
    else if (this.objectType.equals("VIEW"))
    {
      if (this.createParts == null)
      {
        this.createParts = new StringBuffer();
        this.createParts.append("CREATE VIEW ");
        this.createParts.append(AggTool.quote(this.
          getDataTable().getSchemaName()));
        this.createParts.append(".");
        this.createParts.append(AggTool.quote(this.
          objectName));
        this.createParts.append(" ( ");
      }
      else
      {
        this.createParts.append(" , ");
      }
      // A view lists only column names, so columnDef is ignored here.
      this.createParts.append(AggTool.quote(columnName));
    }
    else if (this.objectType.equals("FUNCTION"))
    {
      // Function mode opens with no parenthesis. Each later piece follows a single space, and
      // every piece is written unquoted.
      if (this.createParts == null)
      {
        this.createParts = new StringBuffer();
        this.createParts.append("CREATE FUNCTION ");
        this.createParts.append(AggTool.quote(this.
          getDataTable().getSchemaName()));
        this.createParts.append(".");
        this.createParts.append(AggTool.quote(this.
          objectName));
      }
      else
      {
        this.createParts.append(" ");
      }
      this.createParts.append(columnName);
    }
  }

  public void addCreatePart(String dbType, 
    String colDefs, String keyDesc)
  {
    // Only INDEX mode reacts to this overload; any other type leaves the buffer untouched.
    if (this.objectType.equals("INDEX"))
    {
      if (this.createParts == null)
      {
        this.createParts = new StringBuffer();
        this.createParts.append("CREATE INDEX ");
        // For MICROSOFT the index name gets no schema prefix, while every other dbType gets the
        // quoted schema and a dot. The ON target is schema-qualified either way.
        if (!dbType.equals("MICROSOFT"))
        {
          this.createParts.append(AggTool.quote(this.
            getDataTable().getSchemaName()));
          this.createParts.append(".");
        }
        this.createParts.append(this.objectName);
        this.createParts.append(" ON ");
        this.createParts.append(AggTool.quote(this.
          getDataTable().getSchemaName()));
        this.createParts.append(".");
        this.createParts.append(AggTool.quote(this.
          getDataTable().getTableName()));
        this.createParts.append(" ( ");
      }
      else
      {
        this.createParts.append(" , ");
      }
      // Column text is appended as given, without quoting.
      this.createParts.append(colDefs);
    }
  }


  public String getSelectParts()
  {
    return this.selectParts.toString();
  }


  /**
   * Collects the view's select list, which setupSQL places after AS. A view needs at least one
   * call, or getSelectParts fails on the null buffer.
   */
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


  public void setupSQL()
  {
    StringBuffer newSQL = new StringBuffer();

    // Every mode except CUSTOM needs its create buffer filled first. An objectType that matches
    // none of these branches sets no SQL.
    if (this.objectType == null)
    {
      newSQL.append(this.getCreateParts());
      newSQL.append(" )");
      
      this.setSQL(newSQL.toString());
    }
    else if (this.objectType.equals("VIEW"))
    {
      newSQL.append(this.getCreateParts());
      // View V with columns A and B and select list x and y yields CREATE VIEW s.V ( A , B ) AS
      // SELECT x , y FROM s.t, names quoted. The FROM source is always the data table.
      newSQL.append(" ) AS ");
      newSQL.append(this.getSelectParts());
      newSQL.append(" FROM ");
      newSQL.append(AggTool.quote(this.
        getDataTable().getSchemaName()));
      newSQL.append(".");
      newSQL.append(AggTool.quote(this.
        getDataTable().getTableName()));
        
      this.setSQL(newSQL.toString());
    }
    else if (this.objectType.equals("FUNCTION"))
    {
      newSQL.append(this.getCreateParts());
      
      this.setSQL(newSQL.toString());
    }
    else if (this.objectType.equals("CUSTOM"))
    {
      this.setSQL(this.fullText);
    }
    else if (this.objectType.equals("INDEX"))
    {
      newSQL.append(this.getCreateParts());
      newSQL.append(" ) ");
      
      this.setSQL(newSQL.toString());
    }
  }


  public String print()
  {
    StringBuffer newSQL = new StringBuffer();

    newSQL.append(super.print());

    if (this.createParts != null)
    {
      newSQL.append("\n\n  createParts    : "
                    + this.getCreateParts());
    }
    else
    {
      newSQL.append("\n  createParts   : NULL");
    }

    return newSQL.toString();
  }

  //  end of print()
}
