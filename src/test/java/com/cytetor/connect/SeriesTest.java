package com.cytetor.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own provider, and stop()
     * closes it afterwards.
     */
    private final provider.ProviderStandIn provider = Screens.provider("stubs/provider/catalog.json");

    @After
    public void stop() {
        provider.stop();
    }

    @Test
    public void seriesToEpisodesAndBackToTheSameList() {
        MainActivity activity = Screens.signedIn(provider.base());
        Screens.click(activity, "Series");
        Screens.waitFor(activity, "Crime");
        Screens.click(activity, "All");
        Screens.waitFor(activity, "Little Explorers");
        Screens.click(activity, "Harbour Detectives");
        Screens.waitFor(activity, "Season 2");
        // Season 2 is on screen too, so the episode texts must hold a first-season episode and
        // none from the second.
        Screens.click(activity, "Season 1");
        String episodes = Screens.texts(activity);
        assertTrue(episodes, episodes.contains("Harbour Detectives S01E02"));
        assertFalse(episodes.contains("S02E01"));
        activity.onBackPressed();
        assertTrue(Screens.texts(activity).contains("Season 2"));
        activity.onBackPressed();
        String list = Screens.texts(activity);
        assertTrue(list, list.contains("Little Explorers") && list.contains("Harbour Detectives"));
        // Back from the season list lands on the full series list, two screens deep; one more Back
        // leaves only the category list.
        assertEquals(2, activity.depth);
        activity.onBackPressed();
        Screens.waitFor(activity, "Crime");
        assertEquals(1, activity.depth);
    }

    @Test
    public void seriesFromSearchReturnsToTheResults() {
        MainActivity activity = Screens.signedIn(provider.base());
        Screens.click(activity, "Series");
        Screens.waitFor(activity, "Crime");
        Screens.type(activity, "Search Series", "harb");
        Screens.click(activity, "Search");
        Screens.waitFor(activity, "Harbour Detectives");
        Screens.click(activity, "Harbour Detectives");
        Screens.waitFor(activity, "Season 1");
        // The back link carries the query, so leaving the series must bring back that same
        // search's results.
        Screens.click(activity, "‹ Search: harb");
        String results = Screens.texts(activity);
        assertTrue(results, results.contains("Harbour Detectives") && results.contains("Search: harb"));
        assertFalse(results.contains("Season 1"));
    }

    @Test
    public void staleParentsAreDropped() {
        SeriesBackStack<String> stack = new SeriesBackStack<>();
        stack.push(1, 2, "list");
        stack.push(1, 3, "series");
        assertEquals(3, stack.parentDepth(1, 0));
        assertEquals(0, stack.parentDepth(2, 0));
        // After a pop with key 2 gives nothing, key 1 gives nothing either, so neither pushed
        // value is left.
        assertNull(stack.pop(2));
        assertNull(stack.pop(1));
        stack.push(4, 2, "list");
        stack.push(5, 3, "other");
        // Key 5 gets only its own latest value and a second pop finds nothing, so the value pushed
        // under 4 is never handed out.
        assertEquals("other", stack.pop(5));
        assertNull(stack.pop(5));
    }
}
