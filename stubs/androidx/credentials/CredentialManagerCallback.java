package androidx.credentials;

/** Stand-in for Credential Manager's callback: onResult, or onError with the error. */
public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
