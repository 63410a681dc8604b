/*
 * Streams a top-level JSON array of provider rows and passes each row to a callback as a
 * JSONObject that keeps only allowlisted fields. The whole array is never held in memory at once.
 * Non-object elements reach the callback as null, each row comes with its zero-based position, and
 * the total element count is returned. Any text after the closing bracket makes the read fail.
 */
package com.cytetor.connect;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Streams rows from raw provider JSON, keeping only known fields. */
final class CatalogJsonRows {
    /**
     * Allowlist applied to the keys of each top-level row and of the object under "info". Other
     * nested objects and all array elements keep every field.
     */
    private static final Set<String> FIELDS = new HashSet<>(Arrays.asList(
            "name", "title", "series_id", "stream_id", "added", "added_at",
            "rating", "rating_5based", "cover_big", "stream_icon", "cover",
            "movie_image", "poster", "tvg-logo", "image", "direct_source",
            "stream_url", "url", "width", "height", "container_extension",
            "resolution", "video_resolution", "video-resolution", "quality",
            "stream-quality", "video", "is_adult", "adult", "isAdult",
            "category_name", "group-title", "group_title", "genre", "category_id",
            "category_ids", "info"
    ));

    interface RowConsumer {
        /**
         * row is null for array elements that are not objects. rawRowCount is the element's
         * zero-based position in the array.
         */
        void accept(JSONObject row, int rawRowCount) throws Exception;
    }

    static int read(String payload, RowConsumer consumer) throws Exception {
        return read(new StringReader(payload), consumer);
    }

    static int read(Reader reader, RowConsumer consumer) throws Exception {
        int raw = 0;
        try (JsonReader json = new JsonReader(reader)) {
            // Lenient parsing accepts input that strict JSON rejects, such as unquoted names or
            // single-quoted strings.
            json.setLenient(true);
            json.beginArray();
            while (json.hasNext()) {
                JSONObject row = json.peek() == JsonToken.BEGIN_OBJECT
                        ? object(json, true) : null;
                // Non-object elements are skipped but still reported and counted, so positions
                // stay aligned with the raw array.
                if (row == null) json.skipValue();
                consumer.accept(row, raw);
                raw++;
            }
            json.endArray();
            // A second value after the array, such as "[] []", throws instead of being ignored.
            if (json.peek() != JsonToken.END_DOCUMENT) {
                throw new IOException("Trailing data after catalog JSON");
            }
        }
        return raw;
    }

    private static JSONObject object(JsonReader reader,
                                     boolean retainOnlyAllowedFields) throws Exception {
        JSONObject result = new JSONObject();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (retainOnlyAllowedFields && !FIELDS.contains(key)) {
                reader.skipValue();
                continue;
            }
            // Filtering goes down one level only, into "info", because the flag passed on is true
            // only for that key.
            result.put(key, value(reader, retainOnlyAllowedFields && "info".equals(key)));
        }
        reader.endObject();
        return result;
    }

    private static Object value(JsonReader reader, boolean retainOnlyAllowedFields)
            throws Exception {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                return object(reader, retainOnlyAllowedFields);
            case BEGIN_ARRAY:
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) array.put(value(reader, false));
                reader.endArray();
                return array;
            case STRING:
                return reader.nextString();
            case NUMBER:
                // Integers parse as Long and anything else as Double. For example, "12" gives Long
                // 12, "4.5" gives 4.5, and "1e3" or a 20-digit integer falls back to Double.
                String number = reader.nextString();
                try {
                    return Long.valueOf(number);
                } catch (NumberFormatException ignored) {
                    return Double.valueOf(number);
                }
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return JSONObject.NULL;
            default:
                return reader.nextString();
        }
    }
}
