/*
 * Captures twenty-four values and replays them into a MainActivity method for remembering a
 * catalog parent when run is invoked. The constructor copies each argument into a final field
 * without checking or transforming it. run passes f$1 through f$24 on in the same order, so the
 * target receives exactly what the creating code supplied.
 */
package com.cytetor.connect;

import java.util.List;

import org.json.JSONObject;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda216 implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ int f$1;
    public final /* synthetic */ int f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ String f$4;
    /**
     * This is the first of three booleans, at positions 5, 13 and 16. They are easy to confuse
     * because nothing but their position tells them apart.
     */
    public final /* synthetic */ boolean f$5;
    public final /* synthetic */ String f$6;
    public final /* synthetic */ MainActivity.AllCatalogCursor f$7;
    /**
     * The JSONObject is kept as a reference, so edits made to it elsewhere before run executes
     * reach the target method.
     */
    public final /* synthetic */ JSONObject f$8;
    public final /* synthetic */ String f$9;
    public final /* synthetic */ String f$10;
    public final /* synthetic */ String f$11;
    public final /* synthetic */ String f$12;
    public final /* synthetic */ boolean f$13;
    public final /* synthetic */ String f$14;
    public final /* synthetic */ String f$15;
    public final /* synthetic */ boolean f$16;
    public final /* synthetic */ String f$17;
    public final /* synthetic */ String f$18;
    /**
     * This is the first of three Lists, at positions 19, 22 and 23. Each is shared by reference
     * with the creating code, not copied.
     */
    public final /* synthetic */ List f$19;
    public final /* synthetic */ int f$20;
    public final /* synthetic */ String f$21;
    public final /* synthetic */ List f$22;
    public final /* synthetic */ List f$23;
    public final /* synthetic */ String f$24;

    /**
     * The long parameter list mixes ints, Strings, booleans, a cursor, a JSONObject and Lists.
     * Same-typed neighbours, such as the Strings at 9 to 12, can be swapped by mistake, and the
     * compiler will not catch it, so this order must stay aligned with the call in run.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda216(MainActivity mainActivity, int i, int i2, String str, String str2, boolean z, String str3, MainActivity.AllCatalogCursor allCatalogCursor, JSONObject jSONObject, String str4, String str5, String str6, String str7, boolean z2, String str8, String str9, boolean z3, String str10, String str11, List list, int i3, String str12, List list2, List list3, String str13) {
        this.f$0 = mainActivity;
        this.f$1 = i;
        this.f$2 = i2;
        this.f$3 = str;
        this.f$4 = str2;
        this.f$5 = z;
        this.f$6 = str3;
        this.f$7 = allCatalogCursor;
        this.f$8 = jSONObject;
        this.f$9 = str4;
        this.f$10 = str5;
        this.f$11 = str6;
        this.f$12 = str7;
        this.f$13 = z2;
        this.f$14 = str8;
        this.f$15 = str9;
        this.f$16 = z3;
        this.f$17 = str10;
        this.f$18 = str11;
        this.f$19 = list;
        this.f$20 = i3;
        this.f$21 = str12;
        this.f$22 = list2;
        this.f$23 = list3;
        this.f$24 = str13;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Forwards every stored value in field order. Nothing is returned, and unchecked
        // exceptions from the target leave run unchanged.
        this.f$0._lambda$rememberCatalogParent$0$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, this.f$15, this.f$16, this.f$17, this.f$18, this.f$19, this.f$20, this.f$21, this.f$22, this.f$23, this.f$24);
    }
}
