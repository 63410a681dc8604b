/*
 * Routes a list-item click in the manual lock browser to a MainActivity method. An AlertDialog, a
 * List, a boolean, three Strings and a BaseAdapter are captured at construction. The clicked
 * AdapterView, the row's View, its position and its id are appended at click time.
 */
package com.cytetor.connect;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda358 implements AdapterView.OnItemClickListener {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ AlertDialog f$1;
    public final /* synthetic */ String f$2;
    /**
     * The List is held by reference. The target reads its current contents at click time, not a
     * snapshot taken at construction.
     */
    public final /* synthetic */ List f$3;
    public final /* synthetic */ boolean f$4;
    public final /* synthetic */ String f$5;
    /**
     * The adapter reference lets the target reach the same adapter the dialog was built with.
     */
    public final /* synthetic */ BaseAdapter f$6;
    public final /* synthetic */ String f$7;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda358(MainActivity mainActivity, AlertDialog alertDialog, String str, List list, boolean z, String str2, BaseAdapter baseAdapter, String str3) {
        this.f$0 = mainActivity;
        this.f$1 = alertDialog;
        this.f$2 = str;
        this.f$3 = list;
        this.f$4 = z;
        this.f$5 = str2;
        this.f$6 = baseAdapter;
        this.f$7 = str3;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // The four event values go after the seven captured ones, in the order the listener
        // receives them: the parent view, the item view, the position i and the row id j.
        this.f$0._lambda$showManualLockBrowser$1$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, adapterView, view, i, j);
    }
}
