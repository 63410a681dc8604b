/*
 * Holds everything the reception-test flow in MainActivity needs to resume as a Runnable: two
 * probe objects, a Dialog, several TextViews, Views, a ProgressBar, two int arrays and three
 * Strings. run forwards all sixteen in construction order. MainActivity$$ExternalSyntheticLambda79
 * calls a sibling method of the same test with a result object and a smaller set of the same kinds
 * of views.
 */
package com.cytetor.connect;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda288 implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ StreamReceptionProbe f$2;
    public final /* synthetic */ Dialog f$3;
    public final /* synthetic */ TextView f$4;
    public final /* synthetic */ View f$5;
    /**
     * The int array is stored by reference. The target and the creating code can both read and
     * write its elements, which makes it a mutable cell shared across the deferred call.
     */
    public final /* synthetic */ int[] f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ TextView f$8;
    public final /* synthetic */ TextView f$9;
    public final /* synthetic */ String f$10;
    /**
     * The second probe has its own ProgressBar, View, int array and two TextViews after it,
     * mirroring the group of fields that follows the first probe.
     */
    public final /* synthetic */ InternetUploadProbe f$11;
    public final /* synthetic */ ProgressBar f$12;
    public final /* synthetic */ View f$13;
    /**
     * This is a second shared int array, separate from f$6. Writes to one do not affect the other.
     */
    public final /* synthetic */ int[] f$14;
    public final /* synthetic */ TextView f$15;
    public final /* synthetic */ TextView f$16;

    /**
     * Positions matter: two Strings, two Views, two int arrays and four TextViews share types. A
     * reordered pair would compile and silently swap UI targets.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda288(MainActivity mainActivity, String str, StreamReceptionProbe streamReceptionProbe, Dialog dialog, TextView textView, View view, int[] iArr, String str2, TextView textView2, TextView textView3, String str3, InternetUploadProbe internetUploadProbe, ProgressBar progressBar, View view2, int[] iArr2, TextView textView4, TextView textView5) {
        this.f$0 = mainActivity;
        this.f$1 = str;
        this.f$2 = streamReceptionProbe;
        this.f$3 = dialog;
        this.f$4 = textView;
        this.f$5 = view;
        this.f$6 = iArr;
        this.f$7 = str2;
        this.f$8 = textView2;
        this.f$9 = textView3;
        this.f$10 = str3;
        this.f$11 = internetUploadProbe;
        this.f$12 = progressBar;
        this.f$13 = view2;
        this.f$14 = iArr2;
        this.f$15 = textView4;
        this.f$16 = textView5;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Returns nothing. Any exception the target throws passes out of run to its caller.
        this.f$0._lambda$showReceptionTest$8$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, this.f$15, this.f$16);
    }
}
