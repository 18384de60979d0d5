package com.solrinix.genreceiving;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solrinix.genreceiving";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 52721;
  public static final String VERSION_NAME = "5.27.21";
}
