// Plain stand-in for libVLC's MediaPlayer: it renders nothing, keeps the state that the app asks
// of it and sends the listener the events that play(), setTime() and stop() imply.
package org.videolan.libvlc;

import org.videolan.libvlc.util.VLCVideoLayout;

public final class MediaPlayer {
    public static final class Event {
        public static final int Playing = 1;
        public static final int Stopped = 2;
        public static final int EndReached = 3;
        public static final int EncounteredError = 4;
        public static final int TimeChanged = 5;
        public static final int LengthChanged = 6;

        public final int type;
        private final long value;

        Event(int type, long value) {
            this.type = type;
            this.value = value;
        }

        public long getTimeChanged() {
            return value;
        }

        public long getLengthChanged() {
            return value;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private Media media;
    private EventListener listener;
    private VLCVideoLayout layout;
    private boolean playing;
    private long time;
    private long length;

    /**
     * The library argument is ignored and no native player is made.
     */
    public MediaPlayer(LibVLC library) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles,
            boolean textureView) {
        this.layout = layout;
    }

    public void detachViews() {
        layout = null;
    }

    public void setMedia(Media media) {
        this.media = media;
        time = 0;
        length = 0;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (media == null) return;
        playing = true;
        send(Event.Playing, 0);
    }

    public void stop() {
        if (!playing) return;
        playing = false;
        send(Event.Stopped, 0);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setTime(long time) {
        this.time = time;
        send(Event.TimeChanged, time);
    }

    public long getTime() {
        return time;
    }

    public long getLength() {
        return length;
    }

    /** What a renderer reports on its own: the media's length, its end, or an error. */
    public void report(int type, long value) {
        if (type == Event.LengthChanged) length = value;
        if (type == Event.EndReached || type == Event.EncounteredError) playing = false;
        send(type, value);
    }

    public void release() {
        listener = null;
        media = null;
        playing = false;
    }

    /**
     * The listener runs at once on the calling thread, inside play(), stop(), setTime() or
     * report(), unlike libVLC, whose events arrive later from its native side.
     */
    private void send(int type, long value) {
        EventListener current = listener;
        if (current != null) current.onEvent(new Event(type, value));
    }
}
