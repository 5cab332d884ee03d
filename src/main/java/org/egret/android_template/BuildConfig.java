package org.egret.android_template;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.glealdgames.qq3";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "15.0";
  public static final int VERSION_CODE = 15;
}
