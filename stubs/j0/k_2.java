package j0;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e_2;

import java.util.List;

/** Stand-in for Play Billing's purchases-updated listener. */
public interface k_2 {
    void onPurchasesUpdated(e_2 billingResult, List<Purchase> purchases);
}
