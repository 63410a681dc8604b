/*
 * Defers a call to a MainActivity method for a live catalog category page until run is invoked.
 * Three Strings, an M3uCatalog, four Strings, a Set and two ints are stored once and forwarded in
 * that order, with no logic added between creator and target.
 */
package com.cytetor.connect;

import java.util.Set;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda74 implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ String f$3;
    /**
     * The catalog comes fourth, after three Strings, which differs from the other catalog-page
     * holders, where it follows five Strings. Each holder must match its own target's signature.
     */
    public final /* synthetic */ M3uCatalog f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ String f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ String f$8;
    /**
     * The Set is kept as a shared reference, not a copy.
     */
    public final /* synthetic */ Set f$9;
    public final /* synthetic */ int f$10;
    public final /* synthetic */ int f$11;

    /**
     * The two trailing ints, like the Strings, are told apart only by position.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda74(MainActivity mainActivity, String str, String str2, String str3, M3uCatalog m3uCatalog, String str4, String str5, String str6, String str7, Set set, int i, int i2) {
        this.f$0 = mainActivity;
        this.f$1 = str;
        this.f$2 = str2;
        this.f$3 = str3;
        this.f$4 = m3uCatalog;
        this.f$5 = str4;
        this.f$6 = str5;
        this.f$7 = str6;
        this.f$8 = str7;
        this.f$9 = set;
        this.f$10 = i;
        this.f$11 = i2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Nothing is returned, and exceptions from the target pass out of run.
        this.f$0._lambda$loadLiveCatalogCategoryPage$0$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11);
    }
}
