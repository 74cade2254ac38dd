/*
 * The constructor enforces that exactly one of the two nullable slots is set. Readers can
 * therefore test field b for null and otherwise use field a.
 */
package com.bumptech.glide.load.resource.c;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.k;

/**
 * Holds either a bitmap resource or a gif resource, but never both at once.
 */
public class a_2 {

    public final k<Bitmap> b;
    public final k<com.bumptech.glide.load.resource.gif.b> a;

    public a_2(k<Bitmap> bitmapResource,
            k<com.bumptech.glide.load.resource.gif.b> gifResource) {
        // Both checks run before any field is assigned, so a holder with both slots or with
        // neither is never built.
        if (bitmapResource != null && gifResource != null) {
            throw new IllegalArgumentException(
                    "Can only contain either a bitmap resource or a gif resource, not both");
        }
        if (bitmapResource == null && gifResource == null) {
            throw new IllegalArgumentException("Must contain either a bitmap resource or a gif resource");
        }
        this.b = bitmapResource;
        this.a = gifResource;
    }
}
