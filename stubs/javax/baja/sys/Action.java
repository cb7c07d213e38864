/* Stand-in of the Niagara host API, written from this module's calls: an action slot of a component class. */
package javax.baja.sys;

public final class Action {
  /** The name of the static field that holds this slot, set when its class is first built. */
  String name;

  Action() {}

  @Override
  public String toString() { return name; }
}
