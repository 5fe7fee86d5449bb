package com.mivorio.dev741887.app948285;

import android.app.Activity;
import android.content.Intent;

/**
 * Choices for setting a wallpaper where the set-as chooser is missing or unwanted.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /** The set-as chooser is used even on platforms below API 9. */
    public static boolean prefersChooser() {
        return true;
    }

    /**
     * Whether a wallpaper picker can stand in when no app takes ATTACH_DATA. Without a context
     * to look one up, none is assumed, and the photo is set directly.
     */
    public static boolean hasFallbackPicker() {
        return false;
    }

    /** Opens the system wallpaper picker. */
    public static void openFallbackPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
