/*
 * Base for interstitial ad providers: subclasses load and show the ad, report readiness, and
 * choose through getActionTiming when the caller's action runs. showInterstitial stores the action
 * and, depending on the timing, runs it before showing, right after showing, or at once when no ad
 * appears. Otherwise the subclass's calls to onAdClosed or onAdFinished run it later. Each run
 * clears the stored action, so it fires at most once, and AdLoader.resetInterstitial follows each
 * of these points. Static fields hold shared audio state updated by a nested receiver.
 */
package com.mivorio.dev741887.app948285;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    boolean enabled = true;
    private Runnable pendingAction;
    static Context appContext;
    static boolean awaitingAudioItem;
    static AudioItem audioItem;
    static android.support.v4.content.LocalBroadcastManager broadcastManager;
    static InterstitialHelperBase.AudioServiceReceiver audioReceiver;

    /**
     * With RUN_AFTER_SHOW the action runs as soon as showAd returns, whether or not an ad
     * appeared. With RUN_ON_CLOSE and a shown ad it waits for onAdClosed, but with no ad it runs
     * here.
     */
    public final boolean showInterstitial(Runnable action) {
        this.pendingAction = action;
        if(this.getActionTiming() == ActionTiming.RUN_IMMEDIATELY) {
            this.runPendingAction();
            AdLoader.resetInterstitial();
        }

        boolean shown = this.showAd();
        if(!shown || this.getActionTiming() == ActionTiming.RUN_AFTER_SHOW) {
            this.runPendingAction();
            AdLoader.resetInterstitial();
        }

        return shown;
    }

    private void runPendingAction() {
        if(this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }

    }

    protected final void onAdClosed() {
        // RUN_ON_FINISH also runs on close, so closing an ad before it finishes does not strand
        // the action.
        if(this.getActionTiming() == ActionTiming.RUN_ON_CLOSE || this.getActionTiming() == ActionTiming.RUN_ON_FINISH) {
            this.runPendingAction();
        }

        AdLoader.resetInterstitial();
    }

    protected final void onAdFinished() {
        if(this.getActionTiming() == ActionTiming.RUN_ON_FINISH) {
            this.runPendingAction();
        }

        AdLoader.resetInterstitial();
    }

    protected void onDestroy() {
    }

    protected void onResume(Activity activity) {
    }

    protected void onPause(Activity activity) {
    }

    protected abstract void loadAd();

    protected abstract boolean showAd();

    protected abstract boolean isAvailable();

    protected abstract int getActionTiming();

    protected abstract boolean setup(Activity activity);

    protected abstract boolean isReady();

    public String getProviderName() {
        return "developer_forgot_about_this_one";
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the Paused state acts: while awaitingAudioItem is set it stores the intent's
            // parcelable extra as audioItem and clears the flag. The other states return with
            // nothing changed.
            if(intent != null && "".equals(intent.getAction())) {
                String state = intent.getStringExtra("");
                switch(AudioPlayer.PlaybackState.valueOf(state)) {
                    case Preparing:
                        return;
                    case Stopped:
                        return;
                    case Playing:
                        return;
                    case Paused:
                        if(awaitingAudioItem) {
                            audioItem = intent.getParcelableExtra("");
                            awaitingAudioItem = false;
                            return;
                        }
                    default:
                }
            }
        }
    }
}
