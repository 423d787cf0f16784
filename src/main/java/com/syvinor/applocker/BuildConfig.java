package com.syvinor.applocker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.applockultra";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.0.7";
  public static final String APP_OPEN_AD = "YOUR_APP_OPEN_AD_UNIT_ID";
  public static final String BANNER_AD = "YOUR_BANNER_AD_UNIT_ID";
  public static final String ENVIRONMENT = "production";
  public static final String INTERSTITIAL_AD = "YOUR_INTERSTITIAL_AD_UNIT_ID";
  public static final String NATIVE_AD = "YOUR_NATIVE_AD_UNIT_ID";
  public static final String SUB_ID = "com.applockultra.diableadsmonth";
}
