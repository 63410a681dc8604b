/*
 * Captures fourteen values and replays them into a MainActivity method for a catalog category page
 * when run is invoked. Each constructor argument goes into a final field once. run forwards f$1
 * through f$14 unchanged, so the holder adds no logic of its own between the place that builds it
 * and the target method.
 */
package com.cytetor.connect;

import java.util.Set;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda130 implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ String f$1;
    /**
     * The cursor sits second in both the constructor and the forwarded call, between the first
     * String and the next five Strings. Any change to the target's signature has to keep that
     * position.
     */
    public final /* synthetic */ MainActivity.AllCatalogCursor f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ String f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ String f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ M3uCatalog f$8;
    public final /* synthetic */ String f$9;
    /**
     * The Set is passed on as the same reference it was built with, so later changes by other
     * holders of that Set are seen by the target.
     */
    public final /* synthetic */ Set f$10;
    public final /* synthetic */ int f$11;
    public final /* synthetic */ int f$12;
    public final /* synthetic */ int f$13;
    public final /* synthetic */ int f$14;

    /**
     * Arguments are assigned to fields strictly in order, and run reads them back in that same
     * order, which makes each field number equal the argument's position in the target call.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda130(MainActivity mainActivity, String str, MainActivity.AllCatalogCursor allCatalogCursor, String str2, String str3, String str4, String str5, String str6, M3uCatalog m3uCatalog, String str7, Set set, int i, int i2, int i3, int i4) {
        this.f$0 = mainActivity;
        this.f$1 = str;
        this.f$2 = allCatalogCursor;
        this.f$3 = str2;
        this.f$4 = str3;
        this.f$5 = str4;
        this.f$6 = str5;
        this.f$7 = str6;
        this.f$8 = m3uCatalog;
        this.f$9 = str7;
        this.f$10 = set;
        this.f$11 = i;
        this.f$12 = i2;
        this.f$13 = i3;
        this.f$14 = i4;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This is a void call with no result to return, and exceptions from the target method
        // propagate out of run unchanged.
        this.f$0._lambda$loadCatalogCategoryPage$6$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14);
    }
}
