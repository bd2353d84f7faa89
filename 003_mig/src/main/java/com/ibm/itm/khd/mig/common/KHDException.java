package com.ibm.itm.khd.mig.common;

/**
 * KHDException models errors within the toolkit
 */
public class KHDException
	extends Exception {


	/**
	 * Constructor for KHDException.
	 */
	public KHDException() {
		super();
	}

	/**
	 * Constructor for KHDException.
	 * @param message
	 */
	public KHDException(String message) {
		super(message);
	}

	/**
	 * Constructor for KHDException.
	 * @param message
	 * @param cause
	 */
	public KHDException(String message, Throwable cause) {
		// Keeps the underlying error available through getCause. The exception is checked, so
		// callers must catch or declare it.
		super(message, cause);
	}

}
