/* Stand-in of the Niagara host API, written from this module's calls: the escaping of slot names. */
package javax.baja.naming;

public final class SlotPath {
  private SlotPath() {}

  /** A character that is not a letter, digit or _, or a leading digit, becomes $ and two hex digits. */
  public static String escape(String name) {
    StringBuilder escaped = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
      if (letter || (i > 0 && c >= '0' && c <= '9')) {
        escaped.append(c);
      } else {
        escaped.append(String.format("$%02x", (int) c));
      }
    }
    return escaped.toString();
  }

  public static String unescape(String name) {
    StringBuilder plain = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      if (name.charAt(i) == '$') {
        plain.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
        i += 2;
      } else {
        plain.append(name.charAt(i));
      }
    }
    return plain.toString();
  }
}
