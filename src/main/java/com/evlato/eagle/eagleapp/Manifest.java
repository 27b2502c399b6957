/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.evlato.eagle.eagleapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.evlato.eagle.eagleapp.permission.C2D_MESSAGE";
  }
}
