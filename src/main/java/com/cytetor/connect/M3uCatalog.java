/*
 * Downloads an extended M3U playlist and turns it into JSON rows, each assigned to LIVE, FILME or
 * SERIEN from its URL path. load checks the link, reads the body through CatalogResponseReader
 * with a 64 Mi character limit, and passes the text to parse. parse pairs each #EXTINF line with
 * the next non-comment line and hands both to add. add derives the id and extension and appends to
 * two parallel lists, rows and sections. rows(section) and categories(section) filter those lists
 * by index.
 */
package com.cytetor.connect;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** A plain M3U playlist account: its rows per section, with the keys the catalog code reads. */
public final class M3uCatalog {
    /**
     * Matches key="value" attributes whose keys are word characters or hyphens and whose values
     * contain no quote, such as tvg-logo="a.png" or group-title="News".
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    private final List<JSONObject> rows = new ArrayList<>();
    private final List<String> sections = new ArrayList<>();

    /** Throws for anything but an http(s) URL with a host. */
    public static void validateUrl(String value) throws Exception {
        URL url = new URL(value);
        // Because && binds tighter than ||, this rejects a scheme that is neither http nor https,
        // or a missing or empty host.
        if (!"http".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url.getProtocol())
                || url.getHost() == null || url.getHost().isEmpty()) {
            throw new IllegalArgumentException("http(s) URL required");
        }
    }

    static M3uCatalog load(String link) throws Exception {
        validateUrl(link);
        // The link is validated before any connection is opened.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        connection.setConnectTimeout(8_000);
        connection.setReadTimeout(20_000);
        try {
            // Any status other than 200, including other 2xx codes, fails the load.
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            StringBuilder text = new StringBuilder();
            try (Reader reader = new CatalogResponseReader(new InputStreamReader(
                    connection.getInputStream(), StandardCharsets.UTF_8), 64L * 1024 * 1024)) {
                char[] buffer = new char[8192];
                for (int read; (read = reader.read(buffer)) != -1;) text.append(buffer, 0, read);
            }
            return parse(text.toString());
        } finally {
            connection.disconnect();
        }
    }

    static M3uCatalog parse(String text) {
        // Leading whitespace is tolerated, but the header must come before anything else.
        if (!text.trim().startsWith("#EXTM3U")) throw new IllegalArgumentException("Not an M3U playlist");
        M3uCatalog catalog = new M3uCatalog();
        JSONObject pending = null;
        // Splitting on \r?\n accepts both CRLF and LF line endings.
        for (String line : text.split("\\r?\\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                pending = new JSONObject();
                int comma = -1;
                // Finds the first comma outside double quotes, which separates the attributes from
                // the display name. In #EXTINF:-1 tvg-name="A, B" group-title="News",Channel 1,
                // the comma inside "A, B" is skipped because the quote count is odd, and the name
                // becomes Channel 1.
                for (int i = 0, quotes = 0; i < line.length() && comma < 0; i++) {
                    if (line.charAt(i) == '"') quotes++;
                    else if (line.charAt(i) == ',' && quotes % 2 == 0) comma = i;
                }
                // Attributes are read only from the part before the name. Without such a comma the
                // whole line is scanned and the name is empty.
                Matcher matcher = ATTRIBUTE.matcher(comma > 0 ? line.substring(0, comma) : line);
                try {
                    while (matcher.find()) pending.put(matcher.group(1), matcher.group(2));
                    pending.put("name", comma > 0 ? line.substring(comma + 1).trim() : "");
                } catch (Exception ignored) {
                }
            } else if (!line.isEmpty() && !line.startsWith("#") && pending != null) {
                catalog.add(pending, line);
                // Cleared so that each URL belongs to exactly one #EXTINF row.
                pending = null;
            }
        }
        return catalog;
    }

    private void add(JSONObject row, String url) {
        String path = url.replaceAll("[?#].*$", "");
        String section = path.contains("/movie/") ? "FILME" : path.contains("/series/") ? "SERIEN" : "LIVE";
        String file = path.substring(path.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        try {
            row.put("url", url);
            // Series rows get series_id and all others get stream_id. With the dot at index 0 or
            // absent, the whole file name is the id and no extension is stored.
            row.put("SERIEN".equals(section) ? "series_id" : "stream_id", dot > 0 ? file.substring(0, dot) : file);
            if (dot > 0) row.put("container_extension", file.substring(dot + 1));
            // Ungrouped rows get an empty group so they still form one category.
            // MainActivity.categories labels that category Other.
            if (!row.has("group-title")) row.put("group-title", "");
        } catch (Exception ignored) {
        }
        // Both lists grow together, so index i in rows and in sections always describes the same
        // entry.
        rows.add(row);
        sections.add(section);
    }

    /** The rows of one section (LIVE, FILME or SERIEN), in playlist order. */
    List<JSONObject> rows(String section) {
        List<JSONObject> result = new ArrayList<>();
        // Each call rescans every row of every section.
        for (int i = 0; i < rows.size(); i++) if (sections.get(i).equals(section)) result.add(rows.get(i));
        return result;
    }

    /** The group titles of one section, in playlist order. */
    List<String> categories(String section) {
        // The LinkedHashSet drops repeated titles and keeps the order in which each first appears.
        Set<String> result = new LinkedHashSet<>();
        for (JSONObject row : rows(section)) result.add(row.optString("group-title"));
        return new ArrayList<>(result);
    }
}
