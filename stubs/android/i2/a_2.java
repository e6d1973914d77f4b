package i2;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * Stand-in for RxJavaPlugins under the name the rx pieces use: q() hands an error that can no
 * longer reach a subscriber to the real RxJava 2 plugins (its error handler, else the thread's
 * uncaught exception handler).
 */
public final class a_2 {
    private a_2() {
    }

    public static void q(Throwable t) {
        RxJavaPlugins.onError(t);
    }
}
