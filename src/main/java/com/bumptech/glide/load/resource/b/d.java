/*
 * Each instance creates its File-to-File decoder and its model.n object once and returns those
 * same objects on every call. The throwing decoder is one static instance shared by all instances.
 * The last accessor returns whatever b_2.b() gives at the time of the call.
 */
package com.bumptech.glide.load.resource.b;

import com.bumptech.glide.load.e;
import com.bumptech.glide.load.engine.k;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.model.n;
import com.bumptech.glide.load.resource.b_2;

import java.io.File;
import java.io.InputStream;

/**
 * Load provider for reading a File from an InputStream. Only the cache decoder works; the source
 * decoder always throws.
 */
public final class d implements com.bumptech.glide.d.b<InputStream, File> {
    private final e<File, File> b = new com.bumptech.glide.load.resource.b.a_2();
    /**
     * Static and shared, since the nested decoder holds no state.
     */
    private static final a_2 a = new a_2();
    private final com.bumptech.glide.load.b<InputStream> c = new n();

    @Override
    public final e<File, File> a() {
        return b;
    }

    @Override
    public final e<InputStream, File> b() {
        return a;
    }

    @Override
    public final com.bumptech.glide.load.b<InputStream> c() {
        return c;
    }
    @Override
    public final f<File> d() {
        return b_2.b();
    }

    private static final class a_2 implements e {

        private a_2() {
        }

        @Override
        public final k a(Object source, int width, int height) {
            // An Error, not an IOException, so callers that catch only IOException do not absorb
            // it. The message names two ways to avoid calling this decoder.
            throw new Error("You cannot decode a File from an InputStream by default, try either #diskCacheStratey(DiskCacheStrategy.SOURCE) to avoid this call or #decoder(ResourceDecoder) to replace this Decoder");
        }

        @Override
        public final String a() {
            return "";
        }
    }
}
