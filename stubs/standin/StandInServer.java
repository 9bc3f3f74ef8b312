// Stand-in for the services the app talks to over HTTPS (the sign-in service and the tracker's
// servers). It listens on 127.0.0.1 with a self-signed certificate; the JVM that runs the app maps
// the hosts the code names to this machine (-Djdk.net.hosts.file) and trusts the certificate
// (-Djavax.net.ssl.trustStore). Every answer is computed from the request and from what a test or
// a try has put in: the sign-in service starts with no accounts and refuses until addAccount is
// called.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every request through one handler that routes by path. The sign-in, token-check and
 * password-reset endpoints and the mobile settings document are answered here; any other path goes
 * to TrackerService.answer, and a null answer from it becomes a 404. All state is static and
 * shared by the request threads and the test thread: an email-to-password map filled by
 * addAccount, and a token-to-email map filled by successful logins, both emptied by reset. start
 * must run before the app's first request; start and stop can be repeated, and a second start
 * while running does nothing.
 */
public final class StandInServer {
    /** The hosts the mobile settings document names; stubs/hosts points them at this machine. */
    public static final String DATA_HOST = "data.tracker-service.example";
    public static final String API_HOST = "api.tracker-service.example";

    /**
     * Concurrent maps because up to four request threads read them while a test adds or clears
     * accounts from its own thread. passwords maps email to password; tokens maps each issued
     * token to the email it was issued for.
     */
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    /**
     * Null while stopped; only the synchronized start and stop read or write it.
     */
    private static HttpsServer server;

    private StandInServer() {
    }

    /** Adds an account to the sign-in service. Only a test or a try calls this. */
    public static void addAccount(String email, String password) {
        passwords.put(email, password);
    }

    /** Forgets every account and token. */
    public static void reset() {
        passwords.clear();
        tokens.clear();
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        // The port and bind address can be overridden with the standin.port and standin.address
        // system properties, so a run without rights to port 443 can pick another.
        int port = Integer.getInteger("standin.port", 443);
        // A backlog of 0 lets the JDK pick its default queue length.
        HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        // A fixed pool of four threads, so up to four exchanges are served at once and serve must
        // tolerate that.
        s.setExecutor(Executors.newFixedThreadPool(4));
        // One context at the root catches every path; serve does the routing itself.
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        s.start();
        // Set only after the server has started, so a start that throws leaves server null and a
        // later start tries again.
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            // A delay of 0 closes the server at once without waiting for open exchanges; clearing
            // the field lets start build a fresh server.
            server.stop(0);
            server = null;
        }
    }

    /**
     * Loads the PKCS12 key store named by the standin.keystore property; the same fixed password
     * opens the store and its key. Null trust managers and random source make SSLContext use its
     * defaults, and no client certificate is asked for.
     */
    private static SSLContext sslContext() throws Exception {
        // Must run before any JDK TLS class is first used, because their static setup happens only
        // once per JVM.
        initJdkTls();
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * The server side uses the JDK's TLS. Under Robolectric, Conscrypt is the first security
     * provider, and the JDK's TLS classes cannot set themselves up with its EC parameters; so they
     * are set up once while Conscrypt is out of the list, which is then restored.
     */
    private static void initJdkTls() throws Exception {
        Provider[] providers = Security.getProviders();
        int index = -1;
        // The loop does not break, so if several Conscrypt classes are registered the last one
        // found is the one taken out.
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getClass().getName().startsWith("org.conscrypt")) {
                index = i;
            }
        }
        if (index >= 0) {
            Security.removeProvider(providers[index].getName());
        }
        try {
            // Class.forName runs each class's static setup now, while Conscrypt is absent; later
            // uses reuse that state.
            Class.forName("sun.security.ssl.NamedGroup");
            Class.forName("sun.security.ssl.SignatureScheme");
            Class.forName("sun.security.ssl.SSLSessionImpl");
        } finally {
            if (index >= 0) {
                // insertProviderAt counts from 1, so index + 1 puts the provider back in its old
                // slot: one found at index 0 goes back to position 1, first in the list. The
                // finally block restores it even if a class cannot be loaded.
                Security.insertProviderAt(providers[index], index + 1);
            }
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body;
        int status = 200;
        try {
            switch (path) {
                case "/premium/ws.php":
                    // Any token parameter, even an empty one, turns the request into a token
                    // check; only a request without one is a login.
                    body = query.containsKey("token") ? checkToken(query) : login(query);
                    break;
                case "/premium/forgot.php":
                    body = forgotPassword(query);
                    break;
                case "/_json/mobileSettings.php":
                    body = mobileSettings();
                    break;
                default:
                    // Only this branch reads the request body; it is parsed as form data just like
                    // the query and handed over together with the parsed and raw query.
                    byte[] posted = exchange.getRequestBody().readAllBytes();
                    body = TrackerService.answer(path, query, exchange.getRequestURI().getRawQuery(),
                            parseQuery(new String(posted, StandardCharsets.UTF_8)));
                    if (body == null) {
                        status = 404;
                        body = "Not found";
                    }
            }
        } catch (JSONException e) {
            // A JSON building error becomes a 500 with the exception text as a plain-text body.
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Non-200 answers are plain text; a 200 body starting with "<html" is HTML and any other
        // is JSON.
        exchange.getResponseHeaders().set("Content-Type", status != 200 ? "text/plain" : body.startsWith("<html") ? "text/html" : "application/json");
        // The length is in bytes, not characters, so non-ASCII text is counted right; a length of
        // 0 makes HttpExchange send the body chunked.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the response stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Codes: 10 signed in, 20 no email, 21 no password, 22 unknown email, 23 wrong password. */
    private static String login(Map<String, String> query) throws JSONException {
        // The email is trimmed but the password is not, so spaces around a password count.
        String email = query.getOrDefault("email", "").trim();
        String password = query.getOrDefault("password", "");
        int code;
        String token = "";
        // The checks run in this order and the first failing one sets the code: an empty email and
        // an empty password together give 20, not 21.
        if (email.isEmpty()) {
            code = 20;
        } else if (password.isEmpty()) {
            code = 21;
        } else if (!passwords.containsKey(email)) {
            code = 22;
        } else if (!passwords.get(email).equals(password)) {
            code = 23;
        } else {
            code = 10;
            // Each successful login issues a new token; earlier tokens stay valid until reset.
            token = newToken();
            tokens.put(token, email);
        }
        return new JSONObject().put("response_code", code).put("token", token)
                .put("status", code == 10 ? "ok" : "error").put("msg", message(code)).toString();
    }

    /** Codes: 11 the token is valid for this email, 29 it is not. */
    private static String checkToken(Map<String, String> query) throws JSONException {
        String email = query.getOrDefault("email", "").trim();
        String owner = tokens.get(query.get("token"));
        // Valid only when the token exists, was issued for this same trimmed email, and that email
        // still has an account.
        int code = owner != null && owner.equals(email) && passwords.containsKey(email) ? 11 : 29;
        return new JSONObject().put("response_code", code).put("status", code == 11 ? "ok" : "error")
                .put("msg", message(code)).toString();
    }

    /** Codes: 40 a reset mail would be sent, 41 unknown email. */
    private static String forgotPassword(Map<String, String> query) throws JSONException {
        // No mail is sent; only the code tells whether the email has an account.
        int code = passwords.containsKey(query.getOrDefault("email", "").trim()) ? 40 : 41;
        return new JSONObject().put("response_code", code).put("msg", message(code)).toString();
    }

    private static String message(int code) {
        switch (code) {
            case 10: return "Signed in";
            case 11: return "Token valid";
            case 20: return "Missing email";
            case 21: return "Missing password";
            case 22: return "Unknown email";
            case 23: return "Wrong password";
            case 29: return "Invalid token";
            case 40: return "Reset mail sent";
            // Code 41 and any code not listed fall to this default.
            default: return "Unknown email";
        }
    }

    private static String newToken() {
        // 16 random bytes become 32 hex digits; for a byte, %02x prints its unsigned value, so
        // every byte gives exactly two digits.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The mobile settings document: every URL the app reads, as host/path on hosts that point here. */
    private static String mobileSettings() throws JSONException {
        // All three cache timestamps take this one value, so they always change together whenever
        // TrackerService.version changes.
        int version = TrackerService.version();
        JSONObject urls = new JSONObject()
                .put("about", API_HOST + "/mobile/about.php")
                .put("time", API_HOST + "/common/time.php")
                .put("static", DATA_HOST + "/static")
                .put("account", new JSONObject()
                        .put("login", "www.service.example/premium/ws.php")
                        .put("passwordChange", "www.tracker-service.example/premium/forgot.php"))
                .put("feed", new JSONObject()
                        .put("aircraftList", API_HOST + "/_json/aircraftFamilies.php")
                        .put("airlineList", API_HOST + "/_json/airlines.php")
                        .put("airportList", API_HOST + "/_json/airports.php")
                        .put("planeList", DATA_HOST + "/zones/fcgi/feed.js")
                        .put("planeDetail", DATA_HOST + "/_external/planedata_json.1.4.php"))
                .put("search", new JSONObject()
                        .put("airport", API_HOST + "/common/v1/airport.json")
                        .put("free", API_HOST + "/common/v1/search.json")
                        .put("pro", API_HOST + "/common/v1/search.json"))
                .put("android", new JSONObject()
                        .put("verify", API_HOST + "/mobile/verify.php")
                        .put("alerts", API_HOST + "/mobile/alerts.php"));
        // The analytics, ad and map sections hold fixed values; only the URLs and cache timestamps
        // depend on anything else.
        return new JSONObject()
                .put("urls", urls)
                .put("analytics", new JSONObject().put("android", new JSONObject().put("free", "UA-0").put("premium", "UA-0").put("pro", "UA-0"))
                        .put("click_percent", 0).put("feed_percent", 0))
                .put("adunits", new JSONObject().put("android", new JSONObject().put("banner", "").put("interstitial", "")))
                .put("map", new JSONObject().put("refreshRateSeconds", 8).put("lapsedCoverageSeconds", 180)
                        .put("trailColourByMeters", new JSONArray("[[0,\"FFFF00FF\"],[3000,\"00FF00FF\"],[9000,\"0000FFFF\"]]")))
                .put("cache", new JSONObject().put("airlineCacheTimestamp", version).put("airportCacheTimestamp", version)
                        .put("aircraftFamilyCacheTimestamp", version))
                .toString();
    }
}
