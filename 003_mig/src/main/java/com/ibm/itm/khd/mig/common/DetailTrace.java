package com.ibm.itm.khd.mig.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DetailTrace 
 * 
 * Functions for "detailed" trace.
 * System.properties are used both for verbosity level and for tracefile locations.
 * Tracefiles are rotated to preserve disk space.
 */


public class DetailTrace {
	/**
	 * Trace lines per file; header and trailer lines are not counted.
	 */
	private static final int MAX_LINES = 300000; // throttle for trace file size
	/**
	 * open() cycles through the base name and numbers 2 to 5, then reuses the base name, so one
	 * run keeps at most five files.
	 */
	private static final int MAX_FILES = 5; // throttle for number of trace files
	/**
	 * initialize() removes numbered files 1 to 100 left by earlier runs.
	 */
	private static final int MAX_FILES_DELETE = 100; // throttle on retirement of older trace files - for cleanup
	private static final String NAME_PREFIX = "RAS1_Mig_Detail";
	private static final String NAME_SUFFIX = ".log";
	private static final String nl  = System.getProperty("line.separator");
	private static final String LINE_PREFIX = "== ";
	private static final String ENTRY = " Entry";
	private static final String EXIT = " Exit";
	private static final String EXCEPTION = "EXCEPTION: ";
	/**
	 * SimpleDateFormat is not synchronized, so this shared instance must be used by one thread at
	 * a time.
	 */
	private static final SimpleDateFormat longDf 
	= new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS Z");
	private static final SimpleDateFormat df 
	    = new SimpleDateFormat("HH.mm.ss.SSS");
	
	/**
	 * tracer, sw and out are shared by every findCaller call, so calls must not run concurrently.
	 */
	private final Throwable tracer = new Throwable();
	private final StringWriter sw = new StringWriter(1024);
	private final PrintWriter out = new PrintWriter(sw, false);
	private static DetailTrace dTrace = new DetailTrace();
	private int fileCount = 0;
	private int lineCount = 1;
	private int overallLineCount = 1;
	private int overallFileCount = 0;
	private int wrapCount = 0;
	private int continueCount = 0;
	private String traceFileName = null;
	private String baseFileName = null;
	private int traceLevel = 0;
	private PrintWriter traceout = null;
	private Throwable firstException = null;
	// do not instantiate this class directly, use the DetailTrace.getDetailTraceInstance method instead, only once, Singleton
	private DetailTrace() {}
	
	// getters and setters
	public int getTraceLevel() {
		return traceLevel;
	}
	
	public void setTraceLevel(int traceLevel) {
		this.traceLevel = traceLevel;
	}

	public String getTraceFileName() {
		return traceFileName;
	}

	public void setTraceFileName(String traceFileName) {
		this.traceFileName = traceFileName;
	}

	public String getBaseFileName() {
		return baseFileName;
	}

	public void setBaseFileName(String baseFileName) {
		this.baseFileName = baseFileName;
	}

	public PrintWriter getTraceout() {
		return traceout;
	}

	public void setTraceout(PrintWriter traceout) {
		this.traceout = traceout;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public int getFileCount() {
		return fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public int getOverallLineCount() {
		return overallLineCount;
	}

	public void setOverallLineCount(int overallLineCount) {
		this.overallLineCount = overallLineCount;
	}

	public int getOverallFileCount() {
		return overallFileCount;
	}

	public void setOverallFileCount(int overallFileCount) {
		this.overallFileCount = overallFileCount;
	}

	public int getContinueCount() {
		return continueCount;
	}

	public void setContinueCount(int continueCount) {
		this.continueCount = continueCount;
	}

	public int getWrapCount() {
		return wrapCount;
	}

	public void setWrapCount(int wrapCount) {
		this.wrapCount = wrapCount;
	}

	public Throwable getFirstException() {
		return firstException;
	}

	public void setFirstException(Throwable firstException) {
		this.firstException = firstException;
	}

	public static DetailTrace getDetailTraceInstance() {
		return dTrace;
	}
	
	// Use for constant level tracing
	public static void entry() {
		dTrace.printLine(dTrace.findCaller(1) + ENTRY);
	}
	
	public static void exit() {
		dTrace.printLine(dTrace.findCaller(1) + EXIT);
	}
	
	// Use for areas of importance to function comprehension
	public static void error(String message) {
		dTrace.printLine(EXCEPTION + message);
	}
	
	public static void firstError(Throwable ex) {
		dTrace.setFirstException(ex);
		dTrace.printLine(DetailTrace.prtStackTrace(ex));
		DetailTrace.prtException(ex);
	}
	
	public static void SQLError(SQLException ex) {
		// Walks the chain via getNextException and traces each entry. Afterwards getFirstException
		// holds the last exception of the chain.
		SQLException saveException = ex;
		while (saveException != null) {
			DetailTrace.firstError(saveException);
			saveException = saveException.getNextException();
		}
	}
	
	public static void detail(String message) {
		dTrace.printLine(message);
	}
	
	public static boolean isDetail(int level) {
		// A message is traced when its level is at or below the configured level, which defaults
		// to 1.
		if (level <= dTrace.getTraceLevel()) {
			return true;
		} else {
			return false;
		}
	}
	
	// Flow tracing is always disabled
	public static boolean isFlow(int level) {
		return false;
	}

	
	// conditional printing functions
	public static String prtStackTrace(Throwable ex) {
		// Stays null when IS_TRACING is false or printing fails, and printLine then writes the
		// text "null".
		String result = null;
		try {
		if (KHDGlobals.IS_TRACING) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(baos));
		    ex.printStackTrace(pw);  
		    // Closing flushes the OutputStreamWriter's buffer into baos; reading before that could
		    // give partial text.
		    pw.close();
		    result = baos.toString();
			return result;
		} else {
			return result;
		}
		} catch (Throwable ex1	) {
			ex.printStackTrace();
			return result;
		}
	}
 
	public static void prtException(Throwable ex) {
	}
 
	/**
	 * Reads the trace settings from the system properties, removes old trace files
	 * and opens a new trace file.
	 */
	public static void initialize() {
		try {
			String wd = System.getProperty("ibm.itm.khd.workDir");
			String pc = System.getProperty("ibm.itm.khd.productCode");
			if (pc == null) pc = "KHD"; // default product code
			if (pc.equals("")) pc = "KHD";
			String dtLvl = System.getProperty("ibm.itm.khd.mig.common.detailTraceLevel");
			if (dtLvl == null) dtLvl = "1"; // default trace level
			if (dtLvl.equals("")) dtLvl = "1"; // default trace level
			// A non-numeric level throws NumberFormatException, which is caught below. No file is
			// then opened, and each printLine call reports the null writer on stderr.
			dTrace.setTraceLevel(Integer.parseInt(dtLvl));
			
			String tmpf = KHDFilePathTool.getHdrFileDir(wd, pc);
			// getHdrFileDir ends with a separator on Windows and Unix, so bfn is a directory plus
			// "KHDRAS1_Mig_Detail" with no extension.
			String bfn = tmpf + pc.toUpperCase() + NAME_PREFIX;
			dTrace.setBaseFileName(bfn);
			String baseName = pc.toUpperCase() + NAME_PREFIX + NAME_SUFFIX;	
	
			String[] fileNames = null;
			// list() returns null when the path is not a readable directory; nothing is deleted
			// then.
			fileNames = new File(tmpf).list();
			
			if (fileNames != null) {
				// Only the base name and numbered names 1 to 100 are deleted; other files in the
				// directory stay.
				for (int i = 0; i < fileNames.length; i++) {
					String testFileName = fileNames[i];
					// if file is base file name, delete it and skip to next name
					if (testFileName.equals(baseName)) {
						deleteFile(tmpf + File.separator + baseName);
					} else {
						// if not base file name, check for and delete appropriate files supporting rotation
						for (int j = 1; j <= MAX_FILES_DELETE; j++) {
							String rotName = pc.toUpperCase() + NAME_PREFIX + j + NAME_SUFFIX;
							if (testFileName.equals(rotName)) {
								deleteFile(tmpf + File.separator + rotName);
							}
						}
					}				
				}
			} 
			// Now open a trace file
			dTrace.open();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.err.println("Could not initialize detail trace");
		}
		
	}

	/**
	 * Writes the final trailer and closes the trace file
	 */
	public static void terminate() {
		try {			
			dTrace.close(true);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.err.println("Could not terminate detail trace");
		}
	}
	
	/** 
	 * Open of trace file
	 */
	public void open() {
		// locals
		FileWriter fw = null;
		PrintWriter localTraceout = null;
		String localFileName = null;
		// State is read through the dTrace singleton; with one instance this is the same object as
		// this.
		String bfn = dTrace.getBaseFileName();
		boolean wrapFlag = false;
		boolean continueFlag = false;	
		int wc = dTrace.getWrapCount(); 
		int cc = dTrace.getContinueCount();
		int fc = dTrace.getFileCount();
		int ofc = dTrace.getOverallFileCount();
		fc = fc + 1;
		ofc = ofc + 1;
		// determine name of current trace file - use .log if first from this process, or if wrapped
		if (fc == 1) {
			localFileName = bfn + NAME_SUFFIX;
		} else if (fc > MAX_FILES) {
			fc = 1;
			localFileName = bfn + NAME_SUFFIX;
			cc++;
			wc++;
			wrapFlag = true;
		} else {
			localFileName = bfn + fc + NAME_SUFFIX;
			cc++;
			continueFlag = true;
		}
		dTrace.setFileCount(fc);
		dTrace.setOverallFileCount(ofc);
		dTrace.setWrapCount(wc);
		dTrace.setContinueCount(cc);
		try {
			// FileWriter without append truncates an existing file, so a wrapped base file starts
			// empty.
			fw = new FileWriter(localFileName);
			dTrace.setTraceFileName(localFileName);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			prtErr("Could not open tracefile:" + localFileName);
			dTrace.setTraceout(null);
			return;
		}
		// Open a stream without auto-flushing
		localTraceout = new PrintWriter(fw);
		dTrace.setTraceout(localTraceout);
	    String now = nl + LINE_PREFIX + longDf.format(new Date());
	    if (!wrapFlag) {
	    	if (!continueFlag) {
	    		localTraceout.print(now + " : Trace start" + nl + nl);
	    	} else {
	    		localTraceout.print(now + " : Trace continued from previous file, # continues: " 
        			 + cc + ", # wraps: " + wc + nl + nl);
	    	}
	    } else {
	    	localTraceout.print(now + " : Trace wrapped, # continues: " + cc + ", # wraps: " + wc + nl + nl);
	    }
	}

	/**
	 * Writes a line to the tracefile
	 * 
	 * @param s full text of trace message
	 */
	public void printLine(String s) {
		PrintWriter localTraceout = dTrace.getTraceout();
		int lc = dTrace.getLineCount();
		int olc = dTrace.getOverallLineCount();
		if (localTraceout != null) {
			// After MAX_LINES lines the current file gets a continuation trailer and the next file
			// is opened. The overall counter is not reset, so line numbers keep rising across
			// files.
			if (lc > MAX_LINES) {
				dTrace.close(false);
				dTrace.open();
				localTraceout = dTrace.getTraceout();
				if (localTraceout == null) {
					prtErr("null PrintWriter in Trace.println()");
					return;
				}
				lc = 1;
				dTrace.setLineCount(lc);
			}
			localTraceout.println(LINE_PREFIX + olc + " " + s);
			lc = lc + 1;
			olc = olc + 1;
			dTrace.setLineCount(lc);
			dTrace.setOverallLineCount(olc);
		}
		else {
			prtErr("null PrintWriter in Trace.println()");
		}
	}

	/**
	 * Closes the tracefile
	 */
	public void close(boolean finalFlag) {
		PrintWriter localTraceout = dTrace.getTraceout();
		// traceout is not cleared here. Later prints go to a closed PrintWriter, which sets its
		// error flag instead of throwing.
		if (localTraceout != null) {
			if (finalFlag) {
				localTraceout.print(nl + LINE_PREFIX + longDf.format(new Date()) + " : Trace end" + nl + nl);
			} else {
				localTraceout.print(nl + LINE_PREFIX + longDf.format(new Date()) + " : Trace continues in next file" + nl + nl);
			}
			localTraceout.flush();
			localTraceout.close();
		}
		else {
			prtErr("null PrintWriter in close");
		}
	}
	
	public void printStackTrace(Exception e) {
		PrintWriter localTraceout = dTrace.getTraceout();
		if (localTraceout != null) {
			e.printStackTrace(localTraceout);
		}
		else {
			prtErr("null PrintWriter in Trace.printStackTrace()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Craft trace message text
	 * 
	 * @param back number of stack frames to go back from the caller
	 * @return the stack trace line of the requested frame
	 */
	public String findCaller(int back) {      	  
		if (back < 0) {
	    throw new IllegalArgumentException();
		}
		// Line 1 of the printed trace is the Throwable header and line 2 is findCaller itself. So
		// back 0 selects line 3, the direct caller, and the value 1 passed by entry() and exit()
		// selects line 4.
		int destination = back + 3;
		String line = null;
		// Clears the previous call's text so the reader starts at this trace's header line.
		sw.getBuffer().setLength(0);            
		// Refills the reused Throwable with the current stack. Without this it would keep the
		// frames recorded when the instance was created.
		tracer.fillInStackTrace();         
		tracer.printStackTrace(out);                
		LineNumberReader r = new LineNumberReader(new StringReader(sw.toString()));
		try {
			while (true) {                  
				line = r.readLine();                 
				if (line == null) {
					// The stack is shallower than the requested frame.
					throw new IllegalArgumentException();                 
				}                 
				else if (r.getLineNumber() == destination) {                       
					break;                 
				}             
			}             
			return beautify(line);         
		} catch (IOException ex) {                    
			throw new RuntimeException(ex.toString());            
		}         
	}
	
	/**
	 * Crafts trace text from stack trace
	 * 
	 * @param line stack trace line
	 * @return the line without surrounding blanks and leading "at "
	 */
	private static String beautify(String line) {        
		 line = line.trim();         
		 // A stack line reads like "at pkg.Cls.m(Cls.java:12)" after trimming, which leaves
		 // "pkg.Cls.m(Cls.java:12)".
		 if (line.startsWith("at ")) {             
			 return line.substring(3);         
		 }
		 else {             
			 return line;        
		 }         
	}
	
	/**
	 * 
	 * Convenience method
	 * 
	 * @param s
	 */
	private static void prt(String s) {
		System.out.println(s);
	}
	
	/**
	 * Convenience method
	 * 
	 * @param s
	 */
	private static void prtErr(String s) {
		System.err.println(s);
	}
	
	/**
	 * Truncates and deletes the given file
	 * 
	 * @param fileName
	 */
	private static void deleteFile(String fileName) {
		try {
			System.gc();
			File fhandle = new File(fileName);
			// Opening a FileWriter truncates the file, so its contents are gone even if deletion
			// fails. Delete is tried again after close because some platforms refuse to delete an
			// open file.
			FileWriter fw = new FileWriter(fhandle);
			fhandle.delete();
			fw.close();
			fhandle.delete();
		} catch (Exception ex2) {
			prtErr("failed to delete file " + fileName);
			ex2.printStackTrace();
		}
	}

}
