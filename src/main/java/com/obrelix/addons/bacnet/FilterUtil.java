package com.obrelix.addons.bacnet;

import com.obrelix.addons.bacnet.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetObjectType;
import javax.baja.bacnet.point.BBacnetPointDeviceExt;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.control.BControlPoint;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;

/**
 * FilterUtil handles interrogation of the source of an alarm
 */
abstract class FilterUtil {

  /**
   * These are the object type ordinals whose alarms are checked against station points. Records
   * from any other type are never discarded by the unknown-object filter and never get source name
   * or hyperlink revisions.
   */
  private static final Set<Integer> FILTER_OBJECT_TYPES;
  // Object types whose alarms can be matched against points in the station

  static {
    Set<Integer> objTypes = new HashSet<Integer>();
    objTypes.add(0);
    objTypes.add(1);
    objTypes.add(2);
    objTypes.add(3);
    objTypes.add(4);
    objTypes.add(5);
    objTypes.add(13);
    objTypes.add(14);
    objTypes.add(19);
    objTypes.add(46);
    objTypes.add(12);
    objTypes.add(23);
    objTypes.add(24);
    FILTER_OBJECT_TYPES = Collections.unmodifiableSet(objTypes);
  }
  
  /**
   * @param as alarm notification
   * @return a bacnet object id from the alarm, AlarmFacet "objectId", or null if it is missing
   */
  static BBacnetObjectIdentifier resolveBacnetObjectId(BAlarmRecord as) {
    final BObject alarmFacetOid = as.getAlarmFacet("objectId"); // e.g. analogInput:2331
    // A missing facet gives null, which callers treat as an object id that could not be
    // determined.
    if (!(alarmFacetOid instanceof BValue)) {
      Log.log.warning("Error decoding BBacnetObjectIdentifier from " + as);
      return null;
    } else {
      // The text is split on colon, underscore or space, and only the first two parts are used.
      // "analogInput:2331" and "analogInput_2331" both give type analogInput, instance 2331.
      final String[] oidParts = alarmFacetOid.toString().split("[:_ ]");
      final int objectType = BBacnetObjectType.ordinal(oidParts[0]);
      final int instanceNumber = Integer.parseInt(oidParts[1]);
      if (Log.log.isLoggable(Level.FINER)) {
        Log.log.finer(
            "Extracted objectType:" +
                objectType +
                " & instanceNumber:" +
                instanceNumber);
      }
      return BBacnetObjectIdentifier.make(objectType, instanceNumber);
    }
  }
  
  /**
   * @param points    points
   * @param boi       bacnet object referenced by alarm
   * @param disableStrictObjectCheck skip verifying the object id of the found point
   * @return point which was found in station database
   * @throws UnresolvedException if no matching point is found
   */
  static BControlPoint findPoint(BBacnetPointDeviceExt points, BBacnetObjectIdentifier boi, boolean disableStrictObjectCheck) {
    // Only the first returned point is checked and returned, even when several points share the
    // object id.
    final BControlPoint[] bbps = points.findPoints(boi);
    boolean found = bbps.length > 0;
    // Unless the check is disabled, the first point's proxy object id must equal boi exactly, so a
    // match from findPoints alone is not enough. Its proxy ext is cast to BBacnetProxyExt.
    if (found && !disableStrictObjectCheck) {
      if (Log.log.isLoggable(Level.FINEST)) {
        Log.log.finest(boi.toString() + " verifying true identity of point for: " + boi);
      }
      final BBacnetObjectIdentifier ido = ((BBacnetProxyExt) bbps[0].getProxyExt())
          .getObjectId();
      found = boi.equals(ido);
    }
    // !found is tested first so an empty array is never indexed. This method never returns null: a
    // missing, mismatched or null first point throws.
    if (!found || !(bbps[0] instanceof BControlPoint)) {
      throw new UnresolvedException("Point not found in station " + boi);
    } else {
      if (Log.log.isLoggable(Level.FINER)) {
        Log.log.finer(boi.toString() + (found ? "" : " not") + " found in this station");
      }
      return bbps[0];
    }
  }
  
  /**
   * @param points            points of the device
   * @param boi               bacnet object referenced by alarm, may be null
   * @param filterOnError     setting used when the object id could not be determined
   * @param strictObjectCheck passed to findPoint to skip the object id check
   * @return true if the alarm source is not known in the station
   */
  static boolean isAlarmSourceUnknown(BBacnetPointDeviceExt points, BBacnetObjectIdentifier boi,
      boolean filterOnError, boolean strictObjectCheck) {
    boolean alarmUnknown;
    if (boi == null) {
      alarmUnknown = !filterOnError; // Couldn't determine object id, treated as unknown unless filterOnError is set 
    } else if (isAlarmingObjectFilteredType(boi)) {
      alarmUnknown = false; // The object is of a type which cannot be checked
    } else {
      try {
        final BControlPoint point = findPoint(points, boi, strictObjectCheck);
        alarmUnknown = point == null;
      } catch (UnresolvedException ue) {
        alarmUnknown = true;// return true if point could not be resolved by proxy ext 
      }
    }
    return alarmUnknown;
  }
  
  /**
   * @param objectId
   * @return true if the object type is not supported for filtering or revision of alarms
   */
  static boolean isAlarmingObjectFilteredType(BBacnetObjectIdentifier objectId) {
    if (!FILTER_OBJECT_TYPES.contains(objectId.getObjectType())) {
      if (Log.log.isLoggable(Level.FINE)) {
        Log.log.fine("Not possible to filter or apply displayName for alarm given object type of: " +
            objectId.toString());
      }
      return true; // If the event object type is not on the list return true = do not filter
    }
    return false; // The referenced object type is supported 
  }

}
