/* Stand-in of the Niagara host API, written from this module's calls: a checked exception whose message is a lexicon text. */
package javax.baja.sys;

import javax.baja.util.Lexicon;

public class LocalizableException extends Exception {
  public LocalizableException(String module, String key) { super(Lexicon.text(module, key, null)); }
}
