/*
 * Takes a pasted get.php playlist link and splits it into a server base URL and the username and
 * password. Anything outside a narrow accepted shape yields null instead of an exception.
 */
package com.cytetor.connect;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class XtreamLink {
    public final String base;
    public final String username;
    public final String password;

    private XtreamLink(String base, String username, String password) {
        this.base = base;
        this.username = username;
        this.password = password;
    }

    /**
     * Undoes "\&" and "&amp;" escapes that can appear in pasted links.
     */
    public static String clean(String value) {
        return value.trim().replace("\\&", "&").replace("&amp;", "&");
    }

    public static XtreamLink parse(String value) {
        try {
            URL url = new URL(clean(value));
            String scheme = url.getProtocol();
            // Rejects links that are not http or https, or that carry user info or a fragment, or
            // whose path does not end in /get.php, or that have no query.
            if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)
                    || url.getUserInfo() != null || url.getRef() != null
                    || !url.getPath().endsWith("/get.php") || url.getQuery() == null) return null;
            Map<String, String> query = new HashMap<>();
            for (String part : url.getQuery().split("&")) {
                String[] pair = part.split("=", 2);
                String key = URLDecoder.decode(pair[0], "UTF-8");
                // Only these four keys may appear. An unknown key or a repeated key rejects the
                // whole link, and output is accepted but not kept.
                if (!key.equals("username") && !key.equals("password")
                        && !key.equals("type") && !key.equals("output")) return null;
                if (query.containsKey(key)) return null;
                // A key with no '=' is stored with an empty value, which fails the checks below
                // for username and password.
                query.put(key, pair.length == 2 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
            String username = query.get("username");
            String password = query.get("password");
            String type = query.get("type");
            if (username == null || username.isEmpty() || password == null || password.isEmpty()
                    || !"m3u".equals(type) && !"m3u_plus".equals(type)) return null;
            String path = url.getPath();
            return new XtreamLink(url.getProtocol() + "://" + url.getAuthority()
                    + path.substring(0, path.length() - "/get.php".length()), username, password);
        } catch (Exception e) {
            // Malformed URLs and bad percent-encoding end here as null.
            return null;
        }
    }
}
