package R1;

import io.reactivex.exceptions.Exceptions;

/**
 * Stand-in for RxJava's Exceptions helper under the name the rx pieces use: b() rethrows errors
 * that must not be caught (through the real RxJava 2 helper) and returns for the others.
 */
public final class a_2 {
    private a_2() {
    }

    public static void b(Throwable t) {
        Exceptions.throwIfFatal(t);
    }
}
