/*
 * Holds the full name of the app's C2D_MESSAGE permission as a constant for code to reference.
 */
package com.veltenix.appli;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.veltenix.appli.permission.C2D_MESSAGE";
  }
}
