/*
 * Routes calls between the native game side and Android services. The game calls
 * onCallPlatformFunc with a function name and a JSON string. The switch parses that JSON and hands
 * the work to NmssManager, Firebase Analytics, the Play review flow or the activity. Replies go
 * back through callGameFunction, which passes a name and a JSON string to
 * nativeOnCallGameFunction. onCreate must run before any analytics case, because it creates the
 * analytics object and registers NetworkReceiver. NmssManager is created on the first InitNMSS,
 * RunNMSS or GetClientAppCertTokenAck call; the other NMSS cases do nothing until then.
 */
package com.zalvovan.tskgb;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.evrivel.unreal.GameActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * All state is per instance. NetworkReceiver and NmssManager reach it only through getInstance, so
 * lifecycle calls must go to that same instance.
 */
public class NBridge {

    /**
     * Assigned in onCreate and null before then. SetUserID, FirebaseCustomEvent and the consent
     * cases dereference it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private NetworkReceiver networkReceiver;
    /**
     * Written by NetworkReceiver through setNetworkConnected and read back in setNetworkInfoState.
     * It is false until the first connectivity broadcast arrives.
     */
    private boolean isNetworkConnected = false;
    /**
     * Created lazily by getCertValue, initNMSS or runNMSS; every other path checks it for null
     * first.
     */
    private NmssManager nmssManger;

    private void getCertValue(String strCertToken, boolean isLogin) {
        if (nmssManger == null) nmssManger = new NmssManager();
        nmssManger.GetCertValue(strCertToken, isLogin);
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and the JVM's
     * class initialisation makes that creation happen once.
     */
    private static class Singleton {
        private static final NBridge instance = new NBridge();
    }

    public static NBridge getInstance() {
        return Singleton.instance;
    }

    private void initNMSS(String strClientVersion) {
        if (nmssManger == null) nmssManger = new NmssManager();
        nmssManger.initNMSS(strClientVersion);
    }

    private void runNMSS(boolean bEnableDevLicense, String strZalvovanPID) {
        if (nmssManger == null) nmssManger = new NmssManager();
        nmssManger.runNMSS(bEnableDevLicense, strZalvovanPID);
    }

    /**
     * Builds the review manager and requests review info on the UI thread. On success it launches
     * the flow with the same activity; on failure it only logs the exception.
     */
    public void InAppReviewLogic() {
        GameActivity.Get().runOnUiThread(() -> {
            Activity activity = GameActivity.Get();
            ReviewManager manager = ReviewManagerFactory.create(activity);

            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    manager.launchReviewFlow(activity, reviewInfo);
                } else {
                    Log.e("InAppReview", "리뷰 요청 실패", task.getException());
                }
            });
        });
    }

    /**
     * Sends {"CertValue": value, "isLogin": flag} to the game as ReqVerifyAppCertValue.
     * NmssManager calls this from its worker thread, so this native call runs off the UI thread.
     */
    public void ReqVerifyAppCertValue(String strCertValue, boolean isLogin) {
        try {
            JSONObject jSonObject = new JSONObject();
            jSonObject.put("CertValue",strCertValue);
            jSonObject.put("isLogin", isLogin);
            callGameFunction("ReqVerifyAppCertValue", jSonObject.toString());
        } catch (Exception e) {
            printLog( "Exception progressAppCert : " + e.toString() );
        }
    }

    public void callGameFunction(String funcName, String params){
        nativeOnCallGameFunction(funcName, params);
    }

    /**
     * Copies each top-level key as a string entry, using optString, so numbers and nested objects
     * arrive in their text form. Null or empty keys are skipped. Example:
     * {"level":3,"mode":"hard"} gives level="3" and mode="hard". Null or empty input returns an
     * empty Bundle.
     */
    public Bundle convertJsonToBundle(JSONObject jsonParams) {
        Bundle result = new Bundle();

        if(jsonParams == null || jsonParams.length() == 0) return result;

        try {
            Iterator<String> iter = jsonParams.keys();
            while (iter.hasNext())
            {
                String key = iter.next();
                if(key == null || key.isEmpty()) continue;

                result.putString(key, jsonParams.optString(key, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the path of the app's external files directory, or null when getExternalFilesDir
     * returns null, for example when shared storage is not available.
     */
    public String getBaseDir() {
        String basePath = null;
        File baseDir = GameActivity.Get().getExternalFilesDir(null);
        if (baseDir != null) {
            basePath = baseDir.getPath();
        }

        return basePath;
    }

    public boolean getNetworkConnected() {
        return this.isNetworkConnected;
    }

    public native void nativeOnCallGameFunction(String funcName, String params);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Key 1 reads a quest entry, using value as the quest key text: (1, 42) looks up "42". Any
     * other key writes the value when bSet is true and reads it otherwise. -10000 means the
     * manager does not exist, but the getters also return it for a missing entry.
     */
    public int onCallNMSSfunc(int key, int value, boolean bSet){
        if(nmssManger == null) return -10000;

        if(key == 1) return nmssManger.getQuestValue2(String.valueOf(value));

        if(bSet) return nmssManger.setCurrent(key, value);

        return nmssManger.getCurreny(key);
    }

    /**
     * Returns "" for every name except RequestBatteryCharge. A missing JSON field or bad JSON
     * throws, is caught below, is logged, and still yields "".
     */
    public String onCallPlatformFunc(String pszFuncName, String pszParam) {

        try {
            // 플랫폼 기능 호출
            switch (pszFuncName) {
                case "InitNMSS": {
                    // getString and getBoolean throw when a field is absent, so a malformed
                    // request never reaches NmssManager.
                    JSONObject jsonObject = new JSONObject(pszParam);
                    String strClientVersion = jsonObject.getString("clientVersion");
                    initNMSS(strClientVersion);
                    break;
                }
                case "RunNMSS": {
                    JSONObject jsonObject = new JSONObject(pszParam);
                    boolean bEnableDevLicense = jsonObject.getBoolean("isEnableDevLicense");
                    String strZalvovanPID = jsonObject.getString("pid");
                    runNMSS(bEnableDevLicense, strZalvovanPID);
                    break;
                }
                case "GetClientAppCertTokenAck": {
                    JSONObject jsonObject = new JSONObject(pszParam);
                    String strCertToken = jsonObject.getString("certToken");
                    boolean isLogin = jsonObject.getBoolean("isLogin");
                    getCertValue(strCertToken, isLogin);
                    break;
                }
                case "VerifyAppCertValueNak": {
                    // Unlike the three cases above, these cases never create the manager, so they
                    // are ignored until one of those has run.
                    if (nmssManger != null) nmssManger.VerifyAppCertValueNak();
                    break;
                }
                case "GetPoint": {
                    JSONObject jsonObject = new JSONObject(pszParam);
                    float pointX = (float)jsonObject.getDouble("x");
                    float pointY = (float)jsonObject.getDouble("y");
                    if (nmssManger != null) nmssManger.GetPoint(pointX, pointY);
                    break;
                }
                case "PauseNMSS": {
                    if (nmssManger != null) nmssManger.Pause();
                    break;
                }
                case "ResumeNMSS": {
                    if (nmssManger != null) nmssManger.Resume();
                    break;
                }
                case "SetQuestValue": {
                    if (nmssManger != null) nmssManger.initQuestValue(pszParam);
                    break;
                }
                case "ZalvovanSDK_Init" : {
                    // Echoes isSuccess back to the game as {"result": flag} under
                    // ZalvovanSDK_Init_Completed.
                    JSONObject jsonObject = new JSONObject(pszParam);
                    boolean bInit = jsonObject.getBoolean("isSuccess");
                    JSONObject jSonObject = new JSONObject();
                    jSonObject.put("result", bInit);

                    printLog( "ZalvovanSDK_Init : isSuccess = " + bInit );
                    callGameFunction("ZalvovanSDK_Init_Completed", jSonObject.toString());
                }
                break;
                case "SetUserID": {
                    JSONObject jsonObject = new JSONObject(pszParam);
                    String strUserID = jsonObject.getString("userID");

                    // Needs onCreate to have run first, because that is where the analytics object
                    // is assigned.
                    mFirebaseAnalytics.setUserId(strUserID);
                    printLog("Firebase set User ID : " + strUserID);
                }
                break;
                case "FirebaseCustomEvent" : {
                    JSONObject jsonObject = new JSONObject(pszParam);
                    String pszEventName = jsonObject.getString("eventName");
                    // parameters must be a JSON object stored as a string, because it is parsed
                    // again with new JSONObject below.
                    String pszEventParams = jsonObject.has("parameters") ? jsonObject.getString("parameters") : "";

                    if( pszEventParams.equals("") )
                    {
                        // With no parameters, the event is logged with a bundle that holds a
                        // single empty-keyed string entry.
                        Bundle params = new Bundle();
                        params.putString("", "");

                        mFirebaseAnalytics.logEvent(pszEventName, params);
                    }
                    else
                    {
                        // Example: parameters "{\"stage\":2}" produces a bundle with stage="2".
                        Bundle params = convertJsonToBundle(new JSONObject(pszEventParams));
                        mFirebaseAnalytics.logEvent(pszEventName, params);
                    }
                }
                break;
                case "SetGDPRConsentGranted" : {
                    // Sets all four consent types to the same status in one setConsent call; the
                    // Denied case below mirrors this one.
                    Map<FirebaseAnalytics.ConsentType , FirebaseAnalytics.ConsentStatus > map = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                    map.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,FirebaseAnalytics.ConsentStatus.GRANTED);
                    map.put(FirebaseAnalytics.ConsentType.AD_STORAGE,FirebaseAnalytics.ConsentStatus.GRANTED);
                    map.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,FirebaseAnalytics.ConsentStatus.GRANTED);
                    map.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,FirebaseAnalytics.ConsentStatus.GRANTED);

                    mFirebaseAnalytics.setConsent(map);
                    printLog("Firebase GDPR Consent: GRANTED");
                }
                break;
                case "SetGDPRConsentDenied" : {
                    Map<FirebaseAnalytics.ConsentType , FirebaseAnalytics.ConsentStatus > map = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                    map.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,FirebaseAnalytics.ConsentStatus.DENIED);
                    map.put(FirebaseAnalytics.ConsentType.AD_STORAGE,FirebaseAnalytics.ConsentStatus.DENIED);
                    map.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,FirebaseAnalytics.ConsentStatus.DENIED);
                    map.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,FirebaseAnalytics.ConsentStatus.DENIED);

                    mFirebaseAnalytics.setConsent(map);
                    printLog("Firebase GDPR Consent: DENIED");
                }
                break;
                case "RequestBatteryCharge" : {
                    // Returns directly, so it skips the trailing return "" and is the only case
                    // that sends data back through the return value.
                    return GameActivity.Get().GetCharging() ? "1" : "0";
                }
                case "RequestInAppReview" : {
                    InAppReviewLogic();
                }
                break;

                default : {
                    printLog("NBridge.onCallPlatformFunc(): no func " + pszFuncName);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            printLog( "Exception (onCallPlatformFunc) : [Name] = " + pszFuncName + " [Error] = " + e.toString() );
        }

        return "";
    }

    public void onCreate() {
        // NetworkReceiver gets every connectivity-change broadcast and updates this object's
        // connection flag, then notifies the game.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkReceiver();
        GameActivity.Get().registerReceiver(networkReceiver, filter);

        // Logs the app_id string resource from the activity.
        Log.d("AppIDCheck", "App ID: " + GameActivity.Get().getString(R.string.app_id));

        //Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(GameActivity.Get().getApplicationContext());
    }

    /**
     * Unregisters only when onCreate created a receiver.
     */
    public void onDestroy() {
        if (networkReceiver != null) {
            GameActivity.Get().unregisterReceiver(networkReceiver);
        }
    }

    public void onPause() {
        // Each of these lifecycle hooks forwards its event to the game under a fixed name with an
        // empty parameter string.
        callGameFunction("OnPause", "");
    }

    public void onResume() {
        callGameFunction("OnResume", "");
    }

    public void onStart() {
        callGameFunction("OnStart", "");
    }

    public void onStop() {

    }

    /**
     * Calls printLogcat, then sends the message to the game as PrintDebugString, so log lines also
     * reach the native side.
     */
    public void printLog( String msg ) {
        printLogcat( msg );
        nativeOnCallGameFunction("PrintDebugString", msg);
    }

    public void printLogcat( String msg ) {
    }

    public void setNetworkConnected(boolean bNetworkConnected) {
        this.isNetworkConnected = bNetworkConnected;
    }

    /**
     * Sends {"IsConnected", "ChangedNetwork", "NetworkType"} to the game. IsConnected comes from
     * the stored flag, so setNetworkConnected must be called first, as NetworkReceiver does.
     */
    public void setNetworkInfoState(boolean bChangedNetwork , int networkType) {
        try {
            JSONObject jSonObject = new JSONObject();
            jSonObject.put("IsConnected", getNetworkConnected());
            jSonObject.put("ChangedNetwork", bChangedNetwork);
            jSonObject.put("NetworkType", networkType);

            printLog( "ChangedNetwork : " + bChangedNetwork);

            callGameFunction("NetworkInfoState_Native", jSonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
