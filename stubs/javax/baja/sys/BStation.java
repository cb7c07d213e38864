/* Stand-in of the Niagara host API, written from this module's calls: the root of the component tree. */
package javax.baja.sys;

public class BStation extends BComponent {
  /** Marks every component running and calls started(), parent first. */
  public void start() {
    Sys.station = this;
    setRunning(this, true);
  }

  /** Marks the station not running first, then stops every component. */
  public void stop() { setRunning(this, false); }
}
