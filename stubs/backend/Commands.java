package backend;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.security.HashUtil;

/**
 * Stand-in for the app's backend, for tests and the start command: answers the signed commands
 * (app/request/ApiRequest) from the state loaded from data.json and kept in memory.
 *
 * A reply carries "command", "status" ("accept", "pending" or "error"), "result" (1 when accepted,
 * else 0), "code" (the error code, 0 when accepted), "message" and "time" (server time, UTC ISO
 * 8601), then the command's own fields at the top level. Error codes are the app's: 4 hash refused,
 * 5 invalid consumer login, 7 consumer exists, 9 unknown, 23 account type not allowed, 27 refused,
 * 30 wrong activation code, 31 invalid field (named in the message), 64 already in use, 8193 wrong
 * password (a consumerget that checks a password without a sign-in's reference, as the password
 * change does with the old one). Consumer logins take the
 * password or the one-time password that every consumer reply carries as "login_password"; each
 * reply also carries the consumer's registration time as "consumer_registration".
 */
final class Commands {

    /** A refused command: its error code and message. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final JSONObject data;
    private final JSONObject shop;
    private final String base;
    final Map<String, JSONObject> consumers = new LinkedHashMap<>();
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    final Map<String, JSONObject> payments = new LinkedHashMap<>();
    private final List<String> identifications = new ArrayList<>();
    /** The disputes sent: id, consumer, transaction, category and text. */
    final JSONArray disputes = new JSONArray();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Commands(JSONObject data, String base) throws JSONException {
        this.data = data;
        this.shop = data.getJSONObject("shop");
        this.base = base;
        JSONArray list = data.getJSONArray("product");
        for (int i = 0; i < list.length(); i++) {
            products.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        list = data.getJSONArray("consumer");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = new JSONObject(list.getJSONObject(i).toString());
            c.put("_password", c.remove("password"));
            addConsumer(c);
        }
    }

    JSONObject shop() {
        return shop;
    }

    JSONObject alerts() throws JSONException {
        return data.getJSONObject("alerts");
    }

    Iterable<JSONObject> products() {
        return products.values();
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    private static String time(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HashUtil.toHex(b);
    }

    private static boolean contains(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.opt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Answers one request body; every failure becomes an error reply. */
    synchronized JSONObject answer(String body) {
        JSONObject reply;
        String command = "";
        try {
            JSONObject req = new JSONObject(body);
            command = req.optString("command");
            checkHash(req);
            reply = run(command, req);
        } catch (Refusal r) {
            reply = reply("error", r.code, r.getMessage());
        } catch (JSONException e) {
            reply = reply("error", 27, e.getMessage());
        }
        try {
            return reply.put("command", command);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject reply(String status, int code, String message) {
        try {
            return new JSONObject().put("status", status).put("result", status.equals("accept") ? 1 : 0)
                    .put("code", code).put("message", message).put("time", now());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject accept() {
        return reply("accept", 0, "");
    }

    private void checkHash(JSONObject req) throws Refusal {
        if (!shop.optString("id").equals(req.optString("shop"))
                || !HashUtil.signJson(req, shop.optString("password")).equals(req.optString("hash"))) {
            throw new Refusal(4, "invalid hash");
        }
    }

    private JSONObject run(String command, JSONObject req) throws Refusal, JSONException {
        switch (command) {
            case "serverinfo":
                return accept().put("server_version", "backend stand-in 1");
            case "shopinfo":
                return shopInfo();
            case "consumerset":
                return consumerSet(req);
            case "consumerget":
                try {
                    return consumerView(login(req));
                } catch (Refusal r) {
                    throw req.has("reference") ? r : new Refusal(8193, r.getMessage());
                }
            case "consumerlostpassword":
                return lostPassword(req);
            case "consumeroauth":
                return oauth(req);
            case "identification":
                return identification(req);
            case "consumershopproduct":
                return shopProducts(req);
            case "consumerpayment":
                return payment(login(req), req);
            case "query":
                return query(req.optString("id"));
            case "consumertransaction":
                return transactions(login(req));
            case "consumerstamp":
                return stamp(login(req), req);
            case "consumergetfile":
                return files(req);
            case "consumerdispute":
                return dispute(login(req), req);
            default:
                throw new Refusal(9, "unknown command " + command);
        }
    }

    private JSONObject shopInfo() throws JSONException {
        String id = shop.getString("id");
        JSONObject options = new JSONObject()
                .put("currency", shop.getString("currency"))
                .put("payment_methods", shop.getJSONArray("payment_methods"))
                .put("excluded_methods", new JSONArray())
                .put("consumer_shop", id)
                .put("consumer_shop_password", shop.getString("password"))
                .put("register_shop", id)
                .put("register_shop_password", shop.getString("password"));
        return accept().put("shop", id).put("name", shop.getString("name"))
                .put("description", shop.getJSONObject("description"))
                .put("languages", shop.getJSONArray("languages"))
                .put("options", options)
                .put("application_url", base + "/app/{shop}/{command}/{login}")
                .put("shop_url", base + "/shop/" + id)
                .put("map_url", base + "/map/{lang}")
                .put("locator_url", base + "/locator/")
                .put("timetables_url", base + "/timetables/{lang}")
                .put("alerts_url", base + "/alerts.json")
                .put("feedback", feedbackItems(shop.getJSONArray("feedback"), base))
                .put("dispute_categories", shop.getJSONArray("dispute_categories"));
    }

    /** The support items of the shop info; a link item's path becomes its page's address in each language. */
    private static JSONArray feedbackItems(JSONArray items, String base) throws JSONException {
        JSONArray out = new JSONArray(items.toString());
        for (int i = 0; i < out.length(); i++) {
            String path = out.getJSONObject(i).optString("url", null);
            if (path != null) {
                out.getJSONObject(i).put("url", new JSONObject().put("fi", base + path).put("en", base + path));
            }
        }
        return out;
    }

    // Consumers

    private void addConsumer(JSONObject c) throws JSONException {
        c.put("consumer_number", String.format("%08d", nextId++));
        c.put("_otp", token(16));
        c.put("consumer_registration", now());
        if (!c.has("consumer_dict_keystore")) {
            c.put("consumer_dict_keystore", new JSONObject());
        }
        if (!c.has("consumer_account")) {
            // a new consumer opens with an account of each of the shop's payment methods
            JSONArray accounts = new JSONArray();
            JSONArray methods = shop.getJSONArray("payment_methods");
            for (int i = 0; i < methods.length(); i++) {
                accounts.put(new JSONObject().put("type", methods.getString(i))
                        .put("number", c.getString("login_identity") + "-" + methods.getString(i).toLowerCase()));
            }
            c.put("consumer_account", accounts);
        }
        reindex(c.getJSONArray("consumer_account"));
        consumers.put(c.getString("login_identity"), c);
    }

    private JSONObject login(JSONObject req) throws Refusal {
        JSONObject c = consumers.get(req.optString("login_identity"));
        String password = req.optString("login_password");
        if (c == null || password.isEmpty()
                || !(password.equals(c.optString("_password")) || password.equals(c.optString("_otp")))) {
            throw new Refusal(5, "invalid consumer login");
        }
        return c;
    }

    /**
     * A login by a provider's ID token (a JWT; its signature is the provider's to check): the
     * consumer of the token's email, registered first when unknown; one without a telephone is
     * asked for it.
     */
    private JSONObject oauth(JSONObject req) throws Refusal, JSONException {
        String[] jwt = req.optString("token").split("\\.");
        String email = jwt.length < 2 ? "" : new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]),
                StandardCharsets.UTF_8)).optString("email");
        if (!email.contains("@")) {
            throw new Refusal(5, "invalid consumer login");
        }
        if (!consumers.containsKey(email)) {
            addConsumer(new JSONObject().put("login_identity", email).put("consumer_str_email", email));
        }
        JSONObject c = consumers.get(email);
        return consumerView(c).put("consumer_phone_required", !c.has("consumer_str_telephone"));
    }

    /** The consumer as replies show it: stored fields less the private ones, with the one-time password. */
    private JSONObject consumerView(JSONObject c) throws JSONException {
        JSONObject reply = accept();
        for (Iterator<String> keys = c.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.startsWith("_")) {
                reply.put(key, c.get(key));
            }
        }
        return reply.put("login_password", c.getString("_otp")).put("consumer_active", true)
                .put("travelcard_types", shop.optJSONArray("travelcard_types"));
    }

    /** Registers (session "register", or no login_identity), gives the device's virtual consumer (verifyid with an empty login_identity) or updates the logged-in consumer. */
    private JSONObject consumerSet(JSONObject req) throws Refusal, JSONException {
        String email = req.optString("consumer_str_email", null);
        if (email != null && !email.contains("@")) {
            throw new Refusal(31, "invalid consumer_str_email");
        }
        String telephone = req.optString("consumer_str_telephone", null);
        if (telephone != null && !telephone.matches("\\+?[0-9 ]{6,}")) {
            throw new Refusal(31, "invalid consumer_str_telephone");
        }
        JSONObject c;
        if (req.optString("session").equals("register") || !req.has("login_identity")) {
            if (email == null) {
                throw new Refusal(31, "invalid consumer_str_email");
            }
            if (consumers.containsKey(email)) {
                throw new Refusal(7, "consumer exists");
            }
            c = new JSONObject().put("login_identity", email);
            addConsumer(c);
        } else if (req.optString("login_identity").isEmpty() && req.has("verifyid")) {
            c = deviceConsumer(String.valueOf(req.remove("verifyid")));
        } else {
            c = login(req);
        }
        if (req.optBoolean("consumer_delete_safe")) {
            consumers.remove(c.getString("login_identity"));
            return accept();
        }
        for (Iterator<String> keys = req.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = req.get(key);
            switch (key) {
                case "consumer_str_password":
                    c.put("_password", value).remove("lostpassword_used");
                    break;
                case "consumer_str_telephone":
                    changeTelephone(c, String.valueOf(value));
                    break;
                case "consumer_str_coupon":
                    redeem(c, String.valueOf(value));
                    break;
                case "consumer_dict_keystore":
                    JSONObject dict = object(value);
                    JSONObject store = c.getJSONObject(key);
                    for (Iterator<String> names = dict.keys(); names.hasNext(); ) {
                        String name = names.next();
                        store.put(name, "{timestamp}".equals(dict.get(name)) ? now() : dict.get(name));
                    }
                    break;
                case "consumer_account":
                    c.put(key, changeAccounts(c.getJSONArray(key), object(value)));
                    break;
                case "verifyid":
                    verify(c, String.valueOf(value));
                    break;
                default:
                    if (key.startsWith("consumer_")) {
                        c.put(key, value);
                    }
            }
        }
        return consumerView(c);
    }

    /**
     * The device's virtual consumer, asked without a login: the one its stored virtual login names,
     * else a new one with its own login and no email (its replies carry its one-time password).
     */
    private JSONObject deviceConsumer(String virtualLogin) throws Refusal, JSONException {
        if (!virtualLogin.isEmpty()) {
            JSONObject c = consumers.get(virtualLogin);
            if (c == null || !c.optBoolean("_virtual")) {
                throw new Refusal(5, "invalid consumer login");
            }
            return c;
        }
        JSONObject c = new JSONObject().put("login_identity", "virtual-" + token(8)).put("_virtual", true);
        addConsumer(c);
        return c;
    }

    /** A nested payload arrives as an object, or as its JSON text. */
    private static JSONObject object(Object value) throws JSONException {
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
    }

    /** A new number waits as consumer_pending_str_telephone until its activation code comes back as verifyid. */
    private void changeTelephone(JSONObject c, String telephone) throws Refusal, JSONException {
        if (telephone.equals(c.optString("consumer_str_telephone"))) {
            return;
        }
        for (JSONObject other : consumers.values()) {
            if (other != c && telephone.equals(other.optString("consumer_str_telephone"))) {
                throw new Refusal(64, "consumer_str_telephone in use");
            }
        }
        String code = String.format("%06d", random.nextInt(1000000));
        c.put("consumer_pending_str_telephone", telephone).put("_code", code)
                .put("consumer_registration_pending", new JSONArray().put("smsverify"));
        System.out.println("backend: activation code for " + telephone + " is " + code);
    }

    private void verify(JSONObject c, String code) throws Refusal, JSONException {
        if (!c.has("_code") || !c.getString("_code").equals(code)) {
            throw new Refusal(30, "wrong activation code");
        }
        c.put("consumer_str_telephone", c.remove("consumer_pending_str_telephone"));
        c.remove("_code");
        c.remove("consumer_registration_pending");
    }

    /** {"index": "+", "type", "number", "pin"} adds; {"index": n, "move": "-"} removes; "move": 0 puts first. */
    private static JSONArray changeAccounts(JSONArray accounts, JSONObject change) throws Refusal, JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < accounts.length(); i++) {
            list.add(accounts.get(i));
        }
        if ("+".equals(change.optString("index"))) {
            list.add(new JSONObject().put("type", change.getString("type")).put("number", change.optString("number")));
        } else {
            int index = change.optInt("index", -1);
            if (index < 0 || index >= list.size()) {
                throw new Refusal(9, "no account " + change.opt("index"));
            }
            Object account = list.remove(index);
            if (!"-".equals(change.optString("move"))) {
                list.add(0, account);
            }
        }
        JSONArray result = new JSONArray(list);
        reindex(result);
        return result;
    }

    private static void reindex(JSONArray accounts) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            accounts.getJSONObject(i).put("index", i);
        }
    }

    /** A coupon of the data file gives its product once, as a paid payment of 0. */
    private void redeem(JSONObject c, String code) throws Refusal, JSONException {
        JSONObject coupons = data.getJSONObject("coupon");
        if (!coupons.has(code)) {
            throw new Refusal(31, "invalid consumer_str_coupon");
        }
        String product = (String) coupons.remove(code);
        JSONArray items = new JSONArray().put(new JSONObject().put("id", product).put("count", 1));
        markPaid(newPayment(c, items, "IQ_BONUS", 0, code).getString("id"));
    }

    /** The new password is printed, standing in for the mail the consumer would get. */
    private JSONObject lostPassword(JSONObject req) throws Refusal, JSONException {
        JSONObject c = consumers.get(req.optString("login_identity"));
        if (c == null) {
            throw new Refusal(5, "invalid consumer login");
        }
        String password = token(6);
        c.put("_password", password).put("lostpassword_used", true);
        System.out.println("backend: new password for " + c.getString("login_identity") + " is " + password);
        return accept();
    }

    /** Identification is a sign-in service: here it starts, and stays pending. */
    private JSONObject identification(JSONObject req) throws Refusal, JSONException {
        String id = req.optString("id");
        if (id.isEmpty()) {
            id = "ident-" + nextId++;
            identifications.add(id);
        } else if (!identifications.contains(id)) {
            throw new Refusal(9, "no identification " + id);
        }
        return reply("pending", 0, "").put("id", id).put("url", base + "/identify/" + id);
    }

    // Products, payments, tickets

    private JSONObject shopProducts(JSONObject req) throws Refusal, JSONException {
        JSONArray list = new JSONArray();
        Object query = req.opt("query_id");
        if (query == null || query.toString().isEmpty()) {
            for (JSONObject p : products.values()) {
                list.put(productView(p));
            }
        } else {
            JSONArray ids = query instanceof JSONArray ? (JSONArray) query : new JSONArray().put(query);
            for (int i = 0; i < ids.length(); i++) {
                list.put(productView(product(ids.getString(i))));
            }
        }
        JSONArray trip = req.optJSONArray("location");
        for (int i = 0; trip != null && i < list.length(); i++) {
            rideTimes(list.getJSONObject(i), trip);
        }
        return accept().put("category", data.getJSONArray("category")).put("product", list);
    }

    /**
     * A ride product (one with a GeoJSON "route" polygon) asked about a trip, "location" [trip_from
     * with its "timestamp", trip_to], offers pickups every 15 minutes for half an hour from that
     * minute when both points lie in its area; otherwise no times and the reason.
     */
    private void rideTimes(JSONObject product, JSONArray trip) throws JSONException {
        JSONObject route = product.optJSONObject("route");
        if (route == null) {
            return;
        }
        JSONArray ring = route.getJSONArray("coordinates").getJSONArray(0);
        JSONArray times = new JSONArray();
        String reason = "";
        for (int i = 0; i < trip.length(); i++) {
            JSONObject point = trip.getJSONObject(i);
            if (!inside(ring, point.getDouble("longitude"), point.getDouble("latitude"))) {
                reason = "Outside the service area";
            }
        }
        if (reason.isEmpty()) {
            Instant from = Instant.parse(trip.getJSONObject(0).getString("timestamp")).truncatedTo(ChronoUnit.MINUTES);
            for (int k = 0; k < 3; k++) {
                times.put(new JSONObject().put("timestamp", from.plus(15L * k, ChronoUnit.MINUTES).toString()));
            }
        }
        product.put("available_times", times).put("available_times_reason", reason);
    }

    private static boolean inside(JSONArray ring, double x, double y) throws JSONException {
        boolean in = false;
        for (int i = 0, j = ring.length() - 1; i < ring.length(); j = i++) {
            double xi = ring.getJSONArray(i).getDouble(0), yi = ring.getJSONArray(i).getDouble(1);
            double xj = ring.getJSONArray(j).getDouble(0), yj = ring.getJSONArray(j).getDouble(1);
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    private JSONObject product(String id) throws Refusal {
        JSONObject p = products.get(id);
        if (p == null) {
            throw new Refusal(9, "unknown product " + id);
        }
        return p;
    }

    private JSONObject productView(JSONObject p) throws JSONException {
        return new JSONObject(p.toString()).put("buyable", true).put("currency", shop.getString("currency"));
    }

    private JSONObject payment(JSONObject c, JSONObject req) throws Refusal, JSONException {
        String type = req.optString("account_type");
        if (!contains(shop.getJSONArray("payment_methods"), type)) {
            throw new Refusal(23, "account type not allowed: " + type);
        }
        Object value = req.opt("product");
        JSONArray items = value instanceof JSONArray ? (JSONArray) value : new JSONArray(String.valueOf(value));
        double amount = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject prices = product(items.getJSONObject(i).getString("id")).getJSONObject("price");
            if (!prices.has(type)) {
                throw new Refusal(23, "account type not allowed: " + type);
            }
            amount += prices.getDouble(type) * items.getJSONObject(i).optInt("count", 1);
        }
        return paymentView(newPayment(c, items, type, amount, req.optString("reference")));
    }

    private JSONObject newPayment(JSONObject c, JSONArray items, String type, double amount, String reference)
            throws JSONException {
        String id = "pay-" + nextId++;
        JSONObject payment = new JSONObject().put("id", id).put("consumer", c.getString("login_identity"))
                .put("product", items).put("account_type", type).put("account_amount", amount)
                .put("account_currency", shop.getString("currency"))
                .put("reference", reference.isEmpty() ? id : reference).put("paid", false);
        payments.put(id, payment);
        return payment;
    }

    private JSONObject paymentView(JSONObject payment) throws JSONException {
        JSONObject reply = payment.getBoolean("paid") ? accept()
                : reply("pending", 0, "").put("url", base + "/pay/" + payment.getString("id"));
        for (String key : new String[] {"id", "reference", "account_amount", "account_currency"}) {
            reply.put(key, payment.get(key));
        }
        return reply;
    }

    private JSONObject query(String id) throws Refusal, JSONException {
        JSONObject payment = payments.get(id);
        if (payment == null) {
            throw new Refusal(9, "no payment " + id);
        }
        return paymentView(payment);
    }

    /** Sets a payment paid and issues its tickets (shown as their product's ticket_display, else its display): only tests (and coupons) reach this. */
    synchronized void markPaid(String id) throws JSONException {
        JSONObject payment = payments.get(id);
        if (payment == null || payment.getBoolean("paid")) {
            return;
        }
        long now = System.currentTimeMillis();
        JSONArray tickets = new JSONArray();
        JSONArray items = payment.getJSONArray("product");
        for (int i = 0; i < items.length(); i++) {
            JSONObject p = products.get(items.getJSONObject(i).getString("id"));
            for (int n = 0; n < items.getJSONObject(i).optInt("count", 1); n++) {
                String ticket = id + "-" + (tickets.length() + 1);
                tickets.put(new JSONObject().put("id", ticket).put("ticket_group", id).put("product", p.getString("id"))
                        .put("name", p.getString("name")).put("category", p.getString("category")).put("code", shop.getString("id"))
                        .put("price", p.getJSONObject("price").optDouble(payment.getString("account_type"), 0))
                        .put("duration", p.getLong("duration")).put("display", p.getJSONArray(p.has("ticket_display") ? "ticket_display" : "display"))
                        .put("barcode", new JSONObject().put("type", "QR").put("payload", ticket).put("nfc", p.optString("nfc")))
                        .put("start", p.optBoolean("start_on_stamp") ? 0 : now)
                        .put("stamp", new JSONArray()));
            }
        }
        payment.put("paid", true).put("paid_at", now).put("ticket", tickets);
    }

    private static long deadline(JSONObject ticket) throws JSONException {
        return ticket.getLong("start") + ticket.getLong("duration") * 1000;
    }

    /** Whether the payment is paid and the consumer's. */
    private static boolean owns(JSONObject c, JSONObject payment) throws JSONException {
        return payment.getBoolean("paid") && payment.getString("consumer").equals(c.getString("login_identity"));
    }

    /** The consumer's paid payments with their tickets, each ticket with its deadline. */
    private JSONObject transactions(JSONObject c) throws JSONException {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject payment : payments.values()) {
            if (!owns(c, payment)) {
                continue;
            }
            JSONArray tickets = new JSONArray();
            JSONArray stored = payment.getJSONArray("ticket");
            for (int i = 0; i < stored.length(); i++) {
                JSONObject t = stored.getJSONObject(i);
                boolean started = t.getLong("start") != 0;
                tickets.put(new JSONObject(t.toString()).put("start", started ? time(t.getLong("start")) : "")
                        .put("deadline", started ? time(deadline(t)) : "").put("active", started && now < deadline(t)));
            }
            list.put(new JSONObject().put("id", payment.getString("reference")).put("value", payment.getString("id"))
                    .put("code", shop.getString("id")).put("time", time(payment.getLong("paid_at")))
                    .put("account_amount", payment.get("account_amount"))
                    .put("account_currency", payment.get("account_currency")).put("product", tickets));
        }
        return accept().put("transaction", list);
    }

    /**
     * Starts a ticket that starts on validation, and records the stamp; an expired ticket is refused.
     * The id is a ticket's, or a transaction's (its first unexpired ticket; refused as expired when
     * all its tickets are).
     */
    private JSONObject stamp(JSONObject c, JSONObject req) throws Refusal, JSONException {
        String id = req.optString("id");
        boolean expired = false;
        for (JSONObject payment : payments.values()) {
            JSONArray tickets = owns(c, payment) ? payment.getJSONArray("ticket") : new JSONArray();
            for (int i = 0; i < tickets.length(); i++) {
                JSONObject t = tickets.getJSONObject(i);
                long now = System.currentTimeMillis();
                boolean ofTransaction = payment.getString("reference").equals(id)
                        && (t.getLong("start") == 0 || now < deadline(t));
                expired |= payment.getString("reference").equals(id) && !ofTransaction;
                if (!t.getString("id").equals(id) && !ofTransaction) {
                    continue;
                }
                if (t.getLong("start") == 0) {
                    t.put("start", now);
                } else if (now >= deadline(t)) {
                    throw new Refusal(27, "ticket expired");
                }
                t.getJSONArray("stamp").put(new JSONObject().put("action", req.optString("action"))
                        .put("stamper", req.optString("stamper")).put("time", now()));
                return accept().put("id", id).put("reference", req.optString("reference"));
            }
        }
        throw expired ? new Refusal(27, "ticket expired") : new Refusal(9, "no ticket " + id);
    }

    /** Files of the data file for anyone; a paid payment's id (or "receipt:" and its tickets' group) gives its receipt to its consumer; any other id comes back without a payload. */
    private JSONObject files(JSONObject req) throws Refusal, JSONException {
        Object value = req.opt("id");
        JSONArray ids = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getString(i);
            String html = data.getJSONObject("file").optString(id, null);
            JSONObject payment = payments.get(id.replaceFirst("^receipt:", ""));
            if (html == null && payment != null && owns(login(req), payment)) {
                html = "<html><body><h1>Receipt " + id + "</h1><p>" + payment.get("account_amount") + " "
                        + payment.get("account_currency") + ", " + payment.getString("account_type") + ", paid "
                        + time(payment.getLong("paid_at")) + "</p></body></html>";
            }
            if (html == null) {
                list.put(new JSONObject().put("id", id));
                continue;
            }
            list.put(new JSONObject().put("id", id).put("mimetype", "text/html").put("shown_at", "")
                    .put("payload", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8))));
        }
        return accept().put("file", list);
    }

    private JSONObject dispute(JSONObject c, JSONObject req) throws Refusal, JSONException {
        if (req.optString("text").trim().isEmpty()) {
            throw new Refusal(31, "invalid text");
        }
        String id = "dispute-" + nextId++;
        disputes.put(new JSONObject().put("id", id).put("consumer", c.getString("login_identity"))
                .put("transaction", req.optString("id")).put("category", req.optString("category")).put("text", req.getString("text")));
        System.out.println("backend: dispute " + id + " from " + c.getString("login_identity") + " on "
                + req.optString("id") + " (" + req.optString("category") + "): " + req.getString("text"));
        return accept().put("id", id);
    }
}
