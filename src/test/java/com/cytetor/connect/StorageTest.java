/*
 * Exercises storage in the Robolectric app's files folder: CatalogCache round trips, expiry and
 * unreadable files, then CatalogFtsSearch matching and its guarded append.
 */
package com.cytetor.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheKeepsValuesEncryptedAndDropsOldOrDamagedOnes() throws Exception {
        CatalogCache cache = new CatalogCache(context);
        assertTrue(cache.write("movies", "[\"Café\"]"));
        // A second cache object reads what the first wrote, so the value lives in the file.
        assertEquals("[\"Café\"]", new CatalogCache(context).read("movies", 60_000));
        File stored = new File(context.getFilesDir(), "catalog-cache").listFiles()[0];
        assertFalse(new String(Files.readAllBytes(stored.toPath()), "UTF-8").contains("Café"));

        // Written as if two minutes old: a 60-second limit rejects it, while a limit of 0 still
        // returns it.
        assertTrue(cache.write("old", "value", System.currentTimeMillis() - 120_000));
        assertNull(cache.read("old", 60_000));
        assertEquals("value", cache.read("old", 0));

        // The first listed file is the movies entry; plain bytes there make read give null instead
        // of throwing.
        Files.write(stored.toPath(), "not encrypted".getBytes("UTF-8"));
        assertNull(cache.read("movies", 60_000));
    }

    private static CatalogSearchIndex.Entry entry(String title) {
        // Only the title varies; it fills two slots and every other field is zero, empty or false.
        return new CatalogSearchIndex.Entry(title, "1", 0, title, 0, 0, "", "", "", "", 0, 0, false);
    }

    @Test
    public void ftsFindsPrefixesWithoutAccentsAndGuardsAppend() {
        CatalogFtsSearch fts = new CatalogFtsSearch(new File(context.getFilesDir(), "fts.db"));
        List<CatalogSearchIndex.Entry> entries = Arrays.asList(entry("Café Society"), entry("Cable Guy"),
                entry("Star Trek"));
        fts.replace("movies", entries, 1000);
        // Results are positions in the list given to replace: cafe finds Café at 0, ca prefixes
        // two titles, and case does not matter.
        assertEquals(Collections.singletonList(0), fts.find("movies", "cafe"));
        assertEquals(2, fts.find("movies", "ca").size());
        assertEquals(Collections.singletonList(2), fts.find("movies", "STAR tr"));
        assertNull(fts.find("series", "cafe"));

        assertFalse(fts.append("movies", Collections.singletonList(entry("Cars")), 2, 3, 2000));
        assertFalse(fts.append("movies", Collections.singletonList(entry("Cars")), 3, 5, 2000));
        // With three entries indexed, only the call passing 3, the count so far, and 4, that count
        // plus the one new entry, is accepted; the refused calls add nothing.
        assertTrue(fts.append("movies", Collections.singletonList(entry("Cars")), 3, 4, 2000));
        assertEquals(Collections.singletonList(3), fts.find("movies", "cars"));
        fts.close();
    }
}
