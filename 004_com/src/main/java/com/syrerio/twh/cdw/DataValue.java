package com.syrerio.twh.cdw;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.math.BigDecimal;
import java.nio.ByteOrder;
import java.sql.Timestamp;

/**
* Utility class for storing data information in CDW objects.
*/
public class DataValue {

  private static final String COPYRIGHT = "\n\n" +
  "Licensed Materials - Property of Example Corp.\n" +
  "Example Data Warehouse, v 2.1.0\n" +
  "(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n" +
  "\n" +
  "US Government Users Restricted Rights - Use, duplication or\n" +
  "disclosure restricted by GSA ADP Schedule Contract with\n" +
  "Example Corp.\n" +
  "\n";

  /**
   * This trace unit is shared by all instances and is used by getTimestampAsAsciiArray.
   */
  private static Unit unit = null;

  static {
    unit = new Unit( "DataValue",
      "com.syrerio.twh.cdw", "Revision: 1.0" );
  }

/** DataColumn in which this DataValue is contained. */
private DataColumn dataColumn;

/** int value. */
private int intValue;

/** String value. */
private String stringValue;

/** Timestamp value. */
private Timestamp timestampValue;

/** BigDecimal value. */
private BigDecimal decimalValue;

/** DataRow in which this DataValue is contained. */
private DataRow dataRow;

/**
* Constructor for DataValue class.
* @param dataColumn_in Specifies the DataColumn in which this
*                      DataValue is contained.
*/
public DataValue( DataColumn dataColumn_in ) {
  dataColumn = dataColumn_in;
  // A null column throws NullPointerException here.
  dataColumn_in.getDataTable().
    getDataProduct();
}

/**
* @return Returns the DataColumn in which this
*         DataValue is contained.
*/
public DataColumn getDataColumn() {
  return dataColumn;
}

/**
* Sets the DataRow in which this DataValue is contained.
*/
public void setDataRow( DataRow dataRow_in ) {
  dataRow = dataRow_in;
}

/**
* Gets the DataRow in which this DataValue is contained.
*/
public DataRow getDataRow() {
  return dataRow;
}

/**
* Sets the integer value.
* @param  intValue_in - Specifies the integer value.
*/
public void setIntValue( int intValue_in ) {
  intValue = intValue_in;
}

/**
* Sets the data value to null.
*/
public void setNullValue() {

  // Get the data type for the column in which this value
  // is contained.
  DataType dataType = dataColumn.getDataType();
  if( dataType != null ) {
    if( dataType.isInt() ) {
      // Integer.MIN_VALUE + 1 is the null marker for int columns. isNull compares against the same
      // value, so the two must change together.
      setIntValue( Integer.MIN_VALUE + 1 );
    }
    else
    if( dataType.isDecimal() ) {
      // Decimal null uses the same marker at scale 0. setDecimalValue also sets intValue to its
      // unscaled value, -2147483647, so the int bytes match the int null marker.
      setDecimalValue( new BigDecimal( Integer.MIN_VALUE + 1 ) );
    }
    else
    if( dataType.isString() ) {
      // setStringValue pads this empty string to the column's data length.
      setStringValue( "" );
    }
    else
    if( dataType.isTimestamp() ) {
      // Timestamp(-1) is one millisecond before the epoch. isNull matches it with
      // Timestamp.equals, which compares both milliseconds and nanoseconds.
      setTimestampValue( new Timestamp( -1 ) );
    }
  }
}

/**
* Checks to see if the data value is null.
* @return Returns true if the data value is null,
*         otherwise, returns false.
*/
public boolean isNull() {

  // Get the data type for the column in which this value
  // is contained.
  DataType dataType = dataColumn.getDataType();
  if( dataType != null ) {
    if( dataType.isInt() ) {
      if( getIntValue() == Integer.MIN_VALUE + 1 ) {
        return true;
      }
    }
    else
    if( dataType.isDecimal() ) {
      // BigDecimal.equals compares scale as well as value, so only a scale-0 marker counts as
      // null. A null decimal gives false here rather than throwing.
      if( new BigDecimal( Integer.MIN_VALUE + 1 ).equals( getDecimalValue() ) ) {
        return true;
      }
    }
    else
    if( dataType.isString() ) {
      if( getStringValue().trim().equals( "" ) ) {
        return true;
      }
    }
    else
    if( dataType.isTimestamp() ) {
      if( new Timestamp( -1 ).equals( getTimestampValue() ) ) {
        return true;
      }
    }
  }

  // A null data type, or a type that matches none of the checks, is never null.
  return false;
}

/**
* Sets the int value using a 4-element int array.
*/
public void setIntValue( int intASCIIValue[] ) {
int ivalue = 0;

  // On little-endian hosts element 0 is the least significant byte. For example,
  // {0x78,0x56,0x34,0x12} gives 0x12345678, and on big-endian hosts {0x12,0x34,0x56,0x78} gives
  // the same value. Only elements 0 to 3 are read.
  if( ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ) {

    // Build the value from its four bytes.
    int ibyte = 0;
    for( int i=0; i<=3; i++ ) {
      ivalue = ivalue |
               ( ( intASCIIValue[i] & 0xff ) << ( ibyte*8 ) );
      ibyte++;
    }
  }
  else {
    int ibyte = 3;
    for( int i=0; i<=3; i++ ) {
      ivalue = ivalue |
               ( ( intASCIIValue[i] & 0xff ) << ( ibyte*8 ) );
      ibyte--;
    }
  }

  intValue = ivalue;
}

/**
* @return Returns the integer value.
*/
public int getIntValue() {
  return intValue;
}

/**
* Sets the string value.
* @param  stringValue_in - Specifies the string value.
*/
public void setStringValue( String stringValue_in ) {

  // If the string is null then change to an empty
  // string.
  if( stringValue_in == null ) {
    stringValue_in = "";
  } 

  // If the string length is less than the specified
  // ASCII length, then fill spaces to the end of string
  // up to the ASCII length.
  if( stringValue_in.length() <
      dataColumn.getDataLength() ) {
    StringBuffer sb = new StringBuffer( stringValue_in );
    while( sb.length() <
           dataColumn.getDataLength() ) {
      sb.append( ' ' );
    }
    stringValue = sb.toString();
  }
  else
  // If the string length is more than the specified
  // ASCII length, then truncate down to the ASCII length.
  if( stringValue_in.length() >
      dataColumn.getDataLength() ) {
    stringValue = stringValue_in.substring(
                    0,
                    dataColumn.getDataLength() );
  }
  else
  // The string length is equal to the ASCII length
  // so just set the string.
  stringValue = stringValue_in;
}

/**
* @return Returns the string value.
*/
public String getStringValue() {
  return stringValue;
}

/**
* Sets the Timestamp value.
* @param  timestampValue_in - Specifies the Timestamp value.
*/
public void setTimestampValue( Timestamp timestampValue_in ) {
  timestampValue = timestampValue_in;
}

/**
* @return Returns the Timestamp value.
*/
public Timestamp getTimestampValue() {
  return timestampValue;
}

/**
* Sets the BigDecimal value.
* @param  decimalValue_in - Specifies the BigDecimal value.
*/
public void setDecimalValue( BigDecimal decimalValue_in ) {
  decimalValue = decimalValue_in;
  if( decimalValue_in != null ) {
    // The unscaled value is narrowed to its low 32 bits, so the scale is dropped. For example,
    // 12.34 stores intValue 1234, and the byte methods work from that.
    intValue = decimalValue_in.unscaledValue().intValue();
  }
  else {
    intValue = 0;
  }
}

/**
* @return Returns the BigDecimal value.
*/
public BigDecimal getDecimalValue() {
  return decimalValue;
}

/**
* @return Returns a char array representation of
*         the string.
*/
public char[] getStringAsAsciiArray() {
char[] asciiArray = null;

  // Returns null when no string has been set. Otherwise the array length equals the stored string
  // length.
  if( stringValue != null ) {
    int srcBegin = 0;
    int srcEnd   = stringValue.length();
    asciiArray = new char[stringValue.length()];
    stringValue.getChars( srcBegin,
                          srcEnd,
                          asciiArray,
                          srcBegin );
  }

  return asciiArray;
}

/**
* @return Returns a char array representation of
*         the timestamp.
*/
public char[] getTimestampAsAsciiArray() {
Function function =
  unit.entry( entryOf.Public, "getTimestampAsAsciiArray()" );

boolean detail = function.isTracing( classOf.Detail );
boolean error  = function.isTracing( classOf.Error );

char[] asciiArray = null;

  if( timestampValue != null ) {
    // Convert the timestamp value to a Candle timestamp.
    String timestampString =
             DataTool.timestampToCandleTimestamp( timestampValue );
    asciiArray = new char[timestampString.length()];
    // This overwrites stringValue, so a later getStringValue returns the timestamp text padded or
    // cut to the column length. The returned array has that column length, not the timestamp's own
    // length.
    setStringValue( timestampString );
    asciiArray = getStringAsAsciiArray();
  }

  // The result is handed to the trace exit for this function.
  return (char[])function.exitFunction( asciiArray );
}

/**
* @return Returns a string representation of this attribute value.
*/
public String print() {
StringBuffer sb = new StringBuffer();
 
  if( dataColumn != null ) {
    sb.append( "\n  columnName          : (" +
               dataColumn.getColumnName() + ")" );

    // Get the data type for the column in which this value
    // is contained.
    DataType dataType = dataColumn.getDataType();
    // Unlike setNullValue and isNull, this assumes the column has a data type.
    if( dataType.isInt() ) {
      sb.append( "\n  intValue            : (" +
                 intValue + ")" );
    }
    else
    if( dataType.isString() ) {
      sb.append( "\n  stringValue         : (" +
                 stringValue + ")" );
    }
    else
    if( dataType.isTimestamp() ) {
      sb.append( "\n  timestampValue      : (" +
                 timestampValue + ")" );
    }
    else
    if( dataType.isDecimal() ) {
      sb.append( "\n  decimalValue        : (" +
                 decimalValue + ")" );
    }

    sb.append( "\n  dataLength          : (" +
               dataColumn.getDataLength() + ")" );

    DataTable dataTable = dataColumn.getDataTable();
    if( dataTable != null ) {
      sb.append( "\n  tableName           : (" +
                 dataTable.getTableName() + ")" );
    }
    else {
      sb.append( "\n  dataTable           : null" );
    }
  }
  else {
    sb.append( "\n  dataColumn          : null" );
  }

  return sb.toString();
}

/**
* @return Returns a string representation of this attribute value.
*/
public String toString() {
StringBuffer sb = new StringBuffer();
 
  if( dataColumn != null ) {
    sb.append( dataColumn.getColumnName() );

    // Get the data type for the column in which this value
    // is contained.
    DataType dataType = dataColumn.getDataType();
    if( dataType == null ) {
    }
    else
    if( dataType.isInt() ) {
      sb.append( ",i=(" +
                 intValue + ")" );
    }
    else
    if( dataType.isString() ) {
      sb.append( ",s=(" +
                 stringValue + ")" );
    }
    else
    if( dataType.isTimestamp() ) {
      sb.append( ",t=(" +
                 timestampValue + ")" );
    }
    else
    if( dataType.isDecimal() ) {
      sb.append( ",d=(" +
                 decimalValue + ")" );
    }
  }
  else {
    sb.append( "\n  dataColumn          : null" );
  }

  return sb.toString();
}

/**
* @return Returns a string representation of the data
*         value as an array of integers.
*/
public String printAsArray() {

  String valueString = "";

  DataType dataType = dataColumn.getDataType();

  if( dataType != null ) {
    if( dataType.isInt() ||
        dataType.isDecimal() ) {
      // For decimal columns these are the bytes of the unscaled value kept in intValue, in native
      // byte order.
      int intArray[] = integerToAsciiArray( intValue );
      valueString += "Value as int array     : " +
                     intArray[0] + "," +
                     intArray[1] + "," +
                     intArray[2] + "," +
                     intArray[3];
    }
    else
    if( dataType.isString() ) {
    // charAt(0) requires a non-empty string. Each character is printed as its numeric code.
    char ascii = stringValue.charAt( 0 );
      valueString += "Value as int array     : " +
                     (int)ascii;

      for( int i=1; i<stringValue.length(); i++ ) {
        ascii = stringValue.charAt( i );
        valueString = valueString +
                      "," + (int)ascii;
      }
    }
    else
    if( dataType.isTimestamp() ) {
      String timestampValueString =
        DataTool.timestampToCandleTimestamp( timestampValue );
      char ascii = timestampValueString.charAt( 0 );
      valueString += "Value as int array     : " +
                     (int)ascii;

      for( int i=1; i<timestampValueString.length(); i++ ) {
        ascii = timestampValueString.charAt( i );
        valueString = valueString +
                      "," + (int)ascii;
      }
    }
  }

  return valueString;
}

/**
* @return Returns a string representation of the data
*         value as an array of integers converted
*         to their hex equivalents.
*/
public String printAsHexArray() {

  String valueString = "";

  DataType dataType = dataColumn.getDataType();

  if( dataType != null ) {
    if( dataType.isInt() ||
        dataType.isDecimal() ) {
      int asciiArray[] = integerToAsciiArray( intValue );
      valueString += "Value as hex array     : " +
                     Integer.toHexString( asciiArray[0] ) + "," +
                     Integer.toHexString( asciiArray[1] ) + "," +
                     Integer.toHexString( asciiArray[2] ) + "," +
                     Integer.toHexString( asciiArray[3] );
    }
    else
    if( dataType.isString() ) {
    char ascii = stringValue.charAt( 0 );
      valueString += "Value as hex array     : " +
                     Integer.toHexString( (int)ascii );

      for( int i=1; i<stringValue.length(); i++ ) {
        ascii = stringValue.charAt( i );
        valueString = valueString +
                      "," +
                      Integer.toHexString( (int)ascii );
      }
    }
    else
    if( dataType.isTimestamp() ) {
      String timestampValueString =
        DataTool.timestampToCandleTimestamp( timestampValue );
      char ascii = timestampValueString.charAt( 0 );
      valueString += "Value as hex array     : " +
                     Integer.toHexString( (int)ascii );

      for( int i=1; i<timestampValueString.length(); i++ ) {
        ascii = timestampValueString.charAt( i );
        valueString = valueString +
                      "," +
                      Integer.toHexString( (int)ascii );
      }
    }
  }

  return valueString;
}

/**
* @return Returns an int array representation of
*         the integer. The integer will be split into
*         4 bytes.
*/
public int[] getIntAsAsciiArray() {
  return integerToAsciiArray( intValue );
}

/**
* @return Returns an int array representation of
*         the integer. The integer will be split into
*         4 bytes.
*/
private int[] integerToAsciiArray( int intValue_in ) {
int asciiArray[] = { 0, 0, 0, 0 };

  // This is the reverse of setIntValue(int[]) for the same native order. Each element is 0 to 255
  // even for negative input, because the mask clears the sign-extended bits. For example,
  // 0x12345678 gives {0x78,0x56,0x34,0x12} on little-endian hosts.
  if( ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ) {

    // Split the value into its four bytes.
    int ibyte = 0;
    for( int i=0; i<=3; i++ ) {
      asciiArray[i] = ( intValue_in >> ( ibyte*8 ) ) & 0xff;
      ibyte++;
    }
  }
  else {
    int ibyte = 3;
    for( int i=0; i<=3; i++ ) {
      asciiArray[i] = ( intValue_in >> ( ibyte*8 ) ) & 0xff;
      ibyte--;
    }
  }

  return asciiArray;
}

}
