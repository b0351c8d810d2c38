package com.zalvovan.tskgb;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvovan.tskgb";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10704;
  public static final String VERSION_NAME = "1.07.04";
}
