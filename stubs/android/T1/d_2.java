package T1;

/**
 * Stand-in for RxJava's Consumer under the name the rx pieces use: takes one value and may throw.
 */
public interface d_2 {
    void accept(Object t) throws Exception;
}
