package x;

/** Stand-in for a get-credential failure: a custom failure. */
public class j_2 extends k_2 {
    public j_2(String message) {
        super(message);
    }
}
