package androidx.credentials.exceptions;

/** Stand-in for a get-credential failure: an unknown failure. */
public class GetCredentialUnknownException extends GetCredentialException {
    public GetCredentialUnknownException(String message) {
        super(message);
    }
}
