package com.obrelix.addons.bacnet.util;

import java.util.logging.Level;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

/**
 * Helper class for the isParentLegal checks of the add-on's components
 *
 */
public final class ParentLegal {

  private ParentLegal() {}

  /**
   * @param child the component being added
   * @param parent the component it is being added to
   * @param type the type the parent must be
   * @return true if the parent is of the type or a subtype of it
   */
  public static boolean is(BComponent child, BComponent parent, Type type) {
    if (parent.getType().is(type))
      return true;
    if (Log.log.isLoggable(Level.FINE))
      Log.log.fine(child.getType().getTypeName() + " cannot be added to " + parent.getType().getTypeName() + ' ' + parent.getName());
    return false;
  }
}
