package syvevo.zxbs;

public final class BuildConfig {
  public static final String APPLICATION_ID = "syvevo.zxbs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "andmarket";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "";
  public static final boolean DEBUG = false;
}
