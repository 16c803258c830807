// Stand-in for the Google Mobile Ads SDK (play-services-ads) class AdSize.
// It only names the banner size in dp; it has no other sizes and no smart sizing.
package com.google.android.gms.ads;

public final class AdSize {

    /** A 320 x 50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
