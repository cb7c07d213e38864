/* Stand-in of the Niagara host API, written from this module's calls: what ties a point to its driver. */
package javax.baja.control.ext;

import javax.baja.sys.BComponent;

public class BAbstractProxyExt extends BComponent {}
