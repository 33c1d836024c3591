package com.mobile.androidapprecharge;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.mobile.easyonlinerecharge";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 65;
  public static final String VERSION_NAME = "59.0.6";
}
