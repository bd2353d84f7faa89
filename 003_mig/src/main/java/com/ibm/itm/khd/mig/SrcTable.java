/*
 * Represents a source table in the migration, linked to its catalog table, its target table and a
 * prepared select statement against the source database. getWhSelectStmt returns null until
 * setupWhSelectStmt has succeeded. setupWhSelectStmt reaches the source connection through the
 * owning product, which must be a HistProduct whose configuration holds the MigProduct. The other
 * fields are plain links set by callers, and print dumps the table together with each SrcColumn.
 */
package com.ibm.itm.khd.mig;

import com.ibm.itm.khd.mig.common.DataProduct;
import com.ibm.itm.khd.mig.common.DataTable;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;
import com.ibm.itm.khd.mig.db.SQLSelect;
import com.ibm.itm.khd.mig.db.WHPreparedStatement;
import com.ibm.itm.khd.mig.hist.HistProduct;

import java.util.List;

public class SrcTable extends DataTable
{
  
    // member variables
    private WHPreparedStatement WhSelectStmt;
    private TrgTable trgTable;
    /**
     * The catalog view of the same table, of the kind MigProductReader builds; callers set it
     * through setDbTable.
     */
    private SrcDatabaseTable dbTable;
    /**
     * Stored and returned as given; this class never computes it.
     */
    private int numDatabaseCols;

    // DetailTraceLevel
    private static final   int dtLevel = 1;
    private static boolean detail = false;
    private static boolean flow   = false; 
    
    /**************************************************************************************/
    /* Constructors                                                                       */
    /**************************************************************************************/

    /** SrcTable Constructor */ 
    public    SrcTable()
    {
        super();


        // Both constructors refresh the static trace flags, which affects every instance.
        this.detail = DetailTrace.isDetail(this.dtLevel);
        this.flow   = DetailTrace.isFlow(this.dtLevel);

        return;
    }

    /** SrcTable Constructor */ 
    public SrcTable(String tableCode, String tableName)
    {
        super(tableCode, tableName);

    
        this.detail = DetailTrace.isDetail(this.dtLevel);
        this.flow   = DetailTrace.isFlow(this.dtLevel);

        return;
    }
  
    public WHPreparedStatement getWhSelectStmt(){
    	return this.WhSelectStmt;
    }
    
    public TrgTable getTrgTable()
    {
    	return this.trgTable;
    }
    
    public void setTrgTable(TrgTable trgTable)
    {
        this.trgTable = trgTable;
        
        return;
    }
    
    public     SrcDatabaseTable getDbTable()
    {
    	return this.dbTable;
    }
    
    public     void             setDbTable(SrcDatabaseTable dbTable)
    {
        this.dbTable = dbTable;
        
        return;
    }
    
    public int getNumDatabaseCols()
    {
    	return this.numDatabaseCols;
    }
    
    public void setNumDatabaseCols(int numDatabaseCols)
    {
        this.numDatabaseCols = numDatabaseCols;
        
        return;
    }

    /**************************************************************************************/
    /** setupWhSelectStmt:                                                                */ 
    /**************************************************************************************/
    public void setupWhSelectStmt(SQLSelect sqlselect) 
     throws KHDException
    {
        if (flow) DetailTrace.entry();

        try {    	 

        	// Goes from the data product, cast to HistProduct, to its HistConfig, its MigProduct
        	// and the source connection, and prepares the statement there. A product of another
        	// type throws ClassCastException and a null link throws NullPointerException. Both
        	// reach the generic handler below and become a KHDException.
        	WhSelectStmt = ((HistProduct)this.getDataProduct()).getHistConfig().getMigProduct().getSourceDatabaseConnection().prepareStatement(sqlselect);
        } catch (KHDException ke) {
  	      // A KHDException from the lookups or from prepareStatement is traced with this message
  	      // before a new KHDException is thrown.
  	      DetailTrace.error("Failed to setup the Warehouse Select Statement.");
  	      throw new KHDException();
      	 
        } catch (Exception exc) {
           DetailTrace.firstError(exc);
           throw new KHDException();
        }

        if (flow) DetailTrace.exit();

        return;
      }

    /**************************************************************************************/
    /** print: formatted dump of TableDef definition/attributes                           */ 
    /**************************************************************************************/
    public    String print()
    {
        String result = "";

        result += "\n  table code   : " + this.getTableCode();

        result += "\n  table name   : " + this.getTableName();

        // Unlike the catalog table dump, this one also shows the schema.
        result += "\n  table schema : " + this.getSchemaName();

        DataProduct dataProduct = this.getDataProduct();
    
        if (dataProduct != null)
        {
            result += "\n  dataProduct    : " + dataProduct.getProductCode().toUpperCase();
        }
        else
        {
            result += "\n  dataProduct    : NULL";
        }

        List dataColumns = this.getDataColumns();
    
        if (dataColumns != null)
        {
            result += "\n\n  srcColumns    : ";
      
            for (int i = 0; i < dataColumns.size(); i++)
            {
                // Every column entry must be a SrcColumn, otherwise the cast throws
                // ClassCastException.
                SrcColumn srcColumn = (SrcColumn) dataColumns.get(i);
                result += "\n\n  srcColumn entry : " + i + " \n";
                result += srcColumn.print();
            }
        }
        else
        {
            result += "\n  srcColumns   : NULL";
        }

        return result;
    }

    public static void prt(String s) {
        // Writes straight to standard output, bypassing DetailTrace, under a class-name prefix.
        System.out.println("SrcTable:\n  " + s);
    }
}
