/* Stand-in of the Niagara host API, written from this module's calls: where a descriptor stands. */
package javax.baja.driver.util;

import javax.baja.sys.BValue;

public final class BDescriptorState extends BValue {
  public static final BDescriptorState idle = new BDescriptorState("idle");
  public static final BDescriptorState inProgress = new BDescriptorState("inProgress");
  private final String name;

  private BDescriptorState(String name) { this.name = name; }

  @Override
  public String toString() { return name; }
}
