/*
 * Stand-in for the ad network's loader: there is no ad network here, so every ad slot stays
 * empty and there is no interstitial to reset.
 */
package com.mivorio.dev741887.app948285;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev741887.app948285.ads.AdConfig;

public final class AdLoader {
    private AdLoader() {
    }

    /** Leaves a grid's ad slot empty. */
    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }

    /** Leaves a pager's ad slot empty. */
    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig config) {
    }

    /** Nothing to reset without an ad network. */
    public static void resetInterstitial() {
    }
}
