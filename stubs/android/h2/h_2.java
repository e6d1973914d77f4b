package h2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for RxJava's half-serializer under the name the rx pieces use: items come from one
 * thread, while the terminal event may come from another; wip lets only one signal reach the
 * subscriber at a time, and a terminal event that arrives during an item is sent after it.
 */
public final class h_2 {
    private h_2() {
    }

    /** onNext. */
    public static void c(m3.b_2 subscriber, Object value, AtomicInteger wip, c_2 errors) {
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            subscriber.c(value);
            if (wip.decrementAndGet() != 0) {
                Throwable ex = errors.terminate();
                if (ex != null) {
                    subscriber.onError(ex);
                } else {
                    subscriber.a();
                }
            }
        }
    }

    /** onError. */
    public static void b(m3.b_2 subscriber, Throwable t, AtomicInteger wip, c_2 errors) {
        if (errors.addThrowable(t)) {
            if (wip.getAndIncrement() == 0) {
                subscriber.onError(errors.terminate());
            }
        } else {
            i2.a_2.q(t);
        }
    }

    /** onComplete. */
    public static void a(m3.b_2 subscriber, AtomicInteger wip, c_2 errors) {
        if (wip.getAndIncrement() == 0) {
            Throwable ex = errors.terminate();
            if (ex != null) {
                subscriber.onError(ex);
            } else {
                subscriber.a();
            }
        }
    }
}
