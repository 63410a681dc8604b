// Stand-in for an IPTV provider (an Xtream-style server, which can't be had here). It serves one
// catalog data file: player_api.php, get.php and a plain playlist, paced streams, drawn posters,
// the speed test's /__down and /__up, and the announcement with its file. Every answer is computed
// from the data and the request. HTTPS is served on the next port with a self-signed certificate
// made at start. Run alone: java stubs/provider/ProviderStandIn.java PORT DATA
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Both servers share one request handler and the parsed data map, which is only read after start;
 * each answer copies rows before changing them, so pool threads can work on the map at the same
 * time.
 */
public final class ProviderStandIn {
    /**
     * Protects the generated keystore and its key; public so a client can load the keystore to
     * trust the certificate.
     */
    public static final String STORE_PASSWORD = "stand-in";
    private final HttpServer server;
    private final HttpsServer secure;
    private final Path keystore;
    /**
     * Root of the data file as parsed by Json: nested maps, lists, strings, Long or Double
     * numbers, booleans and nulls.
     */
    private final Map<String, Object> data;

    private ProviderStandIn(int port, Map<String, Object> data) throws Exception {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        keystore = Files.createTempDirectory("stand-in").resolve("stand-in.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keystore.toString(), "-storepass", STORE_PASSWORD).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // waitFor blocks until keytool has written the keystore; any other exit code stops the
        // constructor.
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        // With port 0 each server gets its own free port; otherwise HTTPS takes the next one, so
        // 8080 gives 8081.
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", port == 0 ? 0 : port + 1), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer one : new HttpServer[]{server, secure}) {
            // Each server has its own pool of 8 threads; a paced stream holds one for about three
            // seconds, so at most 8 requests per server run at once and others wait.
            one.setExecutor(Executors.newFixedThreadPool(8));
            // Any exception from routing becomes a 500 answer carrying the exception's text, and
            // the exchange is closed in every case.
            one.createContext("/", exchange -> {
                try {
                    handle(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            });
            one.start();
        }
    }

    /** Starts serving the data file on 127.0.0.1 (port 0 picks a free port). */
    public static ProviderStandIn start(int port, Path dataFile) throws Exception {
        // The root must be a JSON object: anything else turns into an empty map, and then every
        // route finds no data.
        return new ProviderStandIn(port, map(new Json(Files.readString(dataFile)).value()));
    }

    public static void main(String[] args) throws Exception {
        // args[0] is the port and args[1] the data file; main returns after printing while the
        // servers go on answering on their own threads.
        ProviderStandIn provider = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Provider stand-in on " + provider.base() + " and " + provider.secureBase());
        System.out.println("A client trusts the keystore " + provider.keystore() + " (PKCS12, password "
                + STORE_PASSWORD + ")");
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String secureBase() {
        return "https://127.0.0.1:" + secure.getAddress().getPort();
    }

    public Path keystore() {
        return keystore;
    }

    public void stop() {
        server.stop(0);
        secure.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // URLs in answers are built from this request's scheme and Host header, so they point back
        // at whichever server and address the client used.
        String base = (exchange instanceof HttpsExchange ? "https://" : "http://")
                + exchange.getRequestHeaders().getFirst("Host");
        String user = String.valueOf(data.get("username"));
        String pass = String.valueOf(data.get("password"));
        // Both must match the data file's top-level username and password exactly; a missing query
        // parameter gives null, which never matches.
        boolean allowed = user.equals(query.get("username")) && pass.equals(query.get("password"));
        if (path.equals("/player_api.php")) {
            // player_api.php always answers 200; refused credentials show only inside the JSON, as
            // auth 0.
            sendJson(exchange, api(query, allowed, base));
        } else if (path.equals("/get.php") || path.equals("/playlist.m3u")) {
            String type = query.getOrDefault("type", "m3u");
            // get.php needs the credentials and a type starting with m3u, such as m3u_plus;
            // playlist.m3u gives the same list with no check.
            if (path.equals("/get.php") && (!allowed || !type.startsWith("m3u"))) {
                send(exchange, 401, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "audio/x-mpegurl", playlist(base, user, pass).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.matches("/(live|movie|series)/[^/]+/[^/]+/[^/]+\\.\\w+")) {
            String[] parts = path.split("/");
            String id = parts[4].substring(0, parts[4].lastIndexOf('.'));
            // Credentials are checked before the id, so a wrong password gives 401 even for an
            // unknown stream; the extension is never compared with the catalog.
            if (!parts[2].equals(user) || !parts[3].equals(pass)) {
                send(exchange, 401, "text/plain", new byte[0]);
            } else if (!streamIds(parts[1]).contains(id)) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                stream(exchange, 3_000);
            }
        } else if (path.startsWith("/images/") && path.endsWith(".png")) {
            // Drops the 8 characters of /images/ and the 4 of .png, so /images/hd.png draws a
            // poster for hd; any name gets one.
            send(exchange, 200, "image/png", poster(path.substring(8, path.length() - 4)));
        } else if (path.equals("/__down")) {
            send(exchange, 200, "application/octet-stream",
                    new byte[(int) Math.min(64L << 20, Long.parseLong(query.getOrDefault("bytes", "0")))]);
        } else if (path.equals("/__up")) {
            long received = exchange.getRequestBody().transferTo(OutputStream.nullOutputStream());
            send(exchange, 200, "text/plain", ("received " + received).getBytes(StandardCharsets.UTF_8));
        } else if ("/cytetor/v1/announcement".equals(query.get("rest_route"))) {
            Map<String, Object> notice = new LinkedHashMap<>(map(data.get("announcement")));
            Object file = notice.remove("file");
            // The file name becomes a link on the HTTPS server even for a request over HTTP; with
            // no announcement in the data the answer is {}.
            if (file != null) notice.put("url", secureBase() + "/files/" + file);
            sendJson(exchange, notice);
        } else if (path.startsWith("/files/")) {
            send(exchange, 200, "application/vnd.android.package-archive",
                    ("file " + path.substring(7)).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private Object api(Map<String, String> query, boolean allowed, String base) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!allowed) {
            answer.put("user_info", Map.of("auth", 0));
            return answer;
        }
        String action = query.getOrDefault("action", "");
        Map<String, Object> categories = map(data.get("categories"));
        switch (action) {
            case "":
                // Map.of keeps no set order, so these keys may be written in any order.
                answer.put("user_info", Map.of("auth", 1, "username", query.get("username"), "status", "Active"));
                answer.put("server_info", Map.of("url", base));
                return answer;
            case "get_live_categories":
                return categories.get("live");
            case "get_vod_categories":
                return categories.get("vod");
            case "get_series_categories":
                return categories.get("series");
            case "get_live_streams":
            case "get_vod_streams":
            case "get_series":
                // Cuts get_ and _streams, so get_live_streams gives live and get_vod_streams gives
                // vod, the data file's keys.
                String kind = action.equals("get_series") ? "series" : action.substring(4, action.length() - 8);
                List<Object> rows = new ArrayList<>();
                for (Object item : list(data.get(kind))) {
                    Map<String, Object> row = withPosters(map(item), base);
                    String wanted = query.get("category_id");
                    // Both sides are compared as text, so a numeric category_id 5 in the data
                    // matches category_id=5 in the query; with no filter every row is kept.
                    if (wanted == null || wanted.equals(String.valueOf(row.get("category_id")))) rows.add(row);
                }
                return rows;
            case "get_series_info":
                // series_id is a key of the series_info object; an unknown or missing one gives
                // the answer {}. Only the nested info gets poster links, and episodes pass through
                // unchanged.
                Map<String, Object> info = map(map(data.get("series_info")).get(query.get("series_id")));
                Map<String, Object> copy = new LinkedHashMap<>(info);
                if (info.get("info") != null) copy.put("info", withPosters(map(info.get("info")), base));
                return copy;
            default:
                return new ArrayList<>();
        }
    }

    private static Map<String, Object> withPosters(Map<String, Object> row, String base) {
        // A copy, so the shared data keeps plain poster names; a cover of hd becomes
        // base/images/hd.png, served by the images route.
        Map<String, Object> copy = new LinkedHashMap<>(row);
        for (String key : new String[]{"stream_icon", "cover"}) {
            if (copy.get(key) != null) copy.put(key, base + "/images/" + copy.get(key) + ".png");
        }
        return copy;
    }

    private List<String> streamIds(String kind) {
        List<String> ids = new ArrayList<>();
        // Series streams are episode ids from every season of every series; the other kinds use
        // stream_id, with movie read from vod and any other kind from live.
        if (kind.equals("series")) {
            for (Object info : map(data.get("series_info")).values()) {
                for (Object season : map(map(info).get("episodes")).values()) {
                    for (Object episode : list(season)) ids.add(String.valueOf(map(episode).get("id")));
                }
            }
        } else {
            for (Object item : list(data.get(kind.equals("movie") ? "vod" : "live"))) {
                ids.add(String.valueOf(map(item).get("stream_id")));
            }
        }
        return ids;
    }

    private String playlist(String base, String user, String pass) {
        // Live channels come first, then movies, then every episode of each series in the data's
        // season order; each entry takes two lines.
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        Map<String, Object> categories = map(data.get("categories"));
        for (String kind : new String[]{"live", "vod"}) {
            for (Object item : list(data.get(kind))) {
                Map<String, Object> row = withPosters(map(item), base);
                String extension = kind.equals("live") ? "ts" : String.valueOf(row.get("container_extension"));
                entry(text, row.get("name"), row.get("stream_icon"), name(categories.get(kind), row.get("category_id")),
                        base + (kind.equals("live") ? "/live/" : "/movie/") + user + "/" + pass + "/"
                                + row.get("stream_id") + "." + extension);
            }
        }
        for (Object item : list(data.get("series"))) {
            Map<String, Object> row = withPosters(map(item), base);
            // Keys of series_info are strings while series_id may be a number, hence
            // String.valueOf; a series with no info adds no entries.
            Object info = map(data.get("series_info")).get(String.valueOf(row.get("series_id")));
            for (Object season : map(map(info).get("episodes")).values()) {
                for (Object episode : list(season)) {
                    Map<String, Object> one = map(episode);
                    entry(text, one.get("title"), row.get("cover"), name(categories.get("series"), row.get("category_id")),
                            base + "/series/" + user + "/" + pass + "/" + one.get("id") + "." + one.get("container_extension"));
                }
            }
        }
        return text.toString();
    }

    private static void entry(StringBuilder text, Object name, Object logo, String group, String url) {
        // Writes #EXTINF:-1 with name, logo and group as attributes, the name again after the
        // comma, then the URL on its own line; values are not escaped, and a missing logo prints
        // as null.
        text.append("#EXTINF:-1 tvg-name=\"").append(name).append("\" tvg-logo=\"").append(logo)
                .append("\" group-title=\"").append(group).append("\",").append(name).append('\n')
                .append(url).append('\n');
    }

    private static String name(Object categories, Object id) {
        for (Object category : list(categories)) {
            if (String.valueOf(map(category).get("category_id")).equals(String.valueOf(id))) {
                return String.valueOf(map(category).get("category_name"));
            }
        }
        return "";
    }

    /** A media body of MPEG-TS sized packets, paced at 64 KiB every 100 ms for the given time. */
    private static void stream(HttpExchange exchange, long millis) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
        // A length of 0 makes the server send the body chunked, since its size is not fixed ahead.
        exchange.sendResponseHeaders(200, 0);
        // 65,424 bytes is 348 packets of 188 bytes, each starting with the 0x47 sync byte and
        // otherwise zero.
        byte[] chunk = new byte[65_424];
        for (int i = 0; i < chunk.length; i += 188) chunk[i] = 0x47;
        try (OutputStream out = exchange.getResponseBody()) {
            // One chunk per 100 ms step: 3,000 ms gives 30 chunks, 1,962,720 bytes, over roughly
            // three seconds.
            for (long sent = 0; sent < millis; sent += 100) {
                out.write(chunk);
                out.flush();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } catch (IOException closedByClient) {
            // The client stops reading when it has measured enough.
        }
    }

    /** A small poster: one solid rectangle in a colour taken from its name. */
    private static byte[] poster(String name) throws IOException {
        BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D canvas = image.createGraphics();
        // The hue comes from the low 8 bits of the name's hashCode, so the same name always gets
        // the same colour.
        canvas.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
        canvas.fillRect(0, 0, 60, 90);
        canvas.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        // A null query gives an empty map. Each part splits at its first =, a part without one
        // gets an empty value, and a repeated key keeps its last value; decoding after splitting
        // keeps %26 inside a value.
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String part : raw.split("&")) {
            String[] pair = part.split("=", 2);
            values.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void sendJson(HttpExchange exchange, Object value) throws IOException {
        StringBuilder text = new StringBuilder();
        Json.write(value, text);
        send(exchange, 200, "application/json", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // -1 tells HttpServer no body follows; otherwise the exact Content-Length is sent and the
        // body written.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        // Anything that is not a map, including null for a missing key, reads as a new empty map,
        // so lookups on absent data give nothing instead of throwing.
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    /** Just enough JSON to read the data file and write answers. */
    private static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char next = text.charAt(at);
            if (next == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                at++;
                while (skip() != '}') {
                    // Keys are read by value() and cast, so a key must be a quoted string; the
                    // at++ after skip() steps over the colon without checking it.
                    String key = (String) value();
                    skip();
                    at++;
                    object.put(key, value());
                    // A comma is consumed when present, so a trailing comma before } is accepted
                    // too.
                    if (skip() == ',') at++;
                }
                at++;
                return object;
            }
            if (next == '[') {
                List<Object> array = new ArrayList<>();
                at++;
                while (skip() != ']') {
                    array.add(value());
                    if (skip() == ',') at++;
                }
                at++;
                return array;
            }
            if (next == '"') {
                StringBuilder out = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char c = text.charAt(at);
                    if (c == '\\') {
                        c = text.charAt(++at);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else if (c == 'n') {
                            c = '\n';
                        }
                    }
                    out.append(c);
                }
                at++;
                return out.toString();
            }
            int start = at;
            while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) at++;
            String word = text.substring(start, at);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (word.equals("null")) return null;
            return word.contains(".") ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
        }

        private char skip() {
            while (Character.isWhitespace(text.charAt(at))) at++;
            return text.charAt(at);
        }

        /**
         * Map keys are written as strings; strings are quoted with quotes, backslashes and control
         * characters escaped; numbers, booleans and null are appended as their text.
         */
        static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                String separator = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.append(separator);
                    write(String.valueOf(entry.getKey()), out);
                    out.append(':');
                    write(entry.getValue(), out);
                    separator = ",";
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                String separator = "";
                for (Object item : (List<?>) value) {
                    out.append(separator);
                    write(item, out);
                    separator = ",";
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }
    }
}
