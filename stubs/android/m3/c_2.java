package m3;

/**
 * Stand-in for the Reactive Streams subscription under the name the rx pieces use: i(n) asks
 * upstream for n more items, cancel() stops it.
 */
public interface c_2 {
    void i(long n);

    void cancel();
}
