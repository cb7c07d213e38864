/* Stand-in of the Niagara host API, written from this module's calls: a device of a driver network. */
package javax.baja.driver;

import javax.baja.sys.BComponent;

public class BDevice extends BComponent {}
