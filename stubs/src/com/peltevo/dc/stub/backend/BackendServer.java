/*
 * Stand-in for the app's backend server (the bike-sharing service behind
 * app.bikeshare.example / api.bikeshare.example / app.example), which cannot be had here. It is a
 * small working replacement that keeps its state in memory while it runs; the app reaches it
 * through the setting "bikeshare.backend" (com.peltevo.dc.base.net.Backend). It is no defect of
 * the app.
 */
package com.peltevo.dc.stub.backend;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend the app talks to. {@code BackendServer.start()} binds 127.0.0.1 on a free port and
 * sets the system property {@code bikeshare.backend} to {@code http://127.0.0.1:<port>}.
 * <ul>
 * <li>POST to any path ending in {@code APPController.do}: body {@code {"method":…,"params":{…}}},
 * reply {@code {"result":int,"info":…}} (keys as in shared/notes/http-di.md table E). The session
 * rides on the cookie {@code BSESSION} set by UserLogin, UserRegister and ThirdPartyLogin; calls
 * that need a user answer {@code {"result":-903}} without one.</li>
 * <li>POST {@code /bikeService/uploadpic.do}: raw file bytes → {@code {"result":0,"info":{"key","url"}}};
 * GET {@code /files/<key>} serves them back.</li>
 * </ul>
 * Result codes (R.array.codeMsg says them): -1 request failed (server fault), -2 missing or bad
 * parameter, -3 account not found, -4 wrong verification code, -5 balance too low (GetLockNo,
 * RentRequest) or identity already verified (IdentityCheck), -6 no code was sent to this number,
 * -7 bike not found, -8 bike in use, -9 a ride is already in progress, -10 deposit not paid,
 * -11 order not found, -12 order already paid or cancelled, -13 no ride found, -14 no deposit to
 * refund, -15 picture not found, -16 no balance to withdraw, -17 voucher already received today,
 * -18 card already bound, -19 station not found, -20 no card bound, -21 identity not verified,
 * -22 no virtual card, -23 virtual card already open, -24 no refund to cancel, -25 wrong lock
 * code, -26 ID number used by another account, -72 ID photos under review (no rejected review to
 * resubmit), -74 ID already approved, -902 request not recognised, -903 not logged in, -904 no
 * track for this ride; 502 (Rent) rent refused: no deposit or balance too low (the reply also
 * carries "foregift", the deposit still due).
 */
public class BackendServer {
    /** Cookie that carries the session. */
    public static final String COOKIE = "BSESSION";

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state = new State();

    private BackendServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    /** Starts a server with the seeded stations and bikes and points the app at it. */
    public static BackendServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            BackendServer server = new BackendServer(http, pool);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            server.state.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
            server.seed();
            System.setProperty("bikeshare.backend", server.state.baseUrl);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot bind", e);
        }
    }

    /** Stops the server and clears the setting if it still points here. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (state.baseUrl.equals(System.getProperty("bikeshare.backend"))) {
            System.clearProperty("bikeshare.backend");
        }
    }

    /** The live state; see {@link State}. */
    public State state() {
        return state;
    }

    /** http://127.0.0.1:&lt;port&gt; */
    public String url() {
        return state.baseUrl;
    }

    private void seed() {
        double lat = 31.2304, lng = 121.4737;
        state.addStation("ST001", "People's Square", "A0:B1:C2:00:00:01", lat, lng);
        state.addStation("ST002", "Nanjing Road East", "A0:B1:C2:00:00:02", 31.2346, 121.4788);
        state.addStation("ST003", "Xintiandi", "A0:B1:C2:00:00:03", 31.2213, 121.4725);
        String[] at = {"ST001", "ST001", "ST002", "ST003", null, null};
        for (int i = 1; i <= at.length; i++) {
            State.Station s = at[i - 1] == null ? null : state.stations.get(at[i - 1]);
            double bLat = s != null ? s.lat : Math.round((lat + 0.0013 * i) * 1e6) / 1e6;
            double bLng = s != null ? s.lng : Math.round((lng - 0.0011 * i) * 1e6) / 1e6;
            state.addBike(String.format(Locale.US, "1000%05d", i), String.format(Locale.US, "02001%04d", i),
                    bLat, bLng, at[i - 1]);
        }
        State.Package month = new State.Package();
        month.productId = 1;
        month.name = "Monthly card";
        month.memo = "Unlimited rides of up to 2 hours for 30 days";
        month.costCents = 2000;
        month.days = 30;
        State.Package year = new State.Package();
        year.productId = 2;
        year.name = "Yearly card";
        year.memo = "Unlimited rides of up to 2 hours for 365 days";
        year.costCents = 15000;
        year.days = 365;
        state.packages.add(month);
        state.packages.add(year);
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        List<String[]> pushes = new ArrayList<>();
        try {
            String path = ex.getRequestURI().getPath();
            String verb = ex.getRequestMethod();
            if ("GET".equals(verb) && path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (!"POST".equals(verb)) {
                send(ex, 405, reply(-902), null);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Call call = new Call();
            call.session = sessionOf(ex);
            JsonObject out;
            synchronized (state) {
                call.account = call.session == null ? null : state.accounts.get(state.sessions.get(call.session));
                if (path.endsWith("/uploadpic.do")) {
                    out = upload(call, body, ex.getRequestHeaders().getFirst("Content-Type"));
                } else if (path.endsWith("APPController.do")) {
                    out = api(call, new String(body, StandardCharsets.UTF_8));
                } else {
                    out = reply(-902);
                }
                pushes.addAll(call.pushes);
            }
            send(ex, 200, out, call.newSession);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, reply(-1), null);
        } finally {
            ex.close();
        }
        for (String[] p : pushes) push(p[0], p[1]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String sessionOf(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && COOKIE.equals(kv[0])) return kv[1];
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, JsonObject reply, String newSession) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (newSession != null) {
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + newSession + "; Path=/");
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        State.StoredFile f;
        synchronized (state) {
            f = state.files.get(key);
        }
        if (f == null) {
            send(ex, 404, reply(-15), null);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", f.contentType);
        ex.sendResponseHeaders(200, f.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(f.bytes);
        }
    }

    /** Hands a push message for the client id token to the Getui stand-in (called by reflection: it may be absent). */
    private void push(String token, String json) {
        try {
            Class<?> c = Class.forName("com.igexin.sdk.PushManager");
            Object manager = c.getMethod("getInstance").invoke(null);
            c.getMethod("deliver", String.class, byte[].class).invoke(manager, token, json.getBytes(StandardCharsets.UTF_8));
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            System.err.println("backend stand-in: no push service to deliver " + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class Call {
        String session, newSession;
        State.Account account;
        JsonObject params;
        /** {push client id, message} */
        final List<String[]> pushes = new ArrayList<>();
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject reply(int result) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        return o;
    }

    private static JsonObject reply(int result, JsonElement info) {
        JsonObject o = reply(result);
        o.add("info", info);
        return o;
    }

    /** A JSON object from key/value pairs (String, Number, Boolean, JsonElement or null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    /** The first of these params that is present, as text, or null. */
    private static String p(Call c, String... keys) {
        for (String k : keys) {
            JsonElement e = c.params.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double num(String s, double dflt) {
        try {
            return empty(s) ? dflt : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static int intOf(String s, int dflt) {
        return (int) num(s, dflt);
    }

    /** Money text ("12.5") to cents, or -1 when it is no positive amount. */
    private static long cents(String s) {
        double d = num(s, -1);
        return d > 0 ? Math.round(d * 100) : -1;
    }

    private static String f2(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String random(String alphabet, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(alphabet.charAt(State.RANDOM.nextInt(alphabet.length())));
        return s.toString();
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private State.Station nearestStation(double lat, double lng) {
        State.Station best = null;
        for (State.Station s : state.stations.values()) {
            if (best == null || distanceKm(lat, lng, s.lat, s.lng) < distanceKm(lat, lng, best.lat, best.lng)) best = s;
        }
        return best;
    }

    private String address(double lat, double lng) {
        State.Station s = nearestStation(lat, lng);
        if (s != null && distanceKm(lat, lng, s.lat, s.lng) < 0.5) return "Near " + s.name;
        return String.format(Locale.US, "%.5f,%.5f", lat, lng);
    }

    private void login(Call c, State.Account a) {
        String id = random("0123456789abcdef", 32);
        state.sessions.put(id, a.usercode);
        if (a.devicenum != null && state.deviceTokens.containsKey(a.devicenum)) a.pushToken = state.deviceTokens.get(a.devicenum);
        c.newSession = id;
        c.account = a;
    }

    // ------------------------------------------------------------------ API

    private JsonObject api(Call c, String body) {
        String method;
        try {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            method = req.has("method") ? req.get("method").getAsString() : "";
            c.params = req.has("params") && req.get("params").isJsonObject()
                    ? req.getAsJsonObject("params") : new JsonObject();
        } catch (RuntimeException e) {
            return reply(-2);
        }
        switch (method) {
            case "GetCaptcha": return getCaptcha(c);
            case "UserRegister": return userRegister(c);
            case "UserLogin": return userLogin(c);
            case "ThirdPartyLogin": return thirdPartyLogin(c);
            case "GetAllStations": return getAllStations();
            // Station data is public: the map shows it before anyone logs in.
            case "GetStationInfo": return getStationInfo(c);
            case "GetAroundStationInfo": return getAroundStationInfo(c);
            // Pairs the device (oldToken, its installation id) with its push client id: no account needed.
            case "UpdateToken": return updateToken(c);
            case "UserLogout":
                if (c.session != null) state.sessions.remove(c.session);
                return reply(0);
            default:
                break;
        }
        if (c.account == null) return reply(-903);
        State.Account a = c.account;
        switch (method) {
            case "GetUserInfo": return getUserInfo(a);
            case "UpdateUserInfo": return updateUserInfo(c, a);
            case "IdentityCheck": return identityCheck(c, a);
            case "HasIDCheck":
                return a.identityChecked ? reply(0, obj("realname", a.realname, "idnum", a.idnum)) : reply(-21);
            case "GetIDPhoto": return getIDPhoto(a);
            case "UploadIDPhoto": return uploadIDPhoto(c, a);
            case "GetBalance": return getBalance(a);
            case "JHGetDeposit":
                return reply(0, obj("deposit", State.money(state.depositCents), "boundary", State.money(state.boundaryCents)));
            case "Alipay": return order(c, a, "alipay");
            case "WXpay": return order(c, a, "wx");
            case "CancelPay": return cancelPay(c, a);
            case "RefundTransfer": return refundTransfer(c, a);
            case "CPRefund": return cancelRefund(a);
            case "CleanBalance": return cleanBalance(a);
            case "AddVoucher": return addVoucher(a);
            case "QueryPackage": return queryPackage();
            case "GetUserAccountRecords": return getUserAccountRecords(c, a);
            case "GetLockNo": return getLockNo(c, a);
            case "Rent": return rent(c, a);
            case "ReturnImmediately": return returnImmediately(c, a);
            case "UploadBikeRecord": return uploadBikeRecord(c, a);
            case "UploadRealTimeLocation": return uploadRealTimeLocation(c, a);
            case "UploadLocation": return uploadLocation(c, a);
            case "GetRidingResult": return getRidingResult(a);
            case "GetRecord": return getRecord(c, a);
            case "GetDetailTraderecord": return getDetailTraderecord(c, a);
            case "UpdateTraderecord": return updateTraderecord(c, a);
            case "SendFeedback": return sendFeedback(c, a);
            case "GetFeedbackReply": return getFeedbackReply(c, a);
            case "RentRequest": return rentRequest(c, a);
            case "RentCaptcha": return rentCaptcha(c, a);
            case "BindIC": return bindIC(c, a);
            case "GetICBinding": return getICBinding(a);
            case "UnbindIC":
                if (a.icCard == null) return reply(-20);
                a.icCard = null;
                return reply(0);
            case "VirtualRegister": return virtualRegister(c, a);
            case "GetVirtualStatus": return getVirtualStatus(a);
            case "RevokeVirtualCard":
                if (a.virtualCard == null) return reply(-22);
                if (state.currentTrade(a.usercode) != null) return reply(-9);
                a.virtualCard = null;
                return reply(0);
            default:
                return reply(-902);
        }
    }

    // ---- accounts

    private JsonObject getCaptcha(Call c) {
        String phone = p(c, "phone", "mobile");
        if (empty(phone) || !(phone.matches("\\d{6,15}") || phone.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            return reply(-2);
        }
        String code = random("0123456789", 6);
        List<String> codes = state.captchas.get(phone);
        if (codes == null) state.captchas.put(phone, codes = new ArrayList<>());
        codes.add(code);
        return reply(0);
    }

    private JsonObject userRegister(Call c) {
        String phone = p(c, "phone", "mobile");
        String code = p(c, "captcha", "code");
        if (empty(phone) || empty(code)) return reply(-2);
        String issued = state.captchaFor(phone);
        if (issued == null) return reply(-6);
        if (!issued.equals(code.trim()) || !state.usedCaptchas.add(phone + ":" + issued)) return reply(-4);
        State.Account a = state.addAccount(phone);
        a.devicenum = p(c, "devicenum");
        login(c, a);
        return reply(0, obj("mianyajin", a.depositFree ? 1 : 0, "usercode", a.usercode));
    }

    private JsonObject userLogin(Call c) {
        State.Account a = state.account(p(c, "phone"));
        if (a == null) return reply(-3);
        if (!empty(p(c, "devicenum"))) a.devicenum = p(c, "devicenum");
        login(c, a);
        return reply(0, obj("mianyajin", a.depositFree ? 1 : 0, "userRole", a.userRole));
    }

    private JsonObject thirdPartyLogin(Call c) {
        String openid = p(c, "openid", "openId", "userId");
        if (empty(openid)) return reply(-2);
        State.Account a = null;
        for (State.Account b : state.accounts.values()) if (openid.equals(b.openid)) a = b;
        if (a == null) {
            a = new State.Account();
            a.usercode = state.newUsercode();
            a.openid = openid;
            a.nickName = openid;
            state.accounts.put(a.usercode, a);
        }
        a.devicenum = p(c, "devicenum");
        login(c, a);
        return reply(0, obj("foregift", State.money(a.depositCents), "identitycheck", a.identityChecked ? "1" : "0",
                "usercode", a.usercode));
    }

    private JsonObject updateToken(Call c) {
        String device = p(c, "oldToken"), token = p(c, "newToken", "token");
        if (empty(token)) return reply(-2);
        if (!empty(device)) state.deviceTokens.put(device, token);
        if (c.account != null) c.account.pushToken = token;
        return reply(0);
    }

    // ---- user info and identity

    /** km, carbon and calorie of the account's ended rides. */
    private double[] rideTotals(State.Account a) {
        double[] sum = new double[3];
        for (State.Trade t : state.trades.values()) {
            if (t.usercode.equals(a.usercode) && t.ended()) {
                sum[0] += t.km;
                sum[1] += t.carbon;
                sum[2] += t.calorie;
            }
        }
        return sum;
    }

    private JsonObject getUserInfo(State.Account a) {
        double[] ride = rideTotals(a);
        State.Package pk = activePackage(a);
        return reply(0, obj("username", a.phone != null ? a.phone : a.usercode, "nickName", a.nickName,
                "rentalBikeKM", f2(ride[0]), "rentalCalorie", ride[2], "rentalCarbon", ride[1],
                "headUrl", a.headKey == null ? "" : fileUrl(a.headKey), "photoCheck", a.photoStatus,
                "packageNo", pk == null ? "" : String.valueOf(pk.productId), "packageName", pk == null ? "" : pk.name,
                "userNo", a.usercode,
                "packageStartTime", pk == null ? "" : State.time(pk.startTime * 1000),
                "packageEndTime", pk == null ? "" : State.time(pk.endTime * 1000),
                "packageList", packageList(a.boughtPackages)));
    }

    private String fileUrl(String key) {
        return state.baseUrl + "/files/" + key;
    }

    private State.Package activePackage(State.Account a) {
        long nowSec = now() / 1000;
        for (State.Package pk : a.boughtPackages) if (pk.endTime > nowSec) return pk;
        return null;
    }

    private static JsonArray packageList(List<State.Package> list) {
        JsonArray arr = new JsonArray();
        for (State.Package pk : list) {
            arr.add(obj("BProductId", pk.productId, "cost", State.money(pk.costCents), "effectiveTime", pk.days,
                    "packageEndTime", State.time(pk.endTime * 1000), "packageMemo", pk.memo,
                    "packageName", pk.name, "packageNo", pk.productId,
                    "packageStartTime", State.time(pk.startTime * 1000), "productName", pk.name, "sellStatus", "1"));
        }
        return arr;
    }

    private JsonObject updateUserInfo(Call c, State.Account a) {
        String key = p(c, "headKey", "name");
        String nick = p(c, "nickName");
        if (!empty(key)) {
            if (!state.files.containsKey(key)) return reply(-15);
            a.headKey = key;
        }
        if (nick != null) a.nickName = nick.trim();
        return reply(0);
    }

    private JsonObject identityCheck(Call c, State.Account a) {
        if (a.identityChecked) return reply(-5);
        String name = p(c, "realname", "realName", "name");
        String id = p(c, "idnum", "idNumber", "identid");
        if (empty(name) || empty(id) || !id.trim().matches("\\d{15}|\\d{17}[\\dXx]")) return reply(-2);
        for (State.Account b : state.accounts.values()) {
            if (b != a && b.identityChecked && id.trim().equalsIgnoreCase(b.idnum)) return reply(-26);
        }
        a.realname = name.trim();
        a.idnum = id.trim().toUpperCase(Locale.US);
        a.identityChecked = true;
        return reply(0);
    }

    private JsonObject getIDPhoto(State.Account a) {
        return reply(0, obj("positive_key", a.positiveKey == null ? null : fileUrl(a.positiveKey),
                "back_key", a.backKey == null ? null : fileUrl(a.backKey),
                "inhand_key", a.inhandKey == null ? null : fileUrl(a.inhandKey),
                "identid", a.photoId, "realname", a.photoName, "reason", a.photoReason));
    }

    private JsonObject uploadIDPhoto(Call c, State.Account a) {
        if (a.photoStatus == 2) return reply(-74);
        if (a.photoStatus == 1) return reply(-72);
        String name = p(c, "realname", "realName"), id = p(c, "identid", "idnum", "idNumber");
        String k1 = p(c, "positive_key"), k2 = p(c, "back_key"), k3 = p(c, "inhand_key");
        if (empty(name) || empty(id) || empty(k1) || empty(k2) || empty(k3)) return reply(-2);
        if (!state.files.containsKey(k1) || !state.files.containsKey(k2) || !state.files.containsKey(k3)) return reply(-15);
        for (State.Account b : state.accounts.values()) {
            if (b != a && b.photoStatus != 0 && b.photoStatus != 3 && id.trim().equalsIgnoreCase(b.photoId)) return reply(-26);
        }
        a.photoName = name.trim();
        a.photoId = id.trim();
        a.positiveKey = k1;
        a.backKey = k2;
        a.inhandKey = k3;
        a.photoStatus = 1;
        a.photoReason = "";
        return reply(0);
    }

    // ---- money

    private JsonObject getBalance(State.Account a) {
        double[] ride = rideTotals(a);
        return reply(0, obj("balance", State.money(a.balanceCents), "discount", "1.00",
                "foregift", State.money(a.depositCents), "packageList", packageList(a.boughtPackages),
                "prepay", 0, "refundAmount", a.refundCents / 100.0, "rentalCalorie", ride[2],
                "rentalCarbon", ride[1], "rentalRidingKm", ride[0], "voucher", State.money(state.voucherTotal(a))));
    }

    private JsonObject order(Call c, State.Account a, String channel) {
        long amount = cents(p(c, "money", "amount"));
        if (amount <= 0) return reply(-2);
        State.Order o = new State.Order();
        o.innerOrderNo = String.format(Locale.US, "%d%04d", now(), state.nextId() % 10000);
        o.usercode = a.usercode;
        o.channel = channel;
        o.tradeId = p(c, "tradeId", "tripId");
        o.deposit = "1".equals(o.tradeId);
        o.cents = amount;
        state.orders.put(o.innerOrderNo, o);
        String subject = o.deposit ? "Deposit" : "Recharge";
        if ("alipay".equals(channel)) {
            String payinfo = "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + o.innerOrderNo
                    + "&total_amount=" + State.money(amount) + "&subject=" + subject;
            return reply(0, obj("payinfo", payinfo, "innerOrderNo", o.innerOrderNo));
        }
        String nonce = random("0123456789abcdef", 32);
        String ts = String.valueOf(now() / 1000);
        String prepayId = "wx" + o.innerOrderNo;
        String sign = random("0123456789ABCDEF", 32);
        return reply(0, obj("appid", "wxstandin", "partnerid", "1900000109", "prepayid", prepayId,
                "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", sign,
                "innerOrderNo", o.innerOrderNo));
    }

    private JsonObject cancelPay(Call c, State.Account a) {
        State.Order o = state.orders.get(p(c, "orderNo", "innerOrderNo", "tripId"));
        if (o == null || !o.usercode.equals(a.usercode)) return reply(-11);
        if (o.paid || o.cancelled) return reply(-12);
        o.cancelled = true;
        o.cancelMsg = p(c, "msg", "money");
        return reply(0);
    }

    private JsonObject refundTransfer(Call c, State.Account a) {
        if (empty(p(c, "account")) || empty(p(c, "name"))) return reply(-2);
        if (a.depositCents <= 0) return reply(-14);
        if (state.currentTrade(a.usercode) != null) return reply(-9);
        long amount = a.depositCents;
        a.refundCents += amount;
        a.depositCents = 0;
        state.addBill(a.usercode, -amount, "3", "3");
        return reply(0, new com.google.gson.JsonPrimitive(amount / 100.0));
    }

    private JsonObject cancelRefund(State.Account a) {
        if (a.refundCents <= 0) return reply(-24);
        a.depositCents += a.refundCents;
        state.addBill(a.usercode, a.refundCents, "3", "2");
        a.refundCents = 0;
        return reply(0);
    }

    private JsonObject cleanBalance(State.Account a) {
        if (a.balanceCents <= 0) return reply(-16);
        if (state.currentTrade(a.usercode) != null) return reply(-9);
        long amount = a.balanceCents;
        a.balanceCents = 0;
        state.addBill(a.usercode, -amount, "4", "3");
        return reply(0, new com.google.gson.JsonPrimitive(amount / 100.0));
    }

    private JsonObject addVoucher(State.Account a) {
        Calendar today = Calendar.getInstance();
        for (State.Voucher v : a.vouchers) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(v.grantedAt);
            if (at.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && at.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) return reply(-17);
        }
        State.Voucher v = new State.Voucher();
        v.cents = state.voucherCents;
        v.grantedAt = now();
        a.vouchers.add(v);
        state.addBill(a.usercode, v.cents, "5", "1");
        return reply(0);
    }

    private JsonObject queryPackage() {
        return reply(0, packageList(state.packages));
    }

    private JsonObject getUserAccountRecords(Call c, State.Account a) {
        int size = Math.max(1, intOf(p(c, "pagesize"), 10)), page = Math.max(0, intOf(p(c, "page"), 0));
        int lastId = intOf(p(c, "id"), 0);
        List<State.Bill> mine = new ArrayList<>();
        for (int i = state.bills.size() - 1; i >= 0; i--) {
            State.Bill b = state.bills.get(i);
            if (b.usercode.equals(a.usercode) && (lastId <= 0 || b.id < lastId)) mine.add(b);
        }
        int from = lastId > 0 ? 0 : page * size;
        JsonArray arr = new JsonArray();
        for (int i = from; i < mine.size() && i < from + size; i++) {
            State.Bill b = mine.get(i);
            arr.add(obj("accountRecordId", b.id, "paid", b.paid, "timeStamp", b.timeStamp,
                    "tradeMoney", (b.cents > 0 ? "+" : "") + State.money(b.cents), "tradeType", b.tradeType));
        }
        return reply(0, arr);
    }

    // ---- bikes, rent and return

    /**
     * Why this account may not start a ride on this bike now (a result code), or 0. A trade
     * whose lock never confirmed opening (no rent record) on the same bike does not count.
     */
    private int rentRefusal(State.Account a, State.Bike b) {
        State.Trade current = state.currentTrade(a.usercode);
        boolean retry = current != null && !current.rentRecord && current.bikeNo.equals(b.bikeNo);
        if (b.tradeId != null && !retry) return -8;
        if (current != null && current.rentRecord) return -9;
        if (!a.depositFree && a.depositCents < state.depositCents) return -10;
        if (a.balanceCents < state.boundaryCents && activePackage(a) == null) return -5;
        return 0;
    }

    /** A new trade of the account on the bike, from the bike's place, at the current prices. */
    private State.Trade startTrade(State.Account a, State.Bike b) {
        State.Trade t = new State.Trade();
        t.tradeId = state.newTradeId();
        t.usercode = a.usercode;
        t.bikeNo = b.bikeNo;
        t.rentTime = now();
        t.rentLat = b.lat;
        t.rentLng = b.lng;
        t.rentAddress = address(b.lat, b.lng);
        t.freeTime = state.freeTimeSeconds;
        t.unit = state.unitSeconds;
        t.unitPrice = state.unitPriceCents;
        state.trades.put(t.tradeId, t);
        b.tradeId = t.tradeId;
        return t;
    }

    private JsonObject getLockNo(Call c, State.Account a) {
        State.Bike b = state.findBike(p(c, "bikeNo", "bikeId", "lockNo"));
        if (b == null) return reply(-7);
        int refusal = rentRefusal(a, b);
        if (refusal != 0) return reply(refusal);
        a.queriedBike = b.bikeNo;
        return reply(0, obj("lockno", b.lockNo, "locktype", b.lockType));
    }

    private JsonObject rent(Call c, State.Account a) {
        // The bike the lock module names, else the one this user last asked GetLockNo about.
        State.Bike b = state.findBike(p(c, "bikeCode", "lockNo"));
        if (b == null && a.queriedBike != null) b = state.bikes.get(a.queriedBike);
        if (b == null) return reply(-7);
        State.Trade current = state.currentTrade(a.usercode);
        if (current != null && !current.rentRecord && !current.bikeNo.equals(b.bikeNo)) {
            // An unlock that never happened on another bike: that trade is dropped.
            state.trades.remove(current.tradeId);
            State.Bike old = state.bikes.get(current.bikeNo);
            if (old != null) old.tradeId = null;
            current = null;
        }
        int refusal = rentRefusal(a, b);
        if (refusal == -8 || refusal == -9) return reply(refusal);
        if (refusal != 0) {
            JsonObject out = reply(502, new JsonObject());
            out.addProperty("foregift", State.money(Math.max(0, state.depositCents - a.depositCents)));
            return out;
        }
        State.Trade t = current;
        if (t == null) {
            t = startTrade(a, b);
        }
        String token = p(c, "bikeReqToken", "bikeReq");
        t.bikeReqToken = empty(token) ? "T" + t.tradeId + random("0123456789ABCDEF", 8) : token;
        t.bikeCode = p(c, "bikeCode");
        t.bikeKey = p(c, "bikeKey");
        t.serverTime = (int) (now() / 1000);
        t.encryptionKey = b.encryptionKey;
        t.keys = State.unlockKeys(b.key, a.usercode, t.serverTime, t.encryptionKey);
        return reply(0, obj("freeTime", t.freeTime, "unit", t.unit, "keys", t.keys,
                "encryptionKey", t.encryptionKey, "up", 1, "tradeId", t.tradeId,
                "unitPrice", t.unitPrice / 100.0, "reminderTime", 1800, "url", state.baseUrl + "/trade/" + t.tradeId,
                "serverTime", t.serverTime, "lockType", b.lockType));
    }

    private JsonObject returnImmediately(Call c, State.Account a) {
        String id = p(c, "tripId", "tradeId");
        State.Trade t = empty(id) ? state.currentTrade(a.usercode) : state.trades.get(id);
        if (t == null || !t.usercode.equals(a.usercode) || t.ended()) return reply(-13);
        endTrade(c, t, 0, 0, null, null, null);
        return reply(0);
    }

    /**
     * The lock module's ride record (BikeRecordRequest): transType "00" is the rent record, any
     * other the return record, which ends the ride.
     */
    private JsonObject uploadBikeRecord(Call c, State.Account a) {
        String phone = p(c, "phone");
        State.Account owner = a;
        if (!empty(phone)) {
            State.Account byPhone = state.account(phone.replaceFirst("^0+", ""));
            if (byPhone != null) owner = byPhone;
        }
        String tradeNo = p(c, "bikeTradeNo", "tradeNo");
        for (State.Trade x : state.trades.values()) {
            // A record sent again (the lock module may upload one twice) is taken without effect.
            if (x.records.contains(c.params.toString())) {
                return reply(0);
            }
        }
        State.Trade t = state.currentTrade(owner.usercode);
        boolean rentRecord = "00".equals(p(c, "transType"));
        if (t == null) {
            // A late rent record of a ride that has ended, or a record without trade number.
            State.Trade last = state.lastTrade(owner.usercode);
            if (last != null && last.ended() && (rentRecord || empty(tradeNo))) {
                return reply(0);
            }
            return reply(-13);
        }
        t.records.add(c.params.toString());
        if (!empty(tradeNo)) t.lockTradeNo = tradeNo;
        State.Bike b = state.bikes.get(t.bikeNo);
        if (rentRecord) {
            t.rentRecord = true;
            if (b != null) b.open = true;
            return reply(0);
        }
        if (b != null) b.open = false;
        endTrade(c, t, num(p(c, "lat"), 0), num(p(c, "lon", "lng"), 0),
                p(c, "distance"), p(c, "carbon"), p(c, "calorie"));
        return reply(0);
    }

    /** Ends a ride: position, figures, cost from the tariff, balance, bill, end-of-ride push. */
    private void endTrade(Call c, State.Trade t, double lat, double lng, String km, String carbon, String calorie) {
        State.Account a = state.accounts.get(t.usercode);
        State.Bike b = state.bikes.get(t.bikeNo);
        t.returnTime = Math.max(now(), t.rentTime + 1000);
        if (lat == 0 && lng == 0) {
            if (!t.trajectory.isEmpty()) {
                String[] last = t.trajectory.get(t.trajectory.size() - 1).split(",");
                lng = num(last[0], 0);
                lat = num(last.length > 1 ? last[1] : "", 0);
            }
            if (lat == 0 && lng == 0 && b != null) {
                lat = b.lat;
                lng = b.lng;
            }
        }
        t.returnLat = lat;
        t.returnLng = lng;
        t.returnAddress = address(lat, lng);
        double trackKm = 0;
        for (int i = 1; i < t.trajectory.size(); i++) {
            String[] p0 = t.trajectory.get(i - 1).split(","), p1 = t.trajectory.get(i).split(",");
            if (p0.length < 2 || p1.length < 2) continue;
            trackKm += distanceKm(num(p0[1], 0), num(p0[0], 0), num(p1[1], 0), num(p1[0], 0));
        }
        t.km = num(km, 0) > 0 ? num(km, 0) : Math.max(trackKm, distanceKm(t.rentLat, t.rentLng, lat, lng));
        t.carbon = num(carbon, 0) > 0 ? num(carbon, 0) : t.km * 0.075;
        t.calorie = num(calorie, 0) > 0 ? num(calorie, 0) : t.km * 40;
        long seconds = (t.returnTime - t.rentTime) / 1000;
        long cost = seconds <= t.freeTime ? 0
                : ((seconds - t.freeTime + t.unit - 1) / t.unit) * (long) t.unitPrice;
        long due = cost;
        for (State.Voucher v : a.vouchers) {
            if (due <= 0) break;
            if (!v.used) {
                v.used = true;
                due -= v.cents;
            }
        }
        t.costCents = cost;
        a.balanceCents -= Math.max(0, due);
        state.addBill(a.usercode, -Math.max(0, due), "1", "1");
        if (b != null) {
            b.tradeId = null;
            b.lat = lat;
            b.lng = lng;
            State.Station s = nearestStation(lat, lng);
            b.stationCode = s != null && distanceKm(lat, lng, s.lat, s.lng) < 0.1 ? s.code : null;
        }
        JsonObject push = obj("title", "Your ride has ended: " + State.money(cost) + " charged", "type", "2",
                "extra", obj("url", state.baseUrl + "/trade/" + t.tradeId, "bikeId", t.bikeNo,
                        "time", State.time(t.returnTime), "tradeId", t.tradeId));
        state.pushes.add(push.toString());
        if (a.pushToken != null) c.pushes.add(new String[] {a.pushToken, push.toString()});
    }

    private JsonObject uploadRealTimeLocation(Call c, State.Account a) {
        String token = p(c, "bikeReqToken");
        String list = p(c, "trajectoryList");
        State.Trade t = null;
        for (State.Trade x : state.trades.values()) {
            if (x.usercode.equals(a.usercode) && !empty(token) && token.equals(x.bikeReqToken)) t = x;
        }
        if (t == null) t = state.currentTrade(a.usercode);
        if (t == null) return reply(-13);
        if (empty(list)) return reply(0);
        for (String point : list.split("\\|")) {
            if (point.trim().split(",").length == 2) t.trajectory.add(point.trim());
        }
        State.Bike b = state.bikes.get(t.bikeNo);
        if (b != null && !t.ended() && !t.trajectory.isEmpty()) {
            String[] last = t.trajectory.get(t.trajectory.size() - 1).split(",");
            b.lng = num(last[0], b.lng);
            b.lat = num(last[1], b.lat);
        }
        return reply(0);
    }

    private JsonObject uploadLocation(Call c, State.Account a) {
        String lat = p(c, "latitude", "lat"), lng = p(c, "longitude", "lng");
        if (empty(lat) || empty(lng)) return reply(-2);
        a.lat = num(lat, 0);
        a.lng = num(lng, 0);
        state.locationUploads.add(a.usercode + " " + lat + "," + lng);
        return reply(0);
    }

    private JsonObject ridingInfo(State.Trade t, State.Account a) {
        long end = t.ended() ? t.returnTime : now();
        return obj("ridingkm", f2(t.km), "rentTime", State.time(t.rentTime), "returnTime", State.time(t.returnTime),
                "rentLatitude", t.rentLat, "rentLongitude", t.rentLng,
                "returnLatitude", t.returnLat, "returnLongitude", t.returnLng,
                "rentAddress", t.rentAddress, "returnAddress", t.returnAddress,
                "calorie", f2(t.calorie), "carbon", f2(t.carbon), "ridingtime", (end - t.rentTime) / 1000,
                "bikeReqToken", t.bikeReqToken, "balance", State.money(a.balanceCents),
                "cost", State.money(t.costCents), "bikeNo", t.bikeNo, "tradeSum", State.money(t.costCents));
    }

    private JsonObject getRidingResult(State.Account a) {
        State.Trade t = state.lastTrade(a.usercode);
        if (t == null) return reply(-13);
        return reply(0, ridingInfo(t, a));
    }

    private JsonObject getRecord(Call c, State.Account a) {
        int size = Math.max(1, intOf(p(c, "pagesize"), 10)), page = Math.max(0, intOf(p(c, "page"), 0));
        int lastId = intOf(p(c, "id"), 0);
        List<State.Trade> mine = new ArrayList<>();
        for (State.Trade t : state.trades.values()) {
            if (t.usercode.equals(a.usercode) && t.ended()
                    && (lastId <= 0 || intOf(t.tradeId, 0) < lastId)) mine.add(0, t);
        }
        int from = lastId > 0 ? 0 : page * size;
        JsonArray arr = new JsonArray();
        for (int i = from; i < mine.size() && i < from + size; i++) {
            State.Trade t = mine.get(i);
            State.Bike b = state.bikes.get(t.bikeNo);
            long seconds = (t.returnTime - t.rentTime) / 1000;
            arr.add(obj("ID", intOf(t.tradeId, 0), "bikeId", new ArrayList<>(state.bikes.keySet()).indexOf(t.bikeNo) + 1,
                    "bikeNo", t.bikeNo, "tradeSum", State.money(t.costCents), "carbon", f2(t.carbon),
                    "calorie", f2(t.calorie), "bikeReqToken", t.bikeReqToken, "rentTime", State.time(t.rentTime),
                    "rentLongitude", t.rentLng, "rentLatitude", t.rentLat, "rentAddress", t.rentAddress,
                    "returnTime", State.time(t.returnTime), "returnLongitude", t.returnLng,
                    "returnLatitude", t.returnLat, "returnAddress", t.returnAddress,
                    "timeCost", (int) ((seconds + 59) / 60), "lockType", b == null ? "1" : b.lockType,
                    "tradeId", intOf(t.tradeId, 0), "ridingkm", f2(t.km), "ridingtime", seconds,
                    "usingKm", t.km));
        }
        return reply(0, obj("total", mine.size(), "recordList", arr));
    }

    private JsonObject getDetailTraderecord(Call c, State.Account a) {
        String token = p(c, "bikeReqToken", "orderNo");
        State.Trade t = null;
        for (State.Trade x : state.trades.values()) {
            if (x.usercode.equals(a.usercode) && token != null && (token.equals(x.bikeReqToken) || token.equals(x.tradeId))) t = x;
        }
        if (t == null) return reply(-13);
        if (t.trajectory.isEmpty()) return reply(-904);
        return reply(0, obj("trajectoryList", String.join("|", t.trajectory)));
    }

    private JsonObject updateTraderecord(Call c, State.Account a) {
        State.Trade t = state.trades.get(p(c, "tradeId"));
        if (t == null || !t.usercode.equals(a.usercode)) return reply(-13);
        if (num(p(c, "ridingkm"), 0) > 0) t.km = num(p(c, "ridingkm"), 0);
        if (num(p(c, "carbon"), 0) > 0) t.carbon = num(p(c, "carbon"), 0);
        if (num(p(c, "calorie"), 0) > 0) t.calorie = num(p(c, "calorie"), 0);
        return reply(0);
    }

    // ---- feedback

    private JsonObject sendFeedback(Call c, State.Account a) {
        String text = p(c, "fcontent", "content"), pic = p(c, "pic_key", "picKey");
        if (empty(text) && empty(pic)) return reply(-2);
        if (!empty(pic) && !state.files.containsKey(pic)) return reply(-15);
        State.Feedback f = new State.Feedback();
        f.id = state.nextId();
        f.usercode = a.usercode;
        f.type = p(c, "type");
        f.bikeNo = p(c, "bikeNo", "lockId");
        f.content = text == null ? "" : text;
        f.picKey = pic;
        f.lng = num(p(c, "lng"), 0);
        f.lat = num(p(c, "lat"), 0);
        f.createTime = State.time(now());
        state.feedback.add(f);
        return reply(0);
    }

    private JsonObject getFeedbackReply(Call c, State.Account a) {
        String bikeNo = p(c, "bikeNo");
        int page = Math.max(0, intOf(p(c, "page"), 0));
        List<State.Feedback> mine = new ArrayList<>();
        for (State.Feedback f : state.feedback) {
            if (f.usercode.equals(a.usercode) && (empty(bikeNo) || bikeNo.equals(f.bikeNo))) mine.add(0, f);
        }
        JsonArray arr = new JsonArray();
        for (int i = page * 10; i < mine.size() && i < page * 10 + 10; i++) {
            State.Feedback f = mine.get(i);
            arr.add(obj("create_time", f.createTime, "fcontent", f.content, "feedback_id", String.valueOf(f.id),
                    "pic_key", empty(f.picKey) ? "" : fileUrl(f.picKey), "rcontent", f.reply));
        }
        return reply(0, arr);
    }

    // ---- stations and dock rent

    private JsonObject stationBean(State.Station s) {
        int bikes = 0;
        for (State.Bike b : state.bikes.values()) if (s.code.equals(b.stationCode) && b.tradeId == null) bikes++;
        return obj("stationCode", s.code, "stationName", s.name, "mac", s.mac, "bikeNum", String.valueOf(bikes),
                "emptyNum", String.valueOf(Math.max(0, s.docks - bikes)), "longitude", String.valueOf(s.lng),
                "latitude", String.valueOf(s.lat), "isOnline", s.online ? "1" : "0",
                "updateTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(now())), "collect", false);
    }

    private JsonObject getAllStations() {
        JsonArray arr = new JsonArray();
        for (State.Station s : state.stations.values()) arr.add(stationBean(s));
        return reply(0, arr);
    }

    private JsonArray locks(State.Station s) {
        JsonArray arr = new JsonArray();
        for (State.Bike b : state.bikes.values()) {
            if (s.code.equals(b.stationCode)) {
                arr.add(obj("bikeId", b.bikeNo, "lockId", b.lockNo, "lockState", b.tradeId == null ? "1" : "0",
                        "canRent", b.tradeId == null && s.online ? "1" : "0"));
            }
        }
        return arr;
    }

    private JsonObject getStationInfo(Call c) {
        String code = p(c, "lockNo", "stationCode");
        State.Station s = code == null ? null : state.stations.get(code);
        State.Bike b = state.findBike(code);
        if (s == null && b != null && b.stationCode != null) s = state.stations.get(b.stationCode);
        if (s == null) return reply(-19);
        JsonObject info = stationBean(s);
        info.add("locksInfo", locks(s));
        return reply(0, info);
    }

    private JsonObject getAroundStationInfo(Call c) {
        double lat = num(p(c, "latitude", "lat"), Double.NaN), lng = num(p(c, "longitude", "lng"), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) return reply(-2);
        List<State.Station> near = new ArrayList<>();
        for (State.Station s : state.stations.values()) if (distanceKm(lat, lng, s.lat, s.lng) <= 5) near.add(s);
        near.sort((x, y) -> Double.compare(distanceKm(lat, lng, x.lat, x.lng), distanceKm(lat, lng, y.lat, y.lng)));
        JsonArray stations = new JsonArray();
        for (State.Station s : near) stations.add(stationBean(s));
        State.Station first = near.isEmpty() ? null : near.get(0);
        return reply(0, obj("locksInfo", first == null ? new JsonArray() : locks(first),
                "nearestStationCode", first == null ? "" : first.code,
                "nearestStationName", first == null ? "" : first.name, "stationsInfo", stations));
    }

    private JsonObject rentRequest(Call c, State.Account a) {
        State.Bike b = state.findBike(p(c, "lockNo", "lockId"));
        JsonObject info = obj("foregift", State.money(a.depositCents), "balance", State.money(a.balanceCents));
        if (b == null || b.stationCode == null) return reply(-7, info);
        int refusal = rentRefusal(a, b);
        if (refusal != 0) return reply(refusal, info);
        State.DockRent r = new State.DockRent();
        r.orderNo = "D" + state.nextId();
        r.usercode = a.usercode;
        r.bikeNo = b.bikeNo;
        r.code = random("0123456789", 4);
        r.time = now();
        state.dockRents.put(r.orderNo, r);
        info.addProperty("tradeId", r.orderNo);
        return reply(0, info);
    }

    private JsonObject rentCaptcha(Call c, State.Account a) {
        State.DockRent r = state.dockRents.get(p(c, "orderNo", "tradeId"));
        if (r == null || !r.usercode.equals(a.usercode)) return reply(-11);
        String code = p(c, "captcha", "code");
        if (empty(code)) return reply(-2);
        if (!r.code.equals(code.trim())) return reply(-25);
        State.Bike b = state.bikes.get(r.bikeNo);
        int refusal = rentRefusal(a, b);
        if (refusal != 0) return reply(refusal);
        state.dockRents.remove(r.orderNo);
        State.Trade t = startTrade(a, b);
        t.bikeReqToken = "T" + t.tradeId + random("0123456789ABCDEF", 8);
        t.rentRecord = true;
        b.stationCode = null;
        return reply(0, obj("tradeId", t.tradeId, "bikeNo", b.bikeNo, "bikeReqToken", t.bikeReqToken));
    }

    // ---- cards

    private JsonObject bindIC(Call c, State.Account a) {
        String card = p(c, "icNo", "cardNo"), name = p(c, "realname", "realName"), id = p(c, "idnum", "idNumber");
        if (empty(card) || empty(name) || empty(id)) return reply(-2);
        if (a.icCard != null) return reply(-18);
        for (State.Account b : state.accounts.values()) if (card.trim().equals(b.icCard)) return reply(-18);
        a.icCard = card.trim();
        return reply(0);
    }

    private JsonObject getICBinding(State.Account a) {
        JsonArray cards = new JsonArray();
        if (a.icCard != null) cards.add(obj("icNo", a.icCard, "realname", a.realname));
        return reply(0, obj("status", a.icCard == null ? 0 : 1, "cardlist", cards));
    }

    private JsonObject virtualRegister(Call c, State.Account a) {
        String name = p(c, "realname", "realName"), id = p(c, "idnum", "idNumber");
        if (empty(name) || empty(id)) return reply(-2);
        if (a.virtualCard != null) return reply(-23);
        a.virtualCard = "V" + a.usercode;
        return reply(0, obj("cardNo", a.virtualCard));
    }

    private JsonObject getVirtualStatus(State.Account a) {
        if (a.virtualCard == null) return reply(-22);
        State.Trade t = state.currentTrade(a.usercode);
        State.Bike b = t == null ? null : state.bikes.get(t.bikeNo);
        return reply(0, obj("bikeId", t == null ? "" : t.bikeNo, "lockId", b == null ? "" : b.lockNo,
                "rentTime", t == null ? "" : State.time(t.rentTime), "stationCode", "",
                "status", t == null ? 1 : 2, "tradeId", t == null ? "" : t.tradeId));
    }

    // ---- upload

    private JsonObject upload(Call c, byte[] body, String contentType) {
        if (c.account == null) return reply(-903);
        if (body.length == 0) return reply(-2);
        State.StoredFile f = new State.StoredFile();
        f.key = random("0123456789abcdef", 32);
        f.bytes = body;
        f.contentType = contentType == null ? "application/octet-stream" : contentType;
        state.files.put(f.key, f);
        return reply(0, obj("key", f.key, "url", fileUrl(f.key)));
    }
}
