package com.evrivel.unreal;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialCustomException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

public class GoogleLogin {
    /* Sign in sdk result */
    public static final int SIGN_IN_RESULT_SUCCESS = 0;
    public static final int SIGN_IN_RESULT_CONFIGURATION_ERROR = 1;
    public static final int SIGN_IN_RESULT_CUSTOM_ERROR = 2;
    public static final int SIGN_IN_RESULT_INTERRUPTED_ERROR = 3;
    public static final int SIGN_IN_RESULT_UNSUPPORTED_ERROR = 4;
    public static final int SIGN_IN_RESULT_USER_CANCELED_ERROR = 5;
    public static final int SIGN_IN_RESULT_UNKNOWN_ERROR = 6;
    public static final int SIGN_IN_RESULT_EXCEPTION = 9;

    /* Sign out sdk result */
    public static final int SIGN_OUT_RESULT_SUCCESS = 0;
    /**
     * These numbers overlap the sign-in codes and are told apart only by arriving through
     * nativeLogoutComplete.
     */
    public static final int SIGN_OUT_RESULT_EXCEPTION = 1;

    private final Logger logger;

    Activity activity;

    private CredentialManager credentialManager;

    private GetSignInWithGoogleOption authConfig;

    private String serverClientId;

    public GoogleLogin(Activity activity) {
            this.activity = activity;
            logger = new Logger("NMSDK", "GoogleSignInNative");

    }

    // ---- Native Methods ---------------------------------------------------
    private native void nativeLoginSuccess(String idToken);

    private native void nativeLoginFailed(int errorCode, String message);

    private native void nativeLogoutComplete(int errorCode, String message);

    private void onLoginFailed(int errorCode, String message) {
        logger.debug("SignInFailed() - ErrorCode=" + errorCode + ", Message=" + message);
        nativeLoginFailed(errorCode, message);
    }

    private void onLoginSucceeded(String idToken) {
        // The id token is a credential and is not written to the log
        logger.debug("SignInSucceeded()");
        nativeLoginSuccess(idToken);
    }

    /**
     * A null id returns false and leaves any earlier configuration in place; calling again
     * replaces it.
     */
    public boolean Init(String serverClientId) {
        if (serverClientId == null) {
            logger.error("Expected non empty ServerClientId to request id token.");
            return false;
        } else {
            this.serverClientId = serverClientId;
            logger.debug("Create Configuration. ClientId: " + this.serverClientId);
            credentialManager = CredentialManager.create(activity);
            authConfig = new GetSignInWithGoogleOption.Builder(this.serverClientId).build();

            return true;
        }
    }

    public void Login() throws PackageManager.NameNotFoundException {
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(this.authConfig)
                .build();

        logger.debug("Create request " + request);

        // Before Init succeeds this returns with no native callback at all, so native code waiting
        // on a result gets none.
        if (this.credentialManager == null) {
            logger.error("credentialManager is null.");
            return;
        }

        // Runnable::run runs each callback inline on whichever thread delivers it, so the native
        // methods are called from that thread.
        this.credentialManager.getCredentialAsync(this.activity, request, null, Runnable::run, new CredentialManagerCallback<>() {
            @Override
            public void onResult(GetCredentialResponse resultInfo) {
                logger.debug("CredentialManagerCallback onResult");
                Credential credential = resultInfo.getCredential();
                if (credential instanceof CustomCredential) {
                    CustomCredential googleIdTokenCredential = (CustomCredential) credential;
                    // Only an exact match of this type string is accepted; any other credential
                    // fails with SIGN_IN_RESULT_EXCEPTION.
                    if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(googleIdTokenCredential.getType())) {
                        try {
                            GoogleIdTokenCredential idTokenCredential =
                                    GoogleIdTokenCredential.createFrom(
                                            googleIdTokenCredential.getData());

                            String idToken = idTokenCredential.getIdToken();
                            onLoginSucceeded(idToken);
                        } catch (Exception e) {
                            // Any parse failure is reported with this fixed message; the
                            // exception's own details are not passed on.
                            onLoginFailed(SIGN_IN_RESULT_EXCEPTION,"Received an invalid google id token response");
                        }
                    } else {
                        logger.error("Unexpected type of credential");
                        onLoginFailed(SIGN_IN_RESULT_EXCEPTION, "Unexpected type of credential");
                    }
                } else {
                    onLoginFailed(SIGN_IN_RESULT_EXCEPTION, "Unexpected type of credential");
                }
            }

            @Override
            public void onError(GetCredentialException e) {
                if (e instanceof GetCredentialProviderConfigurationException) {
                    onLoginFailed(SIGN_IN_RESULT_CONFIGURATION_ERROR, e.getMessage());
                } else if (e instanceof GetCredentialCustomException) {
                    onLoginFailed(SIGN_IN_RESULT_CUSTOM_ERROR, e.getMessage());
                } else if (e instanceof GetCredentialInterruptedException) {
                    onLoginFailed(SIGN_IN_RESULT_INTERRUPTED_ERROR, e.getMessage());
                } else if (e instanceof GetCredentialUnsupportedException) {
                    onLoginFailed(SIGN_IN_RESULT_UNSUPPORTED_ERROR, e.getMessage());
                } else if (e instanceof GetCredentialCancellationException) {
                    onLoginFailed(SIGN_IN_RESULT_USER_CANCELED_ERROR, e.getMessage());
                } else if (e instanceof GetCredentialUnknownException) {
                    onLoginFailed(SIGN_IN_RESULT_UNKNOWN_ERROR, e.getMessage());
                } else {
                    onLoginFailed(SIGN_IN_RESULT_EXCEPTION, e.getMessage());
                }
            }
        });
    }

    public void Logout() throws PackageManager.NameNotFoundException {
        logger.debug("Logout started");

        // As in Login, an uninitialized call returns without calling nativeLogoutComplete.
        if (this.credentialManager == null) {
            logger.error("credentialManager is null. " + "Please Call createConfiguration() method");

            return;
        }
        ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();

        this.credentialManager.clearCredentialStateAsync(
                clearRequest,
                null,
                Runnable::run,
                new CredentialManagerCallback<>() {
                    @Override
                    public void onResult(Void result) {
                        logger.debug("Sign Out Success" + result);
                        // Success always carries an empty message.
                        nativeLogoutComplete(SIGN_OUT_RESULT_SUCCESS, "");
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        logger.debug("Sign Out Failed" + e);
                        nativeLogoutComplete(SIGN_OUT_RESULT_EXCEPTION, e.getMessage());
                    }
                });
    }
}
