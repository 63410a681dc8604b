/*
 * Runs the whole app on one Activity by rebuilding a single scrolling LinearLayout for every
 * screen: login, home, section, category or search results, seasons, episodes and settings.
 * Navigation state lives in fields. Each new screen bumps request, and background results go
 * through deliver on the main handler, which drops any result whose serial no longer matches.
 * Catalog data comes from either an Xtream-style player_api.php account or an M3uCatalog playlist.
 * categories and entries cache it per profile and section in CatalogCache, and a search index is
 * kept alongside in CatalogFtsSearch. Series screens push snapshots onto seriesBack for Back, and
 * playback runs in a LibVLC overlay that saves resume positions when it closes.
 */
package com.cytetor.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/** The whole app on one activity: login, home, sections, series, player overlay and dialogs. */
public final class MainActivity extends Activity {
    /**
     * Set in onResume and cleared in onPause. It is static and volatile so other classes and
     * threads can read whether this activity is in the foreground.
     */
    public static volatile boolean announcementActivityForeground;
    /**
     * These section codes double as entry types, M3uCatalog section names and parts of cache and
     * preference keys.
     */
    static final String[] SECTIONS = {"LIVE", "FILME", "SERIEN"};
    static final int PAGE_SIZE = 40;
    /**
     * 6 h × 60 min × 60 s × 1000 = 21,600,000 ms. Cached catalogs and search indexes older than
     * this are loaded again.
     */
    static final long CATALOG_MAX_AGE_MS = 6L * 60 * 60 * 1000;
    /**
     * 32 × 1024 × 1024 = 33,554,432 characters, passed to CatalogResponseReader for each provider
     * answer in read.
     */
    static final long RESPONSE_LIMIT_CHARS = 32L * 1024 * 1024;

    /** The whole catalog of a section with its category names; offset pages through "All". */
    static final class AllCatalogCursor {
        /**
         * Every entry of the section, in provider order, including adult and hidden ones.
         * Filtering happens in deliverPage.
         */
        final List<CatalogSearchIndex.Entry> entries;
        final Map<String, String> names;

        AllCatalogCursor(List<CatalogSearchIndex.Entry> entries, Map<String, String> names) {
            this.entries = entries;
            this.names = names;
        }
    }

    /** The section's entries grouped by category id, in the provider's order. */
    static final class PreparedCatalogCategories {
        /**
         * Filled from a PreparedCatalogStore snapshot, or built by grouping the cursor's entries.
         */
        Map<String, List<CatalogSearchIndex.Entry>> byCategory;
        List<CatalogSearchIndex.Entry> all;
    }

    /** One row on screen: a category, an item, a season or an episode. */
    static final class CatalogEntry {
        /**
         * type is CATEGORY, SEASON or EPISODE, or a section code for a playable item or a series.
         * open dispatches on it.
         */
        final String type, id, title, cover, url, extension, categoryId;
        /**
         * The source JSON, kept for watch history and for building a series' season list.
         */
        final JSONObject data;

        CatalogEntry(String type, String id, String title, String cover, String url,
                String extension, String categoryId, JSONObject data) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.cover = cover;
            this.url = url;
            this.extension = extension;
            this.categoryId = categoryId;
            this.data = data;
        }
    }

    /** Progress of an index build, shown on the screen of the request that waits for it. */
    final class IndexProgress {
        /**
         * The request serial that was current when this progress object was created.
         */
        final int request;

        IndexProgress(int request) {
            this.request = request;
        }

        void set(int done, int total) {
            // A total of 0 or less means the total is unknown. For example, set(300, -1) shows
            // "Indexing 300", and set(300, 500) shows "Indexing 300 of 500".
            String text = total > 0 ? "Indexing " + done + " of " + total : "Indexing " + done;
            main.post(() -> {
                // Checked on the main thread so a build started for an older screen cannot
                // overwrite the status of the current one. status is null between screen() and
                // render's assignment.
                if (request == MainActivity.this.request && status != null) status.setText(text);
            });
        }
    }

    final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Up to three loads, warm-ups, probes and fetches run at once. Most tasks get the screen state
     * as arguments captured when they are scheduled.
     */
    final ExecutorService background = Executors.newFixedThreadPool(3);
    SharedPreferences prefs;
    CatalogCache cache;
    CatalogFtsSearch fts;
    ArtworkLoader artwork;
    WatchHistoryStore history;
    FrameLayout root;
    LinearLayout list;
    TextView status;
    /**
     * After sign-in, either server, username and password are set or playlist is. login removes
     * the other kind from preferences.
     */
    String server = "", username = "", password = "", playlist = "";
    M3uCatalog m3u;
    /**
     * Holds ManualContentLocks keys. The set is concurrent because background page loads read it
     * while lock dialogs on the main thread change it.
     */
    final Set<String> locks = ConcurrentHashMap.newKeySet();
    final SeriesBackStack<Object[]> seriesBack = new SeriesBackStack<>();

    // The screen on show; rememberCatalogParent keeps all of it for Back.
    int request, depth, offset;
    /**
     * cacheKey is profile|section, and profile is server|user or the playlist link. Caches, locks,
     * hidden categories and resume positions are therefore kept per account.
     */
    String section = "", category = "", query = "", categoryTitle = "", seriesId = "",
            seriesTitle = "", season = "", screenTitle = "", statusText = "", seriesCover = "",
            profile = "", cacheKey = "", parentTitle = "";
    /**
     * loading hides the More button while a page is in flight, so the same page cannot be
     * requested twice.
     */
    boolean searchMode, hasMore, loading;
    /**
     * The section catalog kept by the category-list load. The All row and LIVE category pages read
     * it instead of loading again.
     */
    AllCatalogCursor cursor;
    JSONObject seriesInfo;
    /**
     * deliver appends each page here and render redraws the whole list.
     */
    List<CatalogEntry> rows = new ArrayList<>();
    List<CatalogEntry> recent = new ArrayList<>();
    List<String> trail = new ArrayList<>();

    LibVLC libVlc;
    MediaPlayer player;
    CatalogEntry playing;
    /**
     * pendingSeek is applied on the first Playing event. playedMs and lengthMs are the last values
     * VLC reported, and closeVlc uses them to save the resume position.
     */
    long pendingSeek, playedMs, lengthMs;
    /**
     * Kept in a field so that dismissing the reception dialog can cancel the download probe
     * started on a background thread.
     */
    StreamReceptionProbe internetProbe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The "xtream" preferences hold the account, theme, language, locks, hidden categories,
        // resume positions and refreshed_at.
        prefs = getSharedPreferences("xtream", MODE_PRIVATE);
        cache = new CatalogCache(this);
        fts = new CatalogFtsSearch(new File(getFilesDir(), "catalog-search.db"));
        artwork = new ArtworkLoader();
        history = new WatchHistoryStore(prefs);
        root = findViewById(R.id.root);
        root.setBackground(new CytetorBackgroundDrawable(prefs.getInt("theme", 0)));
        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(24, 24, 24, 24);
        scroll.addView(list);
        // Added as the first child, so the views the layout already holds are drawn above the
        // list.
        root.addView(scroll, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.close_vlc).setOnClickListener(v -> closeVlc());
        server = prefs.getString("server", "");
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        playlist = prefs.getString("playlist", "");
        // With no saved account the login screen shows. Otherwise signedIn rebuilds the profile
        // from preferences.
        if (server.isEmpty() && playlist.isEmpty()) {
            showLogin();
        } else {
            signedIn();
        }
        fetchAnnouncement();
        // Covers a start from the download receiver's intent as well as an update recorded as
        // ready earlier.
        showReadyDownload(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, not the one the activity was created
        // with.
        setIntent(intent);
        showReadyDownload(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        announcementActivityForeground = true;
    }

    @Override
    protected void onPause() {
        announcementActivityForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is closed first so its resume position is saved. shutdownNow then interrupts
        // any load still running.
        closeVlc();
        background.shutdownNow();
        artwork.close();
        fts.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the player first. At depth 0 it leaves the app. Otherwise it restores a
        // saved series-level screen, falls back to the section screen when parentDepth reports a
        // parent level at depth 2 or deeper, and goes home in every other case.
        if (player != null) {
            closeVlc();
            return;
        }
        if (depth == 0) {
            finish();
            return;
        }
        Object[] parent = seriesBack.pop(request);
        if (parent != null) {
            restore(parent);
        } else if (seriesBack.parentDepth(request, depth - 1) >= 1 && depth > 1) {
            openSection(section);
        } else {
            showHome();
        }
    }

    // ---- screens ----

    private LinearLayout screen(String title) {
        list.removeAllViews();
        // Cleared so that IndexProgress and deliver never write to a view that was removed. render
        // sets it again.
        status = null;
        // The logo shows only on depth-0 screens, so callers must set depth before calling.
        if (depth == 0) list.addView(new CytetorLogoView(this),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
        // text() already adds the heading to the list, so only its size changes here.
        TextView heading = text(title);
        heading.setTextSize(24);
        return list;
    }

    private TextView text(String value) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setPadding(8, 8, 8, 8);
        list.addView(view);
        return view;
    }

    private Button button(String label, View.OnClickListener click) {
        Button view = new Button(this);
        view.setText(label);
        view.setAllCaps(false);
        view.setOnClickListener(click);
        list.addView(view);
        return view;
    }

    private EditText field(String hint, String value, boolean secret) {
        EditText view = new EditText(this);
        view.setHint(hint);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setHintTextColor(Color.LTGRAY);
        view.setSingleLine(true);
        if (secret) view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        list.addView(view);
        return view;
    }

    void showLogin() {
        depth = 0;
        // Bumping request invalidates every load still pending for the previous screen.
        request++;
        screen("Log in");
        EditText serverField = field("Server URL", "", false);
        EditText userField = field("Username", "", false);
        EditText passwordField = field("Password", "", true);
        EditText linkField = field("Playlist or get.php link", "", false);
        TextView message = text("");
        button("Log in", v -> {
            // A pasted link wins over the three fields. XtreamLink.parse extracts an account from
            // it when it can, and any other link is treated as a playlist.
            String link = XtreamLink.clean(linkField.getText().toString());
            String[] account = {serverField.getText().toString().trim().replaceAll("/+$", ""),
                    userField.getText().toString().trim(), passwordField.getText().toString()};
            String playlistLink = "";
            if (!link.isEmpty()) {
                XtreamLink parsed = XtreamLink.parse(link);
                if (parsed != null) {
                    account = new String[]{parsed.base, parsed.username, parsed.password};
                } else {
                    try {
                        M3uCatalog.validateUrl(link);
                        // get.php links that XtreamLink.parse did not accept are refused here
                        // instead of being loaded as a playlist.
                        if (new URL(link).getPath().endsWith("/get.php")) throw new IllegalArgumentException(link);
                    } catch (Exception e) {
                        message.setText("This link is refused.");
                        return;
                    }
                    playlistLink = link;
                }
            } else if (account[0].isEmpty() || account[1].isEmpty() || account[2].isEmpty()) {
                message.setText("Please fill in server, username and password.");
                return;
            }
            message.setText("Signing in…");
            String[] chosen = account;
            String chosenLink = playlistLink;
            // Sign-in does network work, so it runs on the pool. chosen and chosenLink are final
            // copies the lambda can capture.
            background.execute(() -> login(chosen, chosenLink, message));
        });
    }

    private void login(String[] account, String link, TextView message) {
        String failure;
        try {
            if (!link.isEmpty()) {
                // The whole playlist must load and parse before the account is saved. A failure
                // falls through to the unreachable message.
                M3uCatalog loaded = M3uCatalog.load(link);
                main.post(() -> {
                    m3u = loaded;
                    // Saving a playlist removes the Xtream keys, so only one kind of account stays
                    // stored.
                    prefs.edit().putString("playlist", link).remove("server").remove("username")
                            .remove("password").apply();
                    signedIn();
                });
                return;
            }
            M3uCatalog.validateUrl(account[0]);
            // The call without an action returns account details. Only user_info.auth equal to 1
            // counts as a successful sign-in.
            JSONObject answer = new JSONObject(read(api(account[0], account[1], account[2], null, ""),
                    new BulkRequestTrace()));
            JSONObject info = answer.optJSONObject("user_info");
            if (info != null && info.optInt("auth", 0) == 1) {
                main.post(() -> {
                    prefs.edit().putString("server", account[0]).putString("username", account[1])
                            .putString("password", account[2]).remove("playlist").apply();
                    signedIn();
                });
                return;
            }
            failure = "The server refused these credentials.";
        } catch (Exception e) {
            // Every exception, including a non-200 status, an empty answer or JSON that does not
            // parse, is shown as the server being unreachable.
            failure = "Server unreachable: " + BulkRequestTrace.failure(e);
        }
        String shown = failure;
        main.post(() -> message.setText(shown));
    }

    private void signedIn() {
        server = prefs.getString("server", "");
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        playlist = prefs.getString("playlist", "");
        profile = playlist.isEmpty() ? server + "|" + username : playlist;
        locks.clear();
        // Locks are stored per profile under locks|profile.
        locks.addAll(prefs.getStringSet("locks|" + profile, Collections.emptySet()));
        showHome();
        if (playlist.isEmpty()) {
            // Only Xtream accounts are warmed up. The empty section means every section, starting
            // at attempt 0, with progress tied to the home screen's serial. The arguments follow
            // the parameter order of the warm-up method below.
            background.execute(new MainActivity$$ExternalSyntheticLambda160(this, "", request, 0,
                    new IndexProgress(request), server, username, password, profile));
        }
    }

    void showHome() {
        depth = 0;
        request++;
        // The series back stack is cleared so Back from any later screen cannot return into an
        // older branch.
        seriesBack.clear();
        screen("Connect Pro");
        button("Live", v -> openSection("LIVE"));
        button("Movies", v -> openSection("FILME"));
        button("Series", v -> openSection("SERIEN"));
        button("Refresh", v -> {
            cache.clear();
            fts.clear();
            artwork.clear();
            // refreshed_at makes any search index older than this moment stale, even within
            // CATALOG_MAX_AGE_MS (see the freshness check in the index method).
            prefs.edit().putLong("refreshed_at", System.currentTimeMillis()).apply();
            Toast.makeText(this, "Catalog cleared; it loads again from the provider.", Toast.LENGTH_SHORT).show();
        });
        button("Settings", v -> showSettings());
        button("Account", v -> showAccount());
        button("Exit", v -> finish());
    }

    private void showAccount() {
        depth = 0;
        request++;
        screen("Account");
        text(playlist.isEmpty() ? "Server: " + server + "\nUser: " + username : "Playlist: " + playlist);
        button("Log out", v -> {
            // Only the account keys go. Locks, hidden categories and resume positions stay under
            // the old profile's keys.
            prefs.edit().remove("server").remove("username").remove("password").remove("playlist").apply();
            server = username = password = playlist = "";
            m3u = null;
            showLogin();
        });
        button("Home", v -> showHome());
    }

    static String label(String section) {
        // Every value other than LIVE and FILME, including SERIEN, gives Series.
        return "LIVE".equals(section) ? "Live" : "FILME".equals(section) ? "Movies" : "Series";
    }

    // ---- browse ----

    void openSection(String chosen) {
        // A playlist account whose catalog is not in memory, for example after a restart, loads it
        // first and then enters this method again.
        if (!playlist.isEmpty() && m3u == null) {
            screen("Loading playlist…");
            background.execute(() -> {
                try {
                    M3uCatalog loaded = M3uCatalog.load(playlist);
                    main.post(() -> {
                        m3u = loaded;
                        openSection(chosen);
                    });
                } catch (Exception e) {
                    main.post(() -> text("Loading failed: " + BulkRequestTrace.failure(e)));
                }
            });
            return;
        }
        request++;
        seriesBack.clear();
        depth = 1;
        section = chosen;
        cacheKey = profile + "|" + chosen;
        category = categoryTitle = query = seriesId = seriesTitle = season = "";
        searchMode = false;
        seriesInfo = null;
        offset = 0;
        rows = new ArrayList<>();
        trail = new ArrayList<>(Collections.singletonList(label(chosen)));
        parentTitle = "Home";
        recent = new ArrayList<>();
        // LIVE has no watch history. For movies and series, the recently watched records of this
        // profile are shown above the rows.
        if (!"LIVE".equals(chosen)) {
            for (WatchHistoryStore.Record record : history.read(chosen, profile)) {
                recent.add(fromData(chosen, record.data, record.cover));
            }
        }
        // loading is set before the first render, so More stays hidden until deliver clears it.
        loading = true;
        screenTitle = label(chosen);
        statusText = "Loading…";
        render();
        loadPage();
    }

    void render() {
        // Every render rebuilds the whole screen from fields, which is how deliver and restore
        // bring the view up to date.
        screen(screenTitle);
        // Shows the path, for example Movies › Action, only below section level.
        if (trail.size() > 1) text(String.join(" › ", trail));
        button("‹ " + parentTitle, v -> onBackPressed());
        if (depth == 1) {
            EditText search = field("Search " + label(section), "", false);
            button("Search", v -> search(search.getText().toString()));
            if (!recent.isEmpty()) {
                text("Recently watched");
                for (CatalogEntry entry : recent) row(entry);
            }
        }
        status = text(statusText);
        for (CatalogEntry entry : rows) row(entry);
        if (hasMore && !loading) button("More", v -> more());
    }

    private void row(CatalogEntry entry) {
        LinearLayout line = new LinearLayout(this);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(4, 4, 4, 4);
        // Categories and seasons get no poster. Items and episodes get one loaded through
        // ArtworkLoader.
        if (!"CATEGORY".equals(entry.type) && !"SEASON".equals(entry.type)) {
            ImageView poster = new ImageView(this);
            poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
            line.addView(poster, new LinearLayout.LayoutParams(80, 120));
            artwork.load(poster, entry.cover);
        }
        TextView title = new TextView(this);
        title.setText(entry.title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(16, 8, 8, 8);
        line.addView(title);
        line.setOnClickListener(v -> open(entry));
        // Long-pressing a live channel opens the reception test instead of playing it.
        if ("LIVE".equals(entry.type)) {
            line.setOnLongClickListener(v -> {
                showReceptionTest(entry);
                return true;
            });
        }
        list.addView(line);
    }

    private void open(CatalogEntry entry) {
        // SERIEN items open their seasons. Movie, live and episode entries fall to play.
        switch (entry.type) {
            case "CATEGORY":
                openCategory(entry);
                break;
            case "SERIEN":
                openSeries(entry);
                break;
            case "SEASON":
                openSeason(entry);
                break;
            default:
                play(entry);
        }
    }

    /**
     * Opening a category pushes nothing onto seriesBack, so Back from depth 2 relies on the
     * fallback in onBackPressed.
     */
    private void openCategory(CatalogEntry entry) {
        request++;
        depth = 2;
        category = entry.id;
        categoryTitle = entry.title;
        searchMode = false;
        offset = 0;
        rows = new ArrayList<>();
        parentTitle = label(section);
        trail = new ArrayList<>(Arrays.asList(label(section), entry.title));
        screenTitle = entry.title;
        loading = true;
        statusText = "Loading…";
        render();
        loadPage();
    }

    private void loadPage() {
        // Picks the task for the screen: at depth 1 the category list, in search mode the query,
        // for LIVE the category with the owning profile, otherwise the category with the current
        // cursor. Every value is captured now, so later changes to the fields do not affect the
        // task.
        if (depth == 1) {
            background.execute(new MainActivity$$ExternalSyntheticLambda113(this, section, server, username,
                    password, cacheKey, m3u, "", locks, request, depth, offset, PAGE_SIZE));
        } else if (searchMode) {
            background.execute(new MainActivity$$ExternalSyntheticLambda144(this, section, server, username,
                    password, cacheKey, m3u, query, locks, request, depth, offset, PAGE_SIZE));
        } else if ("LIVE".equals(section)) {
            background.execute(new MainActivity$$ExternalSyntheticLambda74(this, server, username, password,
                    m3u, category, categoryTitle, cacheKey, profile, locks, request, offset));
        } else {
            background.execute(new MainActivity$$ExternalSyntheticLambda130(this, section, cursor, category,
                    categoryTitle, server, username, password, m3u, cacheKey, locks, request, depth,
                    offset, PAGE_SIZE));
        }
    }

    private void more() {
        // For example, the second page starts at offset 40. deliver appends it to the rows already
        // shown.
        offset += PAGE_SIZE;
        loading = true;
        render();
        loadPage();
    }

    private void search(String text) {
        // Search is offered only on the section screen and always opens results one level deeper.
        if (depth != 1) return;
        request++;
        depth = 2;
        searchMode = true;
        query = text.trim();
        category = "";
        categoryTitle = "Search: " + query;
        offset = 0;
        rows = new ArrayList<>();
        parentTitle = label(section);
        trail = new ArrayList<>(Arrays.asList(label(section), categoryTitle));
        screenTitle = categoryTitle;
        loading = true;
        statusText = "Searching…";
        render();
        loadPage();
    }

    /** Shows a loaded page when it still belongs to the screen on show. */
    private void deliver(int serial, List<CatalogEntry> page, boolean more, String note) {
        // Runs on the main thread. A serial that no longer matches request means the user has left
        // that screen, so the page is dropped.
        main.post(() -> {
            if (serial != request) return;
            loading = false;
            rows.addAll(page);
            hasMore = more;
            // Without an explicit note, an empty list reads "Nothing found." and a list with rows
            // shows no status.
            statusText = note != null ? note : rows.isEmpty() ? "Nothing found." : "";
            render();
        });
    }

    private void failed(int serial, Exception error, BulkRequestTrace trace) {
        Log.w("MainActivity", "Catalog load failed", error);
        trace.result = "FAILED";
        // Failures arrive as an empty page whose note holds the error and the trace report. The
        // screen stops loading and offers no More button.
        deliver(serial, new ArrayList<>(), false,
                "Loading failed: " + BulkRequestTrace.failure(error) + "\n" + trace.report());
    }

    // ---- provider ----

    static String api(String server, String user, String pass, String action, String extra) throws Exception {
        return server.replaceAll("/+$", "") + "/player_api.php?username=" + URLEncoder.encode(user, "UTF-8")
                + "&password=" + URLEncoder.encode(pass, "UTF-8")
                + (action == null ? "" : "&action=" + action) + extra;
    }

    static String action(String section, boolean categories) {
        // For example, ("FILME", false) gives get_vod_streams, ("SERIEN", false) gives get_series,
        // and ("LIVE", true) gives get_live_categories.
        String kind = "LIVE".equals(section) ? "live" : "FILME".equals(section) ? "vod" : "series";
        return categories ? "get_" + kind + "_categories" : "SERIEN".equals(section) ? "get_series" : "get_" + kind + "_streams";
    }

    /** Reads a provider answer through the size limit, recording it in trace. */
    static String read(String url, BulkRequestTrace trace) throws Exception {
        // trace.stage moves from request to read, so a failure report shows how far the call got.
        M3uCatalog.validateUrl(url);
        trace.stage = "request";
        trace.source = "provider";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(8_000);
        connection.setReadTimeout(30_000);
        try {
            // getResponseCode sends the request, so connect and HTTP failures surface here.
            trace.http = connection.getResponseCode();
            // This is -1 when the server sends no length.
            trace.expectedBytes = connection.getContentLengthLong();
            if (trace.http != 200) throw new IOException("HTTP " + trace.http);
            trace.stage = "read";
            StringBuilder text = new StringBuilder();
            try (CatalogResponseReader reader = new CatalogResponseReader(new InputStreamReader(
                    trace.count(connection.getInputStream()), StandardCharsets.UTF_8), RESPONSE_LIMIT_CHARS)) {
                char[] buffer = new char[8192];
                for (int count; (count = reader.read(buffer)) != -1;) text.append(buffer, 0, count);
            }
            trace.chars = text.length();
            // A 200 answer that is empty or only whitespace is treated as a failure.
            if (text.toString().trim().isEmpty()) throw new IOException("Empty response");
            return text.toString();
        } finally {
            connection.disconnect();
        }
    }

    /** Category id to name for a section, cached beside the catalog. */
    Map<String, String> categories(String chosen, String srv, String user, String pass, String key,
            M3uCatalog catalog, boolean useCache, BulkRequestTrace trace) throws Exception {
        Map<String, String> names = new LinkedHashMap<>();
        // useCache false skips only the read. The freshly loaded names are written back either
        // way.
        String stored = useCache ? cache.read(key + "|categories", CATALOG_MAX_AGE_MS) : null;
        if (stored != null) {
            // Stored as a JSON array of [id, name] pairs, so the LinkedHashMap gets its provider
            // order back.
            JSONArray pairs = new JSONArray(stored);
            for (int i = 0; i < pairs.length(); i++) {
                names.put(pairs.getJSONArray(i).getString(0), pairs.getJSONArray(i).getString(1));
            }
            return names;
        }
        if (catalog != null) {
            // Playlist categories are group titles used as both id and name. The empty group is
            // labelled Other.
            for (String group : catalog.categories(chosen)) names.put(group, group.isEmpty() ? "Other" : group);
        } else {
            CatalogJsonRows.read(read(api(srv, user, pass, action(chosen, true), ""), trace), (row, raw) -> {
                if (row != null) names.put(row.optString("category_id"), row.optString("category_name"));
            });
        }
        JSONArray pairs = new JSONArray();
        for (Map.Entry<String, String> name : names.entrySet()) {
            pairs.put(new JSONArray().put(name.getKey()).put(name.getValue()));
        }
        // Written even when no category was found, so an empty list is cached too.
        cache.write(key + "|categories", pairs.toString());
        return names;
    }

    /** The rows of a section or of one of its categories, as entries; cached when loaded. */
    List<CatalogSearchIndex.Entry> entries(String chosen, String categoryId, String srv, String user,
            String pass, String key, M3uCatalog catalog, boolean useCache, Map<String, String> names,
            IndexProgress progress, BulkRequestTrace trace) throws Exception {
        // The whole section and each single category have separate cache entries. For example,
        // key|category|12 holds category 12.
        String storeKey = categoryId == null ? key : key + "|category|" + categoryId;
        String stored = useCache ? cache.read(storeKey, CATALOG_MAX_AGE_MS) : null;
        if (stored != null) {
            trace.source = "cache";
            return CatalogSearchIndex.decodeEntries(stored);
        }
        List<CatalogSearchIndex.Entry> result = new ArrayList<>();
        CatalogJsonRows.RowConsumer consumer = (row, raw) -> {
            if (row == null) return;
            // Xtream rows carry category_id and playlist rows carry group-title, so group is the
            // category id either way.
            String group = row.optString("category_id", row.optString("group-title", ""));
            // A row counts as adult when the provider flags it, or when its category name or id
            // matches AdultLabels.
            boolean adult = AdultLabels.flag(row.optString("is_adult", row.optString("adult", "")))
                    || AdultLabels.matches(names.get(group)) || AdultLabels.matches(group);
            result.add(CatalogSearchIndex.from(chosen, group, raw, row, adult));
            trace.rows = result.size();
            // Progress is reported at every 100th row, such as 100 and 200, with the total
            // unknown.
            if (progress != null && result.size() % 100 == 0) progress.set(result.size(), -1);
        };
        if (catalog != null) {
            // raw counts every row of the section, including rows skipped by the category filter,
            // so it is the row's position in the whole section.
            int raw = 0;
            for (JSONObject row : catalog.rows(chosen)) {
                if (categoryId == null || categoryId.equals(row.optString("group-title"))) consumer.accept(row, raw);
                raw++;
            }
            trace.source = "playlist";
        } else {
            String extra = categoryId == null ? "" : "&category_id=" + URLEncoder.encode(categoryId, "UTF-8");
            String text = read(api(srv, user, pass, action(chosen, false), extra), trace);
            trace.stage = "parse";
            CatalogJsonRows.read(text, consumer);
        }
        trace.stage = "done";
        // The final call reports the count as both done and total, for example "Indexing 850 of
        // 850".
        if (progress != null) progress.set(result.size(), result.size());
        // Written even when empty, so an empty result is served from cache until it expires.
        cache.write(storeKey, CatalogSearchIndex.encodeEntries(result));
        return result;
    }

    /** The category ids of a section that the user hid in the visibility dialog. */
    Set<String> hidden(String chosen) {
        // Written by the Save button of the category visibility dialog.
        return prefs.getStringSet("hidden|" + profile + "|" + chosen, Collections.emptySet());
    }

    CatalogEntry toEntry(String chosen, CatalogSearchIndex.Entry entry) {
        JSONObject data = new JSONObject();
        try {
            // Builds JSON in the shape fromData reads. A series keeps its id under series_id and
            // everything else under stream_id.
            data.put("SERIEN".equals(chosen) ? "series_id" : "stream_id", entry.itemId).put("name", entry.title)
                    .put("cover", entry.coverUrl).put("container_extension", entry.containerExtension)
                    .put("url", entry.directSource).put("category_id", entry.categoryId);
        } catch (Exception ignored) {
        }
        return fromData(chosen, data, entry.coverUrl);
    }

    static CatalogEntry fromData(String type, JSONObject data, String cover) {
        // type also chooses which id key is read, so the same JSON shape serves series and
        // streams.
        return new CatalogEntry(type, data.optString("SERIEN".equals(type) ? "series_id" : "stream_id"),
                data.optString("name"), cover, data.optString("url"), data.optString("container_extension"),
                data.optString("category_id"), data);
    }

    private void deliverPage(int serial, String chosen, List<CatalogSearchIndex.Entry> source,
            Map<String, String> names, String categoryName, Set<String> lockSet, int from, int size) {
        List<CatalogEntry> page = new ArrayList<>();
        Set<String> hidden = hidden(chosen);
        int seen = 0;
        for (CatalogSearchIndex.Entry entry : source) {
            // A single-category page passes its name. The All page looks up each entry's category
            // name, since locks can be set per category name.
            String name = categoryName != null ? categoryName : names.get(entry.categoryId);
            // Adult entries, hidden categories and locked items or categories never show.
            if (entry.adult || hidden.contains(entry.categoryId) || ManualContentLocks.locked(lockSet, chosen,
                    chosen + "|" + entry.itemId, Collections.singletonList(name == null ? "" : name), "")) continue;
            if (seen >= from && page.size() < size) page.add(toEntry(chosen, entry));
            seen++;
        }
        deliver(serial, page, seen > from + size, null);
    }

    public void _lambda$loadGlobalCatalog$0$com_cytetor_connect_MainActivity(String chosen, String srv,
            String user, String pass, String key, M3uCatalog catalog, String categoryId, Set lockSet,
            int serial, int level, int from, int size) {
        // Section-level load: category names and the whole section catalog, both through the
        // cache.
        BulkRequestTrace trace = new BulkRequestTrace();
        try {
            Map<String, String> names = categories(chosen, srv, user, pass, key, catalog, true, trace);
            List<CatalogSearchIndex.Entry> all = entries(chosen, null, srv, user, pass, key, catalog, true,
                    names, null, trace);
            // Continues on this thread with MainActivity$$ExternalSyntheticLambda301, passing the
            // new cursor, an empty PreparedCatalogCategories and the arguments in the parameter
            // order of the category-list method below.
            new MainActivity$$ExternalSyntheticLambda301(this, new AllCatalogCursor(all, names),
                    new PreparedCatalogCategories(), chosen, srv, user, pass, key, catalog, lockSet, serial,
                    level, from, size).run();
        } catch (Exception e) {
            failed(serial, e, trace);
        }
    }

    public void _lambda$loadAllCatalogByCategories$1$com_cytetor_connect_MainActivity(
            AllCatalogCursor all, PreparedCatalogCategories prepared, String chosen, String srv, String user,
            String pass, String key, M3uCatalog catalog, Set lockSet, int serial, int level, int from, int size) {
        // The signature changes whenever the set of category ids changes, so a stored grouping
        // built for other categories is not reused.
        String signature = key + "|" + all.names.keySet();
        // The catalog cache's timestamp is passed to PreparedCatalogStore along with the
        // signature.
        long indexedAt = cache.lastModified(key);
        PreparedCatalogStore.Snapshot snapshot = PreparedCatalogStore.load(cache, "prepared|" + key,
                signature, indexedAt, all.entries);
        if (snapshot == null) {
            Map<String, List<CatalogSearchIndex.Entry>> groups = new LinkedHashMap<>();
            for (CatalogSearchIndex.Entry entry : all.entries) {
                // Groups by category id and keeps entry order within each group.
                groups.computeIfAbsent(entry.categoryId, unused -> new ArrayList<>()).add(entry);
            }
            PreparedCatalogStore.save(cache, "prepared|" + key, signature, indexedAt, all.entries, groups,
                    all.entries);
            snapshot = new PreparedCatalogStore.Snapshot(groups, all.entries);
        }
        prepared.byCategory = snapshot.byCategory;
        prepared.all = snapshot.allEntries;
        Set<String> hidden = hidden(chosen);
        List<CatalogEntry> page = new ArrayList<>();
        // All always comes first. Its empty id makes the category page use the whole cursor.
        page.add(new CatalogEntry("CATEGORY", "", "All", "", "", "", "", new JSONObject()));
        for (Map.Entry<String, String> name : all.names.entrySet()) {
            List<CatalogSearchIndex.Entry> members = prepared.byCategory.get(name.getKey());
            // A category is left out when it has no entries, was hidden by the user, has an adult
            // name, or is locked by name.
            if (members == null || hidden.contains(name.getKey()) || AdultLabels.matches(name.getValue())
                    || lockSet.contains(ManualContentLocks.category(chosen, name.getValue()))) continue;
            page.add(new CatalogEntry("CATEGORY", name.getKey(), name.getValue(), "", "", "", name.getKey(),
                    new JSONObject()));
        }
        main.post(() -> {
            // The cursor is kept only if this load still belongs to the screen on show.
            if (serial == request) cursor = all;
        });
        // Math.min keeps both ends in range. For example, 25 rows with from 40 give an empty page
        // and more false.
        deliver(serial, page.subList(Math.min(from, page.size()), Math.min(page.size(), from + size)),
                page.size() > from + size, null);
    }

    public void _lambda$loadCatalogCategoryPage$6$com_cytetor_connect_MainActivity(String chosen,
            AllCatalogCursor all, String categoryId, String title, String srv, String user, String pass,
            M3uCatalog catalog, String key, Set lockSet, int serial, int level, int from, int size) {
        BulkRequestTrace trace = new BulkRequestTrace();
        try {
            // The All row has an empty id and pages through the cursor with the names of every
            // category.
            if (categoryId.isEmpty()) {
                trace.source = "cursor";
                deliverPage(serial, chosen, all.entries, all.names, null, lockSet, from, size);
                return;
            }
            // A single category uses its own title for every entry, both for the lock check and
            // for the category cache entry.
            Map<String, String> names = Collections.singletonMap(categoryId, title);
            deliverPage(serial, chosen, entries(chosen, categoryId, srv, user, pass, key, catalog, true, names,
                    null, trace), names, title, lockSet, from, size);
        } catch (Exception e) {
            failed(serial, e, trace);
        }
    }

    public void _lambda$loadLiveCatalogCategoryPage$0$com_cytetor_connect_MainActivity(String srv,
            String user, String pass, M3uCatalog catalog, String categoryId, String title, String key,
            String owner, Set lockSet, int serial, int from) {
        BulkRequestTrace trace = new BulkRequestTrace();
        try {
            // Drops a task that was scheduled under another account, so its catalog never shows
            // after a switch.
            if (!owner.equals(profile)) return;
            Map<String, String> names = Collections.singletonMap(categoryId, title);
            // All reads the cursor field kept by the category-list load. Without a cursor, the
            // empty id is passed to entries as it is.
            List<CatalogSearchIndex.Entry> source = categoryId.isEmpty() && cursor != null ? cursor.entries
                    : entries("LIVE", categoryId, srv, user, pass, key, catalog, true, names, null, trace);
            deliverPage(serial, "LIVE", source, cursor != null ? cursor.names : names,
                    categoryId.isEmpty() ? null : title, lockSet, from, PAGE_SIZE);
        } catch (Exception e) {
            failed(serial, e, trace);
        }
    }

    // ---- search ----

    public void _lambda$loadAllCatalogSearch$0$com_cytetor_connect_MainActivity(String chosen, String srv,
            String user, String pass, String key, M3uCatalog catalog, String text, Set lockSet, int serial,
            int level, int from, int size) {
        BulkRequestTrace trace = new BulkRequestTrace();
        try {
            // Gets the section's search index through MainActivity$$ExternalSyntheticLambda302,
            // with refresh off and arguments in the parameter order of the index method below.
            CatalogSearchIndex.SearchIndex index = (CatalogSearchIndex.SearchIndex)
                    new MainActivity$$ExternalSyntheticLambda302(this, chosen, false, new IndexProgress(serial),
                            key, CATALOG_MAX_AGE_MS, serial, srv, user, pass, catalog).call();
            // The full-text table is asked first. Only a null answer falls back to the in-memory
            // index.
            List<Integer> positions = fts.find(key, text);
            if (positions == null) positions = index.findPositions(text);
            // Sorting positions keeps hits in catalog order rather than match order.
            Collections.sort(positions);
            List<CatalogSearchIndex.Entry> hits = new ArrayList<>();
            for (int position : positions) {
                // Positions past the end of the index are skipped.
                if (position < index.entries.size()) hits.add(index.entries.get(position));
            }
            // Names are loaded so deliverPage can check category-name locks on the hits.
            Map<String, String> names = categories(chosen, srv, user, pass, key, catalog, true, trace);
            deliverPage(serial, chosen, hits, names, null, lockSet, from, size);
        } catch (Exception e) {
            failed(serial, e, trace);
        }
    }

    public Object _lambda$getCatalogSearchIndex$0$com_cytetor_connect_MainActivity(String chosen,
            boolean refresh, IndexProgress progress, String key, long maxAgeMs, int serial, String srv,
            String user, String pass, M3uCatalog catalog) throws Exception {
        String indexKey = "index|" + key;
        // 0 when no index is stored, so old stays null and a build follows.
        long modified = cache.lastModifiedSearchIndex(indexKey);
        CatalogSearchIndex.SearchIndex old = null;
        if (modified > 0) {
            try {
                old = CatalogSearchIndex.decodeSearchIndex(cache.readSearchIndex(indexKey));
            } catch (Exception e) {
                Log.w("MainActivity", "Search index unusable; building it again", e);
            }
        }
        // Fresh means not forced, no older than maxAgeMs, and written no earlier than the last
        // Refresh. For example, an index built 2 h ago with no Refresh since is reused.
        boolean fresh = !refresh && System.currentTimeMillis() - modified <= maxAgeMs
                && modified >= prefs.getLong("refreshed_at", 0);
        if (old != null && fresh) {
            // Reusing an index also replaces the full-text table with its entries and stamp.
            fts.replace(key, old.entries, modified);
            return old;
        }
        if (progress != null) progress.set(0, -1);
        List<CatalogSearchIndex.Entry> entries;
        if (catalog != null) {
            // A forced refresh bypasses the entries cache, while category names still come from
            // cache.
            entries = entries(chosen, null, srv, user, pass, key, catalog, !refresh,
                    categories(chosen, srv, user, pass, key, catalog, true, new BulkRequestTrace()), progress,
                    new BulkRequestTrace());
        } else {
            @SuppressWarnings("unchecked")
            List<CatalogSearchIndex.Entry> fetched = (List<CatalogSearchIndex.Entry>)
                    new MainActivity$$ExternalSyntheticLambda54(this, chosen, srv, user, pass, key, progress,
                            !refresh).call();
            entries = fetched;
        }
        // Append only when the new list is longer and starts with the old item ids in order. Old
        // [a,b,c] and new [a,b,c,d,e] add [d,e]. New [a,x,c,d], or any list of equal length, is
        // built from scratch.
        boolean grows = old != null && entries.size() > old.entries.size();
        for (int i = 0; grows && i < old.entries.size(); i++) {
            grows = old.entries.get(i).itemId.equals(entries.get(i).itemId);
        }
        List<CatalogSearchIndex.Entry> added = grows ? entries.subList(old.entries.size(), entries.size())
                : entries;
        CatalogSearchIndex.SearchIndex index = grows ? CatalogSearchIndex.append(old, added)
                : CatalogSearchIndex.build(entries);
        cache.writeSearchIndex(indexKey, CatalogSearchIndex.encode(index));
        // The stamp is read back after the write, so the full-text table records the same time the
        // index file has.
        long stamp = cache.lastModifiedSearchIndex(indexKey);
        // When the list did not grow, the short circuit skips append, which matters because old
        // may be null. A false return from append also falls back to a full replace.
        if (!grows || !fts.append(key, added, old.entries.size(), index.entries.size(), stamp)) {
            fts.replace(key, index.entries, stamp);
        }
        return index;
    }

    public Object _lambda$fetchCatalogSearchEntries$0$com_cytetor_connect_MainActivity(String chosen,
            String srv, String user, String pass, String key, IndexProgress progress, boolean useCache)
            throws Exception {
        BulkRequestTrace trace = new BulkRequestTrace();
        // The Xtream path: category names are loaded before the rows so adult detection can use
        // them.
        return entries(chosen, null, srv, user, pass, key, null, useCache,
                categories(chosen, srv, user, pass, key, null, useCache, trace), progress, trace);
    }

    public void _lambda$warmXtreamCatalog$0$com_cytetor_connect_MainActivity(String chosen, int serial,
            int attempt, IndexProgress progress, String srv, String user, String pass, String key) {
        // An empty section means all three sections, each warmed in turn on this thread.
        for (String one : chosen.isEmpty() ? SECTIONS : new String[]{chosen}) {
            try {
                new MainActivity$$ExternalSyntheticLambda9(this, one, serial, attempt, progress, srv, user, pass,
                        key + "|" + one).call();
            } catch (Exception e) {
                Log.w("MainActivity", "Warm-up of " + one + " failed (attempt " + attempt + ")", e);
                // A failing section is retried once, with attempt 1 and for that section only. The
                // key passed on is still the bare profile, so the section suffix is added just
                // once.
                if (attempt < 1 && !background.isShutdown()) {
                    new MainActivity$$ExternalSyntheticLambda160(this, one, serial, attempt + 1, progress, srv,
                            user, pass, key).run();
                }
            }
        }
    }

    public Object _lambda$warmXtreamCatalog$1$com_cytetor_connect_MainActivity(String chosen, int serial,
            int attempt, IndexProgress progress, String srv, String user, String pass, String key)
            throws Exception {
        // A retry (attempt above 0) forces a rebuild that ignores cached entries. The null catalog
        // selects the Xtream path.
        return new MainActivity$$ExternalSyntheticLambda302(this, chosen, attempt > 0, progress, key,
                CATALOG_MAX_AGE_MS, serial, srv, user, pass, null).call();
    }

    // ---- series ----

    private void rememberParent(int serial) {
        // Snapshots every screen field. rows, recent and trail are copied so later changes do not
        // alter the saved screen. The arguments follow the parameter order of the push method
        // below.
        new MainActivity$$ExternalSyntheticLambda216(this, serial, depth, section, category, searchMode, query,
                cursor, seriesInfo, categoryTitle, seriesId, seriesTitle, season, hasMore, screenTitle,
                statusText, loading, seriesCover, profile, new ArrayList<>(rows), offset, cacheKey,
                new ArrayList<>(recent), new ArrayList<>(trail), parentTitle).run();
    }

    public void _lambda$rememberCatalogParent$0$com_cytetor_connect_MainActivity(int serial, int level,
            String chosen, String categoryId, boolean searching, String text, AllCatalogCursor all,
            JSONObject info, String title, String series, String seriesName, String seasonNumber,
            boolean more, String heading, String note, boolean busy, String cover, String owner, List shown,
            int from, String key, List watched, List path, String back) {
        // restore reads this array by index: 0 depth, 16 profile, 17 rows, 22 parentTitle and so
        // on. Any change to the order must be made in both places.
        seriesBack.push(serial, level, new Object[]{level, chosen, categoryId, searching, text, all, info,
                title, series, seriesName, seasonNumber, more, heading, note, busy, cover, owner, shown, from, key,
                watched, path, back});
    }

    @SuppressWarnings("unchecked")
    private void restore(Object[] state) {
        // A snapshot from another account is never restored, and Back goes home instead.
        if (!profile.equals(state[16])) {
            showHome();
            return;
        }
        depth = (Integer) state[0];
        section = (String) state[1];
        category = (String) state[2];
        searchMode = (Boolean) state[3];
        query = (String) state[4];
        cursor = (AllCatalogCursor) state[5];
        seriesInfo = (JSONObject) state[6];
        categoryTitle = (String) state[7];
        seriesId = (String) state[8];
        seriesTitle = (String) state[9];
        season = (String) state[10];
        hasMore = (Boolean) state[11];
        screenTitle = (String) state[12];
        statusText = (String) state[13];
        loading = (Boolean) state[14];
        seriesCover = (String) state[15];
        rows = (List<CatalogEntry>) state[17];
        offset = (Integer) state[18];
        cacheKey = (String) state[19];
        recent = (List<CatalogEntry>) state[20];
        trail = (List<String>) state[21];
        parentTitle = (String) state[22];
        render();
        // A page that was pending when the snapshot was taken carries an older serial and was
        // dropped, so it is requested again under the current one.
        if (loading) loadPage();
    }

    private void openSeries(CatalogEntry entry) {
        // A new serial for the series screen, taken before the snapshot so that the parent is
        // saved under it.
        int serial = ++request;
        rememberParent(serial);
        depth = 3;
        seriesId = entry.id;
        seriesTitle = entry.title;
        seriesCover = entry.cover;
        parentTitle = screenTitle;
        trail = new ArrayList<>(trail);
        trail.add(entry.title);
        screenTitle = entry.title;
        rows = new ArrayList<>();
        hasMore = false;
        loading = true;
        statusText = "Loading…";
        render();
        background.execute(() -> {
            try {
                JSONObject info;
                if (m3u != null) {
                    // A playlist series has no season data, so a single season "1" is built whose
                    // only episode is the entry itself, with its id and title.
                    info = new JSONObject().put("episodes", new JSONObject().put("1",
                            new JSONArray().put(new JSONObject(entry.data.toString()).put("id", entry.id)
                                    .put("title", entry.title))));
                } else {
                    info = new JSONObject(read(api(server, username, password, "get_series_info",
                            "&series_id=" + URLEncoder.encode(entry.id, "UTF-8")), new BulkRequestTrace()));
                }
                JSONObject episodes = info.optJSONObject("episodes");
                List<String> numbers = new ArrayList<>();
                if (episodes != null) for (Iterator<String> it = episodes.keys(); it.hasNext();) numbers.add(it.next());
                // Sorts by length, then lexically, which orders numeric keys by value: "1", "10",
                // "2" become "1", "2", "10".
                numbers.sort((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
                List<CatalogEntry> seasons = new ArrayList<>();
                for (String number : numbers) {
                    seasons.add(new CatalogEntry("SEASON", number, "Season " + number, entry.cover, "", "",
                            entry.categoryId, entry.data));
                }
                main.post(() -> {
                    // seriesInfo is taken only if the series screen is still on show. openSeason
                    // depends on it.
                    if (serial == request) seriesInfo = info;
                });
                deliver(serial, seasons, false, null);
            } catch (Exception e) {
                failed(serial, e, new BulkRequestTrace());
            }
        });
    }

    private void openSeason(CatalogEntry entry) {
        // Snapshots under the current serial without starting a new request, so the series'
        // seriesInfo stays in use. Episodes are built right here with no background load.
        rememberParent(request);
        depth = 4;
        season = entry.id;
        parentTitle = screenTitle;
        trail = new ArrayList<>(trail);
        trail.add(entry.title);
        screenTitle = seriesTitle + " – " + entry.title;
        rows = new ArrayList<>();
        JSONArray episodes = seriesInfo == null || seriesInfo.optJSONObject("episodes") == null ? null
                : seriesInfo.optJSONObject("episodes").optJSONArray(entry.id);
        // A locked season lists no episodes and shows "Nothing found.".
        boolean seriesLocked = ManualContentLocks.locked(locks, "SEASON", "SEASON|" + entry.id,
                Collections.singletonList(categoryTitle), seriesId);
        for (int i = 0; episodes != null && !seriesLocked && i < episodes.length(); i++) {
            JSONObject episode = episodes.optJSONObject(i);
            if (episode == null || ManualContentLocks.locked(locks, "EPISODE", "EPISODE|" + episode.optString("id"),
                    Collections.emptyList(), seriesId)) continue;
            JSONObject info = episode.optJSONObject("info");
            // An episode without its own image uses the series cover.
            String cover = info != null ? info.optString("movie_image", seriesCover) : seriesCover;
            rows.add(new CatalogEntry("EPISODE", episode.optString("id"), episode.optString("title"), cover,
                    episode.optString("url"), episode.optString("container_extension"), category, episode));
        }
        hasMore = false;
        loading = false;
        statusText = rows.isEmpty() ? "Nothing found." : "";
        render();
    }

    // ---- playback ----

    String streamUrl(CatalogEntry entry) {
        // Playlist entries, and any entry when no server is set, play their own URL.
        if (!entry.url.isEmpty() && (m3u != null || server.isEmpty())) return entry.url;
        String base = server.replaceAll("/+$", "") + "/";
        String credentials = username + "/" + password + "/";
        if ("LIVE".equals(entry.type)) return base + "live/" + credentials + entry.id + ".ts";
        String extension = entry.extension.isEmpty() ? "mp4" : entry.extension;
        // Movies without an extension default to mp4. Episodes use series/ and movies use movie/.
        return base + ("EPISODE".equals(entry.type) ? "series/" : "movie/") + credentials + entry.id + "." + extension;
    }

    private String resumeKey(CatalogEntry entry) {
        // Resume positions are kept per profile, type and id.
        return "resume|" + profile + "|" + entry.type + "|" + entry.id;
    }

    void play(CatalogEntry entry) {
        String url = streamUrl(entry);
        // Live streams never resume. Any other entry with a saved position asks first.
        long saved = "LIVE".equals(entry.type) ? 0 : prefs.getLong(resumeKey(entry), 0);
        if (saved > 0) {
            showResumePlaybackDialog(request, rows.indexOf(entry), entry, url, entry.title, saved);
        } else {
            startPlayback(entry, url, 0);
        }
    }

    private void showResumePlaybackDialog(int serial, int index, CatalogEntry entry, String url, String title,
            long position) {
        Dialog dialog = new Dialog(this);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(32, 32, 32, 32);
        TextView heading = new TextView(this);
        heading.setText(title);
        panel.addView(heading);
        Button resume = new Button(this);
        // For example, 754,000 ms gives 754000 / 60000 = 12 and 754 % 60 = 34, so the button reads
        // "Resume at 12:34".
        resume.setText(String.format(Locale.ROOT, "Resume at %d:%02d", position / 60000, position / 1000 % 60));
        Button restart = new Button(this);
        restart.setText("Start over");
        // Both buttons share one listener. The clicked view decides between the saved position and
        // 0.
        resume.setOnClickListener(new MainActivity$$ExternalSyntheticLambda30(this, dialog, serial, index, entry,
                url, resume, title, position));
        restart.setOnClickListener(new MainActivity$$ExternalSyntheticLambda30(this, dialog, serial, index, entry,
                url, resume, title, position));
        panel.addView(resume);
        panel.addView(restart);
        dialog.setContentView(panel);
        dialog.show();
    }

    public void _lambda$showResumePlaybackDialog$0$com_cytetor_connect_MainActivity(Dialog dialog, int serial,
            int index, CatalogEntry entry, String url, Button resume, String title, long position, View clicked) {
        dialog.dismiss();
        // If the screen changed while the dialog was open, nothing plays.
        if (serial != request) return;
        startPlayback(entry, url, clicked == resume ? position : 0);
    }

    private void initVlc() {
        // LibVLC is created once and reused, while each playback gets its own MediaPlayer.
        if (libVlc == null) libVlc = new LibVLC(this, new ArrayList<>(Arrays.asList("--network-caching=1500")));
        MediaPlayer created = new MediaPlayer(libVlc);
        created.setEventListener(event -> {
            long value = event.type == MediaPlayer.Event.TimeChanged ? event.getTimeChanged()
                    : event.type == MediaPlayer.Event.LengthChanged ? event.getLengthChanged() : 0;
            // Events carry their player to the UI thread, so the handler can ignore events from a
            // player that has since been replaced.
            runOnUiThread(new MainActivity$$ExternalSyntheticLambda362(this, created, event.type, value));
        });
        created.attachViews(findViewById(R.id.vlc_video), null, false, false);
        player = created;
    }

    void startPlayback(CatalogEntry entry, String url, long position) {
        // Closing first saves the previous item's resume position before playing and its fields
        // are overwritten.
        closeVlc();
        initVlc();
        playing = entry;
        pendingSeek = position;
        playedMs = position;
        lengthMs = 0;
        Media media = new Media(libVlc, Uri.parse(url));
        player.setMedia(media);
        media.release();
        findViewById(R.id.vlc_video).setVisibility(View.VISIBLE);
        findViewById(R.id.close_vlc).setVisibility(View.VISIBLE);
        // A movie records itself in the history. An episode records its series, using the id,
        // title and cover of the series screen.
        if ("FILME".equals(entry.type)) {
            history.remember("FILME", entry.data, entry.cover, profile, System.currentTimeMillis());
        } else if ("EPISODE".equals(entry.type)) {
            try {
                history.remember("SERIEN", new JSONObject().put("series_id", seriesId).put("name", seriesTitle)
                        .put("cover", seriesCover), seriesCover, profile, System.currentTimeMillis());
            } catch (Exception ignored) {
            }
        }
        player.play();
    }

    public void _lambda$initVlc$1$com_cytetor_connect_MainActivity(MediaPlayer source, int type, long value) {
        if (source != player) return;
        // The saved position is applied once, on the first Playing event, and then cleared.
        if (type == MediaPlayer.Event.Playing && pendingSeek > 0) {
            long seek = pendingSeek;
            pendingSeek = 0;
            source.setTime(seek);
        } else if (type == MediaPlayer.Event.TimeChanged) {
            playedMs = value;
        } else if (type == MediaPlayer.Event.LengthChanged) {
            lengthMs = value;
        } else if (type == MediaPlayer.Event.EndReached) {
            // At the end, the position becomes the full length before closeVlc hands both to
            // ResumePlaybackPolicy.
            playedMs = lengthMs;
            closeVlc();
        } else if (type == MediaPlayer.Event.EncounteredError) {
            closeVlc();
            Toast.makeText(this, "Playback failed.", Toast.LENGTH_LONG).show();
        }
    }

    void closeVlc() {
        if (player == null) return;
        MediaPlayer closing = player;
        // Clearing player first makes nested calls return at the check above.
        player = null;
        if (playing != null && !"LIVE".equals(playing.type)) {
            // ResumePlaybackPolicy decides what is kept. A result of 0 or less removes the stored
            // position.
            long keep = ResumePlaybackPolicy.positionToSave(playedMs, lengthMs);
            if (keep > 0) prefs.edit().putLong(resumeKey(playing), keep).apply();
            else prefs.edit().remove(resumeKey(playing)).apply();
        }
        playing = null;
        closing.stop();
        closing.detachViews();
        closing.release();
        findViewById(R.id.vlc_video).setVisibility(View.GONE);
        findViewById(R.id.close_vlc).setVisibility(View.GONE);
    }

    // ---- settings, locks, visibility ----

    void showSettings() {
        depth = 0;
        request++;
        screen("Settings");
        text("Background");
        // Themes 0 to 4 apply at once and persist across starts.
        for (int theme = 0; theme <= 4; theme++) {
            int chosen = theme;
            button("Theme " + theme, v -> {
                prefs.edit().putInt("theme", chosen).apply();
                root.setBackground(new CytetorBackgroundDrawable(chosen));
            });
        }
        text("Language: " + prefs.getString("language", "de"));
        for (String language : new String[]{"de", "en", "tr"}) {
            button(language, v -> {
                prefs.edit().putString("language", language).apply();
                // Redraws Settings so the language line shows the new value.
                showSettings();
            });
        }
        text("Announcement server");
        EditText endpoint = field("https://…", prefs.getString("announcement_server", ""), false);
        TextView message = text("");
        button("Save server", v -> {
            String value = endpoint.getText().toString().trim();
            try {
                // AnnouncementClient.endpoint throws for a value it refuses, so nothing is saved.
                // An empty value is saved and makes fetchAnnouncement use the default.
                if (!value.isEmpty()) AnnouncementClient.endpoint(value);
                prefs.edit().putString("announcement_server", value).apply();
                message.setText("Saved.");
            } catch (Exception e) {
                message.setText("Refused: " + e.getMessage());
            }
        });
        for (String chosen : SECTIONS) {
            button("Locks: " + label(chosen), v -> showManualLockBrowser(chosen, "", ""));
            button("Categories: " + label(chosen), v -> showCategoryVisibility(chosen));
        }
        button("Clear watch history", v -> {
            history.clear("FILME", profile);
            history.clear("SERIEN", profile);
            message.setText("Watch history cleared.");
        });
        button("Home", v -> showHome());
    }

    private void saveLocks() {
        // Locks are saved per profile under locks|profile.
        prefs.edit().putStringSet("locks|" + profile, new HashSet<>(locks)).apply();
    }

    static final class RowAdapter extends BaseAdapter {
        final List<CatalogEntry> shown;
        final Set<String> lockSet;
        final String section;
        final Context context;

        RowAdapter(Context context, List<CatalogEntry> shown, Set<String> lockSet, String section) {
            this.context = context;
            this.shown = shown;
            this.lockSet = lockSet;
            this.section = section;
        }

        @Override public int getCount() { return shown.size(); }
        @Override public Object getItem(int position) { return shown.get(position); }
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View reuse, ViewGroup parent) {
            TextView view = reuse instanceof TextView ? (TextView) reuse : new TextView(context);
            CatalogEntry entry = shown.get(position);
            // Categories are locked by name and items by section|id. Labels reflect lockSet at
            // drawing time, so notifyDataSetChanged after a toggle updates them.
            boolean locked = "CATEGORY".equals(entry.type)
                    ? lockSet.contains(ManualContentLocks.category(section, entry.title))
                    : lockSet.contains(ManualContentLocks.item(section + "|" + entry.id));
            view.setText((locked ? "[locked] " : "") + entry.title);
            view.setPadding(24, 20, 24, 20);
            return view;
        }
    }

    /** A dialog body: a status line that says it is loading, above the list. */
    private LinearLayout listPanel(TextView note, ListView view, BaseAdapter adapter) {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        note.setText("Loading…");
        note.setPadding(24, 8, 24, 8);
        view.setAdapter(adapter);
        panel.addView(note);
        panel.addView(view);
        return panel;
    }

    void showManualLockBrowser(String chosen, String categoryId, String title) {
        // With no category the dialog lists categories. With one it lists that category first and
        // then its items.
        boolean items = !categoryId.isEmpty();
        List<CatalogEntry> shown = new ArrayList<>();
        RowAdapter adapter = new RowAdapter(this, shown, locks, chosen);
        TextView note = new TextView(this);
        ListView view = new ListView(this);
        LinearLayout panel = listPanel(note, view, adapter);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Locks: " + (items ? title : label(chosen)))
                .setView(panel).setPositiveButton("Close", null).create();
        view.setOnItemClickListener(new MainActivity$$ExternalSyntheticLambda358(this, dialog, chosen, shown, items,
                categoryId, adapter, title));
        dialog.show();
        // Loads on the pool. The arguments follow the parameter order of the loading method below,
        // with notifyDataSetChanged as the callback that runs after loading.
        background.execute(new MainActivity$$ExternalSyntheticLambda359(this, items, chosen, server, m3u, username,
                password, profile + "|" + chosen, dialog, categoryId, shown, adapter::notifyDataSetChanged,
                note));
    }

    public void _lambda$showManualLockBrowser$1$com_cytetor_connect_MainActivity(AlertDialog dialog,
            String chosen, List shown, boolean items, String categoryId, BaseAdapter adapter, String title,
            AdapterView parent, View view, int position, long id) {
        CatalogEntry entry = (CatalogEntry) shown.get(position);
        if (!items) {
            // Tapping a category opens a second dialog for its items.
            showManualLockBrowser(chosen, entry.id, entry.title);
            return;
        }
        // In item mode, row 0 is the category itself and toggles its name lock. Other rows toggle
        // item locks.
        String key = position == 0 ? ManualContentLocks.category(chosen, title)
                : ManualContentLocks.item(chosen + "|" + entry.id);
        // remove returns false when the key was absent, so the tap adds it. Every tap flips the
        // lock.
        if (!locks.remove(key)) locks.add(key);
        saveLocks();
        adapter.notifyDataSetChanged();
    }

    public void _lambda$showManualLockBrowser$6$com_cytetor_connect_MainActivity(boolean items, String chosen,
            String srv, M3uCatalog catalog, String user, String pass, String key, AlertDialog dialog,
            String categoryId, List shown, Runnable loaded, TextView note) {
        BulkRequestTrace trace = new BulkRequestTrace();
        List<CatalogEntry> found = new ArrayList<>();
        String message;
        try {
            // Adult-named categories are left out of the category list, and adult items are left
            // out of item lists.
            Map<String, String> names = categories(chosen, srv, user, pass, key, catalog, true, trace);
            if (!items) {
                for (Map.Entry<String, String> name : names.entrySet()) {
                    if (AdultLabels.matches(name.getValue())) continue;
                    found.add(new CatalogEntry("CATEGORY", name.getKey(), name.getValue(), "", "", "", "",
                            new JSONObject()));
                }
            } else {
                // An id with no known name shows the id itself as its title.
                found.add(new CatalogEntry("CATEGORY", categoryId, names.getOrDefault(categoryId, categoryId), "",
                        "", "", categoryId, new JSONObject()));
                for (CatalogSearchIndex.Entry entry : entries(chosen, categoryId, srv, user, pass, key, catalog,
                        true, names, null, trace)) {
                    if (!entry.adult) found.add(toEntry(chosen, entry));
                }
            }
            message = items ? "Tap the category or an item to lock or unlock it." : "Choose a category.";
        } catch (Exception e) {
            message = "Loading failed: " + BulkRequestTrace.failure(e);
        }
        String shownMessage = message;
        main.post(() -> {
            // A dialog closed during loading gets no update.
            if (!dialog.isShowing()) return;
            shown.clear();
            shown.addAll(found);
            note.setText(shownMessage);
            loaded.run();
        });
    }

    void showCategoryVisibility(String chosen) {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        boolean[] loaded = new boolean[1];
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                names);
        TextView note = new TextView(this);
        ListView view = new ListView(this);
        view.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        LinearLayout panel = listPanel(note, view, adapter);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Categories: " + label(chosen)).setView(panel)
                .setPositiveButton("Save", (d, which) -> {
                    // Save before loading finishes does nothing, so an empty list cannot overwrite
                    // the hidden set.
                    if (!loaded[0]) return;
                    Set<String> hidden = new HashSet<>();
                    // Unchecked categories are hidden, and any category not in the list is absent
                    // from the new set.
                    for (int i = 0; i < ids.size(); i++) if (!view.isItemChecked(i)) hidden.add(ids.get(i));
                    prefs.edit().putStringSet("hidden|" + profile + "|" + chosen, hidden).apply();
                })
                .setNegativeButton("Cancel", null).create();
        dialog.show();
        background.execute(new MainActivity$$ExternalSyntheticLambda45(this, chosen, m3u, server, username, password,
                loaded, profile + "|" + chosen, dialog, ids, names, adapter, view,
                adapter::notifyDataSetChanged, note));
    }

    public void _lambda$showCategoryVisibility$5$com_cytetor_connect_MainActivity(String chosen,
            M3uCatalog catalog, String srv, String user, String pass, boolean[] loaded, String key,
            AlertDialog dialog, List ids, List names, BaseAdapter adapter, ListView view, Runnable changed,
            TextView note) {
        Map<String, String> found;
        try {
            found = categories(chosen, srv, user, pass, key, catalog, true, new BulkRequestTrace());
        } catch (Exception e) {
            main.post(() -> note.setText("Loading failed: " + BulkRequestTrace.failure(e)));
            return;
        }
        Set<String> hidden = hidden(chosen);
        main.post(() -> {
            if (!dialog.isShowing()) return;
            for (Map.Entry<String, String> name : found.entrySet()) {
                if (AdultLabels.matches(name.getValue())) continue;
                ids.add(name.getKey());
                names.add(name.getValue());
            }
            // Notifies the adapter before setting checks, so the list has its rows when they are
            // marked.
            changed.run();
            // Categories start checked unless they are hidden now.
            for (int i = 0; i < ids.size(); i++) view.setItemChecked(i, !hidden.contains(ids.get(i)));
            loaded[0] = true;
            note.setText("Checked categories are shown.");
        });
    }

    // ---- reception test ----

    void showReceptionTest(CatalogEntry entry) {
        StreamReceptionProbe probe = new StreamReceptionProbe();
        InternetUploadProbe upload = new InternetUploadProbe();
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(32, 32, 32, 32);
        TextView statusLine = new TextView(this);
        statusLine.setText("Testing " + entry.title + "…");
        ProgressBar bar = new ProgressBar(this);
        TextView streamLine = new TextView(this);
        TextView detailLine = new TextView(this);
        TextView downLine = new TextView(this);
        TextView upLine = new TextView(this);
        for (View view : new View[]{statusLine, bar, streamLine, detailLine, downLine, upLine}) panel.addView(view);
        Dialog dialog = new AlertDialog.Builder(this).setTitle("Reception test").setView(panel)
                .setNegativeButton("Close", null).create();
        // Closing the dialog cancels the stream, upload and download probes, whichever are
        // running.
        dialog.setOnDismissListener(d -> {
            probe.cancel();
            upload.cancel();
            StreamReceptionProbe internet = internetProbe;
            if (internet != null) internet.cancel();
        });
        dialog.show();
        background.execute(new MainActivity$$ExternalSyntheticLambda288(this, streamUrl(entry), probe, dialog,
                statusLine, bar, new int[1], entry.title, streamLine, detailLine, "unavailable", upload, bar,
                panel, new int[2], downLine, upLine));
    }

    public void _lambda$showReceptionTest$8$com_cytetor_connect_MainActivity(String url, StreamReceptionProbe probe,
            Dialog dialog, TextView statusLine, View progress, int[] streamScore, String title, TextView streamLine,
            TextView detailLine, String unavailable, InternetUploadProbe upload, ProgressBar bar, View panel,
            int[] internetScores, TextView downLine, TextView upLine) {
        StreamReceptionProbe.Result result = probe.run(url);
        main.post(new MainActivity$$ExternalSyntheticLambda79(this, dialog, statusLine, progress, streamScore, title,
                result, streamLine, detailLine, unavailable));
        // The internet tests run only if the dialog is still open and the stream probe was not
        // cancelled.
        if (!dialog.isShowing() || result.failure.equals("CANCELLED")) return;
        // Published before running so that dismissing the dialog can cancel it.
        internetProbe = new StreamReceptionProbe();
        // Download runs before upload, so the two tests never compete for bandwidth.
        StreamReceptionProbe.Result down = internetProbe.runInternet();
        StreamReceptionProbe.Result up = upload.run();
        main.post(() -> {
            internetScores[0] = down.score;
            internetScores[1] = up.score;
            // A negative score means the measurement is unavailable.
            downLine.setText(down.score < 0 ? "Download: " + unavailable
                    : String.format(Locale.ROOT, "Download: %.1f Mbit/s (%d/100)", down.mbps(), down.score));
            upLine.setText(up.score < 0 ? "Upload: " + unavailable
                    : String.format(Locale.ROOT, "Upload: %.1f Mbit/s (%d/100)", up.mbps(), up.score));
            bar.setVisibility(View.GONE);
            statusLine.setText("Finished.");
            panel.invalidate();
        });
    }

    public void _lambda$showReceptionTest$9$com_cytetor_connect_MainActivity(Dialog dialog, TextView statusLine,
            View progress, int[] streamScore, String title, StreamReceptionProbe.Result result, TextView streamLine,
            TextView detailLine, String unavailable) {
        if (!dialog.isShowing()) return;
        streamScore[0] = result.score;
        streamLine.setText(title + ": " + result.score + "/100");
        // An empty failure means the probe measured something. Otherwise only the failure class is
        // shown.
        detailLine.setText(result.failure.isEmpty()
                ? String.format(Locale.ROOT, "%.1f Mbit/s · first byte %d ms · longest gap %d ms · timeouts %d",
                        result.mbps(), result.firstByteMs, result.maxGapMs, result.timeouts)
                : unavailable + " (" + result.failure + ")");
        statusLine.setText("Testing the internet connection…");
    }

    // ---- announcements ----

    int versionCode() {
        try {
            // The deprecated int versionCode is used, and any lookup failure gives 0.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void fetchAnnouncement() {
        String configured = prefs.getString("announcement_server", "");
        // A blank setting means AnnouncementClient.DEFAULT_ENDPOINT.
        String endpoint = configured.isEmpty() ? AnnouncementClient.DEFAULT_ENDPOINT : configured;
        String language = prefs.getString("language", "de");
        int build = versionCode();
        background.execute(() -> {
            try {
                AnnouncementClient.Notice notice = AnnouncementClient.fetch(endpoint, language, build);
                main.post(() -> {
                    // A notice is shown only if one came back, the activity is not finishing, and
                    // its id differs from the one last acknowledged.
                    if (notice != null && !isFinishing() && !notice.id.equals(getSharedPreferences(
                            "announcement_downloads", MODE_PRIVATE).getString("ack_key", ""))) {
                        showAnnouncement(notice);
                    }
                });
            } catch (Exception e) {
                Log.w("MainActivity", "Announcement unavailable", e);
            }
        });
    }

    void showAnnouncement(AnnouncementClient.Notice notice) {
        Dialog dialog = new Dialog(this);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText(notice.title);
        title.setTextSize(20);
        TextView message = new TextView(this);
        message.setText(notice.message);
        Button action = new Button(this);
        // An empty button text falls back to OK.
        action.setText(notice.button.isEmpty() ? "OK" : notice.button);
        action.setOnClickListener(new MainActivity$$ExternalSyntheticLambda23(this, notice, notice.id,
                () -> showReadyDownload(null), dialog));
        panel.addView(title);
        panel.addView(message);
        panel.addView(action);
        dialog.setContentView(panel);
        dialog.show();
    }

    public void _lambda$showAnnouncement$1$com_cytetor_connect_MainActivity(AnnouncementClient.Notice notice,
            String ackKey, Runnable after, Dialog dialog, View clicked) {
        SharedPreferences downloads = getSharedPreferences("announcement_downloads", MODE_PRIVATE);
        // Storing the id marks the notice as acknowledged, so it is not shown again.
        SharedPreferences.Editor editor = downloads.edit().putString("ack_key", ackKey);
        if (!notice.url.isEmpty()) {
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request download = new DownloadManager.Request(Uri.parse(notice.url))
                    .setTitle(notice.title.isEmpty() ? "Connect Pro" : notice.title)
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // A notice with a URL enqueues it as an APK download that shows a notification when it
            // completes, and records its id as pending.
            editor.putLong("pending_id", manager.enqueue(download));
        }
        // commit writes synchronously before after.run checks for a ready download.
        editor.commit();
        dialog.dismiss();
        after.run();
    }

    /** Offers to install a finished update: the one the intent names, or one recorded as ready. */
    void showReadyDownload(Intent intent) {
        SharedPreferences downloads = getSharedPreferences("announcement_downloads", MODE_PRIVATE);
        // The intent's download id comes first. Otherwise the ready_id recorded earlier is used,
        // and -1 means there is none.
        long id = intent != null ? intent.getLongExtra(AnnouncementDownloadReceiver.EXTRA_READY_DOWNLOAD_ID, -1) : -1;
        if (id < 0) id = downloads.getLong("ready_id", -1);
        if (id < 0) return;
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri file = manager.getUriForDownloadedFile(id);
        // A download that is not finished or has no file yields null, so nothing is offered.
        if (file == null) return;
        new AlertDialog.Builder(this).setTitle("Update ready")
                .setMessage("The update has been downloaded. Install it now?")
                .setPositiveButton("Install", (d, which) -> {
                    // ready_id is cleared only on Install. Later keeps it, so the offer returns on
                    // the next start.
                    downloads.edit().remove("ready_id").apply();
                    Intent install = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(file, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(install);
                    } catch (Exception e) {
                        Toast.makeText(this, "No installer available.", Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton("Later", null).show();
    }
}
