package j0;

/** Stand-in for Play Billing's in-app message listener. */
public interface g_2 {
    void onInAppMessageResponse(h_2 result);
}
