/*
 * Parses a product's attribute file and its env file into the ETLProduct given to the constructor.
 * getAttributeData reads keyword/value lines separated by a space. A "tabl" line finishes the
 * previous table and opens a paired TargetTable and StoreTable, while the column keywords build up
 * local values that an "entr" line turns into a matching TargetColumn and StoreColumn. At end of
 * file a pending column and the last table are finished the same way. getConfigData reads
 * KEY=value lines whose keys begin with the upper-cased product code and passes the trimmed values
 * to the product's source setters.
 */
package com.syrerio.twh.ksz;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.syrerio.twh.cdw.DataTool;
import com.syrerio.twh.cdw.DataType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class ETLProductReader  {
	/* start of copyright notice */
	static private String COPYRIGHT = "\n"
			+ "\n"
			+ "Licensed Materials - Property of Example Holdings\n"
			+ "Tivoli Data Warehouse, v 2.1.0\n"
			+ "(C) Copyright Example Holdings 2002-2005.  All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "Example Holdings.\n" + "\n";

	/* end of copyright notice */

	private static Unit unit = null;

	/**
	 * The product that both parse methods fill. It is also attached to every table and data store
	 * created here.
	 */
	private ETLProduct etlProduct;

	static {
		unit =
				new Unit("ETLProductReader", KSZPackages.BASE,
						"Revision: 1.0");
	}

	public ETLProductReader(ETLProduct etlProduct) {

		this.etlProduct = etlProduct;
	}

	/**
	 * Opening the file happens before the try, so a missing file throws at once. Once the file is
	 * open, the finally block closes the reader even when parsing throws.
	 */
	public void getAttributeData(String attrFileName)
			throws IOException {

		Function funcClass =
				unit.entry(entryOf.Public,
						"getAttributeData(String)");
		boolean traceDetail = funcClass.isTracing(classOf.Detail);
		boolean traceError = funcClass.isTracing(classOf.Error);

		DataType dataType;
		TargetColumn targetColumn = null;
		StoreColumn storeColumn = null;
		TargetTable targetTable = null;
		StoreTable storeTable = null;

		// catSchema starts empty, so a "tabl" line that comes before any "name" line gets an empty
		// schema. A table takes the schema in effect when its "tabl" line is read.
		String targetTableName = "";
		String columnName = "";
		String objectName = "";
		String catSchema = "";

		// Only scale and prec are reset after each column. maxLen, attrType and objectName carry
		// over, so a column with no "slng" line reuses the previous length.
		int maxLen = 0;
		int prec = 0;
		int scale = 0;
		int attrType = 0;
		// Set by "colu" and cleared by "entr", so the end-of-file step adds a final column only
		// when its "entr" line never came.
		boolean columnPending = false;

		String line = null;

		BufferedReader reader =
				new BufferedReader(new FileReader(attrFileName));
		try {

		while ((line = reader.readLine()) != null) {

			// skip comment lines
			if (line.startsWith("//")) {
				continue;
			}

			List splitVect = DataTool.splitString(line, " ");

			// Only lines that split into exactly two parts are used, and all others are skipped.
			if (splitVect.size() == 2) {

				String keyWord = (String)splitVect.get(0);

				String dataWord = (String)splitVect.get(1);

				if (keyWord.equals("appl")) {
					etlProduct.setProductCode(dataWord);
					etlProduct.setProductName(dataWord);
					continue;
				}

				if (keyWord.equals("tabl")) {

					targetTableName = dataWord;
					// The first "tabl" line has no earlier table to finish. On later ones the
					// previous table gets its suffix columns before it is added to the product, so
					// columns read from the file sit between the prefix and suffix columns.
					if (targetTable != null) {
						// add ksz columns before adding the
						// table
						storeTable.createSuffixColumns();
						etlProduct.addTargetTable(targetTable);
					}

					storeTable =
							new StoreTable(targetTableName, catSchema);

					storeTable.setDataProduct(etlProduct);

					DataStore datastore =
							new DataStore(storeTable);
					datastore.setETLProduct(etlProduct);
					storeTable.setDataStore(datastore);

					targetTable =
							new TargetTable(targetTableName,
									catSchema);

					targetTable.setDataProduct(etlProduct);

					targetTable.setStoreTable(storeTable);

					storeTable.setTargetTable(targetTable);

					// add the ksz columns before the
					// columns read from the attr file
					storeTable.createPrefixColumns();

					continue;
				}

				/**
				 * Information regarding column name
				 */
				if (keyWord.equals("colu")) {
					columnName = dataWord;
					columnPending = true;
					continue;

				}

				if (keyWord.equals("name")) {

					List splitVect2 =
							DataTool.splitString(dataWord, ".");

					// For example, "SCH.OBJ" sets catSchema to SCH and objectName to OBJ. Any
					// other number of parts leaves both unchanged.
					if (splitVect2.size() == 2) {
						catSchema =
								(String)splitVect2.get(0);
						objectName =
								(String)splitVect2.get(1);
					}
					continue;

				}

				if (keyWord.equals("type")) {

					// A non-numeric value throws NumberFormatException out of this method after
					// the finally block closes the file, and getParameters then reports false.
					attrType = Integer.parseInt(dataWord);

					continue;

				}

				if (keyWord.equals("prec")) {

					prec = Integer.parseInt(dataWord);
					continue;
				}

				if (keyWord.equals("affi")) {

					etlProduct.setAffinity(dataWord);

					continue;
				}

				if (keyWord.equals("scal")) {

					scale = Integer.parseInt(dataWord);

					continue;
				}

				if (keyWord.equals("slng")) {

					maxLen = Integer.parseInt(dataWord);

					continue;
				}

				if (keyWord.equals("cvrm")) {

					List splitVect2 =
							DataTool.splitString(dataWord, ".");

					// For example, "1.2.3" sets major 1, minor 2 and fix 3. Values that do not
					// have exactly three parts are ignored.
					if (splitVect2.size() == 3) {
						int major =
								Integer
										.parseInt((String)splitVect2
												.get(0));
						int minor =
								Integer
										.parseInt((String)splitVect2
												.get(1));
						int fix =
								Integer
										.parseInt((String)splitVect2
												.get(2));

						etlProduct.setMajorVersion(major);
						etlProduct.setMinorVersion(minor);
						etlProduct.setFixVersion(fix);
					}

					continue;
				}

				/**
				 * an entr line completes the current column
				 */
				if (keyWord.equals("entr") && (targetTable != null)) {

					dataType =
							DataTool.getDataTypeFromAttrType(attrType,
									scale, prec);

					targetColumn =
							new TargetColumn(targetTable,
									columnName, objectName,
									dataType, maxLen, prec,
									scale);

					targetColumn.setColumnType("REGULAR");

					storeColumn =
							new StoreColumn(storeTable, columnName,
									objectName, dataType, maxLen,
									prec, scale);

					storeColumn.setColumnType("REGULAR");

					targetTable.addDataColumn(targetColumn);

					storeTable.addDataColumn(storeColumn);

					scale = 0;
					prec = 0;
					columnPending = false;

				}

			}

		} // while more lines in file

		// the last column of the file
		if (columnPending && (targetTable != null)) {
		dataType =
				DataTool.getDataTypeFromAttrType(attrType,
						scale, prec);

		targetColumn =
				new TargetColumn(targetTable,
						columnName, objectName,
						dataType, maxLen, prec,
						scale);

		targetColumn.setColumnType("REGULAR");

		storeColumn =
				new StoreColumn(storeTable, columnName, objectName,
						dataType, maxLen, prec, scale);

		storeColumn.setColumnType("REGULAR");

		targetTable.addDataColumn(targetColumn);

		storeTable.addDataColumn(storeColumn);
		}

		// add ksz columns
		if (targetTable != null) {
		storeTable.createSuffixColumns();
		etlProduct.addTargetTable(targetTable);
		}

		} finally {
			reader.close();
		}
		reader = null;

		funcClass.exit();
	}// getAttributeData

	/**
	 * Lines starting with "*" are comments. Unrecognised keys are ignored, and a repeated key
	 * overwrites the earlier value.
	 */
	public void getConfigData(String cfgFileName)
			throws IOException {

		Function funcClass =
				unit.entry(entryOf.Public,
						"getConfigData(String)");
		boolean traceDetail = funcClass.isTracing(classOf.Detail);
		boolean traceError = funcClass.isTracing(classOf.Error);

		// Keys are matched in upper case, so product code "kwm" expects keys such as
		// "KWM_SOURCE_NAME".
		String upperProductCode =
				etlProduct.getProductCode().toUpperCase();

		String line;

		BufferedReader reader =
				new BufferedReader(new FileReader(cfgFileName));

		while ((line = reader.readLine()) != null) {

			// skip comment lines
			if (line.startsWith("*")) {
				continue;
			}

			/* No multiple lined key/value pairs */
			List splitVect =
					DataTool.splitString(line, "=");

			if (splitVect.size() >= 2) {

				String keyWord = (String)splitVect.get(0);
				// The value is everything after the first "=", so "KWM_SOURCE_PASSWORD=ab=c" gives
				// "ab=c" rather than the second split part.
				String dataWord = line.substring(line.indexOf("=") + 1);

				if (keyWord.equals(upperProductCode
						+ "_SOURCE_NAME")) {
					etlProduct.setSourceName(dataWord.trim());
					continue;
				}

				if (keyWord.equals(upperProductCode
						+ "_SOURCE_SCHEMA")) {
					etlProduct.setSourceSchema(dataWord.trim());
					continue;
				}

				if (keyWord.equals(upperProductCode
						+ "_SOURCE_USER")) {
					// The user and password setters decrypt their values as they are stored.
					etlProduct.setSourceUser(dataWord.trim());
					continue;
				}

				if (keyWord.equals(upperProductCode
						+ "_SOURCE_PASSWORD")) {
					etlProduct.setSourcePassword(dataWord
							.trim());
					continue;
				}

				if (keyWord.equals(upperProductCode
						+ "_SOURCE_TYPE")) {
					etlProduct
							.setSourceType(dataWord.trim());
					continue;
				}

				if (keyWord.equals(upperProductCode
						+ "_SOURCE_SERVER_NAME")) {
					etlProduct.setSourceServerName(dataWord
							.trim());
					continue;
				}

				if (keyWord.equals(upperProductCode
						+ "_SOURCE_PORT_NUMBER")) {
					etlProduct.setSourcePortNumber(dataWord
							.trim());
					continue;
				}
			}

		}// while

		reader.close();
		reader = null;

		funcClass.exit();

	}// getConfigData

}
