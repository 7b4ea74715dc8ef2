package si.welvevio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "si.welvevio.time_and_space";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "timeAndSpaceGms";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.2.0";
  public static final String FLAVOR_client = "timeAndSpace";
  public static final String FLAVOR_services = "gms";
}
