/*
 * One c decoder, built from both providers' source decoders, serves directly as the source
 * decoder. Wrapped in an e and then a b.c, it also serves as the File decoder. The encoder is a d
 * that pairs both providers' encoders. The object returned by c() comes from the bitmap provider
 * alone.
 */
package com.bumptech.glide.load.resource.c;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

/**
 * Load provider whose decoders produce an a_2 that holds either a bitmap or a gif, the choice
 * being made when the data is decoded.
 */
 public final class g implements com.bumptech.glide.d.b<com.bumptech.glide.load.model.f, a_2> {
    private final com.bumptech.glide.load.e<com.bumptech.glide.load.model.f, a_2> b;
    private final com.bumptech.glide.load.e<File, a_2> a;
    private final com.bumptech.glide.load.f<a_2> c;
    private final com.bumptech.glide.load.b<com.bumptech.glide.load.model.f> d;

    public g(
            com.bumptech.glide.d.b<com.bumptech.glide.load.model.f, Bitmap> bitmapProvider,
            com.bumptech.glide.d.b<InputStream, com.bumptech.glide.load.resource.gif.b> gifProvider,
            com.bumptech.glide.load.engine.a.c bitmapPool) {
        // Both decoder paths share this instance, so they share its cached id and its bitmap pool.
        c decoder = new c(bitmapProvider.b(),
                gifProvider.b(), bitmapPool);
        a = new com.bumptech.glide.load.resource.b.c<>(new e(decoder));
        b = decoder;
        c = new d(bitmapProvider.d(), gifProvider.d());
        d = bitmapProvider.c();
    }

    @Override
    public final com.bumptech.glide.load.e<File, a_2> a() {
        return a;
    }

    @Override
    public final com.bumptech.glide.load.e<com.bumptech.glide.load.model.f, a_2> b() {
        return b;
    }

    @Override
    public final com.bumptech.glide.load.b<com.bumptech.glide.load.model.f> c() {
        return d;
    }

    @Override
    public final com.bumptech.glide.load.f<a_2> d() {
        return c;
    }
}
