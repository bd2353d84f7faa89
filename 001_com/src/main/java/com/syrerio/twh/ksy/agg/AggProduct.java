/*
 * Holds the configuration and shared database state of the Warehouse Summarization and Pruning
 * Agent, and prepares the warehouse database before work starts. setup must run first: it stores
 * the product code and work directory and has AggProductReader fill this object from the
 * environment file. setupParameters then reads the attribute file, opens one main connection plus
 * one per worker, lists the warehouse tables, creates any missing control tables with their
 * indexes, and prepares the SQL used on them. It then sets up database functions and the history
 * configuration. Separate helpers classify a candle timestamp into a shift and into a vacation or
 * working period from the configured lists.
 */
package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.cdw.DataProduct;
import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.KSYFilePathTool;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DatabaseTable;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;
import com.syrerio.twh.ksy.db.FunctionManager;
import com.syrerio.twh.ksy.db.SQLCreate;
import com.syrerio.twh.ksy.db.SQLDelete;
import com.syrerio.twh.ksy.db.SQLInsert;
import com.syrerio.twh.ksy.db.SQLSelect;
import com.syrerio.twh.ksy.db.SQLUpdate;
import com.syrerio.twh.ksy.db.WHConnection;
import com.syrerio.twh.ksy.db.WHDriverManager;
import com.syrerio.twh.ksy.db.WHPreparedStatement;
import com.syrerio.twh.ksy.hist.HistConfig;
import com.syrerio.twh.ksz.TargetTable;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Extends DataProduct, whose product code and work directory are stored by setup and read back by
 * setupParameters, so the two calls must run in that order.
 */
public class AggProduct extends DataProduct {

  /**
   * Trace level handed to DetailTrace; the constructor derives detail and flow from it.
   */
  private static final int dtLevel = 1;
  /**
   * detail and flow are static, so each new AggProduct sets them again for every instance; they
   * decide whether the DetailTrace detail, entry and exit calls run anywhere in this class.
   */
  private static boolean detail = false;
  private static boolean flow   = false;
  private static String  nl = Enable.NEWLINE;

  private WHDriverManager whDriverManager;
  private WHConnection warehouseConnection;
  private String warehouseURL;
  private String warehouseDriver;
  private String warehouseSchema;
  private String warehouseUser;
  private String warehousePassword;

  /**
   * Number of worker connections setupParameters opens, one Worker each, so it must be set before
   * that call. Zero or a negative value opens none.
   */
  private int maxWorkers = 1;
  /**
   * Built on the first addWorker call, so it stays null until then; getWorkers can therefore
   * return null.
   */
  private List workers;

  private boolean  useWarehouseTimeZone;
  private int      startOfWeekDay;
  private boolean  shiftsEnabled;
  /**
   * Stays null until addShiftPeriod runs; getShiftFromCandleTimestamp walks it whenever
   * shiftsEnabled is true.
   */
  private List     shiftPeriods;
  /**
   * Returned when shifts are disabled or when no shift period lists the hour of the timestamp.
   */
  public static final int UNKNOWN_SHIFT_PERIOD = -1;

  private boolean  vacationsEnabled;
  private boolean  weekendVacations;
  private List     vacationDays;
  /**
   * Results of getVacationFromCandleTimestamp; the unknown value is returned only when vacations
   * are disabled.
   */
  public static final int IS_VACATION_PERIOD     = 1;
  public static final int IS_NOT_VACATION_PERIOD = 0;
  public static final int UNKNOWN_VACATION_PERIOD = -1;

  private int maxRowsPerTransaction;
  private Schedule schedule;

  /**
   * Start as empty strings rather than null, so print shows a blank when they are never set.
   */
  private String CNPServerHost = "";
  private String CNPServerPort = "";
  
  private HistConfig histConfig;

  private List targetTables;
  private List databaseTables;
  /**
   * Every statement from here to idInsert1 is built by setupDatabaseTables against the three
   * control tables and kept on this object for other code to run.
   */
  private SQLSelect  markerSelect;
  private SQLInsert  markerInsert;
  private SQLUpdate  markerUpdate;
  private SQLInsert  logInsert;
  private SQLUpdate  logUpdate;
  private SQLSelect  logSelect1;
  private SQLSelect  logSelect2;
  private SQLSelect  idSelect1;
  private SQLSelect  idSelect2;
  private SQLDelete  idDelete1;
  private SQLDelete  idDelete2;
  private SQLInsert  idInsert1;

  /**
   * Each NAME constant is used both for the existence check and for creating the table in the
   * warehouse schema; each CODE constant becomes the code of the matching DataTable.
   */
  public static final String MARKERTABLE     = "WAREHOUSEMARKER";
  public static final String MARKERTABLECODE = "WHMARKER";
  public static final String LOGTABLE        = "WAREHOUSEAGGREGLOG";
  public static final String LOGTABLECODE    = "WHAGGLOG";
  public static final String IDTABLE         = "WAREHOUSEID";
  public static final String IDTABLECODE     = "WHOUSEID";

  private DataTable markerTable;
  private DataTable logTable;
  private DataTable idTable;

  private boolean archiveEnabled;
  /**
   * Both start at zero; here they are only stored and printed.
   */
  private int hourAgeUnits = 0;
  private int dayAgeUnits = 0;
  private boolean useDefaults;
  private boolean resetDefaults;

  private int defaultCollectionInterval;
  private String defaultCollectionLocation;
  private int defaultWarehouseInterval;
  private List defaultTableAggregations;
  private List defaultTablePrunings;

  /**
   * Checked by setupParameters after the first HistConfig setup; when true a second HistConfig is
   * built and set up. Nothing in this class sets it back to false.
   */
  private boolean histConfigChanged = false;

  public static final String COLTYPE_SAMPLES        = "SAMPLES";
  public static final String COLTYPE_DBTMZDIFF      = "DBTMZDIFF";
  public static final String COLTYPE_DBWRITETIME    = "DBWRITETIME";
  public static final String COLTYPE_SHIFTPERIOD    = "SHIFTPERIOD";
  public static final String COLTYPE_VACATIONPERIOD = "VACATIONPERIOD";
  public static final String COLTYPE_AGGTIME        = "AGGTIME";
  public static final String COLTYPE_TMZDIFF        = "TMZDIFF";
  public static final String COLTYPE_REGULAR        = "REGULAR";
  public static final String COLTYPE_INTERNAL       = "INTERNAL";
  public static final String COLTYPE_SAMPLECOUNT    = "SAMPLECOUNT";

  public static final String AGGTYPE_SAMPLES        = "samples";
  public static final String AGGTYPE_DBTMZDIFF      = "dbtmzdiff";
  public static final String AGGTYPE_DBWRITETIME    = "dbwritetime";
  public static final String AGGTYPE_SHIFTPERIOD    = "shiftperiod";
  public static final String AGGTYPE_VACATIONPERIOD = "vacationperiod";
  public static final String AGGTYPE_USEFUNC        = "useFunctions";
  public static final String AGGTYPE_IDENT          = "identifying";
  public static final String AGGTYPE_AGGTIME        = "aggtime";
  public static final String AGGTYPE_EXCLUDE        = "exclude";

  public static final String AGGFUNC_MINIMUM        = "minimum";
  public static final String AGGFUNC_MAXIMUM        = "maximum";
  public static final String AGGFUNC_AVERAGE        = "average";
  public static final String AGGFUNC_SUM            = "sum";
  public static final String AGGFUNC_EARLIEST       = "earliest";
  public static final String AGGFUNC_LATEST         = "latest";
  public static final String AGGFUNC_TOTAL          = "total";
  public static final String AGGFUNC_HIGH           = "high";
  public static final String AGGFUNC_LOW            = "low";
  public static final String AGGFUNC_DEFAULT        = "default";

  public static final String COLPRE_MINIMUM         = "MIN_";
  public static final String COLPRE_MAXIMUM         = "MAX_";
  public static final String COLPRE_AVERAGE         = "AVG_";
  public static final String COLPRE_SUM             = "SUM_";
  public static final String COLPRE_EARLIEST        = "EAR_";
  public static final String COLPRE_LATEST          = "LAT_";
  public static final String COLPRE_TOTAL           = "TOT_";
  public static final String COLPRE_HIGH            = "HI_";
  public static final String COLPRE_LOW             = "LOW_";

  public static final String TABSUF_HOUR            = "_H";
  public static final String TABSUF_DAY             = "_D";
  public static final String TABSUF_WEEK            = "_W";
  public static final String TABSUF_MONTH           = "_M";
  public static final String TABSUF_QTR             = "_Q";
  public static final String TABSUF_YEAR            = "_Y";
  public static final String VIEW_SUFFIX            = "V";
  public static final String INDEX_SUFFIX           = "X";

  public static final String AGGUNIT_RAW            = "raw";
  public static final String AGGUNIT_HOUR           = "hour";
  public static final String AGGUNIT_DAY            = "day";
  public static final String AGGUNIT_WEEK           = "week";
  public static final String AGGUNIT_MONTH          = "month";
  public static final String AGGUNIT_QTR            = "quarter";
  public static final String AGGUNIT_YEAR           = "year";

  public static final String PRUNINGUNIT_DAY        = "day";
  public static final String PRUNINGUNIT_MONTH      = "month";
  public static final String PRUNINGUNIT_YEAR       = "year";

  public static final String COL_TMZDIFF            = "TMZDIFF";
  public static final String COL_WRITETIME          = "WRITETIME";
  public static final String COL_ORIGINNODE         = "ORIGINNODE";

  public static final String COL_SAMPLES            = "SAMPLES";
  public static final int SAMPLES_ORDER           = 1;
  public static final String COL_DBTMZDIFF          = "DBTMZDIFF";
  public static final int DBTMZDIFF_ORDER         = 2;
  public static final String COL_DBWRITETIME        = "DBWRITETIME";
  public static final int DBWRITETIME_ORDER       = 3;
  public static final String COL_SHIFTPERIOD        = "SHIFTPERIOD";
  public static final int SHIFTPERIOD_ORDER       = 4;
  public static final String COL_VACATIONPERIOD     = "VACATIONPERIOD";
  public static final int VACATIONPERIOD_ORDER    = 5;
  public static final int EXTRA_FIXED_COLUMNS     = 3;
  public static final int EXTRA_TIME_BASED_COLUMNS = 2;

  /**
   * Widths of the CHAR columns in the marker and log control tables. They only matter when
   * setupDatabaseTables creates a table, so changing them has no effect on a table that already
   * exists.
   */
  public static final int ORIGINNODENAME_LENGTH   = 64;
  public static final int OBJECTNAME_LENGTH       = 64;
  public static final int CANDLETIMESTAMP_LENGTH  = 16;

  /**
   * Widths of the CHAR columns of WAREHOUSEID; like the widths above, they only take effect when
   * that table is created.
   */
  public static final int ID_RECTYPE_LENGTH       =  3;
  public static final int ID_TABLENAME_LENGTH     = 20;
  public static final int ID_OBJECTNAME_LENGTH    = 140;
  public static final int ID_COLUMNNAME_LENGTH    = 20;
  public static final int ID_ATTRNAME_LENGTH      = 140;

  /**
   * Equal to Integer.MAX_VALUE and Integer.MIN_VALUE, held as BigDecimal so they can be compared
   * with decimal values through compareTo.
   */
  public static final BigDecimal MAX_INTEGER      = new BigDecimal("+2147483647");
  public static final BigDecimal MIN_INTEGER      = new BigDecimal("-2147483648");

  /**
   * Re-reads the trace switches from DetailTrace, so the static detail and flow flags follow the
   * trace setting in force when the latest instance is made.
   */
  public AggProduct() {
    detail = DetailTrace.isDetail(dtLevel);
    flow   = DetailTrace.isFlow(dtLevel);
  }

  public void setWHDriverManager(WHDriverManager x_whDriverManager) {
    whDriverManager = x_whDriverManager;
  } // setWHDriverManager

  public WHDriverManager getWHDriverManager() {
    return whDriverManager;
  }  // getWHDriverManager

  public void setWarehouseConnection(WHConnection x_warehouseConnection) {
    warehouseConnection = x_warehouseConnection;
  } // setWarehouseConnection

  public WHConnection getWarehouseConnection() {
    return warehouseConnection;
  }  // getWarehouseConnection

  public void setWarehouseURL(String x_warehouseURL) {
    warehouseURL = x_warehouseURL;
  }

  public String getWarehouseURL() {
    return warehouseURL;
  }

  public String getWarehouseDriver() {
    return warehouseDriver;
  }

  public void setWarehouseDriver(String x_driver) {
    warehouseDriver = x_driver;
  }


  /**
   * setupDatabaseTables upper-cases this value and uses it as the schema of all three control
   * tables; a null schema makes that method end in KSYException.
   */
  public void setWarehouseSchema(String x_schema) {
    warehouseSchema = x_schema;
  }

  public String getWarehouseSchema() {
    return warehouseSchema;
  }

  public void setWarehouseUser(String x_user) {
    warehouseUser = x_user;
  }

  public String getWarehouseUser() {
    return warehouseUser;
  }

  /**
   * Kept as given; print never shows it and writes xxxx in its place.
   */
  public void setWarehousePassword(String x_password) {
    warehousePassword = x_password;
  }

  public String getWarehousePassword() {
    return warehousePassword;
  }

  public int getMaxWorkers() {
    return maxWorkers;
  }  // getMaxWorkers

  public void setMaxWorkers(int x_maxWorkers) {
    maxWorkers = x_maxWorkers;
  } // setMaxWorkers

    public List getWorkers() {
      return workers;
  }  // getWorkers

  /**
   * Appends only, so calling setupParameters more than once would add a second set of workers to
   * the same list.
   */
  public void addWorker(Worker x_worker) {
    if (workers == null) {
      workers = new ArrayList();
    }
    workers.add(x_worker);
  }

  /**
   * Handed to AggTool.isWeekendFromCandleTimestamp when weekend days count as vacation.
   */
  public void setStartOfWeekDay(int x_startOfWeekDay) {
    startOfWeekDay = x_startOfWeekDay;
  }

  public int getStartOfWeekDay() {
    return startOfWeekDay;
  }

  public void setHistConfig(HistConfig x_histConfig) {
    histConfig = x_histConfig;
  }

  public HistConfig getHistConfig() {
    return histConfig;
  }


  // marker
  public void setMarkerUpdate(SQLUpdate x_sqlUpdate) {
    markerUpdate = x_sqlUpdate;
  }

  public SQLUpdate getMarkerUpdate() {
    return markerUpdate;
  }

  public SQLInsert getMarkerInsert() {
    return markerInsert;
  }  // getMarkerInsert

  public void setMarkerInsert(SQLInsert x_sqlInsert) {
    markerInsert = x_sqlInsert;
  }

  public SQLSelect getMarkerSelect() {
    return markerSelect;
  }  // getMarkerSelect

  public void setMarkerSelect(SQLSelect x_sqlSelect) {
    markerSelect = x_sqlSelect;
  }

  // log
  public void setLogInsert(SQLInsert x_sqlInsert) {
    logInsert = x_sqlInsert;
  }  // setLogInsert

  public SQLInsert getLogInsert() {
    return logInsert;
  }

  public void setLogUpdate(SQLUpdate x_sqlUpdate) {
    logUpdate = x_sqlUpdate;
  }  // setLogUpdate

  public SQLUpdate getLogUpdate() {
    return logUpdate;
  }

  public DataTable getLogTable() {
    return logTable;
  }

  public void setLogTable(DataTable x_logTable) {
    logTable = x_logTable;
  }

  public DataTable getMarkerTable() {
    return markerTable;
  }    // getMarkerTable

  public void setMarkerTable(DataTable x_markerTable) {
    markerTable = x_markerTable;
  }    // setMarkerTable

  public DataTable getIdTable() {
    return idTable;
  }  // getIdTable

  public void setIdTable(DataTable x_idTable) {
    idTable = x_idTable;
  } // setIdTable


// logSelect1
  public SQLSelect getLogSelect1() {
    return logSelect1;
  }

  public void setLogSelect1(SQLSelect x_logSelect1) {
    logSelect1 = x_logSelect1;
  }
// logSelect2
  public SQLSelect getLogSelect2() {
    return logSelect2;
  }   // getLogSelect2

  public void setLogSelect2(SQLSelect x_logSelect2) {
    logSelect2 = x_logSelect2;
  }  // setLogSelect2

  // idDelete1
  public SQLDelete getIdDelete1() {
    return idDelete1;
  }  // getIdDelete1

  public void setIdDelete1(SQLDelete x_idDelete1) {
    idDelete1 = x_idDelete1;
  } // setIdDelete1

  // idDelete2
  public SQLDelete getIdDelete2() {
    return idDelete2;
  }  // getIdDelete2

  public void setIdDelete2(SQLDelete x_idDelete2) {
    idDelete2 = x_idDelete2;
  } // setIdDelete2

  // idInsert1
  public SQLInsert getIdInsert1() {
    return idInsert1;
  }  // getIdInsert1

  public void setIdInsert1(SQLInsert x_idInsert1) {
    idInsert1 = x_idInsert1;
  } // setIdInsert1

  //  idSelect1
  public SQLSelect getIdSelect1() {
    return idSelect1;
  }
  public void setIdSelect1(SQLSelect x_idSelect1) {
    idSelect1 = x_idSelect1;
  }

  //  idSelect2
  public SQLSelect getIdSelect2() {
    return idSelect2;
  }
  public void setIdSelect2(SQLSelect x_idSelect2) {
    idSelect2 = x_idSelect2;
  }

  public List getDatabaseTables() {
    return databaseTables;
  }  // getDatabaseTables

  /**
   * Entries must be DatabaseTable objects, because setupDatabaseTables, printCompactTables and
   * print cast each one.
   */
  public void addDatabaseTable(DatabaseTable x_databaseTable) {

    if (databaseTables == null) {
      databaseTables = new ArrayList();
    }
    databaseTables.add(x_databaseTable);
  }

  /**
   * Stores the given list itself rather than a copy; null makes setupDatabaseTables treat all
   * three control tables as missing.
   */
  public void setDatabaseTables(List x_databaseTables) {
  	databaseTables = x_databaseTables;
  }
  
  public List getTargetTables() {
    return targetTables;
  }  // getTargetTables
  
  /**
   * Creates the list on first use, so getTargetTables returns null until a table is added.
   */
  public void addTargetTable(TargetTable x_targetTable) {
    if (targetTables == null) {
      targetTables = new ArrayList();
    }
    targetTables.add(x_targetTable);
  }

  public List getShiftPeriods() {
    return shiftPeriods;
  }  // getShiftPeriods

  /**
   * Creates the list on first use; the order of addition is the order in which
   * getShiftFromCandleTimestamp checks periods, which decides the result when two periods list the
   * same hour.
   */
  public void addShiftPeriod(ShiftPeriod x_shiftPeriod) {

    if (shiftPeriods == null) {
      shiftPeriods = new ArrayList();
    }
    shiftPeriods.add(x_shiftPeriod);
  }

  public List getVacationDays() {
    return vacationDays;
  }  // getVacationDays

  /**
   * Accepts any Calendar, but the vacation lookup and print both cast each entry to
   * GregorianCalendar, so other Calendar kinds end in an error there.
   */
  public void addVacationDay(Calendar x_vacationDay) {

    if (vacationDays == null) {
      vacationDays = new ArrayList();
    }
    vacationDays.add(x_vacationDay);
  }

  public boolean isWeekendVacations() {
    return weekendVacations;
  } // isWeekendVacations

  /**
   * When true, a weekend day counts as vacation even if it is not in vacationDays.
   */
  public void setWeekendVacations(boolean x_weekendVacations) {
    weekendVacations = x_weekendVacations;
  } // setWeekendVacations

  public boolean isShiftsEnabled() {
    return shiftsEnabled;
  }

  /**
   * When true, at least one addShiftPeriod call is needed before shift lookups, since
   * getShiftFromCandleTimestamp reads shiftPeriods without a null check and would end in
   * KSYException.
   */
  public void setShiftsEnabled(boolean x_shiftsEnabled) {
    shiftsEnabled = x_shiftsEnabled;
  }

  public boolean isVacationsEnabled() {
    return vacationsEnabled;
  }

  /**
   * When false, getVacationFromCandleTimestamp returns UNKNOWN_VACATION_PERIOD without looking at
   * the timestamp.
   */
  public void setVacationsEnabled(boolean x_vacationsEnabled) {
    vacationsEnabled = x_vacationsEnabled;
  }

  public int getMaxRowsPerTransaction() {
    return maxRowsPerTransaction;
  }

  public void setMaxRowsPerTransaction(int x_maxRowsPerTransaction) {
    maxRowsPerTransaction = x_maxRowsPerTransaction;
  }

  public Schedule getSchedule() {
    return schedule;
  } // getSchedule

  public void setSchedule(Schedule x_schedule) {
    schedule = x_schedule;
  } // setSchedule


  public String getCNPServerHost() {
    return CNPServerHost;
  }
  public void setCNPServerHost(String x_CNPServerHost) {
    CNPServerHost = x_CNPServerHost;
  }

  public String getCNPServerPort() {
    return CNPServerPort;
  }
  public void setCNPServerPort(String x_CNPServerPort) {
    CNPServerPort = x_CNPServerPort;
  }

  public boolean isUseWarehouseTimeZone() {
    return useWarehouseTimeZone;
  } // isUseWarehouseTimeZone


  public void setUseWarehouseTimeZone(boolean x_useWarehouseTimeZone) {

    useWarehouseTimeZone = x_useWarehouseTimeZone;
  } // setUseWarehouseTimeZone

  public boolean isArchiveEnabled() {
    return archiveEnabled;
  }  // isArchiveEnabled


  public void setArchiveEnabled(boolean x_archiveEnabled) {
    archiveEnabled = x_archiveEnabled;
  }  // setArchiveEnabled

  public int getDayAgeUnits() {
    return dayAgeUnits;
  }  // getDayAgeUnits

  public void setDayAgeUnits(int  x_dayAgeUnits) {
    dayAgeUnits = x_dayAgeUnits;
  }

  public int getHourAgeUnits() {
    return hourAgeUnits;
  }  // getHourAgeUnits

  public void setHourAgeUnits(int  x_hourAgeUnits) {
    hourAgeUnits = x_hourAgeUnits;
  } // setHourAgeUnits


  public String getDefaultCollectionLocation() {
    return defaultCollectionLocation;
  } // getDefaultCollectionLocation
  public void setDefaultCollectionLocation(String x_default) {
    defaultCollectionLocation = x_default;
  }  // setDefaultCollectionLocation

  public int getDefaultCollectionInterval() {
    return defaultCollectionInterval;
  } // getDefaultCollectionInterval
  public void setDefaultCollectionInterval(int x_default) {
    defaultCollectionInterval = x_default;
  } // setDefaultCollectionInterval

  public List  getDefaultTableAggregations() {
    return defaultTableAggregations;
  } // getDefaultTableAggregations
  public void setDefaultTableAggregations(List x_default) {
    defaultTableAggregations = x_default;
  } // setDefaultTableAggregations


  /**
   * Creates the list on first use, so getDefaultTableAggregations returns null until something is
   * added or a list is set.
   */
  public void addDefaultTableAggregation(TableAggregation x_tableAggregation) {
    if (defaultTableAggregations == null) {
      defaultTableAggregations = new ArrayList();
    }
    defaultTableAggregations.add(x_tableAggregation);
  }

  public List  getDefaultTablePrunings() {
    return defaultTablePrunings;
  } // getDefaultTablePrunings

  public void setDefaultTablePrunings(List x_default) {
    defaultTablePrunings = x_default;
  } // setDefaultTablePrunings


  /**
   * Creates the list on first use, so getDefaultTablePrunings returns null until something is
   * added or a list is set.
   */
  public void addDefaultTablePruning (TablePruning x_pruning) {
    if (defaultTablePrunings == null) {
      defaultTablePrunings = new ArrayList();
    }
    defaultTablePrunings.add(x_pruning);
  }

  public int getDefaultWarehouseInterval() {
    return defaultWarehouseInterval;
  } // getDefaultWarehouseInterval
  public void setDefaultWarehouseInterval(int x_default) {
    defaultWarehouseInterval = x_default;
  } // setDefaultWarehouseInterval

  public boolean isUseDefaults() {
    return useDefaults;
  }   // isUseDefaults

  public void setUseDefaults(boolean x_useDefaults) {
    useDefaults = x_useDefaults;
  } // setUseDefaults

  public boolean isResetDefaults() {
    return resetDefaults;
  }   // isResetDefaults

  public void setResetDefaults(boolean x_resetDefaults) {
    resetDefaults = x_resetDefaults;
  } // setResetDefaults

  public boolean isHistConfigChanged() {
    return histConfigChanged;
  }
  public void setHistConfigChanged(boolean x_histConfigChanged) {
    histConfigChanged = x_histConfigChanged;
  }


  /**
   * Stores the product code and work directory on the DataProduct side, then builds the
   * environment file path from them and passes it to AggProductReader, which fills this object's
   * settings. A null product code ends in KSYException through the general catch.
   */
  public void  setup(String x_productCode, String x_workDir)
    throws KSYException {

    if (flow) DetailTrace.entry();

    try {
      prt("SETU0010 AggProduct.setup started");
      setProductCode(x_productCode);
      setWorkDir(x_workDir);
      String productCodeUpper = x_productCode.toUpperCase();
      String productCodeLower = x_productCode.toLowerCase();
      prt("PARA0010 productCode = (" + productCodeUpper + ")");
      String separator = File.separator;
      // get the config file name and read all values
      String envFileName = KSYFilePathTool.getEnvFileDir(x_workDir, x_productCode)
                           + KSYFilePathTool.getEnvFileName(x_productCode);
      // The path is the directory from KSYFilePathTool joined directly to the file name it
      // returns, with no separator added here.
      prt("PARA0020 product cfgfilename :(" + envFileName + ")");

      // The reader is given this object, so the values it reads are stored here rather than
      // returned.
      AggProductReader aggProductReader = new AggProductReader(this);
      aggProductReader.getConfigData(envFileName);

      prt("SETU0060 AggProduct.setup ended");
    } catch (KSYException ksy) {
       // The caught exception is logged and replaced by a new KSYException, and the exit trace
       // below is skipped on any failure.
       DetailTrace.error("Failed to complete setup");
       throw new KSYException();
    } catch (Exception ex) {
      DetailTrace.firstError(ex);
      throw new KSYException();
    }
    if (flow) DetailTrace.exit();
  } // setup

  /**
   * Needs setup to have run, since it reads the product code and work directory stored there. The
   * order of steps matters: the connection settings are read from fields after the attribute file
   * is read, the connection must exist before tables are listed and created, and the control
   * tables exist before functions and history configuration are set up.
   */
  public void setupParameters()
    throws KSYException {

    if (flow) DetailTrace.entry();
    try {

      // setup product dependent parms
      setProductName("Warehouse Summarization and Pruning Agent");
      // Product name and version are fixed here, replacing any values the config reading may have
      // left on DataProduct.
      setMajorVersion(6);
      setMinorVersion(1);
    // The detail dump is taken before the attribute file is read, so it shows the settings from
    // the environment file only.
    if (detail) {
       DetailTrace.detail("PARA0040 aggProduct: " + nl +
                   print());
    }
    // get the attributes file name
    String productCode = getProductCode();
      String productCodeUpper = productCode.toUpperCase();
      String productCodeLower = productCode.toLowerCase();
      prt("PARA0010 productCode = (" + productCodeUpper + ")");
      String separator = File.separator;
      String workDir = getWorkDir();
      // A second reader bound to this object; the reader made in setup is not kept.
      AggProductReader aggProductReader = new AggProductReader(this);

      // get the attributes file name and read all values
      String atrFileName = KSYFilePathTool.getAtrFileDir(workDir, productCode)
                           + separator + productCodeLower + ".atr";
      // The attribute file is the product code in lower case with the .atr extension, under the
      // directory from KSYFilePathTool.
      prt("PARA0040 product atrfilename :(" + atrFileName + ")");

      aggProductReader.getAttributeData(atrFileName);


      // Read from this object's fields after the attribute data is read, so values from either
      // file end up in the connection.
      String url      = getWarehouseURL();
      String driver   = getWarehouseDriver();
      String schema   = getWarehouseSchema();
      String user     = getWarehouseUser();
      String password = getWarehousePassword();
       //connect to the warehouse database
      whDriverManager = new WHDriverManager("mgr1");
      AggTool.prtMsg("Connecting to the warehouse database at (" + url  +
                     ") using (" + driver + ")");
      // The main connection, named con1, is the one setupDatabaseTables and the history setup use
      // through warehouseConnection.
      warehouseConnection =
        whDriverManager.getConnection("con1", driver, url, user, password);

      Worker worker;
      WHConnection workConnection;
      String conID;
      String workName;
      String catalog = "";
      String schemaPattern = null;
      // Opens one extra connection per worker with the same credentials. With maxWorkers 3,
      // workers get IDs 1 to 3, names work1 to work3 and connections conwork1 to conwork3, so four
      // connections are open in total counting con1.
      for (int workerNo = 0; workerNo < maxWorkers; workerNo++) {
        int workerID = workerNo + 1;
        conID = "conwork" + workerID;
        workConnection =
          whDriverManager.getConnection(conID, driver, url, user, password);
        worker = new Worker(workerID);
        workName = "work" + workerID;
        worker.setName(workName);
        worker.setWarehouseConnection(workConnection);
        addWorker(worker);
      }  // add workers to the list

    // get the warehouse tables
    aggProductReader.getWarehouseTables();

    // The table list printed here is the one setupDatabaseTables then checks to decide which
    // control tables to create, so the warehouse tables are read first.
    AggTool.prtMsg("Tables found in warehouse database for schema (" +
                 warehouseSchema + ") : " + printCompactTables());
   // setup the database tables needed for source and target table info
    setupDatabaseTables();

    // Runs after the control tables are in place and before the history configuration is read.
    FunctionManager functionManager = new FunctionManager(this);
    functionManager.create();

    // The new HistConfig is stored on this object before setupHistConfig runs, so that setup can
    // reach it through getHistConfig.
    HistConfig histConfig = new HistConfig(this);
    setHistConfig(histConfig);
    histConfig.setupHistConfig();
    // If the first setup set histConfigChanged, the configuration is built and read again from
    // scratch, and the second object replaces the first.
    if (isHistConfigChanged()) {
      histConfig = new HistConfig(this);
      setHistConfig(histConfig);
      histConfig.setupHistConfig();
    }

    AggTool.prtMsg("History Configuration from TEPS : " + histConfig.printCompact());
    
    setAffinity("0000000000100000000000000000000000000000000");

      AggTool.prtMsg("Got parameters");
    } catch (KSYException ksy) {
       DetailTrace.error("Failed to get parameters");
       throw new KSYException();
    } catch (Exception ex) {
      DetailTrace.firstError(ex);
      throw new KSYException();
    } if (flow) DetailTrace.exit();
  } // setupParameters

  /**
   * getShiftFromCandleTimestamp
   * <p>
   * This routine gets the shift value from the hour of the
   * timestamp.
   * <p>
   * @param x_timestamp as candletimestamp
   * @return int - the shift, or UNKNOWN_SHIFT_PERIOD
   *
   * @exception KSYException
   *                   thrown for all errors
   */

  public int getShiftFromCandleTimestamp(String x_timestamp)
    throws KSYException {

    if (flow) DetailTrace.entry();
    int hour = -1;
    // Starting at UNKNOWN_SHIFT_PERIOD means an hour that no enabled period
    // lists also returns UNKNOWN_SHIFT_PERIOD.
    int shift = UNKNOWN_SHIFT_PERIOD;

    try {
      if (isShiftsEnabled()) {
        // The hour is taken from the candle timestamp by AggTool; a timestamp it cannot parse ends
        // in KSYException through the catch below.
        hour = AggTool.getHourFromCandleTimestamp(x_timestamp);
        // The break leaves only the inner loop, so later periods are still checked and the last
        // period that lists the hour wins. If period 1 and period 2 both list hour 8, a timestamp
        // at hour 8 returns 2.
        for (int i=0; i < shiftPeriods.size(); i++) {
          ShiftPeriod shiftPeriod = (ShiftPeriod) shiftPeriods.get(i);
          List hours = shiftPeriod.getHours();
          for (int j=0; j < hours.size(); j++) {
            int wantHour = ( (Integer) hours.get(j)).intValue();
            if (wantHour == hour) {
              // The shift name must be a decimal integer; any other name throws
              // NumberFormatException, which ends in KSYException.
              shift = Integer.parseInt(shiftPeriod.getShiftName());
              break;
            }
          }
        }
      }
      else {
        shift = UNKNOWN_SHIFT_PERIOD;
      }
    }
    catch (Exception ex) {
      DetailTrace.firstError(ex);
      throw new KSYException();
    }
    if (flow) DetailTrace.exit();
    return shift;
  } // getShiftFromCandleTimestamp


  /**
    * getVacationFromCandleTimestamp
    * <p>
    * This routine gets the vacation value from the
    * timestamp with year, month and day.
    * <p>
    * @param x_timestamp as candletimestamp
    * @return int - IS_VACATION_PERIOD, IS_NOT_VACATION_PERIOD or UNKNOWN_VACATION_PERIOD
    *
    * @exception KSYException
    *                   thrown for all errors
    */

  public int getVacationFromCandleTimestamp(String x_timestamp)
    throws KSYException {

    // Returns IS_VACATION_PERIOD when the date is a listed vacation day or, with weekendVacations
    // on, a weekend day; otherwise IS_NOT_VACATION_PERIOD. For example, with weekendVacations off
    // and a date not in the list, the result is 0.
    if (flow) DetailTrace.entry();
    int vacationPeriod = UNKNOWN_VACATION_PERIOD;

    try {
      if (isVacationsEnabled()) {
        // Both flags start at 0, so with weekendVacations off only the vacation list can make the
        // period a vacation.
        int isWeekEnd = 0;
        int isVacationDay = 0;
        if (isWeekendVacations()) {
          boolean weekendFlag = AggTool.isWeekendFromCandleTimestamp(x_timestamp, startOfWeekDay);
          if (weekendFlag) {
            isWeekEnd = 1;
          }
          else {
            isWeekEnd = 0;
          }
        }
        // Year, month and day are read from the timestamp once and compared with each listed day
        // below.
        int yearFromTimestamp = AggTool.getYearFromCandleTimestamp(x_timestamp);
        int monthFromTimestamp = AggTool.getMonthFromCandleTimestamp(x_timestamp);
        int dayFromTimestamp = AggTool.getDayFromCandleTimestamp(x_timestamp);
        // Each entry must be a GregorianCalendar or the cast fails, which ends in KSYException.
        // vacationDays is null when no days are listed. Only year, month and day are compared, so
        // the time of day stored in an entry has no effect.
        for (int i = 0; vacationDays != null && i < vacationDays.size(); i++) {
          GregorianCalendar vacationDay = (GregorianCalendar) vacationDays.get(i);
          int year = vacationDay.get(Calendar.YEAR);
          // Calendar.MONTH counts from 0, so January gives 0 and the added 1 makes it 1 to match
          // the month read from the timestamp.
          int month = vacationDay.get(Calendar.MONTH) + 1;
          int day = vacationDay.get(Calendar.DAY_OF_MONTH);
          if ((year == yearFromTimestamp) &&
              (month == monthFromTimestamp) &&
              (day == dayFromTimestamp)) {
            isVacationDay = 1;
            break;
          }
        }
        // Either condition alone is enough; a listed day on a weekend gives the same result as
        // either one.
        if (isVacationDay != 0 || isWeekEnd != 0) {
          vacationPeriod = IS_VACATION_PERIOD;
        }
        else {
          vacationPeriod = IS_NOT_VACATION_PERIOD;
        }
      }
      else {
        vacationPeriod = UNKNOWN_VACATION_PERIOD;
      }
    }
    catch (Exception ex) {
      DetailTrace.firstError(ex);
      throw new KSYException();
    }
    if (flow) DetailTrace.exit();
    return vacationPeriod;
  } // getVacationFromCandleTimestamp


  /**
   *  setupDatabaseTables
   *  <p>
   *  There are 3 control tables - WAREHOUSEMARKER, WAREHOUSEAGGREGLOG, and
   *  WAREHOUSEID.
   *  <p>
   *  Each control table that is not among the known database tables is
   *  created in the warehouse schema, together with its index.  Note that
   *  one consequence of this is that the warehouse tables must be in the
   *  same schema as the 3 control tables that are created.
   *  <p>
   *  The SQL statements used on the control tables are then prepared.
   *  <p>
   * @exception KSYException
   *                   thrown for all errors
   */
  public void setupDatabaseTables() throws KSYException {

    // Builds DataTable descriptions for the three control tables, creates each one not found among
    // databaseTables, then prepares the SQL statements later used on them. It needs
    // warehouseConnection and warehouseSchema to be set, and is run by setupParameters after the
    // warehouse tables are listed.
    if (flow) DetailTrace.entry();
    try {
      // these tables are all created in the same schema as the warehouse tables
      String schemaName = warehouseSchema.toUpperCase();
      // Each DataTable carries the upper-cased warehouse schema, so the CREATE and later
      // statements are built against that schema.
      markerTable = new DataTable(MARKERTABLECODE, MARKERTABLE);
      markerTable.setSchemaName(schemaName);
      logTable = new DataTable(LOGTABLECODE, LOGTABLE);
      logTable.setSchemaName(schemaName);
      idTable = new DataTable(IDTABLECODE, IDTABLE);
      idTable.setSchemaName(schemaName);

      boolean markerTableExists = false;
      boolean logTableExists = false;
      boolean idTableExists = false;
      String markerTableName = MARKERTABLE;
      String logTableName = LOGTABLE;
      String idTableName = IDTABLE;
      String markerTableUpper = markerTableName.toUpperCase();
      String logTableUpper = logTableName.toUpperCase();
      String idTableUpper = idTableName.toUpperCase();
      String idIndexName = "WHOUSEIDX";
      // Only the table name decides a match; it is compared as DatabaseTable reports it against
      // the upper-case control table names. Any control table without a match is created below.
      if (databaseTables != null) {
        for (int i = 0; i < databaseTables.size(); i++) {
          DatabaseTable databaseTable = (DatabaseTable) databaseTables.get(i);
          String databaseTableName = databaseTable.getTableName();
          String databaseSchemaName = databaseTable.getSchemaName().toUpperCase();
          if (databaseTableName.equals(markerTableUpper)) {
            if (detail) DetailTrace.detail("STAB0030 MATCH for marker table");
            markerTableExists = true;
          }
          else if (databaseTableName.equals(logTableUpper)) {
            if (detail) DetailTrace.detail("STAB0040 MATCH for log tablee");
            logTableExists = true;
          }
          else if (databaseTableName.equals(idTableUpper)) {
            if (detail) DetailTrace.detail("STAB0060 MATCH for id table");
            idTableExists = true;
          }
        }
      }
      if (detail) DetailTrace.detail("STAB0100 end of lookup, " +
                                 " markerTableExists: " + markerTableExists +
                                 " logTableExists: " + logTableExists +
                                 " idTableExists: " + idTableExists);
      // The database type is passed into each index part, so the index SQL can differ between
      // database products.
      String databaseProduct = warehouseConnection.getDatabaseType();
      // The marker table and its index are created together only when the table was missing, so an
      // existing marker table never gets its index created here.
      if (!markerTableExists) {
        String markerCre1 = "marker.Cre1";
        SQLCreate createMarker = new SQLCreate(markerCre1, markerTable);
        createMarker.addCreatePart("ORIGINNODE", "CHAR(" + ORIGINNODENAME_LENGTH + ")");
        createMarker.addCreatePart("OBJECT", "CHAR(" + OBJECTNAME_LENGTH + ")");
        createMarker.addCreatePart("MARKERTMZDIFF", "INTEGER");
        createMarker.addCreatePart("MARKERWRITETIME",
                                   "CHAR(" + CANDLETIMESTAMP_LENGTH + ")");

        createMarker.setupSQL();
        WHPreparedStatement markerCreateStatement =
          warehouseConnection.prepareStatement(createMarker);
        if (detail) DetailTrace.detail("DBTA0240 create marker table");
        // The finally block closes the create statement even when the CREATE fails, before the
        // error reaches the outer catch.
        try {
          markerCreateStatement.executeUpdate();
        } finally {
          markerCreateStatement.close();
        }
        markerCreateStatement = null;

        // The marker index covers OBJECT then ORIGINNODE, the columns the marker select and update
        // below filter on.
        String markerIndexName = "WHMARKERX";
        String markerCre1X = markerIndexName + ".Cre1";
        SQLCreate createMarkerX = new SQLCreate(markerCre1X, markerTable,
                                                "INDEX", markerIndexName);
        createMarkerX.addCreatePart(databaseProduct, "OBJECT", null);
        createMarkerX.addCreatePart(databaseProduct, "ORIGINNODE", null);

        createMarkerX.setupSQL();
        WHPreparedStatement markerCreateXStatement =
          warehouseConnection.prepareStatement(createMarkerX);
        if (detail) DetailTrace.detail("DBTA0245 create marker index");
        markerCreateXStatement.executeUpdate();
        markerCreateXStatement.close();
        markerCreateXStatement = null;
      }
      // As with the marker table, the log index is only created alongside a newly created log
      // table.
      if (!logTableExists) {
        String logCre1 = "log.Cre1";
        SQLCreate createLog = new SQLCreate(logCre1, logTable);
        createLog.addCreatePart("ORIGINNODE", "CHAR(" + ORIGINNODENAME_LENGTH + ")");
        createLog.addCreatePart("OBJECT", "CHAR(" + OBJECTNAME_LENGTH + ")");
        createLog.addCreatePart("LOGTMZDIFF", "INTEGER");
        createLog.addCreatePart("MINWRITETIME", "CHAR(" + CANDLETIMESTAMP_LENGTH + ")");
        createLog.addCreatePart("MAXWRITETIME", "CHAR(" + CANDLETIMESTAMP_LENGTH + ")");
        createLog.addCreatePart("STARTTIME", "CHAR(" + CANDLETIMESTAMP_LENGTH + ")");
        createLog.addCreatePart("ENDTIME", "CHAR(" + CANDLETIMESTAMP_LENGTH + ")");
        createLog.addCreatePart("ROWSREAD", "INTEGER");

        createLog.setupSQL();
        WHPreparedStatement logCreateStatement =
          warehouseConnection.prepareStatement(createLog);
        if (detail) DetailTrace.detail("DBTA0240 create log table");
        logCreateStatement.executeUpdate();
        logCreateStatement.close();
        logCreateStatement = null;

        // The log index covers ORIGINNODE, OBJECT, STARTTIME and LOGTMZDIFF, the same columns the
        // log update and the second log select filter on.
        String logIndexName = "WHAGGLOGX";
        String logCre1X = logIndexName + ".Cre1";
        SQLCreate createLogX = new SQLCreate(logCre1X, logTable,
                                             "INDEX", logIndexName);
        createLogX.addCreatePart(databaseProduct, "ORIGINNODE", null);
        createLogX.addCreatePart(databaseProduct, "OBJECT", null);
        createLogX.addCreatePart(databaseProduct, "STARTTIME", null);
        createLogX.addCreatePart(databaseProduct, "LOGTMZDIFF", null);

        createLogX.setupSQL();
        WHPreparedStatement logCreateXStatement =
          warehouseConnection.prepareStatement(createLogX);
        if (detail) DetailTrace.detail("DBTA0245 create log index");
        logCreateXStatement.executeUpdate();
        logCreateXStatement.close();
        logCreateXStatement = null;
      }
      // Unlike the other two tables, the id table has no index created in this block.
      if (!idTableExists) {
        String idCre1 = "id.Cre1";
        SQLCreate createId = new SQLCreate(idCre1, idTable);
        createId.addCreatePart("RECTYPE", "CHAR(" + ID_RECTYPE_LENGTH + ")");
        createId.addCreatePart("TABLENAME", "CHAR(" + ID_TABLENAME_LENGTH + ")");
        createId.addCreatePart("OBJECTNAME", "CHAR(" + ID_OBJECTNAME_LENGTH + ")");
        createId.addCreatePart("COLUMNNAME", "CHAR(" + ID_COLUMNNAME_LENGTH + ")");
        createId.addCreatePart("ATTRNAME", "CHAR(" + ID_ATTRNAME_LENGTH + ")");

        createId.setupSQL();
        WHPreparedStatement idCreateStatement =
          warehouseConnection.prepareStatement(createId);
        if (detail) DetailTrace.detail("DBTA0240 create id table");
        idCreateStatement.executeUpdate();
        idCreateStatement.close();
        idCreateStatement = null;
      }

      // The id index is attempted on every call, whether or not the table was just created,
      // relying on the ignore codes set below when it already exists. It covers RECTYPE,
      // OBJECTNAME and ATTRNAME, the filter columns of the id selects and deletes.
      String idCre1X = idIndexName + ".Cre1";
      SQLCreate createIdX = new SQLCreate(idCre1X, idTable,
                                          "INDEX", idIndexName);
      createIdX.addCreatePart(databaseProduct, "RECTYPE", null);
      createIdX.addCreatePart(databaseProduct, "OBJECTNAME", null);
      createIdX.addCreatePart(databaseProduct, "ATTRNAME", null);

      createIdX.setupSQL();
      WHPreparedStatement idCreateXStatement =
        warehouseConnection.prepareStatement(createIdX);
      // ignore the error returned when the index already exists
      idCreateXStatement.setIgnoreCodes(warehouseConnection.getIndexExistsIgnoreCodes());
      if (detail) DetailTrace.detail("DBTA0245 create id index");
      idCreateXStatement.executeUpdate();
      idCreateXStatement.close();
      idCreateXStatement = null;

      // create marker table select statement
      String markerSel1 = "marker.Sel1";
      // For one OBJECT value, returns one row per ORIGINNODE and MARKERTMZDIFF pair with the
      // earliest MARKERWRITETIME and how many write times that pair has.
      SQLSelect selectMarker = new SQLSelect(markerSel1, markerTable);
      selectMarker.addSelectPart("ORIGINNODE");
      selectMarker.addSelectPart("MARKERTMZDIFF");
      selectMarker.addSelectPart("MIN(MARKERWRITETIME)", "MINMARKERWRITETIME");
      selectMarker.addSelectPart("COUNT(MARKERWRITETIME)", "COUNTMARKERWRITETIME");
      selectMarker.addWherePart("OBJECT");
      selectMarker.addGroupPart("ORIGINNODE");
      selectMarker.addGroupPart("MARKERTMZDIFF");
      selectMarker.setupSQL();
      setMarkerSelect(selectMarker);

      // create marker table insert statement
      String markerIns1 = "marker.Ins1";
      // The insert sets all four marker columns.
      SQLInsert insertMarker = new SQLInsert(markerIns1, markerTable);
      insertMarker.addInsertPart("MARKERWRITETIME");
      insertMarker.addInsertPart("MARKERTMZDIFF");
      insertMarker.addInsertPart("ORIGINNODE");
      insertMarker.addInsertPart("OBJECT");
      insertMarker.setupSQL();
      setMarkerInsert(insertMarker);

      // create marker table update statement
      String markerUpd1 = "marker.Upd1";
      // Changes only MARKERWRITETIME, for the row matching node, object and time zone difference
      // together.
      SQLUpdate updateMarker = new SQLUpdate(markerUpd1, markerTable);
      updateMarker.addUpdatePart("MARKERWRITETIME");
      updateMarker.addWherePart("ORIGINNODE");
      updateMarker.addWherePart("OBJECT");
      updateMarker.addWherePart("MARKERTMZDIFF");
      updateMarker.setupSQL();
      if (detail) DetailTrace.detail("markerUpd1 : " +updateMarker.getSQL() );
      setMarkerUpdate(updateMarker);

      // create aggregation log table insert statement
      String logIns1 = "log.Ins1";
      // ROWSREAD is left out of the insert, so only the log update below sets it.
      SQLInsert insertLog = new SQLInsert(logIns1, logTable);
      insertLog.addInsertPart("ORIGINNODE");
      insertLog.addInsertPart("OBJECT");
      insertLog.addInsertPart("LOGTMZDIFF");
      insertLog.addInsertPart("MINWRITETIME");
      insertLog.addInsertPart("MAXWRITETIME");
      insertLog.addInsertPart("STARTTIME");
      insertLog.addInsertPart("ENDTIME");
      insertLog.setupSQL();
      setLogInsert(insertLog);

      // create aggregation log table update statement
      String logUpd1 = "log.Upd1";
      // Sets ENDTIME and ROWSREAD on the log row keyed by node, object, start time and time zone
      // difference, the same key the second log select uses.
      SQLUpdate updateLog = new SQLUpdate(logUpd1, logTable);
      updateLog.addUpdatePart("ENDTIME");
      updateLog.addUpdatePart("ROWSREAD");
      updateLog.addWherePart("ORIGINNODE");
      updateLog.addWherePart("OBJECT");
      updateLog.addWherePart("STARTTIME");
      updateLog.addWherePart("LOGTMZDIFF");
    
      updateLog.setupSQL();
      setLogUpdate(updateLog);

      // create select to get last starttime from the log entries
      String logSel1 = "log.Sel1";
      // Both values are separate aggregates over all rows of the node and object pair, so the
      // largest LOGTMZDIFF need not come from the row with the latest STARTTIME.
      SQLSelect selectLog1 = new SQLSelect(logSel1, logTable);
      selectLog1.addSelectPart("MAX(STARTTIME)", "MAXSTARTTIME");
      selectLog1.addSelectPart("MAX(LOGTMZDIFF)", "MAXLOGTMZDIFF");
      selectLog1.addWherePart("ORIGINNODE");
      selectLog1.addWherePart("OBJECT");
      selectLog1.addGroupPart("ORIGINNODE");
      selectLog1.addGroupPart("OBJECT");
     
      selectLog1.setupSQL();
      setLogSelect1(selectLog1);

      String logSel2 = "log.Sel2";
      // Reads ENDTIME for one exact log row, identified by node, object, time zone difference and
      // start time.
      SQLSelect selectLog2 = new SQLSelect(logSel2, logTable);
      selectLog2.addSelectPart("ENDTIME");
      selectLog2.addWherePart("ORIGINNODE");
      selectLog2.addWherePart("OBJECT");
      selectLog2.addWherePart("LOGTMZDIFF");
      selectLog2.addWherePart("STARTTIME");
      selectLog2.setupSQL();
      setLogSelect2(selectLog2);

      String idSel1 = "id.Sel1";
      // Looks up TABLENAME by record type and object name.
      SQLSelect selectId1 = new SQLSelect(idSel1, idTable);
      selectId1.addSelectPart("TABLENAME");
      selectId1.addWherePart("RECTYPE");
      selectId1.addWherePart("OBJECTNAME");
      selectId1.setupSQL();
      setIdSelect1(selectId1);

      String idSel2 = "id.Sel2";
      // Looks up COLUMNNAME by record type, object name and attribute name.
      SQLSelect selectId2 = new SQLSelect(idSel2, idTable);
      selectId2.addSelectPart("COLUMNNAME");
      selectId2.addWherePart("RECTYPE");
      selectId2.addWherePart("OBJECTNAME");
      selectId2.addWherePart("ATTRNAME");
      selectId2.setupSQL();
      setIdSelect2(selectId2);

      String idDel1 = "id.Del1";
      // Removes every id row for a record type and object name, whatever its attribute name.
      SQLDelete deleteId1 = new SQLDelete(idDel1, idTable);
      deleteId1.addWherePart("RECTYPE");
      deleteId1.addWherePart("OBJECTNAME");
      deleteId1.setupSQL();
      setIdDelete1(deleteId1);

      String idDel2 = "id.Del2";
      // Removes only the id rows that also match the attribute name.
      SQLDelete deleteId2 = new SQLDelete(idDel2, idTable);
      deleteId2.addWherePart("RECTYPE");
      deleteId2.addWherePart("OBJECTNAME");
      deleteId2.addWherePart("ATTRNAME");
      deleteId2.setupSQL();
      setIdDelete2(deleteId2);

      String idIns1 = "id.Ins1";
      // The insert fills all five id columns.
      SQLInsert insertId1 = new SQLInsert(idIns1, idTable);
      insertId1.addInsertPart("RECTYPE");
      insertId1.addInsertPart("TABLENAME");
      insertId1.addInsertPart("OBJECTNAME");
      insertId1.addInsertPart("COLUMNNAME");
      insertId1.addInsertPart("ATTRNAME");
      insertId1.setupSQL();
      setIdInsert1(insertId1);
    }
    catch (KSYException ksy) {
      // Failures of any CREATE or statement setup end here or in the general catch below, leaving
      // the statements that were already stored in place.
      DetailTrace.error("Failed to setup database tables");
      throw new KSYException();
    }
    catch (Exception ex) {
      DetailTrace.firstError(ex);
      throw new KSYException();
    }
    if (flow) DetailTrace.exit();
  } // setupDatabaseTables

  /**
   * Joins the compact form of each database table with no separator added between them. A null
   * list gives the no-tables text, while an empty list gives an empty string.
   */
  public String printCompactTables() {

    StringBuffer stringBuffer = new StringBuffer();
    if (databaseTables != null) {
      for (int i=0; i < databaseTables.size(); i++) {
        DatabaseTable databaseTable = (DatabaseTable)databaseTables.get(i);
        stringBuffer.append(databaseTable.printCompact());
      }
    }
    else {
      stringBuffer.append(nl + "No database tables");
    }
    return stringBuffer.toString();
  }

  /**
   * Builds a multi-line dump of the settings and lists for tracing; each list that was never
   * created prints as NULL.
   */
  public String print() {

    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(nl + "  productCode. . . . . . . . : " + getProductCode());
    stringBuffer.append(nl + "  productName. . . . . . . . : " + getProductName());
    stringBuffer.append(nl + "  majorVersion . . . . . . . : " + getMajorVersion());
    stringBuffer.append(nl + "  minorVersion . . . . . . . : " + getMinorVersion());
    stringBuffer.append(nl + "  maintenanceVersion . . . . : " + getMaintenanceVersion());
    stringBuffer.append(nl + "  fixVersion . . . . . . . . : " + getFixVersion());
    stringBuffer.append(nl + "  warehouseDriver. . . . . . : " + warehouseDriver);
    stringBuffer.append(nl + "  warehouseSchema. . . . . . : " + warehouseSchema);
    stringBuffer.append(nl + "  warehouseUser. . . . . . . : " + warehouseUser);
    // The password value itself is never written into the dump.
    stringBuffer.append(nl + "  warehousePassword. . . . . : xxxx" );

    stringBuffer.append(nl + "  useWarehouseTimeZone . . . : " + useWarehouseTimeZone);
    stringBuffer.append(nl + "  startOfWeekDay . . . . . . : " + startOfWeekDay);
    stringBuffer.append(nl + "  shiftsEnabled. . . . . . . : " + shiftsEnabled);
    stringBuffer.append(nl + "  vacationsEnabled . . . . . : " + vacationsEnabled);
    stringBuffer.append(nl + "  weekendVacations . . . . . : " + weekendVacations);
    stringBuffer.append(nl + "  maxRowsPerTransaction. . . : " + maxRowsPerTransaction);
    stringBuffer.append(nl + "  CNP server host. . . . . . : " + CNPServerHost);
    stringBuffer.append(nl + "  CNP server port. . . . . . : " + CNPServerPort);
    stringBuffer.append(nl + "  archiveEnabled . . . . . . : " + archiveEnabled);
    stringBuffer.append(nl + "  hourAgeUnits . . . . . . . : " + hourAgeUnits);
    stringBuffer.append(nl + "  dayAgeUnits. . . . . . . . : " + dayAgeUnits);
    stringBuffer.append(nl + "  useDefaults. . . . . . . . : " + useDefaults);
    stringBuffer.append(nl + "  resetDefaults. . . . . . . : " + resetDefaults);
    stringBuffer.append(nl + "  defaultCollectionInterval. : " + defaultCollectionInterval);
    stringBuffer.append(nl + "  defaultCollectionLocation. : " + defaultCollectionLocation);
    stringBuffer.append(nl + "  defaultWarehouseInterval . : " + defaultWarehouseInterval);
    stringBuffer.append(nl + "  maxWorkers . . . . . . . . : " + maxWorkers);

    // Each table entry is printed with its index in the list, starting at 0.
    if (databaseTables != null) {
      stringBuffer.append(nl + "  databaseTables    : ");
      for (int i=0; i < databaseTables.size(); i++) {
        DatabaseTable databaseTable = (DatabaseTable)databaseTables.get(i);
        stringBuffer.append(nl + nl + "  databaseTable  entry : " + i + nl);
        stringBuffer.append(databaseTable.print());
      }
    }
    else {
      stringBuffer.append(nl + "  databaseTables   : NULL");
    }

    stringBuffer.append(nl + "  ShiftPeriods : ");
    if (shiftPeriods != null) {
      for (int i=0; i < shiftPeriods.size(); i++) {
        stringBuffer.append(nl + "  ShiftPeriods  entry : " + i + nl);
        ShiftPeriod shiftPeriod = (ShiftPeriod) shiftPeriods.get(i);
        stringBuffer.append(shiftPeriod.print());
      }
    }
    else {
      stringBuffer.append("NULL");
    }

    // Each vacation day is cast to GregorianCalendar here as well, so a list holding another
    // Calendar kind also breaks the dump.
    if (vacationDays != null) {
      stringBuffer.append(nl + "  vacationDays    : ");
      for (int i=0; i < vacationDays.size(); i++) {
        GregorianCalendar vacationDay = (GregorianCalendar)vacationDays.get(i);
        stringBuffer.append(nl + "  vacationDays  entry : " + i + nl);
        stringBuffer.append( "  " + AggTool.printCalendar(vacationDay));
      }
    }
    else {
      stringBuffer.append(nl + "  vacationDays   : NULL");
    }
    stringBuffer.append(nl + "");

    // The schedule is printed only through its own print method.
    if (schedule != null) {
      stringBuffer.append(nl + "  schedule    : " + schedule.print());
    }
    else {
      stringBuffer.append(nl + "  schedule    : NULL");
    }

   
    stringBuffer.append(nl + "  DefaultTableAggregations : ");
    if (defaultTableAggregations != null) {
      for (int i=0; i < defaultTableAggregations.size(); i++) {
        stringBuffer.append(nl + "  DefaultTableAggregations  entry : " + i + nl);
        TableAggregation tableAggregation = (TableAggregation) defaultTableAggregations.get(i);
        stringBuffer.append(tableAggregation.print());
      }
    }
    else {
      stringBuffer.append("NULL");
    }

    stringBuffer.append(nl + "  DefaultTablePrunings : ");
    if (defaultTablePrunings != null) {
      for (int i=0; i < defaultTablePrunings.size(); i++) {
        stringBuffer.append(nl + "  DefaultTablePrunings  entry : " + i + nl);
        TablePruning tablePruning = (TablePruning) defaultTablePrunings.get(i);
        stringBuffer.append(tablePruning.print());
      }
    }
    else {
      stringBuffer.append("NULL");
    }

    return stringBuffer.toString();
  }

  /**
   * Sends the message to AggTool.prtIt tagged with the class name AggProduct; setup and
   * setupParameters use it for their progress lines.
   */
  public static void prt(String s) {
    AggTool.prtIt("AggProduct", s);

}
}
