/*
 * Static helpers the aggregation engine uses to merge two DataValue cells of compatible column
 * types: copy, compare, minimum, maximum, sum, weighted sum, average, delta-based totals, and
 * earliest or latest by row time. A null is stored as a sentinel, not as a Java null: -2147483647
 * for ints, and KSYGlobals NULL_* constants for decimals, strings and timestamps. The isNull and
 * setNull overloads test for and produce these sentinels, and each calculation checks them before
 * doing arithmetic. Apart from calculateDelta, the calculate methods put their result into the
 * first argument. Most methods trace through DetailTrace and turn any failure into a bare
 * KSYException after recording the first error. Other helpers map external type codes to DataType,
 * run PBasedRequest calls, and format stack traces and messages.
 */
package com.syrerio.twh.ksy.core;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.QueryModelMgr;
import candle.kjr.trace.Function;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataRow;
import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.cdw.DataValue;
import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.KSYGlobals;
import com.syrerio.twh.ksy.agg.AggProduct;
import com.syrerio.twh.ksy.agg.RawTable;
import com.syrerio.twh.ksy.db.WHPreparedStatement;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * AggTool implements common tools and utilitity functions required by the
 * aggregation engine.
 */
public class AggTool extends WHTool
{

/**
 * When true, doPBasedRequest sleeps 250 ms before each request; the field is static and not final,
 * so the setting covers every caller in the JVM.
 */
private static boolean delay = true;
/**
 * Trace level handed to DetailTrace to derive the detail and flow flags below.
 */
private static final int dtLevel = 5;
/**
 * Evaluated once when the class loads, so the detail and flow flags keep the trace level seen at
 * that moment.
 */
private static boolean detail = DetailTrace.isDetail(dtLevel);
private static boolean flow   = DetailTrace.isFlow(dtLevel);
private static String nl = Enable.NEWLINE;


//------------------------------------------------------------------
// AggTool constructors
//------------------------------------------------------------------

private AggTool()
{
}


//------------------------------------------------------------------
// AggTool public 'static' methods
//------------------------------------------------------------------


public static void copyValue(DataValue src, DataValue tgt) throws KSYException {
  // Entry and exit tracing only run when flow is set; on an exception path the exit trace never
  // runs, because the throw leaves before the end of the method.
  if (flow) DetailTrace.entry();

  try {
    // Both int and decimal fields are read from the source before the type check, so the raw
    // fields are copied whatever form the source actually fills.
    DataType srcType = src.getDataColumn().getDataType();
    DataType tgtType = tgt.getDataColumn().getDataType();
    int     iAVal = src.getIntValue();
    BigDecimal dAVal = src.getDecimalValue();

    // Types must match by sameType, where int and decimal count as compatible. The inner throw and
    // catch records the descriptive message as the first error, and the outer catch then adds only
    // a short context line before rethrowing a bare KSYException.
    if (!sameType(src, tgt)) {
      try {
        throw new KSYException(
           "Attempt to copy incompatible values" + "\n" +
           "  ==> source value: (" + src.toString() + ")" + "\n" +
           "  ==> target value: (" + tgt.toString() + ")");
      } catch (KSYException e) {
        DetailTrace.firstError(e);
        throw new KSYException();
      }
    }

    // The branch follows the source type, not the target type. Example: an int source with int 7
    // and no decimal gives the target decimal 7 and int 7, even when the target column is decimal.
    if ( srcType.isInt() ) {
      // fall back to the int value when the source has no decimal value
      if (dAVal == null) 
        dAVal = new BigDecimal(Integer.toString(src.getIntValue()));

      tgt.setDecimalValue(dAVal);
      tgt.setIntValue(iAVal);  // after the decimal, which sets the int to its unscaled value
    } else if ( srcType.isString() ) {
      tgt.setStringValue(src.getStringValue());
    } else if ( srcType.isTimestamp() ) {
      tgt.setTimestampValue(src.getTimestampValue());
    } else if ( srcType.isDecimal() ) {
      // The target's int field gets the source's int field as read earlier; it is not derived from
      // the decimal here.
      tgt.setDecimalValue(src.getDecimalValue());
      tgt.setIntValue(iAVal);
    }
  } catch (KSYException e) {
    // A KSYException here has already been traced deeper down, so only a context line is added;
    // any other exception is recorded as the first error instead.
    DetailTrace.error("Failed to copy value");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
}


/**
 * Compares two compatible values by the first value's type. Ints compare by int field, strings and
 * timestamps with equals, and decimals with compareTo, so 2.0 equals 2.00. Sentinel nulls compare
 * as ordinary values, so two null ints are equal. A Java null string or timestamp on the first
 * value raises an exception, which is reported as KSYException.
 */
public static boolean valuesEqual(DataValue aDV, DataValue bDV) throws KSYException {
  if (flow) DetailTrace.entry();
  boolean resVal = false;

  try {
    DataType aType = aDV.getDataColumn().getDataType();
    DataType bType = bDV.getDataColumn().getDataType();

    if (!sameType(aDV, bDV)) {
      try {
        throw new KSYException(
           "Attempt to compare incompatible values" + "\n" +
           "  ==> source value: (" + aDV.toString() + ")" + "\n" +
           "  ==> target value: (" + bDV.toString() + ")");
      } catch (KSYException e) {
        DetailTrace.firstError(e);
        throw new KSYException();
      }
    }

    if ( aType.isInt() ) {
      // When the first value is an int column and the second a decimal column, only the int fields
      // are compared.
      if (aDV.getIntValue() == bDV.getIntValue()) resVal = true;
    } else if ( aType.isString() ) {
      if ( aDV.getStringValue().equals(bDV.getStringValue())) resVal = true;
    } else if ( aType.isTimestamp() ) {
      if ( aDV.getTimestampValue().equals(bDV.getTimestampValue())) resVal = true;
    } else if ( aType.isDecimal() ) {
      BigDecimal aDec = aDV.getDecimalValue();
      BigDecimal bDec = bDV.getDecimalValue();
      // The same reference counts as equal, including two Java nulls; exactly one Java null gives
      // false.
      if (aDec == bDec || (aDec != null && bDec != null && aDec.compareTo(bDec) == 0)) resVal = true;
    }
  } catch (KSYException e) {
    DetailTrace.error("Failed to compare values");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return resVal;
}


/** Check whether values are related data types (can be compared, copied, etc.) */
public static boolean sameType(DataValue aDV, DataValue bDV) throws KSYException {
  // Compatibility is decided on the getType strings: an exact match, or int against decimal in
  // either order. Example: int with decimal gives true, char with timestamp gives false. This
  // method neither traces entry and exit nor wraps exceptions, so a value without a data column
  // fails directly.
  boolean resVal = false;
  DataType sType = aDV.getDataColumn().getDataType();
  DataType tType = bDV.getDataColumn().getDataType();

  if (detail) DetailTrace.detail("QSAME src type : (" + sType.getType() + ")" + 
                                 " tgt type : (" + tType.getType() + ")");
                                
  if (sType.getType().equals(tType.getType())) {
    resVal = true;
  } else if (sType.isInt() && tType.isDecimal() ) {
    if (detail) DetailTrace.detail("QSAME src is int, tgt is dec");
    resVal = true;
  } else if (sType.isDecimal() && tType.isInt() ) {
    if (detail) DetailTrace.detail("QSAME src is dec, tgt is int");
    resVal = true;
  }

  return resVal;
}


/**
 * Keeps the smaller value in aDV and copies bDV in only when it is strictly smaller, so ties keep
 * aDV. A non-null value beats a null one, and two nulls leave aDV set to the null sentinel.
 * Example: a=5, b=3 gives 3; a=null, b=3 gives 3. String and timestamp values are left unchanged.
 */
public static void calculateMinimum(DataValue aDV, DataValue bDV) throws KSYException {
  if (flow) DetailTrace.entry();

  try {

    DataType aType = aDV.getDataColumn().getDataType();
    if (!sameType(aDV, bDV)) {
      try {
        throw new KSYException("Attempt to calculate minimum for incompatible values");
      } catch (KSYException e) {
        DetailTrace.firstError(e);
        throw new KSYException();
      }
    }

    if ( aType.isInt() ) {
      // Both ints are read before the null checks, but they are only compared once isNull has
      // cleared both sides, so the sentinel never wins a comparison.
      int bVal = bDV.getIntValue();
      int aVal = aDV.getIntValue();
      if (detail) DetailTrace.detail("QMIN bVal: " + bVal);
      if (detail) DetailTrace.detail("QMIN aVal: " + aVal);

      // isNull on a numeric value lets a present decimal field decide, so an int column is judged
      // by its decimal field whenever that field is set.
      if (! isNull(aDV) ) {
        if (detail) DetailTrace.detail("QMIN a is not null");
        if (! isNull(bDV) ) {
          if (detail) DetailTrace.detail("QMIN both a and b are not null");
          if ( bVal < aVal  ) {
            if (detail) DetailTrace.detail("QMIN b < a, so result = b = " + bVal);
            copyValue(bDV, aDV);
          }
          else
            if (detail) DetailTrace.detail("QMIN b >= a, so result = a = " + aVal);
        } else {
          if (detail) DetailTrace.detail("QMIN a is not null, b is null, so result is a");
        }
      } else {
        if (detail) DetailTrace.detail("QMIN a is null");
        if (! isNull(bDV) ) {
          if (detail) DetailTrace.detail("QMIN a is null, b is not null, so result is b");
          copyValue(bDV, aDV);  // a is the null value, instead of b..
        } else {
          if (detail) DetailTrace.detail("QMIN a is null, b is null, so result is null");
          setNull(aDV);
        }
      }
    } else if ( aType.isDecimal() ) {
      // compareTo needs two real BigDecimals; isNull reports a Java null decimal as null, which
      // keeps the comparison to set values.
      BigDecimal bVal = bDV.getDecimalValue();
      BigDecimal aVal = aDV.getDecimalValue();
      if (detail) DetailTrace.detail("QMIN bVal: " + bVal);
      if (detail) DetailTrace.detail("QMIN aVal: " + aVal);

      if (! isNull(aDV) ) {
        if (detail) DetailTrace.detail("QMIN a is not null");
        if (! isNull(bDV) ) {
          if (detail) DetailTrace.detail("QMIN both a and b are not null");
          // Strictly smaller only: an equal b leaves aDV as it was.
          if ( bVal.compareTo(aVal) < 0 ) {
            if (detail) DetailTrace.detail("QMIN b < a, so result = b = " + bVal);
            copyValue(bDV, aDV);
          }
          else
            if (detail) DetailTrace.detail("QMIN b >= a, so result = a = " + aVal);
        } else {
          if (detail) DetailTrace.detail("QMIN a is not null, b is null, so result is a");
        }
      } else {
        if (detail) DetailTrace.detail("QMIN a is null");
        if (! isNull(bDV) ) {
          if (detail) DetailTrace.detail("QMIN a is null, b is not null, so result is b");
          copyValue(bDV, aDV);
        } else {
          if (detail) DetailTrace.detail("QMIN a is null, b is null, so result is null");
          setNull(aDV);
        }
      }
    } else if ( aType.isString() ) {
      // String and timestamp minimums are not computed; aDV keeps its value.
      ;
    } else if ( aType.isTimestamp() ) {
      ;
    }
  } catch (KSYException e) {
    DetailTrace.error("Failed to calculate minimum");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
}


/**
 * Mirror of calculateMinimum that keeps the larger value: bDV is copied only when strictly
 * greater, a non-null value beats a null one, and two nulls leave aDV null. Example: a=5, b=9
 * gives 9; a=5, b=null keeps 5.
 */
public static void calculateMaximum(DataValue aDV, DataValue bDV) throws KSYException {
  if (flow) DetailTrace.entry();

  try {
    DataType aType = aDV.getDataColumn().getDataType();
    if (!sameType(aDV, bDV)) {
      try {
        throw new KSYException("Attempt to calculate maximum average for incompatible values");
      } catch (KSYException e) {
        DetailTrace.firstError(e);
        throw new KSYException();
      }
    }

    if ( aType.isInt() ) {
      int bVal = bDV.getIntValue();
      int aVal = aDV.getIntValue();
      if (detail) DetailTrace.detail("QMAX bVal: " + bVal);
      if (detail) DetailTrace.detail("QMAX aVal: " + aVal);

      if (! isNull(aDV) ) {
        if (detail) DetailTrace.detail("QMAX a is not null");
        if (! isNull(bDV) ) {
          if (detail) DetailTrace.detail("QMAX both a and b are not null");
          // Ties keep aDV, because only a strictly greater b is copied.
          if ( bVal > aVal  ) {
            if (detail) DetailTrace.detail("QMAX b > a, so result = b = " + bVal);
            copyValue(bDV, aDV);
          }
          else
            if (detail) DetailTrace.detail("QMAX b <= a, so result = a = " + aVal);
        } else {
          if (detail) DetailTrace.detail("QMAX a is not null, b is null, so result is a");
        }
      } else {
        if (detail) DetailTrace.detail("QMAX a is null");
        if (! isNull(bDV) ) {
          if (detail) DetailTrace.detail("QMAX a is null, b is not null, so result is b");
          copyValue(bDV, aDV);  // a is the null value, instead of b..
        } else {
          if (detail) DetailTrace.detail("QMAX a is null, b is null, so result is null");
          setNull(aDV);
        }
      }
    } else if ( aType.isDecimal() ) {
      BigDecimal bVal = bDV.getDecimalValue();
      BigDecimal aVal = aDV.getDecimalValue();
      if (detail) DetailTrace.detail("QMAX bVal: " + bVal);
      if (detail) DetailTrace.detail("QMAX aVal: " + aVal);

      if (! isNull(aDV) ) {
        if (detail) DetailTrace.detail("QMAX a is not null");
        if (! isNull(bDV) ) {
          if (detail) DetailTrace.detail("QMAX both a and b are not null");
          // Decimals compare with compareTo, so scale does not matter: 3.0 and 3.00 tie and aDV
          // stays.
          if ( bVal.compareTo(aVal) > 0 ) {
            if (detail) DetailTrace.detail("QMAX b > a, so result = b = " + bVal);
            copyValue(bDV, aDV);
          }
          else
            if (detail) DetailTrace.detail("QMAX b <= a, so result = a = " + aVal);
        } else {
          if (detail) DetailTrace.detail("QMAX a is not null, b is null, so result is a");
        }
      } else {
        if (detail) DetailTrace.detail("QMAX a is null");
        if (! isNull(bDV) ) {
          if (detail) DetailTrace.detail("QMAX a is null, b is not null, so result is b");
          copyValue(bDV, aDV);
        } else {
          if (detail) DetailTrace.detail("QMAX a is null, b is null, so result is null");
          setNull(aDV);
        }
      }
    } else if ( aType.isString() ) {
      // String and timestamp maximums are not computed; aDV keeps its value.
      ;
    } else if ( aType.isTimestamp() ) {
      ;
    }
  } catch (KSYException e) {
    DetailTrace.error("Failed to calculate maximum");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
}


/**
 * When both values are non-null, the result is bDV divided by cVal, truncated toward zero at bDV's
 * decimal scale; aDV's own value only takes part in the null checks. Example: b=10 (scale 0), c=4
 * gives 2. If one side is null, the other side is kept unchanged. A cVal of 0 raises
 * ArithmeticException, which is reported as KSYException.
 */
public static void calculateAverage(DataValue aDV, DataValue bDV, int cVal) throws KSYException {
  if (flow) DetailTrace.entry();

  try {
    DataType aType = aDV.getDataColumn().getDataType();
    DataType bType = bDV.getDataColumn().getDataType();

    if ( aType.isInt() || aType.isDecimal() ) {
      int aIVal = aDV.getIntValue();
      int bIVal = bDV.getIntValue();
      BigDecimal aDVal = aDV.getDecimalValue();
      BigDecimal bDVal = bDV.getDecimalValue();
      // An int-typed side uses its int field, converted through its decimal string, so a missing
      // decimal on an int column never reaches the arithmetic.
      if ( aType.isInt() )
        aDVal = new BigDecimal(Integer.toString(aIVal));
      if ( bType.isInt() )
        bDVal = new BigDecimal(Integer.toString(bIVal));
      BigDecimal cVal1 = new BigDecimal(Integer.toString(cVal));

      BigDecimal resVal = new BigDecimal("0");
      if (!isNull(aDV)) {  // if a is null, result is b
        if (!isNull(bDV) ) {  // if b is null, result is a
          // b/c
          resVal = bDVal.divide(cVal1, BigDecimal.ROUND_DOWN);
          if (detail) DetailTrace.detail("QAVG a,b are not null so resVal = b / c = " + resVal);
        } else {
          resVal = aDVal;
          if (detail) DetailTrace.detail("QAVG b is null so resVal = a = " + resVal);
        }
      } else {
        resVal = bDVal;
        if (detail) DetailTrace.detail("QAVG a is null so resVal = b = " + resVal);
      }
      // The decimal is stored first and the int is derived from it. The int is set only when the
      // value lies strictly between AggProduct.MIN_INTEGER and MAX_INTEGER, and is 0 otherwise;
      // intValue drops the fraction, so 2.9 gives 2.
      aDV.setDecimalValue(resVal);
      int iVal = 0;
      if ( resVal.compareTo(AggProduct.MAX_INTEGER) < 0 &&
           resVal.compareTo(AggProduct.MIN_INTEGER) > 0 ) 
       iVal = resVal.intValue();
      aDV.setIntValue(iVal);
    } else if ( aType.isString() ) {
      ;
    } else if ( aType.isTimestamp() ) {
      ;
    }
  } catch (KSYException e) {
    DetailTrace.error("Failed to calculate sum");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
}


/**
 * Adds bDV into aDV and keeps the decimal and int fields in step. Example: a=3, b=4 gives decimal
 * 7 and int 7. If one side is null, the other side's value is kept. The result is in aDV; bDV is
 * not changed.
 */
public static void calculateSum(DataValue aDV, DataValue bDV) throws KSYException {
  if (flow) DetailTrace.entry();

  try {
    DataType aType = aDV.getDataColumn().getDataType();
    DataType bType = bDV.getDataColumn().getDataType();

    if ( aType.isInt() || aType.isDecimal() ) {
      int aIVal = aDV.getIntValue();
      int bIVal = bDV.getIntValue();
      BigDecimal aDVal = aDV.getDecimalValue();
      BigDecimal bDVal = bDV.getDecimalValue();
      // For an int column the int field is the source of truth, so it is converted to a decimal
      // even when a decimal field is also set.
      if ( aType.isInt() )
        aDVal = new BigDecimal(Integer.toString(aIVal));
      if ( bType.isInt() )
        bDVal = new BigDecimal(Integer.toString(bIVal));

      BigDecimal resVal = new BigDecimal("0");
      if (!isNull(aDV)) {  // if a is null, result is b
        if (!isNull(bDV) ) {  // if b is null, result is a
          // add a,b
          resVal = aDVal.add(bDVal);
          if (detail) DetailTrace.detail("QSUM a,b are not null so resVal = a + b = " + resVal);
        } else {
          resVal = aDVal;
          if (detail) DetailTrace.detail("QSUM b is null so resVal = a = " + resVal);
        }
      } else {
        resVal = bDVal;
        if (detail) DetailTrace.detail("QSUM a is null so resVal = b = " + resVal);
      }
      aDV.setDecimalValue(resVal);
      int iVal = 0;
      // When both sides are null, resVal is bDVal, which may be a Java null. The null guard then
      // leaves the int field at 0 and stores that null as the decimal.
      if ( resVal != null && resVal.compareTo(AggProduct.MAX_INTEGER) < 0 &&
           resVal.compareTo(AggProduct.MIN_INTEGER) > 0 ) 
       iVal = resVal.intValue();
      aDV.setIntValue(iVal);
    } else if ( aType.isString() ) {
      ;
    } else if ( aType.isTimestamp() ) {
      ;
    }
  } catch (KSYException e) {
    DetailTrace.error("Failed to calculate sum");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
}


/**
 * Adds the product bDV*cDV into aDV. Example: a=10, b=2, c=3 gives 16. If b or c is null, aDV
 * keeps its value. If aDV is null, the result is bDV alone, without the weight c.
 */
public static void calculateWeightedSum(DataValue aDV, DataValue bDV, DataValue cDV) throws KSYException {
  if (flow) DetailTrace.entry();

  try {
    DataType aType = aDV.getDataColumn().getDataType();
    DataType bType = bDV.getDataColumn().getDataType();
    DataType cType = cDV.getDataColumn().getDataType();

    if ( aType.isInt() || aType.isDecimal() ) {
      int aIVal = aDV.getIntValue();
      int bIVal = bDV.getIntValue();
      int cIVal = cDV.getIntValue();
      BigDecimal aDVal = aDV.getDecimalValue();
      BigDecimal bDVal = bDV.getDecimalValue();
      BigDecimal cDVal = cDV.getDecimalValue();
      // Each operand is converted by its own column type, so int and decimal operands can be mixed
      // in one product.
      if ( aType.isInt() )
        aDVal = new BigDecimal(Integer.toString(aIVal));
      if ( bType.isInt() )
        bDVal = new BigDecimal(Integer.toString(bIVal));
      if ( cType.isInt() )
        cDVal = new BigDecimal(Integer.toString(cIVal));

      BigDecimal resVal = new BigDecimal("0");
      if (!isNull(aDV)) {  // if a is null, result is b
        if (!isNull(bDV) ) {  // if b is null, result is a
          if (!isNull(cDV) ) {  // if c is null, result is a
            // add a+(b,c)
            resVal = aDVal.add( ( bDVal.multiply( cDVal ) )  );
            if (detail) DetailTrace.detail("QWSUM a,b,c are not null so resVal = a + (b*c) = " + resVal);
          } else {
            resVal = aDVal;
            if (detail) DetailTrace.detail("QWSUM c is null so resVal = a = " + resVal);
          }
        } else {
          resVal = aDVal;
          if (detail) DetailTrace.detail("QWSUM b is null so resVal = a = " + resVal);
        }
      } else {
        resVal = bDVal;
        if (detail) DetailTrace.detail("QWSUM a is null so resVal = b = " + resVal);
      }
      // Same int derivation as in calculateSum: 0 unless the decimal lies strictly inside the
      // AggProduct integer bounds.
      aDV.setDecimalValue(resVal);
      int iVal = 0;
      if ( resVal.compareTo(AggProduct.MAX_INTEGER) < 0 &&
           resVal.compareTo(AggProduct.MIN_INTEGER) > 0 ) 
       iVal = resVal.intValue();
      aDV.setIntValue(iVal);
    } else if ( aType.isString() ) {
      ;
    } else if ( aType.isTimestamp() ) {
      ;
    }
  } catch (KSYException e) {
    DetailTrace.error("Failed to calculate weighted sum");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
}



/**
 * Picks by row time, not by value: if aDV's row is later than bDV's, bDV is copied into aDV, and
 * otherwise aDV stays. Each time comes from the table of the value's row, which must be a
 * RawTable; any other table type fails the cast and is reported as KSYException.
 */
public static void calculateEarliest(DataValue aDV, DataValue bDV) throws KSYException {
  if (flow) DetailTrace.entry();

  try {
    DataRow aRow = aDV.getDataRow();
    RawTable t = (RawTable) aRow.getDataTable();
    // The row times are read before the type check, so a row outside a RawTable fails even when
    // the types are compatible.
    GregorianCalendar aTime = t.getUTCTimeForRow(aRow);
    DataRow bRow = bDV.getDataRow();
    t = (RawTable) bRow.getDataTable();
    GregorianCalendar bTime = t.getUTCTimeForRow(bRow);

    DataType aType = aDV.getDataColumn().getDataType();
    if (!sameType(aDV, bDV)) {
      try {
        throw new KSYException("Attempt to calculate earliest average for incompatible values");
      } catch (KSYException e) {
        DetailTrace.firstError(e);
        throw new KSYException();
      }
    }

    if (detail) DetailTrace.detail("QEAR bVal: " + bDV.toString());
    if (detail) DetailTrace.detail("QEAR aVal: " + aDV.toString());

    // This calls the calendar overload of isLaterThan with the two UTC row times.
    if ( isLaterThan(aTime, bTime) ) {
      if (detail) DetailTrace.detail("QEAR a is later than b, so result = b");
      copyValue(bDV, aDV);
    } else {
      if (detail) DetailTrace.detail("QEAR a is earlier or same time as b, so result = a");
    }

  } catch (KSYException e) {
    DetailTrace.error("Failed to calculate earliest");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
}


/**
 * Returns what the calendar overload of isLaterThan reports for aDV's row time against bDV's.
 * Unlike calculateEarliest, the table is taken from each value's column, not its row, and must be
 * a RawTable.
 */
public static boolean isLaterThan(DataValue aDV, DataValue bDV) throws KSYException {
  if (flow) DetailTrace.entry();
  // The initial true is overwritten on every path that succeeds; failures throw instead of
  // returning it.
  boolean resVal = true;

  try {
    DataRow aRow = aDV.getDataRow();
    DataColumn aCol = aDV.getDataColumn();
    RawTable t = (RawTable) aCol.getDataTable();
    GregorianCalendar aTime = t.getUTCTimeForRow(aRow);
    DataRow bRow = bDV.getDataRow();
    t = (RawTable) bDV.getDataColumn().getDataTable();
    GregorianCalendar bTime = t.getUTCTimeForRow(bRow);

    DataType aType = aCol.getDataType();
    if (!sameType(aDV, bDV)) {
      try {
        throw new KSYException("Attempt to calculate latest for incompatible values");
      } catch (KSYException e) {
        DetailTrace.firstError(e);
        throw new KSYException();
      }
    }

    if (detail) DetailTrace.detail("QLAT bVal: " + bDV.toString());
    if (detail) DetailTrace.detail("QLAT aVal: " + aDV.toString());

    if ( isLaterThan(aTime, bTime) ) {
      if (detail) DetailTrace.detail("QLAT a is later than b, so result = true");
      resVal = true;
    } else {
      if (detail) DetailTrace.detail("QLAT a is earlier than or equal to b, so result = false");
      resVal = false;
    }
  } catch (KSYException e) {
    DetailTrace.error("Failed to get later than");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return resVal;
}


/**
 * Keeps aDV only when isLaterThan reports aDV's row as later; whenever it returns false, bDV is
 * copied in. The type check runs here and again inside isLaterThan.
 */
public static void calculateLatest(DataValue aDV, DataValue bDV) throws KSYException {
  if (flow) DetailTrace.entry();

  try {

    DataType aType = aDV.getDataColumn().getDataType();
    if (!sameType(aDV, bDV)) {
      try {
        throw new KSYException("Attempt to calculate latest for incompatible values");
      } catch (KSYException e) {
        DetailTrace.firstError(e);
        throw new KSYException();
      }
    }

    if (detail) DetailTrace.detail("QLAT bVal: " + bDV.toString());
    if (detail) DetailTrace.detail("QLAT aVal: " + aDV.toString());

    if ( !isLaterThan(aDV, bDV) ) {
      if (detail) DetailTrace.detail("QLAT a is earlier than b, so result = b");
      copyValue(bDV, aDV);
    } else {
      if (detail) DetailTrace.detail("QLAT a is later or same time as b, so result = a");
    }

  } catch (KSYException e) {
    DetailTrace.error("Failed to calculate latest");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
}

/** Calculates delta using aVal and bVal.
 *  With previous and current values of a cumulative summary column, computes
 *  the delta to be rolled up to a summarization.
 *  <p>
 *  aDV Previous value of column
 *  bDV Current value of column
 *  returns : dV delta result
 */
public static DataValue calculateDelta(DataValue aDV, DataValue bDV) throws KSYException {
 // Returns a new value in aDV's column, with aDV as the previous and bDV as the current reading.
 // If the previous value is null, the result is the current value. If the current value is at
 // least the previous one, the result is the difference; if it is lower, the result is the current
 // value. Example: prev 100, cur 130 gives 30; prev 100, cur 20 gives 20.
 if (flow) DetailTrace.entry();
  // Only one field of the result is set: the int branch sets the int and the decimal branch sets
  // the decimal. String and timestamp columns get an unfilled new value.
  DataValue dDV = new DataValue(aDV.getDataColumn());

  try {

    DataType aType = aDV.getDataColumn().getDataType();
    if (!sameType(aDV, bDV)) {
      try {
        throw new KSYException("Attempt to calculate delta for incompatible values");
      } catch (KSYException e) {
        DetailTrace.firstError(e);
        throw new KSYException();
      }
    }

    if (detail) DetailTrace.detail("QDEL bVal: " + bDV.toString());
    if (detail) DetailTrace.detail("QDEL aVal: " + aDV.toString());

    if ( aType.isInt() ) {
      int aVal = aDV.getIntValue();
      int bVal = bDV.getIntValue();
      int dVal = 0;
      if (! isNull(aDV) ) {
        // A null current value is the sentinel -2147483647, which is below any real previous
        // value, so the result is that sentinel and still reads as null.
        if ( bVal >= aVal ) {
          dVal = bVal -  aVal;
          if (detail) DetailTrace.detail("QDEL a is not null and b >= a so resVal = b - a = " + dVal);
        }
        else {
          dVal = bVal;
          if (detail) DetailTrace.detail("QDEL a is null and b < a so resVal = b = " + dVal);
        }
      }
      else {
        dVal = bVal;
        if (detail) DetailTrace.detail("QDEL a is null so resVal = b = " + dVal);
      }
      dDV.setIntValue( dVal );
    } else if ( aType.isDecimal() ) {
      BigDecimal aVal = aDV.getDecimalValue();
      BigDecimal bVal = bDV.getDecimalValue();
      BigDecimal dVal = new BigDecimal("0");
      if (! isNull(aDV) ) {
        // Decimal comparison needs a non-null current BigDecimal; with a null current decimal this
        // throws, and the failure is reported as KSYException.
        if ( bVal.compareTo(aVal) >= 0 ) {
          dVal = bVal.subtract( aVal );
          if (detail) DetailTrace.detail("QDEL a is not null and b >= a so resVal = a - b = " + dVal);
        }
        else {
          dVal = bVal;
          if (detail) DetailTrace.detail("QDEL a is null and b < a so resVal = b = " + dVal);
        }
      } else {
        dVal = bVal;
        if (detail) DetailTrace.detail("QDEL a is null so resVal = b = " + dVal);
      }
      dDV.setDecimalValue( dVal );
    }
  } catch (KSYException e) {
    DetailTrace.error("Failed to calculate delta");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return dDV;
}

/**
 * Argument order matters: cDV is the previous reading and bDV the current one. The delta is
 * computed first and then summed into aDV. Example: a=50, prev 100, cur 130 gives 80. A null delta
 * leaves aDV unchanged, because calculateSum keeps the non-null side.
 */
public static void calculateTotal(DataValue aDV, DataValue bDV, DataValue cDV) throws KSYException {
  if (flow) DetailTrace.entry();

  try {
    // total = aVal + ( current - previous )
    calculateSum(aDV, calculateDelta(cDV, bDV));
    if (detail) DetailTrace.detail("QTOT result : " + aDV.toString());
  } catch (KSYException e) {
    DetailTrace.error("Failed to calculate total");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
}

/**
 * High is the larger of aDV and the delta from cDV (previous) to bDV (current). Example: a=20,
 * prev 100, cur 130 gives 30.
 */
public static void calculateHigh(DataValue aDV, DataValue bDV, DataValue cDV) throws KSYException {
  if (flow) DetailTrace.entry();

  try {
    // high = max( aVal, ( current - previous ) )
    calculateMaximum(aDV, calculateDelta(cDV, bDV));
    if (detail) DetailTrace.detail("QHIG result : " + aDV.toString());
  } catch (KSYException e) {
    DetailTrace.error("Failed to calculate high");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
}

/**
 * Low is the smaller of aDV and the delta from cDV (previous) to bDV (current). Example: a=20,
 * prev 100, cur 130 keeps 20.
 */
public static void calculateLow(DataValue aDV, DataValue bDV, DataValue cDV) throws KSYException {
  if (flow) DetailTrace.entry();

  try {
    // low = min( aVal, ( current - previous ) )
    calculateMinimum(aDV, calculateDelta(cDV, bDV));
    if (detail) DetailTrace.detail("QLOW result : " + aDV.toString());
  } catch (KSYException e) {
    DetailTrace.error("Failed to calculate low");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
}



/**
 * Writes the null sentinel that suits the column. An int column gets -2147483647 in its int field.
 * A decimal column gets a NULL_DECIMAL constant chosen from precision minus scale, and its int
 * field keeps its old value. String and timestamp values are left unchanged.
 */
public static void setNull(DataValue aDV) throws KSYException {
  if (flow) DetailTrace.entry();

  try {
    DataColumn aCol = aDV.getDataColumn();
    DataType aType = aCol.getDataType();
    // Precision and scale are read for every type but are only used for decimal columns.
    int prec = aCol.getDataPrecision();
    int scale = aCol.getDataScale();
    if ( aType.isInt() ) {
      int aVal = setNull(aDV.getIntValue());
      if (detail) DetailTrace.detail("QNUL bVal = " + aVal);
      aDV.setIntValue(aVal);
    } else if ( aType.isDecimal() ) {
      BigDecimal aVal = setNull(aDV.getDecimalValue(), prec, scale);
      if (detail) DetailTrace.detail("QNUL bVal = " + aVal);
      aDV.setDecimalValue(aVal);
    }
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
}
  

/**
 * For numeric columns the int field is checked first, but a present decimal field overrides it.
 * Example: int field at the sentinel with decimal 5 is not null. Strings and timestamps use their
 * own overloads; any other type reports not null.
 */
public static boolean isNull(DataValue aDV) throws KSYException {
  if (flow) DetailTrace.entry();
  boolean resVal = false;

  try {
    DataColumn aCol = aDV.getDataColumn();
    DataType aType = aCol.getDataType();
    int prec = aCol.getDataPrecision();
    int scale = aCol.getDataScale();
    // Int and decimal columns share this path because copyValue and the sum methods can leave
    // either field set on either type.
    if ( aType.isInt() || aType.isDecimal() ) {

      // first check integer part
      resVal = AggTool.isNull(aDV.getIntValue());
      if (detail) DetailTrace.detail("QINL for int retVal = " + resVal);

      // if a decimal part is present, it decides the result
      BigDecimal aDec = aDV.getDecimalValue();
      if (aDec != null) {
        resVal = AggTool.isNull(aDec, prec, scale);
        if (detail) DetailTrace.detail("QINL for dec retVal = " + resVal);
      }
    } else if ( aType.isString() ) {
      resVal = AggTool.isNull(aDV.getStringValue());
      if (detail) DetailTrace.detail("QINL for string retVal = " + resVal);
    } else if ( aType.isTimestamp() ) {
      resVal = AggTool.isNull(aDV.getTimestampValue());
      if (detail) DetailTrace.detail("QINL for timestamp retVal = " + resVal);
    }
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return resVal;
}


/**
 * A value is null when it is a Java null or its intValue equals -2147483647. Otherwise it is
 * compared by reference to the NULL_DECIMAL constant for its integer digit count, so only the
 * instance returned by setNull matches, and an equal value built elsewhere does not.
 */
public static boolean isNull(BigDecimal val, int precision, int scale) throws KSYException {
  if (flow) DetailTrace.entry();
  boolean resVal = false;

  try {
    if ( val == null ) {
      resVal = true;
    } else if (val.intValue() == -2147483647) {
      resVal = true;
    } else {
      // get the integer portion precision
      int intPrec = precision - scale;
      // Digit buckets: precision 10, scale 2 gives 8 digits and NULL_DECIMAL6; precision 7, scale
      // 2 gives 5 and NULL_DECIMAL4; precision 5, scale 3 gives 2 and NULL_DECIMAL2.
      if ( intPrec >= 4 ) {
        if ( intPrec >= 6 ) {
          if ( val == KSYGlobals.NULL_DECIMAL6 ) resVal = true;
        } else if ( val == KSYGlobals.NULL_DECIMAL4 ) {
            resVal = true;
        }
      } else {
        if ( val == KSYGlobals.NULL_DECIMAL2 ) resVal = true;
      }
    }
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return resVal;
}

/**
 * Ignores val and returns the NULL_DECIMAL constant for the column's integer digit count. It uses
 * the same buckets as isNull, so the result reads as null when checked with the same precision and
 * scale.
 */
public static BigDecimal setNull(BigDecimal val, int precision, int scale) throws KSYException {
  if (flow) DetailTrace.entry();
  BigDecimal resVal = null;

  try {
    // get the integer portion precision
    int intPrec = precision - scale;
    if ( intPrec >= 4 ) {
      if ( intPrec >= 6 ) {
        resVal = KSYGlobals.NULL_DECIMAL6;
      } else {
        resVal = KSYGlobals.NULL_DECIMAL4;
      }
    } else {
      resVal = KSYGlobals.NULL_DECIMAL2;
    }
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return resVal;
}

/**
 * Null when it is a Java null or equal by equals to KSYGlobals.NULL_STRING.
 */
public static boolean isNull(String val) throws KSYException {
  if (flow) DetailTrace.entry();
  boolean resVal = false;

  try {
    if ( val == null ) {
      resVal = true;
    } else if (val.equals(KSYGlobals.NULL_STRING)) {
      resVal = true;
    }
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return resVal;
}


/**
 * Null when it is a Java null or equal to KSYGlobals.NULL_TIMESTAMP under Timestamp.equals, which
 * also compares nanoseconds.
 */
public static boolean isNull(Timestamp val) throws KSYException {
  if (flow) DetailTrace.entry();
  boolean resVal = false;

  try {
    if ( val == null ) {
      resVal = true;
    } else if (val.equals(KSYGlobals.NULL_TIMESTAMP)) {
      resVal = true;
    }
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return resVal;
}


/**
 * Only the exact value -2147483647, the value that setNull(int) returns, counts as null.
 */
public static boolean isNull(int val) throws KSYException {
  if (flow) DetailTrace.entry();
  boolean resVal = false;

  try {
    if ( val == -2147483647 )
      resVal = true;
    else
      resVal = false;
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return resVal;
}


/**
 * The long overload uses the same 32-bit sentinel, so a long column reads as null only at
 * -2147483647.
 */
public static boolean isNull(long val) throws KSYException {
  if (flow) DetailTrace.entry();
  boolean resVal = false;

  try {
    if ( val == -2147483647L )
      resVal = true;
    else
      resVal = false;
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return resVal;
}


/**
 * The argument is ignored; the result is always the sentinel that isNull(int) recognises.
 */
public static int setNull(int a) throws KSYException {
  if (flow) DetailTrace.entry();
  int resVal = 0;

  resVal = -2147483647;

  if (flow) DetailTrace.exit();
  return resVal;
}


/** Returns the null timestamp value (KSYGlobals.NULL_TIMESTAMP).
 * The Timestamp value passed in is ignored.
 */
public static Timestamp setNull(Timestamp a) throws KSYException {
  if (flow) DetailTrace.entry();
  Timestamp resVal = null;

  try {
    resVal = KSYGlobals.NULL_TIMESTAMP;
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return resVal;
}


/**
 * The argument is ignored; the result is NULL_STRING, which isNull(String) matches with equals.
 */
public static String setNull(String a) throws KSYException {
  if (flow) DetailTrace.entry();
  String resVal = null;

  try {
    resVal = KSYGlobals.NULL_STRING;
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return resVal;
}



/**
 * Maps ODI type codes to a DataType: "S" gives char, "T" gives timestamp, and "I" gives int when
 * the scale is 0 and decimal otherwise. Example: ("I", 2) gives decimal. Any other code throws; a
 * null code also fails and is reported as KSYException.
 */
public static DataType getDataTypeFromODIType(String odiType, int odiScale) throws KSYException {
  if (flow) DetailTrace.entry();
  DataType thisType = null;

  try {
    if ( odiType.equals("S") ) {
      thisType = new DataType("char");
    } else if ( odiType.equals("T") ) {
      thisType = new DataType("timestamp");
    } else if ( odiType.equals("I") ) {
      if (odiScale == 0) {
        thisType = new DataType("int");
      } else {
        thisType = new DataType("decimal");
      } 
    } else {
      try {
        throw new KSYException("ODI Type unsupported: (" + odiType + ")");
      } catch (KSYException e) {
        DetailTrace.firstError(e);
        throw new KSYException();
      }
    }
  } catch (KSYException e) {
    DetailTrace.error("Failed to get data type");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return thisType;
}
  

/**
 * Maps CNP type codes the same way: "4" gives char, "8" gives timestamp, and "2" gives int when
 * the subtype is 0 and decimal otherwise. Unknown or null codes end in KSYException.
 */
public static DataType getDataTypeFromCNPType(String cnpType, int cnpSubType) throws KSYException {
  if (flow) DetailTrace.entry();
  DataType thisType = null;

  try {
    if ( cnpType.equals("4") ) { // STRING
      thisType = new DataType("char");
    } else if ( cnpType.equals("8") ) { // TIME
      thisType = new DataType("timestamp");
    } else if ( cnpType.equals("2") ) { // INTEGER
      if (cnpSubType == 0) {
        thisType = new DataType("int");
      } else {
        thisType = new DataType("decimal");
      } 
    } else {
      try {
        throw new KSYException("CNP Type unsupported: (" + cnpType + ")");
      } catch (KSYException e) {
        DetailTrace.firstError(e);
        throw new KSYException();
      }
    }
  } catch (KSYException e) {
    DetailTrace.error("Failed to get data type");
    throw new KSYException();
  } catch (Exception e) {
    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return thisType;
}
  

/**
 * Builds a PBasedRequest with a fresh QueryModelMgr, adds reqConstraints when given, executes it,
 * and traces the time taken. Only operation 0 returns the request result; every other operation
 * returns null. type, objectType and objectId must be non-null, because both the success and
 * failure messages call toString on them.
 */
public static Object doPBasedRequest( String msg, String type, int operation, String objectType, Object objectId, PBased  reqConstraints ) throws KSYException {
  if (flow) DetailTrace.entry();
  Object resultObj = null;

if (delay) {
  // short pause before each request
  try {
    // An interrupted sleep is ignored and the request goes ahead.
    Thread.sleep(250L);
  } catch(Exception e) {
  }
}
  try {
    if (detail) DetailTrace.detail("Starting request: (" + msg + ")");
    PBasedRequest pbr = new PBasedRequest(type, operation, objectType, objectId, QueryModelMgr.make());
    if (reqConstraints != null) {
       pbr.addConstraints(reqConstraints);
    }

    // Flushed before execute, so trace written so far is out before a call that may be slow or
    // fail.
    DetailTrace.flush();
    // The timing brackets only execute, not building the request or adding constraints.
    long startTime = (new Date()).getTime();
    pbr.execute();
    long endTime = (new Date()).getTime();
    if (detail) DetailTrace.detail("Finished request: (" + msg + "), elasped time in ms: (" + (endTime-startTime) + ")");
    // Only operation 0 reads a result; other operations are run just for their effect.
    if (operation == 0)
      resultObj = pbr.getResult();
    String msg2 = "PBAS0020 request successful" + "\n" +
        "   Request Type : (" + type.toString() + ")" + "\n" +
        "   Operation    : (" + operation + ")" + "\n" +
        "   Object Type  : (" + objectType.toString() + ")" + "\n" +
        "   Object Id    : (" + objectId.toString() + ")";
    // prt writes to standard output; the message reaches the trace through the detail line below.
    prt(msg2);
    if (detail) DetailTrace.detail(msg2);
  } catch (Exception e) {
    // The failure details are traced only when detail is set, but the first error is always
    // recorded before the bare KSYException is thrown.
    if (detail) DetailTrace.detail("PBAS0020 request unsuccessful" + "\n" + 
        "   Request Type : (" + type.toString() + ")" + "\n" +
        "   Operation    : (" + operation + ")" + "\n" +
        "   Object Type  : (" + objectType.toString() + ")" + "\n" +
        "   Object Id    : (" + objectId.toString() + ")" );

    DetailTrace.firstError(e);
    throw new KSYException();
  }

  if (flow) DetailTrace.exit();
  return resultObj;

}

/**
 * Wraps v in double quotes without escaping; a null v gives the quoted text null.
 */
public static String quote(String v) {
  String q = "\"";
  return q+v+q;
}

/**
 * Every line is prefixed with "AggTool: " through prtIt.
 */
public static void prt(String s) {
  prtIt("AggTool", s);
}


/**
 * Writes to standard output only, not to the detail trace.
 */
public static void prtIt(String comp, String s) {
  System.out.println(comp + ": " + s);
}


/**
 * The stack of a fresh exception has getLastCaller at index 0, its caller at 1, and so on.
 * Example: run calls work, which calls this method; index 1 is work and index 3 is whatever called
 * run. Shorter stacks fall back to the deepest frame available, and "??" is returned when fewer
 * than two frames exist.
 */
public static String getLastCaller() {
  try { throw new Exception(); } catch (Exception e) {
    StackTraceElement [] stla = e.getStackTrace();
    if      (stla.length > 3) return stla[3].toString();
    else if (stla.length > 2) return stla[2].toString();
    else if (stla.length > 1) return stla[1].toString();
    else                      return "??";
  }
}



/**
 * Lists the frames from start onward, each as simple class name, method and line number, separated
 * by ";". A negative depth, or one not smaller than the stack length, means every frame from
 * start. Example: start 1, depth 2 gives frames 1 and 2. Index 0 is this method; when start is
 * past the end, the result is empty.
 */
public static String getCompressedStackTrace(int start, int depth) {
  StringBuffer sb = null;
  try { throw new Exception(); } catch (Exception e) {
    StackTraceElement [] stla = e.getStackTrace();
    int endPos = stla.length;
    // Math.min keeps start+depth from running past the last frame.
    if (depth >= 0  && depth < stla.length) endPos = Math.min(stla.length, start + depth);
    for(int i=start; i<endPos; i++) {
      if (sb == null) sb = new StringBuffer();
      else sb.append(";");
      String tmpName = stla[i].getClassName();
      // lastIndexOf returns -1 for a class without a package, so substring(0) keeps the whole
      // name.
      sb.append(tmpName.substring(tmpName.lastIndexOf(".")+1));
      sb.append(".");
      sb.append(stla[i].getMethodName());
      sb.append(",");
      // StackTraceElement gives a negative line number when it is not available, so such frames
      // print a negative number.
      sb.append(stla[i].getLineNumber());
    }
    return sb == null ? "" : sb.toString();
  }
}


/** Print a stack trace for a Throwable */
public static String prtStackTrace(Throwable t)
{
  // Return the exception and stack trace as a String
  String back = null;
  // The trace is rendered into a byte buffer with the default charset; close flushes the writer
  // before toString reads the buffer. If rendering fails, the trace goes to standard error and
  // null is returned.
  try {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintWriter pw = new PrintWriter(new OutputStreamWriter(baos));
    t.printStackTrace(pw);
    pw.close();
    back = baos.toString();
  } catch (Throwable tt) {
    t.printStackTrace();
  }
  return back;
}

/** Print a stack trace for an Exception */
public static void prtException(Throwable t)
{
  // Writes to standard error, unlike prt and prtMsg, which use standard output.
  t.printStackTrace();
}

/** Print the message to standard output and the detail trace */
public static void prtMsg(String s) 
{
  // Unlike prt, this also writes to the detail trace regardless of the detail flag, and flushes it
  // at once.
  System.out.println("\n  " + s);
  DetailTrace.detail(s);
  DetailTrace.flush();
}

/** Detail printing; does nothing. */
public static void prtDet(Function dt, String s)
{
}

/**
 *  Print the error to the trace buffer and the first exception if it exists.
 *  The error messages are always recorded in the trace buffer, to let others know
 *  when error conditions are occurring.
 */
public static void prtErr(Function dt, String s)
{
  // The error line goes both to the shared trace buffer and to dt's print, so it is recorded even
  // when detail tracing is off.
  DetailTrace dtrc = DetailTrace.getDetailTraceInstance();

  dtrc.printLine("EXCEPTION: " + s);
  dt.print("EXCEPTION: " + s);
  // The stack dump is for the first exception the trace recorded, which may not be the exception
  // behind s.
  Exception e = (Exception) dtrc.getFirstException();
  if (e != null) {
  // check if stack dumps are enabled..
    String dumpEnab = System.getProperty("ibm.tdw.enableRAS1Tracing");
    if (dumpEnab != null && dumpEnab.equals("true")) {
      String eMsg = prtStackTrace(e);
      dt.print(eMsg);
    }
  }
}

/**
 * Closes a statement on an error path; a null statement or a failing close is ignored, so the
 * error being handled is the one reported.
 */
public static void closeQuietly(WHPreparedStatement s) {
  if (s == null) return;
  try {
    s.close();
  } catch (Exception ce) {
  }
}
}
