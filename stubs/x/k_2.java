package x;

/** Stand-in for Credential Manager's get-credential failure; its subclasses name the kind. */
public class k_2 extends Exception {
    public k_2(String message) {
        super(message);
    }
}
