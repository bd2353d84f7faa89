package com.syrerio.twh.ksy.ext;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataRow;
import com.syrerio.twh.cdw.DataTable;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.cdw.DataValue;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class ArchiveData
{
	PrintWriter writer = null;
	private static final int dtLevel = 5; // detail trace level
	private static boolean detail = false;
	private static boolean flow = false;
	private static String newline = Enable.NEWLINE;   // newline character

	public ArchiveData() 
	{
		// The trace flags are static, so constructing any instance resets them for every instance.
		detail = DetailTrace.isDetail(dtLevel);
		flow = DetailTrace.isFlow(dtLevel);
	}

	/**
	 * Open the file for this table in the user's home directory, appending
	 * to any existing content.
	 */
	public void initialize(DataTable t)
	throws KSYException
	{
		if (flow) DetailTrace.entry();

		try
		{
			String tmp = System.getProperty("user.home");
			String exportdir = tmp + File.separator;
			String filepath = exportdir + t.getTableName();
			// The true argument opens in append mode, so each run adds lines after earlier
			// content. The file is named only by the table, so tables with the same name share one
			// file.
			writer = new PrintWriter(new BufferedWriter(new FileWriter(filepath, true)));

		}
		catch (Exception e)
		{
			DetailTrace.firstError(e);
			throw new KSYException();
		}

		if (flow) DetailTrace.exit();
	}

	/**
	 * Flush the data and close the file.
	 */
	public void terminate()
	throws KSYException
	{
		if (flow) DetailTrace.entry();

		try
		{
			// If initialize was never called, writer is null and the resulting exception surfaces
			// as a KSYException.
			writer.flush();
			writer.close();
			// The error state is kept across writes, so this reports any failure since initialize.
			if (writer.checkError())
				throw new IOException("Error writing archive file");
		}
		catch (Exception e)
		{
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		
		if (flow) DetailTrace.exit();
	}

	/**
	 * Export one row as a comma-separated line.
	 */
	public void export(DataRow dr, int rownum)
	throws KSYException
	{
		if (flow) DetailTrace.entry();

		try
		{
			DataTable t = dr.getDataTable();
			String tn = t.getTableName();
			List dvl = dr.getDataValues();
			StringBuffer rowToExport = new StringBuffer();
			String data = null;

			for  (int i=0; i < dvl.size(); i++)
			{
				DataValue dv = (DataValue) dvl.get(i);
				DataColumn dc = dv.getDataColumn();
				String cn = dc.getColumnName();

				DataType dt = dc.getDataType(); // data type for this col
				if (dt.isInt())
					data = ("" + dv.getIntValue());
				else if (dt.isDecimal())
					data = ("" + dv.getDecimalValue());
				else if (dt.isString())
					data = "\"" + String.valueOf(dv.getStringValue()).replace("\"", "\"\"") + "\""; // Put string type in quotes
				else if (dt.isTimestamp())
					data = "\"" + dv.getTimestampValue() + "\""; // Put timestamp type in quotes

				// Commas go only between values, e.g. an int 7 then a string ab gives 7,"ab".
				if (i == 0) {
					rowToExport.append(data);
				} else {
					rowToExport.append(",");
					rowToExport.append(data);
				}
			}
			// println ends the line with the platform line separator, not the newline field.
			writer.println(rowToExport.toString());

		}
		catch (Exception e)
		{
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		
		if (flow) DetailTrace.exit();
	}
}
