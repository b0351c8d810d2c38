package w;

/** Stand-in for a Credential Manager credential. */
public class h_2 {
}
