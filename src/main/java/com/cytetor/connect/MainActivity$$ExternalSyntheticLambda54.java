/*
 * Wraps a call to a MainActivity method for fetching catalog search entries as a Callable. Five
 * Strings, a progress object and a boolean are fixed at construction, and the target's result is
 * returned from call.
 */
package com.cytetor.connect;

import java.util.concurrent.Callable;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda54 implements Callable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ String f$4;
    public final /* synthetic */ String f$5;
    /**
     * The progress object is shared by reference, so updates made during call can be observed by
     * other holders.
     */
    public final /* synthetic */ MainActivity.IndexProgress f$6;
    public final /* synthetic */ boolean f$7;

    /**
     * The five Strings are positional only, so their order here must match the order used in call.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda54(MainActivity mainActivity, String str, String str2, String str3, String str4, String str5, MainActivity.IndexProgress indexProgress, boolean z) {
        this.f$0 = mainActivity;
        this.f$1 = str;
        this.f$2 = str2;
        this.f$3 = str3;
        this.f$4 = str4;
        this.f$5 = str5;
        this.f$6 = indexProgress;
        this.f$7 = z;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        // The result is returned as an Object. Because call declares Exception, checked exceptions
        // from the target reach the caller unchanged.
        return this.f$0._lambda$fetchCatalogSearchEntries$0$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7);
    }
}
