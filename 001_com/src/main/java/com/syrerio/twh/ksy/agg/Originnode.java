/*
 * Aggregates and prunes one raw table's warehouse data for a single origin node.
 * aggregateDataForNode reads the node's previous log entry and inserts a new log row stamped with
 * a start time. It then runs the table's aggregation select over the node's write-time window and
 * hands the rows to the RawTable, advances the marker, and completes the log row with an end time
 * and row count. pruneDataForNode walks the table's pruning list, computing a cutoff from the
 * current time for each entry; for each timestamp older than the cutoff it optionally archives,
 * then deletes, committing in batches. Callers set the name, tmzDiff and write-time window through
 * the setters before aggregating, since every statement binds those fields.
 */
package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;
import com.syrerio.twh.ksy.db.WHConnection;
import com.syrerio.twh.ksy.db.WHPreparedStatement;
import com.syrerio.twh.ksy.db.WHResultSet;
import com.syrerio.twh.ksy.ext.ArchiveData;
import com.syrerio.twh.ksy.hist.HistProduct;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class Originnode
{
   /**
    * Bound as a 64-character parameter in every log, marker, aggregation and prune statement;
    * messages trim it, so it may carry padding.
    */
   private String originnodeName;
   /**
    * The node's current timezone difference, bound into the log insert, aggregation select, marker
    * update and log update; lastTmzDiff instead holds the value found in the previous log entry.
    */
   private int tmzDiff;
   /**
    * With maxWriteTime, forms the write-time window bound as 16-character strings into the log
    * insert and the aggregation select.
    */
   private String minWriteTime;
   private String maxWriteTime;
   /**
    * The last* fields are filled by aggregateDataForNode from the previous log entry, or from its
    * default strings when no entry exists.
    */
   private String lastStarttime;
   private String lastEndtime;
   private int lastTmzDiff;
   private RawTable rawTable;

   /**
    * Trace level passed to DetailTrace to decide whether detail and flow tracing are on.
    */
   private final static int dtLevel = 3;
   /**
    * Static, so each constructor call overwrites both flags for every instance.
    */
   private static boolean detail = false;
   private static boolean flow = false;

   private static String nl = Enable.NEWLINE;

   public Originnode( RawTable rawTable )
   {
      this.rawTable = rawTable;

      detail = DetailTrace.isDetail( dtLevel );
      flow = DetailTrace.isFlow( dtLevel );

   }

   public void setOriginnodeName( String originnodeName )
   {
      this.originnodeName = originnodeName;
   }

   public String getOriginnodeName()
   {
      return ( originnodeName );
   }

   /**
    * @param tmzDiff The tmzDiff to set.
    */
   public void setTmzDiff( int tmzDiff )
   {
      this.tmzDiff = tmzDiff;
   }

   /**
    * @return Returns the tmzDiff.
    */
   public int getTmzDiff()
   {
      return ( tmzDiff );
   }

   public void setMinWriteTime( String minWriteTime )
   {
      this.minWriteTime = minWriteTime;
   }

   public String getMinWriteTime()
   {
      return ( minWriteTime );
   }

   public void setMaxWriteTime( String maxWriteTime )
   {
      this.maxWriteTime = maxWriteTime;
   }

   public String getMaxWriteTime()
   {
      return ( maxWriteTime );
   }

   public void setLastStarttime( String lastStarttime )
   {
      this.lastStarttime = lastStarttime;
   }

   public String getLastStarttime()
   {
      return ( lastStarttime );
   }

   public void setLastEndtime( String lastEndtime )
   {
      this.lastEndtime = lastEndtime;
   }

   public String getLastEndtime()
   {
      return ( lastEndtime );
   }

   public void setRawTable( RawTable rawTable )
   {
      this.rawTable = rawTable;
   }

   public RawTable getRawTable()
   {
      return ( rawTable );
   }

   public int getLastTmzDiff()
   {
      return ( lastTmzDiff );
   }

   public void setLastTmzDiff( int lastTmzDiff )
   {
      this.lastTmzDiff = lastTmzDiff;
   }

   public void aggregateDataForNode()
         throws KSYException
   {

      if ( flow )
      {
         DetailTrace.entry();
      }

      try
      {

         // The table's data product must be a HistProduct; any other type throws
         // ClassCastException, which the generic catch below turns into a KSYException.
         AggProduct aggProduct = ( ( HistProduct ) rawTable.getDataProduct() ).getHistConfig().getAggProduct();
         Worker worker = rawTable.getWorker();
         WHConnection ksyWHConnection = worker.getWarehouseConnection();
         
         String SCHEMA = aggProduct.getWarehouseSchema();


         // Pad the table name to 64 characters.
         String tableName = AggTool.pad( rawTable.getTableName(), 64, " " );

         // Look up the last log entry for this node and table
         WHPreparedStatement ksyWHStatement = ksyWHConnection.prepareStatement( aggProduct
               .getLogSelect1() );

         // Binds node and padded table name, the same key the log insert and log update use
         // further down.
         ksyWHStatement.setString("originnodeName", 1, originnodeName, 64);
         ksyWHStatement.setString("objectName", 2, tableName, 64);

         if ( detail )
         {
            DetailTrace.detail( "AGGR0100 Executing log.Sel1" );
         }

         WHResultSet whResultSet = ksyWHStatement.executeQuery();

         // These defaults reach setLastStarttime and setLastEndtime only when the first log query
         // returns no rows.
         String starttime = "0700101000000000";
         String endtime = "1990101000000000";
         // Local copy that shadows the field: it starts at the node's current value and is
         // replaced by the logged value; the field itself is bound in all later statements.
         int tmzDiff = this.tmzDiff;

         // For each previous log row, takes its start time and tmzDiff, then queries the second
         // log select for that node, table, tmzDiff and start time to fetch its end time. With
         // several rows the last one wins, and if an inner query is empty, endtime keeps its
         // earlier value.
         while ( whResultSet.next() )
         {

            starttime = whResultSet.getString( "lastStartTime", 1 );
            tmzDiff = whResultSet.getInt( "lastTmzDiff", 2 );

            WHPreparedStatement ksyWHStatement2 = ksyWHConnection
                  .prepareStatement( aggProduct.getLogSelect2() );
            
            ksyWHStatement2.setString( "originnodeName", 1 , originnodeName, 64 );
            ksyWHStatement2.setString( "objectName", 2 , tableName, 64 );
            ksyWHStatement2.setInt( "logTmzdiff", 3 , tmzDiff );
            ksyWHStatement2.setString( "starttime", 4, starttime, 16 );

            if ( detail )
            {
               DetailTrace.detail( "AGGR0200 Executing log.Sel2" );
            }

            WHResultSet whResultSet2 = ksyWHStatement2.executeQuery();

            while ( whResultSet2.next() )
            {

               endtime = whResultSet2.getString( "lastEndTime", 1 );

            } // while
            // Closed on each pass of the outer loop, since a new inner statement is prepared per
            // previous log row.
            ksyWHStatement2.close();

         } //while

         ksyWHStatement.close();

         // Stores the lookup results on this node; this method does not read them back, they stay
         // available through the getters.
         setLastStarttime( starttime );
         setLastEndtime( endtime );
         setLastTmzDiff( tmzDiff );

         // Taken before aggregation starts; used as the start time in the log insert and again as
         // a key in the log update, so both statements address the same log row.
         String tempTimestamp = AggTool.getCandleTimestamp();


         ksyWHStatement = ksyWHConnection.prepareStatement( aggProduct.getLogInsert() );
         ksyWHStatement.setString( "originnodeName", 1 , originnodeName, 64 );
         ksyWHStatement.setString( "objectName", 2 , tableName, 64 );
         ksyWHStatement.setInt( "logTmzdiff", 3 , this.tmzDiff );
         ksyWHStatement.setString( "minWriteTime", 4 , minWriteTime, 16);
         ksyWHStatement.setString( "maxWriteTime", 5 , maxWriteTime, 16);
         ksyWHStatement.setString( "starttime", 6 , tempTimestamp, 16);
         // Placeholder end time for the new log row; the log update below overwrites it with
         // actualEnd.
         ksyWHStatement.setString( "endtime", 7 , "0700101000000000", 16);

         if ( detail )
         {
            DetailTrace.detail( "AGGR0700 Executing log.Ins1" );
         }

         ksyWHStatement.executeUpdate();
         ksyWHStatement.close();


         // The raw table supplies its own aggregation select, bound with the window, node and the
         // node's current tmzDiff.
         ksyWHStatement = ksyWHConnection.prepareStatement( rawTable.getAggSelect() );
         ksyWHStatement.setString( "minWriteTime", 1 , minWriteTime, 16);
         ksyWHStatement.setString( "maxWriteTime", 2 , maxWriteTime, 16);
         ksyWHStatement.setString( "originnodeName", 3 , originnodeName, 64);
         ksyWHStatement.setInt( "tmzDiff", 4 , this.tmzDiff );

         if ( detail )
         {
            DetailTrace.detail( "AGGR0200 Executing " + rawTable.getTableName() + ".Sel1" );
         }

         WHResultSet rawTableSet = ksyWHStatement.executeQuery();

         // Registers this node on the table immediately before aggregateData consumes the result
         // set.
         rawTable.setCurrentNode(this);

         int rowsRead;
         // The finally closes the statement even when aggregateData throws; the exception then
         // falls to the catch blocks.
         try
         {
            rowsRead = rawTable.aggregateData( rawTableSet );
         }
         finally
         {
            ksyWHStatement.close();
         }

         // Captured after aggregation so the log records when this node's work finished.
         String actualEnd = AggTool.getCandleTimestamp();

         if ( detail )
         {
            DetailTrace.detail( "AGGR0260 tableName=(" + rawTable.getTableName() + ") rowsRead=("
                  + rowsRead + ")" );
         }

         AggTool.prtMsg( worker.getName() + " - Rows read: (" + rowsRead + ") for table: "
               + "(" + rawTable.getTableName() + ") and node: " + "(" + originnodeName.trim()
               + ")" );

         // Upate marker table and populate LOG entry with current time
         // to indicate that data aggregation for this node is done.

         // Setup prep statement for updating marker
         ksyWHStatement = ksyWHConnection.prepareStatement( aggProduct.getMarkerUpdate() );

         // Records maxWriteTime against node, padded table name and tmzDiff through the marker
         // update.
         ksyWHStatement.setString( "maxWriteTime", 1 , maxWriteTime, 16 );
         ksyWHStatement.setString( "originnodeName", 2 , originnodeName, 64 );
         ksyWHStatement.setString( "objectName", 3 , tableName, 64 );
         ksyWHStatement.setInt( "markerTmzDiff", 4 , this.tmzDiff );

         if ( detail )
         {
            DetailTrace.detail( "AGGR0380 Executing marker.Upd1" );
         }

         ksyWHStatement.executeUpdate();
         ksyWHStatement.close();


         // Setup prep statement for updating logger
         ksyWHStatement = ksyWHConnection.prepareStatement( aggProduct.getLogUpdate() );

         // Completes the row inserted earlier: it sets end time and row count, keyed by node,
         // table, tempTimestamp and tmzDiff, the same values bound in the insert.
         ksyWHStatement.setString( "endtime", 1, actualEnd, 16 );

         ksyWHStatement.setInt( "rowsRead" , 2, rowsRead );

         ksyWHStatement.setString( "originnodeName", 3, originnodeName, 64 );
         ksyWHStatement.setString( "objectName", 4, tableName, 64 );
         ksyWHStatement.setString( "starttime", 5, tempTimestamp, 16 );

         ksyWHStatement.setInt( "logTmzDiff", 6, this.tmzDiff );

         if ( detail )
         {
            DetailTrace.detail( "AGGR0700 Executing log.Upd1" );
         }

         ksyWHStatement.executeUpdate();
         ksyWHStatement.close();

      }

      catch ( KSYException kse )
      {
         // Both catches log the failure and throw a new KSYException without the original as
         // cause; the flow exit trace is not written on failure.
         DetailTrace.error( "Failed to aggregate data for node" );
         throw new KSYException();
      }
      catch ( Exception e )
      {
         DetailTrace.firstError( e );
         throw new KSYException();
      }

      // Reached only when aggregation succeeded.
      if ( flow )
      {
         DetailTrace.exit();
      }

   }

   public void pruneDataForNode()
         throws KSYException
   {

      if ( flow )
      {
         DetailTrace.entry();
      }

      // Recomputed for each pruning entry in the loop.
      boolean skip = false;
      // Kept outside the try because whConnection is needed in the catch blocks to restore
      // auto-commit; exceptions thrown here are therefore not wrapped.
      AggProduct aggProduct = ( ( HistProduct ) rawTable.getDataProduct() ).getHistConfig().getAggProduct();

      Worker worker = rawTable.getWorker();
      WHConnection whConnection = worker.getWarehouseConnection();

      try
      {

         String SCHEMA = aggProduct.getWarehouseSchema();

         // Taken once, so every pruning cutoff in this call is relative to the same instant.
         GregorianCalendar now = new GregorianCalendar();

         //	Print current time
         String nowTime = AggTool.printCalendar( now );
         if ( detail )
         {
            DetailTrace.detail( "now time: " + nowTime );
         }

         //	Get V_ROWSINTX
         int maxRowsPerTx = aggProduct.getMaxRowsPerTransaction();

         if ( detail )
         {
            DetailTrace.detail( "max rows per tx: " + maxRowsPerTx );
         }

         //	Get V_MAXWORKERS
         int maxWorkers = aggProduct.getMaxWorkers();
         if ( detail )
         {
            DetailTrace.detail( "max workers: " + maxWorkers );
         }

         // The per-transaction row limit is shared among workers by integer division, e.g. 1000
         // rows and 4 workers give 250; with maxWorkers of 0 or 1 the limit is unchanged.
         if ( maxWorkers > 1 )
         {
            maxRowsPerTx = maxRowsPerTx / maxWorkers;
         }

         if ( detail )
         {
            DetailTrace.detail( "effective max rows per tx: " + maxRowsPerTx );
         }

         List pruneList = rawTable.getTablePrunings();

         // With no pruning list nothing is deleted and auto-commit is left untouched.
         if ( pruneList != null )
         {

         	AggTool.prtMsg( worker.getName() + " - Pruning data for table: (" + rawTable.getTableName() + ") and node: (" + originnodeName.trim() +")");  
             
            //	Set usercommit to false for transaction handling
            whConnection.setAutoCommit( false );

            // Running count of deleted rows since the last commit, carried across pruning entries.
            int rowsDeletedTx = 0;

            for ( int i = 0; i < pruneList.size(); i++ )
            {

               //	Get prune parm line		
               TablePruning tablePruning = ( TablePruning ) pruneList.get( i );

               String tableUnit = tablePruning.getAggUnit();

               //	Local copies of prune parms 
               String prune_unit = tablePruning.getPruneUnit();
               int prune_number_units = tablePruning.getPruneNumberUnits();
               ArchiveData archiveData = tablePruning.getArchiveData();

               //	Declare target table and aggregation instance
               RawTable targetTable = null;
               TableAggregation sourceTable = null;

               //	Set target table or aggregation table for prune.
               if ( tableUnit.equals( "raw" ) )
               {
                  targetTable = rawTable;
               }
               else
               {
                  sourceTable = tablePruning.getTableAggregation();
               }

               // Only a non-raw entry without a table aggregation is skipped, though the commit
               // after the block still runs.
               if ( sourceTable != null )
               {
                  //	Get aggregation table
                  targetTable = sourceTable.getAggTable();
                  skip = false;
               }
               else if ( targetTable == null )
               {
                  skip = true;
               }
               else
               {
                  //	Raw data target table found
                  skip = false;
               }

               if ( !skip )
               {

                  if ( detail )
                  {
                     DetailTrace.detail( "PRUN0100 prune:" + tablePruning.print() );
                  }

                  // Cutoff is now minus the configured number of units, e.g. unit days and 30
                  // units gives 30 days before now.
                  Calendar pruneTime = AggTool.addTimeToCalendar( now, prune_unit,
                        -prune_number_units );
                  String pruneTimestamp = AggTool.printCalendar( pruneTime );

                  if ( detail )
                  {
                     DetailTrace.detail( "PRUN0110 pruneTime: " + pruneTimestamp );
                  }

                  // The cutoff in the candle timestamp form the prune select expects as aggTime.
                  String highPruneAggTime = AggTool.getCandleTimestampFromCalendar( pruneTime );

                  if ( detail )
                  {
                     DetailTrace.detail( "PRUN0120 highPruneAggTime:"
                           + AggTool.printCandleTimestamp( highPruneAggTime ) );
                  }

						String tempString = "";

                  tempString = tempString + highPruneAggTime;
 
                     //	Run the prune 
                     WHPreparedStatement ksyWHStatement2 = whConnection.prepareStatement(tablePruning.getPruneSelect());
                     try {
                     ksyWHStatement2.setString( "aggTime", 1 , tempString, 16 );
                     ksyWHStatement2.setString( "originnodeName", 2 , originnodeName, 64 );

                     if ( detail )
                     {
                     	DetailTrace.detail( "PRUN0130 Executing prune.Sel3" );
                     }
						
						WHResultSet prune_rset = ksyWHStatement2.executeQuery();
							
                  	int rows_pruned = 0;
                  	int pruned_aggtime = 0;
                  	String pruned_timestamp = "";
							
                  	// Each row names one aggTime at or beyond the cutoff; archive and delete are
                  	// then run for that single timestamp and node.
                  	while(prune_rset.next()) {
                  	
                  	   rows_pruned++;
                     	pruned_aggtime = prune_rset.getInt("countAggTime",1);

                     	pruned_timestamp = prune_rset.getString("aggTime",2);


                     // Archiving runs before the delete so its select still finds the rows for
                     // this timestamp.
                     if ( aggProduct.isArchiveEnabled() )
                     {
	                  WHPreparedStatement ksyWHStatement3 = whConnection.prepareStatement(tablePruning.getArchiveSelect());
	                  try {
  							ksyWHStatement3.setString("aggTime", 1 , pruned_timestamp, 16);
							ksyWHStatement3.setString( "originnodeName", 2 , originnodeName, 64 );

							WHResultSet rset = ksyWHStatement3.executeQuery();

                     	targetTable.archiveDataForNode( rset, archiveData );
	                  } finally {
	                  ksyWHStatement3.close();
	                  }
                     }

                     //	Issue the prune delete and count rows deleted
                     	WHPreparedStatement ksyWHStatement4 = whConnection.prepareStatement(tablePruning.getPruneDelete());
							// The delete statement is prepared and closed once per selected
							// timestamp.
							long rows_deleted = 0;
                  		try {
                  		ksyWHStatement4.setString("aggTime", 1 , pruned_timestamp, 16);
	                  	ksyWHStatement4.setString("originnodeName", 2 , originnodeName, 64);
                  		rows_deleted = ksyWHStatement4.executeUpdate();
                  		} finally {
							ksyWHStatement4.close();
                  		}
                     	//	count rows deleted for this prune
                     	if(detail) {
                     		DetailTrace.detail("PRUN0160 rows deleted: " + rows_deleted);
									}
							
                     	//	Track count of rows deleted per transaction
                     	rowsDeletedTx = rowsDeletedTx + (int)rows_deleted;
                     	if(detail) {
                     		DetailTrace.detail("PRUN0180 rows for TX: " + rowsDeletedTx);
									}

                     	//	Check transaction size and issue commit if max exceeded
                     	if (rowsDeletedTx > maxRowsPerTx ){
                     		whConnection.commit();
                     		//	reset rowsDeletedTx
                     		rowsDeletedTx = 0;
                     	}

                  }
						} finally {
						ksyWHStatement2.close();
						}



               } // if(!skip)

               //	Issue commit to flush writes for each prune block (ei. transaction per-prune parm line)
               whConnection.commit();

            } // Prune loop

            //	Reset auto commit
            whConnection.setAutoCommit( true );

         }

      }

      catch ( KSYException kse )
      {
         DetailTrace.error( "Failed to prune data for node" );
         // Both catches restore auto-commit before throwing, since the loop had switched it off.
         whConnection.setAutoCommit( true );
         throw new KSYException();
      }
      catch ( Exception e )
      {
         DetailTrace.firstError( e );
         whConnection.setAutoCommit( true );
         throw new KSYException();
      }

      if ( flow )
      {
         DetailTrace.exit();
      }
   }

   /**
    * Multi-line dump for tracing; lastEndtime and lastTmzDiff are not included, and a missing raw
    * table prints as NULL.
    */
   public String print()
   {

      StringBuffer sb = new StringBuffer();

      sb.append( nl + "  originodeName :        " + originnodeName );
      sb.append( nl + "  tmzDiff       :        " + tmzDiff );
      sb.append( nl + "  minWriteTime  :        " + minWriteTime );
      sb.append( nl + "  maxWriteTime  :        " + maxWriteTime );
      sb.append( nl + "  lastStartTime :        " + lastStarttime );

      if ( rawTable != null )
      {
         sb.append( nl + "  rawTable name :     " + rawTable.getTableName() );
      }
      else
      {
         sb.append( nl + "  rawTable name :     NULL" );
      }

      return ( sb.toString() );
   }

}
