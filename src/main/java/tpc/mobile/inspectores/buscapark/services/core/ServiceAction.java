/*
 * Runs one remote service call. execute stops early when offline, gives the subclass an
 * onPreExecute hook, and keeps only the params named by getParamsNames in two parallel instance
 * lists. doPost or doGet then send those pairs, as a form body or a query string, to getBaseURL()
 * + getAction(). parseResponse accepts only HTTP 200 and hands the body to the injected Parser,
 * and execute throws when the parsed status is not zero. HTTPS URLs get a pooled client whose
 * socket factory comes from a TLS context and whose hostname check compares the certificate's
 * first CN with ServiceConfiguration.CERTIFICATE_CN.
 */
package tpc.mobile.inspectores.buscapark.services.core;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import tpc.mobile.inspectores.buscapark.utils.AppsUtils;
import tpc.mobile.inspectores.buscapark.utils.Logger;

/**
 * Base for each remote call: a subclass names the action appended to the base URL and the
 * parameter names it accepts, and may override the HTTP method, the base URL and the pre-execution
 * hook.
 */
public abstract class ServiceAction<R extends Result> implements Action<R> {

    private static final String tag = "ServiceAction";

    /**
     * Drains a stream into memory in its constructor so the bytes can be read many times; each
     * getCopy call returns a new stream that starts at the beginning of the same bytes.
     */
    public class CopyInputStream {
        private InputStream _is;
        private ByteArrayOutputStream _copy = new ByteArrayOutputStream();

        public CopyInputStream(InputStream is) throws IOException {
            _is = is;
            copy();
        }

        private int copy() throws IOException {
            int read = 0;
            int chunk = 0;
            byte[] data = new byte[256];
            // Writes only the bytes actually read in each chunk, so a short final read, such as
            // 100 of 256 bytes, adds no stale data.
            while (-1 != (chunk = _is.read(data))) {
                read += data.length;
                _copy.write(data, 0, chunk);
            }
            return read;
        }

        public InputStream getCopy() {
            return new ByteArrayInputStream(_copy.toByteArray());
        }
    }

    /**
     * SUCCESS is the status a parsed Result must report; TIMEOUT is the socket read timeout in
     * milliseconds (two minutes); STATUS_CODE_OK is the only HTTP status parseResponse accepts.
     */
    private static final int SUCCESS = 0;
    private static final int TIMEOUT = 120000;
    private static final int STATUS_CODE_OK = 200;

    /**
     * Parallel lists: the value at index i belongs to the name at index i. addParam appends to
     * both together, and doPost and doGet read them by index.
     */
    private ArrayList<String> paramNames;
    private ArrayList<Object> paramValues;

    protected final Context context;

    private final Parser<R> parser;

    public ServiceAction(Context context, Parser<R> parser) {
        this.context = context;
        this.parser = parser;
        paramNames = new ArrayList<String>();
        paramValues = new ArrayList<Object>();
    }

    /**
     * Agrega el parámetro si tiene nombre y valor.
     *
     * @param param
     */
    private void addParam(Param param) {
        // Because pairs with a null name or value are dropped, doPost and doGet can call toString
        // on every stored value.
        if (param.getName() != null && param.getValue() != null) {
            paramNames.add(param.getName());
            paramValues.add(param.getValue());
        }
    }

    /**
     * @return nombre de la acción, se agrega a la URL base
     */
    protected abstract String getAction();

    /**
     * @return nombres de los parámetros que se envían al servicio
     */
    protected abstract String[] getParamsNames();

    protected String getUrlParams(List<Param> params) {
        return "";
    }

    protected boolean hasParamInAction() {
        return false;
    }
    
    
    /**
     * execute compares this with "post" ignoring case; any other value, such as "get", sends a
     * GET.
     */
    protected String getMethod(){
        return "post";
    }
    
    /**
     * The action name is appended with no separator, so with a base ending in a slash, an action
     * of "login" gives base + "login".
     */
    public String getBaseURL(){
        return ServiceConfiguration.WS_BASE_URL;
    }

    /**
     * Called only when params is non-null and non-empty, before filtering, so it receives the
     * caller's full list.
     */
    protected void onPreExecute(List<Param> serviceParams) {
        // No hay nada que hacer por default
    }

    @Override
    public final R execute(Param... params) throws ServiceException {
        // Calling with no arguments gives an empty list, so onPreExecute is skipped and no
        // parameters are sent.
        return execute(Arrays.asList(params));
    }

    @Override
    public R execute(List<Param> params) throws ServiceException {

        // Primero, si no hay conexion, salir enseguida.
        if (AppsUtils.isOffline(context)) {
            // The offline check comes first, so nothing is recorded or sent when
            // AppsUtils.isOffline reports true.
            throw ServiceException.newOfflineException(context);
        }

        // Ejecución de las tareas previas
        if (params != null && !params.isEmpty()) {
            this.onPreExecute(params);
        }

        // Filtrar pares nombre=valor según la lista predefinida.
        String[] names = getParamsNames();
        // Only params whose names appear in getParamsNames are kept, and a null names array keeps
        // none. Example: names {"a","b"} with params a=1, b=null, c=2 store only a=1, since c is
        // not listed and b has no value.
        if (names != null && params != null) {
            List<String> currentsNames = Arrays.asList(names);
            for (Param param : params) {
                if (currentsNames.contains(param.getName())) {
                    this.addParam(param);
                }
            }
        }

        // Se realiza el pedido http
        Logger.i("Se realiza el pedido http a " + getAction());
        long init = System.currentTimeMillis();
        HttpResponse response;
        if (getMethod().equalsIgnoreCase("post"))
            response = doPost();
        else
            response = doGet();
        
        // The status line is only logged here; the check for 200 happens in parseResponse.
        String responseCode = response.getStatusLine().toString();
        long end = System.currentTimeMillis();

        Log.v(tag, "Http response code: " + responseCode);
        Logger.i("Finaliza el pedido http a " + getAction());
        // toSeconds truncates, so a 1999 ms request is logged as 1 second.
        Logger.i("El http demoro " + TimeUnit.MILLISECONDS.toSeconds(end - init) + " seconds");

        // Parsear mensaje del servidor
        Logger.i("Comienza el parseo de la respuesta del servicio " + getAction());
        init = System.currentTimeMillis();
        // parseResponse throws, before any result exists, when the HTTP status is not 200 or the
        // body cannot be parsed.
        R result = parseResponse(response);
        end = System.currentTimeMillis();
        Logger.i("Finaliza el parseo del la respuesta del servicio " + getAction());
        Logger.i("Parseo demoro " + TimeUnit.MILLISECONDS.toSeconds(end - init) + " seconds");
        Log.v(tag, result.toString());
        // Si ocurrió algún problema con el servicio, lanzar excepción con el
        // error correspondiente
        if (result.getStatus() != SUCCESS) {
            // A parsed body with a nonzero status becomes a ServiceException whose errorCode is
            // that status and whose message is the result's error text.
            throw ServiceException.newServiceProblem(result.getStatus(), result.getErrors());
        }

        return result;
    }

    /**
     * Método que realiza la operación POST
     *
     * @throws ServiceException
     */
    protected HttpResponse doPost() throws ServiceException {

        // URL
        String url = getBaseURL() + getAction();
        Log.d(tag, "POST to " + url);

        // Create HttpClient
        HttpClient httpClient = null;

        // Any URL not starting with "https" gets the plain client; otherwise the client with the
        // custom TLS socket factory and the CN check is used.
        if (!url.startsWith("https"))
            httpClient = createHttpClient();
        else
            httpClient = createHttpsClient();
        HttpPost httppost = new HttpPost(url);
        httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(TIMEOUT));
        // codificar parametros en el POST (dentro de los datos)

        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");

        // Crear las listas los pares de nombre=valor
        List<NameValuePair> p = new ArrayList<NameValuePair>();

        // Ciclo que recorre los nombres de parametros
        for (int index = 0; index < paramNames.size(); index++) {
            // Obtengo el valor del parametro con el mismo indice (donde se
            // encuentra el nombre) en paramValues
            String paramName = paramNames.get(index);
            Object paramValue = paramValues.get(index);

            // Values are sent as their toString text, and UrlEncodedFormEntity then encodes names
            // and values into the body.
            p.add(new BasicNameValuePair(paramName, paramValue.toString()));

        }

        // Incluir UrlEncodedFormEntity en el POST
        try {
            httppost.setEntity(new UrlEncodedFormEntity(p));
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException is an IOException, so this call resolves to the
            // IOException overload of newErrorResult.
            throw ServiceException.newErrorResult(context, e);
        }

        // realizar POST
        try {
            // The response is returned whatever its status code; the status is judged later in
            // parseResponse.
            return httpClient.execute(httppost);

        } catch (ClientProtocolException e) {
            throw ServiceException.newErrorResult(context, e);
        } catch (IOException e) {
            throw ServiceException.newErrorResult(context, e);
        }
    }

    /**
     * Método que realiza la operación GET
     *
     * @throws ServiceException
     */
    protected HttpResponse doGet() throws ServiceException {

        String url = getBaseURL() + getAction();

        // Ciclo que recorre los nombres de parametros
        for (int index = 0; index < paramNames.size(); index++) {
            // Obtengo el valor del parametro con el mismo indice (donde se
            // encuentra el nombre) en paramValues
            String paramName = paramNames.get(index);
            Object paramValue = paramValues.get(index);
            // The first pair opens the query with "?" and the others are joined with "&". Example:
            // names [a, b] with values [1, "x y"] append "?a=1&b=x+y", because URLEncoder turns a
            // space into "+"; names are added unencoded.
            if (index == 0)
                url += "?";
            else
                url += "&";
            try {
                url += paramName + "=" + URLEncoder.encode(paramValue.toString(), HTTP.UTF_8);
            } catch (UnsupportedEncodingException e) {
                throw ServiceException.newErrorResult(context, e);
            }

        }
        Log.d(tag, "GET to " + url);

        // Create HttpClient
        HttpClient httpClient = null;

        if (!url.startsWith("https"))
            httpClient = createHttpClient();
        else
            httpClient = createHttpsClient();
        HttpGet httpGet = new HttpGet(url);
        httpGet.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(TIMEOUT));

        // realizar GET
        try {
            return httpClient.execute(httpGet);
        } catch (ClientProtocolException e) {
            Log.e(tag, e.getMessage(), e);
            throw ServiceException.newErrorResult(context, e);
        } catch (IOException e) {
            Log.e(tag, e.getMessage(), e);
            throw ServiceException.newErrorResult(context, e);
        }
    }

    /**
     * Plain client with the library's default connection setup, plus the read timeout and UTF-8 as
     * the content charset.
     */
    protected static HttpClient createHttpClient() {

        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(TIMEOUT));
        httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);

        return httpclient;
    }

    /**
     * Builds a pooled client for HTTPS. http on port 80 uses plain sockets and https on port 443
     * uses CustomSSLSocketFactory with the CN check below. One ThreadSafeClientConnManager holds
     * up to 30 connections in total and 30 per route.
     */
    protected DefaultHttpClient createHttpsClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        HttpParams params = new BasicHttpParams();

        params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);

        params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));

        // With Expect: 100-continue off, the POST body is sent with the headers instead of after
        // waiting for a 100 response.
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(TIMEOUT));
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        CustomSSLSocketFactory customSSLSocketFactory = null;
        try {
            customSSLSocketFactory = new CustomSSLSocketFactory();
            // Solo se acepta el certificado cuyo primer CN es el configurado
            customSSLSocketFactory.setHostnameVerifier(new AbstractVerifier() {
                @Override
                public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {

                    if (cns == null || cns.length == 0) {
                        throw new SSLException("Hostname verify error: CNs empty");
                    }
                    if (cns.length > 0 && !ServiceConfiguration.CERTIFICATE_CN.equals(cns[0])) {
                        throw new SSLException("Hostname verify error: CNs not valid, cn=[" + cns[0] + "]");
                    }
                    Log.v(tag, "SSL certificate all right");
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        schemeRegistry.register(new Scheme("https", customSSLSocketFactory, 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        DefaultHttpClient client = new DefaultHttpClient(cm, params);

        return client;
    }

    /**
     * Any status other than 200 becomes the unavailable error without reading the body; otherwise
     * the entity stream goes to the parser. Stream failures are wrapped together with their cause,
     * while a ParseResultException becomes newParseResult, which carries no cause.
     */
    protected R parseResponse(HttpResponse response) throws ServiceException {
        // Verificar si la conexion se realizo satisfactoriamente
        if (response.getStatusLine().getStatusCode() != STATUS_CODE_OK) {
            Log.i(tag, "HttpResponse " + response.getStatusLine().getStatusCode());
            throw ServiceException.newServiceUnaviable(context);
        }
        // Obtener contenido del mensaje
        HttpEntity entity = response.getEntity();
        R result = null;
        try {
            InputStream content = entity.getContent();

            result = parser.parse(content);

        } catch (IllegalStateException e) {
            throw ServiceException.newErrorResult(context, e);
        } catch (IOException e) {
            throw ServiceException.newErrorResult(context, e);
        } catch (ParseResultException e) {
            throw ServiceException.newParseResult(context);
        }

        return result;
    }

    /**
     * Bridges the Apache SSLSocketFactory to a javax.net.ssl socket factory, so every socket is
     * created by FACTORY. FACTORY starts as the platform default and is replaced by the factory of
     * a TLS SSLContext built with a Service509TrustManager; if that setup throws, the default
     * stays in place.
     */
    public class CustomSSLSocketFactory extends SSLSocketFactory {
        private javax.net.ssl.SSLSocketFactory FACTORY = HttpsURLConnection.getDefaultSSLSocketFactory();

        public CustomSSLSocketFactory() throws KeyManagementException, UnrecoverableKeyException,
                NoSuchAlgorithmException, KeyStoreException {
            super((KeyStore) null);

            try {
                SSLContext context = SSLContext.getInstance("TLS");
                TrustManager[] tm = new TrustManager[] {new Service509TrustManager(null)};
                context.init(null, tm, new SecureRandom());

                FACTORY = context.getSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Socket createSocket() throws IOException {
            return FACTORY.createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
                UnknownHostException {
            // Wraps an already connected socket in TLS through FACTORY; autoClose decides whether
            // closing the TLS socket also closes the underlying one.
            return FACTORY.createSocket(socket, host, port, autoClose);
        }

        /**
         * These three overrides only call super; the verifier set in createHttpsClient is stored
         * and applied by the parent class.
         */
        @Override
        public X509HostnameVerifier getHostnameVerifier() {
            return super.getHostnameVerifier();
        }

        @Override
        public boolean isSecure(Socket sock) throws IllegalArgumentException {
            return super.isSecure(sock);
        }

        @Override
        public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier) {
            super.setHostnameVerifier(hostnameVerifier);
        }

    }

}
