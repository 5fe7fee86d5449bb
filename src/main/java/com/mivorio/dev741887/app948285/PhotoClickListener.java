package com.mivorio.dev741887.app948285;

/**
 * Told which thumbnail of a grid was tapped.
 */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
