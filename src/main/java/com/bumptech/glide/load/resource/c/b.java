package com.bumptech.glide.load.resource.c;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.k;

/**
 * A resource wrapping an a_2. Its data is the a_2 itself; size and recycling are handed to
 * whichever of the wrapped bitmap or gif resources is set.
 */
 public final class b implements k {

    private final a_2 a;

    public b(a_2 holder) {
        if (holder == null) {
            throw new NullPointerException("Data must not be null");
        }
        this.a = holder;
    }

    @Override
    public final Object a() {
        return a;
    }

    @Override
    public final int b() {
        // Size comes from the bitmap resource when present, otherwise from the gif; the a_2
        // constructor guarantees one of them is non-null.
        return a.b != null ?
                a.b.b() : a.a.b();
    }

    @Override
    public final void c() {
        // Both are checked, but only the one that is set gets recycled.
        k<Bitmap> bitmapResource = a.b;
        if (bitmapResource != null) {
            bitmapResource.c();
        }
        k<com.bumptech.glide.load.resource.gif.b> gifResource = a.a;
        if (gifResource != null) {
            gifResource.c();
        }
    }
}
