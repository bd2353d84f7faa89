package com.syrerio.twh.ksy.dev;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The <code>Install</code> class installs aggregation and pruning agent.
 * <p>
 */

public class Install {

  //--------------------------------------------------------------------
  // Entry point
  
  /**
   * Installs aggregation and pruning agent.
   */
  public static void main(String[] args) {
    // Failures are logged, and the process then exits with a non-zero status.
    try {
      Util.prt("Msg : Aggregation and pruning agent installer started");
      new Install().run(args);
      Util.prt("Msg : Aggregation and pruning agent installer ended with success");
    } catch (Exception e) {
      Util.prt("Msg : Aggregation and pruning agent installer ended with errors");
      System.exit(1);
    }
  }  
  
  
  //--------------------------------------------------------------------
  // Public methods
  
  /**
   * Sets the environment up and installs aggregation and pruning agent.
   * 
   * @throw AnyException if the operation fails.
   */
  public void run(String[] args) throws AnyException {
    // With no arguments the action defaults to "install". Only the first argument is read.
    try {
      
      String action = "install";
      
      if (args.length > 0)
      {
        action = args[0];
      }
      
      Util.prt("Msg : action = (" + action + ")");
      
      if (action.equals("all"))
      {
        // "all" installs and then runs MainTest with "all". A failed install skips the tests.
        install();
        String[] args2 = {"" + action};
        MainTest unittest = new MainTest();
        unittest.run(args2);
      }
      else if (action.equals("install"))
      {
        install();
      }
      else
      {
        try 
        {
          // The usage exception is thrown and caught at once so its stack trace is printed. The
          // caller then gets a bare AnyException.
          throw new AnyException("Usage: java Install install|all");
        }
        catch (AnyException ae)
        {
          ae.printStackTrace();
          throw new AnyException();
        }
      }
    } catch (AnyException ae) {
      throw new AnyException();      
    } catch (Exception e) {
      e.printStackTrace();
      throw new AnyException();          
    }
  }
  
  /**
   * Sets up the install environment like DB2 java, candle home and IBM java.
   */
  public void setupInstallEnv() throws AnyException {    
    try {            
      // This runs before install() reads Util.candleHome to derive agentDir. Each later step is
      // given Util.workDir.
      Util.setupEnvironment();
      Util.setupDB2Java(Util.workDir);
      Util.setupCandleHome(Util.workDir);
      Util.setupIBMJava142(Util.workDir);
    } catch (AnyException ae) {
      throw new AnyException();      
    } catch (Exception e) {
      e.printStackTrace();
      throw new AnyException();          
    }
  }  
  
  /**
   * Installs aggregation and pruning agent on Windows.
   * 
   * @throw AnyException if the operation fails.
   */
  public void install() throws AnyException {
    try {            
            
      // setup initial environment like temporary working dir, build dir etc.
      // these initial environment vars has the least dependency.
      Util.setupInitialEnv();            
      
      // go get the image from the image dir
      if (Util.isDevEnv()) {
        // The image is unpacked into tmpDir only in the development environment. Otherwise the
        // files are expected to be in place already.
        Util.unZip(Util.imageDir + "ksy_image.zip", Util.tmpDir);
        Util.prt("Msg : unZipped " + Util.imageDir + "ksy_image.zip into " + Util.tmpDir);
      }

      // setup the environment fr install like candlehome, agent home etc.
      // these environment variables are dependent on the environment.
      setupInstallEnv();
      
      String stdOut = Util.tmpDir + File.separator + "runksy.out";
      String stdErr = Util.tmpDir + File.separator + "runksy.err";
      
      // stop the agent if it's running already...
      Util.stopKSY(stdOut, stdErr);
      
      // This resets the shared Util.agentDir that later Util calls read. For example, a candle
      // home of C:\ITM gives C:\ITM\tmaitm6.
      Util.agentDir = Util.candleHome + File.separator + "tmaitm6";            
      
      // ksy110.exe
      String ksy110WorkSrc = Util.workDir + "ksy110.exe";
      String ksy110AgentDst = Util.agentDir + File.separator + "ksy110.exe";
      Util.copyFile(ksy110WorkSrc, ksy110AgentDst);
      
      // ksycfg.exe
      String ksycfgWorkSrc = Util.workDir + "ksycfg.exe";
      String ksycfgAgentDst = Util.agentDir + File.separator + "ksycfg.exe";
      Util.copyFile(ksycfgWorkSrc, ksycfgAgentDst);
      
      // kszutil.dll
      String kszutilWorkSrc = Util.workDir + "kszutil.dll";
      String kszutilAgentDst = Util.agentDir + File.separator + "kszutil.dll";
      Util.copyFile(kszutilWorkSrc, kszutilAgentDst);      
      
      // ksyutil.dll
      String ksyutilWorkSrc = Util.workDir + "ksyutil.dll";
      String ksyutilAgentDst = Util.agentDir + File.separator + "ksyutil.dll";
      Util.copyFile(ksyutilWorkSrc, ksyutilAgentDst);        
      
      // ksycma.ini
      String ksycmaWorkSrc = Util.workDir + "ksycma.ini";
      String ksycmaAgentDst = Util.agentDir + File.separator + "ksycma.ini";
      Util.copyFile(ksycmaWorkSrc, ksycmaAgentDst);    
      
      // cdw.jar
      String cdwWorkSrc = Util.workDir + "cdw.jar";
      String cdwAgentDst = Util.agentDir + File.separator + "cdw.jar";
      Util.copyFile(cdwWorkSrc, cdwAgentDst);

      // ksz.jar
      String kszWorkSrc = Util.workDir + "ksz.jar";
      String kszAgentDst = Util.agentDir + File.separator + "ksz.jar";
      Util.copyFile(kszWorkSrc, kszAgentDst);

      // ksy.jar
      String ksyWorkSrc = Util.workDir + "ksy.jar";
      String ksyAgentDst = Util.agentDir + File.separator + "ksy.jar";
      Util.copyFile(ksyWorkSrc, ksyAgentDst);

      // ksyarch.jar
      String ksyarchWorkSrc = Util.workDir + "ksyarch.jar";
      String ksyarchAgentDst = Util.agentDir + File.separator + "ksyarch.jar";
      Util.copyFile(ksyarchWorkSrc, ksyarchAgentDst);      
      
      // ksydev.jar
      String ksydevWorkSrc = Util.workDir + "ksydev.jar";
      String ksydevAgentDst = Util.agentDir + File.separator + "ksydev.jar";
      Util.copyFile(ksydevWorkSrc, ksydevAgentDst);

      // khdmig.jar
      String migjarWorkSrc = Util.workDir + "khdmig.jar";
      String migjarAgentDst = Util.agentDir + File.separator + "khdmig.jar";
      Util.copyFile(migjarWorkSrc, migjarAgentDst);
      
      // KHDENV_MIG
      String migenvWorkSrc = Util.workDir + "KHDENV_MIG";
      String migenvAgentDst = Util.agentDir + File.separator + "KHDENV_MIG";
      Util.copyFile(migenvWorkSrc, migenvAgentDst);
      
      // migratewarehouse.bat
      String migrateWarehouseWorkSrc = Util.workDir + "migratewarehouse.bat";
      String migrateWarehouseAgentDst = Util.agentDir + File.separator + "migratewarehouse.bat";
      Util.copyFile(migrateWarehouseWorkSrc, migrateWarehouseAgentDst);      
      
      // KSYENV has to be set appropriately. 
      String ksyenvWorkSrc = Util.workDir + "KSYENV";
      String ksyenvAgentDst = Util.agentDir + File.separator + "KSYENV";
      if ((new File(ksyenvAgentDst)).exists()) {
        Util.prt("Msg : KSYENV already exists in tmaitm6 dir, overwriting");
      }      
      // KSYENV is not copied directly. Util.setupEnvVars writes the agent copy and replaces any
      // existing file.
      Util.setupEnvVars(ksyenvWorkSrc, ksyenvAgentDst);
      
      // ksy_del.sql
      String ksy_delWorkSrc = Util.workDir + "ksy_del.sql";
      String ksy_delAgentDst = Util.candleHome + File.separator + "cms" + File.separator + "sqllib" + File.separator + "ksy_del.sql";
      Util.copyFile(ksy_delWorkSrc, ksy_delAgentDst);
      
      // ksy.sql
      String ksySqlWorkSrc = Util.workDir + "ksy.sql";
      String ksySqlAgentDst = Util.candleHome + File.separator + "cms" + File.separator + "sqllib" + File.separator + "ksy.sql";
      Util.copyFile(ksySqlWorkSrc, ksySqlAgentDst);
      
      // run ksy_del.sql and ksy.sql files to clean up and setup warehouse tables.
      Util.runSQL1("ksy_del");
      Util.runSQL1("ksy");
      
      File catFile = new File(Util.candleHome + File.separator + "cms" + 
                              File.separator + "rkdscatl" + File.separator + 
                              "ksy.cat");
      // The catalog, the attribute files and the CMS/CNPS restart all happen only when ksy.cat is
      // absent. A reinstall over an existing ksy.cat leaves ksy.atr as it was and does not restart
      // either service.
      if (!catFile.exists()) {
        // There is no cat file. Add ksy.cat
        String catWorkSrc = Util.workDir + "ksy.cat";
        String catAgentDst = Util.candleHome + File.separator + "cms" + 
                             File.separator + "rkdscatl" + File.separator + 
                             "ksy.cat";
        // set up the first row of the cat file from a fixed prefix,
        // the current timestamp and a fixed suffix
        String secondRow1 = "@KSY     KSY       ";
        String secondRow2 = "                      1.1.0     1.1.0     ";
        
        FileWriter fw = new FileWriter(catAgentDst);
        PrintWriter pw = new PrintWriter(fw);
        BufferedReader br = null;
        try {
        String timestamp = Util.getCandleTimestamp();
        Util.prt("Msg : Using " + timestamp + " as timestamp for cat file");
        // The source here is the packaged ksy.cat, whose first line already holds the header built
        // at imaging time. That line is replaced with one carrying a fresh timestamp.
        pw.println(secondRow1 + timestamp + secondRow2);
        FileReader fr = null;
        br = new BufferedReader(new FileReader(catWorkSrc));
        String catLine;

        int lineCtr = 0;
        while ((catLine = br.readLine()) != null) {
          lineCtr++;
          if (lineCtr == 1) {
            // skip the first row, we have to "build" it.
          } else {
            pw.println(catLine);
          }
        }      
        pw.flush();
        } finally {
          pw.close();
          if (br != null) {
            br.close();
          }
        }
        fw = null;
        pw = null;
        
        // Add ksy.atr to the agent and CMS attrlib dirs
        String atrWorkSrc = Util.workDir + "ksy.atr";
        String atrAgentDst = Util.agentDir + File.separator + "attrlib" + 
                             File.separator + "ksy.atr";
        Util.copyFile(atrWorkSrc, atrAgentDst);
        String atrCMSDst = Util.candleHome + File.separator + "cms" + 
                           File.separator + "attrlib" + File.separator + 
                           "ksy.atr";
        Util.copyFile(atrWorkSrc, atrCMSDst);
             
        // Bounce CMS and CNPS
        Util.bounceCMS(stdOut, stdErr);
        Util.bounceCNPS(stdOut, stdErr);
      } else {
        Util.prt("Msg : ksy.cat already exists in rkdscatl dir");
      }
      
      String stdOut110 = Util.tmpDir + File.separator + "runksy.out";
      String stdErr110 = Util.tmpDir + File.separator + "runksy.err";
      
      // The script changes to the work directory, sets up the ETL environment and then starts
      // ksy110.exe from the agent directory.
      String runksyBatDst = Util.workDir + File.separator + "runksy" + Util.runSuffix;
      FileWriter fw1 = new FileWriter(runksyBatDst);
      PrintWriter pw1 = new PrintWriter(fw1);
      
      // the script changes to the work dir, sets up the ETL environment
      // and starts the agent executable
      
      pw1.println("cd " + Util.workDir);
      pw1.println(Util.setupETLCmd());      
      pw1.println(Util.agentDir + File.separator + "ksy110.exe");
      
      pw1.flush();
      pw1.close();
      fw1 = null;
      pw1 = null;  
      Util.prt("Msg : runksy.bat script created: " + runksyBatDst);    
      
      try {
        // The Visual Studio script is optional. Any failure in this block is logged, the install
        // goes on, and runvis may then be missing.
        Util.setupStudio71Home(Util.workDir);          
        // add a script for visual studio
        String runvisBatDst = Util.workDir + File.separator + "runvis" + Util.runSuffix;
        FileWriter fw2 = new FileWriter(runvisBatDst);
        PrintWriter pw2 = new PrintWriter(fw2);
      
        pw2.println("cd " + Util.workDir);
      
        pw2.println(Util.setupETLCmd());               
             
        pw2.println("\"" + Util.studioHome + File.separator + "devenv.exe" + "\"");                  
      
        Util.prt("Msg : runvis.bat script created: " + runvisBatDst);  
      
        pw2.flush();
        pw2.close();
        fw2 = null;
        pw2 = null;     
      } catch (Exception e) {
        Util.prt("Msg : Cound not find Visual Studio, continuing");
      }
      
      
      // create ap.bat script
      String apBatDst = Util.workDir + File.separator + "ap" + Util.runSuffix;
      FileWriter fw3 = new FileWriter(apBatDst);
      PrintWriter pw3 = new PrintWriter(fw3);
      
      pw3.println("cd " + Util.workDir);         

      pw3.println(Util.setupJavaCmd());

      pw3.flush();
      pw3.close();
      fw3 = null;
      pw3 = null; 
      
      Util.prt("Msg : ap.bat script created: " + apBatDst);      
      
      String unittestBatDst = Util.workDir + File.separator + "unittest" + Util.runSuffix;
      FileWriter fw4 = new FileWriter(unittestBatDst);
      PrintWriter pw4 = new PrintWriter(fw4);
      
      // The command is written with print, not println, so unittest ends without a line
      // terminator.
      pw4.print(Util.javaHome + File.separator + "jre" + File.separator + "bin" + File.separator + "java.exe");
      
      StringBuffer cp = new StringBuffer();      
      // The full classpath reads ".", then the agent's classpath (db2Java, the CNP jars and the
      // agent jars in agentDir, where ksydev.jar was copied above): MainTest encrypts with kszutil
      // and finds the agent's trace folder through KSYFilePathTool.
      cp.append(Util.setupJavaClasspath());
      pw4.print(" -cp \"" + "." + Util.pathSep + cp.toString() + "\"");
      
      pw4.print(" -Dibm.tdw.testDir=%1");
      pw4.print(" -Dibm.tdw.testFile=%2");
      pw4.print(" " + Util.dev + ".MainTest");
      
      pw4.flush();
      pw4.close();
      
      Util.prt("Msg : script created: " + unittestBatDst);           
      
      String regksyBatSrc = Util.tmpDir + "regksy" + Util.runSuffix;
      // The registry script is generated in tmpDir and run through Util.cmdShell as the last step,
      // after every file is in place.
      Util.setupRegScript(regksyBatSrc);
      String regksyOut = Util.tmpDir + "regksy" + ".out";
      String regksyErr = Util.tmpDir + "regksy" + ".err";
      Util.runExec(Util.cmdShell + regksyBatSrc, regksyOut, regksyErr, "regksy");
      Util.prt("Msg : registry setup script run: " + regksyBatSrc);
      
    } catch (AnyException ae) {
      // The exception is replaced by one with no message or cause, so nothing about it is printed
      // at this level.
      throw new AnyException();      
    } catch (Exception e) {
      e.printStackTrace();
      throw new AnyException();          
    }    
  }    
  
}
