/* Stand-in of the Niagara host API, written from this module's calls: a duration in milliseconds. */
package javax.baja.sys;

public final class BRelTime extends BValue {
  public static final BRelTime DEFAULT = new BRelTime(0);
  private final long millis;

  private BRelTime(long millis) { this.millis = millis; }

  public static BRelTime make(long millis) { return new BRelTime(millis); }

  public static BRelTime makeSeconds(int seconds) { return new BRelTime(seconds * 1000L); }

  public long getMillis() { return millis; }

  @Override
  public String toString() { return millis + "ms"; }
}
