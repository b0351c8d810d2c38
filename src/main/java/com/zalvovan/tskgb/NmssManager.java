/*
 * Wraps the NmssSa singleton. initNMSS and runNMSS store their arguments and post runnables to the
 * UI thread, and the run step also creates a new currency map. The cert, point and pause-style
 * calls do nothing until both flags are set and getInstObj returns an object. Currency and quest
 * values are held in NmssSvInt wrappers, and reads return -10000 when there is nothing stored. The
 * cert flow fetches on a new thread and replies through NBridge.ReqVerifyAppCertValue.
 */
package com.zalvovan.tskgb;

import com.evrivel.unreal.GameActivity;

import java.util.HashMap;
import java.util.Iterator;

import nmss.app.NmssSa;
import nmss.app.NmssSvInt;

import org.json.JSONObject;

public class NmssManager {

    /**
     * These argument fields are set on the calling thread and read later by the posted runnables.
     */
    private boolean bEnableDevLicense;
    private boolean bInitNMSS;

    private boolean bIsLogin;
    private boolean bRunNMSS;

    private String strCertToken;
    private String strClientVersion;
    private String strZalvovanPID;
    private HashMap<String,QuestGameInfo> questValue;
    private HashMap<Integer, NmssSvInt> currencyValue;

    /**
     * Passed to init; its body is empty, so detection notices are not acted on here.
     */
    NmssSa.DetectCallBack NmssDetectCallBack = new NmssSa.DetectCallBack()
    {
        @Override
        public void onDetectNotify(int result, String message)
        {
        }
    };

    /**
     * Calls init once: after the first time the object exists, bInitNMSS stays true, and later
     * InitNMSS calls skip init.
     */
    Runnable runnableInit = new Runnable() {

        @Override
        public void run() {

            NmssSa nmssObject = NmssSa.getInstObj();
            if( nmssObject != null ) {
                if (!bInitNMSS) {
                    nmssObject.init(GameActivity.Get(), NmssDetectCallBack, strClientVersion);
                }
                bInitNMSS = true;
            }
        }
    };

    /**
     * The dev flag takes precedence over the PID. The flag and a new, empty currency map are set
     * whenever the object exists, so each RunNMSS discards stored currency values.
     */
    Runnable runnableRun = new Runnable() {

        @Override
        public void run() {
            NmssSa nmssObject = NmssSa.getInstObj();
            if( nmssObject != null ) {
                if (bEnableDevLicense) nmssObject.run("tskgb_dev");
                else if(strZalvovanPID != null && !strZalvovanPID.isEmpty()) nmssObject.run(strZalvovanPID);
                bRunNMSS = true;

                initCurrency();
            }
        }
    };


    /**
     * True only after both runnables have set their flags and getInstObj returns an object.
     */
    private boolean bHasNmss() {
        if (bInitNMSS && bRunNMSS) {
            try {
                NmssSa Nmss = NmssSa.getInstObj();
                if (Nmss != null) return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    private void printLog(String msg) {
        NBridge.getInstance().printLog(msg);
    }

    /**
     * Fetches the cert value on a new thread and sends it back through NBridge, so the caller
     * returns at once.
     */
    public void GetCertValue(String strCertToken, boolean bIsLogin) {
        if (bHasNmss()) {
            this.strCertToken = strCertToken;
            this.bIsLogin = bIsLogin;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NmssSa Nmss = NmssSa.getInstObj();
                    if( Nmss != null ) {
                        String strCertValue = Nmss.getCertValue(strCertToken);
                        NBridge.getInstance().ReqVerifyAppCertValue( strCertValue, bIsLogin );
                    }
                }
            }).start();
        }
    }

    public void GetPoint(float x, float y) {
        if (bHasNmss()) {
            NmssSa.getInstObj().GetPoint(x, y);
        }
    }

    public void Pause() {
        if (bHasNmss()) {
            NmssSa.getInstObj().onPause();
        }
    }

    public void Resume() {
        if (bHasNmss()) {
            NmssSa.getInstObj().onResume();
        }
    }

    public void VerifyAppCertValueNak() {
        if (bHasNmss()) {
            NmssSa.getInstObj().detectApkIntgError(true, true);
        }
    }

    /**
     * Returns -10000 before RunNMSS, and for a key that was never set.
     */
    public int getCurreny(int key) {
        if(currencyValue != null){
            NmssSvInt value = currencyValue.get(key);
            if(value != null) return value.get();
        }
        return -10000;
    }

    public int getQuestValue2(String key){
        if (questValue == null) return -10000;
        QuestGameInfo questGameInfo = questValue.get(key);
        if (questGameInfo != null) return questGameInfo.getValue2();
        return -10000;
    }

    public void initCurrency(){
        currencyValue = new HashMap<Integer, NmssSvInt>();
    }

    public void initNMSS(String strClientVersion) {
        this.strClientVersion = strClientVersion;
        GameActivity.Get().runOnUiThread(runnableInit);
    }

    /**
     * Replaces the map before parsing, so bad JSON leaves it empty or partly filled. Every value
     * must be an int. Example: {"101":5} is later read by onCallNMSSfunc(1, 101, …) as 5.
     */
    public void initQuestValue(String jsonString){
        questValue = new HashMap<String, QuestGameInfo>();
        try{
            JSONObject jObject = new JSONObject(jsonString.trim());
            Iterator<String> keys = jObject.keys();
            while( keys.hasNext() ){
                String key = keys.next();
                int value = jObject.getInt(key);
                QuestGameInfo questGameInfo = new QuestGameInfo(value);
                questValue.put(key,questGameInfo);
            }
        }catch (Exception ignored){

        }
    }
    public void runNMSS(boolean bEnableDevLicense, String strZalvovanPID) {
        this.bEnableDevLicense = bEnableDevLicense;
        this.strZalvovanPID = strZalvovanPID;
        GameActivity.Get().runOnUiThread(runnableRun);
    }

    /**
     * Returns the input value even before RunNMSS, when nothing is stored. Existing wrappers are
     * reused; otherwise a new one is added.
     */
    public int setCurrent(int key, int value){
        if(currencyValue != null){
            NmssSvInt nmssSvInt = currencyValue.get(key);
            if(nmssSvInt == null){ nmssSvInt = new NmssSvInt(); }
            nmssSvInt.set(value);
            currencyValue.put(key,nmssSvInt);
        }
        return value;
    }
}
