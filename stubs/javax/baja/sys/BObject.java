/* Stand-in of the Niagara host API, written from this module's calls: the root of every host object. */
package javax.baja.sys;

public class BObject {
  public Type getType() { return Sys.loadType(getClass()); }
}
