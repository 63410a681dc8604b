/*
 * Turns a view click into a call to a MainActivity method for showing an announcement. The notice,
 * a String, a Runnable and a Dialog are fixed at construction, and the clicked view is added at
 * click time.
 */
package com.cytetor.connect;

import android.app.Dialog;
import android.view.View;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda23 implements View.OnClickListener {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ AnnouncementClient.Notice f$1;
    public final /* synthetic */ String f$2;
    /**
     * The Runnable is only stored and passed on here. Whether it runs is up to the target method.
     */
    public final /* synthetic */ Runnable f$3;
    public final /* synthetic */ Dialog f$4;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda23(MainActivity mainActivity, AnnouncementClient.Notice notice, String str, Runnable runnable, Dialog dialog) {
        this.f$0 = mainActivity;
        this.f$1 = notice;
        this.f$2 = str;
        this.f$3 = runnable;
        this.f$4 = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The clicked view goes last, after the four captured values, so the target receives the
        // fixed context first and the event source at the end.
        this.f$0._lambda$showAnnouncement$1$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, view);
    }
}
