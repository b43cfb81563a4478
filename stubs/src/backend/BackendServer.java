// Stand-in for the app's backend, which can't be had here: a small working server on loopback for
// every call of Retrofit.ApiInterface. Each answer is computed from the data file
// (stubs/backend-data.json) and from the state kept while it runs: the user's phone number, the
// orders and the bought packages. Every answer is the envelope
// {"status":bool,"msg":text,"result":{"data":...}}. Images that the data names are served as one
// plain placeholder file (stubs/placeholder.png); any other path outside the API is not found.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public final JsonObject data;
    public String phone;
    /** Bought packages: [package id, amount paid]. */
    public final List<int[]> bought = new ArrayList<>();
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final HttpServer server;
    private final String baseUrl;

    private BackendServer(JsonObject data, int port) throws IOException {
        this.data = data;
        this.baseUrl = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on loopback at port with the shipped data file. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8)).getAsJsonObject(), port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!path.startsWith("/api/") && !path.startsWith("/payment")) {
            boolean named = path.startsWith("/static/") && data.toString().contains("\"" + path.substring(1) + "\"");
            byte[] image = named ? Files.readAllBytes(Paths.get("stubs/placeholder.png")) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, named ? 200 : 404, image);
            return;
        }
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        JsonObject json = new JsonObject();
        if (type.startsWith("application/x-www-form-urlencoded")) params.putAll(form(text));
        else if (type.startsWith("multipart/")) params.putAll(multipart(text));
        else if (type.startsWith("application/json")) json = JsonParser.parseString(text).getAsJsonObject();
        JsonObject answer;
        try {
            answer = ok(route(path, params, json));
        } catch (Refusal refusal) {
            answer = envelope(false, refusal.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            answer = envelope(false, "Bad request: " + e, JsonNull.INSTANCE);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JsonElement route(String path, Map<String, String> params, JsonObject json) {
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        JsonObject exam = data.getAsJsonObject("exam");
        switch (path.replaceAll("/\\d+$", "/{id}")) {
            case "/api/v1/android/app_feature_status": {
                JsonObject features = new JsonObject();
                features.add("active_current_affairs", data.get("current_affairs_active"));
                return features;
            }
            case "/api/v1/android/in_app_billing_status":
                return data.get("in_app_billing");
            case "/api/v1/android/single_app_offers": {
                JsonArray offers = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("offers")) {
                    JsonObject offer = element.getAsJsonObject();
                    if (!offer.get("level").getAsString().equals(params.get("level")) || !offer.get("id").getAsString().equals(params.get("exam_id"))) continue;
                    JsonObject details = new JsonObject();
                    details.add("target_url", offer.get("target_url"));
                    details.add("coupon_code", offer.get("coupon"));
                    details.add("image_urls", offer.get("image_urls"));
                    JsonArray row = new JsonArray();
                    row.add(details.toString());
                    row.add(offer.get("type"));
                    row.add(offer.get("package"));
                    offers.add(row);
                }
                return offers;
            }
            case "/api/v1/android/l3/{id}": {
                if (!last.equals(exam.get("id").getAsString())) throw new Refusal("Unknown exam");
                JsonObject answer = new JsonObject();
                JsonArray groups = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("l3")) {
                    JsonObject group = new JsonObject();
                    group.add("id", element.getAsJsonObject().get("id"));
                    group.add("name", element.getAsJsonObject().get("name"));
                    group.addProperty("url", "/api/v1/ecatalog/L3/" + element.getAsJsonObject().get("id").getAsString());
                    groups.add(group);
                }
                answer.add("l3", groups);
                answer.add("quizes", data.get("quizzes"));
                return answer;
            }
            case "/api/v1/currentAffairs": {
                JsonArray all = data.getAsJsonArray("current_affairs"), page = new JsonArray();
                int first = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * 10;
                for (int i = Math.max(first, 0); i < Math.min(first + 10, all.size()); i++) page.add(all.get(i));
                JsonObject answer = new JsonObject();
                answer.add("data", page);
                return answer;
            }
            case "/api/v1/ecatalog/L3/{id}": {
                JsonObject answer = new JsonObject();
                int available = 0, taken = 0;
                boolean whole = last.equals(exam.get("id").getAsString());
                String name = whole ? exam.get("name").getAsString() : null;
                for (JsonElement element : data.getAsJsonArray("l3")) {
                    JsonObject group = element.getAsJsonObject();
                    if (!whole && !last.equals(group.get("id").getAsString())) continue;
                    if (name == null) name = group.get("name").getAsString();
                    for (JsonElement test : group.getAsJsonArray("l4")) {
                        for (JsonElement row : test.getAsJsonObject().getAsJsonArray("l5")) {
                            available++;
                            if (row.getAsJsonArray().size() > 5 && !row.getAsJsonArray().get(5).isJsonNull()) taken++;
                        }
                    }
                }
                if (name == null) throw new Refusal("Unknown L3");
                answer.addProperty("name", name);
                answer.addProperty("tests_available", available);
                answer.addProperty("tests_taken", taken);
                answer.add("students", exam.get("students"));
                answer.add("l0_image", exam.get("image"));
                return answer;
            }
            case "/api/v1/android/my_tests": {
                if (!exam.get("id").getAsString().equals(params.get("l2_id"))) throw new Refusal("Unknown exam");
                JsonArray groups = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("l3")) {
                    JsonObject group = element.getAsJsonObject().deepCopy();
                    group.addProperty("bought_status", String.valueOf(unlocked(group.get("id").getAsInt())));
                    groups.add(group);
                }
                JsonObject answer = new JsonObject();
                answer.add("l3", groups);
                return answer;
            }
            case "/api/v1/android/attempted": {
                JsonArray rows = new JsonArray();
                for (int[] purchase : bought) {
                    JsonObject pack = pack(purchase[0]);
                    JsonArray row = new JsonArray();
                    row.add(purchase[0]);
                    row.add(pack.get("title"));
                    row.add(purchase[1]);
                    row.add(pack.get("days"));
                    rows.add(row);
                }
                JsonArray header = JsonParser.parseString("[\"id\",\"title\",\"price\",\"days\"]").getAsJsonArray();
                JsonObject answer = new JsonObject();
                answer.add("bought", list(header, rows));
                answer.add("offline_purchases", list(header, new JsonArray()));
                return answer;
            }
            case "/api/v1/android/cart_item/{id}": {
                JsonObject pack = pack(Integer.parseInt(last));
                JsonArray item = new JsonArray();
                item.add(pack.get("title"));
                JsonObject url = new JsonObject();
                url.add("descendents", pack.get("descendents"));
                item.add(url.toString());
                item.add(pack.get("price"));
                item.add(pack.get("strike_price"));
                item.add(pack.get("days"));
                item.add(pack.get("id").getAsString());
                JsonObject gateways = new JsonObject();
                gateways.add("razorpay", pack.get("razorpay"));
                gateways.add("paytm", pack.get("paytm"));
                item.add(gateways);
                item.add(String.valueOf(isBought(pack.get("id").getAsInt())));
                return item;
            }
            case "/api/v1/android/apply_coupon": {
                JsonObject answer = new JsonObject();
                answer.addProperty("discount", discount(json.get("coupon").getAsString(), pack(json.get("pack_id").getAsInt())));
                return answer;
            }
            case "/api/v1/android/verify_phone": {
                String number = json.get("phone_no").getAsString();
                if (!number.matches("[6-9]\\d{9}")) throw new Refusal("Please enter a valid 10 digit mobile number");
                phone = number;
                return new JsonPrimitive(number);
            }
            case "/payment/start":
                return startPayment(json);
            case "/payment": {
                JsonObject order = order(json, "free");
                if (order.get("amount").getAsInt() != 0) {
                    orders.remove(order.get("order_id").getAsString());
                    throw new Refusal("This package is not free");
                }
                JsonObject answer = new JsonObject();
                answer.add("txnid", order.get("order_id"));
                return answer;
            }
            case "/payment/unlock":
                return settle(params.get("txnid"), "free", params.get("status").equals("success") && params.get("amount").equals("0"));
            case "/payment/gateways/razor": {
                JsonObject paid = json.getAsJsonObject("data");
                // Razorpay's checkout gives the app a signature along with the payment id. This
                // stub reads no signature: it settles the order on any non-empty payment_id, as
                // long as the order exists, was opened for "razor" and is still unpaid.
                return settle(paid.get("order_id").getAsString(), "razor", !paid.get("payment_id").getAsString().isEmpty());
            }
            case "/payment/gateways/googleInApp": {
                JsonObject paid = json.getAsJsonObject("data");
                JsonObject order = orders.get(paid.get("order_id").getAsString());
                return settle(paid.get("order_id").getAsString(), "googl", order != null
                        && order.get("product_id").getAsString().equals(paid.get("product_id").getAsString()) && !paid.get("token").getAsString().isEmpty());
            }
            case "/payment/gateways/paytm": {
                JsonObject order = orders.get(params.get("ORDERID"));
                return settle(params.get("ORDERID"), "paytm", order != null && data.get("paytm_mid").getAsString().equals(params.get("MID"))
                        && checksum(order).equals(params.get("CHECKSUMHASH")));
            }
            default:
                throw new Refusal("Not found: " + path);
        }
    }

    private JsonElement startPayment(JsonObject json) {
        String gateway = json.get("gateway_type").getAsString();
        JsonObject order = order(json, gateway);
        JsonObject pack = pack(order.get("pack_id").getAsInt());
        String id = order.get("order_id").getAsString();
        int amount = order.get("amount").getAsInt();
        JsonObject user = data.getAsJsonObject("user");
        String mobile = phone == null ? "" : phone;
        JsonObject answer = new JsonObject();
        switch (gateway) {
            case "razor": {
                if (!pack.get("razorpay").getAsBoolean()) throw new Refusal("Razorpay is not offered for this package");
                answer.add("name", data.getAsJsonObject("exam").get("name"));
                answer.addProperty("amount", amount * 100);
                answer.add("description", pack.get("title"));
                answer.addProperty("order_id", id);
                JsonObject notes = new JsonObject();
                notes.add("pack_id", pack.get("id"));
                answer.add("notes", notes);
                JsonObject prefil = new JsonObject();
                prefil.addProperty("phone", mobile);
                prefil.add("name", user.get("name"));
                prefil.add("email", user.get("email"));
                answer.add("prefil", prefil);
                return answer;
            }
            case "googl":
                if (!data.get("in_app_billing").getAsBoolean()) throw new Refusal("In-app billing is off");
                answer.add("product_id", pack.get("product_id"));
                answer.addProperty("order_id", id);
                return answer;
            case "paytm": {
                if (!pack.get("paytm").getAsBoolean()) throw new Refusal("Paytm is not offered for this package");
                String[][] fields = {{"MID", data.get("paytm_mid").getAsString()}, {"ORDER_ID", id}, {"CUST_ID", "CUST" + mobile},
                        {"MOBILE_NO", mobile}, {"EMAIL", user.get("email").getAsString()}, {"MERC_UNQ_REF", pack.get("id").getAsString()},
                        {"CHANNEL_ID", "WAP"}, {"TXN_AMOUNT", String.valueOf(amount)}, {"WEBSITE", "APPSTAGING"},
                        {"INDUSTRY_TYPE_ID", "Retail"}, {"CALLBACK_URL", baseUrl + "payment/gateways/paytm"}, {"CHECKSUMHASH", checksum(order)}};
                for (String[] field : fields) answer.addProperty(field[0], field[1]);
                return answer;
            }
            default:
                orders.remove(id);
                throw new Refusal("Unknown gateway " + gateway);
        }
    }

    /** A new unpaid order for the package at its price less the coupon's discount. */
    private JsonObject order(JsonObject json, String gateway) {
        JsonObject pack = pack(json.get("pack_id").getAsInt());
        String coupon = json.has("coupon_code") && !json.get("coupon_code").isJsonNull() ? json.get("coupon_code").getAsString() : "";
        JsonObject order = new JsonObject();
        order.addProperty("order_id", "order_" + (orders.size() + 1));
        order.add("pack_id", pack.get("id"));
        order.addProperty("gateway", gateway);
        order.addProperty("amount", pack.get("price").getAsInt() - (coupon.isEmpty() ? 0 : discount(coupon, pack)));
        order.add("product_id", pack.get("product_id"));
        order.addProperty("paid", false);
        orders.put(order.get("order_id").getAsString(), order);
        return order;
    }

    private JsonElement settle(String orderId, String gateway, boolean matches) {
        JsonObject order = orders.get(orderId);
        if (order == null || !order.get("gateway").getAsString().equals(gateway)) throw new Refusal("Order not found");
        if (order.get("paid").getAsBoolean()) throw new Refusal("Order already paid");
        if (!matches) throw new Refusal("Payment does not match the order");
        order.addProperty("paid", true);
        if (!isBought(order.get("pack_id").getAsInt())) bought.add(new int[]{order.get("pack_id").getAsInt(), order.get("amount").getAsInt()});
        return order;
    }

    private int discount(String code, JsonObject pack) {
        for (JsonElement element : data.getAsJsonArray("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            int target = coupon.get("package").getAsInt();
            if (coupon.get("code").getAsString().equalsIgnoreCase(code) && (target == 0 || target == pack.get("id").getAsInt())) {
                return Math.min(coupon.get("discount").getAsInt(), pack.get("price").getAsInt());
            }
        }
        throw new Refusal("Invalid coupon code");
    }

    private JsonObject pack(int id) {
        for (JsonElement element : data.getAsJsonArray("packages")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) return element.getAsJsonObject();
        }
        throw new Refusal("Package not found");
    }

    private boolean isBought(int packId) {
        for (int[] purchase : bought) if (purchase[0] == packId) return true;
        return false;
    }

    private boolean unlocked(int groupId) {
        for (int[] purchase : bought) {
            for (JsonElement group : pack(purchase[0]).getAsJsonArray("l3")) if (group.getAsInt() == groupId) return true;
        }
        return false;
    }

    private static String checksum(JsonObject order) {
        try {
            // The checksum is an unkeyed SHA-256 hex digest of "order_id|amount", such as
            // "order_1|499", so it matches only when this same method recomputes it in the paytm
            // callback. Paytm's own CHECKSUMHASH is instead produced from the request parameters
            // with the merchant key by Paytm's checksum library.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((order.get("order_id").getAsString() + "|" + order.get("amount").getAsInt()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray list(JsonArray header, JsonArray rows) {
        JsonArray list = new JsonArray();
        list.add(header);
        list.add(rows);
        return list;
    }

    private static JsonObject ok(JsonElement data) {
        return envelope(true, "", data);
    }

    private static JsonObject envelope(boolean status, String msg, JsonElement data) {
        JsonObject envelope = new JsonObject(), result = new JsonObject();
        envelope.addProperty("status", status);
        envelope.addProperty("msg", msg);
        result.add("data", data);
        envelope.add("result", result);
        return envelope;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static Map<String, String> multipart(String text) {
        Map<String, String> params = new HashMap<>();
        Matcher part = Pattern.compile("name=\"([^\"]+)\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL).matcher(text);
        while (part.find()) params.put(part.group(1), part.group(2));
        return params;
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }
}
