/*
 * Stand-in for the ads SDK's AdView (ad services are not rebuilt): an empty view that layouts can
 * inflate; loading serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty; the SDK fetches an ad here.
     */
    public void loadAd(AdRequest request) {
    }
}
