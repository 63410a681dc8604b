/*
 * Persists one section's per-category entry orders and its full entry order as Base64 text of
 * gzipped JSON, storing each entry as its index into the caller's source entry list. save maps
 * entries to indices by object identity and writes the result through CatalogCache. load reads it
 * back, checks version, signature, indexedAt and entry count against the caller's values, and
 * turns the indices back into entries from that same list. load returns null instead of throwing
 * when the stored text is absent, too large or inconsistent, and save only logs its failures.
 */
package com.cytetor.connect;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves the prepared category order beside the catalogue snapshot it was
 * derived from. Entries are stored as positions in that source snapshot.
 * Any corruption or source mismatch is treated as a miss.
 */
final class PreparedCatalogStore {
    /**
     * Prefix that marks stored text in this encoding; load ignores text without it.
     */
    private static final String FORMAT = "pci1:";
    /**
     * Cap on decompressed bytes (16 MiB), so a small compressed payload cannot grow without bound
     * in memory.
     */
    private static final int MAX_SIZE = 16 * 1024 * 1024;

    private PreparedCatalogStore() {}

    static final class Snapshot {
        final Map<String, List<CatalogSearchIndex.Entry>> byCategory;
        final List<CatalogSearchIndex.Entry> allEntries;

        Snapshot(Map<String, List<CatalogSearchIndex.Entry>> byCategory,
                List<CatalogSearchIndex.Entry> allEntries) {
            this.byCategory = byCategory;
            this.allEntries = allEntries;
        }
    }

    static Snapshot load(CatalogCache cache, String sectionKey, String sourceSignature,
            long indexedAt, List<CatalogSearchIndex.Entry> sourceEntries) {
        String stored = cache.readSearchIndex(sectionKey);
        if (stored == null || !stored.startsWith(FORMAT)) return null;
        try {
            byte[] compressed = Base64.decode(stored.substring(FORMAT.length()), Base64.NO_WRAP);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1;) {
                    // The check runs before each write, so the buffer never exceeds MAX_SIZE; one
                    // byte over turns the load into a miss through the catch below.
                    if (bytes.size() + read > MAX_SIZE) throw new IOException("Prepared category snapshot too large");
                    bytes.write(buffer, 0, read);
                }
            }
            JSONObject root = new JSONObject(bytes.toString("UTF-8"));
            // Positions only make sense against the same source list, so any difference in
            // version, index time, signature or entry count rejects the whole snapshot.
            if (root.getInt("version") != 1
                    || root.getLong("indexAt") != indexedAt
                    || !sourceSignature.equals(root.getString("key"))
                    || sourceEntries.size() != root.getInt("count")) return null;
            JSONArray groups = root.getJSONArray("groups");
            Map<String, List<CatalogSearchIndex.Entry>> byCategory = new HashMap<>();
            for (int i = 0; i < groups.length(); i++) {
                JSONArray group = groups.getJSONArray(i);
                // Each row is a two-element array holding a category name and a position array; a
                // repeated name is rejected rather than overwriting the earlier row.
                if (group.length() != 2) throw new IOException("Invalid category row");
                String category = group.getString(0);
                if (byCategory.containsKey(category)) throw new IOException("Duplicate category row");
                byCategory.put(category, readPositions(group.getJSONArray(1), sourceEntries));
            }
            List<CatalogSearchIndex.Entry> allEntries = readPositions(root.getJSONArray("all"), sourceEntries);
            // The map and each list are unmodifiable, but the entries in them are the same objects
            // as in sourceEntries.
            return new Snapshot(Collections.unmodifiableMap(byCategory), allEntries);
        } catch (Exception e) {
            Log.w("PreparedCatalogStore", "Ignoring unusable saved category order", e);
            return null;
        }
    }

    static void save(CatalogCache cache, String sectionKey, String sourceSignature, long indexedAt,
            List<CatalogSearchIndex.Entry> sourceEntries,
            Map<String, List<CatalogSearchIndex.Entry>> byCategory,
            List<CatalogSearchIndex.Entry> allEntries) {
        try {
            // An identity lookup keeps equal but distinct entries at their own positions and finds
            // only objects taken from sourceEntries; if one object appears twice, its later index
            // wins.
            IdentityHashMap<CatalogSearchIndex.Entry, Integer> positions = new IdentityHashMap<>();
            for (int i = 0; i < sourceEntries.size(); i++) positions.put(sourceEntries.get(i), i);

            JSONArray groups = new JSONArray();
            for (Map.Entry<String, List<CatalogSearchIndex.Entry>> category : byCategory.entrySet()) {
                groups.put(new JSONArray()
                        .put(category.getKey())
                        .put(writePositions(category.getValue(), positions)));
            }
            JSONObject root = new JSONObject()
                    .put("version", 1)
                    .put("key", sourceSignature)
                    .put("indexAt", indexedAt)
                    .put("count", sourceEntries.size())
                    .put("groups", groups)
                    .put("all", writePositions(allEntries, positions));

            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(compressed)) {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The stored text is FORMAT followed by single-line Base64, which matches the decode
            // in load.
            String encoded = FORMAT + Base64.encodeToString(compressed.toByteArray(), Base64.NO_WRAP);
            // A failed cache write is only logged, and the caller is not told.
            if (!cache.writeSearchIndex(sectionKey, encoded)) {
                Log.w("PreparedCatalogStore", "Could not save prepared category order");
            }
        } catch (Exception e) {
            Log.w("PreparedCatalogStore", "Could not serialize prepared category order", e);
        }
    }

    private static JSONArray writePositions(List<CatalogSearchIndex.Entry> entries,
            IdentityHashMap<CatalogSearchIndex.Entry, Integer> positions) throws IOException {
        JSONArray array = new JSONArray();
        for (CatalogSearchIndex.Entry entry : entries) {
            Integer position = positions.get(entry);
            // An entry that is not in sourceEntries by identity aborts the whole save, since its
            // position could not be restored later.
            if (position == null) throw new IOException("Category entry missing from source index");
            array.put(position.intValue());
        }
        return array;
    }

    private static List<CatalogSearchIndex.Entry> readPositions(JSONArray array,
            List<CatalogSearchIndex.Entry> sourceEntries) throws Exception {
        List<CatalogSearchIndex.Entry> entries = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            int position = array.getInt(i);
            // With 5 source entries, valid positions are 0 to 4; position 5 throws, and load
            // treats the snapshot as a miss.
            if (position < 0 || position >= sourceEntries.size()) {
                throw new IOException("Category entry outside source index");
            }
            entries.add(sourceEntries.get(position));
        }
        return Collections.unmodifiableList(entries);
    }
}
