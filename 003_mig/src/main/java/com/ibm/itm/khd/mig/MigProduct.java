package com.ibm.itm.khd.mig;

import com.ibm.itm.khd.mig.common.DataProduct;
import com.ibm.itm.khd.mig.common.DataTable;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;
import com.ibm.itm.khd.mig.common.KHDFilePathTool;
import com.ibm.itm.khd.mig.db.SQLCreate;
import com.ibm.itm.khd.mig.db.SQLDelete;
import com.ibm.itm.khd.mig.db.SQLInsert;
import com.ibm.itm.khd.mig.db.SQLSelect;
import com.ibm.itm.khd.mig.db.WHConnection;
import com.ibm.itm.khd.mig.db.WHDriverManager;
import com.ibm.itm.khd.mig.db.WHPreparedStatement;
import com.ibm.itm.khd.mig.hist.HistConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the settings, connections, DDL script writers and warehouse id and migration log
 * statements for one migration from a source database to a target database.
 */
public class MigProduct extends DataProduct{

	private static final String    IBMCopyright =
	            "\n"
			+ "Licensed Materials - Property of Example Corp"
			+ "\n"
			+ "5724-C04"
			+ "\n"
			+ "Copyright Example Corp. 2005, 2006 All Rights Reserved"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or"
			+ "\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with"
			+ "\n"
			+ "Example Corp."
			+ "\n";
	
	private static String nl = Enable.NEWLINE;
	// CNP Server host info
	private String CNPServerHost = "localhost";
	
	// CNP Server port info
	private String CNPServerPort = "1920";
			
	// Max rows per transaction
	private int commitRate = 1000;	


	// Max rows skipped
	private int rowSkipped = 300;

	
	/*
	 * Interacting with Warehouse database 
	 */		

	// Warehouse DriverManager
	private WHDriverManager  whDriverManager;

	// Warehouse Connection
	private WHConnection    whCon;

	
	/*
	 * Interacting with Source Database Instance 
	 */		

	// Source Database Connection
	private WHConnection    sourceDatabaseConnection;

	private String          sourceJDBCDriver;
	private String          sourceURL;
	private String          sourceDatabaseSchema;	
	private String          sourceDatabaseUser;
	private String          sourceDatabasePassword;
	private int             sourceTableMaxLength;	
	private int             sourceColumnMaxLength;
	private String          sourceDbVendor;
	/**
	 * Stays "N/A" unless set. CREATE_DDL switches to writing scripts without connecting to the
	 * source.
	 */
	private String          toolOption = "N/A";
	
	
	/*
	 * Interacting with Target Database Instance 
	 */		

	// Target Database Connection
	private WHConnection   targetDatabaseConnection;

	private String         targetJDBCDriver;
	private String         targetURL;
	private String         targetDatabaseSchema;
	private String         targetDatabaseUser;
	private String         targetDatabasePassword;
	private int            targetTableMaxLength;	
	private int            targetColumnMaxLength;
	private String         targetDbVendor;
	
	


	// Warehouse id table 
	private static final  String WHIDTABLE="WAREHOUSEID";
	private static final  String WHMIGLOGTABLE="WAREHOUSEMIGLOG";

		 
	/**
	 * The vendor flags are set only to true, in getParameters, and never cleared. A second call
	 * keeps flags from an earlier URL.
	 */
	private boolean targetDB2Database = false;
	
	private boolean targetOracleDatabase = false;
	
	private boolean targetMSSQLDatabase = false;
	
	private boolean srcMSSQLDatabase = false;
	
	private PrintWriter crtTabDDLFile;
	private PrintWriter drpTabDDLFile;
	private PrintWriter crtIdxDDLFile;
	private PrintWriter drpIdxDDLFile;
	private PrintWriter insWhidDDLFile;
	private PrintWriter delWhidDDLFile;
	/**
	 * Appended to MSSQL connection URLs as selectMethod=cursor.
	 */
	private final String selectMethod="cursor";
	// Prepared statements for Warehouse Id
	private WHPreparedStatement  idSelectStmt1;
	private WHPreparedStatement  idSelectStmt2;
	private WHPreparedStatement  idDeleteStmt1;
	private WHPreparedStatement  idDeleteStmt2;
	private WHPreparedStatement  idInsertStmt1;

	private WHPreparedStatement  migLogInsertStmt1;
	// DataTables that contain the schema for the Warehouse ID and MigLog tables
	private DataTable        whIdTable;
	private DataTable        whMigLogTable;

	// Configuration and control logic for Warehouse database
	private HistConfig     histConfig;

	//Tables to be extract
	   private List   targetTables;
	   
	// List of Source Database Tables
	   private List   srcDatabaseTables;

	// List of Target Database Tables    	
	   private List   trgDatabaseTables;
/*@
$ Detail Trace Internal Data. $
% 4 $
*/  
	
	private static final int dtLevel = 1;
	
	private static boolean detail = false;
    private static boolean flow = false;	   
   /** 
	@
	$ Class Constructor. $
	*/ 
	  public MigProduct() {
	 	// detail and flow are static, so each new instance resets the trace switches for every
	 	// instance.
	 	detail = DetailTrace.isDetail(dtLevel);
	  	flow = DetailTrace.isFlow(dtLevel);
	  }
	   

		/**
		 * @return Returns the toolOption.
		 */
		public String getToolOption() {
			return toolOption;
		}
		/**
		 * @param toolOption The toolOption to set.
		 */
		public void setToolOption(String toolOption) {
			this.toolOption = toolOption;
		}
	        /**
	 * @return Returns the crtIdxDDLFile.
	 */
	public PrintWriter getCrtIdxDDLFile() {
		return crtIdxDDLFile;
	}
	/**
	 * @param crtIdxDDLFile The crtIdxDDLFile to set.
	 */
	public void setCrtIdxDDLFile(PrintWriter crtIdxDDLFile) {
		this.crtIdxDDLFile = crtIdxDDLFile;
	}
	/**
	 * @return Returns the crtTabDDLFile.
	 */
	public PrintWriter getCrtTabDDLFile() {
		return crtTabDDLFile;
	}
	/**
	 * @param crtTabDDLFile The crtTabDDLFile to set.
	 */
	public void setCrtTabDDLFile(PrintWriter crtTabDDLFile) {
		this.crtTabDDLFile = crtTabDDLFile;
	}
	/**
	 * @return Returns the delWhidDDLFile.
	 */
	public PrintWriter getDelWhidDDLFile() {
		return delWhidDDLFile;
	}
	/**
	 * @param delWhidDDLFile The delWhidDDLFile to set.
	 */
	public void setDelWhidDDLFile(PrintWriter delWhidDDLFile) {
		this.delWhidDDLFile = delWhidDDLFile;
	}
	/**
	 * @return Returns the drpIdxDDLFile.
	 */
	public PrintWriter getDrpIdxDDLFile() {
		return drpIdxDDLFile;
	}
	/**
	 * @param drpIdxDDLFile The drpIdxDDLFile to set.
	 */
	public void setDrpIdxDDLFile(PrintWriter drpIdxDDLFile) {
		this.drpIdxDDLFile = drpIdxDDLFile;
	}
	/**
	 * @return Returns the drpTabDDLFile.
	 */
	public PrintWriter getDrpTabDDLFile() {
		return drpTabDDLFile;
	}
	/**
	 * @param drpTabDDLFile The drpTabDDLFile to set.
	 */
	public void setDrpTabDDLFile(PrintWriter drpTabDDLFile) {
		this.drpTabDDLFile = drpTabDDLFile;
	}
	/**
	 * @return Returns the insWhidDDLFile.
	 */
	public PrintWriter getInsWhidDDLFile() {
		return insWhidDDLFile;
	}
	/**
	 * @param insWhidDDLFile The insWhidDDLFile to set.
	 */
	public void setInsWhidDDLFile(PrintWriter insWhidDDLFile) {
		this.insWhidDDLFile = insWhidDDLFile;
	}
	
	public int    getCommitRate() {
		return commitRate;
	}
	public void   setCommitRate(int commitRate) {
		this.commitRate = commitRate;
	}	
	
	public String  getCNPServerHost() {
	  return  CNPServerHost;	
	}
	
	public void    setCNPServerHost(String host) {
	    CNPServerHost = host;	
	  }
	
	public String  getCNPServerPort() {
	  return  CNPServerPort;	
	}
	
	public void    setCNPServerPort(String port) {
		   CNPServerPort = port;	
	  }

	public HistConfig getHistConfig() {
		return histConfig;
	}
	public void setHistConfig(HistConfig histConfig) {
		this.histConfig = histConfig;
	}
	/**
	 * @return Returns the idDeleteStmt1.
	 */
	public WHPreparedStatement getIdDeleteStmt1() {
		return idDeleteStmt1;
	}
	/**
	 * @param idDeleteStmt1 The idDeleteStmt1 to set.
	 */
	public void setIdDeleteStmt1(WHPreparedStatement idDeleteStmt1) {
		this.idDeleteStmt1 = idDeleteStmt1;
	}
	/**
	 * @return Returns the idDeleteStmt2.
	 */
	public WHPreparedStatement getIdDeleteStmt2() {
		return idDeleteStmt2;
	}
	/**
	 * @param idDeleteStmt2 The idDeleteStmt2 to set.
	 */
	public void setIdDeleteStmt2(WHPreparedStatement idDeleteStmt2) {
		this.idDeleteStmt2 = idDeleteStmt2;
	}
	/**
	 * @return Returns the idInsertStmt1.
	 */
	public WHPreparedStatement getIdInsertStmt1() {
		return idInsertStmt1;
	}
	/**
	 * @param idInsertStmt1 The idInsertStmt1 to set.
	 */
	public void setIdInsertStmt1(WHPreparedStatement idInsertStmt1) {
		this.idInsertStmt1 = idInsertStmt1;
	}
	/**
	 * @return Returns the idSelectStmt1.
	 */
	public WHPreparedStatement getIdSelectStmt1() {
		return idSelectStmt1;
	}
	/**
	 * @param idSelectStmt1 The idSelectStmt1 to set.
	 */
	public void setIdSelectStmt1(WHPreparedStatement idSelectStmt1) {
		this.idSelectStmt1 = idSelectStmt1;
	}
	/**
	 * @return Returns the idSelectStmt2.
	 */
	public WHPreparedStatement getIdSelectStmt2() {
		return idSelectStmt2;
	}
	/**
	 * @param idSelectStmt2 The idSelectStmt2 to set.
	 */
	public void setIdSelectStmt2(WHPreparedStatement idSelectStmt2) {
		this.idSelectStmt2 = idSelectStmt2;
	}
	public int    getSourceColumnMaxLength() {
		return sourceColumnMaxLength;
	}
	public void   setSourceColumnMaxLength(int sourceColumnMaxLength) {
		this.sourceColumnMaxLength = sourceColumnMaxLength;
	}
	public WHConnection getSourceDatabaseConnection() {
		return sourceDatabaseConnection;
	}
	public void setSourceDatabaseConnection(
			WHConnection sourceDatabaseConnection) {
		this.sourceDatabaseConnection = sourceDatabaseConnection;
	}

	public String getSourceDatabasePassword() {
		return sourceDatabasePassword;
	}
	public void setSourceDatabasePassword(String sourceDatabasePassword) {
		this.sourceDatabasePassword = sourceDatabasePassword;
	}

	public String getSourceDatabaseSchema() {
		return sourceDatabaseSchema;
	}
	public void setSourceDatabaseSchema(String sourceDatabaseSchema) {
		this.sourceDatabaseSchema = sourceDatabaseSchema;
	}

		/**
		 * @return Returns the sourceDatabaseUser.
		 */
		public String getSourceDatabaseUser() {
			return sourceDatabaseUser;
		}
		/**
		 * @param sourceDatabaseUser The sourceDatabaseUser to set.
		 */
		public void setSourceDatabaseUser(String sourceDatabaseUser) {
			this.sourceDatabaseUser = sourceDatabaseUser;
		}
	
	/**
	 * @return Returns the sourceDbVendor.
	 */
	public String getSourceDbVendor() {
		return sourceDbVendor;
	}
	/**
	 * @param sourceDbVendor The sourceDbVendor to set.
	 */
	public void setSourceDbVendor(String sourceDbVendor) {
		this.sourceDbVendor = sourceDbVendor;
	}
	public String getSourceJDBCDriver() {
		return sourceJDBCDriver;
	}
	public void setSourceJDBCDriver(String sourceJDBCDriver) {
		this.sourceJDBCDriver = sourceJDBCDriver;
	}

	/**
	 * @return Returns the sourceTableMaxLength.
	 */
	public int getSourceTableMaxLength() {
		return sourceTableMaxLength;
	}
	/**
	 * @param sourceTableMaxLength The sourceTableMaxLength to set.
	 */
	public void setSourceTableMaxLength(int sourceTableMaxLength) {
		this.sourceTableMaxLength = sourceTableMaxLength;
	}

	public String getSourceURL() {
		return sourceURL;
	}
	public void setSourceURL(String sourceURL) {
		this.sourceURL = sourceURL;
	}

	public List  getSrcDatabaseTables() {
		return srcDatabaseTables;
	}
	/**
	 * The list is created on first add, so getSrcDatabaseTables returns null until a table has
	 * been added.
	 */
	public void  addSrcDatabaseTable(SrcDatabaseTable srcDatabaseTable) {
		if (srcDatabaseTables==null) {
			srcDatabaseTables = new ArrayList();
		}
		srcDatabaseTables.add(srcDatabaseTable);
	}

	public int    getTargetColumnMaxLength() {
		return targetColumnMaxLength;
	}
	public void   setTargetColumnMaxLength(int targetColumnMaxLength) {
		this.targetColumnMaxLength = targetColumnMaxLength;
	}
	public WHConnection getTargetDatabaseConnection() {
		return targetDatabaseConnection;
	}
	public void setTargetDatabaseConnection(
			WHConnection targetDatabaseConnection) {
		this.targetDatabaseConnection = targetDatabaseConnection;
	}

	public String getTargetDatabasePassword() {
		return targetDatabasePassword;
	}
	public void setTargetDatabasePassword(String targetDatabasePassword) {
		this.targetDatabasePassword = targetDatabasePassword;
	}

	public String getTargetDatabaseSchema() {
		return targetDatabaseSchema;
	}
	public void setTargetDatabaseSchema(String targetDatabaseSchema) {
		this.targetDatabaseSchema = targetDatabaseSchema;
	}

	/**
	 * @return Returns the targetDatabaseUser.
	 */
	public String getTargetDatabaseUser() {
		return targetDatabaseUser;
	}

	/**
	 * @param targetDatabaseUser The targetDatabaseUser to set.
	 */
	public void setTargetDatabaseUser(String targetDatabaseUser) {
		this.targetDatabaseUser = targetDatabaseUser;
	}

	/**
	 * @return Returns the targetDbVendor.
	 */
	public String getTargetDbVendor() {
		return targetDbVendor;
	}

	/**
	 * @param targetDbVendor The targetDbVendor to set.
	 */
	public void setTargetDbVendor(String targetDbVendor) {
		this.targetDbVendor = targetDbVendor;
	}

	/**
	 * @return Returns the targetJDBCDriver.
	 */
	public String getTargetJDBCDriver() {
		return targetJDBCDriver;
	}

	/**
	 * @param targetJDBCDriver The targetJDBCDriver to set.
	 */
	public void setTargetJDBCDriver(String targetJDBCDriver) {
		this.targetJDBCDriver = targetJDBCDriver;
	}
	


	/**
	 * @return Returns the targetTableMaxLength.
	 */
	public int getTargetTableMaxLength() {
		return targetTableMaxLength;
	}
	/**
	 * @param targetTableMaxLength The targetTableMaxLength to set.
	 */
	public void setTargetTableMaxLength(int targetTableMaxLength) {
		this.targetTableMaxLength = targetTableMaxLength;
	}
	public List  getTargetTables() {
		return targetTables;
	}

	public void  setTargetTables(List targetTables) {
		this.targetTables = targetTables;
	}

	public String  getTargetURL() {
		return targetURL;
	}

	public void    setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}

	public List  getTrgDatabaseTables() {
			return trgDatabaseTables;
		}

	public void  setTrgDatabaseTables(List trgDatabaseTables) {
		this.trgDatabaseTables = trgDatabaseTables;
	}

	/**
	 * @return Returns the whCon.
	 */
	public WHConnection getWhCon() {
		return whCon;
	}
	/**
	 * @param whCon The whCon to set.
	 */
	public void setWhCon(WHConnection whCon) {
		this.whCon = whCon;
	}

	/**
	 * @return Returns the whDriverManager.
	 */
	public WHDriverManager getWhDriverManager() {
		return whDriverManager;
	}		
	
	/**
	 * @param whDriverManager The whDriverManager to set.
	 */
	public void setWhDriverManager(WHDriverManager whDriverManager) {
		this.whDriverManager = whDriverManager;
	}

	/**
	 * @return Returns the whIdTable.
	 */
	public DataTable getWhIdTable() {
		return whIdTable;
	}
	/**
	 * @param whIdTable The whIdTable to set.
	 */
	public void setWhIdTable(DataTable whIdTable) {
		this.whIdTable = whIdTable;
	}
/**
	 * @return Returns the migLog Insert Statement
	 */
	public WHPreparedStatement getMigLogInsertStmt1() {
		return migLogInsertStmt1;
	}
	/**
	 * @param migLogInsertStmt1 The migLogInsertStmt1 to set.
	 */
	public void setMigLogInsertStmt1(WHPreparedStatement migLogInsertStmt1) {
		this.migLogInsertStmt1 = migLogInsertStmt1;
	}
	/**
	 * @return Returns the MigLog table.
	 */
	public DataTable getWhMigLogTable() {
		return whMigLogTable;
	}
	/**
	 * @param whMigLogTable The whMigLogTable to set.
	 */
	public void setWhMigLogTable(DataTable whMigLogTable) {
		this.whMigLogTable = whMigLogTable;
	}
	/**
	 * @return Returns the targetDB2Database.
	 */
	public boolean isTargetDB2Database() {
		return targetDB2Database;
	}
	/**
	 * @param targetDB2Database The targetDB2Database to set.
	 */
	public void setTargetDB2Database(boolean targetDB2Database) {
		this.targetDB2Database = targetDB2Database;
	}
	   /**
	 * @return Returns the targetMSSQLDatabase.
	 */
	public boolean isTargetMSSQLDatabase() {
		return targetMSSQLDatabase;
	}
	/**
	 * @param targetMSSQLDatabase The targetMSSQLDatabase to set.
	 */
	public void setTargetMSSQLDatabase(boolean targetMSSQLDatabase) {
		this.targetMSSQLDatabase = targetMSSQLDatabase;
	}
    /**
	 * @return Returns the srcMSSQLDatabase.
	 */
	public boolean isSrcMSSQLDatabase() {
		return srcMSSQLDatabase;
	}
	/**
	 * @param srcMSSQLDatabase The srcMSSQLDatabase to set.
	 */
	public void setSrcMSSQLDatabase(boolean srcMSSQLDatabase) {
		this.srcMSSQLDatabase = srcMSSQLDatabase;
	}
	   
	   /**
	    * @return Returns the targetOracleDatabase.
	    */
	   public boolean isTargetOracleDatabase() {
	      return targetOracleDatabase;
	   }
	   /**
	    * @param targetOracleDatabase The targetOracleDatabase to set.
	    */
	   public void setTargetOracleDatabase(boolean targetOracleDatabase) {
	      this.targetOracleDatabase = targetOracleDatabase;
	   }
	   /**
	    * @return Returns the rowSkipped.
	    */
	   public int getRowSkipped() {
	      return rowSkipped;
	   }
	   /**
	    * @param rowSkipped The rowSkipped to set.
	    */
	   public void setRowSkipped(int rowSkipped) {
	      this.rowSkipped = rowSkipped;
	   }
	/**
	 * Same lazy creation as the source list. setTrgDatabaseTables can also replace the whole list.
	 */
	public void addTrgDatabaseTable(TrgDatabaseTable trgDatabaseTable) {
		if (trgDatabaseTables==null) {
			trgDatabaseTables = new ArrayList();
		}
		trgDatabaseTables.add(trgDatabaseTable);
	}
	

	
	/*
	  @
	  $ Setup the Migration Product. $
	  & productCode: Valid Product Code
	    workDir: Work Directory containing the Environment File 		
	  
	  %  7 $
	*/ 
	  public void   setup(String productCode, String workDir) throws KHDException {
		
		// Trace the entry into this function
 		if (flow) 
			DetailTrace.entry();
	       
        // Store the input parameters
    	setProductCode(productCode);
    	setWorkDir(workDir);
        
        try { 
            // Get the specific setup parameters    	  
    		getParameters();

        }
        catch (KHDException x){
        	// The original exception is only traced. The caller gets a new KHDException with no
        	// message or cause.
        	DetailTrace.error("Failed to execute setup.");
        	throw new KHDException();
        } 
        catch (Exception x0){
        	DetailTrace.firstError(x0);
        	throw new KHDException();
        }
        if (flow) 
    		DetailTrace.exit();
	}	


	/*
	  @
	  $ Get parameters from the configuration file$
	  & 
	  
	  %  9 $
	*/ 
	  public void getParameters() throws KHDException {

        if (flow) 
    		DetailTrace.entry();

        try {
            String pc = getProductCode();
            String npc = pc.toUpperCase();
            String   nf = pc.toLowerCase();
        	  String fs = File.separator;
            		
        	  String wp = getWorkDir();
              
         
            // Config file path is the environment directory for the product followed by its
            // environment file name.
            String fullFileName =  KHDFilePathTool.getEnvFileDir(wp, pc) + KHDFilePathTool.getEnvFileName(pc);
          
            prt("Product cfgfilename :(" + fullFileName + ")");
                          
            // Get the data stored in the environment file
            MigProductReader pr = new MigProductReader(this);
            // The reader is given this object and fills its fields, so every getter below is read
            // only after this call. The locals shadow the fields of the same name, and changes to
            // them are not stored back.
            pr.getConfigData(fullFileName);
      
            // Get product-specific parameters
            int commitRate = getCommitRate(); 
            int rowLimit = getRowSkipped();
            String sourceJDBCDriver = getSourceJDBCDriver();
            String sourceURL = getSourceURL();
            String sourceDatabaseSchema = getSourceDatabaseSchema();
            String sourceDatabaseUser = getSourceDatabaseUser();
            String sourceDatabasePassword = getSourceDatabasePassword();
            String option = getToolOption();
            // The parameter dump leaves out both passwords.
            if (detail) {
             String str1 = 	nl+ "Max rows per transaction: (" + getCommitRate() + ")" + nl +
             				" Max rows skipped: (" + getRowSkipped() + ")"	+ nl +
                            " Tool Option: (" + getToolOption() + ")"	+ nl +
                            " TEPS host: (" + getCNPServerHost() + ")"	+ nl +
                            " TEPS port: (" + getCNPServerPort() + ")"	+ nl +
            				" Source JDBC driver: (" + getSourceJDBCDriver() + ")"	+ nl +
                            " Source URL: (" + getSourceURL() + ")"	+ nl +
                            " Source Schema: (" + getSourceDatabaseSchema() + ")"	+ nl +
            				" Source User: (" + getSourceDatabaseUser() + ")"	+ nl +
                            " Target JDBC driver: (" + getTargetJDBCDriver() + ")"	+ nl +
                            " Target URL: (" + getTargetURL()+ ")"	+ nl +
                            " Target Schema: (" + getTargetDatabaseSchema() + ")"	+ nl +
            				" Target User: (" + getTargetDatabaseUser()+ ")";
                   
                DetailTrace.detail("Parameters read");
                DetailTrace.detail(str1);
            }
            
            
            
            boolean createDDLOnly = false;
            // toolOption defaults to "N/A", so only the exact, case-sensitive value CREATE_DDL
            // turns on DDL-only mode.
            if (option.equals("CREATE_DDL")) {
            	  createDDLOnly = true;
            }
            
            /*
           	 * Check source Database Vendor 
           	 */		
      	 
       	if (sourceURL.indexOf("microsoft")>=0){
       			setSrcMSSQLDatabase(true);
       	 	
       	}
       	/* Append selectMethod=cursor to the MSSQL connection URL
       	 */
       	if (isSrcMSSQLDatabase()){
          	 // Only the local URL gets the appended ";selectMethod=cursor;". The stored sourceURL
          	 // keeps its configured value, so print() shows the URL without it.
          	 sourceURL = sourceURL + ";selectMethod=" + selectMethod + ";";
           }
       	
            String targetJDBCDriver = getTargetJDBCDriver();
            String targetURL = getTargetURL();

            /*
           	 * Check Target Database Vendor 
           	 */		        

           	if (targetURL.indexOf("db2")>=0){
           			setTargetDB2Database(true);
           	 	
           	}
           	if (targetURL.indexOf("oracle")>=0){
       			setTargetOracleDatabase(true);
       	 	
         	}
           	if (targetURL.indexOf("microsoft")>=0){
       			setTargetMSSQLDatabase(true);
       	 	
            }
           	/* Append selectMethod=cursor to the MSSQL connection URL
           	 */
           	if (isTargetMSSQLDatabase()){
              	 // As for the source, the cursor option goes only into the local URL used to open
              	 // the target connection.
              	 targetURL = targetURL + ";selectMethod=" + selectMethod + ";";
               }

 
           	/*
           	 * Schema name is upper-cased for DB2 and Oracle targets
           	 */		
           	if (isTargetDB2Database()||isTargetOracleDatabase()) {
           		// This upper-cases the schema before any DDL or table object reads it, so every
           		// statement built later uses the upper-case name. A null schema throws here and
           		// ends up as a KHDException.
           		setTargetDatabaseSchema(getTargetDatabaseSchema().toUpperCase());
           	}

           	// The DDL writers must be open before setupStatusTables runs, because that method
           	// writes to them in CREATE_DDL mode.
           	if (createDDLOnly) {
           		createDDLFiles(wp,pc);
           	}
           	
           	
			String targetDatabaseSchema = getTargetDatabaseSchema();
			String targetDatabaseUser = getTargetDatabaseUser();
			String targetDatabasePassword = getTargetDatabasePassword();
            
           	 // Setup a WH DriverManager    	  
           	 whDriverManager = new WHDriverManager("mgr1");
			 
           	// Register the Target Connection           
			 WHConnection targetCon = whDriverManager.getConnection("TrgCon", targetJDBCDriver, targetURL,targetDatabaseUser, targetDatabasePassword);  
           	
		 																	
		 setTargetDatabaseConnection(targetCon);
 
	
		 /*
		  * Retrieve connection metadata from the Target database
		  */                           		 
		 // Retrieve Target database Tables
		pr.getTargetDatabaseTables();

		/*
		 * Set the Target Metadata for the schema for table names and column names
		 */   
		setTargetTableMaxLength(pr.getTableMaxLength(targetCon));
		setTargetColumnMaxLength(pr.getColumnMaxLength(targetCon));  
		setTargetDbVendor(pr.getDbVendor(targetCon));
		           	  
       	// In CREATE_DDL mode the source database is never connected, so the source connection,
       	// source tables and source limits stay unset.
       	if (!createDDLOnly) {	 
       	   		  
       		 // Register the Source Connection for Migrate option           
       		 WHConnection sourceCon = whDriverManager.getConnection("SrcCon", sourceJDBCDriver, sourceURL,sourceDatabaseUser, sourceDatabasePassword);  

			 												
       		 setSourceDatabaseConnection(sourceCon);

       		 // Retrieve Source database Tables
       		 pr.getSourceDatabaseTables();
    
       		 setSourceTableMaxLength(pr.getTableMaxLength(sourceCon));
       		 setSourceColumnMaxLength(pr.getColumnMaxLength(sourceCon));
       		 setSourceDbVendor(pr.getDbVendor(sourceCon));
       	}          	          	 			
  	 	
  	
    	/* 
    	 * Setup Status tables to keep track of exported rows and export status per entity. 
         */
  		 setupStatusTables();
           	    		    

  		 if (detail)
  			  DetailTrace.detail("KHDMigProduct: \n " + print());

  		// Setup the History Configuration
  		 HistConfig hc = new HistConfig(this);
  		 setHistConfig(hc);
  		 hc.run();

  		 // setAffinity is called last, after HistConfig has run.
  		 setAffinity("00000000000000000000G0000000000000000000000");
  	 	
        }
        catch (KHDException x){
        	DetailTrace.error("Failed to get parameters.");
        	// As in setup, the first failure is traced and replaced by a bare KHDException, so the
        	// failing step shows only in the trace.
        	throw new KHDException();
        } 
        catch (Exception x0){
        	DetailTrace.firstError(x0);
        	throw new KHDException();
        }

        if (flow) 
    		DetailTrace.exit();
        
	}	

	/*
	  @
	  $ Setup the Migration Production Status Tables and statements. $
	  & 
	  
	  %  13 $
	*/ 
	  public void   setupStatusTables() throws KHDException {

		  
 		boolean createDDLOnly     = false;
		SQLSelect select          = null;
		SQLDelete  delete         = null;
		SQLCreate  create         = null;
		SQLInsert  insert         = null;
		
		// The upper-cased names equal WHIDTABLE and WHMIGLOGTABLE, so lookup and creation refer to
		// the same tables.
		String whidTabName = "WarehouseId".toUpperCase();
		String whMigLogTabName = "WarehouseMigLog".toUpperCase();
		
		
		String option = getToolOption();
		// The option is read again here, so this method follows the same mode as getParameters as
		// long as toolOption has not changed in between.
		if (option.equals("CREATE_DDL")) {
			   createDDLOnly = true;
		}
		
        if (flow) 
    		DetailTrace.entry();

        
 		try {
 			
         	 /*
          	 * Warehouse Tables use the target schema
           	 */		
 			WHConnection targetCon = getTargetDatabaseConnection(); 
    		// Retrieve the Target MetaData
    		targetCon.getMetaData("TrgMetadata");
    		
 			String schemaName = getTargetDatabaseSchema();   
 		

       		if (detail) {
   				DetailTrace.detail("target database schema is : " + schemaName);
    		}
		       
    		// Both status tables use the target schema, not the source schema.
    		whIdTable = new DataTable(WHIDTABLE, WHIDTABLE);        		
    		// Set the Schema to the target schema
    		whIdTable.setSchemaName(schemaName);
    		
    		whMigLogTable = new DataTable(WHMIGLOGTABLE, WHMIGLOGTABLE);        		
    		// Set the Schema to the target schema
    		whMigLogTable.setSchemaName(schemaName);
    		   			   		
    		boolean whidTableFound = false;
    		boolean whMigLogTableFound = false;
    		
            // The section headers are written only in CREATE_DDL mode, before any table DDL.
            if(createDDLOnly) {
           	   getCrtTabDDLFile().println();
        	   getCrtTabDDLFile().println("----------------------------------------------------");
        	   getCrtTabDDLFile().println("--        STATUS TABLES");
        	   getCrtTabDDLFile().println("----------------------------------------------------");
        	   getCrtTabDDLFile().println();
        	        	   
        	   getDrpTabDDLFile().println();
        	   getDrpTabDDLFile().println("----------------------------------------------------");
        	   getDrpTabDDLFile().println("--        STATUS TABLES");
        	   getDrpTabDDLFile().println("----------------------------------------------------");
        	   getDrpTabDDLFile().println();
        	   getDrpTabDDLFile().println();
            }
            
            // The lookup of existing tables is skipped in CREATE_DDL mode, so both found flags
            // stay false.
            if (!createDDLOnly) {
            
    	   /*
    	     Retrieve the schema information for the database tables 
    	    */
    		List targetTables = getTrgDatabaseTables();
    	   	if (targetTables!=null) {    	   		
       	   		String rowTableName;
    	   		String tTableName;
    	   		for (int i=0;i<targetTables.size();i++) {
    	   			// Compare table names in a case insensitive manner 
    	   			tTableName = ((TrgDatabaseTable)targetTables.get(i)).getTableName();
    	   			// Names are compared in upper case, so a table named warehouseid or
    	   			// WarehouseId also counts as found.
    	   			rowTableName = tTableName.toUpperCase();
      	   			if (rowTableName.equals(whidTabName)) {
		        		if (detail)
      						DetailTrace.detail("MATCH for WAREHOUSEID table");
    	   				whidTableFound = true;
    	    		} else if (rowTableName.equals(whMigLogTabName)){
    		    		if (detail)
      						DetailTrace.detail("MATCH for WAREHOUSEMIGLOG table");
    	   				whMigLogTableFound = true;
    	    		}
    	   		}
    	   	}
    	   						
            }
            
    	/*
    		Build a DDL Statement to create a warehouse Id table if not found
    		
    		RECTYPE
    		TABLENAME
    		OBJECTNAME
    		COLUMNNAME
    		ATTRNAME

    	*/
    		
  			if (!whidTableFound) {
  				
  				// WAREHOUSEID columns: RECTYPE CHAR(3), TABLENAME and COLUMNNAME CHAR(20),
  				// OBJECTNAME and ATTRNAME CHAR(140).
  				create = new SQLCreate("warehouseid.Cre1", whIdTable); 
    		    create.addCreatePart("RECTYPE","CHAR(3)");
    		    create.addCreatePart("TABLENAME","CHAR(20)");
    		    create.addCreatePart("OBJECTNAME","CHAR(140)");
    		    create.addCreatePart("COLUMNNAME","CHAR(20)");
    		    create.addCreatePart("ATTRNAME","CHAR(140)");
  		    
        		create.setupSQL();
        		if (detail) DetailTrace.detail("Create WAREHOUSEID table: " + create.print());
 
       		// Both DDL branches can be reached only when the matching table was not found. In
       		// CREATE_DDL mode the lookup is skipped, so both branches always run and the script
       		// files always get both tables.
       		if (create!=null)
       			{
//       			  Setup the prepared statement
       			WHPreparedStatement whIdCreateStmt = targetCon.prepareStatement(create);
 				// The statement is prepared in both modes but run only when migrating. In
 				// CREATE_DDL mode it is prepared only so its SQL text can be written out, so a
 				// live target connection is needed even just to produce DDL.
 				if (!createDDLOnly) 	whIdCreateStmt.executeUpdate();
 				else {
 		       			// Build commands to drop the table
 		       			String whidTabDrp="DROP TABLE "+MigTool.quote(getTargetDatabaseSchema()) + ".WAREHOUSEID;";

 		      	      	   getCrtTabDDLFile().println();
 		           	       getCrtTabDDLFile().println("--        TABLE NAME : WAREHOUSEID");
 		            	   getCrtTabDDLFile().println();
 		            	   // The generated SQL gets a semicolon so it matches the hand-built
 		            	   // statements written to the same script.
 		            	   getCrtTabDDLFile().println(whIdCreateStmt.getSQL() + ";");
 		            	   getCrtTabDDLFile().println();		            	   

	   		      	   
		            	   getDrpTabDDLFile().println("--        TABLE NAME : WAREHOUSEID");
 		            	   getDrpTabDDLFile().println();
		            	   getDrpTabDDLFile().println(whidTabDrp);
		            	   getDrpTabDDLFile().println();		            	   

 		            	   
 		      	   // WAREHOUSELOG, its indexes and UTF8TEST are written only from inside the
 		      	   // WAREHOUSEID branch in CREATE_DDL mode. Moving this block out of that branch
 		      	   // would change which files get these statements.
 		      	   getCrtTabDDLFile().println("--        TABLE NAME : WAREHOUSELOG");
		      	   getCrtTabDDLFile().println();
		      	   
	    		   /*
	            	* Create a DDL to create the warehouse table
	            	*/
		      	   String crtLogStmt ="";
		      	 		      	   
		      	   crtLogStmt = "CREATE TABLE " + MigTool.quote(getTargetDatabaseSchema()) + ".WAREHOUSELOG";
		   
	               String whTableColumnsDb2 = " (ORIGINNODE CHAR(32), OBJECT CHAR(64), STARTQUEUE CHAR(16), ENDQUEUE CHAR(16), " +
	                                    "STARTEXPORT CHAR(16), EXPORTTIME CHAR(16),  ROWSINSERTED INT, ROWSRECEIVED INT, ROWSSKIPPED INT, " +
	                                    "STARTTIME CHAR(16), ENDTIME CHAR(16), ERRORMSG VARCHAR(254));"; 
	          
	               String whTableColumnsOracle = " (ORIGINNODE CHAR(32), OBJECT CHAR(64), STARTQUEUE CHAR(16), ENDQUEUE CHAR(16), " +
	               						"STARTEXPORT CHAR(16), EXPORTTIME CHAR(16), ROWSINSERTED NUMBER (10), ROWSRECEIVED NUMBER (10), ROWSSKIPPED NUMBER (10), " +
	               						"STARTTIME CHAR(16), ENDTIME CHAR(16), ERRORMSG VARCHAR2(254) );"; 	
	 		     
	               // The value placed here is the Oracle or the DB2 column list, picked below by
	               // the Oracle flag.
	               String whTableColumnsMSSQL = "";
   
	               String whTabDrp="DROP TABLE "+MigTool.quote(getTargetDatabaseSchema()) + ".WAREHOUSELOG;";
	                
	               // Read access to WAREHOUSELOG is granted to PUBLIC. The grant goes into the
	               // index script, not the table script.
	               String migLogGrant = " GRANT SELECT ON " +
	               		MigTool.quote(getTargetDatabaseSchema()) + ".WAREHOUSELOG " +
	               		" TO PUBLIC;";
	               String indx1Quoted = "";
	               
					// For an MSSQL target the index name is left unqualified. For other targets it
					// is prefixed with the quoted schema, as in SCHEMA.WHLOG_IDX1.
					if (!isTargetMSSQLDatabase()){
						
						indx1Quoted = MigTool.quote(getTargetDatabaseSchema())+".";
						
					}
				  			   
	               String crtIdx="CREATE INDEX " + indx1Quoted; 
	               String logIdx1Stmt =crtIdx + "WHLOG_IDX1" + " ON " + MigTool.quote(getTargetDatabaseSchema()) + ".WAREHOUSELOG(ORIGINNODE);";	
	               String logIdx2Stmt =crtIdx + "WHLOG_IDX2" + " ON " + MigTool.quote(getTargetDatabaseSchema()) + ".WAREHOUSELOG(EXPORTTIME);";	
	               String logIdx3Stmt =crtIdx + "WHLOG_IDX3" + " ON " + MigTool.quote(getTargetDatabaseSchema()) + ".WAREHOUSELOG(OBJECT);";	
	               String dropSchema = "";
	               
	               
					// DROP INDEX qualifies the index by schema on DB2 and Oracle. On MSSQL it
					// qualifies it by its table, as in WAREHOUSELOG.WHLOG_IDX1, which is the form
					// SQL Server expects.
					if (!isTargetMSSQLDatabase()){
						dropSchema =  MigTool.quote(getTargetDatabaseSchema());
							
					}	else {
						dropSchema = MigTool.quote("WAREHOUSELOG");
					}

					String drpIdx1Stmt =	"DROP INDEX " + dropSchema + ".WHLOG_IDX1;";
					String drpIdx2Stmt =	"DROP INDEX " + dropSchema + ".WHLOG_IDX2;";
					String drpIdx3Stmt =	"DROP INDEX " + dropSchema + ".WHLOG_IDX3;";

	 		     
  		      // The Oracle column list uses NUMBER and VARCHAR2; every other target, MSSQL
  		      // included, gets the DB2 list with INT and VARCHAR.
  		      if (isTargetOracleDatabase()) {
  		    	 whTableColumnsMSSQL =  whTableColumnsOracle;
  		      }else {
  		    	 whTableColumnsMSSQL =  whTableColumnsDb2;     
  		      }
	 				
	 		      crtLogStmt =	crtLogStmt + whTableColumnsMSSQL ; 
	 		      
	 		    // Test table for UTF8 data
	 		    String unicodeSchemaName = MigTool.quote(getTargetDatabaseSchema());  
	      		   String createTest_sql = "CREATE TABLE " + unicodeSchemaName
	 		    				    + ".UTF8TEST " 
	                                    + "(ID INTEGER, " 
	                                    + "UTF8 CHAR(10)," 
	                                    + "RESULT INT);";

	      		String dropTest_sql = "DROP TABLE " + MigTool.quote(getTargetDatabaseSchema())
			    							+ ".UTF8TEST;";
	       		  	
	      	    getCrtTabDDLFile().println(crtLogStmt);
	      	    getCrtTabDDLFile().println();
	      	    // Each writer is flushed after its block, so text written so far reaches the file
	      	    // even if a later step fails.
	      	    getCrtTabDDLFile().flush();
	      	    
	      	    getDrpTabDDLFile().println("--        TABLE NAME : WAREHOUSELOG");    	           
	      	    getDrpTabDDLFile().println();    	           
	      	    getDrpTabDDLFile().println(whTabDrp);
	      	    getDrpTabDDLFile().println();
	      	    getDrpTabDDLFile().flush();
	      	    
 

	              getCrtIdxDDLFile().println("--        TABLE NAME : WAREHOUSELOG");
	              getCrtIdxDDLFile().println();
	              getCrtIdxDDLFile().println(migLogGrant);
	              getCrtIdxDDLFile().println();
	      	      getCrtIdxDDLFile().println(logIdx1Stmt);
	              getCrtIdxDDLFile().println(logIdx2Stmt);
	      	      getCrtIdxDDLFile().println(logIdx3Stmt);
	              getCrtIdxDDLFile().println();
	              getCrtIdxDDLFile().flush();

	              getDrpIdxDDLFile().println("--        TABLE NAME : WAREHOUSELOG");
	              getDrpIdxDDLFile().println();
	              getDrpIdxDDLFile().println(drpIdx1Stmt);
		      	      getDrpIdxDDLFile().println(drpIdx2Stmt);
		      	      getDrpIdxDDLFile().println(drpIdx3Stmt);
	              getDrpIdxDDLFile().println();
	              getDrpIdxDDLFile().flush();

	    	   
	      	    
	 		      // The UTF8TEST create and drop statements are written only for targets that are
	 		      // not MSSQL.
	 		      if (!isTargetMSSQLDatabase()){
//	      		The UTF8 test table is only created for non-MSSQL targets
	      		getCrtTabDDLFile().println("--        TABLE NAME : UTF8TEST");
	      		getCrtTabDDLFile().println();
	      		getCrtTabDDLFile().println(createTest_sql);
	      		getCrtTabDDLFile().println();
	      		getCrtTabDDLFile().flush();
	      		
	      		getDrpTabDDLFile().println("--        TABLE NAME : UTF8TEST");
	      		getDrpTabDDLFile().println();
	      		getDrpTabDDLFile().println(dropTest_sql);
	      		getDrpTabDDLFile().println();
	      		getDrpTabDDLFile().flush();
	      		}
       		}
       		       		}
  			}
    		 /*
  		   Build a DDL Statement to create a warehouse MigLog table if not found	  				
  		*/
 			if (!whMigLogTableFound) {
 				
 				// WAREHOUSEMIGLOG holds a table name and export time as CHAR(32), plus the row
 				// count and elapsed time as INTEGER.
 				create = new SQLCreate("warehouseMigLog.Cre1", whMigLogTable); 
 				create.addCreatePart("TABLENAME","CHAR(32)");
 				create.addCreatePart("EXPORTTIME","CHAR(32)");
 				create.addCreatePart("NUMBERROWS","INTEGER");
 				create.addCreatePart("ELAPSEDTIME","INTEGER");
   		    
 				create.setupSQL();
       		if (detail) DetailTrace.detail("Create WAREHOUSEMIGLOG table: " + create.print());

      		if (create!=null)
      			{
//      			  Setup the prepared statement
      			WHPreparedStatement migLogCreateStmt = targetCon.prepareStatement(create);
       			if (!createDDLOnly) migLogCreateStmt.executeUpdate();
       			else {


		      		// The drop and grant for WAREHOUSEMIGLOG are written only in CREATE_DDL mode;
		      		// when migrating, the table is just created.
		      		String whTabDrp="DROP TABLE "+MigTool.quote(getTargetDatabaseSchema()) + ".WAREHOUSEMIGLOG;";
		      		String migLogGrant1 =  " GRANT SELECT ON " +				                          
						     MigTool.quote(getTargetDatabaseSchema()) + ".WAREHOUSEMIGLOG " +
		      		" TO PUBLIC;";
		      		
		      	
		      		// This banner in the script marks WAREHOUSEMIGLOG as needed only for
		      		// migrations from older warehouse databases.
		      		getCrtTabDDLFile().println("-----------------------------------------------------------------");
		      		getCrtTabDDLFile().println("--        The following table is only used if data is migrated   ");
		      		getCrtTabDDLFile().println("--        from a Warehouse Database previous v6.1.0"); 
		      		getCrtTabDDLFile().println("-----------------------------------------------------------------");
		      		getCrtTabDDLFile().println();
		      		getCrtTabDDLFile().println("--        TABLE NAME : WAREHOUSEMIGLOG");
		      		getCrtTabDDLFile().println();
		      		getCrtTabDDLFile().println(migLogCreateStmt.getSQL() + ";");
		      		getCrtTabDDLFile().println();
		      		getCrtTabDDLFile().flush();
	    		

		      		getDrpTabDDLFile().println();
		            getDrpTabDDLFile().println("--        TABLE NAME : WAREHOUSEMIGLOG");
		            getDrpTabDDLFile().println();
		            getDrpTabDDLFile().println(whTabDrp);
		            getDrpTabDDLFile().println();
		            getDrpTabDDLFile().flush();
		            
		              getCrtIdxDDLFile().println("--        TABLE NAME : WAREHOUSEMIGLOG");
		              getCrtIdxDDLFile().println();
		              getCrtIdxDDLFile().println(migLogGrant1);
		              getCrtIdxDDLFile().println();
       			}

      		}
 			}
	/*
  			Build prepared statements to select rows from the id table 
  			*/

 			if (!createDDLOnly) {
        	/*
        	 * SELECT TABLENAME 
        	 * WHERE RECTYPE = ? AND OBJECTNAME = ?
        	 */		
      		
 			select = new SQLSelect("id.Sel1", whIdTable);
//  			Build SELECT 
    		select.addSelectPart("TABLENAME");
    		// Where clause
    	    select.addWherePart("RECTYPE");
    	    select.addWherePart("OBJECTNAME");
      		select.setupSQL();
    		// All status statements are prepared on the target connection, never on the source.
    		setIdSelectStmt1(targetCon.prepareStatement(select));

        	
        	/*
        	 * SELECT COLUMNNAME
        	 * WHERE RECTYPE = ? AND OBJECTNAME = ? AND ATTRNAME = ?
        	 */		
      																							  
    		select = new SQLSelect("id.Sel2", whIdTable);
    		// Build SELECT
    		select.addSelectPart("COLUMNNAME");
    		// Where clause
    		select.addWherePart("RECTYPE");
    		select.addWherePart("OBJECTNAME");
    		select.addWherePart("ATTRNAME");
    		select.setupSQL();
    		setIdSelectStmt2(targetCon.prepareStatement(select));
    		
			}

/*
  			Build prepared statements to delete rows in the Warehouse Id table 
    	   WHERE RECTYPE = ? AND OBJECTNAME = ?
    	    */		
  			                     							  
    		delete = new SQLDelete("id.Del1", whIdTable);    		
   		    // Build where clause		    		
    		delete.addWherePart("RECTYPE");
    		delete.addWherePart("OBJECTNAME");
    		delete.setupSQL();
    		setIdDeleteStmt1(targetCon.prepareStatement(delete));


    		  			                     							  
    		delete = new SQLDelete("id.Del2", whIdTable);    		
   		    // Build where clause		    		
    		delete.addWherePart("RECTYPE");
    		delete.addWherePart("OBJECTNAME");
    		delete.addWherePart("ATTRNAME");
    		delete.setupSQL();
    		setIdDeleteStmt2(targetCon.prepareStatement(delete));
    		
/*
  			Build prepared statements to insert row in the migration Id table 
    	 	"RECTYPE"  
    		"TABLENAME"
    		"OBJECTNAME" 
    		"COLUMNNAME"
    		"ATTRNAME" 
                
    	    */		
  			
    		insert = new SQLInsert("id.Ins1", whIdTable);		
    		insert.addInsertPart("RECTYPE");
    		insert.addInsertPart("TABLENAME");
    		insert.addInsertPart("OBJECTNAME");
    		insert.addInsertPart("COLUMNNAME");
    		insert.addInsertPart("ATTRNAME");
    		insert.setupSQL();

	
			setIdInsertStmt1(targetCon.prepareStatement(insert));
			
			
			/*
  			Build prepared statements to insert row in the migration log table 
    		"TABLENAME"
    		"EXPORTTIME"
    		"NUMBERROWS" 
    		"ELAPSEDTIME"
                
    	    */		
  			
    		insert = new SQLInsert("migLog.Ins1", whMigLogTable);
    		insert.addInsertPart("TABLENAME");
    		insert.addInsertPart("EXPORTTIME");
    		insert.addInsertPart("NUMBERROWS");
    		insert.addInsertPart("ELAPSEDTIME");
    		insert.setupSQL();

	
			setMigLogInsertStmt1(targetCon.prepareStatement(insert));
			

		} catch (KHDException x){
	    	DetailTrace.error("Failed to setup status tables.");
	    	throw new KHDException();
	    } 
	    catch (Exception x0){
	    	DetailTrace.firstError(x0);
	    	throw new KHDException();
	    }

        if (flow) 
    		DetailTrace.exit();
		
	}


	public String  print() {
		String str      = "";
		
		// Passwords are always masked with asterisks, whatever their value.
		str = "\n  parent data product     : " + super.print() +
			"\n  sourceJDBCDriver        : " +  sourceJDBCDriver +
			"\n  sourceURL               : " +  sourceURL +
			"\n  sourceDatabaseSchema    : " +  sourceDatabaseSchema +
			"\n  sourceDatabaseUser      : " +  sourceDatabaseUser +
			"\n  sourceDatabasePassword  : " +  "********" +
			"\n  targetJDBCDriver        : " +  targetJDBCDriver +
			"\n  targetURL               : " +  targetURL +
			"\n  targetDatabaseSchema    : " +  targetDatabaseSchema +
			"\n  targetDatabaseUser      : " +  targetDatabaseUser +
			"\n  targetDatabasePassword  : " +  "********" +
			"\n  toolOption  : " +  toolOption;

		
		// A list that was never filled prints as NULL instead of an empty section.
		if (srcDatabaseTables!=null) {
			str = str + 
				"\n\n  SOURCE DATABASE TABLES    : ";
			for (int i=0;i<srcDatabaseTables.size();i++) {
				SrcDatabaseTable tabEntry = (SrcDatabaseTable) srcDatabaseTables.get(i);
				str = str + 
					"\n\n  source database Table  entry : " + i + " \n" + tabEntry.print();
			}
		} else

			str = str +
				"\n  source database Table   : NULL";
		
		
		

	if (trgDatabaseTables!=null) {
		str = str + 
			"\n\n  TARGET DATABASE TABLES    : ";
		for (int i=0;i<trgDatabaseTables.size();i++) {
			TrgDatabaseTable tabEntry = (TrgDatabaseTable) trgDatabaseTables.get(i);
			str = str + 
				"\n\n  target database Table  entry : " + i + " \n" + tabEntry.print();
		}
	} else 
		str = str +
			"\n  target database Table   : NULL";

	return str;
				
	}

	/* 
	  @
	  $ Print routine. $
	  & s - String to be printed to stdout.
	    
	  %  8 $
	*/  
	  public static void prt(String s) {
		  // Output goes to stdout with a MigProduct prefix, whatever the trace settings.
		  System.out.println("MigProduct:\n  " + s);
	}    
	  
		/**
		 * @param fullFileName
		 * open the DDL file with the given name
		 */
	  public static PrintWriter openDDLFile(String fullFileName) {
		  // If the file cannot be opened, the error is thrown as an unchecked exception. An
		  // existing file of the same name is overwritten.
		  PrintWriter ddlFile = null;
		  try {
			   FileWriter fileWriter = new FileWriter(fullFileName);
			   ddlFile  = new PrintWriter(fileWriter);
		  }   catch(Exception exception) {
			  	throw new RuntimeException(exception);
	 	}    	    
	return ddlFile; 
		  
		}
	  
		/**
		 * @param ddlFile
		 * close the DDL file
		 */
	  public static void closeDDLFile(PrintWriter ddlFile) {
		  try {
			   // A null writer, as in a run that never opened the DDL files, throws
			   // NullPointerException here. That is caught and printed, so the remaining files are
			   // still closed.
			   ddlFile.close();
			   
		  }   catch(Exception exception) {
			  	exception.printStackTrace();
	 	}    	    
		}
	  
	/**
	 * Open the DDL files for the target database type.
	 */
	public void createDDLFiles(String wp, String product) {
		
		try {
       		 String targetDatabaseType = "";
       	        // The type is left empty when no target flag is set, and the file names are built
       	        // with that empty type.
       	        if (isTargetDB2Database()) targetDatabaseType = "DB2";
       	        else if (isTargetMSSQLDatabase()) targetDatabaseType="MSSQL";
       	        else if (isTargetOracleDatabase()) targetDatabaseType="ORACLE";

       	        
       		// All six scripts go to the product's environment directory, named by product, target
       		// type and script kind.
       		setCrtTabDDLFile(openDDLFile(KHDFilePathTool.getEnvFileDir(wp, product) + KHDFilePathTool.getDDLFileName(product,targetDatabaseType,"crt_tbl")));
       		setDrpTabDDLFile(openDDLFile(KHDFilePathTool.getEnvFileDir(wp, product) + KHDFilePathTool.getDDLFileName(product,targetDatabaseType,"drp_tbl")));
      		setCrtIdxDDLFile(openDDLFile(KHDFilePathTool.getEnvFileDir(wp, product) + KHDFilePathTool.getDDLFileName(product,targetDatabaseType,"crt_idx")));
       		setDrpIdxDDLFile(openDDLFile(KHDFilePathTool.getEnvFileDir(wp, product) + KHDFilePathTool.getDDLFileName(product,targetDatabaseType,"drp_idx")));
       		setInsWhidDDLFile(openDDLFile(KHDFilePathTool.getEnvFileDir(wp, product) + KHDFilePathTool.getDDLFileName(product,targetDatabaseType,"ins_whid")));
       		setDelWhidDDLFile(openDDLFile(KHDFilePathTool.getEnvFileDir(wp, product) + KHDFilePathTool.getDDLFileName(product,targetDatabaseType,"del_whid")));	
		}
		catch (Exception exception) {
			exception.printStackTrace();
			// A failure to build a path or open a script file ends the run through the caller's
			// error handling, so the trace is still written and closed.
			throw new RuntimeException(exception);
		}
	}
	
	
	/**
	 * Close all DDL files.
	 */
	public void closeDDLFiles() {
		
		try {
       		// Each close call catches its own exception, so one failure does not stop the others
       		// and this outer handler rarely fires.
       		closeDDLFile(getCrtTabDDLFile());
       		closeDDLFile(getDrpTabDDLFile());
      		closeDDLFile(getCrtIdxDDLFile());
       		closeDDLFile(getDrpIdxDDLFile());
       		closeDDLFile(getInsWhidDDLFile());
       		closeDDLFile(getDelWhidDDLFile());
		}
		catch (Exception exception) {
			exception.printStackTrace();
			System.exit(1);
		}
	}
	
}
