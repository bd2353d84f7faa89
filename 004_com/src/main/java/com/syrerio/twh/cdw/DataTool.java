/*
 * Static helpers for copying a DataTable, converting between java.sql.Timestamp and a 16-character
 * text timestamp, cutting timestamps down to the hour, day, month or year, mapping attribute codes
 * to DataType, and building trace text from lists. The text form is one century digit (0 for 19xx,
 * 1 for 20xx), then two-digit year, month, day, hour, minute and second, then fraction digits,
 * e.g. 1050317142205000. timestampToCandleTimestamp and candleTimestampToTimestamp are the two
 * converters. The truncating methods call both, cutting the string in between. The copy,
 * conversion and field-reading methods register with the shared static unit on entry and hand
 * their result through exitFunction.
 */
package com.syrerio.twh.cdw;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A collection of convenience methods for working with <code>DataTable</code>, <code>DataColumn</code>,
 * and <code>DataValue</code> objects.
 */
public class DataTool {

    private final static String COPYRIGHT = 
            "\n\n" + 
            "Licensed Materials - Property of Example Ltd.\n" + 
            "Data Warehouse, v 2.1.0\n" + 
            "(C) Copyright Example Ltd. 2002-2005.  All Rights Reserved.\n" +
            "\n" + 
            "US Government Users Restricted Rights - Use, duplication or\n" + 
            "disclosure restricted by GSA ADP Schedule Contract with\n" + 
            "Example Ltd.\n" + 
            "\n";
    /**
     * Created once in the static block below and shared by every traced method here; each
     * unit.entry call passes the signature of the method it is made from.
     */
    private static Unit unit = null;
    static {
        unit = new Unit("DataTool", "com.syrerio.twh.cdw", "Revision: 1.0");
    }

    /**
     * Every method is static, so an instance carries no state.
     */
    public DataTool() {

    }    
    
    /**
     * copyTable.
     *
     * @param table DataTable
     * @return DataTable
     */
    public static DataTable copyTable(DataTable table){
        // There is no try block here, so a null table fails with a NullPointerException at
        // getTableCode instead of returning null.
        Function fcnCopyTable = unit.entry(entryOf.Public,"copyTable(DataTable)");
        boolean bDetail = false;
        if(fcnCopyTable.isTracing(classOf.Detail)) bDetail = true;
        boolean bError  = false;
        if(fcnCopyTable.isTracing(classOf.Error)) bError = true;

        String tableCode = table.getTableCode();
        String tableName = table.getTableName();
        DataTable tableCopy = new DataTable(tableCode,tableName);
        List listColumns = table.getDataColumns();
        // Each column from getDataColumns is copied, the copy pointed at the new table with
        // setDataTable and then added to it; the source table's columns keep their table.
        for(int c=0;c<listColumns.size();c++){
            DataColumn column = ((DataColumn)listColumns.get(c)).clone();
            column.setDataTable(tableCopy);
            tableCopy.addDataColumn(column);
        }
        // The new table gets whatever getDataProduct returns for the source, without any copy made
        // here.
        tableCopy.setDataProduct(table.getDataProduct());
        
        return (DataTable)fcnCopyTable.exitFunction(tableCopy);
        
    }
    
    /**
     * getCandleTimestamp.
     *
     * @return String
     */
    public static String getCandleTimestamp()
    {
        String candleTimestamp = "";
        // Reads the current time from a calendar in the default time zone, and each field is
        // formatted separately from that one instance.
        Calendar calendar = GregorianCalendar.getInstance();
        int yearCC = 0;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        
        // Century digit: 2005 / 100 = 20, minus 19 gives 1; any year from 1900 to 1999 gives 0.
        yearCC = year/100;
        yearCC = yearCC - 19;
        
        // create y2k year code
        String strYear = "";
        String strYearCC = yearCC + strYear;
        // Each field below is zero-padded to two digits and appended to the string before it, so
        // at 2005-03-07 09:04:05 the chain grows 105, 10503, 1050307, 105030709, 10503070904,
        // 1050307090405.
        int yearTwoDigit = year%100;
        if(yearTwoDigit < 10) {
            strYear = strYearCC + "0" + yearTwoDigit;
        }
        else {
            strYear = strYearCC + "" + yearTwoDigit;
        }
        
        // create month code
        String strMonth = "";
        if(month < 10) {
            strMonth = strYear + "0" + month;
        }
        else {
            strMonth = strYear + "" + month;
        }
        
         // create day code
        String strDay = "";
        if(day < 10) {
            strDay = strMonth + "0" + day;
        }
        else {
            strDay = strMonth + "" + day;
        }
        
         // create hour code
        String strHour = "";
        if(hour < 10) {
            strHour = strDay + "0" + hour;
        }
        else {
            strHour = strDay + "" + hour;
        }
        
         // create minute code
        String strMinute = "";
        if(minute < 10) {
            strMinute = strHour + "0" + minute;
        }
        else {
            strMinute = strHour + "" + minute;
        }
        
         // create seconds code
        String strSeconds = "";
        if(seconds < 10) {
            strSeconds = strMinute + "0" + seconds;
        }
        else {
            strSeconds = strMinute + "" + seconds;
        }
        
        // create candle timestamp
        candleTimestamp = strSeconds + "000";
        
        // The three zero fraction digits bring the length to 16, e.g. 1050307090405000, which
        // candleTimestampToTimestamp reads as 09:04:05.000.
        return candleTimestamp;

    }

    /**
     * candleTimestampToTimestamp.
     *
     * @param ts String
     * @return Timestamp
     */
    public static Timestamp candleTimestampToTimestamp(String ts) {

        // Any exception, such as a null or shorter-than-13 string or unparseable digits, is caught
        // and printed only when error tracing is on, leaving timestamp null.
        Function fcnC2T = unit.entry(entryOf.Public,"candleTimestampToTimestamp(String)");
        boolean bDetail = false;
        if(fcnC2T.isTracing(classOf.Detail)) bDetail = true;
        boolean bError  = false;
        if(fcnC2T.isTracing(classOf.Error)) bError = true;

        Timestamp timestamp = null;
        try{

            String formatTS = "";
            String yearCC = "";
            String strYear;
            String strMonth;
            String strDay;
            String strHour;
            String strMinute;
            String strSeconds;
            String strMillis;
            
            // A leading 0 gives century 19 and a leading 1 gives 20; any other character leaves
            // the century empty.
            String tens = ts.substring(0,1);
            if(tens.equals("0"))
                yearCC = "19";
            else if(tens.equals("1"))
                yearCC = "20";
    
            strYear = yearCC + ts.substring(1,3);
            strMonth = ts.substring(3,5);
            strDay = ts.substring(5,7);
            strHour = ts.substring(7,9);
            strMinute = ts.substring(9,11);
            strSeconds = ts.substring(11,13);
            // Everything from position 13 on becomes the fraction, so it may hold more than three
            // digits, as timestampToCandleTimestamp can produce.
            strMillis = ts.substring(13,ts.length());
    
            // e.g. 1050317142205000 becomes 2005-03-17 14:22:05.000, the yyyy-mm-dd hh:mm:ss.f
            // layout that Timestamp.valueOf parses.
            formatTS = strYear + "-" +
                       strMonth + "-" +
                       strDay + " " +
                       strHour + ":" +
                       strMinute + ":" +
                       strSeconds + "." +
                       strMillis;
    
            timestamp = 
            Timestamp.valueOf(formatTS);

        }catch(Exception e){
            if(bError)fcnC2T.print(CDWTool.prntStackTrace(e));
        }
        
        return (Timestamp)fcnC2T.exitFunction(timestamp);

    }

    /**
     * timestampToCandleTimestamp.
     *
     * @param ts Timestamp
     * @return String
     */
    public static String timestampToCandleTimestamp(Timestamp ts) {

        // Reverses candleTimestampToTimestamp; the fixed substring offsets below rely on the
        // yyyy-mm-dd hh:mm:ss.f layout of Timestamp.toString. A null ts throws at toString and is
        // caught, leaving candleTS null.
        Function fcnT2C = unit.entry(entryOf.Public,"timestampToCandleTimestamp(Timestamp)");
        boolean bDetail = false;
        if(fcnT2C.isTracing(classOf.Detail)) bDetail = true;
        boolean bError  = false;
        if(fcnT2C.isTracing(classOf.Error)) bError = true;

        String candleTS = null;
        try{

            String strTimestamp = ts.toString();
            String yearCC = "";
            
            // Only 19 and 20 map to a century digit; for other years yearCC stays empty and the
            // result starts with the two-digit year.
            String maxTwoDigits = strTimestamp.substring(0,2);
            if(maxTwoDigits.equals("19")){
                yearCC = "0";
            }else if(maxTwoDigits.equals("20")){
                yearCC = "1";
            }
            String yearYY = strTimestamp.substring(2,4);
            String yearMmm = strTimestamp.substring(5,7);
            String yearDdd = strTimestamp.substring(8,10);
            String yearHhh = strTimestamp.substring(11,13);
            String yearMms = strTimestamp.substring(14,16);
            String yearSss = strTimestamp.substring(17,19);
            // Timestamp.toString drops trailing fraction zeros but keeps at least one digit, so
            // 14:22:05.0 yields 0 here and .123456789 yields all nine digits.
            String yearMil = strTimestamp.substring(20,strTimestamp.length());

            candleTS = yearCC + yearYY + yearMmm + yearDdd + yearHhh + yearMms + yearSss + yearMil;

            // Right-pads with zeros to 16: 1050317142205 plus 0 is 14 characters, padded to
            // 1050317142205000; a longer string is left as it is.
            for(int i=candleTS.length();i<16;i++) {
                candleTS = candleTS + "0";
            }

        }catch(Exception e){
            if(bError)fcnT2C.print(CDWTool.prntStackTrace(e));
        }
        
        return (String)fcnT2C.exitFunction(candleTS);
        
    }
    
    /**
     * getYearFromCandleTimestamp.
     *
     * @param ts String
     * @return int
     */
    public static int getYearFromCandleTimestamp(String ts)
    {
        // Uses only the first three characters: 1050317... gives 20 + 05 = 2005. On any exception
        // the year stays 0.
        Function fcnYear = unit.entry(entryOf.Public,"getYearFromCandleTimestamp(String)");
        boolean bDetail = false;
        if(fcnYear.isTracing(classOf.Detail)) bDetail = true;
        boolean bError  = false;
        if(fcnYear.isTracing(classOf.Error)) bError = true;

        int year = 0;
        try {
            String yearCC = "";
            String tens = ts.substring(0,1);
            if(tens.equals("0"))
                yearCC = "19";
            else if(tens.equals("1"))
                yearCC = "20";
            String strYear = yearCC + ts.substring(1,3);
            year = Integer.parseInt(strYear);
        }catch(Exception e){
            if(bError)fcnYear.print(CDWTool.prntStackTrace(e));
        }
        return fcnYear.exitFunction(year);
    }

    /**
     * getMonthFromCandleTimestamp.
     *
     * @param ts String
     * @return int
     */
    public static int getMonthFromCandleTimestamp(String ts)
    {
        Function fcnMonth = unit.entry(entryOf.Public,"getMonthFromCandleTimestamp(String)");
        boolean bDetail = false;
        if(fcnMonth.isTracing(classOf.Detail)) bDetail = true;
        boolean bError  = false;
        if(fcnMonth.isTracing(classOf.Error)) bError = true;

        int month = 0;
        try {
            // Characters 3 and 4 hold the month, so 1050317... gives 3; a short or null string
            // leaves 0.
            String strMonth = ts.substring(3,5);
            month = Integer.parseInt(strMonth);
        }catch(Exception e){
            if(bError)fcnMonth.print(CDWTool.prntStackTrace(e));
        }
        return fcnMonth.exitFunction(month);
    }
        
    /**
     * getDayFromCandleTimestamp.
     *
     * @param ts String
     * @return int
     */
    public static int getDayFromCandleTimestamp(String ts)
    {
        Function fcnDay = unit.entry(entryOf.Public,"getDayFromCandleTimestamp(String)");
        boolean bDetail = false;
        if(fcnDay.isTracing(classOf.Detail)) bDetail = true;
        boolean bError  = false;
        if(fcnDay.isTracing(classOf.Error)) bError = true;

        int day = 0;
        try {
            // Characters 5 and 6 hold the day, so 1050317... gives 17.
            String strDay = ts.substring(5,7);
            day = Integer.parseInt(strDay);
        }catch(Exception e){
            if(bError)fcnDay.print(CDWTool.prntStackTrace(e));
        }
        return fcnDay.exitFunction(day);
    }
    
    /**
     * getHourFromCandleTimestamp.
     *
     * @param ts String
     * @return int
     */
    public static int getHourFromCandleTimestamp(String ts)
    {
        Function fcnHour = unit.entry(entryOf.Public,"getHourFromCandleTimestamp(String)");
        boolean bDetail = false;
        if(fcnHour.isTracing(classOf.Detail)) bDetail = true;
        boolean bError  = false;
        if(fcnHour.isTracing(classOf.Error)) bError = true;

        int hour = 0;
        try {
            // Characters 7 and 8 hold the hour, so 1050317142205000 gives 14.
            String strHour = ts.substring(7,9);
            hour = Integer.parseInt(strHour);
        }catch(Exception e){
            if(bError)fcnHour.print(CDWTool.prntStackTrace(e));
        }
        return fcnHour.exitFunction(hour);
    }

    /**
     * getHourTimestamp.
     *
     * @param cTS Timestamp
     * @return Timestamp
     */
    public static Timestamp getHourTimestamp(Timestamp cTS)
    {
        Function fcnHF = unit.entry(entryOf.Public,"getHourTimestamp(String)");
        boolean bDetail = false;
        if(fcnHF.isTracing(classOf.Detail)) bDetail = true;
        boolean bError  = false;
        if(fcnHF.isTracing(classOf.Error)) bError = true;

        Timestamp timestamp = null;
        try{

            // Keeping the first nine characters (century through hour) and zero-filling to 16
            // turns 2005-03-17 14:22:05.0 into 1050317140000000, i.e. 14:00:00.000. If the first
            // conversion gives null, substring throws and the catch leaves the result null.
            String ts = DataTool.timestampToCandleTimestamp(cTS);
            ts = ts.substring(0,9);
            for(int i=ts.length();i<16;i++)
                ts = ts + "0";
            timestamp = DataTool.candleTimestampToTimestamp(ts);

        }catch(Exception e){
            if(bError)fcnHF.print(CDWTool.prntStackTrace(e));
        }
        
        return (Timestamp)fcnHF.exitFunction(timestamp);
        
    }

    /**
     * getDayTimestamp.
     *
     * @param cTS Timestamp
     * @return Timestamp
     */
    public static Timestamp getDayTimestamp(Timestamp cTS)
    {
        Function fcnDF = unit.entry(entryOf.Public,"getDayTimestamp(String)");
        boolean bDetail = false;
        if(fcnDF.isTracing(classOf.Detail)) bDetail = true;
        boolean bError  = false;
        if(fcnDF.isTracing(classOf.Error)) bError = true;

        Timestamp timestamp = null;
        try{

            String ts = DataTool.timestampToCandleTimestamp(cTS);
            // Seven characters keep century through day, so 1050317142205000 becomes
            // 1050317000000000, midnight of that day.
            ts = ts.substring(0,7);
            for(int i=ts.length();i<16;i++)
                ts = ts + "0";
            timestamp = DataTool.candleTimestampToTimestamp(ts);

        }catch(Exception e){
            if(bError)fcnDF.print(CDWTool.prntStackTrace(e));
        }
        
        return (Timestamp)fcnDF.exitFunction(timestamp);
        
    }

    /**
     * getMonthTimestamp.
     *
     * @param cTS Timestamp
     * @return Timestamp
     */
    public static Timestamp getMonthTimestamp(Timestamp cTS)
    {
        Function fcnMF = unit.entry(entryOf.Public,"getMonthTimestamp(String)");
        boolean bDetail = false;
        if(fcnMF.isTracing(classOf.Detail)) bDetail = true;
        boolean bError  = false;
        if(fcnMF.isTracing(classOf.Error)) bError = true;

        Timestamp timestamp = null;
        try{

            // For 2005-03-17 14:22:05.0 the text form here is 1050317142205000.
            String ts = DataTool.timestampToCandleTimestamp(cTS);
            // The first five characters keep century, year and month, and the day becomes 01,
            // giving "1050301000000000" for the example above.
            ts = ts.substring(0,5) + "01";
            for(int i=ts.length();i<16;i++)
                ts = ts + "0";
            timestamp = DataTool.candleTimestampToTimestamp(ts);

        }catch(Exception e){
            if(bError)fcnMF.print(CDWTool.prntStackTrace(e));
        }
        
        return (Timestamp)fcnMF.exitFunction(timestamp);
        
    }

    /**
     * getYearTimestamp.
     *
     * @param cTS Timestamp
     * @return Timestamp
     */
    public static Timestamp getYearTimestamp(Timestamp cTS)
    {
        Function fcnYF = unit.entry(entryOf.Public,"getYearTimestamp(Timestamp)");
        boolean bDetail = false;
        if(fcnYF.isTracing(classOf.Detail)) bDetail = true;
        boolean bError  = false;
        if(fcnYF.isTracing(classOf.Error)) bError = true;

        Timestamp timestamp = null;
        try{

            // Same round trip as getMonthTimestamp, so a null from the first conversion again ends
            // in a null result.
            String ts = DataTool.timestampToCandleTimestamp(cTS);
            // The first three characters keep century and year, and month and day become 01,
            // giving "1050101000000000".
            ts = ts.substring(0,3) + "0101";
            for(int i=ts.length();i<16;i++)
                ts = ts + "0";
            timestamp = DataTool.candleTimestampToTimestamp(ts);

        }catch(Exception e){
            if(bError)fcnYF.print(CDWTool.prntStackTrace(e));
        }
        
        return (Timestamp)fcnYF.exitFunction(timestamp);
        
    }

    /**
     * getDataTypeFromAttrType.
     *
     * @param attrType int
     * @param precision int
     * @param length int
     * @return DataType
     */
    public static DataType getDataTypeFromAttrType(int attrType, int precision, int length)
    {                                                           
        // Reads back the codes of DataType.getAttrType: 1 is numeric and 2 is text-stored. Any
        // other attrType returns null.
        DataType dataType = null;

        // integer or decimal
        if(attrType == 1) {
            // integer
            if(precision == 0) {
                // Precision 0 means whole numbers. Long is never produced here, although
                // getAttrType maps long to 1 as well.
                dataType = new DataType("int");
            }
            // decimal
            else {
                dataType = new DataType("decimal");
            }
        }
        // string or timestamp
        else if(attrType == 2) {
            // timestamp
            if(length == 16) {
                // A length of 16 matches the 16-character text timestamp form; any other length of
                // code 2 is plain char.
                dataType = new DataType("timestamp");
            }
            // string
            else {
                dataType = new DataType("char");
            }
        }
        
        return dataType;
    }

    /**
     * printDataValues.
     *
     * @param description String
     * @param dataValues List
     * @return String
     */
    public static String printDataValues(String description, List dataValues){

        String retStr = "";

        // A null list gives one NULL line and an empty list gives only the header. Each entry is
        // labelled with its index before its own print output.
        if(dataValues!= null){
            retStr = retStr + "\n\n  " + description + "    : ";
            for(int v=0;v<dataValues.size();v++){
                DataValue dataValue = (DataValue)dataValues.get(v);
                retStr = retStr   + "\n\n  " + description + "  entry : " + v + " \n";
                retStr = retStr + dataValue.print();
            }
        }else{
            retStr = retStr + "\n  " +description + "   : NULL";
        }

        return retStr;

    }

    /**
     * printDataColumns.
     *
     * @param description String
     * @param dataColumns List
     * @return String
     */
    public static String printDataColumns(String description, List dataColumns){

        String retStr = "";

        // Same layout as printDataValues, with DataColumn.print supplying each entry's text.
        if(dataColumns!= null){
            retStr = retStr + "\n\n  " + description + "    : ";
            for(int c=0;c<dataColumns.size();c++){
                DataColumn dataColumn = (DataColumn)dataColumns.get(c);
                retStr = retStr   + "\n\n  " + description + "  entry : " + c + " \n";
                retStr = retStr + dataColumn.print();
            }
        }else{
            retStr = retStr + "\n  " +description + "   : NULL";
        }

        return retStr;

    }

    /**
     * printDataTables.
     *
     * @param description String
     * @param dataTables List
     * @return String
     */
    public static String printDataTables(String description, List dataTables){

        String retStr = "";

        // Same layout as printDataValues, with DataTable.print supplying each entry's text.
        if(dataTables!= null){
            retStr = retStr + "\n\n  " + description + "    : ";
            for(int t=0;t<dataTables.size();t++){
                DataTable dataTable = (DataTable)dataTables.get(t);
                retStr = retStr   + "\n\n  " + description + "  entry : " + t + " \n";
                retStr = retStr + dataTable.print();
            }
        }else{
            retStr = retStr + "\n  " +description + "   : NULL";
        }

        return retStr;

    }

    /**
     * Build a <code>pad string</code> for the specified length.
     *
     * @param value String
     * @param length int
     * @param padString String
     * @return String
     */
    public static String pad(String value, int length, String padString) {
        // Returns only the padding, not value plus padding: one padString per missing character,
        // so pad("ab", 5, "0") gives "000". A value already at or past length gives an empty
        // string, and a multi-character padString makes the result longer than the gap.
        String padding = "";
        for(int i=value.length(); i < length; i++) {
            padding = padding + padString;
        }
        return padding;
    }

    /**
     * preface.
     *
     * @param value String
     * @param strLength int
     * @param pad String
     * @return String
     */
    public static String preface(String value, int strLength, String pad)
    {
      String retPad = "";

      // Same result as pad: strLength minus the value length copies of pad, e.g. preface("7", 3, "
      // ") gives two spaces; a zero or negative difference gives an empty string.
      int padLength = strLength-value.length();
      for (int i=1;i<=padLength;i++) {
          retPad = retPad + pad;
      }
      return retPad;
    }
    
    /**
     * splitString.
     *
     * @param tokenString String
     * @param delim String
     * @return List
     */
    public static List splitString(String tokenString,String delim){

        // StringTokenizer treats each character of delim as a separator and skips empty tokens, so
        // splitString("a,,b;c", ",;") gives [a, b, c].
        StringTokenizer token = new StringTokenizer(tokenString,delim);
        List listStrings = new ArrayList();

        while(token.hasMoreTokens()) {
            listStrings.add(token.nextToken());
        }

        return listStrings;

    }

}
