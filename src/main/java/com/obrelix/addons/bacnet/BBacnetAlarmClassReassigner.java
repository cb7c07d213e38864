package com.obrelix.addons.bacnet;

import com.obrelix.addons.bacnet.util.Log;
import com.obrelix.addons.bacnet.util.ParentLegal;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.alarm.BBacnetAlarmDeviceExt;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.point.BBacnetPointDeviceExt;
import javax.baja.control.BControlPoint;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.IllegalChildException;
import javax.baja.sys.IllegalParentException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBacnetAlarmClassReassigner
 */
@NiagaraType
@NiagaraProperties({
        // While enabled is false, every record goes straight to fallbackAlarmClass with no
        // filtering, revision or child matching. numberDiscarded counts records dropped by the
        // unknown-object filter, and this class only ever increments it.
        @NiagaraProperty(name = "enabled",
                type = "boolean",
                defaultValue = "true",
                flags = 4
        ),
        @NiagaraProperty(name = "fallbackAlarmClass",
                type = "String",
                defaultValue = "defaultAlarmClass",
                flags = 8,
                facets = {
                        @Facet("BFacets.make(BFacets.FIELD_EDITOR, BString.make(\"alarm:AlarmClassFE\"))")
                }
        ),
        @NiagaraProperty(name = "useBacnetAlarmPriority",
                type = "boolean",
                defaultValue = "false",
                flags = 261
        ),
        @NiagaraProperty(name = "setAlarmHyperlink",
                type = "boolean",
                defaultValue = "false",
                flags = 256
        ),
        @NiagaraProperty(name = "replaceSourcenameWithDisplayname",
                type = "boolean",
                defaultValue = "false",
                flags = 256
        ),
        @NiagaraProperty(name = "filterAlarmsFromUnknownObjects",
                type = "boolean",
                defaultValue = "false",
                flags = 256
        ),
        @NiagaraProperty(name = "numberDiscarded",
                type = "int",
                defaultValue = "0",
                flags = 65603
        ),
        @NiagaraProperty(name = "filterAlarmsOnError",
                type = "boolean",
                defaultValue = "false",
                flags = 260
        ),
        @NiagaraProperty(name = "disableStrictObjectIdCheck",
                type = "boolean",
                defaultValue = "false",
                flags = 260
        ),
})
public class BBacnetAlarmClassReassigner extends BComponent {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "enabled"

  /**
   * Slot for the {@code enabled} property.
   * @see #getEnabled
   * @see #setEnabled
   */
  public static final Property enabled = newProperty(4, true, null);
  
  /**
   * Get the {@code enabled} property.
   * @see #enabled
   */
  public boolean getEnabled() { return getBoolean(enabled); }
  
  /**
   * Set the {@code enabled} property.
   * @see #enabled
   */
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  //endregion Property "enabled"

  //region Property "fallbackAlarmClass"

  /**
   * Slot for the {@code fallbackAlarmClass} property.
   * @see #getFallbackAlarmClass
   * @see #setFallbackAlarmClass
   */
  public static final Property fallbackAlarmClass = newProperty(8, "defaultAlarmClass",BFacets.make("fieldEditor",BString.make("alarm:AlarmClassFE")));
  
  /**
   * Get the {@code fallbackAlarmClass} property.
   * @see #fallbackAlarmClass
   */
  public String getFallbackAlarmClass() { return getString(fallbackAlarmClass); }
  
  /**
   * Set the {@code fallbackAlarmClass} property.
   * @see #fallbackAlarmClass
   */
  public void setFallbackAlarmClass(String v) { setString(fallbackAlarmClass, v, null); }

  //endregion Property "fallbackAlarmClass"

  //region Property "useBacnetAlarmPriority"

  /**
   * Slot for the {@code useBacnetAlarmPriority} property.
   * @see #getUseBacnetAlarmPriority
   * @see #setUseBacnetAlarmPriority
   */
  public static final Property useBacnetAlarmPriority = newProperty(261, false,null);
  
  /**
   * Get the {@code useBacnetAlarmPriority} property.
   * @see #useBacnetAlarmPriority
   */
  public boolean getUseBacnetAlarmPriority() { return getBoolean(useBacnetAlarmPriority); }
  
  /**
   * Set the {@code useBacnetAlarmPriority} property.
   * @see #useBacnetAlarmPriority
   */
  public void setUseBacnetAlarmPriority(boolean v) { setBoolean(useBacnetAlarmPriority, v, null); }

  //endregion Property "useBacnetAlarmPriority"

  //region Property "setAlarmHyperlink"

  /**
   * Slot for the {@code setAlarmHyperlink} property.
   * @see #getSetAlarmHyperlink
   * @see #setSetAlarmHyperlink
   */
  public static final Property setAlarmHyperlink = newProperty(256, false, null);
  
  /**
   * Get the {@code setAlarmHyperlink} property.
   * @see #setAlarmHyperlink
   */
  public boolean getSetAlarmHyperlink() { return getBoolean(setAlarmHyperlink); }
  
  /**
   * Set the {@code setAlarmHyperlink} property.
   * @see #setAlarmHyperlink
   */
  public void setSetAlarmHyperlink(boolean v) { setBoolean(setAlarmHyperlink, v, null); }

  //endregion Property "setAlarmHyperlink"

  //region Property "replaceSourcenameWithDisplayname"

  /**
   * Slot for the {@code replaceSourcenameWithDisplayname} property.
   * @see #getReplaceSourcenameWithDisplayname
   * @see #setReplaceSourcenameWithDisplayname
   */
  public static final Property replaceSourcenameWithDisplayname = newProperty(256, false, null);
  
  /**
   * Get the {@code replaceSourcenameWithDisplayname} property.
   * @see #replaceSourcenameWithDisplayname
   */
  public boolean getReplaceSourcenameWithDisplayname() { return getBoolean(replaceSourcenameWithDisplayname); }
  
  /**
   * Set the {@code replaceSourcenameWithDisplayname} property.
   * @see #replaceSourcenameWithDisplayname
   */
  public void setReplaceSourcenameWithDisplayname(boolean v) { setBoolean(replaceSourcenameWithDisplayname, v, null); }

  //endregion Property "replaceSourcenameWithDisplayname"

  //region Property "filterAlarmsFromUnknownObjects"

  /**
   * Slot for the {@code filterAlarmsFromUnknownObjects} property.
   * @see #getFilterAlarmsFromUnknownObjects
   * @see #setFilterAlarmsFromUnknownObjects
   */
  public static final Property filterAlarmsFromUnknownObjects = newProperty(256, false, null);
  
  /**
   * Get the {@code filterAlarmsFromUnknownObjects} property.
   * @see #filterAlarmsFromUnknownObjects
   */
  public boolean getFilterAlarmsFromUnknownObjects() { return getBoolean(filterAlarmsFromUnknownObjects); }
  
  /**
   * Set the {@code filterAlarmsFromUnknownObjects} property.
   * @see #filterAlarmsFromUnknownObjects
   */
  public void setFilterAlarmsFromUnknownObjects(boolean v) { setBoolean(filterAlarmsFromUnknownObjects, v, null); }

  //endregion Property "filterAlarmsFromUnknownObjects"

  //region Property "numberDiscarded"

  /**
   * Slot for the {@code numberDiscarded} property.
   * @see #getNumberDiscarded
   * @see #setNumberDiscarded
   */
  public static final Property numberDiscarded = newProperty(65603, 0, null);
  
  /**
   * Get the {@code numberDiscarded} property.
   * @see #numberDiscarded
   */
  public int getNumberDiscarded() { return getInt(numberDiscarded); }
  
  /**
   * Set the {@code numberDiscarded} property.
   * @see #numberDiscarded
   */
  public void setNumberDiscarded(int v) { setInt(numberDiscarded, v, null); }

  //endregion Property "numberDiscarded"

  //region Property "filterAlarmsOnError"

  /**
   * Slot for the {@code filterAlarmsOnError} property.
   * @see #getFilterAlarmsOnError
   * @see #setFilterAlarmsOnError
   */
  public static final Property filterAlarmsOnError = newProperty(260, false, null);
  
  /**
   * Get the {@code filterAlarmsOnError} property.
   * @see #filterAlarmsOnError
   */
  public boolean getFilterAlarmsOnError() { return getBoolean(filterAlarmsOnError); }
  
  /**
   * Set the {@code filterAlarmsOnError} property.
   * @see #filterAlarmsOnError
   */
  public void setFilterAlarmsOnError(boolean v) { setBoolean(filterAlarmsOnError, v, null); }

  //endregion Property "filterAlarmsOnError"

  //region Property "disableStrictObjectIdCheck"

  /**
   * Slot for the {@code disableStrictObjectIdCheck} property.
   * @see #getDisableStrictObjectIdCheck
   * @see #setDisableStrictObjectIdCheck
   */
  public static final Property disableStrictObjectIdCheck = newProperty(260, false, null);
  
  /**
   * Get the {@code disableStrictObjectIdCheck} property.
   * @see #disableStrictObjectIdCheck
   */
  public boolean getDisableStrictObjectIdCheck() { return getBoolean(disableStrictObjectIdCheck); }
  
  /**
   * Set the {@code disableStrictObjectIdCheck} property.
   * @see #disableStrictObjectIdCheck
   */
  public void setDisableStrictObjectIdCheck(boolean v) { setBoolean(disableStrictObjectIdCheck, v, null); }

  //endregion Property "disableStrictObjectIdCheck"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BBacnetAlarmClassReassigner.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


/////////////////////////////////////////////////////////////////
// Fields
/////////////////////////////////////////////////////////////////

protected String processorName;


/////////////////////////////////////////////////////////////////
// Routing
/////////////////////////////////////////////////////////////////

/**
 * Routes an alarm record to the alarm class of the first child reassigner that accepts it.<br>
 * If the reassigner is disabled, or no child accepts the record, the record goes to the
 * fallback alarm class.<br>
 * Before routing, the record may be filtered (unknown source object) or revised
 * (display name as source name, hyperlink to the point).
 * 
 * @param as         AlarmRecord being routed
 */
void routeAlarm(BAlarmRecord as) {
  // Records that arrive while the component is not running are dropped here and are not sent to
  // the fallback class.
  if (!this.isRunning()) { return; }
  if (log.isLoggable(Level.FINEST)) { log.finest(this.getName() + " routeAlarm: " + as); }
  if (!this.getEnabled()) { // interaction MUST be enabled 
    if (log.isLoggable(Level.FINE)) {
      log.fine("Router disabled, forwarding record to fallback alarm class: " + this.getFallbackAlarmClass());
    }
    // A disabled reassigner still forwards the record, so disabling it never drops alarms.
    submitToAlarmService(as, getFallbackAlarmClass());
    return;
  }
  // Pre-route work runs only when one of these three options is on. Otherwise no object id is
  // resolved for the record.
  if (this.getFilterAlarmsFromUnknownObjects()
      || this.getReplaceSourcenameWithDisplayname()
      || this.getSetAlarmHyperlink()) {

    // A discarded record returns here without reaching any alarm class, not even the fallback.
    if (this.makePreRouteRevisions(as)) { return; } // record discarded
  }

  boolean published = false;
  // Children are tried in slot order and the first one that returns true wins. A child that
  // returns true has already submitted the record itself, so the loop must stop there or the
  // record would be routed twice.
  for (IAlarmReassigner bnar : getChildren(IAlarmReassigner.class)) {
    if (!bnar.routeAlarm(as)) { continue; }
    if (log.isLoggable(Level.FINE)) { log.fine(this.getName() + " routeAlarm succeeded : " + as); }
    published = true;
    break;
  }

  // This is reached when there are no children or none matched. The fallback class gets the
  // record, and post-route revisions are skipped on this path.
  if (!published) {
    // either no child | no child matched
    if (log.isLoggable(Level.FINE)) {
      log.fine(this.getName() + " routeAlarm failed : " + as);
    }
    submitToAlarmService(as, getFallbackAlarmClass());
  } else { this.makePostRouteRevisions(as); }// else alarm successfully routed 
}

/**
 * @see javax.baja.alarm.BAlarmService#routeAlarm(BAlarmRecord)
 */
void submitToAlarmService(BAlarmRecord as, String alarmClass) {
  // The alarm class is written onto the record before the record is handed to the alarm service,
  // which routes it by that class.
  as.setAlarmClass(alarmClass);
  BAlarmService alarmService = (BAlarmService) Sys.getService(BAlarmService.TYPE);
  alarmService.routeAlarm(as);
}

/**
 * @param as alarm being routed.
 * @return true if the alarm was discarded because its source object is unknown
 */
private boolean makePreRouteRevisions(BAlarmRecord as) {
  // A null id means the objectId facet was missing. The filter then decides by
  // filterAlarmsOnError, and revisions are skipped.
  BBacnetObjectIdentifier boi = FilterUtil.resolveBacnetObjectId(as);
  try {
    // When filtering is on but the source is known, control falls through to the revision branch.
    // Filtering and revisions can therefore both apply to one record.
    if (this.getFilterAlarmsFromUnknownObjects() && FilterUtil.isAlarmSourceUnknown(points, boi, this.getFilterAlarmsOnError(), this.getDisableStrictObjectIdCheck())) {
      if (log.isLoggable(Level.FINE)) {
        log.fine("Discarding alarm as source object not found in station " + as);
      }
      this.setNumberDiscarded(this.getNumberDiscarded() + 1);
      return true;
    } else if ((this.getReplaceSourcenameWithDisplayname() || this.getSetAlarmHyperlink())
        && boi != null
        && !FilterUtil.isAlarmingObjectFilteredType(boi)) {
      // findPoint throws UnresolvedException instead of returning null, so a missing point skips
      // both revisions and lands in the first catch.
      BControlPoint point = FilterUtil.findPoint(points, boi, this.getDisableStrictObjectIdCheck());
      // Both revisions use the same point. The source name is replaced before the hyperlink is
      // set, so a failure in setHyperlink leaves an already replaced source name in place.
      if (this.getReplaceSourcenameWithDisplayname()) { RevisionUtil.replaceSourceName(as, point); }
      if (this.getSetAlarmHyperlink()) { RevisionUtil.setHyperlink(as, point); }
    }
  } catch (UnresolvedException ur) {
    if (log.isLoggable(Level.FINE)) {
      log.log(Level.FINE, "Error replacing source and/or hyperlink on record " + as.getUuid(), ur);
    }
  } catch (Exception e) {
    log.log(Level.WARNING, "Error performing pre-routing tasks on record " + as.getUuid(), e);
  }
  return false;
}

/**
 * @param as alarm that has been routed.
 */
private void makePostRouteRevisions(BAlarmRecord as) {
  // The BACnet alarm priority setting is deprecated and gets reset
  if (this.getUseBacnetAlarmPriority()) {
    // This runs only after a child matched, so the setting is reset by the first record a child
    // routes, not by fallback routing.
    log.warning("Alarm Priority setting is deprecated, changing to false");
    this.setUseBacnetAlarmPriority(false);
  }
}


@Override
public void started() throws Exception {
  // points and alarms stay null until this runs, and makePreRouteRevisions relies on points being
  // set.
  points = getPoints();
  alarms = getAlarmDeviceExt();
  // The processor name joins this component's name and handle, so each reassigner gets its own
  // slot. For example, name Reassigner with handle 12 gives "Reassigner-12" before escaping.
  processorName = SlotPath.escape(getName() + '-' + getHandle().toString());
  // The processor is added only when no slot of that name exists, so a restart reuses the existing
  // one instead of adding a duplicate.
  if (alarms.get(processorName) == null) {
    BCustomBacnetEventProcessor processor = new BCustomBacnetEventProcessor();
    processor.setReassignerOrd(getHandleOrd());
    alarms.add(processorName, processor, 256);
  }
}

@Override
public void stopped() throws Exception {
  // processorName is null if started never ran. The processor is removed only while the station
  // keeps running, so on station shutdown it stays and is found again by name in started.
  if (processorName != null && Sys.getStation().isRunning()) {
    if (alarms.get(processorName) != null) {
      alarms.remove(processorName);
    }
  }
}

@Override
public boolean isChildLegal(BComponent kid) {
  // Only BNCAlarmClassReassign children are accepted. Anything else raises IllegalChildException
  // with the "noChild" message instead of returning false.
  if (kid instanceof BNCAlarmClassReassign) {
    return true;
  } else {
    throw new IllegalChildException(TYPE.getModule().getModuleName(), "noChild", THIS_TYPE_NAME);
  }
}

@Override
public boolean isParentLegal(BComponent node) {
  // A parent may hold at most one BBacnetAlarmClassReassigner, and any existing one raises
  // IllegalParentException. The break means only the first such child is inspected, which is
  // enough because one already exceeds the limit.
  for (BBacnetAlarmClassReassigner bacrtr : node.getChildren(BBacnetAlarmClassReassigner.class)) {
    if (bacrtr != null) {
      throw new IllegalParentException(TYPE.getModule().getModuleName(), "parent.single", null);
    }
    break;
  }
  // Otherwise the parent is checked by ParentLegal against BBacnetDevice.TYPE.
  return ParentLegal.is(this, node, BBacnetDevice.TYPE);
}

@Override
public BIcon getIcon() {
  return BIcon.std("alarm.png");
}

// The cast assumes the parent is a BBacnetDevice. Under any other parent this throws
// ClassCastException, and so do getAlarmDeviceExt and getPoints.
public BBacnetDevice getDevice() { return (BBacnetDevice) getParent(); }

public BBacnetAlarmDeviceExt getAlarmDeviceExt() { return this.getDevice().getAlarms(); }

public BBacnetPointDeviceExt getPoints() { return this.getDevice().getPoints(); }


private BBacnetPointDeviceExt points;
private BBacnetAlarmDeviceExt alarms;

private static final Logger log = Log.log;
// These are the message arguments for IllegalChildException.
private final static Object[] THIS_TYPE_NAME = new Object[] { TYPE.getTypeName() };

}
