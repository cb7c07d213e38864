/* Stand-in of the Niagara host API, written from this module's calls: the host's unchecked exception. */
package javax.baja.sys;

public class BajaRuntimeException extends RuntimeException {
  public BajaRuntimeException(String message) { super(message); }

  /** Wraps a cause, with the cause's message as its own. */
  public BajaRuntimeException(Throwable cause) { super(cause.getMessage(), cause); }
}
