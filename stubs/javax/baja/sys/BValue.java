/* Stand-in of the Niagara host API, written from this module's calls: a value that a slot can hold. */
package javax.baja.sys;

public class BValue extends BObject {}
