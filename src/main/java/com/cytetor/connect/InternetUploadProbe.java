/*
 * Measures upload speed by POSTing StreamReceptionProbe.MAX_BYTES of zero bytes in 16 KiB chunks
 * to a fixed speed-test endpoint. While writing, it fills a StreamReceptionProbe.Result with bytes
 * sent, time to the first chunk, HTTP status, a failure class and elapsed time, then scores it
 * with StreamReceptionProbe.internetScore. cancel may run on another thread. It sets a volatile
 * flag that the write loop checks before each chunk, and it disconnects the connection published
 * in the volatile field.
 */
package com.cytetor.connect;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/** Uploads up to StreamReceptionProbe.MAX_BYTES within a 12 s budget; one instance per run. */
final class InternetUploadProbe {
    static final String URL_UP = "https://speed.cloudflare.com/__up";
    private final StreamReceptionProbe.Result result = new StreamReceptionProbe.Result();
    private volatile boolean cancelled;
    /**
     * Published before any write so that cancel can reach the connection while run is blocked in
     * it.
     */
    private volatile HttpURLConnection connection;

    void cancel() {
        cancelled = true;
        HttpURLConnection current = connection;
        if (current != null) current.disconnect();
    }

    StreamReceptionProbe.Result run() {
        return run(URL_UP);
    }

    StreamReceptionProbe.Result run(String url) {
        long started = System.nanoTime();
        // The budget is 12 s in nanoseconds, counted from the start of run.
        long deadline = started + 12_000_000_000L;
        try {
            HttpURLConnection next = (HttpURLConnection) new URL(url).openConnection();
            connection = next;
            next.setConnectTimeout(4_000);
            next.setReadTimeout(4_000);
            next.setDoOutput(true);
            next.setRequestMethod("POST");
            // The body length is fixed up front, so exactly MAX_BYTES must be written before the
            // response is read.
            next.setFixedLengthStreamingMode(StreamReceptionProbe.MAX_BYTES);
            next.setRequestProperty("Content-Type", "application/octet-stream");
            byte[] chunk = new byte[16_384];
            try (OutputStream output = next.getOutputStream()) {
                while (result.bytes < StreamReceptionProbe.MAX_BYTES) {
                    if (cancelled) throw new IOException("cancelled");
                    // Reaching the budget is treated like a socket timeout, so it lands in the
                    // same catch below.
                    if (System.nanoTime() >= deadline) throw new SocketTimeoutException();
                    // The last chunk is cut to what remains. For example, with 5,000 bytes left it
                    // writes 5,000 rather than 16,384.
                    int size = (int) Math.min(chunk.length, StreamReceptionProbe.MAX_BYTES - result.bytes);
                    output.write(chunk, 0, size);
                    result.bytes += size;
                    if (result.firstByteMs == 0) {
                        // At least 1, so a first write that takes under a millisecond still marks
                        // firstByteMs as set, and this branch runs only once.
                        result.firstByteMs = Math.max(1, (System.nanoTime() - started) / 1_000_000L);
                    }
                }
            }
            result.http = next.getResponseCode();
            if (result.http < 200 || result.http >= 300) result.failure = "HTTP";
        } catch (SocketTimeoutException e) {
            result.timeouts++;
            // A timeout after some bytes were sent still counts as a measurement, with an empty
            // failure. Only a timeout before any byte is reported as TIMEOUT.
            result.failure = result.bytes > 0 ? "" : "TIMEOUT";
        } catch (UnknownHostException e) {
            result.failure = "DNS";
        } catch (SSLException e) {
            result.failure = "TLS";
        } catch (Exception e) {
            result.failure = "CONNECTION";
        } finally {
            // Reads the field again because cancel may already have disconnected it. Clearing it
            // gives a later cancel nothing to act on.
            HttpURLConnection current = connection;
            if (current != null) current.disconnect();
            connection = null;
        }
        // Cancellation overrides whatever failure class a catch set above.
        if (cancelled) result.failure = "CANCELLED";
        // Elapsed time is never below 1 ms.
        result.elapsedMs = Math.max(1, (System.nanoTime() - started) / 1_000_000L);
        result.score = StreamReceptionProbe.internetScore(result);
        return result;
    }
}
