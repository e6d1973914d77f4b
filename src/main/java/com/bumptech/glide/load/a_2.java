package com.bumptech.glide.load;

import H0.m_2;

import K0.b_2;

import com.bumptech.glide.load.resource.bitmap.y_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class a_2 {
   /**
    * Asks each parser in list order and returns the first answer that is not UNKNOWN. An empty
    * list, or a list where every parser answers UNKNOWN, gives UNKNOWN.
    */
   private static ImageHeaderParser.ImageType g(List parsers, a_2.g_2 reader) throws IOException {
      int size = parsers.size();

      int i;
      for(i = 0; i < size; ++i) {
         ImageHeaderParser.ImageType type = reader.a((ImageHeaderParser)parsers.get(i));
         if (type != ImageHeaderParser.ImageType.UNKNOWN) {
            return type;
         }
      }

      return ImageHeaderParser.ImageType.UNKNOWN;
   }

   /**
    * A null buffer gives UNKNOWN without asking any parser.
    */
   public static ImageHeaderParser.ImageType f(List parsers, final ByteBuffer buffer) throws IOException {
      if (buffer == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      } else {
         return g(parsers, new a_2.g_2() {
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
               return parser.a(buffer);
            }
         });
      }
   }

   /**
    * Each parser gets a new stream opened on the rewinder's file descriptor, so one parser's reads
    * never shift the position another parser starts from.
    */
   public static ImageHeaderParser.ImageType d(List parsers, final m_2 rewinder, final b_2 pool) throws IOException {
      return g(parsers, new a_2.g_2() {
         public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            InputStream stream = null;

            ImageHeaderParser.ImageType type;
            try {
               // The stream is wrapped in y_2 with the pool, the same wrapping used below when a
               // stream cannot mark.
               stream = new y_2(new FileInputStream(rewinder.a().getFileDescriptor()), pool);
               type = parser.c(stream);
            } finally {
               // The stream may still be null here if opening it threw. A failure to close is
               // swallowed so that it cannot hide the parser's result or exception.
               if (stream != null) {
                  try {
                     stream.close();
                  } catch (IOException e) {
                  }
               }

               // rewinder.a() is called again after every parser attempt, even when the parser
               // throws, so the next parser or caller starts from a fresh descriptor.
               rewinder.a();
            }

            return type;
         }
      });
   }

   /**
    * A null stream gives UNKNOWN. Otherwise all parsers share one stream, which is reset to the
    * same mark before each next parser runs.
    */
   public static ImageHeaderParser.ImageType e(List parsers, InputStream stream, b_2 pool) throws IOException {
      if (stream == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      } else {
         InputStream markedStream = stream;
         // reset() needs mark support. Streams without it are wrapped in y_2 so that mark and
         // reset below can work.
         if (!stream.markSupported()) {
            markedStream = new y_2(stream, pool);
         }

         // The read limit is 5242880 bytes (5 * 1024 * 1024 = 5 MiB). A parser that reads past it
         // may leave reset() unable to return to the mark.
         markedStream.mark(5242880);
         final InputStream resettableStream = markedStream;
         return g(parsers, new a_2.g_2() {
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {

               ImageHeaderParser.ImageType type;
               try {
                  type = parser.c(resettableStream);
               } finally {
                  // The reset runs in finally, so a parser that throws still leaves the stream at
                  // the mark.
                  resettableStream.reset();
               }

               return type;
            }
         });
      }
   }

   /**
    * Same per-parser reopen of the file descriptor as the type lookup above, but for orientation.
    * The pool is passed to the parser as well as to the wrapper.
    */
   public static int a(List parsers, final m_2 rewinder, final b_2 pool) throws IOException {
      return c(parsers, new a_2.f_2() {
         public int a(ImageHeaderParser parser) throws IOException {
            InputStream stream = null;

            int orientation;
            try {
               stream = new y_2(new FileInputStream(rewinder.a().getFileDescriptor()), pool);
               orientation = parser.b(stream, pool);
            } finally {
               if (stream != null) {
                  try {
                     stream.close();
                  } catch (IOException e) {
                  }
               }

               // The rewinder is rewound after every attempt, including failed ones.
               rewinder.a();
            }

            return orientation;
         }
      });
   }

   /**
    * A null stream gives -1, the same "no answer" value that c uses.
    */
   public static int b(List parsers, InputStream stream, final b_2 pool) throws IOException {
      if (stream == null) {
         return -1;
      } else {
         InputStream markedStream = stream;
         if (!stream.markSupported()) {
            markedStream = new y_2(stream, pool);
         }

         // The 5 MiB mark limit also applies here. All parsers share this one marked stream.
         markedStream.mark(5242880);
         final InputStream resettableStream = markedStream;
         return c(parsers, new a_2.f_2() {
            public int a(ImageHeaderParser parser) throws IOException {
               try {
                  return parser.b(resettableStream, pool);
               } finally {
                  resettableStream.reset();
               }
            }
         });
      }
   }

   /**
    * Returns the first result that is not -1, in list order. It gives -1 when the list is empty or
    * no parser answers.
    */
   private static int c(List parsers, a_2.f_2 reader) throws IOException {
      int size = parsers.size();

      int i;
      for(i = 0; i < size; ++i) {
         int result = reader.a((ImageHeaderParser)parsers.get(i));
         if (result != -1) {
            return result;
         }
      }

      return -1;
   }

   private interface f_2 {
      int a(ImageHeaderParser parser) throws IOException;
   }

   private interface g_2 {
      ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
   }
}
