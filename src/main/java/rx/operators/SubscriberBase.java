package rx.operators;

import N1.i_2;

import W1.f_2;
import W1.g_2;

/**
 * Same lifecycle as ObserverBase, but the downstream is an m3.b_2. Upstream and queue are kept
 * from the accepted subscription.
 */
public abstract class SubscriberBase implements i_2, g_2 {
    protected final m3.b_2 downstream;
    protected boolean done;
    protected g_2 queue;
    protected int sourceMode;
    protected m3.c_2 upstream;

    public SubscriberBase(m3.b_2 actual) {
        this.downstream = actual;
    }

    @Override
    public void a() {
        // Only the first a() or onError reaches downstream; done blocks every later call.
        if (this.done) {
            return;
        }
        this.done = true;
        this.downstream.a();
    }

    protected void onStart() {
    }

    @Override
    public void cancel() {
        this.upstream.cancel();
    }

    @Override
    public void clear() {
        this.queue.clear();
    }

    @Override
    public final void d(m3.c_2 subscription) {
        // If this check fails, upstream and queue stay unchanged and downstream is not told.
        if (g2.g_2.n(this.upstream, subscription)) {
            this.upstream = subscription;
            if (subscription instanceof g_2) {
                this.queue = (g_2) subscription;
            }
            // When shouldForward returns false, downstream is never handed this and onStart never
            // runs.
            if (shouldForward()) {
                this.downstream.d(this);
                onStart();
            }
        }
    }

    protected boolean shouldForward() {
        return true;
    }

    protected final void fail(Throwable t) {
        R1.a_2.b(t);
        this.upstream.cancel();
        onError(t);
    }

    protected final int requestFusion(int mode) {
        f_2 queueFusion = this.queue;
        // Bit 4 in mode, or a missing queue, always yields 0. sourceMode changes only on a nonzero
        // result.
        if (queueFusion == null || (mode & 4) != 0) {
            return 0;
        }
        int m = queueFusion.l(mode);
        if (m != 0) {
            this.sourceMode = m;
        }
        return m;
    }

    @Override
    public void i(long n) {
        this.upstream.i(n);
    }

    @Override
    public boolean isEmpty() {
        return this.queue.isEmpty();
    }

    @Override
    public final boolean offer(Object t) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public void onError(Throwable t) {
        // Errors after termination go to i2.a_2.q rather than downstream.
        if (this.done) {
            i2.a_2.q(t);
            return;
        }
        this.done = true;
        this.downstream.onError(t);
    }
}
