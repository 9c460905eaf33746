/*
 * Stand-in for the app's API server (com.quavidor.classic), used by runs and tests on this machine.
 * A small working replacement on the JDK's own com.sun.net.httpserver: it binds 127.0.0.1, keeps users,
 * tokens and their state in memory, reads its catalogue from catalogue.json, and answers the app's
 * endpoints under <baseUrl>/api/v1/ .. /api/v4/ with the JSON shapes the app's models read. Media,
 * images, radio/TV feeds, search-hint files, static pages (<baseUrl>/classic-static/...) and payment
 * pages point back at this server. No call makes a user paid: subscriptions stay trial / expired.
 *
 * Start: ApiServer.start(0) (free port) or `java -cp <out>:<gson.jar>:stubs/api-server/data apiserver.ApiServer [port]`.
 *
 * Envelope of every JSON answer: {"meta":{"code":0,"currentDate":ISO of India time},"pagination":{"total":n,"totalcount":N},
 * "data":..., "totalCount":N, "count":n}. Errors: HTTP 4xx with {"meta":{"code":C,"errorMessage":title,
 * "debugMessage":text,"currentDate":ISO}}. Codes: 5001 bad/expired token or refresh token, 2002 device
 * de-linked, 2003 app version below settings.minVersion ("version" header), 2007 guest login on a device
 * where someone signed in, 2009 coupon replaces the applied one (resend with action=redeem), 2004 sign-in
 * token not accepted, 2005 device limit, 2008 coupon invalid, 2010 app up to date, 2011 no gift, 2001 bad request,
 * 2006/4040 not found, 4030 not your data, 3001 purchase not verifiable, 2013 nothing to cancel/restore.
 * Account headers on authenticated answers: status, subscribed, trialStartDate, trialExpiry, isOptOut,
 * isiOSDelinked, updateusercontent, isGift; categoryLastModified on category lists.
 *
 * Field names chosen for model classes missing from the tree (the lead writes matching models):
 *  - UserLogin: _id, name, username, email, phone, profilePic, state, favorites (String[]), status, subscribed (boolean),
 *    subscriptionExpiry, createdTimestamp, trialStartDate, trialExpiry, trialDays (int), firstLogin (boolean),
 *    isGuest (boolean; getter isGuest()), isOptOut (boolean), isClassicalPromotion (boolean), loginType.
 *  - BaseModel: meta (Meta), pagination (Pagination), @SerializedName("data") mBaseData (getBaseData()) = {message, result}.
 *    (RadioDetails extends BaseModel and declares its own "data": Gson rejects two "data" fields; RadioDetails is unused.)
 *  - Categories: _id, name, identifier, categoryId, categoryName, image, color, group.
 *  - Artists: _id, name, thumbnail (isSelected is client-side). Album: _id, name, imageURL. Instruments: _id, name, thumbnail.
 *  - SongsData: meta, data (a MediaModel picked by its "type": "song" / "video"; read with Deserializer).
 *  - RadioData: meta, data (the radio: _id, type "radio", category, isActive, hlsURL, rtspURL, feedURL, artist{_id,name,thumbnail},
 *    artistId, artistName, artistThumbnail); the caller uses data.isActive().
 *  - UserProfile and UserDetails: meta, data (ProfilePicData). ProfilePicData: _id, name, state, city, profilePic, email,
 *    phone, status, trialStartDate, trialExpiry, trialLeft (int days), subscriptionLeft (int days).
 *  - FavouriteList: meta, pagination, data (ArrayList<Song>). FavouriteResponse: meta, data (String[] of favourite ids).
 *  - AutoRenewalResponse: meta, data {autorenewal (boolean), message}.
 *  - InappSubscriptionPlansResponse: meta, pagination, data {plans: ArrayList<Plans>}.
 *  - InappSubscriptionResponse: meta, data (Subscription).  LocationResponse: meta, data (Location).
 *  - ShareModel, ClassicToolBar, RaagaFilter, RememberUser never come from the server.
 */
package apiserver;

import apiserver.Accounts.Device;
import apiserver.Accounts.Order;
import apiserver.Accounts.Playlist;
import apiserver.Accounts.Token;
import apiserver.Accounts.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static apiserver.Catalogue.bool;
import static apiserver.Catalogue.containsCi;
import static apiserver.Catalogue.integer;
import static apiserver.Catalogue.iso;
import static apiserver.Catalogue.list;
import static apiserver.Catalogue.obj;
import static apiserver.Catalogue.str;

public final class ApiServer {
    /** An answer with an error meta code. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;
        final String title;

        ApiError(int status, int code, String title, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.title = title;
        }
    }

    /** The caller of an authenticated request. */
    private record Session(User user, Token token) {
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Catalogue cat;
    private final Accounts acc = new Accounts();
    private final Object lock = new Object();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    private final List<String> offlineUploads = Collections.synchronizedList(new ArrayList<>());
    private final List<String> browsingUploads = Collections.synchronizedList(new ArrayList<>());
    private final List<String> playEvents = Collections.synchronizedList(new ArrayList<>());
    private final List<String> failOnce = Collections.synchronizedList(new ArrayList<>());

    private ApiServer(HttpServer server, ExecutorService pool, Catalogue cat) {
        this.server = server;
        this.pool = pool;
        this.cat = cat;
    }

    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            });
            ApiServer s = new ApiServer(http, pool, Catalogue.load());
            s.cat.base = s.baseUrl();
            http.createContext("/", s::handle);
            http.setExecutor(pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] a) throws InterruptedException {
        ApiServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("API stand-in listening at " + s.baseUrl() + " (app base URLs " + s.baseUrl() + "/api/v1/ .. /api/v4/)");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // ---- accessors for tests ------------------------------------------------------------------

    /** Requests seen whose path starts with the prefix: "/api/v1/songs" or, version-free, "songs". */
    public int requestCount(String pathPrefix) {
        int n = 0;
        synchronized (requestLog) {
            for (String entry : requestLog) {
                if (matches(entry, pathPrefix)) n++;
            }
        }
        return n;
    }

    /** A logged request (raw path, newline, segments joined by "/") matches a prefix of either form. */
    private static boolean matches(String entry, String pathPrefix) {
        String[] both = entry.split("\n");
        return both[0].startsWith(pathPrefix) || both[1].startsWith(pathPrefix);
    }

    /** Sets a number of the catalogue's settings (trialDays, previewSeconds, ...) for the requests that follow. */
    public void setSetting(String key, int value) {
        synchronized (lock) {
            cat.settings.addProperty(key, value);
        }
    }

    /** Text of each file received on offline/analytics, in order. */
    public List<String> offlineAnalyticsUploads() {
        return new ArrayList<>(offlineUploads);
    }

    /** Text of each file received on upload and browsing/analytics, in order. */
    public List<String> browsingAnalyticsUploads() {
        return new ArrayList<>(browsingUploads);
    }

    /** Play analytics received, each "type/id/status", e.g. "songs/so01/start". */
    public List<String> playEvents() {
        return new ArrayList<>(playEvents);
    }

    /** Retires the app versions below this one (settings.minVersion), as a release that needs an update does; returns the one before. */
    public String setMinVersion(String version) {
        synchronized (lock) {
            String before = str(cat.settings, "minVersion");
            cat.settings.addProperty("minVersion", version);
            return before;
        }
    }

    /** Status of each payment order ("initiated", "cancelled", "unconfirmed"); none is ever "paid". */
    public List<String> paymentOrderStatuses() {
        synchronized (lock) {
            List<String> out = new ArrayList<>();
            for (Order o : acc.orders.values()) out.add(o.id + ":" + o.gateway + ":" + o.status);
            return out;
        }
    }

    /** Sets a number among the catalogue's settings ("trialDays", "previewSeconds") for the requests that follow. */
    public void putSetting(String key, int value) {
        synchronized (lock) {
            cat.settings.addProperty(key, value);
        }
    }

    /** Test hook: moves the user's free trial into the past, so that it has run out, as the days passing would. */
    public void endTrial(String userId) {
        synchronized (lock) {
            User u = acc.users.get(userId);
            long back = u.trialExpiry - now() + 1;
            u.trialStart -= back;
            u.trialExpiry -= back;
        }
    }

    /** Test hook: the next request whose path starts with the prefix (as requestCount reads it) answers 500, as a passing server fault would. */
    public void failNextRequest(String pathPrefix) {
        failOnce.add(pathPrefix);
    }

    // ---- dispatch -----------------------------------------------------------------------------

    private void handle(HttpExchange ex) {
        Req r = null;
        try {
            r = new Req(ex);
            String entry = r.rawPath + "\n" + String.join("/", r.seg);
            requestLog.add(entry);
            synchronized (failOnce) {
                for (String prefix : failOnce) {
                    if (matches(entry, prefix)) {
                        failOnce.remove(prefix);
                        throw new ApiError(500, 5000, "Server error", "The server failed this request once.");
                    }
                }
            }
            synchronized (lock) {
                if (r.version != null) api(r);
                else site(r);
            }
        } catch (ApiError e) {
            try {
                error(r, e);
            } catch (IOException ignored) {
                ex.close();
            }
        } catch (Exception e) {
            try {
                if (r != null) error(r, new ApiError(500, 5000, "Server error", String.valueOf(e)));
                else ex.close();
            } catch (IOException ignored) {
                ex.close();
            }
        }
    }

    private void error(Req r, ApiError e) throws IOException {
        r.json(e.status, obj("meta", obj("code", e.code, "errorMessage", e.title, "debugMessage", e.getMessage(),
                "currentDate", currentDate()), "data", null));
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** meta.currentDate: India wall-clock time, as the app reads it (DateTimeHelper measures the token's age in IST). */
    private static String currentDate() {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        f.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        return f.format(new java.util.Date(now()));
    }

    private static ApiError notFound(String what) {
        return new ApiError(404, 2006, "Not found", what + " was not found.");
    }

    private static ApiError badRequest(String message) {
        return new ApiError(400, 2001, "Request not valid", message);
    }

    private void ok(Req r, Object data) throws IOException {
        int n = data instanceof List<?> l ? l.size() : data instanceof com.google.gson.JsonArray a ? a.size() : 1;
        r.json(200, envelope(data, n, n));
    }

    private static JsonObject envelope(Object data, int count, int total) {
        JsonElement d = data instanceof JsonElement j ? j : data instanceof List<?> l ? Catalogue.arr(l) : Req.GSON.toJsonTree(data);
        return obj("meta", obj("code", 0, "currentDate", currentDate()), "pagination", obj("total", count, "totalcount", total),
                "data", d, "totalCount", total, "count", count);
    }

    /** One page of a list by skip|from and limit|size; the envelope reports the full count. */
    private void page(Req r, List<JsonObject> all) throws IOException {
        List<JsonObject> items = slice(r, all);
        r.json(200, envelope(items, items.size(), all.size()));
    }

    private static <T> List<T> slice(Req r, List<T> all) {
        int skip = Math.max(0, r.intP(0, "skip", "from")), limit = r.intP(20, "limit", "size");
        if (limit <= 0) limit = 20;
        if (skip >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(skip, Math.min(all.size(), skip + Math.min(limit, 100))));
    }

    private void api(Req r) throws IOException {
        String root = r.seg(0) == null ? "" : r.seg(0);
        // The update check answers every version: it is how a retired version learns that it must update.
        if (!root.equals("updateapp")) checkVersion(r);
        switch (root) {
            case "auth" -> auth(r);
            case "users" -> users(r);
            case "categories" -> categories(r);
            case "subscriptions" -> subscriptionStatus(r);
            case "updateapp" -> updateApp(r);
            case "user-app-info" -> appInfo(r);
            case "rate-review" -> rateReview(r);
            case "usernotifications" -> notifications(r);
            case "notifications" -> notificationRead(r);
            case "gift-activate" -> {
                session(r);
                throw new ApiError(404, 2011, "No gift", "No gift is waiting for this account.");
            }
            case "gift-activate-coupon" -> {
                session(r);
                throw new ApiError(404, 2011, "No promotion", "No promotion is waiting for this account.");
            }
            case "update-user-content" -> updateUserContent(r);
            case "settings" -> {
                session(r);
                ok(r, obj("contactNumber", str(cat.settings, "contactNumber"), "contactEmail", str(cat.settings, "contactEmail")));
            }
            case "searchList" -> {
                session(r);
                ok(r, cat.settings.getAsJsonArray("searchFilters"));
            }
            case "autosuggest" -> {
                session(r);
                ok(r, obj("_id", "hints-" + str(cat.settings, "lastModified"), "songsURL", cat.base + "/hints/songs.json",
                        "artistsURL", cat.base + "/hints/artists.json", "instrumentsURL", cat.base + "/hints/instruments.json",
                        "videosURL", cat.base + "/hints/videos.json"));
            }
            case "artists" -> artistsOrInstruments(r, false);
            case "instruments" -> artistsOrInstruments(r, true);
            case "raagas" -> {
                session(r);
                List<String> names = cat.ragaNames(r.p("category"));
                r.json(200, envelope(names, names.size(), names.size()));
            }
            case "stories" -> stories(r);
            case "songs" -> songs(r);
            case "videos" -> videos(r);
            case "radios" -> radios(r);
            case "tvs" -> tvs(r);
            case "whatsnew" -> collection(r, cat.whatsnew);
            case "recommendations" -> collection(r, cat.recommendations);
            case "studios" -> studio(r);
            case "filmsongs" -> filmSongs(r);
            case "search" -> search(r);
            case "playlists" -> playlists(r);
            case "countrycode" -> ok(r, obj("phoneCode", str(cat.settings, "phoneCode"),
                    "countryCode", str(cat.settings, "countryCode"), "countryName", str(cat.settings, "countryName")));
            case "plans" -> plans(r);
            case "paymentModes" -> paymentModes(r);
            case "purchases" -> purchases(r);
            case "subscribe" -> subscribe(r);
            case "applycoupon" -> applyCoupon(r);
            case "removecoupon" -> removeCoupon(r);
            case "mycoupons" -> myCoupon(r);
            case "user-location" -> location(r);
            case "turn-off-autorenew-status" -> {
                User u = session(r).user;
                for (Order o : acc.orders.values()) if (o.userId.equals(u.id)) o.autoRenew = false;
                ok(r, obj("autorenewal", false, "message", "Auto-renewal is off: this account has no renewing subscription."));
            }
            case "cancelpaytm", "cancelccavenue" -> {
                session(r);
                throw new ApiError(404, 2013, "Nothing to cancel", "This account has no active subscription to cancel.");
            }
            case "restorepaytm" -> {
                session(r);
                throw new ApiError(404, 2013, "Nothing to restore", "No Paytm subscription was found for this account.");
            }
            case "offline", "browsing", "upload" -> upload(r, root);
            default -> throw new ApiError(404, 4040, "Not found", "No endpoint " + String.join("/", r.seg));
        }
    }

    private void checkVersion(Req r) {
        String v = r.header("version");
        if (v != null && !v.isBlank() && compareVersions(v, str(cat.settings, "minVersion")) < 0) {
            throw new ApiError(426, 2003, "Update required", str(cat.settings, "mandatoryUpdateMessage"));
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("[^0-9]+"), y = b.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    // ---- authentication -----------------------------------------------------------------------

    private Session session(Req r) {
        return session(r, false);
    }

    /** The caller from "Authorization: Bearer <token>"; sets the account headers on the answer. */
    private Session session(Req r, boolean deviceScreens) {
        String h = r.header("Authorization");
        String token = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
        Token t = acc.byAccess.get(token);
        if (t == null) throw new ApiError(401, 5001, "Session expired", "Your session is not valid. Please sign in again.");
        if (t.expiresAt < now()) throw new ApiError(401, 5001, "Session expired", "Your session has expired. Please sign in again.");
        User u = acc.users.get(t.userId);
        if (!u.guest) {
            Device d = u.devices.get(t.deviceId);
            if (t.pendingDevice) {
                if (!deviceScreens && (d == null || !d.linked)) {
                    throw new ApiError(403, 5001, "Device not linked", "Remove a device from your account to use this one.");
                }
            } else if (d == null || !d.linked) {
                throw new ApiError(401, 2002, "Device removed", "This device was removed from your account. Please sign in again.");
            }
        }
        accountHeaders(r, u);
        return new Session(u, t);
    }

    private void accountHeaders(Req r, User u) {
        r.responseHeaders.put("status", u.status(now()));
        r.responseHeaders.put("subscribed", "false");
        r.responseHeaders.put("trialStartDate", iso(u.trialStart));
        r.responseHeaders.put("trialExpiry", iso(u.trialExpiry));
        r.responseHeaders.put("isOptOut", "false");
        r.responseHeaders.put("isiOSDelinked", "false");
        r.responseHeaders.put("updateusercontent", u.pendingMergeFrom != null ? "yes" : "no");
        r.responseHeaders.put("isGift", "false");
    }

    private User self(Req r, Session s) {
        String id = r.seg(1);
        if (!s.user.id.equals(id)) throw new ApiError(403, 4030, "Not allowed", "This request is for another account.");
        return s.user;
    }

    private void auth(Req r) throws IOException {
        String what = String.join("/", r.seg.subList(1, r.seg.size()));
        switch (what) {
            case "guest/login" -> guestLogin(r);
            case "refreshToken" -> refresh(r);
            case "logout" -> {
                Session s = session(r, true);
                acc.revoke(s.token);
                if (!s.user.guest) acc.signedInDevices.remove(s.token.deviceId);
                ok(r, true);
            }
            case "phone/firebase" -> socialLogin(r, "phone:", "phone");
            case "email/firebase" -> socialLogin(r, "email:", "email");
            case "google_android/token", "google/token" -> socialLogin(r, "google:", "google");
            case "facebook/token" -> socialLogin(r, "facebook:", "facebook");
            default -> throw new ApiError(404, 4040, "Not found", "No endpoint auth/" + what);
        }
    }

    private int setting(String key, int dflt) {
        return integer(cat.settings, key, dflt);
    }

    private void guestLogin(Req r) throws IOException {
        String deviceId = r.p("deviceID");
        if (deviceId.isEmpty()) throw badRequest("deviceID is required.");
        if (acc.signedInDevices.contains(deviceId)) {
            throw new ApiError(403, 2007, "Please sign in",
                    "Someone has signed in to an account on this device, so listening as a guest is not available here. Please sign in.");
        }
        String known = acc.guestByDevice.get(deviceId);
        User u = known != null ? acc.users.get(known) : null;
        boolean created = u == null;
        if (created) {
            u = acc.newUser(true, "guest:" + deviceId, now(), setting("trialDays", 7));
            u.name = "Guest";
            u.loginType = "guest";
            acc.guestByDevice.put(deviceId, u.id);
        }
        Token t = acc.issue(u, deviceId, now(), setting("tokenExpirySeconds", 3600), null);
        accountHeaders(r, u);
        ok(r, loginData(u, t, created, false, null));
    }

    private void socialLogin(Req r, String prefix, String loginType) throws IOException {
        String token = r.p("access_token");
        String value = token.startsWith(prefix) ? token.substring(prefix.length()).trim() : "";
        if (value.isEmpty()) throw new ApiError(401, 2004, "Sign-in failed", "The sign-in could not be verified. Please try again.");
        String deviceId = r.p("deviceID");
        if (deviceId.isEmpty()) throw badRequest("deviceID is required.");
        boolean email = prefix.equals("email:") || prefix.equals("google:") || (prefix.equals("facebook:") && value.contains("@"));
        String identity = email ? "email:" + value.toLowerCase(Locale.ROOT) : "phone:" + value.replaceAll("[\\s-]", "");
        String known = acc.userByIdentity.get(identity);
        User u = known != null ? acc.users.get(known) : acc.newUser(false, identity, now(), setting("trialDays", 7));
        if (known == null) {
            if (email) {
                u.email = value.toLowerCase(Locale.ROOT);
                int at = u.email.indexOf('@');
                String local = at > 0 ? u.email.substring(0, at) : u.email;
                u.name = Character.toUpperCase(local.charAt(0)) + local.substring(1);
            } else {
                u.phone = value.replaceAll("[\\s-]", "");
                u.name = "Listener " + u.phone.substring(Math.max(0, u.phone.length() - 4));
            }
            u.state = str(cat.settings, "defaultState");
        }
        u.loginType = loginType;
        String guestId = r.p("guestUserId");
        User guest = acc.users.get(guestId);
        if (guest != null && guest.guest && !guest.id.equals(u.id)) u.pendingMergeFrom = guest.id;
        acc.signedInDevices.add(deviceId);
        Device d = u.devices.get(deviceId);
        boolean newDevice = d == null || !d.linked, full = newDevice && u.linkedDevices() >= setting("maxDevices", 4);
        if (newDevice && !full) acc.link(u, deviceId, r.p("deviceName"), now());
        // Over the limit, the device is listed unlinked, so the device screen can link it once another is removed.
        if (full && d == null) u.devices.put(deviceId, new Device(acc.nextId("dv"), deviceId, r.p("deviceName")));
        Token t = acc.issue(u, deviceId, now(), setting("tokenExpirySeconds", 3600), null);
        t.pendingDevice = full;
        accountHeaders(r, u);
        ok(r, loginData(u, t, newDevice, full, full ? "This account is already in use on " + setting("maxDevices", 4)
                + " devices. Remove one of them to listen on this device." : null));
    }

    private JsonObject loginData(User u, Token t, boolean newDevice, boolean maxDevices, String delinkMessage) {
        JsonObject user = userLogin(u);
        u.firstLogin = false;
        return obj("user", user, "accessToken", t.access, "refreshToken", t.refresh,
                "expires", setting("tokenExpirySeconds", 3600), "preview", setting("previewSeconds", 30),
                "firstLogin", user.get("firstLogin"), "isNewDevice", newDevice, "maxDeviceConnected", maxDevices,
                "delinkMessage", delinkMessage, "trialDuration", setting("trialDays", 7));
    }

    private JsonObject userLogin(User u) {
        long now = now();
        return obj("_id", u.id, "name", u.name, "username", u.email.isEmpty() ? u.phone : u.email, "email", u.email,
                "phone", u.phone, "profilePic", u.profilePic, "state", u.state, "favorites", new ArrayList<>(u.favSongs),
                "status", u.status(now), "subscribed", false, "subscriptionExpiry", null,
                "createdTimestamp", iso(u.created), "trialStartDate", iso(u.trialStart), "trialExpiry", iso(u.trialExpiry),
                "trialDays", (int) Math.max(0, (u.trialExpiry - u.trialStart) / 86_400_000L), "firstLogin", u.firstLogin,
                "isGuest", u.guest, "isOptOut", false, "isClassicalPromotion", false, "loginType", u.loginType);
    }

    private void refresh(Req r) throws IOException {
        String rt = r.p("refreshToken");
        if (rt.isEmpty() && r.header("refreshToken") != null) rt = r.header("refreshToken").trim();
        Token old = acc.byRefresh.get(rt);
        if (old == null) throw new ApiError(401, 5001, "Session expired", "Your session has ended. Please sign in again.");
        User u = acc.users.get(old.userId);
        Device d = u.devices.get(old.deviceId);
        if (!u.guest && !old.pendingDevice && (d == null || !d.linked)) {
            throw new ApiError(401, 2002, "Device removed", "This device was removed from your account. Please sign in again.");
        }
        Token t = acc.issue(u, old.deviceId, now(), setting("tokenExpirySeconds", 3600), old.refresh);
        t.pendingDevice = old.pendingDevice && (d == null || !d.linked);
        accountHeaders(r, u);
        ok(r, obj("user", userLogin(u), "accessToken", t.access, "refreshToken", t.refresh,
                "expires", setting("tokenExpirySeconds", 3600), "preview", setting("previewSeconds", 30)));
    }

    // ---- users ----------------------------------------------------------------------------------

    private void users(Req r) throws IOException {
        if (r.seg.size() == 1) {
            signUp(r);
            return;
        }
        String sub = r.seg(2) == null ? "" : r.seg(2);
        Session s = session(r, sub.equals("devices"));
        User u = self(r, s);
        switch (sub) {
            case "" -> {
                if (r.method.equals("PUT") || r.method.equals("POST")) updateProfile(r, u);
                ok(r, profile(u));
            }
            case "devices" -> devices(r, s, u);
            case "pushregister" -> {
                u.pushToken = r.p("token");
                if (u.pushToken.isEmpty()) throw badRequest("token is required.");
                r.json(200, withMessage(envelope(obj("message", "Device registered for notifications."), 1, 1),
                        "Device registered for notifications."));
            }
            case "favorites" -> {
                String type = r.p("type");
                if (type.equals("song") || type.equals("audio")) page(r, cat.songs(u.favSongs, u.favSongs));
                else if (type.equals("video")) page(r, cat.videos(u.favVideos, u.favVideos));
                else ok(r, obj("audio", new ArrayList<>(u.favSongs), "video", new ArrayList<>(u.favVideos)));
            }
            case "downloads" -> {
                if (r.p("type").equals("video")) page(r, cat.videos(u.downloadVideos, u.favVideos));
                else page(r, cat.songs(u.downloadSongs, u.favSongs));
            }
            default -> throw new ApiError(404, 4040, "Not found", "No endpoint users/<id>/" + sub);
        }
    }

    private static JsonObject withMessage(JsonObject o, String message) {
        o.addProperty("message", message);
        return o;
    }

    private JsonObject profile(User u) {
        JsonObject p = userLogin(u);
        long left = u.trialExpiry - now();
        p.addProperty("city", u.state);
        p.addProperty("trialLeft", left > 0 ? (int) ((left + 86_399_999L) / 86_400_000L) : 0);
        p.addProperty("subscriptionLeft", 0);
        return p;
    }

    private void updateProfile(Req r, User u) {
        String name = r.p("name"), state = r.p("state");
        if (!name.isEmpty()) u.name = name;
        if (!state.isEmpty()) u.state = state;
        Req.Part pic = r.files.get("profilePic");
        if (pic != null && pic.data().length > 0) {
            u.picture = pic.data();
            u.pictureType = pic.contentType() == null || pic.contentType().contains("*") ? "image/jpeg" : pic.contentType();
            u.profilePic = cat.base + "/uploads/profile-" + u.id + "?v=" + Integer.toHexString(java.util.Arrays.hashCode(u.picture));
        }
    }

    private void signUp(Req r) throws IOException {
        if (!r.method.equals("POST")) throw new ApiError(405, 2001, "Not allowed", "Use POST to sign up.");
        String email = r.p("email").toLowerCase(Locale.ROOT), password = r.p("password"), deviceId = r.p("deviceID");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw badRequest("Enter a valid email address.");
        if (password.length() < 6) throw badRequest("The password needs at least 6 characters.");
        if (deviceId.isEmpty()) throw badRequest("deviceID is required.");
        if (acc.userByIdentity.containsKey("email:" + email)) {
            throw new ApiError(409, 2001, "Account exists", "An account with this email address exists. Please sign in.");
        }
        User u = acc.newUser(false, "email:" + email, now(), setting("trialDays", 7));
        u.email = email;
        u.name = r.p("name").isEmpty() ? email.substring(0, email.indexOf('@')) : r.p("name");
        u.phone = (r.p("phoneCode").isEmpty() ? "" : "+" + r.p("phoneCode")) + r.p("phone");
        u.state = str(cat.settings, "defaultState");
        u.loginType = "email";
        u.passwordHash = sha256(password);
        acc.signedInDevices.add(deviceId);
        acc.link(u, deviceId, r.p("deviceName"), now());
        Token t = acc.issue(u, deviceId, now(), setting("tokenExpirySeconds", 3600), null);
        accountHeaders(r, u);
        ok(r, loginData(u, t, true, false, null));
    }

    private static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void devices(Req r, Session s, User u) throws IOException {
        String action = r.p("action");
        if (action.isEmpty()) {
            List<JsonObject> list = new ArrayList<>();
            for (Device d : u.devices.values()) {
                list.add(obj("_id", d.id, "name", d.name, "deviceId", d.deviceId, "linked", d.linked,
                        "linkedTimestamp", iso(d.linkedAt), "isCurrentDevice", d.deviceId.equals(s.token.deviceId)));
            }
            ok(r, list);
            return;
        }
        String deviceId = r.p("deviceId");
        if (deviceId.isEmpty()) throw badRequest("deviceId is required.");
        if (action.equals("unlink")) {
            Device d = u.devices.get(deviceId);
            if (d == null || !d.linked) throw new ApiError(404, 2006, "Device not linked", "This device is not linked to your account.");
            d.linked = false;
            ok(r, obj("message", d.name + " was removed from your account."));
        } else if (action.equals("link")) {
            Device d = u.devices.get(deviceId);
            if (d == null || !d.linked) {
                if (u.linkedDevices() >= setting("maxDevices", 4)) {
                    throw new ApiError(409, 2005, "Device limit reached", "Your account is linked to " + setting("maxDevices", 4)
                            + " devices. Remove one before adding another.");
                }
                d = acc.link(u, deviceId, r.p("deviceName"), now());
            }
            if (deviceId.equals(s.token.deviceId)) s.token.pendingDevice = false;
            ok(r, obj("message", d.name + " is linked to your account."));
        } else {
            throw badRequest("action must be link or unlink.");
        }
    }

    // ---- home, settings and account state ------------------------------------------------------

    private void categories(Req r) throws IOException {
        session(r);
        if (r.seg(1) != null) {
            JsonObject c = cat.categories.get(r.seg(1));
            if (c == null) throw notFound("Category " + r.seg(1));
            List<JsonObject> info = new ArrayList<>();
            if ("film".equals(str(c, "detailType"))) {
                for (JsonObject l : cat.filmLanguages) {
                    Set<String> raagas = new LinkedHashSet<>();
                    int count = 0;
                    for (JsonObject song : cat.songs.values()) {
                        if (containsCi(list(song, "categories"), "Film") && str(song, "language").equalsIgnoreCase(str(l, "language"))) {
                            count++;
                            raagas.addAll(list(song, "raagas"));
                        }
                    }
                    info.add(obj("text", str(l, "text"), "language", str(l, "language"), "count", count, "raagas", new ArrayList<>(raagas)));
                }
            }
            ok(r, obj("_id", str(c, "_id"), "type", str(c, "detailType").isEmpty() ? str(c, "group") : str(c, "detailType"),
                    "name", str(c, "name"), "info", info));
            return;
        }
        List<String> groups = new ArrayList<>();
        for (String g : r.p("categories").split(",")) if (!g.isBlank()) groups.add(g.trim());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : cat.categories.values()) {
            if (!groups.isEmpty() && !containsCi(groups, str(c, "group"))) continue;
            out.add(obj("_id", str(c, "_id"), "name", str(c, "name"), "identifier", str(c, "identifier"),
                    "categoryId", c.has("categoryId") ? str(c, "categoryId") : null,
                    "categoryName", c.has("categoryName") ? str(c, "categoryName") : str(c, "name").toUpperCase(Locale.ROOT),
                    "image", cat.img(str(c, "image")), "color", str(c, "color"), "group", str(c, "group")));
        }
        r.responseHeaders.put("categoryLastModified", str(cat.settings, "lastModified"));
        ok(r, out);
    }

    private JsonObject subscription(User u) {
        Order pending = null;
        for (Order o : acc.orders.values()) if (o.userId.equals(u.id) && !o.status.equals("cancelled")) pending = o;
        if (pending != null) {
            // A payment begun and never completed: listed as pending with its mode; it does not subscribe anyone.
            return obj("_id", "sub-" + u.id, "user", u.id, "type", pending.plan, "status", "Pending", "paymentMode", pending.gateway,
                    "createdTimestamp", iso(pending.created), "fee", pending.amount, "currency", pending.currency,
                    "expireTimestamp", null, "autoRenewStatus", pending.autoRenew, "autorenewal", false, "planText", pending.plan,
                    "oldSubscriptionExpiryDate", null, "trialStartDate", iso(u.trialStart), "trialExpiry", iso(u.trialExpiry),
                    "popupData", cat.settings.get("offerMessage"));
        }
        return obj("_id", "sub-" + u.id, "user", u.id, "type", u.status(now()).equals("trial") ? "trial" : "none",
                "status", u.status(now()), "paymentMode", "none", "createdTimestamp", null, "fee", "0",
                "currency", str(cat.settings, "currency"), "expireTimestamp", null, "autoRenewStatus", false,
                "autorenewal", false, "planText", u.status(now()).equals("trial") ? "Free trial" : "No plan",
                "oldSubscriptionExpiryDate", null, "trialStartDate", iso(u.trialStart), "trialExpiry", iso(u.trialExpiry),
                "popupData", cat.settings.get("offerMessage"));
    }

    private void subscriptionStatus(Req r) throws IOException {
        ok(r, subscription(session(r).user));
    }

    private void updateApp(Req r) throws IOException {
        String v = r.p("version");
        if (v.isEmpty() && r.header("version") != null) v = r.header("version");
        if (v.isEmpty()) throw badRequest("version is required.");
        if (compareVersions(v, str(cat.settings, "minVersion")) < 0) {
            ok(r, obj("mandatory", true, "header", "Update required", "message", str(cat.settings, "mandatoryUpdateMessage")));
        } else if (compareVersions(v, str(cat.settings, "latestVersion")) < 0) {
            ok(r, obj("mandatory", false, "header", str(cat.settings, "updateHeader"), "message", str(cat.settings, "updateMessage")));
        } else {
            throw new ApiError(404, 2010, "Up to date", "You have the latest version of the app.");
        }
    }

    private void appInfo(Req r) throws IOException {
        User u = session(r).user;
        if (u.reviewRestart == 0) u.reviewRestart = u.created + setting("reviewAlertAfterDays", 3) * 86_400_000L;
        String alert = u.reviewed ? "stop" : u.reviewAlert;
        if (alert.equals("inactive") && u.reviewRestart <= now()) alert = u.reviewAlert = "active";
        ok(r, obj("reviewRestartDate", iso(u.reviewRestart), "reviewAlert", alert, "isReviewed", u.reviewed));
    }

    private void rateReview(Req r) throws IOException {
        User u = session(r).user;
        String status = r.p("alertStatus");
        if (!List.of("active", "inactive", "stop").contains(status)) throw badRequest("alertStatus must be active, inactive or stop.");
        u.reviewAlert = status;
        u.reviewed = u.reviewed || Boolean.parseBoolean(r.p("isReviewed"));
        if (status.equals("inactive")) u.reviewRestart = now() + setting("reviewAlertAfterDays", 3) * 86_400_000L;
        JsonObject result = obj("message", "Thank you. Your choice has been saved.", "result", status);
        JsonObject reply = envelope(result, 1, 1);
        reply.add("baseData", result); // the app's BaseModel reads message and result under baseData
        r.json(200, reply);
    }

    private void notifications(Req r) throws IOException {
        User u = session(r).user;
        List<JsonObject> all = new ArrayList<>(cat.notifications.values());
        all.sort((a, b) -> str(b, "createdDate").compareTo(str(a, "createdDate")));
        int unread = 0;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : all) {
            boolean read = u.readNotifications.contains(str(n, "_id"));
            if (!read) unread++;
            JsonObject bucket = obj("_id", str(n, "_id"), "text", str(n, "text"), "deeplinkUrl", cat.page(str(n, "deeplinkUrl")),
                    "deeplinkType", str(n, "deeplinkType"), "deeplinkCategory", str(n, "deeplinkCategory"),
                    "isInternalLink", bool(n, "isInternalLink"), "deeplinkId", str(n, "deeplinkId"),
                    "bannerUrl", cat.img(str(n, "bannerUrl")), "deeplinkCategoryType", str(n, "deeplinkCategoryType"),
                    "deeplinkName", str(n, "deeplinkName"));
            out.add(obj("_id", "un-" + u.id + "-" + str(n, "_id"), "bucketId", bucket, "read", read, "createdDate", str(n, "createdDate")));
        }
        List<JsonObject> pageItems = slice(r, out);
        JsonObject e = envelope(pageItems, pageItems.size(), out.size());
        e.addProperty("count", unread);
        r.json(200, e);
    }

    private void notificationRead(Req r) throws IOException {
        User u = session(r).user;
        String id = r.seg(1);
        if (id == null || !"read".equals(r.seg(2))) throw new ApiError(404, 4040, "Not found", "No endpoint " + String.join("/", r.seg));
        if (!cat.notifications.containsKey(id)) throw notFound("Notification " + id);
        u.readNotifications.add(id);
        ok(r, obj("message", "Notification marked as read."));
    }

    private void updateUserContent(Req r) throws IOException {
        User u = session(r).user;
        User guest = u.pendingMergeFrom == null ? null : acc.users.get(u.pendingMergeFrom);
        int moved = 0;
        if (guest != null) {
            u.favSongs.addAll(guest.favSongs);
            u.favVideos.addAll(guest.favVideos);
            u.downloadSongs.addAll(guest.downloadSongs);
            u.downloadVideos.addAll(guest.downloadVideos);
            for (Playlist p : acc.playlists.values()) {
                if (p.owner.equals(guest.id)) {
                    p.owner = u.id;
                    moved++;
                }
            }
        }
        u.pendingMergeFrom = null;
        accountHeaders(r, u);
        ok(r, obj("status", true, "playlistsMoved", moved));
    }

    private void location(Req r) throws IOException {
        User u = session(r).user;
        List<String> states = list(cat.settings, "states");
        if (r.method.equals("PUT") || r.method.equals("POST")) {
            String state = r.p("state");
            if (!containsCi(states, state)) throw badRequest("Choose a state from the list.");
            u.state = state;
        }
        ok(r, obj("currentCountryName", str(cat.settings, "countryName"), "currentCountryCode", str(cat.settings, "countryCode"),
                "currentState", str(cat.settings, "currentState"), "currentStateCode", "",
                "defaultState", str(cat.settings, "defaultState"), "selectedState", u.state, "states", states));
    }

    private void upload(Req r, String root) throws IOException {
        session(r);
        if (!r.method.equals("POST")) throw new ApiError(405, 2001, "Not allowed", "Use POST to upload.");
        String text;
        Req.Part file = r.files.isEmpty() ? null : r.files.values().iterator().next();
        text = file != null ? new String(file.data(), StandardCharsets.UTF_8) : new String(r.body, StandardCharsets.UTF_8);
        String path = String.join("/", r.seg);
        if (path.equals("offline/analytics")) offlineUploads.add(text);
        else if (path.equals("browsing/analytics") || path.equals("upload")) browsingUploads.add(text);
        else throw new ApiError(404, 4040, "Not found", "No endpoint " + path);
        ok(r, obj("message", "Received " + text.getBytes(StandardCharsets.UTF_8).length + " bytes."));
    }

    // ---- catalogue ------------------------------------------------------------------------------

    private void artistsOrInstruments(Req r, boolean instrument) throws IOException {
        session(r);
        String id = r.seg(1);
        if (id == null) {
            List<JsonObject> out = new ArrayList<>();
            if (instrument) for (JsonObject i : cat.findInstruments(r)) out.add(cat.instrumentItem(i));
            else for (JsonObject a : cat.findArtists(r)) out.add(cat.artistItem(a));
            page(r, out);
            return;
        }
        JsonObject item = (instrument ? cat.instruments : cat.artists).get(id);
        if (item == null) throw notFound((instrument ? "Instrument " : "Artist ") + id);
        if (r.seg(2) != null) throw new ApiError(404, 4040, "Not found", "No endpoint " + String.join("/", r.seg));
        String category = r.p("category");
        ok(r, cat.details(item, instrument, category.equalsIgnoreCase("Artiste") || category.equalsIgnoreCase("Instrument") ? "" : category));
    }

    private void stories(Req r) throws IOException {
        User u = session(r).user;
        String id = r.seg(1);
        if (id != null) {
            JsonObject st = cat.stories.get(id);
            if (st == null) throw notFound("Story " + id);
            ok(r, List.of(cat.story(st, u.favSongs, u.favVideos, true)));
            return;
        }
        String type = r.p("type"), subtype = r.p("subtype"), category = r.p("category");
        long at = Catalogue.parseIso(r.p("deviceDate", "deviceTime"), now());
        List<JsonObject> active = new ArrayList<>(), rest = new ArrayList<>();
        for (JsonObject st : cat.stories.values()) {
            if (!type.isEmpty() && !str(st, "type").equalsIgnoreCase(type)) continue;
            if (!subtype.isEmpty() && !str(st, "subtype").equalsIgnoreCase(subtype)) continue;
            if (!category.isEmpty() && !containsCi(list(st, "category"), category)) continue;
            (cat.storyActiveAt(st, at) ? active : rest).add(cat.story(st, u.favSongs, u.favVideos, false));
        }
        // The story for the time of day comes first; the others follow in catalogue order.
        active.addAll(rest);
        page(r, active);
    }

    private JsonObject song(String id) {
        JsonObject s = cat.songs.get(id);
        if (s == null) throw notFound("Song " + id);
        return s;
    }

    private JsonObject video(String id) {
        JsonObject v = cat.videos.get(id);
        if (v == null) throw notFound("Video " + id);
        return v;
    }

    private void songs(Req r) throws IOException {
        String id = r.seg(1), action = r.seg(2) == null ? "" : r.seg(2);
        if ("share".equals(action)) {
            sharePage(r, str(song(id), "name"), String.join(", ", cat.artistNames(song(id))), cat.base + "/media/song-" + id + ".wav");
            return;
        }
        if ("download".equals(action)) {
            User u = downloadAllowed(r);
            song(id);
            u.downloadSongs.add(id);
            r.responseHeaders.put("Content-Disposition", "attachment; filename=\"song-" + id + ".wav\"");
            r.send(200, "audio/wav", Media.wav(id));
            return;
        }
        User u = session(r).user;
        if (id == null) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : cat.findSongs(r)) out.add(cat.song(s, u.favSongs));
            page(r, out);
            return;
        }
        JsonObject s = song(id);
        switch (action) {
            case "" -> ok(r, cat.song(s, u.favSongs));
            case "play" -> playUrl(r, cat.base + "/media/song-" + id + ".m3u8", cat.base + "/media/song-" + id + ".wav");
            case "favorite", "unfavorite" -> {
                if (action.equals("favorite")) u.favSongs.add(id);
                else u.favSongs.remove(id);
                ok(r, new ArrayList<>(u.favSongs));
            }
            case "start", "stop" -> playEvent(r, "songs", id, action);
            default -> throw new ApiError(404, 4040, "Not found", "No endpoint songs/<id>/" + action);
        }
    }

    /** Downloads are for signed-in users whose trial has not run out (the app's allowSampling rule). */
    private User downloadAllowed(Req r) {
        User u = session(r).user;
        if (u.guest) throw new ApiError(403, 4030, "Sign in to download", "Sign in to keep music for offline listening.");
        if (!u.status(now()).equals("trial")) {
            throw new ApiError(403, 4030, "Plan needed", "Offline listening needs an active plan or trial.");
        }
        return u;
    }

    private void playUrl(Req r, String hls, String progressive) throws IOException {
        String url = r.p("type").equalsIgnoreCase("PMD") ? progressive : hls;
        if (r.p("redirect").equalsIgnoreCase("true")) {
            r.redirect(url);
            return;
        }
        ok(r, obj("playURL", url, "hlsURL", hls, "progressiveURL", progressive));
    }

    private void playEvent(Req r, String type, String id, String status) throws IOException {
        playEvents.add(type + "/" + id + "/" + status);
        ok(r, obj("message", "Recorded " + status + " of " + id + "."));
    }

    private void videos(Req r) throws IOException {
        String id = r.seg(1), action = r.seg(2) == null ? "" : r.seg(2);
        if ("share".equals(action)) {
            sharePage(r, str(video(id), "name"), "", cat.base + "/media/video-" + id + ".mp4");
            return;
        }
        if ("download".equals(action)) {
            User u = downloadAllowed(r);
            JsonObject v = video(id);
            String res = r.p("resolution");
            if (!res.isEmpty() && !list(v, "resolutions").contains(res)) throw badRequest("Resolution " + res + " is not offered for this video.");
            u.downloadVideos.add(id);
            r.responseHeaders.put("Content-Disposition", "attachment; filename=\"video-" + id + ".mp4\"");
            r.send(200, "video/mp4", Media.mp4(id));
            return;
        }
        User u = session(r).user;
        if (id == null) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject v : cat.findVideos(r)) out.add(cat.video(v, u.favVideos));
            page(r, out);
            return;
        }
        JsonObject v = video(id);
        switch (action) {
            case "" -> ok(r, cat.video(v, u.favVideos));
            case "play" -> playUrl(r, cat.base + "/media/video-" + id + ".m3u8", cat.base + "/media/video-" + id + ".mp4");
            case "quality" -> {
                List<JsonObject> out = new ArrayList<>();
                String size = String.format(Locale.ROOT, "%.1f KB", Media.mp4(id).length / 1024.0);
                for (String res : list(v, "resolutions")) {
                    String label = switch (res) {
                        case "360" -> "Low";
                        case "480" -> "Medium";
                        case "720" -> "High";
                        default -> "HD";
                    };
                    out.add(obj("quality", label, "size", size, "resolution", res));
                }
                ok(r, out);
            }
            case "favorite", "unfavorite" -> {
                if (action.equals("favorite")) u.favVideos.add(id);
                else u.favVideos.remove(id);
                ok(r, new ArrayList<>(u.favVideos));
            }
            case "start", "stop" -> playEvent(r, "videos", id, action);
            default -> throw new ApiError(404, 4040, "Not found", "No endpoint videos/<id>/" + action);
        }
    }

    private void radios(Req r) throws IOException {
        session(r);
        String id = r.seg(1), action = r.seg(2) == null ? "" : r.seg(2);
        if (id == null) {
            String artist = r.p("artist");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rd : cat.radios.values()) if (artist.isEmpty() || str(rd, "artist").equals(artist)) out.add(cat.radio(rd));
            page(r, out);
            return;
        }
        JsonObject rd = cat.radios.get(id);
        if (rd == null) throw notFound("Radio " + id);
        switch (action) {
            case "" -> ok(r, cat.radio(rd));
            case "start", "stop" -> playEvent(r, "radios", id, action);
            default -> throw new ApiError(404, 4040, "Not found", "No endpoint radios/<id>/" + action);
        }
    }

    private JsonObject tvOf(String tvId) {
        for (JsonObject st : cat.studios.values()) {
            JsonObject tv = st.getAsJsonObject("tv");
            if (tv != null && str(tv, "_id").equals(tvId)) return tv;
        }
        throw notFound("TV channel " + tvId);
    }

    private void tvs(Req r) throws IOException {
        session(r);
        String id = r.seg(1), action = r.seg(2) == null ? "" : r.seg(2);
        JsonObject tv = tvOf(id);
        switch (action) {
            case "play" -> {
                if (!bool(tv, "isActive")) throw new ApiError(404, 2006, "Off air", "This channel is not on air now.");
                playUrl(r, cat.base + "/media/tv-" + id + ".m3u8", cat.base + "/media/tv-" + id + ".m3u8");
            }
            case "start", "stop" -> playEvent(r, "tvs", id, action);
            case "" -> ok(r, tvJson(tv));
            default -> throw new ApiError(404, 4040, "Not found", "No endpoint tvs/<id>/" + action);
        }
    }

    private JsonObject tvJson(JsonObject tv) {
        String id = str(tv, "_id");
        return obj("_id", id, "type", "tv", "name", str(tv, "name"), "banner", cat.img(str(tv, "banner")),
                "availability", tv.get("availability"), "createdTimestamp", str(tv, "createdTimestamp"),
                "metadataURL", cat.base + "/feeds/tv-" + id + ".json", "isActive", bool(tv, "isActive"),
                "hlsURL", cat.base + "/media/tv-" + id + ".m3u8", "tvMeta", tvMeta(tv));
    }

    /** whatsnew/<id> and recommendations/<id>: the collection (Special) or, with ?type=audio|video, its items. */
    private void collection(Req r, Map<String, JsonObject> store) throws IOException {
        User u = session(r).user;
        String id = r.seg(1);
        if (id == null) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : store.values()) out.add(obj("_id", str(c, "_id"), "name", str(c, "name"), "banner", cat.img(str(c, "banner"))));
            page(r, out);
            return;
        }
        JsonObject c = store.get(id);
        if (c == null) throw notFound("Collection " + id);
        collectionItems(r, c, cat.songs(list(c, "songs"), u.favSongs), cat.videos(list(c, "videos"), u.favVideos));
    }

    private void collectionItems(Req r, JsonObject c, List<JsonObject> songs, List<JsonObject> videos) throws IOException {
        String type = r.p("type");
        if (type.equals("audio") || type.equals("song")) {
            List<JsonObject> p = slice(r, songs);
            r.json(200, envelope(obj("name", str(c, "name"), "section", cat.img(str(c, "section")), "songs", p, "videos", List.of()),
                    p.size(), songs.size()));
        } else if (type.equals("video")) {
            List<JsonObject> p = slice(r, videos);
            r.json(200, envelope(obj("name", str(c, "name"), "section", cat.img(str(c, "section")), "songs", List.of(), "videos", p),
                    p.size(), videos.size()));
        } else {
            ok(r, obj("_id", str(c, "_id"), "name", str(c, "name"), "songCount", songs.size(), "videoCount", videos.size(),
                    "startDate", c.has("startDate") ? str(c, "startDate") : null, "endDate", c.has("endDate") ? str(c, "endDate") : null,
                    "section", cat.img(str(c, "section"))));
        }
    }

    private void studio(Req r) throws IOException {
        User u = session(r).user;
        JsonObject st = r.seg(1) == null ? null : cat.studios.get(r.seg(1));
        if (st == null) throw notFound("Studio " + r.seg(1));
        String id = str(st, "_id");
        List<String> songIds = new ArrayList<>(), videoIds = new ArrayList<>();
        Set<String> artistIds = new LinkedHashSet<>();
        for (JsonObject s : cat.songs.values()) if (str(s, "studio").equals(id)) songIds.add(str(s, "_id"));
        for (JsonObject v : cat.videos.values()) {
            if (str(v, "studio").equals(id)) {
                videoIds.add(str(v, "_id"));
                artistIds.addAll(list(v, "artists"));
            }
        }
        if (!r.p("type").isEmpty()) {
            collectionItems(r, st, cat.songs(songIds, u.favSongs), cat.videos(videoIds, u.favVideos));
            return;
        }
        List<JsonObject> artists = new ArrayList<>();
        for (String a : artistIds) artists.add(cat.artistRef(a));
        JsonObject tv = st.getAsJsonObject("tv");
        ok(r, obj("_id", id, "name", str(st, "name"), "thumbnail", cat.img(str(st, "thumbnail")), "tabs", list(st, "tabs"),
                "artists", artists, "tv", tv == null ? null : tvJson(tv), "section", cat.img(str(st, "section")),
                "songCount", songIds.size(), "videoCount", videoIds.size(), "startDate", str(st, "startDate"),
                "endDate", str(st, "endDate")));
    }

    private void filmSongs(Req r) throws IOException {
        User u = session(r).user;
        List<JsonObject> commentary = new ArrayList<>(), other = new ArrayList<>();
        String language = r.p("language"), raagas = r.p("raagas");
        for (JsonObject s : cat.songs.values()) {
            if (!containsCi(list(s, "categories"), "Film")) continue;
            if (!language.isEmpty() && !str(s, "language").equalsIgnoreCase(language)) continue;
            if (!raagas.isEmpty() && !raagas.equalsIgnoreCase("all")) {
                boolean any = false;
                for (String g : raagas.split(",")) any |= containsCi(list(s, "raagas"), g.trim());
                if (!any) continue;
            }
            (bool(s, "isCommentary") ? commentary : other).add(cat.song(s, u.favSongs));
        }
        List<JsonObject> c = slice(r, commentary), o = slice(r, other);
        r.json(200, envelope(obj("commentary", c, "nonCommentary", o), c.size() + o.size(), commentary.size() + other.size()));
    }

    private void search(Req r) throws IOException {
        User u = session(r).user;
        String type = r.p("type");
        List<JsonObject> songs = new ArrayList<>(), videos = new ArrayList<>(), artists = new ArrayList<>(), instruments = new ArrayList<>();
        if (type.isEmpty() || type.contains("songs") || type.equals("all")) for (JsonObject s : cat.findSongs(r)) songs.add(cat.song(s, u.favSongs));
        if (type.isEmpty() || type.contains("videos") || type.equals("all")) for (JsonObject v : cat.findVideos(r)) videos.add(cat.video(v, u.favVideos));
        if (type.isEmpty() || type.contains("artists") || type.equals("all")) for (JsonObject a : cat.findArtists(r)) artists.add(cat.artistItem(a));
        if (type.isEmpty() || type.contains("instruments") || type.equals("all")) for (JsonObject i : cat.findInstruments(r)) instruments.add(cat.instrumentItem(i));
        switch (type) {
            case "songs" -> page(r, songs);
            case "videos" -> page(r, videos);
            case "artists" -> page(r, artists);
            case "instruments" -> page(r, instruments);
            default -> {
                JsonObject data = obj("songs", slice(r, songs), "videos", slice(r, videos), "artists", slice(r, artists),
                        "instruments", slice(r, instruments));
                int total = songs.size() + videos.size() + artists.size() + instruments.size();
                r.json(200, envelope(data, total, total));
            }
        }
    }

    // ---- playlists ------------------------------------------------------------------------------

    private JsonObject playlistJson(Playlist p, User viewer) {
        boolean video = p.mediaType.equals("video");
        return obj("_id", p.id, "__v", String.valueOf(p.version), "user", p.owner, "name", p.name, "type", "playlist",
                "mediaType", p.mediaType, "songs", video ? List.of() : cat.songs(p.items, viewer.favSongs),
                "videos", video ? cat.videos(p.items, viewer.favVideos) : List.of());
    }

    private static String mediaType(Req r) {
        return r.p("type").equals("video") ? "video" : "song";
    }

    private void playlists(Req r) throws IOException {
        User u = session(r).user;
        String id = r.seg(1);
        if (id == null) {
            if (r.method.equals("POST")) {
                String name = r.p("name"), type = mediaType(r);
                if (name.isEmpty()) throw badRequest("Give the playlist a name.");
                for (Playlist p : acc.playlists.values()) {
                    if (p.owner.equals(u.id) && p.mediaType.equals(type) && p.name.equalsIgnoreCase(name)) {
                        throw new ApiError(409, 2001, "Playlist exists", "You already have a playlist called " + name + ".");
                    }
                }
                Playlist p = new Playlist(acc.nextId("pl"), u.id, name, type);
                addItems(p, r.idList(type.equals("video") ? "videos" : "songs"));
                acc.playlists.put(p.id, p);
                ok(r, playlistJson(p, u));
                return;
            }
            List<JsonObject> out = new ArrayList<>();
            for (Playlist p : acc.playlists.values()) if (p.owner.equals(u.id) && p.mediaType.equals(mediaType(r))) out.add(playlistJson(p, u));
            ok(r, out);
            return;
        }
        Playlist p = acc.playlists.get(id);
        if (p == null) throw notFound("Playlist " + id);
        String action = r.seg(2) == null ? "" : r.seg(2);
        if (action.equals("share")) {
            sharePage(r, p.name, "A playlist on Tanpura Music", cat.base + "/api/v1/playlists/" + p.id + "?type=" + p.mediaType);
            return;
        }
        if (action.equals("favorite") || action.equals("unfavorite")) {
            Set<String> favs = p.mediaType.equals("video") ? u.favVideos : u.favSongs;
            if (action.equals("favorite")) favs.addAll(p.items);
            else p.items.forEach(favs::remove);
            ok(r, new ArrayList<>(favs));
            return;
        }
        if (!action.isEmpty()) throw new ApiError(404, 4040, "Not found", "No endpoint playlists/<id>/" + action);
        if (r.method.equals("GET")) {
            ok(r, playlistJson(p, u));
            return;
        }
        if (!p.owner.equals(u.id)) throw new ApiError(403, 4030, "Not allowed", "Only the owner can change this playlist.");
        if (r.method.equals("DELETE")) {
            acc.playlists.remove(p.id);
            ok(r, obj("message", "Playlist " + p.name + " was deleted."));
            return;
        }
        String edit = r.p("action");
        List<String> ids = r.idList(p.mediaType.equals("video") ? "videos" : "songs");
        switch (edit) {
            case "add_song", "add_video" -> addItems(p, ids);
            case "remove_song", "remove_video" -> p.items.removeAll(ids);
            case "" -> {
            }
            default -> throw badRequest("Unknown playlist action " + edit + ".");
        }
        if (!r.p("name").isEmpty()) p.name = r.p("name");
        p.version++;
        ok(r, playlistJson(p, u));
    }

    private void addItems(Playlist p, List<String> ids) {
        for (String id : ids) {
            if (!(p.mediaType.equals("video") ? cat.videos : cat.songs).containsKey(id)) throw notFound("Item " + id);
            if (!p.items.contains(id)) p.items.add(id);
        }
    }

    // ---- plans, coupons and payments -----------------------------------------------------------

    private JsonObject planJson(JsonObject p) {
        return obj("productId", str(p, "productId"), "country", str(p, "country"), "countryCode", str(p, "countryCode"),
                "period", str(p, "period"), "periodText", str(p, "periodText"), "amount", str(p, "amount"),
                "currency", str(p, "currency"), "text", str(p, "text"), "default", bool(p, "default"));
    }

    private JsonObject plan(String period) {
        for (JsonObject p : cat.plans) if (str(p, "period").equalsIgnoreCase(period)) return p;
        throw badRequest("There is no plan called " + period + ".");
    }

    private void plans(Req r) throws IOException {
        session(r);
        String mode = r.p("paymentMode");
        if (mode.equals("android") || mode.equals("google_iap")) mode = "inapp";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : cat.plans) if (mode.isEmpty() || mode.equals("all") || list(p, "paymentModes").contains(mode)) out.add(planJson(p));
        ok(r, obj("plans", out));
    }

    private void paymentModes(Req r) throws IOException {
        session(r);
        boolean couponApplied = Boolean.parseBoolean(r.p("couponApplied")), limited = Boolean.parseBoolean(r.p("showLimitedPlans"));
        String planName = r.p("plan");
        JsonObject plan = null;
        for (JsonObject p : cat.plans) if (str(p, "period").equalsIgnoreCase(planName) || str(p, "productId").equals(planName)) plan = p;
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : cat.settings.getAsJsonArray("paymentModes")) {
            JsonObject m = e.getAsJsonObject();
            if (couponApplied && !bool(m, "coupons")) continue;
            if (limited && plan != null && !list(plan, "paymentModes").contains(str(m, "family"))) continue;
            out.add(obj("tag", str(m, "tag"), "paymentMode", str(m, "paymentMode"), "text", str(m, "text"),
                    "offerMessage", str(cat.settings.getAsJsonObject("autorenewalData"), "offerMessage"),
                    "knowMoreUrl", cat.page(str(cat.settings.getAsJsonObject("autorenewalData"), "knowMoreUrl"))));
        }
        JsonObject ar = cat.settings.getAsJsonObject("autorenewalData");
        JsonObject e = envelope(obj("paymentModes", out, "autorenewalData",
                obj("offerMessage", str(ar, "offerMessage"), "knowMoreUrl", cat.page(str(ar, "knowMoreUrl")))), out.size(), out.size());
        r.json(200, e);
    }

    private void purchases(Req r) throws IOException {
        session(r);
        List<JsonObject> out = new ArrayList<>();
        int i = 1;
        for (JsonElement e : cat.settings.getAsJsonArray("paymentModes")) out.add(obj("identifier", i++, "name", str(e.getAsJsonObject(), "text")));
        ok(r, out);
    }

    private void subscribe(Req r) throws IOException {
        User u = session(r).user;
        if (u.guest) throw new ApiError(403, 4030, "Sign in to subscribe", "Sign in to choose a plan.");
        String mode = r.p("paymentMode");
        if (!r.p("receipt").isEmpty() || !r.p("purchase_token").isEmpty() || mode.equals("google_iap") || mode.equals("inapp")) {
            throw new ApiError(402, 3001, "Purchase not verified", "The purchase could not be verified with Google Play.");
        }
        String gateway = switch (mode) {
            case "cc-avenue", "ccavenue", "ccavenueSI", "credit_debit", "net_banking" -> "ccavenue";
            case "paytm" -> "paytm";
            case "pluto" -> "pluto";
            case "boku", "mobile" -> "boku";
            default -> throw badRequest("Payment mode " + mode + " is not available.");
        };
        JsonObject plan = plan(r.p("plan"));
        String amount = r.p("amount").isEmpty() ? str(plan, "amount") : r.p("amount");
        Order o = new Order(acc.nextId("or"), u.id, gateway, str(plan, "period"), amount, str(plan, "currency"), r.p("coupon"), now());
        o.autoRenew = gateway.equals("paytm");
        acc.orders.put(o.id, o);
        String pay = cat.base + "/payments/" + gateway + "/" + o.id;
        String success = cat.base + "/payments/result/success-" + o.id, failure = cat.base + "/payments/result/failure-" + o.id;
        String html = "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + pay + "\">"
                + "<input type=\"hidden\" name=\"order_id\" value=\"" + o.id + "\"><input type=\"hidden\" name=\"amount\" value=\""
                + esc(amount) + "\"><input type=\"hidden\" name=\"currency\" value=\"" + o.currency + "\">"
                + "<noscript><button type=\"submit\">Continue to payment</button></noscript></form></body></html>";
        ok(r, obj("HTML", gateway.equals("boku") ? null : html, "URL", pay, "success_url", success, "failure_url", failure,
                "successRedirect", success, "failureRedirect", failure, "addMoneyURL", null, "orderId", o.id));
    }

    private JsonObject coupon(String code) {
        JsonObject c = cat.coupons.get(code.trim().toUpperCase(Locale.ROOT));
        long t = now();
        if (c == null || Catalogue.parseIso(str(c, "offerStartDate"), 0) > t || Catalogue.parseIso(str(c, "offerEndDate"), Long.MAX_VALUE) < t) {
            throw new ApiError(400, 2008, "Invalid code", "This code is not valid or has expired.");
        }
        return c;
    }

    private JsonObject couponJson(JsonObject c) {
        return obj("_id", str(c, "_id"), "code", str(c, "code"), "type", str(c, "type"), "format", str(c, "format"),
                "offerValue", str(c, "offerValue"), "plan", str(c, "plan"), "desc", str(c, "desc"),
                "offerStartDate", str(c, "offerStartDate"), "offerEndDate", str(c, "offerEndDate"));
    }

    /** Prices of a percent or discount coupon on its plan: original, discount, discounted, amount. */
    private JsonObject priced(JsonObject c) {
        JsonObject p = plan(str(c, "plan"));
        double original = Double.parseDouble(str(p, "amount")), value = Double.parseDouble(str(c, "offerValue"));
        double off = str(c, "type").equals("percent") ? Math.round(original * value) / 100.0 : Math.min(value, original);
        double amount = original - off;
        return obj("coupon", couponJson(c), "originalPrice", fmt(original), "discount", fmt(off), "discountedPrice", fmt(amount),
                "amount", amount, "currency", str(p, "currency"));
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d);
    }

    private void applyCoupon(Req r) throws IOException {
        User u = session(r).user;
        if (u.guest) throw new ApiError(403, 4030, "Sign in first", "Sign in to use a coupon.");
        String code = r.p("coupon"), action = r.p("action");
        if (code.isEmpty()) throw badRequest("Enter a coupon code.");
        JsonObject c = coupon(code);
        String type = str(c, "type");
        if (str(c, "format").equals("physical") || type.equals("pack1")) {
            if (action.isEmpty()) {
                JsonObject d = obj("coupon", couponJson(c), "message", str(c, "desc"), "header", "Gift card", "totalMonths",
                        Integer.parseInt(str(c, "offerValue")), "extraMonths", 0);
                ok(r, d);
                return;
            }
            throw new ApiError(400, 2008, "Cannot redeem", "Gift cards are redeemed through a payment on this service, which is not available here.");
        }
        if (type.equals("free")) {
            int days = Integer.parseInt(str(c, "offerValue"));
            u.trialExpiry = Math.max(u.trialExpiry, now()) + days * 86_400_000L;
            accountHeaders(r, u);
            ok(r, obj("coupon", couponJson(c), "header", "Free listening extended",
                    "message", "You can listen free for " + days + " more days.", "trialStartDate", iso(u.trialStart),
                    "trialExpiry", iso(u.trialExpiry)));
            return;
        }
        if (action.equals("apply")) {
            throw new ApiError(402, 2008, "Payment needed", "This coupon lowers the price of a plan; complete the payment to use it.");
        }
        if (u.appliedCoupon != null && !u.appliedCoupon.equalsIgnoreCase(str(c, "code")) && !action.equals("redeem")) {
            throw new ApiError(409, 2009, "Replace coupon?", "Coupon " + u.appliedCoupon + " is applied. Continue to use "
                    + str(c, "code") + " instead.");
        }
        u.appliedCoupon = str(c, "code");
        JsonObject d = priced(c);
        d.addProperty("message", str(c, "desc"));
        d.addProperty("header", "Coupon applied");
        ok(r, d);
    }

    private void removeCoupon(Req r) throws IOException {
        User u = session(r).user;
        if (u.appliedCoupon == null) throw new ApiError(404, 2006, "No coupon", "No coupon is applied to this account.");
        String code = u.appliedCoupon;
        u.appliedCoupon = null;
        ok(r, obj("message", "Coupon " + code + " was removed."));
    }

    private void myCoupon(Req r) throws IOException {
        User u = session(r).user;
        if (u.appliedCoupon == null) throw new ApiError(404, 2006, "No coupon", "No coupon is applied to this account.");
        JsonObject c = cat.coupons.get(u.appliedCoupon.toUpperCase(Locale.ROOT));
        ok(r, priced(c));
    }

    // ---- pages, media, feeds and hint files -------------------------------------------------------

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body style=\"font-family:sans-serif;margin:16px\"><h2>" + esc(title)
                + "</h2>" + body + "</body></html>";
    }

    private void sharePage(Req r, String title, String subtitle, String mediaUrl) throws IOException {
        r.text(200, "text/html", html(title, "<p>" + esc(subtitle) + "</p><p>Listen on Tanpura Music.</p>"
                + "<p><a href=\"" + esc(mediaUrl) + "\">Preview</a></p>"));
    }

    private static final Map<String, String[]> PAGES = Map.of(
            "terms_of_use", new String[]{"Terms of Use", "Using Tanpura Music means you agree to listen for your own enjoyment, "
                    + "not to copy or resell the recordings, and to keep your sign-in details to yourself."},
            "privacy_policy", new String[]{"Privacy Policy", "We keep your name, phone or email, your devices and what you "
                    + "listen to, only to run the service. We do not sell your data."},
            "faq", new String[]{"FAQs", "<b>How many devices can I use?</b> Up to four. Remove one under My Account to add another."
                    + "<br><b>Can I listen offline?</b> Yes, during your plan or trial: tap the download icon. To find help, click here."},
            "about_us", new String[]{"About Us", "Tanpura Music brings concerts, studio sessions and radio of Indian classical "
                    + "music to your phone."},
            "know_more", new String[]{"Know More", "Plans paid by card or wallet renew on their own at the end of each period. "
                    + "You can turn renewal off at any time under My Account."});

    private void site(Req r) throws IOException {
        String root = r.seg(0) == null ? "" : r.seg(0), name = r.seg(1) == null ? "" : r.seg(1);
        switch (root) {
            case "" -> r.text(200, "text/plain", "Tanpura Music API stand-in. API: " + cat.base + "/api/v1/\n");
            case "classic-static" -> {
                String[] page = PAGES.get(name);
                if (page == null) throw notFound("Page " + name);
                r.text(200, "text/html", html(page[0], "<p>" + page[1] + "</p>"));
            }
            case "images" -> {
                if (!name.endsWith(".png")) throw notFound("Image " + name);
                r.send(200, "image/png", Media.png(name.substring(0, name.length() - 4)));
            }
            case "uploads" -> {
                User u = acc.users.get(name.replaceFirst("^profile-", ""));
                if (u == null || u.picture == null) throw notFound("Picture " + name);
                r.send(200, u.pictureType, u.picture);
            }
            case "media" -> media(r, name);
            case "feeds" -> feed(r, name);
            case "hints" -> hints(r, name);
            case "payments" -> paymentPage(r);
            default -> throw notFound("Page /" + String.join("/", r.seg));
        }
    }

    private void media(Req r, String file) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(song|video|radio|tv)-([A-Za-z0-9_]+?)(-seg\\d+)?\\.(wav|mp3|mp4|m3u8)").matcher(file);
        if (!m.matches()) throw notFound("Media " + file);
        String kind = m.group(1), id = m.group(2), ext = m.group(4);
        boolean known = switch (kind) {
            case "song" -> cat.songs.containsKey(id);
            case "video" -> cat.videos.containsKey(id);
            case "radio" -> cat.radios.containsKey(id);
            default -> tvOf(id) != null;
        };
        if (!known) throw notFound("Media " + file);
        boolean live = kind.equals("radio") || kind.equals("tv");
        switch (ext) {
            case "m3u8" -> r.text(200, "application/vnd.apple.mpegurl",
                    live ? Media.livePlaylist(kind + "-" + id, now()) : Media.vodPlaylist(kind + "-" + id,
                            Catalogue.seconds(str((kind.equals("song") ? cat.songs : cat.videos).get(id), "duration"))));
            case "mp3" -> r.send(200, "audio/mpeg", Media.mp3());
            case "wav" -> r.send(200, "audio/wav", Media.wav(id));
            case "mp4" -> r.send(200, "video/mp4", Media.mp4(id));
            default -> throw notFound("Media " + file);
        }
    }

    /** radio-<id>.json (model.RadioMetaData) and tv-<id>.json (model.TvMeta): what plays now and next, by the clock. */
    private void feed(Req r, String file) throws IOException {
        if (file.startsWith("radio-") && file.endsWith(".json")) {
            JsonObject radio = cat.radios.get(file.substring(6, file.length() - 5));
            if (radio == null) throw notFound("Feed " + file);
            List<String> ids = list(radio, "playlist");
            int[] cur = nowPlaying(ids, id -> Catalogue.seconds(str(cat.songs.get(id), "duration")));
            JsonObject p = cat.songs.get(ids.get(cur[0])), n = cat.songs.get(ids.get((cur[0] + 1) % ids.size()));
            JsonObject out = new JsonObject();
            for (Object[] e : new Object[][]{{"p_", p}, {"n_", n}}) {
                String k = (String) e[0];
                JsonObject s = (JsonObject) e[1];
                JsonObject album = s.getAsJsonObject("album");
                out.addProperty(k + "song_name", str(s, "name"));
                out.addProperty(k + "album_name", str(album, "name"));
                out.addProperty(k + "album_image_path", cat.img(str(album, "image")));
                out.addProperty(k + "album_image", cat.img(str(album, "image")));
                out.addProperty(k + "song_raag", String.join(", ", list(s, "raagas")));
                out.addProperty(k + "song_taal", str(s, "taal"));
                out.addProperty(k + "song_isrc", str(s, "isrc"));
            }
            out.addProperty("t_sec", cur[1]);
            out.addProperty("b_sec", cur[2]);
            r.json(200, out);
        } else if (file.startsWith("tv-") && file.endsWith(".json")) {
            r.json(200, tvMeta(tvOf(file.substring(3, file.length() - 5))));
        } else {
            throw notFound("Feed " + file);
        }
    }

    private JsonObject tvMeta(JsonObject tv) {
        List<String> ids = list(tv, "playlist");
        int[] cur = nowPlaying(ids, id -> Catalogue.seconds(str(cat.videos.get(id), "duration").isEmpty() ? "5:00" : str(cat.videos.get(id), "duration")));
        JsonObject p = cat.videos.get(ids.get(cur[0])), n = cat.videos.get(ids.get((cur[0] + 1) % ids.size()));
        JsonObject pa = cat.artists.get(list(p, "artists").get(0)), na = cat.artists.get(list(n, "artists").get(0));
        return obj("p_video_isrc", str(p, "_id"), "p_video_name", str(p, "name"), "p_album_name", str(cat.studios.values().iterator().next(), "name"),
                "p_artist_name", str(pa, "name"), "n_video_isrc", str(n, "_id"), "n_video_name", str(n, "name"),
                "n_album_name", str(cat.studios.values().iterator().next(), "name"), "n_artist_name", str(na, "name"),
                "n_album_image_path", cat.img(str(n, "thumbnail")), "t_sec", cur[1], "b_sec", cur[2]);
    }

    /** {index playing, its length in seconds, seconds left}, cycling through the list since midnight UTC. */
    private static int[] nowPlaying(List<String> ids, java.util.function.ToIntFunction<String> length) {
        int total = 0;
        for (String id : ids) total += Math.max(1, length.applyAsInt(id));
        long t = (now() / 1000) % Math.max(1, total);
        for (int i = 0; i < ids.size(); i++) {
            int len = Math.max(1, length.applyAsInt(ids.get(i)));
            if (t < len) return new int[]{i, len, (int) (len - t)};
            t -= len;
        }
        return new int[]{0, 1, 1};
    }

    private void hints(Req r, String file) throws IOException {
        List<String> names = new ArrayList<>();
        Map<String, JsonObject> from = switch (file) {
            case "songs.json" -> cat.songs;
            case "artists.json" -> cat.artists;
            case "instruments.json" -> cat.instruments;
            case "videos.json" -> cat.videos;
            default -> throw notFound("Hint file " + file);
        };
        for (JsonObject o : from.values()) names.add(str(o, "name"));
        r.json(200, Catalogue.arr(names));
    }

    /** Gateway pages for orders made by subscribe. They take no payment and never mark anyone paid. */
    private void paymentPage(Req r) throws IOException {
        String gateway = r.seg(1) == null ? "" : r.seg(1), key = r.seg(2) == null ? "" : r.seg(2);
        if (gateway.equals("result")) {
            boolean success = key.startsWith("success-");
            Order o = acc.orders.get(key.replaceFirst("^(success|failure)-", ""));
            if (o == null) throw notFound("Order " + key);
            if (o.status.equals("initiated")) o.status = success ? "unconfirmed" : "cancelled";
            r.text(200, "text/html", html(success ? "Payment not confirmed" : "Payment cancelled",
                    "<p>Order " + o.id + ": " + (success ? "no payment was confirmed for this order." : "you cancelled the payment.") + "</p>"));
            return;
        }
        Order o = acc.orders.get(key);
        if (o == null || !o.gateway.equals(gateway)) throw notFound("Order " + key);
        String failure = cat.base + "/payments/result/failure-" + o.id;
        r.text(200, "text/html", html(gatewayName(gateway) + " (test gateway)",
                "<p>Order " + o.id + ": " + esc(o.plan) + " plan, " + esc(o.amount) + " " + esc(o.currency) + ".</p>"
                        + "<p>This gateway on the test server takes no payments, so the order cannot be completed here.</p>"
                        + "<p><a id=\"cancel\" href=\"" + failure + "\">Cancel and go back</a></p>"));
    }

    private static String gatewayName(String gateway) {
        return switch (gateway) {
            case "ccavenue" -> "CCAvenue";
            case "paytm" -> "Paytm";
            case "boku" -> "Boku carrier billing";
            default -> "Pluto";
        };
    }
}
