package j0;

import com.android.billingclient.api.e_2;

/** Stand-in for Play Billing's acknowledge listener. */
public interface b_2 {
    void onAcknowledgePurchaseResponse(e_2 billingResult);
}
