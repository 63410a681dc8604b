/*
 * Tests catalog search in two ways. The UI tests search Movies through the screen, first with the
 * provider running, then after it has stopped, and with the full-text database blocked. The other
 * tests call CatalogText and CatalogSearchIndex directly. The index test builds, encodes, decodes
 * and appends a SearchIndex, checks that damaged encodings are refused, and checks prefix lookup
 * on a sorted entry list.
 */
package com.cytetor.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static void search(MainActivity activity, String text) {
        Screens.type(activity, "Search Movies", text);
        Screens.click(activity, "Search");
    }

    @Test
    public void searchFindsByPrefixWithoutAccentsThenFromTheSavedIndex() {
        provider.ProviderStandIn provider = Screens.provider("stubs/provider/catalog.json");
        MainActivity activity = Screens.signedIn(provider.base());
        Screens.click(activity, "Movies");
        Screens.waitFor(activity, "Drama");
        search(activity, "cafe soc");
        Screens.waitFor(activity, "Café Society");
        assertFalse(Screens.texts(activity).contains("The Long Road"));
        // With the provider stopped, the later searches can only be answered from what the first
        // visit stored.
        provider.stop();

        Screens.click(activity, "‹ Movies");
        Screens.waitFor(activity, "Drama");
        // An upper-case query matches mixed-case titles.
        search(activity, "LAUGH");
        Screens.waitFor(activity, "Laugh Out Loud");
        Screens.click(activity, "‹ Movies");
        Screens.waitFor(activity, "Drama");
        search(activity, "midnight");
        Screens.waitFor(activity, "Nothing found.");
        Screens.click(activity, "‹ Movies");
        Screens.waitFor(activity, "Drama");
        // A blank query shows Nothing found rather than every title.
        search(activity, "  ");
        Screens.waitFor(activity, "Nothing found.");
    }

    @Test
    public void searchWithoutFtsUsesTheIndex() {
        // A directory at catalog-search.db/blocked makes catalog-search.db a directory. The search
        // must still find the title while fts.find returns null, so the result came from the
        // index.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "catalog-search.db/blocked").mkdirs());
        provider.ProviderStandIn provider = Screens.provider("stubs/provider/catalog.json");
        try {
            MainActivity activity = Screens.signedIn(provider.base());
            Screens.click(activity, "Movies");
            Screens.waitFor(activity, "Drama");
            search(activity, "cab");
            Screens.waitFor(activity, "Cable Guy Returns");
            assertEquals(null, activity.fts.find(activity.cacheKey, "cab"));
        } finally {
            provider.stop();
        }
    }

    @Test
    public void textRules() {
        // normalize lowercases, strips accents and maps İ and Ş to plain letters, and null gives
        // an empty string.
        assertEquals("cafe yetiskin", CatalogText.normalize("Café YETİŞKİN"));
        assertEquals("", CatalogText.normalize(null));
        // added accepts epoch seconds with spaces, or a date read as UTC (2024-03-01 gives
        // 1709251200, plus 72000 for 20:00:00 on 2024-05-10); an impossible date or free text
        // gives 0.
        assertEquals(1700000000L, CatalogText.added(" 1700000000 "));
        assertEquals(1709251200L, CatalogText.added("2024-03-01"));
        assertEquals(1715371200L, CatalogText.added("2024-05-10 20:00:00"));
        assertEquals(0L, CatalogText.added("2024-13-45"));
        assertEquals(0L, CatalogText.added("soon"));
    }

    private static CatalogSearchIndex.Entry entry(String title) {
        // Only the title varies; the other fields are zero, empty or false.
        return new CatalogSearchIndex.Entry(title, "1", 0, title, 0, 0, "", "", "", "", 0, 0, false);
    }

    /**
     * Builds a csi3 payload by hand: the JSON is gzipped, Base64-encoded without line breaks and
     * prefixed with csi3:, so damaged contents are wrapped the way decodeSearchIndex expects.
     */
    private static String csi3(String json) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return "csi3:" + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void indexRoundTripsAppendsAndRefusesDamage() throws Exception {
        CatalogSearchIndex.SearchIndex index = CatalogSearchIndex.build(Arrays.asList(entry("Star Trek"),
                entry("Star Wars"), entry("Café Society")));
        CatalogSearchIndex.SearchIndex decoded = CatalogSearchIndex.decodeSearchIndex(CatalogSearchIndex.encode(index));
        assertTrue(decoded.hasPersistedTokenIndex());
        // sta matches both Star titles at positions 0 and 1, CAFE matches Café after normalizing,
        // and star w needs both words, so only Star Wars matches.
        assertEquals(Arrays.asList(0, 1), decoded.findPositions("sta"));
        assertEquals(Arrays.asList(2), decoded.findPositions("CAFE"));
        assertEquals(Arrays.asList(1), decoded.findPositions("star w"));

        CatalogSearchIndex.SearchIndex grown = CatalogSearchIndex.append(decoded, Arrays.asList(entry("Star Gate")));
        // append gives the new entry the next position, 3.
        assertEquals(Arrays.asList(0, 1, 3), grown.findPositions("star"));

        // Refused in turn: tokens out of order, a token naming position 0 with no entries, a
        // missing token list, and an unknown prefix.
        for (String damaged : new String[]{
                csi3("{\"entries\":[],\"tokens\":[[\"b\",[]],[\"a\",[]]]}"),
                csi3("{\"entries\":[],\"tokens\":[[\"a\",[0]]]}"),
                csi3("{\"entries\":[]}"),
                "csi9:abc"}) {
            try {
                CatalogSearchIndex.decodeSearchIndex(damaged);
                fail(damaged);
            } catch (Exception expected) {
                // refused
            }
        }

        List<CatalogSearchIndex.Entry> sorted = new ArrayList<>(Arrays.asList(entry("Star Wars"), entry("Alien"),
                entry("Star Trek"), entry("Stargate")));
        // Sorting by title lets prefix find the run of matches: Alien is left out, and Stargate
        // sorts after Star Wars because a space comes before g. An empty prefix matches nothing.
        CatalogSearchIndex.sort(sorted);
        List<String> titles = new ArrayList<>();
        for (CatalogSearchIndex.Entry found : CatalogSearchIndex.prefix(sorted, "star")) titles.add(found.title);
        assertEquals(Arrays.asList("Star Trek", "Star Wars", "Stargate"), titles);
        assertTrue(CatalogSearchIndex.prefix(sorted, "").isEmpty());
    }
}
