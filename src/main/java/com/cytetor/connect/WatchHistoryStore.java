/*
 * Keeps a short, newest-first watch history per content type and profile as a JSON array string in
 * SharedPreferences. remember writes the new entry first, then copies older entries from read and
 * skips any with the same identity, so re-watching an item moves it to the front. At most
 * MAX_RECORDS entries are kept.
 */
package com.cytetor.connect;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class WatchHistoryStore {
    static final int MAX_RECORDS = 12;

    static final class Record {
        final String type;
        final String cover;
        final String id;
        final JSONObject data;
        final long watchedAt;

        Record(String type, String cover, String id, JSONObject data, long watchedAt) {
            this.type = type;
            this.cover = cover;
            this.id = id;
            this.data = data;
            this.watchedAt = watchedAt;
        }
    }

    private final SharedPreferences preferences;

    WatchHistoryStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    static String identity(String type, JSONObject data) {
        // Films are keyed by stream_id and anything else by series_id, falling back to name, then
        // title: a film with stream_id 42 gives "FILME|42". With no key at all the result is
        // "FILME|", which remember rejects.
        String key = "FILME".equals(type) ? data.optString("stream_id", "") : data.optString("series_id", "");
        if (key.isEmpty()) key = data.optString("name", data.optString("title", ""));
        return type + "|" + key;
    }

    List<Record> read(String type, String profile) {
        List<Record> records = new ArrayList<>();
        JSONArray stored;
        try {
            // A missing key parses the "[]" default. An unparsable value yields an empty history
            // instead of an error.
            stored = new JSONArray(preferences.getString(key(type, profile), "[]"));
        } catch (Exception ignored) {
            return records;
        }
        for (int i = 0; i < stored.length() && records.size() < MAX_RECORDS; i++) {
            JSONObject item = stored.optJSONObject(i);
            if (item == null) continue;
            JSONObject data = item.optJSONObject("data");
            if (data == null) continue;
            // Entries without a stored type are taken to match. Entries without an id get one
            // recomputed from their data.
            String saved = item.optString("type", type);
            if (!type.equals(saved)) continue;
            records.add(new Record(saved, item.optString("cover", ""),
                    item.optString("id", identity(type, data)), data,
                    item.optLong("watched_at", 0)));
        }
        return records;
    }

    void remember(String type, JSONObject item, String cover, String profile, long watchedAt) {
        // Only the two types FILME and SERIEN are recorded; anything else is silently ignored.
        if (item == null || !("FILME".equals(type) || "SERIEN".equals(type))) return;
        String id = identity(type, item);
        if (id.endsWith("|")) return;
        JSONArray updated = new JSONArray();
        JSONObject current = new JSONObject();
        try {
            current.put("type", type);
            current.put("id", id);
            // Round-tripping through a string stores a separate copy, so later changes to the
            // caller's object do not alter the saved entry.
            current.put("data", new JSONObject(item.toString()));
            current.put("cover", cover == null ? "" : cover);
            current.put("watched_at", watchedAt);
            updated.put(current);
            for (Record old : read(type, profile)) {
                // Drops the older entry with the new entry's identity and anything past the cap.
                if (id.equals(old.id) || updated.length() >= MAX_RECORDS) continue;
                JSONObject copy = new JSONObject();
                copy.put("type", old.type);
                copy.put("id", old.id);
                copy.put("data", old.data);
                copy.put("cover", old.cover);
                copy.put("watched_at", old.watchedAt);
                updated.put(copy);
            }
            // apply saves in the background. A JSON error anywhere above skips the save entirely,
            // leaving the old history.
            preferences.edit().putString(key(type, profile), updated.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    void clear(String type, String profile) {
        preferences.edit().remove(key(type, profile)).apply();
    }

    private String key(String type, String profile) {
        // One preferences key per type and profile, so histories never mix.
        return "watch_history_v1_" + type + "_" + profile;
    }
}
