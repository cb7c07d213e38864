/* Stand-in of the Niagara host API, written from this module's calls: a control point. */
package javax.baja.control;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.sys.BComponent;

public class BControlPoint extends BComponent {
  /** The point's proxy extension, its first child of that kind, else null. */
  public BAbstractProxyExt getProxyExt() {
    BAbstractProxyExt[] exts = getChildren(BAbstractProxyExt.class);
    return exts.length == 0 ? null : exts[0];
  }
}
