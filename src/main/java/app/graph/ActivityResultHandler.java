/*
 * Declares a handler for activity results, taking the request code, result code and returned
 * Intent. A singleton factory builds the concrete CallbackManagerImpl.
 */
package app.graph;

import com.facebook.internal.CallbackManagerImpl;

import android.content.Intent;

public interface ActivityResultHandler {

    public final class ActivityResultHandlerFactory {
        public static final ActivityResultHandlerFactory INSTANCE = new ActivityResultHandlerFactory();

        private ActivityResultHandlerFactory() {
        }

        /**
         * Each call returns a new CallbackManagerImpl, so callers never share handler state.
         */
        public static final ActivityResultHandler createHandler() {
            return new CallbackManagerImpl();
        }
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
