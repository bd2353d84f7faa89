/*
 * Builds an AggProduct from three sources: a keyword=value config file, the warehouse database's
 * column metadata, and a space-separated attribute file. getConfigData sends each recognised line
 * to an AggProduct setter, to a Schedule, or to a reader field. After the whole file is read, it
 * checks the connection and server settings and turns shift hours, vacation days, and default
 * aggregation and pruning into AggProduct objects. getWarehouseTables reads the schema that
 * getConfigData stores in AggProduct, maps each column's database type to a DataType, and groups
 * the columns into DatabaseTable objects. getAttributeData collects values across attribute lines
 * and turns them into TargetTable and TargetColumn objects, and every failure reaches the caller
 * as a bare KSYException after being recorded through DetailTrace.
 */
package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DatabaseColumn;
import com.syrerio.twh.ksy.core.DatabaseTable;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;
import com.syrerio.twh.ksy.db.WHConnection;
import com.syrerio.twh.ksy.db.WHDatabaseMetaData;
import com.syrerio.twh.ksy.db.WHResultSet;
import com.syrerio.twh.ksz.TargetColumn;
import com.syrerio.twh.ksz.TargetTable;
import com.syrerio.twh.ksz.kszutil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Reads in data from agentdef file and SQL tables.
 * 
 */
public class AggProductReader {

	// contains AgentDef data
	private AggProduct aggProduct;

	// temporary strings to contain values from the config file
	private String shiftsEnabled;

	/**
	 * Hour lists from the KSY_SHIFTn_HOURS lines, kept in the order the lines appear in the file;
	 * the number in the keyword is dropped, so shift names later come only from list position.
	 */
	private List shiftHoursList;

	/**
	 * These raw switch texts, like the shift and default lists, are held until the whole file is
	 * read, so a switch may appear before or after the values it governs; only a case-insensitive
	 * y turns a feature on.
	 */
	private String vacationsEnabled;

	private String weekendsAsVacations;

	// comma delimited
	private String vacationDays;

	private String useDefaults;

	// comma delimited
	private String defaultAggregation;

	// comma delimited
	private String defaultPruning;

	/**
	 * Used only to pass the warehouse user and password values through KSZDecrypt.
	 */
	private kszutil util = new kszutil();

	/**
	 * Trace level the constructor passes to DetailTrace when it sets detail and flow.
	 */
	private static final int dtLevel = 2;

	private boolean detail = false;

	private boolean flow = false;

	private static String nl = Enable.NEWLINE;

	/**
	 * @param aggProduct
	 */
	public AggProductReader(AggProduct aggProduct) {
		this.aggProduct = aggProduct;
		// detail and flow are read once here, so a later change to the trace level does not reach
		// an existing reader.
		detail = DetailTrace.isDetail(dtLevel);
		flow = DetailTrace.isFlow(dtLevel);
	}

	/**
	 * @return Returns the shiftHoursList.
	 */
	public List getShiftHoursList() {
		return shiftHoursList;
	}

	/**
	 * @param newEntry
	 *            The shiftHoursList to set.
	 */
	public void addShiftHours(String newEntry) {
		// Created on first use; it stays null when the config has no shift hour lines, which
		// getConfigData rejects if shifts are enabled.
		if (shiftHoursList == null) {
			shiftHoursList = new ArrayList();
		}
		shiftHoursList.add(newEntry);
	}

	/**
	 * Reads in data from the config file.
	 * 
	 * @throws KSYException
	 */
	public void getConfigData(String fileName) throws KSYException {
		if (flow)
			DetailTrace.entry();

		try {
			// Each recognised keyword is this prefix plus a suffix, e.g. KSY_HOUR_TO_RUN.
			String keyPrefix = "KSY";
			KSYException ke = null;
			String warehouseURL = null;
			String warehouseDriver = null;
			String warehouseSchema = null;
			String warehouseUser = null;
			String warehousePassword = null;
			String cnpHost = null;
			String particResultFound = null;

			// setup reader
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			// The inner try/finally closes the file even when a bad value stops the loop with an
			// exception.
			try {

			// put data into schedule object
			Schedule schedule = new Schedule();
			// The Schedule is attached before parsing, so the schedule keys below fill the object
			// AggProduct already holds.
			aggProduct.setSchedule(schedule);

			String line;
			while ((line = in.readLine()) != null) {
				// Lines starting with * are comments.
				if (line.startsWith("*")) {
					continue;
				}

				// get keyword (leading part)
				String keyword = "";
				String revisedValue = "";
				int startPos = -1;
				int endPos = -1;

				// A line with no '=', or with '=' as its first character, leaves keyword empty, so
				// it matches no branch and is ignored; the keyword is not trimmed, so it must end
				// right at the '='.
				startPos = line.indexOf("=");

				if (startPos > 0) {
					keyword = line.substring(0, startPos);
					revisedValue = line.substring(startPos + 1);

					// get keyword (value)
					startPos = revisedValue.indexOf((char) 39);
					// Character 39 is a single quote; the value becomes the text between the first
					// and last quote, e.g. KSY_HOUR_TO_RUN='7' gives keyword KSY_HOUR_TO_RUN and
					// value 7, while a value with no quotes is kept whole.
					if (startPos >= 0) {
						endPos = revisedValue.lastIndexOf((char) 39);
						if (endPos >= startPos) {
							revisedValue = revisedValue.substring(startPos + 1, endPos);
						}
					}
				}

				// Keywords are matched exactly and case-sensitively, and unmatched ones are
				// ignored; a repeated keyword overwrites the earlier value, except shift hours,
				// which accumulate.
				if (keyword.equals(keyPrefix + "_WAREHOUSE_URL")) {
					aggProduct.setWarehouseURL(revisedValue.trim());

				} else if (keyword.equals(keyPrefix + "_WAREHOUSE_DRIVER")) {
					aggProduct.setWarehouseDriver(revisedValue.trim());

				} else if (keyword.equals(keyPrefix + "_WAREHOUSE_SCHEMA")) {
					aggProduct.setWarehouseSchema(revisedValue.trim());

				} else if (keyword.equals(keyPrefix + "_WAREHOUSE_USER")) {
					// The file holds these values in the form KSZDecrypt accepts, and only its
					// result is stored in AggProduct.
					String encryptedValue = revisedValue.trim();
					String finalValue = util.KSZDecrypt(encryptedValue);
					aggProduct.setWarehouseUser(finalValue);

				} else if (keyword.equals(keyPrefix + "_WAREHOUSE_PASSWORD")) {
					String encryptedValue = revisedValue.trim();
					String finalValue = util.KSZDecrypt(encryptedValue);
					aggProduct.setWarehousePassword(finalValue);

				} else if (keyword.equals(keyPrefix + "_TIMEZONE_IND")) {
					// Only WAREHOUSE, in any case, sets the flag; any other value leaves
					// AggProduct's own setting.
					if (revisedValue.trim().equalsIgnoreCase("WAREHOUSE")) {
						aggProduct.setUseWarehouseTimeZone(true);
					}

				} else if (keyword.equals(keyPrefix + "_START_OF_WEEK_DAY")) {
					// This key gets no empty-value default, so an empty or non-numeric value
					// throws NumberFormatException, which the outer catch turns into a
					// KSYException.
					aggProduct.setStartOfWeekDay(Integer.parseInt(revisedValue.trim()));

				} else if (keyword.equals(keyPrefix + "_SHIFTS_ENABLED")) {
					shiftsEnabled = revisedValue.trim();

				} else if (keyword.equals(keyPrefix + "_SHIFT1_HOURS")) {
					addShiftHours(revisedValue.trim());

				} else if (keyword.equals(keyPrefix + "_SHIFT2_HOURS")) {
					addShiftHours(revisedValue.trim());

				} else if (keyword.equals(keyPrefix + "_SHIFT3_HOURS")) {
					addShiftHours(revisedValue.trim());

				} else if (keyword.equals(keyPrefix + "_SHIFT4_HOURS")) {
					addShiftHours(revisedValue.trim());

				} else if (keyword.equals(keyPrefix + "_SHIFT5_HOURS")) {
					addShiftHours(revisedValue.trim());

				} else if (keyword.equals(keyPrefix + "_VACATIONS_ENABLED")) {
					vacationsEnabled = revisedValue.trim();

				} else if (keyword.equals(keyPrefix + "_WEEKENDS_AS_VACATIONS")) {
					weekendsAsVacations = revisedValue.trim();

				} else if (keyword.equals(keyPrefix + "_VACATION_DAYS")) {
					vacationDays = revisedValue.trim();

				} else if (keyword.equals(keyPrefix + "_MAX_ROWS_PER_TRANSACTION")) {
					// An empty numeric value becomes 0 before parsing; non-numeric text still
					// fails the whole load.
					if (revisedValue.trim().equals("")) {
						revisedValue = new String("0");
					}
					aggProduct.setMaxRowsPerTransaction(Integer.parseInt(revisedValue.trim()));

				} else if (keyword.equals(keyPrefix + "_EVERY_N_DAYS")) {
					if (revisedValue.trim().equals("")) {
						revisedValue = new String("0");
					}
					schedule.setEveryNDays(Integer.parseInt(revisedValue.trim()));

				} else if (keyword.equals(keyPrefix + "_HOUR_TO_RUN")) {
					if (revisedValue.trim().equals("")) {
						revisedValue = new String("0");
					}
					schedule.setHourToRun(Integer.parseInt(revisedValue.trim()));

				} else if (keyword.equals(keyPrefix + "_HOUR_AM_PM")) {
					schedule.setHourAMPM(revisedValue.trim());

				} else if (keyword.equals(keyPrefix + "_MINUTE_TO_RUN")) {
					if (revisedValue.trim().equals("")) {
						revisedValue = new String("0");
					}
					schedule.setMinuteToRun(Integer.parseInt(revisedValue.trim()));

				} else if (keyword.equals(keyPrefix + "_ON_DEMAND")) {
					// Flags like this one are only ever set to true here; a value other than Y
					// leaves them untouched.
					if (revisedValue.trim().equalsIgnoreCase("Y")) {
						schedule.setOnDemand(true);
					}

				} else if (keyword.equals(keyPrefix + "_CNP_SERVER_HOST")) {
					aggProduct.setCNPServerHost(revisedValue.trim());

				} else if (keyword.equals(keyPrefix + "_CNP_SERVER_PORT")) {
					aggProduct.setCNPServerPort(revisedValue.trim());

				} else if (keyword.equals(keyPrefix + "_ARCHIVE_ENABLED")) {
					if (revisedValue.trim().equalsIgnoreCase("Y")) {
						aggProduct.setArchiveEnabled(true);
					}

				} else if (keyword.equals(keyPrefix + "_HOUR_AGE_UNITS")) {
					if (revisedValue.trim().equals("")) {
						revisedValue = new String("0");
					}
					aggProduct.setHourAgeUnits(Integer.parseInt(revisedValue.trim()));

				} else if (keyword.equals(keyPrefix + "_DAY_AGE_UNITS")) {
					if (revisedValue.trim().equals("")) {
						revisedValue = new String("0");
					}
					aggProduct.setDayAgeUnits(Integer.parseInt(revisedValue.trim()));

				} else if (keyword.equals(keyPrefix + "_USE_DEFAULTS")) {
					useDefaults = revisedValue.trim();

				} else if (keyword.equals(keyPrefix + "_RESET_DEFAULTS")) {
					if (revisedValue.trim().equalsIgnoreCase("Y")) {
						aggProduct.setResetDefaults(true);
					}

				} else if (keyword.equals(keyPrefix + "_DEFAULT_COLLECTION_INTERVAL")) {
					if (revisedValue.trim().equals("")) {
						revisedValue = new String("0");
					}
					aggProduct.setDefaultCollectionInterval(Integer.parseInt(revisedValue.trim()));

				} else if (keyword.equals(keyPrefix + "_DEFAULT_COLLECTION_LOCATION")) {
					aggProduct.setDefaultCollectionLocation(revisedValue.trim());

				} else if (keyword.equals(keyPrefix + "_DEFAULT_WAREHOUSE_INTERVAL")) {
					// Off is compared case-sensitively, so Off becomes 0 but off would fail to
					// parse.
					if (revisedValue.trim().equals("") || revisedValue.trim().equals("Off")) {
						revisedValue = new String("0");
					}
					aggProduct.setDefaultWarehouseInterval(Integer.parseInt(revisedValue.trim()));

				} else if (keyword.equals(keyPrefix + "_DEFAULT_AGGREGATION")) {
					defaultAggregation = revisedValue.trim();

				} else if (keyword.equals(keyPrefix + "_DEFAULT_PRUNING")) {
					defaultPruning = revisedValue.trim();

				} else if (keyword.equals(keyPrefix + "_MAX_WORKER_THREADS")) {
					if (revisedValue.trim().equals("")) {
						// An empty worker count becomes 1 rather than 0.
						revisedValue = new String("1");
					}
					aggProduct.setMaxWorkers(Integer.parseInt(revisedValue.trim()));
				}
			}
			} finally {
				in.close();
			}

			/***********************************************************************************
			 * Validate values just read in
			 **********************************************************************************/
			// verify url, driver, schema, user and password for connection
			particResultFound = "";
			// Each missing item overwrites particResultFound, so when several are missing the
			// message names only the last in check order: no URL and no Password reports Password.
			warehouseURL = aggProduct.getWarehouseURL();
			if (warehouseURL == null || warehouseURL.equals(""))
				particResultFound = "URL";
			warehouseDriver = aggProduct.getWarehouseDriver();
			if (warehouseDriver == null || warehouseDriver.equals(""))
				particResultFound = "Driver";
			warehouseSchema = aggProduct.getWarehouseSchema();
			if (warehouseSchema == null || warehouseSchema.equals(""))
				particResultFound = "Schema";
			warehouseUser = aggProduct.getWarehouseUser();
			if (warehouseUser == null || warehouseUser.equals(""))
				particResultFound = "User";
			warehousePassword = aggProduct.getWarehousePassword();
			if (warehousePassword == null || warehousePassword.equals(""))
				particResultFound = "Password";
			if (!particResultFound.equals("")) {
				// The exception is thrown and caught at once so DetailTrace.firstError records its
				// message; a bare KSYException then goes out, and the outer catch logs a config
				// failure on top of it.
				try {
					ke = new KSYException("Unable to connect to database. No value found for "
							+ particResultFound + ".");
					throw ke;
				} catch (KSYException ke2) {
					DetailTrace.firstError(ke2);
					throw new KSYException();
				}
			}

			// verify values for TEP server (host and port)
			particResultFound = "";
			cnpHost = aggProduct.getCNPServerHost();
			if (cnpHost == null || cnpHost.equals(""))
				particResultFound = "TEPS Server Host";
			// The port check reuses cnpHost as a scratch variable.
			cnpHost = aggProduct.getCNPServerPort();
			if (cnpHost == null || cnpHost.equals(""))
				particResultFound = "TEPS Server Port";
			if (!particResultFound.equals("")) {
				try {
					ke = new KSYException("Unable to connect to TEP Server. No value found for "
							+ particResultFound + ".");
					throw ke;
				} catch (KSYException ke2) {
					DetailTrace.firstError(ke2);
					throw new KSYException();
				}
			}

			// if Shifts Enabled, set shift periods
			if (shiftsEnabled != null && shiftsEnabled.equalsIgnoreCase("y")) {
				aggProduct.setShiftsEnabled(true);
				if (shiftHoursList == null) {
					try {
						ke = new KSYException("Shifts enabled but no shifts found");
						throw ke;
					} catch (KSYException ke2) {
						DetailTrace.firstError(ke2);
						throw new KSYException();
					}
				}

				// all hours in any of the shifts
				ShiftPeriod spAll = new ShiftPeriod("allperiods");

				// individual shifts
				for (int i = 0; i < shiftHoursList.size(); i++) {
					String hoursList = (String) shiftHoursList.get(i);

					ShiftPeriod sp = new ShiftPeriod("" + (i + 1));

					// hours for this shift
					// separated by commas
					List hrsVector = AggTool.splitString(hoursList, ",");
					for (int k = 0; k < hrsVector.size(); k++) {
						String hrsString = (String) hrsVector.get(k);
						int hrNum = Integer.parseInt(hrsString);
						// One hour outside 0-23 stops the whole config load, not just this shift.
						if (hrNum < 0 || hrNum > 23) {
							try {
								ke = new KSYException("hour not in range 0-23. period: "
										+ sp.getShiftName() + " hour: " + hrNum);
								throw ke;
							} catch (KSYException ke2) {
								DetailTrace.firstError(ke2);
								throw new KSYException();
							}

						} else {
							// add hour to this period
							sp.addHour(hrNum);

							// and add hour to main period, which contains all
							// hours
							spAll.addHour(hrNum);
						}
					}

					// add shift period
					aggProduct.addShiftPeriod(sp);
				}

				// check for total = 24
				if (spAll.getHours().size() != 24) {
					try {
						ke = new KSYException("Total number of hours in all shifts != 24");
						throw ke;
					} catch (KSYException ke2) {
						DetailTrace.firstError(ke2);
						throw new KSYException();
					}
				}
			}

			// if Vacations enabled, load days
			if (vacationsEnabled != null && vacationsEnabled.equalsIgnoreCase("y")) {
				aggProduct.setVacationsEnabled(true);
				if (weekendsAsVacations != null && weekendsAsVacations.equalsIgnoreCase("y")) {
					aggProduct.setWeekendVacations(true);
				}

				List vdVector = AggTool.splitString(vacationDays, ",");
				for (int i = 0; i < vdVector.size(); i++) {
					String vdString = (String) vdVector.get(i);
					// YYYYMMDD
					int year = Integer.parseInt(vdString.substring(0, 4));
					int month = Integer.parseInt(vdString.substring(4, 6)) - 1; // January = 0
					int day = Integer.parseInt(vdString.substring(6, 8));
					Calendar cal = new GregorianCalendar();
					cal.set(year, month, day, 0, 0, 0);
					aggProduct.addVacationDay(cal);
				}
			}

			// if defaults in use, set defined defaults
			if (useDefaults != null && useDefaults.equalsIgnoreCase("y")) {
				aggProduct.setUseDefaults(true);
				if (defaultAggregation != null && !defaultAggregation.equals("")) {
					List daVector = AggTool.splitString(defaultAggregation, ",");
					if (daVector == null || daVector.size() == 0) {
						try {
							ke = new KSYException("Invalid default aggregation settings");
							throw ke;
						} catch (KSYException ke2) {
							DetailTrace.firstError(ke2);
							throw new KSYException();
						}
					}
					// Each comma-separated item is handed whole to TableAggregation to interpret.
					for (int i = 0; i < daVector.size(); i++) {
						String daString = (String) daVector.get(i);
						TableAggregation tableAgg = new TableAggregation(daString);
						aggProduct.addDefaultTableAggregation(tableAgg);
					}
				}

				if (defaultPruning != null && !defaultPruning.equals("")) {
					// Each item must be table.units.key, e.g. TBL.7.KEY gives table TBL, 7 age
					// units and key KEY; any other number of dot-separated parts stops the load.
					List dpVector = AggTool.splitString(defaultPruning, ",");
					for (int i = 0; i < dpVector.size(); i++) {
						String dpString = (String) dpVector.get(i);
						List nameVector = AggTool.splitString(dpString, ".");
						if (nameVector.size() != 3) {
							try {
								ke = new KSYException("Invalid default pruning settings");
								throw ke;
							} catch (KSYException ke2) {
								DetailTrace.firstError(ke2);
								throw new KSYException();
							}
						}
						String tableName = (String) nameVector.get(0);
						int maxAgeUnits = Integer.parseInt((String) nameVector.get(1));
						String maxAgeKey = (String) nameVector.get(2);
						TablePruning tableAge = new TablePruning(tableName, maxAgeKey, maxAgeUnits);
						aggProduct.addDefaultTablePruning(tableAge);
					}
				}
			}

		} catch (KSYException ke) {
			DetailTrace.error("Failed to get config data");
			throw new KSYException();

		} catch (Exception ie) {
			DetailTrace.firstError(ie);
			throw new KSYException();
		}

		// The exit trace is reached only when no exception was thrown.
		if (flow)
			DetailTrace.exit();
	}

	/**
	 * Reads in tables from warehouse database.
	 * 
	 * @throws KSYException
	 */
	public void getWarehouseTables() throws KSYException {
		if (flow)
			DetailTrace.entry();

		try {
			DatabaseTable table = null;
			DatabaseColumn column = null;
			String schemaName = "";
			String tableName = "";
			String columnName = "";
			String columnType = "";
			int columnLength = 0;
			int columnScale = 0;
			String lastTableName = null;
			DataType dataType = null;
			String defaultVal = "";
			String isNullable = "";
			String lastSchemaName = "";
			int parmIndex = 0;
			int parmCount = 0;
			int defaultValueLength = 0;
			int nullable = 0;
			String dbType = "";

			// get connection
			WHConnection whcon = aggProduct.getWarehouseConnection();
			schemaName = aggProduct.getWarehouseSchema();
			WHDatabaseMetaData dmd = whcon.getMetaData("getColumns1");

			// get column data from database meta data
			String sqlQuery = "";
			String msgId = "";
			dbType = whcon.getDatabaseType();
			if (detail)
				DetailTrace.detail("GEWT0200 dbType=" + dbType);

			// schema names are upper case
			if (dbType.equals("DB2") || dbType.equals("ORACLE")) {
				schemaName = schemaName.toUpperCase();
			}

			else if (dbType.equals("MICROSOFT")) {
				schemaName = schemaName.toUpperCase();
			}

			if (detail)
				DetailTrace.detail("GEWT0220 schemaName=" + schemaName);

			// Only the schema is given as a filter; each returned row describes one column.
			WHResultSet rs = dmd.getColumns(null, schemaName, null, null);

			boolean processRow = false;

			while (rs.next()) {
				// get database name, owner, and table name
				parmCount = parmCount + 1;

				processRow = true;
				// schemaName is overwritten with the value from each row, so tables get the schema
				// the database reports.
				schemaName = rs.getString("schemaName", 2);
				tableName = rs.getString("tableName", 3);
				columnName = rs.getString("columnName", 4);
				columnType = rs.getString("columnType", 6);
				columnLength = rs.getInt("columnLength", 7);
				columnScale = rs.getInt("columnScale", 9);

				// get table name, and create new DatabaseTable object if in a
				// new table
				if (lastTableName == null || !tableName.equals(lastTableName)) {
					table = new DatabaseTable(tableName, tableName);

					// set schema name
					table.setSchemaName(schemaName);

					// add this table to list
					aggProduct.addDatabaseTable(table);
				}

				// get column name, and create new attribute object
				String cType = new String("" + columnType);
				dataType = null;

				/***************************************************************************
				 * New determine data type
				 **************************************************************************/
				if (dbType.equals("DB2")) {

					if (cType.equals("CHAR") || cType.equals("CHAR") || cType.equals("VARCHAR")
							|| cType.equals("VARCHAR") || cType.equals("LONG VARCHAR")
							|| cType.equals("LONG VARCHAR")) {
						dataType = new com.syrerio.twh.cdw.DataType("char");

					} else if (cType.equals("INTEGER") || cType.equals("SMALLINT")) {
						dataType = new com.syrerio.twh.cdw.DataType("int");

					} else if (cType.equals("DECIMAL")) {
						dataType = new com.syrerio.twh.cdw.DataType("decimal");
					}

				} else if (dbType.equals("ORACLE")) {

					if (cType.equals("CHAR") || cType.equals("NCHAR") || cType.equals("VARCHAR2")
							|| cType.equals("NVARCHAR2") || cType.equals("LONG")
							|| cType.equals("LONG")) {
						dataType = new com.syrerio.twh.cdw.DataType("char");

					} else if (cType.equals("NUMBER") && columnScale == 0) {
						dataType = new com.syrerio.twh.cdw.DataType("int");

					} else if (cType.equals("NUMBER")) {
						dataType = new com.syrerio.twh.cdw.DataType("decimal");
					}

				} else if (dbType.equals("MICROSOFT")) {

					// Microsoft type names are matched in lower case
					if (cType.equals("char") || cType.equals("nchar") || cType.equals("varchar")
							|| cType.equals("nvarchar") || cType.equals("text")
							|| cType.equals("ntext")) {
						dataType = new com.syrerio.twh.cdw.DataType("char");

					} else if (cType.equals("int") || cType.equals("smallint")) {
						dataType = new com.syrerio.twh.cdw.DataType("int");

					} else if (cType.equals("numeric") || cType.equals("decimal")) {
						dataType = new com.syrerio.twh.cdw.DataType("decimal");

					}
				}

				if (dataType != null) {
					int revisedLength = columnLength;
					// Int and decimal columns get a stored length of 4 whatever the database size;
					// only char columns keep the reported length.
					if (dataType.isInt() || dataType.isDecimal()) {
						// numeric columns are all 4 bytes
						revisedLength = 4;
					}

					// add column precision and column scale if needed
					int revisedPrecision = 0;
					int revisedScale = 0;

					// Only decimals carry precision and scale: NUMBER(10,2) gives precision 10,
					// scale 2, length 4, while int and char columns get 0 and 0.
					if (dataType.isDecimal()) {
						revisedPrecision = columnLength;
						revisedScale = columnScale;
					}
					column = new DatabaseColumn(table, columnName, columnName, dataType,
							revisedLength, revisedPrecision, revisedScale);

					// The database's own type name is kept on the column alongside the mapped
					// DataType.
					column.setJDBCColumnType(columnType);
					table.addDataColumn(column);

				} else {

					/* # GEWT0060 Warning: Unrecognized datatype. */
					DetailTrace.detail("GEWT0060 Warning: Unrecognized datatype." + " DBType:"
							+ dbType + " dataType:" + cType);
				}
				lastTableName = "" + tableName;
				lastSchemaName = schemaName;
			}

		} catch (KSYException he) {
			DetailTrace.error("Failed to get warehouse tables");
			throw new KSYException();

		} catch (Exception ie) {
			DetailTrace.firstError(ie);
			throw new KSYException();
		}

		if (flow)
			DetailTrace.exit();
	}

	/**
	 * Reads in data from an attribute file.
	 * 
	 * @param attrFileName
	 * @throws KSYException
	 */
	public void getAttributeData(String attrFileName) throws KSYException {
		if (flow)
			DetailTrace.entry();

		TargetTable table = null;
		TargetColumn column = null;

		String nextLine = null;
		String tableName = "";
		String tableOwner = "";
		String columnName = "";
		String finalColName = "";
		String tableDesc = "";
		com.syrerio.twh.cdw.DataType dataType = null;
		String jdbcColumnType = "";
		int dataSize = 0;
		int columnSize = 0;
		int dataScale = 0;
		int ksyType = 0;

		try {
			// setup reader
			BufferedReader in = new BufferedReader(new FileReader(attrFileName));
			try {

			// Lines beginning with // are comments.
			while ((nextLine = in.readLine()) != null) {
				if (nextLine.startsWith("//")) {
					continue;
				}

				// Only lines with exactly two space-separated parts, a key and a value, are used;
				// all others are skipped.
				List lineVector = AggTool.splitString(nextLine, " ");
				if (lineVector.size() != 2) {
					continue;
				}

				String firstPart = (String) lineVector.get(0);
				String secondPart = (String) lineVector.get(1);

				if (firstPart.equals("appl")) {
					// The single appl value serves as both product code and product name.
					aggProduct.setProductCode(secondPart);
					aggProduct.setProductName(secondPart);

				} else if (firstPart.equals("tabl")) {
					String newTableName = secondPart;

					// save previous table if needed
					if (table != null) {
						aggProduct.addTargetTable(table);
					}

					// create new table
					table = new TargetTable(newTableName, tableOwner);
					table.setDataProduct(aggProduct);

				} else if (firstPart.equals("colu")) {
					columnName = secondPart;

				} else if (firstPart.equals("name")) {
					// A name value must be owner.column; other shapes leave the previous owner and
					// column name in place.
					List nameVector = AggTool.splitString(secondPart, ".");
					if (nameVector.size() == 2) {
						tableOwner = (String) nameVector.get(0);
						finalColName = (String) nameVector.get(1);
					}

				}  else if (firstPart.equals("type")) {
					ksyType = Integer.parseInt(secondPart);

				} else if (firstPart.equals("prec")) {
					columnSize = Integer.parseInt(secondPart);

				} else if (firstPart.equals("scal")) {
					dataScale = Integer.parseInt(secondPart);

				} else if (firstPart.equals("slng")) {
					dataSize = Integer.parseInt(secondPart);

				} else if (firstPart.equals("cvrm")) {
					// Version text must be three dot-separated integers, e.g. 6.2.1 gives major 6,
					// minor 2, fix 1; other shapes are ignored.
					List cvrmVector = AggTool.splitString(secondPart, ".");
					if (cvrmVector.size() == 3) {

						int majorVersion = Integer.parseInt((String) cvrmVector.get(0));
						int minorVersion = Integer.parseInt((String) cvrmVector.get(1));
						int fixVersion = Integer.parseInt((String) cvrmVector.get(2));

						aggProduct.setMajorVersion(majorVersion);
						aggProduct.setMinorVersion(minorVersion);
						aggProduct.setFixVersion(fixVersion);
					}

				} else if (firstPart.equals("entr")) {
					// create column
					if (table != null) {

						dataType = AggTool.getDataTypeFromAttrType(ksyType, dataScale, columnSize);

						column = new TargetColumn(table, columnName, finalColName, dataType,
								dataSize, columnSize, dataScale);
						column.setColumnType("REGULAR");
						table.addDataColumn(column);

						// reset values for next entry
						columnSize = 0;
						dataScale = 0;
					}
				}
			}

			// get last portion of data
			dataType = AggTool.getDataTypeFromAttrType(ksyType, dataScale, columnSize);
			column = new TargetColumn(table, columnName, finalColName, dataType, dataSize,
					columnSize, dataScale);
			column.setColumnType("REGULAR");
			table.addDataColumn(column);
			aggProduct.addTargetTable(table);

			} finally {
				// close file reader
				in.close();
			}
			in = null;

		} catch (Exception ie) {
			DetailTrace.firstError(ie);
			throw new KSYException();
		}

		if (flow)
			DetailTrace.exit();
	}

	/**
	 * @return String
	 */
	public String print() {
		// Lists the raw config switches and each stored shift hour string, or NULL when no shift
		// hours were read.
		StringBuffer sb = new StringBuffer();

		sb.append(nl + "  shiftsEnabled      : " + shiftsEnabled);
		sb.append(nl + "  vacationsEnabled   : " + vacationsEnabled);
		sb.append(nl + "  weekendsAsVacations: " + weekendsAsVacations);
		sb.append(nl + "  vacationDays       : " + vacationDays);
		if (shiftHoursList != null) {
			sb.append(nl + nl + "  shiftHoursList    : ");
			for (int i = 0; i < shiftHoursList.size(); i++) {
				String shiftHours = (String) shiftHoursList.get(i);
				sb.append(nl + nl + "  shiftHoursList  entry : " + i + nl);
				sb.append("" + shiftHours);
			}
		} else {
			sb.append(nl + "  shiftHoursList   : NULL");
		}

		return sb.toString();
	}
}
