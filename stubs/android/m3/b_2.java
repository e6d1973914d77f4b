package m3;

/**
 * Stand-in for the Reactive Streams subscriber under the name the rx pieces use: d() receives the
 * subscription, c() each item, a() completion, onError() the error.
 */
public interface b_2 {
    void d(c_2 s);

    void c(Object t);

    void onError(Throwable t);

    void a();
}
