/*
 * Stand-in for the app's backend, its SMS gateway and its update site, which are out of reach:
 * one small HTTP server on loopback that does their work in memory (users, tokens, requests,
 * answers, photos, balances, messages). The app reaches it as its HTTP proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so it answers by path whatever host the
 * app's URLs name. Its calls are those of the API the app's code makes and reads.
 *
 * Run: java backend.StandInServer [port]   (port also from -Dbackend.port, default 18080)
 * Settings: -Dbackend.version (what /version.txt answers, default the app's 2.1).
 * Standard input takes "charge <mobile> <amount>" (the operator crediting a payment made
 * through the pay screen) and "sms" (every message the SMS gateway was sent).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
    static final String API = "/index.php/Api/";

    final Map<String, Function<Call, JsonObject>> calls = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String[]> smsSent = new ArrayList<>();
    final List<String[]> cashRequests = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private HttpServer http;
    int nextId = 1;

    public StandInServer() {
        UserCalls.register(this);
        RequestCalls.register(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 18080);
        StandInServer server = new StandInServer();
        server.start(port);
        System.out.println("stand-in backend on 127.0.0.1:" + port + " (give the app http.proxyHost=127.0.0.1 http.proxyPort=" + port + ")");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 3 && words[0].equals("charge")) {
                System.out.println(server.charge(words[1], Double.parseDouble(words[2])) ? "charged" : "no such user");
            } else if (words[0].equals("sms")) {
                for (String[] sms : server.smsSent()) {
                    System.out.println(sms[0] + ": " + sms[1]);
                }
            }
        }
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Every message sent through the SMS gateway, oldest first: {mobile, content}. */
    public synchronized List<String[]> smsSent() {
        return new ArrayList<>(smsSent);
    }

    /** Credits a payment to the user with that mobile; false when there is none. */
    public synchronized boolean charge(String mobile, double amount) {
        User user = UserCalls.byMobile(this, mobile);
        if (user != null) {
            user.balance += amount;
        }
        return user != null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = readAll(exchange.getRequestBody());
        byte[] answer;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.startsWith(API) && calls.containsKey(path.substring(API.length()))) {
                Map<String, String> fields = parse(query, "UTF-8");
                fields.putAll(parse(new String(body, StandardCharsets.ISO_8859_1), "UTF-8"));
                answer = gson.toJson(calls.get(path.substring(API.length())).apply(new Call(fields))).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/webservice/sms.php")) {
                answer = sms(parse(query, "GB2312")).getBytes(StandardCharsets.UTF_8);
                type = "text/xml; charset=utf-8";
            } else if (path.equals("/version.txt")) {
                answer = version().getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (path.equals("/micropai.apk")) {
                answer = apk();
                type = "application/vnd.android.package-archive";
            } else if (files.containsKey(path)) {
                answer = files.get(path);
                type = "image/jpeg";
            } else {
                answer = null;
            }
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private String sms(Map<String, String> fields) {
        String mobile = fields.get("mobile");
        String content = fields.get("content");
        if (!"Submit".equals(fields.get("method")) || mobile == null || content == null) {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><SubmitResult><code>0</code><msg>missing fields</msg></SubmitResult>";
        }
        smsSent.add(new String[]{mobile, content});
        System.out.println("SMS to " + mobile + ": " + content);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><SubmitResult><code>2</code><msg>submitted</msg><smsid>"
                + smsSent.size() + "</smsid></SubmitResult>";
    }

    private static String version() {
        return System.getProperty("backend.version", "2.1");
    }

    /** The package the update site offers: a zip holding the version it stands for. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parse(String form, String charset) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return fields;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    String newToken() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    static JsonObject done(String key, JsonElement value) {
        JsonObject answer = status("0");
        answer.add(key, value);
        return answer;
    }

    JsonElement tree(Object bean) {
        return gson.toJsonTree(bean);
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    /** Metres between two points given as longitude (jing) and latitude (wei). */
    static double distance(double jing1, double wei1, double jing2, double wei2) {
        double p1 = Math.toRadians(wei1);
        double p2 = Math.toRadians(wei2);
        double dp = p2 - p1;
        double dl = Math.toRadians(jing2 - jing1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The fields of one call, and the user its userid and token name. */
    class Call {
        final Map<String, String> fields;

        Call(Map<String, String> fields) {
            this.fields = fields;
        }

        String get(String name) {
            String value = fields.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        Double number(String name) {
            try {
                return get(name) == null ? null : Double.valueOf(get(name));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** The calling user, or null when the token is not that user's current one. */
        User user() {
            User user = users.get(fields.get("userid"));
            return user != null && user.token != null && user.token.equals(fields.get("token")) ? user : null;
        }
    }

    static class User {
        final String id;
        final String mobile;
        final String password;
        final String invitecode;
        String token;
        String username;
        String face = "";
        String age = "";
        String sex = "-1";
        String sign = "";
        String alipay = "null";
        String wechat = "null";
        String truename = "null";
        String usedInvitecode;
        double balance;
        Double jing;
        Double wei;
        final List<String[]> messages = new ArrayList<>();

        User(String id, String mobile, String password, String invitecode) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
            this.invitecode = invitecode;
            this.username = "用户" + mobile.substring(mobile.length() - 4);
        }

        void seenAt(Double jing, Double wei) {
            if (jing != null && wei != null) {
                this.jing = jing;
                this.wei = wei;
            }
        }

        void tell(String alert, String request) {
            messages.add(new String[]{alert, request, now()});
        }
    }
}
