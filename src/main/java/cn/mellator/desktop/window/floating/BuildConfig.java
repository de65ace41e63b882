package cn.mellator.desktop.window.floating;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  // Field from build type: release
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  @Deprecated public static final String APPLICATION_ID = "cn.mellator.desktop.window.floating";
  public static final String LIBRARY_PACKAGE_NAME = "cn.mellator.desktop.window.floating";
  // Field from default config.
  public static final int VERSION_CODE = 79;
  // Field from default config.
  public static final String VERSION_NAME = "V6.5.79.210302";
  // Field from product flavor: autoui_100
  public static final String FLAVOR = "autoui_100";
}
