package com.syrerio.twh.ksy.dev;

/**
 * This exception class represents any exception thrown by the code. This
 * exception generally is caught by the entry point to an application.
 * <p>
 */

public class AnyException extends Exception {
  //--------------------------------------------------------------------
  // Constants

  /**
   * Version id for serialized form.
   */
  private static final long serialVersionUID = 0L;

  //--------------------------------------------------------------------
  // Constructors

  /**
   * Instantiates a new exception object without a detail message.
   */
  public AnyException() {
  }

  /**
   * Instantiates a new exception object with a detail message.
   * 
   * @param _message message to be logged as detail message.
   */
  public AnyException(String _message) {
    // Only the detail message is kept; getCause() stays null unless initCause is called later.
    super(_message);
  }

  /**
   * Instantiates a new exception object with a cause and detail message.
   * 
   * @param _message message to be logged as detail message.
   * @param _cause cause of the exception.
   */
  public AnyException(String _message,
                      Throwable _cause) {
    // Keeping the cause lets printed stack traces show the underlying failure after the "Caused
    // by" line.
    super(_message, _cause);
  }

}
