// Stand-in for the app's HTTPS JSON API server (accounts, capture tokens, image bucket): in memory, plain JDK only.
package com.rentalio.stub;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    private record User(String name, String key, PublicKey publicKey) {}

    private record Capture(String id, String key, double latitude, double longitude, String timestamp, long order) {}

    private record Reply(int status, String type, byte[] body) {}

    /** A "name": value pair of a flat JSON object (string literal or bare number). */
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Capture> captures = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpsServer server;
    /** 0 = normal; otherwise every /api request answers with this status and {"error":"forced"}. */
    public volatile int forcedStatus;
    /** How many /api requests arrived. */
    public final AtomicInteger apiRequests = new AtomicInteger();

    private StubServer(int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.p12", "stubs/stub.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start stub server", e);
        }
    }

    public static void main(String[] a) {
        System.out.println(start(Integer.parseInt(a[0])).baseUrl());
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return origin() + "/api"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The "timestamp" that the capture session's token request carried. */
    public String timestampOf(String sessionId) {
        Capture capture = captures.get(sessionId);
        return capture == null ? null : capture.timestamp;
    }

    public String usernameFor(String publicKey) {
        User user = publicKey == null ? null : users.get(publicKey);
        return user == null ? null : user.name;
    }

    private String origin() { return "https://127.0.0.1:" + port(); }

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            reply = route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestBody().readAllBytes());
        } catch (RuntimeException | GeneralSecurityException e) {
            reply = error(400, "bad request");
        } catch (Exception e) {
            reply = error(500, "server error");
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private Reply route(HttpExchange ex, String method, String path, byte[] body) throws Exception {
        if (path.startsWith("/api")) {
            apiRequests.incrementAndGet();
            if (forcedStatus != 0) return error(forcedStatus, "forced");
        }
        User user = user(ex);
        switch (method + " " + path) {
            case "POST /api/register": return register(body);
            case "GET /api/user/info": return user == null ? error(404, "unknown user") : data("{\"username\":" + quote(user.name) + "}");
            case "POST /api/capture/token": return user == null ? error(401, "unknown key") : captureToken(user, body, ex.getRequestHeaders().getFirst("X-Signature"));
            case "GET /api/captures": return user == null ? error(401, "unknown key") : listCaptures(user, ex.getRequestURI().getRawQuery());
            default:
        }
        String id = path.startsWith("/bucket/") ? path.substring(8) : "";
        if (method.equals("PUT") && captures.containsKey(id)) {
            images.put(id, body);
            return data("{}");
        }
        byte[] image = images.get(id);
        return method.equals("GET") && image != null ? new Reply(200, "image/jpeg", image) : error(404, "not found");
    }

    private Reply register(byte[] body) throws Exception {
        String key = parse(body).get("public_key");
        PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
        synchronized (users) {
            User user = users.get(key);
            int status = user == null ? 201 : 200;
            if (user == null) users.put(key, user = new User("user" + (users.size() + 1), key, publicKey));
            return json(status, "{\"data\":{\"username\":" + quote(user.name) + "}}");
        }
    }

    private Reply captureToken(User user, byte[] body, String signature) {
        if (!verifies(user.publicKey, body, signature)) return error(401, "bad signature");
        Map<String, String> fields = parse(body);
        String id = UUID.randomUUID().toString();
        captures.put(id, new Capture(id, user.key, Double.parseDouble(fields.get("latitude")), Double.parseDouble(fields.get("longitude")), fields.get("timestamp"), counter.incrementAndGet()));
        return data("{\"upload_url\":" + quote(origin() + "/bucket/" + id) + ",\"session_id\":" + quote(id) + "}");
    }

    private Reply listCaptures(User user, String rawQuery) {
        int limit = 20;
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.matches("limit=\\d{1,9}")) limit = Integer.parseInt(pair.substring(6));
        }
        String items = captures.values().stream()
                .filter(c -> c.key.equals(user.key) && images.containsKey(c.id))
                .sorted(Comparator.comparingLong(Capture::order).reversed())
                .limit(limit)
                .map(c -> "{\"session_id\":" + quote(c.id) + ",\"image_url\":" + quote(origin() + "/bucket/" + c.id)
                        + ",\"latitude\":" + c.latitude + ",\"longitude\":" + c.longitude + "}")
                .collect(Collectors.joining(","));
        return data("{\"captures\":[" + items + "]}");
    }

    private User user(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        boolean bearer = header != null && header.regionMatches(true, 0, "Bearer ", 0, 7);
        return bearer ? users.get(header.substring(7).trim()) : null;
    }

    private static boolean verifies(PublicKey key, byte[] body, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(body);
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** Parses a flat JSON object; string values are unescaped, other values are kept as written. */
    private static Map<String, String> parse(byte[] body) {
        String text = new String(body, UTF_8).trim();
        if (!text.startsWith("{") || !text.endsWith("}")) throw new IllegalArgumentException("not a JSON object");
        Map<String, String> fields = new HashMap<>();
        // The pattern matches anywhere in the text, so fields inside nested objects land in the
        // same flat map, unlike a full JSON parser.
        for (Matcher m = FIELD.matcher(text); m.find(); ) {
            String value = m.group(2);
            fields.put(m.group(1), value.startsWith("\"") ? unescape(value.substring(1, value.length() - 1)) : value);
        }
        return fields;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                int escape = "bfnrtu".indexOf(c = s.charAt(++i));
                if (escape == 5) {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (escape >= 0) {
                    c = "\b\f\n\r\t".charAt(escape);
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Only ever quotes usernames, UUIDs, URLs and fixed messages: nothing to escape. */
    private static String quote(String s) {
        return "\"" + s + "\"";
    }

    private static Reply json(int status, String json) {
        return new Reply(status, "application/json", json.getBytes(UTF_8));
    }

    private static Reply data(String json) {
        return json(200, "{\"data\":" + json + "}");
    }

    private static Reply error(int status, String message) {
        return json(status, "{\"error\":" + quote(message) + "}");
    }
}
