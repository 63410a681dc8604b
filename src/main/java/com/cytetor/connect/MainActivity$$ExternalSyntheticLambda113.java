/*
 * Holds twelve values so that a MainActivity method tied to loading the global catalog can run
 * later as a Runnable. The constructor stores each argument in a final field. run then hands the
 * stored values back to the activity in f$0, in the same order they arrived.
 */
package com.cytetor.connect;

import java.util.Set;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda113 implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ String f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ M3uCatalog f$6;
    public final /* synthetic */ String f$7;
    /**
     * The Set is stored by reference and not copied, so any change made to it before run executes
     * is what the target method receives.
     */
    public final /* synthetic */ Set f$8;
    public final /* synthetic */ int f$9;
    public final /* synthetic */ int f$10;
    public final /* synthetic */ int f$11;
    public final /* synthetic */ int f$12;

    /**
     * Parameter order must match the call in run. With five Strings and four ints in a row,
     * swapping two of them on either side would still compile but would pass the wrong value.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda113(MainActivity mainActivity, String str, String str2, String str3, String str4, String str5, M3uCatalog m3uCatalog, String str6, Set set, int i, int i2, int i3, int i4) {
        this.f$0 = mainActivity;
        this.f$1 = str;
        this.f$2 = str2;
        this.f$3 = str3;
        this.f$4 = str4;
        this.f$5 = str5;
        this.f$6 = m3uCatalog;
        this.f$7 = str6;
        this.f$8 = set;
        this.f$9 = i;
        this.f$10 = i2;
        this.f$11 = i3;
        this.f$12 = i4;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Nothing is returned, and any unchecked exception from the target method leaves run and
        // goes to whoever invoked it.
        this.f$0._lambda$loadGlobalCatalog$0$com_cytetor_connect_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12);
    }
}
