/*
 * Mutable record of one bulk load. Callers set stage, source, result, HTTP code, expected length,
 * char and row counts as the load goes on. count wraps the response stream to tally the bytes
 * actually read, and report formats every field with the time elapsed since construction. failure
 * turns an exception chain into a short tagged summary.
 */
package com.cytetor.connect;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Measures what a provider returned during a single bulk load, not only how long it took. */
final class BulkRequestTrace {
    /**
     * Set at construction, so elapsed time covers the whole load; nanoTime is monotonic.
     */
    final long started = System.nanoTime();
    String stage = "cache lookup";
    String source = "unknown";
    String result = "OK";
    long bytes;
    /**
     * Like http, it stays -1 in the report when never set.
     */
    long expectedBytes = -1;
    int http = -1;
    int chars;
    int rows;

    /**
     * Bytes are counted as the caller reads, so the total shows how much arrived even when parsing
     * aborts part way.
     */
    InputStream count(InputStream input) {
        return new FilterInputStream(input) {
            @Override public int read() throws IOException {
                int value = super.read();
                if (value >= 0) bytes++;
                return value;
            }

            @Override public int read(byte[] buffer, int offset, int count) throws IOException {
                int value = super.read(buffer, offset, count);
                // End of stream (-1) and zero-length reads add nothing.
                if (value > 0) bytes += value;
                return value;
            }
        };
    }

    String report() {
        // Example: 2,500,000,000 ns gives "2.50 s"; Locale.ROOT keeps the dot as decimal
        // separator.
        double seconds = (System.nanoTime() - started) / 1_000_000_000d;
        return "result=" + result
                + " · stage=" + stage
                + " · source=" + source
                + " · HTTP=" + http
                + " · bytes=" + bytes
                + " · Content-Length=" + expectedBytes
                + " · chars=" + chars
                + " · rows=" + rows
                + " · elapsed=" + String.format(Locale.ROOT, "%.2f s", seconds);
    }

    /** Bounded class chain of a failure, each with a hint for common failure kinds. */
    static String failure(Throwable throwable) {
        StringBuilder text = new StringBuilder();
        Throwable current = throwable;
        // Covers at most four throwables, the top one and three causes, which also bounds a cause
        // chain that loops back on itself.
        for (int depth = 0; current != null && depth < 4; depth++, current = current.getCause()) {
            if (depth > 0) text.append(" -> ");
            text.append(current.getClass().getSimpleName());
            String message = current.getMessage();
            if (message != null) {
                // The first matching hint wins, so order matters: "unexpected" contains
                // "expected", which is why end-of-input messages are tested before JSON ones.
                // Example: "Read timed out" gives "SocketTimeoutException [timeout]".
                String normalized = message.toLowerCase(Locale.ROOT);
                if (normalized.contains("unexpected end") || normalized.contains("premature")
                        || normalized.contains("end of input") || normalized.contains("unterminated")) {
                    text.append(" [incomplete response]");
                } else if (normalized.contains("timeout") || normalized.contains("timed out")) {
                    text.append(" [timeout]");
                } else if (normalized.contains("reset")) {
                    text.append(" [connection reset]");
                } else if (normalized.contains("too large")) {
                    text.append(" [response size limit]");
                } else if (normalized.contains("expected") || normalized.contains("malformed")
                        || normalized.contains("json")) {
                    text.append(" [invalid JSON]");
                } else if (normalized.contains("empty")) {
                    text.append(" [empty response]");
                } else if (normalized.contains("category membership")) {
                    text.append(" [category membership]");
                } else if (normalized.contains("non-object")) {
                    text.append(" [non-object row]");
                }
            }
        }
        return text.toString();
    }
}
