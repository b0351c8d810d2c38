package x;

/** Stand-in for a get-credential failure: the user cancelled. */
public class i_2 extends k_2 {
    public i_2(String message) {
        super(message);
    }
}
