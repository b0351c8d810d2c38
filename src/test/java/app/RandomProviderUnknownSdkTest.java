package app;

import static org.junit.Assert.assertTrue;

import app.compat.RandomProvider;

import org.junit.Test;

import kotlin.random.jdk8.PlatformThreadLocalRandom;

/**
 * On a plain JVM Build.VERSION cannot load, so the level is unknown, which counts as recent.
 */
public class RandomProviderUnknownSdkTest {
    @Test
    public void unknownSdkLevelUsesThreadLocalRandom() {
        assertTrue(new RandomProvider().defaultPlatformRandom() instanceof PlatformThreadLocalRandom);
    }
}
