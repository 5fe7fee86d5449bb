package com.mivorio.dev741887.app948285;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo pager read from photo_main. currentTarget refers to the page being worked on; the
 * screens clear it when another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    Object currentTarget;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
