package platformrandom;

import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.c_2;

/** Stand-in for Kotlin's random backed by ThreadLocalRandom. */
public class PlatformThreadLocalRandom extends c_2 {
    @Override
    public int nextInt() {
        return ThreadLocalRandom.current().nextInt();
    }
}
