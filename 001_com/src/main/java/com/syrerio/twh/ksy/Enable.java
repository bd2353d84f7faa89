/*
 * Drives one or more summarization runs from system properties. main decides how many runs to make
 * and how long to sleep between them, and each run goes through runMain, which sets up tracing,
 * builds an Enable and calls run. run reads the work dir and product code, sets up an AggProduct
 * and accepts only the takeSample action. It calls setupParameters and then takeSample only when
 * the product's schedule is ready. takeSample spreads the raw tables of aggregation-enabled
 * products over the product's workers, runs the workers as threads, counts results and closes the
 * connections. The static detail and flow flags are set by the constructor and read by run and
 * takeSample.
 */
package com.syrerio.twh.ksy;

import candle.kjr.trace.Client;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.syrerio.twh.ksy.agg.AggProduct;
import com.syrerio.twh.ksy.agg.RawTable;
import com.syrerio.twh.ksy.agg.Schedule;
import com.syrerio.twh.ksy.agg.Worker;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;
import com.syrerio.twh.ksy.db.WHConnection;
import com.syrerio.twh.ksy.db.WHDriverManager;
import com.syrerio.twh.ksy.hist.HistProduct;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This class is the main driver of the summarization and pruning agent.
 */

public class Enable {

  /**
   * Platform line separator, read once when the class loads; it is public and not final, so any
   * code can reassign it.
   */
  public static String NEWLINE = System.getProperty("line.separator");

  /**
   * Trace unit for this class; it is created in the static block below and used by each method
   * that opens a RAS1 trace function.
   */
  static Unit unit = null;
  /**
   * Level passed to DetailTrace.isDetail and isFlow in the constructor.
   */
  private static final int dtLevel = 1;

  private static boolean detail = false;
  /**
   * Static, so set by whichever Enable was built last; run and takeSample call DetailTrace.entry
   * and exit only when flow is true.
   */
  private static boolean flow = false;
  private static String nl = NEWLINE;

  static {
      unit = new Unit("Enable",
                      "com.syrerio.twh.ksy",
                      "Revision: 1.0");
  }
                                                 
  public static void main(String[] args) throws KSYException {
      try {
          int interval = 0;
          String interval_s = System.getProperty("ibm.tdw.simulateIRAIntervalSeconds");
          try {
              // A missing property makes parseInt see null and throw, as does any non-numeric
              // text, so the default stands.
              interval = Integer.parseInt(interval_s);
          } catch(Exception e) { 
              // interval keeps its default of 0
          }
          int number = 1;
          String number_s = System.getProperty("ibm.tdw.numberOfIRASimulations");
          try {
            number = Integer.parseInt(number_s);
          } catch(Exception e) { 
              // number keeps its default of 1
          }
          // A positive interval gives repeated runs. Example: number 3 and interval 10 runs 1,
          // sleeps 10 s, runs 2, sleeps, runs 3, then from becomes 4 and the loop ends without a
          // last sleep. Since the check follows runMain, a number of 0 or less still gives one
          // run.
          if (interval > 0) {
              int from = 1;
              while (true) {
                  prtOut("Starting run " + from + " of " + number + ", simulating IRA interval of : " + interval + " seconds");
                  runMain(args);
                  from++;
                  if (from > number) {
                       prtOut("Break out, got to end of runs");
                       break;
                  }
                  try {
                      prtOut("Start sleep for " + interval + " seconds");
                      // Sleep time in milliseconds, multiplied in int arithmetic.
                      Thread.sleep(interval * 1000);
                      prtOut("End   sleep for " + interval + " seconds");
                  } catch(InterruptedException e) {
                       prtOut("Break out...");
                       break;
                  }
              }
          } else {
              runMain(args);
          }   
          String caller = System.getProperty("ibm.tdw.caller");
          // For a java caller, in any letter case, the JVM is ended here, which also stops any
          // threads still running; any other caller gets a normal return.
          if (caller != null && caller.equalsIgnoreCase("java")) {
              System.out.println("Do System.exit(0)");
              System.exit(0);
          } else {
              System.out.println("Do return");
          }
          return;
      } catch(Exception e) {
          // A java caller gets exit status 0 even when a run failed; otherwise the first exception
          // DetailTrace recorded becomes the message of a new KSYException.
          String caller = System.getProperty("ibm.tdw.caller");
          if (caller != null && caller.equalsIgnoreCase("java")) {
              System.out.println("Do System.exit(0) with exception");
              System.exit(0);
              return;
          }
          String msg = AggTool.prtStackTrace((Exception) DetailTrace.getDetailTraceInstance().getFirstException());
          System.out.println("Do throw new KSYException with msg : " + msg);
          throw (new KSYException(msg));
      }
  } 
      
  public static void runMain(String[] args) throws KSYException {      
    String msg = "";
    Function pTrace = null;
    boolean error = false;
    // RAS1 tracing is on only when this property is exactly true in lower case, unlike the
    // case-insensitive caller check in main.
    String rasTracingString = System.getProperty("ibm.tdw.enableRAS1Tracing");

    try {
      if (rasTracingString != null && rasTracingString.equals("true")) {
        // Client is initialized before unit.entry opens the trace function.
        Client.initialize(null);
        pTrace =  unit.entry(entryOf.Public, 
                           "main()");
      }
      // DetailTrace is initialized here and terminated near the end of this method, also after
      // errors.
      DetailTrace.initialize();
      msg = "Summarization and pruning agent started";
      AggTool.prtDet(pTrace, msg);
      AggTool.prtMsg(msg);
      DetailTrace.flush();

      prt("ERUN0010 AP agent started");

      Enable enable= new Enable();
      String javaClassPath = System.getProperty("java.class.path");
      prt("MAIN0010 javaClassPath=(" + javaClassPath + ")");
      enable.run(args);

      msg = "Summarization and pruning agent successfully ended";
      AggTool.prtDet(pTrace, msg);
      AggTool.prtMsg(msg);

    } catch (Exception e) {
      msg = "Summarization and pruning agent ended with errors";
      AggTool.prtDet(pTrace, msg);
      AggTool.prtMsg(msg);
      error = true;
    }

    System.out.println("=========== ACTIVE THREADS ============");
    // Starts from the parent of the current thread group, so groups beside the current one are
    // listed too.
    printThreads(Thread.currentThread().getThreadGroup().getParent(), "");
    System.out.println("=======================================");

    if (rasTracingString != null && rasTracingString.equals("true")) {
      Client.terminate();
    }
    
    DetailTrace.terminate();
    // A bare KSYException reaches main's catch, which builds its message from DetailTrace's first
    // exception.
    if (error) throw (new KSYException());
    return;
  }

  /**
   * Sets the shared static flags from DetailTrace at dtLevel; runMain calls DetailTrace.initialize
   * before building the instance.
   */
  public Enable() {
    detail = DetailTrace.isDetail(dtLevel);
    flow = DetailTrace.isFlow(dtLevel);
  }

  /**
   * Main driver that initializes and starts the processing.
   */
  public void run(String[] args) throws KSYException {
    Function pTrace = null;
    boolean detailTracing = false;
    boolean errorTracing = false;
    String rasTracingString = System.getProperty("ibm.tdw.enableRAS1Tracing");

    if (rasTracingString != null && rasTracingString.equals("true")) {
      pTrace =  unit.entry(entryOf.Public, 
                           "run()");
      // Without RAS1 tracing both flags stay false and pTrace stays null, so the trace calls
      // guarded by them are skipped.
      if (pTrace.isTracing (classOf.Detail)) detailTracing = true;
      if (pTrace.isTracing (classOf.Error)) errorTracing = true;
    }

    AggProduct product = null;
    WHConnection whConn = null;
    Schedule schedule = null;

    try {
      if (flow)
        DetailTrace.entry();

      // arg[0] - action, only takeSample is accepted
      //
      String action = null;
      // work dir of the product
      //
      String workDir = null;
      // product code of this installation, defaults to KSY
      //
      String productCode = null;

      try {
        workDir = System.getProperty("ibm.tdw.workDir");
        prt ("ERUN0020 workDir=(" + workDir + ")");

        productCode = System.getProperty("ibm.tdw.productCode");
        // After this step productCode is never null or empty, so only workDir and args can fail
        // the check below.
        if (productCode == null || productCode.equals("")) {
          productCode = "KSY";
        }
        prt ("ERUN0030 productCode=(" + productCode + ")");

        product = new AggProduct();
        product.setup(productCode, workDir);

      } catch (KSYException e) {
        if (errorTracing) 
          AggTool.prtErr(pTrace, "Failed to enable");
        if (errorTracing) {
          WHDriverManager manager = product.getWHDriverManager();
          if (manager != null) {
            AggTool.prtErr(pTrace, "JDBC Resources (before close connection): " + manager.print());
          }
        }
        WHConnection conn = product.getWarehouseConnection();
        if (conn != null) {
          conn.close();
        }
        if (errorTracing) {
          WHDriverManager manager = product.getWHDriverManager();
          if (manager != null) {
            AggTool.prtDet(pTrace, "JDBC Resources (after close connection): " + manager.print());
          }
        }
        throw (new KSYException());
      } catch (Exception e) {
        if (errorTracing) 
          AggTool.prtErr(pTrace, AggTool.prtStackTrace(e));
        // Any other setup failure is logged and reported as a bare KSYException.
        AggTool.prtException (e);
        throw (new KSYException());
      }

      // An empty workDir or no arguments is rejected; arguments after the first are ignored.
      if (workDir.equals("") || productCode.equals("") || args.length < 1) {
        try {
          // Thrown and caught at once so the message is traced and logged through firstError.
          // Then a bare KSYException is rethrown.
          throw (new KSYException("Invalid arguments"));
        } catch (KSYException e) {
          if (errorTracing) AggTool.prtErr(pTrace, AggTool.prtStackTrace(e));
          DetailTrace.firstError(e);
          throw (new KSYException());
        }
      }

      action = args[0];
      prt ("ERUN0060 action=(" + action + ")");

      // any action other than takeSample is rejected
      //
      if (! action.equals("takeSample")) {
        // The comparison is case-sensitive, so takeSample written in any other case is rejected.
        try {
          throw (new KSYException("Invalid action"));
        } catch (KSYException e) {
          if (errorTracing) AggTool.prtErr(pTrace, AggTool.prtStackTrace(e));
          DetailTrace.firstError(e);
          throw (new KSYException());
        }
      }

      // this action is takeSample, so check the schedule
      //
      schedule = product.getSchedule();
      if (detailTracing) AggTool.prtDet(pTrace, "TAKE0120 schedule : " + schedule.print());

      // start summarization
      //
      if (schedule.isReady()) {
        // setupParameters runs only when work is due, and before takeSample.
        product.setupParameters();
        takeSample(product);

      } else {
        // When the schedule is not ready, the current and next work times are logged and run
        // returns normally, without error.
        GregorianCalendar now = new GregorianCalendar();
        String msg = "";
        msg = "Now time       : " + AggTool.printCalendar(now);
        AggTool.prtDet(pTrace, msg);
        AggTool.prtMsg(msg);
        GregorianCalendar dayCal = schedule.getNextWorkTime();
        msg = "Scheduled time : " + AggTool.printCalendar(dayCal);
        AggTool.prtDet(pTrace, msg);
        AggTool.prtMsg(msg);
        msg = "No work to do according to current schedule";
        AggTool.prtDet(pTrace, msg);
        AggTool.prtMsg(msg);
      }

    } catch (KSYException e) {
      if (errorTracing) AggTool.prtErr(pTrace, "Failed to run");
      // close the connections setupParameters or takeSample opened and left open
      WHConnection conn = product.getWarehouseConnection();
      // A connection is closed only while its inner JDBC connection is still set; each worker's
      // connection gets the same check below.
      if (conn != null && conn.getWarehouseConnection() != null) conn.close();
      List workerList = product.getWorkers();
      if (workerList != null) {
        for (int i=0; i<workerList.size(); i++) {
          conn = ((Worker) workerList.get(i)).getWarehouseConnection();
          if (conn != null && conn.getWarehouseConnection() != null) conn.close();
        }
      }
      throw (new KSYException());
    } catch (Exception e) {
      if (errorTracing) AggTool.prtErr(pTrace, AggTool.prtStackTrace(e));
      AggTool.prtException(e);
      throw (new KSYException());
    }

    // On any exception the method leaves through a throw, so DetailTrace.exit and pTrace.exit run
    // only on success.
    if (flow)
        DetailTrace.exit();

    if (rasTracingString != null && rasTracingString.equals("true")) {
      pTrace.exit();
    }

    return;
  }

  /**
   * Driver for running the summarization process.
   */
  public void takeSample(AggProduct product) throws KSYException {
    Function pTrace = null;
    boolean detailTracing = false;
    boolean errorTracing = false;
    String rasTracingString = System.getProperty("ibm.tdw.enableRAS1Tracing");
    if (rasTracingString != null && rasTracingString.equals("true")) {
      pTrace =  unit.entry(entryOf.Public, 
                           "takeSample()");
      if (pTrace.isTracing (classOf.Detail)) detailTracing = true;
      if (pTrace.isTracing (classOf.Error)) errorTracing = true;
    }

    // Counters for the summary line; attempted always equals succeeded plus failed.
    int nTablesSucceeded = 0;
    int nTablesAttempted = 0;
    int nTablesFailed = 0;
    int nCount = 0;
    String msg = "";

    try {
      if (flow)
        DetailTrace.entry();

      Worker worker = null;
      WHConnection whConn = null;

      // Get the products list to process
      //
      List products = product.getHistConfig().getHistProducts();

      // Get the workers
      //
      List workers = product.getWorkers();

      // An empty or missing worker list is only logged, and processing goes on.
      if (workers == null || workers.size() == 0) {
        msg = "No workers!!";
        AggTool.prtDet (pTrace, msg);
        AggTool.prtMsg(msg);
      }

      //--------------------
      //  Assign tables to workers
      //--------------------
      List rawTables = new ArrayList();
      RawTable rawTable;
    
      // The timing covers assigning tables, running all workers and counting results.
      long timeStart = new Date().getTime();
      if (products != null) {
        for (int i = 0; i < products.size(); i++) {
          // get raw tables for this product
          //
          HistProduct histProduct = (HistProduct) products.get(i);
          if (detailTracing) 
            AggTool.prtDet(pTrace, "TAKE0040 product = " + histProduct.getProductName());
          // Products with aggregation disabled contribute no tables.
          if (histProduct.isAggEnabled()) {
            msg = "Examining product : (" + histProduct.getProductName() + ")";
            AggTool.prtDet (pTrace, msg);
            AggTool.prtMsg(msg);
            long startTime = new Date().getTime();
            List tablesDown = histProduct.getRawTables();
            if (tablesDown != null) {
              for (int j=0; j<tablesDown.size(); j++) {
                rawTable = (RawTable) tablesDown.get(j);
                // The table is added before the worker index is computed, so the first table goes
                // to worker 1. Example with 3 workers and 5 tables: list sizes 1 to 5 give indexes
                // 1, 2, 0, 1, 2. With one worker, every table gets index 0.
                rawTables.add(rawTable);              
                //
                // The worker is assigned here, based on the number of tables so far and number of workers
                //
                worker = (Worker) workers.get(rawTables.size() % workers.size());
                worker.addRawTable(rawTable);
                // Links are kept both ways: the worker holds the table and the table names its
                // worker.
                rawTable.setWorker(worker);
              }
            }
          }
        }
      } else {
        msg = "No products found";
        AggTool.prtDet (pTrace, msg);
        AggTool.prtMsg(msg);
      }

      // start and join workers to wait for them to finish
      //
      for (int i=0; i<workers.size(); i++) {
        worker = (Worker) workers.get(i);
        AggTool.prtDet (pTrace, msg);
      }

      for (int i=0; i<workers.size(); i++) {
        worker = (Worker) workers.get(i);
        // All workers start before any is joined, so they run at the same time.
        worker.start();
      }
      for (int i=0; i<workers.size(); i++) {
        worker = (Worker) workers.get(i);
        // join blocks until that worker ends, so waiting in list order still waits for all of
        // them; an interrupt here goes to the generic catch.
        worker.join();
      }

      // summary count
      //
      if (rawTables != null) {
        for (int i=0; i<rawTables.size(); i++) {
          nTablesAttempted++;
          // Counted only after every join, so each table's success flag reflects the finished
          // work.
          if (((RawTable)rawTables.get(i)).isSuccess()) nTablesSucceeded++;
          else nTablesFailed++;
        } 
      }
     
      long timeEnd = new Date().getTime();
      long thruputTime = timeEnd - timeStart;
      msg = "Elapsed time in ms : (" + thruputTime + ") for all products";  
      AggTool.prtDet(pTrace, msg);
      AggTool.prtMsg(msg);

      // disconnect
      //
      whConn = product.getWarehouseConnection();
      if (whConn != null) {
        // Top statements of the main connection are dumped before it is closed; each worker's
        // connection gets the same below, labelled with the worker name.
        DetailTrace.dumpSQLInfoAtEnd("Main connection " + whConn.printTopStatements());
        whConn.close();
      }

      for (int i=0; i<workers.size(); i++) {
        worker = (Worker) workers.get(i);
        whConn = worker.getWarehouseConnection();
        String theName = "Connection for worker : (" + worker.getName() + ") ";
        DetailTrace.dumpSQLInfoAtEnd(theName + whConn.printTopStatements());
        whConn.close();
      }
    
      // After the connections close, the JVM is asked three times to run finalizers and collect
      // garbage, yielding between rounds; both calls are requests the JVM may treat as hints.
      whConn = null;
      Runtime rt;
      rt = Runtime.getRuntime();
      rt.runFinalization();
      rt.gc();
      Thread.currentThread().yield();
      rt.runFinalization();
      rt.gc();
      Thread.currentThread().yield();
      rt.runFinalization();
      rt.gc();
      Thread.currentThread().yield();

      msg = "Tables attempted : (" + nTablesAttempted + ") Tables succeeded : (" + nTablesSucceeded + 
            ") Tables failed : (" + nTablesFailed + ")";
      AggTool.prtDet(pTrace, msg);
      AggTool.prtMsg(msg);

    } catch (Exception e) {
      if (errorTracing) AggTool.prtErr(pTrace, AggTool.prtStackTrace(e));
      AggTool.prtException (e);
      // Any failure here, including an interrupted join, is logged and becomes a bare
      // KSYException, which run's KSYException catch handles by closing connections still open.
      throw (new KSYException());
    }

    if (flow)
        DetailTrace.exit();

    if (rasTracingString != null && rasTracingString.equals("true")) {
      pTrace.exit();
    }

    return;
  }

  // Generic println method that shows class name for identification in logs
  //
  public static void prt(String s) {
    AggTool.prtIt("Enable", s);
    return;
  }

  public static void prtOut(String s) {
    // Writes straight to standard output, bypassing AggTool; main uses it for its run and sleep
    // messages.
    System.out.println(s);
  }

  /**
   *  Iterate through thread groups to print out information on the threads
   *  used by the application.
   */
  public static void printThreads(ThreadGroup g, String depth) {
    String gname = g.getName();

    System.out.println(depth + "ThreadGroup name = " + gname);
    System.out.println(depth + "   Has parent thread group = " + (g.getParent() != null));

    // activeCount is only an estimate; enumerate returns how many threads it stored, so the loop
    // uses that count, and threads started in between may be left out.
    int ta = g.activeCount();
    System.out.println(depth + "   # of active threads = " + ta);

    Thread[] threads = new Thread[ta];
    // false limits this call to direct members; subgroups are covered by the recursion below.
    int count = g.enumerate(threads, false);

    String tname = "";
    for (int i=0; i<count; i++) {
      tname = threads[i].getName();
      boolean daemon = threads[i].isDaemon();
      System.out.println(depth + "   Thread name = " + tname + ", daemon = " + daemon + 
                         ", isAlive : " + threads[i].isAlive() + 
                         ", isInterupted : " + threads[i].isInterrupted());
    }

    ta = g.activeGroupCount();
    System.out.println(depth + "   # of active sub thread groups = " + ta);

    ThreadGroup[] tg = new ThreadGroup[ta];
    count = g.enumerate(tg, false);

    for (int i=0; i<count; i++) {
      // Each level down is indented by three more spaces.
      printThreads(tg[i], depth + "   ");
    }

  }
} // end Enable class
