package com.ibm.usmi.snmp.client;

/**
 * Exception raised by the SNMP client code.
 */
public class TWGSNMPException extends Exception {

  /**
   * Constructor with no detail message and no cause.
   */
  public TWGSNMPException() {
    super();    
  } 
  
  /**
   * Constructs a <code>TWGSNMPException</code> with the specified detail message.
   * @param exceptionMessage the detail message.
   */
  public TWGSNMPException(final String exceptionMessage) {
    super(exceptionMessage);   
  } 
  
  /**
   * Constructs a <code>TWGSNMPException</code> with the 
   * specified detail message and cause.
   *
   * @param  exceptionMessage the detail message.
   * @param  t   the cause (which is saved for later retrieval by the
   *             {@link #getCause()} method).  (A <tt>null</tt> value is
   *             permitted, and indicates that the cause is 
   *             nonexistent or unknown.)
   */
 public TWGSNMPException(final String exceptionMessage, 
                                     final Throwable t) {
     super(exceptionMessage, t);
 }

 /**
  * Constructs a <code>TWGSNMPException</code> with the 
  * specified cause and a
  * detail message of <tt>(cause==null ? null : cause.toString())</tt>
  * (which typically contains the class and detail message of 
  * <tt>cause</tt>).
  *
  * @param  t the cause (which is saved for later retrieval by
  *         the {@link #getCause()} method).  (A <tt>null</tt>
  *         value is permitted, and indicates that the cause is 
  *         nonexistent or unknown.)
  */
 public TWGSNMPException(final Throwable t) {
     super(t);
 }
}
