package tpc.mobile.inspectores.buscapark;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "tpc.mobile.inspectores.buscapark";
  public static final String BUILD_TYPE = "prod";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "1.0.7";
  public static final boolean REPORT_CRASHES = Boolean.parseBoolean("false");
  public static final boolean LOG_HTTP_REQUESTS = Boolean.parseBoolean("false");
  public static final String SERVICE_URL = "http://ambiente de produccion";
}
