/*
 * Wraps a call to a MainActivity catalog-warming method as a Runnable. It has the same eight-value
 * layout as the Callable MainActivity$$ExternalSyntheticLambda9, but targets a different method,
 * and this one discards any result.
 */
package com.cytetor.connect;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda160 implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ int f$2;
    public final /* synthetic */ int f$3;
    /**
     * The progress object is passed by reference, so updates the target makes to it are visible to
     * whoever else holds it.
     */
    public final /* synthetic */ MainActivity.IndexProgress f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ String f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ String f$8;

    /**
     * Argument order is a String, two ints, the progress object, then four Strings, and run
     * reproduces exactly that order.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda160(MainActivity mainActivity, String str, int i, int i2, MainActivity.IndexProgress indexProgress, String str2, String str3, String str4, String str5) {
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

    @Override // java.lang.Runnable
    public final void run() {
        // The call returns nothing, and exceptions from the target propagate out of run.
        this.f$0._lambda$warmXtreamCatalog$0$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8);
    }
}
