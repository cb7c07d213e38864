/* Stand-in of the Niagara host API, written from this module's calls: an icon, by its file name. */
package javax.baja.sys;

public final class BIcon extends BValue {
  private final String file;

  private BIcon(String file) { this.file = file; }

  public static BIcon std(String file) { return new BIcon(file); }

  @Override
  public String toString() { return file; }
}
