package com.zalvovan.pushnotification.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.util.DLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the payload's large icon and big picture. It blocks while it loads, as FCM delivers
 * messages on a worker thread; an empty or failing url leaves that bitmap null.
 */
public class ImageLoader {
    private static final int TIMEOUT_MS = 10000;

    public interface CompleteListener {
        void onComplete();
    }

    private Bitmap loadBitmap(String url) {
        if (url.isEmpty()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            try (InputStream is = conn.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            DLog.e("Loading image is failed : " + url + " / " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void setImageBitmap(NotificationPayload payload, CompleteListener listener) {
        payload.largeIconBitmap = loadBitmap(payload.largeIconUrl);
        payload.bigPictureBitmap = loadBitmap(payload.bigPictureUrl);
        listener.onComplete();
    }
}
