// Stand-in for the app's HTTP(S) servers: the REST API (taxiserver/shift-api/server.example), the intranet,
// registry and portal pages and the payment-card report service. The real servers can't be had here, so this
// one answers the same paths from its own state (HttpRestApi, HttpPages) seeded from stubs/data/http/*.json
// (and the dispatch stand-in's drivers.csv and cars.csv).
// stubs/hosts maps the *.example names to 127.0.0.1; HTTPS on 443 uses stubs/server.p12, plain HTTP on 80.
package standin;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpStandIn {
    public final HttpRestApi rest;
    public final HttpPages pages;
    private final HttpsServer https;
    private final HttpServer http;

    /** Starts on 443 and 80 with the data files in args[0] (default stubs/data/http), until killed. */
    public static void main(String[] args) throws Exception {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/data/http"), Paths.get("stubs/server.p12"), 443, 80);
        System.out.println("HTTP stand-in listening on 127.0.0.1:443 (https) and :80 (http)");
    }

    /** In-process start for tests, run from the project directory. */
    public static HttpStandIn start() throws Exception {
        return start(Paths.get("stubs/data/http"), Paths.get("stubs/server.p12"), 443, 80);
    }

    public static HttpStandIn start(Path dataDir, Path keyStore, int httpsPort, int httpPort) throws Exception {
        return new HttpStandIn(dataDir, keyStore, httpsPort, httpPort);
    }

    private HttpStandIn(Path dataDir, Path keyStore, int httpsPort, int httpPort) throws Exception {
        rest = new HttpRestApi(dataDir);
        pages = new HttpPages(dataDir.resolve("pages.json"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            ks.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::handle);
            server.start();
        }
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    /** A reply: status, body and its content type. */
    static class Reply {
        final int status;
        final String body;
        final String type;

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Reply json(JsonElement body) {
            return new Reply(200, body.toString(), "application/json; charset=utf-8");
        }

        static Reply error(int status, String message) {
            return new Reply(status, message, "text/plain; charset=utf-8");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        try {
            reply = path.startsWith("/intra/") || path.startsWith("/ajax/") || path.startsWith("/paycardservice")
                    ? pages.handle(path, query)
                    : rest.handle(ex.getRequestMethod(), path, query, ex.getRequestHeaders().getFirst("api_key"), body);
        } catch (RuntimeException e) { // a malformed body or parameter
            reply = Reply.error(400, String.valueOf(e.getMessage()));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
