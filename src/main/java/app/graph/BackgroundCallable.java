package app.graph;

import java.util.concurrent.Callable;

public final class BackgroundCallable implements Callable {
    private final SdkInitializer.InitCallback source;

    public BackgroundCallable(SdkInitializer.InitCallback source) {
        this.source = source;
    }

    @Override
    public final Object call() {
        // Runs the init with the callback given to the constructor.
        return SdkInitializer.runInitCallback(this.source);
    }
}
