/*
 * Keeps a SQLite FTS5 full-text index of catalog entry titles, with each title row tagged by a
 * cache key and its position in that catalog's entry list. The connection opens lazily on first
 * use, and writes run inside immediate transactions. The metadata table records each key's source
 * timestamp and entry count, and only the eight newest keys are kept. Any SQLite failure or
 * missing native library sets a sticky unavailable flag and closes the connection. After that,
 * replace and append do nothing and find returns null until clear deletes the database and resets
 * the flag.
 */
package com.cytetor.connect;

import android.util.Log;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.driver.bundled.BundledSQLiteDriver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CatalogFtsSearch {
    private static final String TABLE = "catalog_search_entries";
    private static final String META = "catalog_search_meta";
    /**
     * Number of cache keys kept. Keys past this, ordered by source timestamp and then rowid, are
     * pruned on every write.
     */
    private static final int MAX_CACHED_INDEXES = 8;
    /**
     * Runs of Unicode letters and digits only, so a token can never hold a quote or an FTS5
     * operator.
     */
    private static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}]+");

    private final File databaseFile;
    private BundledSQLiteDriver driver;
    private SQLiteConnection connection;
    /**
     * Stays true after the first failure, so the database is not reopened on every call.
     */
    private boolean unavailable;

    public CatalogFtsSearch(File databaseFile) {
        this.databaseFile = databaseFile;
    }

    public synchronized void replace(String cacheKey, List<CatalogSearchIndex.Entry> entries,
                              long sourceTimestamp) {
        if (unavailable || cacheKey == null || entries == null) return;
        try {
            ensureDatabase();
            // With no source timestamp the current time is stored. That rarely matches the stored
            // value, so such calls nearly always rebuild the index.
            long timestamp = sourceTimestamp > 0 ? sourceTimestamp : System.currentTimeMillis();
            long[] existing = metadata(cacheKey);
            // Skip rebuilding when the stored timestamp and row count already match.
            if (existing != null && existing[0] == timestamp
                    && existing[1] == entries.size()) return;
            // BEGIN IMMEDIATE takes the write lock at the start, so the delete, inserts, metadata
            // upsert and prune either all commit or all roll back.
            execute("BEGIN IMMEDIATE");
            try {
                deleteIndex(cacheKey);
                try (SQLiteStatement insert = connection.prepare("INSERT INTO " + TABLE
                        + "(title,cache_key,entry_index) VALUES (?,?,?)")) {
                    for (int index = 0; index < entries.size(); index++) {
                        // Each entry's key is stored as the searchable title, and its list
                        // position is stored as entry_index so matches can be mapped back.
                        insert.bindText(1, entries.get(index).key);
                        insert.bindText(2, cacheKey);
                        insert.bindLong(3, index);
                        insert.step();
                        insert.reset();
                    }
                }
                try (SQLiteStatement meta = connection.prepare("INSERT OR REPLACE INTO " + META
                        + "(cache_key,source_timestamp,entry_count) VALUES (?,?,?)")) {
                    meta.bindText(1, cacheKey);
                    meta.bindLong(2, timestamp);
                    meta.bindLong(3, entries.size());
                    meta.step();
                }
                pruneOldIndexes();
                execute("COMMIT");
            } catch (Exception e) {
                try {
                    execute("ROLLBACK");
                } catch (Exception ignored) {
                }
                // Rethrown after the rollback, so the outer catch disables FTS for any failed
                // rebuild.
                throw e;
            }
        } catch (Exception | LinkageError e) {
            disable(e);
        }
    }

    public synchronized boolean append(String cacheKey, List<CatalogSearchIndex.Entry> entries,
                                int expectedStartIndex, int totalEntryCount,
                                long sourceTimestamp) {
        if (unavailable || cacheKey == null || entries == null) return false;
        try {
            ensureDatabase();
            long[] existing = metadata(cacheKey);
            // Appends only when the index already holds exactly expectedStartIndex rows and the
            // total adds up. For example, 200 stored rows, start 200, 50 new entries and total 250
            // pass, and the new rows get indexes 200 to 249. A mismatch returns false without
            // disabling FTS.
            if (existing == null || existing[1] != expectedStartIndex
                    || totalEntryCount != expectedStartIndex + entries.size()) return false;
            long timestamp = sourceTimestamp > 0 ? sourceTimestamp : System.currentTimeMillis();
            execute("BEGIN IMMEDIATE");
            try {
                try (SQLiteStatement insert = connection.prepare("INSERT INTO " + TABLE
                        + "(title,cache_key,entry_index) VALUES (?,?,?)")) {
                    for (int index = 0; index < entries.size(); index++) {
                        insert.bindText(1, entries.get(index).key);
                        insert.bindText(2, cacheKey);
                        insert.bindLong(3, expectedStartIndex + index);
                        insert.step();
                        insert.reset();
                    }
                }
                try (SQLiteStatement meta = connection.prepare("INSERT OR REPLACE INTO " + META
                        + "(cache_key,source_timestamp,entry_count) VALUES (?,?,?)")) {
                    meta.bindText(1, cacheKey);
                    meta.bindLong(2, timestamp);
                    meta.bindLong(3, totalEntryCount);
                    meta.step();
                }
                pruneOldIndexes();
                execute("COMMIT");
                return true;
            } catch (Exception e) {
                try {
                    execute("ROLLBACK");
                } catch (Exception ignored) {
                }
                throw e;
            }
        } catch (Exception | LinkageError e) {
            disable(e);
            return false;
        }
    }

    /** Returns null when FTS is unavailable or no index exists for the key. */
    public synchronized List<Integer> find(String cacheKey, String query) {
        // Results: null when FTS is unavailable or the key is null or unknown, empty when the
        // query has no tokens, otherwise the matching entry positions. There is no ORDER BY, so
        // positions come back in SQLite's order.
        if (unavailable || cacheKey == null) return null;
        String matchQuery = toMatchQuery(query);
        // A query with no letters or digits returns an empty list before the database is opened.
        if (matchQuery.isEmpty()) return new ArrayList<>();
        try {
            ensureDatabase();
            if (metadata(cacheKey) == null) return null;
            List<Integer> values = new ArrayList<>();
            try (SQLiteStatement select = connection.prepare("SELECT CAST(entry_index AS INTEGER) FROM "
                    + TABLE + " WHERE " + TABLE + " MATCH ? AND cache_key=?")) {
                select.bindText(1, matchQuery);
                select.bindText(2, cacheKey);
                while (select.step()) {
                    long value = select.getLong(0);
                    // Rows whose position does not fit a non-negative int are dropped rather than
                    // cast.
                    if (value >= 0 && value <= Integer.MAX_VALUE) values.add((int) value);
                }
            }
            return values;
        } catch (Exception | LinkageError e) {
            disable(e);
            return null;
        }
    }

    public synchronized void clear() {
        // Closes the connection before deleting, then removes the rollback journal and WAL sidecar
        // files along with the database. Clearing the flag lets the next call try FTS again.
        closeConnection();
        unavailable = false;
        deleteFile(databaseFile);
        deleteFile(new File(databaseFile.getPath() + "-journal"));
        deleteFile(new File(databaseFile.getPath() + "-wal"));
        deleteFile(new File(databaseFile.getPath() + "-shm"));
    }

    public synchronized void close() {
        closeConnection();
    }

    /**
     * Converts free text to an FTS5 query of quoted token prefixes joined by AND.
     */
    static String toMatchQuery(String query) {
        // Example: normalized text "star wars 2" becomes "star"* AND "wars"* AND "2"*, so every
        // token must appear, each as a prefix.
        String normalized = CatalogSearchIndex.normalize(query);
        Matcher matcher = TOKEN.matcher(normalized);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            if (builder.length() > 0) builder.append(" AND ");
            builder.append('"').append(matcher.group()).append("\"*");
        }
        return builder.toString();
    }

    private void ensureDatabase() throws Exception {
        if (connection != null) return;
        File parentDir = databaseFile.getParentFile();
        if (parentDir != null && !parentDir.exists()
                && !parentDir.mkdirs() && !parentDir.isDirectory()) {
            throw new IOException("Cannot create search database directory");
        }
        if (driver == null) driver = new BundledSQLiteDriver();
        // SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE | SQLITE_OPEN_FULLMUTEX
        connection = driver.open(databaseFile.getAbsolutePath(), 65542);
        // title is the only indexed column. cache_key and entry_index are UNINDEXED, so MATCH
        // searches titles and cache_key is filtered as a plain column. The prefix option builds
        // indexes for prefixes of one to four characters.
        execute("CREATE VIRTUAL TABLE IF NOT EXISTS " + TABLE
                + " USING fts5(title,cache_key UNINDEXED,entry_index UNINDEXED,"
                + "tokenize='unicode61 remove_diacritics 2',prefix='1 2 3 4')");
        execute("CREATE TABLE IF NOT EXISTS " + META
                + "(cache_key TEXT PRIMARY KEY,source_timestamp INTEGER NOT NULL,"
                + "entry_count INTEGER NOT NULL)");
    }

    /**
     * Returns the stored source timestamp and entry count for the key, or null when none is
     * stored. Callers need an open connection.
     */
    private long[] metadata(String cacheKey) throws Exception {
        try (SQLiteStatement select = connection.prepare("SELECT source_timestamp,entry_count FROM "
                + META + " WHERE cache_key=?")) {
            select.bindText(1, cacheKey);
            if (!select.step()) return null;
            return new long[]{select.getLong(0), select.getLong(1)};
        }
    }

    private void deleteIndex(String cacheKey) throws Exception {
        try (SQLiteStatement delete = connection.prepare("DELETE FROM " + TABLE
                + " WHERE cache_key=?")) {
            delete.bindText(1, cacheKey);
            while (delete.step()) {
                // Step until the statement is done.
            }
        }
        try (SQLiteStatement delete = connection.prepare("DELETE FROM " + META
                + " WHERE cache_key=?")) {
            delete.bindText(1, cacheKey);
            while (delete.step()) {
                // Step until the statement is done.
            }
        }
    }

    private void pruneOldIndexes() throws Exception {
        // Removes the title rows of every key past the newest eight. This has to run before the
        // metadata delete below, because the subquery finds the old keys only while their metadata
        // rows still exist. LIMIT -1 means no limit, so every key after OFFSET 8 is dropped.
        execute("DELETE FROM " + TABLE + " WHERE cache_key IN (SELECT cache_key FROM " + META
                + " ORDER BY source_timestamp DESC,rowid DESC LIMIT -1 OFFSET "
                + MAX_CACHED_INDEXES + ")");
        // Then keeps only the newest eight metadata rows. For example, with nine keys the oldest
        // key loses both its title rows and its metadata.
        execute("DELETE FROM " + META + " WHERE cache_key NOT IN (SELECT cache_key FROM "
                + META + " ORDER BY source_timestamp DESC,rowid DESC LIMIT "
                + MAX_CACHED_INDEXES + ")");
    }

    /**
     * Steps until the statement reports no more rows, so statements that return no rows still run
     * fully.
     */
    private void execute(String sql) throws Exception {
        try (SQLiteStatement statement = connection.prepare(sql)) {
            while (statement.step()) {
                // Control statements do not return rows.
            }
        }
    }

    private void disable(Throwable error) {
        Log.w("CatalogFtsSearch", "Bundled FTS5 unavailable; using local prefix fallback", error);
        unavailable = true;
        closeConnection();
    }

    private void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception ignored) {
            }
            connection = null;
        }
    }

    private static void deleteFile(File file) {
        if (file.exists()) file.delete();
    }
}
