/*
 * Matches an alarm record against one configured "NC" number and, on a match, files it under this
 * component's own alarm class. The parent reassigner calls routeAlarm on each child in order and
 * stops at the first that returns true. A match is submitted through the parent, which sets the
 * alarm class and hands the record to the station alarm service. A false result leaves the record
 * with the parent, which tries the next child or, failing all, uses its fallback class.
 */
package com.obrelix.addons.bacnet;

import com.obrelix.addons.bacnet.util.Log;
import com.obrelix.addons.bacnet.util.ParentLegal;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.IllegalChildException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNCAlarmClassReassign
 */
@NiagaraType
@NiagaraProperties({
        // Compared with the parsed "NC" facet of each record; a record whose facet parses to 0
        // matches a child still at the default.
        @NiagaraProperty(name = "NCAlarmClass",
                type = "int",
                defaultValue = "0",
                flags = 8
        ),
        @NiagaraProperty(name = "alarmClass",
                type = "String",
                defaultValue = "defaultAlarmClass",
                facets = {
                        @Facet("BFacets.make(BFacets.FIELD_EDITOR, BString.make(\"alarm:AlarmClassFE\"))")
                }
        )
})
public class BNCAlarmClassReassign extends BComponent implements IAlarmReassigner {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "NCAlarmClass"

  /**
   * Slot for the {@code NCAlarmClass} property.
   * @see #getNCAlarmClass
   * @see #setNCAlarmClass
   */
  public static final Property NCAlarmClass = newProperty(8, 0, null);
  
  /**
   * Get the {@code NCAlarmClass} property.
   * @see #NCAlarmClass
   */
  public int getNCAlarmClass() { return getInt(NCAlarmClass); }
  
  /**
   * Set the {@code NCAlarmClass} property.
   * @see #NCAlarmClass
   */
  public void setNCAlarmClass(int v) { setInt(NCAlarmClass, v, null); }

  //endregion Property "NCAlarmClass"

  //region Property "alarmClass"

  /**
   * Slot for the {@code alarmClass} property.
   * @see #getAlarmClass
   * @see #setAlarmClass
   */
  public static final Property alarmClass = newProperty(0, "defaultAlarmClass",BFacets.make("fieldEditor",BString.make("alarm:AlarmClassFE")));
  
  /**
   * Get the {@code alarmClass} property.
   * @see #alarmClass
   */
  public String getAlarmClass() { return getString(alarmClass); }
  
  /**
   * Set the {@code alarmClass} property.
   * @see #alarmClass
   */
  public void setAlarmClass(String v) { setString(alarmClass, v, null); }

  //endregion Property "alarmClass"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BNCAlarmClassReassign.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


/////////////////////////////////////////////////////////////////
// Routing
/////////////////////////////////////////////////////////////////

  /**
   * Routes the record to this alarm class when its "NC" alarm facet equals NCAlarmClass.
   * @see com.obrelix.addons.bacnet.IAlarmReassigner#routeAlarm(javax.baja.alarm.BAlarmRecord)
   */
  @Override
  public boolean routeAlarm(BAlarmRecord as) {
    // A null or non-BValue result fails the instanceof test below and falls through to the final
    // false.
    BObject ncff = as.getAlarmFacet("NC");
    if (ncff instanceof BValue) {
      try {
        // The facet's string form must be a plain decimal integer: "3" gives 3, while "3.0" or "
        // 3" throws and ends in false.
        int ncAsInt = Integer.parseInt(ncff.toString());
        if (ncAsInt == getNCAlarmClass()) {
          if (log.isLoggable(Level.FINE)) {
            log.fine("Match! NC" + ncAsInt + " routes to " + getNCAlarmClass());
          }
          // Returning true right after submission stops the parent's loop, so the record is not
          // also sent to the fallback class.
          getParentReassigner().submitToAlarmService(as, getAlarmClass());
          return true;
        }
        if (log.isLoggable(Level.FINEST)) {
          log.finest(
              "Not routing: " +
                  getName() +
                  " Alarm NC value " +
                  ncAsInt +
                  " != " +
                  this.getNCAlarmClass());
        }
        // No match is not an error; the parent goes on to the next sibling reassigner.
        return false;
      } catch (NumberFormatException nfe) {
        if (log.isLoggable(Level.FINE)) {
          log.fine("Could not parse ncfield number \"" + ncff + '"' + as.getUuid());
        }
        // An unparsable facet is treated like a non-match, so the record can still reach a sibling
        // or the fallback class.
        return false;
      }
    }
    if (log.isLoggable(Level.FINE)) {
      log.fine("Non BValue type \"" + ncff + "\" - check alarm data against UUID " + as.getUuid());
    }
    return false;
  }
  
  /////////////////////////////////////////////////////////////////
  // BComponent overrides
  /////////////////////////////////////////////////////////////////
  
  @Override
  public boolean isParentLegal(BComponent node) {
    // Requires a BBacnetAlarmClassReassigner parent, which the cast in getParentReassigner relies
    // on.
    return ParentLegal.is(this, node, BBacnetAlarmClassReassigner.TYPE);
  }
  
  @Override
  public boolean isChildLegal(BComponent kid) {
    // Always throws rather than returning false, so no child of any type can be added.
    throw new IllegalChildException(TYPE.getModule().getModuleName(), "noChild", THIS_TYPE_NAME);
  }
  
  @Override
  public BIcon getIcon() {
    return BIcon.std("filter.png");
  }

  /////////////////////////////////////////////////////////////////
  // Access
  /////////////////////////////////////////////////////////////////

  public BBacnetAlarmClassReassigner getParentReassigner() { return (BBacnetAlarmClassReassigner) getParent(); }
  
  // Message argument for the IllegalChildException above.
  private final static Object[] THIS_TYPE_NAME = new Object[] { TYPE.getTypeName() };
  private static final Logger log = Log.child("NCAlarmClassReassign");
  
  }
