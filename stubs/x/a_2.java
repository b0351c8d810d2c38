package x;

/** Stand-in for Credential Manager's clear-credential failure. */
public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
