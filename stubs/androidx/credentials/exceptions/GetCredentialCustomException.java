package androidx.credentials.exceptions;

/** Stand-in for a get-credential failure: a custom failure. */
public class GetCredentialCustomException extends GetCredentialException {
    public GetCredentialCustomException(String message) {
        super(message);
    }
}
