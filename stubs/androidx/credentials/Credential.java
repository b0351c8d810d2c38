package androidx.credentials;

/** Stand-in for a Credential Manager credential. */
public class Credential {
}
