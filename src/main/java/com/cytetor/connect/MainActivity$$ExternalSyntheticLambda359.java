/*
 * Defers a step of the manual lock browser into a Runnable. A boolean, five Strings, an
 * M3uCatalog, an AlertDialog, a List, a Runnable and a TextView are stored once and forwarded in
 * construction order when run is called.
 */
package com.cytetor.connect;

import android.app.AlertDialog;
import android.widget.TextView;

import java.util.List;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda359 implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    /**
     * The boolean leads the argument list. That is the one position where a non-String, non-object
     * value starts the call.
     */
    public final /* synthetic */ boolean f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ M3uCatalog f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ String f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ AlertDialog f$8;
    public final /* synthetic */ String f$9;
    /**
     * The List is shared with the creating code, so elements it adds or removes before run are
     * what the target works on.
     */
    public final /* synthetic */ List f$10;
    /**
     * This Runnable is only carried along. Calling it, if at all, is left to the target method.
     */
    public final /* synthetic */ Runnable f$11;
    public final /* synthetic */ TextView f$12;

    /**
     * Six Strings, counting the one after the dialog, depend purely on position. Reordering them
     * here or in run would compile and pass the wrong text.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda359(MainActivity mainActivity, boolean z, String str, String str2, M3uCatalog m3uCatalog, String str3, String str4, String str5, AlertDialog alertDialog, String str6, List list, Runnable runnable, TextView textView) {
        this.f$0 = mainActivity;
        this.f$1 = z;
        this.f$2 = str;
        this.f$3 = str2;
        this.f$4 = m3uCatalog;
        this.f$5 = str3;
        this.f$6 = str4;
        this.f$7 = str5;
        this.f$8 = alertDialog;
        this.f$9 = str6;
        this.f$10 = list;
        this.f$11 = runnable;
        this.f$12 = textView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Nothing is returned, and exceptions from the target propagate to the caller of run.
        this.f$0._lambda$showManualLockBrowser$6$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12);
    }
}
