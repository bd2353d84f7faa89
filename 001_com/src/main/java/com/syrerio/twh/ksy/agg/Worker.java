package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.db.WHConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Worker thread that creates the aggregates and prunes aged subaggregates
 * for each raw table in its list.
 */
public class Worker extends Thread {
    
	/**
	 * Trace flags are static and shared, so constructing any Worker refreshes them for all
	 * workers.
	 */
	private static final int dtLevel = 1;
	private static boolean detail = false;
	private static boolean flow = false;
	private static String nl = Enable.NEWLINE;

    private int threadNum;
    private WHConnection warehouseConnection;
    private List rawTables;
    
    /**
     * Constructor, set the thread number and trace flags
     *
     */
    public Worker(int inThreadNum) {
            super();
            this.threadNum = inThreadNum;
			detail = DetailTrace.isDetail(dtLevel);
			flow = DetailTrace.isFlow(dtLevel);
    }

	/* add to raw tables list */
	public synchronized void addRawTable( RawTable rawTable )
	{
		if ( rawTables == null ) {
			rawTables = new ArrayList();
		}
		rawTables.add( rawTable );
	}

	/* List of raw tables */
	public synchronized List getRawTables() { return rawTables; }

	/* List of raw tables */
	public synchronized void setRawTables(List rawTables) { this.rawTables = rawTables; }

    /**
     * Thread num
     * @return int
     */
	public synchronized int getThreadNum() { return threadNum; }

    /**
     * Thread num
     */
	public synchronized void setThreadNum(int threadNum) { this.threadNum = threadNum; }
    
    /**
     * Warehouse connection
     * @return WHConnection
     */
	public synchronized WHConnection getWarehouseConnection() { return warehouseConnection; }

    /**
     * Warehouse connection
     */
	public synchronized void setWarehouseConnection(WHConnection warehouseConnection) { this.warehouseConnection = warehouseConnection; }

	/**
	 * run holds this worker's lock for the whole pass over its tables. Calls to addRawTable and
	 * the setters from other threads wait until every table is done.
	 */
	public synchronized void run() {
		if(flow) DetailTrace.entry();

		RawTable rawTable;
		// This is the worker's own name only when it runs through start(). A direct call to run()
		// reports the caller's thread name instead.
		String tName = Thread.currentThread().getName();
    
		/* loop through all raw tables.  A failure on one table marks
		 * that table unsuccessful and the loop continues with the next.
		 */
		if (rawTables != null ) {
			// The size is read again on each pass. Under the lock, only code holding the list
			// reference from getRawTables could change it mid-loop.
			for ( int i = 0; i < rawTables.size(); i++ ) {
    
        	    // One-based for the message, e.g. "table 1 of 3".
        	    int tableNum = i+1;
    
        	    rawTable = (RawTable) rawTables.get(i);
        	    // A table stays marked successful unless createAggregatesAndPrune throws.
        	    rawTable.setSuccess(true); // optimistic
    
        	    try {
	        	    // track elapsed time by table
	        	    long startTime = new Date().getTime();
	        	
	        	    String msg = "WORK0010 thread=" + tName + 
	        			    " table=" + rawTable.getTableName();
	        	    if (detail) DetailTrace.detail( msg );
    	    
	        	    rawTable.createAggregatesAndPrune();
	        	    // Timing is logged only for tables that finish without an exception.
	        	    long elapsedTime = new Date().getTime() - startTime;
	        	    String timeMsg = "Elapsed time in ms : " +
	        			    "(" + elapsedTime + ")" + " for table" +
	        			    " : (" + rawTable.getTableName() + ")" +
	        			    " table " + tableNum +
	        			    " of " + rawTables.size();
	        	    AggTool.prtMsg( tName + " - " + timeMsg );
        	    }
	    	    catch(Exception e) {
	    		    DetailTrace.error("Failed to run worker");
	    		    rawTable.setSuccess(false);
	    	    }
			}
    	} else {
    		AggTool.prtMsg(tName + " - No tables");
    	}
		if(flow) DetailTrace.exit();
	}
    
    /**
     * Print the contents of this object
     * @return the formatted contents
     */
    public String print () {
        StringBuffer buff = new StringBuffer();
        
        buff.append (nl + "  threadNum     : " +  threadNum);
        // The connection must be set before print is called, since it is read without a null
        // check.
        buff.append (nl + "  connection    : " +  warehouseConnection.getConnectionName());
        
        if ( rawTables != null ) {
            for ( int i = 0; i < rawTables.size(); i++ ) {
                RawTable rawTable = (RawTable) rawTables.get(i);
                buff.append (nl + nl + "  rawTable#" + i + "=" +  rawTable.getTableName());
            }
        }
        else {
            buff.append (nl + "  rawTables   : NULL");
        }
    	
    	return buff.toString();
    }
}
