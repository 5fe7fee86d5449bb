package com.mivorio.dev741887.app948285;

/**
 * When an interstitial helper runs its pending action.
 */
public final class ActionTiming {
    public static final int RUN_IMMEDIATELY = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_CLOSE = 2;
    public static final int RUN_ON_FINISH = 3;

    private ActionTiming() {
    }
}
