/*
 * Builds the history configuration for an aggregation product and reconciles it with the warehouse
 * database. setupHistConfig points the global application context at the server's data bus URL,
 * then calls historyInit, which sends a getHistoryConfig request and fills the CMS names, products
 * and version on this object. For each product it then builds the history tables, looks each one
 * up by name among the product's database tables and issues an ALTER for each raw column the
 * warehouse table lacks. processDefaults runs last, and only when the history configuration is
 * unchanged, to apply default reporting options per product. The print methods render the
 * collected products for tracing.
 */
package com.syrerio.twh.ksy.hist;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.JR_AppContext;

import com.objectspace.jgl.Array;
import com.syrerio.twh.ksy.agg.AggProduct;
import com.syrerio.twh.ksy.agg.RawColumn;
import com.syrerio.twh.ksy.agg.RawTable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DatabaseColumn;
import com.syrerio.twh.ksy.core.DatabaseTable;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;
import com.syrerio.twh.ksy.db.SQLAlter;
import com.syrerio.twh.ksy.db.WHConnection;
import com.syrerio.twh.ksy.db.WHPreparedStatement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class HistConfig {

  /**
   * Set from the server version id in historyInit; stays null when the reply carries no such id.
   */
  private String  histVersion;

  private AggProduct aggProduct;

  /**
   * Null until the first addHistProduct call, so callers of getHistProducts must handle null.
   * Entries are appended in the order the server lists product property sets.
   */
  private List histProducts;

  /**
   * Null until the first CMS name is added or a list is set; addCms appends to whatever list
   * setCmsList installed.
   */
  private List cmsList;

  /**
   * Category name passed with the initial request in historyInit.
   */
  public final static String HISTORY                       = "HISTORY";
  public final static String HISTORY_STH_UNLIMITED         = "-1";
  /**
   * Request id that historyInit sends when it asks for the configuration.
   */
  public final static String HISTORY_INIT_CLIENT           = "-16800";
  /**
   * Reply id whose value is an Array of CMS name strings.
   */
  public final static String HISTORY_CMS_LIST              = "-16801";
  public final static String HISTORY_PRODUCT_LIST          = "-16802";
  /**
   * Reply id whose value is an Array of PropertySet objects, one per product.
   */
  public final static String HISTORY_PRODUCT_PROPERTIES    = "-16802a";
  public final static String HISTORY_TABLE_LIST            = "-16803";
  public final static String HISTORY_CMS_NAME              = "-16804";
  /**
   * Key inside a product PropertySet that carries the product name.
   */
  public final static String HISTORY_PRODUCT_NAME          = "-16805";
  /**
   * Key inside a product PropertySet that carries the product code; an empty code later stops
   * setupHistConfig.
   */
  public final static String HISTORY_PRODUCT_CODE          = "-16805a";
  public final static String HISTORY_PRODUCT_CODE_FULL     = "-16805b";
  public final static String HISTORY_PRODUCT_STATUS        = "-16806";
  public final static String HISTORY_PRODUCT_CONFIGURATION = "-16807";
  public final static String HISTORY_TABLE_NAME            = "-16808";
  public final static String HISTORY_COLLECTION_LOCATION   = "-16809";
  public final static String HISTORY_COLLECTION_INTERVAL   = "-16810";
  public final static String HISTORY_WH_INTERVAL           = "-16811";
  /**
   * processDefaults counts a default table as unconfigured when both its collection and warehouse
   * intervals equal this value and it has no aggregation or pruning lists.
   */
  public final static String HISTORY_OFF                   = "-16812";
  public final static String HISTORY_PRODUCT_UNCONFIGURATION = "-16813";
  public final static String HISTORY_START_COLLECTION      = "-16814";
  public final static String HISTORY_STOP_COLLECTION       = "-16815";
  public final static String HISTORY_OBJECT_NAME           = "-16816";


  public final static String HISTORY_TABLE_DEFAULT         = "-16817";
  public final static String HISTORY_STH_MAX               = "-16818";
  
  /**
   * Reply id whose value becomes histVersion.
   */
  public final static String HISTORY_SERVER_VERSION        = "-16819";
  public final static String HISTORY_OBJECT_DISPLAY_NAME   = "-16820";

  public final static String HISTORY_LOC_CMS               = "CMS";
  public final static String HISTORY_LOC_IRA               = "IRA";
  // STH option value
  public final static String HISTORY_STH_OPTION            = "1.0.1";
  
  public final static String HISTORY_AGGREGATION_LIST      = "-16821";
  public final static String HISTORY_AGGREGATION_ON        = "-16822";
  public final static String HISTORY_AGGREGATION_OFF       = "-16823";

  public final static String HISTORY_PRUNING_LIST          = "-16824";
  // Pruning on/off ids
  public final static String HISTORY_PRUNING_ON            = "-16837";
  public final static String HISTORY_PRUNING_OFF           = "-16838";
  // pruning yy/mm/dd ids
  public final static String HISTORY_PRUNING_YEARS         = "-16834";
  public final static String HISTORY_PRUNING_MONTHS        = "-16835";
  public final static String HISTORY_PRUNING_DAYS          = "-16836";

  /**
   * Trace level passed to DetailTrace when the constructor reads the detail and flow flags.
   */
  private static final int dtLevel = 2;
  /**
   * Static, so each new HistConfig re-reads the trace level and the flag value is shared by all
   * instances.
   */
  private static boolean detail = false;
  private static boolean flow   = false;

  /**
   * Only stores the product and refreshes the trace flags; no server or database work happens
   * until setupHistConfig is called.
   */
  public HistConfig(AggProduct aProduct)   {

    detail = DetailTrace.isDetail(dtLevel);
    flow   = DetailTrace.isFlow(dtLevel);

    aggProduct = aProduct;

  }

  /**
   * Getter for aggProduct
   *
   * @return aggProduct
   */
  public AggProduct getAggProduct()   {
    return aggProduct;
  }

  /**
   * Getter for histProducts
   *
   * @return histProducts
   */
  public List getHistProducts()   {
    return histProducts;
  }

  /**
   *  add to list of products
   */
  public void addHistProduct(HistProduct prod)   {
    // Appends without a duplicate check, so running setupHistConfig a second time adds a second
    // set of products beside the first.
    if (histProducts == null)  {
      histProducts  = new ArrayList();
    }
    histProducts.add(prod);
  }

  public String getHistVersion() {
    return histVersion;
  }

  public void setHistVersion(String val) {
    histVersion = val;
  }

  public List getCmsList() {
    return cmsList;
  }

  public void setCmsList(List val) {
    cmsList = val;
  }

  /**
   *  add to list of CMS names
   */
  public void addCms(String cmsName)   {
    // Same lazy creation as addHistProduct; duplicate names are kept.
    if (cmsList == null)  {
      cmsList  = new ArrayList();
    }
    cmsList.add(cmsName);
  }

  /**
   *  setup history config
   */
  public void setupHistConfig() throws KSYException   {

    if (flow) DetailTrace.entry();

    // Any KSYException thrown inside, including the code checks below, is logged as a setup
    // failure and replaced by a new KSYException. Any other exception is first recorded through
    // firstError.
    try {

      // The global application context is reset and created before any property is put into it,
      // starting with an empty USER property.
      JR_AppContext.setApplet(null);
      CNPGlobalAppContext.make(false, null);
      CNPGlobalAppContext.putProperty("USER", "");

      String cnpServerHost    = aggProduct.getCNPServerHost();
      // A null or empty host falls back to localhost and is written back to the product, so later
      // readers such as the connection message in historyInit see the same value.
      if(cnpServerHost == null || cnpServerHost.equals("")){
        cnpServerHost    = "localhost";
        aggProduct.setCNPServerHost(cnpServerHost);
      }
      String cnpServerPort    = aggProduct.getCNPServerPort();
      // Same fallback for the port, which defaults to 1920 and is also written back.
      if(cnpServerPort == null || cnpServerPort.equals("")){
        cnpServerPort    = "1920";
        aggProduct.setCNPServerPort(cnpServerPort);
      }
      
      String strDbusUrl = "http://"+cnpServerHost+":"+cnpServerPort+"///cnp/client/ior/"+"CTDataBus::Manager";
      String dbName     = "DataBus";
      CNPGlobalAppContext.putProperty("cnp.http.url."+dbName, strDbusUrl);

      String warehouseSchema  = aggProduct.getWarehouseSchema();

      // This one connection is reused for every ALTER statement issued below.
      WHConnection dbConn     = aggProduct.getWarehouseConnection();

      String wareHouseSchema = warehouseSchema.toUpperCase();

      // determine the products that have history data
      {
        // historyInit must run first because it creates the HistProduct entries that the loop
        // below walks.
        historyInit();
      }

      // for each product in histProducts, process all the tables
      //
      if (histProducts != null)  {

        // for each product found, process table definitions
        for (int i = 0; i < histProducts.size(); i++) {  //setup histTables for each product
          HistProduct histProduct   = (HistProduct)histProducts.get(i);
          String      productName   = histProduct.getProductName();
          String      productCode   = null;

          if (detail) DetailTrace.detail(
            "SHIC0020 Prod #: " + i + " = (" + productName + ")");

          // Called for every product before setupHistTables, whether or not the product has
          // tables.
          histProduct.checkIfNew();

          // setup histRawTables for each product
          histProduct.setupHistTables();
          List histTables = histProduct.getHistTables();
          if (detail) DetailTrace.detail(
            "SHIC0040 # of histTables = (" + histTables.size()   + ")");

          // loop through the list of histTables, verify that the tables exist
          // in the warehouse and add any missing raw columns
          //
          for (int j = 0; j < histTables.size(); j++) {
            HistTable histTable = (HistTable)histTables.get(j);
            if (detail) DetailTrace.detail(
              "SHIC0060 # of histTables = (" + histTables.size() + ")");

            // Fully qualified table name
            String  tableName   = "";

            // Each of the three checks records the first error and throws. The outer catch then
            // logs the setup failure, so one bad product or table stops processing of every later
            // one.
            productCode         = histProduct.getProductCode();
            if (productCode == null || productCode.equals(""))  {
              DetailTrace.firstError(new KSYException("Invalid product code: (" + productCode + ")"));
              throw new KSYException();
            }

            String tableCode = histTable.getTableCode();
            if (tableCode == null || tableCode.equals(""))  {
              DetailTrace.firstError(new KSYException("Invalid table code: (" + tableCode + ")"));
              throw new KSYException();
            }
            if (detail) DetailTrace.detail(
              "SHIC0080 histTables loop, j = (" + j + "), tableCode=" + tableCode);

            tableName   = histTable.getTableName();
            if (tableName == null || tableName.equals("")) {
              DetailTrace.firstError(new KSYException("Invalid table name: (" + tableName + ")"));
              throw new KSYException();
            }
            if (detail) DetailTrace.detail(
              "SHIC0100 Test if table is in db:(" + tableName + ")");

            // Tests if table exist in warehouse
            boolean tableFoundFlag = false;
            DatabaseTable foundTable = null;
            DatabaseTable databaseTable = null;
            String databaseTableName = "";
            String databaseSchemaName = "";

            // Only table names are compared, using String.equals, so case must match. The first
            // match wins, and a null list means no table is found.
            List databaseTables = aggProduct.getDatabaseTables();
            if (databaseTables != null)  {
              for (int x = 0; x < databaseTables.size(); x++)  {
                databaseTable = (DatabaseTable)databaseTables.get(x);
                databaseTableName   = databaseTable.getTableName();
                databaseSchemaName  = databaseTable.getSchemaName();
                // Because the loop breaks on a match, databaseTable and databaseTableName still
                // hold the matched entry afterwards. The column comparison and the ALTER naming
                // below rely on that.
                if (databaseTableName.equals(tableName)) {
                  tableFoundFlag  = true;
                  foundTable      = databaseTable;
                  break;
                }
              }
            }

            if (detail) DetailTrace.detail(
              "SHIC0140 For table: " + tableName + " found in DB=" + tableFoundFlag);

            // check if warehouse table exits in db
            if (tableFoundFlag == true) {
              // table found

              AggTool.prtMsg(
                "Table ("+tableName+") found in warehouse database");

              if (detail) DetailTrace.detail(
                "SHIC0160 go get columns For table: " + tableName);

              // go get columns in raw table and compare with warehouse table
              histTable.setupRawTable();

              RawTable            rawTable    = histTable.getRawTable();

              rawTable.setDatabaseTable(foundTable);

              histTable.setupHistColumns();

              int                 rawColsFound    = 0;
              int                 rawColsMissing  = 0;
              int                 totalRawCols    = 0;

              List                rawColumns      = rawTable.getDataColumns();
              totalRawCols  = rawColumns.size();

              List                whColumns;
              whColumns = databaseTable.getDataColumns();
              // When the warehouse table reports no column list, nothing is compared or altered.
              // Found and missing stay 0, while total still counts the raw columns.
              if (whColumns != null)  {
                int whColsSize = whColumns.size();

                // find the matching column.
                for (int k = 0; k < rawColumns.size(); k++)  {

                  RawColumn rawColumn = (RawColumn)rawColumns.get(k);
                  String    rawColumnName = rawColumn.getColumnName();

                  String    rawDataType = rawColumn.getDataTypeClause();

                  if (detail) DetailTrace.detail(
                      "SHIC0200 rawColumn: (" + rawColumnName + ")");

                  boolean foundInWHFlag = false;

                  // Linear scan with an exact, case-sensitive name comparison; a raw column counts
                  // as found at its first match.
                  for (int l = 0; l < whColumns.size(); l++) {
                    DatabaseColumn databaseColumn = (DatabaseColumn)whColumns.get(l);
                    String databaseColumnName = databaseColumn.getColumnName();

                    // check if raw column exists in warehouse table
                    if (databaseColumnName.equals(rawColumnName)) {
                      foundInWHFlag = true;
                      rawColsFound++;
                      break;
                    }
                  }

                  if (foundInWHFlag == false) {
                      if (detail) DetailTrace.detail(
                      "SHIC0260 Column: "+rawColumnName+" missing from table: "
                      +databaseTableName + ", break");

                      // create alter table command to add column to table
                      rawColsMissing++;

                      // Each missing column gets its own ALTER statement, named after the
                      // warehouse table with the suffix .Alt1, that adds one column with the raw
                      // column's data type clause.
                      SQLAlter alter  = new SQLAlter(databaseTableName + ".Alt1", databaseTable);
                      alter.addAlterPart(rawColumnName, rawDataType);
                      alter.setupSQL();
                      WHPreparedStatement alterStmt = dbConn.prepareStatement(alter);
                      // The statement is closed in finally, so a failed update still releases it
                      // before the exception reaches the outer catch and stops setup.
                      try {
                        if (detail) DetailTrace.detail(
                        "SHIC0300 alter raw table");
                        alterStmt.executeUpdate();
                      } finally {
                        alterStmt.close();
                      }

                  }
                }  // for each column in raw table
              }  // whColumns != null - for warehouse tables
              if (detail) DetailTrace.detail(
                "SHIC0400 For table: " + tableName + " \n  ==> total raw cols: "
                +totalRawCols+" \n  ==> raw cols found: "+rawColsFound+" \n  ==> raw cols missing: "+rawColsMissing);

            } else {  // table not found
              // A table absent from the warehouse is only traced: no raw table is set up for it
              // and no error is raised.
              if (detail) DetailTrace.detail(
                "SHIC0440 table not found in database :" + tableName );
            }
          }  // for j tables

          // Set for every product that gets through its table loop, whether or not any of its
          // tables were found in the warehouse.
          histProduct.setAggEnabled(true);
        }  // for i products
      } else {
        if (detail) DetailTrace.detail("SHIC5480 histProducts is null" );
      }

      // only process defaults when the history configuration has not changed
      if(!aggProduct.isHistConfigChanged()){
        processDefaults();
      }
    } catch(KSYException e)  {
      DetailTrace.error("Failed to setup history config");
      throw new KSYException();
    } catch(Exception e)  {
      DetailTrace.firstError(e);
      throw new KSYException();
    }

    // Exit is traced only on success; on failure the method leaves through one of the rethrows
    // above.
    if (flow) DetailTrace.exit();

  }

  /**
   * Nothing happens unless useDefaults is set. With resetDefaults, setupDefaults runs for every
   * product that has a table list. Without it, setupDefaults runs only for a first-time product
   * none of whose default tables is configured.
   */
  private void processDefaults() throws KSYException {

    if (flow) DetailTrace.entry();

    try {

      if (detail) DetailTrace.detail(
        "PDEF0010 useDefaults: " + aggProduct.isUseDefaults() +
        " resetDefaults: " + aggProduct.isResetDefaults());

      if (aggProduct.isUseDefaults() == true)  {

        if (histProducts != null)  {

          HistProduct             histProduct             = null;
          HistTable               histTable               = null;

          for(int i = 0; i < histProducts.size(); i++)  {

            histProduct             = (HistProduct)histProducts.get(i);

            if (detail) DetailTrace.detail(
              "PDEF0020 i=" + i + " productCode: " + histProduct.getProductCode());

            // when there is no reset defaults flag
            // set defaults if necessary
            // otherwise go the the reset defaults section

            if (aggProduct.isResetDefaults() == false) {

              // loop through tables to set default values
              //for each table, check if any of the values are set
              // if none of them are set, they need to be set to defaults
              // otherwise skip that table

              int countConfiguredTables   = 0;

              if (detail) DetailTrace.detail(
                "PDEF0040 isFirstTime: " + histProduct.isFirstTime());

              // When no reset is requested, a product not marked as first time keeps its current
              // settings.
              if (histProduct.isFirstTime() == true) {

                List histTables = histProduct.getHistTables();
                if (histTables != null) {

                  for (int j = 0; j < histTables.size(); j++) {
                    histTable = (HistTable) histTables.get(j);

                    if (detail) DetailTrace.detail(
                      "PDEF0100 j=" + j + " histTable: " + histTable.getTableName());

                    // Only tables flagged as default are inspected. Non-default tables never add
                    // to the count, so settings on them do not stop defaults from being applied.
                    boolean tabDef    = histTable.isDefaultTable();

                    if (detail) DetailTrace.detail(
                      "PDEF0120 tabDef: " + tabDef);

                    if (tabDef == true) {

                      String colInt     = histTable.getCollectionInterval();

                      if (detail) DetailTrace.detail(
                      "PDEF0140 colInt: " + colInt);

                      String whInt      = histTable.getWarehouseInterval();

                      if (detail) DetailTrace.detail(
                      "PDEF0160 whInt: " + whInt);

                      List tabAggs      = histTable.getTableAggregations();
                      if (tabAggs != null)  {
                        if (detail) DetailTrace.detail(
                        "PDEF0180 tabAggs size: " + tabAggs.size());
                      } else {
                        if (detail) DetailTrace.detail(
                        "PDEF0180 tabAggs: NULL");
                      }

                      List tabPrunes    = histTable.getTablePrunings();
                      if (tabPrunes != null)  {
                        if (detail) DetailTrace.detail(
                        "PDEF0200 tabPrunes size: " + tabPrunes.size());
                      } else {
                        if (detail) DetailTrace.detail(
                        "PDEF0200 tabPrunes: NULL");
                      }

                      // Example: a default table with both intervals equal to HISTORY_OFF and null
                      // aggregation and pruning lists is not counted, while a collection interval
                      // other than HISTORY_OFF alone is enough to count it.
                      if (!colInt.equals(HistConfig.HISTORY_OFF) ||
                          !whInt.equals(HistConfig.HISTORY_OFF)  ||
                          tabAggs != null  ||
                          tabPrunes != null) {

                        countConfiguredTables++;

                        if (detail) DetailTrace.detail(
                        "PDEF0220 found configured table");

                      }
                    }
                  }
                } else {
                  if (detail) DetailTrace.detail(
                  "PDEF0500 histTables: NULL");
                }

                // A first-time product whose table list is null also ends with a count of 0 and so
                // gets defaults.
                if (detail) DetailTrace.detail(
                "PDEF0300 total configured tables: " + countConfiguredTables);

                // set intervals to default values (for tables)
                if (countConfiguredTables == 0)  {
                  // set defaults reporting options info
                  histProduct.setupDefaults();
                }
              }
            } else {

              // reset defaults
              // this should be done if reset is requested, regardless
              // of whether the configuration is new or has been configured

              if (detail) DetailTrace.detail(
                "PDEF0560 resetDefaults is set");

              // In the reset branch a product without a table list is skipped.
              if (histProduct.getHistTables() != null) {
                // set defaults reporting options info
                histProduct.setupDefaults();
              }
            }

          }
        } else {
          if (detail) DetailTrace.detail(
          "PDEF0570 histProducts is NULL");
        }

      } else {
        if (detail) DetailTrace.detail(
          "PDEF0590 useDefaults is not set");
      }

    } catch(KSYException e)  {
      DetailTrace.error("Failed to process defaults");
      throw new KSYException();
    } catch(Exception e)  {
      DetailTrace.firstError(e);
      throw new KSYException();
    }

    if (flow) DetailTrace.exit();
  }

  /**
   * Sends one getHistoryConfig request and walks the ids of the returned PropertySet, dispatching
   * on each id. CMS names go to cmsList, each product PropertySet becomes a HistProduct, and the
   * server version sets histVersion. Ids that match no branch are ignored.
   */
  private void historyInit() throws KSYException {

    if (flow) DetailTrace.entry();

    try {

      AggTool.prtMsg("Connecting to the TEP Server at ("
        +aggProduct.getCNPServerHost()+":"+aggProduct.getCNPServerPort()+")");

      Object retSet = AggTool.doPBasedRequest("getHistoryConfig", HistConfig.HISTORY, 0,
          HistConfig.HISTORY_INIT_CLIENT, "", null);

      // A reply that is not a PropertySet fails this cast; the ClassCastException is caught below
      // and turned into a KSYException.
      PropertySet outerSet  = (PropertySet) retSet;

      if (detail) DetailTrace.detail("HINT0400 propSet=("+outerSet.toString());

      String              idName;
      Class               idClass;
      Object              idValue;

      Enumeration outerSetIds = outerSet.propertyElements();

      // for each property id returned, handle the CMS list, product list,
      // product properties and server version
      int outerIdCounter      = 0;

      while (outerSetIds.hasMoreElements()) {
        outerIdCounter++;
        PropertyElement outerElmnt = (PropertyElement) outerSetIds.nextElement();
        idName                  = outerElmnt.toString();
        // Type and value are looked up by the element's string form, which serves as the id name.
        idClass                 = outerSet.getType(idName);
        idValue                 = outerSet.getValue(idName);

        if (detail) DetailTrace.detail("HINT0010 No=("+outerIdCounter+") id=("  + idName +
          ") cls=(" + idClass.getName()   + ") val=(" + idValue.toString() + ")");

        // case of list of CMS
        if (idName.equals(HistConfig.HISTORY_CMS_LIST)) {

          // The value must be a JGL Array of strings; each one is appended through addCms in reply
          // order.
          Array cmsList = (Array)idValue;

          Enumeration inSetIds = cmsList.elements();
          int cmsCounter = 0;

          while (inSetIds.hasMoreElements())  {  // main loop
            cmsCounter++;
            String cmsName = (String)inSetIds.nextElement();

            if (detail) DetailTrace.detail("HINT0040 CMS #: "+cmsCounter+" = (" + cmsName + ")");
            addCms(cmsName);
          }

        // case of list of products
        } else if(idName.equals(HistConfig.HISTORY_PRODUCT_LIST)) {

          Array prodList = (Array)idValue;

          Enumeration inSetIds = prodList.elements();
          int prodCounter = 0;

          while (inSetIds.hasMoreElements())  {  // main loop
            prodCounter++;
            String prodCode = (String)inSetIds.nextElement();

            if (detail) DetailTrace.detail("HINT0060 Prod #: "+prodCounter+" = (" + prodCode + ")");

          } // main loop

          // case of list of product Properties
        } else if (idName.equals(HistConfig.HISTORY_PRODUCT_PROPERTIES)){

          if (detail) DetailTrace.detail("HINT0480 Product Properties = (" + idValue.toString() + ")");

          // get each PropertySet found in List ---------------------

          Enumeration inSetProperties = null;
          String              prName  = "";
          Class               prClass = null;
          Object              prObj   = null;
          PropertySet inPropSet = null;

          String              proName = "";
          String              proCode = "";

          // Each element must be a PropertySet; a different type fails the cast below and aborts
          // initialization through the generic catch.
          Array prPropSetArray = (Array)idValue;

          Enumeration inSetIds = prPropSetArray.elements();
          int prPropSetCount = 0;

          while (inSetIds.hasMoreElements())  {  // main loop

            // get PropertySet for each product
            prPropSetCount++;
            proName = "";
            proCode = "";
            Object  prObj2    = inSetIds.nextElement();

            String  prClassName         = prObj2.getClass().getName();

            if (detail) DetailTrace.detail("HINT0410 No=("+prPropSetCount+") prClassName=("+prClassName+")");
            inPropSet   = (PropertySet)prObj2;

            // get properties for this product --------------------
            inSetProperties = inPropSet.propertyElements();
            int prPropSetCount2 = 0;

            // Within one product's set, a later name or code entry overwrites an earlier one;
            // other keys are traced and ignored.
            while (inSetProperties.hasMoreElements())  {

              prPropSetCount2++;
              PropertyElement inElmnt = (PropertyElement) inSetProperties.nextElement();
              prName                  = inElmnt.toString();
              prClass                 = inPropSet.getType(prName);
              prObj                   = inPropSet.getValue(prName);

              if (detail) DetailTrace.detail("HINT0410 No=("+prPropSetCount2+") proId=(" + prName + ") " +
                "proClass=(" + prClass.getName()   + ") proObj=(" + prObj.toString() + ")");

              // proName and proCode are reset for each product, so an entry lacking a name or
              // code falls back to "". An empty code later aborts setupHistConfig, but only for a
              // product that has tables.
              if (prName.equals(HistConfig.HISTORY_PRODUCT_NAME)){
                proName = "" + prObj.toString();
              } else if (prName.equals(HistConfig.HISTORY_PRODUCT_CODE)) {
                proCode = "" + prObj.toString();
              }
            }  // props

            // Each product is created with hour as its lowest aggregation unit and a back
            // reference to this config, then appended to histProducts.
            HistProduct histProduct     = new HistProduct();
            histProduct.setProductName(proName);
            histProduct.setProductCode(proCode);

            histProduct.setLowestAggUnit("hour");
            histProduct.setHistConfig(this);

            addHistProduct(histProduct);

          } // main loop

          // case of STH version
        } else if (idName.equals(HistConfig.HISTORY_SERVER_VERSION)) {

          if (detail) DetailTrace.detail("HINT0080 History Version = (" + idValue.toString() + ")");

          // If the version id appears more than once, the last value wins.
          histVersion = "" + idValue.toString();

        }

      }

    } catch(KSYException e)   {
      DetailTrace.error("Failed to init history");
      throw new KSYException();
    } catch(Exception e)   {
      DetailTrace.firstError(e);
      throw new KSYException();
    }

    if (flow) DetailTrace.exit();

  }

  // PRINT methods
  public String printCompact() {

    // Concatenates each product's compact form in list order; with no product list, a single
    // marker line is returned instead.
    StringBuffer buf  = new StringBuffer();
    HistProduct histProduct;
    String closeSym = "....";
    if (histProducts != null) {
      for (int i = 0; i < histProducts.size(); i++) {
        histProduct = (HistProduct) histProducts.get(i);
        buf.append(histProduct.printCompact());
      }
    } else {
      buf.append("\n" + closeSym+ "....No Products");
    }
    return (buf.toString());
  }

  public String print() {

    // Multi-line dump of the version (null before historyInit has run), the aggregation product's
    // code, and then each product's full print headed by its index.
    StringBuffer buf    = new StringBuffer();
    HistProduct histProduct;

    buf.append("\n  history version:      " + histVersion);
    if (aggProduct != null )  {
      buf.append("\n   aggProduct productCode:" + aggProduct.getProductCode());
    } else {
      buf.append("\n   aggProduct   : NULL");
    }

    if (histProducts != null) {

      buf.append("\n\n  histProducts    : ");

      for (int i = 0; i < histProducts.size(); i++) {

        histProduct        = (HistProduct)histProducts.get(i);
        buf.append("\n\n  histProduct  entry : " + i + " \n");
        buf.append(histProduct.print());

      }
    } else {
      buf.append("\n  histProduct   : NULL");
    }

    return (buf.toString());
  }

}
