package com.bumptech.glide.load.resource.bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Stand-in for Glide's buffered input stream: it buffers the wrapped stream so that mark() and reset() work on streams that cannot mark.
 */
public class RecyclableBufferedInputStream extends FilterInputStream {

    public RecyclableBufferedInputStream(InputStream in, ArrayPool pool) {
        // Unlike Glide, this stub ignores the pool.
        super(new BufferedInputStream(in));
    }
}
