package com.cytetor.connect;

import java.util.regex.Pattern;

/** Recognizes provider labels and flags that mark items as adult content. */
public final class AdultLabels {
    private static final Pattern LABEL = Pattern.compile(
            "(?:\\badults?\\b|\\bxxx\\b|18\\s*\\+|erotik|porn|yetiskin|erwachsene)");

    private AdultLabels() {}

    public static boolean matches(String text) {
        if (text == null || text.isEmpty()) return false;
        // Underscores become spaces so the \b boundaries also match inside labels such as
        // "adult_movies", where the underscore would otherwise count as a word character.
        return LABEL.matcher(CatalogText.normalize(text).replace('_', ' ')).find();
    }

    /** Parses provider-specific truthy is-adult values, falling back to label matching. */
    public static boolean flag(String value) {
        if (value == null || value.isEmpty()) return false;
        String text = value.trim();
        // Only "1", "true" and "yes" count as flags (case-insensitive for the words, after
        // trimming). Any other value is treated as a label.
        return text.equals("1") || text.equalsIgnoreCase("true")
                || text.equalsIgnoreCase("yes") || matches(text);
    }
}
