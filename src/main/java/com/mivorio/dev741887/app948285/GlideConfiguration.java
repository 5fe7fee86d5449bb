package com.mivorio.dev741887.app948285;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(f_2 glideBuilder) {
        // PREFER_ARGB_8888 uses four bytes per pixel: a 1080x1920 image takes about 8 MB.
        glideBuilder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
