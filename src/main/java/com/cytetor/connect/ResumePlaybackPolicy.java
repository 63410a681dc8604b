/*
 * Chooses the resume position to save: 0 if under 10 s, or if finished (within 10 s of the end or
 * 98% played; e.g. 590000 of 600000 ms).
 */
package com.cytetor.connect;

final class ResumePlaybackPolicy {
    static final long MIN_POSITION_MS = 10_000L;

    static long positionToSave(long positionMs, long durationMs) {
        if (positionMs < MIN_POSITION_MS || finished(positionMs, durationMs)) return 0L;
        return positionMs;
    }

    static boolean finished(long positionMs, long durationMs) {
        return durationMs > 0L && positionMs > 0L
                && (durationMs - positionMs <= MIN_POSITION_MS
                || (double) positionMs / durationMs >= 0.98d);
    }
}
