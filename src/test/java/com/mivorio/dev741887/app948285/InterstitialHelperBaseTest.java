/*
 * Tests the action-timing rules of InterstitialHelperBase through a subclass that logs "ad" when
 * showAd is called and "action" when the pending action runs. Both go into one events list, so
 * each case checks the order of the two. The second test drives the audio broadcast receiver
 * against the two static fields it shares with the helper class.
 */
package com.mivorio.dev741887.app948285;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {
    /**
     * JUnit makes a new test instance per method, so the list starts empty in each test and is
     * cleared by hand between cases.
     */
    private final List<String> events = new ArrayList<>();

    private final class Helper extends InterstitialHelperBase {
        final int timing;
        final boolean adShown;

        Helper(int timing, boolean adShown) {
            this.timing = timing;
            this.adShown = adShown;
        }

        void show() {
            // The return value of showInterstitial must match what showAd returned.
            assertEquals(adShown, showInterstitial(() -> events.add("action")));
        }

        @Override
        protected boolean showAd() {
            events.add("ad");
            return adShown;
        }

        @Override
        protected int getActionTiming() {
            return timing;
        }

        @Override
        protected void loadAd() {
        }

        /**
         * Each readiness check reports true, and every case below expects showAd to be called.
         */
        @Override
        protected boolean isAvailable() {
            return true;
        }

        @Override
        protected boolean setup(Activity activity) {
            return true;
        }

        @Override
        protected boolean isReady() {
            return true;
        }
    }

    @Test
    public void theActionRunsOnceAtItsTiming() {
        new Helper(ActionTiming.RUN_IMMEDIATELY, true).show();
        assertEquals(List.of("action", "ad"), events);

        events.clear();
        new Helper(ActionTiming.RUN_AFTER_SHOW, true).show();
        assertEquals(List.of("ad", "action"), events);

        events.clear();
        // A failed show does not wait for a close event that will never come.
        new Helper(ActionTiming.RUN_ON_CLOSE, false).show();
        assertEquals("a failed show runs it at once", List.of("ad", "action"), events);

        events.clear();
        Helper onClose = new Helper(ActionTiming.RUN_ON_CLOSE, true);
        onClose.show();
        // With RUN_ON_CLOSE the finish event must not run the action, and only the first of two
        // close events may.
        onClose.onAdFinished();
        assertEquals(List.of("ad"), events);
        onClose.onAdClosed();
        onClose.onAdClosed();
        assertEquals(List.of("ad", "action"), events);

        events.clear();
        Helper onFinish = new Helper(ActionTiming.RUN_ON_FINISH, true);
        onFinish.show();
        // With RUN_ON_FINISH the action runs at the finish event, and the close after it must not
        // repeat it.
        onFinish.onAdFinished();
        onFinish.onAdClosed();
        assertEquals(List.of("ad", "action"), events);

        events.clear();
        Helper closedEarly = new Helper(ActionTiming.RUN_ON_FINISH, true);
        closedEarly.show();
        closedEarly.onAdClosed();
        assertEquals("closing before the finish still runs it", List.of("ad", "action"), events);
    }

    @Test
    public void theAudioReceiverTakesAPausedItemOnlyWhileOneIsAwaited() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        AudioItem kept = new AudioItem();
        // Both fields are static, so the test sets them directly, and later cases see what earlier
        // ones left.
        InterstitialHelperBase.audioItem = kept;
        InterstitialHelperBase.awaitingAudioItem = false;
        // While nothing is awaited, a Paused broadcast must leave the kept item in place.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
        assertSame(kept, InterstitialHelperBase.audioItem);

        InterstitialHelperBase.awaitingAudioItem = true;
        // A Playing state neither ends the wait nor replaces the item; only Paused is taken.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Playing"));
        assertTrue(InterstitialHelperBase.awaitingAudioItem);
        assertSame(kept, InterstitialHelperBase.audioItem);

        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.awaitingAudioItem);
        assertNull("the intent's item, which it does not carry", InterstitialHelperBase.audioItem);
    }
}
