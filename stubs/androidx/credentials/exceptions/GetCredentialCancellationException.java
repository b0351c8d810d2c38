package androidx.credentials.exceptions;

/** Stand-in for a get-credential failure: the user cancelled. */
public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
