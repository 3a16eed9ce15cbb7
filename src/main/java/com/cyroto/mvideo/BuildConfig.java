package com.cyroto.mvideo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyroto.mvideo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "0.9.40.9.4_release";
  public static final String BASE_URL = "http://api.app-host.example/";
}
