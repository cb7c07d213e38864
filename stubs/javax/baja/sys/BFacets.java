/* Stand-in of the Niagara host API, written from this module's calls: the named hints of a slot. */
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BFacets extends BValue {
  private final Map<String, BValue> facets = new LinkedHashMap<>();

  private BFacets() {}

  public static BFacets make(String name, BValue value) {
    BFacets made = new BFacets();
    made.facets.put(name, value);
    return made;
  }

  public static BFacets make(String name, boolean value) { return make(name, BBoolean.make(value)); }

  public static BFacets make(BFacets a, BFacets b) {
    BFacets made = new BFacets();
    made.facets.putAll(a.facets);
    made.facets.putAll(b.facets);
    return made;
  }

  @Override
  public String toString() { return facets.toString(); }
}
