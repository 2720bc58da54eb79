package com.veltenix.appli;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean DEBUG_HELPS = false;
  public static final String APPLICATION_ID = "com.veltenix.appli";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodMinApi29";
  public static final int VERSION_CODE = 11206;
  public static final String VERSION_NAME = "2.6.5";
  public static final String FLAVOR_default = "prod";
  public static String VeltenixCallManagerUrl = "http://127.0.0.1:8089";
  public static final String FLAVOR_minSdk = "minApi29";
}
