// Stand-in for the inspectors' web service and the app-update file host, which can't be had
// here (see README). It serves the actions the app calls from the data it is given at start: a
// JSON object with "users" (user -> password), "config" (the config settings) and "tickets"
// (ticket objects with the app's keys; a date may be a full "yyyy-MM-dd HH:mm:ss" or just
// "HH:mm:ss" of the current day) and optionally "clock_offset_s", how far the server's clock is
// ahead of this machine's. Update files are served over HTTPS from a folder.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class InspectorsServer {

    private static final String BASE = "/dondeestaciono/inspectores/";
    private static InspectorsServer instance;

    private final HttpServer http;
    private final HttpsServer https;
    private JsonObject data;
    private File filesDir;
    private final Map<String, Set<String>> sentTo = new HashMap<>();
    /** Every request the service got: the action and its parameters. */
    public final List<Map<String, String>> requests = new ArrayList<>();
    /** The location reports received, in order. */
    public final List<Map<String, String>> locations = new ArrayList<>();

    private InspectorsServer(int httpPort, int httpsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext(BASE, this::service);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/android/", this::file);
        https.start();
    }

    /** Starts the server once on ports 80 and 443, then (again) loads the given data. */
    public static synchronized InspectorsServer start(String dataJson, File filesDir) throws Exception {
        if (instance == null)
            instance = new InspectorsServer(80, 443);
        instance.load(dataJson, filesDir);
        return instance;
    }

    public synchronized void load(String dataJson, File filesDir) {
        data = JsonParser.parseString(dataJson).getAsJsonObject();
        this.filesDir = filesDir;
        sentTo.clear();
        requests.clear();
        locations.clear();
    }

    /** Adds a ticket while the app runs; devices get it through "actualizar". */
    public synchronized void addTicket(JsonObject ticket) {
        data.getAsJsonArray("tickets").add(ticket);
    }

    public synchronized String password(String user) {
        return data.getAsJsonObject("users").get(user).getAsString();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/vendor.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private void file(HttpExchange ex) throws IOException {
        File f = new File(filesDir, ex.getRequestURI().getPath().substring("/android/".length()));
        if (filesDir == null || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, f.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(f.toPath(), out);
            }
        }
        ex.close();
    }

    private void service(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring(BASE.length());
        String form = "POST".equals(ex.getRequestMethod())
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : ex.getRequestURI().getRawQuery();
        Map<String, String> p = parse(form);
        JsonObject answer;
        synchronized (this) {
            Map<String, String> logged = new HashMap<>(p);
            logged.put("action", action);
            requests.add(logged);
            answer = answer(action, p);
        }
        byte[] body = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    private JsonObject answer(String action, Map<String, String> p) {
        switch (action) {
            case "login": {
                boolean ok = checkPassword(p.get("user"), p.get("pass"));
                JsonObject values = new JsonObject();
                values.addProperty("login_successful", ok);
                values.addProperty("welcome_msg", ok ? "Bienvenido " + p.get("user") : "Usuario o contraseña incorrectos");
                JsonObject r = ok(null);
                r.add("login_result", values);
                return r;
            }
            case "config": {
                if (!data.has("config"))
                    return error(1, "No hay configuración");
                JsonObject r = ok(null);
                r.add("config", data.get("config"));
                return r;
            }
            case "tickets_dia": {
                if (p.get("id_dispositivo") == null)
                    return error(3, "Falta id_dispositivo");
                Set<String> sent = sentTo.computeIfAbsent(String.valueOf(p.get("id_dispositivo")), k -> new HashSet<>());
                JsonArray tickets = new JsonArray();
                String today = day(now());
                for (JsonObject t : tickets()) {
                    sent.add(t.get("id").getAsString());
                    if (t.get("inicio").getAsString().startsWith(today))
                        tickets.add(t);
                }
                return ok(tickets);
            }
            case "actualizar": {
                if (p.get("id_dispositivo") == null)
                    return error(3, "Falta id_dispositivo");
                Set<String> sent = sentTo.computeIfAbsent(String.valueOf(p.get("id_dispositivo")), k -> new HashSet<>());
                JsonArray tickets = new JsonArray();
                for (JsonObject t : tickets())
                    if (sent.add(t.get("id").getAsString()))
                        tickets.add(t);
                return ok(tickets);
            }
            case "matricula": {
                String plate = p.get("matricula");
                JsonArray tickets = new JsonArray();
                if (plate == null) {
                    locations.add(p);
                    System.out.println("Ubicación de " + p.get("usuario") + ": " + p.get("latitud") + ", "
                            + p.get("longitud") + " (" + p.get("precision") + " m)");
                } else {
                    String today = day(now());
                    for (JsonObject t : tickets())
                        if (plate.equalsIgnoreCase(t.get("matricula").getAsString())
                                && t.get("inicio").getAsString().startsWith(today))
                            tickets.add(t);
                }
                return ok(tickets);
            }
            case "cambiopass": {
                if (!checkPassword(p.get("user"), p.get("pass_actual")) || p.get("pass_nuevo") == null)
                    return error(2, "La contraseña actual no es correcta");
                data.getAsJsonObject("users").addProperty(p.get("user"), p.get("pass_nuevo"));
                return ok(null);
            }
            default:
                return null;
        }
    }

    private boolean checkPassword(String user, String pass) {
        JsonElement stored = user == null ? null : data.getAsJsonObject("users").get(user);
        return stored != null && stored.getAsString().equals(pass);
    }

    /** The tickets with every date written in full ("HH:mm:ss" alone means today). */
    private List<JsonObject> tickets() {
        List<JsonObject> list = new ArrayList<>();
        String today = day(now());
        for (JsonElement e : data.getAsJsonArray("tickets")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            for (String key : new String[] {"creado", "inicio", "fin"}) {
                String value = t.get(key).getAsString();
                if (value.length() == 8)
                    t.addProperty(key, today + " " + value);
            }
            list.add(t);
        }
        return list;
    }

    /** The server's own clock: this machine's, moved by the data's "clock_offset_s" if given. */
    private Date now() {
        long offset = data.has("clock_offset_s") ? data.get("clock_offset_s").getAsLong() * 1000 : 0;
        return new Date(System.currentTimeMillis() + offset);
    }

    private JsonObject ok(JsonArray tickets) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("server_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now()));
        if (tickets != null)
            r.add("tickets", tickets);
        return r;
    }

    private static JsonObject error(int status, String errors) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("errors", errors);
        return r;
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> p = new HashMap<>();
        if (form == null)
            return p;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }
}
