package e.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.x2";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 232010000;
  public static final String VERSION_NAME = "23.1.10.0";
}
