package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;

/**
 * Stand-in for Credential Manager (no credential provider or Google account here). What the
 * device's provider answers to getCredentialAsync is set by a test's call to setProviderAnswer: a
 * credential, or the exception it fails with; with none, no provider is configured.
 */
public class CredentialManager {
    private static Object providerAnswer;

    public static void setProviderAnswer(Object answer) {
        providerAnswer = answer;
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        Object answer = providerAnswer;
        executor.execute(() -> {
            if (answer instanceof Credential) {
                callback.onResult(new GetCredentialResponse((Credential) answer));
            } else if (answer instanceof GetCredentialException) {
                callback.onError((GetCredentialException) answer);
            } else {
                callback.onError(new GetCredentialProviderConfigurationException("No credential provider is configured on this device."));
            }
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal, Executor executor,
                                          CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
