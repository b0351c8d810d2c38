package app.graph;

import com.facebook.GraphRequest;

/**
 * Passes each response on to GraphRequest.Companion.runJSONObjectCallback, with the callback given
 * to the constructor.
 */
public final class GraphResponseHandler implements GraphRequest.Callback {
    private final GraphRequest.GraphJSONObjectCallback callback;

    public GraphResponseHandler(GraphRequest.GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    @Override // com.facebook.GraphRequest.Callback
    public final void onCompleted(GraphResponse response) {
        GraphRequest.Companion.runJSONObjectCallback(this.callback, response);
    }
}
