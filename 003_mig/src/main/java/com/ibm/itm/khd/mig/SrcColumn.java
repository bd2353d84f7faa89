/*
 * Describes one column of a source table as a DataColumn and carries the links the migration
 * builds around it. These are the matching history column, the matching target column, the target
 * column name and a flag for whether the column was found in the database. The fields start out
 * null or false and change only through their setters.
 */
package com.ibm.itm.khd.mig;

import com.ibm.itm.khd.mig.common.DataColumn;
import com.ibm.itm.khd.mig.common.DataType;
import com.ibm.itm.khd.mig.hist.HistColumn;

public class SrcColumn extends DataColumn
{
  // member variables
  private HistColumn histColumn;
  private TrgColumn trgColumn;

  private String    targetColumnName;
  /**
   * Stays false until a caller marks the column as present through setInDatabase.
   */
  private boolean   inDatabase = false;

  /**************************************************************************************/
  /* Constructors                                                                       */
  /**************************************************************************************/

  /** SrcColumn Constructor */ 
  public SrcColumn(SrcTable parentTable, String columnCode, String columnName, DataType   dataType,
                    int dbColumnLength, int dbColumnPrecision, int dbColumnScale)
  {
    // The parent table, code, name, type and sizes are passed on to DataColumn unchanged; this
    // class adds no checks of its own.
    super(parentTable, columnCode, columnName, dataType, dbColumnLength, dbColumnPrecision, dbColumnScale);

    return;
  }

  // access methods
  public    HistColumn getHistColumn()
  {
    return this.histColumn;
  }

  public    void setHistColumn(HistColumn histColumn)
  {
    this.histColumn = histColumn;

    return;
  }

  public    TrgColumn getTrgColumn()
  {
    return this.trgColumn;
  }

  public    void setTrgColumn(TrgColumn trgColumn)
  {
    this.trgColumn = trgColumn;

    return;
  }
  
  public    String getTargetColumnName()
  {
    return this.targetColumnName;
  }

  public    boolean isInDatabase()
  {
    return this.inDatabase;
  }

  public    void setInDatabase(boolean bool)
  {
    this.inDatabase = bool;

    return;
  }

  public    void setTargetColumnName(String targetcolname)
  {
    this.targetColumnName = targetcolname;
    return;
  }

  /**************************************************************************************/
  /* Methods                                                                            */
  /**************************************************************************************/

  /**************************************************************************************/
  /** print: formatted dump of srcColumn definition/attributes                          */ 
  /**************************************************************************************/
  public    String print()
  {
    String result = "";

    // Only the DataColumn dump is shown under a label; the links and target name stored here are
    // not printed.
    result += "\n  parent column   : " + super.print();
    
    result += "\n";

    return result;
  }

}
