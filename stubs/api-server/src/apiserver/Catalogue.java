/*
 * Stand-in for the app's API server (com.quavidor.classic), used by runs and tests on this machine.
 * The catalogue: read once from catalogue.json (on the class path as "/catalogue.json"), looked up by
 * id, filtered and paged by request parameters, and written out in the JSON shapes that the app's
 * model classes read (Song, Video, VocalData, ArtistDetails, RadioModel, Story, Studio, ...).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

final class Catalogue {
    final JsonObject settings;
    final Map<String, JsonObject> artists, instruments, songs, videos, radios, categories, studios, stories,
            whatsnew, recommendations, coupons, notifications;
    final List<JsonObject> ragas, plans, filmLanguages;
    /** The server's own address, e.g. http://127.0.0.1:PORT, put in front of media, image and page URLs. */
    String base = "";

    private Catalogue(JsonObject root) {
        settings = root.getAsJsonObject("settings");
        artists = byId(root, "artists");
        instruments = byId(root, "instruments");
        songs = byId(root, "songs");
        videos = byId(root, "videos");
        radios = byId(root, "radios");
        categories = byId(root, "categories");
        studios = byId(root, "studios");
        stories = byId(root, "stories");
        whatsnew = byId(root, "whatsnew");
        recommendations = byId(root, "recommendations");
        notifications = byId(root, "notifications");
        coupons = new LinkedHashMap<>();
        for (JsonObject c : objects(root, "coupons")) coupons.put(str(c, "code").toUpperCase(Locale.ROOT), c);
        ragas = objects(root, "ragas");
        plans = objects(root, "plans");
        filmLanguages = objects(root, "filmLanguages");
    }

    /** Reads "/catalogue.json" from the class path, or the file named by -Dapiserver.catalogue, or data/ beside the sources. */
    static Catalogue load() {
        try (InputStream in = Catalogue.class.getResourceAsStream("/catalogue.json")) {
            if (in != null) return new Catalogue(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            String file = System.getProperty("apiserver.catalogue", "stubs/api-server/data/catalogue.json");
            return new Catalogue(JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("catalogue.json not found on the class path nor at -Dapiserver.catalogue", e);
        }
    }

    private static List<JsonObject> objects(JsonObject root, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (root.has(key)) for (JsonElement e : root.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** An item with "series": n stands for n numbered items, ids "<_id>-001".. and names "<name> 1"... */
    private static Map<String, JsonObject> byId(JsonObject root, String key) {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonObject o : objects(root, key)) {
            int n = integer(o, "series", 0);
            if (n == 0) m.put(str(o, "_id"), o);
            for (int i = 1; i <= n; i++) {
                JsonObject c = o.deepCopy();
                c.remove("series");
                c.addProperty("_id", String.format(Locale.ROOT, "%s-%03d", str(o, "_id"), i));
                c.addProperty("name", str(o, "name") + " " + i);
                m.put(str(c, "_id"), c);
            }
        }
        return m;
    }

    // ---- small JSON helpers -------------------------------------------------------------------

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String k, int dflt) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? dflt : e.getAsInt();
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static List<String> list(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(o instanceof JsonElement j ? j : o == null ? JsonNull.INSTANCE : Req.GSON.toJsonTree(o));
        return a;
    }

    /** A JsonObject from alternating keys and values (String, Number, Boolean, JsonElement, Collection, null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement j ? j
                    : v instanceof Collection<?> c ? arr(c) : Req.GSON.toJsonTree(v));
        }
        return o;
    }

    static boolean containsCi(List<String> items, String value) {
        for (String s : items) if (s.equalsIgnoreCase(value)) return true;
        return false;
    }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long parseIso(String s, long dflt) {
        if (s == null || s.isBlank()) return dflt;
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return f.parse(s.trim()).getTime();
            } catch (java.text.ParseException ignored) {
                // next pattern
            }
        }
        return dflt;
    }

    /** "6:12" or "1:02:03" in seconds. */
    static int seconds(String duration) {
        int total = 0;
        for (String p : duration.split(":")) {
            try {
                total = total * 60 + Integer.parseInt(p.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return total;
    }

    // ---- URLs -----------------------------------------------------------------------------------

    String img(String name) {
        return name == null || name.isEmpty() ? "" : base + "/images/" + name + ".png";
    }

    String page(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    // ---- rendering ----------------------------------------------------------------------------

    JsonObject artistRef(String id) {
        JsonObject a = artists.get(id);
        return a == null ? obj("_id", id, "name", "", "thumbnail", "")
                : obj("_id", id, "name", str(a, "name"), "thumbnail", img(str(a, "thumbnail")));
    }

    JsonObject instrumentRef(String id) {
        JsonObject i = instruments.get(id);
        return obj("_id", id, "name", i == null ? "" : str(i, "name"), "thumbnail", i == null ? "" : img(str(i, "thumbnail")));
    }

    List<String> artistNames(JsonObject item) {
        List<String> out = new ArrayList<>();
        for (String id : list(item, "artists")) out.add(str(artists.get(id), "name"));
        return out;
    }

    /** A Song as model.Song reads it; isSongFavourited is this user's favourite flag. */
    JsonObject song(JsonObject s, Set<String> favourites) {
        String id = str(s, "_id");
        List<JsonObject> artistRefs = new ArrayList<>(), instrumentRefs = new ArrayList<>();
        for (String a : list(s, "artists")) artistRefs.add(artistRef(a));
        List<String> instrumentNames = new ArrayList<>();
        for (String i : list(s, "instruments")) {
            instrumentRefs.add(instrumentRef(i));
            instrumentNames.add(str(instruments.get(i), "name"));
        }
        JsonObject album = s.getAsJsonObject("album");
        return obj("_id", id, "type", "song", "name", str(s, "name"),
                "album", obj("_id", "al-" + Math.floorMod(str(album, "name").hashCode(), 100000), "name", str(album, "name"),
                        "imageURL", img(str(album, "image"))),
                "albumName", str(album, "name"), "artistNames", artistNames(s), "artists", artistRefs,
                "instruments", instrumentRefs, "instrumentNames", instrumentNames, "raagas", list(s, "raagas"),
                "taal", str(s, "taal"), "duration", str(s, "duration"), "categories", list(s, "categories"),
                "progressiveURL", base + "/media/song-" + id + ".wav", "hlsURL", base + "/media/song-" + id + ".m3u8",
                "isCommentary", bool(s, "isCommentary"), "complementaryId", s.has("complementaryId") ? str(s, "complementaryId") : null,
                "schoolName", s.has("schoolName") ? str(s, "schoolName") : null,
                "playerType", s.has("playerType") ? str(s, "playerType") : null, "version", "1",
                "isrc", str(s, "isrc"), "mood", list(s, "mood"), "musicDirectors", list(s, "musicDirectors"),
                "starcast", list(s, "starcast"), "lyricists", list(s, "lyricists"), "directors", list(s, "directors"),
                "producers", list(s, "producers"), "language", s.has("language") ? str(s, "language") : null,
                "isSongFavourited", favourites != null && favourites.contains(id));
    }

    /** A Video as model.Video reads it. */
    JsonObject video(JsonObject v, Set<String> favourites) {
        String id = str(v, "_id");
        List<JsonObject> artistRefs = new ArrayList<>();
        for (String a : list(v, "artists")) artistRefs.add(artistRef(a));
        List<String> res = list(v, "resolutions");
        return obj("_id", id, "type", "video", "name", str(v, "name"), "artists", artistRefs,
                "artistNames", artistNames(v), "thumbnail", img(str(v, "thumbnail")),
                "playerType", str(v, "studioType"),
                "videoResolution", res.isEmpty() ? "360" : res.get(res.size() - 1),
                "hlsURL", base + "/media/video-" + id + ".m3u8", "progressiveURL", base + "/media/video-" + id + ".mp4",
                "categories", list(v, "categories"), "raagas", list(v, "raagas"), "studio", str(v, "studio"),
                "isSongFavourited", favourites != null && favourites.contains(id));
    }

    List<JsonObject> songs(Collection<String> ids, Set<String> favourites) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) if (songs.containsKey(id)) out.add(song(songs.get(id), favourites));
        return out;
    }

    List<JsonObject> videos(Collection<String> ids, Set<String> favourites) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) if (videos.containsKey(id)) out.add(video(videos.get(id), favourites));
        return out;
    }

    private List<JsonObject> radiosOfArtist(String artistId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : radios.values()) if (str(r, "artist").equals(artistId)) out.add(r);
        return out;
    }

    private boolean radioActive(String artistId, String category) {
        for (JsonObject r : radiosOfArtist(artistId)) {
            if (bool(r, "isActive") && (category == null || str(r, "category").equalsIgnoreCase(category))) return true;
        }
        return false;
    }

    /** An artist in a list, as model.VocalData reads it. */
    JsonObject artistItem(JsonObject a) {
        String id = str(a, "_id");
        return obj("_id", id, "name", str(a, "name"), "thumbnail", img(str(a, "thumbnail")), "roles", list(a, "roles"),
                "categories", list(a, "categories"), "isRadioActive", radioActive(id, null),
                "carnaticRadioActive", radioActive(id, "Carnatic"), "hindustaniRadioActive", radioActive(id, "Hindustani"),
                "fusionRadioActive", radioActive(id, "Fusion"), "progressiveURL", null);
    }

    /** An instrument in a list: the same shape (VocalData), radio flags from the radios of its players. */
    JsonObject instrumentItem(JsonObject i) {
        String id = str(i, "_id");
        boolean any = false, c = false, h = false, f = false;
        for (JsonObject a : artists.values()) {
            if (!list(a, "instruments").contains(id)) continue;
            String aid = str(a, "_id");
            any |= radioActive(aid, null);
            c |= radioActive(aid, "Carnatic");
            h |= radioActive(aid, "Hindustani");
            f |= radioActive(aid, "Fusion");
        }
        return obj("_id", id, "name", str(i, "name"), "thumbnail", img(str(i, "thumbnail")), "roles", List.of("instrument"),
                "categories", list(i, "categories"), "isRadioActive", any, "carnaticRadioActive", c,
                "hindustaniRadioActive", h, "fusionRadioActive", f, "progressiveURL", null);
    }

    /** A radio as model.RadioModel reads it (plus the artist it plays). */
    JsonObject radio(JsonObject r) {
        String id = str(r, "_id");
        JsonObject a = artists.get(str(r, "artist"));
        return obj("_id", id, "type", "radio", "category", str(r, "category"), "isActive", bool(r, "isActive"),
                "hlsURL", base + "/media/radio-" + id + ".m3u8", "rtspURL", "", "feedURL", base + "/feeds/radio-" + id + ".json",
                "artist", artistRef(str(r, "artist")), "artistId", str(r, "artist"), "artistName", str(a, "name"),
                "artistThumbnail", img(str(a, "thumbnail")), "radioStreamUrl", base + "/media/radio-" + id + ".m3u8");
    }

    /** artists/<id> or instruments/<id>: model.ArtistDetails; category narrows ragas and radios. */
    JsonObject details(JsonObject item, boolean instrument, String category) {
        String id = str(item, "_id");
        Set<String> raagas = new LinkedHashSet<>();
        List<JsonObject> radioList = new ArrayList<>();
        for (JsonObject s : songs.values()) {
            boolean mine = instrument ? list(s, "instruments").contains(id) : list(s, "artists").contains(id);
            if (mine && (category.isEmpty() || containsCi(list(s, "categories"), category))) raagas.addAll(list(s, "raagas"));
        }
        List<String> radioArtists = new ArrayList<>();
        if (instrument) {
            for (JsonObject a : artists.values()) if (list(a, "instruments").contains(id)) radioArtists.add(str(a, "_id"));
        } else {
            radioArtists.add(id);
        }
        for (String aid : radioArtists) {
            for (JsonObject r : radiosOfArtist(aid)) {
                if (category.isEmpty() || str(r, "category").equalsIgnoreCase(category)) radioList.add(radio(r));
            }
        }
        List<String> cats = list(item, "categories"), roles = instrument ? List.of("instrument") : list(item, "roles");
        List<String> instrumentNames = new ArrayList<>();
        for (String i : list(item, "instruments")) instrumentNames.add(str(instruments.get(i), "name"));
        return obj("_id", id, "name", str(item, "name"), "thumbnail", img(str(item, "thumbnail")),
                "vocalCategory", roles.contains("vocal") ? cats : List.of(),
                "instrumentalCategory", roles.contains("instrumental") || instrument ? cats : List.of(),
                "instruments", instrumentNames, "categories", cats, "roles", roles,
                "raagas", new ArrayList<>(raagas), "radios", radioList);
    }

    // ---- filters ------------------------------------------------------------------------------

    /** Whether an item matches the free-text query in any of its names. */
    boolean textMatch(JsonObject item, String text, String... extraFields) {
        if (text.isEmpty()) return true;
        String t = text.toLowerCase(Locale.ROOT);
        List<String> hay = new ArrayList<>(List.of(str(item, "name")));
        hay.addAll(artistNames(item));
        hay.addAll(list(item, "raagas"));
        for (String i : list(item, "instruments")) hay.add(instruments.containsKey(i) ? str(instruments.get(i), "name") : i);
        if (item.has("album")) hay.add(str(item.getAsJsonObject("album"), "name"));
        for (String f : extraFields) hay.add(str(item, f));
        for (String h : hay) if (h.toLowerCase(Locale.ROOT).contains(t)) return true;
        return false;
    }

    private static boolean realCategory(String c) {
        return !c.isEmpty() && !c.equalsIgnoreCase("all") && !c.equalsIgnoreCase("Artiste") && !c.equalsIgnoreCase("Instrument");
    }

    private static boolean anyOf(List<String> have, String commaList) {
        if (commaList.isEmpty()) return true;
        for (String want : commaList.split(",")) if (!want.isBlank() && containsCi(have, want.trim())) return true;
        return false;
    }

    /** songs?artist=&instrument=&raagas=&category=&type=&studio=&studioType=&language=&search|name|query= */
    List<JsonObject> findSongs(Req r) {
        String artist = r.p("artist"), instrument = r.p("instrument"), raagas = r.p("raagas"), category = r.p("category"),
                type = r.p("type"), studio = r.p("studio", "categoryId"), studioType = r.p("studioType"),
                language = r.p("language"), text = r.p("name", "search", "query");
        Predicate<JsonObject> keep = s -> (artist.isEmpty() || anyOf(list(s, "artists"), artist))
                && (instrument.isEmpty() || anyOf(list(s, "instruments"), instrument))
                && anyOf(list(s, "raagas"), raagas)
                && (!realCategory(category) || containsCi(list(s, "categories"), category))
                && (!(type.equalsIgnoreCase("vocal") || type.equalsIgnoreCase("instrumental")) || str(s, "vocalType").equalsIgnoreCase(type))
                && (studio.isEmpty() || str(s, "studio").equals(studio))
                && (studioType.isEmpty() || studioType.equalsIgnoreCase("All") || studioTypeOf(str(s, "studio")).equalsIgnoreCase(studioType))
                && (language.isEmpty() || str(s, "language").equalsIgnoreCase(language))
                && textMatch(s, text);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : songs.values()) if (keep.test(s)) out.add(s);
        return out;
    }

    private String studioTypeOf(String studioId) {
        for (JsonObject v : videos.values()) if (str(v, "studio").equals(studioId) && !studioId.isEmpty()) return str(v, "studioType");
        return "";
    }

    /** videos?artist=&category=&categoryId|studio=&studioType=&raagas=&search|name|query= */
    List<JsonObject> findVideos(Req r) {
        String artist = r.p("artist"), category = r.p("category"), studio = r.p("categoryId", "studio"),
                studioType = r.p("studioType"), raagas = r.p("raagas"), text = r.p("name", "search", "query");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : videos.values()) {
            if ((artist.isEmpty() || anyOf(list(v, "artists"), artist))
                    && (!realCategory(category) || containsCi(list(v, "categories"), category))
                    && (studio.isEmpty() || str(v, "studio").equals(studio))
                    && (studioType.isEmpty() || studioType.equalsIgnoreCase("All") || str(v, "studioType").equalsIgnoreCase(studioType))
                    && anyOf(list(v, "raagas"), raagas) && textMatch(v, text)) {
                out.add(v);
            }
        }
        return out;
    }

    /** artists?category=&type=vocal|instrumental&instrument=&search|name|query= */
    List<JsonObject> findArtists(Req r) {
        String category = r.p("category"), type = r.p("type"), instrument = r.p("instrument"),
                text = r.p("name", "search", "query");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : artists.values()) {
            boolean typeOk = !(type.equalsIgnoreCase("vocal") || type.equalsIgnoreCase("instrumental")) || containsCi(list(a, "roles"), type);
            if (typeOk && (!realCategory(category) || containsCi(list(a, "categories"), category))
                    && (instrument.isEmpty() || list(a, "instruments").contains(instrument))
                    && (text.isEmpty() || str(a, "name").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)))) {
                out.add(a);
            }
        }
        return out;
    }

    /** instruments?category=&search|name|query= */
    List<JsonObject> findInstruments(Req r) {
        String category = r.p("category"), text = r.p("name", "search", "query");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : instruments.values()) {
            if ((!realCategory(category) || containsCi(list(i, "categories"), category))
                    && (text.isEmpty() || str(i, "name").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)))) {
                out.add(i);
            }
        }
        return out;
    }

    /** Raga names, alphabetical, narrowed to a category when one is given. */
    List<String> ragaNames(String category) {
        List<String> out = new ArrayList<>();
        for (JsonObject g : ragas) if (!realCategory(category) || containsCi(list(g, "categories"), category)) out.add(str(g, "name"));
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    /** A story (model.Story / ThemeOfDayResponse.Theme) with its songs and videos. */
    JsonObject story(JsonObject s, Set<String> songFavs, Set<String> videoFavs, boolean withMedia) {
        return obj("_id", str(s, "_id"), "name", str(s, "name"), "picture", img(str(s, "picture")),
                "banner", img(str(s, s.has("banner") ? "banner" : "picture")), "type", str(s, "type"),
                "subtype", str(s, "subtype"), "category", list(s, "category"), "isSpecialEdition", true,
                "activeContent", withMedia ? (list(s, "videos").isEmpty() ? "audio" : "video") : "audio",
                "songs", withMedia ? inStory(songs(list(s, "songs"), songFavs), str(s, "subtype")) : List.of(),
                "videos", withMedia ? inStory(videos(list(s, "videos"), videoFavs), str(s, "subtype")) : List.of());
    }

    /** Items played from a raga or theme story carry the story kind as playerType ("raagas", "theme"). */
    private static List<JsonObject> inStory(List<JsonObject> items, String subtype) {
        for (JsonObject o : items) o.addProperty("playerType", subtype);
        return items;
    }

    /** Whether a day-part story (fromHour..toHour in the catalogue's time zone) covers the given instant. */
    boolean storyActiveAt(JsonObject s, long millis) {
        if (!s.has("fromHour")) return true;
        java.util.Calendar c = java.util.Calendar.getInstance(TimeZone.getTimeZone(str(settings, "timeZone")));
        c.setTimeInMillis(millis);
        int h = c.get(java.util.Calendar.HOUR_OF_DAY), from = integer(s, "fromHour", 0), to = integer(s, "toHour", 24);
        return from <= to ? h >= from && h < to : h >= from || h < to;
    }
}
