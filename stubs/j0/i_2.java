package j0;

import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g_2;

import java.util.List;

/** Stand-in for Play Billing's product details listener. */
public interface i_2 {
    void onProductDetailsResponse(e_2 billingResult, List<g_2> productDetailsList);
}
