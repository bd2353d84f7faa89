/*
 * Holds one column's value inside a row, keeping a separate field per type; the column's DataType
 * decides which field setNullValue, isNull, print and toString use. Missing values are marked with
 * sentinels: -2147483647 for int and decimal, an all-blank string, and a Timestamp one millisecond
 * before the epoch. Strings are fitted to the column's data length when set, and an int can be
 * written or read as four bytes in the platform's native byte order.
 */
package com.ibm.itm.khd.mig.common;

import candle.kjr.trace.Unit;

import java.math.BigDecimal;
import java.nio.ByteOrder;
import java.sql.Timestamp;

public class DataValue {

	/**
	* A single value of a data column within a data row.
	*
	*/

	private DataColumn dataColumn = null;

	/**
	 * Each setter writes its own field; setDecimalValue also fills intValue, and
	 * getTimestampAsAsciiArray also rewrites stringValue.
	 */
	private int intValue = 0;
	private String stringValue = null;
	private Timestamp timestampValue = null;
	private BigDecimal decimalValue = null;


	private DataRow dataRow = null;

	private static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\nData Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	private static  Unit unit = null;	

	static 
	{
		unit = new Unit ("DataValue","com.ibm.itm.khd.mig.common","Revision: 1.0");
	}

	public DataValue (DataColumn dataColumn) 
	{
	  this.dataColumn = dataColumn;
	  // The column must be non-null and already belong to a table, or this line throws
	  // NullPointerException.
	  this.dataColumn.getDataTable().getDataProduct();
	}

	public DataColumn getDataColumn ()
	{
		return dataColumn;
	}

	public void setDataRow (DataRow dr)
	{
		dataRow = dr;
	}

	public DataRow getDataRow ()
	{
		return dataRow;
	}

    public void setIntValue(int value) 
	{
	  	intValue = value;
	}
	
	/**
	 * Writes the sentinel for the column's type. A string column gets an empty string, which
	 * setStringValue pads to all blanks, and the decimal sentinel also sets intValue to
	 * -2147483647. A column with no DataType, or an nchar column, is left as it was.
	 */
	public void setNullValue()
	{	
		DataType dt = dataColumn.getDataType();
		if (dt != null)
		{	
			if (dt.isInt())
				setIntValue(-2147483647);
			else if (dt.isDecimal())
				setDecimalValue( new BigDecimal("-2147483647"));
			else if (dt.isString())
				setStringValue("");
			else if (dt.isTimestamp())
				setTimestampValue(new Timestamp(-1L));
		}
	}

	/**
	 * Tests for the sentinel of the column's type. A string counts as null when nothing is left
	 * after removing its spaces, so a value set to all blanks also reads as null. A decimal field
	 * holding null does not match, and the timestamp test returns false for a null field.
	 */
	public boolean isNull()
	{	
		boolean isNull = false;
        DataType dt = dataColumn.getDataType();
		if (dt != null)
		{	
			if (dt.isInt())
			{
				if (getIntValue() == -2147483647)
					isNull = true;
			}
			else if (dt.isDecimal())
			{
				if (getDecimalValue() != null && getDecimalValue().compareTo(new BigDecimal("-2147483647")) == 0)
					isNull = true;
			}
			else if (dt.isString())
			{
				if (getStringValue().replace(" ", "").equals(""))
					isNull = true;
			}
			else if (dt.isTimestamp())
			{
				if (new Timestamp(-1L).equals(getTimestampValue()))
					isNull = true;
			}
		}
		return isNull;
	}

    /**
     * Builds an int from the low byte of each of the first four elements. On a little-endian host
     * in[0] is the lowest byte, so 0x78,0x56,0x34,0x12 gives 0x12345678; on a big-endian host the
     * same array gives 0x78563412. An array with fewer than four elements throws.
     */
    public void setIntValue(int[] in) 
	{
		int value = 0;
	  	// little endian
	  	if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
	  	{
		  	int shift = 0;

			for (int i = 0; i <= 3; i++)
			{
			  	// Least significant byte is first in list
			  	value |= (in[i] & 0xFF) << shift;
			  	shift += 8;
			}
	  	}
	  	else
		{
		  	// big endian
		  	int shift = 24;
		  	for (int i = 0; i <= 3; i++)
			{
			  	// Most significant byte is first in list
			  	value |= (in[i] & 0xFF) << shift;
			  	shift -= 8;
			}
	  	}
		intValue = value;
	}

	public int getIntValue ()
	{
		return intValue;
	}
	
	/**
	 * Null becomes empty; the value is then padded with spaces or cut to the column's data length.
	 * With a length of 5, ab becomes ab plus three spaces, and abcdefg becomes abcde.
	 */
	public void setStringValue (String value)
	{
		if (value == null)
			value = "";	
		if (value.length() < dataColumn.getDataLength())
		{
			StringBuffer sb = new StringBuffer(value);
			while (sb.length() < dataColumn.getDataLength())
				sb.append(' ');
			value = sb.toString();
			// value is now padded to the column length
			stringValue = value;
		}
		else if (value.length() > dataColumn.getDataLength())
		{
			value = value.substring (0,dataColumn.getDataLength());
			stringValue = value;
		}
		else
		{
			stringValue = value;
		}
	}

	public String getStringValue()
	{
		return stringValue;
	}

	public void setTimestampValue (Timestamp value)
	{
		timestampValue = value;
	}

	public Timestamp getTimestampValue()
	{
		return timestampValue;
	}

	// a decimal value really only has an int as the big decimal
	// just set the intValue as well
	public void setDecimalValue (BigDecimal value)
	{
		decimalValue = value;
		// Takes the digits without the scale: 12.34 has unscaled value 1234, so intValue becomes
		// 1234. Beyond int range only the low 32 bits are kept. A null value (SQL NULL) stays null,
		// so the insert binds NULL, and intValue becomes KHDGlobals.NULL_INTEGER.
		intValue = decimalValue == null ? KHDGlobals.NULL_INTEGER : decimalValue.unscaledValue().intValue();
	}

	public BigDecimal getDecimalValue()
	{
		return decimalValue;
	}

	/**
	 * Copies the string's chars as they are, with no encoding step; the result is null when no
	 * string was set.
	 */
	public char[] getStringAsAsciiArray()
	{
		char[] asciiArray = null;
		if (stringValue != null)
		{
			int srcBegin = 0;
			int srcEnd = stringValue.length();
			asciiArray = new char[stringValue.length()];
			stringValue.getChars(srcBegin,srcEnd,asciiArray,0);
		}
		// may cause a NPE
		return asciiArray;
	}

	public char[] getTimestampAsAsciiArray()
	{
		char[] timestampArray = null;
		if (timestampValue != null)
		{
			try
			{
				String candleTimestamp = WHTool.getCandleTimestampFromTimestamp(timestampValue);
				timestampArray = new char[candleTimestamp.length()];
				// Storing the converted text through setStringValue replaces stringValue and pads
				// or cuts it to the column length before it is copied out.
				setStringValue(candleTimestamp);
			    timestampArray = getStringAsAsciiArray();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// may cause a NPE
		return timestampArray;
	}

	/**
	 * Multi-line debug form showing the field that matches the column type, the data length and
	 * the owning table's name.
	 */
	public String print ()
	{	
		StringBuffer sb = new StringBuffer ();
		if (dataColumn != null)
		{
			sb.append ("\n" +"  columnName          : ("+dataColumn.getColumnName()+")");
			DataType dt = dataColumn.getDataType();
			if (dt.isInt())
			{
				sb.append ("\n" +"  intValue            : ("+intValue+")");
			}
			else if (dt.isString())
			{
				sb.append ("\n" +"  stringValue         : ("+stringValue+")");
			}
			else if (dt.isTimestamp())
			{
				sb.append ("\n" +"  timestampValue      : ("+timestampValue+")");
			}
			else if (dt.isDecimal())
			{
				sb.append ("\n" +"  decimalValue        : ("+decimalValue+")");
			}
			sb.append ("\n" +"  dataLength          : ("+dataColumn.getDataLength()+")");
			DataTable dataTable = dataColumn.getDataTable();
			if (dataTable != null)
			{
				sb.append ("\n" +"  tableName           : ("+dataTable.getTableName()+")");
			}
			else
			{
				sb.append ("\n" +"  dataTable           : null");
			}
		}
		else
		{
			sb.append ("\n  dataColumn          : null");
		}
		return sb.toString();
	}

	/**
	 * Compact form such as name,i=(5); with no DataType only the column name is written.
	 */
	public String toString ()
	{
		StringBuffer sb = new StringBuffer();
		if (dataColumn != null)
		{
			sb.append(dataColumn.getColumnName());
			DataType dt = dataColumn.getDataType();
			if (dt == null) {
			} else if (dt.isInt()) {
				sb.append(","+"i=("+intValue+")");
			} else if (dt.isString()) {
				sb.append(","+"s=("+stringValue+")");
			} else if (dt.isTimestamp()) {
				sb.append(","+"t=("+timestampValue+")");
			} else if (dt.isDecimal()) {
				sb.append(","+"d=("+decimalValue+")");
			}
		} else {
			sb.append ("\n  dataColumn          : null");
		}
		return sb.toString();
	}

	public int[] getIntAsAsciiArray ()
	{
		return integerToAsciiArray (intValue);
	}

	/**
	 * Inverse of setIntValue(int[]) on the same host: each element receives one byte, 0 to 255.
	 * Little-endian example: 0x12345678 gives 0x78, 0x56, 0x34, 0x12.
	 */
	private int[] integerToAsciiArray(int byteInt)
	{
		int[] array= { 0,0,0,0 };
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
		{
            int shift = 0;
            for (int i = 0; i <= 3; i++)
			{
                array[i] = byteInt >> shift & 0xFF;
                shift += 8;
            }
		}
		else
		{
            int shift = 24;
            for (int i = 0; i <= 3; i++)
			{
                array[i] = byteInt >> shift & 0xFF;
                shift -= 8;
            }
		}
		return array;
    }
}
