package air.kr.zimcar.ZimCarForUser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "air.kr.zimcar.ZimCarForUser";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 103091;
  public static final String VERSION_NAME = "1.3.91";
}
