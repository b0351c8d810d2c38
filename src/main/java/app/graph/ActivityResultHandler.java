package app.graph;

import handlers.DefaultActivityResultHandler;

import android.content.Intent;

public interface ActivityResultHandler {

    public final class ActivityResultHandlerFactory {
        public static final ActivityResultHandlerFactory INSTANCE = new ActivityResultHandlerFactory();

        private ActivityResultHandlerFactory() {
        }

        /**
         * Each call returns a new DefaultActivityResultHandler, so callers never share handler
         * state.
         */
        public static final ActivityResultHandler createHandler() {
            return new DefaultActivityResultHandler();
        }
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
