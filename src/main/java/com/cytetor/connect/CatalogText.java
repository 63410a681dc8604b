package com.cytetor.connect;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/** Text rules shared by search and labels: one comparable form of a title, and added dates. */
final class CatalogText {
    private static final Pattern MARKS = Pattern.compile("\\p{M}+");

    private CatalogText() {}

    /** Lower case without diacritics, so "Café" and "cafe" compare equal; null gives "". */
    static String normalize(String value) {
        if (value == null) return "";
        String lower = value.toLowerCase(Locale.ROOT).replace('ı', 'i');
        return MARKS.matcher(Normalizer.normalize(lower, Normalizer.Form.NFD)).replaceAll("");
    }

    /** Epoch seconds of a provider's added value (digits, or yyyy-MM-dd[ HH:mm:ss]); 0 if unreadable. */
    static long added(String value) {
        if (value == null) return 0;
        String text = value.trim();
        try {
            if (text.matches("\\d{1,12}")) return Long.parseLong(text);
            String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            return format.parse(text).getTime() / 1000L;
        } catch (Exception unreadable) {
            return 0;
        }
    }
}
