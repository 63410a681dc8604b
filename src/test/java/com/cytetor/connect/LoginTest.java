/*
 * Covers sign-in from the login screen, driven through Screens against the provider started from
 * the catalog JSON. It tries a pasted get.php link, the separate server, username and password
 * fields, and a plain playlist link. A successful login is checked by what reaches the home screen
 * and by the values kept in activity.prefs. The last two tests call XtreamLink.parse and
 * M3uCatalog.parse directly, with no screens.
 */
package com.cytetor.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final provider.ProviderStandIn provider = Screens.provider("stubs/provider/catalog.json");

    @After
    public void stop() {
        provider.stop();
    }

    @Test
    public void pastedGetPhpLinkReachesHome() {
        MainActivity activity = Screens.start();
        // The query joins parameters with the HTML entity &amp;, and login must still reach Home,
        // so the link is accepted in that form.
        Screens.type(activity, "Playlist or get.php link",
                provider.base() + "/get.php?username=demo&amp;password=secret&type=m3u_plus&output=ts");
        Screens.click(activity, "Log in");
        Screens.waitFor(activity, "Movies");
        assertTrue(Screens.texts(activity).contains("Account"));
        // Only the base URL, without /get.php and its query, is stored as server.
        assertEquals(provider.base(), activity.prefs.getString("server", ""));
        Screens.click(activity, "Account");
        // Logging out returns to the login screen, recognised by the link field's hint.
        Screens.click(activity, "Log out");
        assertTrue(Screens.texts(activity).contains("Playlist or get.php link"));
    }

    @Test
    public void refusedCredentialsAndEmptyFieldsStayOnLogin() {
        MainActivity activity = Screens.start();
        Screens.type(activity, "Server URL", provider.base());
        Screens.type(activity, "Username", "demo");
        Screens.click(activity, "Log in");
        // The password is still empty here, so the message is checked right after the click with
        // no wait.
        assertTrue(Screens.texts(activity).contains("Please fill in server, username and password."));
        Screens.type(activity, "Password", "wrong");
        Screens.click(activity, "Log in");
        // A wrong password is only refused by the server, so the test waits for the refusal text.
        Screens.waitFor(activity, "refused");
        assertTrue(Screens.texts(activity).contains("The server refused these credentials."));
        // A link with a non-http scheme is refused, and the message is checked right after the
        // click.
        Screens.type(activity, "Playlist or get.php link", "ftp://example.org/list.m3u");
        Screens.click(activity, "Log in");
        assertTrue(Screens.texts(activity).contains("This link is refused."));
    }

    @Test
    public void playlistLinkLogsInAsPlaylistAccount() {
        MainActivity activity = Screens.start();
        Screens.type(activity, "Playlist or get.php link", provider.base() + "/playlist.m3u");
        Screens.click(activity, "Log in");
        Screens.waitFor(activity, "Movies");
        // A playlist account keeps the whole link under playlist, and browsing then shows the
        // titles parsed from it.
        assertEquals(provider.base() + "/playlist.m3u", activity.prefs.getString("playlist", ""));
        Screens.click(activity, "Movies");
        Screens.waitFor(activity, "Drama");
        Screens.click(activity, "Drama");
        Screens.waitFor(activity, "Café Society");
        assertTrue(Screens.texts(activity).contains("The Long Road"));
    }

    @Test
    public void xtreamLinkRefusals() {
        // Refused in turn: a non-http scheme, a path other than get.php, a type other than m3u, a
        // repeated parameter, an extra parameter, and credentials inside the host part.
        assertNull(XtreamLink.parse("ftp://host/get.php?username=a&password=b&type=m3u"));
        assertNull(XtreamLink.parse("http://host/list.php?username=a&password=b&type=m3u"));
        assertNull(XtreamLink.parse("http://host/get.php?username=a&password=b&type=json"));
        assertNull(XtreamLink.parse("http://host/get.php?username=a&username=b&password=b&type=m3u"));
        assertNull(XtreamLink.parse("http://host/get.php?username=a&password=b&type=m3u&token=1"));
        assertNull(XtreamLink.parse("http://user:pw@host/get.php?username=a&password=b&type=m3u"));
        // Accepted despite a leading space and a backslash before &: the base keeps the port and
        // the path before get.php, and %20 decodes to a space.
        XtreamLink link = XtreamLink.parse(" http://host:8080/a/get.php?username=a%20b\\&password=c&type=m3u_plus");
        assertEquals("http://host:8080/a", link.base);
        assertEquals("a b", link.username);
    }

    @Test
    public void playlistRowsCarryAttributesBySection() throws Exception {
        // Rows go to sections by URL path: /live/ to LIVE, /movie/ to FILME and /series/ to
        // SERIEN. The comma inside the quoted group-title and the comma after the first title
        // comma stay in the values.
        M3uCatalog catalog = M3uCatalog.parse("#EXTM3U\n"
                + "#EXTINF:-1 tvg-logo=\"http://h/a.png\" group-title=\"News, Local\",Channel, One\n"
                + "http://h/live/u/p/7.ts\n"
                + "#EXTINF:-1 group-title=\"Drama\",Film\nhttp://h/movie/u/p/8.mkv?token=1\n"
                + "#EXTINF:-1,Episode\nhttp://h/series/u/p/9.mp4\n");
        List<JSONObject> live = catalog.rows("LIVE");
        assertEquals(1, live.size());
        assertEquals("Channel, One", live.get(0).getString("name"));
        assertEquals("http://h/a.png", CatalogSearchIndex.from("LIVE", "News, Local", 0, live.get(0), false).coverUrl);
        // The id is the file name without its extension, so 7.ts gives 7.
        assertEquals("7", live.get(0).getString("stream_id"));
        CatalogSearchIndex.Entry film = CatalogSearchIndex.from("FILME", "Drama", 0, catalog.rows("FILME").get(0), false);
        assertEquals("8", film.itemId);
        assertEquals("mkv", film.containerExtension);
        // The full URL, query included, is kept as directSource, while mkv is taken from the path.
        assertEquals("http://h/movie/u/p/8.mkv?token=1", film.directSource);
        assertEquals("9", catalog.rows("SERIEN").get(0).getString("series_id"));
        assertEquals(List.of("News, Local"), catalog.categories("LIVE"));
    }
}
