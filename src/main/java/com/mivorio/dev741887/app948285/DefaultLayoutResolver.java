package com.mivorio.dev741887.app948285;

import android.content.Context;

/**
 * Resolves the layout a photo index starts in: 0 is a list, 1 is a grid.
 */
public final class DefaultLayoutResolver {
    static final int LAYOUT_GRID = 1;

    private DefaultLayoutResolver() {
    }

    public static int resolve(Context context) {
        return LAYOUT_GRID;
    }
}
