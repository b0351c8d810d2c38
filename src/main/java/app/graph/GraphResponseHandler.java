package app.graph;

import com.facebook.GraphRequest;

/**
 * Passes each response on to GraphRequest.c_2.b, with null as its first argument.
 */
public final class GraphResponseHandler implements GraphRequest.b_2 {
    public GraphResponseHandler(GraphRequest.d_2 callback) {
    }

    @Override // com.facebook.GraphRequest.b_2
    public final void a(GraphResponse response) {
        GraphRequest.c_2.b(null, response);
    }
}
