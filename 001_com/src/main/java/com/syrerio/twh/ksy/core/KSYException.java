package com.syrerio.twh.ksy.core;

/**
 * KSYException is the SY exception object. Note that this is a general
 * purpose exception that is thrown in any error situation that does not have
 * its own exception.
 * 
 */
public class KSYException extends java.lang.Exception {
    /**
     * Fixed value; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Creates new KSYException without detail message.
     */
    public KSYException() {
    }

    /**
     * Constructs an KSYException with the specified detail message.
     * @param msg the detail message.
     */
    public KSYException(String msg) {
        super(msg);
    }

    /**
     * Constructs an KSYException with the specified detail message and
     * the specified cause.
     * @param msg the detail message.
     * @param cause the cause.
     */
    public KSYException(String msg, Throwable cause) {
    	// The cause stays available through getCause() and appears in printed stack traces.
    	super(msg, cause);
    }    
    
}
