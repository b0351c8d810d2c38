package androidx.credentials.exceptions;

/** Stand-in for Credential Manager's get-credential failure; its subclasses name the kind. */
public class GetCredentialException extends Exception {
    public GetCredentialException(String message) {
        super(message);
    }
}
