/*
 * Defers a call to a MainActivity method for VLC setup, carrying the MediaPlayer, an int and a
 * long into it when run is invoked.
 */
package com.cytetor.connect;

import org.videolan.libvlc.MediaPlayer;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda362 implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    /**
     * The player reference is stored as-is. Its state at run time, not at construction, is what
     * the target acts on.
     */
    public final /* synthetic */ MediaPlayer f$1;
    public final /* synthetic */ int f$2;
    public final /* synthetic */ long f$3;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda362(MainActivity mainActivity, MediaPlayer mediaPlayer, int i, long j) {
        this.f$0 = mainActivity;
        this.f$1 = mediaPlayer;
        this.f$2 = i;
        this.f$3 = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Forwards the player, int and long in order and discards nothing, since the target
        // returns void.
        this.f$0._lambda$initVlc$1$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3);
    }
}
