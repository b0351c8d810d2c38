package nmss.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by NmssProvider at process start: tells the security engine when an activity of the
 * app pauses and resumes.
 */
public class NmssActivityCalbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        NmssSa.getInstObj().onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        NmssSa.getInstObj().onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
