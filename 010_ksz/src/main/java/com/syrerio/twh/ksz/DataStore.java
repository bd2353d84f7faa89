package com.syrerio.twh.ksz;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataTool;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.cdw.DataValue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.sql.Timestamp;
import java.util.List;
import java.util.TimeZone;

/**
  * This class is responsible for allowing a set of data values to be assigned to a store's columns
  * the DataStore object must open() before you attempt write data and close() when you are finished.
  * If the activity encounters an error the store can be restored to its state
  * before open() from the backup taken at that time.
  */
public class DataStore 
{

    private static String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\nTivoli Data Warehouse, v 2.1.0\n" +
                                      "(C) Copyright Examplesoft 2002-2005.  All Rights Reserved.\n\n" +
                                      "US Government Users Restricted Rights - Use, duplication or\n" +
                                      "disclosure restricted by GSA ADP Schedule Contract with\n" +
                                      "Examplesoft.\n\n";
                                      
    private static Unit unit = null;
    static
    {
       unit = new Unit( "DataStore", "com.syrerio.twh.ksz", "Revision: 1.0");
    }

    /**
     * the base name of the data store
     */
    private String storeName;

    /**
     *  the copy of the bin store before any writes
     */
    private File backupStore; 
    /**
     *  the binary representation of the flat file history
     */
    private BufferedOutputStream historyOutput;
    /**
     *  the file stream underneath historyOutput
     */
    private FileOutputStream historyFile;
    /**
     * counter to keep track of the number of rows written since
     * open()...close() 
     */
    private int numRowsWritten; 
    /**
     * the column definitions for the table/store
     */
    private StoreTable storeTable;

    /**
     * the currently executing ETLProduct
     */
    private ETLProduct etlProduct;

    /**
     *  Default constructor
     */
    public DataStore() 
    {
    }
    
    // -----------------------------------------------------------------------

    /**
     *  DataStore Constructor
     * 
     * @param storeTable  the definition for this DataStore
     */
    public DataStore(StoreTable storeTable) 
    {
        // The table must be set before open() or write(). The default constructor leaves it null.
        this.storeTable = storeTable;
    }

    // -----------------------------------------------------------------------

    /**
     *  Retrieve the definition for this DataStore
     * 
     * @return the definition for this DataStore
     */
    public StoreTable getStoreTable() 
    {
        return this.storeTable;
    }
    
    // -----------------------------------------------------------------------

    /**
     *  Retrive the storeName for this DataStore
     * 
     * @return the storeName for this data store
     */    
    public String getStoreName()
    {
        return this.storeName;
    }
    // -----------------------------------------------------------------------

    /**
     *  Assign the name for this DataStore
     * 
     * @param storeName  the unique name of the binary HISTORY
     */
    public void setStoreName(String storeName)
    {
        this.storeName = storeName;
    }
    // -----------------------------------------------------------------------

    /**
     *  Assign the ETL Product 
     * 
     * @param  etlProduct   the executing etlProduct
     */
    public void setETLProduct ( ETLProduct etlProduct )
    {
        // open() needs the product for the work directory and product code, write() needs it for
        // the interval, and backupDataStore() needs it for the temp-file prefix.
        this.etlProduct = etlProduct;
    }

    // -----------------------------------------------------------------------

    /**
     *  retreive the ETL Product assigned to this DataStore
     */
    public ETLProduct getETLProduct()
    {
        return this.etlProduct;
    }

    // -----------------------------------------------------------------------

    /**
     *  write the current row of values to the store at the current location in the file
     * 
     * @param  targetRow   the row of values to write to the store
     */
    public void write(TargetRow targetRow) throws java.io.IOException
    {

        String rnm = null;
        // Requires open() first, because historyOutput is created there. One record is appended in
        // store-column order: TMZDIFF, WRITETIME, one field per target value, SAMPLES, INTERVAL.
        // The store table must list its columns in exactly that order, because each field takes
        // the next store column. If a value throws part-way through, the bytes already written
        // stay in the buffer. restoreBackupDataStore() can return the file to its state at open().
        Function fxn = unit.entry( entryOf.Public, "write(TargetRow)" );

        boolean detail = false;
        if ( fxn.isTracing( classOf.Detail ) )
        {
            detail = true;
        }
        boolean error = false;
        if ( fxn.isTracing( classOf.Error ) )
        {
            error = true;
        }

        int p = 0;
        String errorString = "";
        String rslt = null;
        String valstr = "";
        int bufcnt[] = new int[4];
        char cbuf[] = new char[256];
        byte buf[] = new byte[256];
        int bcount = 0;
        int trows = 0;

        /*
         *  write data in a given row
         */
        TargetTable tT = (TargetTable)targetRow.getDataTable();
        // With no store columns, nothing is written and the row is not counted, but the row is
        // still cleared below.
        List<StoreColumn> sCols = storeTable.getDataColumns();
        
        if (sCols != null )
        {
            int cOffset = 0;
            int hOffset = 0;
            DataValue dv = null;
    
            // get all of the data values stored in this DataRow
            List dataValues = targetRow.getDataValues();
    
            // Get the time zone offset
            int ldataval = getTZOffset();
    
            // Get the store column at the current offset
            StoreColumn storeCol = sCols.get(hOffset);
            // hOffset counts store columns consumed and cOffset counts target values. Inside the
            // value loop, hOffset runs two ahead because of the two leading columns.
            hOffset++;
    
            // Set the value
            dv = new DataValue(storeCol);
            dv.setIntValue(ldataval);
            bufcnt = dv.getIntAsAsciiArray();
    
            // Write out the value to the history file
            for (p=0; p < bufcnt.length; p++) 
            {
                bcount++;
                if ( detail )
                {
                    fxn.print("BINWRITE bc: " + bcount + " int byte: " + p + " as ascii: " + bufcnt[p] + " as hex: " + Integer.toHexString(bufcnt[p]));
                }
                // OutputStream.write(int) writes only the low eight bits of each element.
                historyOutput.write(bufcnt[p]);
            }
    
            if ( detail )
            {
                fxn.print("TMZDIFF :(" + ldataval + ")");
            }
    
            // set the WRITETIME value
            valstr = DataTool.getCandleTimestamp();
            rslt = "" + valstr;
    
            // Get the store column at the current offset
            storeCol = sCols.get(hOffset);
            hOffset++;
    
            // Set the value
            dv = new DataValue(storeCol);
            dv.setStringValue(valstr);
            cbuf = dv.getStringAsAsciiArray();
    
            // Write out the value to the history file
            for (p=0; p < cbuf.length; p++) 
            {
                bcount++;
                if ( detail )
                {
                    fxn.print("BINWRITE bc: " + bcount + " char byte: " + p + " as ascii: " + (int)cbuf[p] + " as char: " + cbuf[p] + " as hex: " +
                              Integer.toHexString(cbuf[p]));
                }
                // A char is widened to int, so only its low eight bits reach the file.
                historyOutput.write(cbuf[p]);
            }
    
            if ( detail )
            {
                fxn.print("WRITETIME :(" + rslt + ")");
            }
    
            // assign all of the Data Columns in this DataRow
            for (p = 0; p < dataValues.size(); p++)
            {
                dv = (DataValue)dataValues.get(p);
                DataColumn dc = dv.getDataColumn();
                String tcode = dc.getColumnCode();
                String ctype = dc.getColumnType();
                DataType dt = dc.getDataType();
                // A value of type TT advances cOffset and hOffset by one each, so a target row
                // with N values needs N + 4 store columns.
                cOffset++;
    
                if ( detail )
                {
                    fxn.print("columnCode: " + tcode + 
                              " columnType: " + ctype + 
                              " tgtColumnOffset: " + cOffset + 
                              " storeColumnOffset: " + hOffset);
                }
                              
                if (dt.isInt()) 
                {
                    int intval = dv.getIntValue();
                    rslt = "" + intval;
    
                    // Get the store column at the current offset
                    StoreColumn storeColumn = sCols.get(hOffset);
                    hOffset++;
    
                    // Set the value
                    DataValue dataVal = new DataValue(storeColumn);
                    dataVal.setIntValue(intval);
                    bufcnt = dataVal.getIntAsAsciiArray();
    
                    // Write out the value to the history file
                    for (int i=0; i < bufcnt.length; i++) 
                    {
                        bcount++;
                        if ( detail )
                        {
                            fxn.print("BINWRITE bc: " + bcount + " int byte: " + i + " as ascii: " + bufcnt[i] +
                                      " as hex: " + Integer.toHexString(bufcnt[i]));
                        }
                        historyOutput.write(bufcnt[i]);
                    }
                } 
                else  
                if (dt.isString()) 
                {
                    // A null string value throws NullPointerException at getBytes() below.
                    String ls = dv.getStringValue();
                    rslt = "" + ls;
    
                    // Get the store column at the current offset
                    StoreColumn storeColumn = sCols.get(hOffset);
                    hOffset++;
    
                    // Set the value
                    DataValue dataVal = new DataValue(storeColumn);
                    dataVal.setStringValue(ls);
    
                    // encode the string as UTF8, sized to the store column's declared length
                    byte[] sbuf = java.util.Arrays.copyOf(translateEncodedChars(ls.getBytes(), null, "UTF8"),
                                                          storeColumn.getDataLength());
    
                    // Write out the value to the history file
                    for (int i = 0; i < sbuf.length; i++) 
                    {
                        bcount++;
                        if ( detail )
                        {
                            fxn.print("BINWRITE bc: " + bcount + " char byte:" + " as hex: " + Integer.toHexString(sbuf[i]));
                        }
                        historyOutput.write(sbuf[i]);
                    }
                } 
                else  
                if (dt.isTimestamp()) 
                {
                    java.sql.Timestamp tt = dv.getTimestampValue();
                    rslt = "" + tt;
    
                    // Get the store column at the current offset
                    StoreColumn storeColumn = sCols.get(hOffset);
                    hOffset++;
    
                    // Set the value
                    DataValue dataVal = new DataValue(storeColumn);
                    dataVal.setTimestampValue(tt);
                    cbuf = dataVal.getTimestampAsAsciiArray();
    
                    // Write out the value to the history file
                    for (int i = 0; i < cbuf.length; i++) 
                    {
                        bcount++;
                        if ( detail )
                        {
                            fxn.print("BINWRITE bc: " + bcount + " char byte: " + i + " as ascii: " + (int)cbuf[i] + " as char: " + cbuf[i] +
                                      " as hex: " + Integer.toHexString(cbuf[i]));
                        }
                        historyOutput.write(cbuf[i]);
                    }
                } 
                else  
                if (dt.isDecimal()) 
                {
                    BigDecimal decVal = dv.getDecimalValue();
                    if ( detail )
                    {
                        fxn.print("ZZ decimal value: " + decVal);
                    }
                    rslt = "" + decVal;
    
                    // Get the store column at the current offset
                    StoreColumn storeColumn = sCols.get(hOffset);
                    hOffset++;
    
                    // Set the value
                    DataValue dataVal = new DataValue(storeColumn);
                    dataVal.setDecimalValue(decVal);
    
                    if ( detail )
                    {
                        fxn.print("ZZ decimal value as int: " + dataVal.getIntValue());
                    }
    
                    // The decimal is written with the same int byte layout as integer columns,
                    // taken from the store column's DataValue.
                    bufcnt = dataVal.getIntAsAsciiArray();
    
                    // Write out the value to the history file
                    for (int i=0; i < bufcnt.length; i++) 
                    {
                        bcount++;
                        if ( detail )
                        {
                            fxn.print("BINWRITE bc: " + bcount + " decimal as int byte: " + i + " as ascii: " + bufcnt[i] +
                                      " as hex: " + Integer.toHexString(bufcnt[i]));
                        }
                        historyOutput.write(bufcnt[i]);
                    }
                } 
                else 
                {
                    // No bytes are written and no store column is consumed here, so the next value
                    // maps to the store column this one would have used.
                    if (error) 
                    {
                        fxn.print("Unknown data type : " + dt.getType());
                    }
                }
    
                if (detail) 
                {
                    fxn.print("Result: Row " + numRowsWritten + 
                              " Col " + hOffset + " " + tcode + ":(" + rslt + ")");
                }
            }
    
            // write samples column
            int sintval = targetRow.getSampleCount();
            rslt = "" + sintval;
    
            // Get the store column at the current offset
            StoreColumn storeColumn = sCols.get(hOffset);
            hOffset++;
    
            // Set the value
            dv = new DataValue(storeColumn);
            dv.setIntValue(sintval);
            bufcnt = dv.getIntAsAsciiArray();
    
            // Write out the value to the history file
            for (p=0; p < bufcnt.length; p++) 
            {
                bcount++;
                if ( detail )
                {
                    fxn.print("BINWRITE bc: " + bcount + " int byte: " + p + 
                              " as ascii: " + bufcnt[p] + 
                              " as hex: " + Integer.toHexString(bufcnt[p]));
                }
                historyOutput.write(bufcnt[p]);
            }
    
            if ( detail )
            {
                fxn.print("SAMPLES :(" + rslt + ")");
            }
    
            // write interval column
            int iintval = etlProduct.getInterval();
            rslt = "" + iintval;
    
            // Get the store column at the current offset
            storeColumn = sCols.get(hOffset);
            hOffset++;
    
            // Set the value
            dv = new DataValue(storeColumn);
            dv.setIntValue(iintval);
            bufcnt = dv.getIntAsAsciiArray();
    
            // Write out the value to the history file
            for (p=0; p < bufcnt.length; p++) 
            {
                bcount++;
                if ( detail )
                {
                    fxn.print("BINWRITE bc: " + bcount + " int byte: " + p + 
                              " as ascii: " + bufcnt[p] + 
                              " as hex: " + Integer.toHexString(bufcnt[p]));
                }
                historyOutput.write(bufcnt[p]);
            }
    
            if ( detail )
            {
                fxn.print("INTERVAL :(" + rslt + ")");
            }
    
            numRowsWritten = numRowsWritten + 1;
            // Flushing after each row puts completed rows in the file even if close() is never
            // reached.
            historyOutput.flush();
        }    
     

        // The row is cleared whether or not anything was written, so the caller can refill it for
        // the next record.
        targetRow.clearValues();
        fxn.exit();

    }

    // -----------------------------------------------------------------------
    
    /**
     * Open the store for reading/writing
     */
    public void open() throws IOException 
    {
        String rnm = null;
        Function fxn = unit.entry( entryOf.Public, "open()" );

        boolean detail = false;
        if ( fxn.isTracing( classOf.Detail ) )
        {
            detail = true;
        }
        
        boolean error = false;
        if ( fxn.isTracing( classOf.Error ) )
        {
            error = true;
        }

        // etlProduct and storeTable must be set first. open() resets the row counter, rewrites the
        // header and backs up the existing store before any write.
        String workDir = etlProduct.getWorkDir();
        String prdCode = etlProduct.getProductCode();

        String hdrFileDir = KSZFilePathTool.getHdrFileDir(workDir, prdCode);
        String tblName = storeTable.getTableCode();

        numRowsWritten = 0;

        // generate the HDR file name using the table code
        int offval = 0;
        // For table code "abc" the header is <hdrFileDir>ABC.hdr and the data store is
        // <hdrFileDir>ABC.
        String bname = hdrFileDir + tblName.toUpperCase() + ".hdr";
        if ( detail )
        {
            fxn.print("hdrFilename : (" + bname + ")");
        }

        // The FileWriter and PrintWriter classes are used to write the header file
        FileWriter hdrRW = new FileWriter(bname);
        PrintWriter hdrPW = new PrintWriter(hdrRW);

        List<StoreColumn> sCols = storeTable.getDataColumns();
        if (sCols != null) 
        {
            // Generate the FULL store definition
            for (int i=0; i < sCols.size(); i++) 
            {
                // Get StoreColumn object
                StoreColumn storeColumn = sCols.get(i);
                String columnCode = storeColumn.getColumnCode();
                String columnName = storeColumn.getColumnName();
                DataType dataType = storeColumn.getDataType();
                int columnLength = storeColumn.getDataLength();
                String columnType = storeColumn.getColumnType();

                // A REGULAR entry is qualified with the table name, as
                // "ABC.col(type,offset,length)". Every entry except INTERVAL ends with a tab,
                // which suits INTERVAL being the last column, as write() produces it.
                if (columnType.equals("REGULAR")) 
                {
                    hdrPW.print(tblName.toUpperCase() + "." + columnCode.toLowerCase() + 
                                "(" + dataType.getHdrDataType() + "," + offval + "," + columnLength  + ")\t");
                }
                else 
                if (columnType.equals("INTERVAL"))
                {
                    hdrPW.print(columnCode.toUpperCase() + 
                                "(" + dataType.getHdrDataType() + "," + offval  + "," + columnLength + ")");
                } 
                else 
                {
                    hdrPW.print(columnCode.toUpperCase() + 
                                "(" + dataType.getHdrDataType() + "," + offval + "," + columnLength  + ")\t");
                }

                // Offsets are running sums of the column lengths. Lengths 4, 16 and 4 give offsets
                // 0, 4 and 20.
                offval = offval + columnLength;
            }
        }

        hdrPW.flush();
        hdrPW.close();
        hdrRW = null;

        // open the binary data store file for append
        this.storeName = hdrFileDir + tblName.toUpperCase();
        // storeName must be assigned first, because backupDataStore() reads it. Appending keeps
        // existing rows, and a missing file is created empty, so the backup taken next always
        // holds the pre-open contents and a restore also undoes the rows of a new store.
        FileOutputStream x = new FileOutputStream(this.storeName, true);
        this.historyFile = x;
        backupDataStore(); // backup the data store
        this.historyOutput = new BufferedOutputStream(x);

        fxn.exit();
    }
    
    // -----------------------------------------------------------------------

    /**
     *  close the current data store
     */
    public void close() throws IOException
    {

        String rnm = null;
        Function fxn = unit.entry( entryOf.Public, "close()" );

        boolean detail = false;
        if ( fxn.isTracing( classOf.Detail ) )
        {
            detail = true;
        }
        boolean error = false;
        if ( fxn.isTracing( classOf.Error ) )
        {
            error = true;
        }

        // Valid only after open(). A second call throws NullPointerException because historyOutput
        // is set to null. Removing the backup here means a later restoreBackupDataStore() finds
        // nothing and returns true.
        this.historyOutput.flush();
        this.historyOutput.close();
        this.historyOutput = null;
        removeBackupDataStore();
        if ( detail )
        {
            fxn.print("Wrote (" + numRowsWritten + ") lines to file: " + this.storeName);
        }
        fxn.exit();
    }

    // -----------------------------------------------------------------------

    /**
     * Re-encode the bytes from one character set to another;
     * a null character set means the platform default
     */
    private byte[] translateEncodedChars(byte[] inbuf, String fromString, String toString) throws UnsupportedEncodingException 
    {
        byte[] rc = inbuf;
        String fs = null;
        // An empty array is returned as is, without decoding.
        if (inbuf.length < 1) 
        {
            return inbuf;
        }

        if (fromString == null) 
        {
            fs = new String(inbuf);
        } 
        else 
        {
            fs = new String(inbuf, fromString);
        }

        if (toString == null) 
        {
            rc = fs.getBytes();
        } 
        else 
        {
            rc = fs.getBytes(toString);
        }

        return rc;
    }

    // -----------------------------------------------------------------------

    /**
     *  get the local Timezone information in order to set the TMZDIFF column value
     */
    public int getTZOffset() 
    {
        // getRawOffset() is in milliseconds and ignores daylight saving. The sign is flipped and
        // the value converted to seconds: UTC+1 (3,600,000 ms) gives -3600, and UTC-5 gives 18000.
        return ( - (TimeZone.getDefault().getRawOffset() / 1000) );
    }
    

    // -----------------------------------------------------------------------

    /**
     *  backup the current local data store
     */
    private void backupDataStore() throws IOException 
    {
        String rnm = null;
        Function fxn = unit.entry( entryOf.Public, "backupDataStore()" );
        
        boolean detail = false;
        if ( fxn.isTracing( classOf.Detail ) )
        {
            detail = true;
        }
        
        boolean error = false;
        if ( fxn.isTracing( classOf.Error ) )
        {
            error = true;
        }
        
        // A null storeName skips the backup. A missing store file is only traced, and backupStore
        // keeps any earlier value.
        if ( this.storeName != null ) 
        {
            File dataStore = new File(this.storeName);
            
            if ( dataStore.exists() )
            {
                // an original data store file exists, create a temp file 
                this.backupStore = File.createTempFile( this.etlProduct.getProductCode(), "bin");
                if ( detail )
                {
                    fxn.print( "Backup data store to : (" + this.backupStore.getPath()  );
                }
                fileCopyNIO( dataStore, this.backupStore );                
            }
            else if ( error )
            {
                fxn.print( "DataStore " +  this.storeName +  " does not exist" );
            }
        }
        fxn.exit();
    }

    // -----------------------------------------------------------------------
    
    /**
     * remove the backup copy of the data store
     */
    private void removeBackupDataStore()
    {
        String rnm = null;
        Function fxn = unit.entry( entryOf.Public, "removeBackupDataStore()" );

        boolean detail = false;
        if ( fxn.isTracing( classOf.Detail ) )
        {
            detail = true;
        }
        
        boolean error = false;
        if ( fxn.isTracing( classOf.Error ) )
        {
            error = true;
        }
        
        
        if ( ( backupStore != null ) && 
             ( backupStore.exists() ) )
        {
            if ( detail )
            {
                fxn.print( "remove backup data store - " + this.backupStore.getPath() );
            }
            // The result of delete() is ignored. backupStore is cleared only when the file
            // existed.
            backupStore.delete();
            backupStore = null;
        }
        fxn.exit();
    }

    // -----------------------------------------------------------------------

    /**
     *  restore the backup copy of the most recent data Store 
     * 
     *  @return   true if the store was restored or no backup was available, otherwise false
     */
    public boolean restoreBackupDataStore()  throws IOException
    {
        String rnm = null;
        Function fxn = unit.entry( entryOf.Public, "restoreBackupDataStore()" );
        
        boolean detail = false;
        if ( fxn.isTracing( classOf.Detail ) )
        {
            detail = true;
        }
        
        boolean error = false;
        if ( fxn.isTracing( classOf.Error ) )
        {
            error = true;
        }
        
        boolean rc = false;
        
        // Returns true after a restore or when no backup was taken. Returns false when a backup
        // was recorded but its file no longer exists.
        if ( this.backupStore != null ) 
        {
            if ( this.backupStore.exists() )
            {
                if ( detail )
                {
                    fxn.print("restore data store from : (" + this.backupStore.getPath() );
                }
                // drop any unflushed bytes by closing the file under the buffer
                if ( this.historyOutput != null )
                {
                    this.historyFile.close();
                }
                // restore the data store
                fileCopyNIO( this.backupStore, new File( this.storeName ) );
                if ( this.historyOutput != null )
                {
                    this.historyFile = new FileOutputStream( this.storeName, true );
                    this.historyOutput = new BufferedOutputStream( this.historyFile );
                }
                // remove the backup 
                removeBackupDataStore();
                rc = true;
            }
        }
        else
        {
            if ( detail )
            {
                fxn.print( "No backup is currently available" );
            }
            rc = true;
        }
        
        return( fxn.exitFunction( rc ) );
    }

    // -----------------------------------------------------------------------

    /**
     *  Use streaming I/O to copy the contents of a file to a second file
     * 
     * @param source      the source file
     * @param dest        the target of the file copy 
     */    
    private void fileCopy(File source, File dest) throws IOException 
    {
        // open the historical data store
        FileInputStream in = new FileInputStream(source);
        FileOutputStream out = new FileOutputStream(dest);
        int bcount = 0;
        byte[] buff = new byte[1024];
        
        // read() returns -1 only at end of stream, so a short or zero-length read just continues
        // the loop.
        while (  (bcount = in.read(buff, 0, buff.length)) > -1) 
        {
            out.write(buff, 0, bcount);
        }
        
        out.close();
        in.close();     
    }

    // -----------------------------------------------------------------------
    /**
     *  Use channel transfer to copy the contents of a file to a second file
     * 
     * @param sourceFile       the source file
     * @param destinationFile  the target of the file copy 
     */
    private static void fileCopyNIO( File sourceFile, File destinationFile ) throws IOException
    {
        FileChannel source = new FileInputStream(sourceFile).getChannel();
        FileChannel destination = new FileOutputStream(destinationFile).getChannel();
        // The destination was truncated on open, and the copy starts at position 0 for the
        // source's full size.
        destination.transferFrom( source, 0, source.size() );
        source.close();
        destination.close();
    }
    

    // ----------------------------------------------------------------------
    
    /**
     *  Format the output for this class
     */
    public String print() 
    {
        String s = "";
        // storeName is null until open() or setStoreName() assigns it. After open() it is the
        // header directory plus the upper-case table code, with no extension.
        s += "\n  store file name: " + storeName;
        return s;
    }
    
    // ----------------------------------------------------------------------

}
