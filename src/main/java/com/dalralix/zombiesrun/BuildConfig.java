package com.dalralix.zombiesrun;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalralix.zombiesrun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 138;
  public static final String VERSION_NAME = "";
  public static final String COMMIT_ID = "1b139d792a87b762cbd71b42b2f58d8ae1de3da7";
  public static final boolean COMMIT_INTACT = false;
  public static final boolean INTERNAL = false;
}
