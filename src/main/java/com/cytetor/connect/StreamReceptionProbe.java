/*
 * Measures how well one URL delivers media within a 12-second budget. run starts the clock and
 * calls sample, which uses open to follow redirects by hand and then sniffs the body. An HLS
 * master playlist recurses into its highest-bandwidth variant, and a media playlist into its last
 * three segments. Any other body is read for up to 8 seconds while it records first-byte time, the
 * longest gap between reads, read timeouts and bytes. Every step writes into one shared Result and
 * timing fields, so an instance serves a single run. cancel may come from another thread and
 * disconnects the live connection.
 */
package com.cytetor.connect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

final class StreamReceptionProbe {
    /**
     * Caps bytes read across all segments at 8 MiB; the internet test also asks for exactly this
     * many bytes.
     */
    static final long MAX_BYTES = 8L * 1024L * 1024L;

    static final class Result {
        String failure = "";
        long firstByteMs;
        int timeouts;
        long maxGapMs;
        long bytes;
        long elapsedMs;
        int segments;
        int http;
        int score;
        boolean hls;

        /**
         * Bits per millisecond divided by 1000 gives Mbit/s: 1,000,000 bytes over 2000 ms is
         * 8,000,000 / 2000 / 1000 = 4 Mbps. The max guards against dividing by zero.
         */
        double mbps() {
            return bytes * 8d / Math.max(1L, elapsedMs) / 1000d;
        }
    }

    private final Result result = new Result();
    private long started;
    private long deadline;
    /**
     * Sums time only for requests that yielded media bytes, so playlist fetches and rejected
     * bodies do not dilute the throughput figure.
     */
    private long mediaNanos;
    private volatile boolean cancelled;
    /**
     * Volatile so that cancel, called from another thread, disconnects whichever request is live
     * at that moment.
     */
    private volatile HttpURLConnection connection;

    void cancel() {
        cancelled = true;
        HttpURLConnection current = connection;
        if (current != null) current.disconnect();
    }

    private long now() {
        return System.nanoTime() / 1_000_000L;
    }

    /**
     * Called before each request and read. An expired budget surfaces as SocketTimeoutException,
     * so run handles it like a network timeout.
     */
    private void check() throws IOException {
        if (cancelled) throw new IOException("cancelled");
        if (now() >= deadline) throw new SocketTimeoutException();
    }

    private HttpURLConnection open(URL requested) throws IOException {
        URL current = requested;
        // Allows at most six hops; running out of hops fails with "redirect".
        for (int redirect = 0; redirect < 6; redirect++) {
            check();
            String scheme = current.getProtocol();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                throw new IOException("scheme");
            }
            HttpURLConnection next = (HttpURLConnection) current.openConnection();
            connection = next;
            // Each timeout is clamped to the remaining budget and kept at 1 ms or more, because
            // HttpURLConnection treats 0 as no timeout.
            next.setConnectTimeout((int) Math.max(1, Math.min(4_000, deadline - now())));
            next.setReadTimeout((int) Math.max(1, Math.min(2_000, deadline - now())));
            next.setUseCaches(false);
            // Redirects are followed here rather than by the library so the scheme check and the
            // https-to-http refusal apply to every hop.
            next.setInstanceFollowRedirects(false);
            next.setRequestProperty("User-Agent", "Connect-Pro/Reception-Test");
            next.setRequestProperty("Accept-Encoding", "identity");
            result.http = next.getResponseCode();
            if (result.http >= 300 && result.http < 400) {
                String location = next.getHeaderField("Location");
                next.disconnect();
                if (location == null) throw new IOException("redirect");
                // A relative Location is resolved against the URL that returned it.
                URL redirected = new URL(current, location);
                if ("https".equalsIgnoreCase(current.getProtocol())
                        && !"https".equalsIgnoreCase(redirected.getProtocol())) {
                    throw new IOException("downgrade");
                }
                current = redirected;
                continue;
            }
            if (result.http < 200 || result.http >= 300) {
                next.disconnect();
                // The failure is set before throwing so run's generic catch keeps "HTTP" instead
                // of writing "CONNECTION".
                result.failure = "HTTP";
                throw new IOException("http");
            }
            return next;
        }
        throw new IOException("redirect");
    }

    Result run(String url) {
        started = now();
        deadline = started + 12_000L;
        try {
            sample(new URL(url), 0, false);
        } catch (SocketTimeoutException e) {
            result.timeouts++;
            // A timeout after some bytes arrived still counts, but it is not a failure, since the
            // bytes already read can be scored.
            result.failure = result.bytes > 0 ? "" : "TIMEOUT";
        } catch (UnknownHostException e) {
            result.failure = "DNS";
        } catch (SSLException e) {
            result.failure = "TLS";
        } catch (Exception e) {
            if (result.failure.isEmpty()) result.failure = cancelled ? "CANCELLED" : "CONNECTION";
        } finally {
            HttpURLConnection current = connection;
            if (current != null) current.disconnect();
            connection = null;
        }
        // Cancellation overrides any failure recorded on the way out.
        if (cancelled) result.failure = "CANCELLED";
        result.elapsedMs = Math.max(1, mediaNanos / 1_000_000L);
        result.score = score(result);
        return result;
    }

    /**
     * fragment is true for segments listed in a media playlist, so a segment is never parsed as
     * another playlist.
     */
    private void sample(URL url, int depth, boolean fragment) throws IOException {
        check();
        if (depth > 4) throw new IOException("playlist depth");
        long requestStarted = System.nanoTime();
        HttpURLConnection current = open(url);
        boolean byteRead = false;
        try (InputStream input = current.getInputStream()) {
            byte[] buffer = new byte[16_384];
            int first = input.read(buffer);
            long firstAt = now();
            if (first < 0) {
                result.failure = "EMPTY";
                return;
            }
            int read = first;
            // Reads until at least 16 bytes are in hand, so a very short first read cannot hide
            // the "#EXTM3U" marker or the text-body checks.
            while (read < 16) {
                int extra = input.read(buffer, read, 16 - read);
                if (extra < 0) break;
                read += extra;
            }
            String header = new String(buffer, 0, Math.min(read, 1024), StandardCharsets.UTF_8).trim();
            if (!fragment && header.startsWith("#EXTM3U")) {
                result.hls = true;
                ByteArrayOutputStream playlist = new ByteArrayOutputStream();
                playlist.write(buffer, 0, read);
                // Reading stops once the playlist reaches 256 KiB; later entries are ignored.
                while (playlist.size() < 256 * 1024) {
                    check();
                    read = input.read(buffer);
                    if (read < 0) break;
                    playlist.write(buffer, 0, read);
                }
                List<URL> children = new ArrayList<>();
                URL bestPlaylist = null;
                long bestBandwidth = -1;
                boolean hasVariants = false;
                long bandwidth = 0;
                // Each STREAM-INF line sets the bandwidth for the next URI line. It stays 0 when
                // the BANDWIDTH attribute is missing or not numeric, and BANDWIDTH=800000 then
                // BANDWIDTH=2500000 picks the second URI.
                for (String line : new String(playlist.toByteArray(), StandardCharsets.UTF_8).split("\\r?\\n")) {
                    line = line.trim();
                    if (line.startsWith("#EXT-X-STREAM-INF")) {
                        hasVariants = true;
                        bandwidth = 0;
                        for (String part : line.substring(line.indexOf(':') + 1).split(",")) {
                            if (part.trim().startsWith("BANDWIDTH=")) {
                                try {
                                    bandwidth = Long.parseLong(part.trim().substring(10));
                                } catch (NumberFormatException ignored) {
                                }
                            }
                        }
                    }
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    URL child = new URL(current.getURL(), line);
                    children.add(child);
                    // The strict comparison keeps the earlier variant on ties. When no variant is
                    // picked, the first child is used.
                    if (hasVariants && bandwidth > bestBandwidth) {
                        bestBandwidth = bandwidth;
                        bestPlaylist = child;
                    }
                }
                current.disconnect();
                if (children.isEmpty()) {
                    result.failure = "PLAYLIST";
                    return;
                }
                if (hasVariants) {
                    sample(bestPlaylist == null ? children.get(0) : bestPlaylist, depth + 1, false);
                    return;
                }
                // A media playlist samples only its last three segments: with 10 entries these are
                // indices 7, 8 and 9, stopping early once MAX_BYTES is reached.
                int start = Math.max(0, children.size() - 3);
                for (int i = start; i < children.size() && result.bytes < MAX_BYTES; i++) {
                    check();
                    sample(children.get(i), depth + 1, true);
                }
                return;
            }
            String mime = current.getContentType();
            // Bodies that start like HTML, XML or JSON, or that are labelled text or JSON, are
            // treated as error pages and not as media.
            if (header.startsWith("<") || header.startsWith("{") || header.startsWith("[")
                    || mime != null && (mime.contains("text/") || mime.contains("json"))) {
                result.failure = "NOT_MEDIA";
                return;
            }
            byteRead = true;
            // Measured from run's start, so it includes redirects and playlist fetches. Only the
            // first media response sets it.
            if (result.firstByteMs == 0) result.firstByteMs = Math.max(1, firstAt - started);
            long previous = now();
            // Each response is read for at most 8 seconds and never past the overall deadline.
            long sampleUntil = Math.min(deadline, previous + 8_000L);
            result.bytes += read;
            if (fragment) result.segments++;
            while (now() < sampleUntil && result.bytes < MAX_BYTES) {
                check();
                try {
                    read = input.read(buffer);
                } catch (SocketTimeoutException e) {
                    result.timeouts++;
                    result.maxGapMs = Math.max(result.maxGapMs, now() - previous);
                    if (result.timeouts >= 2) break;
                    continue;
                }
                long at = now();
                result.maxGapMs = Math.max(result.maxGapMs, at - previous);
                if (read < 0) break;
                result.bytes += read;
                previous = at;
            }
        } finally {
            // Adds this request's whole duration, connect time included, only when media bytes
            // were counted.
            if (byteRead) mediaNanos += System.nanoTime() - requestStarted;
            current.disconnect();
        }
    }

    Result runInternet() {
        // Downloads a fixed payload from a public speed-test endpoint and replaces the media score
        // with the throughput-based one.
        Result internet = run("https://speed.cloudflare.com/__down?bytes=" + MAX_BYTES);
        internet.score = internetScore(internet);
        return internet;
    }

    static int internetScore(Result result) {
        // Returns -1 for a failed run or one with under 64 KiB, meaning no usable result.
        if (!result.failure.isEmpty() || result.bytes < 64L * 1024L) return -1;
        double mbps = result.mbps();
        // Tiers by throughput, then caps for slow first byte, stalls or timeouts: 12 Mbps gives
        // 75, and one timeout lowers it to 50.
        int score = mbps < 3 ? 25 : mbps < 8 ? 50 : mbps < 20 ? 75 : 95;
        if (result.firstByteMs > 2_500) score = Math.min(score, 60);
        if (result.maxGapMs > 3_000) score = Math.min(score, 35);
        if (result.timeouts > 0) score = Math.min(score, 50);
        return score;
    }

    static int score(Result result) {
        if (!result.failure.isEmpty() || result.bytes < 64L * 1024L) return 10;
        // Starts from first-byte latency, then subtracts for gaps and timeouts. For example, 1200
        // ms gives 90, a 2000 ms gap takes it to 70, and one timeout to 50. The result never drops
        // below 10.
        int score = result.firstByteMs > 5_000 ? 60
                : result.firstByteMs > 2_500 ? 75
                : result.firstByteMs > 1_000 ? 90 : 100;
        if (result.maxGapMs > 3_000) score -= 40;
        else if (result.maxGapMs > 1_500) score -= 20;
        score -= Math.min(45, result.timeouts * 20);
        // A sample that ended within 2 seconds with under 1 MiB is too small to trust fully, so it
        // is capped at 70.
        if (result.elapsedMs < 2_000 && result.bytes < 1_048_576) score = Math.min(score, 70);
        return Math.max(10, score);
    }
}
