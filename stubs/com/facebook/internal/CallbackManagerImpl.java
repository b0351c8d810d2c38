package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import app.graph.ActivityResultHandler;

/**
 * Stand-in for the Graph SDK's default activity-result handler: a result is handled when the
 * activity ended OK and sent data back.
 */
public class CallbackManagerImpl implements ActivityResultHandler {
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK && data != null;
    }
}
