package testsupport;

import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Robolectric's package manager lacks getTargetSdkVersion(String), which PushNotification asks;
 * this answers it from the package's ApplicationInfo, as Android does.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowTargetSdkPackageManager extends ShadowApplicationPackageManager {
    @Implementation
    protected int getTargetSdkVersion(String packageName) throws PackageManager.NameNotFoundException {
        return RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0).targetSdkVersion;
    }
}
