/*
 * Builds the agent's installable image. It first empties the image directory. It then copies
 * binaries, libraries, jars, scripts and data files from the build tree into the temporary
 * directory, and writes the ksy.cat file and two launcher batch files there. Finally it zips
 * everything into ksy_image.zip in the image directory and removes the temporary copies. The
 * directories used are static Util fields, read only after Util.setupInitialEnv and setupImageEnv
 * have run. With the "all" action, run continues into Install, which unzips that same zip from the
 * image directory in a development environment, and main turns any failure into exit status 1.
 */
package com.syrerio.twh.ksy.dev;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * This class creates an image for aggregation and pruning agent.
 * <p>
 */

public class Image {

  //--------------------------------------------------------------------
  // Entry point
  
  /**
   * Creates an image out of the jars, dll, zips, exes etc.
   */
  public static void main(String[] args) {
    // Every failure is caught and logged here, and the process then exits with a non-zero status
    // so that callers can see that imaging failed.
    try {
      Util.prt("Msg : Aggregation and pruning agent imager started");
      new Image().run(args);
      Util.prt("Msg : Aggregation and pruning agent imager ended");
    } catch (Exception e) {
      Util.prt("Msg : Aggregation and pruning agent imager ended with errors");
      System.exit(1);
    }
  }
  
  //--------------------------------------------------------------------
  // Public methods
  
  /**
   * Creates an image out of the jars, dll, zips, exes etc.
   * 
   * @throw AnyException if the operation fails. 
   */
  public void run(String[] args) throws AnyException {
    try {
      
      // Without arguments the action defaults to image; only the first argument is read and any
      // further ones are ignored.
      String action = "image";
      
      if (args.length > 0)
      {
        action = args[0];            
      }
      
      Util.prt("Msg : action = (" + action + ")");
      
      String resultfile = "SUCCESS";      
      
      // The image must be built first, because Install unzips ksy_image.zip from the image
      // directory in a development environment. Install is then given the single argument "all",
      // so it installs and goes on to run MainTest.
      if (action.equals("all"))
      {
        image();
        String[] args2 = {"" + action};
        Install install = new Install();
        install.run(args2);
      }
      else if (action.equals("image"))
      {
        image();
      }
      else
      {
        // Any other action, including a differently cased one such as "Image", prints a usage
        // stack trace and fails, since equals is case-sensitive.
        try 
        {
          throw new AnyException("Usage: java Image image|all");
        }
        catch (AnyException ae)
        {
          ae.printStackTrace();
          throw new AnyException();
        }
      }
    } catch (AnyException ae) {
      // Failures already reported deeper down are rethrown as a bare AnyException; other
      // exceptions have their stack trace printed first.
      throw new AnyException();      
    } catch (Exception e) {
      e.printStackTrace();
      throw new AnyException();          
    }
  }

  /**
   * Sets up the environment required by imager.
   * 
   * @throw AnyException if the operation fails. 
   */
  public void setupImageEnv() throws AnyException {
    try {      
      // This runs after Util.setupInitialEnv in image, and it must complete before Util.imageDir
      // is read on the next line.
      Util.setupEnvironment();
      
      File imageDir = new File(Util.imageDir);
      // Deleting and recreating the image directory leaves it empty, so a zip from an earlier run
      // never carries over; mkdirs also creates any missing parent directories.
      Util.deleteDir(imageDir);
      imageDir.mkdirs();      
    } catch (Exception e) {
      e.printStackTrace();
      throw new AnyException();          
    }
  }
  
  /**
   * Creates an image out of the jars, dll, zips, exes etc.
   * 
   * @throw AnyException if the operation fails. 
   */
  public void image() throws AnyException {
    try {
      
      // setup initial environment like temporary working dir, build dir etc.
      // these initial environment vars has the least dependency.
      Util.setupInitialEnv();
      
      // setup the image environment like build, test etc.
      // these environment variables are dependent on the environment.
      setupImageEnv();
      
      String subPlatform = "";
      
      // Only Windows gets a sub-platform directory name. On other systems subPlatform stays empty,
      // and the sdk paths below then have nothing between "sdk" and "dst".
      if (Util.isWindows()) {
        subPlatform  = "wv7i386";
      } else if (Util.isUnix()) {
        // handle other platforms
      }
      
      // parts collects the tmpDir paths handed to Util.zip, in the order they are added; partNames
      // records the matching file names in the same order.
      List partNames = new ArrayList();
      List parts = new ArrayList();            

      // ksy110.exe
      String ksy110Src = Util.buildDir + "sdk" + File.separator + subPlatform +
                         File.separator + "dst" + File.separator + 
                         "bin" + File.separator + "kszagent.exe";
      // The agent executable is built as kszagent.exe but enters the image as ksy110.exe. Install
      // copies it into the agent directory under that name, and the runksy script it writes starts
      // it from there.
      String ksy110Dst = Util.tmpDir + "ksy110.exe";      
      Util.copyFile(ksy110Src, ksy110Dst);
      partNames.add("ksy110.exe");
      parts.add(ksy110Dst);
      
      // ksycfg.exe
      String ksycfgSrc = Util.buildDir + "sdk" + File.separator + subPlatform +
                         File.separator + "dst" + File.separator + 
                         "bin" + File.separator + "ksycfg.exe";
      String ksycfgDst = Util.tmpDir + "ksycfg.exe";      
      Util.copyFile(ksycfgSrc, ksycfgDst);
      partNames.add("ksycfg.exe");
      parts.add(ksycfgDst);
      
      // kszutil.dll
      String kszutilSrc = Util.buildDir + "sdk" + File.separator + subPlatform +
                          File.separator + "dst" + File.separator + 
                          "dll" + File.separator + "kszutil.dll";
      String kszutilDst = Util.tmpDir + "kszutil.dll";      
      Util.copyFile(kszutilSrc, kszutilDst);
      partNames.add("kszutil.dll");
      parts.add(kszutilDst);
      
      // ksyutil.dll
      String ksyutilSrc = Util.buildDir + "sdk" + File.separator + subPlatform +
                          File.separator + "dst" + File.separator + 
                          "dll" + File.separator + "ksyutil.dll";
      String ksyutilDst = Util.tmpDir + "ksyutil.dll";      
      Util.copyFile(ksyutilSrc, ksyutilDst);
      partNames.add("ksyutil.dll");
      parts.add(ksyutilDst);
      
      // cdw.jar
      String cdwSrc = Util.buildDir + "sdk" + File.separator + subPlatform +
                      File.separator + "dst" + File.separator + 
                      "java" + File.separator + "cdw.jar";
      // Jars come from the java directory of the same sdk tree, just as executables come from bin
      // and libraries from dll.
      String cdwDst = Util.tmpDir + "cdw.jar";      
      Util.copyFile(cdwSrc, cdwDst);
      partNames.add("cdw.jar");
      parts.add(cdwDst);
      
      // ksz.jar
      String kszSrc = Util.buildDir + "sdk" + File.separator + subPlatform +
                      File.separator + "dst" + File.separator + 
                      "java" + File.separator + "ksz.jar";
      String kszDst = Util.tmpDir + "ksz.jar";      
      Util.copyFile(kszSrc, kszDst);
      partNames.add("ksz.jar");
      parts.add(kszDst);
      
      // ksy.jar
      String ksySrc = Util.buildDir + "sdk" + File.separator + subPlatform +
                      File.separator + "dst" + File.separator + 
                      "java" + File.separator + "ksy.jar";
      String ksyDst = Util.tmpDir + "ksy.jar";      
      Util.copyFile(ksySrc, ksyDst);
      partNames.add("ksy.jar");
      parts.add(ksyDst);
      
      // ksyarch.jar
      String ksyarchSrc = Util.buildDir + "sdk" + File.separator + subPlatform +
                          File.separator + "dst" + File.separator + 
                          "java" + File.separator + "ksyarch.jar";
      String ksyarchDst = Util.tmpDir + "ksyarch.jar";      
      Util.copyFile(ksyarchSrc, ksyarchDst);
      partNames.add("ksyarch.jar");
      parts.add(ksyarchDst);
      
      // ksydev.jar
      String ksydevSrc = Util.buildDir + "sdk" + File.separator + subPlatform +
                         File.separator + "dst" + File.separator + 
                         "java" + File.separator + "ksydev.jar";
      String ksydevDst = Util.tmpDir + "ksydev.jar";      
      Util.copyFile(ksydevSrc, ksydevDst);
      partNames.add("ksydev.jar");
      parts.add(ksydevDst);
      
      // KSYENV
      String ksyenvSrc = Util.buildDir + "src" + File.separator + "ksy" + 
                         File.separator + "install" + File.separator + 
                         "KSYENV";
      // Install files such as KSYENV are taken from the source tree rather than the sdk output.
      // Install later passes KSYENV through Util.setupEnvVars instead of copying it unchanged.
      String ksyenvDst = Util.tmpDir + "KSYENV";      
      Util.copyFile(ksyenvSrc, ksyenvDst);
      partNames.add("KSYENV");
      parts.add(ksyenvDst);
      
      // ksycma.ini
      String ksycmaSrc = Util.buildDir + "src" + File.separator + "ksy" + 
                         File.separator + "install" + File.separator + 
                         "ksycma.ini";
      String ksycmaDst = Util.tmpDir + "ksycma.ini";      
      Util.copyFile(ksycmaSrc, ksycmaDst);
      partNames.add("ksycma.ini");
      parts.add(ksycmaDst);
      
      // khdmig.jar
      String migjarSrc = Util.buildDir + "sdk" + File.separator + subPlatform +
                         File.separator + "dst" + File.separator + 
                         "java" + File.separator + "khdmig.jar";
      // The migration jar is build output, while its environment file and batch script come from
      // the khd install sources.
      String migjarDst = Util.tmpDir + "khdmig.jar";      
      Util.copyFile(migjarSrc, migjarDst);
      partNames.add("khdmig.jar");
      parts.add(migjarDst);
      
      // KHDENV_MIG
      String migenvSrc = Util.buildDir + "src" + File.separator + "khd" + 
                         File.separator + "install" + File.separator + 
                         "KHDENV_MIG";
      String migenvDst = Util.tmpDir + "KHDENV_MIG";      
      Util.copyFile(migenvSrc, migenvDst);
      partNames.add("KHDENV_MIG");
      parts.add(migenvDst);
      
      // migratewarehouse.bat
      String migrateWarehouseSrc = Util.buildDir + "src" + File.separator + "khd" +
                                   File.separator + "install" + File.separator + 
                                   "migratewarehouse.bat";
      String migrateWarehouseDst = Util.tmpDir + "migratewarehouse.bat";      
      Util.copyFile(migrateWarehouseSrc, migrateWarehouseDst);
      partNames.add("migratewarehouse.bat");
      parts.add(migrateWarehouseDst);
      
      // ksy.cat
      String catSrc = Util.buildDir + "src" + File.separator + "ksy" + 
                      File.separator + "install" + File.separator + 
                      "ksy.cat";
      String catDst = Util.tmpDir + "ksy.cat";      
      // ksy.cat is listed as a part before it exists, because it is generated below rather than
      // copied. It only has to exist by the time Util.zip runs.
      partNames.add("ksy.cat");
      parts.add(catDst);
      
      // set up the first row of the cat file from a fixed prefix,
      // the current timestamp and a fixed suffix
      String secondRow1 = "@KSY     KSY       ";
      String secondRow2 = "                      1.1.0     1.1.0     ";
      
      FileWriter catFW = new FileWriter(catDst);
      PrintWriter catPW = new PrintWriter(catFW);
      String timestamp = Util.getCandleTimestamp();
      Util.prt("Msg : Using " + timestamp + " as timestamp for cat file");
      // The header row joins the fixed prefix, the timestamp from Util.getCandleTimestamp and the
      // fixed suffix with no separators, so the suffix's column position shifts with the
      // timestamp's length.
      catPW.println(secondRow1 + timestamp + secondRow2);
      FileReader catFR = null;
      BufferedReader catBR = new BufferedReader(new FileReader(catSrc));
      String catLine;

      int lineCtr = 0;
      while ((catLine = catBR.readLine()) != null) {
        lineCtr++;
        if (lineCtr == 1) {
          // skip the first row, we have to "build" it.  
        } else {
          catPW.println(catLine);
        }
      }      
      // Closing the writer before zipping ensures the whole cat file is on disk when Util.zip
      // reads it.
      catPW.flush();
      catPW.close();
      catBR.close();
      catFW = null;
      catPW = null;

      // ksy.atr
      String atrSrc = Util.buildDir + "src" + File.separator + "ksy" + 
                      File.separator + "install" + File.separator + 
                      "ksy.atr";
      String atrDst = Util.tmpDir + "ksy.atr";      
      Util.copyFile(atrSrc, atrDst);
      partNames.add("ksy.atr");
      parts.add(atrDst);
      
      // ksy.sql
      String sqlSrc = Util.buildDir + "src" + File.separator + "ksy" + 
                      File.separator + "install" + File.separator +
                      "ksy.sql";
      String sqlDst = Util.tmpDir + "ksy.sql";      
      Util.copyFile(sqlSrc, sqlDst);
      partNames.add("ksy.sql");
      parts.add(sqlDst);
      
      // ksy_del.sql
      String del_sqlSrc = Util.buildDir + "src" + File.separator + "ksy" + 
                          File.separator + "install" + File.separator +
                          "ksy_del.sql";
      String del_sqlDst = Util.tmpDir + "ksy_del.sql";      
      Util.copyFile(del_sqlSrc, del_sqlDst);
      partNames.add("ksy_del.sql");
      parts.add(del_sqlDst);            
      
      // reg.exe
      String regSrc = Util.buildDir + "src" + File.separator + "ksy" + 
                      File.separator + "install" + File.separator + 
                      "reg.exe";
      String regDst = Util.tmpDir + "reg.exe";      
      Util.copyFile(regSrc, regDst);
      partNames.add("reg.exe");
      parts.add(regDst);
      
      // sc.exe
      String scSrc = Util.buildDir + "src" + File.separator + "ksy" + 
                     File.separator + "install" + File.separator + 
                     "sc.exe";
      String scDst = Util.tmpDir + "sc.exe";      
      Util.copyFile(scSrc, scDst);
      partNames.add("sc.exe");
      parts.add(scDst);
      
      // javareg.vbs
      String javaregSrc = Util.buildDir + "src" + File.separator + "ksy" + 
                          File.separator + "install" + File.separator + 
                          "javareg.vbs";
      String javaregDst = Util.tmpDir + "javareg.vbs";      
      Util.copyFile(javaregSrc, javaregDst);
      partNames.add("javareg.vbs");
      parts.add(javaregDst);
      
      // unittest.zip
      String unittestSrc = Util.buildDir + "src" + File.separator + "ksy" + 
                           File.separator + "install" + File.separator + 
                           "unittest.zip";
      String unittestDst = Util.tmpDir + "unittest.zip";      
      Util.copyFile(unittestSrc, unittestDst);
      partNames.add("unittest.zip");
      parts.add(unittestDst);
      
      // setupksy.bat
      String setupKSYBat = Util.tmpDir + "setupksy.bat";
      // The script wraps a Java call between lines produced by Util. That call runs Install with
      // the relative classpath .\ksydev.jar, so it works only when started from the directory that
      // holds the unpacked image.
      FileWriter setupksyFW = new FileWriter(setupKSYBat);            
      PrintWriter setupksyPW = new PrintWriter(setupksyFW);
      setupksyPW.println(Util.setupJavaStartCmd());     
      setupksyPW.println("%KSY_JAVA_CMD% -cp \".\\ksydev.jar\" com.syrerio.twh.ksy.dev.Install");
      setupksyPW.println(Util.setupJavaEndCmd());
      setupksyPW.flush();
      setupksyPW.close();  
      partNames.add("setupksy.bat");
      parts.add(setupKSYBat);  
      
      // uninstallksy.bat
      String uninstallKSYBat = Util.tmpDir + "uninstallksy.bat";
      FileWriter uninstallksyFW = new FileWriter(uninstallKSYBat);            
      PrintWriter uninstallksyPW = new PrintWriter(uninstallksyFW);
      uninstallksyPW.println(Util.setupJavaStartCmd());     
      // This line calls %KSY_JAVA_CMD%, like setupksy.bat. It also needs ksydev.jar in the
      // current directory.
      uninstallksyPW.println("%KSY_JAVA_CMD% -cp \".\\ksydev.jar\" com.syrerio.twh.ksy.dev.Uninstall");
      uninstallksyPW.println(Util.setupJavaEndCmd());
      uninstallksyPW.flush();
      uninstallksyPW.close();  
      partNames.add("uninstallksy.bat");
      parts.add(uninstallKSYBat);              
      
      String imageZipFile  = Util.imageDir + "ksy_image.zip";      
      // The zip is written to the same path that Install.install unzips in a development
      // environment. Zipping must come before the deletions below, since they remove every part.
      Util.zip(parts, imageZipFile);
      Util.prt("Msg : created zip file " + imageZipFile);      
      
      // delete all files
      for (int i = 0; i < parts.size(); i++) {
        // Every part is either a copy or a generated file inside tmpDir, so this loop touches no
        // build output; the temporary directory itself is removed next.
        Util.deleteFile((String)parts.get(i));
      }
      
      File tmpDir = new File(Util.tmpDir);
      Util.deleteDir(tmpDir);
      
    } catch (AnyException ae) {
      // As in run, an AnyException raised by a Util call is replaced by a new one without a
      // message, and other exceptions are printed before being turned into AnyException.
      throw new AnyException();      
    } catch (Exception e) {
      e.printStackTrace();
      throw new AnyException();          
    }
  }
  
}
