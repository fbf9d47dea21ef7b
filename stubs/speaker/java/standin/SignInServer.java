/*
 * Stand-in for the outside hosts of the Alexa sign-in (not rebuilt): the voice-service setup splash page,
 * the OAuth 2 authorization page and the token endpoint, on one loopback address (127.0.0.1, a free port).
 * - GET  /splash-screen?client_id=..&scope_data=..  an HTML page whose two buttons call the page's JS bridge
 *   object AlexaSplashScreen: setUpAlexa("") (start sign-in) and skipAlexa("") (skip it).
 * - GET  /ap/oa?client_id=..&scope=..&scope_data=..&response_type=code&redirect_uri=..  the user signs in at
 *   once: 302 to <redirect_uri>?code=<new code>&scope=<scope>; a bad request gets <redirect_uri>?error=invalid_request.
 * - POST /auth/o2/token (form grant_type=authorization_code, code, client_id, client_secret, redirect_uri):
 *   for a code this server issued, not used before, to the same client and redirect URI, and the client's
 *   registered secret, a JSON with access_token, refresh_token, token_type and expires_in; else HTTP 400
 *   {"error":"invalid_grant"} (or "invalid_client").
 * Plain JDK code: started in-process by the launcher and the tests (AppHost), or alone with main.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SignInServer {
    private final String host;
    private final int requestedPort;
    private HttpServer http;
    private ExecutorService executor;

    /** Registered clients: client_id to client_secret. */
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    /** Codes issued and not yet used: code to {client_id, redirect_uri}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** Access tokens handed out, to the client they belong to. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    public SignInServer(String host, int port) {
        this.host = host;
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-signin");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(host, requestedPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** A product registered with the sign-in service (the speaker maker's client). */
    public void registerClient(String clientId, String clientSecret) {
        clients.put(clientId, clientSecret);
    }

    public String getBaseUrl() {
        return "http://" + host + ":" + http.getAddress().getPort();
    }

    public String getSplashServer() { return getBaseUrl(); }
    public String getAuthorizeUrl() { return getBaseUrl() + "/ap/oa"; }
    public String getTokenUrl() { return getBaseUrl() + "/auth/o2/token"; }

    /** The client an access token was issued to, or null for a token this server never issued. */
    public String clientOfAccessToken(String token) {
        return token == null ? null : accessTokens.get(token);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if (path.equals("/splash-screen") && ex.getRequestMethod().equals("GET")) {
                reply(ex, 200, "text/html; charset=utf-8", splashPage(q.get("client_id")));
            } else if (path.equals("/ap/oa") && ex.getRequestMethod().equals("GET")) {
                authorize(ex, q);
            } else if (path.equals("/auth/o2/token") && ex.getRequestMethod().equals("POST")) {
                Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                token(ex, form);
            } else {
                reply(ex, 404, "text/plain", "not found");
            }
        } finally {
            ex.close();
        }
    }

    private static String splashPage(String clientId) {
        return "<!DOCTYPE html><html><head><title>Alexa setup</title></head><body>"
                + "<p>Set up Alexa on your speaker (client " + (clientId == null ? "" : clientId.replace("<", "")) + ").</p>"
                + "<button id=\"setup\" onclick=\"AlexaSplashScreen.setUpAlexa('')\">Set up Alexa</button>"
                + "<button id=\"skip\" onclick=\"AlexaSplashScreen.skipAlexa('')\">Skip</button>"
                + "</body></html>";
    }

    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        if (redirect == null || redirect.isEmpty()) {
            reply(ex, 400, "text/plain", "redirect_uri missing");
            return;
        }
        String sep = redirect.contains("?") ? "&" : "?";
        String location;
        String clientId = q.get("client_id");
        if (!"code".equals(q.get("response_type")) || clientId == null || !clients.containsKey(clientId)) {
            location = redirect + sep + "error=invalid_request";
        } else {
            String code = "ANcode" + UUID.randomUUID().toString().replace("-", "");
            codes.put(code, new String[]{clientId, redirect});
            location = redirect + sep + "code=" + code + "&scope=" + URLEncoder.encode(q.getOrDefault("scope", ""), StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange ex, Map<String, String> f) throws IOException {
        String clientId = f.get("client_id");
        String secret = clientId == null ? null : clients.get(clientId);
        if (secret == null || !secret.equals(f.get("client_secret"))) {
            reply(ex, 400, "application/json", "{\"error\":\"invalid_client\"}");
            return;
        }
        String[] issued = f.get("code") == null ? null : codes.remove(f.get("code"));
        if (!"authorization_code".equals(f.get("grant_type")) || issued == null
                || !issued[0].equals(clientId) || !issued[1].equals(f.get("redirect_uri"))) {
            reply(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        // opaque tokens; no '|' as some services use, since the stand-in speaker's JDK server refuses it in a URL
        String access = "Atza" + UUID.randomUUID().toString().replace("-", "");
        String refresh = "Atzr" + UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, clientId);
        reply(ex, 200, "application/json", "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
                + "\",\"token_type\":\"bearer\",\"expires_in\":3600}");
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) {
            return m;
        }
        for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    /** Usage: SignInServer [--host H] [--port P] [client_id:client_secret ...] */
    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1";
        int port = 8443;
        Map<String, String> reg = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--host")) {
                host = args[++i];
            } else if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].contains(":")) {
                reg.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
            }
        }
        SignInServer s = new SignInServer(host, port);
        s.start();
        reg.forEach(s::registerClient);
        System.out.println("sign-in stand-in: splash " + s.getSplashServer() + "/splash-screen, authorize "
                + s.getAuthorizeUrl() + ", token " + s.getTokenUrl());
        Thread.currentThread().join();
    }
}
