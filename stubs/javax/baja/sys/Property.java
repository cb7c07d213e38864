/* Stand-in of the Niagara host API, written from this module's calls: a property slot of a component class. */
package javax.baja.sys;

public final class Property {
  /** The name of the static field that holds this slot, set when its class is first built. */
  String name;
  private final BValue defaultValue;

  Property(BValue defaultValue) { this.defaultValue = defaultValue; }

  public BValue getDefaultValue() { return defaultValue; }
}
