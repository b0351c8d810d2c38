package w;

/** Stand-in for Credential Manager's response: a the credential. */
public class O_2 {
    private final h_2 credential;

    public O_2(h_2 credential) {
        this.credential = credential;
    }

    public h_2 a() {
        return credential;
    }
}
