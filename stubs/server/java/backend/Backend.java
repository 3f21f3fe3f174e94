// Replacement for the company's backend (a server that can't be had here): a small working server
// on this machine. It keeps its state in memory, seeded from stubs/server/seed.json, and answers
// the form POSTs of ServerAccess (webservice.php?request=<method>), the multipart POSTs of
// Retrofit (the same path), with the envelope {"response":{"code":...,"msg":...}}.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

public class Backend {
    /** Methods a caller may use before signing in. */
    private static final Set<String> OPEN = Set.of("generate_token", "authenticate_user", "forgot_password");

    public final JsonObject state;
    private final PrivateKey privateKey;
    private final HttpServer server;
    private java.net.ServerSocket directions;
    private final Map<String, Method> methods = new HashMap<>();
    public final Jobs jobs;
    public final Chat chat;
    private String chatUrl;

    /** One request: its form fields, uploaded files, headers and, once signed in, its driver. */
    public static class Call {
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        public final Map<String, String> headers;
        public JsonObject driver;

        Call(Map<String, String> params, Map<String, byte[]> files, Map<String, String> headers) {
            this.params = params;
            this.files = files;
            this.headers = headers;
        }

        public String get(String name) {
            return params.getOrDefault(name, "");
        }
    }

    public interface Method {
        JsonObject answer(Call call) throws Exception;
    }

    public static class Refusal extends Exception {
        final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public Backend(Path seed, int port) throws Exception {
        state = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        byte[] der = Base64.getDecoder().decode(state.get("rsa_private_key").getAsString());
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        new Account(this);
        jobs = new Jobs(this);
        new Booking(this, jobs);
        new Money(this);
        new Reminders(this);
        chat = new Chat(this);
    }

    public void register(String name, Method method) {
        methods.put(name, method);
    }

    /** Serves the pages under that path (a stand-in's web page) beside the API. */
    void page(String path, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(path, handler);
    }

    public Backend start() throws Exception {
        server.start();
        directions = Directions.serve();
        chatUrl = Chat.serve(this);
        return this;
    }

    public void stop() throws IOException {
        server.stop(0);
        directions.close();
    }

    /** Where the Directions replacement listens: the melvobex.maps setting points the app at it. */
    public String directionsUrl() {
        return "http://127.0.0.1:" + directions.getLocalPort() + "/";
    }

    /** Where the chat's Socket.IO server listens: the melvobex.socket setting points the app at it. */
    public String chatUrl() {
        return chatUrl;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Where this backend listens (the app's API and the stand-ins' pages), ending in /. */
    String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---- helpers for the methods ----

    /** What MCrypt.encryptStringRSA made, back in plain text. */
    public String decrypt(String base64) throws Refusal {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refusal(400, "The request could not be read.");
        }
    }

    public static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 200);
        r.addProperty("status", "success");
        r.addProperty("msg", msg);
        return r;
    }

    public static JsonObject fail(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("status", "error");
        r.addProperty("msg", msg);
        return r;
    }

    public JsonObject company() {
        return state.getAsJsonObject("company");
    }

    public JsonArray list(String name) {
        return state.getAsJsonArray(name);
    }

    public JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    /** The state's page size for lists. */
    public int pageSize() {
        return state.get("page_size").getAsInt();
    }

    /** The rows of the page the call asks for (page_no, counted from 1), in pages of that size. */
    public static <T> List<T> pageOf(Call call, List<T> rows, int size) {
        int from = Math.min(rows.size(), (Math.max(1, (int) Jobs.number(call.get("page_no"), 1)) - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- transport ----

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject response;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> q = form(query == null ? "" : query);
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            else params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            response = dispatch(q.getOrDefault("request", ""), new Call(params, files, headers));
        } catch (Exception e) {
            response = fail(500, "Server error: " + e);
        }
        JsonObject envelope = new JsonObject();
        envelope.add("response", response);
        reply(exchange, envelope);
    }

    private static void reply(HttpExchange exchange, JsonObject body) throws IOException {
        reply(exchange, "application/json", new Gson().toJson(body));
    }

    /** Answers 200 with that body, of that content type, in UTF-8. */
    static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    synchronized JsonObject dispatch(String name, Call call) throws Exception {
        Method method = methods.get(name);
        if (method == null) return fail(404, "Unknown request " + name);
        if (!"d".equals(call.headers.get("app-type")) || !"com.melvobex".equals(call.headers.get("app-package-name"))) {
            return fail(403, "This app is not allowed.");
        }
        if (company().get("maintenance").getAsBoolean()) return fail(401, company().get("maintenance_msg").getAsString());
        JsonObject session = state.getAsJsonObject("sessions").getAsJsonObject(call.headers.getOrDefault("s-token", ""));
        if (!OPEN.contains(name)) {
            String userId = call.headers.getOrDefault("user-id", "");
            if (session == null || !session.has("user_id") || !session.get("user_id").getAsString().equals(userId)) {
                return fail(501, "Your session has ended. Please sign in again.");
            }
            call.driver = find("drivers", "user_id", userId);
            if (call.driver == null || !call.driver.get("active").getAsBoolean()) {
                return fail(501, "Your account has been disabled. Please contact your company.");
            }
            // every request tells where the driver is, once the device knows
            if (Jobs.number(call.headers.getOrDefault("dl-lat", ""), 0) != 0) {
                call.driver.addProperty("lat", call.headers.get("dl-lat"));
                call.driver.addProperty("lng", call.headers.get("dl-long"));
            }
        } else if (!name.equals("generate_token") && session == null) {
            return fail(501, "Your session has ended. Please sign in again.");
        }
        try {
            return method.answer(call);
        } catch (Refusal r) {
            return fail(r.code, r.getMessage());
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Splits a multipart/form-data body into its text fields and its files (by field name; repeated names get an index). */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                String n = name.group(1);
                if (head.contains("filename=")) {
                    String key = n;
                    for (int i = 1; files.containsKey(key); i++) key = n + "#" + i;
                    files.put(key, content);
                } else {
                    params.put(n, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Runs the server until stopped: java backend.Backend [seed.json] [port]. */
    public static void main(String[] args) throws Exception {
        Backend b = new Backend(Path.of(args.length > 0 ? args[0] : "stubs/server/seed.json"), args.length > 1 ? Integer.parseInt(args[1]) : 8080).start();
        System.out.println("backend on " + b.url() + ", directions on " + b.directionsUrl() + ", chat on " + b.chatUrl());
    }
}
