// Plain stand-in for libVLC's Media: the stream address that the player is asked to play.
package org.videolan.libvlc;

import android.net.Uri;

public final class Media {
    private final Uri uri;

    public Media(LibVLC library, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void release() {
    }
}
