/*
 * Runs a list of file-driven tests against the aggregation and pruning agent and prints a summary
 * of how many succeeded, failed or errored. run picks the test directory and list file, calls
 * setupTestEnv once, then calls runTest for each listed test in file order. For each test, runTest
 * rotates the results directories, merges a shared settings file with an optional per-test one
 * into the agent's env file, and seeds the warehouse. It then optionally recycles servers,
 * launches the agent through a generated script, and compares a verification query's output with
 * an expected file. All shared state lives in static fields of Util, such as testDir, testFile and
 * con, which run sets before runTest reads them.
 */
package com.syrerio.twh.ksy.dev;

import com.syrerio.twh.ksy.KSYFilePathTool;
import com.syrerio.twh.ksz.kszutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.DriverManager;

/**
 * Holds no instance state. Every method reads and writes Util's static fields, so run must set
 * Util.testDir and Util.testFile before runTest uses them.
 */
public class MainTest {

    /**
     * Any exception from run is reported only as an "ended with errors" message. main returns
     * normally either way, so the process exit status does not show whether tests failed.
     */
    public static void main(String[] args) {

        try {
            Util.prt("Msg : Aggregation and pruning agent tester started");
            MainTest mt = new MainTest();
            mt.run(args);
            Util.prt("Msg : Aggregation and pruning agent tester ended");
        }
        catch (Exception e) {
            Util.prt("Msg : Aggregation and pruning agent tester " +
                     "ended with errors");
        }
    }

    /**
     * Reads the test list, runs each test in order and prints one summary block at the end. Any
     * failure is rethrown as a new AnyException, and exceptions of other types have their stack
     * trace printed first.
     */
    public void run(String[] args) throws AnyException {

        try {

            Util.setupInitialEnv();

            // The dev environment uses a fixed directory and list file name. Otherwise both come
            // from JVM system properties. A property that is not set yields null, which the
            // concatenation below turns into the text "null".
            if (Util.isDevEnv()) {
                Util.testDir = "C:\\pf\\apsrc\\\\unittest\\";
                Util.testFile = "ksytestlist";
                Util.prt("Msg : Running from dev env");
            }
            else {
                Util.testDir = System.getProperty("ibm.tdw.testDir");
                Util.testFile = System.getProperty("ibm.tdw.testFile");
                Util.prt("Msg : Running from cmd line");
            }

            String testPath = Util.testDir + File.separator + Util.testFile;

            // Environment setup runs once, after the test directory is chosen and before any test
            // runs.
            setupTestEnv();

            // Collects one status line per test. The lines are printed together with the totals
            // only after every test has run, so nothing is printed if the run aborts part way.
            StringBuffer sb = new StringBuffer();
            sb.append("----------------------------- SUMMARY ---------------------------------");
            sb.append(Util.newLine);

            String testName = "";
            String testStatus = "";
            int testCount = 0;
            int successCount = 0;
            int failureCount = 0;
            int errorCount = 0;
            String recycleServer = "";
            String testString = "";
            BufferedReader testIn = null;
            // Each list line is either a comment starting with "*" or "name,recycle". For example,
            // "T01,Y" gives testName "T01" and recycleServer "Y".
            testIn = new BufferedReader(new FileReader(testPath));
            try {
            while ( (testString = testIn.readLine()) != null) {

                if (testString.startsWith("*")) { continue; }

                // A line with no comma, or with the comma first, leaves both name and recycle
                // empty. runTest then finds no directory with an empty name and throws. Everything
                // after the comma is kept untrimmed, so "T01, Y" gives " Y", which matches no
                // recycle option in runTest.
                int comma = testString.indexOf(",");
                testName = "";
                recycleServer = "";

                if (comma > 0) {
                    testName = testString.substring(0, comma);
                    recycleServer = testString.substring(comma + 1);
                }

                // The first non-comment line always gets "B", so both servers are recycled before
                // the first test whatever the list says for it.
                if (testCount == 0) {
                    recycleServer = "B";
                }

                Util.prt("Msg : Starting test : (" + testName +
                         ") recycle : (" + recycleServer + ")");
                // runTest returns only "SUCCESS" or "FAILURE". Problems such as a missing test
                // directory or a failed connection come back as AnyException instead. That
                // exception leaves this loop and ends the whole run without printing the summary.
                testStatus = runTest(testName, recycleServer);
                sb.append("Msg : Test : " + testName + " status : " +
                          testStatus);
                sb.append(Util.newLine);

                // Every processed line counts toward Total. A status matching none of the three
                // strings is counted in Total only.
                testCount++;
                if (testStatus.equals("SUCCESS")) {
                    successCount++;
                }
                else if (testStatus.equals("FAILURE")) {
                    failureCount++;
                }
                else if (testStatus.equals("ERROR")) {
                    errorCount++;
                }

            }

            }
            finally {
                // The list file is closed even when a test throws and aborts the loop.
                testIn.close();
            }
            testIn = null;

            sb.append("Msg : Test Results: Total: " + testCount + " Success: " +
                      successCount +
                      " Failed: " + failureCount + " Error: " + errorCount);
            sb.append(Util.newLine);

            Util.prt(sb.toString());
        }
        catch (AnyException e) {
            throw new AnyException();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new AnyException();
        }

    }

    /**
     * Expects a directory named testName directly under Util.testDir, holding testName + ".sql",
     * ".docknt", "_v.sql" and "_x.out", plus an optional testName + "env". Returns "SUCCESS" when
     * the verification output matches the expected file, otherwise "FAILURE". Any exception is
     * rethrown as AnyException, with the stack trace printed for exceptions of other types.
     */
    public String runTest(String testName, String recycle) throws
        AnyException {

        String returnStatus = "SUCCESS";

        try {
            File testDir = new File(Util.testDir);
            String testNames[] = null;
            boolean testFound = false;
            // list returns null when Util.testDir is not a readable directory. The search is then
            // skipped and the test is reported as not found.
            testNames = testDir.list();
            if (testNames != null) {
                for (int i = 0; i < testNames.length; i++) {
                    if (testNames[i].equals(testName)) {
                        testFound = true;
                        break;
                    }
                }
            }

            if (!testFound) {
                throw new RuntimeException("Test not found : " + testName);
            }

            // Indexed by results directory number, 1 to 3, to track which of results1 to results3
            // already exist under the test directory.
            boolean resultsFound[] = new boolean[4];
            for (int i = 1; i <= 3; i++) {
                resultsFound[i] = false;
            }

            File testDir2 = new File(Util.testDir + File.separator +
                                     testName);
            String testSubdirs[] = testDir2.list();
            if (testSubdirs != null) {
                for (int i = 0; i < testSubdirs.length; i++) {
                    String subdir = testSubdirs[i];
                    for (int j = 1; j <= 3; j++) {
                        if (subdir.equals(Util.testDir + File.separator +
                                          testName +
                                          File.separator + "results" + j)) {
                            resultsFound[j] = true;
                            break;
                        }
                    }
                }
            }

            // Creates each results directory that was not flagged as found. mkdir on a directory
            // that already exists just returns false, so this step leaves existing ones untouched.
            for (int i = 1; i <= 3; i++) {
                if (!resultsFound[i]) {
                    File f = new File(Util.testDir + File.separator +
                                      testName +
                                      File.separator + "results" + i);
                    f.mkdir();
                }
            }

            //Delete last results dir.
            Util.deleteDir(new File(Util.testDir + File.separator +
                                    testName +
                                    File.separator + "results" + 3));

            //Move results to next results dir.
            for (int i = 2; i > 0; i--) {
                // Runs from i = 2 down to 1 after results3 was deleted, so each rename moves into
                // a name that is free. Example: results1 = last run A, results2 = B, results3 = C
                // becomes C deleted, results3 = B, results2 = A. Counting upward instead would try
                // to rename results1 onto results2 while that name is still taken.
                boolean renameOk =
                    new File(Util.testDir + File.separator + testName +
                             File.separator + "results" + i).renameTo(new File(
                    Util.testDir + File.separator + testName + File.separator +
                    "results" + (i + 1)));
            }

            // A fresh, empty results1 receives this run's output, error, verification and trace
            // files.
            File f = new File(Util.testDir + File.separator + testName +
                              File.separator +
                              "results" + 1);
            f.mkdir();

            // The shared settings file sits directly under the test directory and must exist. If
            // it cannot be opened, FileReader throws and the test ends with AnyException.
            String testEnvPath = Util.testDir + File.separator + "ksytestenv";

            // Each variable holds one setting's value. A variable stays "" unless a settings file
            // sets it, and "" is then written out as an empty value.
            String warehouseURL = "";
            String warehouseDriver = "";
            String warehouseSchema = "";
            String warehouseUser = "";
            String warehousePwd = "";
            String tzInd = "";
            String sow = "";
            String se = "";
            String shift1 = "";
            String shift2 = "";
            String ve = "";
            String wav = "";
            String vd = "";
            String mpt = "";
            String ene = "";
            String hr = "";
            String am = "";
            String min = "";
            String od = "";
            String cnph = "";
            String cnpp = "";
            String ar = "";
            String hau = "";
            String dau = "";
            String ud = "";
            String rd = "";
            String dci = "";
            String dcl = "";
            String dwi = "";
            String da = "";
            String dp = "";

            String testString = "";
            BufferedReader testIn = null;
            testIn = new BufferedReader(new FileReader(testEnvPath));
            // The key is the text before the first "=", untrimmed, and the value is the trimmed
            // text after it. Example: "KSY_HOUR_TO_RUN=2" sets hr to "2", but "KSY_HOUR_TO_RUN =2"
            // has key "KSY_HOUR_TO_RUN " and matches nothing. Unknown keys and lines with no "="
            // are ignored, and a repeated key keeps its last value.
            while ( (testString = testIn.readLine()) != null) {
                if (! (testString.startsWith("*"))) {
                    int equal = testString.indexOf("=");
                    String var = "";
                    String val = "";
                    if (equal > 0) {
                        var = testString.substring(0, equal);
                        val = testString.substring(equal + 1);
                    }
                    if (var.equals("KSY_WAREHOUSE_URL")) {
                        warehouseURL = "" + val.trim();
                    }
                    else if (var.equals("KSY_WAREHOUSE_DRIVER")) {
                        warehouseDriver = "" + val.trim();
                    }
                    else if (var.equals("KSY_WAREHOUSE_SCHEMA")) {
                        warehouseSchema = "" + val.trim();
                    }
                    else if (var.equals("KSY_WAREHOUSE_USER")) {
                        warehouseUser = "" + val.trim();
                    }
                    else if (var.equals("KSY_WAREHOUSE_PASSWORD")) {
                        warehousePwd = "" + val.trim();
                    }
                    else if (var.equals("KSY_CNP_SERVER_HOST")) {
                        cnph = "" + val.trim();
                    }
                    else if (var.equals("KSY_CNP_SERVER_PORT")) {
                        cnpp = "" + val.trim();
                    }
                    else if (var.equals("KSY_TIMEZONE_IND")) {
                        tzInd = "" + val.trim();
                    }
                    else if (var.equals("KSY_START_OF_WEEK_DAY")) {
                        sow = "" + val.trim();
                    }
                    else if (var.equals("KSY_SHIFTS_ENABLED")) {
                        se = "" + val.trim();
                    }
                    else if (var.equals("KSY_SHIFT1_HOURS")) {
                        shift1 = "" + val.trim();
                    }
                    else if (var.equals("KSY_SHIFT2_HOURS")) {
                        shift2 = "" + val.trim();
                    }
                    else if (var.equals("KSY_VACATIONS_ENABLED")) {
                        ve = "" + val.trim();
                    }
                    else if (var.equals("KSY_WEEKENDS_AS_VACATIONS")) {
                        wav = "" + val.trim();
                    }
                    else if (var.equals("KSY_VACATION_DAYS")) {
                        vd = "" + val.trim();
                    }
                    else if (var.equals("KSY_MAX_ROWS_PER_TRANSACTION")) {
                        mpt = "" + val.trim();
                    }
                    else if (var.equals("KSY_EVERY_N_DAYS")) {
                        ene = "" + val.trim();
                    }
                    else if (var.equals("KSY_HOUR_TO_RUN")) {
                        hr = "" + val.trim();
                    }
                    else if (var.equals("KSY_HOUR_AM_PM")) {
                        am = "" + val.trim();
                    }
                    else if (var.equals("KSY_MINUTE_TO_RUN")) {
                        min = "" + val.trim();
                    }
                    else if (var.equals("KSY_ON_DEMAND")) {
                        od = "" + val.trim();
                    }
                    else if (var.equals("KSY_ARCHIVE_ENABLED")) {
                        ar = "" + val.trim();
                    }
                    else if (var.equals("KSY_HOUR_AGE_UNITS")) {
                        hau = "" + val.trim();
                    }
                    else if (var.equals("KSY_DAY_AGE_UNITS")) {
                        dau = "" + val.trim();
                    }
                    else if (var.equals("KSY_USE_DEFAULTS")) {
                        ud = "" + val.trim();
                    }
                    else if (var.equals("KSY_RESET_DEFAULTS")) {
                        rd = "" + val.trim();
                    }
                    else if (var.equals("KSY_DEFAULT_COLLECTION_INTERVAL")) {
                        dci = "" + val.trim();
                    }
                    else if (var.equals("KSY_DEFAULT_COLLECTION_LOCATION")) {
                        dcl = "" + val.trim();
                    }
                    else if (var.equals("KSY_DEFAULT_WAREHOUSE_INTERVAL")) {
                        dwi = "" + val.trim();
                    }
                    else if (var.equals("KSY_DEFAULT_AGGREGATION")) {
                        da = "" + val.trim();
                    }
                    else if (var.equals("KSY_DEFAULT_PRUNING")) {
                        dp = "" + val.trim();
                    }
                }
            }
            testIn.close();
            testIn = null;

            // The per-test settings file is optional. If opening it fails for any reason, skip is
            // set and the shared values stand unchanged.
            BufferedReader testIn2 = null;
            String testEnv = Util.testDir +
                             File.separator + testName + File.separator +
                             testName + "env";
            boolean skip = false;
            try {
                testIn2 = new BufferedReader(new FileReader(testEnv));

            }
            catch (Exception e) {
                skip = true;
            }

            if (!skip) {
                // Parsed the same way as the shared file. It recognizes every key except the three
                // warehouse connection settings, the warehouse user and password, and the CNP
                // server host and port. Those seven therefore always come from the shared file,
                // while a per-test value overrides the shared value for any other key.
                while ( (testString = testIn2.readLine()) != null) {
                    if (! (testString.startsWith("*"))) {
                        String testString2 = testString;
                        int equal = testString2.indexOf("=");
                        String var = "";
                        String val = "";
                        if (equal > 0) {
                            var = testString2.substring(0, equal);
                            val = testString2.substring(equal + 1);
                        }
                        if (var.equals("KSY_TIMEZONE_IND")) {
                            tzInd = "" + val.trim();
                        }
                        else if (var.equals("KSY_START_OF_WEEK_DAY")) {
                            sow = "" + val.trim();
                        }
                        else if (var.equals("KSY_SHIFTS_ENABLED")) {
                            se = "" + val.trim();
                        }
                        else if (var.equals("KSY_SHIFT1_HOURS")) {
                            shift1 = "" + val.trim();
                        }
                        else if (var.equals("KSY_SHIFT2_HOURS")) {
                            shift2 = "" + val.trim();
                        }
                        else if (var.equals("KSY_VACATIONS_ENABLED")) {
                            ve = "" + val.trim();
                        }
                        else if (var.equals("KSY_WEEKENDS_AS_VACATIONS")) {
                            wav = "" + val.trim();
                        }
                        else if (var.equals("KSY_VACATION_DAYS")) {
                            vd = "" + val.trim();
                        }
                        else if (var.equals("KSY_MAX_ROWS_PER_TRANSACTION")) {
                            mpt = "" + val.trim();
                        }
                        else if (var.equals("KSY_EVERY_N_DAYS")) {
                            ene = "" + val.trim();
                        }
                        else if (var.equals("KSY_HOUR_TO_RUN")) {
                            hr = "" + val.trim();
                        }
                        else if (var.equals("KSY_HOUR_AM_PM")) {
                            am = "" + val.trim();
                        }
                        else if (var.equals("KSY_MINUTE_TO_RUN")) {
                            min = "" + val.trim();
                        }
                        else if (var.equals("KSY_ON_DEMAND")) {
                            od = "" + val.trim();
                        }
                        else if (var.equals("KSY_ARCHIVE_ENABLED")) {
                            ar = "" + val.trim();
                        }
                        else if (var.equals("KSY_HOUR_AGE_UNITS")) {
                            hau = "" + val.trim();
                        }
                        else if (var.equals("KSY_DAY_AGE_UNITS")) {
                            dau = "" + val.trim();
                        }
                        else if (var.equals("KSY_USE_DEFAULTS")) {
                            ud = "" + val.trim();
                        }
                        else if (var.equals("KSY_RESET_DEFAULTS")) {
                            rd = "" + val.trim();
                        }
                        else if (var.equals(
                            "KSY_DEFAULT_COLLECTION_INTERVAL")) {
                            dci = "" + val.trim();
                        }
                        else if (var.equals(
                            "KSY_DEFAULT_COLLECTION_LOCATION")) {
                            dcl = "" + val.trim();
                        }
                        else if (var.equals(
                            "KSY_DEFAULT_WAREHOUSE_INTERVAL")) {
                            dwi = "" + val.trim();
                        }
                        else if (var.equals("KSY_DEFAULT_AGGREGATION")) {
                            da = "" + val.trim();
                        }
                        else if (var.equals("KSY_DEFAULT_PRUNING")) {
                            dp = "" + val.trim();
                        }

                    }
                }
                testIn2.close();
                testIn2 = null;
            }

            // The path is built by plain concatenation with no separators added, so candleHome and
            // the suffix must supply their own separators.
            String ksytestenvPath = Util.candleHome +
                                    Util.envFilePathSuffix +
                                    Util.ksyenvFile;

            // The merged settings overwrite the agent's env file. Every key is written, with an
            // empty value for any key neither input file set; user and password are written
            // encrypted, as the agent decrypts them. The file is closed here so it is complete
            // before the agent starts.
            FileWriter fw = new FileWriter(ksytestenvPath);
            PrintWriter out = new PrintWriter(fw);

            out.println("* Created by tester");
            out.println("KSY_WAREHOUSE_URL=" + warehouseURL);
            out.println("KSY_WAREHOUSE_DRIVER=" + warehouseDriver);
            out.println("KSY_WAREHOUSE_SCHEMA=" + warehouseSchema);
            out.println("KSY_WAREHOUSE_USER=" + new kszutil().KSZEncrypt(warehouseUser));
            out.println("KSY_WAREHOUSE_PASSWORD=" + new kszutil().KSZEncrypt(warehousePwd));
            out.println("KSY_CNP_SERVER_HOST=" + cnph);
            out.println("KSY_CNP_SERVER_PORT=" + cnpp);
            out.println("KSY_TIMEZONE_IND=" + tzInd);
            out.println("KSY_START_OF_WEEK_DAY=" + sow);
            out.println("KSY_SHIFTS_ENABLED=" + se);
            out.println("KSY_SHIFT1_HOURS=" + shift1);
            out.println("KSY_SHIFT2_HOURS=" + shift2);
            out.println("KSY_VACATIONS_ENABLED=" + ve);
            out.println("KSY_WEEKENDS_AS_VACATIONS=" + wav);
            out.println("KSY_VACATION_DAYS=" + vd);
            out.println("KSY_MAX_ROWS_PER_TRANSACTION=" + mpt);
            out.println("KSY_EVERY_N_DAYS=" + ene);
            out.println("KSY_HOUR_TO_RUN=" + hr);
            out.println("KSY_HOUR_AM_PM=" + am);
            out.println("KSY_MINUTE_TO_RUN=" + min);
            out.println("KSY_ON_DEMAND=" + od);
            out.println("KSY_ARCHIVE_ENABLED=" + ar);
            out.println("KSY_HOUR_AGE_UNITS=" + hau);
            out.println("KSY_DAY_AGE_UNITS=" + dau);
            out.println("KSY_USE_DEFAULTS=" + ud);
            out.println("KSY_RESET_DEFAULTS=" + rd);
            out.println("KSY_DEFAULT_COLLECTION_INTERVAL=" + dci);
            out.println("KSY_DEFAULT_COLLECTION_LOCATION=" + dcl);
            out.println("KSY_DEFAULT_WAREHOUSE_INTERVAL=" + dwi);
            out.println("KSY_DEFAULT_AGGREGATION=" + da);
            out.println("KSY_DEFAULT_PRUNING=" + dp);

            out.flush();
            out.close();
            out = null;
            fw = null;

            // Loads the JDBC driver class named in the merged settings, so a missing driver class
            // throws here. The connection is opened with the plain user and password, not the
            // encrypted forms written to the env file, and is kept in Util.con.
            Class.forName(warehouseDriver);
            Util.con = DriverManager.getConnection(warehouseURL, warehouseUser,
                warehousePwd);

            // The test's seed script runs before the agent starts, so the agent works on the data
            // this script leaves in the warehouse.
            Util.runSQLExecScript(Util.testDir + File.separator +
                                  testName + File.separator + testName +
                                  ".sql");

            // The test's .docknt file replaces the file at kntOdiPath. The old file is deleted
            // before the copy.
            String kntOdiPath = Util.candleHome + Util.odiFilePathSuffix +
                                Util.kntOdiFile;
            Util.deleteFile(kntOdiPath);
            Util.copyFile(Util.testDir + File.separator + testName +
                          File.separator + testName + ".docknt", kntOdiPath);

            String outfile = ".out";
            String errfile = ".err";
            // Both paths point into the fresh results1 directory. The server recycle steps and the
            // agent run below are given the same two paths.
            String testOut = Util.testDir + File.separator + testName +
                             File.separator + "results1" + File.separator +
                             testName + outfile;
            String testErr = Util.testDir + File.separator + testName +
                             File.separator + "results1" + File.separator +
                             testName + errfile;

            // "b" or "B" recycles CMS and then CNPS, and "y" or "Y" recycles CNPS only. Any other
            // value, including an empty one, recycles nothing.
            if (recycle.equalsIgnoreCase("b")) {
                Util.bounceCMS(testOut, testErr);
                Util.bounceCNPS(testOut, testErr);
            }
            else if (recycle.equalsIgnoreCase("y")) {
                Util.bounceCNPS(testOut, testErr);
            }

            // Regenerates the launch script "ap" + Util.runSuffix under the test directory for
            // every test. The script changes to the test directory and then runs the command text
            // from Util.setupTestJavaCmd, written without a trailing newline.
            String aptestPath = Util.testDir + File.separator +
                                "ap" + Util.runSuffix;
            fw = new FileWriter(aptestPath);
            out = new PrintWriter(fw);
            out.println("cd " + Util.testDir);
            out.print(Util.setupTestJavaCmd());
            out.flush();
            out.close();
            out = null;
            fw = null;

            String javaprog = "aggprune";
            // Captured just before the agent launches. The trace copy below keeps only agent trace
            // files whose modification time is at or after this moment, leaving out files from
            // earlier runs.
            long agentStart = System.currentTimeMillis();
            // The shell prefix is concatenated directly to the script path, so Util.cmdShell must
            // end with any separator it needs.
            Util.runExec(Util.cmdShell + aptestPath, testOut, testErr,
                         javaprog);

            String verifySQL = Util.testDir + File.separator +
                               testName + File.separator + testName +
                               "_v.sql";
            String output = Util.testDir + File.separator + testName +
                            File.separator + "results1" + File.separator +
                            testName + "_v.out";
            // Runs the test's verification query. Its output goes into results1, while the
            // expected output testName + "_x.out" stays in the test directory itself.
            Util.runSQLQueryScript(verifySQL, output);

            String compareString = Util.compareFiles(output,
                                                     Util.testDir +
                                                     File.separator +
                                                     testName +
                                                     File.separator +
                                                     testName + "_x.out");

            Util.prt("Msg : " + compareString);

            // Only the exact string "MATCH" counts as success. Any other text returned by
            // compareFiles makes the status "FAILURE".
            if (compareString.equals("MATCH")) {
                Util.prt("Msg : " + testName + " status = " + returnStatus);
            }
            else {
                returnStatus = "FAILURE";
                Util.prtErr("Msg : " + testName + " status = " + returnStatus);
            }

            // The trace files are copied after the comparison so results1 keeps the traces of this
            // run: KSYRAS1.log, and the agent's detail trace files written since the agent started.
            Util.copyFile(Util.candleHome + Util.trcFilePath + Util.trcFileName,
                          Util.testDir + File.separator + testName +
                          File.separator + "results1" + File.separator +
                          Util.trcFileName);
            // If the log directory does not exist, listFiles returns null. The length check in the
            // loop then throws, which ends the test with AnyException.
            File detTrcFiles[] = new File(KSYFilePathTool.getLogFileDir(
                Util.candleHome)).listFiles();
            for (int i = 0; i < detTrcFiles.length; i++) {
                // indexOf must be greater than 0, so "_sy_java_" has to appear after at least one
                // leading character of the name. Example: a matching file modified 5000 ms after
                // agentStart is copied, but one last modified before agentStart is not.
                if (detTrcFiles[i].getName().indexOf("_sy_java_") > 0 &&
                    detTrcFiles[i].lastModified() >= agentStart) {
                    Util.copyFile(detTrcFiles[i].getPath(),
                                  Util.testDir + File.separator + testName +
                                  File.separator + "results1" + File.separator +
                                  detTrcFiles[i].getName());
                }
            }

            return returnStatus;

        }
        catch (AnyException e) {
            throw new AnyException();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new AnyException();
        }

    }

    /**
     * Runs four Util setup steps in a fixed order, each given Util.workDir. Any failure is
     * rethrown as a new AnyException, and exceptions of other types have their stack trace printed
     * first.
     */
    public void setupTestEnv() throws AnyException {

        try {
            Util.setupEnvironment();
            Util.setupDB2Java(Util.workDir);
            Util.setupCandleHome(Util.workDir);
            Util.setupIBMJava142(Util.workDir);
        }
        catch (AnyException e) {
            throw new AnyException();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new AnyException();
        }

    }

}
