package app.graph;

/**
 * A failure inside the SDK, such as a token refresh that could not complete.
 */
public class SdkException extends RuntimeException {
    public SdkException(String message) {
        super(message);
    }
}
