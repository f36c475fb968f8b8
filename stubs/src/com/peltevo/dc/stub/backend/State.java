/*
 * Stand-in: the in-memory state of the app's backend server (see BackendServer.java), which
 * cannot be had here. Tests read and seed it through BackendServer.state(). Not a defect.
 */
package com.peltevo.dc.stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Everything the backend stand-in knows. Money is kept in cents. Every public method locks this
 * object, as the server does for each request, so tests may call them while the app is talking
 * to the server.
 */
public class State {
    static final SecureRandom RANDOM = new SecureRandom();

    /** Accounts by usercode (the account id the app saves and logs in with). */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Session cookie value → usercode. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Every code GetCaptcha issued, per phone (or e-mail), oldest first; only the last is valid. */
    public final Map<String, List<String>> captchas = new HashMap<>();
    /** "phone:code" of every code already used by UserRegister (a code is good for one login). */
    public final Set<String> usedCaptchas = new HashSet<>();
    /** Stations by stationCode. */
    public final Map<String, Station> stations = new LinkedHashMap<>();
    /** Bikes by bikeNo. */
    public final Map<String, Bike> bikes = new LinkedHashMap<>();
    /** Trades (rides) by tradeId. */
    public final Map<String, Trade> trades = new LinkedHashMap<>();
    /** Account records (bills), oldest first. */
    public final List<Bill> bills = new ArrayList<>();
    /** Recharge and deposit orders by innerOrderNo. */
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** Feedback sent with SendFeedback, oldest first. */
    public final List<Feedback> feedback = new ArrayList<>();
    /** Uploaded files by key (also served at GET /files/&lt;key&gt;). */
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Packages on sale (QueryPackage). */
    public final List<Package> packages = new ArrayList<>();
    /** Dock rents started by RentRequest and waiting for RentCaptcha, by order number. */
    public final Map<String, DockRent> dockRents = new LinkedHashMap<>();
    /** Push client id by device (installation id), as UpdateToken pairs them; sign-in gives it to the account. */
    public final Map<String, String> deviceTokens = new HashMap<>();
    /** Push messages sent to the app (the JSON given to the push stand-in), oldest first. */
    public final List<String> pushes = new ArrayList<>();
    /** Location uploads with UploadLocation: "usercode lat,lng", oldest first. */
    public final List<String> locationUploads = new ArrayList<>();

    /** Deposit a user must have paid to rent, in cents (JHGetDeposit "deposit"). */
    public long depositCents = 9900;
    /** Balance a user needs to start a ride, in cents (JHGetDeposit "boundary"); below it GetLockNo answers -5. */
    public long boundaryCents = 100;
    /** Tariff sent with Rent and used when a ride ends: free seconds, seconds per unit, price per unit in cents. */
    public int freeTimeSeconds = 900, unitSeconds = 1800, unitPriceCents = 100;
    /** Voucher granted by AddVoucher (once per account and day), in cents. */
    public long voucherCents = 100;
    /** The server's base address, e.g. http://127.0.0.1:1234 (set by BackendServer.start). */
    public String baseUrl = "";

    private int nextId = 1000;

    /** A user: usercode is the account id (the app logs in with it or with phone); money in cents. */
    public static class Account {
        public String usercode, phone, openid, devicenum, nickName = "", headKey, pushToken;
        public long balanceCents, depositCents, refundCents;
        /** Deposit waived ("mianyajin" 1): rents without a paid deposit. */
        public boolean depositFree;
        public int userRole;
        /** Set by IdentityCheck (HasIDCheck answers them). */
        public String realname, idnum;
        public boolean identityChecked;
        /** ID photos from UploadIDPhoto: keys, status 0 none, 1 under review, 2 approved, 3 rejected; reason of a rejection. */
        public String positiveKey, backKey, inhandKey, photoName, photoId, photoReason = "";
        public int photoStatus;
        public final List<Voucher> vouchers = new ArrayList<>();
        public final List<Package> boughtPackages = new ArrayList<>();
        /** Bound IC card number (BindIC) and virtual card number (VirtualRegister), null when none. */
        public String icCard, virtualCard;
        /** bikeNo of the last bike GetLockNo found free for this user (Rent falls back on it). */
        public String queriedBike;
        /** Last position from UploadLocation. */
        public double lat, lng;
    }

    /** A voucher from AddVoucher; used up against the next ride cost. */
    public static class Voucher {
        public long cents, grantedAt;
        public boolean used;
    }

    /** A dock station; its bikes are the bikes whose stationCode is its code. */
    public static class Station {
        public String code, name, mac;
        public double lat, lng;
        public boolean online = true;
        public int docks = 10;
    }

    /** A bike with its lock. */
    public static class Bike {
        /** bikeNo is printed on the QR code; the lock advertises "bike:" + lockNo. */
        public String bikeNo, lockNo, lockType = "1";
        /** Lock secret (24 hex digits) the Rent keys are made from, see {@link State#unlockKeys}. */
        public String key;
        public int encryptionKey = 1;
        public double lat, lng;
        /** Station it stands at, or null. */
        public String stationCode;
        /** Trade that holds it, or null when free. */
        public String tradeId;
        /** Lock state reported by the lock module: true once a rent record arrived, false after a return record. */
        public boolean open;
    }

    /** A ride, from Rent (or RentCaptcha) to the return record or ReturnImmediately. */
    public static class Trade {
        public String tradeId, usercode, bikeNo, bikeReqToken, bikeCode, bikeKey, keys, lockTradeNo;
        public int serverTime, encryptionKey;
        public long rentTime, returnTime; // ms, returnTime 0 while riding
        public double rentLat, rentLng, returnLat, returnLng;
        public String rentAddress = "", returnAddress = "";
        /** Points "lng,lat" from UploadRealTimeLocation, in order. */
        public final List<String> trajectory = new ArrayList<>();
        public double km, carbon, calorie;
        public long costCents;
        public int freeTime, unit, unitPrice;
        /** True once the lock module uploaded the rent record. */
        public boolean rentRecord;
        /** Raw params of every UploadBikeRecord for this trade. */
        public final List<String> records = new ArrayList<>();

        public boolean ended() {
            return returnTime != 0;
        }
    }

    /** One account record (GetUserAccountRecords). */
    public static class Bill {
        public int id;
        public String usercode;
        public long timeStamp; // seconds
        public long cents;     // signed: + money in, - money out
        /** tradeType: 0 recharge, 1 ride, 2 deposit, 3 deposit refund, 4 withdraw, 5 voucher, 6 package. */
        public String tradeType;
        /** paid: 0 unpaid, 1 paid, 2 cancelled, 3 refunding, 4 refunded. */
        public String paid;
    }

    /** A recharge or deposit order from Alipay/WXpay; only {@link State#markPaid} pays it. */
    public static class Order {
        public String innerOrderNo, usercode, channel, tradeId, cancelMsg;
        public long cents;
        /** Deposit order (tradeId "1") instead of a balance recharge (tradeId "0"). */
        public boolean deposit;
        public boolean paid, cancelled;
    }

    /** One SendFeedback; reply is what GetFeedbackReply shows as rcontent. */
    public static class Feedback {
        public int id;
        public String usercode, type, bikeNo, content, picKey, createTime, reply = "";
        public double lng, lat;
    }

    /** One upload to uploadpic.do. */
    public static class StoredFile {
        public String key, contentType;
        public byte[] bytes;
    }

    /** A package on sale, or a bought copy (startTime/endTime set) in Account.boughtPackages. */
    public static class Package {
        public int productId;
        public String name, memo = "";
        public long costCents;
        public int days;
        public long startTime, endTime; // seconds, set on a bought copy
    }

    /** A dock rent waiting for its lock code: RentCaptcha must give back code. */
    public static class DockRent {
        public String orderNo, usercode, bikeNo, code;
        public long time;
    }

    // ---- seeding and reading helpers for tests ----

    /** Ends every session: the next call that needs a user answers -903 (the app logs in again). */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** The last code GetCaptcha sent to this phone (or e-mail), or null. */
    public synchronized String captchaFor(String phone) {
        List<String> codes = captchas.get(phone);
        return codes == null || codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    /** The account with this usercode, phone, or third-party openid, or null. */
    public synchronized Account account(String id) {
        if (id == null) return null;
        Account a = accounts.get(id);
        if (a != null) return a;
        for (Account b : accounts.values()) {
            if (id.equals(b.phone) || id.equals(b.openid)) return b;
        }
        return null;
    }

    /** Creates (or returns) the account of this phone; an 11-digit phone is its own usercode. */
    public synchronized Account addAccount(String phone) {
        Account a = account(phone);
        if (a != null) return a;
        a = new Account();
        a.phone = phone;
        a.usercode = phone != null && phone.matches("\\d{11}") && !accounts.containsKey(phone)
                ? phone : newUsercode();
        a.nickName = phone == null ? "" : phone;
        accounts.put(a.usercode, a);
        return a;
    }

    synchronized String newUsercode() {
        String code;
        do {
            code = String.format(Locale.US, "19%09d", RANDOM.nextInt(1000000000));
        } while (accounts.containsKey(code));
        return code;
    }

    /** Adds a free bike with a new lock secret; stationCode may be null. */
    public synchronized Bike addBike(String bikeNo, String lockNo, double lat, double lng, String stationCode) {
        Bike b = new Bike();
        b.bikeNo = bikeNo;
        b.lockNo = lockNo;
        b.lat = lat;
        b.lng = lng;
        b.stationCode = stationCode;
        byte[] k = new byte[12];
        RANDOM.nextBytes(k);
        b.key = hex(k);
        bikes.put(bikeNo, b);
        return b;
    }

    /** Adds a station; mac is what the station sync keys its cache on. */
    public synchronized Station addStation(String code, String name, String mac, double lat, double lng) {
        Station s = new Station();
        s.code = code;
        s.name = name;
        s.mac = mac;
        s.lat = lat;
        s.lng = lng;
        stations.put(code, s);
        return s;
    }

    /** The bike whose bikeNo or lockNo is this code (or whose lockNo starts with it: the lock name gives 9 chars), or null. */
    public synchronized Bike findBike(String code) {
        if (code == null || code.isEmpty()) return null;
        Bike b = bikes.get(code);
        if (b != null) return b;
        for (Bike c : bikes.values()) if (code.equals(c.lockNo)) return c;
        for (Bike c : bikes.values()) if (c.lockNo != null && c.lockNo.startsWith(code)) return c;
        return null;
    }

    /** The ride this account has in progress, or null. */
    public synchronized Trade currentTrade(String usercode) {
        for (Trade t : trades.values()) {
            if (!t.ended() && t.usercode.equals(usercode)) return t;
        }
        return null;
    }

    /** The account's most recent trade (riding or ended), or null. */
    public synchronized Trade lastTrade(String usercode) {
        Trade last = null;
        for (Trade t : trades.values()) if (t.usercode.equals(usercode)) last = t;
        return last;
    }

    /**
     * Marks an order paid, the way the payment service's notice would: a recharge is credited to
     * the balance, a deposit order becomes the deposit, and a bill is written. The payment
     * stand-ins never pay by themselves: this is the only way an order gets paid. False when the
     * order is unknown, cancelled or already paid.
     */
    public synchronized boolean markPaid(String innerOrderNo) {
        Order o = orders.get(innerOrderNo);
        if (o == null || o.paid || o.cancelled) return false;
        Account a = accounts.get(o.usercode);
        if (a == null) return false;
        o.paid = true;
        if (o.deposit) {
            a.depositCents += o.cents;
        } else {
            a.balanceCents += o.cents;
        }
        addBill(a.usercode, o.cents, o.deposit ? "2" : "0", "1");
        return true;
    }

    /** Approves (true) or rejects (false, with a reason) the ID photos under review. */
    public synchronized void reviewIdPhotos(String usercode, boolean approve, String reason) {
        Account a = accounts.get(usercode);
        a.photoStatus = approve ? 2 : 3;
        a.photoReason = approve ? "" : reason;
    }

    /** Answers a feedback (GetFeedbackReply shows it as rcontent). */
    public synchronized void replyFeedback(int feedbackId, String reply) {
        for (Feedback f : feedback) if (f.id == feedbackId) f.reply = reply;
    }

    synchronized Bill addBill(String usercode, long cents, String tradeType, String paid) {
        Bill b = new Bill();
        b.id = nextId();
        b.usercode = usercode;
        b.timeStamp = System.currentTimeMillis() / 1000;
        b.cents = cents;
        b.tradeType = tradeType;
        b.paid = paid;
        bills.add(b);
        return b;
    }

    synchronized int nextId() {
        return ++nextId;
    }

    synchronized String newTradeId() {
        String id;
        do {
            id = String.valueOf(nextId());
        } while (trades.containsKey(id));
        return id;
    }

    /** Unused vouchers of an account, in cents. */
    public synchronized long voucherTotal(Account a) {
        long sum = 0;
        for (Voucher v : a.vouchers) if (!v.used) sum += v.cents;
        return sum;
    }

    /**
     * The 12-byte unlock keys (24 hex digits) Rent gives for a lock: the first 12 bytes of
     * HMAC-SHA256 keyed with the lock secret (its text as ASCII bytes) over "&lt;account id as 12 digits, zero-padded&gt;:&lt;serverTime&gt;:&lt;encryptionKey&gt;".
     * The lock stand-in checks the 0x82 frame with the same function.
     */
    public static String unlockKeys(String lockSecret, String accountId, int serverTime, int encryptionKey) {
        StringBuilder acc = new StringBuilder(accountId == null ? "" : accountId);
        while (acc.length() < 12) acc.insert(0, '0');
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(lockSecret.getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
            byte[] h = mac.doFinal((acc + ":" + serverTime + ":" + encryptionKey).getBytes(StandardCharsets.US_ASCII));
            byte[] out = new byte[12];
            System.arraycopy(h, 0, out, 0, 12);
            return hex(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    static String money(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    static String time(long ms) {
        return ms == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }
}
