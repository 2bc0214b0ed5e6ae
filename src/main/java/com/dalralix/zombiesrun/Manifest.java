/*
 * Holds one permission name string as a constant for code to reference.
 */
package com.dalralix.zombiesrun;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.dalralix.zombiesrun2.permission.MAPS_RECEIVE";
  }
}
