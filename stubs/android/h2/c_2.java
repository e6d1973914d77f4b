package h2;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for RxJava's atomic error holder under the name the rx pieces use: errors added are
 * combined into one; once terminated it takes no more.
 */
public final class c_2 extends AtomicReference<Throwable> {
    private static final Throwable TERMINATED = new Throwable("terminated");

    /** Adds t; false when the holder is already terminated. */
    public boolean addThrowable(Throwable t) {
        for (;;) {
            Throwable current = get();
            if (current == TERMINATED) {
                return false;
            }
            Throwable next = current == null ? t : new CompositeException(current, t);
            if (compareAndSet(current, next)) {
                return true;
            }
        }
    }

    /** Returns the errors held so far (or null) and takes no more. */
    public Throwable terminate() {
        Throwable current = get();
        if (current != TERMINATED) {
            current = getAndSet(TERMINATED);
        }
        return current == TERMINATED ? null : current;
    }
}
