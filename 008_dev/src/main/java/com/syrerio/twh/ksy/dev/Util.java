/*
 * Static helpers for a Windows-centred development harness. They find installed components through
 * registry queries, write batch and registry scripts, run external commands, execute SQL scripts
 * over a shared JDBC connection, and handle files, zips and timestamps. All state lives in public
 * static fields. setupEnvironment picks shell syntax from the OS name, and setupInitialEnv fixes
 * topDir and workDir and rebuilds tmpDir. The registry probes then run reg QUERY through runExec
 * into tmpDir and fill candleHome, db2Java, javaHome and studioHome. Script builders such as
 * setupJavaClasspath, setupRegScript and setupETLCmd read those fields, so they give full paths
 * only after the probes have run. Most methods print any failure's stack trace and rethrow a bare
 * AnyException.
 */
package com.syrerio.twh.ksy.dev;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Every field and method is static, so the mutable path fields below are shared by every caller in
 * the JVM, and whichever setup call ran last decides their values.
 */
public class Util
{
    public static final String productCode = "KSY";
    public static final String devTopDir = "C:\\pf\\apsrc\\";
    public static final String devBuildDir = "C:\\pf\\apsrc\\\\build\\";
    public static final String buildScript = "localbuild";
    public static final String devImageDir = "C:\\pf\\apsrc\\\\image\\";
    public static final String devTmpDir = "C:\\pf\\apsrc\\\\temp\\";
    public static final String devWorkDir = "C:\\pf\\apsrc\\\\temp\\";
    public static final String devTestDir = "C:\\pf\\apsrc\\\\unittest\\";
    public static final String devTestFile = "ksytestlist";
    public static final String devBuildToolsDir = "C:\\pf\\apsrc\\\\tools\\";
    public static final String compileDir = "C:\\pf\\apsrc\\ksyproj\\";
    public static final String dev = "com.syrerio.twh.ksy.dev";
    public static final String traceParams = "ERROR";
    /**
     * Comma-separated jar names; setupJavaClasspath splits them and places each under
     * candleHome\CNP.
     */
    public static final String candleJars = "cnp.jar,cnp_vbjorball.jar,kjrall.jar,util.jar,browser.jar";
    public static final String cmsService = "CMS1";
    /**
     * Seconds; bounceCMS multiplies this by 1000 for Thread.sleep, so 0 means no wait at all.
     */
    public static final int cmsSleepTime = 0;
    public static final String cnpsService = "KFWSRV";
    public static final int cnpsSleepTime = 10; // seconds
    public static final int cnpsStopSleepTime = 10; // seconds
    public static final int ksySleepTime = 0; // seconds
    public static final String regScript = "regksy";
    public static final String regDelScript = "regdelksy";
    public static final String srvScript = "srvksy";
    /**
     * Each registry and service command fragment carries its own spacing, so pieces join by plain
     * concatenation. For example, regDel + levelOneKey + regForce yields "REG DELETE HKLM\...\KSY\
     * /FORCE ".
     */
    public static final String regAdd = "REG ADD ";
    public static final String regDel = "REG DELETE ";
    public static final String regQuery = "REG QUERY ";
    public static final String regForce = " /FORCE ";
    public static final String regSubDirs = " /S ";
    public static final String rasKey = "KBB_RAS1";
    public static final String javaHomeKey = "KSZ_JAVA_HOME";
    public static final String classPathKey = "KSZ_CLASSPATH";
    public static final String candleHomeKey = "KSZ_CANDLE_HOME";
    public static final String cmsListKey = "CT_CMSLIST";
    public static final String productKey = "KSZ_PRODUCT";
    public static final String demandKey = "KSZ_ALLOWDEMANDTYPE";
    public static final String productValue = "AFF_UNIVERSAL_DATA";
    public static final String demandValue = "true";
    public static final String javaArgsKey = "KSZ_JAVA_ARGS";
    public static final String javaArgsValue = "-Dibm.tdw.detailTraceLevel=2";
    /**
     * Nested key paths, each ending in a backslash. setupRegScript writes one REG ADD line per
     * level, outermost first, and then appends value names directly to configKey.
     */
    public static final String levelOneKey = "HKLM\\Software\\Candle\\KSY\\";
    public static final String levelTwoKey = "HKLM\\Software\\Candle\\KSY\\Ver110\\";
    public static final String levelThreeKey = "HKLM\\Software\\Candle\\KSY\\Ver110\\Primary\\";
    public static final String configKey = "HKLM\\Software\\Candle\\KSY\\Ver110\\Primary\\Configuration\\";
    public static final String environKey = "HKLM\\Software\\Candle\\KSY\\Ver110\\Primary\\Environment\\";
    public static final String ksyService = "KSYSRV";
    public static final String srvQuery = "SC QC ";
    public static final String srvStop = "SC STOP ";
    public static final String srvStart = "SC START ";
    public static final String srvDel = "SC DELETE ";
    public static final String srvAdd = "SC CREATE ";
    public static final String ksyDisplay = "Tivoli Warehouse Aggregation and Pruning Agent";
    public static final String exeName = "ksy110.exe";
    public static final String outSuffix = ".out";
    public static final String errSuffix = ".err";
    /**
     * Lowercased once at class load, so the substring tests in isWindows and isUnix ignore case.
     */
    public static String osName = System.getProperty("os.name").toLowerCase();
    public static String newLine = System.getProperty("line.separator");
    public static String pathSep = System.getProperty("path.separator");
    /**
     * Always ends with a separator; isDevEnv relies on this when it compares against compileDir,
     * which also ends in a backslash.
     */
    public static String currentDir = System.getProperty("user.dir")+File.separator;
    /**
     * This field and the four after it stay null until setupEnvironment runs. They remain null on
     * an OS that neither isWindows nor isUnix recognises.
     */
    public static String cmdShell; // Shell for running exe
    public static String runSuffix; // Suffix of run files
    public static String setCmd; // For setting an environment variable
	public static String varStart; // Starting prefix of an environment variable
	public static String varEnd; // Ending prefix of an environment variable
	public static String ksyenvFile = ""; // KSYENV or ksy.config
	public static String envFilePathSuffix = ""; // Environment file path suffix
	public static String trcFilePath = ""; // KSYRAS1 path
	/**
	 * Filled by setupIBMJava142, setupDB2Java, setupCandleHome and setupStudio71Home. While still
	 * empty, paths built from them start directly at the file separator.
	 */
	public static String javaHome = "";
	public static String db2Java = "";
	public static String candleHome = "";
	public static String studioHome = "";
	/**
	 * Assigned by setupInitialEnv. tmpDir also names the probe output files and is the prefix that
	 * zip strips from entry names.
	 */
	public static String tmpDir = "";
	public static String imageDir = "";
	public static String buildDir = "";
	public static String buildToolsDir = "";
	public static String testDir = "";
	public static String testFile = "";
	public static String topDir = "";
	public static String workDir = "";
	public static String kntOdiFile = ""; // File name of the Kntdefs odi file
	public static String odiFilePathSuffix = ""; // Path to kntdefs odi file
	/**
	 * The initializer runs at class load while candleHome is still empty, so this starts as just
	 * separator + tmaitm6 + separator; setupJavaClasspath reassigns it from the current
	 * candleHome.
	 */
	public static String agentDir = candleHome + File.separator + "tmaitm6" + File.separator; 
	/**
	 * Relative to candleHome, with a trailing backslash so trcFileName can be appended directly;
	 * trcFileDir2 is the same path without it, for use as a whole directory value.
	 */
	public static String trcFileDir = "tmaitm6\\logs\\"; 
	public static String trcFileDir2 = "tmaitm6\\logs";
	public static String trcFileName = "KSYRAS1.log"; 
	public static String detTrcFilename = "KSYRAS1_Detail.log"; 
	public static String CNPDir = "CNP"; 
    public static final int maxResults = 3;
    /**
     * Shared JDBC connection that callers must open beforehand; both runSQL script methods create
     * one Statement per SQL statement on it.
     */
    public static Connection con = null;
    
    // Prints a line to System.out
    public static void prt(String pstring)
    {
    	System.out.println(pstring);
    }
    
    public static void prtErr(String pstring)
    {
    	System.err.println(pstring);
    }

    /**
     * StringTokenizer treats every character of splitter as a delimiter and drops empty tokens. So
     * splitString("a,,b", ",") gives [a, b], and an empty input gives an empty list.
     */
    public static List splitString(String stringToSplit, String splitter)
    {
    		List result = new ArrayList();
    		
    		StringTokenizer st = new StringTokenizer(stringToSplit, splitter);
    		while (st.hasMoreTokens()) 
    		{
    			result.add(st.nextToken());
    		}
    		
    		return result;
    }
    
    /**
     * Must run before anything that reads runSuffix, setCmd, varStart or ksyenvFile. On Windows
     * ksyenvFile becomes KSYENV, built from upper-cased productCode; on Unix it becomes
     * ksy.config.
     */
    public static void setupEnvironment()
    {
    	if (Util.isWindows())
    	{
    		cmdShell = "cmd /c ";
    		runSuffix = ".bat";
    		setCmd = "set ";
    		varStart = "%";
    		varEnd = "%";
    		ksyenvFile = new StringBuffer().append(productCode.toUpperCase()).append("ENV").toString();
    		envFilePathSuffix = File.separator + "tmaitm6" + File.separator;
    		trcFilePath = File.separator + "tmaitm6" + File.separator + "LOGS" + File.separator;
    		kntOdiFile = "docknt";
    		odiFilePathSuffix = File.separator + "cnps" + File.separator;
    	}
    	else if (Util.isUnix())
    	{
    		cmdShell = "sh ";
    		runSuffix = ".sh";
    		setCmd = "export ";
    		varStart = "$";
    		varEnd = "";
    		ksyenvFile = new StringBuffer().append(productCode.toLowerCase()).append(".config").toString();
    		envFilePathSuffix = File.separator + "config" + File.separator;
    		trcFilePath = File.separator + "config" + File.separator + "LOGS" + File.separator;
    		kntOdiFile = "docknt";
    		odiFilePathSuffix = File.separator + "cnps" + File.separator;
    	}
    }
	
	/**
	 * isDevEnv chooses the roots. Inside the compile tree the fixed dev constants are used;
	 * otherwise everything hangs off currentDir. This must run before the registry probes, because
	 * they write their output files into tmpDir.
	 */
	public static void setupInitialEnv() throws AnyException
	{
		try
		{
			if (Util.isDevEnv())
			{
				// When running from dev env
				Util.prt("Msg : Running from dev env");
				topDir = devTopDir;
				buildToolsDir = devBuildToolsDir;
				buildDir = "" + topDir;
				workDir = devBuildToolsDir;
			}
			else
			{
				// When running from cmd line
				Util.prt("Msg : Running from cmd line");
				topDir = "" + currentDir;
				buildToolsDir = "" + topDir;
				// Three directory levels above topDir, written with backslashes whatever the OS.
				buildDir = topDir + "\\..\\..\\..\\";
				workDir = "" + currentDir;
			}
			
			// tmpDir is deleted recursively and then recreated, so every call wipes earlier
			// contents. On a first run, deleteDir only reports that it could not delete, and
			// mkdirs then builds the tree.
			tmpDir = "" + topDir + File.separator + "temp" + File.separator;
			// Remake the temp dir
			File tempFile = new File(tmpDir);
			deleteDir(tempFile);
			tempFile.mkdirs();
			imageDir = "" + topDir + File.separator + "image" + File.separator;
			Util.prt("Msg : Image dir : " + imageDir);
			Util.prt("Msg : Build tools dir : " + buildToolsDir);
			Util.prt("Msg : Build dir : " + buildDir);
			Util.prt("Msg : Tmp dir : " + tmpDir);
			Util.prt("Msg : Work dir : " + workDir);
		}
		catch (AnyException e)
		{
			// AnyException from isDevEnv or deleteDir has already been printed there, so it is
			// rethrown without a second trace; other exceptions are printed first.
			throw new AnyException();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	/**
	 * Each line is prefixed with newLine, so the text starts with a blank line. The lines delete
	 * any old jrset.bat, run javareg.vbs with the name KSY_JAVA_BIN, and call jrset.bat inside
	 * setlocal. KSY_JAVA_CMD then becomes java on PATH when KSY_JAVA_BIN is empty, or KSY_JAVA_BIN
	 * directly followed by java, so that value must end in a separator.
	 */
	public static String setupJavaStartCmd() throws AnyException
	{
		StringBuffer cmd = new StringBuffer();
		
		try
		{
			cmd.append(new StringBuffer().append(newLine).append("@echo off").toString());
			cmd.append(new StringBuffer().append(newLine).append("@if exist jrset.bat del jrset.bat >nul").toString());
			cmd.append(new StringBuffer().append(newLine).append("cscript //nologo javareg.vbs KSY_JAVA_BIN").toString());
			cmd.append(new StringBuffer().append(newLine).append("@setlocal").toString());
			cmd.append(new StringBuffer().append(newLine).append("call jrset.bat").toString());
			cmd.append(new StringBuffer().append(newLine).append("if \"%KSY_JAVA_BIN%\"==\"\" set KSY_JAVA_CMD=java").toString());
			cmd.append(new StringBuffer().append(newLine).append("if not \"%KSY_JAVA_BIN%\"==\"\" set KSY_JAVA_CMD=\"%KSY_JAVA_BIN%java\"").toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
		
		return cmd.toString();
	}
	
	
	/**
	 * Closes the setlocal scope opened by setupJavaStartCmd, so variables such as KSY_JAVA_CMD do
	 * not leak into the calling shell.
	 */
	public static String setupJavaEndCmd() throws AnyException
	{
		StringBuffer cmd = new StringBuffer();
		
		try
		{
			cmd.append(new StringBuffer().append(newLine).append("@endlocal").toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
		
		return cmd.toString();
	}
	
	/**
	 * Builds one batch script: the start lines, a single java command line running Enable
	 * takeSample with classpath, work directory and trace properties, and then endlocal. Because
	 * it reads candleHome and db2Java, the probes must run first.
	 */
	public static String setupJavaCmd() throws AnyException
	{
		StringBuffer cmd = new StringBuffer();
		
		try
		{
			cmd.append(setupJavaStartCmd());
			cmd.append(new StringBuffer().append(newLine).append("%KSY_JAVA_CMD%").toString());
			cmd.append(new StringBuffer().append(" -cp \"").append(setupJavaClasspath()).append("\"").toString());
			cmd.append(new StringBuffer().append(" -Dibm.tdw.workDir=").append(candleHome).toString());
			cmd.append (" -Dibm.tdw.productCode=KSY");
			cmd.append (" -Dkjr.trace.mode=LOCAL");
			// The trace file is fixed at candleHome\tmaitm6\LOGS\KSYRAS1.log, the same name as
			// trcFileName.
			cmd.append(new StringBuffer().append(" -Dkjr.trace.file=").append(candleHome).append(File.separator).append("tmaitm6").append(File.separator).append("LOGS").append(File.separator).append("KSYRAS1.log").toString());
			cmd.append (" -Dkjr.trace.params=ERROR");
			cmd.append (" -Dibm.tdw.caller=java");
			cmd.append (" com.syrerio.twh.ksy.Enable takeSample");
			cmd.append(setupJavaEndCmd());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
		
		return cmd.toString();
	}
	
	/**
	 * Same as setupJavaCmd, except that it adds -Dibm.tdw.detailTraceLevel=5 and does not append
	 * setupJavaEndCmd, so the returned text ends on the java line.
	 */
	public static String setupTestJavaCmd() throws AnyException
	{
		StringBuffer cmd = new StringBuffer();
		
		try
		{
			cmd.append(setupJavaStartCmd());
			cmd.append(new StringBuffer().append(newLine).append("%KSY_JAVA_CMD%").toString());
			cmd.append(new StringBuffer().append(" -cp \"").append(setupJavaClasspath()).append("\"").toString());
			cmd.append(new StringBuffer().append(" -Dibm.tdw.workDir=").append(candleHome).toString());
			cmd.append (" -Dibm.tdw.productCode=KSY");
			cmd.append (" -Dkjr.trace.mode=LOCAL");
			cmd.append(new StringBuffer().append(" -Dkjr.trace.file=").append(candleHome).append(File.separator).append("tmaitm6").append(File.separator).append("LOGS").append(File.separator).append("KSYRAS1.log").toString());
			cmd.append (" -Dkjr.trace.params=ERROR");
			cmd.append (" -Dibm.tdw.caller=java");
			cmd.append (" -Dibm.tdw.detailTraceLevel=5");
			cmd.append (" com.syrerio.twh.ksy.Enable takeSample");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
		
		return cmd.toString();
	}
	
	/**
	 * Writes two files: kin.ini in workDir and the command script fileName. The script
	 * force-deletes the whole levelOneKey tree, recreates each key level with the configuration
	 * values, runs ntire.exe against ksycma.ini, and ends with queries that list the resulting
	 * keys and the KSYSRV service.
	 */
	public static void setupRegScript(String fileName) throws AnyException
	{
		try
		{
			String binPath, logPath, prodDesc, binPathWIndex, logPathWIndex;
			binPath = candleHome + File.separator + "tmaitm6";
			logPath = candleHome + File.separator + trcFileDir2;
	    	prodDesc = "\"" + ksyDisplay + "\"";
			
			// Create the ini file
	    	FileWriter ftw = new FileWriter(
	    		new StringBuffer().append(workDir).append(File.separator).append("kin.ini").toString()
	    	);
	    	
		    PrintWriter pw = new PrintWriter(ftw); 
			
		    pw.println("[InstallInfo]");
		    pw.println("BINPATH=" + binPath);
		    pw.println("DLLPATH=" + binPath);
		    pw.println("ETCPATH=" + binPath);
		    pw.println("LOGPATH=" + logPath);
		    pw.println("KINPATH=\"" + candleHome + "\"");
		    pw.println("TYPE=AGENT");
		    // getLocalHostname throws AnyException when the host cannot be resolved; that aborts
		    // the method with kin.ini left unclosed and partly written.
		    pw.println("HOSTNAME=" + Util.getLocalHostname());
		    pw.println("Protocol=IP.PIPE PORT:1918 IP use:n SNA use:n IP.SPIPE use:n");
		    pw.flush();
		    pw.close();
		    // Need to have quotes around the values in the reg file
		    binPathWIndex = "\"" + binPath + "\"";
		    logPathWIndex = "\"" + logPath + "\"";
		    FileWriter ftw2 = new FileWriter(fileName);
		    PrintWriter pw2 = new PrintWriter(ftw2); 
			
		    // Delete old stuff
		    pw2.println(regDel + levelOneKey + regForce);
			// The query right after the forced delete lets the script's output show whether the
			// old tree is gone before anything is added.
			pw2.println(regQuery + levelOneKey + regSubDirs);
			// Add the new stuff
			pw2.println(regAdd + levelOneKey);
			pw2.println(regAdd + levelTwoKey);
			pw2.println(regAdd + levelThreeKey);
			pw2.println(regAdd + configKey);
			pw2.println(regAdd + configKey + "BinPath=" + binPathWIndex);
			pw2.println(regAdd + configKey + "DllPath=" + binPathWIndex);
			pw2.println(regAdd + configKey + "EtcPath=" + binPathWIndex);
			pw2.println(regAdd + configKey + "EventSource=" + prodDesc);
			pw2.println(regAdd + configKey + "LogPath=" + logPathWIndex);
			pw2.println(regAdd + configKey + "ProdDesc=" + prodDesc);
			pw2.println(regAdd + configKey + "Services=" + ksyService);
			pw2.println(regAdd + configKey + "Type=" + "AGENT");
			pw2.println(regAdd + environKey);
			String rasValue, klcconfidValue, candleHomeValue, candleHomeValueWIndex;
			String ntireExeValue, ksycmaIniValue;
			rasValue = "\"ERROR " + "^>" + candleHome + File.separator + trcFileDir + trcFileName + "\"";
			klcconfidValue = "\"" + javaHome + "\"";
			String classpathValue = "\"" + setupJavaClasspath() + "\"";
			candleHomeValue = candleHome;
			candleHomeValueWIndex = "\"" + candleHomeValue + "\"";
			ntireExeValue = "\"" + candleHome + File.separator + "install" + File.separator + "ntire.exe" + "\"";
			ksycmaIniValue = "\"" + candleHome + File.separator + "tmaitm6" + File.separator + "ksycma.ini" + "\"";
			// Need to do ntire and add service
			pw2.println(ntireExeValue + " " + ksycmaIniValue + " /v /debug");
		    pw2.println(regQuery + levelOneKey + regSubDirs);
		    pw2.println(srvQuery + "KSYSRV");
			
		    pw2.flush();
		    pw2.close();
		    pw2 = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}

	/**
	 * Copies envTemplate line by line into combEnvFile. A line starting KBB_RAS1= is replaced with
	 * the ERROR trace setting under candleHome, and a line starting CT_CMSLIST= with the
	 * setupCMSList value; every other line passes through unchanged. For example, CT_CMSLIST=old
	 * becomes CT_CMSLIST=IP.PIPE: followed by the local host name.
	 */
	public static void setupEnvVars(String envTemplate,String combEnvFile)  throws AnyException
	{
		try
		{
			String binPath, logPath, prodDesc;
			binPath = candleHome + File.separator + "tmaitm6";
			logPath = candleHome + File.separator + trcFileDir2;
	    	prodDesc = "\"" + ksyDisplay + "\"";
	    	String rasValue = "ERROR ^>" + candleHome + File.separator + trcFileDir + trcFileName;
	    	// Computed before any file is opened, so a host name failure aborts the method before
	    	// combEnvFile is created or truncated.
	    	String cmsList = setupCMSList();
			
		    FileWriter combEnvFileWriter = new FileWriter(combEnvFile);
		    PrintWriter combEnvFilePrintWriter = new PrintWriter(combEnvFileWriter); 
		    BufferedReader bufferreader = null;
		    try
		    {
		    // If the template cannot be opened, the finally block still closes the writer, which
		    // leaves combEnvFile created and empty while the method ends with AnyException.
		    bufferreader = new BufferedReader(new FileReader(envTemplate));
			
		    // Read the env template, replacing the trace and CMS list entries
		    int lineCount = 0;
		    String lineBuf = null;

		    while ((lineBuf = bufferreader.readLine()) != null)
		    {
		    	lineCount++;
		    	if(lineBuf.startsWith("KBB_RAS1=")){
		    		combEnvFilePrintWriter.println("KBB_RAS1=" + rasValue);
		    	}else if(lineBuf.startsWith("CT_CMSLIST=")){
		    		combEnvFilePrintWriter.println("CT_CMSLIST=" + cmsList);
		    	}else{
		    		combEnvFilePrintWriter.println(lineBuf);
		    	}
		    	
		    }
			combEnvFilePrintWriter.flush();
		    }
		    finally
		    {
			combEnvFilePrintWriter.close();
			if (bufferreader != null)
			{
				bufferreader.close();
			}
		    }
			bufferreader=null;
			combEnvFilePrintWriter=null;
			
        
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}

	
	/**
	 * Writes the reverse of setupRegScript: a forced delete of levelOneKey, ntire.exe with /u, SC
	 * DELETE of ksyService, then queries of the service and of the key tree so the output shows
	 * what remains.
	 */
	public static void setupRegDelScript(String fileName) throws AnyException
	{
		try
		{
	    	FileWriter ftw = new FileWriter(fileName);
	    	PrintWriter pw = new PrintWriter(ftw); 
			String binPath = "\"" + candleHome + File.separator + "tmaitm6" + File.separator + "\"";
			String logPath = "\"" + candleHome + File.separator + trcFileDir + "\"";
			String prodDesc = "\"" + ksyDisplay + "\"";
			// Need to remove the service entry
			// Also delete the registry contents
			pw.println(regDel + levelOneKey + regForce);
			
			pw.println(regQuery + levelOneKey + regSubDirs);
			// Done deleting the keys
			String ntireExeValue = "\"" + candleHome + File.separator + "install" + File.separator + "ntire.exe" + "\"";
			String ksycmaIniValue = "\"" + candleHome + File.separator + "tmaitm6" + File.separator + "ksycma.ini" + "\"";
			// Need to do ntire to remove service
			pw.println(ntireExeValue + " " + ksycmaIniValue + " /u /v /debug");
			
			pw.println(srvDel + ksyService);
			// Done doing ntire to remove the service
			pw.println(srvQuery + "KSYSRV");
			
			pw.println(regQuery + levelOneKey + regSubDirs);
			
			pw.flush();
			pw.close();
			pw = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	/**
	 * The order is db2Java first, then each candleJars entry under candleHome\CNP, then five jars
	 * from tmaitm6, all joined with pathSep. If db2Java is empty, the result starts with pathSep
	 * and so has an empty first entry.
	 */
	public static String setupJavaClasspath() throws AnyException
	{
		StringBuffer path = new StringBuffer();
		
		try
		{
			path.append(db2Java); // putting in the db2java.zip as the first jar for classpath
			List cpLevel1 = Util.splitString(candleJars,",");
			String jarName = null;
			for (int i = 0; i < cpLevel1.size(); i++)
			{
				jarName = (String) cpLevel1.get(i);
				path.append(new StringBuffer().append(pathSep).append(candleHome).append(File.separator).append("CNP").append(File.separator).append(jarName).toString());
			}
			
			// Recomputed here because the field initializer ran when candleHome was still empty.
			agentDir = candleHome + File.separator + "tmaitm6" + File.separator;
			
			path.append(new StringBuffer().append(pathSep).append(agentDir).append("cdw.jar").toString());
			path.append(new StringBuffer().append(pathSep).append(agentDir).append("ksz.jar").toString());
			path.append(new StringBuffer().append(pathSep).append(agentDir).append("ksy.jar").toString());
			path.append(new StringBuffer().append(pathSep).append(agentDir).append("ksyarch.jar").toString());
			path.append(new StringBuffer().append(pathSep).append(agentDir).append("ksydev.jar").toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
		
		return path.toString();
	}
	
	/**
	 * Returns one setCmd line per variable, in the syntax chosen by setupEnvironment; on Windows
	 * one line is, for example, "set KSZ_PRODUCT=AFF_UNIVERSAL_DATA". Both setupJavaClasspath and
	 * setupCMSList are called, so a failure in either fails the whole method.
	 */
	public static String setupETLCmd() throws AnyException
	{
		StringBuffer etlCmd = new StringBuffer();
		
		try
		{
			etlCmd.append(setCmd + javaHomeKey + "=" + javaHome + newLine);
			etlCmd.append(setCmd + classPathKey + "=" + setupJavaClasspath() + newLine);
			// The trace path here is the relative trcFileDir and is not joined to candleHome. The
			// caret escapes > in cmd, so set stores a literal redirect character instead of
			// redirecting output.
			etlCmd.append(setCmd + rasKey + "=" + traceParams + " ^>" + trcFileDir + trcFileName + newLine);
			etlCmd.append(setCmd + productKey + "=" + productValue + newLine);
			etlCmd.append(setCmd + candleHomeKey + "=" + candleHome + newLine);
			etlCmd.append(setCmd + demandKey + "=" + demandValue + newLine);
			etlCmd.append(setCmd + cmsListKey + "=" + setupCMSList() + newLine);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
		
		return etlCmd.toString();
	}
	
	/**
	 * Always yields exactly one entry, IP.PIPE: followed by the local host name from
	 * getLocalHostname.
	 */
	public static String setupCMSList() throws AnyException
	{
		String CMSList = "";
    	StringBuffer sb = new StringBuffer();
    	String prefix = "IP.PIPE";
    	
    	try
    	{
        	String localHostName = getLocalHostname();
       		sb.append(prefix + ":");
       		sb.append(localHostName);
       		CMSList = sb.toString();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		throw new AnyException();
    	}
    	
    	return CMSList;
	}
	
	/**
	 * Compares currentDir with compileDir ignoring case. Both end in a separator, so running from
	 * C:\pf\apsrc\ksyproj in any letter case counts as the dev environment.
	 */
	public static boolean isDevEnv() throws AnyException
	{
		boolean isDev = false;
		
		try
		{
			Util.prt("Msg : cmp dir=(" + compileDir + ")");
			String tstDir = "" + currentDir;
			Util.prt("Msg : tst dir=(" + tstDir + ")");
			if (tstDir.toLowerCase().equals(compileDir.toLowerCase()))
			{
				isDev = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
			
		return isDev;
	}
	
	/**
	 * On Windows the service is stopped and then started through net; other systems run no
	 * commands. runExec reopens outFile and errFile on each call, so the start output overwrites
	 * the stop output.
	 */
	public static void bounceCMS(String outFile, String errFile) throws AnyException
	{
		try
		{
			if (isWindows())
			{
				runExec("net stop " + cmsService, outFile, errFile,"stopCMS");
				runExec("net start " + cmsService, outFile, errFile, "startCMS");
			}
			else if (isUnix())
			{
			}
			
			// Give the service time to settle
			try
			{
				Util.prt("Msg : Sleep for " + cmsSleepTime + " seconds");
				Thread.sleep(cmsSleepTime * 1000);
			}
			catch (InterruptedException e) {}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	/**
	 * Waits cnpsStopSleepTime after the stop and cnpsSleepTime after the start, ten seconds each.
	 * On non-Windows systems nothing runs and no sleep happens.
	 */
	public static void bounceCNPS(String outFile, String errFile) throws AnyException
	{
		try
		{
			if (isWindows())
			{
				runExec("net stop " + cnpsService, outFile, errFile, "stopCNPS");
				
				// Give the service time to stop
				try
				{
					Util.prt("Msg : Sleep for " + cnpsStopSleepTime + " seconds");
					Thread.sleep(cnpsStopSleepTime * 1000);
				}
				catch (InterruptedException e) {}

				runExec("net start " + cnpsService, outFile, errFile, "startCNPS");
				
				// Give the service time to start
				try
				{
					Util.prt("Msg : Sleep for " + cnpsSleepTime + " seconds");
					Thread.sleep(cnpsSleepTime * 1000);
				}
				catch (InterruptedException e) {}

			}
			else if (isUnix())
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	/**
	 * Issues net stop for KSYSRV on Windows only; the exit value is printed but not checked.
	 */
	public static void stopKSY(String outFile, String errFile) throws AnyException
	{
		try
		{
			if (isWindows())
			{
				runExec("net stop " + ksyService, outFile, errFile, "stopKSY");
			}
			else if (isUnix())
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	/**
	 * Writes sql_<op>.in holding a blank line, the SQL text and end. It then writes a script that
	 * sets SQLLIB and pipes that file into kdstsns under candleHome\cms, and runs the script with
	 * cmd /c, leaving the results in <op>_runsql.out and .err in workDir. sqlOp is used verbatim
	 * in file names, so it must be valid in a path.
	 */
	public static void runSQL1(String sqlOp) throws AnyException
	{
		try
		{
			// Work out the paths
			String inFilePath = workDir + File.separator + "sql_" + sqlOp + ".in";
			
			// Make an input file
			FileWriter ftw = new FileWriter(inFilePath);
		    PrintWriter pw = new PrintWriter(ftw); 
			
		    // There is always a blank line first
		    pw.println("");
		    pw.println(sqlOp);
		    pw.println("end");
			pw.flush();
			pw.close();
			pw = null;
			
			// Make a script
			String shellPath = new StringBuffer().append(workDir).append(File.separator).append(sqlOp).append("_runsql").append(runSuffix).toString();
			
			FileWriter ftw2 = new FileWriter(shellPath);
		   	PrintWriter pw2 = new PrintWriter(ftw2); 
	    	
		    pw2.println("cd " + workDir);
		    pw2.println("set SQLLIB=" + candleHome + File.separator + "cms" + File.separator + "sqllib");
	    	pw2.println("type " + inFilePath + " | " + candleHome + File.separator + "cms" + File.separator + "kdstsns");
			pw2.flush();
			pw2.close();
			pw2 = null;
			
			// Run the script
			String outFile = new StringBuffer().append(workDir).append(File.separator).append(sqlOp).append("_runsql").append(outSuffix).toString();
			String errFile = new StringBuffer().append(workDir).append(File.separator).append(sqlOp).append("_runsql").append(errSuffix).toString();
			runExec("cmd /c " + shellPath, outFile, errFile, "runSQL1");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}

	/**
	 * Substring tests against the lowercased os.name. A name such as "mac os x" matches none of
	 * these, so both isUnix and isWindows return false for it and setupEnvironment leaves its
	 * fields null.
	 */
	public static boolean isUnix()
	{
		boolean isUnix = false;
		
		if ((osName.indexOf("aix") != -1) ||
			(osName.indexOf("hp-ux") != -1) ||
			(osName.indexOf("unix") != -1) ||
			(osName.indexOf("linux") != -1) ||
			(osName.indexOf("mpe/ix") != -1) ||
			(osName.indexOf("freebsd") != -1) ||
			(osName.indexOf("irix") != -1) ||
			(osName.indexOf("solaris") != -1) ||
			(osName.indexOf("sunos") != -1))
		{
			isUnix = true;
		}
		
		return isUnix;
	}
	
	public static boolean isWindows()
	{
		boolean isWin = false;
		
		if (osName.indexOf("windows") != -1)
		{
			isWin = true;
		}
		
		return isWin;
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1. An existing output file is overwritten, and a
	 * missing input file fails with AnyException after its stack trace is printed.
	 */
	public static void copyFile(String inputFileName, String outputFileName) throws AnyException
	{
		try
		{
            InputStream in = new FileInputStream(new File(inputFileName));
            OutputStream out = new FileOutputStream(new File(outputFileName));

		    byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0)
            {
            	out.write(buf, 0, len);
            }
            in.close();
            out.close();
            prt("Msg : Copied " + inputFileName + " to " + outputFileName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	/**
	 * Opens and truncates both output files before starting the process; if exec fails, they are
	 * closed and the error turns into AnyException. The exit value is only printed, so a command
	 * that fails but starts still returns normally.
	 */
	public static void runExec(String command, String outFileName, String errFileName, String inputMsg) throws AnyException
	{
		try
		{
			FileOutputStream outFile = new FileOutputStream(outFileName);
			FileOutputStream errFile = new FileOutputStream(errFileName);
			Runtime runTime = Runtime.getRuntime();
			
			prt("Exec: " + inputMsg + "=" + command);
	    	Process p = null;
	    	try
	    	{
	    		// exec(String) splits the command on whitespace without shell parsing, so pipes,
	    		// redirects and built-ins work only when the command starts with a shell such as
	    		// "cmd /c ".
	    		p = runTime.exec(command);
	    	}
	    	catch (Exception e)
	    	{
	    		outFile.close();
	    		errFile.close();
	    		throw e;
	    	}
	    	
	    	// Both readers start before waitFor, so the process's error and output pipes are
	    	// handled while it runs instead of only after it ends.
	    	StreamReader errR = new StreamReader(p.getErrorStream(), "Err", errFile);
	    	StreamReader outR = new StreamReader(p.getInputStream(), "Out", outFile);
	    	errR.start();
	    	outR.start();
	    	
	    	int exit = p.waitFor();
	    	prt("Msg : ExitValue from " + inputMsg + " : " + exit);
	    	
	    	try
		    {
	    		// Joining before close makes both reader threads finish with their streams before
	    		// those are closed.
	    		errR.join();
	    		outR.join();
	    		errR.close();
	    		outR.close();
		    }
		    catch (InterruptedException e) { }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	/**
	 * A failing statement is printed and the loop moves on to the next one. An I/O or connection
	 * error ends the whole run with a printed message instead of an exception, so callers cannot
	 * detect failure.
	 */
	public static void runSQLExecScript(String scriptFilePath)
	{
		String nextLine = null;
    	StringBuffer sqlText = new StringBuffer();
    	Statement stmt = null;
    	
    	try
    	{
    		Object inReader = null;

    		inReader = new BufferedReader(new FileReader(scriptFilePath));

    		// Statements end on a line that starts or ends with ";", and a final ";" is cut off
    		// before the driver gets the text. Lines beginning "--" in the first column are
    		// skipped, but indented ones are not. Requires con to be open.
    		while ((nextLine = ((BufferedReader)inReader).readLine()) != null)
    		{
    			if(!nextLine.startsWith("--"))
    			{
    			String lpNextLine = nextLine.trim();
    			if ((lpNextLine.startsWith(";")) || (lpNextLine.endsWith(";"))) {
    				sqlText.append(lpNextLine.trim());
    				String sqlScript = sqlText.toString();
    				// A new Statement is created for each SQL statement and closed right after it
    				// runs, successful or not.
    				stmt = con.createStatement();
    				prt("Sql : " + sqlScript);
    				
    	    		try
    	    		{
    	    			stmt.execute(sqlScript.replaceFirst(";\\s*$", ""));
    	    		}
    	    		catch (Exception e)
    	    		{
    	    			prtErr("Msg : " + e.getMessage());
    	    		}
    	    		stmt.close();
    	    		
    				sqlText = new StringBuffer();
    			}
    			else if(lpNextLine.length()>0)
    			{
    				// Continuation lines are trimmed and joined with single spaces. For example,
    				// "SELECT A" and then "FROM T;" become "SELECT A FROM T;", which is executed
    				// as "SELECT A FROM T".
    				sqlText.append(lpNextLine.trim()).append(" ");
    			}
    		  }
    		}
    		
    		((BufferedReader)inReader).close();
    		inReader = null;
    		
    	  }
    	catch (Exception e)
    	{
    		e.printStackTrace();
            prt("runSQLScript ended with errors");
    	}
	}
	
	/**
	 * Splits statements by the same rules as runSQLExecScript, but runs each one as a query. For
	 * each statement the output file gets an SQL: block, then either a Msg: block with the error
	 * text, or Header: with comma-joined column names, optional Values: rows and a row count.
	 */
	public static void runSQLQueryScript(String scriptFilePath, String outFilePath)
	{
		String nextLine = null;
    	StringBuffer sqlText = new StringBuffer();
    	Statement stmt = null;
    	
    	try
    	{
    		
    		FileOutputStream outStream = new FileOutputStream(outFilePath);
    		PrintWriter pw = new PrintWriter(outStream);
    		
    		Object inReader = null;

    		inReader = new BufferedReader(new FileReader(scriptFilePath));

    		while ((nextLine = ((BufferedReader)inReader).readLine()) != null)
    		{
    			if(!nextLine.startsWith("--"))
    			{
    			String lpNextLine = nextLine.trim();
    			if ((lpNextLine.startsWith(";")) || (lpNextLine.endsWith(";"))) {
    				// A trailing space is added here, so the echoed text ends in a space; the
    				// pattern ;\s*$ still removes the final semicolon together with that space.
    				sqlText.append(new StringBuffer().append(lpNextLine.trim()).append(" ").toString());
    				String sqlScript = sqlText.toString();
    				stmt = con.createStatement();
    				prt("Sql : " + sqlScript);
    				
    				pw.println("SQL:");
    				pw.println(sqlScript);
    				pw.println("");
    				
    				ResultSet rs = null;
    				ResultSetMetaData metaData = null;
    				
    				try
    				{
    					rs = stmt.executeQuery(sqlScript.replaceFirst(";\\s*$", ""));
    				}
    				catch (Exception e)
    				{
    					prtErr("Msg : " + e.getMessage());
    					pw.println("Msg:");
    					pw.println(e.getMessage());
    					pw.println("");
    				}
    				
    				// rs stays null when the query threw, so the header and values are skipped and
    				// only the Msg: block is written for this statement.
    				if (rs != null)
    				{
    					metaData = rs.getMetaData();
    					
    					int numcols = 0;
    					numcols = metaData.getColumnCount();
    					String colName = "";
    					pw.println("Header:");
        				for (int i = 1; i <= numcols; i++)
        				{
        					colName = metaData.getColumnName(i);
        					if (i == 1)
        					{
            					pw.print(colName);
        					}
        					else
        					{
        						pw.print("," + colName);
        					}
        				}
    					
        				pw.println("");
        				int resultCt = 0;
        				String valueStr = "";
        				
        				while (rs.next())
        				{
        					++resultCt;
        					
        					// The Values: heading is printed only when there is at least one row;
        					// an empty result shows just the header and "Rows selected: 0".
        					if (resultCt == 1)
        					{
        						pw.println("");
        						pw.println("Values:");
        					}
        					
    						for (int i = 1; i <= numcols; i++)
    						{
    							String rawValue = rs.getString(i);
    							// SQL NULL is printed as null and other values are trimmed; values
    							// are not quoted, so a comma inside a value is indistinguishable
    							// from a column break.
    							valueStr = (rawValue == null) ? "null" : rawValue.trim();
        						if (i == 1)
        						{
            						pw.print(valueStr);
        						}
        						else
        						{
        							pw.print("," + valueStr);
        						}
    						}
    						
    						pw.println("");
        				}
        				
        				pw.println("");
        				pw.println("Msg: Rows selected: " + resultCt);
        				pw.println("");
        				rs.close();
    				}
    				stmt.close();

    				sqlText = new StringBuffer();
    			}
    			else if(lpNextLine.length()>0)
    			{
    				sqlText.append(new StringBuffer().append(lpNextLine.trim()).append(" ").toString());
    			}
    		  }
    		}
    		
    		((BufferedReader)inReader).close();
    		inReader = null;
    		
    		pw.flush();
    		pw.close();
    		
    	  }
    	catch (Exception e)
    	{
    		e.printStackTrace();
            prt("runSQLScript ended with errors");
    	}
	}
	
	/**
	 * File.delete removes only a file or an empty directory, and its boolean result is ignored, so
	 * a non-empty or missing directory is left silently.
	 */
	public static void deleteOneDir(String dirPath) throws AnyException
	{
		try
		{
			File dirToDelete = new File(dirPath);
			dirToDelete.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	/**
	 * Deletes depth first. After the first child that cannot be removed, the loop stops, but this
	 * directory's delete is still attempted; it fails because the directory is not empty, so false
	 * propagates upward. A missing path also returns false, without an exception.
	 */
	public static boolean deleteDir(File dirToDelete) throws AnyException
	{
		boolean success = true;
		
		try
		{
			if (dirToDelete.isDirectory())
			{
				String[] children = dirToDelete.list();
				
				for (int i = 0; i < children.length; i++)
				{
					success = deleteDir(new File(dirToDelete, children[i]));
					
					if (!success)
					{
						success = false;
						break;
					}
				}
			}
			
			success = dirToDelete.delete();
			
			if(success)
			{
				prt("Msg : Deleted directory " + dirToDelete.getAbsolutePath());
			}
			else
			{
				prt("Msg : Cound not delete directory " + dirToDelete.getAbsolutePath());
			}
			
			return success;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	/**
	 * Opening a FileWriter first creates or truncates the file, so delete runs on an existing
	 * empty file. A missing parent directory makes the FileWriter throw, and the method fails with
	 * AnyException.
	 */
	public static void deleteFile(String fileToDelete) throws AnyException
	{
		try
		{
			File f1 = new File(fileToDelete);
			FileWriter fw = new FileWriter(f1);
			fw.close();
			f1.delete();
			if(f1.exists())
			{
				prt("Msg : Could not delete " + fileToDelete);
			}
			else
			{
				prt("Msg : Deleted " + fileToDelete);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	/**
	 * Scans left to right without rescanning the inserted text. For example, replace("a.b.c", ".",
	 * "/") copies "a", "/", "b", "/" and then the tail "c", giving "a/b/c"; with no match, the
	 * original string is returned as is.
	 */
	public static String replace(String original, String pattern, String replace)
	{
	    final int len = pattern.length();
	    int found = original.indexOf(pattern);	
	    if (found == -1)
	    {
	    	return original;	
	    }
	    
	    StringBuffer sb = new StringBuffer();
	    char[] chars = original.toCharArray();
	    int start = 0;
	    
	    while(found != -1) 
	    {
	        sb.append(chars, start, found - start);
	        sb.append( replace );
	        start = found + len;
	        found = original.indexOf(pattern, start);
	    }
	    
	    sb.append(chars, start, chars.length - start);
	    return sb.toString();
	}
	
	// Format: CYYMMDDHHMMSSmmm, where C is the century offset from 1900
	public static String getCandleTimestamp() throws AnyException
	{
		StringBuffer timeStamp = new StringBuffer();
		
		try
		{
			Calendar c = GregorianCalendar.getInstance();
		
			int gregorianYear = c.get(c.YEAR);
			int gregorianMonth = c.get(c.MONTH) + 1;
			int gregorianDay = c.get(c.DAY_OF_MONTH);
			int gregorianHour = c.get(c.HOUR_OF_DAY);
			int gregorianMinute = c.get(c.MINUTE);
			int gregorianSecond = c.get(c.SECOND);
			int gregorianMillisecond = c.get(c.MILLISECOND);
			
			// Years 1900 to 1999 give the century digit 0, and 2000 to 2099 give 1; the two-digit
			// year follows, zero-padded.
			int candleYear = (gregorianYear / 100) - 19;
			timeStamp.append("" + candleYear);
			gregorianYear = (gregorianYear % 100);
			if (gregorianYear < 10)
			{
				timeStamp.append("0" + gregorianYear);
			}
			else
			{
				timeStamp.append("" + gregorianYear);
			}
			
			if (gregorianMonth < 10)
			{
				timeStamp.append("0" + gregorianMonth);
			}
			else
			{
				timeStamp.append("" + gregorianMonth);
			}
			
			if (gregorianDay < 10)
			{
				timeStamp.append("0" + gregorianDay);
			}
			else
			{
				timeStamp.append("" + gregorianDay);
			}
			
			if (gregorianHour < 10)
			{
				timeStamp.append("0" + gregorianHour);
			}
			else
			{
				timeStamp.append("" + gregorianHour);
			}
			
			if (gregorianMinute < 10)
			{
				timeStamp.append("0" + gregorianMinute);
			}
			else
			{
				timeStamp.append("" + gregorianMinute);
			}
			
			if (gregorianSecond < 10)
			{
				timeStamp.append("0" + gregorianSecond);
			}
			else
			{
				timeStamp.append("" + gregorianSecond);
			}
			
			// Milliseconds are padded to three digits: 7 becomes 007, 42 becomes 042 and 500 stays
			// 500.
			if ((gregorianMillisecond < 100) && (gregorianMillisecond >= 10))
			{
				timeStamp.append("0" + gregorianMillisecond);
			}
			else if (gregorianMillisecond < 10)
			{
				timeStamp.append("00" + gregorianMillisecond);
			}
			else
			{
				timeStamp.append("" + gregorianMillisecond);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
		
		return timeStamp.toString();
	}
	
	/**
	 * InetAddress.getLocalHost throws when the local name cannot be resolved, and that reaches
	 * setupCMSList, setupRegScript and setupEnvVars as AnyException.
	 */
	public static String getLocalHostname() throws AnyException
	{
    	String hostName = "";
		
		try
		{
			InetAddress addr = InetAddress.getLocalHost();
			// Get IP Address
			addr.getAddress();
			// Get hostname
			hostName = addr.getHostName();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
		
		return hostName;
	}
	
	public static String compareFiles(String testFile, String expectedFile) throws IOException
	{
		BufferedReader input1 = new BufferedReader(new FileReader(testFile));
		BufferedReader input2 = new BufferedReader(new FileReader(expectedFile));
		String result = "MATCH";

		String line1 = null;
		String line2 = null;
		String errMsgLine = null;
		int i = 0;
		
		while ((line1 = input1.readLine()) != null)
		{   
			++i;
			line2 = input2.readLine();
			
			if (line2 == null)
			{
				errMsgLine = "NO MATCH: Mismatch starts at line:" + i + " in " + testFile;
				errMsgLine = errMsgLine + Util.newLine + ">>>> test line : " + Util.newLine + line1;
				errMsgLine = errMsgLine + Util.newLine + ">>>> expected line : NOT FOUND";
				result = errMsgLine;
				break;
			} 
			else  if (!line1.equals(line2))
			{    
	    		errMsgLine = "NO MATCH: Mismatch starts at line : " + i + " in " + testFile;
	    		errMsgLine = errMsgLine + Util.newLine + ">>>> test line : " + Util.newLine + line1;
	    		errMsgLine = errMsgLine + Util.newLine + ">>>> expected line : " + Util.newLine + line2;
				result = errMsgLine;
				break;
			}   
		}
		
		// This check runs only when testFile ran out first, so it catches expected lines that the
		// test output lacks.
		if (result.equals("MATCH") && (line2 = input2.readLine()) != null)
		{
			result = "NO MATCH: Mismatch starts at line : " + (i + 1) + " in " + testFile + Util.newLine
				+ ">>>> test line : NOT FOUND" + Util.newLine + ">>>> expected line : " + Util.newLine + line2;
		}
		
		input1.close();
		input2.close();
		
		return result;
	}
	
	/**
	 * Runs a registry query through runExec, takes the trimmed text after DB2PATH on the last
	 * matching output line, and sets db2Java to that path plus \java\db2java.zip. With no match,
	 * db2Java becomes just \java\db2java.zip. tmpDir must already exist because the output is
	 * written there.
	 */
	public static void setupDB2Java(String cmdPrefix) throws AnyException
	{
        String db2Path = "";
        String db2Jar = "";
        
		try
		{
			String msgName = "setupDB2Dir";
	    	String outputFile = tmpDir + File.separator + msgName + outSuffix;
	    	String errorFile = tmpDir + File.separator + msgName + errSuffix;
	    	
			// cmdPrefix is placed in front, so a shell prefix such as "cmd /c " decides how the
			// reg command is run.
			runExec(cmdPrefix + "reg QUERY HKLM\\Software\\IBM\\DB2\\GLOBAL_PROFILE\\DB2PATH", outputFile, errorFile, msgName);

			String lookForString = "DB2PATH";
			Object db2Handle = null;

			db2Handle = new BufferedReader(new FileReader(outputFile));

			String localLine = "";

			while ((localLine = ((BufferedReader)db2Handle).readLine()) != null)
			{
				int pos = localLine.indexOf(lookForString);

				if (pos != -1)
				{
					db2Path = localLine.substring(pos + lookForString.length()).trim();
				}
			}
			
			prt("Msg : db2Path = (" + db2Path + ")");
			db2Jar = db2Path + File.separator + "java" + File.separator + "db2java.zip";
			prt("Msg : db2Java = (" + db2Jar + ")");
			
			((BufferedReader)db2Handle).close();
			db2Handle = null;
			
			// The probe files are removed once read, so tmpDir holds no probe output after a
			// successful run.
			deleteFile(outputFile);
			deleteFile(errorFile);
			
			db2Java = "" + db2Jar;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	/**
	 * Reads the Directory value the same way as setupDB2Java, and the last matching line wins. An
	 * empty result leaves candleHome unchanged and ends the method with AnyException; otherwise
	 * candleHome is replaced.
	 */
	public static void setupCandleHome(String cmdPrefix) throws AnyException
	{
        String cndlHome = "";
        
		try
		{
			String msgName = "setupCandleHome";
	    	String outputFile = tmpDir + File.separator + msgName + outSuffix;
	    	String errorFile = tmpDir + File.separator + msgName + errSuffix;
			
			runExec(cmdPrefix + "reg QUERY HKLM\\Software\\Candle\\OMEGAMON\\Directory", outputFile, errorFile, msgName);

			String lookForString = "Directory";
			Object candleHandle = null;

			candleHandle = new BufferedReader(new FileReader(outputFile));

			String localLine = "";

			while ((localLine = ((BufferedReader)candleHandle).readLine()) != null)
			{
				int pos = localLine.indexOf(lookForString);

				if (pos != -1)
				{
					cndlHome = localLine.substring(pos + lookForString.length()).trim();
				}
			}
			
			prt("Msg : candleHome = (" + cndlHome + ")");
			
			((BufferedReader)candleHandle).close();
			candleHandle = null;
			
			deleteFile(outputFile);
			deleteFile(errorFile);
			
			if (cndlHome.equals(""))
			{
				try
				{
					throw new AnyException("Failed to find Candle home");
				}
				catch (AnyException e)
				{
					e.printStackTrace();
					throw new AnyException();
				}
			}
			else
			{
				candleHome = "" + cndlHome;
			}
		}
		catch (AnyException e)
		{
			throw new AnyException();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	
	
	/**
	 * Keeps the text up to the first \jre in the JavaHome value, so a value ending in
	 * ...\java142\jre yields ...\java142. If \jre is absent, substring(0, -1) throws and the
	 * method ends with AnyException, with javaHome unchanged.
	 */
	public static void setupIBMJava142(String cmdPrefix) throws AnyException
	{
        String jHome = "";
        
		try
		{
			String msgName = "setupJavaHome";
	    	String outputFile = tmpDir + File.separator + msgName + outSuffix;
	    	String errorFile = tmpDir + File.separator + msgName + errSuffix;
	    	
			runExec(cmdPrefix + "reg QUERY \"HKLM\\Software\\IBM\\Java2 Runtime Environment\\1.4.2\\JavaHome\"", outputFile, errorFile, msgName);

			String lookForString = "JavaHome";
			String strToRemove = "\\jre";
			Object javaHandle = null;

			javaHandle = new BufferedReader(new FileReader(outputFile));

			String localLine = "";

			while ((localLine = ((BufferedReader)javaHandle).readLine()) != null)
			{
				int pos = localLine.indexOf(lookForString);

				if (pos != -1)
				{
					jHome = localLine.substring(pos + lookForString.length()).trim();
				}
			}
			
			int startIndex = jHome.indexOf(strToRemove);
			jHome = jHome.substring(0, startIndex);
			prt("Msg : javaHome = (" + jHome + ")");
			
			((BufferedReader)javaHandle).close();
			javaHandle = null;
			
			deleteFile(outputFile);
			deleteFile(errorFile);
			
			javaHome = "" + jHome;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	
	
	/**
	 * Same last-match parsing as setupCandleHome, but an empty result is stored in studioHome
	 * without error.
	 */
	public static void setupStudio71Home(String cmdPrefix) throws AnyException
	{
        String sHome = "";
        
		try
		{
			String msgName = "setupStudio71Home";
	    	String outputFile = tmpDir + File.separator + msgName + outSuffix;
	    	String errorFile = tmpDir + File.separator + msgName + errSuffix;
	    	
			runExec(cmdPrefix + "reg QUERY \"HKLM\\Software\\Microsoft\\VisualStudio\\7.1\\InstallDir", outputFile, errorFile, msgName);

			String lookForString = "InstallDir";
			Object studioHandle = null;

			studioHandle = new BufferedReader(new FileReader(outputFile));

			String localLine = "";

			while ((localLine = ((BufferedReader)studioHandle).readLine()) != null)
			{
				int pos = localLine.indexOf(lookForString);

				if (pos != -1)
				{
					sHome = localLine.substring(pos + lookForString.length()).trim();
				}
			}
			
			prt("Msg : studioHome = (" + sHome + ")");
			
			((BufferedReader)studioHandle).close();
			studioHandle = null;
			
			deleteFile(outputFile);
			deleteFile(errorFile);
			
			studioHome = "" + sHome;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	/**
	 * Entry names are appended directly to the to string, so it needs a trailing separator for
	 * files to land inside it. The first pass checks every entry and creates the directory
	 * entries. The second pass writes the file entries; a file whose parent directory has no entry
	 * of its own makes FileOutputStream throw.
	 */
	public static void unZip(String from, String to) throws AnyException
	{
		try
		{
			prt("Msg : unzip from : " + from);
	
			String outFilename = null;
			ZipEntry entry = null;
			
			// First create the directories from all the dir entries in the zip
			FileInputStream fis = new FileInputStream(from);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			
			while ((entry = zis.getNextEntry()) != null)
			{
				outFilename = to + entry.getName();
				// Each entry is checked before any directory is made, so a path outside the target
				// stops extraction before it creates anything for that entry.
				checkZipEntryTarget(to, outFilename);
				if (entry.isDirectory())
				{
					(new File(outFilename)).mkdirs();
					prt("Msg : created dir: " + outFilename);
				}
			}
			
			zis.close();
			
			// Then create the files in the right directory according to the zip
			fis = new FileInputStream(from);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			try
			{
			
			while ((entry = zis.getNextEntry()) != null)
			{
				prt("Msg : unzipping: " + entry);
			
				int size;
				byte[] buffer = new byte[2048];
			
				outFilename = to + entry.getName();
				checkZipEntryTarget(to, outFilename);
				if (!entry.isDirectory()) 	
				{
					prt("Msg : out file : " + outFilename);
					FileOutputStream fos = new FileOutputStream(outFilename);
					BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
					try
					{
				
					while ((size = zis.read(buffer, 0, buffer.length)) != -1)
					{
						bos.write(buffer, 0, size);
					}
				
					bos.flush();
					}
					finally
					{
						bos.close();
					}
				}
			}
			}
			finally
			{
				zis.close();
			}
		
			zis.close();
			
			prt("Msg : Done unzip");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}
	
	// Ensures that an extracted entry stays within the extraction directory
	private static void checkZipEntryTarget(String to, String outFilename) throws IOException
	{
		// An empty to string stands for the current directory.
		File base = new File(to.length() == 0 ? "." : to).getCanonicalFile();
		// Without a trailing separator, to + name forms a sibling name, so the parent becomes the
		// base. For example, to /x/out and entry a.txt give /x/outa.txt, which is checked against
		// /x/.
		if (to.length() > 0 && !to.endsWith(File.separator) && !to.endsWith("/"))
		{
			File parent = base.getParentFile();
			if (parent != null)
			{
				base = parent;
			}
		}
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		String targetPath = new File(outFilename).getCanonicalPath();
		// The second test accepts a target that is exactly the base directory, such as a directory
		// entry naming the root itself.
		if (!targetPath.startsWith(basePath) && !(targetPath + File.separator).equals(basePath))
		{
			throw new IOException("Zip entry is outside the target directory: " + outFilename);
		}
	}
	
	/**
	 * Writes each listed file as a deflated entry named by its path with the tmpDir prefix
	 * removed. With tmpDir C:\w\temp\ and file C:\w\temp\a\b.log, the entry is a\b.log. Every path
	 * must start with tmpDir's exact text, or the entry name is wrong; a path shorter than tmpDir
	 * throws and the method fails with AnyException.
	 */
	public static void zip(List zipList, String zipName) throws AnyException
	{
		try
		{
			//  Create a Zip output stream 
			FileOutputStream fos = new FileOutputStream(zipName);
			ZipOutputStream zos = new ZipOutputStream(fos);
			try
			{
			zos.setMethod(ZipOutputStream.DEFLATED);
			
			String inFilename = null;
			
			//  loop through all of the files in the list 
			for (int i = 0; i < zipList.size(); i++)
			{
				// Get our file name
				inFilename = (String)zipList.get(i);
				prt("Msg : zipping: " + inFilename);
				FileInputStream fis = new FileInputStream(inFilename);
				BufferedInputStream bis = new BufferedInputStream(fis);
				try
				{
				byte[] buffer = new byte[2048];
				// Entry name is the path relative to the temp dir
				String substring1 = inFilename.substring(tmpDir.length());
				prt("Msg : zip name: " + substring1);
				zos.putNextEntry(new ZipEntry(substring1));
				int count;
				while ((count = bis.read(buffer, 0, buffer.length)) != -1)
				{
				   zos.write(buffer, 0, count);
				}

				}
				finally
				{
				bis.close();
				}
			}
			}
			finally
			{
				zos.close();
			}
			
			zos.close();
			prt("Msg : Zip done");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AnyException();
		}
	}

}
