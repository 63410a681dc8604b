/*
 * Drives the activity by finding views through their visible text, or an EditText hint, under the
 * window's decor view. It then types into or clicks them and idles the main looper so queued work
 * runs. waitFor polls that same idle call until text appears, and this is how the tests wait for
 * background loads. provider starts ProviderStandIn from a data file and turns any startup
 * exception into an AssertionError.
 */
package com.cytetor.connect;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user would: start it, read what it shows, type and click. */
final class Screens {
    private Screens() {}

    /** Starts the app signed in to the provider stand-in at base. */
    static MainActivity signedIn(String base) {
        // The credentials go into the xtream preferences before the activity is built, and commit
        // writes them synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("xtream", 0).edit()
                .putString("server", base).putString("username", "demo").putString("password", "secret").commit();
        return start();
    }

    static provider.ProviderStandIn provider(String dataFile) {
        try {
            // A relative data file path resolves against the working directory of the test run.
            return provider.ProviderStandIn.start(0, java.nio.file.Paths.get(dataFile));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static MainActivity start() {
        // setup takes the activity through create, start and resume, and idle then runs work
        // posted during startup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the screen shows text, for at most 20 seconds. */
    static void waitFor(MainActivity activity, String text) {
        long until = System.currentTimeMillis() + 20_000;
        // Sleeps 20 ms between idles so background threads can progress; on timeout it returns
        // without failing and leaves the check to the caller.
        while (!texts(activity).contains(text) && System.currentTimeMillis() < until) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the text appears lets the work that showed it finish.
        idle();
    }

    static String texts(MainActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Invisible views and everything under them are skipped, so text on hidden screens is
        // never collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(text.getText()).append('\n');
            // Hints are added for EditText so fields can be recognised by their label even when
            // empty.
            if (view instanceof EditText && text.getHint() != null) out.append(text.getHint()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The visible view whose text (or hint) is exactly this, or null. */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) {
            TextView candidate = (TextView) view;
            // A match needs the exact text, or for an EditText the exact hint.
            if (text.contentEquals(candidate.getText())
                    || candidate instanceof EditText && text.contentEquals(candidate.getHint())) return candidate;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from last to first, so when the same text appears twice, the
            // view added later in its group wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(MainActivity activity, String text) {
        TextView view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("No \"" + text + "\" on screen:\n" + texts(activity));
        View target = view;
        // Walks up from the text to the nearest ancestor with a click listener, so clicking a
        // label inside a row clicks the row.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        idle();
    }

    /** Clicks the view with this text in the dialog on top. */
    static void clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("No \"" + text + "\" in the dialog");
        // Unlike click, this clicks the matched view itself without walking up to a parent.
        view.performClick();
        idle();
    }

    static void type(MainActivity activity, String hint, String value) {
        TextView view = find(activity.getWindow().getDecorView(), hint);
        if (view == null) throw new AssertionError("No field \"" + hint + "\":\n" + texts(activity));
        // The text is set directly, with no focus or key events.
        view.setText(value);
    }
}
