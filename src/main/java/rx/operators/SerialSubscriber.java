package rx.operators;

import N1.i_2;

import g2.g_2;

import h2.h_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The AtomicInteger state, the exception holder and this object are shared with the h_2 calls that
 * emit to actual.
 */
public class SerialSubscriber extends AtomicInteger implements i_2, m3.c_2 {
    final m3.b_2 actual;
    final AtomicReference<m3.c_2> subscription = new AtomicReference<>();
    final AtomicLong requested = new AtomicLong();
    final h2.c_2 exception = new h2.c_2();
    final AtomicBoolean sendK = new AtomicBoolean();
    volatile boolean done = false;

    public SerialSubscriber(m3.b_2 subscriber) {
        this.actual = subscriber;
    }

    @Override
    public void c(Object t) {
        h_2.c(this.actual, t, this, this.exception);
    }

    @Override
    public void onError(Throwable th) {
        this.done = true;
        h_2.b(this.actual, th, this, this.exception);
    }

    @Override
    public void a() {
        this.done = true;
        h_2.a(this.actual, this, this.exception);
    }

    @Override
    public void cancel() {
        // Once a() or onError has set done, cancel does nothing.
        if (!this.done) {
            g_2.a(this.subscription);
        }
    }

    @Override
    public void d(m3.c_2 s) {
        // Only the first d call forwards this to actual. Any later subscription is cancelled and
        // reported as an error.
        if (this.sendK.compareAndSet(false, true)) {
            // actual receives this before s is handed to g_2.c together with the requested
            // counter.
            this.actual.d(this);
            g_2.c(this.subscription, this.requested, s);
            return;
        }
        s.cancel();
        cancel();
        onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
    }

    @Override
    public void i(long n) {
        // Zero or negative amounts are never passed upstream. They cancel and signal an
        // IllegalArgumentException.
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
            return;
        }
        g_2.b(this.subscription, this.requested, n);
    }
}
