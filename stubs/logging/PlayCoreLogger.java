package logging;

/** Stand-in for Play Core's logger, named by its tag. */
public class PlayCoreLogger {
    private final String tag;

    public PlayCoreLogger(String tag) {
        this.tag = tag;
    }
}
