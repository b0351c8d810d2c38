/*
 * Robolectric tests that drive GooglePlayBillingProvider's static API against a BillingClient
 * whose products come from addProduct and whose next purchase is paid once payNextPurchase is
 * called. Every provider call answers through a callback with a JSON string. record and the
 * purchase listener turn these strings into JSONObjects kept in thread-safe lists, and await runs
 * the main looper until the expected count arrives. setUp clears the provider's client before each
 * test, so every test connects on its own.
 */
package com.zalvovan.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingProviderTest {
    /**
     * Copy-on-write lists, because callbacks may add entries from another thread while await reads
     * the size.
     */
    private final List<JSONObject> responses = new CopyOnWriteArrayList<>();
    private final List<JSONObject> purchases = new CopyOnWriteArrayList<>();
    /**
     * One entry per purchase callback, recording whether it ran on the main looper.
     */
    private final List<Boolean> purchasesOnMain = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Reaches getInstance by reflection and clears billingClient, so no client is left over
        // from a previous test.
        Object provider = ReflectionHelpers.callStaticMethod(GooglePlayBillingProvider.class, "getInstance");
        ReflectionHelpers.setField(provider, "billingClient", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Adds an in-app product with price fields and a subscription with a single offer token,
        // offer-1, which the subscription purchases below must pass.
        BillingClient.addProduct("{\"productId\":\"gem100\",\"type\":\"inapp\",\"title\":\"100 gems\",\"price\":\"$0.99\","
                + "\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}");
        BillingClient.addProduct("{\"productId\":\"vip\",\"type\":\"subs\",\"title\":\"VIP\",\"offerTokens\":[\"offer-1\"]}");
    }

    private static JSONObject json(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            // A response that is not JSON fails the test, with the raw text as the message.
            throw new AssertionError(response, e);
        }
    }

    private void record(String response) {
        responses.add(json(response));
    }

    private void connect() throws Exception {
        responses.clear();
        // The purchase listener is set together with the client, so purchase results arrive there
        // rather than through record.
        GooglePlayBillingProvider.createBillingClient(activity, response -> {
            purchasesOnMain.add(Looper.myLooper() == Looper.getMainLooper());
            purchases.add(json(response));
        });
        GooglePlayBillingProvider.startConnection(this::record);
        // Waits for the connection answer, then clears it so later calls see only their own
        // responses.
        await(responses, 1);
        responses.clear();
    }

    private static void await(List<JSONObject> list, int size) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about two seconds, each first running what is queued on the
        // main looper. The assertEquals fails, showing the list's contents, both when the count is
        // not reached and when more answers arrived than expected.
        for (int i = 0; i < 200 && list.size() < size; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(list.toString(), size, list.size());
    }

    /**
     * Clears first, so responses.get(0) is the answer to this request only.
     */
    private JSONObject call(Runnable request) throws Exception {
        responses.clear();
        request.run();
        await(responses, 1);
        return responses.get(0);
    }

    private JSONObject purchase(String request) throws Exception {
        purchases.clear();
        GooglePlayBillingProvider.purchase(activity, request);
        await(purchases, 1);
        return purchases.get(0);
    }

    private static String purchaseRequest(String sku, String type, String playerId) {
        // Built by string concatenation, so the values must not contain quotes.
        return "{\"skuType\":\"" + type + "\",\"sku\":\"" + sku + "\",\"playerId\":\"" + playerId + "\",\"profileId\":\"pf\"}";
    }

    @Test
    public void createStartAndReady() throws Exception {
        assertFalse(GooglePlayBillingProvider.isBillingClientReady());
        // Before any createBillingClient call, the client is not ready and startConnection answers
        // 1001.
        assertEquals(1001, call(() -> GooglePlayBillingProvider.startConnection(this::record)).getInt("code"));
        GooglePlayBillingProvider.createBillingClient(null, null);
        assertEquals("no activity, no client", 1001, call(() -> GooglePlayBillingProvider.startConnection(this::record)).getInt("code"));

        GooglePlayBillingProvider.createBillingClient(activity, null);
        JSONObject started = call(() -> GooglePlayBillingProvider.startConnection(this::record));
        assertEquals(0, started.getInt("code"));
        // A successful connection answers 0 with an empty responseData object.
        assertEquals(0, started.getJSONObject("responseData").length());
        assertTrue(GooglePlayBillingProvider.isBillingClientReady());
        // Connecting again on a ready client answers 1003 instead of 0.
        assertEquals(1003, call(() -> GooglePlayBillingProvider.startConnection(this::record)).getInt("code"));
    }

    @Test
    public void skuListWithErrors() throws Exception {
        // Listing products before connecting answers 1002.
        assertEquals(1002, call(() -> GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\",\"skuList\":[\"gem100\"]}", this::record)).getInt("code"));
        connect();
        JSONObject list = call(() -> GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\",\"skuList\":[\"gem100\",\"unknown\",\"vip\"]}", this::record));
        assertEquals(0, list.getInt("code"));
        JSONObject gem = list.getJSONObject("responseData").getJSONArray("skuDetails").getJSONObject(0);
        // Only gem100 comes back: unknown is not a product and vip was added as subs, so the inapp
        // query drops both.
        assertEquals(1, list.getJSONObject("responseData").getJSONArray("skuDetails").length());
        assertEquals("gem100", gem.getString("sku"));
        assertEquals("$0.99", gem.getString("price"));
        assertEquals(990000, gem.getLong("priceAmountMicros"));

        // A missing skuType fails to parse with 2001. The JSON library's message becomes
        // detailMessage, and skuDetails is still present as an empty array.
        JSONObject parse = call(() -> GooglePlayBillingProvider.getSkuList("{\"skuList\":[]}", this::record));
        assertEquals(2001, parse.getInt("code"));
        assertEquals("No value for skuType", parse.getString("detailMessage"));
        assertEquals(0, parse.getJSONObject("responseData").getJSONArray("skuDetails").length());
        assertEquals("skuType is empty.", call(() -> GooglePlayBillingProvider.getSkuList("{\"skuType\":\"\",\"skuList\":[\"a\"]}", this::record)).getString("detailMessage"));
        assertEquals("skuList is empty.", call(() -> GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\",\"skuList\":[]}", this::record)).getString("detailMessage"));
    }

    @Test
    public void purchaseIsUnpaidUnlessPaid() throws Exception {
        connect();
        JSONObject cancelled = purchase(purchaseRequest("gem100", "inapp", "player-1"));
        // Without payNextPurchase, the purchase finishes with code 1 and no purchases.
        assertEquals(1, cancelled.getInt("code"));
        assertEquals(0, cancelled.getJSONObject("responseData").getJSONArray("purchases").length());

        BillingClient.payNextPurchase();
        JSONObject paid = purchase(purchaseRequest("gem100", "inapp", "player-1"));
        assertEquals(0, paid.getInt("code"));
        JSONObject bought = paid.getJSONObject("responseData").getJSONArray("purchases").getJSONObject(0);
        assertEquals("gem100", bought.getJSONArray("skus").getString(0));
        assertEquals("the account id is the SHA-256 of the player id",
                HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("player-1".getBytes(StandardCharsets.UTF_8))),
                new JSONObject(bought.getString("originalJson")).getString("obfuscatedAccountId"));
        // Checks every purchase callback so far, including the cancelled one.
        assertTrue("delivered on the main thread", purchasesOnMain.stream().allMatch(b -> b));

        // Validation errors come back through the purchase listener as well: an unknown sku gives
        // 2002, and an empty playerId and a subs purchase without offerToken get their own
        // messages. A request lacking skuType fails to parse with 2001.
        JSONObject unknown = purchase(purchaseRequest("nope", "inapp", "player-1"));
        assertEquals(2002, unknown.getInt("code"));
        assertTrue(unknown.getString("detailMessage").startsWith("sku is invalid."));
        assertEquals("playerId is empty.", purchase(purchaseRequest("gem100", "inapp", "")).getString("detailMessage"));
        assertEquals("offerToken is empty.", purchase(purchaseRequest("vip", "subs", "p")).getString("detailMessage"));
        assertEquals(2001, purchase("{\"sku\":\"gem100\"}").getInt("code"));

        BillingClient.payNextPurchase();
        // The offerToken is spliced in before the closing brace.
        JSONObject subscribed = purchase(purchaseRequest("vip", "subs", "p").replace("}", ",\"offerToken\":\"offer-1\"}"));
        assertEquals(0, subscribed.getInt("code"));
    }

    @Test
    public void remainTransactionsConsumeAndAcknowledge() throws Exception {
        // Before connecting, the remaining-transactions call answers 1002 with an empty
        // detailMessage.
        JSONObject notReady = call(() -> GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"inapp\"}", this::record));
        assertEquals(1002, notReady.getInt("code"));
        assertEquals("", notReady.getString("detailMessage"));
        connect();
        BillingClient.payNextPurchase();
        // Two paid purchases, one inapp and one subs, give the tokens that the rest of the test
        // consumes and acknowledges.
        String gemToken = purchase(purchaseRequest("gem100", "inapp", "p")).getJSONObject("responseData")
                .getJSONArray("purchases").getJSONObject(0).getString("purchaseToken");
        BillingClient.payNextPurchase();
        String vipToken = purchase(purchaseRequest("vip", "subs", "p").replace("}", ",\"offerToken\":\"offer-1\"}"))
                .getJSONObject("responseData").getJSONArray("purchases").getJSONObject(0).getString("purchaseToken");

        JSONObject remain = call(() -> GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"inapp\"}", this::record));
        assertTrue(remain.getJSONObject("responseData").getJSONArray("purchases").toString().contains(gemToken));
        // A request that is not a JSON object gives 2001, and an empty skuType gives 2002.
        assertEquals(2001, call(() -> GooglePlayBillingProvider.getRemainTransactions("inapp", this::record)).getInt("code"));
        assertEquals(2002, call(() -> GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"\"}", this::record)).getInt("code"));

        JSONObject consumed = call(() -> GooglePlayBillingProvider.consume("{\"skuType\":\"inapp\",\"purchaseToken\":\"" + gemToken + "\"}", this::record));
        assertEquals(0, consumed.getInt("code"));
        assertEquals(gemToken, consumed.getJSONObject("responseData").getString("purchaseToken"));
        // Consuming the same token twice fails with 9999, carrying the billing response code 8 as
        // detailCode and that response's message.
        JSONObject again = call(() -> GooglePlayBillingProvider.consume("{\"skuType\":\"inapp\",\"purchaseToken\":\"" + gemToken + "\"}", this::record));
        assertEquals(9999, again.getInt("code"));
        assertEquals(8, again.getInt("detailCode"));
        assertEquals("Item is not owned by the user.", again.getString("detailMessage"));

        // For subs, consume acknowledges instead of consuming. It succeeds with an empty
        // purchaseToken in the response, and the next subs query shows the purchase as
        // acknowledged.
        JSONObject acknowledged = call(() -> GooglePlayBillingProvider.consume("{\"skuType\":\"subs\",\"purchaseToken\":\"" + vipToken + "\"}", this::record));
        assertEquals(0, acknowledged.getInt("code"));
        assertEquals("", acknowledged.getJSONObject("responseData").getString("purchaseToken"));
        JSONObject subs = call(() -> GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"subs\"}", this::record));
        assertTrue(subs.getJSONObject("responseData").getJSONArray("purchases").getJSONObject(0).getBoolean("isAcknowledged"));

        // A missing purchaseToken fails to parse with 2001, while an empty one gets its own
        // message.
        assertEquals(2001, call(() -> GooglePlayBillingProvider.consume("{\"skuType\":\"inapp\"}", this::record)).getInt("code"));
        assertEquals("purchaseToken is empty.", call(() -> GooglePlayBillingProvider.consume("{\"skuType\":\"inapp\",\"purchaseToken\":\"\"}", this::record)).getString("detailMessage"));
    }

    @Test
    public void inAppMessage() throws Exception {
        // The null-activity check comes first and answers 2002; with an activity but no connection
        // the answer is 1002.
        assertEquals(2002, call(() -> GooglePlayBillingProvider.showInAppMessage(null, this::record)).getInt("code"));
        assertEquals(1002, call(() -> GooglePlayBillingProvider.showInAppMessage(activity, this::record)).getInt("code"));
        connect();
        JSONObject shown = call(() -> GooglePlayBillingProvider.showInAppMessage(activity, this::record));
        assertEquals(0, shown.getInt("code"));
        assertEquals(0, shown.getJSONObject("responseData").getInt("inAppMessageResponseCode"));
        // A successful show with response code 0 carries no purchase token.
        assertFalse(shown.getJSONObject("responseData").has("inAppMessagePurchaseToken"));
    }
}
