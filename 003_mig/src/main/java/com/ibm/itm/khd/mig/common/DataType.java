package com.ibm.itm.khd.mig.common;

import candle.kjr.trace.Unit;

/**
 * The class that manifests a column data type
 *
 */

public class DataType {

	/**
	 * Every method compares this with equals, so a null passed to the constructor or setType makes
	 * those calls throw.
	 */
	private String type = "";	

	private static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\nData Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";
	
	private static  Unit unit = null;	


	static 
	{
		unit = new Unit ("DataType","com.ibm.itm.khd.mig.common","Revision: 1.0");
	}

	public DataType (String type) 
	{
	  this.type = type;
	}
		
	public void setType (String type) 
	{
	  this.type = type;
	}
	
	public String getType() 
	{
	  return type;
	}

	public boolean isInt ()
	{
		if (type.equals("int") ||
			type.equals("long"))
			return true;
		else
		  	return false;
	}

	public boolean isDecimal ()
	{
		if (type.equals("decimal"))
			return true;
		else
		  	return false;
	}

	public boolean isString ()
	{
		if (type.equals("char"))
			return true;
		else
		  	return false;
	}

	public boolean isUnicodeString ()
	{
		if (type.equals("nchar"))
			return true;
		else
		  	return false;
	}

	public boolean isTimestamp ()
	{
		if (type.equals("timestamp"))
			return true;
		else
		  	return false;
	}

	/**
	 * Numeric names map to I, char to S and timestamp to T; nchar maps to an empty string.
	 */
	public String getDocDataType ()
	{
		String docDataType = "";
		if (type.equals("int") ||
			type.equals("long") ||
			type.equals("decimal"))
		{
			docDataType = "I";
		}	
		else if (type.equals("char"))
		{
		  	docDataType = "S";
		}
		else if (type.equals("timestamp"))
		{
		  	docDataType = "T";
		}
		return docDataType;
	}

	public String getAttrType ()
	{
		String attrType = "";
		if (type.equals("int") ||
			type.equals("long") ||
			type.equals("decimal"))
		{
			attrType = "1";
		}	
		else if (type.equals("char") ||
			type.equals("timestamp"))
		{
		  	attrType = "2";
		}
		return attrType;
	}
	
	public String getCatDataTypeString ()
	{
		String catDataTypeString = "";
		if (type.equals("S"))
			catDataTypeString = "STRING";
		else if (type.equals("T"))
			catDataTypeString = "TIMESTAMP";
		else if (type.equals("L"))
			catDataTypeString = "LONG";
		else if (type.equals("I"))
			catDataTypeString = "INTEGER";
		else if (type.equals("C"))
			catDataTypeString = "CHARACTER";
		return catDataTypeString;
	}
	
	public String getCatDataCode()
	{
		String catDataCode = "";
		if (type.equals("S"))
			catDataCode = "52";
		else if (type.equals("T"))
			catDataCode = "52";
		else if (type.equals("L"))
			catDataCode = "96";
		else if (type.equals("I"))
			catDataCode = "96";
		else if (type.equals("C"))
			catDataCode = "52";
		return catDataCode;	
	}
	
	/**
	 * Timestamps are reported as char here, and decimals as int.
	 */
	public String getHdrDataType ()
	{
		String hdrDataType = "";
		if (type.equals("int") ||
			type.equals("long") ||
			type.equals("decimal"))
		{
			hdrDataType = "int";
		}	
		else if (type.equals("char"))
		{
		  	hdrDataType = "char";
		}
		else if (type.equals("timestamp"))
		{
		  	hdrDataType = "char";
		}
		return hdrDataType;
	}
	
	public String print ()
	{
		return type;
	}
}
