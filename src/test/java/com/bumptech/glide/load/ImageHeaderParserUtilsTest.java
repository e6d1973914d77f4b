/*
 * Tests Glide's ImageHeaderParserUtils with fake parsers that record every call in asked. The
 * first test feeds a stream that cannot mark. It checks that the parsers are tried in order and
 * stop at the first known type, and that each one reads from the same start even though the one
 * before it consumed four bytes. The second test checks that the buffer and orientation lookups
 * try every parser and end with the unknown answers.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ImageHeaderParserUtilsTest {
    /** Each parser notes the first byte it reads and answers its own type. */
    private final List<String> asked = new ArrayList<>();

    private ImageHeaderParser parser(String name, ImageType type) {
        return new ImageHeaderParser() {
            @Override public ImageType getType(ByteBuffer buffer) { asked.add(name); return type; }
            @Override public int getOrientation(InputStream stream, ArrayPool pool) {
                asked.add(name);
                return UNKNOWN_ORIENTATION;
            }
            @Override public ImageType getType(InputStream stream) throws IOException {
                asked.add(name + ":" + stream.read());
                // One byte is read and three are skipped, so a stream that was not rewound would
                // hand the next parser 11 instead of 7.
                stream.skip(3);
                return type;
            }
        };
    }

    @Test
    public void parsersAskedInOrderFromTheSameStart() throws IOException {
        // With markSupported false, the utility cannot rewind this stream itself and must buffer
        // it.
        InputStream unmarkable = new FilterInputStream(new ByteArrayInputStream(new byte[] {7, 8, 9, 10, 11})) {
            @Override public boolean markSupported() { return false; }
        };
        List<ImageHeaderParser> parsers = List.of(parser("first", ImageType.UNKNOWN),
                parser("second", ImageType.PNG), parser("third", ImageType.JPEG));

        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, unmarkable, null));
        // The third parser is never asked, because the second already answered PNG.
        assertEquals(List.of("first:7", "second:7"), asked);
    }

    @Test
    public void unknownWhenNoParserKnows() throws IOException {
        List<ImageHeaderParser> parsers = List.of(parser("first", ImageType.UNKNOWN), parser("second", ImageType.UNKNOWN));

        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, ByteBuffer.allocate(4)));
        assertEquals(ImageHeaderParser.UNKNOWN_ORIENTATION, ImageHeaderParserUtils.getOrientation(parsers, new ByteArrayInputStream(new byte[4]), null));
        // Four entries: both parsers for the type, then both for the orientation.
        assertEquals(List.of("first", "second", "first", "second"), asked);
    }
}
