package com.bralenia.panikbutton;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.bralenia.panikbutton";

  public static final String BUILD_TYPE = "release";

  public static final String AUTH_USERNAME = "xpBfYKTN+NSmbZeqRLZD/w==";

  public static final String AUTH_PROD_PASSWORD = "mS3vYlIkByYDUJCiMkSOsU==";

  public static final String AUTH_TEST_PASSWORD = "YOUR_TEST_PASSWORD";

  public static final int VERSION_CODE = 169;

  public static final String VERSION_NAME = "3.0.5";
}
