package app.graph;

import java.util.concurrent.Callable;

public final class BackgroundCallable implements Callable {
    public BackgroundCallable(SdkInitializer.InitCallback source) {
    }

    @Override
    public final Object call() {
        // Runs the init callback with null; the constructor's argument is not kept.
        return SdkInitializer.runInitCallback(null);
    }
}
