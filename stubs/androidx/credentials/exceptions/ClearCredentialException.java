package androidx.credentials.exceptions;

/** Stand-in for Credential Manager's clear-credential failure. */
public class ClearCredentialException extends Exception {
    public ClearCredentialException(String message) {
        super(message);
    }
}
