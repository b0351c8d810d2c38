package x;

/** Stand-in for a get-credential failure: the request was interrupted. */
public class l_2 extends k_2 {
    public l_2(String message) {
        super(message);
    }
}
