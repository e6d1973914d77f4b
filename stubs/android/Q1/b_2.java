package Q1;

/**
 * Stand-in for RxJava's Disposable under the name the rx pieces use: e() disposes, h() tells
 * whether it is disposed.
 */
public interface b_2 {
    void e();

    boolean h();
}
