package app.graph;

import org.json.JSONObject;

/**
 * What a graph request got back: its JSON body, null when the request failed.
 */
public class GraphResponse {
    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
