/*
 * Keeps a static map of component versions. Each getVersions call puts the java entry as 20002 and
 * returns the shared map itself, not a copy.
 */
package app.playcore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import logging.PlayCoreLogger;

public abstract class PlayCoreVersionMap {
    private static final Map versions;

    static {
        new HashSet<>(Arrays.asList("native", "unity"));
        versions = new HashMap();
        new PlayCoreLogger("PlayCoreVersion");
    }

    public static synchronized Map getVersions() {
        Map map;
        synchronized (PlayCoreVersionMap.class) {
            map = versions;
            // Repeated calls overwrite the same key, so only one java entry ever exists.
            map.put("java", 20002);
        }
        return map;
    }
}
