package x;

/** Stand-in for a get-credential failure: the request is not supported. */
public class o_2 extends k_2 {
    public o_2(String message) {
        super(message);
    }
}
