package x;

/** Stand-in for a get-credential failure: an unknown failure. */
public class n_2 extends k_2 {
    public n_2(String message) {
        super(message);
    }
}
