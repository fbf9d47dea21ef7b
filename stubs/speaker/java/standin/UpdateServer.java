/*
 * Stand-in for the firmware update server's release-note host (AppConfig.releaseNoteServer; the code names a
 * placeholder host): plain HTTP on a loopback address. GET /config/<family>_us.txt answers the release notes
 * published for that model family (portable, astra, home): the firmware version on the first line, then one
 * note per line, as the app shows them. A family with nothing published answers 404 with no body.
 * Plain JDK code: started in-process by the launcher and the tests (AppHost), or alone with main.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServer {
    private final String ip;
    private final int port;
    private final Map<String, String> notes = new ConcurrentHashMap<>();
    private HttpServer http;

    /** port 0 picks a free port. */
    public UpdateServer(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), port), 20);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** "http://ip:port", the value for AppConfig.releaseNoteServer. */
    public String getUrl() {
        return "http://" + ip + ":" + http.getAddress().getPort();
    }

    /** Publishes the release notes of a family's newest firmware. */
    public void publish(String family, String version, String... lines) {
        StringBuilder sb = new StringBuilder(version);
        for (String line : lines) {
            sb.append('\n').append(line);
        }
        notes.put(family, sb.append('\n').toString());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String text = null;
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/config/") && path.endsWith("_us.txt")) {
                text = notes.get(path.substring(8, path.length() - 7));
            }
            if (text == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /** Usage: UpdateServer IP PORT [family version note ...]: serves one family's notes. */
    public static void main(String[] args) throws Exception {
        UpdateServer server = new UpdateServer(args[0], Integer.parseInt(args[1]));
        if (args.length > 3) {
            String[] lines = new String[args.length - 4];
            System.arraycopy(args, 4, lines, 0, lines.length);
            server.publish(args[2], args[3], lines);
        }
        server.start();
        System.out.println("release notes at " + server.getUrl() + "/config/<family>_us.txt");
        Thread.currentThread().join();
    }
}
