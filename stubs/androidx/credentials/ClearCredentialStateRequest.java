package androidx.credentials;

/** Stand-in for Credential Manager's clear-credential-state request. */
public class ClearCredentialStateRequest {
}
