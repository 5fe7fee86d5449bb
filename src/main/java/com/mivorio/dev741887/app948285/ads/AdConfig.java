/*
 * Stand-in for the ad network's placements: the one placement the screens ask for.
 */
package com.mivorio.dev741887.app948285.ads;

public enum AdConfig {
    CONTENT
}
