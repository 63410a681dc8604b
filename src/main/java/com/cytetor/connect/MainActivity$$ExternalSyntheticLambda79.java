/*
 * Defers a step of the reception test into a Runnable, carrying a Dialog, three TextViews, a View,
 * an int array, two Strings and a StreamReceptionProbe.Result into a MainActivity method when run
 * is invoked.
 */
package com.cytetor.connect;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda79 implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ Dialog f$1;
    public final /* synthetic */ TextView f$2;
    public final /* synthetic */ View f$3;
    /**
     * The int array is shared by reference with the creating code, so element writes on either
     * side are visible to the other.
     */
    public final /* synthetic */ int[] f$4;
    public final /* synthetic */ String f$5;
    /**
     * The result object sits between the first String and the last two TextViews. It is the only
     * value of its type, so only the surrounding Strings and TextViews risk being swapped.
     */
    public final /* synthetic */ StreamReceptionProbe.Result f$6;
    public final /* synthetic */ TextView f$7;
    public final /* synthetic */ TextView f$8;
    public final /* synthetic */ String f$9;

    /**
     * Constructor and run use the same order, and field numbers equal argument positions.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda79(MainActivity mainActivity, Dialog dialog, TextView textView, View view, int[] iArr, String str, StreamReceptionProbe.Result result, TextView textView2, TextView textView3, String str2) {
        this.f$0 = mainActivity;
        this.f$1 = dialog;
        this.f$2 = textView;
        this.f$3 = view;
        this.f$4 = iArr;
        this.f$5 = str;
        this.f$6 = result;
        this.f$7 = textView2;
        this.f$8 = textView3;
        this.f$9 = str2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This call returns nothing, and any exception from the target propagates to run's caller.
        this.f$0._lambda$showReceptionTest$9$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9);
    }
}
