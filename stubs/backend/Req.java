// Part of the backend stand-in (the app's servers, which no run may reach): one parsed HTTP request.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request as the routes see it: the server it was meant for (the first path segment, e.g.
 * "content.example"), the path after it, query and form values, multipart parts and cookies.
 */
final class Req {
    static final Charset UTF_8 = Charset.forName("UTF-8");

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final String method;
    /** The server the request was meant for: the first path segment. */
    final String host;
    /** The path after the host segment, starting with "/". */
    final String path;
    /** "http://127.0.0.1:PORT/host": the base of the URLs this server hands out. */
    final String base;
    final byte[] body;
    final String contentType;
    private final Map<String, List<String>> query;
    private final Map<String, List<String>> form;
    private final Map<String, Part> parts;
    private final Map<String, String> cookies;

    Req(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        String rest = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        int slash = rest.indexOf('/');
        host = decode(slash < 0 ? rest : rest.substring(0, slash));
        path = slash < 0 ? "/" : decode(rest.substring(slash));
        String authority = exchange.getRequestHeaders().getFirst("Host");
        if (authority == null) {
            authority = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        base = "http://" + authority + "/" + host;
        query = parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        contentType = type == null ? "" : type;
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            form = parseUrlEncoded(new String(body, UTF_8));
        } else {
            form = Collections.emptyMap();
        }
        parts = contentType.startsWith("multipart/") ? parseMultipart(body, contentType)
                : Collections.<String, Part>emptyMap();
        cookies = parseCookies(exchange.getRequestHeaders().get("Cookie"));
    }

    /** The first query value of name, or null. */
    String q(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    long qLong(String name, long fallback) {
        return toLong(q(name), fallback);
    }

    /** The first form field value of name, or null. */
    String f(String name) {
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Every form field value of name (repeated fields). */
    List<String> fAll(String name) {
        List<String> values = form.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    long fLong(String name, long fallback) {
        return toLong(f(name), fallback);
    }

    Part part(String name) {
        return parts.get(name);
    }

    String cookie(String name) {
        return cookies.get(name);
    }

    private static long toLong(String value, long fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static Map<String, List<String>> parseUrlEncoded(String text) {
        Map<String, List<String>> out = new LinkedHashMap<String, List<String>>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = out.get(key);
            if (values == null) {
                values = new ArrayList<String>();
                out.put(key, values);
            }
            values.add(value);
        }
        return out;
    }

    private static Map<String, String> parseCookies(List<String> headers) {
        Map<String, String> out = new HashMap<String, String>();
        if (headers == null) {
            return out;
        }
        for (String header : headers) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return out;
    }

    /** Parts by name; the body is split at each "--boundary" line. */
    private static Map<String, Part> parseMultipart(byte[] body, String contentType) {
        Map<String, Part> out = new LinkedHashMap<String, Part>();
        String boundary = null;
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return out;
        }
        byte[] delimiter = ("--" + boundary).getBytes(UTF_8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(UTF_8), start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF_8), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String name = null;
            String fileName = null;
            String type = null;
            for (String line : new String(body, start, headerEnd - start, UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                out.put(name, new Part(name, fileName, type, Arrays.copyOfRange(body, headerEnd + 4, next)));
            }
            pos = next + 2;
        }
        return out;
    }

    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
