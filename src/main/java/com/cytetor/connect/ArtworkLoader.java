/*
 * Loads remote images into ImageViews on three worker threads with a queue of 120 slots; when the
 * queue is full, the oldest queued job is dropped. Decoded bitmaps are cached in a 16 MiB LRU
 * keyed by URL. Each view is tagged with its URL so a late result for a reused view is ignored,
 * and a generation counter lets clear and close invalidate jobs already running. Downloads follow
 * redirects by hand, cap the body at 5 MiB and downsample to fit 720x1080 in RGB_565. Results and
 * the optional callback run on the main thread. The callback runs when the URL is rejected up
 * front, found in the cache or applied after a download, but not when a download fails.
 */
package com.cytetor.connect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Restrained parallel loader with a memory cache and bounded decodes. */
public final class ArtworkLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A job dropped by DiscardOldestPolicy leaves its view on the placeholder and never runs its
     * callback.
     */
    private final ThreadPoolExecutor workers = new ThreadPoolExecutor(
            3, 3, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<>(120),
            new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * sizeOf counts bytes, so the limit is 16 MiB of pixel data rather than an entry count.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override protected int sizeOf(String key, Bitmap value) { return value.getByteCount(); }
    };
    private volatile boolean closed;
    /**
     * Volatile so worker threads see increments made by clear and close. Because the counter only
     * grows, every earlier captured value stops matching.
     */
    private volatile long cacheGeneration;

    public void load(ImageView view, String url) {
        load(view, url, null);
    }

    public void load(ImageView view, String url, Runnable onApplied) {
        // The tag is set first, so an earlier load still pending for this view sees a different
        // tag and skips applying its result.
        view.setTag(url);
        view.setImageDrawable(new CytetorArtworkDrawable());
        if (closed || url == null || !url.matches("(?i)^https?://.*")) {
            // Non-HTTP URLs keep the placeholder and complete immediately.
            if (onApplied != null) onApplied.run();
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            if (onApplied != null) onApplied.run();
            return;
        }
        // Captured before queuing; if clear runs in between, the result is neither cached nor
        // shown.
        long generation = cacheGeneration;
        workers.execute(() -> {
            // The cache is checked again because another queued job for the same URL may already
            // have filled it.
            Bitmap bitmap = cache.get(url);
            if (bitmap == null) bitmap = download(url);
            Bitmap loaded = bitmap;
            // The bitmap is cached even if the view has moved on, so a later request for the URL
            // hits the cache.
            if (loaded != null && !closed && generation == cacheGeneration) cache.put(url, loaded);
            if (closed || generation != cacheGeneration) return;
            main.post(() -> {
                // Checked again on the main thread because a worker can post after clear or close
                // has already purged the handler.
                if (closed || generation != cacheGeneration) return;
                // A failed download leaves the placeholder in place and skips the callback.
                if (!url.equals(view.getTag()) || loaded == null) return;
                view.setImageBitmap(loaded);
                if (onApplied != null) onApplied.run();
            });
        });
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            String target = url;
            // Follow up to four redirects manually, validating every hop before the socket opens.
            for (int redirect = 0; redirect < 4; redirect++) {
                M3uCatalog.validateUrl(target);
                connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setConnectTimeout(8_000);
                connection.setReadTimeout(10_000);
                connection.setInstanceFollowRedirects(false);
                connection.setRequestProperty("User-Agent", "Connect-Pro/1.0");
                int status = connection.getResponseCode();
                // Any non-3xx status ends the loop, and only 200 goes on. If all four responses
                // are redirects, connection is null afterwards and the next check returns null.
                if (status < 300 || status >= 400) {
                    if (status != 200) return null;
                    break;
                }
                String location = connection.getHeaderField("Location");
                if (location == null) return null;
                target = new URL(new URL(target), location).toString();
                connection.disconnect();
                connection = null;
            }
            // getContentLength is -1 when the length is unknown, which passes here; the streaming
            // loop still enforces the 5 MiB cap.
            if (connection == null || connection.getContentLength() > 5 * 1024 * 1024) return null;
            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int total = 0;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    total += read;
                    // Also stops a transfer already in progress once the loader is closed.
                    if (total > 5 * 1024 * 1024 || closed) return null;
                    bytes.write(buffer, 0, read);
                }
                byte[] data = bytes.toByteArray();
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                // The bounds pass reads only the dimensions and allocates no pixels.
                BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
                BitmapFactory.Options decode = new BitmapFactory.Options();
                decode.inSampleSize = 1;
                // Halves until both sides fit. Example: 2000x3000 needs sample 2, giving
                // 1000x1500, which is still too large, so sample 4 gives 500x750.
                while (bounds.outWidth / decode.inSampleSize > 720
                        || bounds.outHeight / decode.inSampleSize > 1080) {
                    decode.inSampleSize *= 2;
                }
                // RGB_565 uses 2 bytes per pixel, so the 500x750 example costs 750,000 bytes of
                // cache.
                decode.inPreferredConfig = Bitmap.Config.RGB_565;
                return BitmapFactory.decodeByteArray(data, 0, data.length, decode);
            }
        } catch (Exception unavailable) {
            // Any failure, including an invalid URL or a decode error, yields null with no retry.
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Unlike close, clear leaves the loader usable. Running jobs cannot be removed, so the
     * generation bump makes their results be dropped instead.
     */
    public void clear() {
        cacheGeneration++;
        // Removes queued jobs only; running jobs are handled by the generation check.
        workers.getQueue().clear();
        // The handler belongs to this loader, so this removes only its own pending result posts.
        main.removeCallbacksAndMessages(null);
        cache.evictAll();
    }

    /**
     * After close, load only sets the placeholder and runs the callback.
     */
    public void close() {
        closed = true;
        cacheGeneration++;
        // shutdownNow cancels queued submissions, then the explicit purge removes any already
        // dispatched UI callbacks so a closed loader cannot still mutate its previous host.
        workers.shutdownNow();
        main.removeCallbacksAndMessages(null);
        cache.evictAll();
    }
}
