/*
 * Finds an image's type or EXIF orientation by asking a list of header parsers in order and taking
 * the first parser that gives a known answer. Each public entry point wraps its source (a byte
 * buffer, an input stream or a rewindable file descriptor) in a small reader callback, and one
 * shared loop applies that callback to each parser. The stream entry points mark the stream once
 * and reset it after every parser, so each parser reads from the same starting point. The
 * descriptor entry points open a new buffered stream for each parser and rewind the descriptor
 * afterwards.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class ImageHeaderParserUtils {
   /**
    * Returns the first result that is not UNKNOWN, in list order, so earlier parsers take
    * priority. An empty list gives UNKNOWN. An IOException from any parser stops the loop, and the
    * later parsers are not asked.
    */
   private static ImageHeaderParser.ImageType getTypeInternal(List parsers, ImageHeaderParserUtils.TypeReader reader) throws IOException {
      int size = parsers.size();

      int i;
      for(i = 0; i < size; ++i) {
         ImageHeaderParser.ImageType type = reader.getType((ImageHeaderParser)parsers.get(i));
         if (type != ImageHeaderParser.ImageType.UNKNOWN) {
            return type;
         }
      }

      return ImageHeaderParser.ImageType.UNKNOWN;
   }

   /**
    * A null buffer gives UNKNOWN without asking any parser. Otherwise every parser is handed the
    * same buffer object.
    */
   public static ImageHeaderParser.ImageType getType(List parsers, final ByteBuffer buffer) throws IOException {
      if (buffer == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      } else {
         return getTypeInternal(parsers, new ImageHeaderParserUtils.TypeReader() {
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
               return parser.getType(buffer);
            }
         });
      }
   }

   /**
    * Each parser gets its own stream over the rewound descriptor, so one parser's reads cannot
    * shift where the next parser starts.
    */
   public static ImageHeaderParser.ImageType getType(List parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool pool) throws IOException {
      return getTypeInternal(parsers, new ImageHeaderParserUtils.TypeReader() {
         public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            InputStream stream = null;

            ImageHeaderParser.ImageType type;
            try {
               // The stream is wrapped in RecyclableBufferedInputStream with the pool, the same
               // wrapping used below when a stream cannot mark.
               stream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), pool);
               type = parser.getType(stream);
            } finally {
               // The stream is still null only if opening it threw. A failure on close is
               // swallowed, so it cannot replace the parser's result or its exception.
               if (stream != null) {
                  try {
                     stream.close();
                  } catch (IOException e) {
                  }
               }

               // rewinder.rewindAndGet() is called again after every parser attempt, even when the
               // parser throws, so the next parser or caller starts from a fresh descriptor.
               rewinder.rewindAndGet();
            }

            return type;
         }
      });
   }

   /**
    * A null stream gives UNKNOWN. Otherwise every parser reads through the one stream, which is
    * marked once here and reset after each attempt.
    */
   public static ImageHeaderParser.ImageType getType(List parsers, InputStream stream, ArrayPool pool) throws IOException {
      if (stream == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      } else {
         InputStream markedStream = stream;
         // reset() needs mark support. Streams without it are wrapped in
         // RecyclableBufferedInputStream so that mark and reset below can work.
         if (!stream.markSupported()) {
            markedStream = new RecyclableBufferedInputStream(stream, pool);
         }

         // Under the mark/reset contract, reset may fail if a parser reads more than this many
         // bytes after the mark. Parsers must therefore stay within this limit.
         markedStream.mark(5242880);
         final InputStream resettableStream = markedStream;
         return getTypeInternal(parsers, new ImageHeaderParserUtils.TypeReader() {
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {

               ImageHeaderParser.ImageType type;
               try {
                  type = parser.getType(resettableStream);
               } finally {
                  // The reset happens in finally, so the next parser starts at the mark even when
                  // this parser threw.
                  resettableStream.reset();
               }

               return type;
            }
         });
      }
   }

   /**
    * This follows the same open-and-rewind pattern as the descriptor type lookup. The only
    * difference is that each parser also gets the pool for its orientation read.
    */
   public static int getOrientation(List parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool pool) throws IOException {
      return getOrientationInternal(parsers, new ImageHeaderParserUtils.OrientationReader() {
         public int getOrientation(ImageHeaderParser parser) throws IOException {
            InputStream stream = null;

            int orientation;
            try {
               stream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), pool);
               orientation = parser.getOrientation(stream, pool);
            } finally {
               if (stream != null) {
                  try {
                     stream.close();
                  } catch (IOException e) {
                  }
               }

               rewinder.rewindAndGet();
            }

            return orientation;
         }
      });
   }

   /**
    * A null stream gives UNKNOWN_ORIENTATION, the same "no answer" value that
    * getOrientationInternal uses.
    */
   public static int getOrientation(List parsers, InputStream stream, final ArrayPool pool) throws IOException {
      if (stream == null) {
         return ImageHeaderParser.UNKNOWN_ORIENTATION;
      } else {
         InputStream markedStream = stream;
         if (!stream.markSupported()) {
            markedStream = new RecyclableBufferedInputStream(stream, pool);
         }

         markedStream.mark(5242880);
         final InputStream resettableStream = markedStream;
         return getOrientationInternal(parsers, new ImageHeaderParserUtils.OrientationReader() {
            public int getOrientation(ImageHeaderParser parser) throws IOException {
               try {
                  return parser.getOrientation(resettableStream, pool);
               } finally {
                  resettableStream.reset();
               }
            }
         });
      }
   }

   /**
    * Returns the first result that is not UNKNOWN_ORIENTATION, in list order. It gives
    * UNKNOWN_ORIENTATION when the list is empty or no parser answers.
    */
   private static int getOrientationInternal(List parsers, ImageHeaderParserUtils.OrientationReader reader) throws IOException {
      int size = parsers.size();

      int i;
      for(i = 0; i < size; ++i) {
         int result = reader.getOrientation((ImageHeaderParser)parsers.get(i));
         if (result != ImageHeaderParser.UNKNOWN_ORIENTATION) {
            return result;
         }
      }

      return ImageHeaderParser.UNKNOWN_ORIENTATION;
   }

   /**
    * This callback and TypeReader below let the two shared loops work with any source. Each entry
    * point supplies the source-specific reading as an anonymous implementation.
    */
   private interface OrientationReader {
      int getOrientation(ImageHeaderParser parser) throws IOException;
   }

   private interface TypeReader {
      ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
   }
}
