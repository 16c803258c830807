// Stand-in for the Google Mobile Ads SDK (play-services-ads) class AdView.
// It takes the size of its AdSize in dp and draws a plain light-grey box.
// It does not contact any ad service, load or show ads, or report events.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class AdView extends View {

    private static final int BOX_COLOR = 0xFFE0E0E0;

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Does nothing: no ad is requested. */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize == null ? 0 : Math.round(adSize.widthDp * density);
        int height = adSize == null ? 0 : Math.round(adSize.heightDp * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BOX_COLOR);
    }
}
