package downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the expansion-file downloader library's entry point. It asks the app's
 * DownloaderService whether its expansion files are delivered and starts that service when they
 * are not.
 */
public class DownloadAlarmScheduler {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        DownloaderService service;
        try {
            service = (DownloaderService) serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(serviceClass.getName() + " is not a DownloaderService", e);
        }
        if (service.expansionFilesDelivered(context)) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent serviceIntent = new Intent(context, serviceClass);
        if (intent.getExtras() != null) {
            serviceIntent.putExtras(intent.getExtras());
        }
        context.startService(serviceIntent);
        return DOWNLOAD_REQUIRED;
    }
}
