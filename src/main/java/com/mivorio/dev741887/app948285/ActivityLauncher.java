package com.mivorio.dev741887.app948285;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen through the interstitial helper, which runs the start exactly once.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(final Activity activity, final Intent intent) {
        new NoAdInterstitialHelper().showInterstitial(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
