/* Stand-in of the Niagara host API, written from this module's calls: a child refuses a parent; the message is a lexicon text. */
package javax.baja.sys;

import javax.baja.util.Lexicon;

public class IllegalParentException extends BajaRuntimeException {
  public IllegalParentException(String module, String key, Object[] args) { super(Lexicon.text(module, key, args)); }
}
