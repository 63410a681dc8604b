/*
 * Wraps a call to a MainActivity catalog-warming method as a Callable that returns its result. It
 * has the same eight-value layout as the Runnable MainActivity$$ExternalSyntheticLambda160 but
 * targets a different method.
 */
package com.cytetor.connect;

import java.util.concurrent.Callable;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda9 implements Callable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ int f$2;
    public final /* synthetic */ int f$3;
    /**
     * The progress object is shared by reference, so progress written during call is visible
     * outside.
     */
    public final /* synthetic */ MainActivity.IndexProgress f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ String f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ String f$8;

    /**
     * The order is a String, two ints, the progress object, then four Strings. The two ints and
     * the four Strings can only be told apart by position.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda9(MainActivity mainActivity, String str, int i, int i2, MainActivity.IndexProgress indexProgress, String str2, String str3, String str4, String str5) {
        this.f$0 = mainActivity;
        this.f$1 = str;
        this.f$2 = i;
        this.f$3 = i2;
        this.f$4 = indexProgress;
        this.f$5 = str2;
        this.f$6 = str3;
        this.f$7 = str4;
        this.f$8 = str5;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        // The result is returned as an Object. Checked exceptions are allowed by the call
        // signature and pass through to the caller.
        return this.f$0._lambda$warmXtreamCatalog$1$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8);
    }
}
