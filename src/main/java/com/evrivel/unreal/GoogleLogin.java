package com.evrivel.unreal;

import android.app.Activity;
import android.content.pm.PackageManager;

import w.M_2;
import w.N_2;
import w.O_2;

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

    private w.i_2 credentialManager;

    private m1.b_2 authConfig;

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
            credentialManager = w.i_2.a(activity);
            authConfig = new m1.b_2.a_2(this.serverClientId).a();

            return true;
        }
    }

    public void Login() throws PackageManager.NameNotFoundException {
        N_2 request = new N_2.a_2()
                .a(this.authConfig)
                .b();

        logger.debug("Create request " + request);

        // Before Init succeeds this returns with no native callback at all, so native code waiting
        // on a result gets none.
        if (this.credentialManager == null) {
            logger.error("credentialManager is null.");
            return;
        }

        // Runnable::run runs each callback inline on whichever thread delivers it, so the native
        // methods are called from that thread.
        this.credentialManager.b(this.activity, request, null, Runnable::run, new w.j_2<>() {
            @Override
            public void onResult(O_2 resultInfo) {
                logger.debug("CredentialManagerCallback onResult");
                w.h_2 credential = resultInfo.a();
                if (credential instanceof M_2) {
                    M_2 googleIdTokenCredential = (M_2) credential;
                    // Only an exact match of this type string is accepted; any other credential
                    // fails with SIGN_IN_RESULT_EXCEPTION.
                    if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(googleIdTokenCredential.b())) {
                        try {
                            m1.c_2 idTokenCredential =
                                    m1.c_2.c(
                                            googleIdTokenCredential.a());

                            String idToken = idTokenCredential.d();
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
            public void a(x.k_2 e) {
                if (e instanceof x.m_2) {
                    onLoginFailed(SIGN_IN_RESULT_CONFIGURATION_ERROR, e.getMessage());
                } else if (e instanceof x.j_2) {
                    onLoginFailed(SIGN_IN_RESULT_CUSTOM_ERROR, e.getMessage());
                } else if (e instanceof x.l_2) {
                    onLoginFailed(SIGN_IN_RESULT_INTERRUPTED_ERROR, e.getMessage());
                } else if (e instanceof x.o_2) {
                    onLoginFailed(SIGN_IN_RESULT_UNSUPPORTED_ERROR, e.getMessage());
                } else if (e instanceof x.i_2) {
                    onLoginFailed(SIGN_IN_RESULT_USER_CANCELED_ERROR, e.getMessage());
                } else if (e instanceof x.n_2) {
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
        w.a_2 clearRequest = new w.a_2();

        this.credentialManager.c(
                clearRequest,
                null,
                Runnable::run,
                new w.j_2<>() {
                    @Override
                    public void onResult(Void result) {
                        logger.debug("Sign Out Success" + result);
                        // Success always carries an empty message.
                        nativeLogoutComplete(SIGN_OUT_RESULT_SUCCESS, "");
                    }

                    @Override
                    public void a(x.a_2 e) {
                        logger.debug("Sign Out Failed" + e);
                        nativeLogoutComplete(SIGN_OUT_RESULT_EXCEPTION, e.getMessage());
                    }
                });
    }
}
