/*
 * Exercises the Movies content locks and hidden categories through the real screens under
 * Robolectric, then tests the pure rules in ManualContentLocks and AdultLabels directly. Each UI
 * test signs in against the provider started from the catalog JSON and opens a settings dialog. It
 * picks rows through clickRow, then calls browse to read the Movies category list and one category
 * and checks which titles appear. Dialogs are found through ShadowDialog.getLatestDialog, so rows
 * must be clicked while the intended dialog is on top. The provider is stopped after every test by
 * stop.
 */
package com.cytetor.connect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocksTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own provider and
     * stop closes that one.
     */
    private final provider.ProviderStandIn provider = Screens.provider("stubs/provider/catalog.json");

    @After
    public void stop() {
        provider.stop();
    }

    /**
     * Depth-first search from the given view that returns the first ListView met, visiting a
     * group's children in index order, or null when there is none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the dialog on top to list its rows, then clicks the row with this title. */
    private static void clickRow(String title) {
        ListView rows = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The adapter can still be empty while rows load, so the main looper is idled for up to 20
        // seconds; if rows never arrive, the scan below finds nothing and the AssertionError names
        // the missing title.
        long until = System.currentTimeMillis() + 20_000;
        while (rows.getAdapter().getCount() == 0 && System.currentTimeMillis() < until) Screens.idle();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are read as MainActivity.CatalogEntry and matched on their title by exact
            // equality.
            String shown = ((MainActivity.CatalogEntry) rows.getAdapter().getItem(i)).title;
            if (shown.equals(title)) {
                // Passing a null view still reaches the list's item click listener; position and
                // id are both i.
                rows.performItemClick(null, i, i);
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("No row " + title);
    }

    private static String browse(MainActivity activity, String category, String waitFor) {
        // The way back is labelled "Home" on the settings screen and "‹ Home" elsewhere, so
        // whether "Home" is visible decides which label to click.
        boolean settings = Screens.find(activity.getWindow().getDecorView(), "Home") != null;
        Screens.click(activity, settings ? "Home" : "‹ Home");
        Screens.click(activity, "Movies");
        Screens.waitFor(activity, "Comedy");
        // The category list is captured before a category is opened, so the returned text covers
        // both screens and a locked name can be checked as absent from either.
        String categories = Screens.texts(activity);
        Screens.click(activity, category);
        Screens.waitFor(activity, waitFor);
        return categories + Screens.texts(activity);
    }

    @Test
    public void lockedCategoriesAndItemsLeaveBrowseAndSearch() {
        MainActivity activity = Screens.signedIn(provider.base());
        Screens.click(activity, "Settings");
        Screens.click(activity, "Locks: Movies");
        // The first click picks Drama in the locks dialog and the second picks the row titled
        // Drama in the dialog then on top; the two dismiss calls close the latest dialog twice.
        clickRow("Drama");
        clickRow("Drama");
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.getLatestDialog().dismiss();
        String shown = browse(activity, "All", "Laugh Out Loud");
        // With Drama locked, neither the category name nor its title Café Society may appear in
        // the category list or under All.
        assertFalse(shown, shown.contains("Drama") || shown.contains("Café Society"));
        Screens.click(activity, "‹ Movies");
        Screens.waitFor(activity, "Comedy");
        Screens.type(activity, "Search Movies", "cafe");
        Screens.click(activity, "Search");
        // The lock also applies to search: the accent-free query "cafe" finds nothing.
        Screens.waitFor(activity, "Nothing found.");

        // Opening the lock browser for section FILME and clicking Drama again unlocks it, which
        // the assertion that Drama is shown later confirms.
        activity.showManualLockBrowser("FILME", "10", "Drama");
        clickRow("Drama");
        ShadowDialog.getLatestDialog().dismiss();
        // Locks a single item, Cable Guy Returns, inside Comedy; Comedy's other title Laugh Out
        // Loud must still show while that item leaves All.
        activity.showManualLockBrowser("FILME", "11", "Comedy");
        clickRow("Cable Guy Returns");
        ShadowDialog.getLatestDialog().dismiss();
        Screens.click(activity, "‹ Movies");
        Screens.waitFor(activity, "Comedy");
        shown = browse(activity, "All", "Café Society");
        assertTrue(shown, shown.contains("Drama") && shown.contains("Laugh Out Loud"));
        assertFalse(shown.contains("Cable Guy Returns"));
    }

    @Test
    public void hiddenCategoriesLeaveBrowse() {
        MainActivity activity = Screens.signedIn(provider.base());
        Screens.click(activity, "Settings");
        Screens.click(activity, "Categories: Movies");
        // Waits for at least two rows so that index 1 exists; that row starts checked, meaning the
        // category is shown, and the assertions below show it is Comedy.
        ListView rows = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        long until = System.currentTimeMillis() + 20_000;
        while (rows.getAdapter().getCount() < 2 && System.currentTimeMillis() < until) Screens.idle();
        assertTrue(rows.isItemChecked(1));
        // Unchecking the row and then pressing getButton(-1), the AlertDialog positive button,
        // confirms the new selection.
        rows.setItemChecked(1, false);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        Screens.idle();
        String shown = browse(activity, "All", "Café Society");
        assertFalse(shown, shown.contains("Comedy") || shown.contains("Laugh Out Loud"));
        assertTrue(shown.contains("Drama"));
    }

    @Test
    public void lockRules() {
        // Lock keys are built only through ManualContentLocks helpers. FILME|3 is a member of the
        // locked Kids category and FILME|4 is a member of Unlocked, which has no category lock of
        // its own.
        Set<String> locks = new HashSet<>(Arrays.asList(ManualContentLocks.item("FILME|1"),
                ManualContentLocks.category("FILME", "Kids"), ManualContentLocks.item("SERIEN|7"),
                ManualContentLocks.member("FILME|3", ManualContentLocks.category("FILME", "Kids")),
                ManualContentLocks.member("FILME|4", ManualContentLocks.category("FILME", "Unlocked"))));
        assertTrue(ManualContentLocks.locked(locks, "FILME", "FILME|1", Collections.emptyList(), ""));
        // A category lock matches any of the item's categories: FILME|2 is locked through Kids
        // even though Drama is free.
        assertTrue(ManualContentLocks.locked(locks, "FILME", "FILME|2", Arrays.asList("Drama", "Kids"), ""));
        // Category locks belong to a section, so Kids under FILME does not lock a SERIEN item.
        assertFalse(ManualContentLocks.locked(locks, "SERIEN", "SERIEN|2", Arrays.asList("Kids"), ""));
        // Membership locks FILME|3 even though the categories passed in do not name Kids.
        assertTrue(ManualContentLocks.locked(locks, "FILME", "FILME|3", Arrays.asList("Drama"), ""));
        // Being a member of a category that has no lock leaves the item free.
        assertFalse(ManualContentLocks.locked(locks, "FILME", "FILME|4", Arrays.asList("Drama"), ""));
        // The last argument ties an episode to its series: series 7 matches the SERIEN|7 item
        // lock, while series 8 has no lock.
        assertTrue(ManualContentLocks.locked(locks, "EPISODE", "EPISODE|70", Collections.emptyList(), "7"));
        assertFalse(ManualContentLocks.locked(locks, "EPISODE", "EPISODE|80", Collections.emptyList(), "8"));
    }

    @Test
    public void adultLabels() {
        // Matching ignores case and splits on underscores, and a Turkish label counts too;
        // "Adultery" must not match even though it begins with "adult".
        assertTrue(AdultLabels.matches("XXX Adults"));
        assertTrue(AdultLabels.matches("adult_movies"));
        assertTrue(AdultLabels.matches("Yetişkin"));
        assertTrue(AdultLabels.matches("18+ Filme"));
        assertFalse(AdultLabels.matches("Adultery Drama"));
        // flag trims and ignores case for "true" and accepts "1", while "0" and null give false.
        assertTrue(AdultLabels.flag(" TRUE "));
        assertTrue(AdultLabels.flag("1"));
        assertFalse(AdultLabels.flag("0"));
        assertFalse(AdultLabels.flag(null));
    }
}
