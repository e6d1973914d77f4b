package com.bumptech.glide.load.engine.bitmap_recycle;

/**
 * Stand-in for Glide's byte array pool. The image-header helper (ImageHeaderParserUtils) only
 * passes it on to the parsers and the buffered stream; it holds nothing itself.
 */
public interface ArrayPool {
}
