/*
 * Shows a bare screen whose only job is to ask the system for runtime permissions and signal when
 * the dialog closes. requestPermission packs the permission names and a ResultReceiver into the
 * launch intent. onCreate unpacks both and raises the system request, and
 * onRequestPermissionsResult signals the receiver and closes the screen. The signal carries no
 * grant data, so the receiver must re-check the permissions itself.
 */
package com.zalvovan.pushnotification.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;

import com.zalvovan.pushnotification.R;

public class PermissionRequestActivity extends Activity {
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_LISTENER = "listener";

    private static final int REQUEST_CODE = 9999;

    private ResultReceiver resultReceiver = null;
    private String[] permissions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_request);

        Bundle extras = getIntent().getExtras();
        // With no extras both fields stay null, and the null permission array below closes the
        // screen at once.
        if (extras != null) {
            // The typed getParcelable overload exists only from API 33; older releases have just
            // the untyped one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                resultReceiver = extras.getParcelable(KEY_LISTENER, ResultReceiver.class);
            } else {
                resultReceiver = extras.getParcelable(KEY_LISTENER);
            }
            permissions = extras.getStringArray(KEY_PERMISSIONS);
        }

        if (this.permissions != null) {
            // A screen recreated while the dialog shows (after a rotation, say) waits for its answer.
            if (savedInstanceState == null) requestPermissions(permissions, REQUEST_CODE);
        } else {
            activityFinish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (resultReceiver != null) {
            // An empty Bundle is sent whatever the grant results were.
            resultReceiver.send(REQUEST_CODE, new Bundle());
        }
        activityFinish();
    }

    private void activityFinish() {
        finish();
        // Passing 0, 0 drops the exit animation, matching the no-animation flag used at launch.
        overridePendingTransition(0, 0);
    }

    private static void startRequestPermissions(Context context, String[] permissions, ResultReceiver listener) {
        final Intent intent = new Intent(context, PermissionRequestActivity.class);
        // NEW_TASK is required because the context may be an application or service context rather
        // than an Activity.
        intent.putExtra(KEY_PERMISSIONS, permissions)
                .putExtra(KEY_LISTENER, listener)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void requestPermission(Context context, String[] permissions, ResultReceiver listener) {
        startRequestPermissions(context, permissions, listener);
    }
}
