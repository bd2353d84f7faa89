package com.syrerio.twh.khd;

/**
 * KHDException is a generic exception thrown by KHD java
 */

public class KHDException extends java.lang.Exception {
  public KHDException()  {
    super();
  }
  public KHDException(String msg)  {
    super(msg);
  }
  /**
   * Keeps the underlying failure available through getCause.
   */
  public KHDException(String msg, Throwable cause)  {
    super(msg, cause);
  }

} // end class
