package app.graph;

import com.facebook.GraphRequest;

/**
 * Passes each response on to GraphRequest.c_2.b, with the callback given to the constructor.
 */
public final class GraphResponseHandler implements GraphRequest.b_2 {
    private final GraphRequest.d_2 callback;

    public GraphResponseHandler(GraphRequest.d_2 callback) {
        this.callback = callback;
    }

    @Override // com.facebook.GraphRequest.b_2
    public final void a(GraphResponse response) {
        GraphRequest.c_2.b(this.callback, response);
    }
}
