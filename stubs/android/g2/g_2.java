package g2;

import io.reactivex.exceptions.ProtocolViolationException;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for RxJava's subscription helper under the name the rx pieces use. CANCELLED is the
 * marker a subscription field holds once finished or cancelled; the static methods set, validate,
 * cancel and request on such fields.
 */
public enum g_2 implements m3.c_2 {
    CANCELLED;

    @Override
    public void i(long n) {
    }

    @Override
    public void cancel() {
    }

    /** Cancels the field's subscription once; true when this call did it. */
    public static boolean a(AtomicReference<m3.c_2> field) {
        if (field.get() != CANCELLED) {
            m3.c_2 current = field.getAndSet(CANCELLED);
            if (current != CANCELLED) {
                if (current != null) {
                    current.cancel();
                }
                return true;
            }
        }
        return false;
    }

    /** Sets s once; a second one is cancelled and reported unless the field was cancelled. */
    public static boolean l(AtomicReference<m3.c_2> field, m3.c_2 s) {
        if (s == null) {
            throw new NullPointerException("s is null");
        }
        if (field.compareAndSet(null, s)) {
            return true;
        }
        s.cancel();
        if (field.get() != CANCELLED) {
            i2.a_2.q(new ProtocolViolationException("Subscription already set!"));
        }
        return false;
    }

    /** True when next may be taken: it is not null and no subscription is held yet. */
    public static boolean n(m3.c_2 current, m3.c_2 next) {
        if (next == null) {
            i2.a_2.q(new NullPointerException("next is null"));
            return false;
        }
        if (current != null) {
            next.cancel();
            i2.a_2.q(new ProtocolViolationException("Subscription already set!"));
            return false;
        }
        return true;
    }

    /** Sets s once and passes it what was requested before it came. */
    public static boolean c(AtomicReference<m3.c_2> field, AtomicLong requested, m3.c_2 s) {
        if (l(field, s)) {
            long r = requested.getAndSet(0L);
            if (r != 0L) {
                s.i(r);
            }
            return true;
        }
        return false;
    }

    /** Requests n from the subscription, or keeps n in requested until one is set. */
    public static void b(AtomicReference<m3.c_2> field, AtomicLong requested, long n) {
        m3.c_2 s = field.get();
        if (s != null) {
            s.i(n);
            return;
        }
        if (n <= 0L) {
            i2.a_2.q(new IllegalArgumentException("n > 0 required but it was " + n));
            return;
        }
        long r;
        do {
            r = requested.get();
            if (r == Long.MAX_VALUE) {
                break;
            }
        } while (!requested.compareAndSet(r, r + n < 0L ? Long.MAX_VALUE : r + n));
        s = field.get();
        if (s != null) {
            r = requested.getAndSet(0L);
            if (r != 0L) {
                s.i(r);
            }
        }
    }
}
