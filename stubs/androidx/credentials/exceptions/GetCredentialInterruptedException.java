package androidx.credentials.exceptions;

/** Stand-in for a get-credential failure: the request was interrupted. */
public class GetCredentialInterruptedException extends GetCredentialException {
    public GetCredentialInterruptedException(String message) {
        super(message);
    }
}
