package com.altetra.cxensesdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.altetra.cxensesdk";
  public static final String BUILD_TYPE = "release";
  @Deprecated
  public static final String APPLICATION_ID = "com.altetra.cxensesdk";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.6.2";
  public static final String SDK_ENDPOINT = "https://api.altetra.com";
  public static final String CX_USER = "";
  public static final String CX_KEY = "";
  public static final String CX_SITE_ID = "";
  public static final String AUTHORITY = "com.altetra.cxensesdk.CxSdkInitProvider";
  public static final String SDK_NAME = "altetra";
}
