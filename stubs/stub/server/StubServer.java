// Stand-in for the app's backend server (the real one can't be had), used for local runs and tests.
// A small JDK HttpServer on 127.0.0.1: POST form requests under /api/<name>, JSON answers signed
// the way app/cache/AuthCallback checks them, plain pages under /web/ and images under /images/.
// State lives in memory, seeded from stub-data.json; nothing is persisted.
package stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.Function;
import java.util.zip.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {
    /** The app's R.string.first_salt: the key used while the app has no raw key of its own. */
    public static final String FIRST_SALT = "stub-first-salt";
    public static final int DEFAULT_PORT = 18080;
    public static final String SIGNATURE_HEADER = "X-Muji-App-Signature";
    /** Host written in the seed data; rewritten to the real port in every answer. */
    static final String SEED_HOST = "127.0.0.1:" + DEFAULT_PORT;
    static final String SEED_BASE = "http://" + SEED_HOST;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final JsonObject state;
    /** Images sent by the app (account icon), by file name under /images/. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Endpoints api;
    private final HttpServer http;
    private static byte[] pngBytes;

    private StubServer(JsonObject state, int port) throws IOException {
        this.state = state;
        this.api = new Endpoints(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with fresh state from the seed data. */
    public static StubServer start(int port) {
        try {
            return new StubServer(loadSeed(), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:port", what url_corporate_domain must hold. */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stub server listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- state, for tests: the live objects (code lists are copies); null for an unknown member ----

    /** The whole state: members, resignedMembers, shops, news, products, events, masterList, ... */
    public synchronized JsonObject state() { return state; }

    /** The member record: barcodeNo, pin, authKey, account, push, followedShops, checkins, ... */
    public synchronized JsonObject member(String barcodeNo) { return findMember(barcodeNo); }

    /** What api_get_account_info answers. */
    public synchronized JsonObject account(String barcodeNo) { return part(barcodeNo, m -> Endpoints.obj(m, "account")); }

    /** {remindMessageFlag, campaignMessageFlag}. */
    public synchronized JsonObject pushStatus(String barcodeNo) { return part(barcodeNo, m -> Endpoints.obj(m, "push")); }

    /** [{jan, qty, sequence_no, add_date}]. */
    public synchronized JsonArray deliveryList(String barcodeNo) { return part(barcodeNo, m -> Endpoints.arr(m, "deliveryItems")); }

    /** Check-in stamps [{shop_cd, checkin_datetime, stamp_id, stamp_index}], oldest first. */
    public synchronized JsonArray checkins(String barcodeNo) { return part(barcodeNo, m -> Endpoints.arr(m, "checkins")); }

    /** Codes of the followed shops, in the order they were followed. */
    public synchronized List<String> favoriteStoreCodes(String barcodeNo) { return codes(barcodeNo, "followedShops", "shop_cd"); }

    /** Article ids (News.article_newsid) of the favourite articles, in the order they were added. */
    public synchronized List<String> favoriteArticleIds(String barcodeNo) { return codes(barcodeNo, "favoriteArticles", "newsid"); }

    /** The pay state: uuid, paymentMethod, authMethod, smsTelNo, prepaidID, prepaidBalance, lastCharge, settlements, authLog, ... */
    public synchronized JsonObject pay(String barcodeNo) { return part(barcodeNo, m -> Endpoints.obj(m, "pay")); }

    /** The last SMS code sent to the member's phone; null when none is waiting. */
    public synchronized String smsCode(String barcodeNo) {
        JsonObject pay = pay(barcodeNo);
        return pay == null || !pay.has("smsCode") ? null : pay.get("smsCode").getAsString();
    }

    /** The till charges the member's prepaid card with amount yen. */
    public synchronized void chargePrepaid(String barcodeNo, int amount) { PayEndpoints.charge(pay(barcodeNo), amount); }

    /** The till completes the open settlement settlementId for amount yen. */
    public synchronized void settle(String barcodeNo, String settlementId, int amount) { PayEndpoints.settle(pay(barcodeNo), settlementId, amount); }

    private <T> T part(String barcodeNo, Function<JsonObject, T> f) {
        JsonObject m = findMember(barcodeNo);
        return m == null ? null : f.apply(m);
    }

    private List<String> codes(String barcodeNo, String list, String key) {
        return part(barcodeNo, m -> {
            List<String> out = new ArrayList<>();
            for (JsonObject e : Endpoints.objects(Endpoints.arr(m, list))) out.add(Endpoints.s(e, key));
            return out;
        });
    }

    JsonObject findMember(String barcodeNo) {
        return barcodeNo == null || barcodeNo.isEmpty() ? null : Endpoints.find(Endpoints.arr(state, "members"), "barcodeNo", barcodeNo);
    }

    // ---- auth ----

    /** As app/api/auth/AuthParams.hashAuthKey: last 16 hex digits of SHA-256(key + timestamp). */
    public static String hashAuthKey(String key, String timestamp) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((key + timestamp).getBytes(StandardCharsets.UTF_8));
            String hex = String.format("%064x", new BigInteger(1, d));
            return hex.substring(hex.length() - 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when app_auth_key was made from the member's raw key; for a member without one (or no
     * member), from the first salt or "", as the app signs while it holds no key.
     */
    boolean authOk(Map<String, String> p, JsonObject member) {
        String ak = p.get("app_auth_key"), ts = p.get("app_timestamp");
        if (ak == null || ts == null) return false;
        String raw = member == null ? "" : Endpoints.s(member, "authKey");
        return raw.isEmpty() ? madeWithoutKey(ak, ts) : ak.equals(hashAuthKey(raw, ts));
    }

    private static boolean madeWithoutKey(String ak, String ts) {
        return ak.equals(hashAuthKey(FIRST_SALT, ts)) || ak.equals(hashAuthKey("", ts));
    }

    /**
     * The raw key the app will check the answer with (AuthCallback): its stored key, or the first
     * salt when it has none. A request hashed without a key comes from an app with none stored.
     */
    private String signingKey(Map<String, String> p) {
        JsonObject m = findMember(p.get("barcodeNo"));
        if (m == null) m = Endpoints.find(Endpoints.arr(state, "resignedMembers"), "barcodeNo", String.valueOf(p.get("barcodeNo")));
        String raw = m == null ? "" : Endpoints.s(m, "authKey");
        String ak = p.get("app_auth_key"), ts = p.getOrDefault("app_timestamp", "");
        return raw.isEmpty() || (ak != null && madeWithoutKey(ak, ts)) ? FIRST_SALT : raw;
    }

    static String hmacHex(String key, byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return String.format("%064x", new BigInteger(1, mac.doFinal(body)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String uri = ex.getRequestURI().toString(); // not getPath(): "//api/x" would parse "api" as a host
            String path = uri.replaceAll("[?#].*", "").replaceAll("/{2,}", "/");
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5).replaceAll("/+$", ""), p);
            } else if (path.startsWith("/images/")) {
                String name = path.substring(8);
                byte[] upload;
                synchronized (this) {
                    upload = uploads.get(name);
                }
                send(ex, 200, upload != null ? "image/jpeg" : "image/png", upload != null ? upload : png(), null);
            } else if (path.equals("/line/profile")) { // LINE's profile API: the LINE user holding the sent token
                JsonObject user;
                synchronized (this) {
                    user = Endpoints.find(Endpoints.arr(state, "lineUsers"), "accessToken", ex.getRequestHeaders().getFirst("X-Line-ChannelToken"));
                }
                JsonObject res = user == null ? Endpoints.o("resultCode", 401) : Endpoints.o("displayName", Endpoints.s(user, "displayName"), "mid", Endpoints.s(user, "mid"));
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8), null);
            } else if (path.equals("/web") || path.startsWith("/web/") || path.startsWith("/jp/ja/web/")) {
                web(ex, path, p);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name, Map<String, String> p) throws IOException {
        JsonObject res;
        String key;
        synchronized (this) {
            key = signingKey(p); // before the call: a delete or restore may change the member
            res = api.call(name, p);
        }
        String body = GSON.toJson(res).replace(SEED_HOST, "127.0.0.1:" + port());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String sig = p.containsKey("app_auth_key") ? hmacHex(key + p.get("app_auth_key"), bytes) : null;
        System.out.println("stub: /api/" + name + " -> " + res.get("resultCode"));
        send(ex, 200, "application/json; charset=utf-8", bytes, sig);
    }

    private void web(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String redirect = p.get("redirect");
        if (path.equals("/web/autologin") && redirect != null && redirect.startsWith(baseUrl() + "/")) {
            ex.getResponseHeaders().set("Location", redirect);
            send(ex, 302, "text/plain; charset=utf-8", new byte[0], null);
            return;
        }
        String safe = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + safe + "</title></head>"
                + "<body><h1>" + safe + "</h1><p>Stand-in page of the stub server.</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String sig) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (sig != null) ex.getResponseHeaders().set(SIGNATURE_HEADER, sig);
        boolean empty = body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) ex.getResponseBody().write(body);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A 16x16 light grey PNG, built by hand (no AWT). */
    static synchronized byte[] png() {
        if (pngBytes != null) return pngBytes;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < 16; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < 16 * 3; x++) z.write(0xDD);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[] {8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return pngBytes = out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- seed ----

    /** From -Dstub.data, else stubs/stub-data.json under the working directory, else the classpath. */
    static JsonObject loadSeed() throws IOException {
        for (String file : new String[] {System.getProperty("stub.data"), "stubs/stub-data.json"}) {
            if (file != null && Files.isRegularFile(Path.of(file))) {
                return JsonParser.parseString(Files.readString(Path.of(file), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            if (in != null) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        throw new FileNotFoundException("stub-data.json not found (set -Dstub.data=<path>)");
    }
}
