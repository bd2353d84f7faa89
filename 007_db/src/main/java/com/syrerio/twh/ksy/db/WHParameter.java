package com.syrerio.twh.ksy.db;

import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.DetailTrace;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Parameter of the SQL provided by application
 */

public class WHParameter {
		// Parameters BEGIN
		

		// Parameter number in the generated SQL string
		private int parameterNumber;
		// Parameter name
		private String parameterName;
		// Type of the parameter 
		private int parameterType;
		// Length of this parameter
		private int parameterLength;
		
		// Following are actual values of the parameter
		private String stringValue;
		private int intValue;
		private long longValue;
		private Timestamp timestampValue;
		private BigDecimal decimalValue;
		/**
		 * Independent of the value fields: setting it clears none of them, and storing a null
		 * string, decimal or timestamp does not set it.
		 */
		private boolean nullValue;
		
		private boolean inWhere;	// Specifies if the parameter used in where section of SQL
		private boolean inSet;		// Specifies if the parameter specified in a set expression i.e. at the right 
									// hand side of operator 
		
		// Parameters END
		private WHPreparedStatement whPrepStmt;
		
		private static final int dtLevel = 5; // Detail trace level

		/**
		 * Shared by all instances and false until the first constructor runs; each new instance
		 * overwrites it, and flow below, with the current trace setting for level 5.
		 */
		private static boolean detail = false;
		
		private static boolean flow = false;

		/**
		 * Copied once when the class loads, not per instance.
		 */
		private static String nl = Enable.NEWLINE; // Line separator
		
		/**
		 * Leaves the name null and the number 0 until the setters are called; value fields keep
		 * Java defaults, so int and long read 0 and object values read null.
		 */
		public WHParameter() {
			detail = DetailTrace.isDetail(dtLevel);
			flow = DetailTrace.isFlow(dtLevel);
			
		}
		
		/**
		 * The number is stored as given, with no range check.
		 */
		public WHParameter(String inParameterName, int inParameterNumber) {
			detail = DetailTrace.isDetail(dtLevel);
			flow = DetailTrace.isFlow(dtLevel);
			parameterName = inParameterName;
			parameterNumber = inParameterNumber;
		}

		public String getParameterName() {
			return parameterName;
		}

		public void setParameterName(String parameterName) {
			this.parameterName = parameterName;
		}

		public int getParameterNumber() {
			return parameterNumber;
		}

		public void setParameterNumber(int parameterNumber) {
			this.parameterNumber = parameterNumber;
		}

		public boolean isInSet() {
			return inSet;
		}

		public void setInSet(boolean inSet) {
			this.inSet = inSet;
		}

		public boolean isInWhere() {
			return inWhere;
		}

		public void setInWhere(boolean inWhere) {
			this.inWhere = inWhere;
		}

		public boolean isNullValue() {
			return nullValue;
		}

		public void setNullValue(boolean nullValue) {
			this.nullValue = nullValue;
		}

		public String getStringValue() {
			return stringValue;
		}

		public void setStringValue(String stringValue) {
			this.stringValue = stringValue;
		}

		public int getParameterType() {
			return parameterType;
		}

		public void setParameterType(int parameterType) {
			this.parameterType = parameterType;
		}

		public WHPreparedStatement getWhPrepStmt() {
			return whPrepStmt;
		}

		public void setWhPrepStmt(WHPreparedStatement whPrepStmt) {
			this.whPrepStmt = whPrepStmt;
		}

		public int getParameterLength() {
			return parameterLength;
		}

		public void setParameterLength(int parameterLength) {
			this.parameterLength = parameterLength;
		}

		public BigDecimal getDecimalValue() {
			return decimalValue;
		}

		public void setDecimalValue(BigDecimal decimalValue) {
			this.decimalValue = decimalValue;
		}

		public int getIntValue() {
			return intValue;
		}

		public void setIntValue(int intValue) {
			this.intValue = intValue;
		}

		public long getLongValue() {
			return longValue;
		}

		public void setLongValue(long longValue) {
			this.longValue = longValue;
		}

		public Timestamp getTimestampValue() {
			return timestampValue;
		}

		public void setTimestampValue(Timestamp timestampValue) {
			this.timestampValue = timestampValue;
		}


 
 }
