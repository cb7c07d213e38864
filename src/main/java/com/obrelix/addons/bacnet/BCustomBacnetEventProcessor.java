package com.obrelix.addons.bacnet;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BCustomBacnetEventProcessor sits in the device's alarm extension and hands each alarm record
 * received from the device to its BBacnetAlarmClassReassigner
 */
@NiagaraType
@NiagaraProperty(name = "reassignerOrd",
        type = "BOrd",
        defaultValue = "BOrd.NULL"
)
public class BCustomBacnetEventProcessor extends BComponent {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "reassignerOrd"

  /**
   * Slot for the {@code reassignerOrd} property.
   * @see #getReassignerOrd
   * @see #setReassignerOrd
   */
  public static final Property reassignerOrd = newProperty(0, BOrd.NULL, null);
  
  /**
   * Get the {@code reassignerOrd} property.
   * @see #reassignerOrd
   */
  public BOrd getReassignerOrd() { return (BOrd)get(reassignerOrd); }
  
  /**
   * Set the {@code reassignerOrd} property.
   * @see #reassignerOrd
   */
  public void setReassignerOrd(BOrd v) { set(reassignerOrd, v, null); }

  //endregion Property "reassignerOrd"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BCustomBacnetEventProcessor.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


/////////////////////////////////////////////////////////////////
// Routing
/////////////////////////////////////////////////////////////////

/**
 * Hands an alarm record received from the device to the reassigner that reassignerOrd names.
 *
 * @param as         AlarmRecord received from the device
 */
public void routeAlarm(BAlarmRecord as) {
  ((BBacnetAlarmClassReassigner) getReassignerOrd().get(Sys.getStation())).routeAlarm(as);
}

}
