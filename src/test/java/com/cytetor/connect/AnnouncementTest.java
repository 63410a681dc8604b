/*
 * Exercises the announcement feature under Robolectric against a local HTTPS server started
 * through Screens.provider, whose catalog's announcement object drives what the app does. serve
 * starts that server and installs a process-wide SSL socket factory that trusts its keystore, so
 * AnnouncementClient's HttpsURLConnection calls succeed. stop shuts the server down after each
 * test. The tests cover the notice dialog, download bookkeeping in SharedPreferences, the install
 * prompt after DownloadManager completion, HTTPS checks in AnnouncementClient.fetch, and the
 * settings screen.
 */
package com.cytetor.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {
    /**
     * Robolectric hands activities this same application, so preferences written through it are
     * the ones MainActivity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private provider.ProviderStandIn standIn;

    @After
    public void stop() {
        // Null when a test never called serve, as in the settings test.
        if (standIn != null) standIn.stop();
    }

    /** Starts the stand-in on data and trusts its certificate, as a device given its keystore would. */
    private KeyStore serve(String data) throws Exception {
        standIn = Screens.provider(data);
        // The same loaded store is returned so a test can also use it as key material for a second
        // server.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(standIn.keystore())) {
            keys.load(in, provider.ProviderStandIn.STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        // No key managers are passed, because the client only has to trust the server and presents
        // no certificate.
        tls.init(null, trust.getTrustManagers(), null);
        // This is a JVM-wide default, so every later HttpsURLConnection trusts this certificate,
        // including any server built from the same keys.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return keys;
    }

    /**
     * Scans for up to 20 seconds, draining the main looper with Screens.idle between scans. It
     * returns the first showing dialog whose view texts contain text, or null on timeout so
     * callers can assert on the result.
     */
    private static Dialog waitForDialog(String text) {
        long until = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < until) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && Screens.texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
            }
            Screens.idle();
        }
        return null;
    }

    @Test
    public void noticeShowsOnceAndItsDownloadLeadsToTheInstallPrompt() throws Exception {
        serve("stubs/provider/catalog.json");
        // The server is stored before start so the app finds it on launch, and commit makes the
        // write synchronous.
        app.getSharedPreferences("xtream", 0).edit().putString("announcement_server", standIn.secureBase()).commit();
        Screens.start();
        assertTrue(waitForDialog("Connect Pro 2 is ready to download.") != null);
        // Tapping Download is expected to enqueue a DownloadManager request and record its id and
        // the notice's ack key.
        Screens.clickInDialog("Download");
        SharedPreferences downloads = app.getSharedPreferences("announcement_downloads", 0);
        // The -1 default makes the assertion fail when no id was stored.
        long id = downloads.getLong("pending_id", -1);
        assertTrue(id >= 0);
        assertEquals("update-2", downloads.getString("ack_key", ""));
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(standIn.secureBase() + "/files/connect-pro-2.apk",
                shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
        // A second start followed by two seconds of idling must add no dialog, because the notice
        // acknowledged as update-2 is not shown again.
        int shown = ShadowDialog.getShownDialogs().size();
        Screens.start();
        long until = System.currentTimeMillis() + 2_000;
        while (System.currentTimeMillis() < until) Screens.idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // The request is marked successful, but completion is first broadcast for another id (id +
        // 100). ready_id must stay -1, so only the pending id counts.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100));
        Screens.idle();
        assertEquals(-1, downloads.getLong("ready_id", -1));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Screens.idle();
        // Only the broadcast carrying the pending id records it as ready_id.
        assertEquals(id, downloads.getLong("ready_id", -1));
        MainActivity activity = Screens.start();
        // Button -1 is DialogInterface.BUTTON_POSITIVE, and clicking it should start an
        // ACTION_VIEW intent typed as an APK.
        Dialog prompt = waitForDialog("The update has been downloaded. Install it now?");
        ((android.app.AlertDialog) prompt).getButton(-1).performClick();
        Screens.idle();
        // Robolectric records the intent the activity tried to start instead of launching it.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * Copies the base catalog into a new temp file with the given announcement object put in, and
     * returns that path for serve.
     */
    private static String notice(JSONObject announcement) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Path.of("stubs/provider/catalog.json")),
                StandardCharsets.UTF_8)).put("announcement", announcement);
        Path file = Files.createTempFile("catalog", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }

    @Test
    public void fetchRefusesPlainHttpAndIgnoresInactiveNotices() throws Exception {
        serve(notice(new JSONObject().put("active", false).put("id", "a").put("message", "m")));
        // An inactive notice makes fetch return null rather than throw.
        assertNull(AnnouncementClient.fetch(standIn.secureBase(), "en", 1));
        // The first server is stopped by hand because serve overwrites standIn, and the @After
        // method would only stop the second one.
        standIn.stop();
        KeyStore keys = serve(notice(new JSONObject().put("active", true).put("id", "a").put("message", "m")
                .put("url", "http://127.0.0.1/app.apk")));
        try {
            AnnouncementClient.fetch(standIn.secureBase(), "en", 1);
            // Reaching this line means the plain-http download URL was accepted.
            fail("plain download url");
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid download URL", expected.getMessage());
        }
        // The redirect server reuses the same keys, so the trust installed by serve covers it too.
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, provider.ProviderStandIn.STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        // Port 0 lets the OS pick a free port, which is read back through getAddress.
        HttpsServer redirect = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        redirect.setHttpsConfigurator(new HttpsConfigurator(tls));
        redirect.createContext("/", exchange -> {
            // This points fetch at the plain-HTTP base address, and the test expects fetch to
            // throw "HTTPS required" rather than follow the redirect.
            exchange.getResponseHeaders().set("Location", standIn.base() + "/?rest_route=/cytetor/v1/announcement");
            // A length of -1 sends the response without a body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirect.start();
        try {
            AnnouncementClient.fetch("https://127.0.0.1:" + redirect.getAddress().getPort(), "en", 1);
            fail("redirect to http");
        } catch (IllegalArgumentException expected) {
            assertEquals("HTTPS required", expected.getMessage());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            redirect.stop(0);
        }
    }

    @Test
    public void settingsChangeThemeLanguageAndRefuseAPlainServer() {
        MainActivity activity = Screens.start();
        // The background drawable is kept so that a theme change can be detected by identity.
        Drawable before = activity.findViewById(R.id.root).getBackground();
        activity.showSettings();
        Screens.click(activity, "Theme 3");
        assertNotSame(before, activity.findViewById(R.id.root).getBackground());
        // Choosing "Theme 3" is stored as the integer 3.
        assertEquals(3, activity.prefs.getInt("theme", 0));
        Screens.click(activity, "en");
        assertEquals("en", activity.prefs.getString("language", ""));
        Screens.type(activity, "https://…", "http://news.example");
        Screens.click(activity, "Save server");
        assertTrue(Screens.texts(activity).contains("Refused: HTTPS URL required"));
        assertEquals("", activity.prefs.getString("announcement_server", ""));
    }
}
