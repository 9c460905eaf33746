/*
 * Stand-in for the app's API server (com.quavidor.classic), used by runs and tests on this machine.
 * What the server keeps in memory about its users: accounts (guest and signed-in), tokens, linked
 * devices, favourites, downloads, playlists, notification read state, coupons, payment orders and
 * review state. Nothing here ever marks a user as paid.
 */
package apiserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Accounts {
    static final class User {
        final String id;
        final boolean guest;
        final String identity;
        String name = "", email = "", phone = "", state = "", profilePic = "", loginType = "", passwordHash;
        final long created;
        long trialStart, trialExpiry;
        boolean firstLogin = true;
        final Map<String, Device> devices = new LinkedHashMap<>();
        final Set<String> favSongs = new LinkedHashSet<>(), favVideos = new LinkedHashSet<>();
        final Set<String> downloadSongs = new LinkedHashSet<>(), downloadVideos = new LinkedHashSet<>();
        final Set<String> readNotifications = new HashSet<>();
        String appliedCoupon;
        /** A guest account whose content waits for update-user-content (set when a guest signs in). */
        String pendingMergeFrom;
        String reviewAlert = "active";
        long reviewRestart;
        boolean reviewed;
        String pushToken;
        byte[] picture;
        String pictureType;

        User(String id, boolean guest, String identity, long now, int trialDays) {
            this.id = id;
            this.guest = guest;
            this.identity = identity;
            this.created = now;
            this.trialStart = now;
            this.trialExpiry = now + trialDays * 86_400_000L;
        }

        /** trial while the free period lasts, then expired; notSubscribed when there never was a trial. */
        String status(long now) {
            if (trialExpiry > now) return "trial";
            return trialExpiry > trialStart ? "expired" : "notSubscribed";
        }

        int linkedDevices() {
            int n = 0;
            for (Device d : devices.values()) if (d.linked) n++;
            return n;
        }
    }

    static final class Device {
        final String id, deviceId;
        String name;
        boolean linked;
        long linkedAt;

        Device(String id, String deviceId, String name) {
            this.id = id;
            this.deviceId = deviceId;
            this.name = name;
        }
    }

    static final class Token {
        final String access, refresh, userId, deviceId;
        final long expiresAt;
        /** Issued at sign-in on a device beyond the device limit: good only for the device screens. */
        boolean pendingDevice;

        Token(String access, String refresh, String userId, String deviceId, long expiresAt) {
            this.access = access;
            this.refresh = refresh;
            this.userId = userId;
            this.deviceId = deviceId;
            this.expiresAt = expiresAt;
        }
    }

    static final class Playlist {
        final String id, mediaType;
        String owner, name;
        final List<String> items = new ArrayList<>();
        int version;

        Playlist(String id, String owner, String name, String mediaType) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.mediaType = mediaType;
        }
    }

    static final class Order {
        final String id, userId, gateway, plan, amount, currency, coupon;
        final long created;
        String status = "initiated";
        /** A Paytm order asks for a standing instruction (auto-renew) until it is turned off. */
        boolean autoRenew;

        Order(String id, String userId, String gateway, String plan, String amount, String currency, String coupon, long created) {
            this.id = id;
            this.userId = userId;
            this.gateway = gateway;
            this.plan = plan;
            this.amount = amount;
            this.currency = currency;
            this.coupon = coupon;
            this.created = created;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> userByIdentity = new HashMap<>();
    final Map<String, String> guestByDevice = new HashMap<>();
    /** Devices on which someone has signed in and not signed out: guest login is refused there (meta code 2007). */
    final Set<String> signedInDevices = new HashSet<>();
    final Map<String, Token> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    final Map<String, Playlist> playlists = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int counter;

    String nextId(String prefix) {
        return prefix + String.format("%05d", ++counter);
    }

    String secret() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    User newUser(boolean guest, String identity, long now, int trialDays) {
        User u = new User(nextId(guest ? "gu" : "us"), guest, identity, now, trialDays);
        users.put(u.id, u);
        if (identity != null) userByIdentity.put(identity, u.id);
        return u;
    }

    Token issue(User u, String deviceId, long now, int expirySeconds, String keepRefresh) {
        String refresh = keepRefresh != null ? keepRefresh : secret();
        // The app renews when "expires" seconds have passed; five more minutes cover requests already on their way.
        Token t = new Token(secret(), refresh, u.id, deviceId, now + (expirySeconds + 300) * 1000L);
        byAccess.put(t.access, t);
        byRefresh.put(refresh, t);
        return t;
    }

    void revoke(Token t) {
        byAccess.values().removeIf(x -> x.refresh.equals(t.refresh));
        byRefresh.remove(t.refresh);
    }

    /** Adds or re-links a device; the caller has checked the limit. */
    Device link(User u, String deviceId, String name, long now) {
        Device d = u.devices.get(deviceId);
        if (d == null) {
            d = new Device(nextId("dv"), deviceId, name == null || name.isEmpty() ? "Android device" : name);
            u.devices.put(deviceId, d);
        } else if (name != null && !name.isEmpty()) {
            d.name = name;
        }
        d.linked = true;
        d.linkedAt = now;
        return d;
    }
}
