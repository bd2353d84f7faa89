/*
 * Writes timestamped trace text to a file that the constructor opens. Each println entry carries a
 * time-of-day stamp and the text from DevTraceBack.findCaller(2), and printStackTrace sends stack
 * traces into the same file. The PrintWriter has no auto-flush, so output may not reach the file
 * until flush or close is called.
 */
package com.syrerio.twh.cdw.dev;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DevTrace

{

	// Details

	private static String COPYRIGHT =
			"\n\nLicensed Materials - Property of Example Corp.\nTivoli Data Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	// Data

	private String tracefilename;
	private PrintWriter traceout;
	private SimpleDateFormat longDf;
	private SimpleDateFormat df;
	private DevTraceBack tb;

	public DevTrace(String tracefilename)

	{

		this.tracefilename = tracefilename;

		FileWriter fw = null;
		try
		{
			fw = new FileWriter(tracefilename);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.err.println("Could not open tracefile:"+tracefilename);
			// A file that cannot be opened ends the whole JVM with status 1 instead of throwing,
			// so the constructor never returns without a writer.
			System.exit(1);
		}

		this.traceout = new PrintWriter(fw);

		// "HH" is a 24-hour clock, so 14:05:07.123 prints as 14.05.07.123.
		longDf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS");
		// Only this start marker uses the full date and time; later entries use the shorter
		// time-of-day format in df.
		traceout.println("\n  "+longDf.format(new Date())+": Trace start");

		df = new SimpleDateFormat("HH.mm.ss.SSS");

		tb = new DevTraceBack();

	}

	// Accessors
	
	public String getTraceFilename()
	{
		return tracefilename;
	}

	public void println(String str)

	{

		if(traceout != null)
			traceout.println("\n  "+df.format(new Date())+": "+tb.findCaller(2)+"\n"+"\n  "+str);

		else
		{
			System.out.println("null PrintWriter in Trace.println()");
			System.out.println("\n  "+df.format(new Date())+": "+str);
		}

	}

	public void flush()

	{

		if(traceout != null)
			traceout.flush();

		else
			System.out.println("null PrintWriter in Trace.flush()");

	}

	public void close()

	{

		if(traceout != null)
			traceout.close();

		else
			System.out.println("null PrintWriter in Trace.close()");

	}

	public void printStackTrace(Exception ex)

	{

		if(traceout != null)
			ex.printStackTrace(traceout);

		else
		{
			System.out.println("null PrintWriter in Trace.printStackTrace()");
			ex.printStackTrace();
		}

	}

}
