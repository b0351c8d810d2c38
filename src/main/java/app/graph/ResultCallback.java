/*
 * Receives an operation's outcome: cancelled, failed with an SdkException, or succeeded with a
 * result.
 */
package app.graph;

public interface ResultCallback {
    void onCancel();

    void onError(SdkException facebookException);

    void onSuccess(Object obj);
}
