/* Stand-in of the Niagara host API, written from this module's calls: one audited change. */
package javax.baja.security;

public final class AuditEvent {
  public final String operation;
  public final String target;
  public final String slotName;
  public final String oldValue;
  public final String value;
  public final String userName;

  public AuditEvent(String operation, String target, String slotName, String oldValue, String value, String userName) {
    this.operation = operation;
    this.target = target;
    this.slotName = slotName;
    this.oldValue = oldValue;
    this.value = value;
    this.userName = userName;
  }
}
