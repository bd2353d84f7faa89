/*
 * Converts between a 16-character cyymmddhhmmssmmm string, Calendar objects and
 * java.sql.Timestamp, does arithmetic on those times, cuts Timestamps back to the start of their
 * hour, day, week, month, quarter or year, and provides print, padding, splitting and table-copy
 * helpers. The string is read by fixed substring positions through the small
 * get...FromCandleTimestamp parsers, which getCalendarFromCandleTimestamp combines into one
 * calendar. The truncation methods go Timestamp to string, keep a prefix, zero-fill it to 16
 * characters and parse it back. Every method that declares KHDException catches any exception,
 * passes it to DetailTrace.firstError and throws a new KHDException without it. Tracing reads the
 * static flags detail and flow, which only the constructor sets.
 */
package com.ibm.itm.khd.mig.common;

import com.ibm.itm.khd.mig.Enable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;

public class WHTool {
    
    /**
     * Trace level handed to DetailTrace when the constructor refreshes the two flags below.
     */
    private static final int dtLevel = 4;
    /**
     * When true, intermediate values are written through DetailTrace.detail; it is static, so one
     * setting applies to every caller.
     */
    private static boolean detail = false;
    /**
     * When true, each method records entry and exit through DetailTrace; the exit call is skipped
     * when an exception is rethrown.
     */
    private static boolean flow = false;
    private static String nl = Enable.NEWLINE;  // new-line character
    
    /**
     * Building any instance rereads both static flags, so it changes tracing for all static
     * methods; until one is built, both stay false.
     */
    public WHTool()
    {   
	detail = DetailTrace.isDetail(dtLevel);
	flow = DetailTrace.isFlow(dtLevel);
    }
    
    /**
     * Returns a new table with the source's code, name, columns and data product; a null source
     * fails on the first getter and surfaces as KHDException.
     */
    public static DataTable copyTable(DataTable v_dataTable)
    throws KHDException
    {
	if(flow) DetailTrace.entry();
	DataTable rtnDataTable = null;

	try {
	    String tableCode = v_dataTable.getTableCode();
	    String tableName = v_dataTable.getTableName();
	    rtnDataTable = new DataTable(tableCode, tableName);
	    
	    DataColumn dc;
	    List columns = v_dataTable.getDataColumns();
	    for(int i = 0; i < columns.size(); i++)
	    {
		// Each source column is copied, and setDataTable is called on the copy before it is
		// added to the new table, so the source table keeps its own columns.
		dc = ((DataColumn)columns.get(i)).clone();
		dc.setDataTable(rtnDataTable);
		rtnDataTable.addDataColumn(dc);
	    }
	    
	    // The data product object is passed on as getDataProduct returns it, with no clone step
	    // here as the columns have.
	    rtnDataTable.setDataProduct(v_dataTable.getDataProduct());
	}
	catch(Exception e)
	{
	    // Only DetailTrace keeps the original exception; the KHDException thrown next carries no
	    // cause or message.
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnDataTable;
    }
    
    /**
     * Formats the current instant in the default time zone; see getCandleTimestampFromCalendar for
     * the layout.
     */
    public static String getCandleTimestamp()
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	String rtnString = null;

	try {
	    Calendar cal = GregorianCalendar.getInstance();
	    rtnString = getCandleTimestampFromCalendar(cal);
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

        if(flow) DetailTrace.exit();
	return rtnString;
    }
    
    /**
     * Builds the 16-character string from the calendar's own fields, so the result shows local
     * time in whatever zone the calendar uses.
     */
    public static String getCandleTimestampFromCalendar(Calendar v_calendar)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	StringBuffer sb = new StringBuffer();

	try {
	    int year = v_calendar.get(Calendar.YEAR);
	    int month = v_calendar.get(Calendar.MONTH) + 1; // Calendar class uses (0-11) for months
	    int day = v_calendar.get(Calendar.DAY_OF_MONTH);
	    int hour = v_calendar.get(Calendar.HOUR_OF_DAY);
	    int min = v_calendar.get(Calendar.MINUTE);
	    int sec = v_calendar.get(Calendar.SECOND);
	    int msec = v_calendar.get(Calendar.MILLISECOND);
	    
	    // format will be: cyymmddhhmmssmmm
	    // where c(0) is 19XX
	    // where c(1) is 20XX
	    int c = year/100;
	    // Only years 1900 to 2099 give the single digit 0 or 1; any other year appends a different
	    // int and changes the string's length, e.g. 2100 gives 2.
	    c -= 19;
	    sb.append(c + "");
	    // Two-digit year, zero-padded: 2007 gives 7, appended as "07" after the century digit "1",
	    // so the string starts "107".
	    int y = year % 100;
	    if(y < 10)
	    {
		sb.append("0" + y);
	    }
	    else
	    {
		sb.append(y + "");
	    }
	    if(month < 10)
	    {
		sb.append("0" + month);
	    }
	    else
	    {
	        sb.append(month + "");
	    }
	    
	    if(day < 10)
	    {
		sb.append("0" + day);
	    }
	    else
	    {
		sb.append(day + "");
	    }
	    
	    if(hour < 10)
	    {
		sb.append("0" + hour);
	    }
	    else
	    {
		sb.append(hour + "");
	    }

	    if(min < 10)
	    {
		sb.append("0" + min);
	    }
	    else
	    {
		sb.append(min + "");
	    }

	    if(sec < 10)
	    {
		sb.append("0" + sec);
	    }
	    else
	    {
		sb.append(sec + "");
	    }
	    
	    // Pads milliseconds to three digits: 5 becomes "005", 42 becomes "042", 123 stays "123".
	    if(msec >= 10 && msec < 100)
	    {
		sb.append("0" + msec);
	    }
	    else if (msec < 10)
	    { 
		sb.append("00" + msec);
	    }
	    else
	    {
		sb.append(msec + "");
	    }
	    
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

        if(flow) DetailTrace.exit();
	return sb.toString();
    }
    
    /**
     * Returns the raw zone offset in seconds with its sign reversed: a zone one hour east of UTC
     * has ZONE_OFFSET 3600000 ms, giving -3600; one five hours west gives 18000.
     */
    public static int getCandleTimeZoneDiff()
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	int rtnInt = 0;

	try {
	    
	    Calendar cal = GregorianCalendar.getInstance(); 

	    // ZONE_OFFSET is the raw time zone offset; the DST offset is ignored
	    rtnInt = (cal.get(Calendar.ZONE_OFFSET)/1000) * -1;
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

        if(flow) DetailTrace.exit();
	return rtnInt;
    }
    
    /**
     * Compares absolute instants in epoch milliseconds, so calendars in different zones compare
     * correctly; equal instants return false.
     */
    public static boolean isLaterThan(GregorianCalendar v_cal1, GregorianCalendar v_cal2)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	boolean rtnValue = false;
	
	try {
	    // printCalendar is called only when detail tracing is on, so these lines add no cost
	    // otherwise.
	    if(detail) DetailTrace.detail("cal1: " + printCalendar(v_cal1));
	    long time1 = v_cal1.getTimeInMillis();
	    if(detail) DetailTrace.detail("time1: " + time1);
	    if(detail) DetailTrace.detail("cal2: " + printCalendar(v_cal2));
	    long time2 = v_cal2.getTimeInMillis();
	    if(detail) DetailTrace.detail("time2: " + time2);
	    
	    if(time1 > time2)
	    {
		rtnValue = true;
	    }
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

        if(flow) DetailTrace.exit();
	return rtnValue;
    }

    /**
     * Parses both strings as local time in the default zone, averages their epoch milliseconds and
     * formats the midpoint; the order of the two arguments does not change the result.
     */
    public static String getHalfwayBetweenTwoCandleTimestamps(String v_ts1, String v_ts2)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	String rtnString = "";

	try {
	    
	    Calendar cal1 = getCalendarFromCandleTimestamp(v_ts1);
	    if(detail) DetailTrace.detail("cal1: " + printCalendar(cal1));
	    long time1 = cal1.getTimeInMillis();
	    if(detail) DetailTrace.detail("time1: " + time1);
	    
	    Calendar cal2 = getCalendarFromCandleTimestamp(v_ts2);
	    if(detail) DetailTrace.detail("cal2: " + printCalendar(cal2));
	    long time2 = cal2.getTimeInMillis();
	    if(detail) DetailTrace.detail("time2: " + time2);

	    // Integer division drops any half millisecond: instants 1000 and 1003 give 1001.
	    long time3 = (time1 + time2)/2;
	    if(detail) DetailTrace.detail("(time1 + time2) / 2 = time3: " + time3);
	    
	    // The new calendar uses the default zone, the same zone the inputs were parsed in, so the
	    // midpoint is written in matching local time.
	    Calendar returnCal = new GregorianCalendar();
	    returnCal.setTimeInMillis(time3);
	    if(detail) DetailTrace.detail("cal3: " + printCalendar(returnCal));
	    
	    rtnString = getCandleTimestampFromCalendar(returnCal);
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

        if(flow) DetailTrace.exit();
	return rtnString;
    }
    
    /**
     * Returns v_cal1 minus v_cal2 in milliseconds: positive when v_cal1 is later, e.g. 90000 when
     * it is one and a half minutes after v_cal2.
     */
    public static long getDifferenceInMilliSeconds(GregorianCalendar v_cal1, GregorianCalendar v_cal2) throws KHDException
    {
	if(flow) DetailTrace.entry();	
	long rtnVal = 0;
	
	try {
	    if(detail) DetailTrace.detail("cal1: " + printCalendar(v_cal1));
	    long time1 = v_cal1.getTimeInMillis();
	    if(detail) DetailTrace.detail("time1: " + time1);
	    if(detail) DetailTrace.detail("cal2: " + printCalendar(v_cal2));
	    long time2 = v_cal2.getTimeInMillis();
	    if(detail) DetailTrace.detail("time2: " + time2);
	    
	    rtnVal = time1 - time2;
	    if(detail) DetailTrace.detail("(time1 - time2) = diffMs : " + rtnVal);
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

        if(flow) DetailTrace.exit();
	return rtnVal;
    }
    
    /**
     * Rewrites the string as "yyyy-mm-dd hh:mm:ss.fff" and lets Timestamp.valueOf parse it as
     * local time; any parse failure becomes KHDException.
     */
    public static Timestamp getTimestampFromCandleTimestamp(String v_ts) throws KHDException
    {
	if(flow) DetailTrace.entry();
	Timestamp rtnTS = null;
	
	if(detail) DetailTrace.detail("ts:" + v_ts);
	try {
            String ts = v_ts;
	    
	    // should be valid timestamp (16) characters
	    // new format will be: cyymmddhhmmssmmm
	    // where c(0) is 19XX
	    // where c(1) is 20XX
	    String century = "";
	    String c = ts.substring(0,1);
	    // A century digit other than 0 or 1 leaves century empty, so the year is only the two
	    // digits that follow.
	    if(c.equals("0"))
	    {
		century = "19";
	    }
	    else if(c.equals("1"))
	    {
		century = "20";
	    }
	    
	    String year = century + ts.substring(1,3);
	    String month = ts.substring(3,5);
	    String day = ts.substring(5,7);
	    String hr = ts.substring(7,9);
	    String min = ts.substring(9,11);
	    String sec = ts.substring(11,13);
	    // Takes everything after index 13, so a string longer than 16 characters passes more
	    // fractional digits to valueOf; with 16 characters it is exactly the three millisecond
	    // digits.
	    String msec = ts.substring(13,ts.length());

	    StringBuffer sb = new StringBuffer();
	    sb.append(year + "-");
	    sb.append(month + "-");
	    sb.append(day + " ");
	    sb.append(hr + ":");
	    sb.append(min + ":");
	    sb.append(sec + ".");
	    sb.append(msec);
	   
	    rtnTS = Timestamp.valueOf(sb.toString());
	    if(detail) DetailTrace.detail("timestamp:" +rtnTS);
	}
	catch (Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}
	
	if(flow) DetailTrace.exit();
	return rtnTS;
    }
    
    /**
     * Assembles a calendar from the parsed fields in the default zone and locale; the fields are
     * parsed one by one, so a short or non-numeric string fails in the first parser it reaches.
     */
    public static GregorianCalendar getCalendarFromCandleTimestamp(String v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	GregorianCalendar rtnCal = null;
	
	try {

	    if(detail) DetailTrace.detail("ts : " + v_ts);
	    
	    int year = getYearFromCandleTimestamp(v_ts);
	    if(detail) DetailTrace.detail("year : " + year);
	    // The string holds months 1 to 12 while Calendar counts from 0, so month 03 becomes 2.
	    int month = getMonthFromCandleTimestamp(v_ts)-1; 
	    // be sure to set January = 0
	    if(detail) DetailTrace.detail("month : " + month);
	    int day = getDayFromCandleTimestamp(v_ts);
	    if(detail) DetailTrace.detail("day : " + day);
	    int hr = getHourFromCandleTimestamp(v_ts);
	    if(detail) DetailTrace.detail("hour : " + hr);
	    int min = getMinuteFromCandleTimestamp(v_ts);
	    if(detail) DetailTrace.detail("minute : " + min);
	    int sec = getSecondFromCandleTimestamp(v_ts);
	    if(detail) DetailTrace.detail("second : " + sec);
	    int msec = getMilliSecondFromCandleTimestamp(v_ts);
	    if(detail) DetailTrace.detail("msec : " + msec);

	    // The new calendar starts at the current instant; the two set calls then overwrite every
	    // field down to milliseconds, so none of the current time remains.
	    rtnCal = new GregorianCalendar();
	    rtnCal.set(year, month, day, hr, min, sec);
	    // set(year, month, day, hr, min, sec) leaves milliseconds from the current instant, so
	    // they must be set separately; the calendar is lenient, so out-of-range values such as
	    // minute 75 roll over into the next hour.
	    rtnCal.set(Calendar.MILLISECOND, msec);
	    if(detail) DetailTrace.detail("cal : " + printCalendar(rtnCal));
	}
	catch (Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}
	
	if(flow) DetailTrace.exit();
	return rtnCal;
    }
    
    /**
     * Shifts the parsed time by v_tsDiff seconds and writes it back; the calendar carries any
     * overflow, so adding 3600 at 23:30 gives 00:30 on the next day.
     */
    public static String addTMZDiffToCandleTimestamp(String v_ts, int v_tsDiff)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	StringBuffer sb = new StringBuffer();
	
	try {
	    Calendar cal = getCalendarFromCandleTimestamp(v_ts);
	    cal.add(Calendar.SECOND, v_tsDiff); 
	   
	    // The century digit and two-digit year are rebuilt as in getCandleTimestampFromCalendar.
	    int year = cal.get(Calendar.YEAR);
	    if(detail) DetailTrace.detail("new year:" + year);
	    int c = year/100;
	    if(detail) DetailTrace.detail("century:" + c);
	    c -= 19;
	    if(detail) DetailTrace.detail("cent:" + c);
	    int y = year % 100;	    
	    if(detail) DetailTrace.detail("yearPart:" + y);
	    String yearStr = y + "";
	    if(y < 10)
	    {
		yearStr = "0" + y;
	    }
	    if(detail) DetailTrace.detail("yearStr:" + yearStr);
	   
	    int month = cal.get(Calendar.MONTH) + 1; // month is (0-11)
	    if(detail) DetailTrace.detail("new month:" + month);
	    String monthStr = month + "";
	    if(month < 10)
	    {
		monthStr = "0" + month;
	    }	    
	    if(detail) DetailTrace.detail("monthStr:" + monthStr);
	   
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    if(detail) DetailTrace.detail("new day:" + day);
	    String dayStr = day + "";
	    if(day < 10)
	    {
		dayStr = "0" + day;
	    }
	    if(detail) DetailTrace.detail("dayStr:" + dayStr);
	    
	    int hr = cal.get(Calendar.HOUR_OF_DAY);
	    if(detail) DetailTrace.detail("new hour:" + hr);
	    String hrStr = hr + "";
	    if(hr < 10)
	    {
		hrStr = "0" + hr;
	    }
	    if(detail) DetailTrace.detail("hourStr:" + hrStr);
	    
	    int min = cal.get(Calendar.MINUTE);
	    if(detail) DetailTrace.detail("new minute:" + min);
	    String minStr = min + "";
	    if(min < 10)
	    {
		minStr = "0" + min;
	    }
	    if(detail) DetailTrace.detail("minuteStr:" + minStr);
	    
	    int sec = cal.get(Calendar.SECOND);
	    if(detail) DetailTrace.detail("new second:" + sec);
	    String secStr = sec + "";
	    if(sec < 10)
	    {
		secStr = "0" + sec;
	    }
	    if(detail) DetailTrace.detail("secondStr:" + secStr);
	    
	    
	    // Only seven fields are written, ending with seconds: one century digit plus six two-digit
	    // fields make 13 characters, so the loop below appends three zeros and the input's
	    // milliseconds are dropped.
	    sb.append(c);
	    sb.append(yearStr);
	    sb.append(monthStr);
	    sb.append(dayStr);
	    sb.append(hrStr);
	    sb.append(minStr);
	    sb.append(secStr);
	    if(detail) DetailTrace.detail("tsString:" + sb.toString());
	    int len = sb.toString().length();
	    for(int i = len; i < 16; i++)
	    {
		sb.append("0");
	    }
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

        if(flow) DetailTrace.exit();
	return sb.toString();
    }
    
    /**
     * Returns a new calendar moved by v_amount units named by v_attrName; the input calendar is
     * read but never changed.
     */
    public static Calendar addTimeToCalendar(Calendar v_cal, String v_attrName, int v_amount)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	// The copy below takes field values, not the instant, into this default-zone calendar, so an
	// input in another zone yields the same wall-clock time in the default zone.
	Calendar retCal = (Calendar)new GregorianCalendar();
	
	try {

	    String inCalStr = printCalendar(v_cal);
	    if(detail) DetailTrace.detail("ATTC0010 input cal: " + inCalStr);

	    int year = v_cal.get(Calendar.YEAR);
	    int month = v_cal.get(Calendar.MONTH);
	    int day = v_cal.get(Calendar.DAY_OF_MONTH);
	    int hour = v_cal.get(Calendar.HOUR_OF_DAY);
	    int minute = v_cal.get(Calendar.MINUTE);
	    int second = v_cal.get(Calendar.SECOND);
	    int ms = v_cal.get(Calendar.MILLISECOND);
	    
	    retCal.set(Calendar.YEAR,year);
	    retCal.set(Calendar.MONTH,month);
	    retCal.set(Calendar.DAY_OF_MONTH,day);
	    retCal.set(Calendar.HOUR_OF_DAY,hour);
	    retCal.set(Calendar.MINUTE,minute);
	    retCal.set(Calendar.SECOND,second);
	    retCal.set(Calendar.MILLISECOND,ms);

	    // Stays 0 for any unit name not listed below, and 0 is the value of Calendar.ERA.
	    int addType = 0;
	    // Set to 3 only for "quarter", so a quarter is added as three months; every other unit
	    // uses 1.
	    int weekMultiplier = 1;

	    String retCalStr = printCalendar(retCal);
	    if(detail) DetailTrace.detail("ATTC0010 retCal after copy: " + retCalStr);
	    

	    if(v_attrName.equals("millisecond"))
	    {
		addType = Calendar.MILLISECOND;
	    }
	    else if(v_attrName.equals("second"))
	    {
		addType = Calendar.SECOND;
	    }
	    else if(v_attrName.equals("minute"))
	    {
		addType = Calendar.MINUTE;
	    }
	    else if(v_attrName.equals("hour"))
	    {
		// Adding to Calendar.HOUR moves the time by whole hours, the same as HOUR_OF_DAY would for
		// add.
		addType = Calendar.HOUR;
	    }
	    else if(v_attrName.equals("day"))
	    {
		addType = Calendar.DAY_OF_MONTH;
	    }
	    else if(v_attrName.equals("week"))
	    {
		addType = Calendar.WEEK_OF_YEAR;
	    }
	    else if(v_attrName.equals("month"))
	    {
		addType = Calendar.MONTH;
	    }
	    else if(v_attrName.equals("quarter"))
	    {
		addType = Calendar.MONTH;
		weekMultiplier = 3;
	    }
	    else if(v_attrName.equals("year"))
	    {
		addType = Calendar.YEAR;
	    }
	    
	    // Calendar.add carries into larger fields and clamps the day when a month is shorter: day
	    // 31 plus one month into a 30-day month gives day 30.
	    retCal.add(addType,v_amount*weekMultiplier);

	    retCalStr = printCalendar(retCal);
	    if(detail) DetailTrace.detail("ATTC0020 retCal after add: " + retCalStr);

	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

        if(flow) DetailTrace.exit();
	return retCal;
    }
    
    /* ****************************************************************************
     * 
     * UTILITIES
     * 
     * ****************************************************************************/
    public static String getCandleTimestampFromTimestamp(Timestamp v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	StringBuffer sb = new StringBuffer();
	
	try {
	    String ts = v_ts.toString();
	    
	    // change format from (yyyy-mm-dd hh:mm:ss.fff) to (cyymmddhhmmssmmm)
	    String century = "";
	    String c = ts.substring(0,2);
	    // Only years starting 19 or 20 get a century digit; any other prefix leaves it out and
	    // shifts every following field one place left.
	    if(c.equals("19"))
	    {
		century = "0";
	    }
	    else if(c.equals("20"))
	    {
		century = "1";
	    }
	    
	    String year = ts.substring(2,4);
	    String month = ts.substring(5,7);
	    String day = ts.substring(8,10);
	    String hr = ts.substring(11,13);
	    String min = ts.substring(14,16);
	    String sec = ts.substring(17,19);
	    // Timestamp.toString drops trailing zeros from the fraction, so half a second yields "5"
	    // and the zero-fill below turns it into "500"; a fraction longer than three digits is
	    // kept, making the string longer than 16 characters.
	    String msec = ts.substring(20,ts.length());
	    
	    sb.append(century);
	    sb.append(year);
	    sb.append(month);
	    sb.append(day);
	    sb.append(hr);
	    sb.append(min);
	    sb.append(sec);
	    sb.append(msec);
	    
	    
	    int len = sb.toString().length();
	    for(int i = len; i < 16; i++)
	    {
		sb.append("0");
	    }
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

        if(flow) DetailTrace.exit();
	return sb.toString();
    }
    
    
    /* ****************************************************************************
     * 
     *  	GET EXACT TIME VALUES
     * 
     * ****************************************************************************/
    
    public static int getYearFromCandleTimestamp(String v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	int rtnInt = 0;

	try {
	    String century = "";
	    String c = v_ts.substring(0,1);
	    if(c.equals("0"))
	    {
		century = "19";
	    }
	    else if(c.equals("1"))
	    {
		century = "20";
	    }
	    
	    String year = century + v_ts.substring(1,3);
	    
	    rtnInt = Integer.parseInt(year);
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnInt;
    }
    
    /**
     * Returns Calendar.WEEK_OF_YEAR for the date at midnight, with weeks starting on
     * v_firstDayOfWeek; how week 1 is counted still follows the default locale's minimal days in
     * the first week.
     */
    public static int getWeekFromCandleTimestamp(String v_ts,int v_firstDayOfWeek)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	int rtnInt = 0;

	try {
	    if(detail) DetailTrace.detail("in ts:" + v_ts);

	    int year = getYearFromCandleTimestamp(v_ts);
	    if(detail) DetailTrace.detail("in year:" + year);

	    // be sure to set January = 0
	    int month = getMonthFromCandleTimestamp(v_ts)-1;  
	    if(detail) DetailTrace.detail("in month:" + month);

	    int day = getDayFromCandleTimestamp(v_ts);
	    if(detail) DetailTrace.detail("in day:" + day);

	    GregorianCalendar cal = new GregorianCalendar();
	    cal.setFirstDayOfWeek(v_firstDayOfWeek);
	    cal.set(year,month,day,0,0,0);
	    // get the week of the year
	    rtnInt = cal.get(Calendar.WEEK_OF_YEAR);  
	}
	catch(Exception e)
	{

	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnInt;
    }
    
    /**
     * Tests the date's DAY_OF_WEEK against Saturday and Sunday only; v_firstDayOfWeek changes week
     * numbering, not DAY_OF_WEEK, so it does not affect the result.
     */
    public static boolean isWeekendFromCandleTimestamp(String v_ts, int v_firstDayOfWeek)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	boolean rtnWeekend = false;

	try {
	    if(detail) DetailTrace.detail("in ts:" + v_ts);

	    int year = getYearFromCandleTimestamp(v_ts);
	    if(detail) DetailTrace.detail("in year:" + year);
	    int month = getMonthFromCandleTimestamp(v_ts)-1;  
	    // be sure to set January = 0
	    if(detail) DetailTrace.detail("in month:" + month);
	    int day = getDayFromCandleTimestamp(v_ts);
	    if(detail) DetailTrace.detail("in day:" + day);

	    GregorianCalendar cal = new GregorianCalendar();
	    cal.setFirstDayOfWeek(v_firstDayOfWeek);
	    cal.set(year,month,day,0,0,0);

	    int weekday = cal.get(Calendar.DAY_OF_WEEK);
	    if(detail) DetailTrace.detail("in day of week:" + weekday);
	    if(weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY)
	    {
		rtnWeekend = true;
	    }
	}
	catch(Exception e)
	{

	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnWeekend;
    }
    
    /**
     * Returns the month as written, 1 to 12, not Calendar's 0-based value; callers that build a
     * calendar subtract 1.
     */
    public static int getMonthFromCandleTimestamp(String v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	int rtnInt = 0;

	try {
	   
	   
	    String month = v_ts.substring(3,5);
	    
	    rtnInt = Integer.parseInt(month);
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return  rtnInt;
    }
    
    /**
     * Every parsed month falls in exactly one branch: 1 to 3 gives 1, 4 to 6 gives 2, 7 to 9 gives
     * 3, and anything above 9 gives 4; "00" gives 1.
     */
    public static int getQuarterFromCandleTimestamp(String v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	int rtnInt = 0;

	try {
	   
	   
	    String monthStr = v_ts.substring(3,5);
	    
	    int month = Integer.parseInt(monthStr);
	   
	    if(month <= 3)
	    {
		rtnInt = 1;
	    }
	    else if(month > 3 && month <= 6)
	    {
		rtnInt = 2;
	    }
	    else if(month > 6 && month <= 9)
	    {
		rtnInt = 3;
	    }
	    else if(month > 9)
	    {
		rtnInt = 4;
	    }
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnInt;
    }
    
    public static int getDayFromCandleTimestamp(String v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	int rtnInt = 0;

	try {
	   
	   
	    String day = v_ts.substring(5,7);
	    
	    rtnInt = Integer.parseInt(day);
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	 if(flow) DetailTrace.exit();
	return rtnInt;
    }
    
    public static int getHourFromCandleTimestamp(String v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	int rtnInt = 0;

	try {
	   
	   
	    String hr = v_ts.substring(7,9);
	    
	    rtnInt = Integer.parseInt(hr);
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnInt;
    }
    
    /**
     * Keeps the first 9 characters (century, year, month, day, hour) and zero-fills the rest, so
     * 09:30:05.250 becomes 09:00:00.000 on the same day.
     */
    public static Timestamp getHourTimestamp(Timestamp v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	Timestamp rtnTS = null;

	try {
	    String tsString = getCandleTimestampFromTimestamp(v_ts);
	    String hourString = tsString.substring(0,9);
	    int len = hourString.length();
	    
	    StringBuffer sb = new StringBuffer();
	    sb.append(hourString);
	    for(int i = len; i < 16; i++)
	    {
		sb.append("0");
	    }
	    
	    rtnTS = getTimestampFromCandleTimestamp(sb.toString());
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnTS;
    }
    
    public static int getMinuteFromCandleTimestamp(String v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	int rtnInt = 0;

	try {
	   
	   
	    String min = v_ts.substring(9,11);
	    
	    rtnInt = Integer.parseInt(min);
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnInt;
    }
    
    public static int getSecondFromCandleTimestamp(String v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	int rtnInt = 0;

	try {
	   
	   
	    String sec = v_ts.substring(11,13);
	    
	    rtnInt = Integer.parseInt(sec);
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnInt;
    }
    
    /**
     * Reads exactly characters 13 to 15, so a string shorter than 16 characters fails here while
     * getTimestampFromCandleTimestamp would accept it.
     */
    public static int getMilliSecondFromCandleTimestamp(String v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	int rtnInt = 0;

	try {
	   
	   
	    String msec = v_ts.substring(13,16);
	    
	    rtnInt = Integer.parseInt(msec);
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnInt;
    }
    
    /**
     * Keeps the first 7 characters (century, year, month, day), giving midnight at the start of
     * the same day.
     */
    public static Timestamp getDayTimestamp(Timestamp v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	Timestamp rtnTS = null;

	try {
	    String tsString = getCandleTimestampFromTimestamp(v_ts);
	    String dayString = tsString.substring(0,7);
	    int len = dayString.length();
	    
	    StringBuffer sb = new StringBuffer();
	    sb.append(dayString);
	    for(int i = len; i < 16; i++)
	    {
		sb.append("0");
	    }
	   
	    rtnTS = getTimestampFromCandleTimestamp(sb.toString());
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnTS;
    }
    
    /**
     * Keeps century, year and month and appends day "01", giving midnight on the first of the
     * month.
     */
    public static Timestamp getMonthTimestamp(Timestamp v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	Timestamp rtnTS = null;

	try {
	    String tsString = getCandleTimestampFromTimestamp(v_ts);
	    String monthString = tsString.substring(0,5);
	    monthString += "01"; // for first day of month
	    int len = monthString.length();
	    
	    StringBuffer sb = new StringBuffer();
	    sb.append(monthString);
	    for(int i = len; i < 16; i++)
	    {
		sb.append("0");
	    }
	    
	    rtnTS = getTimestampFromCandleTimestamp(sb.toString());
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnTS;
    }
    
    /**
     * Keeps century and year and appends "0101", giving midnight on the first day of the year.
     */
    public static Timestamp getYearTimestamp(Timestamp v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	Timestamp rtnTS = null;

	try {
	    String tsString = getCandleTimestampFromTimestamp(v_ts);
	    String yearString = tsString.substring(0,3);
	    yearString += "0101"; // for first month and first day
	    int len = yearString.length();
	    
	    StringBuffer sb = new StringBuffer();
	    sb.append(yearString);
	    for(int i = len; i < 16; i++)
	    {
		sb.append("0");
	    }
	    
	    rtnTS = getTimestampFromCandleTimestamp(sb.toString());
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnTS;
    }
    
    /**
     * Keeps century and year, picks the first month of the quarter with the same ranges as
     * getQuarterFromCandleTimestamp and appends day "01": month 08 becomes "0701".
     */
    public static Timestamp getQuarterTimestamp(Timestamp v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	Timestamp rtnTS = null;

	try {
	    String tsString = getCandleTimestampFromTimestamp(v_ts);
	    if(detail) DetailTrace.detail("QQQQ tsString:" + tsString);

	    String qtrTsString = tsString.substring(0,3);
	    if(detail) DetailTrace.detail("qtrTsString:" + qtrTsString);

	    String monthStr = tsString.substring(3,5);
	    int month = Integer.parseInt(monthStr);
	    if(detail) DetailTrace.detail("month:" + month);
	    
	    if(month <= 3)
	    {
		qtrTsString += "0101"; // 1st month & 1st day of quarter
	    }
	    else if(month > 3 && month <= 6)
	    {
		qtrTsString += "0401"; // 4th month & 1st day of quarter
	    }
	    else if(month > 6 && month <= 9)
	    {
		qtrTsString += "0701"; // 7th month & 1st day of quarter
	    }
	    else if(month > 9)
	    {
		qtrTsString += "1001"; // 10th month & 1st day of quarter
	    }
	    if(detail) DetailTrace.detail("qtrTsString 2:" + qtrTsString);
	    
	    int len = qtrTsString.length();
	    
	    StringBuffer sb = new StringBuffer();
	    sb.append(qtrTsString);
	    for(int i = len; i < 16; i++)
	    {
		sb.append("0");
	    }
	    if(detail) DetailTrace.detail("qtrTsString 3:" + sb.toString());
	    
	    rtnTS = getTimestampFromCandleTimestamp(sb.toString());
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnTS;
    }
    
    /**
     * Returns midnight on the most recent day, on or before the given date, whose DAY_OF_WEEK
     * equals v_firstDayOfWeek; the date is read straight from Timestamp.toString rather than
     * through the string parsers.
     */
    public static Timestamp getWeekTimestamp(Timestamp v_tsValue, int v_firstDayOfWeek)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	Timestamp rtnTS = null;
	if(detail) DetailTrace.detail("start of week day (Y):" + v_firstDayOfWeek);

	try {
	    String tsString = v_tsValue.toString();
	    
	    if(detail) DetailTrace.detail("in tsString:" + tsString);
	    int year = Integer.parseInt(tsString.substring(0,4));
	    if(detail) DetailTrace.detail("in year:" + year);
	    int month = Integer.parseInt(tsString.substring(5,7));
	    month--; // Calendar class uses 0-11 for months
	    if(detail) DetailTrace.detail("in month:" + month);
	    int day = Integer.parseInt(tsString.substring(8,10));
	    if(detail) DetailTrace.detail("in day:" + day);

	    GregorianCalendar cal = new GregorianCalendar();
	    // Time is set to 00:00:00 but milliseconds keep the current instant's value; only the date
	    // fields are read afterwards, so they do not matter.
	    cal.set(year, month, day, 0, 0, 0);
	    
	    int x = cal.get(Calendar.DAY_OF_WEEK);
	    if(detail) DetailTrace.detail("in day of week (X):" + x);
	    int y = v_firstDayOfWeek;
	    // Days to step back, taken modulo 7: Wednesday (4) with a Monday (2) start gives 2; Sunday
	    // (1) with a Monday start gives -1, raised to 6.
	    int delta = x - y;
	    if(delta < 0) delta += 7;
	    if(detail) DetailTrace.detail("delta (X-Y):" + delta);
	    
	    // Calendar rolls back based on change, if you go to a new month it will 
	    // just change it correctly (you don't rollback days or set them to 0/1)
	    cal.add(Calendar.DATE, -delta);
	   
	    int newYear = cal.get(Calendar.YEAR);	    
	    if(detail) DetailTrace.detail("new year:" + newYear);
	    int c = newYear/100;
	    if(detail) DetailTrace.detail("century:" + c);
	    c -= 19;
	    if(detail) DetailTrace.detail("cent:" + c);
	    int y2 = newYear % 100;	    
	    if(detail) DetailTrace.detail("yearPart:" + y2);
	    String yearStr = y2 + "";
	    if(y2 < 10)
	    {
		yearStr = "0" + y2;
	    }
	    if(detail) DetailTrace.detail("yearStr:" + yearStr);
	    
	   
	    int month2 = cal.get(Calendar.MONTH) + 1; // month is (0-11)
	    if(detail) DetailTrace.detail("new month:" + month2);
	    String monthStr = month2 + "";
	    if(month2 < 10)
	    {
		monthStr = "0" + month2;
	    }	    
	    if(detail) DetailTrace.detail("monthStr:" + monthStr);
	   
	    int day2 = cal.get(Calendar.DAY_OF_MONTH);
	    if(detail) DetailTrace.detail("new day:" + day2);
	    String dayStr = day2 + "";
	    if(day2 < 10)
	    {
		dayStr = "0" + day2;
	    }
	    if(detail) DetailTrace.detail("dayStr:" + dayStr);
	    
	    // Century, year, month and day make 7 characters; the loop appends nine zeros so the time
	    // of day is midnight.
	    StringBuffer sb = new StringBuffer();
	    sb.append(c);
	    sb.append(yearStr);
	    sb.append(monthStr);
	    sb.append(dayStr);
	    if(detail) DetailTrace.detail("weekTsString:" + sb.toString());
	    int len = sb.toString().length();
	    for(int i = len; i < 16; i++)
	    {
		sb.append("0");
	    }
	    rtnTS = getTimestampFromCandleTimestamp(sb.toString());
	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return rtnTS;
    }
    
 
    
    
    /* ****************************************************************************
     * 
     *  	PRINT VALUES
     * 
     * ****************************************************************************/
    public static String printCalendar(Calendar v_calendar)
    {
	StringBuffer sb = new StringBuffer();
	sb.append("Year: (" + v_calendar.get(Calendar.YEAR));
	sb.append(") Month: (" + (v_calendar.get(Calendar.MONTH)+1));
	sb.append(") Day: (" + v_calendar.get(Calendar.DAY_OF_MONTH));
	sb.append(") Hour: (" + v_calendar.get(Calendar.HOUR_OF_DAY));
	sb.append(") Min: (" + v_calendar.get(Calendar.MINUTE));
	sb.append(") Sec: (" + v_calendar.get(Calendar.SECOND));
	sb.append(") MSec: (" + v_calendar.get(Calendar.MILLISECOND) + ")");

	return sb.toString();
    }
    
    /**
     * Parses each field separately with the matching getter, so a malformed string fails at the
     * first field that cannot be read.
     */
    public static String printCandleTimestamp(String v_ts)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
	StringBuffer sb = new StringBuffer();
	
	try {
	   
	    sb.append("Year: (" + getYearFromCandleTimestamp(v_ts));
	    sb.append(") Month: (" + getMonthFromCandleTimestamp(v_ts));
	    sb.append(") Day: (" + getDayFromCandleTimestamp(v_ts));
	    sb.append(") Hour: (" + getHourFromCandleTimestamp(v_ts));
	    sb.append(") Min: (" + getMinuteFromCandleTimestamp(v_ts));
	    sb.append(") Sec: (" + getSecondFromCandleTimestamp(v_ts));
	    sb.append(") MSec: (" + getMilliSecondFromCandleTimestamp(v_ts) + ")");

	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

	if(flow) DetailTrace.exit();
	return sb.toString();
    }
    
    /**
     * Maps an attribute type code to a DataType; only type 1 reads v_scale, only type 2 reads
     * v_len, and any other type returns null.
     */
    public static DataType getDataTypeFromAttrType(int v_attrType, int v_scale, int v_len)
    throws KHDException
    {
	if(flow) DetailTrace.entry();	
    	DataType retType = null;
    	try {
    	
	    	// attribute type 1 is numeric
	    	if(v_attrType == 1)
	    	{
	    		// if scale is 0, then assume it's an integer
	    		if(v_scale == 0)
	    		{
	    			retType = new DataType("int");
	    		}
	    		else
	    		{
	    			retType = new DataType("decimal");
	    		}
	    	}
	    	// attribute type 2 is string
	    	else if(v_attrType == 2)
	    	{
	    		// a string of length 16 is taken as a timestamp
	    		if(v_len == 16)
	    		{
	    			retType = new DataType("timestamp");    			
	    		}
	    		else
	    		{
	    			retType = new DataType("char");    			
	    		}
	    	}
    	}
	catch(Exception e)
	{
	    DetailTrace.firstError(e);
	    if(true) throw new KHDException();
	}

    	if(flow) DetailTrace.exit();
    	return retType;
    }

    /**
     * A null list gives a single "NULL" line, an empty list gives only the header, and each entry
     * is headed by its index followed by its toString output.
     */
    public static String printDataValues(String v_msg, List v_values) {
    	StringBuffer sb = new StringBuffer();
    	if(v_values!=null) {
			sb.append("\n\n  " + v_msg + "    : ");
			DataValue dv = null;
			for (int i = 0; i < v_values.size(); i++) {
				dv = (DataValue)v_values.get(i);
				sb.append("\n\n  " + v_msg + "  entry : " + i + " \n");
				sb.append(dv.toString());
	
			}
    	} else {
			sb.append("\n  " + v_msg + "   : NULL");
    	}
    	return sb.toString();
    }

    /**
     * Same layout as printDataValues, using each column's print() output.
     */
    public static String printDataColumns(String v_msg, List v_columns) {
    	StringBuffer sb = new StringBuffer();
    	if(v_columns!=null) {
			sb.append("\n\n  " + v_msg + "    : ");
			DataColumn dc = null;
			for (int i = 0; i < v_columns.size(); i++) {
				dc = (DataColumn)v_columns.get(i);
				sb.append("\n\n  " + v_msg + "  entry : " + i + " \n");
				sb.append(dc.print());
	
			}
    	} else {
			sb.append("\n  " + v_msg + "   : NULL");
    	}
    	return sb.toString();
    }

    /**
     * Same layout as printDataValues, using each table's print() output.
     */
    public static String printDataTables(String v_msg, List v_tables) {
    	StringBuffer sb = new StringBuffer();
    	if(v_tables!=null) {
			sb.append("\n\n  " + v_msg + "    : ");
			DataTable dt = null;
			for (int i = 0; i < v_tables.size(); i++) {
				dt = (DataTable)v_tables.get(i);
				sb.append("\n\n  " + v_msg + "  entry : " + i + " \n");
				sb.append(dt.print());
	
			}
    	} else {
			sb.append("\n  " + v_msg + "   : NULL");
    	}
    	return sb.toString();
    }

    /**
     * Appends v_pad once for each character v_value is short of v_len: pad("7", 3, "0") gives
     * "700"; a longer pad string overshoots v_len, and a value already long enough comes back
     * unchanged.
     */
    public static String pad(String v_value, int v_len, String v_pad)
    {
	StringBuffer sb = new StringBuffer();
	sb.append(v_value);
	int origLen = v_value.length();
	for(int i = origLen; i < v_len; i++)
	{
	    sb.append(v_pad);
	}
	
	return sb.toString();
    }

    /**
     * Inserts v_preface at the front v_len minus the value's length times: preface("7", 3, "0")
     * gives "007"; when that difference is zero or negative, nothing is added.
     */
    public static String preface(String v_value, int v_len, String v_preface)
    {
	StringBuffer sb = new StringBuffer();
	sb.append(v_value);
	int origLen = v_value.length();
	for(int i = 1; i <= v_len - origLen; i++)
	{
	    sb.insert(0, v_preface);
	}
	
	return sb.toString();
    }

    /**
     * Each character of delims is a separate delimiter, and StringTokenizer skips empty tokens:
     * "a,,b" split on "," gives a list of "a" and "b", and an empty string gives an empty list.
     */
    public static List splitString(String tokenString, String delims){
    	StringTokenizer st = new StringTokenizer(tokenString, delims);
    	List l = new ArrayList();
    	while(st.hasMoreTokens()){
    		l.add(st.nextToken());
    	}
    	return l;
    }}
