package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for the App Set ID client: one random id for this device, of app scope, answered as a
 * Task.
 */
public class AppSetIdClient {
    private static final String deviceAppSetId = UUID.randomUUID().toString();

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        return Tasks.forResult(new AppSetIdInfo(deviceAppSetId, AppSetIdInfo.SCOPE_APP));
    }
}
