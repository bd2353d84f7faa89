/*
 * Holds flags for tracing, messages and stack traces, plus sentinel values named as nulls for
 * integer, decimal, timestamp and string types.
 */
package com.syrerio.twh.ksy;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Project wide public constants
 */

public interface KSYGlobals {
    public boolean IS_TRACING = true;
    public boolean IS_VERBOSE = false;
    public boolean IS_MESSAGE = true;
    public boolean IS_STACKTRACE = true;
    
    public boolean IS_CUSTOM_DETAIL_TRACE = true;
    public boolean IS_CUSTOM_DETAIL_FLOW = false;
    public String  CUSTOM_DETAIL_DEFAULT_LEVEL = "1";
    
    public boolean IS_RAS1_DETAIL_TRACE = false;
    public boolean IS_CUSTOM_DETAIL_STDOUT = false;
    
    /**
     * One above Integer.MIN_VALUE.
     */
    public static final int    NULL_INTEGER = -2147483647 ;
    public static final BigDecimal NULL_DECIMAL6 = new BigDecimal("-999999");
    public static final BigDecimal NULL_DECIMAL4 = new BigDecimal("-9999");
    public static final BigDecimal NULL_DECIMAL2 = new BigDecimal("-99");
    /**
     * One millisecond before the 1970 epoch.
     */
    public static final Timestamp NULL_TIMESTAMP = new Timestamp(-1);
    /**
     * A new String instance, so == against the literal nullstring is false; compare with equals.
     */
    public static final String    NULL_STRING    = new String("nullstring");
};
