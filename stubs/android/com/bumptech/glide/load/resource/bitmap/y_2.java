package com.bumptech.glide.load.resource.bitmap;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Stand-in for Glide's buffered input stream under the name the image-header helper uses: it
 * buffers the wrapped stream so that mark() and reset() work on streams that cannot mark.
 */
public class y_2 extends FilterInputStream {

    public y_2(InputStream in, K0.b_2 pool) {
        super(new BufferedInputStream(in));
    }
}
