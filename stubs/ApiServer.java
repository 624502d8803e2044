/*
 * STAND-IN for the app's API server, which cannot be had here. A small HTTPS server on port 3000 of
 * this machine (loopback only) that decodes the app's encrypted form values and keeps installs,
 * referrers, purchases and the tokens it issues in memory. The app config, products and VPN
 * gateway come from stubs/api-data.json. Its TLS key is target/api-tls.p12, which the build makes
 * and the tests trust (pom.xml).
 *
 * Run from the project root with Gson on the class path (the host in stubs/host does this):
 *   java -cp <gson.jar> stubs/ApiServer.java [port] [data file] [key store]
 */
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    static final int CHECK_IN_OK = 0, CHECK_IN_CANCEL = 1, CHECK_IN_REFUSE = 2, CHECK_IN_EXPIRE = 3;

    static class Purchase {
        String product, orderId, token, uid, rdId, rdPwd;
        long purchaseTime;
        boolean canceled;
    }

    final Gson gson = new Gson();
    final JsonObject data;
    final Map<String, Map<String, String>> installs = new ConcurrentHashMap<>();
    final List<Map<String, String>> referrers = new CopyOnWriteArrayList<>();
    final Map<String, Purchase> purchases = new ConcurrentHashMap<>();
    final Map<String, String> connections = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    int lastUid = 1000;

    ApiServer(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/api-data.json");
        Path keyFile = Paths.get(args.length > 2 ? args[2] : "target/api-tls.p12");
        ApiServer api = new ApiServer(new Gson().fromJson(Files.readString(dataFile), JsonObject.class));
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyFile)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> api.serve(exchange, dataFile.getParent().resolve("static")));
        server.start();
        System.out.println("API stand-in listening on https://127.0.0.1:" + port);
    }

    void serve(HttpExchange exchange, Path staticDir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/static/")) {
                Path file = staticDir.resolve(path.substring("/static/".length())).normalize();
                if (file.startsWith(staticDir) && Files.isRegularFile(file)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Map<String, String> form = decodeForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject reply = handle(path, form);
            int status = reply == null ? 404 : 200;
            if (reply == null) {
                reply = error("404.0000", "Unknown API " + path);
            }
            send(exchange, status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(error("400.0001", e.getMessage())).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form's values are Base64 of AES/ECB/PKCS5 with the app's encoding key. */
    Map<String, String> decodeForm(String body) {
        Map<String, String> form = new HashMap<>();
        byte[] key = data.get("encoding_key").getAsString().getBytes(StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                form.put(name, new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalArgumentException("Undecodable value of " + name);
            }
        }
        return form;
    }

    synchronized JsonObject handle(String path, Map<String, String> form) {
        switch (path) {
            case "/app/android/install":
                installs.put(form.getOrDefault("aid", ""), form);
                return message("installed");
            case "/app/install_trackingx":
                referrers.add(form);
                return message("recorded");
            case "/app/android/intro":
                return intro();
            case "/app/android/purchase":
                return purchase(form);
            case "/app/android/checkin":
                return checkIn(form);
            case "/app/android/concomplete":
            case "/app/android/conclose":
            case "/app/android/pingpong":
                return connection(path, form);
            default:
                return null;
        }
    }

    JsonObject intro() {
        JsonObject reply = new JsonObject();
        reply.addProperty("access_state", 0);
        reply.addProperty("server_url", data.get("server_url").getAsString());
        for (String alert : new String[]{"alert_message", "alert_type", "alert_url"}) {
            if (data.has(alert)) {
                reply.add(alert, data.get(alert));
            }
        }
        reply.add("app_cfg", data.get("app_cfg"));
        return reply;
    }

    JsonObject product(String productId) {
        JsonArray products = data.getAsJsonObject("app_cfg").getAsJsonArray("pd_list");
        for (JsonElement product : products) {
            if (product.getAsJsonObject().get("product_id").getAsString().equals(productId)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject purchase(Map<String, String> form) {
        if (product(form.get("product")) == null) {
            return error("404.0001", "Unknown product");
        }
        if (!"0".equals(form.get("purchasestate"))) {
            return error("400.0201", "The purchase is not complete");
        }
        Purchase purchase = purchases.get(form.get("ptoken"));
        if (purchase == null) {
            purchase = new Purchase();
            purchase.product = form.get("product");
            purchase.orderId = form.get("order_id");
            purchase.purchaseTime = Long.parseLong(form.get("purchasetime"));
            purchase.token = UUID.randomUUID().toString();
            purchase.uid = String.valueOf(++lastUid);
            purchase.rdId = "rd" + purchase.uid;
            purchase.rdPwd = Long.toHexString(random.nextLong());
            purchases.put(form.get("ptoken"), purchase);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("welcom", "Welcome");
        reply.addProperty("token", purchase.token);
        reply.addProperty("uid", purchase.uid);
        return reply;
    }

    JsonObject checkIn(Map<String, String> form) {
        JsonObject reply = new JsonObject();
        Purchase purchase = purchases.get(form.getOrDefault("ptoken", ""));
        if (purchase == null) {
            return checkState(reply, CHECK_IN_REFUSE, "Unknown purchase");
        }
        if (!"0".equals(form.get("purchasestate"))) {
            purchase.canceled = true;
        }
        if (purchase.canceled) {
            return checkState(reply, CHECK_IN_CANCEL, "The subscription was canceled");
        }
        JsonObject product = product(purchase.product);
        long expireTime = purchase.purchaseTime + product.get("period_days").getAsLong() * 86400L;
        if (expireTime < System.currentTimeMillis() / 1000) {
            return checkState(reply, CHECK_IN_EXPIRE, "The subscription has expired");
        }
        JsonObject vpn = data.getAsJsonObject("vpn");
        reply.addProperty("expire_time", expireTime);
        reply.addProperty("vp_name", vpn.get("name").getAsString());
        reply.addProperty("vp_gateway", vpn.get("gateway").getAsString());
        reply.addProperty("rd_id", purchase.rdId);
        reply.addProperty("rd_pwd", purchase.rdPwd);
        reply.addProperty("token", purchase.token);
        reply.addProperty("uid", purchase.uid);
        reply.addProperty("product_name", product.get("title").getAsString());
        return checkState(reply, CHECK_IN_OK, "");
    }

    JsonObject connection(String path, Map<String, String> form) {
        String token = form.getOrDefault("token", "");
        boolean known = false;
        for (Purchase purchase : purchases.values()) {
            known |= purchase.token.equals(token);
        }
        if (!known) {
            return error("401.1001", "Unknown token");
        }
        if (path.endsWith("pingpong")) {
            return message("pong");
        }
        String state = path.endsWith("concomplete") ? "connected" : "closed";
        connections.put(token, form.getOrDefault("clip", "") + " " + state);
        JsonObject reply = new JsonObject();
        reply.addProperty("route_state", state);
        return reply;
    }

    static JsonObject checkState(JsonObject reply, int state, String message) {
        reply.addProperty("check_state", state);
        reply.addProperty("check_message", message);
        return reply;
    }

    static JsonObject message(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0");
        reply.addProperty("message", message);
        return reply;
    }

    /** display_message is URL-encoded, as the app decodes it. */
    static JsonObject error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("display_message", URLEncoder.encode(message, StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }
}
