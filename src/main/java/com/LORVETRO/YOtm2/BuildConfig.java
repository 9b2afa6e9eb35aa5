package com.LORVETRO.YOtm2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.LORVETRO.YOtm2";
  public static final String VERSION_NAME = "71.0.22.3";
  public static final int VERSION_CODE = 82;
}
