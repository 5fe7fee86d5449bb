package com.mivorio.dev741887.app948285;

/**
 * The audio player's states, as its service broadcasts them.
 */
public final class AudioPlayer {
    private AudioPlayer() {
    }

    public enum PlaybackState {
        Preparing, Stopped, Playing, Paused
    }
}
