/*
 * Connects callers that use JSON strings to the Play Billing client. Each public static entry
 * point forwards to one shared instance, which parses the JSON request, checks it and answers a
 * ResponseListener with a GooglePlayBillingResponse encoded as JSON. createBillingClient has to
 * run first: until billingClient exists, startConnection reports NOT_CREATED_ERROR and the calls
 * routed through runAfterStartConnection report NOT_INITIALIZED_ERROR. Query, consume,
 * in-app-message and purchase requests all pass through runAfterStartConnection, which reconnects
 * when needed. For a purchase, product details are fetched inside the executor and the billing
 * flow is launched on the main thread. The work callback is kept in purchaseCallback so that
 * onPurchasesUpdated can later hand it the encoded purchase result.
 */
package com.zalvovan.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalvovan.googleplay.internal.BillingCallable;
import com.zalvovan.googleplay.internal.Callback;
import com.zalvovan.googleplay.internal.GooglePlayBillingExecutor;
import com.zalvovan.googleplay.internal.Log;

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
 * string. It implements PurchasesUpdatedListener so its onPurchasesUpdated can receive purchase results from the client
 * built in createBillingClientInternal.
 */
public class GooglePlayBillingProvider implements PurchasesUpdatedListener {
    private static final String TAG = "PlayBillingProvider";
    /**
     * Written to the Android log once, when the single instance is constructed.
     */
    private static final String VERSION = "5.0.4.1";

    /**
     * Only purchaseInternal submits work here; the other requests call billingClient directly from
     * their connection callbacks.
     */
    final GooglePlayBillingExecutor executor = new GooglePlayBillingExecutor();

    /**
     * Holds the work callback of the most recently launched purchase flow, and onPurchasesUpdated
     * reads it. It stays null until a flow is launched, so updates that arrive before that are
     * only logged. Each new launch replaces it.
     */
    Callback<String> purchaseCallback = null;
    /**
     * purchase() sends its validation and connection errors here through apiCallback, and the
     * result callback handed to the executor forwards to it. createBillingClient sets it only when
     * it builds the client; setPurchaseListener replaces it at any time.
     */
    ResponseListener purchaseListener = null;
    /**
     * Stays null until createBillingClient gets a non-null activity. After that it is never
     * rebuilt or cleared, so later createBillingClient calls leave it as it is.
     */
    BillingClient billingClient = null;

    /**
     * Private so that only the holder class can create the instance.
     */
    private GooglePlayBillingProvider() {
        android.util.Log.d(TAG, "[GooglePlayBillingProvider] version: " + VERSION);
    }

    /**
     * The JVM initializes this nested class once, on the first getInstance call, so the instance
     * is built lazily and only once.
     */
    private static class GooglePlayBillingProviderHolder {
        static final GooglePlayBillingProvider instance = new GooglePlayBillingProvider();
    }

    /**
     * Every response in this class is finished here: the builder is encoded to JSON and logged
     * under funcName, and only then delivered. A null listener still produces the log entry but
     * drops the response. funcName is used only for logging.
     */
    final void apiCallback(ResponseListener listener, String funcName, GooglePlayBillingResponse.Builder responseBuilder) {
        String response = responseBuilder.build().encodeToJsonString();
        Log.apiCallback(funcName, response);

        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex characters. A null or empty input
     * returns null, and so does any exception from the digest, after its stack trace is printed.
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
                // Adding 0x100 forces three hex digits so that substring(1) keeps exactly two with
                // a leading zero. For example, byte 0x0A gives 10+256=266, which is "10a" and
                // becomes "0a"; byte -1 gives 255+256=511, which is "1ff" and becomes "ff".
                sb.append(Integer.toString((hashByte & 0xff) + 0x100, 16).substring(1));
            }
            digestedValue = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return digestedValue;
    }

    /**
     * Wraps response data under a single key such as "purchases" or "skuDetails", so that every
     * path of one operation, error paths included, produces the same key.
     */
    final HashMap<String, Object> getSingleMap(String name, Object obj) {
        HashMap<String, Object> singleMap = new HashMap<>();
        singleMap.put(name, obj);
        return singleMap;
    }

    /**
     * All public static methods reach instance state only through this call.
     */
    private static GooglePlayBillingProvider getInstance() {
        return GooglePlayBillingProviderHolder.instance;
    }

    /**
     * Replaces the listener unconditionally, unlike createBillingClient, which sets it only when
     * it builds the client.
     */
    static void setPurchaseListener(ResponseListener listener) {
        getInstance().setPurchaseListenerInternal(listener);
    }

    @Override
    public void onPurchasesUpdated(@NotNull BillingResult billingResult, List<Purchase> purchases) {
        // Called by the billing client because createBillingClientInternal registers this instance
        // as its listener. The purchase count is logged as an empty string when the list is null.
        Log.d(TAG, "[onPurchasesUpdated] result: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage() + ", size: " + (purchases != null ? purchases.size() : ""));

        // A null list gives an empty array, so the response always carries a "purchases" key.
        JSONArray purchasesArray = new JSONArray();
        if (purchases != null) {
            for (Purchase p : purchases) {
                purchasesArray.put(new GooglePlayBillingPurchase(p).encodeToJson());
            }
        }
        GooglePlayBillingResponse.Builder builder;
        // Any other code becomes MARKET_ERROR, carrying the raw code and message for the caller.
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.OK:
                builder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder();
                break;
            case BillingResponseCode.USER_CANCELED:
                builder = GooglePlayBillingResponse.Response.USER_CANCELED.getBuilder();
                break;
            default:
                builder = GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                        .setDetailCode(billingResult.getResponseCode())
                        .setDetailMessage(billingResult.getDebugMessage());
        }

        // The result goes only to purchaseCallback and never straight to purchaseListener. When no
        // flow has stored a callback, the encoded result is discarded.
        String responseJson = builder.setResponseData(getSingleMap("purchases", purchasesArray)).build().encodeToJsonString();
        if (purchaseCallback != null) {
            purchaseCallback.invoke(responseJson);
        }
    }

    /**
     * Returns false, and logs an error, when no client exists; otherwise it reports the client's
     * own readiness.
     */
    private boolean isBillingClientReadyInternal() {
        if (billingClient == null) {
            Log.e(TAG, "billingClient is null");
            return false;
        }
        return billingClient.isReady();
    }

    /**
     * Public readiness check; it is false both before createBillingClient and while the client is
     * not connected.
     */
    public static boolean isBillingClientReady() {
        return getInstance().isBillingClientReadyInternal();
    }

    /**
     * Answers synchronously with NOT_CREATED_ERROR when there is no client, or
     * ALREADY_INITIALIZED_ERROR when it is already connected. Otherwise it answers once,
     * asynchronously, when setup finishes: SUCCESS for OK, or MARKET_ERROR carrying the raw code
     * and debug message.
     */
    private void startConnectionInternal(ResponseListener listener) {
        Log.apiCalled("GooglePlayBillingProvider.startConnection()");

        if (billingClient == null) {
            apiCallback(listener, "GooglePlayBillingProvider.startConnection()",
                    GooglePlayBillingResponse.Response.NOT_CREATED_ERROR.getBuilder());
            return;
        }

        if (billingClient.isReady()) {
            apiCallback(listener, "GooglePlayBillingProvider.startConnection()",
                    GooglePlayBillingResponse.Response.ALREADY_INITIALIZED_ERROR.getBuilder());
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NotNull BillingResult billingResult) {
                Log.d(TAG, "[startConnection::onBillingSetupFinished] result: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                GooglePlayBillingResponse.Builder builder;

                builder = billingResult.getResponseCode() == BillingResponseCode.OK ?
                        GooglePlayBillingResponse.Response.SUCCESS.getBuilder() :
                        GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                                .setDetailCode(billingResult.getResponseCode())
                                .setDetailMessage(billingResult.getDebugMessage());

                apiCallback(listener, "GooglePlayBillingProvider.startConnection()", builder);
            }

            // A disconnect is only logged and the listener gets no further response; reconnection
            // is left to runAfterStartConnection on the next request.
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "[startConnection::onBillingServiceDisconnected]");
            }
        });
    }

    /**
     * Public entry point; the listener is called exactly once on each path that the shown code
     * takes.
     */
    public static void startConnection(ResponseListener listener) {
        getInstance().startConnectionInternal(listener);
    }

    /**
     * Passes false only when no client exists. It passes true at once when the client is ready or
     * in one of the states named below; otherwise it starts a new connection and passes true once
     * setup finishes.
     */
    private void runAfterStartConnection(Callback<Boolean> callback) {
        if (billingClient == null) {
            callback.invoke(false);
            return;
        }

        if (isBillingClientReady()) {
            callback.invoke(true);
            return;
        }

        // Read only after readiness has failed, so states other than the two below lead to a fresh
        // startConnection.
        final int billClientState = billingClient.getConnectionState();

        // 1: connecting, 3: closed
        if (billClientState == 1 || billClientState == 3) {
            Log.w(TAG, "Reconnecting connectionState: " + billClientState + ". potentially transient state.");
            callback.invoke(true);
            return;
        }
        Log.d(TAG, "Reconnect billingClient.");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NotNull BillingResult billingResult) {
                Log.d(TAG, "[startConnection::onBillingSetupFinished] result: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                // True is passed whatever the setup code is; the request that follows then reports
                // any failure through its own BillingResult.
                callback.invoke(true);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "[startConnection::onBillingServiceDisconnected]");
            }
        });
    }

    /**
     * Builds the client at most once, from the activity, with pending purchases enabled and this
     * instance as the purchase listener. With a null activity it only logs, leaving billingClient
     * null.
     */
    private void createBillingClientInternal(Activity activity, ResponseListener purchaseListener) {
        Log.apiCalled("GooglePlayBillingProvider.createBillingClient()");

        if (activity != null) {
            // Log.useLog follows a string preference named "UseLog"; "true" in any letter case
            // turns logging on, and a missing value counts as "false".
            SharedPreferences preferences = activity.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE);
            if (preferences != null) {
                Log.useLog = preferences.getString("UseLog", "false").equalsIgnoreCase("true");
            }

            if (billingClient == null) {
                // The listener is stored only together with the first client build, so a later
                // call with a different listener keeps the old one; use setPurchaseListener to
                // change it.
                setPurchaseListenerInternal(purchaseListener);

                billingClient = BillingClient.newBuilder(activity)
                        .setListener(this)
                        .enablePendingPurchases()
                        .build();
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
     * Expects JSON such as {"skuType":"inapp","skuList":["a","b"]}, which becomes two products,
     * both of type "inapp". Every outcome, errors included, carries a "skuDetails" array, empty
     * when there is nothing to report.
     */
    private void getSkuListInternal(String skuDetails, ResponseListener listener) {
        Log.apiCalled("GooglePlayBillingProvider.getSkuList()", skuDetails);

        String skuType;
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();

        // A missing key, a non-array "skuList" or malformed JSON throws JSONException and ends the
        // call with REQUEST_PARSING_ERROR.
        try {
            JSONObject json = new JSONObject(skuDetails);
            skuType = json.getString("skuType");
            JSONArray jsonSkuList = json.getJSONArray("skuList");

            for (int i = 0; i < jsonSkuList.length(); ++i) {
                String jsonSku = jsonSkuList.getString(i);
                skuList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(jsonSku)
                        .setProductType(skuType)
                        .build());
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

        // Checks come after parsing, in order: first the type, then whether any product id was
        // given.
        if (TextUtils.isEmpty(skuType)) {
            apiCallback(listener, "GooglePlayBillingProvider.getSkuList()",
                    GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("skuType is empty.")
                    .setResponseData(getSingleMap("skuDetails", new JSONArray()))
            );
            return;
        }

        if (skuList.isEmpty() == true) {
            apiCallback(listener, "GooglePlayBillingProvider.getSkuList()",
                    GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("skuList is empty.")
                            .setResponseData(getSingleMap("skuDetails", new JSONArray()))
            );
            return;
        }

        // Only a missing client makes isConnected false here; a failed reconnect still reaches the
        // feature check and query below.
        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean isConnected) {
                if (isConnected == false) {
                    GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("skuDetails", new JSONArray()));

                    apiCallback(listener, "GooglePlayBillingProvider.getSkuList()", builder);
                    return;
                }

                // A non-zero response code here ends the request with FEATURE_NOT_SUPPORTED_ERROR before any
                // query is sent.
                BillingResult billingResult = billingClient.isFeatureSupported("fff");
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.FEATURE_NOT_SUPPORTED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("skuDetails", new JSONArray()));

                    apiCallback(listener, "GooglePlayBillingProvider.getSkuList()", builder);
                    return;
                }

                QueryProductDetailsParams skuDetailsParams;
                skuDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(skuList)
                        .build();
                billingClient.queryProductDetailsAsync(skuDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NotNull BillingResult result, @NotNull List<ProductDetails> skuDetailsList) {
                        Log.d(TAG, "[queryProductDetailsAsync::onProductDetailsResponse] result: " + result.getResponseCode() + ", " + result.getDebugMessage() + ", size: " + skuDetailsList.size());

                        // Details are encoded even when the response code is non-zero, so a MARKET_ERROR can
                        // still carry whatever the list holds.
                        JSONArray skuDetailsArray = new JSONArray();
                        for (ProductDetails sd : skuDetailsList) {
                            skuDetailsArray.put(GooglePlayBillingSkuDetails.create(sd).encodeToJson());
                        }

                        GooglePlayBillingResponse.Builder builder;
                        builder = result.getResponseCode() == BillingResponseCode.OK ?
                                GooglePlayBillingResponse.Response.SUCCESS.getBuilder() :
                                GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                                        .setDetailCode(result.getResponseCode())
                                        .setDetailMessage(result.getDebugMessage());

                        // SUCCESS for an OK code, otherwise MARKET_ERROR with the raw code and
                        // debug message; either way the encoded details go under "skuDetails".
                        apiCallback(listener, "GooglePlayBillingProvider.getSkuList()", builder.setResponseData(getSingleMap("skuDetails", skuDetailsArray)));
                    }
                });
            }
        });
    }

    /**
     * Public entry point; the listener is answered once per call on every shown path.
     */
    public static void getSkuList(String skuDetails, ResponseListener listener) {
        getInstance().getSkuListInternal(skuDetails, listener);
    }

    /**
     * Despite its name, the skuType parameter holds JSON such as {"skuType":"subs"}. The type
     * string it contains selects which owned purchases are queried, and every answer carries a
     * "purchases" array.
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

        // Built before connecting so that the callback can use it without parsing again.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(receivedSkuType)
                .build();

        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean isOK) {
                if (isOK == false) {
                    GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchases", new JSONArray()));

                    apiCallback(listener, "GooglePlayBillingProvider.getRemainTransactions()", builder);
                    return;
                }

                billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NotNull BillingResult billingResult, @NotNull List<Purchase> list) {
                        Log.d(TAG, "[queryPurchasesAsync::onQueryPurchasesResponse] result: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage() + ", size: " + list.size());
                        JSONArray purchasesApi2 = new JSONArray();

                        // Each Purchase returned by the query is wrapped and encoded; the array is
                        // still sent, possibly empty, when the code is not OK.
                        for (Purchase p : list) {
                            GooglePlayBillingPurchase purchase = new GooglePlayBillingPurchase(p);
                            purchasesApi2.put(purchase.encodeToJson());
                        }

                        GooglePlayBillingResponse.Builder builder;
                        builder = billingResult.getResponseCode() == BillingResponseCode.OK ?
                                GooglePlayBillingResponse.Response.SUCCESS.getBuilder() :
                                GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                                        .setDetailCode(billingResult.getResponseCode())
                                        .setDetailMessage(billingResult.getDebugMessage());

                        apiCallback(listener, "GooglePlayBillingProvider.getRemainTransactions()", builder.setResponseData(getSingleMap("purchases", purchasesApi2)));
                    }
                });
            }
        });
    }

    /**
     * Public entry point for the owned-purchase query.
     */
    public static void getRemainTransactions(String skuType, ResponseListener listener) {
        getInstance().getRemainTransactionsInternal(skuType, listener);
    }

    /**
     * Shared ending for consume and acknowledge: OK becomes SUCCESS, and any other code becomes
     * MARKET_ERROR with the raw code and message. The token passed in is echoed under
     * "purchaseToken", and the acknowledge path passes "".
     */
    private void consumeCompleted(final ResponseListener listener, final String funcName,
                                  final BillingResult result, final Object purchaseToken) {
        GooglePlayBillingResponse.Builder builder;
        if (result.getResponseCode() == BillingResponseCode.OK) {
            builder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder();
        } else {
            builder = GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                    .setDetailCode(result.getResponseCode())
                    .setDetailMessage(result.getDebugMessage());
        }
        apiCallback(listener, funcName, builder.setResponseData(getSingleMap("purchaseToken", purchaseToken)));
    }

    /**
     * Expects JSON such as {"skuType":"inapp","purchaseToken":"t"}; both keys must be present and
     * non-empty. Every answer carries a "purchaseToken" entry.
     */
    private void consumeInternal(String message, ResponseListener listener) {
        final String funcName = "GooglePlayBillingProvider.consume()";
        Log.apiCalled(funcName, message);

        String skuType;
        String purchaseToken;

        // Both keys are read with getString, so a missing one throws and becomes
        // REQUEST_PARSING_ERROR with an empty token.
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

        // Copied into final locals so the anonymous callback below can capture them.
        final String fSkuType = skuType;
        final String fPurchaseToken = purchaseToken;

        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean isConnected) {
                if (!isConnected) {
                    // The token from the request is echoed even on this failure, unlike the
                    // parsing and parameter errors, which send "".
                    GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchaseToken", fPurchaseToken));

                    apiCallback(listener, funcName, builder);
                    return;
                }

                // Only the exact string "subs" takes the acknowledge path; any other non-empty
                // type, such as "inapp", is consumed.
                if (fSkuType.equals("subs")) {
                    // subscriptions are acknowledged instead of consumed
                    final AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(fPurchaseToken)
                            .build();

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NotNull BillingResult result) {
                            Log.d(TAG, "[acknowledgePurchase::onAcknowledgePurchaseResponse] result: " + result.getResponseCode() + ", " + result.getDebugMessage());
                            consumeCompleted(listener, funcName, result, "");
                        }
                    });
                } else {
                    final ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                            .setPurchaseToken(fPurchaseToken)
                            .build();

                    billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NotNull BillingResult result, @NotNull String consumePurchaseToken) {
                            Log.d(TAG, "[consumeAsync::onConsumeResponse] result: " + result.getResponseCode() + ", " + result.getDebugMessage() + ", purchaseToken: " + consumePurchaseToken);
                            // The token reported by the library is echoed back, so the caller can
                            // match the answer to its request.
                            consumeCompleted(listener, funcName, result, consumePurchaseToken);
                        }
                    });
                }
            }
        });
    }

    /**
     * Public entry point for consuming or acknowledging one purchase token.
     */
    public static void consume(String message, ResponseListener listener) {
        getInstance().consumeInternal(message, listener);
    }

    /**
     * A null activity is rejected at once with REQUEST_PARAMETER_ERROR, carrying no detail message
     * or data.
     */
    private void showInAppMessageInternal(Activity activity, ResponseListener listener) {
        final String funcName = "GooglePlayBillingProvider.showInAppMessage()";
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
                final InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder()
                        .addInAppMessageCategoryToShow(2)
                        .build();
                billingClient.showInAppMessages(activity, inAppMessageParams, new InAppMessageResponseListener() {
                    @Override
                    public void onInAppMessageResponse(@NotNull InAppMessageResult response) {
                        // The answer is always SUCCESS; the library's own result code goes under
                        // "inAppMessageResponseCode", and "inAppMessagePurchaseToken" is added
                        // only when the result carries a non-empty token.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("inAppMessageResponseCode", response.getResponseCode());
                        if (!TextUtils.isEmpty(response.getPurchaseToken())) {
                            map.put("inAppMessagePurchaseToken", response.getPurchaseToken());
                        }

                        GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder()
                                .setResponseData(map);

                        apiCallback(listener, funcName, builder);
                    }
                });
            }
        });
    }

    /**
     * Public entry point; the activity is the one the message is shown over.
     */
    public static void showInAppMessage(Activity activity, ResponseListener listener) {
        getInstance().showInAppMessageInternal(activity, listener);
    }

    /**
     * Expects JSON with "skuType", "sku", "playerId" and "profileId", plus "offerToken" for
     * subscriptions. Every answer goes to purchaseListener rather than to a per-call listener, and
     * each one carries a "purchases" array.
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
            // optString yields "" for a missing key, so offerToken is never null and is checked
            // only for subscriptions.
            offerToken = json.optString("offerToken");
        } catch (JSONException e) {
            e.printStackTrace();
            builder = GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR.getBuilder()
                    .setDetailMessage(e.getMessage())
                    .setResponseData(getSingleMap("purchases", new JSONArray()));
            apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
            return;
        }

        // Checks run in this order: type, subscription support and offer token, sku, playerId,
        // profileId. The first one that fails ends the call.
        if (TextUtils.isEmpty(skuType)) {
            builder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("skuType is empty.")
                    .setResponseData(getSingleMap("purchases", new JSONArray()));

            apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
            return;
        }

        // Only "subs" adds the device-support check and the offer-token requirement.
        if (skuType.equals("subs")) {
            BillingResult billingResult = billingClient.isFeatureSupported("subscriptions");
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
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

        // Built from the checked fields before connecting, so the callback only has to wrap it in
        // a one-item list.
        final QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(inSku).setProductType(skuType).build();
        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean isConnected) {

                if (isConnected == false) {
                    GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchases", new JSONArray()));

                    apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
                    return;
                }

                BillingResult billingResult = billingClient.isFeatureSupported("fff");
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.FEATURE_NOT_SUPPORTED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchases", new JSONArray()));

                    apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
                    return;
                }

                List<QueryProductDetailsParams.Product> list = new ArrayList<>();
                list.add(product);
                QueryProductDetailsParams skuDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(list).build();

                // The work runs through the executor. Results of the product query are handed to
                // workCallback, and the second callback below handles result strings on the main
                // thread.
                executor.execute(new BillingCallable() {
                    @Override
                    public void work(Callback<String> workCallback) {
                        billingClient.queryProductDetailsAsync(skuDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(@NotNull BillingResult billingResult, @NotNull List<ProductDetails> productDetailsList) {
                                Log.d(TAG, "[queryProductDetailsAsync::onProductDetailsResponse] result: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage() + ", size: " + productDetailsList.size());

                                // A failed query ends the work with MARKET_ERROR through
                                // workCallback, so that error takes the same route as a purchase
                                // result.
                                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                                    String response = GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                                            .setDetailCode(billingResult.getResponseCode())
                                            .setDetailMessage(billingResult.getDebugMessage())
                                            .setResponseData(getSingleMap("purchases", new JSONArray())).build().encodeToJsonString();

                                    workCallback.invoke(response);
                                    return;
                                }

                                // An OK code with an empty list means the sku does not match a
                                // registered product of that type.
                                if (productDetailsList.isEmpty()) {
                                    String response = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                                            .setDetailMessage("sku is invalid. The product is not registered on GooglePlayConsole.")
                                            .setResponseData(getSingleMap("purchases", new JSONArray())).build().encodeToJsonString();

                                    workCallback.invoke(response);
                                    return;
                                }

                                // Stored before launching so that onPurchasesUpdated can finish
                                // this work; a later purchase overwrites it.
                                purchaseCallback = workCallback;

                                // The billing flow is started from the main looper with the given
                                // activity, not on the thread that delivered the query result.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The query asked for a single product, so only the first
                                        // details entry is used.
                                        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetailsList.get(0));
                                        // The offer token is attached only for subscriptions; for
                                        // other types it is ignored even when given.
                                        if (skuType.equals("subs")) {
                                            productDetailsParamsBuilder.setOfferToken(offerToken);
                                        }
                                        BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsBuilder.build();

                                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                        productDetailsParamsList.add(productDetailsParams);
                                        BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams
                                                .newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .setObfuscatedProfileId(profileId);

                                        // playerId is sent as its SHA-256 hex digest, while
                                        // profileId goes through unchanged. playerId was already
                                        // checked non-empty, so null here comes only from a digest
                                        // failure, and the account id is then left unset.
                                        String digestedPlayerId = digestSha256(playerId);
                                        if (digestedPlayerId != null) {
                                            Log.d(TAG, "digested playerId: " + digestedPlayerId);
                                            flowParamsBuilder.setObfuscatedAccountId(digestedPlayerId);
                                        }
                                        final BillingFlowParams flowParams = flowParamsBuilder.build();
                                        // The outcome of the flow reaches the caller through
                                        // onPurchasesUpdated and the stored purchaseCallback.
                                        billingClient.launchBillingFlow(activity, flowParams);
                                    }
                                });
                            }
                        });

                    }
                }, new Callback<String>() {
                    @Override
                    public void invoke(final String purchaseResult) {
                        // The result string is logged and delivered on the main thread; with no
                        // purchaseListener set, it is only logged.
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

    /**
     * Public entry point; register purchaseListener through createBillingClient or
     * setPurchaseListener first, or every answer is only logged.
     */
    public static void purchase(Activity activity, String sku) {
        getInstance().purchaseInternal(activity, sku);
    }
}
