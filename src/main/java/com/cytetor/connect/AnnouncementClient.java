/*
 * Resolves a configured HTTPS endpoint, adds language and build query parameters, and fetches one
 * JSON notice, following redirects by hand so each hop is checked for HTTPS again. endpoint
 * validates the address and is the first step of fetch. The response body is capped at 64 KiB and
 * parsed. A Notice is returned only when "active" is true and both id and message are non-empty;
 * otherwise fetch returns null. A non-empty notice url must also be HTTPS without user info, or
 * the whole fetch throws.
 */
package com.cytetor.connect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Fetches and validates the announcement response. */
public final class AnnouncementClient {
    public static final String DEFAULT_ENDPOINT =
            "https://announcements.example/?rest_route=/cytetor/v1/announcement";

    /**
     * optString yields "" for absent keys, so none of these fields is null, and fetch can test
     * them with isEmpty.
     */
    public static final class Notice {
        public final String id;
        public final String title;
        public final String message;
        public final String button;
        public final String url;

        Notice(JSONObject json) {
            id = json.optString("id");
            title = json.optString("title");
            message = json.optString("message");
            button = json.optString("button");
            url = json.optString("url");
        }
    }

    private AnnouncementClient() {}

    public static String endpoint(String configured) throws Exception {
        URL url = new URL(configured.trim());
        if (!url.getProtocol().equalsIgnoreCase("https") || url.getHost().isEmpty()
                || url.getUserInfo() != null || url.getRef() != null) {
            throw new IllegalArgumentException("HTTPS URL required");
        }
        String value = url.toExternalForm();
        // Only a bare host gets the default route; any explicit path or query is kept as given.
        if ((url.getPath().isEmpty() || url.getPath().equals("/")) && url.getQuery() == null) {
            // Trailing slashes are stripped first so appending "/?" does not produce a double
            // slash.
            value = value.replaceAll("/+$", "") + "/?rest_route=/cytetor/v1/announcement";
        }
        return value;
    }

    public static Notice fetch(String configuredEndpoint, String language, int build) throws Exception {
        String endpoint = endpoint(configuredEndpoint);
        // Uses "&" when the endpoint already has a query, such as the default rest_route, giving
        // for example "...announcement&lang=de&build=42".
        String url = endpoint + (endpoint.contains("?") ? "&" : "?") + "lang="
                + URLEncoder.encode(language, "UTF-8") + "&build=" + build;
        // At most four requests are made; if the fourth response is still a redirect, the loop
        // ends and the method throws.
        for (int hop = 0; hop < 4; hop++) {
            URL target = new URL(url);
            // Redirect targets come through here too, so a Location pointing at plain HTTP fails
            // instead of being fetched.
            if (!target.getProtocol().equalsIgnoreCase("https")) {
                throw new IllegalArgumentException("HTTPS required");
            }
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(7_000);
            connection.setReadTimeout(7_000);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Cache-Control", "no-cache");
            try {
                int code = connection.getResponseCode();
                if (code >= 300 && code < 400) {
                    String location = connection.getHeaderField("Location");
                    if (location == null) throw new IllegalStateException("Missing redirect");
                    // The Location is resolved against the current URL, so relative redirects
                    // work.
                    url = new URL(target, location).toExternalForm();
                    continue;
                }
                if (code != 200) throw new IllegalStateException("HTTP " + code);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream input = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        // The check runs before writing, so the body never grows past 65,536
                        // bytes.
                        if (body.size() + read > 64 * 1024) {
                            throw new IllegalStateException("Announcement too large");
                        }
                        body.write(buffer, 0, read);
                    }
                }
                JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
                // A missing or false "active" means there is no notice, not an error.
                if (!json.optBoolean("active", false)) return null;
                Notice notice = new Notice(json);
                if (notice.id.isEmpty() || notice.message.isEmpty()) return null;
                if (!notice.url.isEmpty()) {
                    URL download = new URL(notice.url);
                    if (!download.getProtocol().equalsIgnoreCase("https")
                            || download.getUserInfo() != null) {
                        // This throws rather than returning null, so a bad url discards an
                        // otherwise valid notice.
                        throw new IllegalArgumentException("Invalid download URL");
                    }
                }
                return notice;
            } finally {
                // The finally block also runs on continue, so each redirect connection is released
                // before the next hop.
                connection.disconnect();
            }
        }
        throw new IllegalStateException("Too many redirects");
    }
}
