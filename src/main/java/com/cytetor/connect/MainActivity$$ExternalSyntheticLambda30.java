/*
 * Turns a view click into a call to a MainActivity method for the resume-playback dialog. A
 * Dialog, two ints, a catalog entry, two Strings, a Button and a long are captured at
 * construction, and the clicked view is appended when the click happens.
 */
package com.cytetor.connect;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda30 implements View.OnClickListener {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ Dialog f$1;
    public final /* synthetic */ int f$2;
    public final /* synthetic */ int f$3;
    public final /* synthetic */ MainActivity.CatalogEntry f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ Button f$6;
    public final /* synthetic */ String f$7;
    /**
     * The long is carried through unchanged, and it is the last captured value before the clicked
     * view.
     */
    public final /* synthetic */ long f$8;

    /**
     * The two ints and two Strings are each adjacent to a value of the same type. Keeping their
     * order identical to the call in onClick is the only thing that keeps them distinct.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda30(MainActivity mainActivity, Dialog dialog, int i, int i2, MainActivity.CatalogEntry catalogEntry, String str, Button button, String str2, long j) {
        this.f$0 = mainActivity;
        this.f$1 = dialog;
        this.f$2 = i;
        this.f$3 = i2;
        this.f$4 = catalogEntry;
        this.f$5 = str;
        this.f$6 = button;
        this.f$7 = str2;
        this.f$8 = j;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The view argument comes from the click event and is forwarded last. Nothing is returned
        // to the framework.
        this.f$0._lambda$showResumePlaybackDialog$0$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, view);
    }
}
