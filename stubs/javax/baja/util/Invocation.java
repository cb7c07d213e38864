/* Stand-in of the Niagara host API, written from this module's calls: an action invocation to run on a worker. */
package javax.baja.util;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public class Invocation implements Runnable {
  private final BComponent target;
  private final Action action;
  private final BValue argument;
  private final Context cx;

  public Invocation(BComponent target, Action action, BValue argument, Context cx) {
    this.target = target;
    this.action = action;
    this.argument = argument;
    this.cx = cx;
  }

  @Override
  public void run() { target.invoke(action, argument, cx); }

  @Override
  public String toString() { return target + "." + action; }
}
