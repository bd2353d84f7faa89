/*
 * Reads the file named by getStoreName() one byte at a time and cuts the byte stream into
 * fixed-length columns, taking the length and type of each DataColumn of the store table in list
 * order. When the last byte of a column arrives, a DataValue is built from that column's bytes:
 * int and decimal columns fill a four-slot int array, and string and timestamp columns turn bytes
 * into characters. After the last column the walk wraps to the first column of the next record.
 * Reading ends at end of file or after nine complete records, and detail tracing prints every byte
 * and value along the way.
 */
package com.syrerio.twh.ksz.dev;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.cdw.DataValue;
import com.syrerio.twh.ksz.DataStore;
import com.syrerio.twh.ksz.StoreTable;

import java.io.FileInputStream;
import java.util.List;

/**
 * Reads a "binary" fixed length record file byte by byte and converts
 * each column into a DataValue using the column meta data.
 */
public class DevDataStore extends DataStore
{
   private static String COPYRIGHT = "\n\nCopyright notice placeholder\n\n";
   static candle.kjr.trace.Unit unit =
      new candle.kjr.trace.Unit("DevDataStore", "com.syrerio.twh.ksz.dev",
                             "Revision: 1.0");

   /**
    * The StoreTable is handed to DataStore, and read() later gets its column list through
    * getStoreTable().
    */
   public DevDataStore(StoreTable st)
   {
      super(st);
   }

   /**
    * Runs the whole read in one pass with no return value, and any exception ends the process with
    * exit status 1.
    */
   public void read()
   {
      FileInputStream is = null;

      {
         candle.kjr.trace.Function function = null;
         function = unit.entry(candle.kjr.trace.entryOf.Public,
                                  "read()");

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
            // i holds the byte just read, fileByte the position inside the current record, totByte
            // the position in the file, curOffset the start of the current column counted from the
            // start of the file, and colOffset the byte index inside the current column.
            int i = 0;
            int fileByte = 0;
            int totByte = 0;
            int curOffset = 0;
            int curLen = 0;
            int curDataType = 0;
            int colOffset = 0;
            int fullRecCount = 0;
            int recOffset = 0;
            // The order of this list is the byte order of a record, and an empty list makes get(0)
            // throw, which reaches the catch below and exits.
            List colList= getStoreTable().getDataColumns();
            DataColumn curColumn = (DataColumn) colList.get(curDataType);
            String curColName = curColumn.getColumnName();
            DataType thisDT = curColumn.getDataType();
            curLen = curColumn.getDataLength();
            int curScale = curColumn.getDataScale();
            curOffset = fileByte;
            // Holds up to four bytes of an int or decimal column in read order, index 0 first, and
            // is zeroed after each column.
            int[] intArray = {0,0,0,0};
            is = new FileInputStream(getStoreName());
            String curRecord = "";
            String curString = "";

            // Left only through the breaks below: end of file at the end of a column or inside
            // one, or the record limit.
            while (true)
            {
               // read() gives a value from 0 to 255, or -1 at end of stream, and the available()
               // checks stop the loop after the last byte is handled.
               i = is.read();

               if (detail)
                  function.print("BYTEPRINT" +
                  "  TotByte:" + totByte +
                  "  Avail: " + is.available() +
                  "  CurByte: " + fileByte +
                  "  CurOffset: " + curOffset +
                  "  CurLen: " + curLen  +
                  "  ColOffset: " + colOffset +
                  "\n  BYTEPRINT" +
                  "  Record: " + (fullRecCount + 1) +
                  "  ASCII Value: " + i +
                  "  Hex Value: " + Integer.toHexString(i));

               // Both sides count from the start of the file: fileByte plus recOffset equals
               // totByte, and curOffset plus curLen minus one is the last byte of the current
               // column. With column lengths 4 and 2, bytes 3 and 5 end the columns of record one,
               // then recOffset becomes 6, so bytes 9 and 11 end them in record two.
               if (fileByte + recOffset == (curOffset + curLen - 1))
               {
                  if (detail)
                     function.print("end of col num:" + curDataType);
                  // curRecord is only the comma-separated byte list shown in tracing.
                  curRecord += "," + i;

                  if (detail)
                     function.print(curColName + "=" + curRecord);

                  if (detail)
                     function.print("curDataType: " +
                        thisDT.getType());

                  // v2 is built only on the column's last byte, after the earlier bytes were
                  // stored by the else branch below.
                  DataValue v2 = new DataValue(curColumn);

                  if (thisDT.isInt())
                  {
                     if (detail)
                        function.print("Z2 found int");

                     // Only four slots exist, so for a column longer than four bytes the last byte
                     // is not stored, setIntValue is not called and only a trace line is written.
                     if (colOffset > 3)
                     {
                        if (detail)
                           function.print("RTERROR 1235: colOffset is out of range");
                     }
                     else
                     {
                        if (detail)
                           function.print("Z2 setting int");
                        // For a four-byte column colOffset is 3 here, so setIntValue gets all four
                        // bytes in file order, and a one-byte column puts its only byte at index
                        // 0.
                        intArray[colOffset] = i;
                        v2.setIntValue(intArray);
                     }
                  }
                  //is it decimal?
                  else if (thisDT.isDecimal())
                  {
                     if (detail)
                        function.print("Z2 found decimal");

                     if (colOffset > 3)
                     {
                        if (detail)
                           function.print("RTERROR 1235: colOffset is out of range");
                     }
                     else
                     {
                        if (detail)
                           function.print("Z2 setting decimal from int");
                        // Decimal columns are loaded exactly like int columns, through the same
                        // array and setIntValue.
                        intArray[colOffset] = i;
                        v2.setIntValue(intArray);
                     }
                  }
                  //is it string or timestamp?
                  else if (thisDT.isString() || thisDT.isTimestamp())
                  {
                     // Each byte is cast straight to a char, so a byte value becomes the character
                     // with that code.
                     String iChar = new Character((char) i).toString();

                     if (detail)
                        function.print("i=" + i + ", iChar:" + iChar);
                     curString = curString + iChar;

                     if (detail)
                        function.print("curString=" + curString);

                     if (detail)
                        function.print("curLen:" + curLen);

                     // curString now holds every byte of the column, so the value set is the full
                     // fixed-length text, padding bytes included.
                     v2.setStringValue(curString);
                  }

                  if (detail)
                     function.print("Binary Value: \n" + v2.print());

                  if (detail)
                     function.print(v2.printAsArray());

                  if (detail)
                     function.print(v2.printAsHexArray());

                  // A file that ends exactly on a column boundary stops here, before the column
                  // state is reset.
                  if (is.available() == 0)
                  {
                     if (detail)
                        function.print("Available==0 so end of file");
                     break;
                  }
                  else
                  {
                     // Per-column state is cleared so the next column starts with an empty string,
                     // a zeroed array and byte index 0.
                     curRecord = "";
                     intArray[0]=0;
                     intArray[1]=0;
                     intArray[2]=0;
                     intArray[3]=0;
                     colOffset=0;
                     curString="";
                     // curOffset is never reset between records, which keeps it on the same
                     // whole-file scale as fileByte plus recOffset.
                     curOffset = curOffset + curLen;
                     curDataType++;
                     int ccol = colList.size();

                     if (detail)
                        function.print("colcount:" + curDataType +
                        " totalColumns:" + ccol);

                     // Passing the last column closes a record and wraps back to column 0.
                     if (curDataType == ccol)
                     {
                        if (detail)
                           function.print("colcount=totalColumns"+
                           " so end of record EOR: " + (fullRecCount + 1));

                        // Set to -1 because fileByte++ below still runs for this byte, so the next
                        // record starts at 0.
                        fileByte=-1;
                        curDataType=0;
                        fullRecCount++;
                        // totByte is still the position of the byte just read, so plus one is the
                        // file position of the next record's first byte, the value totByte takes
                        // after the increment below.
                        recOffset = totByte + 1;

                        if (detail)
                           function.print("current record offset: " +
                           recOffset);

                        if (detail)
                           function.print("start of record SOR: " +
                           (fullRecCount + 1));
                     }

                     // The next column's name, type and length now apply to every byte until its
                     // last.
                     curColumn = (DataColumn) colList.get(curDataType);
                     curColName = curColumn.getColumnName();
                     thisDT = curColumn.getDataType();
                     curLen = curColumn.getDataLength();

                     if (detail)
                        function.print("Current BinaryColumn: \n" +
                        curColumn.print());

                     if (detail)
                        function.print("Current offset: " +
                        curOffset);
                  }
               }
               else
               {
                  if (curRecord.equals(""))
                  {
                     curRecord = "" + i;
                  }
                  else
                  {
                     curRecord = curRecord + "," + i;
                  }

                  //is it int?
                  if (thisDT.isInt())
                  {
                     // Bytes past the fourth in an int or decimal column are skipped with only a
                     // trace line.
                     if (colOffset > 3)
                     {
                        if (detail)
                           function.print("RTERROR 1234: colOffset is out of range");
                     }
                     else
                     {
                        intArray[colOffset] = i;
                     }
                  }
                  //is it decimal?
                  else if (thisDT.isDecimal())
                  {
                     if (colOffset > 3)
                     {
                        if (detail)
                           function.print("RTERROR 1234: colOffset is out of range");
                     }
                     else
                     {
                        intArray[colOffset] = i;
                     }
                  }
                  //is it string or timestamp?
                  else if (thisDT.isString() || thisDT.isTimestamp())
                  {
                     String iChar = new Character((char) i).toString();

                     if (detail)
                        function.print("i=" + i + ", iChar:" + iChar);
                     curString = curString + iChar;
                  }

                  // Counts bytes already taken in this column, so at the final byte it equals the
                  // column length minus one.
                  colOffset++;

                  // If the file ends inside a column, the loop stops with that column only partly
                  // read and no DataValue built for it.
                  if (is.available() == 0)
                  {
                     if (detail)
                        function.print("Available==0 so end of file");
                     break;
                  }
               }

               // Both counters advance once per byte on every path that does not break.
               fileByte++;
               totByte++;

               // fullRecCount rises only when a record closes, so at most nine complete records
               // are read, and the break comes right after the ninth record's last byte.
               if (fullRecCount >= 9)
               {
                  break;
               }
            }

            // Closed only on the normal path, because the exception path ends the process.
            is.close();
            is=null;
         }
         catch (Exception e)
         {
            e.printStackTrace();
            // Any exception, such as a missing file, prints its stack trace and stops the JVM with
            // status 1, so function.exit() is not reached.
            System.exit(1);
         }
         finally
         {
         }

         function.exit();
      }
   }
}
