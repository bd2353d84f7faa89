/*
 * Holds one product's source-database settings and its list of target tables, extending
 * DataProduct. setup stores the product code and work directory in the parent, then getParameters
 * passes the attr file path and then the env file path to an ETLProductReader. The reader calls
 * back into this object's setters and addTargetTable. The attr file is read first, and an "appl"
 * line in it can change the product code that then picks the env file and its key prefix. Source
 * user and password pass through decrypt as they are set, and the run interval is read into a
 * static field when an instance is constructed.
 */
package com.syrerio.twh.ksz;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.CRYPTO;
import candle.kjr.util.CryptoFailedException;

import com.syrerio.twh.cdw.CDWTool;
import com.syrerio.twh.cdw.DataMarker;
import com.syrerio.twh.cdw.DataProduct;
import com.syrerio.twh.cdw.DataTool;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ETLProduct extends DataProduct {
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
	private Connection sourceConnection;

	private String sourceName;

	private String sourceSchema;

	private String sourceUser;

	/**
	 * Stores the value decrypt returned, which is null if decryption failed; print shows only a
	 * mask for it.
	 */
	private String sourcePassword;

	private String sourcePortNumber;

	private String sourceServerName;

	private String sourceType;

	/**
	 * A raw List of TargetTable objects, null until setTargetTables or the first addTargetTable
	 * call.
	 */
	private List targetTables;

	/**
	 * Static, so all instances share it. Each constructor may overwrite it from the system
	 * property, and it stays 0 while the property is unset.
	 */
	private static int interval = 0;

	private static Unit unit = null;

	static {
		unit = new Unit("ETLProduct", KSZPackages.BASE, "Revision: 1.0");
	}

	public ETLProduct() {

		setInterval();
	}

	/**
	 * Return the package version.
	 */
	public String getKSZPackageVersion() {
		return KSZPackages.version;
	}

	public void setSourceConnection(Connection sourceConnection) {
		this.sourceConnection = sourceConnection;
	}

	public Connection getSourceConnection() {
		return sourceConnection;
	}

	public void setTargetTables(List targetTables) {
		this.targetTables = targetTables;
	}

	public List getTargetTables() {
		return targetTables;
	}

	/**
	 * Creates the list lazily and does not check for duplicate names, so getTargetTable returns
	 * the first table added under a given name.
	 */
	public void addTargetTable(TargetTable targetTable) {

		if (targetTables == null) {

			targetTables = new ArrayList();
		}

		targetTables.add(targetTable);
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceSchema(String sourceSchema) {
		this.sourceSchema = sourceSchema;
	}

	public String getSourceSchema() {
		return sourceSchema;
	}

	public void setSourceUser(String sourceUser) {

		// Decrypted at set time, so getSourceUser returns the plain value, or null if decryption
		// failed.
		this.sourceUser = decrypt(sourceUser);
	}

	public String getSourceUser() {
		return sourceUser;
	}

	public void setSourcePassword(String sourcePassword) {
		this.sourcePassword = decrypt(sourcePassword);
	}

	public String getSourcePassword() {
		return sourcePassword;
	}

	public void setSourceType(String sourceType) {
		// Stored lower-cased, so "DB2" becomes "db2". A null argument throws NullPointerException.
		this.sourceType = sourceType.toLowerCase();
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceServerName(String sourceServerName) {
		this.sourceServerName = sourceServerName;
	}

	public String getSourceServerName() {
		return sourceServerName;
	}

	public void setSourcePortNumber(String sourcePortNumber) {
		this.sourcePortNumber = sourcePortNumber;
	}

	public String getSourcePortNumber() {
		return sourcePortNumber;
	}

	/**
	 * Linear, case-sensitive search on the table name. It returns null when the list is null or
	 * nothing matches, and tableName must not be null.
	 */
	public TargetTable getTargetTable(String tableName) {

		TargetTable dataTable = null;

		if (targetTables != null) {

			for (int i = 0; i < targetTables.size(); i++) {

				TargetTable candidate = (TargetTable)targetTables.get(i);

				if (tableName.equals(candidate.getTableName())) {
					return candidate;
				}
			}
		}

		return dataTable;

	}

	public int getInterval() {
		return interval;
	}

	private void setInterval() {

		/**
		 * the interval is taken from -Dibm.tdw.interval when it is set
		 */

		if (System.getProperty("ibm.tdw.interval") != null) {

			// For example, -Dibm.tdw.interval=15 gives 15. A non-numeric value throws
			// NumberFormatException out of the constructor.
			interval =
					(new Integer(System.getProperty("ibm.tdw.interval")))
							.intValue();
		}

	}

	public boolean setup(String productCode, String workDir) {

		Function funcClass =
				unit.entry(entryOf.Public,
						"setup(String, String)");
		boolean traceDetail = funcClass.isTracing(classOf.Detail);
		boolean traceError = funcClass.isTracing(classOf.Error);

		if (traceDetail) {
			funcClass.print("ETLProduct.setup started");
		}
		if (traceDetail) {
			funcClass.print("productCode=" + productCode);
			funcClass.print("workDir=" + workDir);
		}

		boolean setupBool;

		// Product code and work directory must be stored before getParameters, because it reads
		// them back through the getters to build both file paths.
		setProductCode(productCode);
		setWorkDir(workDir);
		setupBool = getParameters();

		if (setupBool) {
			if (traceDetail) {
				funcClass.print("Got parameters from attr and env file(s)" + print());
			}

		} else {
			if (traceError) {
				funcClass
						.print("Failed to get parameters from attr and env file(s)");
			}
		}

		if (traceDetail) {
			funcClass.print("ETLProduct.setup ended");
		}

		return funcClass.exitFunction(setupBool);
	}

	/**
	 * Create a Marker object for this DataProduct.
	 */
	public DataMarker getDataMarker(String marker) {
		DataMarker dataMarker = new DataMarker(marker);
		dataMarker.setDataProduct(this);
		dataMarker.initialize();
		return dataMarker;
	}

	/**
	 * Returns true only if both files are read without any exception. A missing file, an I/O error
	 * or a bad number inside either file leaves the result false, and the stack trace goes to the
	 * error trace.
	 */
	private boolean getParameters() {

		boolean getParamReturnCode = false;
		ETLProductReader reader;

		Function funcClass =
				unit.entry(entryOf.Public, "getParameters()");
		boolean traceDetail = funcClass.isTracing(classOf.Detail);
		boolean traceError = funcClass.isTracing(classOf.Error);

		try {

			String upperProductCode = getProductCode().toUpperCase();
			String lowerProductCode = getProductCode().toLowerCase();
			if (traceDetail) {
				funcClass.print("productCode = (" + upperProductCode + ")");
			}

			String fileSeparator = File.separator;

			String workDir = this.getWorkDir();

			// The directory comes straight from -Dibm.tdw.attrDir with no separator added, so it
			// must end with one. For example, "/opt/attr/" and code "kwm" give
			// "/opt/attr/kwm.atr".
			String atrFileName = KSZFilePathTool.getAtrFileDir(workDir, getProductCode()) + lowerProductCode + ".atr";
			if (traceDetail){
				funcClass.print("product atrfilename :(" + atrFileName + ")");
			}

			reader = new ETLProductReader(this);
			// Must run before the env file name is built below, because an "appl" line in the attr
			// file resets the product code that getProductCode returns there.
			reader.getAttributeData(atrFileName);

			String envFileName =
					KSZFilePathTool.getEnvFileDir(
							workDir, getProductCode())
							+ KSZFilePathTool
									.getEnvFileName(getProductCode());
			if (traceDetail){
				funcClass.print("product cfgfilename :(" + envFileName + ")");
			}

			reader.getConfigData(envFileName);

			getParamReturnCode = true;

		} catch (Exception e) {
			if (traceError){
				funcClass.print(CDWTool.prntStackTrace(e));
			}
		}

		return funcClass.exitFunction(getParamReturnCode);
	}

	/**
	 * When the kjr.crypto.keyfilesURL property is non-empty, the input is decrypted with CRYPTO
	 * and decoded as UTF-8, and a crypto or encoding failure yields null. When the property is
	 * unset or empty, the input is returned unchanged.
	 */
	private String decrypt(String input) {

		Function funcClass =
				unit.entry(entryOf.Public, "decrypt(String)");
		boolean traceDetail = funcClass.isTracing(classOf.Detail);
		boolean traceError = funcClass.isTracing(classOf.Error);

		String output = null;
		File actionFile = null;
		String keyFilesUrl = System.getProperty("kjr.crypto.keyfilesURL");

		if (keyFilesUrl != null && keyFilesUrl.length() > 0) {

			if (traceDetail) {
				funcClass.print("keyFile = (" + keyFilesUrl + ")");
			}

			try {
				byte[] unenvelopedData = CRYPTO.decrypt(input);
				output = new String(unenvelopedData, "UTF-8");
			} catch (CryptoFailedException ce) {
				if (traceError) {
					funcClass.print("CryptoFailedException while decrypting (" + input + ")");
				}
				output = null;
				if (traceError) {
					funcClass.print(CDWTool.prntStackTrace(ce));
				}
			} catch (UnsupportedEncodingException ue) {
				output = null;
				if (traceError) {
					funcClass.print(CDWTool.prntStackTrace(ue));
				}
			}

		} else {
			// no key file configured, the value is used as given
			output = input;
			if (traceError) {
				funcClass.print("keyFilePath is null");
			}
			if (traceError) {
				funcClass.print("using the value as given");
			}
		}

		return (String)funcClass.exitFunction(output);
	}

	/**
	 * The password shows as asterisks when set and as "null" otherwise, and the target tables are
	 * appended through DataTool.printDataTables.
	 */
	public String print() {
		String result =
				"\n  parent data product : "
						+ super.print()
						+ "\n  sourceName      : "
						+ sourceName
						+ "\n  sourceSchema    : "
						+ sourceSchema
						+ "\n  sourceUser      : "
						+ sourceUser
						+ "\n  sourcePassword  : "
						+ (sourcePassword != null ? "********" : null)
						+ "\n  sourceServerName: "
						+ sourceServerName
						+ "\n  sourcePortNumber: "
						+ sourcePortNumber
						+ "\n  sourceType      : "
						+ sourceType;

		result += DataTool.printDataTables("targetTables", targetTables);

		return result;
	}

}
