package com.bumptech.glide.load.resource.c;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.k;

import java.io.OutputStream;

/**
 * Writes a wrapped resource that may be either a Bitmap resource or a GIF resource to a stream,
 * using the encoder for whichever of the two is set.
 */
public final class d implements com.bumptech.glide.load.f {
    private final com.bumptech.glide.load.f<Bitmap> a;
    private final com.bumptech.glide.load.f<com.bumptech.glide.load.resource.gif.b> b;

    // Built lazily from the ids of both encoders.
    private String c;

    public d(com.bumptech.glide.load.f<Bitmap> bitmapEncoder,
            com.bumptech.glide.load.f<com.bumptech.glide.load.resource.gif.b> gifEncoder) {
        this.a = bitmapEncoder;
        this.b = gifEncoder;
    }

    @Override
    public final String a() {
        if (c == null) {
            // The id is the bitmap encoder id followed by the gif encoder id, built once and then
            // reused.
            c = a.a() + b.a();
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean a(Object data, OutputStream stream) {
        // Data must be a k whose a() is an a_2, or the cast throws.
        a_2 resource = ((k<a_2>) data).a();
        k<Bitmap> bitmapResource = resource.b;
        // A null bitmap resource means the gif resource is set, so exactly one encoder runs.
        return bitmapResource != null
                ? a.a(bitmapResource, stream)
                : b.a(resource.a, stream);
    }
}
