// Plain stand-in for libVLC (the VLC renderer): its native player cannot load on the JVM.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public final class LibVLC {
    public final List<String> options;
    boolean released;

    public LibVLC(Context context, List<String> options) {
        this.options = options;
    }

    public void release() {
        released = true;
    }
}
