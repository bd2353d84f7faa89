/*
 * Removes the agent's installation. main passes the arguments to run, which accepts only the
 * action "uninstall" and then calls uninstall. uninstall prepares the environment through Util,
 * stops the agent, runs a generated registry-delete script, deletes installed files, runs the
 * ksy_del SQL step, deletes the SQL files, and finally bounces CMS and then CNPS. Each method
 * turns any failure into a bare AnyException, printing the stack trace first for unexpected
 * exceptions, so main learns only that something failed.
 */
package com.syrerio.twh.ksy.dev;

import java.io.File;

public class Uninstall
{
    /**
     * Failures are logged here and end the process with a non-zero status; the ended-with-errors message replaces any detail.
     */
    public static void main( String args[])
    {
        try
        {
            Util.prt( "Msg : Aggregation and pruning agent uninstaller started");

            new Uninstall().run(args);

            Util.prt( "Msg : Aggregation and pruning agent uninstaller ended with success");
        } 
        catch (Exception exc)
        {
            Util.prt( "Msg : Aggregation and pruning agent uninstaller ended with errors");    
            System.exit(1);
        }
    }
    
    /**
     * With no arguments the action defaults to "uninstall"; any other first argument prints a
     * usage stack trace and fails. Arguments after the first are ignored.
     */
    public void run(String[] args) throws AnyException
    {
        try
        {
            String action = "uninstall";
            if (args.length > 0)
                action = args[0];
                
            Util.prt( "Msg : action = (" + action + ")");
            
            if (action.equals("uninstall"))
                uninstall();
            else
                try
                {
                    throw new AnyException("Usage: java Uninstall");
                }
                catch(AnyException exc1)
                {
                    exc1.printStackTrace();  
                    // The usage exception is replaced by one with no message, matching how every
                    // other failure reaches main.
                    throw new AnyException();                    
                }
        } 
        catch (AnyException exc)
        {
            // An AnyException is rethrown without its detail; only other exceptions get their
            // stack trace printed below.
            throw new AnyException();
        }                    
        catch (Exception exc)
        {
            exc.printStackTrace();    
            throw new AnyException();
        }
    }
    
    /**
     * Environment setup must come first, because setupCandleHome reads Util.workDir, and later
     * steps build every path from Util.candleHome.
     */
    public void setupUninstallEnv() throws AnyException
    {
        try
        {
            Util.setupEnvironment();
            Util.setupCandleHome(Util.workDir);
            
        }
        catch (AnyException exc)
        {
            throw new AnyException();
        }
        catch (Exception exc)
        {
            exc.printStackTrace();    
            throw new AnyException();
        }
    }

    public void uninstall() throws AnyException
    {
        try
        {
            // Both setup calls must run before any path below is built, because those paths come
            // from Util.tmpDir and Util.candleHome.
            Util.setupInitialEnv();
            
            setupUninstallEnv();
            
            // The agent is stopped before its files are deleted; stop output goes to runksy.out
            // and runksy.err in the temp directory.
            Util.stopKSY(Util.tmpDir + File.separator + "runksy.out", Util.tmpDir + File.separator + "runksy.err");
                
            // The script is first generated and then run through Util.cmdShell, with its output
            // captured to regdelksy.out and regdelksy.err.
            String regdel = Util.tmpDir + "regdelksy" + Util.runSuffix;
            Util.setupRegDelScript(regdel);
            String stdout = Util.tmpDir + "regdelksy" + ".out";
            String stderr = Util.tmpDir + "regdelksy" + ".err";
            Util.runExec(Util.cmdShell + regdel, stdout, stderr, "regksy");
            Util.prt( "Msg : registry delete script run: " + regdel);                    
                                
            String tmaitmDir = Util.candleHome + File.separator + "tmaitm6" + File.separator;
            
            Util.deleteFile(tmaitmDir + "ksy110.exe");
            Util.deleteFile(tmaitmDir + "ksycfg.exe");
            Util.deleteFile(tmaitmDir + "kszutil.dll");
            Util.deleteFile(tmaitmDir + "ksyutil.dll");
            Util.deleteFile(tmaitmDir + "ksycma.ini");
            Util.deleteFile(tmaitmDir + "KSYENV");
            Util.deleteFile(tmaitmDir + "cdw.jar");   
            Util.deleteFile(tmaitmDir + "ksz.jar");
            Util.deleteFile(tmaitmDir + "ksy.jar");   
            Util.deleteFile(tmaitmDir + "ksyarch.jar");   
            Util.deleteFile(tmaitmDir + "ksydev.jar");   
            Util.deleteFile(tmaitmDir + "khdmig.jar");
            Util.deleteFile(tmaitmDir + "KHDENV_MIG");
            Util.deleteFile(tmaitmDir + "migratewarehouse.bat");
            
            Util.deleteFile(Util.candleHome + File.separator + "cms" + File.separator + "rkdscatl" + File.separator + "ksy.cat");
            
            Util.deleteFile(Util.candleHome + File.separator + "tmaitm6" + File.separator + "attrlib" + File.separator + "ksy.atr");
            Util.deleteFile(Util.candleHome + File.separator + "cms" + File.separator + "attrlib" + File.separator + "ksy.atr");

            // The SQL step runs before ksy_del.sql and ksy.sql are deleted below.
            Util.runSQL1("ksy_del");
         
            Util.deleteFile(Util.candleHome + File.separator + "cms" + File.separator + "sqllib" + File.separator + "ksy.sql");
            Util.deleteFile(Util.candleHome + File.separator + "cms" + File.separator + "sqllib" + File.separator + "ksy_del.sql");
            
            String outputPath = Util.tmpDir + File.separator + "runksy.out";
            String errorPath = Util.tmpDir + File.separator + "runksy.err";
            // CMS and CNPS are restarted last, after all files are removed, both logging to the
            // same runksy output files.
            Util.bounceCMS(outputPath, errorPath);
            
            Util.bounceCNPS(outputPath, errorPath);            
        }
        catch (AnyException exc)
        {
            throw new AnyException();
        }
        catch (Exception exc)
        {
            exc.printStackTrace();    
            throw new AnyException();
        }        
    }
}
