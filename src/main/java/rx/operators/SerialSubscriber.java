package rx.operators;

import io.reactivex.FlowableSubscriber;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.util.HalfSerializer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * The AtomicInteger state, the exception holder and this object are shared with the HalfSerializer
 * calls that emit to actual.
 */
public class SerialSubscriber extends AtomicInteger implements FlowableSubscriber, Subscription {
    final Subscriber actual;
    final AtomicReference<Subscription> subscription = new AtomicReference<>();
    final AtomicLong requested = new AtomicLong();
    final AtomicThrowable exception = new AtomicThrowable();
    final AtomicBoolean once = new AtomicBoolean();
    volatile boolean done = false;

    public SerialSubscriber(Subscriber subscriber) {
        this.actual = subscriber;
    }

    @Override
    public void onNext(Object t) {
        HalfSerializer.onNext(this.actual, t, this, this.exception);
    }

    @Override
    public void onError(Throwable th) {
        this.done = true;
        HalfSerializer.onError(this.actual, th, this, this.exception);
    }

    @Override
    public void onComplete() {
        this.done = true;
        HalfSerializer.onComplete(this.actual, this, this.exception);
    }

    @Override
    public void cancel() {
        // Once onComplete or onError has set done, cancel does nothing.
        if (!this.done) {
            SubscriptionHelper.cancel(this.subscription);
        }
    }

    @Override
    public void onSubscribe(Subscription s) {
        // Only the first onSubscribe call forwards this to actual. Any later subscription is cancelled and
        // reported as an error.
        if (this.once.compareAndSet(false, true)) {
            // actual receives this before s is handed to SubscriptionHelper.deferredSetOnce together
            // with the requested counter.
            this.actual.onSubscribe(this);
            SubscriptionHelper.deferredSetOnce(this.subscription, this.requested, s);
            return;
        }
        s.cancel();
        cancel();
        onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
    }

    @Override
    public void request(long n) {
        // Zero or negative amounts are never passed upstream. They cancel and signal an
        // IllegalArgumentException.
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
            return;
        }
        SubscriptionHelper.deferredRequest(this.subscription, this.requested, n);
    }
}
