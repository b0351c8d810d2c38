package app.graph;

/**
 * Runs the SDK's initialization once it is scheduled, then tells the InitCallback, if any.
 */
public final class SdkInitializer {
    private static volatile boolean initialized = false;

    public interface InitCallback {
        void onInitialized();
    }

    private SdkInitializer() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Object runInitCallback(InitCallback callback) {
        initialized = true;
        if (callback != null) {
            callback.onInitialized();
        }
        return null;
    }
}
