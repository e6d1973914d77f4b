package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Stand-in for Glide's image header parser with the member names the image-header helper (a_2)
 * calls: a() reads the image type from a buffer, c() from a stream, b() the orientation from a
 * stream (-1 when unknown). A parser that cannot tell answers UNKNOWN.
 */
public interface ImageHeaderParser {

    enum ImageType {
        GIF,
        JPEG,
        PNG,
        WEBP,
        UNKNOWN
    }

    ImageType a(ByteBuffer buffer) throws IOException;

    int b(InputStream stream, K0.b_2 pool) throws IOException;

    ImageType c(InputStream stream) throws IOException;
}
