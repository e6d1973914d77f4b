/*
 * Tests a SerialSubscriber wrapping a LambdaSubscriber, fed by a hand-made Subscription that
 * records requests and cancellation. The chain's onSubscribe consumer requests 2 at once, and
 * values and completion must reach the lambdas. Signals that arrive after completion must go to
 * the RxJavaPlugins error handler. A throwing onNext consumer must cancel upstream and pass its
 * exception to onError. The plugin handler is global, so it is installed per test and reset
 * afterwards.
 */
package rx.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.reactivestreams.Subscription;

/** A SerialSubscriber in front of a LambdaSubscriber, fed by a recording upstream. */
public class SubscribersTest {
    private final List<Object> values = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();
    private final List<Throwable> undeliverable = new ArrayList<>();
    private final List<Long> requests = new ArrayList<>();
    private int completed;
    private boolean upstreamCancelled;

    /**
     * Records every request amount and whether cancel was called, so the tests can see what
     * crossed the chain towards upstream.
     */
    private final Subscription upstream = new Subscription() {
        @Override public void request(long n) { requests.add(n); }
        @Override public void cancel() { upstreamCancelled = true; }
    };

    @Before
    public void setUp() {
        RxJavaPlugins.setErrorHandler(undeliverable::add);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private SerialSubscriber chain(Consumer next) {
        // The fourth lambda is the onSubscribe consumer; its request(2) is the early request whose
        // arrival upstream the first test checks.
        LambdaSubscriber lambda = new LambdaSubscriber(next, e -> errors.add((Throwable) e), () -> completed++,
                s -> ((Subscription) s).request(2));
        SerialSubscriber serial = new SerialSubscriber(lambda);
        // Subscribing after construction passes the upstream through SerialSubscriber to the
        // lambda, which then sends the request.
        serial.onSubscribe(upstream);
        return serial;
    }

    @Test
    public void valueReachesConsumerAndEarlyRequestReachesUpstream() {
        SerialSubscriber serial = chain(values::add);
        serial.onNext("a");
        serial.onComplete();

        // Exactly one request of 2 reached upstream, with no other request.
        assertEquals(List.of(2L), requests);
        assertEquals(List.of("a"), values);
        assertEquals(1, completed);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void errorAfterCompletionIsUndeliverable() {
        SerialSubscriber serial = chain(values::add);
        serial.onComplete();
        IllegalStateException late = new IllegalStateException("late");
        serial.onError(late);
        // The second error goes straight to the inner LambdaSubscriber through the actual field,
        // to show it too rejects errors after completing.
        LambdaSubscriber lambda = (LambdaSubscriber) serial.actual;
        IllegalStateException later = new IllegalStateException("later");
        lambda.onError(later);

        assertEquals(1, completed);
        assertTrue(errors.isEmpty());
        // Both late errors reach the plugin handler in order, and the onError lambda never runs.
        assertEquals(List.of(late, later), undeliverable);
    }

    @Test
    public void throwingConsumerCancelsUpstreamAndSignalsError() {
        Exception boom = new Exception("boom");
        SerialSubscriber serial = chain(v -> { throw boom; });
        serial.onNext("a");

        assertTrue(upstreamCancelled);
        assertEquals(1, errors.size());
        assertSame(boom, errors.get(0));
        // After the failure the inner subscriber also reports itself disposed.
        assertTrue(((LambdaSubscriber) serial.actual).isDisposed());
    }
}
