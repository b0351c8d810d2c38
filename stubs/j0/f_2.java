package j0;

import com.android.billingclient.api.e_2;

/** Stand-in for Play Billing's consume listener. */
public interface f_2 {
    void onConsumeResponse(e_2 billingResult, String purchaseToken);
}
