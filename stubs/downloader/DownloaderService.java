package downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the downloader library's service. The files to fetch come from the licence
 * server's answer, and the licence check here always refuses, so the download ends as
 * STATE_FAILED_UNLICENSED and the service stops.
 */
public abstract class DownloaderService extends Service {
    public static final int STATE_FAILED_UNLICENSED = 15;
    private static final String TAG = "DownloaderService";

    /**
     * True when every expansion file the app needs is on the device.
     */
    public abstract boolean expansionFilesDelivered(Context context);

    private boolean licenceAllowed() {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!licenceAllowed()) {
            Log.w(TAG, "Licence check refused: download state " + STATE_FAILED_UNLICENSED);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
