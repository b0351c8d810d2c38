package com.zalvovan.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.zalvovan.googleplay.internal.BillingCallable;
import com.zalvovan.googleplay.internal.Callback;
import com.zalvovan.googleplay.internal.GooglePlayBillingExecutor;
import com.zalvovan.googleplay.internal.Log;

import j0.a_2;
import j0.d_2;
import j0.f_2;
import j0.i_2;
import j0.j_2;
import j0.k_2;
import j0.l_2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton billing facade that turns every billing result into a GooglePlayBillingResponse JSON
 * string. It implements k_2 so its onPurchasesUpdated can receive purchase results from the client
 * built in createBillingClientInternal.
 */
public class GooglePlayBillingProvider implements k_2 {
    private static final String TAG = "PlayBillingProvider";
    private static final String VERSION = "5.0.4.1";

    /**
     * Purchases go through this executor. Its callable gets a workCallback, and its second
     * callback receives the string that callable eventually reports.
     */
    final GooglePlayBillingExecutor executor = new GooglePlayBillingExecutor();

    /**
     * Set anew for each purchase once product details are found. onPurchasesUpdated reports to
     * whichever purchase set it last; while it is null, purchase updates are dropped.
     */
    Callback<String> purchaseCallback = null;
    ResponseListener purchaseListener = null;
    /**
     * Stays null until createBillingClientInternal runs with a non-null activity, and is created
     * at most once. Every entry point checks for null before using it, except the "subs" feature
     * check in purchaseInternal.
     */
    b_2 billingClient = null;

    private GooglePlayBillingProvider() {
        android.util.Log.d(TAG, "[GooglePlayBillingProvider] version: " + VERSION);
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialization runs only once, so no explicit locking is needed.
     */
    private static class GooglePlayBillingProviderHolder {
        static final GooglePlayBillingProvider instance = new GooglePlayBillingProvider();
    }

    /**
     * The response is encoded and logged even when listener is null, so results with no receiver
     * still show up in the log.
     */
    final void apiCallback(ResponseListener listener, String funcName, GooglePlayBillingResponse.Builder responseBuilder) {
        String response = responseBuilder.build().encodeToJsonString();
        Log.apiCallback(funcName, response);

        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 bytes, always 64 characters. Null or empty
     * input, or any digest failure, returns null, and the caller then leaves the value out.
     */
    final String digestSha256(String origin) {
        if (TextUtils.isEmpty(origin)) {
            Log.d(TAG, "plainText is Empty.");
            return null;
        }

        String digestedValue = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(origin.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte hashByte : hashBytes) {
                // Adding 0x100 forces a three-digit hex string, and substring(1) keeps the last
                // two digits, so leading zeros survive. For example, byte 0x0a gives 266 = "10a",
                // which becomes "0a", and byte -1 gives 255 + 256 = 511 = "1ff", which becomes
                // "ff".
                sb.append(Integer.toString((hashByte & 0xff) + 0x100, 16).substring(1));
            }
            digestedValue = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return digestedValue;
    }

    final HashMap<String, Object> getSingleMap(String name, Object obj) {
        HashMap<String, Object> singleMap = new HashMap<>();
        singleMap.put(name, obj);
        return singleMap;
    }

    private static GooglePlayBillingProvider getInstance() {
        return GooglePlayBillingProviderHolder.instance;
    }

    static void setPurchaseListener(ResponseListener listener) {
        getInstance().setPurchaseListenerInternal(listener);
    }

    /**
     * Receives results from the purchase flow started in purchaseInternal. A null purchases list
     * becomes an empty "purchases" array, so the JSON always has that key, even on error.
     */
    @Override
    public void onPurchasesUpdated(@NotNull e_2 billingResult, List<Purchase> purchases) {
        Log.d(TAG, "[onPurchasesUpdated] result: " + billingResult.b() + ", " + billingResult.a() + ", size: " + (purchases != null ? purchases.size() : ""));

        JSONArray purchasesArray = new JSONArray();
        if (purchases != null) {
            for (Purchase p : purchases) {
                purchasesArray.put(new GooglePlayBillingPurchase(p).encodeToJson());
            }
        }
        GooglePlayBillingResponse.Builder builder;
        // 0 maps to SUCCESS and 1 to USER_CANCELED. Any other value becomes MARKET_ERROR carrying
        // the raw code and message for the caller.
        switch (billingResult.b()) {
            case 0:
                builder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder();
                break;
            case 1:
                builder = GooglePlayBillingResponse.Response.USER_CANCELED.getBuilder();
                break;
            default:
                builder = GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                        .setDetailCode(billingResult.b())
                        .setDetailMessage(billingResult.a());
        }

        String responseJson = builder.setResponseData(getSingleMap("purchases", purchasesArray)).build().encodeToJsonString();
        // With no purchase in progress, the encoded result is built and then discarded; it goes to
        // neither apiCallback nor purchaseListener.
        if (purchaseCallback != null) {
            purchaseCallback.invoke(responseJson);
        }
    }

    /**
     * A missing client counts as not ready instead of throwing.
     */
    private boolean isBillingClientReadyInternal() {
        if (billingClient == null) {
            Log.e(TAG, "billingClient is null");
            return false;
        }
        return billingClient.e();
    }

    public static boolean isBillingClientReady() {
        return getInstance().isBillingClientReadyInternal();
    }

    /**
     * A missing client gives NOT_CREATED_ERROR and a ready one gives ALREADY_INITIALIZED_ERROR;
     * only otherwise is a connection started. The listener hears back once per call, when setup
     * finishes.
     */
    private void startConnectionInternal(ResponseListener listener) {
        Log.apiCalled("GooglePlayBillingProvider.startConnection()");

        if (billingClient == null) {
            apiCallback(listener, "GooglePlayBillingProvider.startConnection()",
                    GooglePlayBillingResponse.Response.NOT_CREATED_ERROR.getBuilder());
            return;
        }

        if (billingClient.e()) {
            apiCallback(listener, "GooglePlayBillingProvider.startConnection()",
                    GooglePlayBillingResponse.Response.ALREADY_INITIALIZED_ERROR.getBuilder());
            return;
        }

        billingClient.k(new d_2() {
            @Override
            public void onBillingSetupFinished(@NotNull e_2 billingResult) {
                Log.d(TAG, "[startConnection::onBillingSetupFinished] result: " + billingResult.b() + ", " + billingResult.a());
                GooglePlayBillingResponse.Builder builder;

                builder = billingResult.b() == 0 ?
                        GooglePlayBillingResponse.Response.SUCCESS.getBuilder() :
                        GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                                .setDetailCode(billingResult.b())
                                .setDetailMessage(billingResult.a());

                apiCallback(listener, "GooglePlayBillingProvider.startConnection()", builder);
            }

            // A disconnect is only logged. The next call through runAfterStartConnection starts a
            // new connection if the client is not ready.
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "[startConnection::onBillingServiceDisconnected]");
            }
        });
    }

    public static void startConnection(ResponseListener listener) {
        getInstance().startConnectionInternal(listener);
    }

    /**
     * Gate used by every query, consume, message and purchase. It invokes the callback with false
     * only when no client exists, and with true in every other case, including after any
     * reconnection attempt, whatever its result.
     */
    private void runAfterStartConnection(Callback<Boolean> callback) {
        if (billingClient == null) {
            callback.invoke(false);
            return;
        }

        // Checked before the state so a ready client is never reconnected.
        if (isBillingClientReady()) {
            callback.invoke(true);
            return;
        }

        final int billClientState = billingClient.c();

        // 1: connecting, 3: closed
        if (billClientState == 1 || billClientState == 3) {
            Log.w(TAG, "Reconnecting connectionState: " + billClientState + ". potentially transient state.");
            callback.invoke(true);
            return;
        }
        Log.d(TAG, "Reconnect billingClient.");
        // Setup failures still invoke true, so the call that follows reports its own error from
        // the client.
        billingClient.k(new d_2() {
            @Override
            public void onBillingSetupFinished(@NotNull e_2 billingResult) {
                Log.d(TAG, "[startConnection::onBillingSetupFinished] result: " + billingResult.b() + ", " + billingResult.a());
                callback.invoke(true);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "[startConnection::onBillingServiceDisconnected]");
            }
        });
    }

    /**
     * The log flag is re-read from "cpp_native_shared" on every call, even when the client already
     * exists. Only the value "true", in any letter case, turns logging on, and a missing key
     * counts as off.
     */
    private void createBillingClientInternal(Activity activity, ResponseListener purchaseListener) {
        Log.apiCalled("GooglePlayBillingProvider.createBillingClient()");

        if (activity != null) {
            SharedPreferences preferences = activity.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE);
            if (preferences != null) {
                Log.useLog = preferences.getString("UseLog", "false").equalsIgnoreCase("true");
            }

            // The purchase listener is stored only when the client is first built. Later calls
            // keep both the existing client and the existing listener, and ignore the listener
            // they pass.
            if (billingClient == null) {
                setPurchaseListenerInternal(purchaseListener);

                // This provider is handed to the builder; its onPurchasesUpdated is what feeds
                // purchaseCallback.
                billingClient = b_2.g(activity)
                        .c(this)
                        .b()
                        .a();
            }
        } else {
            Log.d(TAG, "Activity is NULL.");
        }

        Log.apiReturn("GooglePlayBillingProvider.createBillingClient()");
    }

    private void setPurchaseListenerInternal(ResponseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public static void createBillingClient(Activity activity, ResponseListener purchaseListener) {
        getInstance().createBillingClientInternal(activity, purchaseListener);
    }

    /**
     * Expects JSON like {"skuType":"inapp","skuList":["a","b"]}. Every product in the list uses
     * the same skuType. Every reply, success or error, carries a "skuDetails" array, empty when
     * nothing was fetched.
     */
    private void getSkuListInternal(String skuDetails, ResponseListener listener) {
        Log.apiCalled("GooglePlayBillingProvider.getSkuList()", skuDetails);

        String skuType;
        List<h_2.b_2> skuList = new ArrayList<>();

        try {
            // A missing "skuType" or "skuList" key, or invalid JSON, throws here and is reported
            // as REQUEST_PARSING_ERROR.
            JSONObject json = new JSONObject(skuDetails);
            skuType = json.getString("skuType");
            JSONArray jsonSkuList = json.getJSONArray("skuList");

            for (int i = 0; i < jsonSkuList.length(); ++i) {
                String jsonSku = jsonSkuList.getString(i);
                skuList.add(h_2.b_2.a()
                        .b(jsonSku)
                        .c(skuType)
                        .a());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiCallback(listener, "GooglePlayBillingProvider.getSkuList()",
                    GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR.getBuilder()
                            .setDetailMessage(e.getMessage())
                            .setResponseData(getSingleMap("skuDetails", new JSONArray()))
            );
            return;
        }

        if (TextUtils.isEmpty(skuType)) {
            apiCallback(listener, "GooglePlayBillingProvider.getSkuList()",
                    GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("skuType is empty.")
                    .setResponseData(getSingleMap("skuDetails", new JSONArray()))
            );
            return;
        }

        // Empty input lists are rejected before any connection work starts.
        if (skuList.isEmpty() == true) {
            apiCallback(listener, "GooglePlayBillingProvider.getSkuList()",
                    GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("skuList is empty.")
                            .setResponseData(getSingleMap("skuDetails", new JSONArray()))
            );
            return;
        }

        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean isConnected) {
                if (isConnected == false) {
                    GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("skuDetails", new JSONArray()));

                    apiCallback(listener, "GooglePlayBillingProvider.getSkuList()", builder);
                    return;
                }

                // A non-zero b() here ends the request with FEATURE_NOT_SUPPORTED_ERROR before any
                // query is sent.
                e_2 billingResult = billingClient.d("fff");
                if (billingResult.b() != 0) {
                    GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.FEATURE_NOT_SUPPORTED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("skuDetails", new JSONArray()));

                    apiCallback(listener, "GooglePlayBillingProvider.getSkuList()", builder);
                    return;
                }

                h_2 skuDetailsParams;
                skuDetailsParams = h_2.a()
                        .b(skuList)
                        .a();
                billingClient.h(skuDetailsParams, new i_2() {
                    @Override
                    public void onProductDetailsResponse(@NotNull e_2 result, @NotNull List<g_2> skuDetailsList) {
                        Log.d(TAG, "[queryProductDetailsAsync::onProductDetailsResponse] result: " + result.b() + ", " + result.a() + ", size: " + skuDetailsList.size());

                        // Details are encoded even when b() is non-zero, so a MARKET_ERROR can
                        // still carry whatever the list holds.
                        JSONArray skuDetailsArray = new JSONArray();
                        for (g_2 sd : skuDetailsList) {
                            skuDetailsArray.put(GooglePlayBillingSkuDetails.create(sd).encodeToJson());
                        }

                        GooglePlayBillingResponse.Builder builder;
                        builder = result.b() == 0 ?
                                GooglePlayBillingResponse.Response.SUCCESS.getBuilder() :
                                GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                                        .setDetailCode(result.b())
                                        .setDetailMessage(result.a());

                        apiCallback(listener, "GooglePlayBillingProvider.getSkuList()", builder.setResponseData(getSingleMap("skuDetails", skuDetailsArray)));
                    }
                });
            }
        });
    }

    public static void getSkuList(String skuDetails, ResponseListener listener) {
        getInstance().getSkuListInternal(skuDetails, listener);
    }

    /**
     * Despite its name, skuType is a JSON object of the form {"skuType":"..."}. Every reply
     * carries a "purchases" array.
     */
    private void getRemainTransactionsInternal(String skuType, ResponseListener listener) {
        Log.apiCalled("GooglePlayBillingProvider.getRemainTransactions()", skuType);

        String receivedSkuType = "";
        try {
            JSONObject jsonObject = new JSONObject(skuType);
            receivedSkuType = jsonObject.getString("skuType");
        }
        catch (JSONException e) {
            apiCallback(listener, "GooglePlayBillingProvider.getRemainTransactions()",
                    GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR.getBuilder()
                            .setDetailMessage(e.getMessage())
                            .setResponseData(getSingleMap("purchases", new JSONArray())));
            return;
        }

        if (TextUtils.isEmpty(receivedSkuType) == true) {
            apiCallback(listener, "GooglePlayBillingProvider.getRemainTransactions()",
                    GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("skuType is empty.")
                            .setResponseData(getSingleMap("purchases", new JSONArray())));
            return;
        }

        // Built before connecting so that the callback only captures a finished, immutable
        // parameter object.
        l_2 queryPurchasesParams = l_2.a()
                .b(receivedSkuType)
                .a();

        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean isOK) {
                if (isOK == false) {
                    GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchases", new JSONArray()));

                    apiCallback(listener, "GooglePlayBillingProvider.getRemainTransactions()", builder);
                    return;
                }

                billingClient.i(queryPurchasesParams, new j_2() {
                    @Override
                    public void onQueryPurchasesResponse(@NotNull e_2 billingResult, @NotNull List<Purchase> list) {
                        Log.d(TAG, "[queryPurchasesAsync::onQueryPurchasesResponse] result: " + billingResult.b() + ", " + billingResult.a() + ", size: " + list.size());
                        JSONArray purchasesApi2 = new JSONArray();

                        for (Purchase p : list) {
                            GooglePlayBillingPurchase purchase = new GooglePlayBillingPurchase(p);
                            purchasesApi2.put(purchase.encodeToJson());
                        }

                        GooglePlayBillingResponse.Builder builder;
                        builder = billingResult.b() == 0 ?
                                GooglePlayBillingResponse.Response.SUCCESS.getBuilder() :
                                GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                                        .setDetailCode(billingResult.b())
                                        .setDetailMessage(billingResult.a());

                        apiCallback(listener, "GooglePlayBillingProvider.getRemainTransactions()", builder.setResponseData(getSingleMap("purchases", purchasesApi2)));
                    }
                });
            }
        });
    }

    public static void getRemainTransactions(String skuType, ResponseListener listener) {
        getInstance().getRemainTransactionsInternal(skuType, listener);
    }

    /**
     * Shared reply for consume and acknowledge. The token is echoed under "purchaseToken"; the
     * acknowledge path passes "".
     */
    private void consumeCompleted(final ResponseListener listener, final String funcName,
                                  final e_2 result, final Object purchaseToken) {
        GooglePlayBillingResponse.Builder builder;
        if (result.b() == 0) {
            builder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder();
        } else {
            builder = GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                    .setDetailCode(result.b())
                    .setDetailMessage(result.a());
        }
        apiCallback(listener, funcName, builder.setResponseData(getSingleMap("purchaseToken", purchaseToken)));
    }

    /**
     * Expects JSON with "skuType" and "purchaseToken". Parse and parameter errors reply with an
     * empty token, while a failed connection echoes the token that was given.
     */
    private void consumeInternal(String message, ResponseListener listener) {
        final String funcName = "GooglePlayBillingProvider.consume()";
        Log.apiCalled(funcName, message);

        String skuType;
        String purchaseToken;

        try {
            skuType = new JSONObject(message).getString("skuType");
            purchaseToken = new JSONObject(message).getString("purchaseToken");
        } catch (JSONException e) {
            e.printStackTrace();
            apiCallback(listener, funcName,
                    GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR.getBuilder()
                            .setDetailMessage(e.getMessage())
                            .setResponseData(getSingleMap("purchaseToken", "")));
            return;
        }

        // getString never returns null for a present key, so isEmpty is enough here; a missing key
        // has already failed in the parse step.
        if (skuType.isEmpty()) {
            apiCallback(listener, funcName,
                    GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("skuType is empty.")
                            .setResponseData(getSingleMap("purchaseToken", "")));
            return;
        }

        if (purchaseToken.isEmpty()) {
            apiCallback(listener, funcName,
                    GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("purchaseToken is empty.")
                            .setResponseData(getSingleMap("purchaseToken", "")));
            return;
        }

        final String fSkuType = skuType;
        final String fPurchaseToken = purchaseToken;

        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean isConnected) {
                if (!isConnected) {
                    GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchaseToken", fPurchaseToken));

                    apiCallback(listener, funcName, builder);
                    return;
                }

                // Only the exact type "subs" takes the acknowledge path; every other type is
                // consumed.
                if (fSkuType.equals("subs")) {
                    // subscriptions are acknowledged instead of consumed
                    final a_2 acknowledgePurchaseParams =
                            a_2.b()
                            .b(fPurchaseToken)
                            .a();

                    billingClient.a(acknowledgePurchaseParams, new j0.b_2() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NotNull e_2 result) {
                            Log.d(TAG, "[acknowledgePurchase::onAcknowledgePurchaseResponse] result: " + result.b() + ", " + result.a());
                            consumeCompleted(listener, funcName, result, "");
                        }
                    });
                } else {
                    final j0.e_2 consumeParams =
                            j0.e_2.b()
                            .b(fPurchaseToken)
                            .a();

                    billingClient.b(consumeParams, new f_2() {
                        @Override
                        public void onConsumeResponse(@NotNull e_2 result, @NotNull String consumePurchaseToken) {
                            Log.d(TAG, "[consumeAsync::onConsumeResponse] result: " + result.b() + ", " + result.a() + ", purchaseToken: " + consumePurchaseToken);
                            // Echoes the token the client reports back, not the one from the
                            // request.
                            consumeCompleted(listener, funcName, result, consumePurchaseToken);
                        }
                    });
                }
            }
        });
    }

    public static void consume(String message, ResponseListener listener) {
        getInstance().consumeInternal(message, listener);
    }

    private void showInAppMessageInternal(Activity activity, ResponseListener listener) {
        final String funcName = "GooglePlayBillingProvider.showInAppMessage()";
        // A null activity fails at once with no response data; the flow needs an activity to show
        // the message.
        if (activity == null) {
            apiCallback(listener, funcName,
                    GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder());
            return;
        }

        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean isConnected) {
                if (!isConnected) {
                    apiCallback(listener, funcName,
                            GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder());
                    return;
                }
                // category 2: transactional messages
                final com.android.billingclient.api.f_2 inAppMessageParams = com.android.billingclient.api.f_2.a()
                        .a(2)
                        .b();
                billingClient.j(activity, inAppMessageParams, new j0.g_2() {
                    @Override
                    public void onInAppMessageResponse(@NotNull j0.h_2 response) {
                        // The reply is always SUCCESS. The outcome is in
                        // "inAppMessageResponseCode", and "inAppMessagePurchaseToken" is added
                        // only when non-empty.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("inAppMessageResponseCode", response.b());
                        if (!TextUtils.isEmpty(response.a())) {
                            map.put("inAppMessagePurchaseToken", response.a());
                        }

                        GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder()
                                .setResponseData(map);

                        apiCallback(listener, funcName, builder);
                    }
                });
            }
        });
    }

    public static void showInAppMessage(Activity activity, ResponseListener listener) {
        getInstance().showInAppMessageInternal(activity, listener);
    }

    /**
     * Expects JSON with "skuType", "sku", "playerId" and "profileId", plus "offerToken", which is
     * needed only for "subs". Every result, including validation errors, goes to the listener
     * stored at client creation, not to a per-call listener.
     */
    private void purchaseInternal(Activity activity, String sku) {
        Log.apiCalled("GooglePlayBillingProvider.purchase()", sku);

        GooglePlayBillingResponse.Builder builder;
        String skuType;
        String inSku;
        String playerId;
        String profileId;
        String offerToken;

        try {
            JSONObject json = new JSONObject(sku);
            skuType = json.getString("skuType");
            inSku = json.getString("sku");
            playerId = json.getString("playerId");
            profileId = json.getString("profileId");
            // optString yields "" for a missing key, so a missing "offerToken" is not a parse
            // error for non-subscription products.
            offerToken = json.optString("offerToken");
        } catch (JSONException e) {
            e.printStackTrace();
            builder = GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR.getBuilder()
                    .setDetailMessage(e.getMessage())
                    .setResponseData(getSingleMap("purchases", new JSONArray()));
            apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
            return;
        }

        if (TextUtils.isEmpty(skuType)) {
            builder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("skuType is empty.")
                    .setResponseData(getSingleMap("purchases", new JSONArray()));

            apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
            return;
        }

        // Subscriptions are checked for feature support and an offer token before the remaining
        // fields, so for "subs" those errors are reported first.
        if (skuType.equals("subs")) {
            e_2 billingResult = billingClient.d("subscriptions");
            if (billingResult.b() != 0) {
                builder = GooglePlayBillingResponse.Response.FEATURE_NOT_SUPPORTED_ERROR.getBuilder()
                        .setResponseData(getSingleMap("purchases", new JSONArray()));
                apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
                return;
            }
            if (offerToken.isEmpty()) {
                builder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                        .setDetailMessage("offerToken is empty.")
                        .setResponseData(getSingleMap("purchases", new JSONArray()));
                apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
                return;
            }
        }

        if (TextUtils.isEmpty(inSku)) {
            builder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("sku is empty.")
                    .setResponseData(getSingleMap("purchases", new JSONArray()));
            apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
            return;
        }

        if (TextUtils.isEmpty(playerId)) {
            builder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("playerId is empty.")
                    .setResponseData(getSingleMap("purchases", new JSONArray()));
            apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
            return;
        }

        if (TextUtils.isEmpty(profileId)) {
            builder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("profileId is empty.")
                    .setResponseData(getSingleMap("purchases", new JSONArray()));
            apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
            return;
        }

        // Built before connecting so the callback only captures the finished product.
        final h_2.b_2 product = h_2.b_2.a().b(inSku).c(skuType).a();
        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean isConnected) {

                if (isConnected == false) {
                    GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchases", new JSONArray()));

                    apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
                    return;
                }

                e_2 billingResult = billingClient.d("fff");
                if (billingResult.b() != 0) {
                    GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.FEATURE_NOT_SUPPORTED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchases", new JSONArray()));

                    apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
                    return;
                }

                List<h_2.b_2> list = new ArrayList<>();
                list.add(product);
                h_2 skuDetailsParams = h_2.a().b(list).a();

                // Early failures below go straight to workCallback and reach purchaseListener
                // through the completion callback. A launched flow reports later through
                // onPurchasesUpdated, which reuses the same workCallback.
                executor.execute(new BillingCallable() {
                    @Override
                    public void work(Callback<String> workCallback) {
                        billingClient.h(skuDetailsParams, new i_2() {
                            @Override
                            public void onProductDetailsResponse(@NotNull e_2 billingResult, @NotNull List<g_2> productDetailsList) {
                                Log.d(TAG, "[queryProductDetailsAsync::onProductDetailsResponse] result: " + billingResult.b() + ", " + billingResult.a() + ", size: " + productDetailsList.size());

                                if (billingResult.b() != 0) {
                                    String response = GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                                            .setDetailCode(billingResult.b())
                                            .setDetailMessage(billingResult.a())
                                            .setResponseData(getSingleMap("purchases", new JSONArray())).build().encodeToJsonString();

                                    workCallback.invoke(response);
                                    return;
                                }

                                // A successful query with no results means the sku is not known to
                                // the store, so no flow is launched.
                                if (productDetailsList.isEmpty()) {
                                    String response = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                                            .setDetailMessage("sku is invalid. The product is not registered on GooglePlayConsole.")
                                            .setResponseData(getSingleMap("purchases", new JSONArray())).build().encodeToJsonString();

                                    workCallback.invoke(response);
                                    return;
                                }

                                // Must be set before the flow is launched, or onPurchasesUpdated
                                // would have no target for this purchase's result.
                                purchaseCallback = workCallback;

                                // The purchase flow is started on the main thread, since it needs
                                // the activity.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        com.android.billingclient.api.d_2.b_2.a_2 productDetailsParamsBuilder = com.android.billingclient.api.d_2.b_2.a()
                                                .c(productDetailsList.get(0));
                                        if (skuType.equals("subs")) {
                                            productDetailsParamsBuilder.b(offerToken);
                                        }
                                        com.android.billingclient.api.d_2.b_2 productDetailsParams = productDetailsParamsBuilder.a();

                                        List<com.android.billingclient.api.d_2.b_2> productDetailsParamsList = new ArrayList<>();
                                        productDetailsParamsList.add(productDetailsParams);
                                        com.android.billingclient.api.d_2.a_2 flowParamsBuilder = com.android.billingclient.api.d_2
                                                .a()
                                                .d(productDetailsParamsList)
                                                .c(profileId);

                                        // The SHA-256 hex of playerId is sent instead of the raw
                                        // id. If the digest is null, that builder call is skipped
                                        // and no account value is set.
                                        String digestedPlayerId = digestSha256(playerId);
                                        if (digestedPlayerId != null) {
                                            Log.d(TAG, "digested playerId: " + digestedPlayerId);
                                            flowParamsBuilder.b(digestedPlayerId);
                                        }
                                        final com.android.billingclient.api.d_2 flowParams = flowParamsBuilder.a();
                                        billingClient.f(activity, flowParams);
                                    }
                                });
                            }
                        });

                    }
                }, new Callback<String>() {
                    @Override
                    public void invoke(final String purchaseResult) {
                        // Delivered on the main thread. purchaseListener is read when the post
                        // runs, not when the purchase started.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            Log.apiCallback("GooglePlayBillingProvider.purchase()", purchaseResult);
                            if (purchaseListener != null) {
                                purchaseListener.onResponse(purchaseResult);
                            }
                        });
                    }
                });
            }
        });
    }

    public static void purchase(Activity activity, String sku) {
        getInstance().purchaseInternal(activity, sku);
    }
}
