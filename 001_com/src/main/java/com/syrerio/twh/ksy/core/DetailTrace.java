package com.syrerio.twh.ksy.core;

import com.syrerio.twh.ksy.KSYFilePathTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DetailTrace provides operations to trace detail program flow. Services are
 * implemented as static methods.
 * 
 * A new log file is set up whenever the max line number is reached. The
 * routines get/set line and file counters. The trace file name is constructed
 * from the base trace file name and a time marker and a number producing a
 * unique trace-filename that fits into logs-directory.
 * 
 */
public class DetailTrace {

	// Settings
	private final static int TIME_PER_LINES = 1000;
	private final static int MAX_FILES_DELETE = 100;
	private final static String NAME_MIDDLEFIX = "_sy_java_";
	private final static String NAME_SUFFIX = ".log";

	// Trace line formatting
	private final static String nl = System.getProperty("line.separator");
	private final static String LINE_PREFIX = "== ";
	private final static String ENTRY = " Entry";
	private final static String EXIT = " Exit";
	public final static String EXCEPTION = "EXCEPTION: ";

	private final static SimpleDateFormat longDf = new SimpleDateFormat(
			"yyyy-MM-dd HH.mm.ss.SSS Z");
	private final static SimpleDateFormat df = new SimpleDateFormat(
			"HH.mm.ss.SSS");

	// For finding method names in trace
	private final Throwable tracer = new Throwable();
	private final StringWriter sw = new StringWriter(1024);
	private final PrintWriter out = new PrintWriter(sw, false);

	// Instance of DetailTrace
	private static DetailTrace dTrace = new DetailTrace();
	private static int maxLines = 300000;
	private static int maxFiles = 5;
	private static boolean doSqlDump = false;

	// Instance variables
	private int fileCount = 0; // Number of log files (within wrap-around)
	/**
	 * Holds the number the next line will get in the current file, so a value of 1 means nothing
	 * has been written yet.
	 */
	private int lineCount = 1; // Lines actually in file
	private int overallLineCount = 1;
	private int overallFileCount = 0;
	private int wrapCount = 0;
	private int continueCount = 0;
	private String traceFileName = null;
	private String baseFileName = null;
	private int traceLevel = 0;
	private long timeSeconds = 0;
	private PrintWriter traceout = null;
	private Throwable firstException = null;

	/**
	 * Constructor is private, the single instance is held in dTrace.
	 */
	private DetailTrace() {
	}

	public synchronized int getTraceLevel() {
		return traceLevel;
	}

	public synchronized void setTraceLevel(int v) {
		traceLevel = v;
	}

	public synchronized String getTraceFileName() {
		return traceFileName;
	}

	public synchronized void setTraceFileName(String v) {
		traceFileName = v;
	}

	public synchronized String getBaseFileName() {
		return baseFileName;
	}

	public synchronized void setBaseFileName(String v) {
		baseFileName = v;
	}

	public synchronized PrintWriter getTraceout() {
		return traceout;
	}

	public synchronized void setTraceout(PrintWriter v) {
		traceout = v;
	}

	public synchronized int getLineCount() {
		return lineCount;
	}

	public synchronized void setLineCount(int v) {
		lineCount = v;
	}

	public synchronized int getFileCount() {
		return fileCount;
	}

	public synchronized void setFileCount(int v) {
		fileCount = v;
	}

	public synchronized int getOverallLineCount() {
		return overallLineCount;
	}

	public synchronized void setOverallLineCount(int v) {
		overallLineCount = v;
	}

	public synchronized int getOverallFileCount() {
		return overallFileCount;
	}

	public synchronized void setOverallFileCount(int v) {
		overallFileCount = v;
	}

	public synchronized int getContinueCount() {
		return continueCount;
	}

	public synchronized void setContinueCount(int v) {
		continueCount = v;
	}

	public synchronized int getWrapCount() {
		return wrapCount;
	}

	public synchronized void setWrapCount(int v) {
		wrapCount = v;
	}

	public synchronized Throwable getFirstException() {
		return firstException;
	}

	public synchronized void setFirstException(Throwable v) {
		firstException = v;
	}

	public synchronized long getTimeSeconds() {
		return timeSeconds;
	}

	public synchronized void setTimeSeconds(long v) {
		timeSeconds = v;
	}

	/**
	 * Returns the detail trace instance. The object is used for synchronizing
	 * the logging operations.
	 * 
	 * @return the singleton of DetailTrace
	 */
	public static synchronized DetailTrace getDetailTraceInstance() {
		return dTrace;
	}

	/**
	 * Tracing an entry into a method. Puts out the followings trace file lines:
	 * [package.classname.methodname Entry]
	 */
	public static synchronized void entry() {
		// Depth 1 names the method that called entry(), not entry() itself.
		dTrace.printLine(dTrace.findCaller(1) + ENTRY);
	}

	/**
	 * Tracing an exit out from a method. Puts out the followings trace file
	 * lines: [package.classname.methodname Exit]
	 */
	public static synchronized void exit() {
		dTrace.printLine(dTrace.findCaller(1) + EXIT);
	}

	/**
	 * Puts out an error message prefixed with "EXCEPTION: " to the trace file.
	 * 
	 * @param error
	 *            the error message to be put out
	 */
	public static synchronized void error(String error) {
		dTrace.printLine(EXCEPTION + error);
	}

	/**
	 * Stores the exception as first exception, writes its stack trace into the
	 * trace file and onto stderr.
	 * 
	 * @param th
	 *            the detailed exception information traced
	 */
	public static synchronized void firstError(Throwable th) {

		dTrace.setFirstException(th);

		// Can be null if building the text failed; printLine then writes "null".
		String exString = prtStackTrace(th);
		dTrace.printLine(exString);

		prtException(th);

	}

	/**
	 * Traces an SQL exception and all exceptions chained to it by
	 * getNextException().
	 * 
	 * @param e
	 *            the detailed exception information traced
	 */
	public static synchronized void SQLError(SQLException e) {

		SQLException exc = e;

		while (exc != null) {
			// firstError overwrites the stored exception each time, so after the loop
			// getFirstException holds the last exception of the chain. Every link still goes to
			// the trace and stderr.
			firstError(exc);
			exc = exc.getNextException();
		}

	}

	/**
	 * Puts out the informative variable value or other type information to
	 * trace file: [anArbitraryValue]
	 * 
	 * @param data
	 *            the value to be put out
	 */
	public static synchronized void detail(String data) {
		dTrace.printLine(data);
	}

	public static synchronized boolean isDetail(int level) {
		if (level <= dTrace.getTraceLevel())
			return true;
		return false;
	}

	public static synchronized boolean isFlow(int level) {

		// Always false, whatever the level.
		return false;

	}

	/**
	 * Get stackTrace, returns as a string.
	 */
	public static synchronized String prtStackTrace(Throwable th) {

		String st = null;

		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Closing the writer before toString is required, or the buffered text never reaches
			// the byte stream.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(baos));

			th.printStackTrace(pw);
			pw.close();

			st = baos.toString();

		} catch (Throwable txt) {

			th.printStackTrace();

		}

		return st;

	}

	/**
	 * Write onto stderr.
	 */
	public static synchronized void prtException(Throwable th) {

		th.printStackTrace();

	}

	/**
	 * Initializes this class from system properties and opens the trace file,
	 * resuming the current one if lines were already written.
	 * 
	 */
	public static synchronized boolean initialize() {

		try {

			String dataWarehouseWorkDir = System
					.getProperty("ibm.tdw.workDir");

			String productCode = System
					.getProperty("ibm.tdw.productCode");
			// An unset or empty product code falls back to "KSY" for the log directory.
			if (productCode == null || productCode.equals("")) {
				productCode = "KSY";
			}

			String maxFilesStr = System
					.getProperty("ibm.tdw.maxNumberDetailTraceFiles");
			if (maxFilesStr != null) {
				try {
					// A non-numeric value keeps the current setting (5 files, 300000 lines unless
					// changed before).
					maxFiles = Integer.parseInt(maxFilesStr);
				} catch (Exception ex) {
					prtErr("ibm.tdw.maxNumberDetailTraceFiles"
							+ " is not a number, using default = " + maxFiles);
				}
			}

			String maxLinesStr = System
					.getProperty("ibm.tdw.maxLinesForDetailTraceFile");
			if (maxLinesStr != null) {
				try {
					maxLines = Integer.parseInt(maxLinesStr);
				} catch (Exception ex) {
					prtErr("ibm.tdw.maxLinesForDetailTraceFile"
							+ " is not a number, using default = " + maxLines);
				}
			}

			// kjr.trace.params must be set; otherwise this call throws, the catch at the end
			// reports it and no trace file is opened.
			String params = System.getProperty("kjr.trace.params")
					.toUpperCase().trim();

			String defaultLevel = "1";
			int paramsTraceLevel = Integer.parseInt(defaultLevel);

			dTrace.setTraceLevel(paramsTraceLevel);

			// The params are upper-cased, so matching is case-insensitive. A leading "ALL" means
			// level 5 plus SQL dumping.
			if (params.startsWith("ALL")) {

				paramsTraceLevel = 5;
				doSqlDump = true;

			} else {

				// The checks run in ascending order and each match overwrites the level, so the
				// highest KSYn unit present wins.
				if (params.indexOf("UNIT:KSY1" + " ALL") >= 0) {
					paramsTraceLevel = 1;
				}

				if (params.indexOf("UNIT:KSY2" + " ALL") >= 0) {
					paramsTraceLevel = 2;
				}

				if (params.indexOf("UNIT:KSY3" + " ALL") >= 0) {
					paramsTraceLevel = 3;
				}

				if (params.indexOf("UNIT:KSY4" + " ALL") >= 0) {
					paramsTraceLevel = 4;
				}

				if (params.indexOf("UNIT:KSY5" + " ALL") >= 0) {
					paramsTraceLevel = 5;
				}

				if (params.indexOf("UNIT:KSYSQL" + " ALL") >= 0) {
					doSqlDump = true;
				}

			}

			dTrace.setTraceLevel(paramsTraceLevel);

			String dir = KSYFilePathTool.getLogFileDir(dataWarehouseWorkDir,
					productCode);

			String hostName = "localhost";

			try {

				InetAddress ina = InetAddress.getLocalHost();
				ina.getAddress();
				// Keeps "localhost" if the lookup fails.
				hostName = ina.getHostName().toLowerCase();

			} catch (Exception txt) {
			}

			// The full name is built later, e.g. dir + "myhost_sy_java_" + hex seconds +
			// "-01.log".
			String fileName = dir + hostName + NAME_MIDDLEFIX;

			dTrace.setBaseFileName(fileName);

			// Lines already written: resume the current trace file
			boolean resumeSetting = false;
			// No lines written yet: start from fresh counters and a new file. Otherwise the
			// existing file is reopened for appending.
			if (dTrace.getLineCount() <= 1) {
				dTrace.setWrapCount(0);
				dTrace.setContinueCount(0);
				dTrace.setFileCount(0);
				dTrace.setOverallFileCount(0);
				dTrace.setLineCount(1);
				dTrace.setOverallLineCount(1);
			} else {
				resumeSetting = true;
			}

			dTrace.open(resumeSetting);

		} catch (Exception txt) {

			txt.printStackTrace();
			System.err.println("Could not initialize detail trace");

		}

		// Returns true even when initialization failed and no file was opened.
		return true;
	}

	/**
	 * Terminate method in shutdown flow.
	 * 
	 */
	public static synchronized void terminate() {

		try {

			// Paused close: the file name and continue count are kept, so a later initialize()
			// appends to the same file.
			dTrace.close(true);

		} catch (Exception txt) {

			txt.printStackTrace();
			System.err.println("Could not terminate detail trace");

		}

	}

	/**
	 * Setup new log file name.
	 * 
	 */
	public synchronized void setupFilename(int c) {

		String sCount = String.valueOf(c);

		// Pads to two digits, e.g. 3 gives "03" and 12 gives "12".
		if (c < 10) {
			sCount = "0" + c;
		}

		String localBaseFileName = dTrace.getBaseFileName();
		// Reuses the timestamp saved by setupFilename(), so every file of one run shares the same
		// hex time part and differs only in its number.
		String now1 = Long.toHexString(dTrace.getTimeSeconds());
		String localTraceFileName = localBaseFileName + now1 + "-" + sCount
				+ NAME_SUFFIX;

		dTrace.setTraceFileName(localTraceFileName);

	}

	/**
	 * Setup new log file name.
	 * 
	 */
	public synchronized void setupFilename() {

		String sCount = "01";
		String localBaseFileName = dTrace.getBaseFileName();

		// Seconds since the epoch, written in hex, e.g. 1000000000 becomes "3b9aca00".
		long timeNow = System.currentTimeMillis() / 1000;
		String now1 = Long.toHexString(timeNow);
		String localTraceFileName = localBaseFileName + now1 + "-" + sCount
				+ NAME_SUFFIX;

		dTrace.setTimeSeconds(timeNow);

		dTrace.setTraceFileName(localTraceFileName);

	}

	/**
	 * Opens the trace file and setups common parameters. The fileCount may be
	 * changed here. Puts a header line into the log file telling whether the
	 * trace was started, resumed or continued, followed by the trace settings.
	 * 
	 */
	public synchronized void open(boolean resumeOpen) {

		PrintWriter localTraceout = null;
		String localTraceFileName = null;

		int localWrapCount = dTrace.getWrapCount();
		int localContinueCount = dTrace.getContinueCount();
		int localFileCount = dTrace.getFileCount();
		int localOverallFileCount = dTrace.getOverallFileCount();

		// A fresh name and timestamp are made only for the very first file. After a rollover,
		// close(false) has already set the next name, and a resume keeps the current one.
		if ((resumeOpen == false) && (localContinueCount == 0)) {

			localFileCount++;
			localOverallFileCount++;
			setupFilename();

		}

		localTraceFileName = dTrace.getTraceFileName();

		dTrace.setFileCount(localFileCount);
		dTrace.setOverallFileCount(localOverallFileCount);
		dTrace.setWrapCount(localWrapCount);
		FileWriter fw = null;

		// new file
		try {

			// Append only when resuming. A continued file is truncated, so a file number reused
			// after wrap-around starts empty.
			fw = new FileWriter(localTraceFileName, resumeOpen);

		} catch (Exception txt) {

			txt.printStackTrace();
			prtErr("Could not open tracefile:" + localTraceFileName);
			dTrace.setTraceout(null);
			return;

		}
		localTraceout = new PrintWriter(fw);
		dTrace.setTraceout(localTraceout);

		String sLine = nl + LINE_PREFIX + longDf.format(new Date());
		String param = "level: " + traceLevel + ", maxFiles: " + maxFiles
				+ ", maxLines: " + maxLines + ", sqlDump: " + doSqlDump;

		// The header says "started" for the first file, "continued" after a rollover and "resumed"
		// after initialize() finds lines already written.
		if (localContinueCount == 0) {

			if (resumeOpen) {
				localTraceout
						.print(sLine + " : Trace resumed, " + param + nl + nl);
			} else {

				localTraceout
						.print(sLine + " : Trace started, " + param + nl + nl);
			}

		} else {

			if (resumeOpen) {
				localTraceout
						.print(sLine + " : Trace resumed, " + param + nl + nl);
			} else {

				localTraceout.print(sLine + " : Trace continued, " + param + nl
						+ nl);
			}

		}

	}

	/**
	 * Trace a line. The input string is prefixed with "== ", the overall line
	 * number and the thread name. After every TIME_PER_LINES lines a timestamp
	 * and the memory in use are appended to the log file.
	 * 
	 * @param inputStr
	 *            the line information to be put out
	 */
	public synchronized void printLine(String inputStr) {

		PrintWriter localTraceout = dTrace.getTraceout();
		int localLineCount = dTrace.getLineCount();
		int localOverallLineCount = dTrace.getOverallLineCount();

		if (localTraceout != null) {

			// The rollover check runs before writing, so each file gets at most maxLines counted
			// lines. close(false) must run first because it picks the next file name that
			// open(false) uses.
			if (localLineCount > maxLines) {

				dTrace.close(false);
				dTrace.open(false);

				localTraceout = dTrace.getTraceout();
				if (localTraceout == null) {
					return;
				}
				localLineCount = 1;
				dTrace.setLineCount(localLineCount);

			}

			// The prefix shows the overall count, which keeps running across files, not the count
			// within the current file.
			String lineHead = LINE_PREFIX + localOverallLineCount + " t="
					+ Thread.currentThread().getName() + " ";
			localTraceout.println(lineHead + inputStr);

			// Adds a timestamp and memory block at lines 1000, 2000, and so on. These extra lines
			// do not count toward maxLines.
			if ((localLineCount % TIME_PER_LINES) == 0) {
				String sLine = nl + LINE_PREFIX + longDf.format(new Date());
				localTraceout.print(sLine + " : Trace time : Memory in bytes : "
						+ Runtime.getRuntime().totalMemory() + nl + nl);
			}

			// update counters
			localLineCount = localLineCount + 1;
			localOverallLineCount = localOverallLineCount + 1;

			dTrace.setLineCount(localLineCount);
			dTrace.setOverallLineCount(localOverallLineCount);

		} else {

			prtErr("null PrintWriter in Trace.println()");

		}

	}

	/**
	 * Dumps sql string to Trace if SQL dumping is enabled in the trace
	 * parameters.
	 * 
	 */
	public static synchronized void dumpSQLInfo(String inputStr) {

		PrintWriter localTraceout = dTrace.getTraceout();
		int localLineCount = dTrace.getLineCount();

		if (localTraceout != null) {

			if (doSqlDump) {

				String sLine = nl + LINE_PREFIX + longDf.format(new Date());
				String sTxt1 = " : Trace SQL Dump : Memory in bytes : ";
				String sTxt2 = Long.toString(Runtime.getRuntime().totalMemory());
				localTraceout.print(sLine + sTxt1 + sTxt2 + nl + nl);

				String lineHead = "  t=" + Thread.currentThread().getName()
						+ " ";

				localTraceout.println(lineHead + inputStr);

				// Counts every dump as 200 lines against the per-file limit, whatever its real
				// length. The overall line number is left unchanged.
				localLineCount = localLineCount + 200;

				dTrace.setLineCount(localLineCount);

			}

		} else {

			prtErr("null PrintWriter in Trace.println()");

		}

	}

	/**
	 * Dumps sql string to Trace at end of statement, regardless of the SQL
	 * dump setting.
	 * 
	 */
	public static synchronized void dumpSQLInfoAtEnd(String inputStr) {

		PrintWriter localTraceout = dTrace.getTraceout();
		int localLineCount = dTrace.getLineCount();

		if (localTraceout != null) {

			String sLine = nl + LINE_PREFIX + longDf.format(new Date());
			String sTxt1 = " : Trace SQL Dump : Memory in bytes : ";
			String sTxt2 = Long.toString(Runtime.getRuntime().totalMemory());
			localTraceout.print(sLine + sTxt1 + sTxt2 + nl + nl);

			String lineHead = "  t=" + Thread.currentThread().getName() + " ";

			localTraceout.println(lineHead + inputStr);

			localLineCount = localLineCount + 200;

			dTrace.setLineCount(localLineCount);

		} else {

			prtErr("null PrintWriter in Trace.println()");

		}

	}

	/**
	 * Close the current trace file.
	 * 
	 * @param paused
	 *            if true pause followed by resume call, otherwise continue new
	 *            file
	 */
	public synchronized void close(boolean paused) {

		PrintWriter localTraceout = dTrace.getTraceout();
		if (localTraceout != null) {

			int localContinueCount = 0;
			int fileNumber = 0;

			// Only terminate() passes true. A rollover from printLine passes false.
			if (paused) {
				localTraceout.print(nl + LINE_PREFIX
						+ longDf.format(new Date()) + " : Trace paused" + nl
						+ nl);
			} else {

				localContinueCount = dTrace.getContinueCount();
				localContinueCount = localContinueCount + 1;
				dTrace.setContinueCount(localContinueCount);

				// Only the first file gets number 01. Rollover files start at 02.
				fileNumber = localContinueCount + 1;
				if (fileNumber > maxFiles) {

					// Example with maxFiles 5: continue counts 1 to 4 give files 02 to 05, and
					// count 5 gives 02 again.
					fileNumber = (localContinueCount - 1)
							% Math.max(maxFiles - 1, 1) + 2;

				}

				setupFilename(fileNumber);

				String localTraceFileName = dTrace.getTraceFileName();

				localTraceout.print(nl + LINE_PREFIX
						+ longDf.format(new Date())
						+ " : Trace continues in " + localTraceFileName + nl
						+ nl);

			}

			localTraceout.flush();
			localTraceout.close();

		} else {

			prtErr("null PrintWriter in close");

		}
	}

	/**
	 * Flush the trace output.
	 * 
	 */
	public static synchronized void flush() {
		PrintWriter localTraceout = dTrace.getTraceout();
		if (localTraceout != null) {
			localTraceout.flush();
		}
	}

	/**
	 * Appends the stack trace to the trace file if traceout is not null,
	 * otherwise prints to standard error.
	 * 
	 * @param ext
	 *            the detailed exception information traced
	 */
	public synchronized void printStackTrace(Exception ext) {

		PrintWriter localTraceout = dTrace.getTraceout();
		if (localTraceout != null) {
			ext.printStackTrace(localTraceout);
		} else {
			prtErr("null PrintWriter in Trace.printStackTrace()");
			ext.printStackTrace();
		}
	}

	/**
	 * Finds out the calling method at the given depth from the current stack
	 * trace and returns its frame line without the leading "at ".
	 * 
	 * @param depth
	 *            the caller depth
	 * @throws IllegalArgumentException
	 *             if depth is negative or greater than the stack depth
	 */
	public synchronized String findCaller(int depth) {

		if (depth < 0)
			throw new IllegalArgumentException();
		// Example: entry() calls findCaller(1), which reads line 4. Line 3 is entry() and line 4
		// is the method that called it.
		int frameLine = depth + 3; // +3: header line, this method, and its caller

		// The writer and throwable are reused on every call, so the buffer must be emptied first
		// or old traces would shift the line numbers.
		sw.getBuffer().setLength(0);
		tracer.fillInStackTrace();
		tracer.printStackTrace(out);

		LineNumberReader lnr = new LineNumberReader(new StringReader(sw
				.toString()));
		try {
			String line;
			while ((line = lnr.readLine()) != null)
				if (lnr.getLineNumber() == frameLine)
					return beautify(line);
		} catch (IOException ieo) {
			throw new RuntimeException(ieo.toString()); // should never happen
		}

		// Reached when the stack has fewer frames than the requested depth.
		throw new IllegalArgumentException();
	}

	// cutoff the prepended "at "
	private static synchronized String beautify(String line) {
		String trimmedLine = line.trim();
		if (trimmedLine.startsWith("at "))
			return trimmedLine.substring(3);
		return trimmedLine;
	}

	// Helper method just to be sure to use same formats with prtErr
	private static synchronized void prt(String ln) {
		System.out.println(ln);
	}

	// Helper method just to be sure to use same formats with prt
	private static synchronized void prtErr(String ln) {
		System.err.println(ln);
	}

	private static synchronized void deleteFile(String fileNameToDelete) {

		try {

			System.gc();

			File fileInfo = new File(fileNameToDelete);
			FileWriter fw = new FileWriter(fileInfo);
			fileInfo.delete();
			fw.close();
			fileInfo.delete();

		} catch (Exception txt) {
			prtErr("failed to delete file " + fileNameToDelete);
			txt.printStackTrace();
		}

	}

}
