package com.ibm.itm.khd.mig.common;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * KHDGlobals
 * @description static constants
 */

public interface KHDGlobals {
	
	// flag constants for control of status printing
	boolean IS_TRACING = true;
	boolean IS_VERBOSE = true;
	boolean IS_MESSAGE = true;
	boolean IS_STACKTRACE = false;
	
	//flag constant for control of detail trace
	boolean IS_CUSTOM_DETAIL_TRACE = true;
	boolean IS_CUSTOM_DETAIL_FLOW = false;
	String CUSTOM_DETAIL_DEFAULT_LEVEL = "1";
	
	boolean IS_RAS1_DETAIL_TRACE = false;
	boolean IS_CUSTOM_DETAIL_STDOUT = false;	
	
	// constants used for database objects with null capability
	int NULL_INTEGER = -2147483647;
	/**
	 * Sentinels for null database values; compare with compareTo, because BigDecimal.equals also
	 * compares scale.
	 */
	BigDecimal NULL_DECIMAL6 = new BigDecimal("-999999");
	BigDecimal NULL_DECIMAL4 = new BigDecimal("-9999");
	BigDecimal NULL_DECIMAL2 = new BigDecimal("-99");
	
	/**
	 * One millisecond before the epoch.
	 */
	Timestamp NULL_TIMESTAMP = new Timestamp(-1);
	
	/**
	 * new String makes a distinct instance, so == matches only this object; use equals for the
	 * text.
	 */
	String NULL_STRING = new String("nullstring");
	
	int MAX_NEGATIVE_FOURBYTE = -2147483647; 
}
