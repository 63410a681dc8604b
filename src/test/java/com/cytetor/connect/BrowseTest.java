/*
 * Covers catalog browsing and the helpers beneath it under Robolectric. It checks paged movie
 * lists by category against a local provider server, and browsing from cached data once that
 * server stops. It also checks the failure report for a truncated answer and the placeholder
 * poster's alpha. Lower-level tests cover CatalogJsonRows filtering and strictness,
 * CatalogResponseReader's size limit with BulkRequestTrace failure hints, and PreparedCatalogStore
 * round trips keyed by signature and version. Each test builds its own server or data.
 */
package com.cytetor.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /** The stand-in's catalog with 45 more dramas, so Drama spans two pages. */
    private static String bigCatalog() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Path.of("stubs/provider/catalog.json")),
                StandardCharsets.UTF_8));
        JSONArray vod = data.getJSONArray("vod");
        // The added streams have ids 901 to 945 and names "Drama 01" to "Drama 45" in category
        // "10". %02d zero-pads the number.
        for (int i = 1; i <= 45; i++) {
            vod.put(new JSONObject().put("stream_id", 900 + i).put("name", String.format("Drama %02d", i))
                    .put("category_id", "10").put("stream_icon", "d" + i).put("container_extension", "mp4"));
        }
        Path file = Files.createTempFile("catalog", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }

    @Test
    public void moviesByCategoryPageByPageThenFromCache() throws Exception {
        // Screens.provider takes a catalog path, so the temp file replaces the standard catalog.
        provider.ProviderStandIn provider = Screens.provider(bigCatalog());
        MainActivity activity = Screens.signedIn(provider.base());
        Screens.click(activity, "Movies");
        Screens.waitFor(activity, "Comedy");
        String categories = Screens.texts(activity);
        // The message argument prints all visible texts when the assertion fails.
        assertTrue(categories, categories.contains("All") && categories.contains("Drama"));
        // The catalog's "XXX Adults" category must not be listed.
        assertFalse(categories.contains("XXX Adults"));
        Screens.click(activity, "Drama");
        // "More" marks a further page, and "Drama 45" sits on that page rather than the first.
        Screens.waitFor(activity, "More");
        assertTrue(Screens.texts(activity).contains("Café Society"));
        assertFalse(Screens.texts(activity).contains("Drama 45"));
        Screens.click(activity, "More");
        Screens.waitFor(activity, "Drama 45");
        // After the second page loads, "More" is gone because nothing remains.
        assertFalse(Screens.texts(activity).contains("More"));
        // With the server stopped, every screen below can only be built from cached data.
        provider.stop();

        activity.onBackPressed();
        activity.onBackPressed();
        Screens.click(activity, "Movies");
        Screens.waitFor(activity, "Comedy");
        Screens.click(activity, "Comedy");
        Screens.waitFor(activity, "Laugh Out Loud");
        Screens.click(activity, "‹ Movies");
        Screens.waitFor(activity, "All");
        Screens.click(activity, "All");
        Screens.waitFor(activity, "Cable Guy Returns");
        // This title must not appear even in the cached "All" list.
        assertFalse(Screens.texts(activity).contains("Midnight Heat"));

        Screens.click(activity, "‹ Movies");
        Screens.waitFor(activity, "‹ Home");
        Screens.click(activity, "‹ Home");
        // After Refresh, opening Movies is expected to reach the stopped server and show a failure
        // report naming the provider as its source.
        Screens.click(activity, "Refresh");
        Screens.click(activity, "Movies");
        Screens.waitFor(activity, "Loading failed");
        assertTrue(Screens.texts(activity).contains("source=provider"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void placeholderPosterKeepsItsAlphaOnEveryFrame() {
        // NATIVE graphics mode makes draw write real pixels, and the placeholder is read at once,
        // so load sets it before any network work completes.
        ImageView poster = new ImageView(RuntimeEnvironment.getApplication());
        new ArtworkLoader().load(poster, "cafe");
        Drawable placeholder = poster.getDrawable();
        placeholder.setAlpha(128);
        placeholder.setBounds(0, 0, 300, 450);
        // Alpha 128 must hold on both frames: pixel (2,2) stays within 1 of 128 and an inner pixel
        // stays translucent, so a draw never resets the alpha.
        for (int frame = 0; frame < 2; frame++) {
            Bitmap picture = Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888);
            placeholder.draw(new Canvas(picture));
            assertEquals(128, Color.alpha(picture.getPixel(2, 2)), 1);
            assertTrue(Color.alpha(picture.getPixel(100, 250)) < 255);
        }
    }

    @Test
    public void brokenProviderAnswerShowsTheReport() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Category requests get a valid one-item list, while every other query gets an array
            // cut off mid-object that arrives with status 200.
            byte[] body = (query.contains("categories") ? "[{\"category_id\":\"1\",\"category_name\":\"A\"}]"
                    : "[{\"name\":\"cut off\"").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            MainActivity activity = Screens.signedIn("http://127.0.0.1:" + server.getAddress().getPort());
            Screens.click(activity, "Movies");
            Screens.waitFor(activity, "Loading failed");
            String texts = Screens.texts(activity);
            // The report must carry the failure hint, the stage that failed and the HTTP status.
            assertTrue(texts, texts.contains("[incomplete response]") && texts.contains("stage=parse")
                    && texts.contains("HTTP=200"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rowsKeepKnownFieldsAndRejectTrailingData() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        // The callback gets each element with its index, and the return value counts raw elements
        // (3 here).
        int raw = CatalogJsonRows.read("[{\"name\":\"A\",\"password\":\"x\",\"info\":{\"cover\":\"c\",\"plot\":\"p\"},"
                + "\"category_ids\":[{\"k\":1}]}, 5, {\"stream_id\":12}]", (row, index) -> {
                    rows.add(row);
                    positions.add(index);
                });
        assertEquals(3, raw);
        assertEquals(Arrays.asList(0, 1, 2), positions);
        // The non-object element 5 arrives as null but is still counted and indexed.
        assertNull(rows.get(1));
        // The top-level password and nested info.plot are dropped, while category_ids entries keep
        // their inner keys.
        assertFalse(rows.get(0).has("password"));
        assertFalse(rows.get(0).getJSONObject("info").has("plot"));
        assertEquals(1, rows.get(0).getJSONArray("category_ids").getJSONObject(0).getInt("k"));
        // Integral numbers come back as Long, hence 12L.
        assertEquals(12L, rows.get(2).get("stream_id"));
        try {
            // Anything after the closing bracket is an IOException, and its failure text starts
            // with the exception's simple class name.
            CatalogJsonRows.read("[] []", (row, index) -> { });
            fail("trailing data");
        } catch (IOException expected) {
            assertTrue(BulkRequestTrace.failure(expected), BulkRequestTrace.failure(expected).startsWith("IOException"));
        }
    }

    @Test
    public void responseLimitAndFailureHints() throws Exception {
        // The limit is 10 characters over 12 of input. The first 8-character read stays within it,
        // and the next read would pass 10, so it throws.
        CatalogResponseReader reader = new CatalogResponseReader(new StringReader("0123456789ab"), 10);
        char[] buffer = new char[8];
        assertEquals(8, reader.read(buffer));
        try {
            reader.read(buffer);
            fail("over the limit");
        } catch (IOException e) {
            assertEquals("IOException [response size limit]", BulkRequestTrace.failure(e));
        }
        // failure names the outer class, then each cause after " -> ", and adds a hint taken from
        // the message. "Read timed out" gives [timeout] and "Unexpected end of input" gives
        // [incomplete response].
        assertEquals("RuntimeException -> IOException [timeout]",
                BulkRequestTrace.failure(new RuntimeException("wrapped", new IOException("Read timed out"))));
        assertEquals("IOException [incomplete response]",
                BulkRequestTrace.failure(new IOException("Unexpected end of input")));
    }

    @Test
    public void preparedCategoryOrderRoundTripsAndMissesOnAnotherSource() {
        CatalogCache cache = new CatalogCache(RuntimeEnvironment.getApplication());
        List<CatalogSearchIndex.Entry> source = new ArrayList<>();
        // Entries B and A go to category "1" and C goes to "2", each titled by its own letter.
        for (String title : new String[]{"B", "A", "C"}) {
            source.add(new CatalogSearchIndex.Entry(title, title.equals("C") ? "2" : "1", 0, title, 0, 0, "", "", "",
                    "", 0, 0, false));
        }
        Map<String, List<CatalogSearchIndex.Entry>> groups = Map.of("1", source.subList(0, 2),
                "2", Collections.singletonList(source.get(2)));
        // The snapshot is saved under key "prepared", signature "sig" and version 7.
        PreparedCatalogStore.save(cache, "prepared", "sig", 7, source, groups, source);
        PreparedCatalogStore.Snapshot snapshot = PreparedCatalogStore.load(cache, "prepared", "sig", 7, source);
        // Order within a group is kept as saved, so A stays second in category "1".
        assertEquals("A", snapshot.byCategory.get("1").get(1).title);
        assertEquals(3, snapshot.allEntries.size());
        // A different signature or version loads nothing.
        assertNull(PreparedCatalogStore.load(cache, "prepared", "other", 7, source));
        assertNull(PreparedCatalogStore.load(cache, "prepared", "sig", 8, source));
    }
}
