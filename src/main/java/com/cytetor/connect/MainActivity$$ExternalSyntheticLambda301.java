/*
 * Defers a call to a MainActivity method for loading the whole catalog by categories until run is
 * invoked. The cursor and the prepared categories lead the argument list, followed by five
 * Strings, an M3uCatalog, a Set and four ints. All of them are stored once and forwarded
 * unchanged.
 */
package com.cytetor.connect;

import java.util.Set;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda301 implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    /**
     * The cursor and the prepared categories object are held by reference. State they carry at run
     * time, not at construction, is what the target sees.
     */
    public final /* synthetic */ MainActivity.AllCatalogCursor f$1;
    public final /* synthetic */ MainActivity.PreparedCatalogCategories f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ String f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ String f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ M3uCatalog f$8;
    /**
     * The Set is shared, not copied, with the code that built this holder.
     */
    public final /* synthetic */ Set f$9;
    public final /* synthetic */ int f$10;
    public final /* synthetic */ int f$11;
    public final /* synthetic */ int f$12;
    public final /* synthetic */ int f$13;

    /**
     * Argument order is fixed: the cursor and categories first, then five Strings, the catalog,
     * the Set and four ints. Run relies on field numbers matching these positions.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda301(MainActivity mainActivity, MainActivity.AllCatalogCursor allCatalogCursor, MainActivity.PreparedCatalogCategories preparedCatalogCategories, String str, String str2, String str3, String str4, String str5, M3uCatalog m3uCatalog, Set set, int i, int i2, int i3, int i4) {
        this.f$0 = mainActivity;
        this.f$1 = allCatalogCursor;
        this.f$2 = preparedCatalogCategories;
        this.f$3 = str;
        this.f$4 = str2;
        this.f$5 = str3;
        this.f$6 = str4;
        this.f$7 = str5;
        this.f$8 = m3uCatalog;
        this.f$9 = set;
        this.f$10 = i;
        this.f$11 = i2;
        this.f$12 = i3;
        this.f$13 = i4;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The call returns nothing, and exceptions from the target leave run to its caller.
        this.f$0._lambda$loadAllCatalogByCategories$1$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13);
    }
}
