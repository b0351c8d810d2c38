package testsupport;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.evrivel.unreal.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does at process start, which Robolectric leaves out: every content
 * provider the manifest declares, in its order, then the launcher activity, created and resumed.
 */
public final class AppProcess {
    private AppProcess() {
    }

    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(info.name), info.authority);
        }
    }

    public static ActivityController<GameActivity> start() throws Exception {
        installProviders();
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(GameActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }
}
