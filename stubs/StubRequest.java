// Stand-in for the app's backend, not the real server (see StubServer). Used by tests and the start command only.
package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One request to the stand-in server (StubServer), not the real backend: its path under /api/a2/,
 * its query, its body (JSON, url-encoded form or multipart, all read into {@link #body}) and the
 * files of a multipart body. Multipart is parsed by hand, as the app's boundary "*****" is not
 * a legal one for strict parsers.
 */
public class StubRequest {
    public final String method, path;
    public final Map<String, String> query = new HashMap<>();
    public final JSONObject body = new JSONObject();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> fileNames = new HashMap<>();
    final String authorization;

    public StubRequest(String method, String pathAndQuery, String contentType, String authorization, byte[] raw) {
        this.method = method;
        this.authorization = authorization == null ? "" : authorization.trim();
        int q = pathAndQuery.indexOf('?');
        String p = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        if (q >= 0) form(pathAndQuery.substring(q + 1), query);
        path = p.replaceAll("/+", "/").replaceAll("^/|/$", "");
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (raw == null || raw.length == 0) return;
        try {
            if (ct.startsWith("multipart/")) {
                multipart(raw, contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (ct.contains("x-www-form-urlencoded")) {
                Map<String, String> m = new HashMap<>();
                form(new String(raw, StandardCharsets.UTF_8), m);
                for (Map.Entry<String, String> e : m.entrySet()) body.put(e.getKey(), e.getValue());
            } else {
                String s = new String(raw, StandardCharsets.UTF_8).trim();
                if (s.startsWith("{")) {
                    JSONObject j = new JSONObject(s);
                    for (java.util.Iterator<String> it = j.keys(); it.hasNext(); ) {
                        String k = it.next();
                        body.put(k, j.get(k));
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("STUB could not read the body of " + path + ": " + e);
        }
    }

    /** Whether the parameter was sent at all (body or query). */
    public boolean has(String k) {
        return body.has(k) || query.containsKey(k);
    }

    /** A parameter as text, from the body first, then the query; "" when absent or JSON null. */
    public String p(String k) {
        Object v = body.opt(k);
        if (v != null && v != JSONObject.NULL) return String.valueOf(v);
        String s = query.get(k);
        return s == null ? "" : s;
    }

    /** A parameter's leading integer (so "200 KD" is 200), or def. */
    public int i(String k, int def) {
        return StubApi.num(p(k), def);
    }

    /** The caller's token: api_token in query or body, else the Authorization header (raw or "Bearer x"). */
    public String token() {
        String t = p("api_token");
        if (t.isEmpty()) t = authorization.replaceFirst("(?i)^bearer\\s+", "");
        return t.trim();
    }

    static void form(String s, Map<String, String> to) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            try {
                to.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception x) {
                to.put(k, v);
            }
        }
    }

    private void multipart(byte[] b, String boundary) throws Exception {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int next = indexOf(b, delim, start);
            if (next < 0) next = b.length;
            int end = next;
            if (end >= 2 && b[end - 2] == '\r' && b[end - 1] == '\n') end -= 2;
            if (start + 1 < b.length && b[start] == '\r' && b[start + 1] == '\n') start += 2;
            int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hEnd >= 0 && hEnd <= end) {
                String head = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
                int cs = hEnd + 4, len = Math.max(0, end - cs);
                String name = head.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
                if (head.matches("(?is).*filename=\"[^\"]*\".*")) {
                    byte[] data = new byte[len];
                    System.arraycopy(b, cs, data, 0, len);
                    files.put(name, data);
                    fileNames.put(name, head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1"));
                } else {
                    body.put(name, new String(b, cs, len, StandardCharsets.UTF_8));
                }
            }
            at = next < b.length ? next : -1;
        }
    }

    private static int indexOf(byte[] b, byte[] d, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - d.length; i++) {
            for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
            return i;
        }
        return -1;
    }
}
