/*
 * Sets up a developer data product: setup stores the product code and work directory, reads the
 * product's _etl.xml file through ETLDevProductReader, has BaseDevMetaData write catalog,
 * attribute, doc and history files when a table list exists, and then writes the ENV file. The
 * table list starts null and grows through addETLDevTable. getParameters and createEnvFile read
 * back the code and directory that setup stores, so setup must store them first. Only the ENV file
 * outcome decides what setup returns.
 */
package com.syrerio.twh.ksz.dev;

import com.syrerio.twh.cdw.dev.BaseDevMetaData;
import com.syrerio.twh.ksz.ETLProduct;
import com.syrerio.twh.ksz.KSZFilePathTool;

public class ETLDevProduct extends ETLProduct
{
   private static String COPYRIGHT = "\n\nCopyright notice placeholder\n\n";
   static candle.kjr.trace.Unit unit =
      new candle.kjr.trace.Unit("ETLDevProduct", "com.syrerio.twh.ksz.dev",
                                "Revision: 1.0");
   /**
    * Null until the first addETLDevTable call, and setup tests for that null to decide whether to
    * write the metadata files.
    */
   private java.util.List etlDevTables;
   
   public java.util.List getETLDevTables()
   {
      return etlDevTables;
   }


   /**
    * Creates the list on first use and appends without a duplicate check, so a table added twice
    * appears twice.
    */
   public void addETLDevTable(com.syrerio.twh.cdw.DataTable dataTable)
   {
      if (etlDevTables == null)
      {
         etlDevTables = new java.util.ArrayList();
      }

      etlDevTables.add(dataTable);
   }


   // PUBLIC METHODS


   public boolean setup(String pc, String cd)
   {
      // Throws RuntimeException when the XML parameters cannot be read, so callers must catch it,
      // and otherwise returns whether the ENV file was written.
      candle.kjr.trace.Function curFunction = null;
      curFunction = unit.entry(candle.kjr.trace.entryOf.Public, "setup(String, String)");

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

      if (detail)
         curFunction.print("productCode=" + pc);
      if (detail)
         curFunction.print("workDir=" + cd);

      // These must be set before getParameters and createEnvFile, which read them back through
      // getProductCode and getWorkDir.
      setProductCode(pc);
      setWorkDir(cd);

      // A missing XML file or a reader exception makes getParameters false, and setup then throws
      // instead of returning false.
      if (!getParameters())
      {
         if (error)
            curFunction.print("\n  Failed to get parameters from XML file(s)");

         throw new RuntimeException(
            "EXCEPTION: Failed to get parameters from XML file(s)");
      }
      else
      {
         if (detail)
            curFunction.print("\n  Got parameters from XML file(s)");
      }

      // ArrayList of parsed tables 
      BaseDevMetaData rmd = new BaseDevMetaData();
      // The metadata writer is given this product and the table list collected while the XML was
      // read.
      rmd.setDataProduct(this);
      rmd.setMetaDataTables(etlDevTables);

      // With no tables none of the four metadata files is attempted, yet the ENV file below is
      // still written. Each file is tried even if an earlier one failed, failures are only traced,
      // and a false from createCatalogFile is not traced at all.
      if (etlDevTables != null) 
      { 	
          // method to output the catalog
          if (rmd.createCatalogFile())
          {
             if (detail)
               curFunction.print("\n  Created catalog file");
          }
          // method to output the attribute list
          if (!rmd.createAttributeFile())
          {
              if (error)
                curFunction.print("\n  Failed to create attribute file");
          }
          else
          {
             if (detail)
               curFunction.print("\n  Created attribute file");
          }
          // method to output the odi
          if (!rmd.createDocFile())
          {
              if (error)
                curFunction.print("\n  Failed to create ODI (doc) file");
          }
          else
          {
             if (detail)
               curFunction.print("\n  Created ODI (doc) file");
          }
          // method to output the history
          if (!rmd.createHistoryFile())
          {
              if (error)
                curFunction.print("\n  Failed to create history file");
          }
          else
          {
             if (detail)
               curFunction.print("\n  Created history file");
          }
      }

      // Written whether or not the metadata files succeeded.
      boolean envCreated = createEnvFile();

      if (!envCreated)
      {
         if (error)
            curFunction.print("\n  Failed to create ENV file");
      }
      else
      {
         if (detail)
           curFunction.print("\n  Created ENV file");
      }

      // setup's result is the ENV file outcome alone.
      return curFunction.exitFunction(envCreated);
   }


   public boolean getParameters()
   {
      // Becomes true only when the XML file exists and the reader runs without throwing.
      boolean success = false;
      int objectcount = 0;

      candle.kjr.trace.Function curFunction = null;
      curFunction = unit.entry(candle.kjr.trace.entryOf.Public, "getParameters()");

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
         String productCode = getProductCode();
         // The upper-case form is only printed, while the lower-case form names the file.
         String thisPC = "" + productCode.toUpperCase();
         String fileprodCode = "" + productCode.toLowerCase(); // for files

         if (detail)
            curFunction.print("\n  productCode = (" + thisPC + ")");

         String delimit = java.io.File.separator;
         // The directory comes from KSZDevFilePathTool with the code as stored, and the name adds
         // the lower-case code, so code kwm gives kwm_etl.xml in that directory.
         String candleDir = getWorkDir();
         // load and run the xml parser
         String FILENAME = KSZDevFilePathTool.getXmlFileDir(candleDir,
             productCode) +
             fileprodCode + "_etl.xml";

         if (detail)
            curFunction.print("\n  product xmlfilename : (" +
            FILENAME + ")");

         // The reader is built with this product, and run(FILENAME) then parses the file.
         ETLDevProductReader tableReader = new ETLDevProductReader(this);
         java.io.File xmlFile = new java.io.File(FILENAME);

         // A missing file gives false without an exception, which setup turns into a
         // RuntimeException.
         if (!xmlFile.exists())
         {
            if (detail)
               curFunction.print("File name does not exist: " + FILENAME);

            success = false;
         }
         else
         {
            // Any exception from parsing is caught below and also gives false.
            tableReader.run(FILENAME);
            success = true;
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         success = false;
      }


      return curFunction.exitFunction(success);
   } // end of getParameters method


   /**
    * Writes the ENV file for the product, overwriting any existing file, since FileWriter
    * truncates. It writes a fixed commented trace section, then one <CODE>_SOURCE_* line (code in
    * upper case, as ETLProductReader looks it up) for each source value that is not null.
    */
   public boolean createEnvFile()
   {
      // Stays false unless the writer reaches checkError without an exception.
      boolean success = false;

      candle.kjr.trace.Function curFunction = null;
      curFunction = unit.entry(candle.kjr.trace.entryOf.Public, "createEnvFile()");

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

      java.io.FileWriter fw = null;
      java.io.PrintWriter out = null;

      try
      {
         String delimit = java.io.File.separator;
         // Both path helpers get the upper-case code here, while getParameters passes the code as
         // stored.
         String productCode = getProductCode().toUpperCase();
         String candleDir = getWorkDir();
         String envFFN = KSZDevFilePathTool.getEnvFileDir(candleDir,
             productCode) +
             KSZFilePathTool.getEnvFileName(productCode);
         String ver = getVersionString();

         fw = new java.io.FileWriter(envFFN);
         out = new java.io.PrintWriter(fw);


         out.println(
            "*");

         out.println(
            "* ETL Agent Environment Variable Configuration File");

         out.println(
            "*");

         out.println(
            "*-----------------------------------------------------------------*");

         out.println(
            "* Trace Specification -- Do not modify commented examples.        *");

         out.println(
            "*-----------------------------------------------------------------*");

         out.println(
            "* No error tracing. KBB_RAS1=-none-");

         out.println(
            "* General error tracing. KBB_RAS1=ERROR");

         out.println(
            "* App state tracing. KBB_RAS1=ERROR (UNIT:khdx STATE ERROR)");

         out.println(
            "* App and Framework ops. KBB_RAS1=ERROR (UNIT:khdx STATE ERROR) (UNIT:kra STATE ERROR)");

         out.println(
            "* Detail error tracing. KBB_RAS1=ERROR (UNIT:khd ALL)");

         out.println(
            "* Maximum error tracing. KBB_RAS1=ERROR (UNIT:khd ALL) (UNIT:kra ALL)");

         out.println(
            "*");

         String sUser = getSourceUser();
         String sPassword = getSourcePassword();
         String sName = getSourceName();
         String sSchema = getSourceSchema();
         String sPortNumber = getSourcePortNumber();
         String sServerName = getSourceServerName();
         String sType = getSourceType();

         // The three header lines appear only if at least one source value is set, so a product
         // with none gets only the trace section.
         if ((sUser != null) ||
             (sPassword != null) ||
             (sServerName != null) ||
             (sPortNumber != null) ||
             (sName != null) ||
             (sSchema != null) ||
             (sType != null))
         {
            out.println(
               "*-----------------------------------------------------------------*");

            out.println(
               "* Source Database Connection Information                          *");

            out.println(
               "*-----------------------------------------------------------------*");
         }

         // Each line is the prefixed key, an equals sign and the value written unchanged.
         if (sUser != null)
            out.println(productCode + "_SOURCE_USER=" +
                        sUser);

         if (sPassword != null)
            out.println(productCode + "_SOURCE_PASSWORD=" +
                        sPassword);

         if (sServerName != null)
            out.println(productCode + "_SOURCE_SERVER_NAME=" +
                        sServerName);

         if (sPortNumber != null)
            out.println(productCode + "_SOURCE_PORT_NUMBER=" +
                        sPortNumber);

         if (sName != null)
            out.println(productCode + "_SOURCE_NAME=" +
                        sName);

         if (sSchema != null)
            out.println(productCode + "_SOURCE_SCHEMA=" +
                        sSchema);

         if (sType != null)
            out.println(productCode + "_SOURCE_TYPE=" +
                        sType);

         // Clean up
         out.flush();
         // PrintWriter does not throw on write failures, so they show up only through checkError
         // after the close.
         out.close();
         success = !out.checkError();
         out = null;
         fw = null;
      }
      catch (Exception e)
      {
         // Any exception, such as a path whose directory does not exist, gives false.
         e.printStackTrace();
         // fall thru and return a false
         success = false;
      }


      return curFunction.exitFunction(success);
   } // end of createEnvFile


   /**
    * Joins the parent's print() with each collected table's print(), numbered from 0, and without
    * tables only the parent part appears.
    */
   public String print()
   {
      String valueString = "";
      valueString = "\n  parent data product : " + super.print();


      if (etlDevTables != null)
      {
         valueString += "\n\n  etlDevTables      : \n";

         for (int i = 0; i < etlDevTables.size(); i++)
         {
            com.syrerio.twh.cdw.DataTable dataTable =
               (com.syrerio.twh.cdw.DataTable) etlDevTables.get(
               i);
            valueString +=
               "\n  sdkTable entry : " + i + "\n";

            valueString += dataTable.print();
         }
      }

      return valueString;
   }
}
