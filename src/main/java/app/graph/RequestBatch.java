package app.graph;

/**
 * A group of graph requests sent together; Callback hears when all of them have finished.
 */
public class RequestBatch {
    public interface Callback {
        void onBatchCompleted(RequestBatch batch);
    }
}
