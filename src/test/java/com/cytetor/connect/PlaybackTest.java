/*
 * Checks playback through the MediaPlayer held in activity.player. A movie must play, resume and
 * appear in history, and an episode must build its URL from the series path. The UI tests sign in
 * through Screens and answer the dialog shown when a saved position exists. report feeds the
 * player an event such as a length change or the end of media. The last two tests call
 * ResumePlaybackPolicy.positionToSave and WatchHistoryStore without the activity.
 */
package com.cytetor.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final provider.ProviderStandIn provider = Screens.provider("stubs/provider/catalog.json");

    @After
    public void stop() {
        provider.stop();
    }

    private MainActivity openDrama() {
        MainActivity activity = Screens.signedIn(provider.base());
        Screens.click(activity, "Movies");
        Screens.waitFor(activity, "Drama");
        Screens.click(activity, "Drama");
        Screens.waitFor(activity, "The Long Road");
        return activity;
    }

    @Test
    public void moviePlaysResumesAndShowsInHistory() {
        MainActivity activity = openDrama();
        Screens.click(activity, "The Long Road");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vlc_video).getVisibility());
        // A movie URL is base/movie/username/password/id.extension, here stream 202 with mkv.
        assertEquals(provider.base() + "/movie/demo/secret/202.mkv",
                activity.player.getMedia().getUri().toString());
        assertTrue(activity.player.isPlaying());
        // The position set here, 300000 ms, is what the resume dialog offers on the next open.
        activity.player.setTime(300_000);
        Screens.click(activity, "Close");
        // Closing releases the player and hides the video view.
        assertNull(activity.player);
        assertEquals(View.GONE, activity.findViewById(R.id.vlc_video).getVisibility());

        Screens.click(activity, "The Long Road");
        // The saved 300000 ms is shown as 5:00, in minutes and seconds.
        Screens.clickInDialog("Resume at 5:00");
        assertEquals(300_000, activity.player.getTime());
        activity.onBackPressed();
        Screens.click(activity, "The Long Road");
        Screens.clickInDialog("Start over");
        assertEquals(0, activity.player.getTime());
        // Length 600000 with position 595000 leaves 5000 ms, and positionToSave returns 0 near the
        // end, so the next open plays at once without a resume dialog.
        activity.player.report(MediaPlayer.Event.LengthChanged, 600_000);
        activity.player.setTime(595_000);
        activity.onBackPressed();
        Screens.click(activity, "The Long Road");
        assertTrue(activity.player.isPlaying());
        // EndReached ends playback and releases the player as Close does.
        activity.player.report(MediaPlayer.Event.EndReached, 0);
        assertNull(activity.player);

        activity.onBackPressed();
        activity.onBackPressed();
        Screens.click(activity, "Movies");
        Screens.waitFor(activity, "Recently watched");
        String texts = Screens.texts(activity);
        // Recently watched must come before the first occurrence of the title, so the history row
        // is listed ahead of the catalog rows.
        assertTrue(texts, texts.indexOf("Recently watched") < texts.indexOf("The Long Road"));
    }

    @Test
    public void episodePlaysFromTheSeriesPath() {
        MainActivity activity = Screens.signedIn(provider.base());
        Screens.click(activity, "Series");
        Screens.waitFor(activity, "Crime");
        Screens.click(activity, "Crime");
        Screens.waitFor(activity, "Harbour Detectives");
        Screens.click(activity, "Harbour Detectives");
        Screens.waitFor(activity, "Season 2");
        Screens.click(activity, "Season 2");
        Screens.click(activity, "Harbour Detectives S02E01");
        // Episode 3021 plays from /series/ rather than /movie/.
        assertEquals(provider.base() + "/series/demo/secret/3021.mkv",
                activity.player.getMedia().getUri().toString());
        activity.onBackPressed();
        // History records the series id SERIEN|301, not the episode.
        assertEquals("SERIEN|301", activity.history.read("SERIEN", activity.profile).get(0).id);
    }

    @Test
    public void resumeRule() {
        // With length 0, 9999 ms gives 0 and 300000 is kept. With a length, 591000 of 600000
        // leaves 9000 ms and 3528000 of 3600000 leaves 72000 ms, both reset to 0, while 3500000
        // leaves 100000 ms and is kept.
        assertEquals(0, ResumePlaybackPolicy.positionToSave(9_999, 0));
        assertEquals(300_000, ResumePlaybackPolicy.positionToSave(300_000, 0));
        assertEquals(0, ResumePlaybackPolicy.positionToSave(591_000, 600_000));
        assertEquals(0, ResumePlaybackPolicy.positionToSave(3_528_000, 3_600_000));
        assertEquals(3_500_000, ResumePlaybackPolicy.positionToSave(3_500_000, 3_600_000));
    }

    @Test
    public void historyIsNewestFirstWithoutDuplicatesAndAtMostTwelve() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("history", 0);
        WatchHistoryStore store = new WatchHistoryStore(prefs);
        // Fourteen records with times 0 to 13 overfill the twelve-entry list, so ids 0 and 1 drop
        // off.
        for (int i = 0; i < 14; i++) {
            store.remember("FILME", new JSONObject().put("stream_id", "" + i), "", "me", i);
        }
        // Remembering id 5 again with a newer time moves it to the front instead of adding a copy.
        store.remember("FILME", new JSONObject().put("stream_id", "5"), "", "me", 99);
        // A LIVE record goes to its own section and leaves the FILME list unchanged.
        store.remember("LIVE", new JSONObject().put("stream_id", "7"), "", "me", 100);
        List<WatchHistoryStore.Record> records = store.read("FILME", "me");
        assertEquals(12, records.size());
        assertEquals("FILME|5", records.get(0).id);
        assertEquals("FILME|13", records.get(1).id);
        assertEquals(1, records.stream().filter(r -> r.id.equals("FILME|5")).count());
        // History is kept per profile, so another profile reads an empty list.
        assertTrue(store.read("FILME", "other").isEmpty());
        store.clear("FILME", "me");
        assertFalse(store.read("FILME", "me").iterator().hasNext());
    }
}
