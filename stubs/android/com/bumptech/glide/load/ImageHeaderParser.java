package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Stand-in for Glide's image header parser with the members the image-header helper
 * (ImageHeaderParserUtils) calls: getType() reads the image type from a buffer or a stream,
 * getOrientation() the orientation from a stream (UNKNOWN_ORIENTATION when unknown). A parser that cannot tell answers UNKNOWN.
 */
public interface ImageHeaderParser {
    int UNKNOWN_ORIENTATION = -1;

    /**
     * Unlike Glide's, this enum lacks PNG_A, WEBP_A and RAW.
     */
    enum ImageType {
        GIF,
        JPEG,
        PNG,
        WEBP,
        UNKNOWN
    }

    ImageType getType(ByteBuffer buffer) throws IOException;

    int getOrientation(InputStream stream, ArrayPool pool) throws IOException;

    ImageType getType(InputStream stream) throws IOException;
}
