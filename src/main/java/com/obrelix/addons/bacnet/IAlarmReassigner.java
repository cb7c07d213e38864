package com.obrelix.addons.bacnet;

import javax.baja.alarm.BAlarmRecord;

/**
 * IAlarmReassigner is a child of a BBacnetAlarmClassReassigner that may route an alarm record
 */
public interface IAlarmReassigner {

  /**
   * @param as alarm record being routed
   * @return true if this reassigner has submitted the record itself
   */
  boolean routeAlarm(BAlarmRecord as);
}
