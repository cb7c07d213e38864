/* Stand-in of the Niagara host API, written from this module's calls: an ord or name that leads nowhere. */
package javax.baja.naming;

import javax.baja.sys.BajaRuntimeException;

public class UnresolvedException extends BajaRuntimeException {
  public UnresolvedException(String message) { super(message); }
}
