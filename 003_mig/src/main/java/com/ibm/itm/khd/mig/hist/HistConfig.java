/*
 * Reads history collection settings from a server and turns them into migration tables for each
 * product. run sets up the client context and server address in a fixed order, then calls
 * historyInit, which sends one request and fills histProducts and histVersion from the returned
 * property set. run then walks each product's history tables and finds the matching source
 * database table, unless the tool option is CREATE_DDL. For each table it keeps, it builds source
 * and target tables, adds the two timestamp prefix columns, and prepares matching select and
 * insert statements. The detail and flow trace flags are static, so every instance shares them.
 */
package com.ibm.itm.khd.mig.hist;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.JR_AppContext;

import com.ibm.itm.khd.mig.MigProduct;
import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.SrcColumn;
import com.ibm.itm.khd.mig.SrcDatabaseColumn;
import com.ibm.itm.khd.mig.SrcDatabaseTable;
import com.ibm.itm.khd.mig.SrcTable;
import com.ibm.itm.khd.mig.TrgColumn;
import com.ibm.itm.khd.mig.TrgTable;
import com.ibm.itm.khd.mig.common.DataType;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;
import com.ibm.itm.khd.mig.db.SQLInsert;
import com.ibm.itm.khd.mig.db.SQLSelect;
import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * The HistConfig class is used to store configuration data for history collection.
 */

public class HistConfig {

	private static final String IBMCopyright =
			"\nLicensed Materials - Property of Example Corp\n" +
					"5724-C04\n" +
					"Copyright Example Corp. 2005, 2006 All Rights Reserved\n" +
					"US Government Users Restricted Rights - Use, duplication or\n" +
					"disclosure restricted by GSA ADP Schedule Contract with\n" +
					"Example Corp.\n";

	private static boolean delay = true;

	/**
	 * Filled by historyInit from the server version property, and read back by print; it stays
	 * null until then.
	 */
	private String histVersion;
	
	private  MigProduct migProduct;

	/**
	 * Null until addHistProduct or setHistProducts runs; run skips the product loop when it is
	 * still null.
	 */
	private List histProducts;
	
	// Internal constants for use in migration

	  public static final String HISTORY = "HISTORY";       // property
	  public static final String HISTORY_STH_UNLIMITED = "-1";// max table size unlimited

	// Constants related to the initial history request

	  public static final String HISTORY_INIT_CLIENT     = "-16800"; // property
	  public static final String HISTORY_CMS_LIST        = "-16801"; // property
	  public static final String HISTORY_PRODUCT_LIST    = "-16802"; // property
	  public static final String HISTORY_PRODUCT_PROPERTIES = "-16802a"; // property
	  public static final String HISTORY_TABLE_LIST      = "-16803"; // property
	
	  public static final String HISTORY_CMS_NAME        = "-16804"; // property
	  public static final String HISTORY_PRODUCT_NAME    = "-16805"; // property
	  public static final String HISTORY_PRODUCT_CODE    = "-16805a"; // property
	  public static final String HISTORY_PRODUCT_CODE_FULL    = "-16805b"; // property
	  public static final String HISTORY_PRODUCT_STATUS  = "-16806"; // property
	  public static final String HISTORY_PRODUCT_CONFIGURATION = "-16807"; // property
	  public static final String HISTORY_TABLE_NAME      = "-16808"; // property

	  public static final String HISTORY_COLLECTION_LOCATION = "-16809"; // property
	  public static final String HISTORY_COLLECTION_INTERVAL = "-16810"; // property
	  public static final String HISTORY_WH_INTERVAL     = "-16811"; // property

	  public static final String HISTORY_OFF             = "-16812"; // property
	  public static final String HISTORY_PRODUCT_UNCONFIGURATION = "-16813";
	  public static final String HISTORY_START_COLLECTION = "-16814";
	  public static final String HISTORY_STOP_COLLECTION = "-16815";
	  public static final String HISTORY_OBJECT_NAME     = "-16816";
	  public static final String HISTORY_TABLE_DEFAULT   = "-16817";
	  public static final String HISTORY_STH_MAX         = "-16818";
	  public static final String HISTORY_SERVER_VERSION  = "-16819";
	  public static final String HISTORY_OBJECT_DISPLAY_NAME = "-16820";
	  public static final String HISTORY_LOC_CMS         = "CMS";
	  public static final String HISTORY_LOC_IRA         = "IRA";
	  public static final String HISTORY_STH_OPTION      = "1.0.1";

	  public static final String HISTORY_AGGREGATION_LIST  = "-16821"; 
	  public static final String HISTORY_AGGREGATION_ON  = "-16822"; 
	  public static final String HISTORY_AGGREGATION_OFF  = "-16823"; 

	  public static final String HISTORY_PRUNING_LIST    = "-16824"; // property
	  public static final String HISTORY_PRUNING_ON      = "-16837"; // property
	  public static final String HISTORY_PRUNING_OFF     = "-16838"; // property
	  public static final String HISTORY_PRUNING_YEARS   = "-16834"; // property
	  public static final String HISTORY_PRUNING_MONTHS  = "-16835"; // property
	  public static final String HISTORY_PRUNING_DAYS    = "-16836"; // property

	/**
	 * Trace level passed to DetailTrace; detail and flow are static, so building any instance with
	 * a MigProduct resets them for all instances.
	 */
	private static final int dtLevel = 1;
	private static boolean detail = false;
	private static boolean flow = false;

	/*--------------------------- HistConfig ---------------------------*/

	/**
	 * Create an empty HistConfig.
	 */
	public HistConfig() {
	}

	/*--------------------------- HistConfig (MigProduct) ---------------------------*/

	/**
	 * Create a HistConfig.
	 * 
	 * @param migProduct the migration product this configuration belongs to
	 */
	public HistConfig(MigProduct migProduct) {
		this.migProduct = migProduct;
		// The no-argument constructor skips these two lines, so its instances use whatever flags
		// were last set, which is false if none were.
		detail = DetailTrace.isDetail(dtLevel);
		flow   = DetailTrace.isFlow  (dtLevel);
	}


	/*--------------------------- getHistProducts ---------------------------*/

	public List getHistProducts() {
		return this.histProducts;
	}

	/*--------------------------- setHistProducts ---------------------------*/

	public void setHistProducts(List histProducts){
		this.histProducts = histProducts;
 	}
	
	/*--------------------------- addHistProduct ---------------------------*/

	public void addHistProduct(HistProduct histProduct){
		// Created lazily, so histProducts stays null until a product is added; duplicates are
		// appended without any check.
		if (this.histProducts == null) {
			this.histProducts = new ArrayList();
		}
		this.histProducts.add(histProduct);
	}  	  

	/*--------------------------- getHistVersion ---------------------------*/

	public String getHistVersion() {
		return this.histVersion;
	}

	/*--------------------------- setHistVersion ---------------------------*/

	public void setHistVersion(String histVersion){
		this.histVersion = histVersion;
	}

	/*--------------------------- getMigProduct ---------------------------*/

	public MigProduct getMigProduct() {
		return this.migProduct;
	}

	/*--------------------------- setMigProduct ---------------------------*/

	public void setMigProduct(MigProduct migProduct){
		this.migProduct = migProduct;
	}
	
	/*------------------- setupPrefixColumns  -------------------*/
	public void setupPrefixColumns(SrcTable srcTable, TrgTable trgTable) 
							throws KHDException {
		// Adds TMZDIFF (int, length 4) and then WRITETIME (timestamp, length 16) to the target
		// table, and also to the source table when srcTable is non-null, linking each source
		// column to its target column. run passes a null srcTable in CREATE_DDL mode, and in that
		// case only the target columns are created. run calls this before setupHistColumns.
		if (flow) {DetailTrace.entry();}
		String columnName = "";
		String columnCode = "";
		String targetColumnName = "";
		String targetColumnCode = "";
		String inDatabase = "";
		SrcColumn column  = null;
		int sortNum = 0;
		int migNum = 0;
		int unitSize = 0;
		try {			
			 columnName = "TMZDIFF";
			 columnCode = "TMZDIFF";
			 DataType type = new DataType("int");
			 int length = 4;
			 int scale = 0;
			 int precision = 0;
			 
			 column = null;
			 // When srcTable is null, column stays null here, and that is what makes both later
			 // linking blocks skip the source side.
			 if ( srcTable != null ) {
				 column = new SrcColumn(srcTable, columnName, columnCode, type, length, precision, scale);		 	
			 	 srcTable.addDataColumn(column);
			}

			 TrgColumn trgColumn= new TrgColumn(trgTable, columnName, columnCode, type, length, precision, scale);		 	
			 trgTable.addDataColumn(trgColumn);

			 columnName = "WRITETIME";
			 columnCode = "WRITETIME";
			 DataType wt_type = new DataType("timestamp");
			 int wt_length = 16;
			 int wt_scale = 0;
			 int wt_precision = 0;
			 
			// At this point column still holds the TMZDIFF source column, so it must be linked to
			// its target before it is replaced by the WRITETIME column.
			if ( column != null ) {		 	
				 column.setTrgColumn(trgColumn);
				 column.setTargetColumnName(trgColumn.getColumnName());
			 	 column = new SrcColumn(srcTable, columnName, columnCode, wt_type, wt_length, wt_precision, wt_scale);
			 	 srcTable.addDataColumn(column);
			}

			 TrgColumn wtTrgColumn= new TrgColumn(trgTable, columnName, columnCode, wt_type, wt_length, wt_precision, wt_scale);		 	
			 trgTable.addDataColumn(wtTrgColumn);
			 if ( column != null ) {		 	
				 column.setTrgColumn(wtTrgColumn);
				 column.setTargetColumnName(wtTrgColumn.getColumnName());
			 }
		}  catch (Exception ex) {
		 	// Any failure, including a null trgTable, is traced and rethrown as a new KHDException
		 	// that does not carry the original exception as its cause.
		 	DetailTrace.firstError(ex);
		 	throw new KHDException();
		}
		if (flow) {DetailTrace.exit();}
	}
	/*------------------- run  -------------------*/

	public void run()
							throws KHDException {

		boolean foundInDb = false;

		boolean doCreateDdl = false;
		// Because this check sits before the try block, an exception thrown here reaches the
		// caller unwrapped rather than as a KHDException.
		if (this.migProduct.getToolOption().equals("CREATE_DDL")) {
			doCreateDdl = true;
		}

		if (flow) {DetailTrace.entry();}
		try {
			// ------------------------------------------------------------------------
			// Set up the CNP client context and the DataBus URL
			// ------------------------------------------------------------------------
			JR_AppContext.setApplet(null);
			// The client context and the DataBus URL must be in place before historyInit, because
			// historyInit sends its request through that context.
			CNPGlobalAppContext.make(false, null);
			CNPGlobalAppContext.putProperty("USER", "");
			String cnpHost = this.migProduct.getCNPServerHost();
			// An empty host is replaced by localhost and written back into migProduct, so later
			// readers of the product see the default rather than the empty value.
			if (cnpHost.equals("")) {
				cnpHost = "localhost";
				this.migProduct.setCNPServerHost(cnpHost);
			}
			String cnpPort = this.migProduct.getCNPServerPort();
			if (cnpPort.equals("")) {
				// The same defaulting applies to the port: an empty value becomes 1920 and is
				// stored back in migProduct.
				cnpPort = "1920";
				this.migProduct.setCNPServerPort(cnpPort);
			}
			// The URL is built from the host and port that were just resolved, with defaults
			// already applied.
			CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", "http://" + cnpHost + ":" + cnpPort + "///cnp/client/ior/CTDataBus::Manager");

			// Fills histProducts and histVersion; the list of product names it returns is ignored
			// here.
			historyInit();
			
			if (this.histProducts != null) {
				for (int i=0; i < this.histProducts.size(); i++ ) {
					HistProduct histProduct = (HistProduct)this.histProducts.get(i);

					String productName  = histProduct.getProductName();
					if (detail) {DetailTrace.detail("SHIC0020 Prod #: " + i + " = (" + productName + ")");}

					// setupHistTables must run before getHistTables, which may return null; a null
					// list skips this product's table loop.
					histProduct.setupHistTables();
					List histTables = histProduct.getHistTables();
					if (detail && histTables != null) {DetailTrace.detail("ZZ2 # of histTables = (" + histTables.size() + ")");}

					if (histTables != null) {
						for (int j=0; j < histTables.size(); j++ ) {
							HistTable histTable = (HistTable)histTables.get(j);
							if (detail) {DetailTrace.detail("ZZ7 # of histTables = (" + histTables.size() + ")");}

							String productCode = histProduct.getProductCode();
							// The product code is checked once per table, so a product with no
							// tables is never checked. A RuntimeException thrown here or below is
							// caught at the end of run and turned into a KHDException, which stops
							// the whole run rather than only this table.
							if ((productCode == null) || (productCode.equals(""))) {
								if (detail) {DetailTrace.detail("Invalid product code. productCode = (" + productCode + ")");}
								throw new RuntimeException("Invalid product code");
							}
							String tableCode = histTable.getTableCode();
							if ((tableCode == null) || (tableCode.equals(""))) {
								if (detail) {DetailTrace.detail("Invalid table code. tableCode = (" + tableCode + ")");}
								throw new RuntimeException("Invalid table code");
							}
							if (detail) {DetailTrace.detail("ZZ6 histTables loop, j = (" + j + ")" + ", tableCode=" + tableCode);}
							
							String tableName = histTable.getTableName();
							if ((tableName == null) || (tableName.equals(""))) {
								if (detail) {DetailTrace.detail("Invalid table name. tableName = (" + tableName + ")");}
								throw new RuntimeException("Invalid table name");
							}
							
							// Reset for each table, so a match on an earlier table does not carry
							// over to this one.
							foundInDb = false;
							if (!doCreateDdl) {
								if (detail) {DetailTrace.detail("ZZ3 Test if table is in db:(" + tableName + ")");}
								SrcDatabaseTable dbTable = null;
								String tpName = "";
								List srcDbTables = this.migProduct.getSrcDatabaseTables();
								if (srcDbTables != null) {
									// Linear scan over the source tables. An exact name match
									// marks the table as not converted and ends the scan. A match
									// on the converted identifier marks it as converted but keeps
									// scanning, so a later exact match wins. For example, if the
									// converted name is at k=0 and the exact name at k=1, the
									// result is converted=false with the table from k=1.
									for (int k=0; k < srcDbTables.size(); k++ ) {
										dbTable     = (SrcDatabaseTable)srcDbTables.get(k);
										tpName   = dbTable.getTableName();
										if (tpName.equals(tableName)) {
											if (detail) {DetailTrace.detail("Table: " +tableName + " found in database, break");}
											foundInDb = true;
											histTable.setSrcTableConverted(false);
											histTable.setDbTable(dbTable);
											break;
										}
										else { // if not found test if the table name as converted to a table code is the same
											String tempTableName = histTable.convertDatabaseIdentifier();
											tpName   = dbTable.getTableName();
											if (tpName.equals(tempTableName)) {
												if (detail) {DetailTrace.detail("Table: " +tableName + " found in database, break");}
												foundInDb = true;
												histTable.setSrcTableConverted(true);
												histTable.setDbTable(dbTable);
											}
										}
									}
								}
								if (detail) {DetailTrace.detail("ZZ4 For table: " +tableName + " found in DB=" + foundInDb);}
								
							}

							// Outside CREATE_DDL mode, tables that are not in the database are
							// only traced and skipped; in CREATE_DDL mode every table goes to the
							// else branch.
							if ((!foundInDb) && (!doCreateDdl)) {
								if (!doCreateDdl) {
									if (detail) {DetailTrace.detail("table not found in source database :" + tableName);}
								}
							}
							else {
								SrcTable srcTable    = null;
								TrgTable trgTable    = null;
								SQLSelect selectStmt = null;
								SQLInsert insertStmt = null;

								if (detail) {DetailTrace.detail("ZZ5 go get columns For table: " +tableName);}
								
								// In CREATE_DDL mode srcTable stays null, and so do selectStmt and
								// insertStmt; every later use of them is guarded by the same test.
								if (!doCreateDdl) {		// not create_ddl - setup source table
									histTable.setupSrcTable();
									srcTable = histTable.getSrcTable();
									srcTable.setDbTable(histTable.getDbTable());
								}
								histTable.setupTrgTable();
								trgTable = histTable.getTrgTable();
								
								this.setupPrefixColumns(srcTable, trgTable);
								
								String trgTableName;
								// The target table's code is used as its name when the name was
								// converted, otherwise its plain name; the insert statement is
								// named after that value.
								if (trgTable.isTableNameConverted()) {
									trgTableName = trgTable.getTableCode();
								}
								else {
									trgTableName = trgTable.getTableName();
								}
								
								if (!doCreateDdl) {		// not create_ddl - setup select and insert
									selectStmt = new SQLSelect (srcTable.getTableName() + ".Sel1" , srcTable);
									insertStmt = new SQLInsert (trgTableName + ".Ins1", trgTable);
								}
								histTable.setupHistColumns();
								
								if (!doCreateDdl) {		// not create_ddl - setup select and insert
									int foundCount = 0;
									int missingCount = 0;
									int discardCount = 0;
									List columns   = srcTable.getDataColumns();
									int nbrCols = columns.size();

									SrcDatabaseTable srcTableDb   = srcTable.getDbTable();
									String tableNm= srcTableDb.getTableName();
									List columnsDb = srcTableDb.getDataColumns();
									int nbrColsDb = columnsDb.size();					

									if (detail) {DetailTrace.detail("AA1 Src Table: (" + srcTable.print() + ")");}
									if (detail) {DetailTrace.detail("AA2 Db Table: (" + srcTableDb.print() + ")");}

									// Each source column is compared by exact, case-sensitive name
									// against the database columns. Found columns are appended to
									// the select and insert lists in the same order, which keeps
									// the two lists aligned by position. For example, source
									// columns TMZDIFF, WRITETIME, X against database columns
									// TMZDIFF, X give foundCount 2, missingCount 1, and the select
									// list TMZDIFF, X.
									if (columns != null) {
										for (int k=0; k < columns.size(); k++ ) {
											SrcColumn column     = (SrcColumn)columns.get(k);
											String columnName  = column.getColumnName();
											if (detail) {DetailTrace.detail("QQ2 srcColumn: (" + columnName + ")");}
											SrcDatabaseColumn dbColumn;
											String dbColumnName;

											boolean colFound = false;
											if (columnsDb != null) {
												for (int l=0; l < columnsDb.size(); l++ ) {
													dbColumn   = (SrcDatabaseColumn)columnsDb.get(l);
													dbColumnName= dbColumn.getColumnName();
													if (detail) {DetailTrace.detail("QQ2 dbColumn: (" + dbColumnName + ")");}

													if (dbColumnName.equals(columnName)) {
														colFound = true;
														break;
													}
												}
												if (colFound) {
													column.setInDatabase(true);
												}
											}

											// A missing column is flagged as not in the database
											// and left out of both statements, so it is not
											// migrated.
											if (!colFound) {
												if (detail) {DetailTrace.detail("QQA Column: " + columnName + " missing from table: " + tableNm + ", break");}
												colFound = false;
												column.setInDatabase(false);
												missingCount++;
											}
											else {
												foundCount++;
												selectStmt.addSelectPart(columnName);
												String targetColumnCode;
												// This follows the same rule as the table name: the
												// target column's code is used when its name was
												// converted, otherwise the recorded target column
												// name.
												if (column.getTrgColumn().isColumnNameConverted()) {
													targetColumnCode= column.getTrgColumn().getColumnCode();
												}
												else {
													targetColumnCode= column.getTargetColumnName();
												}
												insertStmt.addInsertPart(targetColumnCode);
											}
										}
									}
									if (detail) {DetailTrace.detail("QQW For table: " +tableName + " \n  ==> total migcols: " + 
								    		nbrCols + " \n  ==> mig cols found: " + foundCount + " \n  ==> mig cols missing: " + missingCount);}

									if (missingCount > 0) {
										if (detail) {DetailTrace.detail("Some columns in the table " + tableNm  + "will not be migrated");}
									}

									// Records only the matched columns, which equals the number of
									// parts in the select and insert statements.
									srcTable.setNumDatabaseCols(foundCount);

									if (detail) {DetailTrace.detail("QQT srcTable: " + srcTable.print());}
									
									histProduct.addSrcTable(srcTable);

									// setupSQL is called only after every select part has been
									// added, and the result is then handed to the source table.
									selectStmt.setupSQL();
									if (detail) {DetailTrace.detail("CRAT0110 selectStmt:" + selectStmt.getSQL());}
									srcTable.setupWhSelectStmt(selectStmt);
									srcTable.setTrgTable(trgTable);

								}
								
								if (detail) {DetailTrace.detail("QQTRG trgTable: " + trgTable.print());}
								
								// The target table is registered in both modes; the source table
								// was registered above only outside CREATE_DDL mode.
								histProduct.addTrgTable(trgTable);

								if (!doCreateDdl) {		// not create_ddl - setup select and insert
									// The insert SQL is built after all insert parts are added,
									// and the target and source tables are then linked to each
									// other.
									insertStmt.setupSQL();
									if (detail) {DetailTrace.detail("CRAT0110 insertStmt:" + insertStmt.getSQL());}
									trgTable.setupWhTrgInsert(insertStmt);
									trgTable.setSrcTable(srcTable);
								}
							}	
						}
					}
					if (detail) {DetailTrace.detail("QQU histProduct: " + histProduct.print());}
				}
		    }
		}  catch (KHDException kex) {
			// A KHDException from a nested call is logged and replaced by a new one; any other
			// exception, including the RuntimeExceptions above, goes through firstError. The exit
			// trace is reached only on success.
			DetailTrace.error("Failed to run.");
			throw new KHDException();
		}
		catch (Exception ex) {
			DetailTrace.firstError(ex);
			throw new KHDException();
		}
		if (flow) {DetailTrace.exit();}
	}

	/*--------------------------- historyInit ---------------------------*/

	private List historyInit() throws KHDException {

		boolean doCreateDdl = false;
		// The mode is worked out again here in the same way as in run, since this method reads it
		// on its own.
		if (this.migProduct.getToolOption().equals("CREATE_DDL")) {
			doCreateDdl = true;
		}

		if (flow) {DetailTrace.entry();}
		
		List histData = new ArrayList();

		try {
			
	    	// A single request returns a PropertySet whose elements are read by id: CMS names are
	    	// only traced, product names are collected into histData, each product property set
	    	// becomes a HistProduct, and the server version is stored.
	    	PropertySet ps = (PropertySet)MigTool.doPBasedRequest("getHistoryConfig", HistConfig.HISTORY, 0, HistConfig.HISTORY_INIT_CLIENT, "", null);

			int i=0;
			for (Enumeration props = ps.propertyElements(); props.hasMoreElements();) {
				i = i+1;
			    String id  = ((PropertyElement)props.nextElement()).toString();
			    Class  cls = ps.getType (id);
			    Object val = ps.getValue (id);
			    // This trace calls toString on val and getName on cls, so it is only reached when
			    // detail tracing is on.
			    if (detail) {DetailTrace.detail("No=(" + i + ") "+
			                                    "id=(" + id + ") "+
			                                    "cls=" + cls.getName() + ") " +
			                                    "val=" + val.toString());}

			    if (id.equals(HistConfig.HISTORY_CMS_LIST)) {
					Array objCms = (Array)val;
					int c=0;
					for (Enumeration cms = objCms.elements(); cms.hasMoreElements();) {
						c = c + 1;
					    String csName = (String)cms.nextElement();
					    if (detail) {DetailTrace.detail("CMS #: " + c + " = (" + csName + ")");}
					}
			    }
			    else if (id.equals(HistConfig.HISTORY_PRODUCT_LIST)) {
					// Product names are collected in the order the Array enumerates them and
					// returned to the caller, but none of them becomes a HistProduct.
					Array objProd = (Array)val;
					int j=0;
					for (Enumeration prod = objProd.elements(); prod.hasMoreElements();) {
						j = j + 1;
					    String prName = (String)prod.nextElement();
					    if (detail) {DetailTrace.detail("Prod #: " + j + " = (" + prName + ")");}
					    histData.add(prName);
					}
			    }

			    else if (id.equals(HistConfig.HISTORY_PRODUCT_PROPERTIES)) {
				    if (detail) {DetailTrace.detail("HINT0480 Product Properties = (" + val.toString() + ")");}

				    PropertySet propSet;
				    String prClassName;
				    Class  prCls;
				    Object prObj;
				    // prName and prCode are reset for each property set, so one missing either
				    // gets "".
				    String prName = "";
				    String prCode = "";

					Array objProd = (Array)val;
					int j=0;
					for (Enumeration prod = objProd.elements(); prod.hasMoreElements();) {
						j = j + 1;
						// Reset at the top of each product entry, so values from the previous
						// entry never leak into this one.
						prName = "";
						prCode = "";
					    Object resObj = prod.nextElement();

					    prClassName = resObj.getClass().getName();
					    if (detail) {DetailTrace.detail("HINT0410 No=(" + j + ") " +
					    		"prClassName=(" + prClassName + ")");}

					    propSet = (PropertySet)resObj;
						int k=0;
						for (Enumeration prop = propSet.propertyElements(); prop.hasMoreElements();) {
							k = k + 1;
						    String prId     = ((PropertyElement)prop.nextElement()).toString();
						    prCls    = propSet.getType (prId);
						    prObj    = propSet.getValue (prId);

						    if (detail) {DetailTrace.detail("HINT0410 No=(" + k + ") " +
						    		"proId=(" + prId + ") " +
						                                    "proClass=(" + prCls.getName() + ") " +
						                                    "proObj=(" + prObj.toString() + ")");}

						    // If a set holds the same id more than once, the later value
						    // overwrites the earlier one. Values are kept as strings through
						    // toString.
						    if (prId.equals(HistConfig.HISTORY_PRODUCT_NAME)) {
						    	prName = "" + prObj.toString();
							}
						    else if (prId.equals(HistConfig.HISTORY_PRODUCT_CODE)) {
							    prCode = "" + prObj.toString();

							}
						}

					Object pInfo = null;
					// Both modes create and register the product in the same way, so each property
					// set yields exactly one HistProduct even when its name or code is empty; an
					// empty code is rejected later in run only if that product has tables.
					if (!doCreateDdl) {
						HistProduct histProduct  = new HistProduct();
						histProduct.setProductName(prName);
				    	histProduct.setProductCode(prCode);
				    	histProduct.setHistConfig(this);
						this.addHistProduct(histProduct);

					}
					else {
						HistProduct histProduct  = new HistProduct();
						histProduct.setProductName(prName);
				    	histProduct.setProductCode(prCode);
				    	histProduct.setHistConfig(this);
						this.addHistProduct(histProduct);
					}
				}					
		    }
			else if (id.equals(HistConfig.HISTORY_SERVER_VERSION)) {
			    if (detail) {DetailTrace.detail("History Version = (" + val.toString() + ")");}
			    // Stored as a string; print reports it as the history version.
			    this.histVersion = "" + val.toString();
			}
			}
		}  catch (KHDException kex) {
			DetailTrace.error("Failed to do History init.");
			throw new KHDException();
		}
		catch (Exception ex) {
			DetailTrace.firstError(ex);
			throw new KHDException();
		}
		if (flow) {DetailTrace.exit();}
		return histData;
	}

	/**
	 * Builds a multi-line text of the version, the owning product's code, and each history
	 * product's own print output, showing NULL for a missing product or list. Any failure becomes
	 * a KHDException.
	 */
	public String print() throws KHDException {
		String theString = "";
		if (flow) {DetailTrace.entry();}
		try {
			theString += "history version:      "
			+ this.histVersion;
			
			if (this.migProduct!=null) {
				theString += "\n   migProduct productCode:" 
			   + this.migProduct.getProductCode()  
					;
			}
			else {
				theString += "\n   migProduct   : NULL";
			}
			
			if (this.histProducts!=null) {
				theString += "\n\n  histProducts    : " ;
				for (int i= 0; i<this.histProducts.size(); i++) {
					HistProduct obj = (HistProduct)this.histProducts.get(i);
					theString += "\n\n  histProduct  entry : "+i+" \n";
					theString += obj.print();
				}
			} 
			else {
				theString += "\n  histProduct   : NULL";
			}
		} catch (Exception ex) {
		 	DetailTrace.firstError(ex);
		 	throw new KHDException();
		}
		if (flow) {DetailTrace.exit();}
		return theString;
	}

	/*--------------------------- prt ---------------------------*/

	public static void prt(String s) {
		// Writes straight to standard output with a class prefix, not through DetailTrace, so
		// trace settings do not affect it.
		System.out.println("HistConfig:" + "\n  " + s);
	}

}
