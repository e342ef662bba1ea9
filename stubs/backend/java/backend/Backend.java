// Stands for the app's backend: the JSON web service behind BraleniaPanikService (AppController.ServiceBaseUrl)
// and the KVKK consent service (AppController.ServiceBaseKVKKUrl). An HTTP server on 127.0.0.1 that keeps its
// data in memory; verification codes, e-mails and notices that a real server would send are written to its log.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Serves each request by taking the method name from the last path segment and reading the JSON
 * body, the query and the ASP.NET_SessionId cookie, then running call or kvkkCall under the
 * object's lock; a name in down, or a thrown exception, gives HTTP 500 with {}, and an unknown
 * name gives 404. call refuses every method but appLogin without an issued session, and ByJwt
 * methods other than extRecordNewUser ones without a known token; it then adds the status flat or
 * under Response, fills in the route's default lists and logs "name: status". Membership comes
 * from active, unexpired purchases, judged by now(), which passTime moves on for every instance
 * because ahead is static. Countdowns past their time become alarms at the start of each service
 * call.
 */
public class Backend {
    public static final String SERVICE_PATH = "/panicButton/OIMEDIService.svc", KVKK_PATH = "/MobileIQ/KVKKService.svc";
    static final String OK = "SUCCESS", SESSION = "ASP.NET_SessionId";
    static final Gson GSON = new Gson();

    public static class User {
        public int id, parentId;
        public boolean oim, wantsInfo, passwordChangeRequired, areYouSafe = true;
        public String name, phone, email, password, device, tc = "", gender = "", city = "", town = "", address = "";
        public List<JsonObject> subscriptions = new ArrayList<>();
        public JsonObject health;
    }

    public static class Contact {
        public int id, owner, rowOrder, makeCall;
        public String name, phone, email, sendSms, date, approve = "0";
    }

    public static class Alarm {
        public int id, user;
        public long startMs;
        public boolean active = true;
        public String start, battery;
        public List<String[]> locations = new ArrayList<>();
    }

    public static class Countdown {
        public int user, battery, minutes;
        public long startMs;
        public String start, note, location, geocode;
    }

    public static class Follow {
        public int id, followed, follower, type;
        public long until;
        public String date;
    }

    public static class Purchase {
        public int user;
        public long expiry;
        public boolean family, active = true;
        public String pkg, price, promo, date;
    }

    interface H { JsonObject run(JsonObject b, Req r) throws Exception; }

    interface U { JsonObject run(JsonObject b, Req r, User u) throws Exception; }

    static class Route {
        final boolean flat; final JsonObject defaults = new JsonObject(); final H h;
        Route(boolean flat, String lists, H h) {
            this.flat = flat; this.h = h;
            for (String l : lists.split(",")) if (!l.isEmpty()) defaults.add(l, new JsonArray());
        }
    }

    static class Req {
        String st = OK, code = "OK", text = "İşlem başarılı", session, setCookie;
        Map<String, String> query = new HashMap<>();
        JsonObject fail(String st, String code, String text) { this.st = st; this.code = code; this.text = text; return new JsonObject(); }
        JsonObject ok(String text, JsonObject res) { this.text = text; return res; }
        JsonObject ok(String text) { return ok(text, new JsonObject()); }
    }

    public final int port;
    public final String serviceBaseUrl, kvkkBaseUrl;
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public final JsonObject data;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final List<Contact> contacts = new ArrayList<>();
    public final List<Alarm> alarms = new ArrayList<>();
    public final Map<Integer, Countdown> countdowns = new HashMap<>();
    public final List<Follow> follows = new ArrayList<>();
    public final Map<Integer, List<String[]>> followLocations = new HashMap<>();
    public final List<Purchase> purchases = new ArrayList<>();
    public final List<JsonObject> purchaseLogs = new ArrayList<>(), consents = new ArrayList<>(), notices = new ArrayList<>(),
            promoUses = new ArrayList<>(), devices = new ArrayList<>(), safeAnswers = new ArrayList<>();
    public final Set<String> sessions = new HashSet<>(), kvkkSessions = new HashSet<>();
    /** Methods whose calls fail as a broken server's do (HTTP 500, no reply body the app can read). */
    public final Set<String> down = Collections.synchronizedSet(new HashSet<>());
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>(), registrations = new HashMap<>();
    final Map<Integer, String> phoneChanges = new HashMap<>(), verifiedPhones = new HashMap<>();
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, H> kvkk = new HashMap<>();
    final Random random = new Random();
    final HttpServer http;
    int nextId = 1000;

    Backend() throws Exception {
        data = loadData();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        port = http.getAddress().getPort();
        serviceBaseUrl = "http://127.0.0.1:" + port + SERVICE_PATH;
        kvkkBaseUrl = "http://127.0.0.1:" + port + KVKK_PATH + "/";
        routes();
        http.createContext(SERVICE_PATH + "/", ex -> serve(ex, false));
        http.createContext(KVKK_PATH + "/", ex -> serve(ex, true));
        http.start();
    }

    /** Starts a new server and points AppController at it through the panikbutton.* system properties. */
    public static Backend start() throws Exception {
        Backend b = new Backend();
        System.setProperty("panikbutton.serviceBaseUrl", b.serviceBaseUrl);
        System.setProperty("panikbutton.serviceBaseKVKKUrl", b.kvkkBaseUrl);
        b.log("backend on " + b.serviceBaseUrl + " and " + b.kvkkBaseUrl);
        return b;
    }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** The last verification code the log shows as sent to this phone, or null. */
    public String code(String phone) {
        String prefix = "SMS to " + phone(phone) + ": code ", found = null;
        synchronized (log) { for (String l : log) if (l.startsWith(prefix)) found = l.substring(prefix.length()); }
        return found;
    }

    /** Changes a getDefaultItemByName value, e.g. PanicButtonForceUpdateAndroid. */
    public synchronized void setSetting(String key, String value) { data.getAsJsonObject("settings").addProperty(key, value); }

    void log(String line) { log.add(line); System.out.println("[backend] " + line); }

    static JsonObject loadData() throws Exception {
        InputStream in = Backend.class.getResourceAsStream("/backend-data.json");
        if (in == null) {
            Path p = Paths.get(System.getProperty("user.dir"), "stubs/backend/resources/backend-data.json");
            if (!Files.exists(p))
                p = Paths.get(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("../../stubs/backend/resources/backend-data.json");
            in = Files.newInputStream(p);
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return JsonParser.parseReader(r).getAsJsonObject(); }
    }

    void serve(HttpExchange ex, boolean isKvkk) {
        String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        String out;
        Req r = new Req();
        try {
            if (down.contains(name)) throw new IllegalStateException("server down");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject b = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                String[] p = kv.split("=", 2);
                r.query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) for (String c : cookies) for (String part : c.split(";"))
                if (part.trim().startsWith(SESSION + "=")) r.session = part.trim().substring(SESSION.length() + 1);
            JsonObject res;
            synchronized (this) { res = isKvkk ? kvkkCall(name, b, r) : call(name, b, r); }
            if (res == null) { status = 404; out = "{}"; log("unknown method " + path); } else out = GSON.toJson(res);
        } catch (Exception e) {
            status = 500; out = "{}";
            log(name + " failed: " + e);
        }
        try {
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + r.setCookie + "; Path=/; HttpOnly");
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        } catch (Exception e) {
            log(name + " reply failed: " + e);
        }
    }

    JsonObject call(String name, JsonObject b, Req r) throws Exception {
        Route rt = routes.get(name);
        if (rt == null) return null;
        expireCountdowns();
        JsonObject res;
        if (!name.equals("appLogin") && !sessions.contains(r.session))
            res = r.fail("FAIL", "ERR#024", "Oturum süresi doldu, lütfen tekrar deneyin");
        else if (name.endsWith("ByJwt") && !name.startsWith("extRecordNewUser") && tokenUser(b) == null)
            res = r.fail("FAIL", "ERR#401", "Yetkisiz istek: geçersiz token");
        else
            res = rt.h.run(b, r);
        JsonObject st = o("Status", r.st, "ResponseCode", r.code, "ResponseText", r.text);
        if (rt.flat) for (String k : st.keySet()) res.add(k, st.get(k));
        else res.add("Response", st);
        for (String k : rt.defaults.keySet()) if (!res.has(k)) res.add(k, rt.defaults.get(k));
        log(name + ": " + r.st + (OK.equals(r.st) ? "" : " " + r.code + " " + r.text));
        return o("Result", res);
    }

    JsonObject kvkkCall(String name, JsonObject b, Req r) throws Exception {
        H h = kvkk.get(name);
        if (h == null) return null;
        JsonObject res = !name.equals("getKVKKLogin") && !kvkkSessions.contains(r.session) ? kv(401, "Oturum açılmamış") : h.run(b, r);
        log(name + ": " + res.get("Code"));
        return o("Result", res);
    }

    /** A handler for the user named by UserID. */
    H user(U h) { return (b, r) -> users.containsKey(num(b, "UserID")) ? h.run(b, r, users.get(num(b, "UserID"))) : noUser(r); }

    static JsonObject noUser(Req r) { return r.fail("NOTFOUND", "ERR#001", "Kullanıcı bulunamadı"); }

    /** Registers h for each space-separated method name; flat replies carry the status in Result itself. */
    void flat(String names, H h) { for (String n : names.split(" ")) routes.put(n, new Route(true, "", h)); }

    /** As flat, with the status in Result.Response and the named list fields never left out. */
    void nest(String names, String lists, H h) { for (String n : names.split(" ")) routes.put(n, new Route(false, lists, h)); }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    static JsonObject kv(int code, String text) { return o("Status", code == 200 ? "OK" : "ERROR", "Code", code, "Text", text); }

    static String str(JsonObject b, String k) {
        JsonElement e = b == null ? null : b.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject b, String k) {
        try { return Integer.parseInt(str(b, k).trim()); } catch (Exception e) { return 0; }
    }

    static boolean yes(JsonObject b, String k) { return "true".equalsIgnoreCase(str(b, k)) || "1".equals(str(b, k)); }

    static String nz(String s) { return s == null ? "" : s; }

    static String phone(String p) {
        if (p == null) return null;
        String d = p.replaceAll("\\D", "");
        if (d.length() == 12 && d.startsWith("90")) d = d.substring(2);
        return d.startsWith("0") ? d.substring(1) : d;
    }

    static String fmt(long ms) { return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(ms)); }

    static long ahead;

    static long now() { return System.currentTimeMillis() + ahead; }

    /** Moves the server's clock on, as that much time passing would. */
    public synchronized void passTime(long ms) { ahead += ms; }

    static long parseDate(String s) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy HH:mm:ss", "yyyy-MM-dd"})
            try { return new SimpleDateFormat(f).parse(s).getTime(); } catch (Exception ignored) { }
        return -1;
    }

    static int months(String pkg) {
        String p = nz(pkg).toLowerCase(Locale.forLanguageTag("tr"));
        return p.contains("yıllık") || p.contains("yillik") ? 12 : p.contains("6") ? 6 : 1;
    }

    int setting(String key, int def) {
        try { return Integer.parseInt(data.getAsJsonObject("settings").get(key).getAsString().trim()); } catch (Exception e) { return def; }
    }

    User byPhone(String p) {
        String n = phone(p);
        for (User u : users.values()) if (n != null && n.equals(u.phone)) return u;
        return null;
    }

    User byEmail(String e) {
        for (User u : users.values()) if (e != null && !e.isEmpty() && e.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    User tokenUser(JsonObject b) {
        for (String k : new String[]{"token", "Token"}) {
            Integer id = tokens.get(str(b, k));
            if (id != null && users.containsKey(id)) return users.get(id);
        }
        return null;
    }

    String token(User u) {
        String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(t, u.id);
        return t;
    }

    String newSession() { return Long.toHexString(random.nextLong() & Long.MAX_VALUE); }

    void sms(String phone, String text) {
        notices.add(o("Phone", phone, "Text", text, "Date", fmt(now())));
        log("SMS to " + phone + ": " + text);
    }

    void sendCode(String phone) {
        String c = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{c, String.valueOf(now() + setting("PANIC_BUTTON_MAX_TIME_VERIFICATION_CODE", 3) * 60000L)});
        sms(phone, "code " + c);
    }

    boolean checkCode(String phone, String code) {
        String[] c = codes.get(phone(phone));
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < now()) return false;
        codes.remove(phone(phone));
        return true;
    }

    Purchase own(int userId) {
        Purchase best = null;
        for (Purchase p : purchases)
            if (p.user == userId && p.active && p.expiry > now() && (best == null || p.expiry > best.expiry)) best = p;
        return best;
    }

    /** The purchase that makes u a member: its own, or its family head's family package. */
    Purchase membership(User u) {
        Purchase p = own(u.id);
        if (p != null || u.parentId == 0) return p;
        Purchase q = own(u.parentId);
        return q != null && q.family ? q : null;
    }

    Purchase latest(int userId) {
        Purchase l = null;
        for (Purchase p : purchases) if (p.user == userId) l = p;
        return l;
    }

    JsonObject base(User u) {
        Purchase p = membership(u);
        return o("UserID", u.id, "Name", u.name, "Email", nz(u.email), "TCKN", u.tc, "Gender", u.gender, "City", u.city, "Town", u.town,
                "Address", u.address, "IsSendSms", String.valueOf(p == null), "Package", p == null ? "" : p.pkg, "ParentID", u.parentId,
                "IsFamilyPackage", p != null && p.family, "AreYouSafe", u.areYouSafe);
    }

    JsonObject userLoginResult(User u) {
        String t = token(u);
        JsonObject j = base(u);
        j.addProperty("GSM", u.phone);
        j.addProperty("PhoneNumber", u.phone);
        j.addProperty("WantsBraleniaInformation", u.wantsInfo ? 1 : 0);
        j.addProperty("IsPassworChangeRequired", u.passwordChangeRequired);
        j.addProperty("Token", t);
        return o("User", j, "Token", t, "Subscription", subscriptions(u));
    }

    JsonObject customerResult(User u) {
        JsonObject b = base(u);
        JsonObject c = o("CustomerID", u.id, "CustomerName", u.name, "CustomerEmail", nz(u.email), "GSMNoForLogin", u.phone,
                "CustomerType", u.oim ? "OIM" : "EXTERNAL", "IsPassworChangeRequired", u.passwordChangeRequired, "MobilePIN", "",
                "Token", token(u), "WantsBraleniaInformation", u.wantsInfo ? 1 : 0);
        for (String k : new String[]{"TCKN", "City", "Town", "Address", "Gender", "IsSendSms", "Package", "ParentID", "IsFamilyPackage"}) c.add(k, b.get(k));
        return o("CustomerInfo", c, "Subscription", subscriptions(u));
    }

    /** The user whose e-mail and password these are, or null. */
    User login(JsonObject b) {
        User u = byEmail(str(b, "Email"));
        if (u == null || u.password == null || !u.password.equals(str(b, "Password"))) return null;
        u.device = str(b, "MobileDeviceNumber");
        return u;
    }

    static JsonObject badLogin(Req r) { return r.fail("FAIL", "ERR#002", "E-posta adresi veya şifre hatalı"); }

    JsonArray subscriptions(User u) {
        JsonArray a = new JsonArray();
        for (JsonObject s : u.subscriptions) a.add(s);
        return a;
    }

    JsonObject contactJson(Contact c) {
        User cu = byPhone(c.phone);
        int uid = cu == null ? 0 : cu.id;
        return o("ID", c.id, "Name", c.name, "MobilePhone", c.phone, "Email", nz(c.email), "RowOrder", c.rowOrder, "Index", c.rowOrder,
                "RecordDate", c.date, "ApproveProcess", c.approve, "SendSMS", c.sendSms, "MakeCall", c.makeCall, "UserID", uid,
                "ExtUserID", uid, "IsDeleted", false, "IsShared", false, "IsReSendSms", !"1".equals(c.approve));
    }

    List<Contact> contactsOf(int owner) {
        List<Contact> l = new ArrayList<>();
        for (Contact c : contacts) if (c.owner == owner) l.add(c);
        l.sort((x, y) -> x.rowOrder - y.rowOrder);
        return l;
    }

    /** Saves one call-list entry of owner (by ID, else by phone); a new or changed number is asked for approval. */
    String saveContact(User owner, JsonObject c, boolean single) {
        int id = num(c, "ID");
        String ph = phone(str(c, "MobilePhone"));
        Contact x = null;
        for (Contact k : contacts) if (k.owner == owner.id && (id > 0 ? k.id == id : k.phone.equals(ph))) x = k;
        if (yes(c, "IsDeleted")) {
            if (x != null) contacts.remove(x);
            return null;
        }
        if (ph == null || ph.length() != 10) return "Geçersiz telefon numarası";
        if (x == null) {
            x = new Contact();
            x.id = ++nextId;
            x.owner = owner.id;
            x.date = fmt(now());
            x.rowOrder = contactsOf(owner.id).size() + 1;
            contacts.add(x);
        }
        boolean ask = !ph.equals(x.phone) || single && !"1".equals(x.approve);
        x.phone = ph;
        x.name = str(c, "Name");
        x.email = str(c, "Email");
        x.makeCall = num(c, "MakeCall");
        x.sendSms = str(c, "SendSMS");
        if (num(c, "RowOrder") > 0) x.rowOrder = num(c, "RowOrder");
        if (ask) {
            x.approve = "0";
            sms(ph, owner.name + " sizi acil durum kişisi olarak eklemek istiyor. Onay için Panik Butonu uygulamasını açın.");
        }
        return null;
    }

    List<User> family(User u) {
        List<User> l = new ArrayList<>();
        for (User m : users.values()) if (m.parentId == u.id) l.add(m);
        return l;
    }

    boolean followActive(int followed, int follower) {
        for (Follow f : follows) if (f.followed == followed && f.follower == follower && f.until > now()) return true;
        return false;
    }

    /** Whether the owner of this phone sees owner's alarms and countdowns: an approved contact, family, or a follower. */
    boolean watches(String p, User owner) {
        for (Contact c : contacts) if (c.owner == owner.id && c.phone.equals(p) && "1".equals(c.approve)) return true;
        User v = byPhone(p);
        return v != null && v.id != owner.id && (v.parentId == owner.id || owner.parentId == v.id || followActive(owner.id, v.id));
    }

    boolean live(Alarm a) {
        return a.active && now() < a.startMs + setting("PANIC_BUTTON_MAX_TIME_ALARM_LOCATION", 120) * 60000L;
    }

    Alarm liveAlarm(int user) {
        for (Alarm a : alarms) if (a.user == user && live(a)) return a;
        return null;
    }

    JsonObject alarmJson(Alarm a) {
        return o("AlarmEventId", a.id, "AlarmLocationId", a.id + "-1", "UserName", users.containsKey(a.user) ? users.get(a.user).name : "",
                "StartDate", a.start, "BatteryLevel", a.battery, "IsAlarmActive", live(a), "Error", "");
    }

    JsonObject countdownJson(Countdown c) {
        return o("UserID", c.user, "IsStarted", true, "Name", users.containsKey(c.user) ? users.get(c.user).name : "", "StartTime", c.start,
                "Time", String.format("%02d:%02d:00", c.minutes / 60, c.minutes % 60), "Note", nz(c.note), "Location", nz(c.location),
                "Geocode", c.geocode, "Battery", c.battery);
    }

    static int minutes(String hms) {
        String[] p = nz(hms).split(":");
        try { return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]); } catch (Exception e) { return -1; }
    }

    /** A countdown that ran out without being finished raises its user's alarm where it was started. */
    void expireCountdowns() {
        for (Countdown c : new ArrayList<>(countdowns.values()))
            if (c.startMs + c.minutes * 60000L <= now()) {
                countdowns.remove(c.user);
                log("countdown of " + c.user + " ran out");
                raise(o("UserID", c.user, "Geocode", c.geocode, "Address", c.location, "BatteryLevel", String.valueOf(c.battery)), new Req(), false);
            }
    }

    JsonObject raise(JsonObject b, Req r, boolean oim) {
        User u = users.get(num(b, "UserID"));
        if (u == null) return noUser(r);
        if (membership(u) == null) return r.fail("FAIL", "ERR#003", "Aktif üyeliğiniz bulunmamaktadır");
        if (oim && u.subscriptions.isEmpty()) return r.fail("FAIL", "ERR#004", "Lütfen bir sistem seçiniz");
        Alarm a = liveAlarm(u.id);
        String geo = nz(str(b, "Geocode"));
        if (a == null) {
            a = new Alarm();
            a.id = ++nextId;
            a.user = u.id;
            a.startMs = now();
            a.start = fmt(a.startMs);
            alarms.add(a);
            log("alarm " + a.id + " raised by " + u.name + " at " + geo + " (" + str(b, "Address") + ")");
            for (Contact c : contactsOf(u.id))
                if ("1".equals(c.approve)) sms(c.phone, u.name + " panik butonuna bastı. Adres: " + str(b, "Address") + " Konum: " + geo);
        }
        a.battery = str(b, "BatteryLevel");
        a.locations.add(new String[]{fmt(now()), geo});
        return r.ok("Konumunuz alarm merkezine iletildi", o("AlarmEvent", alarmJson(a)));
    }

    void routes() {
        flat("appLogin", (b, r) -> {
            if (!sessions.contains(r.session)) {
                r.setCookie = newSession();
                sessions.add(r.setCookie);
            }
            return r.ok("SUCCESS");
        });
        nest("getDefaultItemByName", "", (b, r) -> {
            JsonElement v = data.getAsJsonObject("settings").get(nz(str(b, "Key")));
            return v == null ? r.fail("NOTFOUND", "ERR#010", "Anahtar bulunamadı") : o("NameValue", v.getAsString());
        });
        nest("panicButtonCityAndCountyList", "CityList,CountyList", (b, r) -> {
            JsonArray cities = new JsonArray(), counties = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("cities")) {
                JsonObject c = e.getAsJsonObject();
                int id = num(c, "id"), i = 0;
                cities.add(o("ItemId", id, "ItemParent", 0, "ItemText", str(c, "name")));
                for (JsonElement t : c.getAsJsonArray("counties")) counties.add(o("ItemId", id * 100 + ++i, "ItemParent", id, "ItemText", t.getAsString()));
            }
            return o("CityList", cities, "CountyList", counties);
        });
        flat("promotionalCodeDisplay", (b, r) -> o("Display", data.getAsJsonObject("promoCodes").size() > 0));
        routes.get("promotionalCodeDisplay").defaults.addProperty("Display", false);
        nest("getQuestions", "FAQ", (b, r) -> o("FAQ", data.getAsJsonArray("faq")));
        nest("GetDefaultCommentsForAreYouSafe", "DefaultCommentList", (b, r) -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("areYouSafeComments")) a.add(o("Comment", e.getAsString()));
            return o("DefaultCommentList", a);
        });

        // logins
        nest("userLogin", "Subscription", (b, r) -> login(b) == null ? badLogin(r) : userLoginResult(login(b)));
        nest("oimUserLogin", "AccountInfo,Subscription", (b, r) -> login(b) == null ? badLogin(r) : customerResult(login(b)));
        nest("reLogin2", "AccountInfo,Subscription", (b, r) -> {
            User u = users.get(num(b, "CustomerID"));
            if (u == null || !u.oim) return noUser(r);
            u.device = str(b, "MobileDeviceNumber");
            return customerResult(u);
        });
        nest("oimLoginWithPhoneNumber", "Subscription", (b, r) -> {
            User u = users.get(num(b, "UserID")), t = tokenUser(b);
            if (u == null || t != u) return r.fail("FAIL", "ERR#005", "Oturum anahtarı bu kullanıcıya ait değil");
            u.device = str(b, "MobileDeviceNumber");
            return userLoginResult(u);
        });
        nest("checkUserByMobilePhone", "", (b, r) -> {
            User u = byPhone(str(b, "MobilePhone"));
            if (u == null || u.oim) return r.fail("NOTFOUND", "ERR#001", "Bu numaraya kayıtlı kullanıcı bulunamadı");
            r.fail("EXISTSUSER", "ERR#011", "Kayıtlı kullanıcı");
            return o("UserID", u.id, "Token", token(u));
        });
        nest("checkOimUserByMobilePhone", "", (b, r) -> {
            User u = byPhone(str(b, "MobilePhone"));
            if (u == null || !u.oim) return r.fail("NOTFOUND", "ERR#001", "Bu numaraya kayıtlı abone bulunamadı");
            r.fail("EXISTSUSER", "ERR#011", "Kayıtlı abone");
            return o("UserID", u.id, "Token", token(u));
        });

        // verification codes
        flat("createOimUserVerificationCode", (b, r) -> {
            User u = byPhone(str(b, "MobilePhone"));
            if (u == null) return r.fail("NOTFOUND", "ERR#001", "Bu numaraya kayıtlı kullanıcı bulunamadı");
            sendCode(u.phone);
            return r.ok("Doğrulama kodu gönderildi");
        });
        flat("createUserVerificationCode", user((b, r, u) -> {
            sendCode(u.phone);
            return r.ok("Doğrulama kodu gönderildi");
        }));
        nest("checkOimUserVerificationCode", "", (b, r) -> {
            User u = byPhone(str(b, "MobilePhone"));
            if (u == null || !checkCode(u.phone, nz(str(b, "Code")))) return r.fail("FAIL", "ERR#006", "Doğrulama kodu hatalı veya süresi dolmuş");
            return o("UserID", u.id, "Token", token(u), "IsOimUser", u.oim);
        });
        flat("checkUserVerificationCode", (b, r) -> {
            User u = users.get(num(b, "UserID"));
            return u != null && checkCode(u.phone, nz(str(b, "Code"))) ? new JsonObject() : r.fail("FAIL", "ERR#006", "Doğrulama kodu hatalı veya süresi dolmuş");
        });
        flat("createUserVerificationCodeMobilePhone createOimUserVerificationCodeMobilePhone", (b, r) -> {
            User u = users.get(num(b, "UserID"));
            String p = phone(str(b, "MobilePhone"));
            if (u == null || p == null || p.length() != 10) return r.fail("FAIL", "ERR#007", "Geçersiz telefon numarası");
            phoneChanges.put(u.id, p);
            sendCode(p);
            return r.ok("Doğrulama kodu gönderildi");
        });
        flat("checkChangePhoneVerificationCode checkOimChangePhoneVerificationCode", (b, r) -> {
            String p = phoneChanges.get(num(b, "UserID"));
            if (p == null || !checkCode(p, nz(str(b, "Code")))) return r.fail("FAIL", "ERR#006", "Doğrulama kodu hatalı veya süresi dolmuş");
            verifiedPhones.put(num(b, "UserID"), p);
            return new JsonObject();
        });
        flat("extUserMobilePhoneUpdate oimUpdateUserPhoneNumber", (b, r) -> {
            User u = users.get(num(b, "UserID"));
            String p = phone(str(b, "MobilePhone"));
            if (u == null || p == null || !p.equals(verifiedPhones.get(u.id))) return r.fail("FAIL", "ERR#008", "Telefon numarası doğrulanmadı");
            User other = byPhone(p);
            if (other != null && other != u) return r.fail("EXISTSUSER", "ERR#011", "Bu numara başka bir kullanıcıya ait");
            u.phone = p;
            verifiedPhones.remove(u.id);
            return r.ok("Telefon numaranız güncellendi");
        });

        // external users
        nest("extRecordNewUserWithAddresses extRecordNewUserWithAddressesByJwt", "", (b, r) -> {
            String p = phone(str(b, "MobilePhone"));
            if (p == null || p.length() != 10) return r.fail("FAIL", "ERR#007", "Geçersiz telefon numarası");
            User m = byPhone(p), owner = tokenUser(b), e = byEmail(str(b, "Email"));
            if (m != null && owner != null && num(b, "IsFamilyPackage") == 1 && m.parentId == owner.id && (e == null || e == m)) {
                // the caller's own family member saved again: an update of his name and e-mail
                m.name = str(b, "Name");
                m.email = str(b, "Email");
                return o("UserID", m.id);
            }
            if (m != null || e != null) return r.fail("EXISTSUSER", "ERR#011", "Bu bilgilerle kayıtlı bir kullanıcı var");
            User u = new User();
            u.id = ++nextId;
            u.name = str(b, "Name");
            u.phone = p;
            u.email = str(b, "Email");
            u.city = nz(str(b, "City"));
            u.town = nz(str(b, "Town"));
            u.address = nz(str(b, "Address"));
            u.tc = nz(str(b, "TC"));
            u.device = str(b, "MobileDeviceNumber");
            users.put(u.id, u);
            sendCode(p);
            return o("UserID", u.id, "Token", token(u));
        });
        nest("extGetUserInformation", "", user((b, r, u) -> {
            JsonObject j = base(u);
            j.addProperty("MobilePhone", u.phone);
            j.addProperty("WantsBraleniaInformation", u.wantsInfo);
            return j;
        }));
        flat("extSetUserInformation", user((b, r, u) -> {
            u.tc = nz(str(b, "TC"));
            u.gender = nz(str(b, "Gender"));
            u.city = nz(str(b, "City"));
            u.town = nz(str(b, "Town"));
            u.address = nz(str(b, "Address"));
            return r.ok("Bilgileriniz kaydedildi");
        }));
        flat("extSetUserWantsBraleniaInformation setUserWantsBraleniaInformation", (b, r) -> {
            User u = users.get(num(b, "UserID") > 0 ? num(b, "UserID") : num(b, "OIMUserID"));
            if (u == null) return noUser(r);
            u.wantsInfo = yes(b, "WantsBraleniaInformation");
            return r.ok("Tercihiniz kaydedildi");
        });
        flat("cancelMembership", (b, r) -> {
            User u = users.get(num(b, "UserID"));
            if (u == null || tokenUser(b) != u) return r.fail("FAIL", "ERR#005", "Oturum anahtarı bu kullanıcıya ait değil");
            users.remove(u.id);
            tokens.values().removeIf(id -> id == u.id);
            contacts.removeIf(c -> c.owner == u.id);
            follows.removeIf(f -> f.followed == u.id || f.follower == u.id);
            for (User m : users.values()) if (m.parentId == u.id) m.parentId = 0;
            log("account " + u.id + " deleted");
            return r.ok("Üyeliğiniz silindi");
        });

        // subscriber (OIM) activation and passwords
        nest("requestMemberRegistration", "", (b, r) -> {
            String p = phone(str(b, "GSMNumber"));
            JsonObject sub = null;
            for (JsonElement e : data.getAsJsonArray("subscribers")) if (e.getAsJsonObject().get("GSMNumber").getAsString().equals(p)) sub = e.getAsJsonObject();
            if (sub == null) return r.fail("ERR#021", "ERR#021", "Bu numaraya ait abonelik bulunamadı");
            User u = byPhone(p);
            if (u != null || byEmail(str(b, "EMail")) != null) return r.fail("EXISTSUSER", "ERR#011", "Bu bilgilerle kayıtlı bir üyelik var");
            String ref = String.valueOf(100000 + random.nextInt(900000)), control = String.format("%06d", random.nextInt(1000000));
            registrations.put(p, new String[]{ref, control});
            sms(p, "code " + control);
            return o("Data", "RefNumber:" + ref + "#ControlNumber:" + control);
        });
        H registration = (b, r) -> {
            String p = phone(str(b, "GSMNumber"));
            String[] reg = registrations.get(p);
            if (reg == null || !reg[0].equals(str(b, "RefNumber")) || !reg[1].equals(str(b, "ControlNumber"))) return null;
            for (JsonElement e : data.getAsJsonArray("subscribers"))
                if (e.getAsJsonObject().get("GSMNumber").getAsString().equals(p)) return o("Data", e.getAsJsonObject().get("Subscriptions"));
            return null;
        };
        nest("requestMemberRegistrationSubsList", "Data", (b, r) -> {
            JsonObject res = registration.run(b, r);
            return res != null ? res : r.fail("FAIL", "ERR#022", "Referans veya kontrol numarası hatalı");
        });
        flat("setNewOIMMember", (b, r) -> {
            JsonObject reg = registration.run(b, r);
            if (reg == null) return r.fail("FAIL", "ERR#022", "Referans veya kontrol numarası hatalı");
            if (byEmail(str(b, "EMail")) != null) return r.fail("EXISTSUSER", "ERR#011", "Bu e-posta adresiyle kayıtlı bir üyelik var");
            User u = new User();
            u.id = ++nextId;
            u.oim = true;
            u.name = str(b, "FullName");
            u.email = str(b, "EMail");
            u.phone = phone(str(b, "GSMNumber"));
            u.password = str(b, "ControlNumber");
            u.passwordChangeRequired = true;
            JsonArray selected = b.has("SelectedSubscriptions") && b.get("SelectedSubscriptions").isJsonArray() ? b.getAsJsonArray("SelectedSubscriptions") : new JsonArray();
            for (JsonElement s : reg.getAsJsonArray("Data"))
                if (selected.contains(s.getAsJsonObject().get("SubscriptionID"))) u.subscriptions.add(s.getAsJsonObject());
            users.put(u.id, u);
            registrations.remove(u.phone);
            return r.ok("Üyeliğiniz oluşturuldu");
        });
        flat("setOIMUserPassword", (b, r) -> {
            User u = users.get(num(b, "OIMUserID"));
            if (u == null || u.password == null || !u.password.equals(str(b, "OldPassword"))) return r.fail("FAIL", "ERR#009", "Mevcut şifre hatalı");
            if (nz(str(b, "NewPassword")).isEmpty()) return r.fail("FAIL", "ERR#009", "Yeni şifre boş olamaz");
            u.password = str(b, "NewPassword");
            u.passwordChangeRequired = false;
            return r.ok("Şifreniz değiştirildi");
        });
        flat("forgotPasswordByEmail", (b, r) -> {
            User u = byEmail(str(b, "Email"));
            if (u == null) return r.fail("NOTFOUND", "ERR#001", "Bu e-posta adresiyle kayıtlı kullanıcı bulunamadı");
            u.password = Long.toString(100000000L + random.nextInt(900000000), 36);
            u.passwordChangeRequired = true;
            log("E-mail to " + u.email + ": password " + u.password);
            return r.ok("Yeni şifreniz e-posta adresinize gönderildi");
        });
        flat("createTokenInfo createTokenInfoByJwt", (b, r) -> {
            devices.add(b);
            return new JsonObject();
        });
        nest("getDefaultSubscriptions", "Subscription", (b, r) -> {
            User u = users.get(num(b, "UserID"));
            if (u == null || u.subscriptions.isEmpty()) return r.fail("NOTFOUND", "ERR#012", "Varsayılan sistem bulunamadı");
            JsonArray a = new JsonArray();
            a.add(u.subscriptions.get(0));
            return o("Subscription", a);
        });

        // KVKK
        kvkk.put("getKVKKLogin", (b, r) -> {
            if (!kvkkSessions.contains(r.session)) {
                r.setCookie = newSession();
                kvkkSessions.add(r.setCookie);
            }
            return kv(200, "Giriş başarılı");
        });
        kvkk.put("getText", (b, r) -> {
            JsonElement t = data.getAsJsonObject("kvkkTexts").get(nz(r.query.get("keyword")));
            if (t == null) return kv(404, "Metin bulunamadı");
            String id = str(t.getAsJsonObject(), "ID");
            for (JsonObject c : consents)
                if (id.equals(str(c, "TEXT_ID")) && str(c, "EXTERNAL_ID").equals(r.query.get("userId")) && str(c, "EXTERNAL_TYPE").equals(r.query.get("userType")))
                    return kv(204, "Metin onaylanmış");
            JsonObject res = kv(200, "OK");
            res.add("Data", t);
            return res;
        });
        kvkk.put("saveText", (b, r) -> {
            JsonObject q = b.getAsJsonObject("request");
            String id = str(q, "TEXT_ID");
            // the app confirms without a text id when getText found the text already approved, or before it asked for one
            boolean known = id == null;
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("kvkkTexts").entrySet()) known |= str(e.getValue().getAsJsonObject(), "ID").equals(id);
            if (!known) return kv(404, "Metin bulunamadı");
            JsonObject c = q.deepCopy();
            c.addProperty("DATE", fmt(now()));
            consents.add(c);
            return kv(200, "Onayınız kaydedildi");
        });

        // call lists and family
        nest("getAlarmCallList getExtAlarmCallList", "CallList", user((b, r, u) -> {
            JsonArray a = new JsonArray();
            for (Contact c : contactsOf(u.id)) a.add(contactJson(c));
            return o("CallList", a);
        }));
        flat("setAlarmCallForCallList extSetAlarmCallUserForCallList", user((b, r, u) -> {
            String err = saveContact(u, b.getAsJsonObject("JsonCallData"), true);
            return err == null ? r.ok("Kişi kaydedildi") : r.fail("FAIL", "ERR#007", err);
        }));
        flat("setAlarmCallList extSetAlarmCallList", user((b, r, u) -> {
            for (JsonElement e : b.getAsJsonArray("JsonCallData")) {
                String err = saveContact(u, e.getAsJsonObject(), false);
                if (err != null) return r.fail("FAIL", "ERR#007", err);
            }
            return r.ok("Liste kaydedildi");
        }));
        nest("getPncWhoAddCallListByPhone", "AddedCallList", (b, r) -> {
            JsonArray a = new JsonArray();
            for (Contact c : contacts)
                if (c.phone.equals(phone(str(b, "MobilePhone"))) && "0".equals(c.approve) && users.containsKey(c.owner)) {
                    JsonObject j = contactJson(c);
                    j.addProperty("UserID", c.owner);
                    j.addProperty("ExtUserID", c.owner);
                    j.addProperty("ExtUserName", users.get(c.owner).name);
                    a.add(j);
                }
            return o("AddedCallList", a);
        });
        flat("setPanicButtonApproveForCallList", (b, r) -> {
            String answer = str(b, "ConfirmOrReject");
            for (Contact c : contacts)
                if (c.owner == num(b, "ExtUserID") && c.phone.equals(phone(str(b, "CallMobilePhone"))) && ("1".equals(answer) || "2".equals(answer))) {
                    c.approve = answer;
                    User owner = users.get(c.owner);
                    sms(owner.phone, c.name + ("1".equals(answer) ? " acil durum kişiniz olmayı kabul etti." : " acil durum kişiniz olmayı reddetti."));
                    return r.ok("1".equals(answer) ? "Onaylandı" : "Reddedildi");
                }
            return r.fail("NOTFOUND", "ERR#013", "Kayıt bulunamadı");
        });
        nest("getExtFamilyList getExtFamilyListByJwt", "ExtUserList", user((b, r, u) -> {
            JsonArray a = new JsonArray();
            int i = 0;
            for (User m : family(u))
                a.add(o("ID", m.id, "UserID", m.id, "ExtUserID", m.id, "Name", m.name, "MobilePhone", m.phone, "Email", nz(m.email),
                        "ApproveProcess", "1", "RowOrder", ++i, "Index", i, "IsDeleted", false, "IsShared", false, "IsReSendSms", false));
            return o("ExtUserList", a);
        }));
        flat("setPncOimAndExternalUserForFamilyPackage setPncOimAndExternalUserForFamilyPackageByJwt", user((b, r, u) -> {
            int parent = num(b, "ParentId");
            if (parent > 0) {
                if (!users.containsKey(parent) || parent == u.id) return r.fail("NOTFOUND", "ERR#001", "Aile reisi bulunamadı");
                u.parentId = parent;
            } else if (num(b, "IsFamilyPackage") == 1) {
                Purchase p = latest(u.id);
                if (p != null) p.family = true;
            } else u.parentId = 0;
            return r.ok("Aile bilgisi kaydedildi");
        }));
        nest("getUserHealthInfoExt getUserHealthInfoOim", "", user((b, r, u) -> u.health == null ? new JsonObject() : o("UserHealthInfo", u.health)));
        flat("updateUserHealthInfoExt updateUserHealthInfoOim", user((b, r, u) -> {
            JsonObject h = b.deepCopy();
            h.remove("token");
            JsonElement d = b.get("UserBirthday");
            if (d != null && !d.isJsonNull())
                try { h.addProperty("UserBirthday", fmt(GSON.fromJson(d, Date.class).getTime())); } catch (Exception e) { h.add("UserBirthday", d); }
            u.health = h;
            return r.ok("Sağlık bilgileriniz kaydedildi");
        }));

        // alarms
        nest("actAlarmCall", "AlarmEventList,AlarmEventLocation", (b, r) -> raise(b, r, true));
        nest("createPanicButtonSignal", "AlarmEventList,AlarmEventLocation", (b, r) -> raise(b, r, false));
        flat("setPncAlarmEventForCancel setPncAlarmEventForCancelByJwt", (b, r) -> {
            for (Alarm a : alarms)
                if (a.id == num(b, "AlarmEventID") && a.user == num(b, "UserID")) {
                    if (a.active) log("alarm " + a.id + " cancelled");
                    a.active = false;
                    return r.ok("Alarm iptal edildi");
                }
            return r.fail("NOTFOUND", "ERR#014", "Alarm bulunamadı");
        });
        nest("GetPncAlarmInfoByUserID", "AlarmEventList,AlarmEventLocation", (b, r) -> {
            Alarm a = liveAlarm(num(b, "UserID"));
            if (a == null) return r.fail("NOTFOUND", "ERR#014", "Aktif alarm yok");
            JsonArray l = new JsonArray();
            l.add(alarmJson(a));
            return o("AlarmEventList", l);
        });
        nest("getPncWhoPressButtonByPhone", "AlarmEventList,AlarmEventLocation", (b, r) -> {
            JsonArray l = new JsonArray();
            for (Alarm a : alarms) if (live(a) && users.containsKey(a.user) && watches(phone(str(b, "MobilePhone")), users.get(a.user))) l.add(alarmJson(a));
            return o("AlarmEventList", l);
        });
        nest("getPncAlarmLocation getPncAlarmLocationByJwt", "AlarmEventList,AlarmEventLocation", (b, r) -> {
            for (Alarm a : alarms)
                if (a.id == num(b, "AlarmEventID")) {
                    JsonArray l = new JsonArray();
                    for (String[] x : a.locations) l.add(o("RecordDate", x[0], "Location", x[1]));
                    return o("AlarmEvent", alarmJson(a), "AlarmEventLocation", l);
                }
            return r.fail("NOTFOUND", "ERR#014", "Alarm bulunamadı");
        });

        // countdowns
        flat("setOimCountDownInfo setExtCountDownInfo", user((b, r, u) -> {
            Countdown c = countdowns.get(u.id);
            if (yes(b, "ItsDone")) {
                if (countdowns.remove(u.id) != null) log("countdown of " + u.name + " finished");
                return r.ok("Geri sayım sonlandırıldı");
            }
            int m = minutes(str(b, "Time"));
            if (m <= 0) return r.fail("FAIL", "ERR#015", "Geçersiz süre");
            if (yes(b, "IsStarted")) {
                if (c == null) return r.fail("NOTFOUND", "ERR#016", "Aktif geri sayım yok");
                c.minutes += m;
                return r.ok("Süre eklendi");
            }
            c = new Countdown();
            c.user = u.id;
            c.minutes = m;
            c.startMs = now();
            c.start = fmt(c.startMs);
            c.note = str(b, "Note");
            c.location = str(b, "Location");
            c.geocode = str(b, "Geocode");
            c.battery = num(b, "Battery");
            countdowns.put(u.id, c);
            log("countdown of " + u.name + " started for " + m + " min");
            return r.ok("Geri sayım başladı");
        }));
        nest("getOimCountDownInfo getExtCountDownInfo", "CountdownInfoList", (b, r) -> {
            Countdown c = countdowns.get(num(b, "UserID"));
            return o("CountdownInfo", c == null ? o("UserID", num(b, "UserID"), "IsStarted", false) : countdownJson(c));
        });
        nest("getPncWhoStartCountDownByPhone", "CountdownInfoList", (b, r) -> {
            JsonArray l = new JsonArray();
            for (Countdown c : countdowns.values()) if (users.containsKey(c.user) && watches(phone(str(b, "MobilePhone")), users.get(c.user))) l.add(countdownJson(c));
            return o("CountdownInfoList", l);
        });
        flat("SetPncOimNotificaitonsForCountDownByPhone SetPncExtNotificaitonsForCountDownByPhone", (b, r) -> {
            User u = users.get(num(b, "UserID"));
            String p = phone(str(b, "MobilePhone"));
            if (u == null || p == null || p.isEmpty()) return noUser(r);
            sms(p, u.name + ("1".equals(str(b, "IsCountDownActive")) ? " geri sayım başlattı." : " geri sayımını sonlandırdı."));
            return new JsonObject();
        });

        // following
        nest("getUsersForFollowing getUsersForFollowingByJwt", "Data", user((b, r, u) -> {
            Map<Integer, JsonObject> m = new LinkedHashMap<>();
            List<User> fam = family(u);
            if (users.containsKey(u.parentId)) fam.add(users.get(u.parentId));
            for (User f : fam) m.put(f.id, o("ID", f.id, "Name", f.name, "MobilePhone", f.phone, "IsFamilyList", true, "IsCallList", false));
            for (Contact c : contactsOf(u.id)) {
                User f = byPhone(c.phone);
                if (f == null || f == u) continue;
                m.computeIfAbsent(f.id, k -> o("ID", f.id, "Name", c.name, "MobilePhone", f.phone, "IsFamilyList", false)).addProperty("IsCallList", true);
            }
            JsonArray a = new JsonArray();
            for (JsonObject j : m.values()) {
                j.addProperty("IsFollow", followActive(u.id, num(j, "ID")));
                a.add(j);
            }
            return o("Data", a);
        }));
        flat("setPncFollowerUsers setPncFollowerUsersByJwt", user((b, r, u) -> {
            int min = num(b, "Time");
            for (JsonElement e : b.getAsJsonArray("JsonFollowData")) {
                JsonObject f = e.getAsJsonObject();
                User follower = users.get(num(f, "FollowerID"));
                if (follower == null) return noUser(r);
                follows.removeIf(x -> x.followed == u.id && x.follower == follower.id);
                if (!yes(f, "IsFollow")) continue;
                if (min <= 0) return r.fail("FAIL", "ERR#015", "Geçersiz süre");
                Follow x = new Follow();
                x.id = ++nextId;
                x.followed = u.id;
                x.follower = follower.id;
                x.type = num(f, "FollowerType");
                x.date = fmt(now());
                x.until = now() + min * 60000L;
                follows.add(x);
                log(follower.name + " follows " + u.name + " for " + min + " min");
            }
            return r.ok("Takip bilgileri kaydedildi");
        }));
        nest("getPncFollowingUser getPncFollowingUserByJwt", "Data", (b, r) -> {
            JsonArray a = new JsonArray();
            for (Follow f : follows)
                if (f.follower == num(b, "UserID") && f.until > now() && users.containsKey(f.followed))
                    a.add(o("FollowID", f.id, "FollowingID", f.followed, "FollowerID", f.follower, "FollowerType", f.type, "RecordDate", f.date,
                            "ExpireDate", fmt(f.until), "RemainingTime", String.valueOf((f.until - now()) / 60000), "FollowingName", users.get(f.followed).name,
                            "IsFollow", true, "IsDeleted", 0));
            return o("Data", a);
        });
        nest("getPncFollowLocation getPncFollowLocationByJwt", "FollowLocationList", (b, r) -> {
            int id = num(b, "UserID"), me = num(b, "PersonUserID");
            if (id != me && !followActive(id, me)) return r.fail("FAIL", "ERR#017", "Bu kullanıcının konumunu görme izniniz yok");
            JsonArray a = new JsonArray();
            int i = 0;
            for (String[] x : followLocations.getOrDefault(id, List.of()))
                a.add(o("FollowLocationID", ++i, "UserID", id, "RecordDate", x[0], "Location", x[1], "Battery", x[2], "IsAlarmActive", liveAlarm(id) != null));
            return o("FollowLocationList", a);
        });
        flat("setPncFollowLocation", user((b, r, u) -> {
            String geo = nz(str(b, "Geocode"));
            followLocations.computeIfAbsent(u.id, k -> new ArrayList<>()).add(new String[]{fmt(now()), geo, nz(str(b, "Battery"))});
            Alarm a = liveAlarm(u.id);
            if (a != null && !geo.isEmpty()) a.locations.add(new String[]{fmt(now()), geo});
            return new JsonObject();
        }));
        flat("SetPncOimSafeInfo SetPncExtSafeInfo", user((b, r, u) -> {
            JsonObject a = b.deepCopy();
            a.addProperty("Date", fmt(now()));
            safeAnswers.add(a);
            u.areYouSafe = true;
            log(u.name + (yes(b, "SafeStatus") ? " is safe: " : " needs help: ") + str(b, "Message"));
            return r.ok("Cevabınız kaydedildi");
        }));

        // membership
        nest("isSendSMS isSendSMSByJwt", "", user((b, r, u) -> {
            Purchase p = membership(u);
            if (p == null)
                return o("IsSendSms", true, "IsFamilyPackage", false, "Package", "", "PackagePrice", "",
                        "MessageTitleTR", "Üye değilsiniz", "MessageTR", "Panik butonunu kullanmak için üyelik satın alın.",
                        "MessageTitleEN", "Not a member", "MessageEN", "Buy a membership to use the panic button.");
            String until = new SimpleDateFormat("dd.MM.yyyy").format(new Date(p.expiry));
            return o("IsSendSms", false, "IsFamilyPackage", p.family, "Package", p.pkg, "PackagePrice", nz(p.price), "PromoStoreCode", nz(p.promo),
                    "MessageTitleTR", "Üyeliğiniz aktif", "MessageTR", "Üyeliğiniz " + until + " tarihine kadar geçerlidir.",
                    "MessageTitleEN", "Membership active", "MessageEN", "Your membership is valid until " + until + ".");
        }));
        flat("extUserPackagePurchase extUserPackagePurchaseByJwt setPncUserForExpiryDate setPncUserForExpiryDateByJwt", user((b, r, u) -> {
            Purchase last = latest(u.id), p = new Purchase();
            p.user = u.id;
            p.pkg = nz(str(b, "Package"));
            p.price = b.has("PackagePrice") ? str(b, "PackagePrice") : last == null ? null : last.price;
            p.promo = str(b, "PromoStoreCode");
            p.family = p.pkg.toLowerCase(Locale.forLanguageTag("tr")).contains("aile") || !b.has("PackagePrice") && last != null && last.family;
            p.active = !"false".equals(str(b, "IsActiveAppStore"));
            p.date = fmt(now());
            String exp = str(b, "ExpiryDate");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, months(p.pkg));
            p.expiry = exp == null ? cal.getTimeInMillis() : parseDate(exp);
            if (p.expiry < 0) return r.fail("FAIL", "ERR#018", "Geçersiz bitiş tarihi");
            purchases.add(p);
            log("purchase by " + u.name + ": " + p.pkg + " " + nz(p.price) + (p.family ? " family" : "") + " until " + fmt(p.expiry));
            return r.ok("Satın alma kaydedildi");
        }));
        nest("getPromotionCode getPromotionCodeByJwt", "", (b, r) -> {
            JsonElement p = data.getAsJsonObject("promoCodes").get(nz(str(b, "PromoCode")).trim());
            if (p == null) return r.fail("NOTFOUND", "ERR#019", "Geçersiz promosyon kodu");
            JsonObject use = b.deepCopy();
            use.addProperty("Date", fmt(now()));
            promoUses.add(use);
            return o("PromoCodes", p);
        });
        flat("setPncLog", (b, r) -> {
            JsonObject l = b.deepCopy();
            l.addProperty("Date", fmt(now()));
            purchaseLogs.add(l);
            log("purchase log of " + num(b, "UserID") + ": " + str(b, "Title") + " " + str(b, "Status"));
            return new JsonObject();
        });
    }
}
