package androidx.credentials.exceptions;

/** Stand-in for a get-credential failure: the request is not supported. */
public class GetCredentialUnsupportedException extends GetCredentialException {
    public GetCredentialUnsupportedException(String message) {
        super(message);
    }
}
