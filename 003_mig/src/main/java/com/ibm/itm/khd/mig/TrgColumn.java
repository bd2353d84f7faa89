/*
 * Represents one column of a target table, linked to its source column, and does two jobs for it.
 * getDataTypeClause reaches the target database connection through the owning TrgTable,
 * HistProduct and MigProduct, and builds the column's SQL type text from that connection's
 * configured type names. insertInWhId acts only after setColumnNameConverted(true) has been
 * called. It then records the column's table and column names in WAREHOUSEID, either by running
 * MigProduct's shared prepared statements or, under the CREATE_DDL tool option, by writing
 * equivalent SQL to MigProduct's DDL files.
 */
package com.ibm.itm.khd.mig;

import com.ibm.itm.khd.mig.common.DataColumn;
import com.ibm.itm.khd.mig.common.DataType;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;
import com.ibm.itm.khd.mig.db.WHConnection;
import com.ibm.itm.khd.mig.db.WHPreparedStatement;
import com.ibm.itm.khd.mig.db.WHResultSet;
import com.ibm.itm.khd.mig.hist.HistProduct;

/**
 * The Target Column class represents a column of a target table. This has a parent source column.
 * This also keeps a reference to the target table to which it belongs.
 */

public class TrgColumn extends DataColumn {

  /**
   * Gates insertInWhId: while false (the default) that method writes nothing and touches no
   * database.
   */
  private boolean columnNameConverted = false;
 
  private WHPreparedStatement whIdSelect;
  private WHPreparedStatement whIdDelete;
  private WHPreparedStatement whIdInsert;
 
 
  private SrcColumn srcColumn;

  /**
   * These trace flags are static, so every instance shares them, and each constructor overwrites
   * them from DetailTrace at level 1.
   */
  private static final int    dtLevel     = 1;
  private static       boolean      detail      = false;
  private static       boolean      flow        = false;

  /**
   * This method will create an instance of the TrgColumn object
   * with the given
   * Column name, data type and data length
   *
   * @param table
   *            is the TrgTable object
   * @param columnCode
   *            is string type and represents the column code
   * @param columnName
   *            is string type and represents the column name
   * @param dataType
   *            is of DataType type
   * @param dataLength
   *            is an integer
   * @param dataPrecision
   *            is an integer
   * @param dataScale
   *            is an integer
   */
  public TrgColumn(TrgTable table, String columnCode, String columnName,
                    DataType dataType, int dataLength, int dataPrecision, int dataScale) {

    super(table, columnCode, columnName, dataType, dataLength, dataPrecision, dataScale);
    detail = DetailTrace.isDetail(dtLevel);
    flow   = DetailTrace.isFlow(dtLevel);
  }

  public boolean isColumnNameConverted() {
    return columnNameConverted;
  }

  public void setColumnNameConverted(boolean columnNameConverted) {
    this.columnNameConverted = columnNameConverted;
  }

  
  public WHPreparedStatement getWhIdDelete() {
    return whIdDelete;
  }

  public void setWhIdDelete(WHPreparedStatement whIdDelete) {
    this.whIdDelete = whIdDelete;
  }

  public WHPreparedStatement getWhIdInsert() {
    return whIdInsert;
  }

  public void setWhIdInsert(WHPreparedStatement whIdInsert) {
    this.whIdInsert = whIdInsert;
  }

  public WHPreparedStatement getWhIdSelect() {
    return whIdSelect;
  }

  public void setWhIdSelect(WHPreparedStatement whIdSelect) {
    this.whIdSelect = whIdSelect;
  }

  /**
   * @return the srcColumn
   */
  public SrcColumn getSrcColumn() {
    return srcColumn;
  }

  /**
   * @param srcColumn the srcColumn to set
   */
  public void setSrcColumn(SrcColumn srcColumn) {
    this.srcColumn = srcColumn;
  }

  /**
   * Returns the target column data type.
   *
   * @return the column data type.
   */
  public String getDataTypeClause() throws KHDException {

    if (flow) DetailTrace.entry();

    String dataCoreType = "";

    try {
      // The casts assume the owning table is a TrgTable and its product a HistProduct; a failed
      // cast or a null link is caught below and rethrown as KHDException.
      WHConnection trgDbConn =
              ((HistProduct)((TrgTable)this.getDataTable()).getDataProduct()).getHistConfig().
                      getMigProduct().getTargetDatabaseConnection();

      DataType dataType = this.getDataType();
      int dataLength = this.getDataLength();
      int dataScale = this.getDataScale();
      int dataPrecision = this.getDataPrecision();

      // Decimal columns always get precision 31 and scale 2, whatever this column's own precision
      // and scale are, so the clause reads numericType followed by " (31,2)".
      int defaultScale=2;
      int defaultPrecision=31;
      // This prefix stays empty, so each clause is just the type name plus any length.
      String exception="";

      // The connection's type names are upper-cased, and each getter must return non-null or the
      // call fails into KHDException.
      String charType = trgDbConn.getCharDataType().toUpperCase();
      String charUType = trgDbConn.getCharUDataType().toUpperCase();
      String varcharType = trgDbConn.getVarcharDataType().toUpperCase();
      String varcharUType = trgDbConn.getVarcharUDataType().toUpperCase();
      String numericType = trgDbConn.getNumericDataType().toUpperCase();
      String integerType = trgDbConn.getIntegerDataType().toUpperCase();

      // Target database data types based on the transformed data types
      if (dataType.isInt()) {
        dataCoreType = exception+integerType;
      }
      else if (dataType.isString()) {
        // The length alone picks between the fixed and varying type. For example, if the
        // connection reports 254 and the column length is 300, the result is varcharType followed
        // by " (300)"; a length of 254 would keep charType.
        if (dataLength > trgDbConn.getMaxCharLength()) {
          dataCoreType = exception+varcharType+" ("+dataLength+")";
        } else {
          dataCoreType = exception+charType+" ("+dataLength+")";
        }
      }
      else if (dataType.isUnicodeString()) {
        if (dataLength > trgDbConn.getMaxCharULength()) {
          dataCoreType = exception+varcharUType+" ("+dataLength+")";
        } else {
          dataCoreType = exception+charUType+" ("+dataLength+")";
        }
      }
      else if (dataType.isTimestamp()) {
        // Timestamps become a fixed character type of the column length, without the max-length
        // check used for strings.
        dataCoreType = exception+charType+" ("+dataLength+")";
      }
      else if (dataType.isDecimal()) {
        dataCoreType = exception+numericType+" ("+defaultPrecision+","+defaultScale+")";
      }

    } catch (Exception e) {
         DetailTrace.firstError(e);
         // The cause is only logged by firstError; the new KHDException does not carry it.
         throw new KHDException();
    }

    // The exit trace runs only on the normal path, not when an exception is thrown.
    if (flow) DetailTrace.exit();

    return dataCoreType;
  }

  /**
   * Records a shortened column name in the WAREHOUSEID table,
   * or writes the equivalent DDL when only creating DDL.
   * @throws KHDException
   */
  public void  insertInWhId()  throws KHDException  {
    if (flow) DetailTrace.entry();
    try {

      if(this.isColumnNameConverted()) {
        prt("trg column : "+this.getColumnName() + " is shortened");
        // Delete from warehouseid only those with a changed name.
        TrgTable whidtab = (TrgTable)this.getDataTable();
        MigProduct migProduct = ((HistProduct)whidtab.getDataProduct()).getHistConfig().getMigProduct();
        int createDDLFlag = 0;
        // Under CREATE_DDL the code only writes SQL text to files, and the lookup below is
        // skipped.
        if(migProduct.getToolOption().equals("CREATE_DDL")) {
          createDDLFlag = 1;
        }

        // Names are space-padded to fixed widths (10 for codes, 64 for names) before binding; the
        // DDL text trims them again.
        String tablename = MigTool.pad(whidtab.getTableCode(), 10, " ");
        String tableobjectname = MigTool.pad(whidtab.getObjectName(), 64, " ");
        String colcodename = MigTool.pad(this.getColumnCode(), 10, " ");
        String colobjectname = MigTool.pad(this.getColumnName(), 64, " ");
        String selshortname = "";

	// Delete WHID where shortened name exists already.
        if(createDDLFlag == 0) {
          //Select from warehouse id table
        	
        	WHPreparedStatement idSelectStmt = migProduct.getIdSelectStmt2();
        	
        	idSelectStmt.setString("rectype", 1, "COL", 3);
        	idSelectStmt.setString("objectname", 2, tableobjectname, 140);
        	idSelectStmt.setString("attrname", 3, colobjectname, 140);
        	      	
        	WHResultSet idSelectRS = idSelectStmt.executeQuery();
        	// If several rows match, the last shortColumnName read wins. Its value matters only as
        	// empty versus non-empty, which decides whether the delete runs.
        	while(idSelectRS.next()) {
            selshortname = idSelectRS.getString("shortColumnName", 1);
          }
        }
        // The delete is bound in both modes but executed only in live mode, and only when the
        // lookup found a non-empty short name.
        WHPreparedStatement idDeleteStmt = migProduct.getIdDeleteStmt2();
        
        idDeleteStmt.setString("rectype", 1, "COL", 3);
        idDeleteStmt.setString("objectname", 2, tableobjectname, 140);
        idDeleteStmt.setString("attrname", 3, colobjectname, 140);
  	      
        // In DDL mode the delete goes to the delete file and the insert to a separate insert file,
        // and each write is flushed immediately.
        if(createDDLFlag != 0) {
          String WHSQL =
                  "DELETE" + " FROM " + MigTool.quote(migProduct.getTargetDatabaseSchema())
                          + ".WAREHOUSEID" +
                          " WHERE" + " " + "RECTYPE" + " = '" + "COL" +
                          "' AND OBJECTNAME = '" + tableobjectname.trim() +
                          "' AND ATTRNAME = '" + colobjectname.trim() + "';";
          migProduct.getDelWhidDDLFile().println();
          migProduct.getDelWhidDDLFile().println(WHSQL);
          migProduct.getDelWhidDDLFile().println();
          migProduct.getDelWhidDDLFile().flush();


        } else if(!selshortname.equals("")) {
          long delrc = idDeleteStmt.executeUpdate();
          
        }
        
        //  Insert into WAREHOUSEID
        WHPreparedStatement idInsertStmt = migProduct.getIdInsertStmt1();
        
        idInsertStmt.setString("rectyp", 1, "COL", 3);
        idInsertStmt.setString("tablename",2, tablename, 20);
        idInsertStmt.setString("objectname",3, tableobjectname, 140);
        idInsertStmt.setString("columnname",4, colcodename, 20);
        idInsertStmt.setString("attrname",5, colobjectname, 140);
       
        
        // The insert always follows the optional delete, so in live mode an existing row for this
        // table and column is removed before the new one is added.
        if(createDDLFlag != 0) {
          String WHSQL =
                  "INSERT" + " INTO " + MigTool.quote(migProduct.getTargetDatabaseSchema())
                          + ".WAREHOUSEID" +
                          " ( RECTYPE" + " , " + "TABLENAME" + " , " + "OBJECTNAME" + " , " + "COLUMNNAME" + " , " +
                          "ATTRNAME" + " ) VALUES (" + "'" + "COL" +
                          "'" + "," +
                          "'" + tablename.trim() + "'" + ", " +
                          "'" + tableobjectname.trim() + "'" + ", " +
                          "'" + colcodename.trim() + "'" + ", " +
                          "'" + colobjectname.trim() + "'" + ");";


          migProduct.getInsWhidDDLFile().println();
          migProduct.getInsWhidDDLFile().println(WHSQL);
          migProduct.getInsWhidDDLFile().flush();
        } else {
          long result = idInsertStmt.executeUpdate();
         
        }

      }
    } catch (KHDException e) {
        DetailTrace.error("Failed to insert into WAREHOUSEID.");
        throw new KHDException();
    } catch (Exception e) {
        DetailTrace.firstError(e);
        throw new KHDException();
    }
    if (flow) DetailTrace.exit();
  }

  public String print() {
    String result = "";
    // The column's own description comes from DataColumn.print, prefixed with a label.
    result += "\n  parent column   : " + super.print();
    result += "\n";
    return result;
  }

  /**
   * Writes straight to standard output, bypassing DetailTrace, and the call in insertInWhId runs
   * regardless of the flow and detail flags.
   */
  public static void prt(String s) {
    System.out.println("TrgColumn:\n  " + s);
  }

}
