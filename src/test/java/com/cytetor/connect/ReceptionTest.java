/*
 * Tests reception measurement in three ways. The channel test dialog is opened by long-pressing a
 * live channel. StreamReceptionProbe runs against a local JDK HttpServer that serves HLS playlists
 * and error responses. InternetUploadProbe runs against the provider's /__up path. Each test
 * creates its own server and stops it in finally.
 */
package com.cytetor.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReceptionTest {
    @Test
    public void channelTestShowsScoreAndInternetUnavailableWithoutSpeedServer() {
        provider.ProviderStandIn provider = Screens.provider("stubs/provider/catalog.json");
        try {
            MainActivity activity = Screens.signedIn(provider.base());
            Screens.click(activity, "Live");
            Screens.waitFor(activity, "News");
            Screens.click(activity, "News");
            // The long-click listener is on the channel row, the parent of the title TextView.
            Screens.waitFor(activity, "World News 24");
            ((View) Screens.find(activity.getWindow().getDecorView(), "World News 24").getParent()).performLongClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // The measurement runs in the background, so the looper is idled until Finished
            // appears or 40 seconds pass; on failure the assertions print all dialog text.
            long until = System.currentTimeMillis() + 40_000;
            while (!Screens.texts(dialog).contains("Finished.") && System.currentTimeMillis() < until) {
                Screens.idle();
            }
            String texts = Screens.texts(dialog);
            assertTrue(texts, texts.contains("World News 24: ") && texts.contains("Mbit/s · first byte"));
            // The test name says no speed server is set up, so the download and upload lines read
            // unavailable while the channel line still has its result.
            assertTrue(texts, texts.contains("Download: unavailable") && texts.contains("Upload: unavailable"));
        } finally {
            provider.stop();
        }
    }

    @Test
    public void probeFollowsHlsAndReportsTextAndHttpErrors() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The master lists two variants but only high.m3u8 is served, so an empty failure
            // shows the probe followed the higher BANDWIDTH entry.
            String text = path.equals("/master.m3u8")
                    ? "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=100\nlow.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=900\nhigh.m3u8\n"
                    : path.equals("/high.m3u8") ? "#EXTM3U\n#EXTINF:2,\ns1.ts\n#EXTINF:2,\ns2.ts\n"
                    : path.equals("/page") ? "<html>offline</html>" : null;
            // Each .ts segment is 200000 zero bytes, so the two segments of high.m3u8 give the
            // 400000 bytes asserted below.
            byte[] body = text != null ? text.getBytes(StandardCharsets.UTF_8)
                    : path.endsWith(".ts") ? new byte[200_000] : new byte[0];
            // Unknown paths answer 404, and a length of -1 tells HttpServer there is no response
            // body.
            exchange.sendResponseHeaders(text == null && !path.endsWith(".ts") ? 404 : 200,
                    body.length == 0 ? -1 : body.length);
            if (body.length > 0) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            StreamReceptionProbe.Result hls = new StreamReceptionProbe().run(base + "/master.m3u8");
            assertTrue(hls.hls);
            assertEquals("", hls.failure);
            assertEquals(2, hls.segments);
            assertEquals(400_000, hls.bytes);
            // An HTML page returned with status 200 is reported as NOT_MEDIA.
            assertEquals("NOT_MEDIA", new StreamReceptionProbe().run(base + "/page").failure);
            StreamReceptionProbe.Result missing = new StreamReceptionProbe().run(base + "/gone");
            assertEquals("HTTP", missing.failure);
            assertEquals(404, missing.http);
            // A 404 still gives a score of 10, not 0.
            assertEquals(10, missing.score);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void uploadProbeMeasuresAnUpload() {
        provider.ProviderStandIn provider = Screens.provider("stubs/provider/catalog.json");
        try {
            StreamReceptionProbe.Result up = new InternetUploadProbe().run(provider.base() + "/__up");
            assertEquals("", up.failure);
            // The upload sends exactly StreamReceptionProbe.MAX_BYTES and gets status 200 back.
            assertEquals(StreamReceptionProbe.MAX_BYTES, up.bytes);
            assertEquals(200, up.http);
            assertTrue(up.mbps() > 0 && up.score > 0);
        } finally {
            provider.stop();
        }
    }
}
