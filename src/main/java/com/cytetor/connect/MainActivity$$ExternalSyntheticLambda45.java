/*
 * Defers a step of the category-visibility screen in MainActivity into a Runnable. A String, an
 * M3uCatalog, three more Strings, a boolean array, another String, an AlertDialog, two Lists, a
 * BaseAdapter, a ListView, a Runnable and a TextView are stored once. run forwards them unchanged
 * in that order.
 */
package com.cytetor.connect;

import android.app.AlertDialog;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda45 implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ M3uCatalog f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ String f$4;
    public final /* synthetic */ String f$5;
    /**
     * The boolean array is shared by reference. Writing one of its elements in the target changes
     * the same array the creating code holds, which lets the two sides exchange a flag across the
     * deferred call.
     */
    public final /* synthetic */ boolean[] f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ AlertDialog f$8;
    /**
     * This List and the next one, f$10, are separate references. They share a type, so only their
     * position tells the target which is which.
     */
    public final /* synthetic */ List f$9;
    public final /* synthetic */ List f$10;
    public final /* synthetic */ BaseAdapter f$11;
    public final /* synthetic */ ListView f$12;
    /**
     * This Runnable is passed on, not invoked here.
     */
    public final /* synthetic */ Runnable f$13;
    public final /* synthetic */ TextView f$14;

    /**
     * Keep this order in step with the call in run. Adjacent Strings and the two Lists would swap
     * silently if either side changed.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda45(MainActivity mainActivity, String str, M3uCatalog m3uCatalog, String str2, String str3, String str4, boolean[] zArr, String str5, AlertDialog alertDialog, List list, List list2, BaseAdapter baseAdapter, ListView listView, Runnable runnable, TextView textView) {
        this.f$0 = mainActivity;
        this.f$1 = str;
        this.f$2 = m3uCatalog;
        this.f$3 = str2;
        this.f$4 = str3;
        this.f$5 = str4;
        this.f$6 = zArr;
        this.f$7 = str5;
        this.f$8 = alertDialog;
        this.f$9 = list;
        this.f$10 = list2;
        this.f$11 = baseAdapter;
        this.f$12 = listView;
        this.f$13 = runnable;
        this.f$14 = textView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The call returns nothing, and any exception from the target leaves run unchanged.
        this.f$0._lambda$showCategoryVisibility$5$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14);
    }
}
