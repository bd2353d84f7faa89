/*
 * A process-wide trace log kept in one static instance, dTrace. The static entry points (entry,
 * exit, error, detail, firstError, SQLError) build a text line and hand it to printLine. printLine
 * numbers the line, adds the thread name and writes it to the open file. When the per-file line
 * count passes maxLines, printLine calls close(false), which picks the next rolling file name, and
 * then open(false), which opens that file. initialize must run first: it reads system properties,
 * sets the level and opens the file, and terminate pauses the trace with close(true). Static
 * methods lock the class object and instance methods lock dTrace.
 */
package com.syrerio.twh.khd;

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

/**
 * Only one instance exists, and the private constructor keeps callers on the static methods and
 * getDetailTraceInstance.
 */
public class DetailTrace
{
   public static final boolean IS_CUSTOM_DETAIL_STDOUT = false;
   /**
    * initialize parses this with Integer.parseInt to get the starting level, so it must stay a
    * decimal integer string.
    */
   public static final String CUSTOM_DETAIL_DEFAULT_LEVEL = "0";

   public static final boolean IS_CUSTOM_DETAIL_FLOW = false;

   public static final boolean IS_STACKTRACE = false;

   private final static int TIME_PER_LINES = 1000; // number of trace lines between time stamp printouts
   private final static int MAX_FILES_DELETE = 100;
   private final static String NAME_MIDDLEFIX = "_hd_java_";
   private final static String NAME_SUFFIX = ".log";

   private final static String nl = System.getProperty("line.separator");
   /**
    * Starts every numbered trace line and every time stamp block, so log readers can tell trace
    * output from raw dumps.
    */
   private final static String LINE_PREFIX = "== ";
   private final static String ENTRY = " Entry";
   private final static String EXIT = " Exit";
   /**
    * error puts this in front of its message, so "boom" is logged as "EXCEPTION: boom".
    */
   public static final String EXCEPTION = "EXCEPTION: ";
   private static final SimpleDateFormat longDf = new SimpleDateFormat(
         "yyyy-MM-dd HH.mm.ss.SSS Z");
   private static final SimpleDateFormat df = new SimpleDateFormat(
         "HH.mm.ss.SSS");
   // caller tracing related
   private final Throwable tracer = new Throwable();
   /**
    * findCaller fills this buffer with the stack trace of tracer, then reads it back line by line;
    * it is cleared before each use.
    */
   private final StringWriter sw = new StringWriter(1024);
   private final PrintWriter out = new PrintWriter(sw, false);
   /**
    * Created when the class loads, so the static methods never see a null instance.
    */
   private static DetailTrace dTrace = new DetailTrace();
   // defaults, normally overriden by input params
   private static int maxLines = 300000;
   /**
    * Number of rolling file keys, taken from COUNT= in parseTraceFileParams; close uses it to wrap
    * the key.
    */
   private static int maxFiles = 5;
   /**
    * Taken from MAXFILES= in parseTraceFileParams.
    */
   private static int maxTotalFiles = 32;
   /**
    * Set only when the trace parameters start with ALL; it decides whether dumpSQLInfo writes
    * anything.
    */
   private static boolean doSqlDump = false;
   // trace related variables, save the state of the trace file
   private int fileCount = 0;
   /**
    * Line count inside the current file, starting at 1. initialize treats a value of at most 1 as
    * a fresh start and anything higher as a resume.
    */
   private int lineCount = 1;
   /**
    * The number printed on each line; unlike lineCount it is never reset when the trace rolls to a
    * new file.
    */
   private int overallLineCount = 1;
   private int overallFileCount = 0;
   private int wrapCount = 0;
   /**
    * Counts rolls to a new file. close uses it to pick the next key, and open uses it to choose
    * between the "started" and "continued" headers.
    */
   private int continueCount = 0;
   private String traceFileName = null;
   private String baseFileName = null;
   private int traceLevel = 0;
   /**
    * Epoch seconds taken by setupFilename() at the first open. setupFilename(int) reuses them, so
    * every file of one run shares the same hex stamp.
    */
   private long timeSeconds = 0;

   private PrintWriter traceout = null; // cannot be final since we recreate on wrap
   /**
    * Holds the exception from the most recent firstError call, because each call overwrites it.
    */
   private Throwable firstException = null;

   private DetailTrace()
   {
   }

   public synchronized int getTraceLevel()
   {
      return traceLevel;
   }

   public synchronized void setTraceLevel(int traceLevel)
   {
      this.traceLevel = traceLevel;
   }

   public synchronized String getTraceFileName()
   {
      return traceFileName;
   }

   public synchronized void setTraceFileName(String traceFileName)
   {
      this.traceFileName = traceFileName;
   }

   public synchronized String getBaseFileName()
   {
      return baseFileName;
   }

   public synchronized void setBaseFileName(String baseFileName)
   {
      this.baseFileName = baseFileName;
   }

   /**
    * A null writer means the trace is closed or its file could not be opened; every writing method
    * checks for this.
    */
   public synchronized PrintWriter getTraceout()
   {
      return traceout;
   }

   public synchronized void setTraceout(PrintWriter traceout)
   {
      this.traceout = traceout;
   }

   public synchronized int getLineCount()
   {
      return lineCount;
   }

   public synchronized void setLineCount(int lineCount)
   {
      this.lineCount = lineCount;
   }

   public synchronized int getFileCount()
   {
      return fileCount;
   }

   public synchronized void setFileCount(int fileCount)
   {
      this.fileCount = fileCount;
   }

   public synchronized int getOverallLineCount()
   {
      return overallLineCount;
   }

   public synchronized void setOverallLineCount(int overallLineCount)
   {
      this.overallLineCount = overallLineCount;
   }

   public synchronized int getOverallFileCount()
   {
      return overallFileCount;
   }

   public synchronized void setOverallFileCount(int overallFileCount)
   {
      this.overallFileCount = overallFileCount;
   }

   public synchronized int getContinueCount()
   {
      return continueCount;
   }

   public synchronized void setContinueCount(int continueCount)
   {
      this.continueCount = continueCount;
   }

   public synchronized int getWrapCount()
   {
      return wrapCount;
   }

   public synchronized void setWrapCount(int wrapCount)
   {
      this.wrapCount = wrapCount;
   }

   public synchronized Throwable getFirstException()
   {
      return firstException;
   }

   public synchronized void setFirstException(Throwable firstException)
   {
      this.firstException = firstException;
   }

   public synchronized long getTimeSeconds()
   {
      return timeSeconds;
   }

   public synchronized void setTimeSeconds(long timeSeconds)
   {
      this.timeSeconds = timeSeconds;
   }

   public static synchronized DetailTrace getDetailTraceInstance()
   {
      return dTrace;
   }

   /**
    * Passes 1 so that findCaller skips its own frame and entry's frame and returns the method that
    * called entry, followed by " Entry".
    */
   public static synchronized void entry()
   {
      dTrace.printLine(new StringBuffer().append(dTrace.findCaller(1))
            .append(ENTRY).toString());
   }

   public static synchronized void exit()
   {
      dTrace.printLine(new StringBuffer().append(dTrace.findCaller(1)).append(
            EXIT).toString());
   }

   public static synchronized void error(String s)
   {
      dTrace.printLine(new StringBuffer().append(EXCEPTION).append(s).toString());
   }

   /**
    * The whole stack trace goes through printLine as one entry, so it gets one number and adds one
    * to lineCount even though it spans many lines. The flush then pushes it to disk at once.
    */
   public static synchronized void firstError(Throwable exception)
   {
      dTrace.setFirstException(exception);
      dTrace.printLine(prtStackTrace(exception));
      flush();
      prtException(exception);
   }

   /**
    * Walks the chain through getNextException and logs each link, so firstException ends up
    * holding the last link; a null argument logs nothing.
    */
   public static synchronized void SQLError(SQLException exception)
   {
      while (exception != null)
      {
         firstError(exception);
         exception = exception.getNextException();
      }
   }

   /**
    * Writes whatever the level is; callers are expected to test isDetail first.
    */
   public static synchronized void detail(String s)
   {
      dTrace.printLine(s);
   }

   /**
    * With the default level 0, only levels of 0 or below pass. After an ALL setting the level is
    * 1, so isDetail(1) is also true.
    */
   public static synchronized boolean isDetail(int level)
   {
      if (level <= dTrace.getTraceLevel())
      {
         return (true);
      }
      return (false);
   }

   /**
    * Returns false for every level.
    */
   public static synchronized boolean isFlow(int level)
   {
      return (false);
   }

   /* print out stack trace into a string for the log */
   public static synchronized String prtStackTrace(Throwable e)
   {
      String res = null;
      try
      {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         PrintWriter out = new PrintWriter(new OutputStreamWriter(bos));
         e.printStackTrace(out);
         // Closing flushes the writer's buffered characters into bos; without it the string could
         // come back empty or cut short.
         out.close();
         res = bos.toString();
      }
      catch (Throwable t)
      {
         e.printStackTrace();
      }
      return res;
   }

   public static synchronized void prtException(Throwable t)
   {
   }

   /**
    * Returns true in every case, even when setup failed and only a message reached stderr.
    */
   public static synchronized boolean initialize()
   {
      try
      {
         // If this property is missing, getProperty gives null and toUpperCase throws. The catch
         // below then reports the failure and leaves no file open.
         String traceFileParams = System.getProperty(
               "ibm.tdw.khd.traceFileParams").toUpperCase().trim();
         parseTraceFileParams(traceFileParams);
         String traceParams = System.getProperty("ibm.tdw.khd.traceParams")
               .toUpperCase().trim();
         int level = Integer.parseInt(CUSTOM_DETAIL_DEFAULT_LEVEL);
         dTrace.setTraceLevel(level);
         // The upper-casing above makes both tests case-insensitive. A value starting with ALL
         // also turns on SQL dumps, while "KHDJAVA1 ALL" anywhere only raises the level.
         if (traceParams.startsWith("ALL"))
         {
            level = 1;
            doSqlDump = true;
         }
         else if (traceParams.indexOf("KHDJAVA1 ALL") >= 0)
         {
            level = 1;
         }
         dTrace.setTraceLevel(level);
         prt("traceParams=" + traceParams);
         prt("Detail trace level=" + dTrace.getTraceLevel());
         String baseFileName = System
               .getProperty("ibm.tdw.khd.traceBaseFile");
         dTrace.setBaseFileName(baseFileName);
         boolean resume = false;
         // After terminate the counters keep their values, so a later initialize with more than
         // one line written resumes and appends to the same file instead of starting a new one.
         if (dTrace.getLineCount() <= 1)
         {
            dTrace.setWrapCount(0);
            dTrace.setContinueCount(0);
            dTrace.setFileCount(0);
            dTrace.setOverallFileCount(0);
            dTrace.setLineCount(1);
            dTrace.setOverallLineCount(1);
         }
         else
         {
            resume = true;
         }
         dTrace.open(resume);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         System.err.println("Could not initialize detail trace");
      }
      return true;
   }

   public static synchronized void terminate()
   {
      try
      {
         dTrace.close(true);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         System.err.println("Could not terminate detail trace");
      }
   }

   /**
    * Expects the four keys in the order MAXFILES, LIMIT, COUNT, PRESERVE, and each value runs up
    * to the next key. For "MAXFILES=32 LIMIT=5 COUNT=4 PRESERVE=1", max is 0, lim is 12, c is 20
    * and p is 28, which gives maxTotalFiles 32 and maxFiles 4.
    */
   public static synchronized void parseTraceFileParams(String tfp)
   {
      try
      {
         int max = -1;
         int lim = -1;
         int c = -1;
         int p = -1;
         int lenMaxFOut = 8;
         int lenLimOut = 5;
         int lenCOut = 5;
         int lenPOut = 8;
         String max1 = "";
         String lim1 = "";
         String c1 = "";
         String p1 = "";
         String max2 = "";
         max = tfp.indexOf("MAXFILES=");
         lim = tfp.indexOf("LIMIT=");
         c = tfp.indexOf("COUNT=");
         p = tfp.indexOf("PRESERVE=");
         // The keys must be upper case, which initialize ensures. LIMIT, COUNT and PRESERVE must
         // not start at index 0, and any key that is absent keeps all defaults.
         if (max < 0 || lim <= 0 || c <= 0 || p <= 0)
         {
            // not all parameters present, keep the defaults
         }
         else
         {
            max1 = tfp.substring(0, max);
            // Each length constant is the key's name without "=", and the +1 steps over the "=".
            // Keys out of order make substring throw, which the catch reports. maxTotalFiles may
            // already be set when a later parse fails.
            max2 = tfp.substring(max + lenMaxFOut + 1, lim).trim();
            maxTotalFiles = Integer.parseInt(max2);
            lim1 = tfp.substring(lim + lenLimOut + 1, c).trim();
            c1 = tfp.substring(c + lenCOut + 1, p).trim();
            maxFiles = Integer.parseInt(c1);
            p1 = tfp.substring(p + lenPOut + 1).trim();
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         System.err.println("Could not parse the trace parameters");
      }
   }

   /**
    * Pads the key to two digits and reuses the stored seconds. With timeSeconds 255 and key 3, the
    * name is base + "ff-03.log", while key 12 gives "-12.log".
    */
   public synchronized void setupFilename(int key)
   {
      String keyS = "";
      if (key < 10)
      {
         keyS = new StringBuffer().append("0").append(key).toString();
      }
      else
      {
         keyS = String.valueOf(key);
      }
      String base = dTrace.getBaseFileName();
      String timeStamp = Long.toHexString(dTrace.getTimeSeconds());
      String newName = new StringBuffer().append(base).append(timeStamp).append(
            "-").append(keyS).append(NAME_SUFFIX).toString();
      dTrace.setTraceFileName(newName);
   }

   /**
    * Takes the current time in seconds and always uses key 01. It stores the seconds so that later
    * rolls share the same stamp.
    */
   public synchronized void setupFilename()
   {
      // rolling file pointer, default to 1
      String keyS = "01";
      String base = dTrace.getBaseFileName();
      long sec = ((System.currentTimeMillis()) / 1000);
      String timeStamp = Long.toHexString(sec);
      String newName = new StringBuffer().append(base).append(timeStamp).append(
            "-").append(keyS).append(NAME_SUFFIX).toString();
      dTrace.setTimeSeconds(sec);
      dTrace.setTraceFileName(newName);
   }

   // set up the log file and the environment
   public synchronized void open(boolean resume)
   {
      String fileName = null;
      String base = dTrace.getBaseFileName();
      int lc = 0; // 0 lines in file
      int wraps = dTrace.getWrapCount();
      int continues = dTrace.getContinueCount();
      int numLogFiles = dTrace.getFileCount();
      int overallFiles = dTrace.getOverallFileCount();
      // A new name is made only on the very first start. After a roll, close(false) has already
      // set the next name, and a resume reuses the old one.
      if (!resume && continues == 0)
      {
         // start new
         ++numLogFiles;
         ++overallFiles;
         this.setupFilename();
      }
      fileName = dTrace.getTraceFileName();
      prt("fileName" + fileName);
      prt("AA files=" + numLogFiles + " overallFiles=" + overallFiles);
      dTrace.setFileCount(numLogFiles);
      dTrace.setOverallFileCount(overallFiles);
      dTrace.setWrapCount(wraps);
      prt("BB files=" + numLogFiles + " overallFiles=" + overallFiles);
      FileWriter fw = null;
      try
      {
         prt("CC opening file=" + fileName);
         // Rolled files open without append. When the key wraps, the older file with the same key
         // is overwritten, while a resume appends.
         fw = new FileWriter(fileName, resume);
      }
      catch (Exception e)
      {
         // On failure traceout stays null, so later print calls report to stderr until another
         // open succeeds.
         e.printStackTrace();
         this
               .prtErr(new StringBuffer()
                     .append("Could not open tracefile:").append(fileName)
                     .toString());
         dTrace.setTraceout(null);
         return;
      }
      PrintWriter writer = new PrintWriter(fw);
      dTrace.setTraceout(writer);
      String timeStamp = new StringBuffer().append(nl).append(LINE_PREFIX)
            .append(longDf.format(new java.util.Date())).toString();
      String pars = new StringBuffer().append("level: ").append(traceLevel)
            .append(", maxFiles: ").append(maxFiles).append(", maxLines: ")
            .append(maxLines).append(", sqlDump: ").append(doSqlDump)
            .toString();
      lc = dTrace.getLineCount();
      // The header says "started" for the first file and "continued" after a roll, and "resumed"
      // takes precedence whenever resume is set.
      if (continues == 0)
      {
         if (resume)
         {
            writer
                  .print(new StringBuffer().append(timeStamp).append(
                        " : Trace resumed, ").append(pars).append(nl).append(
                        nl).toString());
         }
         else
         {
            writer.print(new StringBuffer().append(timeStamp).append(
                  " : Trace started, ").append(pars).append(nl).append(nl)
                  .toString());
         }
      }
      else
      {
         if (resume)
         {
            writer
                  .print(new StringBuffer().append(timeStamp).append(
                        " : Trace resumed, ").append(pars).append(nl).append(
                        nl).toString());
         }
         else
         {
            writer.print(new StringBuffer().append(timeStamp).append(
                  " : Trace continued, ").append(pars).append(nl).append(nl)
                  .toString());
         }
      }
      return;
   }

   // print one line
   public synchronized void printLine(String s)
   {
      PrintWriter writer = dTrace.getTraceout();
      int lc = dTrace.getLineCount();
      int ol = dTrace.getOverallLineCount();
      if (writer == null)
      {
         // Check for NULL condition, trace must have terminated
         // before something else tried to print in detail trace.
         prtErr("null PrintWriter in Trace.println()");
      }
      else
      {
         if (lc > maxLines)
         {
            this.close(false);
            this.open(false);
            writer = dTrace.getTraceout();
            // Only the per-file count restarts; ol keeps growing across files.
            lc = 1;
            dTrace.setLineCount(lc);
            // If the new file could not be opened, this line is dropped.
            if (writer == null)
            {
               return;
            }
         }
         // Produces lines such as "== 42 t=main text", with the overall number first.
         String line = new StringBuffer().append(LINE_PREFIX).append(ol)
               .append(" t=").append(Thread.currentThread().getName()).append(
                     " ").append(s).toString();
         writer.println(line);
         // Print the timestamp every TIME_PER_LINES lines.
         if (lc % TIME_PER_LINES == 0)
         {
            String timeStamp = new StringBuffer().append(nl).append(LINE_PREFIX)
                  .append(longDf.format(new java.util.Date())).toString();
            writer.print(new StringBuffer().append(timeStamp).append(
                  " : Trace time : Memory in bytes : ").append(
                  Runtime.getRuntime().totalMemory()).append(nl).append(nl)
                  .toString());
         }
         ++lc;
         ++ol;
         dTrace.setLineCount(lc);
         dTrace.setOverallLineCount(ol);
      }
      return;
   }

   /**
    * Writes only when doSqlDump is set. The raw text gets no line number and does not advance the
    * overall count.
    */
   public static synchronized void dumpSQLInfo(String s)
   {
      PrintWriter writer = dTrace.getTraceout();
      if (writer == null)
      {
         // Check for NULL condition, trace must have terminated
         // before something else tried to print in detail trace.
         prtErr("null PrintWriter in Trace.println()");
      }
      else
      {
         if (doSqlDump)
         {
            String timeStamp = new StringBuffer().append(nl).append(LINE_PREFIX)
                  .append(longDf.format(new java.util.Date())).toString();
            writer.print(new StringBuffer().append(timeStamp).append(
                  " : Trace SQL Dump : Memory in bytes : ").append(
                  Runtime.getRuntime().totalMemory()).append(nl).append(nl)
                  .toString());
            writer
                  .println(new StringBuffer().append("  t=").append(
                        Thread.currentThread().getName()).append(" ").append(s)
                        .toString());
            // A fixed 200 is charged against the per-file count, so each dump brings the next roll
            // closer; the roll itself happens in the next printLine.
            int lc = dTrace.getLineCount();
            lc += 200;
            dTrace.setLineCount(lc);
         }
      }
   }

   /**
    * Same as dumpSQLInfo but ignores doSqlDump, so it writes whenever a file is open.
    */
   public static synchronized void dumpSQLInfoAtEnd(String s)
   {
      PrintWriter writer = dTrace.getTraceout();
      if (writer == null)
      {
         // Check for NULL condition, trace must have terminated
         // before something else tried to print in detail trace.
         prtErr("null PrintWriter in Trace.println()");
      }
      else
      {
         String timeStamp = new StringBuffer().append(nl).append(LINE_PREFIX)
               .append(longDf.format(new java.util.Date())).toString();
         writer.print(new StringBuffer().append(timeStamp).append(
               " : Trace SQL Dump : Memory in bytes : ").append(
               Runtime.getRuntime().totalMemory()).append(nl).append(nl)
               .toString());
         writer.println(new StringBuffer().append("  t=").append(
               Thread.currentThread().getName()).append(" ").append(s)
               .toString());
         int lc = dTrace.getLineCount();
         lc += 200;
         dTrace.setLineCount(lc);
      }
   }

   // close the trace file, either pausing the trace or continuing in the next file
   public synchronized void close(boolean last)
   {
      PrintWriter writer = dTrace.getTraceout();
      int i = 1;
      String fName = null;
      if (writer == null)
      {
         // Check for NULL condition, trace must have terminated
         // before something else tried to close the detail trace
         prtErr("null PrintWriter in close");
         return;
      }
      else
      {
         // Pausing keeps the current file name, so a later open(true) appends to the same file.
         if (last)
         {
            String timeStamp = new StringBuffer().append(nl).append(LINE_PREFIX)
                  .append(longDf.format(new java.util.Date())).append(
                        " : Trace paused").append(nl).append(nl).toString();
            writer.print(timeStamp);
         }
         else
         {
            long ts = dTrace.getTimeSeconds();
            int continueCount = dTrace.getContinueCount();
            ++continueCount;
            dTrace.setContinueCount(continueCount);
            // roll over
            i = continueCount + 1;
            // With maxFiles 5, continueCount 1 to 4 gives keys 2 to 5, then count 5 gives (4 % 4)
            // + 2 = 2. Key 01 is written once and keys 02 to 05 cycle. With maxFiles 1 the key is
            // always 2.
            if (i > maxFiles)
            {
               i = (continueCount - 1) % Math.max(maxFiles - 1, 1) + 2;
            }
            this.setupFilename(i);
            fName = dTrace.getTraceFileName();
            String timeStamp = new StringBuffer().append(nl).append(LINE_PREFIX)
                  .append(longDf.format(new java.util.Date())).append(
                        " : Trace continues in ").append(fName).append(nl)
                  .append(nl).toString();
            writer.print(timeStamp);
         }
         writer.flush();
         writer.close();
         // Until open runs again, every print reports a null writer on stderr.
         dTrace.setTraceout(null);
      }
      return;
   }

   /**
    * Does nothing while the trace is closed.
    */
   public static synchronized void flush()
   {
      PrintWriter writer = dTrace.getTraceout();
      if (writer != null)
      {
         writer.flush();
      }
   }

   /**
    * Writes straight to the file without a number or prefix and without adding to lineCount. With
    * no file open, it reports on stderr and prints the trace there.
    */
   public synchronized void printStackTrace(Exception e)
   {
      PrintWriter writer = dTrace.getTraceout();
      if (writer == null)
      {
         // Check for NULL condition
         prtErr("null PrintWriter in Trace.printStackTrace()");
         e.printStackTrace();
      }
      else
      {
         e.printStackTrace(writer);
      }
   }

   public synchronized String findCaller(int numberLevels)
   {
      if (numberLevels < 0)
      {
         throw new IllegalArgumentException();
      }
      int limit = numberLevels + 3;
      // reuse the buffer, clearing any previous stack trace
      sw.getBuffer().setLength(0);
      // tracer is made once, so its stack must be refilled here to show the current call path.
      tracer.fillInStackTrace();
      tracer.printStackTrace(out);
      LineNumberReader lnr = new LineNumberReader(new StringReader(sw
            .toString()));
      try
      {
         String ln = null;
         while ((ln = lnr.readLine()) != null)
         {
            if (lnr.getLineNumber() == limit)
            {
               return beautify(ln);
            }
         }
      }
      catch (IOException x)
      {
         throw new RuntimeException(x.toString());
      }
      // Reached when the stack has fewer frames than requested.
      throw new IllegalArgumentException();
   }

   /**
    * Turns "\tat com.x.Foo.bar(Foo.java:10)" into "com.x.Foo.bar(Foo.java:10)".
    */
   private static synchronized String beautify(String input)
   {
      input = input.trim();
      if (input.startsWith("at "))
      {
         input = input.substring(3);
      }
      return input;
   }

   /**
    * Progress messages from initialize and open go to stdout rather than to the trace file.
    */
   private static synchronized void prt(String s)
   {
      System.out.println(s);
   }

   private static synchronized void prtErr(String s)
   {
      System.err.println(s);
      return;
   }

   /**
    * Opening the FileWriter creates or truncates the file. Delete is tried before and after
    * closing that writer, and any exception is reported on stderr and not rethrown.
    */
   private static synchronized void deleteFile(String s)
   {
      try
      {
         System.gc();
         File file = new File(s);
         FileWriter fw = new FileWriter(file);
         file.delete();
         fw.close();
         file.delete();
      }
      catch (Exception e)
      {
         prtErr(new StringBuffer().append("failed to delete file ").append(
               s).toString());
         e.printStackTrace();
      }
   }

   //end class DetailTrace
}
