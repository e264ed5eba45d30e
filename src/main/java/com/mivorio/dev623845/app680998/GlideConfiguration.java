package com.mivorio.dev623845.app680998;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {

    @Override
    public final void a(GlideBuilder builder) {
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 bitmap takes 8,294,400 bytes.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
