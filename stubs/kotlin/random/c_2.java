package kotlin.random;

/** Stand-in for Kotlin's Random: a source of random ints. */
public abstract class c_2 {
    public abstract int nextInt();
}
