package j0;

import com.android.billingclient.api.e_2;

/** Stand-in for Play Billing's connection state listener. */
public interface d_2 {
    void onBillingSetupFinished(e_2 billingResult);

    void onBillingServiceDisconnected();
}
