package rx.operators;

import io.reactivex.FlowableSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.plugins.RxJavaPlugins;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Same lifecycle as ObserverBase, but the downstream is a Subscriber. Upstream and queue are kept
 * from the accepted subscription.
 */
public abstract class SubscriberBase implements FlowableSubscriber, QueueSubscription {
    protected final Subscriber downstream;
    protected boolean done;
    protected QueueSubscription queue;
    protected int sourceMode;
    protected Subscription upstream;

    public SubscriberBase(Subscriber actual) {
        this.downstream = actual;
    }

    @Override
    public void onComplete() {
        // Only the first onComplete or onError reaches downstream; done blocks every later call.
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
        // If this check fails, upstream and queue stay unchanged and downstream is not told.
        if (SubscriptionHelper.validate(this.upstream, subscription)) {
            this.upstream = subscription;
            if (subscription instanceof QueueSubscription) {
                this.queue = (QueueSubscription) subscription;
            }
            // When shouldForward returns false, downstream is never handed this and onStart never
            // runs.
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
        // BOUNDARY in mode, or a missing queue, always yields NONE. sourceMode changes only on a
        // result other than NONE.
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
        // Errors after termination go to RxJavaPlugins.onError rather than downstream.
        if (this.done) {
            RxJavaPlugins.onError(t);
            return;
        }
        this.done = true;
        this.downstream.onError(t);
    }
}
