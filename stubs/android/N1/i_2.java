package N1;

/**
 * Stand-in for RxJava's Flowable subscriber under the name the rx pieces use: a subscriber
 * (m3.b_2) that Flowable sources call.
 */
public interface i_2 extends m3.b_2 {
}
