package logging;

import android.util.Log;

/**
 * Log dell'app su android.util.Log: statico con tag predefinito, o con un tag dato.
 */
public class AppLogger {

    private static final String DEFAULT_TAG = "melronia";

    private final String tag;

    private AppLogger(String tag) {
        this.tag = tag;
    }

    /** @return a logger writing under the given tag. */
    public static AppLogger tag(String tag) {
        return new AppLogger(tag);
    }

    public void log(String message) {
        // String.valueOf makes a null message log as the text "null".
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(DEFAULT_TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(DEFAULT_TAG, String.valueOf(message));
    }

    public static void warn(String format, Object... args) {
        // With no arguments the text goes out as is, so a '%' in a plain message cannot make
        // String.format throw.
        Log.w(DEFAULT_TAG, args.length == 0 ? String.valueOf(format) : String.format(format, args));
    }
}
