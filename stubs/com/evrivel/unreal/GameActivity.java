package com.evrivel.unreal;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import com.zalvovan.tskgb.NBridge;

/**
 * Stand-in for the engine's launcher activity (the engine itself is not rebuilt). It keeps the
 * running instance for Get(), reads the charging state from the battery broadcast, and forwards its
 * lifecycle to NBridge as the engine does.
 */
public class GameActivity extends Activity {
    private static GameActivity instance;

    public static GameActivity Get() {
        return instance;
    }

    public boolean GetCharging() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        NBridge.getInstance().onCreate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NBridge.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NBridge.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NBridge.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NBridge.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        NBridge.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NBridge.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
