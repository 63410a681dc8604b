/*
 * Wraps a call to a MainActivity method that builds or fetches a catalog search index, as a
 * Callable that returns its result. Ten captured values, including a progress object, a long, an
 * int and an M3uCatalog, are stored at construction and forwarded in order when call runs.
 */
package com.cytetor.connect;

import java.util.concurrent.Callable;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda302 implements Callable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ boolean f$2;
    /**
     * The progress object is shared by reference, so progress the target reports through it is
     * visible outside this holder.
     */
    public final /* synthetic */ MainActivity.IndexProgress f$3;
    public final /* synthetic */ String f$4;
    /**
     * This is the only long captured, at position 5. It sits between a String and an int, so a
     * mismatched signature would still fail to compile.
     */
    public final /* synthetic */ long f$5;
    public final /* synthetic */ int f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ String f$8;
    public final /* synthetic */ String f$9;
    public final /* synthetic */ M3uCatalog f$10;

    /**
     * Field numbers follow constructor positions exactly, and call reads them in the same
     * sequence.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda302(MainActivity mainActivity, String str, boolean z, MainActivity.IndexProgress indexProgress, String str2, long j, int i, String str3, String str4, String str5, M3uCatalog m3uCatalog) {
        this.f$0 = mainActivity;
        this.f$1 = str;
        this.f$2 = z;
        this.f$3 = indexProgress;
        this.f$4 = str2;
        this.f$5 = j;
        this.f$6 = i;
        this.f$7 = str3;
        this.f$8 = str4;
        this.f$9 = str5;
        this.f$10 = m3uCatalog;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        // The target's return value is handed back as an Object. Since call declares Exception,
        // checked exceptions from the target pass straight through to whoever calls it.
        return this.f$0._lambda$getCatalogSearchIndex$0$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10);
    }
}
