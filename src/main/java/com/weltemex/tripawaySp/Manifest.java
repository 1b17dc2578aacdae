/*
 * Holds the app's custom permission name as a string constant.
 */
package com.weltemex.tripawaySp;

public final class Manifest {
  public static final class permission {
    public static final String tripawaySp="getui.permission.GetuiService.com.weltemex.tripawaySp";
  }
}
