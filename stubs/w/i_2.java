package w;

import android.content.Context;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

import x.k_2;
import x.m_2;

/**
 * Stand-in for Credential Manager (no credential provider or Google account here). a creates it,
 * b gets a credential, c clears the credential state. What the device's provider answers to b is
 * set by a test's call to setProviderAnswer: a credential, or the exception it fails with; with
 * none, no provider is configured.
 */
public class i_2 {
    private static Object providerAnswer;

    public static void setProviderAnswer(Object answer) {
        providerAnswer = answer;
    }

    public static i_2 a(Context context) {
        return new i_2();
    }

    public void b(Context context, N_2 request, CancellationSignal cancellationSignal, Executor executor, j_2<O_2, k_2> callback) {
        Object answer = providerAnswer;
        executor.execute(() -> {
            if (answer instanceof h_2) {
                callback.onResult(new O_2((h_2) answer));
            } else if (answer instanceof k_2) {
                callback.a((k_2) answer);
            } else {
                callback.a(new m_2("No credential provider is configured on this device."));
            }
        });
    }

    public void c(a_2 request, CancellationSignal cancellationSignal, Executor executor, j_2<Void, x.a_2> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
