package com.mivorio.dev741887.app948285;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class Gallery197352$1 implements DialogInterface.OnClickListener {

    /**
     * The activity that shows the permission dialog
     */
    final Gallery197352 this$0;

    /**
     * Creates an instance of Gallery197352$1.
     *
     * @param inner the parent instance
     */
    Gallery197352$1(Gallery197352 inner) {
        this.this$0 = inner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button requests permission; any other choice closes the dialog and the
        // wallpaper is not set.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Explicitly request permission
            ActivityCompat.requestPermissions(this$0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this$0.pendingPosition);
        }
    }
}
