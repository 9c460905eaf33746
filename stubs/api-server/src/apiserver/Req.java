/*
 * Stand-in for the app's API server (com.quavidor.classic), used by runs and tests on this machine.
 * One HTTP exchange: the path split into segments, query and body parameters (form-encoded or
 * multipart, as Volley, Retrofit and the app's multipart uploader send them), headers, and writers
 * for JSON, bytes and redirects.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Req {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A part of a multipart body. */
    record Part(String name, String filename, String contentType, byte[] data) {
    }

    final HttpExchange ex;
    final String method;
    /** Path segments after the version prefix (or the whole path for non-API URLs), trimmed and decoded. */
    final List<String> seg = new ArrayList<>();
    final String rawPath;
    final String version;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> form = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    byte[] body = new byte[0];
    final Map<String, String> responseHeaders = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String raw = ex.getRequestURI().getRawPath();
        rawPath = raw == null ? "/" : raw;
        parseParams(ex.getRequestURI().getRawQuery(), query);
        List<String> parts = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            String d = decode(s).trim();
            // The app builds a few URLs such as "artists/<id>&category=X&type=Y" without a '?'.
            int amp = d.indexOf('&');
            if (amp >= 0) {
                parseParams(d.substring(amp + 1), query);
                d = d.substring(0, amp);
            }
            if (!d.isEmpty()) parts.add(d);
        }
        if (parts.size() >= 2 && parts.get(0).equals("api") && parts.get(1).matches("v\\d+")) {
            version = parts.get(1);
            seg.addAll(parts.subList(2, parts.size()));
        } else {
            version = null;
            seg.addAll(parts);
        }
        body = ex.getRequestBody().readAllBytes();
        String ct = header("Content-Type");
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(ct);
        } else if (body.length > 0) {
            parseParams(new String(body, StandardCharsets.UTF_8), form);
        }
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    String seg(int i) {
        return i < seg.size() ? seg.get(i) : null;
    }

    /** A query parameter, then a body parameter, then "" when absent. */
    String p(String... names) {
        for (String n : names) {
            String v = query.get(n);
            if (v == null) v = form.get(n);
            if (v != null) return v.trim();
        }
        return "";
    }

    int intP(int dflt, String... names) {
        String v = p(names);
        try {
            return v.isEmpty() ? dflt : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A body (or query) parameter holding a JSON array of ids such as ["so01","so02"], or a comma list. */
    List<String> idList(String name) {
        String v = p(name);
        if (v.isEmpty()) return new ArrayList<>();
        if (v.startsWith("[")) {
            try {
                String[] a = GSON.fromJson(v, String[].class);
                return new ArrayList<>(Arrays.asList(a));
            } catch (RuntimeException ignored) {
                // fall through to the comma split
            }
        }
        List<String> out = new ArrayList<>();
        for (String s : v.replaceAll("[\\[\\]\"]", "").split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.putIfAbsent(formDecode(k).trim(), formDecode(v));
        }
    }

    private void parseMultipart(String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            while (start < body.length && (body[start] == '\r' || body[start] == '\n')) start++; // line end after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start), gap = 4;
            int lf = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (lf >= 0 && (headEnd < 0 || lf < headEnd)) {
                headEnd = lf;
                gap = 2;
            }
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next; // drop the line end before the next delimiter
            if (dataEnd > headEnd + gap && body[dataEnd - 1] == '\n') dataEnd--;
            if (dataEnd > headEnd + gap && body[dataEnd - 1] == '\r') dataEnd--;
            byte[] data = Arrays.copyOfRange(body, headEnd + gap, Math.max(headEnd + gap, dataEnd));
            String name = attr(head, "name"), filename = attr(head, "filename"), ct = null;
            for (String line : head.split("\r?\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) ct = line.substring(13).trim();
            }
            if (name != null) {
                if (filename != null) files.put(name, new Part(name, filename, ct, data));
                else form.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    void json(int status, JsonElement body) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void text(int status, String contentType, String text) throws IOException {
        send(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        for (Map.Entry<String, String> h : responseHeaders.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = method.equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    void redirect(String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }
}
