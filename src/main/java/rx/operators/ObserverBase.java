package rx.operators;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.fuseable.ConditionalSubscriber;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.plugins.RxJavaPlugins;

import org.reactivestreams.Subscription;

/**
 * Base class that forwards calls to downstream. It keeps the upstream subscription and, when that
 * subscription also implements QueueSubscription, the same object as queue.
 */
public abstract class ObserverBase implements ConditionalSubscriber, QueueSubscription {
    protected final ConditionalSubscriber downstream;
    protected boolean done;
    protected QueueSubscription queue;
    protected int sourceMode;
    protected Subscription upstream;

    public ObserverBase(ConditionalSubscriber actual) {
        this.downstream = actual;
    }

    @Override
    public void onComplete() {
        // done lets onComplete and onError reach downstream only once; later calls are dropped.
        if (this.done) {
            return;
        }
        this.done = true;
        this.downstream.onComplete();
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
    public final void onSubscribe(Subscription subscription) {
        // Fields are stored only when this check passes. Otherwise nothing is kept or forwarded.
        if (SubscriptionHelper.validate(this.upstream, subscription)) {
            this.upstream = subscription;
            if (subscription instanceof QueueSubscription) {
                this.queue = (QueueSubscription) subscription;
            }
            // Downstream gets this before onStart runs. A subclass returning false skips both.
            if (shouldForward()) {
                this.downstream.onSubscribe(this);
                onStart();
            }
        }
    }

    protected boolean shouldForward() {
        return true;
    }

    protected final void fail(Throwable t) {
        Exceptions.throwIfFatal(t);
        this.upstream.cancel();
        onError(t);
    }

    protected final int transitiveBoundaryFusion(int mode) {
        // Returns NONE when there is no queue or mode has BOUNDARY set. sourceMode keeps its previous
        // value whenever the result is NONE.
        if (this.queue == null || (mode & QueueFuseable.BOUNDARY) != 0) {
            return QueueFuseable.NONE;
        }
        int m = this.queue.requestFusion(mode);
        if (m != QueueFuseable.NONE) {
            this.sourceMode = m;
        }
        return m;
    }

    @Override
    public void request(long n) {
        this.upstream.request(n);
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
        // A terminal signal has already been sent, so this error goes to RxJavaPlugins.onError instead of
        // downstream.
        if (this.done) {
            RxJavaPlugins.onError(t);
            return;
        }
        this.done = true;
        this.downstream.onError(t);
    }
}
