/* Stand-in of the Niagara host API, written from this module's calls: where the station's audit events go. */
package javax.baja.security;

public interface Auditor {
  void audit(AuditEvent event);
}
