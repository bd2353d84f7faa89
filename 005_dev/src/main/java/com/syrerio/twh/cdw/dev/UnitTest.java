/*
 * Runs a console test harness for the warehouse data classes. Each test method builds objects,
 * calls their getters, setters and formatting helpers, and prints one numbered Passed or Failed
 * line per check through printResult. main hands runTests either its own arguments or a default
 * list of eight class names. runTests first requires the work-directory and product-code system
 * properties, exiting with status 1 if either is missing, then dispatches each name, ignoring
 * case, to the matching test method. Each test keeps its own local counter, so numbering restarts
 * under every header, and only testDataMarker catches anything (IOException), so any other
 * exception from a tested call ends the whole run.
 */
package com.syrerio.twh.cdw.dev;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataMarker;
import com.syrerio.twh.cdw.DataProduct;
import com.syrerio.twh.cdw.DataRow;
import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.cdw.DataTool;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.cdw.DataValue;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

/**
 * Has no field besides the notice string and no constructor of its own, so one instance can run
 * any number of tests in any order.
 */
public class UnitTest
{
	private static String COPYRIGHT = "\n" + "\n"
			+ "Licensed Materials - Property of IBM\n"
			+ "Tivoli Data Warehouse, v 2.1.0\n"
			+ "(C) Copyright IBM Corp. 2002-2005."
			+ "  All Rights Reserved.\n" + "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "IBM Corp.\n" + "\n";

	/**
	 * Checks the seven-argument DataColumn constructor by reading back each argument: table, code,
	 * name and type, then 4, 10 and 3 as length, precision and scale. Table and type are compared
	 * by reference, so the getters must return the very objects passed in, not copies.
	 */
	public void testDataColumn()
	{
		printHeader("Testing DataColumn");
		
		int count = 0;
		String value;
		long lValue;
		// The no-argument construction uses number 1 without printing a line, so the first printed
		// result here is Test 2.
		count++;
		DataColumn dataColumn = new DataColumn();

		// Test constructor
		count++;
		DataTable dataTable = new DataTable();
		DataType dataType = new DataType("decimal");
		dataColumn = new DataColumn(dataTable, "ColumnCode", "ColumnName", dataType, 4, 10, 3);
		if (dataColumn == null) {
			printResult("Test " + count + ": Failed - DataColumn()");
		} else {
			printResult("Test " + count + ": Passed - DataColumn()");
		}

		// Test getColumnCode() method
		count++;
		value = dataColumn.getColumnCode();
		if (value.equals("ColumnCode") == false) {
			printResult("Test " + count + ": Failed - getColumnCode()");
		} else {
			printResult("Test " + count + ": Passed - getColumnCode()");
		}

		// Test getColumnName() method
		count++;
		value = dataColumn.getColumnName();
		if (value.equals("ColumnName") == false) {
			printResult("Test " + count + ": Failed - getColumnName()");
		} else {
			printResult("Test " + count + ": Passed - getColumnName()");
		}

		// Test get/setColumnType() methods
		count++;
		// The check only needs getColumnType to return exactly the string passed in, whatever its
		// content.
		String columnType = "REGUALR";
		dataColumn.setColumnType(columnType);
		value = dataColumn.getColumnType();
		if (value.equals(columnType) == false) {
			printResult("Test " + count + ": Failed - setColumnType()/getColumnType()");
		} else {
			printResult("Test " + count + ": Passed - setColumnType()/getColumnType()");
		}

		// Test getDataLength() method
		count++;
		// The next three checks compare against the matching constructor arguments: 4 for length,
		// 10 for precision and 3 for scale.
		lValue = dataColumn.getDataLength();
		if (lValue != 4) {
			printResult("Test " + count + ": Failed - getDataLength()");
		} else {
			printResult("Test " + count + ": Passed - getDataLength()");
		}

		// Test getDataPrecision() method
		count++;
		lValue = dataColumn.getDataPrecision();
		if (lValue != 10) {
			printResult("Test " + count + ": Failed - getDataPrecision()");
		} else {
			printResult("Test " + count + ": Passed - getDataPrecision()");
		}

		// Test getDataScale() method
		count++;
		lValue = dataColumn.getDataScale();
		if (lValue != 3) {
			printResult("Test " + count + ": Failed - getDataScale()");
		} else {
			printResult("Test " + count + ": Passed - getDataScale()");
		}

		// Test getDataTable() method
		count++;
		DataTable savedDataTable = dataColumn.getDataTable();
		if (savedDataTable != dataTable) {
			printResult("Test " + count + ": Failed - getDataTable()");
		} else {
			printResult("Test " + count + ": Passed - getDataTable()");
		}

		// Test getDataType() method
		count++;
		DataType savedDataType = dataColumn.getDataType();
		if (savedDataType != dataType) {
			printResult("Test " + count + ": Failed - getDataType()");
		} else {
			printResult("Test " + count + ": Passed - getDataType()");
		}

		// Test setDataTable() method
		count++;
		// A second, fresh table replaces the one given at construction, and a reference comparison
		// confirms the column now points at it and not at the original.
		DataTable testDataTable = new DataTable();
		dataColumn.setDataTable(testDataTable);
		savedDataTable = dataColumn.getDataTable();
		if (testDataTable != savedDataTable) {
			printResult("Test " + count + ": Failed - setDataTable()");
		} else {
			printResult("Test " + count + ": Passed - setDataTable()");
		}
		
		// Print the dataColumn
		count++;
		// print() output is shown for inspection only; nothing checks its content, so this
		// numbered line never reports Failed.
		printResult("Test " + count + ": print()");
		value = dataColumn.print();
		printResult(value);

	} // end testDataColumn()

	/**
	 * Exercises DataMarker against a DataProduct configured from the work-directory and
	 * product-code system properties, which runTests has already required to be non-null. Apart
	 * from the DataProduct check, each step depends on the marker state left by the step before
	 * it, so their order matters.
	 */
	public void testDataMarker()
	{
		printHeader("Testing DataMarker");

		// variable used for testing
		int count = 0;
		
		// Test constructor
		count++;
		DataMarker dataMarker = new DataMarker("ByronsMarker");
		if (dataMarker == null) {
			printResult("Test " + count + ": Failed - DataMarker()");
		} else {
			printResult("Test " + count + ": Passed - DataMarker()");
		}

		// Test setDataProduct() and getDataProduct()
		count++;
		DataProduct dataProduct = new DataProduct();
		String savedWorkDir = System.getProperty("ibm.tdw.workDir");
		// The product is attached first and configured afterwards; because the marker holds the
		// same reference (checked below), the later setWorkDir and setProductCode calls are still
		// seen through the marker.
		dataMarker.setDataProduct(dataProduct);
		dataProduct.setWorkDir(savedWorkDir);
		dataProduct.setProductCode(System.getProperty("ibm.tdw.productCode"));
		DataProduct savedDataProduct = dataMarker.getDataProduct();
		if (savedDataProduct != dataProduct) {
			printResult("Test " + count + ": Failed - setDataProduct()");
		} else {
			printResult("Test " + count + ": Passed - setDataProduct()");
		}
		
		// start from a clean marker
		dataMarker.initialize();
		// Both calls come after the product is configured and before any value is stored; the
		// low-value check below relies on no earlier marker remaining, so that getLowValue is
		// expected to return the default.
		dataMarker.removeMarker();
		
		// Test setDefaultLowValue() and getLowValue()
		count++;
		String value = "XXX";
		dataMarker.setDefaultLowValue(value);
		// getLowValue can throw IOException, which is reported as Failed under the same test
		// number instead of ending the run.
		try {
			String lowValue = dataMarker.getLowValue();
			if (lowValue.equals(value) == false) {
				printResult("Test " + count + ": Failed - removeMarker()/setDefaultLowValue()");
			} else {
				printResult("Test " + count + ": Passed - removeMarker()/setDefaultLowValue()");
			}
		} catch (IOException e1) {
			printResult("Test " + count + ": Failed - removeMarker()/setDefaultLowValue()");
		}
		
		// Test setHighValue()
		count++;
		value = "YYY";
		// The check reads back with getLowValue, so it passes only when the value just given to
		// setHighValue, "YYY", is what getLowValue then returns instead of the earlier default
		// "XXX".
		try {
			dataMarker.setHighValue(value);
			String lowValue = dataMarker.getLowValue();
			if (lowValue.equals(value) == false) {
				printResult("Test " + count + ": Failed - setHighValue()");
			} else {
				printResult("Test " + count + ": Passed - setHighValue()");
			}
		} catch (IOException e2) {
			printResult("Test " + count + ": Failed - setHighValue()");
		}
		
		// Test setRowsProcessed() and getRowsProcessed()
		count++;
		// A plain in-memory round trip with 27; it sits outside any try because neither call is
		// declared to throw IOException.
		int setRowsProcessed = 27;
		dataMarker.setRowsProcessed(setRowsProcessed);
		int getRowsProcessed = dataMarker.getRowsProcessed();
		if (setRowsProcessed != getRowsProcessed) {
			printResult("Test " + count + ": Failed - setRowsProcessed()/getRowsProcessed()");
		} else {
			printResult("Test " + count + ": Passed - setRowsProcessed()/getRowsProcessed()");
		}

	} // end testDataMarker()

	/**
	 * Round-trips each DataProduct property with fixed values and prints the package version and
	 * the print() output without checking them. The product code and work directory come from
	 * system properties, so those two checks depend on how the run was launched.
	 */
	public void testDataProduct()
	{
		printHeader("Testing DataProduct");

		// Variable used for testing
		int count = 0;

		// Test constructor
		count++;
		// Construction uses Test 1 without printing; the package version is Test 2 and is only
		// printed, so it can never fail.
		DataProduct dataProduct = new DataProduct();

		// Test getCDWPackageVersion()
		count++;
		printResult("Test " + count + ": CDW Package Version = "
				+ dataProduct.getCDWPackageVersion());

		// Test setAffinity() and getAffinity()
		count++;
		// The affinity is handled as an opaque string; the check is exact string equality after a
		// set and a get.
		String affinity = "00000000100000000100000000";
		dataProduct.setAffinity(affinity);
		if (dataProduct.getAffinity().equals(affinity) == false) {
			printResult("Test " + count + ": Failed - setAffinity()/getAffinity()");
		} else {
			printResult("Test " + count + ": Passed - setAffinity()/getAffinity()");
		}

		// Test setAffinityProduct() and getAffinityProduct()
		count++;
		String affinityProduct = "TEST_AFFINITY";
		dataProduct.setAffinityProduct(affinityProduct);
		if (dataProduct.getAffinityProduct().equals(affinityProduct) == false) {
			printResult("Test " + count + ": Failed - setAffinityProduct()/getAffinity()Product");
		} else {
			printResult("Test " + count + ": Passed - setAffinityProduct()/getAffinity()Product");
		}
		
		// Test setFixVersion() and getFixVersion()
		count++;
		// The four version parts get the distinct values 6, 5, 4 and 3, so a getter that returned
		// another part's field would fail its check.
		dataProduct.setFixVersion(6);
		if (dataProduct.getFixVersion() != 6) {
			printResult("Test " + count + ": Failed - setFixVersion()/getFixVersion()");
		} else {
			printResult("Test " + count + ": Passed - setFixVersion()/getFixVersion()");
		}

		// Test setMaintenanceVersion() and getMaintenanceVersion()
		count++;
		dataProduct.setMaintenanceVersion(5);
		if (dataProduct.getMaintenanceVersion() != 5) {
			printResult("Test " + count + ": Failed - setMaintenanceVersion()/getMaintenanceVersion()");
		} else {
			printResult("Test " + count + ": Passed - setMaintenanceVersion()/getMaintenanceVersion()");
		}

		// Test setMajorVersion() and getMajorVersion()
		count++;
		dataProduct.setMajorVersion(4);
		if (dataProduct.getMajorVersion() != 4) {
			printResult("Test " + count + ": Failed - setMajorVersion()/getMajorVersion()");
		} else {
			printResult("Test " + count + ": Passed - setMajorVersion()/getMajorVersion()");
		}

		// Test setMinorVersion() and getMinorVersion()
		count++;
		dataProduct.setMinorVersion(3);
		if (dataProduct.getMinorVersion() != 3) {
			printResult("Test " + count + ": Failed - setMinorVersion()/getMinorVersion()");
		} else {
			printResult("Test " + count + ": Passed - setMinorVersion()/getMinorVersion()");
		}

		// Test setProductCode and getProductCode()
		count++;
		// If the property were unset, productCode would be null and the equals call below could
		// throw; runTests exits before any test in that case.
		String productCode = System.getProperty("ibm.tdw.productCode");
		dataProduct.setProductCode(productCode);
		if (dataProduct.getProductCode().equals(productCode) == false) {
			printResult("Test " + count + ": Failed - setProductCode()/getProductCode()");
		} else {
			printResult("Test " + count + ": Passed - setProductCode()/getProductCode()");
		}

		// Test setProductName() and getProductName()
		count++;
		String productName = "TestProduct";
		dataProduct.setProductName(productName);
		if (dataProduct.getProductName().equals(productName) == false) {
			printResult("Test " + count + ": Failed - setProductName()/getProductName()");
		} else {
			printResult("Test " + count + ": Passed - setProductName()/getProductName()");
		}

		// Test setWorkDir() and getWorkDir()
		count++;
		// The property is read once to set and once to compare, and nothing in between changes it,
		// so the check is a plain round trip.
		dataProduct.setWorkDir(System.getProperty("ibm.tdw.workDir"));
		if (dataProduct.getWorkDir().equals(System.getProperty("ibm.tdw.workDir")) == false) {
			printResult("Test " + count + ": Failed - setWorkDir()/getWorkDir()");
		} else {
			printResult("Test " + count + ": Passed - setWorkDir()/getWorkDir()");
		}

		// Test print()
		count++;
		printResult("Test " + count + ": print()");
		String result = dataProduct.print();
		printResult(result);
		
	} // end testDataProduct()

	/**
	 * Tests DataRow construction, its link to the owning table, value bookkeeping and the sample
	 * count. The value checks depend on order: one value is added, then counted, then cleared.
	 */
	public void testDataRow()
	{   
		printHeader("Testing DataRow");
		int count = 0;
		count++;
		// The no-argument row is only constructed; every later check uses the row built on
		// dataTable.
		DataRow dataRow = new DataRow();
		if (dataRow == null) {
			printResult("Test " + count + ": Failed - DataRow()");
		} else {
			printResult("Test " + count + ": Passed - DataRow()");
		}

		count++;
		DataTable dataTable = new DataTable();
		dataRow = new DataRow(dataTable);
		if (dataRow == null) {
			printResult("Test " + count + ": Failed - DataRow(string)");
		} else {
			printResult("Test " + count + ": Passed - DataRow(string)");
		}

		// The row must return the exact table passed to its constructor; a copy would fail this
		// reference check.
		count++;
		DataTable dataTable2 = dataRow.getDataTable();
		if (dataTable2 != dataTable) {
			printResult("Test " + count + ": Failed - getDataTable()");
		} else {
			printResult("Test " + count + ": Passed - getDataTable()");
		}
				
		count++;
		DataType dataType = new DataType("decimal");
		// The column is built against the same table as the row, and the DataValue wraps that
		// column; after one addDataValue the list must hold exactly that one object at index 0.
		DataColumn dataColumn = new DataColumn(dataTable, "ColumnCode", "ColumnName", dataType, 4, 10, 3);
		DataValue dataValue = new DataValue(dataColumn);
		dataRow.addDataValue(dataValue);
		List values = dataRow.getDataValues();
		if (values.size() != 1 || (DataValue) values.get(0) != dataValue) {
			printResult("Test " + count + ": Failed - addDataValue()/getDataValues()");
		} else {
			printResult("Test " + count + ": Passed - addDataValue()/getDataValues()");
		}			
		
		count++;
		// Relies on the single value added by the previous check; getNumValues must report 1
		// before clearValues runs below.
		if (dataRow.getNumValues() != 1) {
			printResult("Test " + count + ": Failed - getNumValues()");
		} else {
			printResult("Test " + count + ": Passed - getNumValues()");
		}			

		count++;
		// After clearValues the check expects getDataValues to return null itself, not an empty
		// list; an empty list would print Failed.
		dataRow.clearValues();
		List clearedValues = dataRow.getDataValues();
		if (clearedValues != null) {
			printResult("Test " + count + ": Failed - clearValues()");
		} else {
			printResult("Test " + count + ": Passed - clearValues()");
		}			
		
		count++;
		// A plain set and get round trip with 6, independent of the values list.
		dataRow.setSampleCount(6);
		if (dataRow.getSampleCount() != 6) {
			printResult("Test " + count + ": Failed - setSampleCount()/getSampleCount()");
		} else {
			printResult("Test " + count + ": Passed - setSampleCount()/getSampleCount()");
		}			
				
		count++;
		printResult("Test " + count + ": print()");
		String string = dataRow.print();
		printResult(string);
		
	} // end testDataRow()

	/**
	 * Tests both DataTable constructors, adding a column, the column-list string, copying a table
	 * and the column list itself.
	 */
	public void testDataTable()
	{
		printHeader("Testing DataTable");

		int count = 0;
		
		// Test the constructor
		count++;
		DataTable dataTable = new DataTable();
		if (dataTable == null) {
			printResult("Test " + count + ": Failed - DataTable()");
		} else {
			printResult("Test " + count + ": Passed - DataTable()");
		}
		
		// Test the constructor
		count++;
		// The second constructor takes code then name; this table, not the no-argument one, owns
		// the column added next.
		dataTable = new DataTable("TableCode", "TableName");
		if (dataTable == null) {
			printResult("Test " + count + ": Failed - DataTable(String, String)");
		} else {
			printResult("Test " + count + ": Passed - DataTable(String, String)");
		}
		
		// Test addDataColumn() and getColumnList()
		count++;
		DataType dataType = new DataType("decimal");
		DataColumn dataColumn = new DataColumn(dataTable, "ColumnCode", "ColumnName", dataType, 4, 10, 3);
		dataTable.addDataColumn(dataColumn);
		// With a single column, getColumnList is expected to give just the column's name
		// "ColumnName", not its code; how several names would be joined is not exercised here.
		String columnList = dataTable.getColumnList();
		if (columnList.equals("ColumnName") == false) {
			printResult("Test " + count + ": Failed - adddataColumn()/getColumnList()");
		} else {
			printResult("Test " + count + ": Passed - adddataColumn()/getColumnList()");
		}
		
		// Test copyTable()
		count++;
		// If copyTable returns null, no line is printed for this test number; otherwise the copy
		// must list the same single column name.
		DataTable newDataTable = dataTable.copyTable();
		if (newDataTable != null) {
			columnList = newDataTable.getColumnList();
			if (columnList.equals("ColumnName") == false) {
				printResult("Test " + count + ": Failed - copyTable()");
			} else {
				printResult("Test " + count + ": Passed - copyTable()");
			}
		}
		
		// Test getDataColumns()
		count++;
		// Identity check: the list must contain the very DataColumn added earlier, and nothing
		// else.
		List fromDataTable = dataTable.getDataColumns();
		if (fromDataTable.size() != 1 || (DataColumn) fromDataTable.get(0) != dataColumn) {
			printResult("Test " + count + ": Failed - getDataColumns()");
		} else {
			printResult("Test " + count + ": Passed - getDataColumns()");
		}
		
		// Test print() method
		count++;
		printResult("Test " + count + ": print()");
		String result = dataTable.print();
		printResult(result);
		
	} // end testDataTable()

	/**
	 * Tests the static helpers of DataTool: conversion between Timestamp and the 16-character
	 * string form, field extraction from that string, truncation to year, month, day and hour,
	 * padding, splitting, and three print helpers for Vectors of tables, columns and values.
	 */
	public void testDataTool()
	{
		printHeader("Testing DataTool");

		// variable used for testing
		int count = 0;

		// Test constructor
		count++;
		// The helpers below are all called through the class name, so this instance exists only
		// for the constructor check.
		DataTool dataTool = new DataTool();
		if (dataTool == null) {
			printResult("Test " + count + ": Failed - DataTool()");
		} else {
			printResult("Test " + count + ": Passed - DataTool()");
		}

		// Test timestampToCandleTimestamp()
		count++;
		// These four ints are the expected results of the field extractors below and match the
		// timestamp on the next line; minutes and seconds are not extracted by any check.
		int year = 1983;
		int month = 4;
		int day = 15;
		int hour = 21;
		// Timestamp.valueOf accepts the one-digit month here, and the value's toString is
		// "1983-04-15 21:23:37.0", which the round-trip check below compares.
		Timestamp srcInputTimestamp = Timestamp.valueOf("1983-4-15 21:23:37");
		String candleTimestamp = DataTool.timestampToCandleTimestamp(srcInputTimestamp);
		// The expected string carries the input's fields as the two-digit groups 83, 04, 15, 21,
		// 23 and 37, followed by 000; every extractor below parses this same string.
		if (candleTimestamp.equals("0830415212337000") == false) {
			printResult("Test " + count + ": Failed - timestampToCandleTimestamp()");
		} else {
			printResult("Test " + count + ": Passed - timestampToCandleTimestamp()");
		}

		// Test candleTimestampToTimestamp()
		count++;
		// Round trip: the string is converted back, and both timestamps are compared through
		// toString, so any lost second or shifted field shows up as a text mismatch.
		Timestamp dstOutputTimestamp = DataTool.candleTimestampToTimestamp(candleTimestamp);
		String srcTimeStampString = srcInputTimestamp.toString();
		String dstTimeStampString = dstOutputTimestamp.toString();
		if (srcTimeStampString.equals(dstTimeStampString) == false) {
			printResult("Test " + count + ": Failed - candleTimestampToTimestamp()");
		} else {
			printResult("Test " + count + ": Passed - candleTimestampToTimestamp()");
		}

		// Test getYearFromCandleTimestamp()
		count++;
		// Must return the full four-digit year 1983, not 83.
		int calculatedYear = DataTool.getYearFromCandleTimestamp(candleTimestamp);
		if (calculatedYear != year) {
			printResult("Test " + count + ": Failed - getYearFromCandleTimestamp()");
		} else {
			printResult("Test " + count + ": Passed - getYearFromCandleTimestamp()");
		}

		// Test getYearTimestamp()
		count++;
		// The truncation helpers take the original Timestamp, not the string, and must zero every
		// field below the named unit: year gives 1983-01-01 00:00:00.0, month 1983-04-01, day
		// 1983-04-15, and hour 1983-04-15 21:00:00.0.
		Timestamp yearTimestamp = DataTool.getYearTimestamp(srcInputTimestamp);
		if (yearTimestamp.toString().equals("1983-01-01 00:00:00.0") == false) {
			printResult("Test " + count + ": Failed - getYearTimestamp()");
		} else {
			printResult("Test " + count + ": Passed - getYearTimestamp()");
		}

		// Test getMonthFromCandleTimestamp()
		count++;
		int calculatedMonth = DataTool.getMonthFromCandleTimestamp(candleTimestamp);
		if (calculatedMonth != month) {
			printResult("Test " + count + ": Failed - getMonthFromCandleTimestamp()");
		} else {
			printResult("Test " + count + ": Passed - getMonthFromCandleTimestamp()");
		}

		// Test getMonthTimestamp()
		count++;
		Timestamp monthTimestamp = DataTool.getMonthTimestamp(srcInputTimestamp);
		if (monthTimestamp.toString().equals("1983-04-01 00:00:00.0") == false) {
			printResult("Test " + count + ": Failed - getMonthTimestamp()");
		} else {
			printResult("Test " + count + ": Passed - getMonthTimestamp()");
		}

		// Test getDayFromCandleTimestamp()
		count++;
		int calculatedDay = DataTool.getDayFromCandleTimestamp(candleTimestamp);
		if (calculatedDay != day) {
			printResult("Test " + count + ": Failed - getDayFromCandleTimestamp()");
		} else {
			printResult("Test " + count + ": Passed - getDayFromCandleTimestamp()");
		}

		// Test getDayTimestamp()
		count++;
		Timestamp dayTimestamp = DataTool.getDayTimestamp(srcInputTimestamp);
		if (dayTimestamp.toString().equals("1983-04-15 00:00:00.0") == false) {
			printResult("Test " + count + ": Failed - getDayTimestamp()");
		} else {
			printResult("Test " + count + ": Passed - getDayTimestamp()");
		}

		// Test getHourFromCandleTimestamp()
		count++;
		int calculatedHour = DataTool.getHourFromCandleTimestamp(candleTimestamp);
		if (calculatedHour != hour) {
			printResult("Test " + count + ": Failed - getHourFromCandleTimestamp()");
		} else {
			printResult("Test " + count + ": Passed - getHourFromCandleTimestamp()");
		}

		// Test getHourTimestamp()
		count++;
		Timestamp hourTimestamp = DataTool.getHourTimestamp(srcInputTimestamp);
		if (hourTimestamp.toString().equals("1983-04-15 21:00:00.0") == false) {
			printResult("Test " + count + ": Failed - getHourTimestamp()");
		} else {
			printResult("Test " + count + ": Passed - getHourTimestamp()");
		}
		
		// Test getCandleTimestamp()
		count++;
		// The current-time string cannot be predicted, so it is printed with Passed
		// unconditionally.
		String nowCandleTimestamp = DataTool.getCandleTimestamp();
		printResult("Test " + count + ": Passed - DataTool() : " + nowCandleTimestamp);
		
		// Test pad()
		count++;
		String testString2 = "XXX";
		String testString3 = "ZZZZZZZ";
		// pad and preface are both expected to return the seven-character "ZZZZZZZ" for input
		// "XXX", target 10 and fill "Z"; seven is 10 minus the input length 3.
		String result2 = DataTool.pad(testString2, 10, "Z");
		if (result2.equals(testString3) == false) {
			printResult("Test " + count + ": Failed - pad()");
		} else {
			printResult("Test " + count + ": Passed - pad()");
		}

		// Test preface()
		count++;
		result2 = DataTool.preface(testString2, 10, "Z");
		if (result2.equals(testString3) == false) {
			printResult("Test " + count + ": Failed - preface()");
		} else {
			printResult("Test " + count + ": Passed - preface()");
		}

		// Test splitString()
		count++;
		String testString4 = "a b c d";
		// Splitting "a b c d" on a single space must give exactly four elements in order; the size
		// check runs first, so the get calls never go past the end.
		List result4 = DataTool.splitString(testString4, " ");
		if (result4.size() != 4) {
			printResult("Test " + count + ": Failed - splitString()");
		} else if (result4.get(0).equals("a") == false
				|| result4.get(1).equals("b") == false
				|| result4.get(2).equals("c") == false
				|| result4.get(3).equals("d") == false) {
			printResult("Test " + count + ": Failed - splitString()");
		} else {
			printResult("Test " + count + ": Passed - splitString()");
		}
		
		// Builds a one-table, one-column fixture, an int column of length 4 holding 15, for the
		// three print helpers. Each helper gets its object wrapped in its own Vector, and the
		// outputs are printed, not checked.
		count++;
		String dataTableCode = "MyTableCode";
		String dataTableName = "MyTableName";
		DataTable dataTable = new DataTable(dataTableCode, dataTableName);
		
		// add a column to the data table
		String dataColumnCode = "MyColumnCode";
		String dataColumnName = "MyColumnName";
		String dataTypeString = "int";
		DataType dataType = new DataType(dataTypeString); 
		int dataLength = 4;
		int dataPrecision = 0;
		int dataScale = 0;
		DataColumn dataColumn = new DataColumn(dataTable, dataColumnCode, dataColumnName, dataType, dataLength, dataPrecision, dataScale);
		dataColumn.setColumnType("REGULAR");
		dataTable.addDataColumn(dataColumn);
		
		// add a value to the new column
		DataValue dataValue = new DataValue(dataColumn);
		dataValue.setIntValue(15);

		// add it all to a list
		DataRow dataRow = new DataRow(dataTable);
		dataRow.addDataValue(dataValue);
		Vector dataTables = new Vector();
		dataTables.addElement(dataTable);
		
		// print the data tables
		printResult("Test " + count + ": printDataTables()");
		String result = DataTool.printDataTables("Unit test", dataTables);
		printResult(result);

		count++;
		Vector dataColumns = new Vector();
		dataColumns.addElement(dataColumn);
		
		// print the data columns
		printResult("Test " + count + ": printDataColumns()");
		result = DataTool.printDataColumns("Unit test", dataColumns);
		printResult(result);
		
		count++;
		Vector dataValues = new Vector();
		dataValues.addElement(dataValue);
		
		// print the data values
		printResult("Test " + count + ": printDataValues()");
		result = DataTool.printDataValues("Unit test", dataValues);
		printResult(result);

	} // end testDataTool()

	/**
	 * Drives DataType through two groups of parallel arrays. The first loop sets five type names
	 * and checks four derived strings and four flags; the second sets five one-letter codes and
	 * checks two more strings. Index i picks the same row from every array in a group, so those
	 * arrays must keep the same length and order.
	 */
	public void testDataType()
	{
		printHeader("Testing DataType");

		boolean result = true;
		int count = 0;

		// Test supported DATA types
		String[] attrTypeIntString = {
			"decimal", "int", "long", "char", "timestamp"
		};
		// Expected getAttrType per name: "1" for decimal, int and long, "2" for char and
		// timestamp.
		String[] attrTypeString = {
			"1", "1", "1", "2", "2"
		};
		
		// Expected getDocDataType and getHdrDataType per name; long shares "I" and "int" with int,
		// and timestamp shares the header type "char" with char.
		String [] setDataTypeDocString = {
			"I", "I", "I", "S", "T", 
		};
		String[] setDataTypeHdrString  = {
			"int", "int", "int", "char", "char"
		};

		// used by the getCatDataCode()/getCatDataTypeString() tests
		String[] getCatDataTypeStringString = {
			"STRING", "INTEGER", "LONG", "CHARACTER", "TIMESTAMP"
		};
		String[] setTypeString = {
			"S", "I", "L", "C", "T"
		};
		String[] getCatDataCodeString = {
			"52", "96", "96", "52", "52"
		};

		// One DataType is reused, and each setType replaces the previous type, so every check
		// reads only what the latest call set.
		DataType dataType = new DataType("");
		
		// test setType(), getType(), getAttrType(), getDocDataType(),
		// getHdrDataType(), isDecimal(), isInt(), isString() and
		// isTimestamp() methods
		for (int i = 0; i < attrTypeIntString.length; i++) {
			count++;
			String type = attrTypeIntString[i];
			printResult("Test " + count + ": data type " + '"' + type + '"');
			dataType.setType(type);
			
			// test the data types
			if ((dataType.getType().equals(attrTypeIntString[i]) == false)
				|| dataType.getAttrType().equals(attrTypeString[i]) == false
				|| dataType.getDocDataType().equals(setDataTypeDocString[i]) == false
				|| dataType.getHdrDataType().equals(setDataTypeHdrString[i]) == false) {
				printResult("	Test " + count + ": Failed - getType/getAttrType/getDocDataType/getHdrDataType()");
			} else {
				printResult("	Passed - getType/getAttrType/getDocDataType/getHdrDataType()");
			}

			// test that the appropriate flags are set
			result = true;
			// result is reset on each pass, so one type's failure does not carry into the next.
			// Exactly one flag must be true per name: long counts as int, and the string flag is
			// expected only for char, not for timestamp.
			if (attrTypeIntString[i].equals("decimal")) {
				if (dataType.isDecimal() == false
					|| dataType.isInt() == true
					|| dataType.isString() == true
					|| dataType.isTimestamp() == true) {
					result = false;
				}
			} else if (attrTypeIntString[i].equals("int")) {
				if (dataType.isDecimal() == true
					|| dataType.isInt() == false
					|| dataType.isString() == true
					|| dataType.isTimestamp() == true) {
					result = false;
				}
			} else if (attrTypeIntString[i].equals("long")) {
				if (dataType.isDecimal() == true
					|| dataType.isInt() == false
					|| dataType.isString() == true
					|| dataType.isTimestamp() == true) {
					result = false;
				}
			} else if (attrTypeIntString[i].equals("char")) {
				if (dataType.isDecimal() == true
					|| dataType.isInt() == true
					|| dataType.isString() == false
					|| dataType.isTimestamp() == true) {
					result = false;
				}
			} else if (attrTypeIntString[i].equals("timestamp")) {
				if (dataType.isDecimal() == true
					|| dataType.isInt() == true
					|| dataType.isString() == true
					|| dataType.isTimestamp() == false) {
					result = false;
				}
			}
			if (result == false) {
				printResult("	Failed - isInt/isDecimal/isString/isTimestamp()");
			} else {
				printResult("	Passed - isInt/isDecimal/isString/isTimestamp()");
			}
		}

		// test valid data types
		DataType dataType2 = new DataType("");
		for (int i = 0; i < setTypeString.length; i++) {
			count++;
			String type = setTypeString[i];
			printResult("Test " + count + ": cat data type " + '"' + type + '"');
			dataType2.setType(type);

			// test the data types
			if ((dataType2.getCatDataCode().equals(getCatDataCodeString[i]) == false)
				|| dataType2.getCatDataTypeString().equals(getCatDataTypeStringString[i]) == false) {
				printResult("	Failed - getCatDataCode(),getCatDataTypeString()");
			} else {
				printResult("	Passed - getCatDataCode(),getCatDataTypeString()");
			}
		}
		
		// test print() method
		count++;		
		printResult("Test " + count + ": print()");
		// dataType2 prints in its final state, after setType("T") from the last iteration.
		String print = dataType2.print();
		printResult(print);

	} // end testDataType()


	/**
	 * Tests DataValue on a table, column and value chain, retyping the int column's shared
	 * DataType to timestamp, to decimal and back to int, and checking each setter and getter. Byte
	 * dumps are printed for comparison by eye. Later checks add char columns of widths 10, 10, 8,
	 * 4 and 13 and a timestamp column of width 16 to the same table, each with its own DataType,
	 * to test fixed-width strings and array conversions.
	 */
	public void testDataValue()
	{
		int count = 0;
		printHeader("Testing DataValue");
		
		count++;
		
		String dataTableCode = "MyTableCode";
		String dataTableName = "MyTableName";
		DataTable dataTable = new DataTable(dataTableCode, dataTableName);
		
		// add a column to the data table
		String dataColumnCode = "MyColumnCode";
		String dataColumnName = "MyColumnName";
		String dataTypeString = "int";
		DataType dataType = new DataType(dataTypeString); 
		int dataLength = 4;
		int dataPrecision = 0;
		int dataScale = 0;
		DataColumn dataColumn = new DataColumn(dataTable, dataColumnCode, dataColumnName, dataType, dataLength, dataPrecision, dataScale);
		dataColumn.setColumnType("REGULAR");
		dataTable.addDataColumn(dataColumn);
		
		DataValue dataValue = new DataValue(dataColumn);
		if (dataValue == null) {
			printResult("Test " + count + ": Failed - DataValue()");
		} else {
			printResult("Test " + count + ": Passed - DataValue()");
		}
		
		count++;
		if (dataValue.getDataColumn() != dataColumn) {
			printResult("Test " + count + ": Failed - getDataColumn()");
		} else {
			printResult("Test " + count + ": Passed - getDataColumn()");
		}
		
		count++;
		int value = 15;
		// The int 15 is stored before the row is attached; setDataRow is then checked by reference
		// only.
		dataValue.setIntValue(value);
		DataRow dataRow = new DataRow(dataTable);
		dataValue.setDataRow(dataRow);
		if (dataValue.getDataRow() != dataRow) {
			printResult("Test " + count + ": Failed - setDataRow()/getDataRow()");
		} else {
			printResult("Test " + count + ": Passed - setDataRow()/getDataRow()");
		}
		
		count++;
		// dataType is the same object given to dataColumn, so changing it here retypes the column
		// that dataValue belongs to before a timestamp is stored; the later decimal and int steps
		// rely on the same shared object.
		dataType.setType("timestamp");
		Timestamp timestamp = Timestamp.valueOf("1983-4-15 21:23:37");
		dataValue.setTimestampValue(timestamp);
		Timestamp timestamp2 = dataValue.getTimestampValue();
		// The stored timestamp must come back with a two-digit month and a fractional part,
		// exactly as Timestamp.toString renders the original.
		if (timestamp2.toString().equals("1983-04-15 21:23:37.0") == false) {
			printResult("Test " + count + ": Failed - setTimestampValue(/getTimestampValue()");
		} else {
			printResult("Test " + count + ": Passed - setTimestampValue()/getTimestampValue()");
		}
	
		// test printAsArray() - timestamp data type
		count++;
		printResult("Test " + count + ": printAsArray()");
		// The "should be" lines are printed reference text; nothing compares them with the dump on
		// the next line, so these numbered tests never report Failed.
		printResult("             should be : 48,56,51,48,52,49,53,50,49,50,51,51,55,48,48,48");
		printResult(dataValue.printAsArray());
		
		// test printAsHexArray() - timestamp data type
		count++;
		printResult("Test " + count + ": printAsHexArray()");
		printResult("             should be : 30,38,33,30,34,31,35,32,31,32,33,33,37,30,30,30");
		printResult(dataValue.printAsHexArray());

		count++;
		dataType.setType("decimal");
		// new BigDecimal(double) keeps the exact binary value of 101.99, and doubleValue of that
		// value returns the same double, so the != test passes as long as DataValue returns what
		// it stored without rounding.
		BigDecimal decimal = new BigDecimal(101.99);
		dataValue.setDecimalValue(decimal);
		decimal = dataValue.getDecimalValue();
		if (decimal.doubleValue() != 101.99) {
			printResult("Test " + count + ": Failed - setDecimalValue(/getDecimalValue()");
		} else {
			printResult("Test " + count + ": Passed - setDecimalValue()/getDecimalValue()");
		}

		// test printAsArray() - decimal data type
		count++;
		printResult("Test " + count + ": printAsArray()");
		printResult("             should be : 167,95,255,182");
		printResult(dataValue.printAsArray());
		
		// test printAsHexArray() - decimal data type
		count++;
		printResult("Test " + count + ": printAsHexArray()");
		printResult("             should be : a7,5f,ff,b6");
		printResult(dataValue.printAsHexArray());
		
		count++;
		// Back to int: 1079 must round-trip unchanged.
		dataType.setType("int");
		int setIntValue = 1079;
		dataValue.setIntValue(setIntValue);
		int getIntValue = dataValue.getIntValue();
		if (getIntValue != setIntValue) {
			printResult("Test " + count + ": Failed - setIntValue(/getIntValue()");
		} else {
			printResult("Test " + count + ": Passed - setIntValue()/getIntValue()");
		}
	
		// test printAsArray() - INT data type
		count++;
		printResult("Test " + count + ": printAsArray()");						  
		printResult("             should be : 55,4,0,0");
		printResult(dataValue.printAsArray());
		
		// test printAsHexArray() - INT data type
		count++;
		printResult("Test " + count + ": printAsHexArray()");				  
		printResult("             should be : 37,4,0,0");
		printResult(dataValue.printAsHexArray());
		
		count++;
		// A separate DataType for each char column keeps these cases independent of the dataType
		// object retyped above.
		DataType dataType2 = new DataType("char");
		DataColumn dataColumn2 = new DataColumn(dataTable, dataColumnCode, dataColumnName, dataType2, 10, dataPrecision, dataScale);
		dataColumn2.setColumnType("REGULAR");
		dataTable.addDataColumn(dataColumn2);
		
		DataValue dataValue2 = new DataValue(dataColumn2);
		// With column width 10, a null string is expected to read back as ten spaces, a blank
		// value of the full width.
		dataValue2.setStringValue(null);
		String stringValue2 = dataValue2.getStringValue();
		if (stringValue2.equals("          ") == false) {
			printResult("Test " + count + ": Failed - setStringValue(null)/getStringValue()");
		} else {
			printResult("Test " + count + ": Passed - setStringValue(null)/getStringValue()");
		}
		
		count++;
		DataType dataType3 = new DataType("char");
		DataColumn dataColumn3 = new DataColumn(dataTable, dataColumnCode, dataColumnName, dataType3, 10, dataPrecision, dataScale);
		dataColumn3.setColumnType("REGULAR");
		dataTable.addDataColumn(dataColumn3);

		DataValue dataValue3 = new DataValue(dataColumn3);
		String setString = "MyString";
		// Fixed-width rule traced: "MyString" has 8 characters, so in a 10-wide column two spaces
		// are expected after it; at width 8 it is unchanged, and at width 4 only "MySt" remains.
		dataValue3.setStringValue(setString);
		stringValue2 = dataValue3.getStringValue();
		if (stringValue2.equals("MyString  ") == false) {
			printResult("Test " + count + ": Failed - setStringValue(short)/getStringValue()");
		} else {
			printResult("Test " + count + ": Passed - setStringValue(short)/getStringValue()");
		}
		
		count++;
		DataType dataType4 = new DataType("char");
		DataColumn dataColumn4 = new DataColumn(dataTable, dataColumnCode, dataColumnName, dataType4, 8, dataPrecision, dataScale);
		dataColumn4.setColumnType("REGULAR");
		dataTable.addDataColumn(dataColumn4);
		
		DataValue dataValue4 = new DataValue(dataColumn4);
		setString = "MyString";
		dataValue4.setStringValue(setString);
		stringValue2 = dataValue4.getStringValue();
		if (stringValue2.equals("MyString") == false) {
			printResult("Test " + count + ": Failed - setStringValue(same size)/getStringValue()");
		} else {
			printResult("Test " + count + ": Passed - setStringValue(same size)/getStringValue()");
		}
		
		// test printAsArray() - char data type (string not null terminated)
		count++;
		printResult("Test " + count + ": printAsArray()");					  
		printResult("             should be : 77,121,83,116,114,105,110,103");
		printResult(dataValue4.printAsArray());
		
		// test printAsHexArray() - char data type (string not null terminated)
		count++;
		printResult("Test " + count + ": printAsHexArray() - char (4d,79,53,74,72,69,6e,67)");
		printResult(dataValue4.printAsHexArray());
		
		count++;
		DataType dataType5 = new DataType("char");
		DataColumn dataColumn5 = new DataColumn(dataTable, dataColumnCode, dataColumnName, dataType5, 4, dataPrecision, dataScale);
		dataColumn5.setColumnType("REGULAR");
		dataTable.addDataColumn(dataColumn5);
		
		DataValue dataValue5 = new DataValue(dataColumn5);
		setString = "MyString";
		dataValue5.setStringValue(setString);
		stringValue2 = dataValue5.getStringValue();
		if (stringValue2.equals("MySt") == false) {
			printResult("Test " + count + ": Failed - setStringValue(long)/getStringValue()");
		} else {
			printResult("Test " + count + ": Passed - setStringValue(long)/getStringValue()");
		}
	
		// test setNullValue() and isNull()
		count++;
		// isNull must be true right after setNullValue, and the next check stores an int on the
		// same object again.
		dataValue.setNullValue();
		if (dataValue.isNull() == false) {
			printResult("Test " + count + ": Failed - setNullValue()/isNull()");
		} else {		
			printResult("Test " + count + ": Passed - setNullValue()/isNull()");
		}
		
		count++;
		setIntValue = 11223344;
		dataValue.setIntValue(setIntValue);
		// getIntAsAsciiArray gives four elements, low byte first: 48 + 65 × 256 + 171 × 65536 + 0
		// = 11223344, which is why the same array can be fed back to setIntValue below.
		int[] intAsArray = dataValue.getIntAsAsciiArray();
		if (intAsArray[0] != 48 || intAsArray[1]  != 65 || intAsArray[2] != 171 || intAsArray[3] != 0) {
			printResult("Test " + count + ": Failed - getIntAsAsciiArray()");	
		} else {
			printResult("Test " + count + ": Passed - getIntAsAsciiArray()");	
		}

		count++;
		// Zeroing first makes the later check meaningful: 11223344 can only come back from the
		// array, not from the value left by the previous step. A failure here prints only Failed;
		// success prints nothing for this step.
		setIntValue = 0;
		dataValue.setIntValue(setIntValue);
		getIntValue = dataValue.getIntValue();
		if (getIntValue != 0) {
			printResult("Test " + count + ": Failed - setIntValue(0)");
		} 
		
		// setIntValue(int[]) rebuilds the int from the four elements captured before zeroing.
		dataValue.setIntValue(intAsArray);
		getIntValue = dataValue.getIntValue();
		if (getIntValue != 11223344) {
			printResult("Test " + count + ": Failed - setIntValue(int[])");	
		} else {
			printResult("Test " + count + ": Passed - setIntValue(int[])");	
		}
	
		count++;
		DataType dataType6 = new DataType("char");
		// Width 13 equals the length of "a test string", so there is no padding or truncation, and
		// all 13 positions are compared one by one.
		DataColumn dataColumn6 = new DataColumn(dataTable, dataColumnCode, dataColumnName, dataType6, 13, dataPrecision, dataScale);
		dataColumn6.setColumnType("REGULAR");
		dataTable.addDataColumn(dataColumn6);
		
		DataValue dataValue6 = new DataValue(dataColumn6);
		setString = "a test string";
		dataValue6.setStringValue(setString);
		char[] charAsArray = dataValue6.getStringAsAsciiArray();
		boolean passed = true;
		if (charAsArray[0] != 'a' || charAsArray[1]  != ' '
			|| charAsArray[2] != 't' || charAsArray[3] != 'e'
			|| charAsArray[4] != 's' || charAsArray[5] != 't'
			|| charAsArray[6] != ' ' || charAsArray[7] != 's'
			|| charAsArray[8] != 't' || charAsArray[9] != 'r'
			|| charAsArray[10] != 'i' || charAsArray[11] != 'n' 
			|| charAsArray[12] != 'g') {
			passed = false;
		}
		if (passed == false) {
			printResult("Test " + count + ": Failed - getStringAsAsciiArray()");	
		} else {
			printResult("Test " + count + ": Passed - getStringAsAsciiArray()");	
		}	
		
		count++;
		DataType dataType7 = new DataType("timestamp");
		// Width 16 matches the 16-character timestamp string, and the expected characters below
		// spell the same 0830415212337000 that testDataTool expects from
		// timestampToCandleTimestamp for the same input.
		DataColumn dataColumn7 = new DataColumn(dataTable, dataColumnCode, dataColumnName, dataType7, 16, dataPrecision, dataScale);
		dataColumn7.setColumnType("REGULAR");
		dataTable.addDataColumn(dataColumn7);
		
		DataValue dataValue7 = new DataValue(dataColumn7);
		Timestamp timestamp7 = Timestamp.valueOf("1983-4-15 21:23:37");
		dataValue7.setTimestampValue(timestamp7);
	
		charAsArray = dataValue7.getTimestampAsAsciiArray();
		passed = true;
		if (charAsArray[0] != '0' || charAsArray[1]  != '8'
			|| charAsArray[2] != '3' || charAsArray[3] != '0'
			|| charAsArray[4] != '4' || charAsArray[5] != '1'
			|| charAsArray[6] != '5' || charAsArray[7] != '2'
			|| charAsArray[8] != '1' || charAsArray[9] != '2'
			|| charAsArray[10] != '3' || charAsArray[11] != '3' 
			|| charAsArray[12] != '7' || charAsArray[13] != '0'
			|| charAsArray[14] != '0' || charAsArray[15] != '0') {
			passed = false;
		}
		if (passed == false) {
			printResult("Test " + count + ": Failed - getTimestampAsAsciiArray()");	
		} else {
			printResult("Test " + count + ": Passed - getTimestampAsAsciiArray()");	
		}	
		
		count++;
		printResult("Test " + count + ": print()");					  
		// The timestamp value's print output is only printed, so the last DataValue test has no
		// check.
		String output = dataValue7.print();
		printResult(output);
		
	} // end testDataValue()
	
	/**
	 * Checks both required system properties before any test runs; System.exit(1) ends the JVM, so
	 * no test starts when either is missing. Each argument is matched ignoring case, a repeated
	 * name runs its test again, and an unrecognized name prints a notice while the loop moves on.
	 */
	public void runTests(String[] args)
	{
		String csvDir = System.getProperty("ibm.tdw.workDir");
		if (csvDir == null) {
			System.out.println("ibm.tdw.workdir needs to be set to your CANDLE_HOME directory");
			System.exit(1);
		}

		String productCode = System.getProperty("ibm.tdw.productCode");
		if (productCode == null) {
			System.out.println("ibm.tdw.productCode needs to be set to a valid test product code");
			System.exit(1);
		}
		
		// loop through the array checking the command line arguments 
		// for the class name
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("datacolumn") == true) {
				testDataColumn();
			} else if (args[i].equalsIgnoreCase("datamarker") == true) {
				testDataMarker();
			} else if (args[i].equalsIgnoreCase("dataproduct")  == true) {
				testDataProduct();
			} else if (args[i].equalsIgnoreCase("datarow") == true) {
				testDataRow();
			} else if (args[i].equalsIgnoreCase("datatable") == true) {
				testDataTable();
			} else if (args[i].equalsIgnoreCase("datatool") == true) {
				testDataTool();
			} else if (args[i].equalsIgnoreCase("datatype") == true) {
				testDataType();
			} else if (args[i].equalsIgnoreCase("datavalue") == true) {
				testDataValue();
			} else {
				System.out.println("\n ***** Unknown class name -> " + args[i] + "\n");
			}
		}
	}

	/**
	 * Headers go out unindented, so they stand apart from the result lines, which printResult
	 * indents.
	 */
	public void printHeader(String message)
	{
		System.out.println(message);
	}

	public void printResult()
	{
		System.out.println();
	}

	/**
	 * The four-space indent is added once, in front of the whole string, so in multi-line print()
	 * output only the first line is indented.
	 */
	public void printResult(String result)
	{
		System.out.println("    " + result);
	}

	/**
	 * With no arguments every test runs in the fixed order of classNames; given arguments, only
	 * the named tests run, in argument order, and the default list is ignored.
	 */
	public static void main(String[] args)
	{
		// default array of class names
		String[] classNames = {
			"datacolumn", 
			"datamarker",
			"dataproduct",
			"datarow",
			"datatable",
			"datatool",
			"datatype",
			"datavalue"
		};
		
		// test the selected Data classes
		UnitTest unitTest = null;
		unitTest = new UnitTest();
		if (args.length == 0) {
			unitTest.runTests(classNames); // run all tests
		} else {
			unitTest.runTests(args);
		}
	}
}
