/*
 * Static helpers for the migration model: copying a DataTable with fresh column objects, building
 * and parsing a 16-character timestamp text, cutting a Timestamp down to its hour, day, month or
 * year, choosing a DataType from an attribute code, and building debug text, padding and token
 * lists. The timestamp text is a century digit (0 for 19xx, 1 for 20xx), a two-digit year, then
 * month, day, hour, minute and second, then the fraction digits. The truncation methods convert a
 * Timestamp to that text, keep a prefix, zero-fill it to 16 characters and parse it back, so they
 * rely on both converters agreeing. The copy, conversion and truncation methods catch any
 * exception, print its stack trace and return null, 0 or whatever was built so far instead of
 * throwing.
 */
package com.ibm.itm.khd.mig.common;

import candle.kjr.trace.Unit;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;

/*
 * DataTool defines some static methods 
 */

public class DataTool {
	
	private static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\nData Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/**
	 * Trace unit for this class, created once by the static block when the class loads.
	 */
	private static  Unit unit = null;	


	static 
	{
		unit = new Unit ("DataTool","com.ibm.itm.khd.mig.common","Revision: 1.0");
	}

	/**
	 * Make a copy of this DataTable
	 *
	 * @param dataTableToCopy the dataTable to copy
	 * @return DataTable the DataTable returned from the original
	 */
	public static DataTable copyTable(DataTable dataTableToCopy) 
	{
		// Table code, name and data product are carried over to the copy. If any step throws, the
		// stack trace is printed and whatever was built so far is returned; a null source fails on
		// its first call and gives null.
		DataTable newTable = null;
		try
		{
			String tableCode = dataTableToCopy.getTableCode();
			String tableName = dataTableToCopy.getTableName();
			newTable = new DataTable(tableCode,tableName);
			List dcList = dataTableToCopy.getDataColumns();
			// Columns are added in source order, so each position in the copy matches the same
			// position in the source.
			for (int i=0;i<dcList.size();i++)
			{
				DataColumn d = ((DataColumn) dcList.get(i)).clone();
				// Each source column is copied and the copy pointed at the new table, so the
				// source table's columns still report the source table as their owner.
				d.setDataTable(newTable);
				newTable.addDataColumn(d);
			}
			DataProduct dp = dataTableToCopy.getDataProduct();
			newTable.setDataProduct(dp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return newTable;
	}


	/**
	 * Builds the 16-character text for the current local time. Example: 2024-03-05 07:08:09 gives
	 * century digit 2024/100-19 = 1, year 24, then 03 05 07 08 09, then three fixed zeros, so
	 * 1240305070809000.
	 */
	public static String getCandleTimestamp ()
	{
		String candleTimestamp = "";
		Calendar c = GregorianCalendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = (c.get(Calendar.MONTH) + 1);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		// The century digit counts centuries past 1900: 19xx gives 0 and 20xx gives 1.
		int centuryInt = ((year / 100) - 19);
		String century = centuryInt +"";
		int y = year % 100;
		String yearString = null;
		// Each field from here on is zero-padded to two digits and appended to the string built
		// before it, so the text grows year, month, day, hour, minute, second.
		if (y < 10)
			yearString = century + "0" + y;
		else
			yearString = century + "" + y;
		String monthString = null;
		if (month < 10)
			monthString = yearString + "0" + month;
		else
			monthString = yearString + "" + month;
		String dayString = null;
		if (day < 10)
			dayString = monthString + "0" + day;
		else
			dayString = monthString + "" + day;
		String hourString = null;
		if (hour < 10)
			hourString = dayString + "0" + hour;
		else
			hourString = dayString + "" + hour;
		String minuteString = null;
		if (minute < 10)
			minuteString = hourString + "0" + minute;
		else
			minuteString = hourString + "" + minute;
		String secondString = null;
		if (second < 10)
			secondString = minuteString + "0" + second;
		else
			secondString = (minuteString + "" + second);
		// Calendar milliseconds are not read; the fraction is written as 000.
		candleTimestamp = secondString+"000" ;
		return candleTimestamp;
	}

	/**
	 * Parses the 16-character text back into a Timestamp. Only century digits 0 and 1 are mapped,
	 * to 19 and 20, and every character from index 13 on becomes the fraction. Example:
	 * 1240305070809000 becomes 2024-03-05 07:08:09.000. Text too short for the substrings, or
	 * rejected by Timestamp.valueOf, yields null.
	 */
	public static Timestamp candleTimestampToTimestamp(String timestamp)
	{
		Timestamp tStamp = null;
		try
		{
			String c = "";
			String cc = timestamp.substring(0,1);
			if (cc.equals("0"))
				c = "19";
			else if (cc.equals("1"))
				c = "20";
			String yr = c + timestamp.substring(1,3);
			String m = timestamp.substring(3,5);
			String d = timestamp.substring(5,7);
			String h = timestamp.substring(7,9);
			String mm = timestamp.substring(9,11);
			String s = timestamp.substring(11,13);
			String m2 = timestamp.substring(13,timestamp.length());
			tStamp = java.sql.Timestamp.valueOf(yr+"-"+m+"-"+d+" "+h+":"+mm+":"+s+"."+m2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return tStamp;
	}

	/**
	 * Inverse of candleTimestampToTimestamp, cutting fields out of Timestamp.toString(), which is
	 * yyyy-mm-dd hh:mm:ss followed by a fraction with trailing zeros dropped. Example: 2024-03-05
	 * 07:08:09.0 gives 1 24 03 05 07 08 09 0, 14 characters. A null argument is caught and gives
	 * null.
	 */
	public static String timestampToCandleTimestamp(Timestamp tts)
	{
		String candleTimestamp = null;
		try
		{
			String c = "";
			String timestamp = tts.toString();
			String cc = timestamp.substring(0,2);
			if (cc.equals("19"))
				c = "0";
			else if (cc.equals("20"))
				c = "1";
			String yr = timestamp.substring(2,4);
			String m = timestamp.substring(5,7);
			String d = timestamp.substring(8,10);
			String h = timestamp.substring(11,13);
			String mm = timestamp.substring(14,16);
			String s = timestamp.substring(17,19);
			String m2 = timestamp.substring(20,timestamp.length());
			candleTimestamp = c+yr+m+d+h+mm+s+m2;
			int length = candleTimestamp.length();
			// Zero-filling only raises the length to 16, so the example becomes 1240305070809000;
			// a longer fraction such as .123456789 is kept whole and gives 22 characters.
			for (int i=length;i<16;i++)
				candleTimestamp = candleTimestamp + "0";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return candleTimestamp;
	}
	
	/**
	 * Joins the century and the two-digit year: 124... gives 2024. A century digit other than 0 or
	 * 1 leaves only the two digits, such as 24; null or short text gives 0.
	 */
	public static int getYearFromCandleTimestamp(String candleTimestamp)
	{
		int year = 0;
		try
		{
			String c = "";
			String cc = candleTimestamp.substring(0,1);
			if (cc.equals("0"))
				c = "19";
			else if (cc.equals("1"))
				c = "20";
			String yr = c + candleTimestamp.substring(1,3);
			year = Integer.parseInt(yr);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return year;
	}

	/**
	 * The month is characters 3 and 4 of the text, so 1240305070809000 gives 3. Null, short or
	 * non-numeric text gives 0.
	 */
	public static int getMonthFromCandleTimestamp(String candleTimestamp)
	{
		int month = 0;
		try
		{
			String m = candleTimestamp.substring(3,5);
			month = Integer.parseInt(m);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return month;
	}

	/**
	 * The day is characters 5 and 6; the same example gives 5.
	 */
	public static int getDayFromCandleTimestamp(String candleTimestamp)
	{
		int day = 0;
		try
		{
			String d = candleTimestamp.substring(5,7);
			day = Integer.parseInt(d);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return day;
	}

	/**
	 * The hour is characters 7 and 8; the same example gives 7.
	 */
	public static int getHourFromCandleTimestamp(String candleTimestamp)
	{
		int hour = 0;
		try
		{
			String h = candleTimestamp.substring(7,9);
			hour = Integer.parseInt(h);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return hour;
	}

	/**
	 * Drops minutes, seconds and fraction by keeping the first 9 characters (century through hour)
	 * and zero-filling to 16. Example: 2024-03-05 07:08:09.5 becomes 124030507 plus seven zeros,
	 * parsed as 2024-03-05 07:00:00.0. A null argument ends in a caught exception and a null
	 * result.
	 */
	public static Timestamp getHourTimestamp(Timestamp timestamp)
	{
		Timestamp hourTimestamp = null;
		try
		{
			String candleTimestamp = DataTool.timestampToCandleTimestamp(timestamp);
			String ts = candleTimestamp.substring(0,9);
			int length = ts.length();
			for (int i=length;i<16;i++)
			ts = ts + "0";
			hourTimestamp = DataTool.candleTimestampToTimestamp(ts);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return hourTimestamp;
	}

	/**
	 * Same approach with 7 characters kept, so the result is midnight of the same day.
	 */
	public static Timestamp getDayTimestamp(Timestamp timestamp)
	{
		Timestamp dayTimestamp = null;
		try
		{
			String candleTimestamp = DataTool.timestampToCandleTimestamp(timestamp);
			String ts = candleTimestamp.substring(0,7);
			int length = ts.length();
			for (int i=length;i<16;i++)
			ts = ts + "0";
			dayTimestamp = DataTool.candleTimestampToTimestamp(ts);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dayTimestamp;
	}

	/**
	 * Keeps century, year and month (5 characters) and appends day 01, giving midnight on the
	 * first of the month.
	 */
	public static Timestamp getMonthTimestamp(Timestamp timestamp)
	{
		Timestamp monthTimestamp = null;
		try
		{
			String candleTimestamp = DataTool.timestampToCandleTimestamp(timestamp);
			String ts = candleTimestamp.substring(0,5) + "01";
			int length = ts.length();
			for (int i=length;i<16;i++)
			ts = ts + "0";
			monthTimestamp = DataTool.candleTimestampToTimestamp(ts);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return monthTimestamp;
	}

	/**
	 * Keeps century and year (3 characters) and appends 0101, giving midnight on January 1.
	 */
	public static Timestamp getYearTimestamp(Timestamp timestamp)
	{
		Timestamp yearTimestamp = null;
		try
		{
			String candleTimestamp = DataTool.timestampToCandleTimestamp(timestamp);
			String ts = candleTimestamp.substring(0,3) + "0101";
			int length = ts.length();
			for (int i=length;i<16;i++)
			ts = ts + "0";
			yearTimestamp = DataTool.candleTimestampToTimestamp(ts);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return yearTimestamp;
	}

	/**
	 * Attribute code 1 becomes int when there are no decimal digits and decimal otherwise, and
	 * code 2 becomes char unless its width is 16. Any other code returns null, so callers must
	 * check the result. DataType.getAttrType maps these types back to 1 and 2.
	 */
	public static DataType getDataTypeFromAttrType(int attrType, int numDecimalDigits, int numDigits) {
		DataType dataType = null;
		if (attrType == 1) {
			if (numDecimalDigits == 0) {
				dataType = new DataType("int");
			} else {
				dataType = new DataType("decimal");
			}
		} else if (attrType == 2) {
			if (numDigits == 16) {
				// a 16 character string is taken to be a timestamp
				dataType = new DataType("timestamp");
			} else {
				dataType = new DataType("char");
			}
		}
		return dataType;
	}

	/**
	 * Builds debug text with a header line for id, then one block per entry with its index and the
	 * element's own print(). A null list gives a single NULL line and an empty list gives only the
	 * header. Each element must be a DataValue or the cast throws.
	 */
	public static String printDataValues (String id, List dataValues)
	{
		String s = "";
		if (dataValues != null)
		{
			s = s + "\n\n  "+id+"    : ";
			for (int i=0;i<dataValues.size();i++)
			{
				DataValue dv = (DataValue) dataValues.get(i);
				s = s + "\n\n  "+id+"  entry : "+i+" \n" + dv.print();
			}
		}
		else
			s = s + "\n  "+id+"   : NULL";
		return s;
	}

	/**
	 * Same layout as printDataValues, for DataColumn elements.
	 */
	public static String printDataColumns (String id, List dataColumns)
	{
		String s = "";
		if (dataColumns != null)
		{
			s = s + "\n\n  "+id+"    : ";
			for (int i=0;i<dataColumns.size();i++)
			{
				DataColumn dc = (DataColumn) dataColumns.get(i);
				s = s + "\n\n  "+id+"  entry : "+i+" \n" + dc.print();
			}
		}
		else
			s = s + "\n  "+id+"   : NULL";
		return s;
	}

	/**
	 * Same layout again, for DataTable elements.
	 */
	public static String printDataTables (String id, List dataTables)
	{
		String s = "";
		if (dataTables != null)
		{
			s = s + "\n\n  "+id+"    : ";
			for (int i=0;i<dataTables.size();i++)
			{
				DataTable dt = (DataTable) dataTables.get(i);
				s = s + "\n\n  "+id+"  entry : "+i+" \n" + dt.print();
			}
		}
		else
			s = s + "\n  "+id+"   : NULL";
		return s;
	}
	
	/**
	 * Returns only the filler, repeated once for each character by which id falls short of n; id
	 * itself is not included. Example: id abc, n 6, filler . gives three dots. When id is n or
	 * longer the result is empty.
	 */
	public static String pad (String id, int n, String filler)
	{
		String padding = "";
		int length = id.length();
		if (length <n)
		{
			for (int i=length;i<n;i++)
				padding = padding + filler;
		}
		return padding;
	}
	
	/**
	 * Yields the same count of fillers as pad by counting from 1 to n minus the length of id; id
	 * ab with n 5 gives three fillers, and a zero or negative difference gives an empty string.
	 */
	public static String preface (String id, int n, String filler)
	{
		String padding = "";
		for (int i=1;i<=n- id.length();i++)
		{
			padding = padding + filler;
		}		
		return padding;
	}

	/**
	 * splits a string by the delimiter passed  
	 * @param tokStr - string to split
	 * @param delimiter - how to break it down
	 */
	public static java.util.List splitString(String tokStr, String delimiter) 
	{
		// StringTokenizer treats each character of delimiter as a separate delimiter and skips
		// empty tokens, so a,,b split on a comma gives a and b; the delimiters themselves are not
		// returned.
		StringTokenizer st = new StringTokenizer(tokStr,delimiter);
		List tokens = new ArrayList();
		while (st.hasMoreTokens()) 
		{
			tokens.add(st.nextToken());
		}

		return tokens;
	}

}
