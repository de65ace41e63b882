package com.quamedex.recorder;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quamedex.recorder";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DF";
  public static final int VERSION_CODE = 134;
  public static final String VERSION_NAME = "v134.250106";
}
