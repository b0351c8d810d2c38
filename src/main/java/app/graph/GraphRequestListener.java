/*
 * Single-method callback that receives a GraphRequest once it completes.
 */
package app.graph;

import com.facebook.GraphRequest;

public interface GraphRequestListener {
    void onCompleted(GraphRequest graphRequest);
}
