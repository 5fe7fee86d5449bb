/*
 * Stand-in for an interstitial ad network: there is no ad network here, so it never has an ad to
 * show and showInterstitial runs its action at once.
 */
package com.mivorio.dev741887.app948285;

import android.app.Activity;

final class NoAdInterstitialHelper extends InterstitialHelperBase {
    @Override
    protected void loadAd() {
    }

    @Override
    protected boolean showAd() {
        return false;
    }

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected int getActionTiming() {
        return ActionTiming.RUN_AFTER_SHOW;
    }

    @Override
    protected boolean setup(Activity activity) {
        return false;
    }

    @Override
    protected boolean isReady() {
        return false;
    }
}
