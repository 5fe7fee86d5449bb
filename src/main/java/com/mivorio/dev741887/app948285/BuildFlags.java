package com.mivorio.dev741887.app948285;

/**
 * Switches fixed for this build.
 */
public final class BuildFlags {
    private BuildFlags() {
    }

    /** Setting a photo as wallpaper is offered in this build. */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
