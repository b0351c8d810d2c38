package j0;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e_2;

import java.util.List;

/** Stand-in for Play Billing's query purchases listener. */
public interface j_2 {
    void onQueryPurchasesResponse(e_2 billingResult, List<Purchase> purchases);
}
