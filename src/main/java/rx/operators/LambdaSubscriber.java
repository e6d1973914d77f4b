package rx.operators;

import N1.i_2;

import g2.g_2;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The AtomicReference holds the current subscription. The CANCELLED marker there means finished or
 * cancelled, so each callback runs at most once.
 */
public final class LambdaSubscriber extends AtomicReference implements i_2, m3.c_2, Q1.b_2 {
    final T1.d_2 nextConsumer;
    final T1.d_2 errorConsumer;
    final T1.a_2 onCompleteAction;
    final T1.d_2 subscribeConsumer;

    public LambdaSubscriber(T1.d_2 next, T1.d_2 error, T1.a_2 onComplete, T1.d_2 subscribe) {
        this.nextConsumer = next;
        this.errorConsumer = error;
        this.onCompleteAction = onComplete;
        this.subscribeConsumer = subscribe;
    }

    @Override
    public void a() {
        Object s = get();
        g_2 subscriptionHelper = g_2.CANCELLED;
        if (s != subscriptionHelper) {
            // The marker is set before the action runs, so a later a() or onError is ignored.
            lazySet(subscriptionHelper);
            try {
                this.onCompleteAction.run();
            } catch (Throwable e) {
                R1.a_2.b(e);
                i2.a_2.q(e);
            }
        }
    }

    @Override
    public void c(Object t) {
        if (h()) {
            return;
        }
        try {
            this.nextConsumer.accept(t);
        } catch (Throwable e) {
            // A throwing next consumer cancels upstream and routes its error through onError
            // instead of to the caller.
            R1.a_2.b(e);
            ((m3.c_2) get()).cancel();
            onError(e);
        }
    }

    @Override
    public void cancel() {
        g_2.a(this);
    }

    @Override
    public void d(m3.c_2 s) {
        // subscribeConsumer runs only when g_2.l accepts s. If it throws, s is cancelled and the
        // error is reported.
        if (g_2.l(this, s)) {
            try {
                this.subscribeConsumer.accept(this);
            } catch (Throwable e) {
                R1.a_2.b(e);
                s.cancel();
                onError(e);
            }
        }
    }

    @Override
    public void e() {
        cancel();
    }

    @Override
    public boolean h() {
        return get() == g_2.CANCELLED;
    }

    @Override
    public void i(long n) {
        ((m3.c_2) get()).i(n);
    }

    @Override
    public void onError(Throwable t) {
        Object subscription = get();
        g_2 subscriptionHelper = g_2.CANCELLED;
        if (subscription != subscriptionHelper) {
            lazySet(subscriptionHelper);
            try {
                this.errorConsumer.accept(t);
                return;
            } catch (Throwable e) {
                R1.a_2.b(e);
                // Both the original error and the consumer's failure are kept in one
                // CompositeException.
                i2.a_2.q(new CompositeException(t, e));
                return;
            }
        }
        // After termination, errors never reach errorConsumer.
        i2.a_2.q(t);
    }
}
