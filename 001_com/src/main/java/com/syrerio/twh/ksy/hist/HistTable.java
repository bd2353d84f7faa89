/*
 * Holds the settings of one history table (aggregations, prunings, collection and warehouse
 * intervals, default flag, collection location) and turns them into warehouse structures.
 * setupRawTable builds the matching RawTable and stores it in rawTable. Its name comes from
 * setupRawTableName, which falls back to the table code and records the long name in an identifier
 * table when the name is too long for the database. setupHistColumns fetches attribute metadata,
 * creates one HistColumn per attribute, then wires sample-count and aggtime columns inside
 * rawTable. It therefore needs setupRawTable to have run first, or those steps fail and surface as
 * KSYException.
 */
package com.syrerio.twh.ksy.hist;

import candle.fw.model.Attribute;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.syrerio.twh.cdw.DataProduct;
import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.agg.AggProduct;
import com.syrerio.twh.ksy.agg.ColumnAggregation;
import com.syrerio.twh.ksy.agg.RawColumn;
import com.syrerio.twh.ksy.agg.RawTable;
import com.syrerio.twh.ksy.agg.TableAggregation;
import com.syrerio.twh.ksy.agg.TablePruning;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;
import com.syrerio.twh.ksy.db.WHConnection;
import com.syrerio.twh.ksy.db.WHPreparedStatement;
import com.syrerio.twh.ksy.db.WHResultSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

public class HistTable
    extends DataTable
{

	/**
	 * Built and assigned only at the end of a successful setupRawTable; setupHistColumns reads its
	 * data columns to wire sample-count and aggtime columns, so it must be set before that call.
	 */
	private RawTable rawTable;	
	private int  columnOrder;
	/**
	 * Created lazily on the first addTableAggregation, so the getter returns null until then and
	 * every reader here checks for null first.
	 */
	private List tableAggregations;
	/**
	 * Same lazy rule as tableAggregations: null until the first addTablePruning.
	 */
	private List tablePrunings;
	private String collectionInterval;
	private String warehouseInterval;
	private boolean defaultTable;
	private String collectionLocation;
	/**
	 * Trace level passed to DetailTrace to decide whether detail and flow tracing are on for this
	 * class.
	 */
	private final static int dtLevel = 4;
	/**
	 * The trace flags are static, so every two-argument construction resets them for all
	 * instances; the no-arg constructor leaves whatever value they already hold.
	 */
	private static boolean detail = false;
	private static boolean flow = false;
	private static String nl = Enable.NEWLINE;
		
	/**
	 * Leaves table code, name and the static trace flags untouched.
	 */
	public HistTable() {};
	
	public HistTable (String tableCode, String tableName)
	{
		super(tableCode, tableName);
		// Trace flags are read once here; later changes to the trace level are not seen until
		// another table is built this way.
		detail = DetailTrace.isDetail(dtLevel);
		flow   = DetailTrace.isFlow(dtLevel);		
	}

	/**
	 * Returns the stored list itself, or null if no aggregation has been added.
	 */
	public List getTableAggregations()
	{		
		return tableAggregations;
	}
	
	/**
	 * No duplicate check: adding the same aggregation twice lists it twice, and setupRawTable then
	 * passes its unit to the raw table twice.
	 */
	public void addTableAggregation(TableAggregation tableAggregationObj)
	{	
		if(tableAggregations == null){
			tableAggregations = new ArrayList();
		}
		tableAggregations.add(tableAggregationObj);
	}	

	public List getTablePrunings()
	{		
		return tablePrunings;
	}
	
	/**
	 * Appends in call order with no duplicate check; setupRawTable later copies the prunings to
	 * the raw table in this same order.
	 */
	public void addTablePruning(TablePruning tablePrun)
	{
		if(tablePrunings == null){
			tablePrunings = new ArrayList();
		}
		tablePrunings.add(tablePrun);
	}		
	
	public String getCollectionInterval()
	{
		return collectionInterval;
	}
	
	public void setCollectionInterval(String collectionInterval)
	{
		this.collectionInterval = collectionInterval;
	}
	
	public boolean isDefaultTable()
	{
		return defaultTable;
	}
	
	public void setDefaultTable(boolean defaultTable)
	{
		this.defaultTable = defaultTable;
	}
	
	public String getWarehouseInterval()
	{
		return warehouseInterval;
	}
	
	public void setWarehouseInterval(String warehouseInterval)
	{
		this.warehouseInterval = warehouseInterval;
	}
	
	public String getCollectionLocation()
	{
		return collectionLocation;
	}
	
	public void setCollectionLocation(String collectionLocation)
	{
		this.collectionLocation = collectionLocation;
	}			
	
	/**
	 * Returns the attribute-group name if it fits the database's maximum table-name length,
	 * otherwise the table code. Example: with a limit of 30 and a 40-character name, the code is
	 * returned. A name exactly 30 long is kept. When shortened, the identifier table gets a fresh
	 * TAB record linking the code to the long name: any existing record for the pair is deleted
	 * first, then one is inserted, so repeated runs leave a single row.
	 */
	public String setupRawTableName()
	    throws KSYException
	{
		if (flow) DetailTrace.entry();

		String rawObjectName = null;
		String rawTableName = null;
		WHPreparedStatement idPStmt = null;
		WHResultSet rs = null;
		
		try {
		
		    /*
		     * Initialize
		     */

		    HistProduct productObj = (HistProduct) (getDataProduct());		    
		    AggProduct aggObj = productObj.getHistConfig().getAggProduct();
		    WHConnection whCon = aggObj.getWarehouseConnection();
			String shortTableName;
			
		    /*
		     * Get the maximum number of characters permitted for
		     * a table name.
		     */
		    int maxTableNameLen = whCon.getMaxTableNameLength();
		    // The limit comes from the warehouse connection, so the same table can be shortened on
		    // one database and not on another.
		    if (detail) DetailTrace.detail("RATN0010 max table len for db : "+maxTableNameLen);
		
		    /*
		     * Get the full name of table, i.e. attribute group
		     */
		
		    String tableName = getTableName(); 		
		    int tableNameLen = tableName.length();
		    if (detail) DetailTrace.detail("RATN0030 table len : "+tableNameLen);
		    rawTableName = "" + tableName;
		    rawObjectName = "" + tableName;
		
		    /*
		     * If the table name is too long to be used,
		     * the table code is used instead.
		     */
		
		    boolean shorten = false;
		    // Strictly greater: a name of exactly the maximum length is used as is.
		    if (tableNameLen > maxTableNameLen) {
		    	shorten = true;
		    	rawTableName = getTableCode();		    	
		    }
		    if (detail) DetailTrace.detail("RATN0070 shorten : "+shorten);
		    if (detail) DetailTrace.detail("RATN0090 rawTableName : "+rawTableName);
		    if (detail) DetailTrace.detail("RATN0110 rawObjectName : "+rawObjectName);
		
		    /*
		     * if we are putting in a short table name, 
		     * we need to update the identifier table so the 
		     * long name is recorded
		     */

		    if(shorten){

			    /*
			     * See if the table is already in the identifier table.
			     */
	
			    idPStmt = whCon.prepareStatement(aggObj.getIdSelect1());
			    // Query parameters are set by position with a maximum length each; the positions
			    // must match the statement text returned by getIdSelect1.
			    idPStmt.setString("rectype", 1, "TAB", AggProduct.ID_RECTYPE_LENGTH);
			    idPStmt.setString("objectName", 2, rawObjectName, AggProduct.ID_OBJECTNAME_LENGTH);
			    idPStmt.setString("tableName", 3, rawTableName, AggProduct.ID_TABLENAME_LENGTH);
	
			    rs = idPStmt.executeQuery();
			    shortTableName = "";
			    // Only the last row's value survives the loop; an empty result leaves the empty
			    // string, which means no record exists yet.
			    while (rs.next()){
				    shortTableName = rs.getString("shortTableName", 1);		    	
			    }
			    // Each statement is closed and the variable nulled right away, so the finally
			    // block closes only a statement left open by an exception and never closes one
			    // twice.
			    idPStmt.close ();
			    idPStmt = null;
			    
			    // Deleting first keeps only one TAB record per object and table name once the
			    // insert below runs.
			    if(!shortTableName.equals("")) {
				    idPStmt = whCon.prepareStatement(aggObj.getIdDelete1());
				    idPStmt.setString("rectype", 1, "TAB", AggProduct.ID_RECTYPE_LENGTH);
				    idPStmt.setString("objectname", 2, rawObjectName, AggProduct.ID_OBJECTNAME_LENGTH);
				    idPStmt.setString("tablename", 3, rawTableName, AggProduct.ID_TABLENAME_LENGTH);
				    idPStmt.executeUpdate();
				    idPStmt.close ();
				    idPStmt = null;
			    }

			    idPStmt = whCon.prepareStatement(aggObj.getIdInsert1());		    
			    idPStmt.setString("rectype", 1, "TAB", AggProduct.ID_RECTYPE_LENGTH);
			    // The insert orders its parameters as table name then object name, the reverse of
			    // the select and delete; the positions must follow getIdInsert1's statement text.
			    idPStmt.setString("tablename", 2, rawTableName, AggProduct.ID_TABLENAME_LENGTH);
			    idPStmt.setString("objectname", 3, rawObjectName, AggProduct.ID_OBJECTNAME_LENGTH);
			    // Column and attribute name are empty because this record describes a whole table,
			    // not a column.
			    idPStmt.setString("columnname", 4, "", AggProduct.ID_COLUMNNAME_LENGTH);
			    idPStmt.setString("attrname", 5, "", AggProduct.ID_ATTRNAME_LENGTH);
			    idPStmt.executeUpdate();
			    idPStmt.close ();
			    idPStmt = null;
			    
		    }
		    
		}
		catch(KSYException e){
			DetailTrace.error("Failed to setup raw table name");
			throw new KSYException();			
		}
		catch (Exception e){
			DetailTrace.firstError(e);
			throw new KSYException();
		}	        
		finally {
			// Closes a statement only when an exception left one open, since the normal path
			// already nulled it.
			AggTool.closeQuietly(idPStmt);
		}
	    // Exit trace is written only on success, because both catch branches throw.
	    if (flow) DetailTrace.exit();
	    return rawTableName; 
	}
	
	/**
	 * Builds the RawTable for this history table and registers it with the HistProduct. Calling
	 * setupRawTableName here means this step may read and write the identifier table. The raw
	 * table gets prefix columns, product, schema and the full name as its object name, with hour
	 * as its lowest aggregation unit. It then takes each configured aggregation unit, sorted
	 * afterwards, and each pruning. rawTable is assigned only after all of this succeeds, so a
	 * failure keeps the previous value.
	 */
	public void setupRawTable()
	    throws KSYException
	{
		if (flow) DetailTrace.entry();

		try {

		    /*
		     * setups for a raw table
		     */
		
		    String tableName = getTableName();
		    String tableCode = getTableCode();
		    String schemaName = getSchemaName();
		    String rawTableName = setupRawTableName();
		    // Code plus the possibly shortened name: the raw table is created under the name the
		    // database can hold.
		    RawTable rawTableObj = new RawTable(tableCode, rawTableName); 
		    if (detail) DetailTrace.detail("SRAT0020 Created raw table with code=("+tableCode+") rawTableName=("+rawTableName+")");		    
		    rawTableObj.createPrefixColumns();		    
		    rawTableObj.setDataProduct(getDataProduct());
		    rawTableObj.setSchemaName(schemaName);
		    // The object name keeps the full attribute-group name even when the table name was
		    // replaced by the code.
		    rawTableObj.setObjectName(tableName);
		    HistProduct productObj = (HistProduct) (getDataProduct());
		    AggProduct aggObj = productObj.getHistConfig().getAggProduct();
		    rawTableObj.setLowestAggUnit("hour");
	
		    if(tableAggregations != null){
			    for(int i=0; i<tableAggregations.size(); i++){
			    	TableAggregation a = ((TableAggregation)(tableAggregations.get(i)));
			    	String aggUnit = a.getAggUnit(); 
			    	rawTableObj.setupTableAggregation(aggUnit);
			    }
			    // Sorting runs once, after all units are registered, so it sees the full set.
			    rawTableObj.createSortedTableAggregations();
		    }
		    
		    if(tablePrunings != null){
			    for(int i=0; i<tablePrunings.size(); i++){
			    	TablePruning a = ((TablePruning)(tablePrunings.get(i)));
			    	rawTableObj.addTablePruning(a);
			    }
		    }		    		    
		
		    rawTable = rawTableObj;
		    // Assigned before registration; if addRawTable throws, rawTable is already set even
		    // though the method reports failure.
		    productObj.addRawTable(rawTableObj);
		}
		catch(KSYException e){
			DetailTrace.error("Failed to setup raw table");
			throw new KSYException();			
		}
		catch (Exception e){
			DetailTrace.firstError(e);
			throw new KSYException();
		}	        
	    if (flow) DetailTrace.exit();
	}
	
	public RawTable getRawTable()
	{
		return rawTable;
	}	
	
	/**
	 * 
	 * Setup/create HistColumn objects under HistTable for each attribute static metadata
	 * encountered. These HistColumn objects are added to a list and collectively they constitute
	 * a history table.
	 *
	 */
	public void setupHistColumns ()
	    throws KSYException
	{
		if (flow) DetailTrace.entry();

		try {
			
			// getDataProduct must be a HistProduct here, or the cast fails and becomes a
			// KSYException.
			HistProduct histProduct = (HistProduct) (getDataProduct());
			String histProductCode = histProduct.getProductCode();
			String histTableCode = getTableCode();
			// Combined key "product.table" used as the request argument to fetch this table's
			// attribute types.
			String combCode = histProductCode + "." + histTableCode;
		    String tblName = getTableName();
			String oid = "getHistoryTable." + histProduct.getProductName() + "." + tblName;
			
			/*
			 * Get a list of the type objects available for this table, that is,
			 * an ATTRIBUTE_TYPE object describing the history table. 
			 */
			Enumeration attrTypeEnum;
			// The request result is cast to a JGL Array; each element that is an Attribute
			// describes one column.
			Array attrTypes = (Array)(AggTool.doPBasedRequest(oid, "ATTRIBUTE_TYPE", 0, "-16002", combCode, null));
			attrTypeEnum = attrTypes.elements();
		
			/*
			 * Process each attribute object found in the attributeType object, i.e. each column
			 */
			int j = 0;
		
			// j counts every element, including non-Attribute ones that are skipped, so trace
			// numbers can have gaps.
			while(attrTypeEnum.hasMoreElements()) {
				j++;
		
				String columnCode = "";
				String columnName = "";
				String dataType = "";				
				int dataLen = 0;
				int dataScale = 0;
				int dataPrecision = 0;
				String hiddenForA = "";
				// -1 is the warehouse key used when an attribute has no PRIMARYKEY entry.
				int primKey = -1;
				int aggTimeFlag = 0;
				int minFlag = 0;
				int maxFlag = 0;
				int averageFlag = 0;
				int sumFlag = 0;
				int earliestFlag = 0;
				int latestFlag = 0;
				int totalFlag = 0;
				int highFlag = 0;
				int lowFlag = 0;
				boolean samplesAll = false;
				List samplesTargets = new ArrayList();
				
				Object nextObj = attrTypeEnum.nextElement();
				if(nextObj instanceof Attribute) {
					Attribute attrElement = (Attribute) nextObj;
					if (detail) DetailTrace.detail("SHCL0020 attr number="+j);
		
					/*
					 * Get the type information for the target columns.
					 */ 
					PropertySet pset = attrElement.getProperties();
					int k = 0;
					Enumeration enumProps = pset.propertyElements();
					// Each known property id fills one local and continues; unknown ids are only
					// traced. The values apply only to this attribute, because the locals are
					// reset at the top of the outer loop.
					while (enumProps.hasMoreElements()) {
						k++;
						PropertyElement prop = (PropertyElement) enumProps.nextElement();
						String id = prop.toString();
						Class cls = pset.getType(id);
						Object val = pset.getValue(id);
						if (detail) {
							DetailTrace.detail( "SHCL0040 No=(" + k + ") " + "id=(" + id + ") " + "cls=" + cls.getName()
							            + ") " + "val=" + val.toString() );
						}

						if(id.equals("-16000")) {
						    if (detail) DetailTrace.detail("SHCL0060 TableName="+val.toString());
							continue;
						}

						// code for the column
						if(id.equals("-16003")) {
						    if (detail) DetailTrace.detail("SHCL0080 ColumnCode="+val.toString());
						    columnCode = "" + val.toString();
							continue;
						}

						// name for the column
						if(id.equals("-1022")) {
						    if (detail) DetailTrace.detail("SHCL0100 ColumnName="+val.toString());
							columnName = "" + val.toString();
							continue;
						}

						// datatype for the column
						if(id.equals("-16005")) {
						    if (detail) DetailTrace.detail("SHCL0120 DataType="+val.toString());
						    dataType = "" + val.toString();							
							continue;
						}

						// data length for the column
						if(id.equals("-16006")) {
						    if (detail) DetailTrace.detail("SHCL0140 DataLength="+val.toString());
						    // Integer.parseInt throws on non-numeric text; that lands in the
						    // general catch and ends the whole setup as KSYException.
						    dataLen = Integer.parseInt(val.toString());							
							continue;
						}

						// scale for the column datatype
						if(id.equals("-16016")) {
						    if (detail) DetailTrace.detail("SHCL0160 DataScale="+val.toString());
						    dataScale = Integer.parseInt(val.toString());
							continue;
						}

						// precision for the column datatype
						if(id.equals("-16012")) {
						    if (detail) DetailTrace.detail("SHCL0180 DataPrecision="+val.toString());
						    dataPrecision = Integer.parseInt(val.toString());							
							continue;
						}

						// hidden for situation flag
						if(id.equals("-16025")) {
						    if (detail) DetailTrace.detail("SHCL0200 HiddenForSituation="+val.toString());
							hiddenForA = "" + val.toString();
							continue;
						}

						// key properties, holding the primary key id
						if(id.equals("-16016A")) {
							// Key properties arrive as a nested property set; only its PRIMARYKEY
							// entry is used, and a non-set value is ignored.
							if (val instanceof PropertySet) {
								PropertySet pset2 = (PropertySet)val;
								int l = 0;
								Enumeration enumProps2 = pset2.propertyElements();
								while (enumProps2.hasMoreElements()) {
									l++;
									PropertyElement prop2 = (PropertyElement) enumProps2.nextElement();
									String id2 = prop2.toString();
									Class cls2 = pset2.getType(id2);
									Object val2 = pset2.getValue(id2);
									if (detail) {
										DetailTrace.detail( "SHCL0740 No=(" + l + ") " + "keyId=(" + id2 + ") " + "keyCls=" + cls2.getName()
										            + ") " + "val=" + val2.toString() );
									}		
									if (id2.equals("PRIMARYKEY")) {
										primKey = Integer.parseInt(val2.toString());
									}
								}
							}
							continue;
						}

						// flag marking the column as the aggregation time
						if(id.equals("-16052")) {
						    if (detail) DetailTrace.detail("SHCL0240 AggTimeFlag="+val.toString());
						    // Only the exact text "true" sets the flag; any other value, including
						    // "TRUE", leaves it off.
						    if (val.toString().equals("true")) {
						        aggTimeFlag = 1;
						    }
							continue;
						}

						// list of aggregations to use on this column
						if(id.equals("-16054")) {
						    if (detail) DetailTrace.detail("SHCL0260 AggTypes="+val.toString());
						    Array aggTypes = (Array)val;
						    Enumeration enumClass = aggTypes.elements();
						    int k2 = 0;
							while (enumClass.hasMoreElements())
							{
								k2++;
								Object nextObj2 = enumClass.nextElement();
								Class cls3 = nextObj2.getClass();
								String str = nextObj2.toString();
								if (detail) DetailTrace.detail( "SHCL1100 Type No=(" + k2 + ") " + "Type cls=" + cls3.getName()
								            + ") " + "Type val=" + str );
						        // Matching ignores case; unrecognised aggregation names are
						        // silently skipped, and repeats just set the same flag again.
						        if (str.equalsIgnoreCase("min")) {
						            minFlag = 1;
								} else if (str.equalsIgnoreCase("max")) {
						            maxFlag = 1;
						        } else if (str.equalsIgnoreCase("avg")) {
						            averageFlag = 1;
						        } else if (str.equalsIgnoreCase("sum")) {
						            sumFlag = 1;
						        } else if (str.equalsIgnoreCase("ear")) {
						            earliestFlag = 1;
						        } else if (str.equalsIgnoreCase("lat")) {
						            latestFlag = 1;
						        } else if (str.equalsIgnoreCase("tot")) {
						            totalFlag = 1;
						        } else if (str.equalsIgnoreCase("hi")) {
						            highFlag = 1;
						        } else if (str.equalsIgnoreCase("low")) {
						            lowFlag = 1; 
						        }
							}
							continue;
						}
						
						// Columns to store sample counts
						if(id.equals("-16056")) {
						    if (detail) DetailTrace.detail("SHCL0280 SampleCountColumns="+val.toString());
						    Array samples = (Array)val;
						    Enumeration enumClass = samples.elements();
						    int k2 = 0;
							while (enumClass.hasMoreElements())
							{
								k2++;
								Object nextObj2 = enumClass.nextElement();
								Class cls3 = nextObj2.getClass();
								String str = nextObj2.toString();
								if (detail) DetailTrace.detail( "SHCL2100 Sample No=(" + k2 + ") " + "Sample cls=" + cls3.getName()
								            + ") " + "Sample val=" + str );
						        // "all" makes this column the sample counter for every sum or
						        // average column. Any other entry is taken as a target column
						        // code, matched later against raw column codes.
						        if (str.equalsIgnoreCase("all")) {
						            samplesAll = true;
								} else {					      
						            samplesTargets.add(str);								
						        }
							}
							continue;
						}						
						
						if (detail) DetailTrace.detail( "SHCL0400 Unknown=" + val.toString() );
					}
		
		
					/*
					 * Set up the prototype data column used to create this table.
					 */					
					DataType attrType = AggTool.getDataTypeFromCNPType(dataType, dataScale);
					// The data type is derived from the type name and the scale; length and
					// precision go straight to the column.
					HistColumn histColumn = new HistColumn(this, columnCode, columnName, attrType, dataLen, dataPrecision, dataScale);
					addDataColumn(histColumn);
		
					int uniqueKeyNumber = 0;
					
					// These code/name pairs, or a name of "*", mark columns hidden regardless of
					// any other property.
					if(columnCode.equals("ZATTRIB") && columnName.equals("Parameter") ||
					   columnCode.equals("ZVALUE") && columnName.equals("Value") ||
					   columnName.equals("*")) {
						histColumn.setHidden(true);
					}				
										
					histColumn.setWarehouseKey(primKey);
		
					if (minFlag != 0) {
					    histColumn.addAggregation("minimum");
					}
		
					if (maxFlag != 0) {
					    histColumn.addAggregation("maximum");
					}

					// the average is built from the sum
					if (sumFlag != 0 || averageFlag != 0) {
					    histColumn.addAggregation("sum");
					}
		
		
					if (averageFlag != 0) {
					    histColumn.addAggregation("average");
					}
		
					if (earliestFlag != 0) {
					    histColumn.addAggregation("earliest");
					}
		
					// total, high and low go on from the latest value of a stored row
					if (latestFlag != 0 || totalFlag != 0 || highFlag != 0 || lowFlag != 0) {
					    histColumn.addAggregation("latest");
					}
		
					if (totalFlag != 0) {
					    histColumn.addAggregation("total");
					}

					if (highFlag != 0) {
					    histColumn.addAggregation("high");
					}

					if (lowFlag != 0) {
					    histColumn.addAggregation("low");
					}

					if (aggTimeFlag != 0) {
					    histColumn.setAggTime(true);
					}
					
					histColumn.setSamplesAll(samplesAll);			
					histColumn.setSamplesTargets(samplesTargets);
					
			        if (detail) {
			            DetailTrace.detail("SHCL0410 histColumn: "+histColumn.print());
			        }		        
					
					// Called last, after aggregations, key, aggtime and sample settings are in
					// place, so the raw column is built from the finished HistColumn.
					histColumn.setupRawColumn();     
				}
			}
			
			/*
			 * event aggtime
			 *   find all the sum columns and a count column
			 */
			boolean insertAggTimeCol = false;
			// Second pass, run only after every HistColumn exists, so a sample column can refer to
			// raw columns that came later in the metadata.
			List cols = getDataColumns();
			if(cols != null) {
			    for(int j2=0; j2<cols.size(); j2++) {							
			    	HistColumn col = (HistColumn) cols.get(j2);
			    	boolean samplesAll = col.isSamplesAll();
			    	List samplesTargets = col.getSamplesTargets();
			    	RawColumn rawCol = col.getRawColumn();
			    	boolean doAggTime = col.isAggTime();
			    	
			    	// A samples-all column becomes SAMPLECOUNT and is attached to every raw column
			    	// with a sum or average aggregation; this uses rawTable, which must already be
			    	// set.
			    	if(samplesAll) {
						if (detail) DetailTrace.detail( "SHCL1410 samples all on histColumn: " + col.print() );			    		    		
						rawCol.setColumnType("SAMPLECOUNT");
				    	List rawCols = rawTable.getDataColumns();
						for(int k=0; k<rawCols.size(); k++) {
							RawColumn rawColN = (RawColumn) rawCols.get(k);
							List colagg2 = rawColN.getColumnAggregations();
							if (colagg2 != null) {
								for (int k2 = 0; k2 < colagg2.size(); k2++) {
									ColumnAggregation ca = (ColumnAggregation) colagg2.get(k2);
									String caName = ca.getAggregationFunction();
									
									// Columns with a sum or average function
									// get this column as their samples column.
									if(caName.equals("sum") || caName.equals("average") ) {						
										rawColN.setSamplesColumn(rawCol);
										
										if (detail) {
											DetailTrace.detail("SHCL1440 set samples for rawColumn: " + rawColN.print());
										}
										
									}
								}
							}
						}
			    	} else {
			    		// Named targets differ from the all case: only target columns with a sum
			    		// aggregation get this sample column, and average alone does not qualify.
			    		if(samplesTargets != null && samplesTargets.size()>0) {
			    			
			    			/*
			    			 * Somebody specified some columns to sample.
			    			 * The named target columns that have a sum function
			    			 * get this column as their samples column.
			    			 */
								rawCol.setColumnType("SAMPLECOUNT");
	
								if (detail) DetailTrace.detail( "SHCL2410 named sample targets on histColumn: " + col.print() );						        
						    	List rawCols = rawTable.getDataColumns();
								for(int k=0; k<rawCols.size(); k++) {						
									RawColumn rawColN = (RawColumn) rawCols.get(k);
									String colCode = rawColN.getColumnCode();
						        	if (detail) DetailTrace.detail("SHCL2480 raw col code all : "+colCode);
									for(int k4=0; k4<samplesTargets.size(); k4++) {						        		
										String targetColCode = (String) samplesTargets.get(k4);
							        	if (detail) DetailTrace.detail("SHCL2440 tgt col code all : "+targetColCode);
										// Matching compares raw column codes exactly, with case,
										// against each target code; a target with no matching code
										// is ignored.
										if(targetColCode.equals(colCode)) {
								        	if (detail) DetailTrace.detail("SHCL3110 MATCH !!!"+col.print());
											List colagg2 = rawColN.getColumnAggregations();
											for (int k2 = 0; colagg2 != null && k2 < colagg2.size(); k2++) {
												ColumnAggregation ca = (ColumnAggregation) colagg2.get(k2);
												String caName = ca.getAggregationFunction();
												if(caName.equals("sum")) {
													rawColN.setSamplesColumn(rawCol);
													if (detail) {
														DetailTrace.detail("SHCL2460 set samples for rawColumn: " + rawColN.print());
													}
												}
											}
										}
									}
								}		
	
			    		}
			    	}
			    	// The aggtime column drops its aggregations and becomes the time key.
			    	// WRITETIME in turn becomes a regular column aggregated as latest, with code
			    	// and name taken from setupAggColumnInfo's first two entries.
			    	if (doAggTime) {
						rawCol.setColumnType("AGGTIME");
						rawCol.setAggregationType("aggtime");	
						rawCol.setColumnAggregations(null);						
						insertAggTimeCol = true;
				    	List rawCols = rawTable.getDataColumns();
						for(int k=0; k<rawCols.size(); k++) {
							RawColumn rawColN = (RawColumn) rawCols.get(k);
							if(rawColN.getColumnName().equals("WRITETIME")) {
								rawColN.setColumnType("REGULAR");
								rawColN.setAggregationType("useFunctions");
								String aggFunction = "latest";
								List colInfo = rawColN.setupAggColumnInfo(aggFunction);
								String columnCode = (String) colInfo.get(0);
								String columnName = (String) colInfo.get(1);
								ColumnAggregation ca = new ColumnAggregation(aggFunction, columnName);
								ca.setAggregationColumnCode(columnCode);
								rawColN.addColumnAggregation(ca);
							};
						}						
			    	}
			    }			
			}
			
			/*
			 * If an aggtime column was set up, the raw columns are reordered
			 * so the aggtime column and WRITETIME swap positions.
			 */	
			if(insertAggTimeCol) {
				// Both start at 0, so a missing WRITETIME makes the aggtime column move to the
				// front.
				int jAggTime=0, jWritetime=0;
	
		    	List rawCols = rawTable.getDataColumns();			    	
				for(int j2=0; j2<rawCols.size(); j2++) {
					RawColumn rawColN = (RawColumn) rawCols.get(j2);
					String colName = rawColN.getColumnName();
					String aggType = rawColN.getAggregationType();
					if (detail) DetailTrace.detail( "SHCL2030 j="+j2+" columnName : "+colName);
		    		// With several aggtime columns, the last one's index wins for jAggTime, and
		    		// all of them get WRITETIME's index as their key.
		    		if(aggType.equals("aggtime")) {		    			    		
			        	if (detail) DetailTrace.detail("SHCL2040 this is new agg time column");
			        	jAggTime = j2;
		    		} else if (colName.equals("WRITETIME")) {
			        	if (detail) DetailTrace.detail("SHCL2050 this is WRITETIME");
			        	jWritetime = j2;
		    		}
		    	}
				if (detail) DetailTrace.detail( "SHCL2010 origAggTimeOffset : "+jWritetime);
				if (detail) DetailTrace.detail( "SHCL2020 newAggTimeOffset : "+jAggTime);
				
				int aggTimeSort = 0;
				for(int j2=0; j2<rawCols.size(); j2++) {
					RawColumn rawColN = (RawColumn) rawCols.get(j2);					
		    		String colName = rawColN.getColumnName();
					String aggType = rawColN.getAggregationType();
					if (detail) DetailTrace.detail( "SHCL2030 j="+j2+" columnName : "+colName);
		    		if(aggType.equals("aggtime")) {		    			    		
			        	if (detail) DetailTrace.detail("SHCL2040 this is new agg time column");
			        	aggTimeSort = jWritetime;
		    		} else if (colName.equals("WRITETIME")) {		    			
			        	if (detail) DetailTrace.detail("SHCL2050 this is WRITETIME");
			        	aggTimeSort = jAggTime;
			        } else {
			        	aggTimeSort = j2;
			        }
					if (detail) DetailTrace.detail( "SHCL2050 agg time sort : "+aggTimeSort);
					rawColN.setAggTimeSort(aggTimeSort);
				}
				
				/*
				 * finally, sort the columns for agg time
				 * use anon class to invoke compare
				 */
				Collections.sort(rawCols, new Comparator(){

		        	public int compare(Object o1, Object o2) { 

				    	RawColumn rawCol1 = (RawColumn) o1;
				    	RawColumn rawCol2 = (RawColumn) o2;
			            int i;					
						// Compares the keys directly rather than subtracting them, so no sign can
						// flip from integer overflow.
						int j1 = rawCol1.getAggTimeSort();
						int j2 = rawCol2.getAggTimeSort();
			            if(j1>j2) {
			                i = 1;
			            } else if(j1<j2) {
			                i = -1;
			            } else {
		                    i = 0;
			            }
			            return i;
		        	}

		        });
				if (detail) DetailTrace.detail("SHCL2000 rawTable : "+rawTable.print());
				
			}

		} 
		catch (KSYException e) {
			DetailTrace.error("Failed to setup hist columns");
			throw new KSYException();
		} catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
        if (flow) DetailTrace.exit();
	}		
						
	/**
	 * Print a compact version of the table.
	 */
	public String printCompact()
	{
		String tableStr = "";
		StringBuffer temp = new StringBuffer();
		temp.append("\n" + "............");
		temp.append("Table : ");
		temp.append(getTableCode() + ", ");
		temp.append(getTableName());
		tableStr += temp;		
		
		if(tableAggregations != null){
			for(int i=0; i<tableAggregations.size(); i++){
				TableAggregation a = ((TableAggregation)(tableAggregations.get(i)));
				tableStr += a.printCompact();
			}
		}
		if(tablePrunings != null){
			for(int i=0; i<tablePrunings.size(); i++){
				TablePruning a = ((TablePruning)(tablePrunings.get(i)));
				tableStr += a.printCompact();
			}
		}		
		return tableStr;		
	}
	
	/**
	 * 
	 * Print current object data members. This is used for development and
	 * debugging.
	 */
	public String print()
	{
		int i;
		StringBuffer temp = new StringBuffer();
		
		temp.append("\n" + "  tableCode      : " + getTableCode());
		temp.append("\n" + "  tableName      : " + getTableName());				
		temp.append("\n" + "  collection interval    : " + collectionInterval);
		temp.append("\n" + "  warehouse interval     : " + warehouseInterval);		
		temp.append("\n" + "  default table          : " + defaultTable);
		temp.append("\n" + "  collection location    : " + collectionLocation);				

		
		DataProduct product = getDataProduct();
		if(product != null){
			temp.append("\n" + "  dataProduct    : "+product.getProductCode().toUpperCase());
		}
		else{
			temp.append("\n" + "  dataProduct    : NULL");
		}	    
	    
	    List dataCols = this.getDataColumns();
	    if(dataCols != null){
		    temp.append("\n" + "\n" + "  histColumns    : ");
		    for(i = 0; i< dataCols.size(); i++)
		    {
		    	HistColumn column = (HistColumn)dataCols.get(i);
		    	temp.append("\n" + "\n" + "  histColumn entry : " + i + " " + "\n");
		    	temp.append(column.print());
		    }
	    }
	    else{
			temp.append("\n" + "  histColumns   : NULL");	    		    	
	    }
	    return temp.toString();
	}
}
