package w;

/** Stand-in for Credential Manager's clear-credential-state request. */
public class a_2 {
}
