/* Stand-in of the Niagara host API, written from this module's calls: a reference to an object, as text. */
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;

public final class BOrd extends BValue {
  public static final BOrd NULL = new BOrd("null");
  private final String ord;

  private BOrd(String ord) { this.ord = ord; }

  public static BOrd make(String ord) { return new BOrd(ord); }

  /** An h: ord resolves to the component with that handle in the station that holds the base. */
  public BObject get(BObject base) {
    BComponent root = (BComponent) base;
    while (root.getParent() != null) { root = root.getParent(); }
    for (BComponent c : root.getTree()) {
      if (ord.equals(c.getHandleOrd().toString())) { return c; }
    }
    throw new UnresolvedException(ord);
  }

  @Override
  public String toString() { return ord; }
}
