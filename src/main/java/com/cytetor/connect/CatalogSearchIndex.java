/*
 * Builds, searches and serializes an in-memory catalog of media entries. from turns a provider
 * JSON item into an immutable Entry. build and append derive a SearchIndex that maps each token of
 * an entry's normalized title to the sorted indexes of the entries containing it, and
 * findPositions answers prefix queries against that table. encode writes entries and token table
 * as gzip-compressed JSON behind a "csi3:" tag; decodeSearchIndex reads it back with validation,
 * or rebuilds tokens for the older "csi2:" form. encodeEntries and decodeEntries keep a token-free
 * "cce1:" entry list, and sort and prefix give binary-searched title lookups over a key-sorted
 * list.
 */
package com.cytetor.connect;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CatalogSearchIndex {
    /**
     * Tokens are maximal runs of Unicode letters and digits; everything else only separates them,
     * so the regex splits "spider-man 2" into "spider", "man" and "2".
     */
    private static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}]+");

    private CatalogSearchIndex() {}

    public static String normalize(String value) {
        return CatalogText.normalize(value);
    }

    /**
     * Checks keys in the given order and returns the first value that is non-empty after trimming;
     * a null source or no match gives "".
     */
    private static String firstValue(JSONObject source, String... keys) {
        if (source == null) return "";
        for (String key : keys) {
            String value = source.optString(key, "").trim();
            if (!value.isEmpty()) return value;
        }
        return "";
    }

    /**
     * Joins every non-empty quality-like field of item and then of info with single spaces, e.g.
     * resolution "1080p" in item and quality "HD" in info give "1080p HD"; nothing found gives "".
     */
    private static String qualityText(JSONObject item, JSONObject info) {
        StringBuilder text = new StringBuilder();
        String[] keys = {"resolution", "video_resolution", "video-resolution", "quality", "stream-quality", "video"};
        JSONObject[] roots = {item, info};
        for (JSONObject root : roots) {
            if (root == null) continue;
            for (String key : keys) {
                String value = root.optString(key, "").trim();
                if (!value.isEmpty()) text.append(' ').append(value);
            }
        }
        return text.toString().trim();
    }

    /**
     * Title prefers "name", then "title", then a dash. Series read "series_id", other types
     * "stream_id". Cover, source, size and extension read from item first and fall back to the
     * nested info object only when the item value is empty or zero.
     */
    public static Entry from(String type, String category, int position, JSONObject item, boolean adult) {
        String title = item.optString("name", item.optString("title", "—"));
        String id = item.optString("SERIEN".equals(type) ? "series_id" : "stream_id", "");
        String added = item.optString("added", item.optString("added_at", "")).trim();
        double rating = item.optDouble("rating", 0.0);
        // A missing or non-positive rating falls back to rating_5based; NaN fails the <= 0 test,
        // so it is not replaced here but is zeroed by the following check.
        if (rating <= 0) rating = item.optDouble("rating_5based", 0.0);
        if (Double.isNaN(rating) || Double.isInfinite(rating)) rating = 0.0;
        JSONObject info = item.optJSONObject("info");
        String cover = firstValue(item, "cover_big", "stream_icon", "cover", "movie_image", "poster", "tvg-logo", "image");
        if (cover.isEmpty()) cover = firstValue(info, "cover_big", "stream_icon", "cover", "movie_image", "poster", "tvg-logo", "image");
        String source = firstValue(item, "direct_source", "stream_url", "url");
        if (source.isEmpty()) source = firstValue(info, "direct_source", "stream_url", "url");
        int width = item.optInt("width", 0);
        int height = item.optInt("height", 0);
        if (info != null) {
            if (width == 0) width = info.optInt("width", 0);
            if (height == 0) height = info.optInt("height", 0);
        }
        String extension = firstValue(item, "container_extension");
        if (extension.isEmpty()) extension = firstValue(info, "container_extension");
        return new Entry(title, category, position, id, CatalogText.added(added), rating, cover, source, extension, qualityText(item, info), width, height, adult);
    }

    /**
     * Copies the list first, so later changes to the caller's list cannot shift the indexes the
     * token table points at; null builds an empty index. The result is marked as not persisted.
     */
    public static SearchIndex build(List<Entry> entries) {
        return build(new ArrayList<>(entries != null ? entries : Collections.emptyList()), false);
    }

    /**
     * New entries get indexes continuing after the base's, e.g. a base of 10 entries plus 3 added
     * gives 10 to 12. All base postings lie below that offset and new ones rise in order, so
     * appending keeps every posting list ascending. A null base falls back to build, and an empty
     * addition returns base itself.
     */
    public static SearchIndex append(SearchIndex base, List<Entry> addedEntries) {
        if (base == null) return build(addedEntries);
        List<Entry> added = addedEntries != null ? addedEntries : Collections.emptyList();
        if (added.isEmpty()) return base;
        List<Entry> combined = new ArrayList<>(base.entries.size() + added.size());
        combined.addAll(base.entries);
        int offset = combined.size();
        combined.addAll(added);
        Map<String, List<Integer>> additions = new TreeMap<>();
        for (int addedIndex = 0; addedIndex < added.size(); addedIndex++) {
            Matcher matcher = TOKEN.matcher(added.get(addedIndex).key);
            // A set, so a title that repeats a word lists the entry only once under that token.
            Set<String> tokens = new HashSet<>();
            while (matcher.find()) tokens.add(matcher.group());
            for (String token : tokens) additions.computeIfAbsent(token, unused -> new ArrayList<>()).add(offset + addedIndex);
        }
        // The TreeMap keeps tokens in sorted order, which lowerBound and the forward scan in
        // findPositions rely on.
        TreeMap<String, int[]> merged = new TreeMap<>();
        for (int i = 0; i < base.tokens.length; i++) merged.put(base.tokens[i], base.postings[i]);
        for (Map.Entry<String, List<Integer>> addition : additions.entrySet()) {
            int[] existing = merged.get(addition.getKey());
            List<Integer> values = addition.getValue();
            if (existing == null) {
                int[] created = new int[values.size()];
                for (int i = 0; i < values.size(); i++) created[i] = values.get(i);
                merged.put(addition.getKey(), created);
            } else {
                int[] next = Arrays.copyOf(existing, existing.length + values.size());
                for (int i = 0; i < values.size(); i++) next[existing.length + i] = values.get(i);
                merged.put(addition.getKey(), next);
            }
        }
        String[] tokens = new String[merged.size()];
        int[][] postings = new int[merged.size()][];
        int index = 0;
        for (Map.Entry<String, int[]> item : merged.entrySet()) {
            tokens[index] = item.getKey();
            postings[index++] = item.getValue();
        }
        // Marked persisted even when base was not.
        return new SearchIndex(combined, tokens, postings, true);
    }

    /**
     * Immutable catalog row; key is the normalized title that token and prefix lookups work on.
     */
    public static final class Entry {
        public final String title, key, categoryId, itemId, coverUrl, directSource, containerExtension, qualityText;
        public final int position, width, height;
        public final long added;
        public final double rating;
        public final boolean adult;
        public Entry(String title, String category, int position, String id, long added, double rating, String cover, String source, String extension, String quality, int width, int height, boolean adult) {
            // Null strings become "" so later code can call string methods without checks.
            this.title = title != null ? title : ""; key = normalize(this.title); categoryId = category != null ? category : ""; this.position = position; itemId = id != null ? id : ""; this.added = added; this.rating = rating; coverUrl = cover != null ? cover : ""; directSource = source != null ? source : ""; containerExtension = extension != null ? extension : ""; qualityText = quality != null ? quality : "";
            // Negative sizes clamp to 0.
            this.width = Math.max(0, width); this.height = Math.max(0, height); this.adult = adult;
        }
        /**
         * Uses itemId when present, else title: kind "movie" with itemId "42" gives "movie|42",
         * and with an empty itemId and title "Heat" gives "movie|Heat".
         */
        public String favoriteId(String kind) {
            return kind + "|" + (itemId.isEmpty() ? title : itemId);
        }
    }

    /**
     * tokens is sorted ascending and postings[i] holds the ascending entry indexes for tokens[i];
     * the encoder and findPositions both depend on that pairing.
     */
    public static final class SearchIndex {
        public final List<Entry> entries; private final String[] tokens; private final int[][] postings;
        private final boolean persistedTokenIndex;
        private SearchIndex(List<Entry> entries, String[] tokens, int[][] postings, boolean persistedTokenIndex) {
            // The list is wrapped in an unmodifiable view, not copied, so changes to the list
            // passed in would show through.
            this.entries = Collections.unmodifiableList(entries); this.tokens = tokens; this.postings = postings; this.persistedTokenIndex = persistedTokenIndex;
        }
        public boolean hasPersistedTokenIndex() {
            return persistedTokenIndex;
        }
        /**
         * Each query token matches every indexed token it is a prefix of, and an entry must match
         * all query tokens. Example: with tokens "war", "wars" and "wave", the needle "wa" starts
         * at lower bound "war" and unites all three posting lists; a second needle matching
         * nothing returns an empty list at once. Results are ascending indexes into entries, not
         * Entry.position values.
         */
        public List<Integer> findPositions(String query) {
            String normalized = normalize(query); Matcher matcher = TOKEN.matcher(normalized); Set<String> needles = new HashSet<>();
            while (matcher.find()) needles.add(matcher.group()); if (needles.isEmpty()) return new ArrayList<>();
            BitSet hits = null;
            for (String needle : needles) {
                int index = lowerBound(tokens, needle); BitSet current = new BitSet(entries.size());
                while (index < tokens.length && tokens[index].startsWith(needle)) { for (int position : postings[index]) current.set(position); index++; }
                if (current.isEmpty()) return new ArrayList<>();
                // The first needle seeds the set; each later one intersects it.
                if (hits == null) hits = current; else hits.and(current);
                if (hits.isEmpty()) return new ArrayList<>();
            }
            List<Integer> result = new ArrayList<>(hits.cardinality());
            for (int i = hits.nextSetBit(0); i >= 0; i = hits.nextSetBit(i + 1)) result.add(i);
            return result;
        }
    }

    public static String encode(List<Entry> entries) throws JSONException, IOException {
        return encode(build(entries));
    }

    /**
     * The anonymous GZIPOutputStream subclass sets its deflater to fastest compression. Closing
     * the writer chain writes the gzip trailer, so the bytes are taken only after the try block.
     * Each entry is a 13-value array in a fixed order that decodeStreamingIndex reads back by
     * position, followed by [token, [positions]] pairs.
     */
    public static String encode(SearchIndex index) throws JSONException, IOException {
        if (index == null) throw new IOException("Missing search index");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (JsonWriter json = new JsonWriter(new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(out, 65536) {{ def.setLevel(Deflater.BEST_SPEED); }}, StandardCharsets.UTF_8), 65536))) {
            json.beginObject().name("entries").beginArray();
            for (Entry e : index.entries) {
                json.beginArray().value(e.title).value(e.categoryId).value(e.position)
                        .value(e.itemId).value(e.added).value(e.rating).value(e.coverUrl)
                        .value(e.directSource).value(e.containerExtension).value(e.qualityText)
                        .value(e.width).value(e.height).value(e.adult).endArray();
            }
            json.endArray().name("tokens").beginArray();
            for (int t = 0; t < index.tokens.length; t++) {
                json.beginArray().value(index.tokens[t]).beginArray();
                for (int p : index.postings[t]) json.value(p);
                json.endArray().endArray();
            }
            json.endArray().endObject();
        }
        // The five-character tag is what decodeSearchIndex dispatches on and strips before Base64
        // decoding.
        return "csi3:" + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static List<Entry> decode(String encoded) throws Exception {
        return decodeSearchIndex(encoded).entries;
    }

    /**
     * "csi3:" goes to the streaming reader. "csi2:" holds a bare gzip-compressed JSON array of
     * entry rows whose token table is rebuilt, so that result is marked not persisted. Anything
     * else, including null, is rejected.
     */
    public static SearchIndex decodeSearchIndex(String encoded) throws Exception {
        if (encoded != null && encoded.startsWith("csi3:")) return decodeStreamingIndex(encoded);
        if (encoded == null || (!encoded.startsWith("csi2:") && !encoded.startsWith("csi3:"))) throw new IOException("Unsupported catalog index");
        boolean v3 = encoded.startsWith("csi3:");
        byte[] compressed = Base64.decode(encoded.substring(5), Base64.NO_WRAP);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            byte[] buffer = new byte[8192]; int count;
            while ((count = zip.read(buffer)) != -1) {
                // The size check runs before each write, so the buffer never grows past 64 MiB of
                // decompressed text.
                if (raw.size() + count > 64 * 1024 * 1024) throw new IOException("Catalog index too large");
                raw.write(buffer, 0, count);
            }
        }
        String text = raw.toString("UTF-8");
        JSONArray rows = null; JSONArray tokenRows = null;
        if (v3) {
            JSONObject document = new JSONObject(text);
            rows = document.getJSONArray("entries"); tokenRows = document.getJSONArray("tokens");
        } else rows = new JSONArray(text);
        List<Entry> entries = decodeEntryRows(rows);
        if (!v3) return build(entries, false);
        if (tokenRows.length() == 0 && !entries.isEmpty()) throw new IOException("Missing search token index");
        String[] tokens = new String[tokenRows.length()]; int[][] postings = new int[tokenRows.length()][];
        String previousToken = "";
        for (int i = 0; i < tokenRows.length(); i++) {
            JSONArray pair = tokenRows.getJSONArray(i); if (pair.length() < 2) throw new IOException("Invalid search token row");
            String token = pair.getString(0);
            if (token.isEmpty() || i > 0 && previousToken.compareTo(token) >= 0) throw new IOException("Unsorted search token index");
            JSONArray numbers = pair.getJSONArray(1);
            tokens[i] = token; postings[i] = new int[numbers.length()]; int previousPosting = -1;
            for (int j = 0; j < numbers.length(); j++) {
                int position = numbers.getInt(j); if (position <= previousPosting || position < 0 || position >= entries.size()) throw new IOException("Invalid search posting");
                postings[i][j] = position; previousPosting = position;
            }
            previousToken = token;
        }
        return new SearchIndex(entries, tokens, postings, true);
    }

    /**
     * Parses straight from the decompressed stream instead of buffering the whole text. Sections
     * may come in either order, unknown names are skipped, and each of "entries" and "tokens" must
     * appear exactly once.
     */
    private static SearchIndex decodeStreamingIndex(String encoded) throws Exception {
        // substring(5) drops the "csi3:" tag.
        byte[] compressed = Base64.decode(encoded.substring(5), Base64.NO_WRAP);
        List<Entry> entries = new ArrayList<>(); List<String> tokens = new ArrayList<>(); List<int[]> postings = new ArrayList<>();
        boolean seenEntries = false, seenTokens = false;
        // Caps the decompressed size to guard against oversized payloads.
        try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(compressed)); InputStream limited = new FilterInputStream(zip) {
            // Budget of decompressed bytes, charged by both read overloads as the JSON reader
            // pulls data.
            private long remaining = 64L * 1024 * 1024;
            private void count(int bytes) throws IOException {
                // End of stream (-1) and zero-length reads leave the budget unchanged.
                if (bytes <= 0) return;
                remaining -= bytes;
                if (remaining < 0) throw new IOException("Catalog index too large");
            }
            @Override public int read() throws IOException {
                int value = super.read(); if (value >= 0) count(1); return value;
            }
            @Override public int read(byte[] buffer, int offset, int length) throws IOException {
                int bytes = super.read(buffer, offset, length); count(bytes); return bytes;
            }
        }; JsonReader reader = new JsonReader(new InputStreamReader(limited, StandardCharsets.UTF_8))
        ) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("entries".equals(name)) {
                    if (seenEntries) throw new IOException("Duplicate entries"); seenEntries = true;
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginArray();
                        // Java evaluates the arguments left to right, so the 13 values must appear
                        // in the order encode writes them; a value of the wrong type makes the
                        // reader throw.
                        entries.add(new Entry(reader.nextString(), reader.nextString(), reader.nextInt(), reader.nextString(), reader.nextLong(), reader.nextDouble(), reader.nextString(), reader.nextString(), reader.nextString(), reader.nextString(), reader.nextInt(), reader.nextInt(), reader.nextBoolean()));
                        while (reader.hasNext()) reader.skipValue();
                        reader.endArray();
                    }
                    reader.endArray();
                } else if ("tokens".equals(name)) {
                    if (seenTokens) throw new IOException("Duplicate tokens"); seenTokens = true;
                    reader.beginArray(); String previous = "";
                    while (reader.hasNext()) {
                        // previous starts as "" and is compared only once a token is stored, so
                        // the first token need only be non-empty; every later one must sort
                        // strictly after its predecessor.
                        reader.beginArray(); String token = reader.nextString(); if (token.isEmpty() || !tokens.isEmpty() && previous.compareTo(token) >= 0) throw new IOException("Unsorted search token index");
                        // count[0] is the number of positions read, count[1] the last position seen.
                        reader.beginArray(); int[] positions = new int[8], count = {0, -1};
                        while (reader.hasNext()) {
                            // Because count[1] starts at -1, this rejects negative positions as
                            // well as repeated or descending ones.
                            int position = reader.nextInt(); if (position <= count[1]) throw new IOException("Invalid search posting");
                            // Capacity doubles from 8, so the ninth position grows the array to
                            // 16.
                            if (count[0] == positions.length) positions = Arrays.copyOf(positions, positions.length * 2);
                            positions[count[0]++] = position; count[1] = position;
                        }
                        reader.endArray(); reader.endArray();
                        tokens.add(token); postings.add(Arrays.copyOf(positions, count[0])); previous = token;
                    }
                    reader.endArray();
                } else reader.skipValue();
            }
            // Rejects anything after the closing brace of the top-level object.
            reader.endObject(); if (reader.peek() != JsonToken.END_DOCUMENT) throw new IOException("Trailing index data");
        }
        if (!seenEntries || !seenTokens) throw new IOException("Incomplete search index");
        // Range is checked after parsing because tokens may precede entries in the document;
        // postings are strictly ascending, so checking the last one covers the whole list.
        for (int[] positions : postings) if (positions.length > 0 && positions[positions.length - 1] >= entries.size()) throw new IOException("Invalid search posting");
        return new SearchIndex(entries, tokens.toArray(new String[0]), postings.toArray(new int[0][]), true);
    }

    /**
     * Stores only entry rows, with no token table, as gzip-compressed JSON at default compression
     * behind a "cce1:" tag; decodeEntries is its reader.
     */
    public static String encodeEntries(List<Entry> entries) throws JSONException, IOException {
        JSONArray serialized = encodeEntryRows(entries);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(serialized.toString().getBytes(StandardCharsets.UTF_8));
        }
        return "cce1:" + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Same 64 MiB decompression cap as the legacy index path; the rows then pass through the
     * lenient decodeEntryRows.
     */
    public static List<Entry> decodeEntries(String encoded) throws IOException, JSONException {
        if (encoded == null || !encoded.startsWith("cce1:")) throw new IOException("Unsupported category cache");
        byte[] compressed = Base64.decode(encoded.substring(5), Base64.NO_WRAP);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            byte[] buffer = new byte[8192]; int count;
            while ((count = zip.read(buffer)) != -1) {
                if (raw.size() + count > 64 * 1024 * 1024) throw new IOException("Category cache too large");
                raw.write(buffer, 0, count);
            }
        }
        return decodeEntryRows(new JSONArray(raw.toString("UTF-8")));
    }

    /**
     * Row layout matches encode's: title, category, position, id, added, rating, cover, source,
     * extension, quality, width, height, adult.
     */
    private static JSONArray encodeEntryRows(List<Entry> entries) throws JSONException {
        JSONArray serialized = new JSONArray();
        for (Entry entry : entries) {
            JSONArray row = new JSONArray();
            row.put(entry.title).put(entry.categoryId).put(entry.position)
                    .put(entry.itemId).put(entry.added).put(entry.rating).put(entry.coverUrl)
                    .put(entry.directSource).put(entry.containerExtension).put(entry.qualityText)
                    .put(entry.width).put(entry.height).put(entry.adult);
            serialized.put(row);
        }
        return serialized;
    }

    /**
     * Lenient: rows that are not arrays or have fewer than 13 values are dropped, and a value that
     * cannot be read falls back to a default, with position -1, numbers 0, strings "" and adult
     * false.
     */
    private static List<Entry> decodeEntryRows(JSONArray rows) {
        List<Entry> entries = new ArrayList<>(rows.length());
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            if (row == null || row.length() < 13) continue;
            entries.add(new Entry(row.optString(0, ""),
                    row.optString(1, ""), row.optInt(2, -1), row.optString(3, ""),
                    row.optLong(4, 0), row.optDouble(5, 0.0), row.optString(6, ""),
                    row.optString(7, ""), row.optString(8, ""), row.optString(9, ""),
                    row.optInt(10, 0), row.optInt(11, 0), row.optBoolean(12, false)));
        }
        return entries;
    }

    /**
     * Entries are visited in index order, so each posting list comes out ascending, while the
     * TreeMap sorts the tokens. Example: keys "red sun" and "sun" give red → [0] and sun → [0, 1].
     */
    private static SearchIndex build(List<Entry> entries, boolean persistedTokenIndex) {
        Map<String, List<Integer>> build = new TreeMap<>();
        for (int i = 0; i < entries.size(); i++) {
            Matcher matcher = TOKEN.matcher(entries.get(i).key);
            Set<String> tokens = new HashSet<>(); while (matcher.find()) tokens.add(matcher.group());
            for (String token : tokens) build.computeIfAbsent(token, k -> new ArrayList<>()).add(i);
        }
        String[] tokens = new String[build.size()]; int[][] postings = new int[build.size()][]; int index = 0;
        for (Map.Entry<String, List<Integer>> item : build.entrySet()) {
            tokens[index] = item.getKey(); List<Integer> values = item.getValue(); postings[index] = new int[values.size()];
            for (int i = 0; i < values.size(); i++) postings[index][i] = values.get(i); index++;
        }
        return new SearchIndex(entries, tokens, postings, persistedTokenIndex);
    }

    /**
     * Binary search for the first element not less than value, or values.length if none. In ["ab",
     * "ac", "b"], "ac" gives 1 and "az" gives 2. The unsigned shift keeps the midpoint
     * non-negative even if low + high overflows.
     */
    private static int lowerBound(String[] values, String value) {
        int low = 0, high = values.length;
        while (low < high) {
            int mid = (low + high) >>> 1; if (values[mid].compareTo(value) < 0) low = mid + 1; else high = mid;
        }
        return low;
    }

    /**
     * Sorts in place by key first, which is the order prefix needs; title, category and position
     * only break ties between equal keys.
     */
    public static void sort(List<Entry> entries) {
        Collections.sort(entries, Comparator.comparing((Entry e) -> e.key)
                .thenComparing(e -> e.title, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(e -> e.categoryId).thenComparingInt(e -> e.position));
    }

    /**
     * Expects a list sorted by key, as sort leaves it. The prefix is compared with keys as given
     * and is not normalized here. A null or empty prefix gives an empty list, not everything.
     */
    public static List<Entry> prefix(List<Entry> sorted, String prefix) {
        List<Entry> output = new ArrayList<>();
        if (prefix == null || prefix.isEmpty()) return output;
        int low = 0; int high = sorted.size();
        // Finds the first key not less than prefix; keys sharing the prefix form one contiguous
        // run from there, so the loop stops at the first non-match.
        while (low < high) { int mid = (low + high)>>>1; if (sorted.get(mid).key.compareTo(prefix) < 0) low=mid+1; else high=mid; }
        for (int i=low;i<sorted.size();i++) { Entry e=sorted.get(i); if (!e.key.startsWith(prefix)) break; output.add(e); }
        return output;
    }
}
