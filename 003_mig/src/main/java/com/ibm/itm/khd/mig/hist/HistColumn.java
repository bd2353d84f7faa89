package com.ibm.itm.khd.mig.hist;

import com.ibm.itm.khd.mig.MigProduct;
import com.ibm.itm.khd.mig.SrcColumn;
import com.ibm.itm.khd.mig.SrcTable;
import com.ibm.itm.khd.mig.TrgColumn;
import com.ibm.itm.khd.mig.TrgTable;
import com.ibm.itm.khd.mig.common.DataColumn;
import com.ibm.itm.khd.mig.common.DataType;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;

public class HistColumn extends DataColumn
{

    private boolean hidden = false; // Hidden attribute
    private boolean utf8Domain   = false;
    private boolean columnNameConverted = false;
    private SrcColumn srcColumn; // Corresponding source column
    private TrgColumn trgColumn; // Corresponding target column

    private static final String SQLIDCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            + "abcdefghijklmnopqrstuvwxyz" + "0123456789_";
    private static final String ALPHACHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            + "abcdefghijklmnopqrstuvwxyz";

    private static final int dtLevel = 1;

    /**
     * These are static, so every constructor call resets the trace flags for all HistColumn
     * instances, not just the new one.
     */
    private static boolean detail = false;
    private static boolean flow = false;

    public HistColumn(HistTable histTable, // Parent HIST_TABLE object
            String tdwId, // Column code
            String name, // Column name
            DataType datatype, // Column data type
            int length, // Column length
            int precision, // Decimal column precision
            int scale // Decimal column scale
    )
    {
        super(histTable, tdwId, name, datatype, length, precision, scale);
        detail = DetailTrace.isDetail(dtLevel); // DETAIL or greater traced?
        flow = DetailTrace.isFlow(dtLevel); // FLOW   or greater traced?
    } // End constructor

    public boolean isUtf8Domain()
    {
        return utf8Domain;
    }

    public void setUtf8Domain(boolean utf8Domain)
    {
        this.utf8Domain = utf8Domain;
    }

    public boolean isColumnNameConverted()
    {
        return columnNameConverted;
    }

    public void setColumnNameConverted(boolean columnNameConverted)
    {
        this.columnNameConverted = columnNameConverted;
    }

    public boolean isHidden()
    { // Return column hidden flag indicator
        return hidden; // Return the indicator
    } // End HIST_COLUMN isHidden() method

    public void setHidden(boolean hidden)
    { // Set column hidden flag indicator
        this.hidden = hidden; // Set the indicator
    } // End HIST_COLUMN setHidden() method

    public SrcColumn getSrcColumn()
    {
        return srcColumn;
    } // End HIST_COLUMN getSrcColumn() method

    public void setSrcColumn(SrcColumn srcColumn)
    { // Set the corresponding source column
        this.srcColumn = srcColumn;
    } // End HIST_COLUMN setSrcColumn() method

    public TrgColumn getTrgColumn()
    {
        return trgColumn;
    } // End HIST_COLUMN getTrgColumn() method

    public void setTrgColumn(TrgColumn trgColumn)
    { // Set the corresponding target column
        this.trgColumn = trgColumn;
    } // End HIST_COLUMN setTrgColumn() method

    /**
     * Method to convert the databaseIdentifier of a column
     * 
     * Certain columns have to be hardcoded, those are columns Disk, User. Other column names are truncated to the
     * source column max length, stripped of characters that are not alphanumeric or _, and stripped of leading
     * non-alphabetic characters.
     * 
     * @return column Names changes after conversion
     * 
     ***************************************************************************
     */
    public String convertDatabaseIdentifier() throws KHDException
    {
        if (flow)
        {
            DetailTrace.entry();
        }
        String columnName = getColumnName();

        try
        {
            // Disk and User are matched exactly and case-sensitively. Their fixed replacements
            // skip truncation and stripping entirely.
            if (columnName.equals("Disk") == true)
            {
                columnName = ("Disk_Name");
            } else if (columnName.equals("User") == true)
            {
                columnName = ("User_Name");
            } else
            {
                // Names other than Disk and User are truncated first and stripped afterwards, so
                // the result can be shorter than the source maximum but never longer. For example,
                // with a maximum of 8, "9x-Count#" is cut to "9x-Count", stripped to "9xCount",
                // and then loses its leading digit to become "xCount".
                columnName = truncateSrcColumnName();

                String convertedColumnName = "";

                /* Remove all non alphanumeric and non _ characters */
                for (int i = 0; i < columnName.length(); i++)
                {
                    String column = columnName.substring(i, i + 1);
                    if (SQLIDCHARS.indexOf(column) >= 0)
                    {
                        convertedColumnName = convertedColumnName + column;
                    }
                }

                columnName = convertedColumnName;
                if (detail)
                {
                    DetailTrace.detail("column Name after conversion1 is :"
                            + columnName);
                }

                /* remove first char if it is not alpha. */
                while (true)
                {
                    if (ALPHACHARS.indexOf(columnName.charAt(0)) < 0)
                    {
                        columnName = columnName.substring(1);
                    } else
                    {
                        break;
                    }
                }
                if (detail)
                {
                    DetailTrace.detail("column Name after conversion2 is :"
                            + columnName);
                }

            }

        }
        catch (KHDException e)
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
        {
            DetailTrace.exit();
        }
        return columnName;
    }

    /**
     * Method to truncate column names to the source column max length of the migration product, for purposes of
     * creating the SqlQueryText.
     * 
     * @return column Names changes after conversion
     * 
     ***************************************************************************
     */
    public String truncateSrcColumnName() throws KHDException
    {
        if (flow)
        {
            DetailTrace.entry();
        }
        String columnName = getColumnName();

        try
        {
            // Assumes the parent table is a HistTable whose product is a HistProduct. Any other
            // type causes a ClassCastException, which the catch below turns into KHDException.
            HistProduct histProduct = (HistProduct) ((HistTable) getDataTable()).getDataProduct();
            MigProduct migProduct = histProduct.getHistConfig().getMigProduct();

            int sourceColumnMaxLength = migProduct.getSourceColumnMaxLength();
            String targetDbVendor = migProduct.getTargetDbVendor();

            /*
             * if the column name is longer than the source column max length, it is truncated to that length
             */
            if (columnName.length() > sourceColumnMaxLength)
            {
                if (detail)
                {
                    DetailTrace.detail("The database vendor is "
                            + targetDbVendor + " and column length of column"
                            + columnName + " is " + columnName.length());
                    DetailTrace.detail("The column length exceeds the max column length : "
                            + sourceColumnMaxLength);
                }

                columnName = columnName.substring(0, sourceColumnMaxLength);

                if (detail)
                {
                    DetailTrace.detail("The column will be truncated to : "
                            + columnName);
                    DetailTrace.detail("New column length is :"
                            + columnName.length());
                }

            } // end max length check if
        }

        catch (Exception e)
        {
            DetailTrace.firstError(e);
            throw new KHDException();
        }
        if (flow)
        {
            DetailTrace.exit();
        }
        return columnName;
    }

    /**
     * Checks the column name against the target column max length and marks the column as converted if it is longer.
     * The name itself is returned unchanged.
     * 
     * @return String the column name
     * 
     */
    public String convertColumnNameToNew() throws KHDException
    {
        if (flow)
        {
            DetailTrace.entry();
        }
        String columnName = getColumnName();

        try
        {
            HistProduct histProduct = (HistProduct) ((HistTable) getDataTable()).getDataProduct();

            MigProduct migProduct = histProduct.getHistConfig().getMigProduct();

            String targetDbVendor = migProduct.getTargetDbVendor();

            if (columnName.length() > migProduct.getTargetColumnMaxLength())

            {
                if (detail)
                {
                    DetailTrace.detail("dbVendor is" + targetDbVendor
                            + " and column length for column name : "
                            + columnName + " is: " + columnName.length());
                    DetailTrace.detail("column name exceeds the max column length : "
                            + migProduct.getTargetColumnMaxLength());
                }

                if (detail)
                {
                    DetailTrace.detail("column will be renamed to : "
                            + columnName);
                }
                // This flag persists on the column and is what setupTrgColumn copies onto the
                // target column, so the length check must run before that copy.
                setColumnNameConverted(true);
            }

        }

        catch (Exception e)
        {
            DetailTrace.firstError(e);
            throw new KHDException();
        }
        if (flow)
        {
            DetailTrace.exit();
        }
        return columnName;
    }

    /* Set up a source column                                         */
    public void setupSrcColumn() throws KHDException
    {
        if (flow)
        {
            DetailTrace.entry(); // Issue entry FDC trace
        }

        try
        {
            HistTable myTable = (HistTable) getDataTable(); // Obtain the parent table
            SrcTable srcTable = myTable.getSrcTable(); // Obtain the corresponding source table

            String name = getColumnName();
            int nameLength = getColumnNameLength();
            String tdwId = getColumnCode(); // Column a.k.a. TDW_ID
            DataType datatype = getDataType(); // Column data type         
            int length = getDataLength(); // Column length
            int precision = getDataPrecision(); // Decimal column precision
            int scale = getDataScale(); // Decimal column scale

            // truncate and strip the name for use on the source side
            String sourceName = convertDatabaseIdentifier();

            srcColumn = new SrcColumn(srcTable, tdwId, sourceName, datatype,
                    length, precision, scale);

            // Calling this also sets columnNameConverted on this column, which setupTrgColumn
            // later relies on.
            String targetColumnName = convertColumnNameToNew();
            if (detail)
            {
                DetailTrace.detail("Target ColumnName is:" + targetColumnName);
            }
            srcColumn.setTargetColumnName(targetColumnName);

            if (detail)
            {
                DetailTrace.detail("Source Column created:" + srcColumn.print());
            }

            // The column is added to the table only after its target name is set, so the table
            // never holds a source column without one.
            srcTable.addDataColumn(srcColumn); // Add the column to the source table

            if (detail)
            {
                DetailTrace.detail("Source Column added to srcTable="
                        + srcTable.getTableName());
            }

        }

        catch (KHDException e)
        {
            DetailTrace.error("Failed to setup the source column.");
            throw new KHDException();
        }

        catch (Exception e)
        {
            DetailTrace.firstError(e);
            throw new KHDException();
        }

    } // End setupSrcColumn() method

    /* Set up a target column                                         */
    public void setupTrgColumn() throws KHDException
    {
        if (flow)
        {
            DetailTrace.entry();
        }

        try
        {
            HistTable myTable = (HistTable) getDataTable(); // Obtain the parent table
            TrgTable trgTable = myTable.getTrgTable(); // Obtain the corresponding target table

            String name = getColumnName();
            int nameLength = getColumnNameLength();
            String tdwId = getColumnCode(); // Column a.k.a. TDW_ID
            DataType datatype = getDataType(); // Column data type         
            int length = getDataLength(); // Column length
            int precision = getDataPrecision(); // Decimal column precision
            int scale = getDataScale(); // Decimal column scale

            // Repeats the length check so the converted flag is current even if setupSrcColumn has
            // not run.
            String targetName = convertColumnNameToNew();

            // For UTF-8 domain columns, string types are replaced by nchar on the target side.
            // Length, precision and scale are passed through unchanged.
            if (isUtf8Domain() && datatype.isString())
            {
                datatype = new DataType("nchar");
            }

            trgColumn = new TrgColumn(trgTable, tdwId, targetName, datatype,
                    length, precision, scale);

            // The flag is only ever set to true here, never cleared, so an already converted
            // TrgColumn keeps its flag.
            if (isColumnNameConverted())
            {
                trgColumn.setColumnNameConverted(true);
            }

            if (detail)
            {
                DetailTrace.detail("Target Column created:" + trgColumn.print());
            }

            trgTable.addDataColumn(trgColumn); // Add the column to the target table

            if (detail)
            {
                DetailTrace.detail("Target Column added to trgTable="
                        + trgTable.getTableName());
            }

        }

        catch (KHDException e)
        {
            DetailTrace.error("Failed to setup the target column.");
            throw new KHDException();
        }

        catch (Exception e)
        {
            DetailTrace.firstError(e);
            throw new KHDException();
        }

    } // End setupTrgColumn() method

    /**********************************************************************/
    /*                                                                    */
    /*  Debug methods                                                     */
    /*                                                                    */
    /**********************************************************************/

    /* METHOD: print Column Attributes */
    public String print()
    {
        String indent = "";
        String result = "\n  parent column   : " +
                super.print()
                + "\n  hidden          : " + hidden;

        return result + "\n";

    } // End print() method

    public static void prt(String text)
    { // Debug print method
        System.out.println("HistColumn:" + "\n  " + text);
    } // End method HistColumn.prt()

} // End HIST_COLUMN class
