/*
 * StubServer: a stand-in for the app's REST API and identity server, for local runs and tests.
 * It is not the real service: it keeps its data in memory (fresh from stubs/server/data.json at each
 * start) and serves HTTPS on 127.0.0.1 with a self-signed certificate made with the JDK's keytool.
 *
 *   <address>/TimeSpaceAPI/api/v1/...   REST API (Rest.java)
 *   <address>/IdentityServerAPI/...     sign-in stand-in (Identity.java)
 *
 * Settings (system properties): stub.port (main only, default 8443), stub.data (seed file, default
 * stubs/server/data.json), stub.tls.dir (key and trust stores, default target/stub-tls),
 * stub.token.seconds (access token lifetime, default 3600), stub.log=true (print each request).
 * Run: java -cp <classes>:<gson.jar> -Dstub.port=8443 stub.StubServer
 */
package stub;

import static stub.Util.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final String PASSWORD = "changeit";

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Store store;
    private final Identity identity;
    private final Rest rest;
    private final String address;

    private StubServer(int port) throws Exception {
        store = new Store(Paths.get(System.getProperty("stub.data", "stubs/server/data.json")));
        SSLContext ssl = tls();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        address = "https://127.0.0.1:" + server.getAddress().getPort();
        identity = new Identity(store, address + "/IdentityServerAPI", Long.getLong("stub.token.seconds", 3600));
        rest = new Rest(store, identity);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on fresh seed data; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("The stub server did not start: " + e, e);
        }
    }

    /** https://127.0.0.1:&lt;port&gt; — the app derives its two base URLs from it. */
    public String address() { return address; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Makes every access token issued so far expire now, so that the app's refresh path runs. */
    public void expireAccessTokens() {
        synchronized (store) {
            identity.expireAll();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(Integer.getInteger("stub.port", 8443));
        System.out.println("Stub server (not the real service) listening on " + s.address());
        System.out.println("  REST:     " + s.address() + "/TimeSpaceAPI/api/v1/");
        System.out.println("  Identity: " + s.address() + "/IdentityServerAPI/");
        new CountDownLatch(1).await();
    }

    // ---- TLS -----------------------------------------------------------------------------------

    @SuppressWarnings("try")
    private static SSLContext tls() throws Exception {
        Path dir = Paths.get(System.getProperty("stub.tls.dir", "target/stub-tls")).toAbsolutePath();
        Files.createDirectories(dir);
        Path keys = dir.resolve("server.p12"), trust = dir.resolve("trust.p12"), pem = dir.resolve("server.pem");
        try (FileChannel ch = FileChannel.open(dir.resolve(".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock ignored = ch.lock()) {
            if (!Files.exists(keys) || !Files.exists(trust)) {
                Files.deleteIfExists(keys);
                Files.deleteIfExists(trust);
                Files.deleteIfExists(pem);
                keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                        "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "3650", "-keystore", keys.toString(),
                        "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
                keytool("-exportcert", "-alias", "stub", "-keystore", keys.toString(), "-storetype", "PKCS12",
                        "-storepass", PASSWORD, "-rfc", "-file", pem.toString());
                keytool("-importcert", "-noprompt", "-alias", "stub", "-file", pem.toString(), "-keystore", trust.toString(),
                        "-storetype", "PKCS12", "-storepass", PASSWORD);
            }
        }
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", trust.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        // Default providers only: under Robolectric Conscrypt comes first, and forcing "SunJSSE"
        // breaks SunJSSE for the whole JVM.
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(keys)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        Path tool = Paths.get(System.getProperty("java.home"), "bin", "keytool");
        List<String> cmd = new ArrayList<>();
        cmd.add(Files.isExecutable(tool) ? tool.toString() : "keytool");
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + String.join(" ", cmd) + "\n" + out);
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    /** One request: method, decoded path segments, query (keys without regard to case), headers, body. */
    static final class Req {
        final String method, path, body;
        final List<String> segments = new ArrayList<>();
        final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getRawPath();
            for (String seg : path.split("/")) {
                if (!seg.isEmpty()) segments.add(URLDecoder.decode(seg.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            parseForm(ex.getRequestURI().getRawQuery(), query);
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                into.putIfAbsent(k, v);
            }
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        String q(String name) { return query.get(name); }

        Map<String, String> form() {
            Map<String, String> f = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            parseForm(body, f);
            return f;
        }

        JsonElement json() {
            try {
                return JsonParser.parseString(body);
            } catch (JsonParseException e) {
                throw bad("The body is not valid JSON: " + e.getMessage());
            }
        }

        JsonObject jsonObject() {
            JsonElement e = json();
            if (!e.isJsonObject()) throw bad("A JSON object is expected.");
            return e.getAsJsonObject();
        }

        JsonArray jsonArray() {
            JsonElement e = json();
            if (!e.isJsonArray()) throw bad("A JSON array is expected.");
            return e.getAsJsonArray();
        }
    }

    static final class Resp {
        final int status;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String body) {
            this.status = status;
            this.body = body;
        }

        static Resp json(int status, JsonElement body) { return new Resp(status, GSON.toJson(body)); }

        static Resp ok(JsonElement body) { return json(200, body); }

        static Resp empty() { return new Resp(204, null); }
    }

    private void handle(HttpExchange ex) {
        try {
            Resp resp;
            String what = ex.getRequestMethod() + " " + ex.getRequestURI();
            try {
                Req req = new Req(ex);
                synchronized (store) {
                    ZONE.set(zoneOf(req.header("x-timezone")));
                    resp = route(req);
                }
            } catch (HttpError e) {
                resp = Resp.json(e.status, e.body);
            } catch (NumberFormatException e) {
                resp = Resp.json(400, o("Message", "Invalid number: " + e.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                resp = Resp.json(500, o("Message", "An error has occurred.", "ExceptionMessage", String.valueOf(e),
                        "ExceptionType", e.getClass().getName()));
            } finally {
                ZONE.remove();
            }
            if (Boolean.getBoolean("stub.log")) System.out.println("[stub] " + what + " -> " + resp.status);
            resp.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            if (resp.body == null) {
                ex.sendResponseHeaders(resp.status, -1);
            } else {
                byte[] bytes = resp.body.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(resp.status, bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Resp route(Req req) {
        List<String> p = req.segments;
        if (p.size() >= 3 && p.get(0).equalsIgnoreCase("TimeSpaceAPI") && p.get(1).equalsIgnoreCase("api") && p.get(2).equalsIgnoreCase("v1")) {
            return rest.handle(req, p.subList(3, p.size()));
        }
        if (p.size() >= 1 && p.get(0).equalsIgnoreCase("IdentityServerAPI")) {
            try {
                return identity.handle(req, p.subList(1, p.size()));
            } catch (HttpError e) {
                return Resp.json(e.status, e.body);
            }
        }
        throw notFound("Nothing at " + req.path + "; the bases are /TimeSpaceAPI/api/v1/ and /IdentityServerAPI/.");
    }
}
