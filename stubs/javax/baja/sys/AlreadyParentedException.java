/* Stand-in of the Niagara host API, written from this module's calls: a value already has a parent. */
package javax.baja.sys;

public class AlreadyParentedException extends BajaRuntimeException {
  public AlreadyParentedException(String message) { super(message); }
}
