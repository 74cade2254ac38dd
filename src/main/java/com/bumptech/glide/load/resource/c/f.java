/*
 * Only the one slot that is set is transformed. A new b around a new holder is built only when the
 * transformation returns a different resource; otherwise the same wrapper comes back.
 */
package com.bumptech.glide.load.resource.c;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.k;

/**
 * Applies a bitmap transformation to the bitmap resource of an a_2, or a gif transformation built
 * from the same bitmap transformation to its gif resource.
 */
public final class f implements com.bumptech.glide.load.g<a_2> {

    private final com.bumptech.glide.load.g<Bitmap> a;
    private final com.bumptech.glide.load.g<com.bumptech.glide.load.resource.gif.b> b;

    public f(com.bumptech.glide.load.engine.a.c bitmapPool,
            com.bumptech.glide.load.g<Bitmap> bitmapTransformation) {
        // The gif transformation is built around the same bitmap transformation, together with the
        // bitmap pool, so both slots are changed by one transformation.
        this(bitmapTransformation,
                new com.bumptech.glide.load.resource.gif.e(bitmapTransformation, bitmapPool));
    }

    private f(com.bumptech.glide.load.g<Bitmap> bitmapTransformation,
            com.bumptech.glide.load.g<com.bumptech.glide.load.resource.gif.b> gifTransformation) {
        this.a = bitmapTransformation;
        this.b = gifTransformation;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final k<a_2> a(
            k<a_2> resource, int outWidth, int outHeight) {
        k<Bitmap> bitmapResource = resource.a().b;
        k<com.bumptech.glide.load.resource.gif.b> gifResource = resource.a().a;
        if (bitmapResource != null && a != null) {
            k<Bitmap> transformed =
                    a.a(bitmapResource, outWidth, outHeight);
            // When the transformation returns its input unchanged, no new holder or wrapper is
            // allocated.
            if (!bitmapResource.equals(transformed)) {
                // The gif slot is null in this branch because of the holder's exactly-one rule, so
                // the new holder passes its constructor check.
                resource =
                        new b(
                                new a_2(transformed, resource.a().a));
            }
        } else if (gifResource != null && b != null) {
            k<com.bumptech.glide.load.resource.gif.b> transformed =
                    b.a(gifResource, outWidth, outHeight);
            if (!gifResource.equals(transformed)) {
                resource =
                        new b(
                                new a_2(resource.a().b,
                                        transformed));
            }
        }
        return resource;
    }

    @Override
    public final String a() {
        // The id comes from the bitmap transformation alone; the gif transformation built from it
        // adds nothing to the id.
        return a.a();
    }
}
