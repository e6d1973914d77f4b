package W1;

/**
 * Stand-in for RxJava's queue subscription under the name the rx pieces use: a subscription
 * that is also a fuseable queue.
 */
public interface g_2 extends f_2, m3.c_2 {
}
