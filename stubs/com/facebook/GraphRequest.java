package com.facebook;

import app.graph.GraphResponse;

import org.json.JSONObject;

/**
 * Stand-in for the Graph SDK's request callbacks: b_2 hears a response, d_2 hears its JSON and
 * the response, and c_2.b hands a response to a d_2.
 */
public class GraphRequest {
    public interface b_2 {
        void a(GraphResponse response);
    }

    public interface d_2 {
        void a(JSONObject object, GraphResponse response);
    }

    public static final class c_2 {
        private c_2() {
        }

        public static void b(d_2 callback, GraphResponse response) {
            if (callback != null) {
                callback.a(response.getJSONObject(), response);
            }
        }
    }
}
