/*
 * Builds and holds the history-table model of one data product. setupHistTables asks the HISTORY
 * service for the product's table specs and reads each spec's properties to get a table code and a
 * table name. Each spec becomes a HistTable carrying the source and target schema names from the
 * owning HistConfig's MigProduct. The three lists are created on first add, so their getters
 * return null until something has been added. setHistConfig must be called before setupHistTables,
 * and print dumps the parent product and every list.
 */
package com.ibm.itm.khd.mig.hist;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;

import com.ibm.itm.khd.mig.MigProduct;
import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.SrcTable;
import com.ibm.itm.khd.mig.TrgTable;
import com.ibm.itm.khd.mig.common.DataProduct;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;
import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////////////////////
public class HistProduct extends DataProduct {

	/**
	 * Stays null until addHistTable first runs. setupHistTables only appends to it and never
	 * clears it, so a second call adds a further set of tables.
	 */
	private List histTables;       // array of HistTables (List of HistTable) 
	private List srcTables;       // array of SrcTables (List of SrcTable) 
	private List trgTables;       // array of TrgTables (List of TrgTable) 
	
	private HistConfig histConfig;// back link to owning config object

	/**
	 * Trace level the constructor passes to DetailTrace when it reads the detail and flow
	 * switches.
	 */
	private static final int dtLevel = 1;
	/**
	 * Static, so each new HistProduct resets both switches for every instance to whatever
	 * DetailTrace reports at that moment.
	 */
	private static boolean detail = false;
	private static boolean flow = false;

	//===========================================================
	public HistProduct() {
		detail = DetailTrace.isDetail(dtLevel);
		flow = DetailTrace.isFlow(dtLevel);
	}

	//======================
	// Accessor Methods for histTables:
	//======================
	
	public List getHistTables() {
		return histTables;
	}
	
	/**
	 * Creates the list on first use, then appends the table as given, with no check for null or
	 * duplicate entries.
	 */
	public void addHistTable(HistTable histTable) {
		if (histTables == null){
			histTables = new ArrayList();
		}
		histTables.add(histTable);
		return;
	}
	
	//======================
	// Accessor Methods for srcTables:
	//======================
	
	public List getSrcTables() {
		return srcTables;
	}
	
	public void addSrcTable(SrcTable srcTable) {
		if (srcTables == null){
			srcTables = new ArrayList();
		}
		srcTables.add(srcTable);
		return;
	}
	
	//======================
	// Accessor Methods for trgTables:
	//======================
	
	public List getTrgTables() {
		return trgTables;
	}
	
	public void addTrgTable(TrgTable trgTable) {
		if (trgTables == null){
			trgTables = new ArrayList();
		}
		trgTables.add(trgTable);
		return;
	}
	
	//======================
	// Accessor Methods for HistConfig:
	//======================
	
	public HistConfig getHistConfig() {
		return histConfig;
	}

	public void setHistConfig(HistConfig histConfig) {
		this.histConfig = histConfig;
	}

//========================================================================
// HistProduct methods:
//======================
	
	// Sets up fresh HistTable instances for all history tables reported
	// for the 'this' HistProduct object.
	public void setupHistTables() throws KHDException {
		// This entry trace pairs with the exit trace at the end of the method, which is reached
		// only when no exception is thrown.
		if (flow) DetailTrace.entry();
		
		try {
			String productName = getProductName();
			
			PropertySet propertySet = new PropertySet();
			// The request carries only the product name, keyed by this id.
			propertySet.putProperty("-16805", productName);   //productName
			// request the history configuration of the product;
			// the response has -16803 (an array of table specs).
			PropertySet result_pset = (PropertySet)MigTool.doPBasedRequest(
					"getHistoryProduct." + productName,
					"HISTORY",
					0,
					"-16807",
					"",
					propertySet);
			// table spec entries:
			//* -16816 - Table Name
			//* -16817 - Table Default
			//* -16818 - Sth Max
			//* -16810 - Collection Interval (-16812 means OFF)
			//* -16811 - Warehouse Interval (-16812 means OFF)
			//* -16808 - Table code
			//* -16809 - Collection Location (-16812 means OFF)
			
			int tempnum = 0;
			int knt = 0;
			String msgprt = "";
			String nwstrcl = "";
			String nwswhi = "";
			String tblhnm = "";
			String tblmnm = "";
			
			// Only the top-level element with id -16803 is acted on; every other element is just
			// traced when detail is on.
			Enumeration  keys = result_pset.propertyElements();
			while (keys.hasMoreElements()){
				tempnum++;
				PropertyElement curPropElem = (PropertyElement)keys.nextElement();
				String curPropId = curPropElem.toString();
				Class propType = result_pset.getType(curPropId);
				Object propVal = result_pset.getValue(curPropId);
				if (detail) {
					msgprt = "No=(" + tempnum + ") " + "id=(" +  curPropId + ") " + "cls=" + propType.getName() + ") " + "val=" + propVal.toString();
					DetailTrace.detail(msgprt);
				}
				if (curPropId.equals("-16803")){
					Array arryval = (Array) propVal;
					Enumeration arrykeys = arryval.elements();
					while (arrykeys.hasMoreElements()){
						knt++;
						PropertySet arryPSet = (PropertySet)arrykeys.nextElement();
						Enumeration  arrykeys2 = arryPSet.propertyElements();
						int arrytempnum = 0;
						// Reset for each spec so that a spec lacking a name or code yields an
						// empty string rather than the previous spec's value.
						tblhnm = "";
						tblmnm = "";
						nwstrcl = "";
						nwswhi = "";
						while (arrykeys2.hasMoreElements()){
							arrytempnum++;
							PropertyElement arrycurPropElem = (PropertyElement)arrykeys2.nextElement();
							String arraycurPropId = arrycurPropElem.toString();
							Class arraypropType = arryPSet.getType(arraycurPropId);
							Object arraypropVal = arryPSet.getValue(arraycurPropId);
							String printval = arraypropVal.toString();
							if (detail) {
								msgprt = "Tab No=(" + arrytempnum + ") " + "Tab id=(" + arraycurPropId + ") " + "Tab cls=" + arraypropType.getName() + ") " + "Tab val=" + printval;
								DetailTrace.detail(msgprt);
							}
							if (arraycurPropId.equals("-16816")){
								if (detail) DetailTrace.detail("Object Name = Table Name:" + printval);
								tblhnm = "" + printval;
							}
							else if (arraycurPropId.equals("-16818")){
								if (detail) DetailTrace.detail("Sth Max:" + printval);
							}
							else if (arraycurPropId.equals("-16810")){
								nwstrcl = "" + printval;
								// For example, a value of -16812 is traced as OFF, while any other
								// value such as 15 is kept as its text.
								if ((printval.equals("-16812"))){
									nwstrcl = "OFF";
								}
								if (detail) DetailTrace.detail("Collection Interval:" + nwstrcl);
							}
							else if (arraycurPropId.equals("-16811")){
								nwswhi = "" + printval;
								if ((printval.equals("-16812"))){
									nwswhi = "OFF";
								}
								if (detail) DetailTrace.detail("WH Interval:" + nwswhi);
							}
							else if (arraycurPropId.equals("-16808")){
								if (detail) DetailTrace.detail("Table Name = Table Code:" + printval);
								tblmnm = "" + printval;
							}
							else if (arraycurPropId.equals("-16809")){
								// Replaces printval itself, which affects only the trace message
								// for this property.
								if ((printval.equals("-16812"))){
									printval = "OFF";
								}
								if (detail) DetailTrace.detail("Collection Location:" + printval);
							}
							else if (arraycurPropId.equals("-16817")){
								if (detail) DetailTrace.detail("Table Default:" + printval);
							}
						}
						// Built only after every property of the spec has been read, so the order
						// of properties within a spec does not matter. The code is passed first,
						// then the name.
						HistTable histTable = new HistTable(tblmnm,tblhnm);
						if (detail) DetailTrace.detail("Created hist table with code=("
								+ tblmnm + ") tableName=("+ tblhnm + ")");
						histTable.setDataProduct(this);
						// Requires histConfig to be set and to hold a MigProduct. A null here is
						// caught as a generic Exception, logged by firstError and rethrown as
						// KHDException.
						MigProduct migProduct = histConfig.getMigProduct();
						String srcSchemaName = migProduct.getSourceDatabaseSchema();
						String trgSchemaName = migProduct.getTargetDatabaseSchema();
						if (detail) DetailTrace.detail("Source database schema is" + srcSchemaName);
						histTable.setSrcSchemaName(srcSchemaName);
						histTable.setTrgSchemaName(trgSchemaName);
						if (detail) DetailTrace.detail("YY6 hist table: " + histTable.print());
						this.addHistTable(histTable);
					}  // while arrykeys.hasMoreElements()
				} // if (curPropId.equals("-16803"))

			} //end while  (keys.hasMoreElements())
		} catch (KHDException e){
			// The caught exception is not passed on, so callers receive a fresh KHDException with
			// no cause attached.
			DetailTrace.error("Failed to setup Hist tables.");
			throw new KHDException();
		} catch (Exception e){
			// Logs unexpected failures, such as a ClassCastException when the response does not
			// have the shape the casts above expect.
			DetailTrace.firstError(e);
			throw new KHDException();
		}
		
		if (flow) DetailTrace.exit();
		return ;
	}

	/**
	 * Builds a multi-line text dump. A list is shown as NULL when it was never created, and each
	 * entry is numbered from zero.
	 */
	public String print(){
		StringBuffer ptbuf = new StringBuffer();
		
		ptbuf.append("\n  parent data product : " 
				+ super.print() 
		);
		
		//----
		if (histTables != null){
			ptbuf.append("\n\n  histTables    : " );
			for (int i = 0; i < histTables.size(); i++){
				HistTable histTable = (HistTable) histTables.get(i);
				ptbuf.append("\n\n  histTable  entry : " + i + " \n");
				ptbuf.append(histTable.print());
			}
		} else {
			ptbuf.append("\n  histTable   : " + "NULL");
		}
		
		//----
		if (srcTables != null){
			ptbuf.append("\n\n  srcTables    : " );
			for (int i = 0; i < srcTables.size(); i++){
				SrcTable srcTable = (SrcTable) srcTables.get(i);
				ptbuf.append("\n\n  srcTable  entry : " + i + " \n");
				ptbuf.append(srcTable.print());
			}
		} else {
			ptbuf.append("\n  srcTable   : " + "NULL");
		}
		
		//----
		if (trgTables != null){
			ptbuf.append("\n\n  trgTables    : " );
			for (int i = 0; i < trgTables.size(); i++){
				TrgTable trgTable = (TrgTable) trgTables.get(i);
				ptbuf.append("\n\n  histTable  entry : " + i + " \n");
				ptbuf.append(trgTable.print());
			}
		} else {
			ptbuf.append("\n  trgTable   : " + "NULL");
		}
		
		return ptbuf.toString();
	}

}
