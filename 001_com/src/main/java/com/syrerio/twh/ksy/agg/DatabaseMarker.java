/*
 * Holds the node name, a write-time string and a time zone difference for one raw table, set
 * through plain setters and read back through getters. print builds a single-line text of all
 * three plus the table name for diagnostics.
 */
package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.ksy.core.AggTool;

/**
 * A database marker marks a date that has data for the database, datasource and node.
 */
public class DatabaseMarker 
{

   // the raw table this marker belongs to
   private RawTable rawTable; 
   
   private String markerNodeName;
   private String markerWriteTime;
   private int    markerTmzDiff;
   
   /**
    * Only the raw table is set here; the node name and write time stay null and the time zone
    * difference stays 0 until their setters are called.
    */
   public DatabaseMarker( RawTable rawTable)
   {
    this.rawTable = rawTable;
    
   } // end CONSTRUCTOR
   
   public void setMarkerNodeName( String markerNodeName)
   {
      this.markerNodeName = markerNodeName;
   }
   public String getMarkerNodeName()
   {
      return markerNodeName;
   }
   public void setMarkerWriteTime( String markerWriteTime)
   {
      this.markerWriteTime = markerWriteTime;
   }
   public String getMarkerWriteTime()
   {
      return markerWriteTime;
   }
   public void setMarkerTmzDiff( int markerTmzDiff)
   {
      this.markerTmzDiff = markerTmzDiff;
   }
   public int getMarkerTmzDiff()
   {
      return markerTmzDiff;
   }

   
   public void setRawTable( RawTable rawTable)
   {
      this.rawTable = rawTable;
   }
   
   public RawTable getRawTable()
   {
      return rawTable;
   }
   
   /**
    * Static helper that passes the text to AggTool.prtIt, tagged with this class name.
    */
   public static void prt( String s)
   {
     AggTool.prtIt("DatabaseMarker", s);
   }
      
   public String print()
   {
     StringBuffer sb = new StringBuffer();
     
     // No newlines or separators are added, so every label and value ends up on one line.
     sb.append("markerNodeName  : " + markerNodeName);
     sb.append("markerWriteTime : " + markerWriteTime);
     sb.append("markerTmzDiff   : " + markerTmzDiff);
     
     // A missing raw table prints NULL instead of calling getTableName on it.
     if (rawTable != null)
     {
       sb.append("rawTable name:       " +
                  rawTable.getTableName());
     }
     else
     {
        sb.append("rawTable name:       NULL");
     } // end rawTable is null
       
     return sb.toString();
     
   } // end print()

} // end class DatabaseMarker
