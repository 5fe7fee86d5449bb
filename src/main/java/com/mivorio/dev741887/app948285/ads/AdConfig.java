package com.mivorio.dev741887.app948285.ads;

/**
 * Stand-in for the ad network's placements: the one placement the screens ask for.
 */
public enum AdConfig {
    CONTENT
}
