/* Stand-in of the Niagara host API, written from this module's calls: a descriptor that imports one history from its device. */
package javax.baja.driver.history;

import javax.baja.driver.util.BDescriptor;

public class BHistoryImport extends BDescriptor {}
