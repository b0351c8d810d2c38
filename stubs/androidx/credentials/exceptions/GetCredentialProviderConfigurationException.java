package androidx.credentials.exceptions;

/** Stand-in for a get-credential failure: the provider configuration is missing. */
public class GetCredentialProviderConfigurationException extends GetCredentialException {
    public GetCredentialProviderConfigurationException(String message) {
        super(message);
    }
}
