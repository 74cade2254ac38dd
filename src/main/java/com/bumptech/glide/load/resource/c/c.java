package com.bumptech.glide.load.resource.c;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.k;
import com.bumptech.glide.load.resource.bitmap.h;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a model.f into an a_2 that holds an animated gif when the data is a gif with more
 * than one frame, and a bitmap otherwise.
 */
 public final class c implements com.bumptech.glide.load.e {
    private static final b a = new b();
    private static final a_2 b = new a_2();

    private final com.bumptech.glide.load.e<com.bumptech.glide.load.model.f, Bitmap> c;
    private final com.bumptech.glide.load.e<InputStream, com.bumptech.glide.load.resource.gif.b> d;
    private final com.bumptech.glide.load.engine.a.c e;
    private final a_2 g;

    private final b f;

    // Built lazily from the ids of both decoders.
    private String h_3;

    public c(com.bumptech.glide.load.e<com.bumptech.glide.load.model.f, Bitmap> bitmapDecoder,
            com.bumptech.glide.load.e<InputStream, com.bumptech.glide.load.resource.gif.b> gifDecoder,
            com.bumptech.glide.load.engine.a.c bitmapPool) {
        // Uses the shared default factories.
        this(bitmapDecoder, gifDecoder, bitmapPool, a, b);
    }

    private c(com.bumptech.glide.load.e<com.bumptech.glide.load.model.f, Bitmap> bitmapDecoder,
            com.bumptech.glide.load.e<InputStream, com.bumptech.glide.load.resource.gif.b> gifDecoder,
            com.bumptech.glide.load.engine.a.c bitmapPool,
            b gifFactory, a_2 bitmapFactory) {
        this.c = bitmapDecoder;
        this.d = gifDecoder;
        this.e = bitmapPool;
        this.f = gifFactory;
        this.g = bitmapFactory;
    }

    /**
     * Sniffs the stream header to choose between gif and bitmap decoding. Returns null when no
     * decoder yields a resource. The pooled buffer goes back to the pool in finally, even when
     * decoding throws.
     */
    private k<com.bumptech.glide.load.resource.c.a_2> a(com.bumptech.glide.load.model.f source, int width, int height)
            throws IOException {
        // The byte array is borrowed from a shared pool and must be returned.
        com.bumptech.glide.g.a_2 arrayPool = com.bumptech.glide.g.a_2.a();
        byte[] tempBytes = arrayPool.b();
        try {
            com.bumptech.glide.load.resource.c.a_2 result = null;
            if (source.a != null) {
                // Use the InputStream provided by the source directly if present.
                InputStream is = source.a;
                // Buffer the stream with the pooled byte array.
                InputStream bis = new com.bumptech.glide.load.resource.bitmap.k(is, tempBytes);

                // Mark the stream so the header read for the type check can be rewound.
                bis.mark(2048);
                // The type check must read no more than the 2048 marked bytes, or the reset below
                // cannot rewind.
                h.a_2 imageType = new h(bis).a();
                // Rewind so the chosen decoder reads the stream from its first byte.
                bis.reset();
                if (imageType == h.a_2.GIF) {
                    k<com.bumptech.glide.load.resource.gif.b> decoded = d.a(bis, width, height);
                    if (decoded != null) {
                        com.bumptech.glide.load.resource.gif.b gifDrawable;
                        gifDrawable = decoded.a();
                        if (gifDrawable.b.f.c > 1) {
                            // More than one frame: keep the animated gif.
                            result = new com.bumptech.glide.load.resource.c.a_2(null, decoded);
                        } else {
                            // A single frame: use its bitmap as a plain bitmap resource.
                            com.bumptech.glide.load.resource.bitmap.c bitmapResource =
                                    new com.bumptech.glide.load.resource.bitmap.c(gifDrawable.a.i, e);
                            result = new com.bumptech.glide.load.resource.c.a_2(bitmapResource, null);
                        }

                    }
                }
                // Result is still null when the type is not gif or the gif decoder returned null;
                // both cases fall back to bitmap decoding of the buffered stream.
                if (result == null) {
                    // Not decoded as a gif: decode the buffered stream as a bitmap.
                    result = b(new com.bumptech.glide.load.model.f(bis, source.b), width, height);

                }
            } else {
                // With no stream there is no header to sniff, so only the bitmap path is tried.
                result = b(source, width, height);
            }

            // Null when nothing could be decoded; otherwise wrapped as a resource.
            return result != null ? new com.bumptech.glide.load.resource.c.b(result) :
                    null;
        } finally {
            arrayPool.a(tempBytes);
        }
    }

    private com.bumptech.glide.load.resource.c.a_2 b(com.bumptech.glide.load.model.f source, int width, int height)
            throws IOException {
        k<Bitmap> bitmapResource = c.a(source, width, height);
        return bitmapResource != null ?
                new com.bumptech.glide.load.resource.c.a_2(bitmapResource, null) : null;
    }

    @Override
    public final k a(Object obj, int width, int height) throws IOException {
        // Anything other than a model.f here fails the cast with ClassCastException.
        return a((com.bumptech.glide.load.model.f) obj, width, height);
    }
    @Override
    public final String a() {
        // The id is the gif decoder id followed by the bitmap decoder id, built once and then
        // reused.
        if (h_3 == null) {
            h_3 = d.a() + c.a();
        }
        return h_3;
    }

    static final class b { }

    static final class a_2 { }
}
