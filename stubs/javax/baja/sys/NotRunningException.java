/* Stand-in of the Niagara host API, written from this module's calls: a call that needs a running component. */
package javax.baja.sys;

public class NotRunningException extends BajaRuntimeException {
  public NotRunningException() { super("Not running"); }
}
