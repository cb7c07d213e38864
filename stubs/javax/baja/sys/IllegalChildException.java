/* Stand-in of the Niagara host API, written from this module's calls: a parent refuses a child; the message is a lexicon text. */
package javax.baja.sys;

import javax.baja.util.Lexicon;

public class IllegalChildException extends BajaRuntimeException {
  public IllegalChildException(String module, String key, Object[] args) { super(Lexicon.text(module, key, args)); }
}
