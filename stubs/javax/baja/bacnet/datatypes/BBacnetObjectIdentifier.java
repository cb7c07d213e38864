/* Stand-in of the Niagara host API, written from this module's calls: a BACnet object's type and instance. */
package javax.baja.bacnet.datatypes;

import javax.baja.bacnet.enums.BBacnetObjectType;
import javax.baja.sys.BValue;

public final class BBacnetObjectIdentifier extends BValue {
  private final int objectType;
  private final int instanceNumber;

  private BBacnetObjectIdentifier(int objectType, int instanceNumber) {
    this.objectType = objectType;
    this.instanceNumber = instanceNumber;
  }

  public static BBacnetObjectIdentifier make(int objectType, int instanceNumber) {
    return new BBacnetObjectIdentifier(objectType, instanceNumber);
  }

  public int getObjectType() { return objectType; }

  @Override
  public boolean equals(Object o) {
    return o instanceof BBacnetObjectIdentifier
        && ((BBacnetObjectIdentifier) o).objectType == objectType
        && ((BBacnetObjectIdentifier) o).instanceNumber == instanceNumber;
  }

  @Override
  public int hashCode() { return objectType * 31 + instanceNumber; }

  /** As analogInput:2331. */
  @Override
  public String toString() { return BBacnetObjectType.tag(objectType) + ':' + instanceNumber; }
}
