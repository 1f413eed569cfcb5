package com.taldenor.mycity.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taldenor.mycity.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String GIT_SHA = "526f0bd";
  public static final String BUILD_TIME = "2018-10-18T07:57Z";
  public static final int VERSION_CODE = 2060100;
  public static final String VERSION_NAME = "2.6.1";
  public static final String API_URL = System.getProperty("mycity.api.url", "https://api.tourguide.example/v2/");
}
