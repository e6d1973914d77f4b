package T1;

/**
 * Stand-in for RxJava's Action under the name the rx pieces use: runs once and may throw.
 */
public interface a_2 {
    void run() throws Exception;
}
