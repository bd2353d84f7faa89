/*
 * Installs ten SQL helper functions (date-string helpers and simple type casts) into the warehouse
 * database reached through the product's connection. create() picks one of three setup methods by
 * the connection's database type string. That method writes each function's SQL text into static
 * fields, and create() then hands each name and text to createFunction, which drops any old
 * function of that name and creates the new one. The texts are static and shared by every
 * instance, so create() installs whatever the most recent setup call left there. The Microsoft
 * setup also creates a helper view through createView before any text is built, because two of its
 * functions read the current time from that view.
 */
package com.syrerio.twh.ksy.db;

import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.agg.AggProduct;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;

/**
 * Call order is: construct with the product, then call create(). The setup methods are public and
 * can be called alone, but they only fill the static texts (and, for Microsoft, create the view)
 * without installing any function. Every public method except print turns a failure into a new
 * KSYException after logging through DetailTrace. The cause is therefore visible only in the trace
 * output, not in the exception.
 */
public class FunctionManager {

  /**
   * Owning product. It supplies the warehouse connection, the schema under which the Microsoft
   * view is created, and the marker table handed to every drop and create statement.
   */
  private AggProduct  aggProduct;
  /**
   * Connection that prepares and runs every drop and create statement. It is fetched once in the
   * constructor and kept for the life of this object.
   */
  private WHConnection  connection;
  /**
   * Database type string from the connection. create() compares it exactly and case-sensitively
   * against "DB2", "MICROSOFT" and "ORACLE"; any other spelling runs no setup.
   */
  private String      dbType;

  /**
   * SQL texts for the ten functions, one per FUNC_ name, written by a setup method and read by
   * create(). A null or empty value makes createFunction skip that function. Each text starts at
   * the parameter list and never contains CREATE or the function name, which createFunction passes
   * to SQLCreate separately. Because the fields are static, a setup call from any instance
   * replaces the texts that another instance set.
   */
  private static String dateFormText;
  private static String daysInMonthText;
  private static String priorXMonthsText;
  private static String priorXFromCurrentText;
  private static String addXUnitsText;
  private static String dateReturnText;
  private static String castToFloatText;
  private static String castDecToFloatText;
  private static String castToVarcharText;
  private static String castToIntText;

  /**
   * Function names passed to createFunction as the database object names. Their lowercase forms
   * prefix the statement ids; for example, FUNC_DATEFORM gives "dateform.Drp1" for the drop and
   * "dateform.Cre1" for the create.
   */
  private static final String FUNC_DATEFORM          = "DATEFORM";
  private static final String FUNC_DAYSINMONTH       = "DAYSINMONTH";
  private static final String FUNC_PRIORXMONTHS      = "PRIORXMONTHS";
  private static final String FUNC_PRIORXFROMCURRENT = "PRIORXFROMCURRENT";
  private static final String FUNC_ADDXUNITS         = "ADDXUNITS";
  private static final String FUNC_DATERETURN        = "DATERETURN";
  private static final String FUNC_CASTTOFLOAT       = "CASTTOFLOAT";
  private static final String FUNC_CASTDECTOFLOAT    = "CASTDECTOFLOAT";
  private static final String FUNC_CASTTOVARCHAR     = "CASTTOVARCHAR";
  private static final String FUNC_CASTTOINT         = "CASTTOINT";
  
  /**
   * Name of the view that setupMSSQLText creates under the warehouse schema. The Microsoft
   * DAYSINMONTH and PRIORXFROMCURRENT texts select from it under the spelling getDate_V.
   */
  private static final String VIEW_GETDATE         = "GETDATE_V";

  /**
   * Trace level handed to DetailTrace when the constructor decides whether detail and flow tracing
   * are on for this class.
   */
  private static final int    dtLevel            = 3;
  /**
   * Static, so each constructor call overwrites both flags for every instance. flow guards the
   * entry and exit trace calls in each method, and detail guards the warning that createFunction
   * logs for a function with no text.
   */
  private static boolean      detail             = false;
  private static boolean      flow               = false;
  private static String       nl                 = Enable.NEWLINE;
  
  /**
   * Constructs a <code>FunctionManager</code> object.
   * 
   * @param parent   product supplying the warehouse connection
   */
    public FunctionManager( AggProduct parent ) {
      // The connection and database type are read once here and stored. Later calls use these
      // stored values, not fresh ones from the product.
      aggProduct = parent;
      connection = aggProduct.getWarehouseConnection();
      dbType     = connection.getDatabaseType();
      // Both flags are recomputed on every construction and written to the static fields shared by
      // all instances.
      detail     = DetailTrace.isDetail( dtLevel );
      flow       = DetailTrace.isFlow( dtLevel );
    }

  // ===========================================================================

  public void create() throws KSYException {
	// Entry is traced on the way in, but the matching exit at the end of the method is reached
	// only on success, because every failure path throws before it.
	if( flow ) DetailTrace.entry();
	
	try {
      // Exact string match on the stored type. With any other value no setup runs, and the loop
      // below uses the static texts as they stand: all null if no setup has run yet (every
      // function is skipped with a warning), otherwise the texts of the last setup run. A null
      // dbType throws here and comes out through the generic catch as a KSYException.
      if( dbType.equals( "DB2" ) ) setupDB2Text();
      else if( dbType.equals( "MICROSOFT" ) ) setupMSSQLText();
      else if( dbType.equals( "ORACLE" ) ) setupOracleText();

      // Functions are created one at a time in this fixed order. The first failure throws out of
      // the sequence, so functions before it stay installed and those after it are not attempted.
      // PRIORXMONTHS has empty text on Microsoft and Oracle, so it is skipped there and is
      // installed only on DB2.
      createFunction( FUNC_DATEFORM,          dateFormText );
      createFunction( FUNC_DAYSINMONTH,       daysInMonthText );
      createFunction( FUNC_PRIORXMONTHS,      priorXMonthsText );
      createFunction( FUNC_PRIORXFROMCURRENT, priorXFromCurrentText );
      createFunction( FUNC_ADDXUNITS,         addXUnitsText );
      createFunction( FUNC_DATERETURN,        dateReturnText );
      createFunction( FUNC_CASTTOFLOAT,       castToFloatText );
      createFunction( FUNC_CASTDECTOFLOAT,    castDecToFloatText );
      createFunction( FUNC_CASTTOVARCHAR,     castToVarcharText );
      createFunction( FUNC_CASTTOINT,         castToIntText );
	} catch( KSYException kpe ) {
      DetailTrace.error( "Failed to get create functions" );
      throw new KSYException();
	} catch( Exception e ) {
	    // Any other exception, such as the one from a null dbType, is logged as the first error
	    // and turned into a KSYException.
	    DetailTrace.firstError( e );
	    throw new KSYException();
	}
	
	if( flow ) DetailTrace.exit();
  }

  // ===========================================================================

  public void setupDB2Text() throws KSYException {
	// Builds strings only; nothing is sent to the database in this method. One StringBuffer is
	// reused for all ten texts: each is taken with toString() before setLength(0) clears the
	// buffer for the next one.
	if( flow ) DetailTrace.entry();
	
	try {
	  StringBuffer bu = new StringBuffer();

// ////////////////////////////////////////////////////// DATEFORM

	  bu.append( "( NDate VARCHAR(16), NForm VARCHAR(1) ) "                                             );
	  bu.append( "RETURNS VARCHAR(20) "                                                                 );
	  bu.append( "SPECIFIC DATEFORM LANGUAGE SQL CONTAINS SQL "                                         );
	  bu.append( "BEGIN ATOMIC "                                                                        );
	  bu.append( "DECLARE dateRet VARCHAR(20); "                                                        );
	  bu.append( "DECLARE vYear CHAR(2); "                                                              );
	  bu.append( "DECLARE vMonth CHAR(2); "                                                             );
	  bu.append( "DECLARE fYear CHAR(4); "                                                              );
	  bu.append( "DECLARE vDay CHAR(2); "                                                               );
	  bu.append( "DECLARE vHour CHAR(2); "                                                              );
	  bu.append( "DECLARE vMin CHAR(2); "                                                               );
	  bu.append( "DECLARE vSec CHAR(2); "                                                               );
	  bu.append( "DECLARE vTime CHAR(8); "                                                              );
	  // A null or empty date, or a null form, returns SQL NULL before any substring is taken. A
	  // form letter other than Y, M, D or H instead reaches the final ELSE and returns an empty
	  // string.
	  bu.append( "IF NDate IS NULL OR NDate = '' OR NForm IS NULL THEN RETURN NULL; "                  );
	  bu.append( "END IF; "                                                                             );
	  // substr is 1-based: positions 2-3 hold the year, 4-5 the month, 6-7 the day, 8-9 the hour,
	  // 10-11 the minute and 12-13 the second. Position 1 and positions 14-16 are not read.
	  bu.append( "SET vYear = substr(NDate,2,2); "                                                      );
	  bu.append( "SET vMonth = substr(NDate,4,2); "                                                     );
	  bu.append( "SET vDay = substr(NDate,6,2); "                                                       );
	  bu.append( "SET vHour = substr(NDate,8,2); "                                                      );
	  bu.append( "SET vMin = substr(NDate,10,2); "                                                      );
	  bu.append( "SET vSec = substr(NDate,12,2); "                                                      );
	  bu.append( "SET vTime = vHour || ':' || vMin; "                                                   );
	  // Two-digit year pivot: 00-49 become 20xx and 50-99 become 19xx, so '49' gives 2049 and '50'
	  // gives 1950. Every DB2 date function here uses the same rule.
	  bu.append( "IF INTEGER(vYear) < 50 THEN SET fYear = concat('20', vYear);"                         );
	  bu.append( "ELSE SET fYear = concat('19', vYear); "                                               );
	  bu.append( "END IF; "                                                                             );
	  bu.append( "IF NForm = 'Y' THEN SET dateRet = fYear; "                                            );
	  bu.append( "ELSEIF NForm = 'M' THEN SET dateRet = fYear || '/' || vMonth; "                       );
	  bu.append( "ELSEIF NForm = 'D' THEN SET dateRet = fYear || '/' || vMonth || '/' || vDay; "        );
	  // The lowercase f in Nform still names the NForm parameter, because unquoted SQL identifiers
	  // are case-insensitive. The 'H' result appends a space and vTime, which is a CHAR(8) holding
	  // five characters.
	  bu.append( "ELSEIF Nform = 'H' THEN SET dateRet = fYear || '/' || vMonth || '/' || vDay || ' ' || vTime; " );
	  bu.append( "ELSE SET dateRet = ''; "                                                              );
	  bu.append( "END IF; "                                                                             );
	  bu.append( "RETURN dateRet; "                                                                     );
	  bu.append( "END "                                                                                 );
	  dateFormText = bu.toString();

// ////////////////////////////////////////////////////// DAYSINMONTH

	  bu.setLength( 0 );
	  // DAYSINMONTH returns the number of days in the month of a 16-character date string. When
	  // that month is the current month of the current year, it returns today's day number
	  // instead. A null input or a string shorter than 16 characters returns 0 rather than NULL.
	  bu.append( "( NDate VARCHAR(16) ) "                                                               );
	  bu.append( "RETURNS INTEGER "                                                                     );
	  bu.append( "SPECIFIC DAYSINMONTH "                                                                );
	  bu.append( "LANGUAGE SQL "                                                                        );
	  bu.append( "CONTAINS SQL "                                                                        );
	  bu.append( "BEGIN ATOMIC "                                                                        );
	  bu.append( "DECLARE daysRet   INTEGER; "                                                          );
	  bu.append( "DECLARE fYear     CHAR(4); "                                                          );
	  bu.append( "DECLARE vYear     CHAR(2); "                                                          );
	  bu.append( "DECLARE vMonth    CHAR(2); "                                                          );
	  bu.append( "DECLARE vDay      CHAR(2); "                                                          );
	  bu.append( "DECLARE vDate     TIMESTAMP; "                                                        );
	  bu.append( "DECLARE vDate2    TIMESTAMP; "                                                        );
	  bu.append( "DECLARE curYear   INTEGER; "                                                          );
	  bu.append( "DECLARE curMonth  INTEGER; "                                                          );
	  bu.append( "DECLARE curDay    INTEGER; "                                                          );
	  bu.append( "IF NDate IS NULL THEN "                                                               );
	  bu.append( "SET daysRet = 0; "                                                                    );
	  bu.append( "RETURN daysRet; "                                                                     );
	  bu.append( "END IF; "                                                                             );
	  // The length check guards the substrings below. A 15-character value returns 0 even if its
	  // first seven characters hold a valid date.
	  bu.append( "IF length(NDate) < 16 THEN "                                                          );
	  bu.append( "SET daysRet = 0; "                                                                    );
	  bu.append( "RETURN daysRet; "                                                                     );
	  bu.append( "END IF; "                                                                             );
	  bu.append( "SET vYear  = substr(NDate,2,2); "                                                     );
	  bu.append( "SET vMonth = substr(NDate,4,2); "                                                     );
	  bu.append( "SET vDay   = substr(NDate,6,2); "                                                     );
	  // Today's year, month and day are read from the DB2 current timestamp on every call, so the
	  // result for the running month changes from day to day.
	  bu.append( "SET curYear = year(current Timestamp); "                                              );
	  bu.append( "SET curMonth = month(current Timestamp); "                                            );
	  bu.append( "SET curDay = day(current Timestamp); "                                                );
	  bu.append( "IF INT(vYear) < 50 THEN "                                                             );
	  bu.append( "SET fYear = '20' || vYear; "                                                          );
	  bu.append( "ELSE "                                                                                );
	  bu.append( "SET fYear = '19' || vYear; "                                                          );
	  bu.append( "END IF; "                                                                             );
	  // April, June, September and November give 30, and the seven long months give 31, directly
	  // from the month digits. Any other month code (normally '02') goes to the date arithmetic in
	  // the ELSE branch.
	  bu.append( "IF vMonth IN ('04','06','09','11') "                                                  );
	  bu.append( "THEN "                                                                                );
	  bu.append( "SET daysRet = 30; "                                                                   );
	  bu.append( "ELSEIF vMonth IN ('01','03','05','07','08','10','12') "                               );
	  bu.append( "THEN "                                                                                );
	  bu.append( "SET daysRet = 31; "                                                                   );
	  bu.append( "ELSE "                                                                                );
	  // The timestamp uses the input's own day, not the first of the month. Example: '1240215...'
	  // builds 2024-02-15-00.00.00; adding one month gives 2024-03-15, and the DAYS difference is
	  // 29. With year '23' the same steps give 28.
	  bu.append( "SET vDate = timestamp(fYear || '-' || vMonth || '-' || vDay || '-00.00.00' ); "       );
	  bu.append( "SET vDate2 = vDate + 1 months; "                                                      );
	  bu.append( "SET daysRet = DAYS(vDate2) - DAYS(vDate); "                                           );
	  bu.append( "END IF; "                                                                             );
	  // Override for the running month: if today falls in the input's year and month, the result
	  // is the number of days so far, e.g. 10 on the tenth, instead of the month's length. This
	  // check runs after the month-length logic, so it wins in all three cases.
	  bu.append( "IF int(fYear) = curYear AND int(vMonth) = curMonth  "                                 );
	  bu.append( "THEN "                                                                                );
	  bu.append( "SET daysRet = int(curDay); "                                                          );
	  bu.append( "END IF; "                                                                             );
	  bu.append( "RETURN daysRet; "                                                                     );
	  bu.append( "END       "                                                                           );
	  daysInMonthText = bu.toString();

// ////////////////////////////////////////////////////// PRIORXMONTHS

	  bu.setLength( 0 );
	  // PRIORXMONTHS moves back NMonths months from the first day of the input's month. It returns
	  // the result in the same 16-character layout, with a leading '1' and zeros for the time. A
	  // null date returns the text 'Null Input' and a date shorter than 16 characters returns
	  // 'Invalid Input', so callers get marker strings rather than NULL for these inputs.
	  bu.append( "( NDate VARCHAR(16), NMonths INTEGER ) "                                              );
	  bu.append( "RETURNS VARCHAR(20) "                                                                 );
	  bu.append( "SPECIFIC PRIORXMONTHS "                                                               );
	  bu.append( "LANGUAGE SQL "                                                                        );
	  bu.append( "CONTAINS SQL "                                                                        );
	  bu.append( "BEGIN ATOMIC "                                                                        );
	  bu.append( "DECLARE dateRet VARCHAR(16); "                                                        );
	  bu.append( "DECLARE fYear   CHAR(4); "                                                            );
	  bu.append( "DECLARE vYear   CHAR(2); "                                                            );
	  bu.append( "DECLARE vMonth  CHAR(2); "                                                            );
	  bu.append( "DECLARE vDay    CHAR(2); "                                                            );
	  bu.append( "DECLARE vDate   TIMESTAMP; "                                                          );
	  bu.append( "DECLARE vDate2  TIMESTAMP; "                                                          );
	  bu.append( "DECLARE vDateVC VARCHAR(30); "                                                        );
	  bu.append( "IF NDate IS NULL THEN "                                                               );
	  bu.append( "SET dateRet = 'Null Input'; "                                                         );
	  bu.append( "RETURN dateRet; "                                                                     );
	  bu.append( "END IF; "                                                                             );
	  bu.append( "IF length(NDate) < 16 THEN "                                                          );
	  bu.append( "SET dateRet = 'Invalid Input'; "                                                      );
	  bu.append( "RETURN dateRet; "                                                                     );
	  bu.append( "END IF; "                                                                             );
	  bu.append( "SET vYear  = substr(NDate,2,2); "                                                     );
	  bu.append( "SET vMonth = substr(NDate,4,2); "                                                     );
	  // The day is forced to '01', so the result is the first of a month whatever day the input
	  // holds.
	  bu.append( "SET vDay   = '01'; "                                                                  );
	  bu.append( "IF INT(vYear) < 50 THEN "                                                             );
	  bu.append( "SET fYear = '20' || vYear; "                                                          );
	  bu.append( "ELSE "                                                                                );
	  bu.append( "SET fYear = '19' || vYear; "                                                          );
	  bu.append( "END IF; "                                                                             );
	  bu.append( "SET vDate = timestamp(fYear || '-' || vMonth || '-' || vDay || '-00.00.00' ); "       );
	  // Subtracting a negative NMonths moves the date forward. Example: input month 2024-03 with
	  // NMonths 2 gives 2024-01-01; with NMonths -2 it gives 2024-05-01.
	  bu.append( "SET vDate2 = vDate - NMonths months; "                                                );
	  bu.append( "SET vDateVC = VARCHAR(vDate2); "                                                      );
	  // VARCHAR of a DB2 timestamp has the form YYYY-MM-DD-HH.MM.SS.ffffff, so positions 3-4, 6-7
	  // and 9-10 give the two-digit year, month and day. '1' + '24' + '01' + '01' + nine zeros
	  // makes '1240101000000000', 16 characters like the input.
	  bu.append( "SET dateRet = '1' || substr(vDateVC,3,2) || substr(vDateVC,6,2) || substr(vDateVC,9,2) || '000000000'; " );
	  bu.append( "RETURN dateRet; "                                                                     );
	  bu.append( "END       "                                                                           );
	  priorXMonthsText = bu.toString();

// ////////////////////////////////////////////////////// PRIORXFROMCURRENT

	  bu.setLength( 0 );
	  // PRIORXFROMCURRENT goes back NMonths months from the current timestamp and returns the
	  // first of that month in the 16-character layout. A null NMonths returns 'Null Input'.
	  bu.append( "( NMonths INTEGER ) "                                                                 );
	  bu.append( "RETURNS VARCHAR(20) "                                                                 );
	  bu.append( "SPECIFIC PRIORXFROMCURRENT "                                                          );
	  bu.append( "LANGUAGE SQL "                                                                        );
	  bu.append( "CONTAINS SQL "                                                                        );
	  bu.append( "BEGIN ATOMIC "                                                                        );
	  bu.append( "DECLARE dateRet VARCHAR(16); "                                                        );
	  bu.append( "DECLARE vDate   TIMESTAMP; "                                                          );
	  bu.append( "DECLARE vDateVC VARCHAR(30); "                                                        );
	  bu.append( "IF NMonths IS NULL THEN "                                                             );
	  bu.append( "SET dateRet = 'Null Input'; "                                                         );
	  bu.append( "RETURN dateRet; "                                                                     );
	  bu.append( "END IF; "                                                                             );
	  bu.append( "SET vDate = Current Timestamp - NMonths months; "                                     );
	  bu.append( "SET vDateVC = VARCHAR(vDate); "                                                       );
	  // Only the year and month are taken from the shifted timestamp, followed by '01' for the day
	  // and nine zeros. NMonths 0 therefore gives the first of the current month, and NMonths 12
	  // the first of the same month a year earlier.
	  bu.append( "SET dateRet = '1' || substr(vDateVC,3,2) || substr(vDateVC,6,2) || '01000000000'; "   );
	  bu.append( "RETURN dateRet; "                                                                     );
	  bu.append( "END   "                                                                               );
	  priorXFromCurrentText = bu.toString();

// ////////////////////////////////////////////////////// ADDXUNITS

	  bu.setLength( 0 );
	  // ADDXUNITS adds NVal months (unit 'M') or days (unit 'D') to the input date and returns the
	  // 16-character form. Nulls return 'Null Input'; a short date, or any unit other than 'M' or
	  // 'D', returns 'Invalid Input'. The input's time digits are dropped: the date is built at
	  // midnight and the output ends in zeros.
	  bu.append( "( NDate VARCHAR(16), NVal INTEGER, NUnit VARCHAR(10) ) "                              );
	  bu.append( "RETURNS VARCHAR(20) "                                                                 );
	  bu.append( "SPECIFIC ADDXUNITS "                                                                  );
	  bu.append( "LANGUAGE SQL "                                                                        );
	  bu.append( "CONTAINS SQL "                                                                        );
	  bu.append( "BEGIN ATOMIC "                                                                        );
	  bu.append( "DECLARE dateRet VARCHAR(20); "                                                        );
	  bu.append( "DECLARE fYear   CHAR(4); "                                                            );
	  bu.append( "DECLARE vYear   CHAR(2); "                                                            );
	  bu.append( "DECLARE vMonth  CHAR(2); "                                                            );
	  bu.append( "DECLARE vDay    CHAR(2); "                                                            );
	  bu.append( "DECLARE vDate   TIMESTAMP; "                                                          );
	  bu.append( "DECLARE vDate2  TIMESTAMP; "                                                          );
	  bu.append( "DECLARE vDateVC VARCHAR(30); "                                                        );
	  bu.append( "IF NDate IS NULL OR NVal IS NULL OR NUnit IS NULL THEN "                              );
	  bu.append( "SET dateRet = 'Null Input'; "                                                         );
	  bu.append( "RETURN dateRet; "                                                                     );
	  bu.append( "END IF; "                                                                             );
	  // NUnit is declared VARCHAR(10) but only the single letters 'M' and 'D' pass this check, and
	  // the comparison is case-sensitive, so 'm' is invalid.
	  bu.append( "IF length(NDate) < 16 OR NUnit NOT IN ('M','D') THEN "                                );
	  bu.append( "SET dateRet = 'Invalid Input'; "                                                      );
	  bu.append( "RETURN dateRet; "                                                                     );
	  bu.append( "END IF; "                                                                             );
	  bu.append( "SET vYear  = substr(NDate,2,2); "                                                     );
	  bu.append( "SET vMonth = substr(NDate,4,2); "                                                     );
	  bu.append( "SET vDay   = substr(NDate,6,2); "                                                     );
	  bu.append( "IF INT(vYear) < 50 THEN "                                                             );
	  bu.append( "SET fYear = '20' || vYear; "                                                          );
	  bu.append( "ELSE "                                                                                );
	  bu.append( "SET fYear = '19' || vYear; "                                                          );
	  bu.append( "END IF; "                                                                             );
	  bu.append( "SET vDate = timestamp(fYear || '-' || vMonth || '-' || vDay || '-00.00.00' ); "       );
	  // Because the unit was checked above, the ELSE branch can only see 'D'. Example:
	  // '1240131...' with NVal 1 and 'D' gives 2024-02-01 and returns '1240201000000000'. A
	  // negative NVal subtracts.
	  bu.append( "IF NUnit = 'M' THEN "                                                                 );
	  bu.append( "SET vDate2 = vDate + NVal months; "                                                   );
	  bu.append( "ELSE "                                                                                );
	  bu.append( "SET vDate2 = vDate + NVal days; "                                                     );
	  bu.append( "END IF; "                                                                             );
	  bu.append( "SET vDateVC = VARCHAR(vDate2); "                                                      );
	  // Same extraction as in PRIORXMONTHS: year, month and day come from fixed positions of the
	  // DB2 timestamp text, and nine zeros complete the 16 characters.
	  bu.append( "SET dateRet = '1' || substr(vDateVC,3,2) || substr(vDateVC,6,2) || substr(vDateVC,9,2) || '000000000'; "   );
	  bu.append( "RETURN dateRet; "                                                                     );
	  bu.append( "END  "                                                                                );
	  addXUnitsText = bu.toString();

// ////////////////////////////////////////////////////// DATERETURN

	  bu.setLength( 0 );
	  // DATERETURN goes the other way from the 16-character form. It reads a string laid out like
	  // '2024-03-15': two-digit year at positions 3-4, month at 6-7 and day at 9-10. It returns
	  // the 16-character form with a leading '1'. Form 'M' keeps the year and month and sets the
	  // day to 01; 'D' keeps the day. Example: '2024-03-15' with 'D' returns '1240315000000000',
	  // and with 'M' returns '1240301000000000'.
	  bu.append( "( NDate VARCHAR(16), NForm VARCHAR(1) ) "                                             );
	  bu.append( "RETURNS VARCHAR(20) "                                                                 );
	  bu.append( "SPECIFIC DATERETURN "                                                                 );
	  bu.append( "LANGUAGE SQL "                                                                        );
	  bu.append( "CONTAINS SQL "                                                                        );
	  bu.append( "BEGIN ATOMIC "                                                                        );
	  bu.append( "DECLARE dateRet VARCHAR(20); "                                                        );
	  bu.append( "DECLARE vYear   CHAR(2); "                                                            );
	  bu.append( "DECLARE vMonth  CHAR(2); "                                                            );
	  bu.append( "DECLARE vDay    CHAR(2); "                                                            );
	  bu.append( "IF NDate IS NULL OR NForm IS NULL THEN "                                              );
	  bu.append( "RETURN NULL; "                                                                        );
	  bu.append( "END IF; "                                                                             );
	  // No length check is made here. A form other than 'M' or 'D' matches neither branch, so
	  // dateRet keeps its initial NULL and the function returns NULL, as it does for null
	  // arguments above.
	  bu.append( "IF NForm = 'M' THEN "                                                                 );
	  bu.append( "SET vYear  = substr(NDate,3,2); "                                                     );
	  bu.append( "SET vMonth = substr(NDate,6,2); "                                                     );
	  bu.append( "SET dateRet = '1' || vYear || vMonth || '01000000000'; "                              );
	  bu.append( "ELSEIF NForm = 'D' THEN "                                                             );
	  bu.append( "SET vYear  = substr(NDate,3,2); "                                                     );
	  bu.append( "SET vMonth = substr(NDate,6,2); "                                                     );
	  bu.append( "SET vDay   = substr(NDate,9,2); "                                                     );
	  bu.append( "SET dateRet = '1' || vYear || vMonth || vDay || '000000000'; "                        );
	  bu.append( "END IF; "                                                                             );
	  bu.append( "RETURN dateRet; "                                                                     );
	  bu.append( "END       "                                                                           );
	  dateReturnText = bu.toString();

// ////////////////////////////////////////////////////// CASTTOFLOAT

	  bu.setLength( 0 );
	  // The four cast functions each wrap a single conversion: INTEGER to FLOAT, DOUBLE to FLOAT,
	  // INTEGER to VARCHAR, and VARCHAR to INT. None adds null handling of its own; the result
	  // depends only on the built-in conversion.
	  bu.append( "( NVal INTEGER ) "                                                                    );
	  bu.append( "RETURNS FLOAT "                                                                       );
	  bu.append( "SPECIFIC CASTTOFLOAT "                                                                );
	  bu.append( "LANGUAGE SQL "                                                                        );
	  bu.append( "CONTAINS SQL "                                                                        );
	  bu.append( "BEGIN ATOMIC "                                                                        );
	  bu.append( "DECLARE valRet FLOAT; "                                                               );
	  bu.append( "SET valRet = float(NVal); "                                                           );
	  bu.append( "RETURN valRet; "                                                                      );
	  bu.append( "END "                                                                                 );
	  castToFloatText = bu.toString();
	    
// ////////////////////////////////////////////////////// CASTDECTOFLOAT

	  bu.setLength( 0 );
	  bu.append( "( NVal DOUBLE ) "                                                                     );
	  bu.append( "RETURNS FLOAT "                                                                       );
	  bu.append( "SPECIFIC CASTDECTOFLOAT "                                                             );
	  bu.append( "LANGUAGE SQL "                                                                        );
	  bu.append( "CONTAINS SQL "                                                                        );
	  bu.append( "BEGIN ATOMIC "                                                                        );
	  bu.append( "DECLARE valRet FLOAT; "                                                               );
	  bu.append( "SET valRet = float(NVal); "                                                           );
	  bu.append( "RETURN valRet; "                                                                      );
	  bu.append( "END "                                                                                 );
	  castDecToFloatText = bu.toString();
	    
// ////////////////////////////////////////////////////// CASTTOVARCHAR

	  bu.setLength( 0 );
	  bu.append( "( NVal INTEGER ) "                                                                    );
	  bu.append( "RETURNS VARCHAR(20) "                                                                 );
	  bu.append( "SPECIFIC CASTTOVARCHAR "                                                              );
	  bu.append( "LANGUAGE SQL "                                                                        );
	  bu.append( "CONTAINS SQL "                                                                        );
	  bu.append( "BEGIN ATOMIC "                                                                        );
	  bu.append( "DECLARE valRet VARCHAR(20); "                                                         );
	  // char() gives the integer's digits as text (42 gives '42'), and varchar() turns that into
	  // the VARCHAR(20) return type.
	  bu.append( "SET valRet = varchar(char(NVal)); "                                                   );
	  bu.append( "RETURN valRet; "                                                                      );
	  bu.append( "END "                                                                                 );
	  castToVarcharText = bu.toString();
	    
// ////////////////////////////////////////////////////// CASTTOINT

	  bu.setLength( 0 );
	  bu.append( "( NVal VARCHAR(20) ) "                                                                );
	  bu.append( "RETURNS INT "                                                                         );
	  bu.append( "SPECIFIC CASTTOINT "                                                                  );
	  bu.append( "LANGUAGE SQL "                                                                        );
	  bu.append( "CONTAINS SQL "                                                                        );
	  bu.append( "BEGIN ATOMIC "                                                                        );
	  bu.append( "DECLARE valRet INT; "                                                                 );
	  // int() parses the text as an integer, so '42' gives 42. The text's VARCHAR(20) parameter
	  // length limits how long an input string can be.
	  bu.append( "SET valRet = int(NVal); "                                                             );
	  bu.append( "RETURN valRet; "                                                                      );
	  bu.append( "END "                                                                                 );
	  castToIntText = bu.toString();
	    
	} catch( Exception e ) {
	    DetailTrace.firstError( e );
	    throw new KSYException();
	}
	
	if( flow ) DetailTrace.exit();
  }

  // ===========================================================================

  public void setupMSSQLText() throws KSYException {
	// Unlike the other two setup methods, this one changes the database: it creates the GETDATE_V
	// view at once through createView, before any function text is built. A failure there aborts
	// the whole setup. The function texts are T-SQL, with @-prefixed parameters and a 'RETURNS
	// type AS BEGIN ... END' form.
	if( flow ) DetailTrace.entry();
	
	try {
	  StringBuffer bu = new StringBuffer();
//////////////////////////////////////////////////////////// GETDATE_V

	  // functions cannot call GETDATE() directly, so they read it through this view
	  bu.append( "CREATE VIEW "                                                                         );
	  // The view is created under the warehouse schema, with the schema and view names each passed
	  // through AggTool.quote. The drop in createView, by contrast, receives only the bare view
	  // name.
	  bu.append( AggTool.quote( aggProduct.getWarehouseSchema() )                                       );
	  bu.append( "." );
	  bu.append( AggTool.quote( VIEW_GETDATE ) );
	  bu.append( " AS SELECT GETDATE() RETURNDATE" );
	  // createView receives the complete CREATE VIEW statement, unlike createFunction, which
	  // receives only a body.
	  createView( VIEW_GETDATE, bu.toString()    );

// ////////////////////////////////////////////////////// DATEFORM
	  
	  bu = new StringBuffer();
	 
	  // Same layout and form letters as the DB2 DATEFORM. A null or empty date, or a null form,
	  // returns an empty string instead of NULL. A form letter other than Y, M, D or H leaves
	  // @dateRet unset, so NULL is returned. Example: '1240315143000000' with 'M' gives '2024/03'.
	  bu.append( "( @NDate char(16), @NForm char(1)) "                                                  );
	  bu.append( "RETURNS varchar(20) AS "                                                              );
	  bu.append( "BEGIN "                                                                               );
	  bu.append( "DECLARE @dateRet VARCHAR(20); "                                                       );
	  bu.append( "DECLARE @vYear CHAR(2); "                                                             ); 
	  bu.append( "DECLARE @fYear CHAR(4); "                                                             );
	  bu.append( "DECLARE @vMonth CHAR(2); "                                                            );
	  bu.append( "DECLARE @vDay CHAR(2); "                                                              );
	  bu.append( "DECLARE @vHour CHAR(2); "                                                             );
	  bu.append( "DECLARE @vMin CHAR(2); "                                                              );
	  bu.append( "DECLARE @vSec CHAR(2); "                                                              );
	  bu.append( "DECLARE @vTime CHAR(8); "                                                             );
	  // The substring work sits in the else block below, so the null check and the formatting
	  // share a single RETURN at the end.
	  bu.append( "if @NDate IS NULL or @NDate = '' or @NForm IS NULL SET @dateRet = '' "                );
	  bu.append( "else begin "                                                                          );
	  bu.append( "SET @vYear = substring(@NDate,2,2); "                                                 );
	  bu.append( "SET @vMonth = substring(@NDate,4,2); "                                                );
	  bu.append( "SET @vDay = substring(@NDate,6,2); "                                                  );
	  bu.append( "SET @vHour = substring(@NDate,8,2); "                                                 );
	  bu.append( "SET @vMin = substring(@NDate,10,2); "                                                 );
	  bu.append( "SET @vSec = substring(@NDate,12,2); "                                                 );
	  bu.append( "SET @vTime = @vHour +':' + @vMin; "                                                   );
	  // @vYear is CHAR(2) compared with the number 50, so SQL Server converts it to an integer for
	  // the comparison: '07' becomes 7 and gives fYear '2007'.
	  bu.append( "if @vYear < 50 SET @fYear = '20' + @vYear; "                                          );
	  bu.append( "else SET @fYear = '19' + @vYear; "                                                    );
	  bu.append( "if @NForm = 'Y' SET @dateRet = @fYear; "                                              );
	  bu.append( "else if @NForm = 'M' SET @dateRet = @fYear + '/' + @vMonth; "                         );
	  bu.append( "else if @NForm = 'D' SET @dateRet = @fYear + '/' + @vMonth + '/' + @vDay; "           );
	  bu.append( "else if @Nform = 'H' SET @dateRet = @fYear + '/' + @vMonth + '/' + @vDay + ' ' + @vTime;" );
	  // Closes the else block opened after the null check. The RETURN follows outside it, so both
	  // paths return @dateRet.
	  bu.append( "end\t");
	  bu.append( "RETURN (@dateRet) "                                                                   );
	  bu.append( "END "                                                                                 );
	  dateFormText = bu.toString();

// ////////////////////////////////////////////////////// DAYSINMONTH

	  bu.setLength( 0 );
	  // Same rules as the DB2 DAYSINMONTH: 0 for null or short input, 30 or 31 from the month
	  // digits, date arithmetic for other months, and today's day number when the input falls in
	  // the current month. The nested if/else replaces DB2's early returns.
	  bu.append( "(@NDate char(16)) "                                                                   );
	  bu.append( "RETURNS INT "                                                                         );
	  bu.append( "AS "                                                                                  );
	  bu.append( "BEGIN "                                                                               );
	  bu.append( "DECLARE @daysRet  INT; "                                                              );
	  bu.append( "DECLARE @fYear    CHAR(4); "                                                          );
	  bu.append( "DECLARE @vYear    CHAR(2); "                                                          );
	  bu.append( "DECLARE @vMonth   CHAR(2); "                                                          );
	  bu.append( "DECLARE @vDay     CHAR(2); "                                                          );
	  bu.append( "DECLARE @vDate    SMALLDATETIME; "                                                    );
	  bu.append( "DECLARE @vDate2   SMALLDATETIME; "                                                    );
	  bu.append( "DECLARE @curDate  SMALLDATETIME; "                                                    );
	  bu.append( "DECLARE @curYear  INT; "                                                              );
	  bu.append( "DECLARE @curMonth INT; "                                                              );
	  bu.append( "DECLARE @curDay   INT; "                                                              );
	  bu.append( "if @NDate IS NULL  "                                                                  );
	  bu.append( "SET @daysRet = 0 "                                                                    );
	  bu.append( "else  "                                                                               );
	  bu.append( "if len(@NDate) < 16 "                                                                 );
	  bu.append( "SET @daysRet = 0 "                                                                    );
	  bu.append( "else "                                                                                );
	  bu.append( "begin "                                                                               );
	  bu.append( "SET @vYear    = substring(@NDate,2,2) "                                               );
	  bu.append( "SET @vMonth   = substring(@NDate,4,2) "                                               );
	  bu.append( "SET @vDay     = substring(@NDate,6,2) "                                               );
	  // The current date comes from a SELECT on getDate_V rather than a direct GETDATE() call, so
	  // this text relies on the view created at the start of this method.
	  bu.append( "SELECT @curDate = ReturnDate  "                                                       );
	  bu.append( "FROM   getDate_V "                                                                    );
	  bu.append( "SET @curYear  = datepart(year, @curDate) "                                            );
	  bu.append( "SET @curMonth = datepart(month, @curDate) "                                           );
	  bu.append( "SET @curDay   = datepart(day, @curDate) "                                             );
	  bu.append( "if @vYear < 50  "                                                                     );
	  bu.append( "SET @fYear = '20' + @vYear "                                                          );
	  bu.append( "else "                                                                                );
	  bu.append( "SET @fYear = '19' + @vYear "                                                          );
	  bu.append( "if @vMonth in ('04','06','09','11') "                                                 );
	  bu.append( "SET @daysRet = 30 "                                                                   );
	  bu.append( "else "                                                                                );
	  bu.append( "if @vMonth in  ('01','03','05','07','08','10','12') "                                 );
	  bu.append( "SET @daysRet = 31 "                                                                   );
	  bu.append( "else "                                                                                );
	  bu.append( "begin "                                                                               );
	  bu.append( "SET @vDate = CAST(@fYear + '-' + @vMonth + '-' + @vDay + ' 00:00:00.000' AS smalldatetime) " );
	  // DATEADD and then DATEDIFF in days, starting from the input's own day: 2024-02-15 to
	  // 2024-03-15 gives 29, and for 2023 gives 28.
	  bu.append( "SET @vDate2 = DATEADD(MONTH, 1, @vDate) "                                             );
	  bu.append( "SET @daysRet = DATEDIFF(DAY, @vDate, @vDate2) "                                       );
	  bu.append( "end "                                                                                 );
	  // The year and month strings are cast to int before being compared with the datepart values,
	  // so '03' matches month 3.
	  bu.append( "if cast(@fYear as int) = @curYear and cast(@vMonth as int) = @curMonth "              );
	  bu.append( "SET @daysRet = @curDay "                                                              );
	  bu.append( "end "                                                                                 );
	  bu.append( "RETURN (@daysRet) "                                                                   );
	  bu.append( "END "                                                                                 );
	  daysInMonthText = bu.toString();

	  // There is no Microsoft text for PRIORXMONTHS. The empty string makes createFunction skip
	  // it, logging a warning when detail tracing is on, and create() goes on to the next
	  // function.
	  priorXMonthsText = "";

// ////////////////////////////////////////////////////// PRIORXFROMCURRENT

	  bu.setLength( 0 );
	  // Goes back @NMonths months from the view's current date, using dateAdd with the count
	  // negated. Unlike the DB2 text, the day of that date is kept rather than set to 01: a
	  // current date of 2024-03-20 with @NMonths 1 gives '1240220000000000'. A null count returns
	  // 'Null Input'.
	  bu.append( "(@NMonths int) "                                                                      );
	  bu.append( "RETURNS varchar(20) "                                                                 );
	  bu.append( "AS "                                                                                  );
	  bu.append( "BEGIN "                                                                               );
	  bu.append( "DECLARE @dateRet  VARCHAR(20); "                                                      );
	  bu.append( "DECLARE @vDate    SMALLDATETIME; "                                                    );
	  bu.append( "DECLARE @vDateVC  VARCHAR(30); "                                                      );
	  bu.append( "if @NMonths IS NULL  "                                                                );
	  bu.append( "SET @dateRet = 'Null Input'; "                                                        );
	  bu.append( "else "                                                                                );
	  bu.append( "begin "                                                                               );
	  bu.append( "SELECT @vDate = dateAdd(month, -1 * @NMonths, ReturnDate) "                           );
	  bu.append( "FROM   getDate_V; "                                                                   );
	  // Style 120 of convert gives 'yyyy-mm-dd hh:mi:ss', so the substrings at 3, 6 and 9 are the
	  // two-digit year, month and day.
	  bu.append( "SET @vDateVC = convert(VARCHAR, @vDate, 120); "                                       );
	  bu.append( "SET @dateRet = '1' + substring(@vDateVC,3,2) + substring(@vDateVC,6,2) +  "           );
	  bu.append( "substring(@vDateVC,9,2) + '000000000'; "                                              );
	  bu.append( "end "                                                                                 );
	  bu.append( "RETURN @dateRet "                                                                     );
	  bu.append( "END "                                                                                 );
	  priorXFromCurrentText = bu.toString();

// ////////////////////////////////////////////////////// ADDXUNITS

	  bu.setLength( 0 );
	  // Same conversion as the DB2 ADDXUNITS, but only nulls are checked. There is no length check
	  // and no 'Invalid Input' result, and any unit other than 'M' adds days.
	  bu.append( "(@NDate char(16), @NVal int, @NUnit char(1)) "                                        );
	  bu.append( "RETURNS varchar(20) "                                                                 );
	  bu.append( "AS "                                                                                  );
	  bu.append( "BEGIN "                                                                               );
	  bu.append( "DECLARE @dateRet  VARCHAR(20); "                                                      );
	  bu.append( "DECLARE @fYear    CHAR(4); "                                                          );
	  bu.append( "DECLARE @vYear    CHAR(2); "                                                          );
	  bu.append( "DECLARE @vMonth   CHAR(2); "                                                          );
	  bu.append( "DECLARE @vDay     CHAR(2); "                                                          );
	  bu.append( "DECLARE @vDate    SMALLDATETIME; "                                                    );
	  bu.append( "DECLARE @vDate2   SMALLDATETIME; "                                                    );
	  bu.append( "DECLARE @vDateVC  VARCHAR(30); "                                                      );
	  bu.append( "if @NDate IS NULL or @NVal IS NULL or @NUnit IS NULL "                                );
	  bu.append( "SET @dateRet = 'Null Input'; "                                                        );
	  bu.append( "else "                                                                                );
	  bu.append( "begin "                                                                               );
	  bu.append( "SET @vYear  = substring(@NDate,2,2) "                                                 );
	  bu.append( "SET @vMonth = substring(@NDate,4,2) "                                                 );
	  bu.append( "SET @vDay = substring(@NDate,6,2); "                                                  );
	  bu.append( "if @vYear < 50  "                                                                     );
	  bu.append( "SET @fYear = '20' + @vYear; "                                                         );
	  bu.append( "else "                                                                                );
	  bu.append( "SET @fYear = '19' + @vYear; "                                                         );
	  // The date is built at midnight from the pivoted four-digit year, so the input's hour,
	  // minute and second digits do not affect the result.
	  bu.append( "SET @vDate = CAST(@fYear + '-' + @vMonth + '-' + @vDay + ' 00:00:00.000' AS smalldatetime); " );
	  // Example: '1240131...' with @NVal 1 and 'M' is dateadd(MONTH, 1, 2024-01-31). SQL Server
	  // moves this to the last valid day, 2024-02-29, and the function returns '1240229000000000'.
	  bu.append( "if @NUnit = 'M' "                                                                     );
	  bu.append( "SET @vDate2 = dateadd(MONTH, @NVal, @vDate); "                                        );
	  bu.append( "else "                                                                                );
	  bu.append( "SET @vDate2 = dateadd(DAY, @NVal, @vDate); "                                          );
	  bu.append( "SET @vDateVC = convert(VARCHAR, @vDate2, 120); "                                      );
	  bu.append( "SET @dateRet = '1' + substring(@vDateVC,3,2) + substring(@vDateVC,6,2) +  "           );
	  bu.append( "substring(@vDateVC,9,2) + '000000000'; "                                              );
	  bu.append( "end "                                                                                 );
	  bu.append( "RETURN @dateRet "                                                                     );
	  bu.append( "END "                                                                                 );
	  addXUnitsText = bu.toString();

// ////////////////////////////////////////////////////// DATERETURN

	  bu.setLength( 0 );
	  // Reads a 'yyyy-mm-dd' style string the same way as the DB2 DATERETURN. Null arguments
	  // return '' instead of NULL, and the declared return type is VARCHAR(16), exactly the length
	  // of the value built.
	  bu.append( "(@NDate char(16), @NForm char(1) ) "                                                  );
	  bu.append( "RETURNS VARCHAR(16) "                                                                 );
	  bu.append( "AS "                                                                                  );
	  bu.append( "BEGIN "                                                                               );
	  bu.append( "DECLARE @dateRet  VARCHAR(20); "                                                      );
	  bu.append( "DECLARE @vYear    CHAR(2); "                                                          );
	  bu.append( "DECLARE @vMonth   CHAR(2); "                                                          );
	  bu.append( "DECLARE @vDay     CHAR(2); "                                                          );
	  bu.append( "if @NDate IS NULL or @NForm IS NULL "                                                 );
	  bu.append( "SET @dateRet = '' "                                                                   );
	  bu.append( "else "                                                                                );
	  bu.append( "begin "                                                                               );
	  // A form other than 'M' or 'D' matches neither branch, so @dateRet stays NULL and NULL is
	  // returned.
	  bu.append( "if @NForm = 'M' "                                                                     );
	  bu.append( "begin "                                                                               );
	  bu.append( "SET @vYear  = substring(@NDate,3,2) "                                                 );
	  bu.append( "SET @vMonth = substring(@NDate,6,2) "                                                 );
	  bu.append( "SET @dateRet = '1' + @vYear + @vMonth + '01000000000'; "                              );
	  bu.append( "end "                                                                                 );
	  bu.append( "else "                                                                                );
	  bu.append( "if @NForm = 'D' begin "                                                               );
	  bu.append( "SET @vYear  = substring(@NDate,3,2) "                                                 );
	  bu.append( "SET @vMonth = substring(@NDate,6,2) "                                                 );
	  bu.append( "SET @vDay   = substring(@NDate,9,2) "                                                 );
	  bu.append( "SET @dateRet = '1' + @vYear + @vMonth + @vDay + '000000000'; "                        );
	  bu.append( "end "                                                                                 );
	  bu.append( "end "                                                                                 );
	  bu.append( "RETURN @dateRet "                                                                     );
	  bu.append( "END "                                                                                 );
	  dateReturnText= bu.toString();

// ////////////////////////////////////////////////////// CASTTOFLOAT

	  bu.setLength( 0 );
	  // Cast helpers as on DB2, written with CAST. CASTDECTOFLOAT's parameter is already float, so
	  // its cast leaves the type unchanged.
	  bu.append( "(@NVal int ) "                                                                        );
	  bu.append( "RETURNS float "                                                                       );
	  bu.append( "AS "                                                                                  );
	  bu.append( "BEGIN "                                                                               );
	  bu.append( "DECLARE @valRet   FLOAT; "                                                            );
	  bu.append( "SET @valRet = cast(@NVal as float) "                                                  );
	  bu.append( "RETURN @valRet "                                                                      );
	  bu.append( "END "                                                                                 );
	  castToFloatText = bu.toString();

// ////////////////////////////////////////////////////// CASTDECTOFLOAT

	  bu.setLength( 0 );
	  bu.append( "(@NVal float) "                                                                       );
	  bu.append( "RETURNS float "                                                                       );
	  bu.append( "AS "                                                                                  );
	  bu.append( "BEGIN "                                                                               );
	  bu.append( "DECLARE @valRet   FLOAT; "                                                            );
	  bu.append( "SET @valRet = cast(@NVal as float) "                                                  );
	  bu.append( "RETURN @valRet "                                                                      );
	  bu.append( "END "                                                                                 );
	  castDecToFloatText = bu.toString();

// ////////////////////////////////////////////////////// CASTTOVARCHAR

	  bu.setLength( 0 );
	  bu.append( "(@NVal int ) "                                                                        );
	  bu.append( "RETURNS varchar(20) "                                                                 );
	  bu.append( "AS "                                                                                  );
	  bu.append( "BEGIN "                                                                               );
	  bu.append( "DECLARE @valRet   VARCHAR(20); "                                                      );
	  // An int has at most 11 characters including the sign (-2147483648), so varchar(20) always
	  // holds the result.
	  bu.append( "SET @valRet = cast(@NVal as varchar(20)) "                                            );
	  bu.append( "RETURN @valRet "                                                                      );
	  bu.append( "END "                                                                                 );
	  castToVarcharText = bu.toString();

// ////////////////////////////////////////////////////// CASTTOINT

	  bu.setLength( 0 );
	  bu.append( "(@NVal VARCHAR(20) ) "                                                                );
	  bu.append( "RETURNS int "                                                                         );
	  bu.append( "AS "                                                                                  );
	  bu.append( "BEGIN "                                                                               );
	  bu.append( "DECLARE @valRet   int; "                                                              );
	  // Casting text that is not an integer, such as 'abc', to int raises a conversion error in
	  // SQL Server instead of returning NULL.
	  bu.append( "SET @valRet = cast(@NVal as int) "                                                    );
	  bu.append( "RETURN @valRet "                                                                      );
	  bu.append( "END "                                                                                 );
	  castToIntText = bu.toString();
	    
	} catch( Exception e ) {
	    DetailTrace.firstError( e );
	    throw new KSYException();
	}
	
	if( flow ) DetailTrace.exit();
  }

  // ===========================================================================

  public void setupOracleText() throws KSYException {
	// The Oracle texts are PL/SQL. Each has the parameter list, 'RETURN type AS', the local
	// declarations, and then BEGIN ... END;. Parameters are declared without lengths (CHAR,
	// VARCHAR2), as PL/SQL requires; lengths appear only on the local variables.
	if( flow ) DetailTrace.entry();
	
	try {
	  // This method has no PRIORXMONTHS text, so priorXMonthsText is cleared and create() skips
	  // that function.
	  priorXMonthsText = "";
	  StringBuffer bu = new StringBuffer();

// ////////////////////////////////////////////////////// DATEFORM
	    
	  bu.append( "(NDate CHAR, NForm CHAR) "                                                           );
	  bu.append( "RETURN VARCHAR AS "                                                                  );
	  bu.append( "dateRet VARCHAR(20); "                                                               );
	  bu.append( "vYear CHAR(2); "                                                                     );
	  bu.append( "fYear CHAR(4); "                                                                     );
	  bu.append( "vMonth CHAR(2); "                                                                    );
	  bu.append( "vDay CHAR(2); "                                                                      );
	  bu.append( "vHour CHAR(2); "                                                                     );
	  bu.append( "vMin CHAR(2); "                                                                      );
	  bu.append( "vSec CHAR(2); "                                                                      );
	  bu.append( "vTime CHAR(8); "                                                                     );
	  bu.append( "BEGIN "                                                                              );
	  // Only null arguments are checked. Oracle treats an empty string as NULL, so an empty date
	  // also returns NULL here. A form letter other than Y, M, D or H leaves dateRet NULL.
	  bu.append( "if NDate IS NULL or NForm IS NULL "                                                  );
	  bu.append( "then return NULL; "                                                                  );
	  bu.append( "end if; "                                                                            );  
	  bu.append( "vYear := substr(NDate,2,2); "                                                        );
	  bu.append( "vMonth := substr(NDate,4,2); "                                                       );
	  bu.append( "vDay := substr(NDate,6,2); "                                                         );
	  bu.append( "vHour := substr(NDate,8,2); "                                                        );
	  bu.append( "vMin := substr(NDate,10,2); "                                                        );
	  bu.append( "vSec := substr(NDate,12,2); "                                                        );
	  bu.append( "vTime := vHour || ':' || vMin; "                                                     );
	  // Oracle converts CHAR vYear to a number when comparing it with 50, so the same 00-49 /
	  // 50-99 pivot applies.
	  bu.append( "if vYear < 50 then fYear := '20' || vYear; "                                         );
	  bu.append( "else fYear := '19' || vYear; "                                                       );
	  bu.append( "end if; "                                                                            );
	  bu.append( "if NForm = 'Y' then dateRet := fYear; "                                              );
	  bu.append( "elsif NForm = 'M' then dateRet := fYear || '/' || vMonth; "                          );
	  bu.append( "elsif NForm = 'D' then dateRet := fYear || '/' || vMonth || '/' || vDay; "           );
	  bu.append( "elsif Nform = 'H' then dateRet := fYear || '/' || vMonth || '/' || vDay || ' ' || vTime; " );
	  bu.append( "end if; "                                                                            );
	  bu.append( "return dateRet; "                                                                    );
	  bu.append( "END; "                                                                               );
	  dateFormText = bu.toString();
	    
// ////////////////////////////////////////////////////// DAYSINMONTH

	  bu.setLength( 0 );
	  // Same rules as the other DAYSINMONTH texts: 0 for null or short input, 30 or 31 from the
	  // month digits, date arithmetic otherwise, and today's day number for the current month.
	  // Today's parts come from sysdate as strings.
	  bu.append( "( NDate VARCHAR2 ) "                                                                 );
	  bu.append( "RETURN INTEGER "                                                                     );
	  bu.append( "AS "                                                                                 );
	  bu.append( "daysRet  INTEGER; "                                                                  );
	  bu.append( "fYear    CHAR(4); "                                                                  );
	  bu.append( "vYear    CHAR(2); "                                                                  );
	  bu.append( "vMonth   CHAR(2); "                                                                  );
	  bu.append( "vDay     CHAR(2); "                                                                  );
	  bu.append( "vDate    DATE; "                                                                     );
	  bu.append( "vDate2   DATE; "                                                                     );
	  bu.append( "curYear  CHAR(4); "                                                                  );
	  bu.append( "curMonth CHAR(2); "                                                                  );
	  bu.append( "curDay   CHAR(2); "                                                                  );
	  bu.append( "BEGIN "                                                                              );
	  bu.append( "if NDate IS NULL  "                                                                  );
	  bu.append( "then "                                                                               );
	  bu.append( "daysRet := 0; "                                                                      );
	  bu.append( "return daysRet; "                                                                    );
	  bu.append( "end if; "                                                                            );
	  bu.append( "if length(NDate) < 16 "                                                              );
	  bu.append( "then "                                                                               );
	  bu.append( "daysRet := 0; "                                                                      );
	  bu.append( "return daysRet; "                                                                    );
	  bu.append( "end if; "                                                                            );
	  bu.append( "vYear    := substr(NDate,2,2); "                                                     );
	  bu.append( "vMonth   := substr(NDate,4,2); "                                                     );
	  bu.append( "vDay     := substr(NDate,6,2); "                                                     );
	  // curYear, curMonth and curDay are CHAR, so the comparison below is text against text
	  // ('2024' = '2024', '03' = '03'). daysRet := curDay converts back to a number, so '05'
	  // becomes 5.
	  bu.append( "curYear  := to_char(sysdate,'YYYY'); "                                               );
	  bu.append( "curMonth := to_char(sysdate,'MM'); "                                                 );
	  bu.append( "curDay   := to_char(sysdate,'DD'); "                                                 );
	  bu.append( "if vYear < 50 "                                                                      );
	  bu.append( "then "                                                                               );
	  bu.append( "fYear := '20' || vYear; "                                                            );
	  bu.append( "else "                                                                               );
	  bu.append( "fYear := '19' || vYear; "                                                            );
	  bu.append( "end if; "                                                                            );
	  bu.append( "if vMonth IN ('04','06','09','11') "                                                 );
	  bu.append( "then "                                                                               );
	  bu.append( "daysRet := 30; "                                                                     );
	  bu.append( "elsif vMonth IN ('01','03','05','07','08','10','12') "                               );
	  bu.append( "then "                                                                               );
	  bu.append( "daysRet := 31; "                                                                     );
	  bu.append( "else "                                                                               );
	  // The 'YYYYMMDD' format matches the concatenation without separators. Subtracting two Oracle
	  // DATEs gives a number of days, so 2024-02-15 to 2024-03-15 gives 29.
	  bu.append( "vDate := to_date (fYear || vMonth || vDay, 'YYYYMMDD'); "                            );
	  bu.append( "vDate2 := add_months(vDate, 1); "                                                    );
	  bu.append( "daysRet := vDate2 - vDate; "                                                         );
	  bu.append( "end if; "                                                                            );
	  bu.append( "if fYear = curYear and vMonth = curMonth "                                           );
	  bu.append( "then "                                                                               );
	  bu.append( "daysRet := curDay; "                                                                 );
	  bu.append( "end if; "                                                                            );
	  bu.append( "return daysRet; "                                                                    );
	  bu.append( "END; "                                                                               );
	  daysInMonthText = bu.toString();
	    
// ////////////////////////////////////////////////////// PRIORXFROMCURRENT

	  bu.setLength( 0 );
	  // Uses add_months on sysdate with the count negated, then formats with 'YYMMDD' to get the
	  // year, month and day in one step. Like the Microsoft text, and unlike DB2, the current day
	  // is kept. A null NMonths returns 'Null Input'.
	  bu.append( "(NMonths INTEGER) "                                                                  );
	  bu.append( "RETURN VARCHAR "                                                                     );
	  bu.append( "AS "                                                                                 );
	  bu.append( "dateRet  VARCHAR2(20); "                                                             );
	  bu.append( "vDate    DATE; "                                                                     );
	  bu.append( "vDateVC  VARCHAR2(30); "                                                             );
	  bu.append( "BEGIN "                                                                              );
	  bu.append( "if NMonths IS NULL  "                                                                );
	  bu.append( "then "                                                                               );
	  bu.append( "dateRet := 'Null Input'; "                                                           );
	  bu.append( "return dateRet; "                                                                    );
	  bu.append( "end if; "                                                                            );
	  bu.append( "vDate := add_months(sysdate, -1 * NMonths); "                                        );
	  bu.append( "vDateVC := to_char(vDate,'YYMMDD'); "                                                );
	  // '1' plus the six digits plus nine zeros makes 16 characters, e.g. '1240220000000000'.
	  bu.append( "dateRet := '1' || vDateVC || '000000000'; "                                          );
	  bu.append( "return dateRet; "                                                                    );
	  bu.append( "END; "                                                                               );
	  priorXFromCurrentText = bu.toString();

// ////////////////////////////////////////////////////// ADDXUNITS

	  bu.setLength( 0 );
	  // Same checks as the DB2 ADDXUNITS: nulls give 'Null Input', and a short date or a unit
	  // other than 'M' or 'D' gives 'Invalid Input'.
	  bu.append( "(NDate VARCHAR2, NVal INTEGER, NUnit VARCHAR2) "                                     );
	  bu.append( "RETURN VARCHAR "                                                                     );
	  bu.append( "AS "                                                                                 );
	  bu.append( "dateRet  VARCHAR2(20); "                                                             );
	  bu.append( "fYear    CHAR(4); "                                                                  );
	  bu.append( "vYear    CHAR(2); "                                                                  );
	  bu.append( "vMonth   CHAR(2); "                                                                  );
	  bu.append( "vDay     CHAR(2); "                                                                  );
	  bu.append( "vDate    DATE; "                                                                     );
	  bu.append( "vDate2   DATE; "                                                                     );
	  bu.append( "vDateVC  VARCHAR2(30); "                                                             );
	  bu.append( "BEGIN "                                                                              );
	  bu.append( "if NDate IS NULL or "                                                                );
	  bu.append( "NVal IS NULL or "                                                                    );
	  bu.append( "NUnit IS NULL "                                                                      );
	  bu.append( "then "                                                                               );
	  bu.append( "dateRet := 'Null Input'; "                                                           );
	  bu.append( "return dateRet; "                                                                    );
	  bu.append( "end if; "                                                                            );
	  bu.append( "if length(NDate) < 16 or NUnit NOT IN ('M','D') "                                    );
	  bu.append( "then "                                                                               );
	  bu.append( "dateRet := 'Invalid Input'; "                                                        );
	  bu.append( "return dateRet; "                                                                    );
	  bu.append( "end if; "                                                                            );
	  bu.append( "vYear    := substr(NDate,2,2); "                                                     );
	  bu.append( "vMonth   := substr(NDate,4,2); "                                                     );
	  bu.append( "vDay := substr(NDate,6,2); "                                                         );
	  bu.append( "if vYear < 50 "                                                                      );
	  bu.append( "then "                                                                               );
	  bu.append( "fYear := '20' || vYear; "                                                            );
	  bu.append( "else "                                                                               );
	  bu.append( "fYear := '19' || vYear; "                                                            );
	  bu.append( "end if; "                                                                            );
	  // Built with the 'YYYY-MM-DD' mask to match the dashes in the concatenated string, whereas
	  // DAYSINMONTH uses 'YYYYMMDD' with no dashes.
	  bu.append( "vDate := to_date(fYear || '-' || vMonth || '-' || vDay, 'YYYY-MM-DD'); "             );
	  bu.append( "if NUnit = 'M' "                                                                     );
	  bu.append( "then "                                                                               );
	  bu.append( "vDate2 := add_months(vDate, NVal); "                                                 );
	  bu.append( "else "                                                                               );
	  // Adding a number to an Oracle DATE adds that many days, so this branch handles 'D'.
	  // add_months in the other branch moves to the last day of the month when the target month is
	  // shorter.
	  bu.append( "vDate2 := vDate + NVal; "                                                            );
	  bu.append( "end if; "                                                                            );
	  bu.append( "vDateVC := to_char(vDate2,'YYMMDD'); "                                               );
	  bu.append( "dateRet := '1' || vDateVC || '000000000'; "                                          );
	  bu.append( "return dateRet; "                                                                    );
	  bu.append( "END; "                                                                               );
	  addXUnitsText = bu.toString();
	    
// ////////////////////////////////////////////////////// DATERETURN
	    
	  bu.setLength( 0 );
	  // Same as the DB2 DATERETURN: reads a 'yyyy-mm-dd' style string, and returns NULL for null
	  // arguments and for any form other than 'M' or 'D'.
	  bu.append( "(NDate CHAR, NForm CHAR) "                                                           );
	  bu.append( "RETURN VARCHAR "                                                                     );
	  bu.append( "AS "                                                                                 );
	  bu.append( "dateRet  VARCHAR(20); "                                                              );
	  bu.append( "vYear    CHAR(2); "                                                                  );
	  bu.append( "vMonth   CHAR(2); "                                                                  );
	  bu.append( "vDay     CHAR(2); "                                                                  );
	  bu.append( "BEGIN "                                                                              );
	  bu.append( "if NDate IS NULL or "                                                                );
	  bu.append( "NForm IS NULL "                                                                      );
	  bu.append( "then "                                                                               );
	  bu.append( "return NULL; "                                                                       );
	  bu.append( "end if; "                                                                            );
	  bu.append( "if NForm = 'M' "                                                                     );
	  bu.append( "then "                                                                               );
	  bu.append( "vYear  := substr(NDate,3,2); "                                                       );
	  bu.append( "vMonth := substr(NDate,6,2); "                                                       );
	  bu.append( "dateRet := '1' || vYear || vMonth || '01000000000'; "                                );
	  bu.append( "elsif NForm = 'D' "                                                                  );
	  bu.append( "then "                                                                               );
	  bu.append( "vYear  := substr(NDate,3,2); "                                                       );
	  bu.append( "vMonth := substr(NDate,6,2); "                                                       );
	  bu.append( "vDay   := substr(NDate,9,2); "                                                       );
	  bu.append( "dateRet := '1' || vYear || vMonth || vDay || '000000000'; "                          );
	  bu.append( "end if; "                                                                            );
	  bu.append( "return dateRet; "                                                                    );
	  bu.append( "END; "                                                                               );
	  dateReturnText = bu.toString();
	    
// ////////////////////////////////////////////////////// CASTTOFLOAT

	  bu.setLength( 0 );
	  bu.append( "(NVal Integer) "                                                                     );
	  bu.append( "RETURN FLOAT "                                                                       );
	  bu.append( "AS "                                                                                 );
	  bu.append( "valRet   FLOAT; "                                                                    );
	  bu.append( "BEGIN "                                                                              );
	  // to_number of an Integer returns the same value as a NUMBER, which is then assigned to the
	  // FLOAT local.
	  bu.append( "valRet := to_number(NVal); "                                                         );
	  bu.append( "return valRet; "                                                                     );
	  bu.append( "END; "                                                                               );
	  castToFloatText = bu.toString();

// ////////////////////////////////////////////////////// CASTDECTOFLOAT
	    
	  bu.setLength( 0 );
	  bu.append( "(NVal NUMBER) "                                                                      );
	  bu.append( "RETURN FLOAT "                                                                       );
	  bu.append( "AS "                                                                                 );
	  bu.append( "valRet   FLOAT; "                                                                    );
	  bu.append( "BEGIN "                                                                              );
	  bu.append( "valRet := to_number(NVal); "                                                         );
	  bu.append( "return valRet; "                                                                     );
	  bu.append( "END; "                                                                               );
	  castDecToFloatText = bu.toString();

// ////////////////////////////////////////////////////// CASTTOVARCHAR
	    
	  bu.setLength( 0 );
	  bu.append( "(NVal Integer) "                                                                     );
	  bu.append( "RETURN VARCHAR2 "                                                                    );
	  bu.append( "AS "                                                                                 );
	  bu.append( "valRet   VARCHAR2(20); "                                                             );
	  bu.append( "BEGIN "                                                                              );
	  // to_char of an integer gives its digits, so 42 gives '42'.
	  bu.append( "valRet := to_char(NVal); "                                                           );
	  bu.append( "return valRet; "                                                                     );
	  bu.append( "END; "                                                                               );
	  castToVarcharText = bu.toString();
	    
// ////////////////////////////////////////////////////// CASTTOINT

	  bu.setLength( 0 );
	  bu.append( "(NVal VARCHAR2) "                                                                    );
	  bu.append( "RETURN INTEGER "                                                                     );
	  bu.append( "AS "                                                                                 );
	  bu.append( "valRet   INTEGER; "                                                                  );
	  bu.append( "BEGIN "                                                                              );
	  // to_number on text that is not numeric, such as 'abc', raises an error at run time.
	  bu.append( "valRet := to_number(NVal); "                                                         );
	  bu.append( "return valRet; "                                                                     );
	  bu.append( "END; "                                                                               );
	  castToIntText = bu.toString();
	    
	  } catch( Exception e ) {
	    DetailTrace.firstError( e );
	    throw new KSYException();
	}
	
	if( flow ) DetailTrace.exit();
  }
  
  
  // ===========================================================================

  // Drops any existing view of this name (errors ignored), then creates it.
  public void createView( String name, String text ) throws KSYException {
	if( flow ) DetailTrace.entry();
	
	try {
	  // Statement ids are built from the lowercased name, e.g. "getdate_v.Drp1" and
	  // "getdate_v.Cre1" for GETDATE_V.
	  String lookFor                      = name.toLowerCase();
      DataTable         markerTable       = aggProduct.getMarkerTable( );

      // The drop is described by the marker table, the object type "VIEW" and the bare name.
      // setupSQL() must be called before prepareStatement, as it is for the create below.
      SQLDrop   dropStatement             = 
                  new SQLDrop( lookFor + ".Drp1", 
                               markerTable, "VIEW", name );
      dropStatement.setupSQL( );
      WHPreparedStatement drop            = connection.prepareStatement(  dropStatement );
      // With errors ignored, a first run where the view does not exist yet continues to the
      // create.
      drop.setIgnoreError( true );
      drop.executeUpdate( );
      drop.close( );

      // Unlike createFunction, the SQLCreate here gets the whole statement text and no marker
      // table, object type or name.
      SQLCreate createStatement           = 
                  new SQLCreate( lookFor + ".Cre1", text      );
      createStatement.setupSQL( );
      WHPreparedStatement create            = connection.prepareStatement( createStatement );
      // The finally block closes the create statement whether or not executeUpdate throws; the
      // exception still reaches the catches below.
      try {
        create.executeUpdate( );
      } finally {
        create.close( );
      }
	} catch( KSYException kpe ) {
      // Failures are logged and replaced with a new KSYException. The caller, setupMSSQLText, then
      // logs and replaces it once more.
      DetailTrace.error( "Failed to create view" );
      throw new KSYException();
	} catch( Exception e ) {
	    DetailTrace.firstError( e );
	    throw new KSYException();
	}

	if( flow ) DetailTrace.exit();
  }

  // ===========================================================================

  // Drops any existing function of this name (errors ignored), then creates it;
  // skipped when there is no text for the current database.
  public void createFunction( String name, String text ) throws KSYException {
	if( flow ) DetailTrace.entry();
	
	try {
	  // Null and empty text are handled alike. Nothing is dropped in that case, so any existing
	  // function of that name stays in place.
	  if( text != null && !text.equals( "" ) ) {
	    // Statement ids follow the same pattern as in createView, e.g. "casttoint.Drp1" and
	    // "casttoint.Cre1" for CASTTOINT.
	    String lookFor                      = name.toLowerCase();
        DataTable         markerTable       = aggProduct.getMarkerTable( );

        SQLDrop   dropStatement             = 
                  new SQLDrop( lookFor + ".Drp1", 
                               markerTable, "FUNCTION", name );
        dropStatement.setupSQL( );
        WHPreparedStatement drop            = connection.prepareStatement(  dropStatement );
        // Errors are ignored, so a function that does not exist yet does not stop the create that
        // follows.
        drop.setIgnoreError( true );
        drop.executeUpdate( );
        drop.close( );

	    // Here SQLCreate receives the marker table, the object type "FUNCTION" and the name. The
	    // function text is attached afterwards through addCreatePart, with an empty second
	    // argument. The text carries only the parameters, the return type and the body.
	    SQLCreate createStatement           = 
                  new SQLCreate( lookFor + ".Cre1", markerTable,
                                 "FUNCTION", name );
        createStatement.addCreatePart( text, "" );
        // setupSQL() runs after the text has been added, so the prepared statement includes it.
        createStatement.setupSQL( );
        WHPreparedStatement create            = connection.prepareStatement( createStatement );
        try {
          create.executeUpdate( );
        } finally {
          // Closed in finally, so the statement is released even when the create fails.
          create.close( );
        }
	  } else {
		// Only a trace message, and only when detail tracing is on. The method returns normally,
		// so create() carries on with the next function.
		if( detail ) DetailTrace.detail( "WARNING: no text for: " + name );
	  }
	} catch( KSYException kpe ) {
      // This message text is the same as the one in create(), so a single failed function produces
      // it twice in the trace.
      DetailTrace.error( "Failed to get create functions" );
      throw new KSYException();
	} catch( Exception e ) {
	    DetailTrace.firstError( e );
	    throw new KSYException();
	}

	if( flow ) DetailTrace.exit();
  }

  // ===========================================================================

  public String print()
  {
    // Always returns an empty string: nothing is appended to the buffer, and no field is read.
    StringBuffer bu = new StringBuffer();

    return bu.toString();
  }
}
