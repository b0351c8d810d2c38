/*
 * On each connectivity broadcast, counts the device as connected only when the active network is
 * Wi-Fi or mobile, and pushes that flag to NBridge. It notifies the game through
 * setNetworkInfoState on every loss, and only on a change of network type while connected. The
 * static fields keep the last type between broadcasts.
 */
package com.zalvovan.tskgb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {
    public static final String ANY = "Any";
    public static final String WIFI = "Wi-Fi";

    /**
     * True only for Wi-Fi or mobile; any other active type, or no network, counts as disconnected.
     */
    public static boolean refreshDisplay = true;
    public static String sPref = null;

    /**
     * -1 means no usable network. Example: Wi-Fi, then Wi-Fi again, sends no second notice. Wi-Fi
     * then mobile sends (true, TYPE_MOBILE). Each loss sends (false, -1), even when the type is
     * already -1.
     */
    public static int preNetworkType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            refreshDisplay = true;
        }
        else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            refreshDisplay = true;
        }
        else {
            refreshDisplay = false;
        }
        NBridge.getInstance().setNetworkConnected(refreshDisplay);

        //현재 네트워크 연결 안되어있을 경우 or 데이터 통신이 비활성화 되어 있을 경우 타입ID = -1로 설정
        if(!refreshDisplay)
        {
            preNetworkType = -1;
            NBridge.getInstance().setNetworkInfoState(false, preNetworkType);
            return;
        }

        // networkInfo cannot be null here, because refreshDisplay is true only when it was
        // non-null.
        if(preNetworkType != networkInfo.getType())
        {
            preNetworkType = networkInfo.getType();
            NBridge.getInstance().setNetworkInfoState(true, preNetworkType);
        }
    }
}
