package com.mivorio.dev741887.app948285;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Hands a loaded image to its view, but only while the view still waits for it: a recycled view
 * whose tag has moved on to another key keeps its image.
 */
public class ImageLoadCallback {
    private final ImageView view;
    private final String key;

    public ImageLoadCallback(ImageView view, String key) {
        this.view = view;
        this.key = key;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        if (key.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
