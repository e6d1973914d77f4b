package W1;

/**
 * Stand-in for RxJava's conditional subscriber under the name the rx pieces use: a Flowable
 * subscriber that ObserverBase forwards to.
 */
public interface a_2 extends N1.i_2 {
}
