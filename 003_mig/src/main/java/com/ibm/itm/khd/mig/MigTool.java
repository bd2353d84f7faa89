/*
 * Provides static helpers for a data-migration step. They combine pairs of typed DataValue cells
 * into minimum, maximum, sum, plain average and weighted average, always writing the result back
 * into the first argument. They also detect and write type-specific null sentinels, map external
 * type codes to DataType, and run throttled, timed PBasedRequest calls. Every value operation
 * first checks that both cells share a type through sameType. Failures follow one pattern: the
 * innermost failure is recorded with DetailTrace.firstError and replaced by a bare KHDException,
 * and each outer layer adds its own error line. prtErr can later print the recorded first
 * exception's stack trace.
 */
package com.ibm.itm.khd.mig;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.QueryModelMgr;
import candle.kjr.trace.Function;

import com.ibm.itm.khd.mig.common.DataColumn;
import com.ibm.itm.khd.mig.common.DataType;
import com.ibm.itm.khd.mig.common.DataValue;
import com.ibm.itm.khd.mig.common.DetailTrace;
import com.ibm.itm.khd.mig.common.KHDException;
import com.ibm.itm.khd.mig.common.KHDGlobals;
import com.ibm.itm.khd.mig.common.WHTool;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Only a private constructor exists and every member is static, so callers use the class directly
 * and never create an instance.
 */
public class MigTool extends WHTool {
	/**
	 * When true, doPBasedRequest sleeps before each request. The field is private and this class
	 * never reassigns it.
	 */
	private static boolean delay = true;
	/** error prefix */
	private static final String EXCEPTION_PREFIX = "EXCEPTION: ";
	/** detail trace level */
	private static final int dtLevel = 5;
	/**
	 * Evaluated once when the class loads, so changing the DetailTrace level afterwards does not
	 * turn these detail messages on or off.
	 */
	private static boolean detail = DetailTrace.isDetail(dtLevel);
	/**
	 * Also fixed at class load. It gates the entry and exit trace calls that wrap most methods
	 * here.
	 */
	private static boolean flow = DetailTrace.isFlow(dtLevel);
	/** current platform NL */
	private static String nl = Enable.NEWLINE;

	/**
	 * Constructor
	 */
	private MigTool() {
	}

	/**
	 * Overwrites b's value with a's through the setter that matches the shared type; b's column is
	 * not changed. A type mismatch is recorded as the first error and then surfaces as the generic
	 * "Failed to copy value" KHDException. For any type other than int, string, timestamp or
	 * decimal, b is left unchanged.
	 */
	public static void copyValue(DataValue a, DataValue b) throws KHDException {
		// returns: void
		if (flow) {
			DetailTrace.entry();
		}
		try {
			DataColumn aColumn = a.getDataColumn();
			DataType aType = aColumn.getDataType();
			DataColumn bColumn = b.getDataColumn();
			DataType bType = bColumn.getDataType();
			// The inner throw and catch builds the detailed message only so firstError can record
			// it. Callers receive a bare KHDException, and the outer catch adds its own error
			// line.
			if (!sameType(a, b)) {
				// record the failure as the first error before rethrowing
				try {
					throw new KHDException(
							"Attempt to copy incompatible values\n"
									+ "  ==> source value: (" + a.toString() + ")"
									+ "\n  ==> target value: (" + b.toString()
									+ ")");
				} catch (KHDException e2) {
					DetailTrace.firstError(e2);
					throw new KHDException();
				}
			}
			if (aType.isInt()) {
				b.setIntValue(a.getIntValue());
			} else if (aType.isString()) {
				b.setStringValue(a.getStringValue());
			} else if (aType.isTimestamp()) {
				b.setTimestampValue(a.getTimestampValue());
			} else if (aType.isDecimal()) {
				b.setDecimalValue(a.getDecimalValue());
			}
		} catch (KHDException e1) {
			DetailTrace.error("Failed to copy value");
			throw new KHDException();
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
	}

	/**
	 * Returns true only when both cells have the same type and equal values. Mismatched types
	 * throw instead of returning false.
	 */
	public static boolean valuesEqual(DataValue a, DataValue b)
			throws KHDException {
		// returns: boolean
		if (flow) {
			DetailTrace.entry();
		}
		boolean retVal = false;
		try {
			DataColumn aColumn = a.getDataColumn();
			DataType aType = aColumn.getDataType();
			DataColumn bColumn = b.getDataColumn();
			DataType bType = bColumn.getDataType();
			if (!sameType(a, b)) {
				// record the failure as the first error before rethrowing
				try {
					throw new KHDException(
							"Attempt to compare incompatible values\n"
									+ "  ==> source value: (" + a.toString() + ")"
									+ "\n  ==> target value: (" + b.toString()
									+ ")");
				} catch (KHDException e2) {
					DetailTrace.firstError(e2);
					throw new KHDException();
				}
			}
			if (aType.isInt()) {
				if (a.getIntValue() == b.getIntValue()) {
					retVal = true;
				}
			} else if (aType.isString()) {
				// A null string in a reaches equals on null and is reported through the generic
				// catch as a KHDException rather than a false result.
				if (a.getStringValue().equals(b.getStringValue())) {
					retVal = true;
				}
			} else if (aType.isTimestamp()) {
				if (a.getTimestampValue().equals(b.getTimestampValue())) {
					retVal = true;
				}
			} else if (aType.isDecimal()) {
				BigDecimal aDec = a.getDecimalValue();
				BigDecimal bDec = b.getDecimalValue();
				// compareTo ignores scale, so 1.0 and 1.00 count as equal even though
				// BigDecimal.equals would say they differ. The identity test makes two null
				// decimals equal without calling compareTo.
				if (aDec == bDec
						|| (aDec != null && bDec != null && aDec.compareTo(bDec) == 0)) {
					retVal = true;
				}
			}
		} catch (KHDException e1) {
			DetailTrace.error("Failed to compare values");
			throw new KHDException();
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	/**
	 * Compares the type names from getType() with equals, so the names must match exactly. A null
	 * column or null type name raises an unchecked exception here, which the calling methods wrap
	 * in KHDException.
	 */
	public static boolean sameType(DataValue a, DataValue b)
			throws KHDException {
		// returns: boolean
		int rc = 0;
		DataColumn aColumn = a.getDataColumn();
		DataType aType = aColumn.getDataType();
		DataColumn bColumn = b.getDataColumn();
		DataType bType = bColumn.getDataType();
		boolean retVal = false;
		if (aType.getType().equals(bType.getType()))
			retVal = true;
		return retVal;
	}

	/**
	 * Sentinel nulls are ignored in favour of the other operand. If only one side is null, a ends
	 * up holding the non-null value, and if both are null, a is reset to its null sentinel. String
	 * and timestamp cells pass the type check but are left unchanged.
	 */
	public static void calculateMinimum(DataValue a, DataValue b)
			throws KHDException {
		// Note: The DataValue a parm will be updated to contain the
		// new minimum value.
		// returns: void
		if (flow) {
			DetailTrace.entry();
		}
		try {
			DataColumn aColumn = a.getDataColumn();
			DataType aType = aColumn.getDataType();
			if (!sameType(a, b)) {
				try {
					throw new KHDException(
							"Attempt to calculate minimum for incompatible values");
				} catch (KHDException e2) {
					DetailTrace.firstError(e2);
					throw new KHDException();
				}
			}
			// Both ints are read before the null checks because a null int is stored as an
			// ordinary sentinel number, which isNull recognises.
			if (aType.isInt()) {
				int bVal = b.getIntValue();
				int aVal = a.getIntValue();
				if (detail)
					DetailTrace.detail("QMIN bVal: " + bVal);
				if (detail)
					DetailTrace.detail("QMIN aVal: " + aVal);
				if (!isNull(a)) {
					if (detail)
						DetailTrace.detail("QMIN a is not null");
					if (!isNull(b)) {
						if (detail)
							DetailTrace
									.detail("QMIN both a and b are not null");
						// Example: a=7, b=3 gives 3 < 7, so b is copied into a and a becomes 3.
						// With a=3, b=7, a keeps 3. Ties also keep a.
						if (bVal < aVal) {
							if (detail)
								DetailTrace
										.detail("QMIN b < a, so result = b = "
												+ bVal);
							copyValue(b, a);
						} else {
							if (detail)
								DetailTrace.detail("QMIN b >= a, so result = a = "
										+ aVal);
						}
					} else {
						if (detail)
							DetailTrace.detail("QMIN a is not null, b is null, so result is a");
					}
				} else {
					if (detail)
						DetailTrace.detail("QMIN a is null");
					if (!isNull(b)) {
						if (detail)
							DetailTrace.detail("QMIN a is null, b is not null, so result is b");
						copyValue(b, a);
					} else {
						if (detail)
							DetailTrace.detail("QMIN a is null, b is null, so result is null");
						// Writing the sentinel again normalises a to the sentinel that setNull
						// selects for its column.
						setNull(a);
					}
				}
			} else if (aType.isDecimal()) {
				BigDecimal bVal = b.getDecimalValue();
				BigDecimal aVal = a.getDecimalValue();
				if (detail)
					DetailTrace.detail("QMIN bVal: " + bVal);
				if (detail)
					DetailTrace.detail("QMIN aVal: " + aVal);
				if (!isNull(a)) {
					if (detail)
						DetailTrace.detail("QMIN a is not null");
					if (!isNull(b)) {
						if (detail)
							DetailTrace
									.detail("QMIN both a and b are not null");
						// compareTo is only reached when neither side is null. isNull treats a
						// Java null decimal as null, so this never calls compareTo on null.
						if (bVal.compareTo(aVal) < 0) {
							if (detail)
								DetailTrace
										.detail("QMIN b < a, so result = b = "
												+ bVal);
							copyValue(b, a);
						} else {
							if (detail)
								DetailTrace.detail("QMIN b >= a, so result = a = "
										+ aVal);
						}
					} else {
						if (detail)
							DetailTrace.detail("QMIN a is not null, b is null, so result is a");
					}
				} else {
					if (detail)
						DetailTrace.detail("QMIN a is null");
					if (!isNull(b)) {
						if (detail)
							DetailTrace.detail("QMIN a is null, b is not null, so result is b");
						copyValue(b, a);
					} else {
						if (detail)
							DetailTrace.detail("QMIN a is null, b is null, so result is null");
						setNull(a);
					}
				}
			} else if (aType.isString()) {
			} else if (aType.isTimestamp()) {
			}
		} catch (KHDException e1) {
			DetailTrace.error("Failed to calculate minimum");
			throw new KHDException();
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
	}

	/**
	 * Folds one new value b into a running average held in a, where numVals is the count including
	 * b, so the earlier average stands for numVals-1 values. If either a or b is null, a is left
	 * as it was, so a null running average never becomes non-null here.
	 */
	public static void calculateAverage(DataValue a, DataValue b, int numVals)
			throws KHDException {
		// Note: The DataValue a parm will be updated to contain the
		// new moving average. Note that old value of 'a' is the
		// cumulative average prior to the migration step.
		// returns: void - New moving average.
		if (flow) {
			DetailTrace.entry();
		}
		try {
			DataColumn aColumn = a.getDataColumn();
			DataType aType = aColumn.getDataType();
			if (!sameType(a, b)) {
				try {
					throw new KHDException(
							"Attempt to calculate average for incompatible values");
				} catch (KHDException e2) {
					DetailTrace.firstError(e2);
					throw new KHDException();
				}
			}
			if (aType.isInt()) {
				if (!isNull(a)) {
					if (!isNull(b)) {
						int aVal = a.getIntValue();
						if (detail)
							DetailTrace.detail("QAVG aVal: " + aVal);
						int bVal = b.getIntValue();
						if (detail)
							DetailTrace.detail("QAVG bVal: " + bVal);
						if (detail)
							DetailTrace.detail("QAVG numVals: " + numVals);
						// Rebuilds the earlier total from the average. Int arithmetic wraps on
						// overflow, and a numVals of 0 causes a division by zero, which the
						// generic catch turns into KHDException.
						int prevTotal = aVal * (numVals - 1);
						if (detail)
							DetailTrace.detail("QAVG prevTotal=(aVal*(numVals-1)): "
									+ prevTotal);
						// Example: a=10 averaged over 4 values, b=20, numVals=5 gives prevTotal=40
						// and (20+40)/5=12. Int division truncates toward zero, so a total of 61
						// would also give 12.
						int resVal = ((bVal + prevTotal) / numVals);
						if (detail)
							DetailTrace.detail("QAVG resVal=(bVal+prevTotal)/numVals: "
									+ resVal);
						a.setIntValue(resVal);
						if (detail)
							DetailTrace.detail("QAVG aggValue: " + a.toString());
					} else {
						if (detail)
							DetailTrace.detail("QAVG bValue is null, average is unchanged");
					}
				} else {
					if (detail)
						DetailTrace.detail("QAVG aValue is null, average is unchanged");
				}
			} else if (aType.isDecimal()) {
				if (!isNull(a)) {
					if (!isNull(b)) {
						BigDecimal aVal = a.getDecimalValue();
						if (detail)
							DetailTrace.detail("QAVG aVal: " + aVal);
						BigDecimal bVal = b.getDecimalValue();
						if (detail)
							DetailTrace.detail("QAVG bVal: " + bVal);
						if (detail)
							DetailTrace.detail("QAVG numVals: " + numVals);
						BigDecimal prevTotal = aVal.multiply(new BigDecimal(""
								+ (numVals - 1)));
						if (detail)
							DetailTrace.detail("QAVG prevTotal=(aVal*(numVals-1)): "
									+ prevTotal);
						// The rounding mode argument 1 is BigDecimal.ROUND_DOWN, and the result
						// keeps the scale of the dividend. Example: a=2.5, numVals=3, b=4.0 gives
						// prevTotal=5.0 and (4.0+5.0)/3=3.0.
						BigDecimal resVal = (bVal.add(prevTotal)).divide(
								new BigDecimal("" + numVals), 1);
						if (detail)
							DetailTrace.detail("QAVG resVal=(bVal+prevTotal)/numVals: "
									+ resVal);
						a.setDecimalValue(resVal);
						if (detail)
							DetailTrace.detail("QAVG aValue: " + a.toString());
					} else {
						if (detail)
							DetailTrace.detail("QAVG bValue is null, average is unchanged");
					}
				} else {
					if (detail)
						DetailTrace.detail("QAVG aValue is null, average is unchanged");
				}
			} else if (aType.isString()) {
			} else if (aType.isTimestamp()) {
			}
		} catch (KHDException e1) {
			DetailTrace.error("Failed to calculate average");
			throw new KHDException();
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
	}

	/**
	 * Like calculateAverage, but the caller supplies both counts. The old average a is weighted by
	 * prevSamples, and the sum is divided by samples. b is added as a single term without any
	 * weight. Nulls on either side leave a unchanged.
	 */
	public static void calculateWeightedAverage(DataValue a, DataValue b,
			int samples, int prevSamples) throws KHDException {
		// Note: The DataValue a parm will be updated to contain the
		// new moving average. Note that old value of 'a' is the
		// cumulative average prior to the migration step.
		// returns: void - New moving average.
		if (flow) {
			DetailTrace.entry();
		}
		try {
			DataColumn aColumn = a.getDataColumn();
			DataType aType = aColumn.getDataType();
			if (!sameType(a, b)) {
				try {
					throw new KHDException(
							"Attempt to calculate weighted average for incompatible values");
				} catch (KHDException e2) {
					DetailTrace.firstError(e2);
					throw new KHDException();
				}
			}
			if (aType.isInt()) {
				if (!isNull(a)) {
					if (!isNull(b)) {
						int aVal = a.getIntValue();
						if (detail)
							DetailTrace.detail("QWAVG aVal: " + aVal);
						int bVal = b.getIntValue();
						if (detail)
							DetailTrace.detail("QWAVG bVal: " + bVal);
						if (detail)
							DetailTrace.detail("QWAVG samples: " + samples);
						if (detail)
							DetailTrace.detail("QWAVG prevSamples: "
									+ prevSamples);
						// Example: a=10, prevSamples=3, b=20, samples=4 gives prevTotal=30 and
						// (20+30)/4=12, since the exact 12.5 is truncated. samples=0 ends in the
						// generic KHDException.
						int prevTotal = aVal * prevSamples;
						if (detail)
							DetailTrace
									.detail("QWAVG prevTotal=(aVal*prevSamples): "
											+ prevTotal);
						int resVal = ((bVal + prevTotal) / samples);
						if (detail)
							DetailTrace.detail("QWAVG resVal=(bVal+prevTotal)/samples: "
									+ resVal);
						a.setIntValue(resVal);
						if (detail)
							DetailTrace.detail("QWAVG aggValue: " + a.toString());
					} else {
						if (detail)
							DetailTrace.detail("QWAVG bValue is null, average is unchanged");
					}
				} else {
					if (detail)
						DetailTrace.detail("QWAVG aValue is null, average is unchanged");
				}
			} else if (aType.isDecimal()) {
				if (!isNull(a)) {
					if (!isNull(b)) {
						BigDecimal aVal = a.getDecimalValue();
						if (detail)
							DetailTrace.detail("QWAVG aVal: " + aVal);
						BigDecimal bVal = b.getDecimalValue();
						if (detail)
							DetailTrace.detail("QWAVG bVal: " + bVal);
						if (detail)
							DetailTrace.detail("QWAVG samples: " + samples);
						if (detail)
							DetailTrace.detail("QWAVG prevSamples: " + prevSamples);
						BigDecimal prevTotal = aVal.multiply(new BigDecimal(""
								+ prevSamples));
						if (detail)
							DetailTrace
									.detail("QWAVG prevTotal=(aVal*prevSamples): "
											+ prevTotal);
						// Divides with rounding mode 1, which is ROUND_DOWN, keeping the
						// dividend's scale. Example: a=1.5, prevSamples=2, b=3.0, samples=3 gives
						// (3.0+3.0)/3=2.0.
						BigDecimal resVal = (bVal.add(prevTotal)).divide(
								new BigDecimal("" + samples), 1);
						if (detail)
							DetailTrace.detail("QWAVG resVal=(bVal+prevTotal)/samples: "
									+ resVal);
						a.setDecimalValue(resVal);
						if (detail)
							DetailTrace.detail("QWAVG aValue: " + a.toString());
					} else {
						if (detail)
							DetailTrace.detail("QWAVG bValue is null, average is unchanged");
					}
				} else {
					if (detail)
						DetailTrace.detail("QWAVG aValue is null, average is unchanged");
				}
			} else if (aType.isString()) {
			} else if (aType.isTimestamp()) {
			}
		} catch (KHDException e1) {
			DetailTrace.error("Failed to calculate weighted average");
			throw new KHDException();
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
	}

	/**
	 * Mirrors calculateMinimum with the comparison reversed. A null on one side yields the other
	 * value, both null yields the null sentinel, and ties keep a.
	 */
	public static void calculateMaximum(DataValue a, DataValue b)
			throws KHDException {
		// Note: The DataValue a parm will be updated to contain the
		// new maximum value.
		// returns: void
		if (flow) {
			DetailTrace.entry();
		}
		try {
			DataColumn aColumn = a.getDataColumn();
			DataType aType = aColumn.getDataType();
			if (!sameType(a, b)) {
				try {
					throw new KHDException(
							"Attempt to calculate maximum average for incompatible values");
				} catch (KHDException e2) {
					DetailTrace.firstError(e2);
					throw new KHDException();
				}
			}
			if (aType.isInt()) {
				int bVal = b.getIntValue();
				int aVal = a.getIntValue();
				if (detail)
					DetailTrace.detail("QMAX bVal: " + bVal);
				if (detail)
					DetailTrace.detail("QMAX aVal: " + aVal);
				if (!isNull(a)) {
					if (detail)
						DetailTrace.detail("QMAX a is not null");
					if (!isNull(b)) {
						if (detail)
							DetailTrace
									.detail("QMAX both a and b are not null");
						// Example: a=4, b=9 gives 9 > 4, so b is copied into a and a becomes 9.
						if (bVal > aVal) {
							if (detail)
								DetailTrace
										.detail("QMAX b > a, so result = b = "
												+ bVal);
							copyValue(b, a);
						} else {
							if (detail)
								DetailTrace.detail("QMAX b <= a, so result = a = "
										+ aVal);
						}
					} else {
						if (detail)
							DetailTrace.detail("QMAX a is not null, b is null, so result is a");
					}
				} else {
					if (detail)
						DetailTrace.detail("QMAX a is null");
					if (!isNull(b)) {
						if (detail)
							DetailTrace.detail("QMAX a is null, b is not null, so result is b");
						copyValue(b, a);
					} else {
						if (detail)
							DetailTrace.detail("QMAX a is null, b is null, so result is null");
						setNull(a);
					}
				}
			} else if (aType.isDecimal()) {
				BigDecimal bVal = b.getDecimalValue();
				BigDecimal aVal = a.getDecimalValue();
				if (detail)
					DetailTrace.detail("QMAX bVal: " + bVal);
				if (detail)
					DetailTrace.detail("QMAX aVal: " + aVal);
				if (!isNull(a)) {
					if (detail)
						DetailTrace.detail("QMAX a is not null");
					if (!isNull(b)) {
						if (detail)
							DetailTrace
									.detail("QMAX both a and b are not null");
						// Only reached when both decimals are non-null, so compareTo always has
						// two values.
						if (bVal.compareTo(aVal) > 0) {
							if (detail)
								DetailTrace
										.detail("QMAX b > a, so result = b = "
												+ bVal);
							copyValue(b, a);
						} else {
							if (detail)
								DetailTrace.detail("QMAX b <= a, so result = a = "
										+ aVal);
						}
					} else {
						if (detail)
							DetailTrace.detail("QMAX a is not null, b is null, so result is a");
					}
				} else {
					if (detail)
						DetailTrace.detail("QMAX a is null");
					if (!isNull(b)) {
						if (detail)
							DetailTrace.detail("QMAX a is null, b is not null, so result is b");
						copyValue(b, a);
					} else {
						if (detail)
							DetailTrace.detail("QMAX a is null, b is null, so result is null");
						setNull(a);
					}
				}
			} else if (aType.isString()) {
			} else if (aType.isTimestamp()) {
			}
		} catch (KHDException e1) {
			DetailTrace.error("Failed to calculate maximum");
			throw new KHDException();
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
	}

	/**
	 * Adds b into a. A null b leaves a as it is. A null a takes b's value as it stands, even when
	 * b is itself null.
	 */
	public static void calculateSum(DataValue a, DataValue b)
			throws KHDException {
		// Note: The DataValue a parm will be updated to contain the
		// new sum value.
		// returns: void
		if (flow) {
			DetailTrace.entry();
		}
		try {
			int aVal = 0, bVal = 0;
			DataColumn aColumn = a.getDataColumn();
			DataType aType = aColumn.getDataType();
			if (!sameType(a, b)) {
				try {
					throw new KHDException(
							"Attempt to calculate sum average for incompatible values");
				} catch (KHDException e2) {
					DetailTrace.firstError(e2);
					throw new KHDException();
				}
			}
			if (aType.isInt()) {
				if (detail)
					DetailTrace.detail("QSUM bVal: " + b.getIntValue());
				if (detail)
					DetailTrace.detail("QSUM aVal: " + a.getIntValue());
				bVal = b.getIntValue();
				aVal = a.getIntValue();
				int resVal = 0;
				if (!isNull(a)) {
					// Example: a=5, b=3 gives 8, and a=5 with null b stays 5. A sum past the int
					// range wraps.
					resVal = isNull(b) ? aVal : aVal + bVal;
					if (detail)
						DetailTrace.detail("QDEL a is not null so resVal = a + b = "
								+ resVal);
				} else {
					resVal = bVal;
					if (detail)
						DetailTrace.detail("QDEL a is null so resVal = b = "
								+ resVal);
				}
				a.setIntValue(resVal);
			} else if (aType.isDecimal()) {
				if (detail)
					DetailTrace.detail("QSUM bVal: " + b.getDecimalValue());
				if (detail)
					DetailTrace.detail("QSUM aVal: " + a.getDecimalValue());
				BigDecimal bDec = b.getDecimalValue();
				BigDecimal aDec = a.getDecimalValue();
				BigDecimal resVal = new BigDecimal("0");
				if (!isNull(a)) {
					// add keeps the larger of the two scales, so 1.5 + 2.25 gives 3.75.
					resVal = isNull(b) ? aDec : aDec.add(bDec);
					if (detail)
						DetailTrace.detail("QDEL a is not null so resVal = a + b = "
								+ resVal);
				} else {
					// When a is null, b's decimal, which may itself be null, becomes the new
					// value.
					resVal = bDec;
					if (detail)
						DetailTrace.detail("QDEL a is null so resVal = b = "
								+ resVal);
				}
				a.setDecimalValue(resVal);
			} else if (aType.isString()) {
			} else if (aType.isTimestamp()) {
			}
		} catch (KHDException e1) {
			DetailTrace.error("Failed to calculate sum");
			throw new KHDException();
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
	}

	/**
	 * Writes the null sentinel that matches the column's type. Only int and decimal cells are
	 * changed, and string and timestamp cells are left as they are. The decimal sentinel depends
	 * on the column's precision and scale.
	 */
	public static void setNull(DataValue a) throws KHDException {
		// returns: void - value is null
		if (flow) {
			DetailTrace.entry();
		}
		try {
			DataColumn aColumn = a.getDataColumn();
			DataType aType = aColumn.getDataType();
			int precision = aColumn.getDataPrecision();
			int scale = aColumn.getDataScale();
			if (aType.isInt()) {
				int aVal = a.getIntValue();
				// The current value is passed in, but setNull(int) ignores it and always returns
				// the same int sentinel.
				int bVal = setNull(aVal);
				if (detail)
					DetailTrace.detail("QNUL bVal = " + bVal);
				a.setIntValue(bVal);
			} else if (aType.isDecimal()) {
				BigDecimal aDecVal = a.getDecimalValue();
				BigDecimal bDec = setNull(aDecVal, precision, scale);
				if (detail)
					DetailTrace.detail("QNUL bVal = " + bDec);
				a.setDecimalValue(bDec);
			}
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
	}

	/**
	 * Sends the cell's value to the type-specific isNull overload. A type outside the four handled
	 * ones reports false.
	 */
	public static boolean isNull(DataValue a) throws KHDException {
		// returns: boolean
		if (flow) {
			DetailTrace.entry();
		}
		boolean retVal = false;
		try {
			DataColumn aColumn = a.getDataColumn();
			DataType aType = aColumn.getDataType();
			int precision = aColumn.getDataPrecision();
			int scale = aColumn.getDataScale();
			if (aType.isInt()) {
				retVal = isNull(a.getIntValue());
				if (detail)
					DetailTrace.detail("QINL retVal = " + retVal);
			} else if (aType.isDecimal()) {
				retVal = isNull(a.getDecimalValue(), precision, scale);
				if (detail)
					DetailTrace.detail("QINL retVal = " + retVal);
			} else if (aType.isString()) {
				retVal = isNull(a.getStringValue());
				if (detail)
					DetailTrace.detail("QINL retVal = " + retVal);
			} else if (aType.isTimestamp()) {
				retVal = isNull(a.getTimestampValue());
				if (detail)
					DetailTrace.detail("QINL retVal = " + retVal);
			}
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	/**
	 * Picks the sentinel from the number of whole digits, precision - scale. Six or more uses
	 * NULL_DECIMAL6, four or five uses NULL_DECIMAL4, and fewer than four uses NULL_DECIMAL2.
	 * Example: precision 8 and scale 2 give 6 whole digits, so NULL_DECIMAL6.
	 */
	public static boolean isNull(BigDecimal num, int precision, int scale)
			throws KHDException {
		// returns: boolean
		if (flow) {
			DetailTrace.entry();
		}
		boolean retVal = false;
		try {
			if (num == null) {
				retVal = true;
			} else {
				int whole = precision - scale;
				if (whole >= 4) {
					if (whole >= 6) {
						// The check uses ==, so only the very constant that setNull returns for
						// this width counts as null. A different BigDecimal with an equal value
						// does not match.
						if (num == KHDGlobals.NULL_DECIMAL6) {
							retVal = true;
						}
					} else {
						if (num == KHDGlobals.NULL_DECIMAL4) {
							retVal = true;
						}
					}
				} else {
					if (num == KHDGlobals.NULL_DECIMAL2) {
						retVal = true;
					}
				}
			}
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	/**
	 * Uses the same digit-width thresholds as the decimal isNull, so a value written here is
	 * recognised there for the same precision and scale. Example: precision 5 and scale 1 give 4
	 * whole digits, so NULL_DECIMAL4. The num argument is not read.
	 */
	public static BigDecimal setNull(BigDecimal num, int precision, int scale)
			throws KHDException {
		// returns: BigDecimal - num is null
		if (flow) {
			DetailTrace.entry();
		}
		BigDecimal retVal = null;
		try {
			int whole = precision - scale;
			if (whole >= 4) {
				if (whole >= 6) {
					retVal = KHDGlobals.NULL_DECIMAL6;
				} else {
					retVal = KHDGlobals.NULL_DECIMAL4;
				}
			} else {
				retVal = KHDGlobals.NULL_DECIMAL2;
			}
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	/**
	 * A Java null or a string equal to KHDGlobals.NULL_STRING both count as null. Here equals
	 * compares content, not identity.
	 */
	public static boolean isNull(String str) throws KHDException {
		// returns: boolean
		if (flow) {
			DetailTrace.entry();
		}
		boolean retVal = false;
		try {
			if (str == null) {
				retVal = true;
			} else if (str.equals(KHDGlobals.NULL_STRING)) {
				retVal = true;
			}
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	/**
	 * Treats a Java null or a timestamp equal to KHDGlobals.NULL_TIMESTAMP as null.
	 */
	public static boolean isNull(Timestamp ts) throws KHDException {
		// returns: boolean
		if (flow) {
			DetailTrace.entry();
		}
		boolean retVal = false;
		try {
			if (ts == null) {
				retVal = true;
			} else if (ts.equals(KHDGlobals.NULL_TIMESTAMP)) {
				retVal = true;
			}
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	/**
	 * Only this one sentinel marks a null int, and it is the same number setNull(int) returns.
	 * Every other int, including 0, is a real value.
	 */
	public static boolean isNull(int num) throws KHDException {
		// returns: boolean
		if (flow) {
			DetailTrace.entry();
		}
		boolean retVal = false;
		try {
			if (num == -2147483647) {
				retVal = true;
			}
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	/**
	 * Uses the same sentinel widened to long, so a long holding a copied int null is recognised
	 * too.
	 */
	public static boolean isNull(long num) throws KHDException {
		// returns: boolean
		if (flow) {
			DetailTrace.entry();
		}
		boolean retVal = false;
		try {
			if (num == -2147483647L) {
				retVal = true;
			}
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	/**
	 * Always returns the int sentinel, whatever num holds.
	 */
	public static int setNull(int num) throws KHDException {
		// returns: int - value is null
		if (flow) {
			DetailTrace.entry();
		}
		int retVal = -2147483647;
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	public static Timestamp setNull(Timestamp ts) throws KHDException {
		// returns: Timestamp - value is null
		if (flow) {
			DetailTrace.entry();
		}
		Timestamp retVal = null;
		try {
			retVal = KHDGlobals.NULL_TIMESTAMP;
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	public static String setNull(String str) throws KHDException {
		// returns: String - value is null
		if (flow) {
			DetailTrace.entry();
		}
		String retVal = null;
		try {
			retVal = KHDGlobals.NULL_STRING;
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	/**
	 * Maps a one-letter external type code to a DataType. Numeric codes become int only when scale
	 * is exactly 0, and decimal for any other scale, including negative ones. Unknown codes are
	 * recorded as the first error and surface as "Failed to get data type". A null code ends in
	 * the generic catch.
	 */
	public static DataType getDataTypeFromODIType(String odiType, int scale)
			throws KHDException {
		// returns: DataType - mapped value
		if (flow) {
			DetailTrace.entry();
		}
		DataType retVal = null;
		try {
			if (odiType.equals("S")) { // string
				retVal = new DataType("char");
			} else if (odiType.equals("T")) { // timestamp
				retVal = new DataType("timestamp");
			} else if (odiType.equals("I")) { // numeric (int or decimal)
				if (scale == 0) {
					retVal = new DataType("int");
				} else {
					retVal = new DataType("decimal");
				}
			} else {
				try {
					throw new KHDException("ODI Type unsupported: (" + odiType
							+ ")");
				} catch (KHDException e2) {
					DetailTrace.firstError(e2);
					throw new KHDException();
				}
			}
		} catch (KHDException e1) {
			DetailTrace.error("Failed to get data type");
			throw new KHDException();
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	/**
	 * Same mapping as getDataTypeFromODIType, keyed by a different set of codes. Scale alone again
	 * decides between int and decimal for numeric codes.
	 */
	public static DataType getDataTypeFromCNPType(String cnpType, int scale)
			throws KHDException {
		// returns: DataType - mapped value
		if (flow) {
			DetailTrace.entry();
		}
		DataType retVal = null;
		try {
			if (cnpType.equals("4")) { // string
				retVal = new DataType("char");
			} else if (cnpType.equals("8")) { // timestamp
				retVal = new DataType("timestamp");
			} else if (cnpType.equals("2")) { // numeric (int or decimal)
				if (scale == 0) {
					retVal = new DataType("int");
				} else {
					retVal = new DataType("decimal");
				}
			} else {
				try {
					throw new KHDException("CNP Type unsupported: (" + cnpType
							+ ")");
				} catch (KHDException e2) {
					DetailTrace.firstError(e2);
					throw new KHDException();
				}
			}
		} catch (KHDException e1) {
			DetailTrace.error("Failed to get data type");
			throw new KHDException();
		} catch (Exception e1) {
			DetailTrace.firstError(e1);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVal;
	}

	/**
	 * Runs one PBasedRequest against a new QueryModelMgr. The result is returned only for function
	 * 0, and every other function returns null. where is only a label for the trace messages. Any
	 * failure in building, constraining or executing the request is recorded as the first error
	 * and rethrown as KHDException.
	 */
	public static Object doPBasedRequest(String where, String name, int function, String model
			, Object oid
			, PBased based)
			throws KHDException {
		Object retVar = null;
		if (flow) {
			DetailTrace.entry();
		}
		// throttle consecutive requests
		if (delay) {
			try {
				// Pauses 250 ms before each request. An interrupt during the pause is swallowed,
				// and the request still runs.
				Thread.sleep(250L);
			} catch (Exception e4) {
			}
		}
		try {
			if (detail)
				DetailTrace.detail("Starting request: (" + where + ")");
			PBasedRequest request = new PBasedRequest(name, function, model, oid
					, QueryModelMgr.make()
					);
			if (based != null) {
				// Constraints are added only when a PBased is supplied. Otherwise the request runs
				// with no extra constraints.
				request.addConstraints(based);
			}
			// Wall-clock timestamps around execute give the elapsed milliseconds shown in the
			// detail trace.
			Date before = new Date();
			request.execute();
			Date after = new Date();
			if (detail)
				DetailTrace.detail("Finished request: (" + where
						+ "), elasped time in ms: ("
						+ (after.getTime() - before.getTime()) + ")");
			if (function == 0) {
				retVar = request.getResult();
			} else {
				retVar = null;
			}
			// The success message calls toString on name, model and oid, so a null oid raises an
			// exception here and is reported as a failed request even though execute has already
			// finished.
			String msg = "PBAS0020 request successful\n"
					+ "   Request Type : (" + name.toString() + ")\n"
					+ "   Operation    : (" + function + ")\n"
					+ "   Object Type  : (" + model.toString() + ")\n"
					+ "   Object Id    : (" + oid.toString() + ")";
			if (detail)
				DetailTrace.detail(msg);
		} catch (Exception e2) {
			if (detail) {
				String msg = "PBAS0020 request unsuccessful\n"
						+ "   Request Type : (" + name.toString() + ")\n"
						+ "   Operation    : (" + function + ")\n"
						+ "   Object Type  : (" + model.toString() + ")\n"
						+ "   Object Id    : (" + oid.toString() + ")";
				DetailTrace.detail(msg);
			}
			DetailTrace.firstError(e2);
			throw new KHDException();
		}
		if (flow) {
			DetailTrace.exit();
		}
		return retVar;
	}

	/**
	 * Wraps s in double quotes without escaping. A null s becomes the text null between the
	 * quotes.
	 */
	public static String quote(String s) {
		return "\"" + s + "\"";
	}

	public static void prt(String s) {
		String S = "MigTool";
		prtIt(S, s);
	}

	/**
	 * Prints only s on a new line, indented by two spaces, on standard output.
	 */
	public static void prtIt(String S, String s) {
		System.out.println("\n  " + s);
	}

	/**
	 * Creates an exception only to read the current stack. Index 0 is this method, 1 is its
	 * caller, 2 the caller's caller, and 3 one level further up. The deepest of these that exists
	 * is returned, and "??" only when the stack has a single frame.
	 */
	public static String getLastCaller() {
		try {
			throw new Exception();
		} catch (Exception ex) {
			StackTraceElement[] se = ex.getStackTrace();
			if (se.length > 3) return se[3].toString();
			if (se.length > 2) return se[2].toString();
			if (se.length > 1) return se[1].toString();
		}
		return "??";
	}

	/**
	 * Builds frames as "SimpleClass.method,line" joined by ";". It starts at offset, where 0 is
	 * this method and 1 its caller. It takes num frames when 0 <= num < stack depth, and otherwise
	 * runs to the end of the stack. Example: offset 1 and num 2 give the caller and the caller's
	 * caller. An offset at or beyond the depth gives "".
	 */
	public static String getCompressedStackTrace(int offset, int num) {
		StringBuffer sb = null;
		try {
			throw new Exception();
		} catch (Exception ex) {
			StackTraceElement[] se = ex.getStackTrace();
			int start = offset;
			int end = se.length;
			if (num >= 0 && num < se.length) {
				end = Math.min(offset + num, se.length);
			}
			for (int i=start; i<end; i++) {
				if (sb == null) {
					sb = new StringBuffer();
				} else {
					sb.append(";");
				}
				String S = se[i].getClassName();
				// lastIndexOf returns -1 for a class without a package, so substring(0) keeps the
				// full name.
				sb.append(S.substring(S.lastIndexOf(".")+1));
				sb.append(".");
				sb.append(se[i].getMethodName());
				sb.append(",");
				sb.append(se[i].getLineNumber());
			}
		}
		return sb == null ? "" : sb.toString();
	}

	/**
	 * Renders the throwable's stack trace into a string using the platform default charset. If
	 * that fails, the trace goes to standard error and null is returned.
	 */
	public static String prtStackTrace(Throwable e) {
		String retVal = null;
		try {
			final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			final java.io.PrintWriter pw = new java.io.PrintWriter(new java.io.OutputStreamWriter(out));
			e.printStackTrace(pw);
			// Closing the writer flushes its buffered characters into the byte stream. Without it,
			// toString could return an incomplete or empty trace.
			pw.close();
			retVal = out.toString();
		} catch (Throwable t) {
			// If can't print the stack trace, have to degrade to the standard API
			e.printStackTrace();
		}
		return retVal;
	}

	public static void prtException(Throwable t) {
	}

	public static void prtMsg(String s) {
		System.out.println("\n  " + s);
	}

	/**
	 * Writes s to the shared DetailTrace instance. The Function argument is not used.
	 */
	public static void prtDet(Function f, String s) {
		DetailTrace d = DetailTrace.getDetailTraceInstance();
		d.printLine(s);
	}

	/**
	 * Writes the message with the exception prefix to both the detail trace and the Function
	 * trace, then the stack trace of the exception that DetailTrace recorded as the first error.
	 * That is the exception the firstError calls throughout this class capture before rethrowing
	 * bare KHDExceptions.
	 */
	public static void prtErr(Function f, String s) {
		DetailTrace d = DetailTrace.getDetailTraceInstance();
		d.printLine(EXCEPTION_PREFIX + s);
		f.print(EXCEPTION_PREFIX + s);
		f.print(prtStackTrace(d.getFirstException()));
	}
}
