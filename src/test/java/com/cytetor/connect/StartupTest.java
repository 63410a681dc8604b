/*
 * Checks that the first screen Screens.start brings up is the login screen, known by its Log in
 * text and playlist link hint.
 */
package com.cytetor.connect;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startsOnTheLoginScreen() {
        MainActivity activity = Screens.start();
        String texts = Screens.texts(activity);
        assertTrue(texts, texts.contains("Log in") && texts.contains("Playlist or get.php link"));
    }
}
