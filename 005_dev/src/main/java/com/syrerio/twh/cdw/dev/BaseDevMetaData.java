/*
 * Writes four generated text files for one data product, built from a list of tables and their
 * columns: a fixed-width catalog file, an attribute file, a history script and a document file.
 * Callers must set the data product and the table list (through setMetaDataTables or
 * addMetaDataTable) before calling any create method, since each one reads both without null
 * checks. Each create method walks the tables in list order and each table's columns in order,
 * prints lines through a PrintWriter, and hands its success flag to the trace function's
 * exitFunction. An exception is caught, printed and turned into a false result. The catalog file
 * (on Unix only) and the attribute file are then byte-copied to a second directory.
 */
package com.syrerio.twh.cdw.dev;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataProduct;
import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.cdw.DataTool;
import com.syrerio.twh.cdw.DataType;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * class generates the catalog, attribute, history and document files.
 *
 */
public class BaseDevMetaData {

	private static String COPYRIGHT="\n\nLicensed Materials - Property of Example Vendor\n"
		+ "Tivoli Data Warehouse, v 2.1.0\n"
		+ "(C) Copyright Example Vendor 2002-2005.  All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "Example Vendor.\n\n";

	/**
	 * Shared trace unit built once in the static initializer; every create method opens its trace
	 * function from it, and that function produces the method's return value.
	 */
	static Unit unit = null;

	static {
		unit = new Unit("BaseDevMetaData", "com.syrerio.twh.cdw.dev", "Revision: 1.0");
	}

	/**
	 * Supplies the product code, work directory, version and affinity values; every create method
	 * dereferences it, so a null product makes the method return failure.
	 */
	private DataProduct dataProduct;

	/**
	 * Raw list expected to hold DataTable objects; each create method casts every element to
	 * DataTable, so any other element type throws inside the try block and ends as a failed
	 * result.
	 */
	private List metaDataTables;

	public List getMetaDataTables() {
		// Returns the held list itself, so changes made by the caller show up in later create
		// calls.
		return metaDataTables;
	}

	/**
	 * set the array list of data tables
	 * @param metaDataTables   the array list of data tables
	 */
	public void setMetaDataTables(List metaDataTables) {
		this.metaDataTables = metaDataTables;
	}

	/**
	 * add a data table as meta data table
	 * @param dataTable the data table
	 */
	public void addMetaDataTable(DataTable dataTable) {

		// Creates the list on first add so tables can be added without calling setMetaDataTables
		// first; a later setMetaDataTables call replaces this list, including the tables added
		// here.
		if (metaDataTables == null) {
			metaDataTables = new ArrayList();
		}

		metaDataTables.add(dataTable);

	}

	/**
	 * set the product details
	 * @param dataProduct the data product
	 */
	public void setDataProduct(DataProduct dataProduct) {
		this.dataProduct = dataProduct;
	}

	/**
	 * retrieve the data product from current meta data
	 * @return DataProduct the data product
	 */
	public DataProduct getDataProduct() {
		return dataProduct;
	}

	/**
	 * the method create catalog file
	 * @return boolean  the meaning of success
	 */
	public boolean createCatalogFile() {

		Function           cFn          = null;
		int                traceD       = 0;
		int                traceE       = 0;

		// Registers the call with the trace unit; the detail flag decides below whether the second
		// catalog path is printed.
		cFn      = unit.entry(entryOf.Public, "createCatalogFile()");
		traceD   = cFn.isTracing(classOf.Detail) ? 1 : 0;
		traceE   = cFn.isTracing(classOf.Error) ? 1 : 0;

		// Stays false unless every write, and on Unix the copy, completes.
		boolean success = false;
		PrintWriter        out          = null;
		InputStream        in           = null;
		OutputStream       out1         = null;

		try {
			String fileSeparator     = File.separator;
			String productCode       = dataProduct.getProductCode();

			// generated file names.
			String      productCodeUpper       = null;
			String      catName                = null;
			String      catPath                = null;
			String      workDir                = null;
			String      versionString          = null;
			FileWriter  fileWriter             = null; 
			out                                = null;

			// running field number over all tables
			int flds = 0;

			// calc for each column
			String coldescWid    = null;
			String colOffset     = null;
			String dataTypeCode  = null;

			productCodeUpper = productCode.toUpperCase();
			catName          = productCode.toLowerCase()+".cat";
			workDir          = dataProduct.getWorkDir();
			// The file name is appended straight to the directory, so the directory returned by
			// CDWDevFilePathTool must already end with a separator; product code "Abc" gives the
			// name "abc.cat".
			catPath          = CDWDevFilePathTool.getCatFileDir(workDir, productCode)+catName;
			versionString    = dataProduct.getVersionString();
						
			// FileWriter creates the file or truncates an existing one, so each run fully replaces
			// the catalog.
			fileWriter	= new FileWriter(catPath);	
			// The two header records come first, followed by the per-column and per-table records,
			// then one D record per distinct data type; each field is followed by DataTool.pad
			// output to lay out the fixed columns.
			out			= new PrintWriter(fileWriter); 

			/////
			// @--
			/////
			out.println(
				"@"
				+productCodeUpper
				+DataTool.pad("", 5, " ")
				+productCodeUpper
				+DataTool.pad("", 7, " ")
				+DataTool.getCandleTimestamp()
				+DataTool.pad("", 22, " ")
				+versionString
				+DataTool.pad(versionString, 10, " ")
				+versionString
				+DataTool.pad(versionString, 10, " ")
				);

			/////
			// A--
			/////
			out.println(
					"A"
					+productCodeUpper
					+DataTool.pad("", 5, " ")
					+"00"
					+DataTool.pad("",56, " ")
					+"CATALOG GENERATED BY JC"
					+DataTool.pad("", 7, " ")
					+DataTool.getCandleTimestamp()
					+DataTool.pad("", 10, " ")
					+"KRANDREG"
					);

			// distinct data type codes, written out later as D records
			List typeList = new ArrayList();

			//////
			// make C--, P--, I-- and T-- records
			//////
			for ( int g=0; g < metaDataTables.size(); g++ ){
				// The field counter flds is not reset here, so field numbers keep running across
				// tables.
				DataTable dataTable       = (DataTable)metaDataTables.get(g);
				String tableCode          = dataTable.getTableCode();
				String tableName          = dataTable.getTableName();

				// end offset of the current column within the table
				int    colSum             = 0;

				// Despite its name, this list holds the columns of the current table.
				List tables               = dataTable.getDataColumns();

				for ( int h=0; h < tables.size(); h++ ){

					DataColumn column = (DataColumn)tables.get(h);

					String columnCode         = column.getColumnCode();
					String columnName         = column.getColumnName();
					DataType dataType         = column.getDataType(); 
					int dataLength            = column.getDataLength();

					// For a first table with three columns, those get field numbers 1, 2 and 3,
					// and the next table's first column gets 4.
					flds		 = flds+1;

					coldescWid          = ""+dataLength;

					// calculate the width size.
					colSum = colSum + dataLength;
					// The offset is the running end position within the table, not the start:
					// lengths 8 then 4 give offsets "8" and "12".
					colOffset     = ""+colSum;

					// The type code joins the doc data type with the column length, so a type
					// string T and length 32 give "T32"; the D records later split this string
					// again.
					dataTypeCode  = new StringBuffer().append(dataType.getDocDataType()).append(coldescWid).toString();

					// collect the data type once
					boolean found = false;
					// Linear search keeps each type code once and in order of first use, which is
					// the order of the D records.
					for ( int t=0; t < typeList.size(); t++ ) {
						if ( ((String)typeList.get(t)).equals(dataTypeCode) ) {
							found = true;
							break;
						}
					}
					if ( !found ) {
						typeList.add(dataTypeCode);
					}

					// One C record per column, carrying the table code, column code, type code and
					// the running field number.
					out.println(
						"C"
						+productCodeUpper
						+DataTool.pad("", 5, " ")
						+tableCode
						+DataTool.pad(tableCode, 10, " ")
						+columnCode
						+DataTool.pad(columnCode, 38, " ")
						+productCodeUpper
						+dataTypeCode
						+DataTool.pad(dataTypeCode, 7, " ")
						+"VSE1EMT1"+productCodeUpper+flds+DataTool.pad(""+flds,13, " ")+"YN"
						);

					// The P record repeats the same product code plus field number as the C record
					// above it, which ties the two together, and carries the column width and its
					// running end offset.
					out.println( 
						"P"
						+productCodeUpper
						+DataTool.pad("", 5, " ")
						+productCodeUpper+flds+DataTool.pad(""+flds,13, " ")
						+"00"+DataTool.pad("", 30, " ")
						+"*002H14,01H0,04H"
						+DataTool.preface(coldescWid, 4, "0")+coldescWid+",04CC31 ,04F"+DataTool.preface(colOffset, 4, "0")+colOffset
						);
					
					// index record for the origin node column
					if ( columnCode.equals("ORIGINNODE")){
						out.println( 
							"I"
							+productCodeUpper
							+DataTool.pad("", 5, " ")
							+tableCode
							+DataTool.pad(tableCode, 10, " ")
							+"IRAKEY"
							+DataTool.pad("", 4, " ")
							+columnCode
							+DataTool.pad("", 18, " ")
							+"01A"
							);
					}
				}
				
				// write the T record out.
				out.println(
					"T"
					+productCodeUpper
					+DataTool.pad("", 5, " ")
					+tableCode
					+DataTool.pad(tableCode, 72, " ")
					+"KRACXLOC"
					+DataTool.pad("", 16, " ")
					+"YKFASPINSVSD1VSMDVSU1VSMU"
					);
			}
			
			/////
			// D--
			/////
			for ( int y=0; y < typeList.size(); y++ ) {

				// Runs after all tables, so each distinct type appears once no matter how many
				// columns share it.
				String          typeKey       = (String)typeList.get(y); 

				// first character is the data type, the rest is the length
				String          typeCh        = typeKey.substring(0,1);
				// The split assumes the doc data type contributes exactly one leading character;
				// "T32" yields type "T" and length "32".
				DataType        dataType      = new DataType(typeCh);
				String          charLength    = typeKey.substring(1, typeKey.length());
				String          datatype      = dataType.getCatDataTypeString();
				dataType.getCatDataCode();

				out.println(
					"D"
					+productCodeUpper
					+DataTool.pad("", 5, " ")
					+productCodeUpper
					+typeKey
					+DataTool.pad(typeKey, 45, " ")
					+datatype
					+DataTool.pad(datatype, 10, " ")
					+"04"
					+dataType.getCatDataCode()
					+DataTool.preface(charLength, 4, "0")
					+charLength
					+"0000"
					);
			}

			// write file out.
			out.flush();
			
			// The writer is closed before the copy so the copied file holds all the written
			// content.
			out.close();   
			
			// on Unix the catalog is copied to a second location
			if ( CDWDevFilePathTool.isUnix() ) {
				// The second location uses the same catalog file name under a different directory.
				String cat2Path = CDWDevFilePathTool.getCat2FileDir(workDir, productCode) + catName;
			
				if ( traceD==1 )
					cFn.print("cmsCatFilename : ("+cat2Path+")");

				in  = new FileInputStream(catPath);
				// Creates or truncates the copy, so the second catalog always mirrors the first.
				out1 = new  FileOutputStream(cat2Path);

				// buffered
				byte[] buf = new byte[1024];
				int    len;
			    
				// InputStream.read returns -1 at end of file, which ends the loop; each pass
				// copies up to 1024 bytes.
				while ((len = in.read(buf)) > 0) {
					out1.write(buf, 0, len);
				}

				in.close();
			    
				out1.close();

				// just make sure things are cleared
				in      = null;			    
				// Cleared so the finally block does not close these streams a second time.
				out1     = null;			    
			}
      
			success = true;
		    
		} catch (Exception ex)  {
			// The stack trace is printed and success stays false.
			ex.printStackTrace();
		} finally {
			// Closes whatever was opened, which matters when an exception left a stream open
			// midway; closing an already closed PrintWriter has no effect.
			closeQuietly(out);
			closeQuietly(in);
			closeQuietly(out1);
		}
		
		// The result goes through the trace function, which closes the trace entry for this call.
		return cFn.exitFunction(success);
	}




	/**
	 * the method create attribute file
	 * @return boolean  the meaning of success
	 */
	public boolean createAttributeFile() {


		Function           cFn          = null;
		int                traceD       = 0;
		int                traceE       = 0;
		String             workDir      = null;
		
		// Registers the call with the trace unit; the detail flag controls printing of the
		// attribute path.
		cFn      = unit.entry(entryOf.Public, "createAttributeFile()");
		traceD   = cFn.isTracing(classOf.Detail) ? 1 : 0;
		traceE   = cFn.isTracing(classOf.Error) ? 1 : 0;
		int          flds        = 0;
		String       productCode =null;
		
		String       fileSeparator      = null;
		String       attrName           = null;
		String       attrPath           = null;
		FileWriter   fileWriter         = null;
		PrintWriter  out                = null;
		String       affinity           = null;
		String       versionString      = null;
        
		// Both the normal path and the catch block set this again, so its initial value is never
		// returned.
		boolean      success            = true;
		InputStream  in                 = null;
		OutputStream out1               = null;
		try {
			productCode = dataProduct.getProductCode();
			
			fileSeparator      = File.separator;
			attrName           = productCode.toLowerCase()+".atr";
			workDir            = dataProduct.getWorkDir();
			// Product code "Abc" gives the file name "abc.atr" under the directory from
			// getAtrFileDir.
			attrPath           = CDWDevFilePathTool.getAtrFileDir(workDir, productCode) + attrName;
			if ( traceD==1 )
				cFn.print("\n  attrFilename : ("+attrPath+")");
			
			flds = 0;
			affinity           = dataProduct.getAffinity();
			// Built from its three parts rather than from getVersionString: major 2, minor 1 and
			// fix 0 give "2.1.0".
			versionString      = dataProduct.getMajorVersion()+"."+dataProduct.getMinorVersion()+"."+dataProduct.getFixVersion();
			
			fileWriter	       = new FileWriter(attrPath);	
			// One ATTR entry is written per column across all tables, each entry preceded by a
			// comment banner.
			out			       = new PrintWriter(fileWriter); 
			
			out.println("//");
			out.println("// This file is generated. Do not change.");

			// Table numbers in the banners are g+1, so the first table is "table 1".
			for ( int g=0; g < metaDataTables.size(); g++ ){

				DataTable   dataTable   = (DataTable)  metaDataTables.get(g);
				String       tableCode = dataTable.getTableCode();
				String       tableName = dataTable.getTableName();
				
				// column number within the table, starting at 1
				int colIndex      = 0;
				
				// colIndex starts at 0 for every table, so the first column of each table has
				// index 1.
				List dataColumns  = dataTable.getDataColumns();

				for (int j=0; j < dataColumns.size(); j++ ){
					
					DataColumn dataColumn = (DataColumn)dataColumns.get(j);

					String   columnCode  = dataColumn.getColumnCode();
					String   columnName  = dataColumn.getColumnName();
					DataType dataType    = dataColumn.getDataType();
					int      slng        = dataColumn.getDataLength();
					int      nprec       = dataColumn.getDataPrecision();
					int      nscal       = dataColumn.getDataScale();

					colIndex = colIndex + 1;

					out.println("//");
					// With a first table T1 whose second column is C2, the banner reads "// table
					// 1 T1 column 2 C2".
					out.println(
						"// table "
						+(g+1)
						+" "+tableCode
						+" column "+colIndex
						+" "+columnCode
						);
					out.println("//");
					out.println(
						"entr ATTR"
						);
					out.println(
						"name "
						+tableName
						+"."
						+columnName
						);
					
					// A precision of 0 means no format line; precision 10 and scale 2 give frmt
					// "%10.2f".
					if ( nprec != 0 ){
						out.println("frmt \"%"+nprec+"."+nscal+"f\"");
					}
					    
					out.println("affi "+affinity);
					
					// table level entries go with the first column only
					if ( colIndex == 1 ){
						// These table-level lines, including the version in cvrm and the table
						// code in tabl, appear once per table, inside the first column's entry.
						out.println(
							"appl "
							+productCode.toUpperCase()
							);
						out.println(
							"stmp "
							+DataTool.getCandleTimestamp()
							);
						out.println(
							"cvrm "
							+versionString
							);
						out.println(
							"lvrm 0.0.0"
							);
						out.println(
							"tabl "
							+tableCode
							);
						out.println(
							"mult 0"
							);
						out.println(
							"samp 1"
							);
						out.println(
							"doop Y"
							);
					}
					
					out.println(
						"colu "
						+columnCode
						);
					
					// The attribute type comes from the column's DataType, and not from the doc
					// type used in the catalog and document files.
					out.println(
						"type "
						+dataType.getAttrType()
						);
					
					// The same nonzero-precision condition as the format line, so prec and scal
					// appear only together with frmt.
					if ( nprec!=0 ) {
						out.println(
							"prec "+nprec
							);
						out.println(
							"scal "+nscal
							);
					}

					// A column whose DataType reports "timestamp" always gets a fixed prec line of
					// 16.
					if (dataType.getType().equals("timestamp")) {
						out.println(
							"prec 16"
							);
					}

					out.println(
						"slng "
						+slng
						);

					// Every column gets the same message id: the upper-case product code followed
					// by four '#' characters.
					out.println(
						"msid "
						+productCode.toUpperCase()+"####"
						);
					
					out.println(
						"opgr 0"
						);
					
					out.println(
						"atid 01010000"
						);
				}
			}
						
			out.flush();
			// Closed before copying so the copy contains every line written.
			out.close();   
			
			// create 2nd one
			String atr2Path = CDWDevFilePathTool.getAtr2FileDir(workDir, productCode) + attrName;

			in  = new FileInputStream(attrPath);
			// Unlike the catalog, the attribute file is copied on every platform.
			out1 = new  FileOutputStream(atr2Path);

			// buffered
			byte[] buf = new byte[1024];
			int    len;
		    
			// Reads until read returns -1 at end of file, writing each chunk of up to 1024 bytes.
			while ((len = in.read(buf)) > 0) {
				out1.write(buf, 0, len);
			}
		    
			in.close();
		    
			out1.close();

			in      = null;
			// Cleared so the finally block skips closing them again.
			out1     = null;
          
			success = true;
		    
		} catch (Exception ex)  {
			ex.printStackTrace();
			// Any failure, including a failed copy, makes the method return false.
			success = false;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			closeQuietly(out1);
		}

		return cFn.exitFunction(success);
	}




	/**
	 * the method create history file
	 * @return boolean  the meaning of success
	 */
	public boolean createHistoryFile() {

		Function           cFn          = null;
		int                traceD       = 0;
		int                traceE       = 0;
		
		PrintWriter        out1         = null;
		// Registers the call with the trace unit; the detail flag controls printing of the history
		// path.
		cFn      = unit.entry(entryOf.Public, "createHistoryFile()");
		traceD   = cFn.isTracing(classOf.Detail) ? 1 : 0;
		traceE   = cFn.isTracing(classOf.Error) ? 1 : 0;

		int flds					= 0;
		
		boolean  success  = true;
		try {
			String fileSeparator		= File.separator;
			String productCode		 = dataProduct.getProductCode();
			String hisName              = productCode.toLowerCase()+".his";
			String workDir              = dataProduct.getWorkDir();
			
			// Product code "Abc" gives the file name "abc.his" under the directory from
			// getHisFileDir.
			String hisFilename          = CDWDevFilePathTool.getHisFileDir(workDir, productCode) + hisName;
			
			if ( traceD==1 )
				cFn.print("\n  hisFilename : ("+hisFilename+")");
				
			FileWriter         fileWriter1	       = null;
			out1                               = null;
				
			fileWriter1	       = new FileWriter(hisFilename);	
			out1			       = new PrintWriter(fileWriter1); 

			// A three-line banner and a title line built from the product name open the script.
			out1.println(
					"/******************************************/"
			);
			out1.println(
					"/* This file is generated. Do not change. */"
			);
			out1.println(
					"/******************************************/"
			);
			String productName = dataProduct.getProductName();
			out1.println(
					"*** "+"\""+"OMA for "+productName+"\""
			);
									
			// Each table gets a full insert block and matching delete statements.
			for (int y=0; y < metaDataTables.size(); y++ ) {  
				DataTable dataTable      = (DataTable)metaDataTables.get(y);
				String tableCode         = dataTable.getTableCode();
				String tableName         = dataTable.getTableName();

				// Product code "abc" and table code "T1" give table name "ABC.T1" and situation
				// name "UADVISOR_ABC_T1".
				String tableTableName    = productCode.toUpperCase()+"."+tableCode;
				String situationName     = "UADVISOR_"+productCode.toUpperCase()+"_"+tableCode;

				((DataColumn)dataTable.getDataColumns().get(0)).getColumnCode();
					
				out1.println(
						"/******************************************/"
				);
				out1.println(
						"/* table "+(y+1)+" "+tableCode+" */"
				);
				out1.println(
						"/******************************************/"
				);
				out1.println(
						"*** "+tableCode
				);
				out1.println(
						"*** "+"Dummy Situation"
				);
				// The column names listed here and the values below are matched by position,
				// thirteen of each, so adding a column needs a value at the same position.
				out1.println(
						"INSERT INTO O4SRV.TSITDESC"
				);
				out1.println(
						"("
				);
				out1.println(
						"AFFINITIES,"
				);
				out1.println(
						"    AUTOSTART,"
				);
				out1.println(
						"    HUB,"
				);
				out1.println(
						"    LSTCCSID,"
				);
				out1.println(
						"    LSTDATE,"
				);
				out1.println(
						"    LSTRELEASE,"
				);
				out1.println(
						"    LSTUSRPRF,"
				);
				out1.println(
						"    PDT,"
				);
				out1.println(
						"    QIBSCOPE,"
				);
				out1.println(
						"    REEV_DAYS,"
				);
				out1.println(
						"    REEV_TIME,"
				);
				out1.println(
						"    SITNAME,"
				);
				out1.println(
						"    TEXT"
				);
				out1.println(
						")"
				);
				out1.println(
						"VALUES"
				);
				out1.println(
						"("
				);
				out1.println(
						"    \"00000000W0000000000000000000\","
				);
				out1.println(
						"    \"*SYN\","
				);
				out1.println(
						"    \" \","
				);
				out1.println(
						"    \"65535\","
				);
				out1.println(
						"    \"9999999999999\","
				);
				out1.println(
						"    \"1.0\","
				);
				out1.println(
						"    \"SYSADMIN\","
				);
				out1.println(
						"    \"*IF *VALUE Local_Time.Seconds *GT 0\","
				);
				out1.println(
						"    \"I\","
				);
				out1.println(
						"    \"0\","
				);
				// The ${...} placeholders here and in the predicate below are written literally;
				// this code substitutes nothing.
				out1.println(
						"    \"00${1}00\","
				);
				out1.println(
						"    \""+situationName+"\","
				);
				out1.println(
						"    \"UADVISOR History Situation for "+tableCode+"\""
				);
				out1.println(
						");"
				);
				// The Start, Stop1, Stop2 and End marker lines split the script into an insert
				// part and two delete parts for each table.
				out1.println(
						"*** Start"
				);
				out1.println(
						"INSERT INTO O4SRV.SITDB"
				);
				out1.println(
						"("
				);
				out1.println(
						"   RULENAME,"
				);
				out1.println(
						"   PREDICATE"
				);
				out1.println(
						")"
				);
				out1.println(
						"VALUES"
				);
				out1.println(
						"("
				);
				// The rule name is the product-qualified table name, and the predicate is one
				// single-quoted string spanning the next lines up to the closing quote after the
				// SITNAME clause.
				out1.println(
						"    \""+tableTableName+"\","
				);
				out1.println(
						"    'SELECT ORIGINNODE "
				);
				out1.println(
						"    FROM "+tableTableName+" WHERE SYSTEM.PARMA(\"HISTORY\",\"${2}\",3) AND"
				);
				out1.println(
						"    SYSTEM.PARMA(\"INTERVAL\",\"${INTERVAL}000\",10) AND"
				);
				out1.println(
						"    SYSTEM.PARMA(\"NODELIST\",\"*ALL\",4) AND"
				);
				out1.println(
						"    SYSTEM.PARMA(\"SITNAME\",\""+situationName+"\",21);'"
				);

				out1.println(");");
				out1.println("*** Stop1");
				// The deletes use the same situation and rule names as the inserts above, so they
				// remove exactly the rows this block adds.
				out1.println("DELETE FROM O4SRV.TSITDESC WHERE SITNAME=\""+situationName+"\"");
				out1.println("*** Stop2");
				out1.println("DELETE FROM O4SRV.SITDB WHERE RULENAME=\""+tableTableName+"\"");
				out1.println("*** End");
			}
					
			// write file out.
			out1.flush();
			out1.close();   

			success = true;
							
		} catch (Exception ex)  {
			ex.printStackTrace();
			success = false;
		} finally {
			// Covers the case where an exception skipped the close above.
			closeQuietly(out1);
		}
		
		return cFn.exitFunction(success);
	}


	/**
	 * the method create document file
	 * @return boolean  the meaning of success
	 */
	public boolean createDocFile() {

		Function           cFn          = null;
		int                traceD       = 0;
		int                traceE       = 0;
		
		PrintWriter        out          = null;
		// Registers the call with the trace unit; the detail flag controls printing of the
		// document path.
		cFn      = unit.entry(entryOf.Public, "createDocFile()");
		traceD   = cFn.isTracing(classOf.Detail) ? 1 : 0;
		traceE   = cFn.isTracing(classOf.Error) ? 1 : 0;

		int flds					= 0;
		
		boolean  success  = true;
		try {
			String fileSeparator		= File.separator;
			String productCode		 = dataProduct.getProductCode();
			// The name has no extension: product code "Abc" gives "docabc".
			String docName              = "doc"+productCode.toLowerCase();
			String workDir              = dataProduct.getWorkDir();
			
			// build the name
			String docFilename         = CDWDevFilePathTool.getDocFileDir(workDir, productCode) + docName;
			
			if ( traceD==1 )
				cFn.print("\n  docFilename : ("+docFilename+")");

			// Same version source as the catalog header, unlike the attribute file, which builds
			// its version from parts.
			String versionString      = dataProduct.getVersionString();
            
			FileWriter         fileWriter	       = null;
			out                                = null;
			
			fileWriter	       = new FileWriter(docFilename);	
			out			       = new PrintWriter(fileWriter); 

			// The header lines precede one object block per table, each followed by that table's
			// attribute blocks.
			out.println("*REM:");
			out.println("*REM: This file is generated. Do not change.");
			out.println("*REM:");
			out.println("");
			out.println("*PROJ: "+productCode.toUpperCase()+","+versionString);
			out.println("*APPL: "+productCode.toUpperCase());
			out.println("*NODETYPE: "+productCode.toUpperCase());
			out.println("*OPTION: APPL_DESCRIPTION=No Application Help Defined");
			out.println("*DLL: KRANDREG");
			// The affinity here comes from getAffinityProduct, not from getAffinity as in the
			// attribute file.
			out.println("*AFFIN: "+dataProduct.getAffinityProduct());
			out.println("*IRA:");

			for (int k1=0; k1 < metaDataTables.size();k1++ ){

				DataTable dataTable = (DataTable)metaDataTables.get(k1);

				String tableCode = dataTable.getTableCode();
				
				String tableName          = dataTable.getTableName();
				
				out.println(
				"");
				out.println(
				"*REM:   ---------------------------------------------------");
				out.println(
				"");
				// Object and table both use the table code.
				out.println(
				"*OBJECT: "+tableCode);
				out.println(
				"*TABLE: "+tableCode);
				out.println(
				"*OPTION: OBJECT_DESCRIPTION=No attribute group Help Defined");
				out.println(
				"*OCCURS: Multiple");
				out.println(
				"*OPGRP: User-defined");
				out.println(
				"*NLSID: CDW0000");
				out.println(
				"*FILE: VSAM."+tableCode);
				out.println(
				"*LOCATOR: KRACXLOC");
				out.println(
				"*INDEX: IRAKEY");
				out.println(
				"*SAMPLE: O");
				out.println(
				"");

				List dataColumns  = dataTable.getDataColumns();
				
				// One attribute block per column, each ended by a blank line.
				for ( int i=0; i < dataColumns.size(); i++ ){
					DataColumn dataCol	    = (DataColumn)dataColumns.get(i);
				
					String columnCode            = dataCol.getColumnCode();
					String columnName            = dataCol.getColumnName();
					DataType dataType             = dataCol.getDataType();
					int length             = dataCol.getDataLength();
					int    nprec		= dataCol.getDataPrecision();
					int    nscal		= dataCol.getDataScale();
					String aggBehavior     = dataCol.getAggBehavior();
					int key                = dataCol.getKey();
					 
					out.println(
					"*ATTR: "+columnCode);
					out.println(
					"*COLUMN: "+columnCode);
					
					// A key value of -1 means no primary key option; any other value is written
					// inside the braces, such as PRIMARYKEY{1}.
					if ( key != -1 ){
						out.println(
						"*OPTION: PRIMARYKEY{"+key+"}");
					}
					
					// The type uses the same doc data type as the catalog's type codes, followed
					// by the column length.
					out.println(
					"*TYPE: "+dataType.getDocDataType()+","+length);
					
					// Precision, scale and printf lines appear only together, for a nonzero
					// precision; precision 10 and scale 2 give "%10.2f".
					if ( nprec!=0 ) {
						out.println(
						"*PREC: "+nprec);
						out.println(
						"*SCALE: "+nscal);
						out.println(
						"*PRINTF: "+"\"%"+nprec+"."+nscal+"f\"");								
					}

					out.println("*OPTION: ATTR_DESCRIPTION=No attribute Help Defined");
					out.println("*NLSID: CDW0000");
					out.println("No attribute Help Defined");
					
					// The behavior string must not be null, since equals is called on it; an empty
					// string leaves out the behavior line.
					if ( !aggBehavior.equals(""))
						out.println("*BEHAV: "+aggBehavior);
											
					out.println(
					"");
				}

			}
					
			out.flush();
			out.close();   

			success = true;

		} catch (Exception ex)  {
			ex.printStackTrace();
			success = false;
		} finally {
			closeQuietly(out);
		}
		
		return cFn.exitFunction(success);
	}
	

	/**
	 * Treats null as nothing to close and swallows IOException, so the finally blocks can close
	 * every stream even if one close fails.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more can be done here
			}
		}
	}

	/**
	 * Hands the table list, labelled "metaDataTables", to DataTool for a text rendering.
	 */
	public String print() {
		return DataTool.printDataTables("metaDataTables", metaDataTables);	
	}

}
