package W1;

/**
 * Stand-in for RxJava's fuseable queue under the name the rx pieces use: l(mode) asks for a
 * fusion mode and answers the one granted (0 none); the queue members the bases pass on.
 */
public interface f_2 {
    int l(int mode);

    boolean offer(Object value);

    boolean isEmpty();

    void clear();
}
