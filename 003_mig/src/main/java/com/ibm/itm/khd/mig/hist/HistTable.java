package com.ibm.itm.khd.mig.hist;

import candle.fw.model.Attribute;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;

import com.ibm.itm.khd.mig.MigProduct;
import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.SrcColumn;
import com.ibm.itm.khd.mig.SrcDatabaseTable;
import com.ibm.itm.khd.mig.SrcTable;
import com.ibm.itm.khd.mig.TrgColumn;
import com.ibm.itm.khd.mig.TrgTable;
import com.ibm.itm.khd.mig.common.DataProduct;
import com.ibm.itm.khd.mig.common.DataTable;
import com.ibm.itm.khd.mig.common.DataType;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;
import com.objectspace.jgl.Array;

import java.util.Enumeration;
import java.util.List;

/**
 * A history table that builds a matching source table and target table, plus their columns, from
 * product attribute data. Name conversion flags set while building are passed on to the target
 * objects.
 */
public class HistTable extends DataTable
{

	private boolean tableNameConverted = false;
	private SrcTable srcTable;
	private String srcSchemaName;
	private SrcDatabaseTable dbTable;

	/**
	 * Digits and underscore are allowed anywhere in an identifier, but ALPHACHARS is used to force
	 * a letter in the first position.
	 */
	private static final String SQLIDCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_";
	private static final String ALPHACHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private boolean SrcTableConverted;

	private TrgTable trgTable;
	private String trgSchemaName;
	private String insertStmt;

	/** Detail trace level for this class */
	private static final int dtLevel = 1;
	/** Indicates whether detail trace enabled for this class */
	private static boolean detail = false;
	/** Indicates whether flow trace for method entry and exit enabled for this class */
	private static boolean flow = false;

	/**
	 * The trace flags are static, so this sets them for every instance. The two-argument
	 * constructor does not refresh them.
	 */
	public HistTable()
	{
		detail = DetailTrace.isDetail(dtLevel);
		flow = DetailTrace.isFlow(dtLevel);
	}

	public HistTable(String tableCode, String tableName)
	{
		super(tableCode, tableName);
	}

	public boolean isTableNameConverted()
	{
		return tableNameConverted;
	}

	public void setTableNameConverted(boolean tableNameConverted)
	{
		this.tableNameConverted = tableNameConverted;
	}

	public boolean isSrcTableConverted()
	{
		return SrcTableConverted;
	}

	public void setSrcTableConverted(boolean srcTableConverted)
	{
		SrcTableConverted = srcTableConverted;
	}

	public String getInsertStmt()
	{
		return insertStmt;
	}

	public void setInsertStmt(String insertStmt)
	{
		this.insertStmt = insertStmt;
	}

	/**
	 * getSrcTable( ) - Returns the source table built by setupSrcTable( ).
	 * 
	 * @returns SrcTable - Returns the SrcTable.
	 */
	public SrcTable getSrcTable()
	{
		return srcTable;
	}

	/**
	 * setupSrcTable( ) - Creates the source table for this history table.
	 * 
	 * @throws KHDException
	 */
	public void setupSrcTable() throws KHDException
	{
		if (flow)
			DetailTrace.entry();

		try
		{
			String tableName = this.getTableName();
			String tableCode = this.getTableCode();
			String srcSchemaName = this.getSrcSchemaName();
			if (this.isSrcTableConverted())
			{
				// Only when the source table is flagged as converted does its name go through
				// identifier conversion. Otherwise the raw table name is used.
				tableName = this.convertDatabaseIdentifier();
			}

			SrcTable srcTable = new SrcTable(tableCode, tableName);
			if (detail)
			{
				DetailTrace.detail(new StringBuffer().append("Start Creating src table with code=(")
						.append(tableCode).append(") tableName=(").append(tableName).append(")")
						.toString());
			}
			srcTable.setDataProduct(this.getDataProduct());
			srcTable.setSchemaName(srcSchemaName);
			// The field is replaced only after the new table is fully built. On failure it keeps
			// its earlier value.
			this.srcTable = srcTable;
			if (detail)
			{
				DetailTrace.detail(new StringBuffer().append("WW1 srcTable: ")
						.append(srcTable.print()).toString());
			}
		}
		catch (KHDException ke)
		{
			DetailTrace.error("Failed to setup the source table.");
			// Callers only ever see a plain KHDException. The cause is reported to the trace
			// before the rethrow, not attached to the exception.
			throw new KHDException();
		}
		catch (Exception e)
		{
			DetailTrace.firstError(e);
			throw new KHDException();
		}
		if (flow)
			DetailTrace.exit();
	}// end method -- setupSrcTable( )

	public TrgTable getTrgTable()
	{
		return trgTable;
	}// end method -- getTrgTable( )

	/**
	 * setupTrgTable( ) - Creates the target table for this history table.
	 * 
	 * @throws KHDException
	 */
	public void setupTrgTable() throws KHDException
	{
		if (flow)
			DetailTrace.entry();

		try
		{
			((HistProduct) getDataProduct()).getHistConfig().getMigProduct();
			getTableName();
			String tableCode = getTableCode();
			String trgSchemaName = this.getTrgSchemaName();
			// This call may set tableNameConverted as a side effect, so it must run before the
			// check below that copies the flag onto the target table.
			String newName = this.convertTableNameToNew();
			TrgTable trgTable = new TrgTable(tableCode, newName, getTableName());
			if (detail)
			{
				DetailTrace.detail(new StringBuffer().append("Start Creating trg table with code=(")
						.append(tableCode).append(") tableName=(").append(newName).append(")")
						.toString());
			}

			if (this.isTableNameConverted())
			{
				trgTable.setTableNameConverted(true);
			}
			trgTable.setDataProduct(this.getDataProduct());
			trgTable.setSchemaName(trgSchemaName);
			this.trgTable = trgTable;
			if (detail)
			{
				DetailTrace.detail(new StringBuffer().append("WW1 trgTable: ")
						.append(trgTable.print()).toString());
			}

		}
		catch (KHDException ke)
		{
			DetailTrace.error("Failed to setup the target table.");
			throw new KHDException();
		}
		catch (Exception e)
		{
			DetailTrace.firstError(e);
			throw new KHDException();
		}
		if (flow)
			DetailTrace.exit();
	}// end method -- setupTrgTable( )

	public String getTrgSchemaName()
	{
		return trgSchemaName;
	}

	public void setTrgSchemaName(String trgSchemaName)
	{
		this.trgSchemaName = trgSchemaName;
	}

	public String getSrcSchemaName()
	{
		return srcSchemaName;
	}

	public void setSrcSchemaName(String srcSchemaName)
	{
		this.srcSchemaName = srcSchemaName;
	}

	/**
	 * convertDatabaseIdentifier( ) Builds a valid SQL identifier from the table name:
	 * keeps only identifier characters and strips leading non-letters.
	 * 
	 * @return String
	 * @throws KHDException
	 */
	public String convertDatabaseIdentifier() throws KHDException
	{
		// Requires a data product that is a HistProduct, except for the two fixed names.
		if (flow)
			DetailTrace.entry();

		String newIdentifier;
		String tableName = this.getTableName();
		try
		{
			// These two names map to fixed identifiers and skip truncation, filtering and prefix
			// stripping entirely.
			if (tableName.equals("Disk"))
			{
				newIdentifier = "UNIXDISK";
			}
			else if (tableName.equals("User"))
			{
				newIdentifier = "UNIXUSER";
			}
			else
			{
				// Truncation happens before filtering, so the result can end up shorter than the
				// source maximum. Example: with srcMax 8, "%Busy Time" is cut to "%Busy Ti" and
				// then filtered to "BusyTi".
				String tempName = truncateSrcTableName();
				newIdentifier = "";
				for (int i = 0; i < tempName.length(); i++)
				{
					String ch = tempName.substring(i, i + 1);
					if (this.SQLIDCHARS.indexOf(ch) >= 0)
					{
						newIdentifier += ch;
					}
				}

				if (detail)
					DetailTrace.detail(new StringBuffer().append(
							"Table name after conversion1 is :" + newIdentifier).toString());
				// A name with no letter at all, after filtering, leaves this loop with an empty
				// string. charAt(0) then throws, and the generic catch turns that into a
				// KHDException. Example: "%Busy Ti" filters to "BusyTi" and needs no stripping,
				// while "_9x" strips to "x".
				while (this.ALPHACHARS.indexOf(newIdentifier.charAt(0)) < 0)
				{

					newIdentifier = newIdentifier.substring(1);
				}
				if (detail)
					DetailTrace.detail(new StringBuffer().append(
							"Table name after conversion2 is :" + newIdentifier).toString());
			} // end else
		}
		catch (KHDException ke)
		{
			DetailTrace.error("Failed to convert the database identifier.");
			throw new KHDException();
		}
		catch (Exception e)
		{
			DetailTrace.firstError(e);
			throw new KHDException();
		}

		if (flow)
			DetailTrace.exit();

		return newIdentifier;
	} // end method -- convertDatabaseIdentifier( )

	/**
	 * truncateSrcTableName( ) Truncates the table name to the maximum source table
	 * name length.
	 * 
	 * @return String
	 * @throws KHDException
	 */
	public String truncateSrcTableName() throws KHDException
	{
		if (flow)
			DetailTrace.entry();

		String tableName = this.getTableName();
		try
		{
			// getDataProduct() must be a HistProduct, or the cast fails and is rethrown as
			// KHDException.
			MigProduct mp = ((HistProduct) this.getDataProduct()).getHistConfig().getMigProduct();
			int srcMax = mp.getSourceTableMaxLength();
			String dbVendor = mp.getTargetDbVendor();
			int lenColumnName = tableName.length();

			// The name is changed only when it is strictly longer than the maximum. A name of
			// exactly srcMax characters is returned unchanged.
			if (lenColumnName > srcMax)
			{
				if (detail)
					DetailTrace.detail(new StringBuffer().append(
							"The database vendor is " + dbVendor
									+ " and column length of column" + tableName + " is "
									+ lenColumnName).toString());
				if (detail)
					DetailTrace.detail(new StringBuffer().append(
							"The table length exceeds the max table length : " + srcMax)
							.toString());
				tableName = tableName.substring(0, srcMax);

				if (detail)
					DetailTrace.detail(new StringBuffer().append(
							"The table will be truncated to : " + tableName).toString());
				if (detail)
					DetailTrace.detail(new StringBuffer().append(
							"New table length is :" + tableName.length()).toString());

			}
		}
		catch (Exception e)
		{
			DetailTrace.firstError(e);
			throw new KHDException();
		}

		if (flow)
			DetailTrace.exit();

		return tableName;

	} // end method -- truncateSrcTableName( )

	/**
	 * convertTableNameToNew( ) Converting the old table name to a new table name.
	 * 
	 * @return String
	 * @throws KHDException
	 */
	public String convertTableNameToNew() throws KHDException
	{
		// Returns the table name unchanged when it fits the target maximum.
		if (flow)
			DetailTrace.entry();

		String tableName = this.getTableName();
		try
		{
			MigProduct mp = ((HistProduct) this.getDataProduct()).getHistConfig().getMigProduct();
			int targetMax = mp.getTargetTableMaxLength();

			if (tableName.length() > targetMax)
			{
				if (detail)
					DetailTrace.detail(new StringBuffer().append(
							"dbVendor is" + mp.getTargetDbVendor()
									+ " and table length for table name : " + tableName + " is: "
									+ tableName.length()).toString());
				if (detail)
					DetailTrace.detail(new StringBuffer().append(
							"table name exceeds the max table length : " + targetMax).toString());
				if (detail)
					DetailTrace.detail(new StringBuffer().append(
							"table will be renamed to : " + this.getTableCode()).toString());
				// Instead of truncating, an over-long name is replaced by the whole table code.
				// The flag is only ever set to true here and is never cleared, so an earlier true
				// persists.
				this.setTableNameConverted(true);
				tableName = this.getTableCode();
			}
		}
		catch (Exception e)
		{
			DetailTrace.firstError(e);
			throw new KHDException();
		}

		if (flow)
			DetailTrace.exit();

		return tableName;
	} // end method -- convertTableNameToNew( )

	/**
	 * setupHistColumns( ) Reads the history attributes of this table and sets up
	 * source and target columns for every attribute not hidden for reports.
	 * 
	 * @throws KHDException
	 */
	public void setupHistColumns() throws KHDException
	{
		// Requires a HistProduct data product with a configured MigProduct. Any failure is
		// reported as KHDException.
		if (flow)
			DetailTrace.entry();

		try
		{
			HistProduct histProduct = (HistProduct) this.getDataProduct();
			
			MigProduct mp = histProduct.getHistConfig().getMigProduct();			
			int attrCount = 0;
			
			//		determine if we need to generate DDL
			int isCreateDdl = 0;
			String toolOption = mp.getToolOption();
			// This is an exact, case-sensitive match. Any other option, including lowercase,
			// builds source columns. A null option ends in KHDException.
			if (toolOption.equals("CREATE_DDL"))
			{
				isCreateDdl = 1;
			}
			
			// build attr id qualifier( PCM's ID for  Attribute object )
			String product = histProduct.getProductCode();
			String mySrcTable = this.getTableCode();
			// Example: product "ABC" and table code "T1" give "ABC.T1".
			String attrIdQual = product + "." + mySrcTable;
			
			// build a request value (qualifier for PBM logical attr request)
			String attrReqVal = "getHistoryTable." + histProduct.getProductName() + "." + this.getTableName();
			
			// For product KIB no attributes are requested, so this table gets no columns from
			// here.
			if (!product.equals("KIB"))
			{
			    String x = "-16002";
			    Object ret = MigTool.doPBasedRequest(attrReqVal, "ATTRIBUTE_TYPE", 0, x, attrIdQual, null);
			    // The request result must be an Array. Anything else, or null, ends in
			    // KHDException.
			    Array attrArray = (Array)ret;
			    Enumeration attrEnum = attrArray.elements();
				
				while (attrEnum.hasMoreElements())
				{
					// This counts every element, including ones that are not Attribute and are
					// skipped below.
					attrCount++;
					Attribute attr;
					
					String attrIsG11nEnabled = "";
					String attrHiddenForReport = "";
					
					// These are reset for each attribute so values never carry over. A property
					// that is missing leaves "" or 0.
					String columnName = "";
					String columnCode = "";
					String attrColType = "";
					int dataLength = 0;
					int dataScale = 0;
					int dataPrecision = 0;
				
					Object eleObj = attrEnum.nextElement();
					
					if (eleObj instanceof Attribute)
				    {
						attr = (Attribute) eleObj;
						if (detail)
						{
							DetailTrace.detail(new StringBuffer().append("attr number=").append(attrCount).toString());
						}
						// unpack attribute properties
						PropertySet propSet = attr.getProperties();
						
						int propCount = 0;
						for (Enumeration propEle = propSet.propertyElements(); propEle.hasMoreElements();)
						{
							propCount++;
							String id = ((PropertyElement) propEle.nextElement()).toString();
							Class cls = propSet.getType(id);
							Object val = propSet.getValue(id);
							if (detail)
							{
								DetailTrace.detail(new StringBuffer().append("QQ4 No=(").append(propCount)
										.append(") ").append("id=(").append(id).append(") ")
										.append("cls=").append(cls.getName()).append(") ").append("val=")
										.append(val.toString()).toString());
							}
							
							// check if property element is Table Name
							if (id.equals("-16000")) // "ITM_TABLE_NAME"
							{
								if (detail)
								{
									DetailTrace.detail(new StringBuffer().append("TableName=").append(
											val.toString()).toString());
								}
								new StringBuffer().append("").append(val.toString()).toString();
							}
							// check if property element is Column Code
							else if (id.equals("-16003")) // "USER_CODE" (PCC_HIST_COLUMN)
							{
								if (detail)
								{
									DetailTrace.detail(new StringBuffer().append("ColumnCode=").append(
											val.toString()).toString());
								}
								columnCode = new StringBuffer().append("").append(val.toString())
										.toString();
							}
							// check if property element is Column Name
							else if (id.equals("-1022")) // "ITM_ATTRIBUTE_NAME"
							{
								if (detail)
								{
									DetailTrace.detail(new StringBuffer().append("ColumnName=").append(
											val.toString()).toString());
								}
								columnName = new StringBuffer().append("").append(val.toString())
										.toString();
							}
							else if (id.equals("-16005")) // "COLUMN_TYPE"
							{
								if (detail)
								{
									DetailTrace.detail(new StringBuffer().append("DataType=").append(
											val.toString()).toString());
								}
								attrColType = new StringBuffer().append("").append(val.toString())
										.toString();
							}
							else if (id.equals("-16006")) // COLUMN_SIZE to be used for DataLength
							{
								if (detail)
								{
									DetailTrace.detail(new StringBuffer().append("DataLength=").append(
											val.toString()).toString());
								}
								// A value that is not an integer ends the whole method with
								// KHDException.
								dataLength = Integer.parseInt(val.toString());
							}
							else if (id.equals("-16016")) // BIT_WIDTH
							{
								if (detail)
								{
									DetailTrace.detail(new StringBuffer().append("DataScale=").append(
											val.toString()).toString());
								}
								dataScale = Integer.parseInt(val.toString());
							}
							else if (id.equals("-16012")) // SIG_DIGIT
							{
								if (detail)
								{
									DetailTrace.detail(new StringBuffer().append("DataPrecision=").append(
											val.toString()).toString());
								}
								dataPrecision = Integer.parseInt(val.toString());
							}
							else if (id.equals("-16025")) // "hiddenForSituation"
							{
								if (detail)
								{
									DetailTrace.detail(new StringBuffer().append("HiddenForSituation=")
											.append(val.toString()).toString());
								}
							}
							else if (id.equals("-16050")) // "G11N_enabled"
							{
								if (detail)
								{
									DetailTrace.detail(new StringBuffer().append("G11N_enabled=").append(
											val.toString()).toString());
								}
								attrIsG11nEnabled = val.toString();
							}
							else if (id.equals("-16026")) // "hiddenForReport"
							{
								if (detail)
								{
									DetailTrace.detail(new StringBuffer().append("hiddenForReport=")
											.append(val.toString()).toString());
								}
								attrHiddenForReport = val.toString();
							}
						} // end for enumeration
						// map the column type
						DataType type = MigTool.getDataTypeFromCNPType(attrColType, dataScale);
						// build histColumn
						HistColumn histColumn = new HistColumn(this, columnCode, columnName, type, dataLength, dataPrecision, dataScale);
						// initialize new Hist Column with isHidden == true if requested
						if (attrHiddenForReport.equals("true"))
						{
							histColumn.setHidden(true);
						}
						
						if (attrIsG11nEnabled.equals("true"))
						{
							histColumn.setUtf8Domain(true);
						}

						if (detail)
						{
							DetailTrace.detail(new StringBuffer().append("WW1 histColumn: ").append(
									histColumn.print()).toString());
						}
						
						// Hidden attributes get neither a source column nor a target column.
						if (!histColumn.isHidden())
						{
							SrcColumn srcColumn = null;
							// With CREATE_DDL no source column is built, and srcColumn stays null.
							// The linking step below is guarded by the same test, so the null is
							// never dereferenced.
							if (isCreateDdl == 0)
							{
								// setup source column
								histColumn.setupSrcColumn();
								// set srcColumn to reference the same source column contained inside histColumn
								srcColumn = histColumn.getSrcColumn();
							}
							
							// set up target column
							histColumn.setupTrgColumn();
							// set target column to reference the same target column contained inside inside histColumn
							TrgColumn trgColumn = histColumn.getTrgColumn();
							
							// set up srcColumm and trgColumn bi-directional references
							if (isCreateDdl == 0)
							{
								// The links must be set in both directions, and only after both
								// columns exist.
								srcColumn.setTrgColumn(trgColumn);
								trgColumn.setSrcColumn(srcColumn);
							}
							
							// This is read after setupTrgColumn, which is where the column name
							// conversion is decided.
							if (histColumn.isColumnNameConverted())
							{
								trgColumn.setColumnNameConverted(true);
							}
						} // end if not hidden
						else
						{
							// attribute not accepted for historical data base load
							if (detail)
							{
								DetailTrace.detail(new StringBuffer().append(" columnName=").append(
										histColumn.getColumnName()).append(" ignored because equal to *")
										.toString());
							}
						} // end else -- not accepted for historical data base load
				    } // end if for Attribute( property is logical attribute )
				} // end while loop
					
			} // end if !KIB
			
		}
		catch (KHDException ke)
		{
			DetailTrace.error("Failed to setup the history columns.");
			throw new KHDException();
		}
		catch (Exception e)
		{
			DetailTrace.firstError(e);
			throw new KHDException();
		}

		if (flow)
			DetailTrace.exit();
	}// end method -- setupHistColumns( )

	/**
	 * print( ) Returns a printable description of this table and its columns.
	 * 
	 * @return String
	 */
	public String print()
	{
		String output = "";
		output = new StringBuffer().append(output).append("\n  tableCode      : ").append(
				this.getTableCode()).toString();
		output = new StringBuffer().append(output).append("\n  tableName      : ").append(
				this.getTableName()).toString();

		// print the dataProduct	
		DataProduct dataPrd = this.getDataProduct();
		if (dataPrd != null)
		{
			// The product code is shown in uppercase regardless of how it is stored.
			String productCode = (dataPrd.getProductCode()).toUpperCase();
			output = new StringBuffer().append(output).append("\n  dataProduct    : ").append(
					productCode).toString();
		}
		else
		{
			output = new StringBuffer().append(output).append("\n  dataProduct    : NULL")
					.toString();
		}
		// print table columns
		List columns = this.getDataColumns();
		if (columns != null)
		{
			output = new StringBuffer().append(output).append("\n\n  histColumns    : ").toString();
			for (int i = 0; i < columns.size(); i++)
			{
				// Every entry in getDataColumns() must be a HistColumn, or this cast throws.
				HistColumn hc = (HistColumn) columns.get(i);
				output = new StringBuffer().append(output).append("\n\n  histColumn entry : ")
						.append(i).append(" \n").toString();
				output = new StringBuffer().append(output).append(hc.print()).toString();
			}
		}
		else
		{
			output = new StringBuffer().append(output).append("\n  histColumns   : NULL").toString();
		}
		return output;
	} // end method -- print( ) 

	/**
	 * prt( ) Prints the given text to standard output, prefixed with the class name.
	 * 
	 * @param s
	 */
	public static void prt(String s)
	{
		System.out.println(new StringBuffer().append("HistTable:\n  ").append(s).toString());
	}// end method -- prt( )

	/**
	 * Getter method for dbTable
	 * 
	 * @return dbTable SrcDatabaseTable
	 */
	public SrcDatabaseTable getDbTable()
	{
		return dbTable;
	}

	/**
	 * Setter method for DbTable
	 * 
	 * @param dbTable
	 *            SrcDatabaseTable
	 */
	public void setDbTable(SrcDatabaseTable dbTable)
	{
		this.dbTable = dbTable;
	}

} // end class -- HistTable
