/* Stand-in of the Niagara host API, written from this module's calls: the object types that the BACnet standard names, by number. */
package javax.baja.bacnet.enums;

import java.util.Arrays;
import java.util.List;

public final class BBacnetObjectType {
  private static final List<String> TAGS = Arrays.asList(
      "analogInput", "analogOutput", "analogValue", "binaryInput", "binaryOutput", "binaryValue",
      "calendar", "command", "device", "eventEnrollment", "file", "group", "loop",
      "multiStateInput", "multiStateOutput", "notificationClass", "program", "schedule",
      "averaging", "multiStateValue", "trendLog", "lifeSafetyPoint", "lifeSafetyZone",
      "accumulator", "pulseConverter", "eventLog", "globalGroup", "trendLogMultiple",
      "loadControl", "structuredView", "accessDoor", "timer", "accessCredential", "accessPoint",
      "accessRights", "accessUser", "accessZone", "credentialDataInput", "networkSecurity",
      "bitstringValue", "characterstringValue", "datePatternValue", "dateValue",
      "datetimePatternValue", "datetimeValue", "integerValue", "largeAnalogValue",
      "octetstringValue", "positiveIntegerValue", "timePatternValue", "timeValue",
      "notificationForwarder", "alertEnrollment", "channel", "lightingOutput");

  private BBacnetObjectType() {}

  /** The number of the type of that name, else -1. */
  public static int ordinal(String tag) { return TAGS.indexOf(tag); }

  /** The name of the type of that number, else the number. */
  public static String tag(int ordinal) {
    return ordinal >= 0 && ordinal < TAGS.size() ? TAGS.get(ordinal) : String.valueOf(ordinal);
  }
}
