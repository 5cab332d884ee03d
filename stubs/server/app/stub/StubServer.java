/*
 * Stand-in for the SDK's server and the game's CDN (not the real service). A small HTTP server on
 * 127.0.0.1 that answers every endpoint the SDK calls from its own state: accounts, e-mail and
 * phone codes, orders, role reports, products, currency rates and the init config. It reads the
 * encrypted `p` of each request and writes `data.d` of each reply with the project's own crypto
 * classes, and serves a CDN folder under cdn/.
 */
package app.stub;

import app.crypto.Base64Util;
import app.crypto.CryptoFacade;
import app.sdk.api.ApiClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base URL (keyOne, keyFour and keyThree alike): {@code http://127.0.0.1:<port>/}: path endpoints
 * such as {@code init/index}, the {@code ?ct=..&ac=..} endpoints at the root path, web pay pages
 * under {@code charge/}. CDN: {@code <base>cdn/}, the files of the folder given.
 */
public class StubServer {

    /**
     * This is the root of the files served under cdn/, and every requested file must resolve
     * inside it.
     */
    private final File cdn;
    private final SecureRandom random = new SecureRandom();
    /**
     * This random value is set once for each server and mixed into every sign, AuthCode and
     * transNo hash, so those hashes differ from one server instance to the next.
     */
    private final String secret = UUID.randomUUID().toString();
    /**
     * This is set by start, so baseUrl, cdnUrl and stop must be called only after start.
     */
    private HttpServer http;
    /**
     * This counts every handled request, including CDN requests and failed ones, and it is changed
     * and read only under this object's lock.
     */
    private int requests;
    /**
     * User ids rise by one from 100001, and because accounts are never removed, no id is given out
     * twice.
     */
    private int nextUserId = 100001;
    /**
     * This counter is appended to the time in each order id, as makeOrder shows.
     */
    private int nextOrder = 1;

    /**
     * Accounts are kept in creation order, and each one holds its password, profile fields, any
     * openid key and a devices array.
     */
    private final Map<Integer, JSONObject> accounts = new LinkedHashMap<>();
    /**
     * Only the latest code per address is kept, so a new send replaces the type and code of the
     * earlier one.
     */
    private final Map<String, String[]> codes = new HashMap<>(); // e-mail or phone -> {type, code}
    /**
     * Each order is a copy of its make_order body, plus order_id, amount_pay, channel_product_id
     * and status, and later token and unified_pay_type.
     */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> roles = new LinkedHashMap<>();
    /**
     * Products are keyed by cp_product_id and keep the channel product_id and the price as text.
     */
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /**
     * If a pay type has no entry here, its orders keep the plain product price.
     */
    private final Map<String, String[]> rates = new HashMap<>(); // pay_type -> {currency, rate}
    /**
     * One {endpoint, body} entry is kept for each non-CDN request, in arrival order, and calls
     * reads them back.
     */
    private final List<JSONObject> calls = new ArrayList<>();
    /**
     * Refusals are checked before any endpoint logic runs, so a refused endpoint fails whatever
     * body it is sent.
     */
    private final Map<String, String> refusals = new HashMap<>(); // endpoint -> msg
    private final JSONArray countries = new JSONArray();
    /**
     * This stays null until start fills it, because its URLs need the bound port.
     */
    private JSONObject config;
    private String initMsg = "success";

    /**
     * The constructor seeds three conversion rates and the four countries that util/country_code
     * returns; go_game gets no rate, so go_game orders keep the plain price.
     */
    public StubServer(File cdnFolder) {
        this.cdn = cdnFolder;
        setRate("my_card", "TWD", "30");
        setRate("chinag_on", "CNY", "7");
        setRate("chinag_ewm", "CNY", "7");
        String[][] list = {{"Viet Nam", "+84"}, {"Taiwan", "+886"}, {"Korea", "+82"}, {"Thailand", "+66"}};
        for (String[] c : list) {
            countries.put(json("name", c[0], "area_code", c[1]));
        }
    }

    public StubServer start() throws IOException {
        // Port 0 lets the system pick a free port, and the single "/" context sends every path to
        // handle.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        String base = baseUrl();
        // The config is built after binding because its share and update URLs embed the chosen
        // port, and tests may change it in place through config().
        config = json("share", json("share_url", base + "share", "share_image", cdnUrl() + "share.png",
                        "invitation", "", "fans_url", "qq3"),
                "cfg", json("update_level", 0, "update_way", 0, "update_url", base + "download",
                        "update_msg", "", "show_float_view", 1, "log_debug", 0, "sand_box_mode", 0,
                        "cut_pay", 0, "report_type", "1",
                        "pay_types", json("my_card", 1, "chinag_on", 1, "chinag_ewm", 1, "go_game", 1)),
                "switch_cipher", "0");
        return this;
    }

    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges that are still in
        // progress.
        http.stop(0);
    }

    public String baseUrl() {
        // The port is read from the bound server, so it differs on each start.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String cdnUrl() {
        return baseUrl() + "cdn/";
    }

    // ---- state a test sets or reads ----

    /** The init/index data: share{..}, cfg{..}, switch_cipher; change it in place. */
    public synchronized JSONObject config() {
        return config;
    }

    /** The msg that init/index answers with (its code stays 0): "success" unless set. */
    public synchronized void setInitMsg(String msg) {
        initMsg = msg;
    }

    public synchronized void addProduct(String cpProductId, String channelProductId, String price) {
        // A repeated cpProductId replaces the earlier product, and the price must be decimal text
        // because converted parses it as a BigDecimal.
        products.put(cpProductId, json("product_id", channelProductId, "cp_product_id", cpProductId, "price", price));
    }

    /** Answers one endpoint with code 1 and this msg (a busy or failing server) until set to null. */
    public synchronized void refuse(String endpoint, String msg) {
        if (msg == null) refusals.remove(endpoint); else refusals.put(endpoint, msg);
    }

    public synchronized void setRate(String payType, String currency, String rate) {
        // This replaces any earlier rate for the pay type, and the rate is parsed as a BigDecimal
        // only when an order or a conversion uses it.
        rates.put(payType, new String[]{currency, rate});
    }

    /** Creates a password account as a registration would; returns its user_id. */
    public synchronized int addAccount(String userName, String password) {
        // Unlike a user/login registration, this adds the account even when the name is taken, and
        // find then returns the older account first.
        return newAccount(userName, password).optInt("user_id");
    }

    /** The account by user name or e-mail, or null. */
    public synchronized JSONObject account(String nameOrEmail) {
        return find(nameOrEmail);
    }

    public synchronized String lastEmailCode(String email) {
        // This returns the latest code of any type, or null once a successful bind, sms login or
        // password reset has removed it.
        String[] c = codes.get(email);
        return c == null ? null : c[1];
    }

    public synchronized String lastPhoneCode(String phone) {
        // Phone codes and e-mail codes share one map, so this is the same lookup.
        return lastEmailCode(phone);
    }

    public synchronized JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized List<JSONObject> orders() {
        // The list is a snapshot, but the JSONObjects in it are the live orders.
        return new ArrayList<>(orders.values());
    }

    /** Roles as last reported (role/add, role/login, role/level), with "logins" counted. */
    public synchronized List<JSONObject> roles() {
        return new ArrayList<>(roles.values());
    }

    /** The decrypted bodies sent to one endpoint ("init/index", "ct=user&ac=login", ...), in order. */
    public synchronized List<JSONObject> calls(String endpoint) {
        // The endpoint is matched against the key built in handle; a request whose p could not be
        // read gives null here, because json leaves a null body out.
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : calls) {
            if (c.optString("endpoint").equals(endpoint)) out.add(c.optJSONObject("body"));
        }
        return out;
    }

    /** Every request so far, CDN included. */
    public synchronized int requestCount() {
        return requests;
    }

    public String sign(String userId, String timestamp) {
        // This is the same hash that userData puts in each login reply, so a test can recompute it
        // from the user_id and timestamp of that reply.
        return md5(userId + "|" + timestamp + "|" + secret);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        // Paths under cdn/ are served as files and all other paths as API calls; any exception
        // becomes a 500 whose body is the exception's text, so the client still gets a reply.
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            // Dropping the leading slash turns "/" into the empty path that the ct/ac endpoints
            // use.
            String path = ex.getRequestURI().getPath().substring(1);
            synchronized (this) {
                requests++;
            }
            if (path.startsWith("cdn/")) {
                File f = new File(cdn, path.substring(4));
                // The canonical-path check answers 404 for directories and for names such as
                // cdn/../x that resolve outside the folder.
                if (!f.isFile() || !f.getCanonicalPath().startsWith(cdn.getCanonicalPath() + File.separator)) {
                    status = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                } else {
                    out = Files.readAllBytes(f.toPath());
                    type = contentType(f.getName());
                }
            } else {
                Map<String, String> q = fields(ex);
                String endpoint = path;
                if (path.isEmpty() && q.containsKey("ct")) {
                    // Root requests are keyed by their query: ?ct=user&ac=login gives
                    // "ct=user&ac=login" and ?ct=send_code gives "ct=send_code", while any other
                    // path is its own key.
                    endpoint = "ct=" + q.get("ct") + (q.containsKey("ac") ? "&ac=" + q.get("ac") : "");
                }
                // Decoding, recording and answering all run under the lock because they read and
                // change the shared maps and counters.
                synchronized (this) {
                    JSONObject body = body(q);
                    calls.add(json("endpoint", endpoint, "body", body));
                    if (path.startsWith("charge/")) {
                        type = "text/html; charset=utf-8";
                        // Pages under charge/ are returned as HTML even when the body is
                        // unreadable, because payPage accepts a null body.
                        out = payPage(q, body).getBytes(StandardCharsets.UTF_8);
                    } else {
                        // An unreadable p is answered with code 1 "bad request", while a missing p
                        // reaches answer as an empty object.
                        out = (body == null ? fail("bad request") : answer(endpoint, body)).toString().getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of 0, as an empty CDN file gives, makes HttpServer send a chunked reply, which
        // ends when the stream is closed.
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Query fields, then form (or JSON) body fields. */
    private static Map<String, String> fields(HttpExchange ex) throws IOException, JSONException {
        // Body fields are added after query fields, so a name found in both takes the body's
        // value; a body that starts with "{" is read as JSON, with every value turned into text.
        Map<String, String> m = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), m);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject o = new JSONObject(body);
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, o.optString(k));
            }
        } else {
            parseForm(body, m);
        }
        return m;
    }

    private static void parseForm(String s, Map<String, String> m) {
        if (s == null) return;
        // Empty pairs are skipped, a pair without "=" keeps its key with an empty value, and a
        // repeated key keeps its last value; keys and values are URL-decoded as UTF-8.
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The request's JSON: p decrypted with the key from ts; null if unreadable. */
    private static JSONObject body(Map<String, String> q) {
        String p = q.get("p");
        // A missing p gives an empty object, so endpoints see every field as missing instead of
        // failing as a bad request.
        if (p == null || p.isEmpty()) return new JSONObject();
        // The key is rebuilt from the request's own ts, so client and server agree on it without
        // sharing any state.
        String text = CryptoFacade.decrypt(p, key(q.getOrDefault("ts", "")));
        if (text == null) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String key(String ts) {
        // The Base64 of ts is written twice and passed to ApiClient.buildKey: ts "12" gives
        // "MTI=MTI=".
        String b = Base64Util.encodeToken(ts);
        return ApiClient.buildKey(b + b);
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        // Any extension not listed falls back to a generic binary type.
        return "application/octet-stream";
    }

    // ---- endpoints ----

    private JSONObject answer(String endpoint, JSONObject b) throws JSONException {
        // Refusals are checked first, so even an unknown endpoint answers with the message that
        // was set.
        if (refusals.containsKey(endpoint)) return fail(refusals.get(endpoint));
        switch (endpoint) {
            case "init/index":
                // Only a non-empty app_id is required; ok encrypts the whole config, and then msg
                // is replaced by initMsg while code stays 0.
                return b.optString("app_id").isEmpty() ? fail("unknown app") : ok(config).put("msg", initMsg);
            case "log/active":
                return b.optString("app_id").isEmpty() ? fail("unknown app") : ok(null);
            case "user/login":
                return login(b.optString("user_name"), b.optString("password"), b.optInt("is_register") == 1, b);
            case "user/oauth":
                return oauth(b);
            case "ct=user&ac=login":
            case "ct=user&ac=register":
                // Both actions share one handler, and register is true only for the ac=register
                // key.
                return ctUser(endpoint.endsWith("register"), b);
            case "ct=send_code":
                // Any non-empty phone gets a new six-digit code, stored with type sms.
                return sendCode(b.optString("phone"), "sms", b.optString("phone").isEmpty() ? "missing phone" : null);
            case "email/send":
                return emailSend(b);
            case "user/forgot_check":
                // The code is checked but not removed here, so forgot_pwd can still use it
                // afterwards.
                return checkCode(b.optString("email"), "forgot_pwd", b.optString("code")) ? ok(null) : fail("wrong code");
            case "index/user/forgot_pwd":
                return forgotPwd(b);
            case "pay/make_order":
                return makeOrder(b);
            case "pay/unified_order":
                return unifiedOrder(b);
            case "pay/currency_convert":
                return convert(b);
            case "pay/channel_product": {
                JSONArray list = new JSONArray();
                for (JSONObject p : products.values()) {
                    // Only the two ids are listed, and prices are left out.
                    list.put(json("product_id", p.optString("product_id"), "cp_product_id", p.optString("cp_product_id")));
                }
                return ok(list);
            }
            case "notify/goole":
            case "notify/mycard_client":
                return notifyPaid(b);
            case "role/add":
            case "role/login":
            case "role/level":
                // Cutting off "role/" leaves the kind as add, login or level.
                return role(endpoint.substring(5), b);
            case "util/country_code":
                // Unlike ok, this reply sends the data as a plain JSON array, not encrypted.
                return json("code", 0, "msg", "success", "data", countries);
            case "user/get_info": {
                JSONObject a = accounts.get(b.optInt("user_id"));
                return a == null ? fail("unknown user") : ok(json("real_name", a.optString("real_name"),
                        "sex", a.optString("sex"), "phone", a.optString("phone"),
                        "birthday", a.optString("birthday"), "email", a.optString("email")));
            }
            case "user/update_info":
                return updateInfo(b);
            case "user/bind_mail": {
                JSONObject a = accounts.get(b.optInt("user_id"));
                if (a == null) return fail("unknown user");
                if (!checkCode(b.optString("email"), "bind_mail", b.optString("code"))) return fail("wrong code");
                // The code is used up only when the binding succeeds.
                codes.remove(b.optString("email"));
                a.put("email", b.optString("email"));
                return ok(null);
            }
            case "ct=user&ac=login_device": {
                JSONObject a = accounts.get(b.optInt("user_id"));
                // This returns the device list that userData grows on each login.
                return a == null ? fail("unknown user") : ok(a.optJSONArray("devices"));
            }
            default:
                return fail("unknown endpoint " + endpoint);
        }
    }

    private JSONObject login(String name, String password, boolean register, JSONObject b) throws JSONException {
        // Both the name and the password must be non-empty, and registration refuses any name or
        // e-mail that find already knows.
        if (name.isEmpty() || password.isEmpty()) return fail("missing user name or password");
        JSONObject a = find(name);
        if (register) {
            if (a != null) return fail("account already exists");
            a = newAccount(name, password);
            // A name containing "@" also becomes the account's e-mail, so a later find or password
            // reset by that address reaches the account.
            if (name.contains("@")) a.put("email", name);
        } else if (a == null) {
            return fail("account not found");
        } else if (!password.equals(a.optString("password"))) {
            return fail("wrong password");
        }
        return ok(userData(a, register, b));
    }

    private JSONObject oauth(JSONObject b) throws JSONException {
        String openid = b.optString("openid");
        if (openid.isEmpty()) return fail("missing openid");
        // Accounts are keyed by mode and openid together: mode 2 with openid "abc" gives "2:abc",
        // so one openid under two modes makes two accounts.
        String key = b.optInt("mode") + ":" + openid;
        JSONObject a = null;
        // The loop has no break, so the last matching account wins.
        for (JSONObject x : accounts.values()) {
            if (key.equals(x.optString("openid"))) a = x;
        }
        boolean fresh = a == null;
        if (fresh) {
            // A new account is named "u" plus the id it is about to get, for example "u100001" for
            // user 100001, and it gets a random eight-digit password.
            a = newAccount("u" + nextUserId, digits(8));
            a.put("openid", key);
        }
        return ok(userData(a, fresh, b));
    }

    /** ct=user login/register: mode 0 account + password, mode 1 phone + code. */
    private JSONObject ctUser(boolean register, JSONObject b) throws JSONException {
        String account = b.optString("account");
        // Mode 0 is the account-and-password path, and every other mode takes the phone-and-code
        // path.
        if (b.optInt("mode") == 0) {
            JSONObject r = login(account, b.optString("password"), register, b);
            JSONObject a = find(account);
            // Real-name fields are stored only when the registration succeeded and the request
            // sent real_name.
            if (register && r.optInt("code") == 0 && b.has("real_name")) {
                a.put("real_name", b.optString("real_name")).put("id_number", b.optString("id_number"));
            }
            return r;
        }
        if (!checkCode(account, "sms", b.optString("code"))) return fail("wrong code");
        // The code is removed before the phone lookup, so a refused registration still uses it up.
        codes.remove(account);
        JSONObject a = null;
        for (JSONObject x : accounts.values()) {
            if (account.equals(x.optString("phone"))) a = x;
        }
        if (register && a != null) return fail("phone already registered");
        boolean fresh = a == null;
        if (fresh) {
            // The phone number also becomes the user name.
            a = newAccount(account, digits(8));
            a.put("phone", account);
        }
        // Any phone login that carries real_name overwrites the stored name and id number.
        if (b.has("real_name")) a.put("real_name", b.optString("real_name")).put("id_number", b.optString("id_number"));
        return ok(userData(a, fresh, b));
    }

    private JSONObject emailSend(JSONObject b) throws JSONException {
        String email = b.optString("email");
        String type = b.optString("send_type");
        // Because find matches a user name or an e-mail, forgot_pwd can be asked for by user name,
        // but the code is then stored under that name and not under the bound address.
        JSONObject a = find(email);
        if ("forgot_pwd".equals(type)) {
            if (a == null) return fail("account not found");
            return sendCode(email, type, a.optString("email").isEmpty() ? "no e-mail bound to this account" : null);
        }
        if ("bind_mail".equals(type)) {
            if (!accounts.containsKey(b.optInt("user_id"))) return fail("unknown user");
            if (!email.contains("@")) return fail("invalid e-mail");
            // The address is refused only when another user already has it as a name or e-mail, so
            // sending again to one's own address is allowed.
            return sendCode(email, type, a != null && a.optInt("user_id") != b.optInt("user_id") ? "e-mail already bound" : null);
        }
        return fail("unknown send_type");
    }

    private JSONObject sendCode(String to, String type, String error) throws JSONException {
        if (error != null) return fail(error);
        // This overwrites any earlier code for the address, whatever type that code had.
        codes.put(to, new String[]{type, digits(6)});
        return ok(null);
    }

    private boolean checkCode(String to, String type, String code) {
        String[] c = codes.get(to);
        // The type must match as well, so a bind_mail code does not pass forgot_check.
        return c != null && c[0].equals(type) && c[1].equals(code);
    }

    private JSONObject forgotPwd(JSONObject b) throws JSONException {
        String email = b.optString("email");
        String pwd = b.optString("new_pwd");
        if (!checkCode(email, "forgot_pwd", b.optString("code"))) return fail("wrong code");
        // new_pwd must be non-empty and equal to confirm_pwd.
        if (pwd.isEmpty() || !pwd.equals(b.optString("confirm_pwd"))) return fail("passwords do not match");
        find(email).put("password", pwd);
        // The code is removed only after the password has been changed.
        codes.remove(email);
        return ok(null);
    }

    private JSONObject makeOrder(JSONObject b) throws JSONException {
        if (!accounts.containsKey(b.optInt("user_id"))) return fail("unknown user");
        JSONObject p = products.get(b.optString("cp_product_id"));
        if (p == null) return fail("unknown product");
        String payType = b.optString("pay_type");
        // Pay types with a rate are priced in that currency, so price "0.99" with my_card at rate
        // 30 gives "29.70"; other pay types keep the stored price.
        String amount = rates.containsKey(payType) ? converted(p, payType) : p.optString("price");
        // The order id is the current Unix seconds followed by the counter padded to four digits:
        // seconds 123 and counter 7 give "1230007"; past 9999 the counter takes five digits.
        String id = System.currentTimeMillis() / 1000 + String.format("%04d", nextOrder++);
        // A copy of the request keeps every field that was sent together with the order.
        JSONObject o = new JSONObject(b.toString());
        o.put("order_id", id).put("amount_pay", amount).put("channel_product_id", p.optString("product_id")).put("status", "created");
        orders.put(id, o);
        return ok(json("order_id", id, "amount_pay", amount, "channel_product_id", p.optString("product_id")));
    }

    private JSONObject unifiedOrder(JSONObject b) throws JSONException {
        JSONObject o = orders.get(b.optString("order_id"));
        // user_id is compared as text, and the order must belong to the caller.
        if (o == null || !o.optString("user_id").equals(b.optString("user_id"))) return fail("order not found");
        // amount_pay must equal the stored text exactly, so "29.7" does not match "29.70".
        if (!o.optString("amount_pay").equals(b.optString("amount_pay"))) return fail("amount does not match");
        String id = o.optString("order_id");
        String payType = b.optString("pay_type");
        o.put("unified_pay_type", payType);
        // my_card gets a ReturnCode reply whose TransactionUrl points to the local charge/mycard
        // page, while every other pay type gets a resultCode reply with a charge/qr link.
        if ("my_card".equals(payType)) {
            return ok(json("ReturnCode", "1", "ReturnMsg", "成功", "TransactionUrl", baseUrl() + "charge/mycard?order_id=" + id,
                    "AuthCode", md5(id + secret), "TradeSeq", id, "InGameSaveType", "1"));
        }
        String[] rate = rates.get(payType);
        return ok(json("resultCode", "00", "resultMessage", "Success", "merchantId", "stub", "orderId", id,
                "orderTime", "" + System.currentTimeMillis() / 1000, "transNo", md5(id + secret).substring(0, 16),
                "currency", rate == null ? "" : rate[0], "amount", o.optString("amount_pay"),
                "qrCode", baseUrl() + "charge/qr?order_id=" + id));
    }

    private JSONObject convert(JSONObject b) throws JSONException {
        JSONObject p = products.get(b.optString("cp_product_id"));
        String[] rate = rates.get(b.optString("pay_type"));
        // The product is checked before the pay type, so a request with neither fails as an
        // unknown product.
        if (p == null) return fail("unknown product");
        if (rate == null) return fail("unknown pay type");
        return ok(json("convert_amount", converted(p, b.optString("pay_type")), "currency_code", rate[0]));
    }

    private String converted(JSONObject product, String payType) {
        // The price is multiplied by the rate and rounded half-up to two places: "1.005" at rate 1
        // gives "1.01".
        return new BigDecimal(product.optString("price")).multiply(new BigDecimal(rates.get(payType)[1]))
                .setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private JSONObject notifyPaid(JSONObject b) throws JSONException {
        JSONObject o = orders.get(b.optString("order_id"));
        if (o == null) return fail("order not found");
        // product_id is compared only when the request sends it.
        if (b.has("product_id") && !b.optString("product_id").equals(o.optString("channel_product_id"))) {
            return fail("product does not match the order");
        }
        // A tokens field that is present must not be empty.
        if (b.has("tokens") && b.optString("tokens").isEmpty()) return fail("missing purchase token");
        // A paid order accepts the same token again but refuses any other; a first notify without
        // tokens stores "", and after that only notifies without tokens pass.
        if (o.has("token") && !o.optString("token").equals(b.optString("tokens"))) return fail("order already paid");
        o.put("status", "paid").put("token", b.optString("tokens"));
        return ok(null);
    }

    private JSONObject role(String kind, JSONObject b) throws JSONException {
        if (!accounts.containsKey(b.optInt("user_id"))) return fail("unknown user");
        // There is one role per user, server and role id, for example "100001/s1/r9".
        String key = b.optString("user_id") + "/" + b.optString("server_id") + "/" + b.optString("role_id");
        JSONObject r = roles.get(key);
        // A new role starts with zero logins.
        if (r == null) roles.put(key, r = json("logins", 0));
        for (String f : new String[]{"user_id", "server_id", "server_name", "role_id", "role_name", "role_level", "vip_level", "balance"}) {
            // Each report overwrites all eight fields, so a field that is left out is stored as
            // "".
            r.put(f, b.optString(f));
        }
        r.put("last_report", kind);
        // Only role/login reports add to the logins count.
        if (kind.equals("login")) r.put("logins", r.optInt("logins") + 1);
        return ok(null);
    }

    private JSONObject updateInfo(JSONObject b) throws JSONException {
        JSONObject a = accounts.get(b.optInt("user_id"));
        if (a == null) return fail("unknown user");
        String birthday = b.optString("birthday");
        // The birthday must be empty or match the yyyy-mm-dd digit pattern.
        if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) return fail("invalid birthday");
        // sex may be empty, 0, 1 or 2.
        if (!b.optString("sex").matches("[012]?")) return fail("invalid sex");
        for (String f : new String[]{"real_name", "phone", "birthday", "sex"}) {
            // All four fields are written, so a field left out of the request is cleared.
            a.put(f, b.optString(f));
        }
        return ok(null);
    }

    private String payPage(Map<String, String> q, JSONObject body) {
        // The query's order_id takes priority over the body's, and with neither, the empty id
        // matches no order.
        String id = q.containsKey("order_id") ? q.get("order_id") : body == null ? "" : body.optString("order_id");
        JSONObject o = orders.get(id);
        // Without an order, the page shows the request body, which reads "null" when it was
        // unreadable.
        String text = o != null ? "Don hang " + id + ": " + o.optString("amount_pay") + " (" + o.optString("status") + ")"
                : "Yeu cau: " + body;
        // Only & and < are escaped before the text goes into the page.
        return "<html><body><h3>Thanh toan</h3><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
    }

    // ---- accounts and replies ----

    private JSONObject find(String nameOrEmail) {
        // An empty name matches nothing, so accounts with empty e-mail fields are never matched
        // through them.
        if (nameOrEmail.isEmpty()) return null;
        for (JSONObject a : accounts.values()) {
            // Accounts are scanned in creation order, and the first whose user name or e-mail
            // equals the text is returned.
            if (nameOrEmail.equals(a.optString("user_name")) || nameOrEmail.equals(a.optString("email"))) return a;
        }
        return null;
    }

    private JSONObject newAccount(String name, String password) {
        int id = nextUserId++;
        // Every profile field starts empty, reg_time is in Unix seconds, and devices collects one
        // entry per login.
        JSONObject a = json("user_id", id, "user_name", name, "password", password, "email", "", "phone", "",
                "real_name", "", "sex", "", "birthday", "", "reg_time", System.currentTimeMillis() / 1000,
                "uuid", UUID.randomUUID().toString(), "devices", new JSONArray());
        accounts.put(id, a);
        return a;
    }

    private JSONObject userData(JSONObject a, boolean register, JSONObject b) throws JSONException {
        String ts = "" + System.currentTimeMillis() / 1000;
        String id = a.optString("user_id");
        // Each login, registration or oauth reply adds the request's model and the time to the
        // account's devices.
        a.optJSONArray("devices").put(json("device", b.optString("model"), "time", ts));
        // sign is the MD5 of user_id, timestamp and the server secret joined by "|", and
        // real_name_status becomes 1 once a real name is stored.
        JSONObject d = json("user_id", a.optInt("user_id"), "timestamp", ts, "sign", sign(id, ts),
                "user_name", a.optString("user_name"), "password", a.optString("password"),
                "phone", a.optString("phone"), "email", a.optString("email"),
                "real_name_status", a.optString("real_name").isEmpty() ? 0 : 1, "charge_limit", 0,
                "login_real_name_cfg", 0, "charge_limit_view_cfg", 0, "reg_time", a.optLong("reg_time"),
                "uuid", a.optString("uuid"), "is_register", register ? 1 : 0);
        if (!a.optString("birthday").isEmpty()) {
            // The age is counted in whole years from the stored birthday to today by Period.
            d.put("age", Period.between(LocalDate.parse(a.optString("birthday")), LocalDate.now()).getYears());
        }
        return d;
    }

    /** code 0 with data encrypted as {d, ts}, or no data. */
    private static JSONObject ok(Object data) throws JSONException {
        // Data, when given, is encrypted with the key from the current Unix seconds, and that seed
        // is sent as ts so the client can rebuild the key the same way body does.
        JSONObject r = json("code", 0, "msg", "success");
        if (data != null) {
            String seed = "" + System.currentTimeMillis() / 1000;
            r.put("data", json("d", CryptoFacade.encrypt(data.toString(), key(seed)), "ts", seed));
        }
        return r;
    }

    private static JSONObject fail(String msg) {
        // Every failure is code 1 with its message and no data.
        return json("code", 1, "msg", msg);
    }

    /**
     * The arguments are key, value, key, value and so on: an odd count throws
     * ArrayIndexOutOfBoundsException, and a null value leaves its key out, as JSONObject.put does.
     */
    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            // org.json throws here for a null key or a non-finite number, and the error is
            // rethrown unchecked so callers need no try.
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Leading zeros are kept, so a six-digit code may be "004217".
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // The result is the lowercase hex of the MD5 of the UTF-8 bytes, always 32
                // characters long.
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
