package com.obraren.callshow;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obraren.crazycallshow";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1051;
  public static final String VERSION_NAME = "1.0.5.1";
  public static final String SDK_VERSION_CODE = "1090007";
  public static final boolean ENABLE_TEST_MODE = false;
}
