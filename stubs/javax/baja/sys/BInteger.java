/* Stand-in of the Niagara host API, written from this module's calls: an int value. */
package javax.baja.sys;

public final class BInteger extends BValue {
  public static final BInteger DEFAULT = new BInteger(0);
  private final int value;

  private BInteger(int value) { this.value = value; }

  public static BInteger make(int value) { return new BInteger(value); }

  public int getInt() { return value; }

  @Override
  public String toString() { return String.valueOf(value); }
}
