/*
 * Constants for the service endpoints and the certificate check; ServiceAction uses WS_BASE_URL as
 * its default base URL and CERTIFICATE_CN in its HTTPS hostname verifier.
 */
package tpc.mobile.inspectores.buscapark.services.core;

public class ServiceConfiguration {

    public static final String BASE_URL = "demo.service.example";

    public static final String CERTIFICATE_CN = "parking.operator.example";

    public static final String WS_BASE_URL = "http://demo.service.example/dondeestaciono/inspectores/";

    public static final String WS_FILES_URL = "http://apps.service.example/android/";

    public static final boolean useProxy = false;

    public static final String PROXY_HOST = "203.0.113.2";

    public static final int PROXY_PORT = 3128;

}
