/*
 * A fragment with no UI, attached to an activity under a fixed tag and retained across
 * configuration changes, so runtime permission requests can be made with request code 1101.
 */
package com.zalvovan.tskgb;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

public class PermissionsFragment extends Fragment {

    private static final int PERMISSION_REQUEST_CODE = 1101;
    private static final String PERMISSION_TAG = "TAG_PermissionsFragment";
    private static final String TAG = "PermissionsFragment";

    /**
     * Reuses the fragment found by tag, or adds a new one. executePendingTransactions attaches it
     * at once so it can request permissions right away. Returns null if the add throws.
     */
    public static PermissionsFragment getInstance(Activity activity) {

        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment inFragment =
                (PermissionsFragment) fm.findFragmentByTag(PERMISSION_TAG);

        if (inFragment == null) {
            try {
                Log.d(TAG, "Creating PlayGamesFragment");
                inFragment = new PermissionsFragment();

                FragmentTransaction ft = fm.beginTransaction();
                ft.add(inFragment, PERMISSION_TAG);
                ft.commit();
                fm.executePendingTransactions();
            } catch (Throwable throwable) {
                Log.e(TAG, "Cannot launch PermissionsFragment:" + throwable.getMessage(),
                        throwable);
                return null;
            }
        }

        return inFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same instance across activity recreation, so the tag lookup finds it again.
        setRetainInstance(true);
    }

    /**
     * Starts the system permission request; the outcome is delivered to this fragment under
     * PERMISSION_REQUEST_CODE.
     */
    public void acquirePermissions(String[] permissions) {
        Log.w(TAG, "acquirePermissions");
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }
}
