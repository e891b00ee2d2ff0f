// Stand-in for the app's servers (menus, accounts, orders, balances, delivery areas, events,
// product options, reservations, QR codes and pictures), which can't be had here. It serves on
// loopback, keeps its state in memory while it runs, and reads its first data from stubs/data.
// The restaurant's own side (accepting an order, recharging a badge, opening or closing a store,
// taking events down) is a request here too.
package stubs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one in-memory HTTP server per JVM: ensureStarted binds it on loopback, sends every path to
 * handle, stores the bound port in stub.port and installs LoopbackUrls so the app's https
 * addresses reach it. The constructor loads accounts, areas, events and options from stubs/data,
 * seeds balances by customer id and marks stores 19 and 20 open. handle serves shop files by the
 * path's last segment, one picture for /img/, a QR code PNG for /chart, and otherwise answer,
 * which dispatches on that segment. Exceptions become a status 200 "Erreur:" reply, and an unknown
 * name gets an empty 404.
 */
public class StubServer {
    static final Path DATA = Paths.get("stubs", "data");
    static final String[] STORES = {"19", "20"};

    final JSONArray accounts;
    final Map<String, Double> balances = new HashMap<>();
    final JSONObject areas, events, options;
    final Map<String, Boolean> storeOpen = new HashMap<>();
    final Map<String, String> orderStatus = new HashMap<>();
    final Map<String, JSONObject> orders = new HashMap<>();
    int nextOrder = 5001, nextCustomer = 3001, nextReservation = 1;
    HttpServer server;

    /**
     * Starts the one server of this JVM, on the port that the stub.port setting names (0 or none:
     * a free one), and points the app's https addresses at it. Later calls find it running.
     */
    public static synchronized void ensureStarted() throws IOException, JSONException {
        if (System.getProperty("stub.started") != null) return;
        StubServer stub = new StubServer();
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("stub.port", 0)), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        System.setProperty("stub.port", String.valueOf(stub.server.getAddress().getPort()));
        System.setProperty("stub.started", "true");
        LoopbackUrls.install();
    }

    StubServer() throws IOException, JSONException {
        accounts = new JSONArray(read("accounts.json"));
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject records = accounts.getJSONObject(i).getJSONObject("records");
            for (Iterator<String> it = records.keys(); it.hasNext(); ) {
                JSONObject record = records.getJSONObject(it.next());
                balances.put(record.getString("customer_id"), record.getDouble("balance"));
            }
        }
        areas = new JSONObject(read("areas.json"));
        events = new JSONObject(read("events.json"));
        options = new JSONObject(read("options.json"));
        for (String store : STORES) storeOpen.put(store, true);
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    void handle(HttpExchange exchange) throws IOException {
        String answer;
        String type = "text/plain; charset=utf-8";
        byte[] body = null;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/mobile-app/v1/shop/")) {
                answer = read(name);
            } else if (path.startsWith("/img/")) {
                body = Files.readAllBytes(DATA.resolve("picture.png"));
                type = "image/png";
                answer = null;
            } else if (path.equals("/chart")) {
                body = qrCode(q.get("chl"));
                type = "image/png";
                answer = null;
            } else {
                answer = answer(name, q, form);
            }
        } catch (Exception e) {
            answer = "Erreur: " + e.getMessage();
        }
        if (body == null) {
            body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null && body.length == 0 ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** q: the URL's query; form: a POST's form body. */
    String answer(String name, Map<String, String> q, Map<String, String> form) throws Exception {
        switch (name) {
            case "5-coins-login.php":
                // Credentials come in a POST form only, never in the URL.
                return login(form.get("email"), form.get("password"));
            case "create-account.php":
                return createAccount(q);
            case "checkBalance.php":
                if (!balances.containsKey(q.get("meId"))) return "client inconnu";
                return new JSONArray().put(format(balances.get(q.get("meId")))).toString();
            case "recharge.php":
                String meId = q.get("meId");
                balances.put(meId, balances.getOrDefault(meId, 0.0) + Double.parseDouble(q.get("amount")));
                return format(balances.get(meId));
            case "getDeliveryFee.php":
                return areas.optJSONArray(q.get("restoId")) == null ? "[]" : areas.getJSONArray(q.get("restoId")).toString();
            case "getEvents.php":
                return events.optJSONArray(q.get("cat_id")) == null ? "[]" : events.getJSONArray(q.get("cat_id")).toString();
            case "clearEvents.php":
                events.remove(q.get("cat_id"));
                return "ok";
            case "getProductOptions.php":
                return productOptions(q.get("productId"), q.get("storeId"));
            case "setStoreOpen.php":
                storeOpen.put(q.get("storeId"), q.get("open").equals("1"));
                return "ok";
            case "create-order-android.php":
                return createOrder(new JSONObject(q.get("json")));
            case "getOrderStatus.php":
                return orderStatus.getOrDefault(q.get("inc"), "unknown");
            case "acceptOrder.php":
                if (!orderStatus.containsKey(q.get("inc"))) return "unknown";
                orderStatus.put(q.get("inc"), "complete");
                return "complete";
            case "makeReservation.php":
                return reservation(q);
            default:
                return null;
        }
    }

    /** One record per store of the account whose email and password match; [] for none. */
    String login(String email, String password) throws JSONException {
        JSONArray result = new JSONArray();
        JSONObject account = account(email);
        if (account == null || !account.getString("password").equals(password)) return result.toString();
        JSONObject records = account.getJSONObject("records");
        for (String store : STORES) {
            JSONObject record = records.getJSONObject(store);
            result.put(new JSONObject()
                    .put("fname", account.getString("fname"))
                    .put("lname", account.getString("lname"))
                    .put("telephone", account.getString("telephone"))
                    .put("street", account.getString("street"))
                    .put("customer_id", record.getString("customer_id"))
                    .put("storeId", store));
        }
        return result.toString();
    }

    JSONObject account(String email) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("email").equalsIgnoreCase(email)) return accounts.getJSONObject(i);
        }
        return null;
    }

    /** The account gets a customer record in every store, with no balance yet. */
    String createAccount(Map<String, String> q) throws JSONException {
        for (String field : new String[]{"fname", "lname", "email", "telephone", "password", "storeId"}) {
            if (q.getOrDefault(field, "").isEmpty()) return "champ manquant: " + field;
        }
        if (account(q.get("email")) != null) return "cet email a deja un compte";
        JSONObject records = new JSONObject();
        for (String store : STORES) {
            String id = String.valueOf(nextCustomer++);
            records.put(store, new JSONObject().put("customer_id", id).put("balance", 0));
            balances.put(id, 0.0);
        }
        accounts.put(new JSONObject().put("email", q.get("email")).put("password", q.get("password"))
                .put("fname", q.get("fname")).put("lname", q.get("lname")).put("telephone", q.get("telephone"))
                .put("street", "no street").put("records", records));
        return "success";
    }

    String productOptions(String productId, String storeId) throws JSONException {
        JSONArray result = new JSONArray();
        for (Iterator<String> it = options.keys(); it.hasNext(); ) {
            JSONObject set = options.getJSONObject(it.next());
            JSONArray products = set.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                if (products.getString(i).equals(productId)) result = set.getJSONArray("options");
            }
        }
        return new JSONObject().put("isOpen", storeOpen.getOrDefault(storeId, false) ? "1" : "0").put("options", result).toString();
    }

    /**
     * Keeps an order of a known customer that holds at least one product, and answers its number.
     * A granGoud order is paid from the customer's balance, which must cover the total.
     */
    String createOrder(JSONObject order) throws Exception {
        JSONObject customer = order.optJSONObject("customer");
        if (customer == null) return "commande sans client";
        String customerId = URLDecoder.decode(customer.getString("customer_id"), "UTF-8");
        if (!balances.containsKey(customerId)) return "client inconnu";
        if (!storeOpen.getOrDefault(URLDecoder.decode(customer.getString("storeId"), "UTF-8"), false)) return "restaurant ferme";
        if (order.length() < 3) return "commande vide";
        double total = customer.getDouble("total");
        if (customer.getString("payment").equals("granGoud")) {
            if (balances.get(customerId) < total) return "balance insuffisante";
            balances.put(customerId, balances.get(customerId) - total);
        }
        String number = String.valueOf(nextOrder++);
        orders.put(number, order);
        orderStatus.put(number, "pending");
        return number;
    }

    String reservation(Map<String, String> q) {
        if (!balances.containsKey(q.getOrDefault("customer_id", ""))) return "Client inconnu";
        String people = q.getOrDefault("people", "");
        if (q.getOrDefault("date", "").isEmpty() || q.getOrDefault("time", "").isEmpty() || !people.matches("[1-9][0-9]*")) {
            return "Reservation refusee: date, heure et nombre de personnes requis";
        }
        return "Reservation #" + (nextReservation++) + " confirmee pour " + people + " personnes le " + q.get("date") + " a " + q.get("time");
    }

    static byte[] qrCode(String text) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }
}
