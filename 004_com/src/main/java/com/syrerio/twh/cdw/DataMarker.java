/*
 * Keeps a high-water marker for each name in a .mrk file, and an appended .log history, under the
 * product's work directory. A caller sets the DataProduct, then calls initialize to build both
 * file paths. getLowValue reads the marker's first line, or a default, and remembers it, and
 * setRowsProcessed records a count. setHighValue then overwrites the marker with the new value and
 * appends a log entry giving the remembered low value, the new high value and the count.
 * removeMarker deletes the marker file, so the next read falls back to the default.
 */
package com.syrerio.twh.cdw;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataMarker 
{
    private static final String COPYRIGHT =
        CopyRight.IBM_COPYRIGHT_2005;

    // instance variables -----------------------------------------------------

    private String markerName;
    /**
     * Supplies the work directory and product code for initialize, so it must be set before that
     * call.
     */
    private DataProduct dataProduct;
    private String           defaultLowValue;
    /**
     * Null until initialize runs; getLowValue, setHighValue and removeMarker all use it.
     */
    private String           mrkFilename;
    private String           logFilename;
    /**
     * Defaults to 0 and is written into each log entry.
     */
    private int              rowsProcessed;      // rows processed
    /**
     * Set only by getLowValue and shown as the From value in the log; it prints as "null" if
     * setHighValue runs first.
     */
    private String           lowValue;           // marker low value
    private static Unit unit = 
        new Unit("DataMarker", CDWPackages.BASE, "Revision: 1.0");
    /**
     * Constructor.
     * 
     * @param markerName - the name of the high value marker
     */
    public DataMarker(String markerName)
    {
        this.markerName = markerName;
    }
    //--------------------------------------------------------------------------
    // methods 
    //--------------------------------------------------------------------------
    public void setDataProduct(DataProduct dataProduct)
    {
        this.dataProduct = dataProduct;
    }
    public DataProduct getDataProduct()
    {
        return this.dataProduct;
    }
    public void initialize()
    {
        String methodName = "initialize()";
        Function function = unit.entry(entryOf.Public, methodName);
        String          mrkFileDir = "";

        // Both files share this directory and the marker name and differ only by extension; for
        // the name "T1" they end in "T1.mrk" and "T1.log".
        mrkFileDir = CDWFilePathTool.getMrkFileDir(dataProduct.getWorkDir(), 
            dataProduct.getProductCode());
        this.mrkFilename = mrkFileDir + 
            this.markerName + 
            ".mrk";
        this.logFilename = mrkFileDir + 
            this.markerName + 
            ".log";
        function.exit(); 
    }
    /**
     * Sets the default low marker.
     * 
     * @param defaultLowValue
     */
    public void setDefaultLowValue(String defaultLowValue)
    {
        this.defaultLowValue = defaultLowValue;
    }
    /**
     * Returns the low valued marker.
     * @return low valued marker.
     * @throws IOException
     */
    public String getLowValue()
        throws IOException
    {
        String methodName = "getLowValue()";
        Function function = unit.entry(entryOf.Public, methodName);
        boolean          detail       = function.isTracing(classOf.Detail);
        boolean          error        = function.isTracing(classOf.Error);

        String markerRecord    = null;          // string to hold each record
        BufferedReader          br           = null; // reader for buffering
        FileReader              fr           = null; // file to be read
        boolean                 mrkFound     = false;

        // Only existence is checked here; a file that exists but cannot be opened makes the
        // FileReader below throw an IOException to the caller.
        if (new File(mrkFilename).exists())
        {
            mrkFound = 
                true;
        }

        //----------------------------------------------------------------------
        // print flag and mrkfilename
        //----------------------------------------------------------------------
        if (detail)
        {
            function.print("mrkFound   : " + mrkFound);
        }
        if (detail)
        {
            function.print("mrkFilename   : " + mrkFilename);
        }
        // Starts from the default, which string concatenation turns into the text "null" if no
        // default was set; this value is used as is when no marker file exists.
        markerRecord = "" + this.defaultLowValue;

        //----------------------------------------------------------------------
        // if mrkfile is found, read the marker record
        //----------------------------------------------------------------------
        if (mrkFound)
        {
            fr = new FileReader(mrkFilename);
            br = new BufferedReader(fr);
            // Only the first line is read, matching setHighValue, which writes the value with no
            // line break.
            markerRecord = br.readLine();

            if (detail)
            {
                function.print("marker record: (" + 
                    markerRecord + ")");
            }
            fr.close();
            br = null;

            // if a zero length marker is found, replace with default marker
            // for the table

            if (markerRecord == null)
            {
                if (detail)
                {
                    function.print("Found null in the marker file.");
                    function.print("Using default marker 1970..");
                }
                // readLine returns null for an empty file. The fixed timestamp then replaces the
                // default stored in this object, so later reads that find no marker also return it
                // rather than the caller's earlier default.
                this.setDefaultLowValue(("1970-01-01 01:00:00.000"));
                markerRecord = this.defaultLowValue;
            }
        }
        else
        {
            if (detail)
            {
                function.print("Using default marker 1970..");
            }
        }

        //----------------------------------------------------------------------
        // return low value
        //----------------------------------------------------------------------
        lowValue = markerRecord;
        // lowValue is stored before returning so the next setHighValue can log the range.
        return (String) function.exitFunction(markerRecord);
    }
    /**
     * Sets the high value for marker.
     * @param highValue
     * @throws IOException
     */
    public void setHighValue(
        String  highValue)
        throws IOException
    {
        String methodName = "setHighValue(String)";
        Function function = unit.entry(entryOf.Public, methodName);
        boolean          detail       = function.isTracing(classOf.Detail);
        boolean            error        = function.isTracing(classOf.Error);

        FileWriter      fw              = null; // writer to write marker
        PrintWriter     pw              = null; // writer to write marker

        //----------------------------------------------------------------------
        // create marker file writer
        //----------------------------------------------------------------------
        fw = new FileWriter(mrkFilename);
        // FileWriter without the append flag truncates the marker file, so the file holds only the
        // latest high value; it throws if the directory does not exist.
        pw = new PrintWriter(fw);

        //----------------------------------------------------------------------
        // write marker record
        //----------------------------------------------------------------------
        pw.print(highValue);

        if (detail)
        {
            function.print("Wrote marker : " + 
                highValue + 
                " to markerfile: " + 
                mrkFilename);
        }
        // Closing flushes and releases the marker file before the log file is opened.
        pw.flush();
        pw.close();
        pw = null;

        //----------------------------------------------------------------------
        // create log file writer
        //----------------------------------------------------------------------
        fw              = null; // writer to write log
        pw              = null; // writer to write log
        // The true flag appends, so the log gains one entry per call.
        fw = new FileWriter(logFilename, true);
        pw = new PrintWriter(fw);

        Timestamp          timestamp;

        // Formatting the current time and parsing it back with Timestamp.valueOf gives a timestamp
        // holding the current time to the millisecond.
        timestamp = Timestamp.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));

        // Each entry spans four lines: a header with the time, then From, To and Rows.
        String logRecord = 
              "Collection : ======================== " + timestamp + " ============\n"
            + "      From : " + this.lowValue       + "\n"
            + "      To   : " + highValue           + "\n"
            + "      Rows : " + this.rowsProcessed  + "\n";

        //----------------------------------------------------------------------
        // write log record
        //----------------------------------------------------------------------
        pw.print(logRecord);

        if (detail)
        {
            function.print("Wrote logEntry : " + 
                logRecord + 
                " to logfile: " + 
                logFilename);
        }
        pw.flush();
        pw.close();
        pw = null;
        function.exit(); 
    }
    /**
     * Sets number of rows processed to track in log.
     * 
     * @param rowsProcessed
     */
    public void setRowsProcessed(int rowsProcessed)
    {
        this.rowsProcessed = rowsProcessed;
    }
    public int getRowsProcessed()
    {
        return this.rowsProcessed;
    }
    //--------------------------------------------------------------------------
    // removeMarker 
    //--------------------------------------------------------------------------
    public void removeMarker()
    {
        // Once deleted, getLowValue falls back to the default value until setHighValue writes a
        // new marker.
        File mrkFile = new File(this.mrkFilename);

        if (mrkFile.exists())
        {
            mrkFile.delete();
        }
    }
}  // public class DataMarker
