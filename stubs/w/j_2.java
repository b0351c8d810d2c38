package w;

/** Stand-in for Credential Manager's callback: onResult, or a with the error. */
public interface j_2<R, E> {
    void onResult(R result);

    void a(E e);
}
