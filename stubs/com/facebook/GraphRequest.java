package com.facebook;

import app.graph.GraphResponse;

import org.json.JSONObject;

/**
 * Stand-in for the Graph SDK's request callbacks: Callback hears a response,
 * GraphJSONObjectCallback hears its JSON and the response, and Companion.runJSONObjectCallback
 * hands a response to a GraphJSONObjectCallback.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static final class Companion {
        private Companion() {
        }

        public static void runJSONObjectCallback(GraphJSONObjectCallback callback, GraphResponse response) {
            if (callback != null) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        }
    }
}
