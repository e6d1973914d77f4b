/*
 * Subscriber that hands each signal to a caller-supplied callback. The AtomicReference holds the
 * upstream Subscription, or SubscriptionHelper.CANCELLED once the subscriber is cancelled,
 * disposed or terminated. onSubscribe stores the subscription only once and passes this object to
 * subscribeConsumer. onNext forwards items until that marker appears, and a consumer that throws
 * cancels upstream and turns into onError. Both terminal signals store the marker before running
 * their callback. Afterwards a second onComplete is dropped, and any later error goes to
 * RxJavaPlugins.
 */
package rx.operators;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

import org.reactivestreams.Subscription;

public final class LambdaSubscriber extends AtomicReference implements FlowableSubscriber, Subscription, Disposable {
    final Consumer nextConsumer;
    final Consumer errorConsumer;
    final Action onCompleteAction;
    final Consumer subscribeConsumer;

    public LambdaSubscriber(Consumer next, Consumer error, Action onComplete, Consumer subscribe) {
        this.nextConsumer = next;
        this.errorConsumer = error;
        this.onCompleteAction = onComplete;
        this.subscribeConsumer = subscribe;
    }

    @Override
    public void onComplete() {
        Object s = get();
        if (s != SubscriptionHelper.CANCELLED) {
            // The marker is set before the action runs, so a later onComplete or onError is ignored.
            lazySet(SubscriptionHelper.CANCELLED);
            try {
                this.onCompleteAction.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }
        }
    }

    @Override
    public void onNext(Object t) {
        // After cancel, dispose or a terminal signal, items are dropped.
        if (isDisposed()) {
            return;
        }
        try {
            this.nextConsumer.accept(t);
        } catch (Throwable e) {
            // Upstream is cancelled before onError, so no further items are produced for a
            // consumer that has failed.
            Exceptions.throwIfFatal(e);
            ((Subscription) get()).cancel();
            onError(e);
        }
    }

    @Override
    public void cancel() {
        SubscriptionHelper.cancel(this);
    }

    @Override
    public void onSubscribe(Subscription s) {
        // subscribeConsumer runs only when SubscriptionHelper.setOnce accepts s. If it throws, s is cancelled and the
        // error is reported.
        if (SubscriptionHelper.setOnce(this, s)) {
            try {
                // Demand is issued only through request, so subscribeConsumer gets this object and
                // can make the first request.
                this.subscribeConsumer.accept(this);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                s.cancel();
                onError(e);
            }
        }
    }

    @Override
    public void dispose() {
        cancel();
    }

    @Override
    public boolean isDisposed() {
        // True after cancel, dispose, onComplete or onError, since each of them stores the
        // CANCELLED marker.
        return get() == SubscriptionHelper.CANCELLED;
    }

    @Override
    public void request(long n) {
        ((Subscription) get()).request(n);
    }

    @Override
    public void onError(Throwable t) {
        Object subscription = get();
        if (subscription != SubscriptionHelper.CANCELLED) {
            // Setting the marker first ensures errorConsumer runs at most once, even if it throws.
            lazySet(SubscriptionHelper.CANCELLED);
            try {
                this.errorConsumer.accept(t);
                return;
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // If the error callback throws, the original error and the new one are reported
                // together.
                RxJavaPlugins.onError(new CompositeException(t, e));
                return;
            }
        }
        // Reached when already terminated or cancelled, so the error goes to the global handler
        // instead of errorConsumer.
        RxJavaPlugins.onError(t);
    }
}
