/*
 * Chooses the Random that Kotlin's standard library uses by default, by overriding a platform
 * hook. If the Android SDK level read by the nested SdkVersion holder is unknown or at least 34, a
 * PlatformThreadLocalRandom is returned. Otherwise the inherited default is kept. The level is
 * read only once, when SdkVersion is first used.
 */
package app.compat;

import kotlin.internal.PlatformImplementations;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

import org.jetbrains.annotations.NotNull;

public class RandomProvider extends PlatformImplementations {

    // True when the SDK level is unknown or at least the given one.
    private final boolean isSdkAtLeast(int sdkInt) {
        Integer version = SdkVersion.sdkInt;
        return version == null || version >= sdkInt;
    }

    @Override
    public Random defaultPlatformRandom() {
        return isSdkAtLeast(34) ? new PlatformThreadLocalRandom() : super.defaultPlatformRandom();
    }

    // Reads Build.VERSION.SDK_INT reflectively; null when unavailable or not positive.
    private static final class SdkVersion {

        @NotNull
        public static final RandomProvider.SdkVersion INSTANCE;
        public static final Integer sdkInt;

        static {
            Integer parsed;
            INSTANCE = new RandomProvider.SdkVersion();
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                parsed = value instanceof Integer ? (Integer) value : null;
            } catch (Throwable t) {
                parsed = null;
            }
            // Zero or negative levels become null, as does a failed lookup off Android.
            // isSdkAtLeast treats null as a match.
            sdkInt = (parsed == null || parsed.intValue() <= 0) ? null : parsed;
        }
    }
}
