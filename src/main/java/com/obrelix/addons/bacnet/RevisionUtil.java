package com.obrelix.addons.bacnet;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.control.BControlPoint;
import javax.baja.sys.BString;

/**
 * RevisionUtil revises the alarm data of a record from the point that raised it
 */
abstract class RevisionUtil {

  /**
   * @param as    alarm record being routed
   * @param point point that raised the alarm
   */
  static void replaceSourceName(BAlarmRecord as, BControlPoint point) {
    as.addAlarmFacet("sourceName", BString.make(point.getDisplayName(null)));
  }

  /**
   * @param as    alarm record being routed
   * @param point point that raised the alarm
   */
  static void setHyperlink(BAlarmRecord as, BControlPoint point) {
    as.addAlarmFacet("hyperlinkOrd", point.getSlotPathOrd());
  }

}
