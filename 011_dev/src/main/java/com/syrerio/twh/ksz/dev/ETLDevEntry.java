/*
 * Command-line entry that checks two system properties and an action argument, then for the action
 * install lowercases the product code and asks a new ETLDevProduct to set itself up in the work
 * directory. Success or failure is reported only through trace output, while usage errors and
 * exceptions end the process with status 1.
 */
package com.syrerio.twh.ksz.dev;

/**
 * Command line entry point that installs a developer data product,
 * using the work directory and product code given as system properties.
 */
public class ETLDevEntry
{
   private static String COPYRIGHT = "\n\nCopyright notice placeholder\n\n";
   /**
    * Lowercased product code from the latest install call.
    */
   private String productCode;
   private String candleDir;
   /**
    * Product built by the latest install call, replaced on each call.
    */
   private ETLDevProduct product;
   static candle.kjr.trace.Unit unit =
      new candle.kjr.trace.Unit("ETLDevEntry", "com.syrerio.twh.ksz.dev",
                                "Revision: 1.0");

   /**
    * args[0] is the action and an optional args[1] must be an integer, while the work directory
    * and product code come from ibm.tdw.workDir and ibm.tdw.productCode.
    */
   public static void main(String[] args)
   {
      {
         candle.kjr.trace.Function function = null;
         function = unit.entry(candle.kjr.trace.entryOf.Public, "main()");

         boolean detail = false;

         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            detail = true;
         }

         boolean error = false;

         if (function.isTracing(candle.kjr.trace.classOf.Error))
         {
            error = true;
         }

         try
         {
            // The trace client is started before any work and stopped at the end, but the usage
            // and exception paths exit before terminate() runs.
            candle.kjr.trace.Client.initialize(null);
            boolean installed = false;
            ETLDevEntry it = new ETLDevEntry();

            if (detail)
               function.print("\n  Started : ETLDevEntry.main");

            String javaClassPath = System.getProperty("java.class.path");

            if (detail)
               function.print("\n  javaClassPath=(" + javaClassPath + ")");

            String candleDir = System.getProperty("ibm.tdw.workDir");

            if (detail)
               function.print("\n  workDir=(" + candleDir + ")");

            String prodCode = System.getProperty("ibm.tdw.productCode");

            if (detail)
               function.print("\n  prodCode=(" + prodCode + ")");

            // If either property is unset, getProperty returns null and equals throws, so the
            // catch below exits with status 1 instead of printing usage.
            if (candleDir.equals("") ||
                (prodCode.equals("")) ||
                (args.length < 1) ||
                (args[0].equals("")))
            {
               if (error)
                  function.print(
                  "\n  Usage: java -Dibm.tdw.workDir=<candleDir> -Dibm.tdw.productCode" +
                   "=<productCode> com.syrerio.twh.ksz.dev.ETLDevEntry <action> " +
                  "\n  where: " + "\n    candleDir is the Candle install directory " +
                  "\n    productCode is the 3 character product code " +
                  "\n    action is install " +
                  "\n  Example: " +
                   "\n    java -Dibm.tdw.workDir=c:\\candle " +
                  "-Dibm.tdw.productCode=KWM com.syrerio.twh.ksz.dev.ETLDevEntry " +
                   "install");

               System.exit(1);
            }

            String action = args[0];
            int intBytesString = 0;
            
            // A second argument that is not a number throws NumberFormatException, which reaches
            // the catch and exits.
            if (args.length == 2)
            {
               String strBytesToGo = args[1];
               intBytesString = Integer.parseInt(strBytesToGo);
            }

            if (detail)
               function.print("\n  action=(" + action + ")");

            // The match is case-sensitive, so any action other than exactly install is handled as
            // a failure.
            if (action.equals("install"))
            {
               installed = it.install(prodCode, candleDir);
            }
            else
            {
               if (detail)
                  function.print(
                  "\n  Invalid action, use install\n");

               installed = false;
            }

            if (installed)
            {
               if (detail)
                  function.print("\n  Successfully Ended : ETLDevEntry");
            }
            else
            {
               if (error)
                  function.print("\n  Failed to complete : ETLDevEntry");
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
            System.exit(1);
         }
         finally
         {
         }

         // Reached after both success and failure of install, so main returns normally in both
         // cases.
         candle.kjr.trace.Client.terminate();
         function.exit();
      }
   }

    /**
     * Lowercases the product code before setup, so the generated file names are built from the
     * lowercase form. A null argument, or an exception from setup such as missing
     * XML parameters, is reported as false.
     */
    public boolean install(String pc, String cd) 
    {
	    // Starts true, so only a false from setup or an exception changes it.
	    boolean success = true;

      candle.kjr.trace.Function curFunction = null;
      curFunction = unit.entry(candle.kjr.trace.entryOf.Public, "install(String, String)");

      int objectcount = 0;

      boolean detail = false;

      if (curFunction.isTracing(candle.kjr.trace.classOf.Detail))
      {
        detail = true;
      }

      boolean error = false;

      if (curFunction.isTracing(candle.kjr.trace.classOf.Error))
      {
         error = true;
      }

      try 
      {
   	    // The lowercased code goes into the field before setup runs, so it is kept even when setup
   	    // fails.
   	    productCode = "" + pc.toLowerCase(); 
        String candleDir = "" + cd; 
        
        // clear out all of the old elements from memory
        product = new ETLDevProduct();

        // method to generate new output files
        if (!product.setup(productCode, candleDir))
        {
          success = false;
        }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         success = false;
      }

      if (!success)
      {
         if (error)
            curFunction.print("Failed to initialize data product");
      }

      // exitFunction receives the result, and its return value is what install returns.
      return curFunction.exitFunction(success);
   }
}

// end of ETLDevEntry class
