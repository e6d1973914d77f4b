package rx.operators;

import W1.f_2;
import W1.g_2;

/**
 * Base class that forwards calls to downstream. It keeps the upstream subscription and, when that
 * subscription also implements g_2, the same object as queue.
 */
public abstract class ObserverBase implements W1.a_2, g_2 {
    protected final W1.a_2 downstream;
    protected boolean done;
    protected g_2 queue;
    protected int sourceMode;
    protected m3.c_2 upstream;

    public ObserverBase(W1.a_2 actual) {
        this.downstream = actual;
    }

    @Override
    public void a() {
        // done lets a() and onError reach downstream only once; later calls are dropped.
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
        // Fields are stored only when this check passes. Otherwise nothing is kept or forwarded.
        if (g2.g_2.n(this.upstream, subscription)) {
            this.upstream = subscription;
            if (subscription instanceof g_2) {
                this.queue = (g_2) subscription;
            }
            // Downstream gets this before onStart runs. A subclass returning false skips both.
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
        // Returns 0 when there is no queue or mode has bit 4 set. sourceMode keeps its previous
        // value whenever the result is 0.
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
        // A terminal signal has already been sent, so this error goes to i2.a_2.q instead of
        // downstream.
        if (this.done) {
            i2.a_2.q(t);
            return;
        }
        this.done = true;
        this.downstream.onError(t);
    }
}
