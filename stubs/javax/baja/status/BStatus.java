/* Stand-in of the Niagara host API, written from this module's calls: the status of a network or descriptor. */
package javax.baja.status;

import javax.baja.sys.BValue;

public final class BStatus extends BValue {
  public static final BStatus ok = new BStatus("ok");
  public static final BStatus disabled = new BStatus("disabled");
  public static final BStatus fault = new BStatus("fault");
  public static final BStatus down = new BStatus("down");
  private final String name;

  private BStatus(String name) { this.name = name; }

  @Override
  public String toString() { return "{" + name + "}"; }
}
