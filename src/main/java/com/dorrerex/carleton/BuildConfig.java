package com.dorrerex.carleton;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrerex.carleton";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "2.6.8";
  // Fields from product flavor: prod
  public static final String CARLETON_SERVER = "https://mobileapps.university.example:8443/iPhone/protected/";
  public static final String CARLETON_DOCUMENTS = "https://storage.googleapis.com/university-documents-live/";
  public static final String LOGIN_URL = "https://mobileapps.university.example:8443/iPhone/login.jsp";
  public static final String PUSH_SERVER = "https://push.vendor.example/api/university_app/";
}
