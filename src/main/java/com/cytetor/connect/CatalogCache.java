/*
 * Stores encrypted string values on disk in two app-private folders, one for catalog data and one
 * for search indexes, with each value in its own file named after a hash of its key. The public
 * methods are synchronized and call shared private read and write helpers, which encode through
 * CatalogStorageCodec and hand encryption to a DeviceIdentity. File modification times act as
 * freshness stamps: reads can reject files older than a maximum age, and writes can set a chosen
 * timestamp. If the DeviceIdentity cannot be built, reads return null and writes return false.
 */
package com.cytetor.connect;

import android.content.Context;
import android.util.AtomicFile;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class CatalogCache {
    private final File directory;
    private final File searchIndexDirectory;
    /**
     * Null when the DeviceIdentity constructor threw. Read and write check this before they touch
     * any file.
     */
    private DeviceIdentity secrets;

    /**
     * Adapts the DeviceIdentity to the codec's Secrets interface. The field is read on each call,
     * so the adapter is only handed out after the null check in read or write has passed.
     */
    private CatalogStorageCodec.Secrets storageSecrets() {
        return new CatalogStorageCodec.Secrets() {
            @Override
            public String encrypt(String value) throws Exception {
                return secrets.encryptValue(value);
            }

            @Override
            public String decrypt(String value) throws Exception {
                return secrets.decryptValue(value);
            }
        };
    }

    public CatalogCache(Context context) {
        directory = new File(context.getFilesDir(), "catalog-cache");
        searchIndexDirectory = new File(context.getFilesDir(), "catalog-search-index");
        directory.mkdirs();
        searchIndexDirectory.mkdirs();
        // A stored version other than 2, including the default 0 on first run, empties the catalog
        // folder once and then records 2. clear deletes files only in the catalog folder, not in
        // the search index folder.
        int version = context.getSharedPreferences("catalog_security", Context.MODE_PRIVATE)
                .getInt("version", 0);
        if (version != 2) {
            // Reset the catalog cache once when the storage version differs.
            clear();
            context.getSharedPreferences("catalog_security", Context.MODE_PRIVATE).edit()
                    .putInt("version", 2).apply();
        }
        try {
            secrets = new DeviceIdentity(context);
        } catch (Exception e) {
            secrets = null;
            Log.w("CatalogCache", "Encrypted catalog cache unavailable", e);
        }
    }

    /**
     * Hashing with SHA-256 makes any key safe to use as a file name: each name is 64 lowercase hex
     * characters plus ".json". The same key always maps to the same file, so read, write, touch
     * and remove all act on one path.
     */
    private File file(File parent, String key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(key.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        for (byte value : hash) builder.append(String.format("%02x", value & 0xff));
        return new File(parent, builder + ".json");
    }

    /**
     * Returns the decoded value, or null when encryption is unavailable, the file is missing, the
     * file is older than maxAgeMillis, or decoding fails. Only failures other than a missing file
     * are logged.
     */
    private String read(File parent, String key, long maxAgeMillis) {
        try {
            if (secrets == null) return null;
            File target = file(parent, key);
            InputStream input = new AtomicFile(target).openRead();
            try {
                // A max age of zero or less turns the age check off. For example, a max of 3600000
                // with a file last modified two hours ago gives 7200000 > 3600000, so the method
                // returns null.
                if (maxAgeMillis > 0
                        && System.currentTimeMillis() - target.lastModified() > maxAgeMillis) {
                    return null;
                }
                return CatalogStorageCodec.read(input, storageSecrets());
            } finally {
                if (input != null) input.close();
            }
        } catch (FileNotFoundException ignored) {
        } catch (Exception e) {
            Log.w("CatalogCache", "Could not restore saved catalog", e);
        }
        return null;
    }

    public synchronized String read(String key, long maxAgeMillis) {
        return read(directory, key, maxAgeMillis);
    }

    public synchronized void remove(String key) {
        try {
            new AtomicFile(file(directory, key)).delete();
        } catch (Exception ignored) {
        }
    }

    public synchronized String readSearchIndex(String key) {
        // Age 0 means a search index never expires here, however old its file is.
        return read(searchIndexDirectory, key, 0);
    }

    public synchronized boolean hasSearchIndex(String key) {
        try {
            return file(searchIndexDirectory, key).isFile();
        } catch (Exception e) {
            return false;
        }
    }

    /** Returns the modification time of the cache file for key, or 0 when absent. */
    public synchronized long lastModified(String key) {
        try {
            File source = file(directory, key);
            // A missing file gives 0 instead of an exception, so 0 can be compared like any
            // timestamp.
            return source.exists() ? source.lastModified() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public synchronized long lastModifiedSearchIndex(String key) {
        try {
            File source = file(searchIndexDirectory, key);
            return source.exists() ? source.lastModified() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only a file that already exists is stamped, and a timestamp of zero or less means now.
     * Returns false when the file is missing or setLastModified fails.
     */
    public synchronized boolean touchSearchIndex(String key, long timestamp) {
        try {
            File target = file(searchIndexDirectory, key);
            return target.isFile()
                    && target.setLastModified(timestamp > 0 ? timestamp : System.currentTimeMillis());
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized boolean write(String key, String value) {
        return write(directory, key, value, 0);
    }

    public synchronized boolean write(String key, String value, long timestamp) {
        return write(directory, key, value, timestamp);
    }

    public synchronized boolean writeSearchIndex(String key, String value) {
        return write(searchIndexDirectory, key, value, 0);
    }

    public synchronized boolean writeSearchIndex(String key, String value, long timestamp) {
        return write(searchIndexDirectory, key, value, timestamp);
    }

    private boolean write(File parent, String key, String value, long timestamp) {
        AtomicFile atomicFile = null;
        FileOutputStream output = null;
        try {
            if (secrets == null) return false;
            // The folder may have been deleted since construction, so it is recreated here. The
            // isDirectory check accepts the case where mkdirs fails because the folder now exists.
            if (!parent.exists() && !parent.mkdirs() && !parent.isDirectory()) return false;
            File target = file(parent, key);
            atomicFile = new AtomicFile(target);
            output = atomicFile.startWrite();
            CatalogStorageCodec.write(output, value, storageSecrets());
            atomicFile.finishWrite(output);
            output = null;
            // Apply the given timestamp after the write so the file carries it
            // instead of the time of writing.
            if (timestamp > 0) target.setLastModified(timestamp);
            // Counts the write as done only if a non-empty file exists after the commit.
            return target.isFile() && target.length() > 0;
        } catch (Exception e) {
            try {
                // output is set to null after finishWrite, so failWrite runs only while a write is
                // still open. An exception after the commit leaves the new file in place.
                if (atomicFile != null && output != null) atomicFile.failWrite(output);
            } catch (Exception ignored) {
            }
            Log.w("CatalogCache", "Could not persist encrypted catalog data", e);
            return false;
        }
    }

    public synchronized void clear() {
        File[] files = directory.listFiles();
        if (files == null) return;
        for (File file : files) if (file.isFile()) file.delete();
    }
}
