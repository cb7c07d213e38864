/* Stand-in of the Niagara host API, written from this module's calls: the texts of a module's module.lexicon. */
package javax.baja.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import javax.baja.sys.BModule;
import javax.baja.sys.BajaRuntimeException;

public final class Lexicon {
  private Lexicon() {}

  /** The module's text for the key, with {0}... taken from the arguments; a key it lacks gives the key itself. */
  public static String text(String module, String key, Object[] args) {
    Properties texts = new Properties();
    BModule found = BModule.find(module);
    if (found != null) {
      try (InputStream in = found.open("module.lexicon")) {
        texts.load(in);
      } catch (IOException e) {
        throw new BajaRuntimeException(e);
      }
    }
    String text = texts.getProperty(key);
    return text == null ? key : MessageFormat.format(text, args);
  }
}
