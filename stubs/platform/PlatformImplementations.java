package platform;

import java.util.Random;

import kotlin.random.c_2;

/** Stand-in for Kotlin's platform implementations: the default random is java.util.Random. */
public class PlatformImplementations {
    public c_2 defaultRandom() {
        final Random random = new Random();
        return new c_2() {
            @Override
            public int nextInt() {
                return random.nextInt();
            }
        };
    }
}
