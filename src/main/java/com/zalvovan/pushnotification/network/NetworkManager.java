/*
 * Uploads a gzip-compressed byte body by POST through a new NetworkExecutor and reports only
 * success or failure to a GzipLogUploadListener. The manager is a lazily created singleton that
 * holds no per-request state. The headers mark the body as raw octets with gzip content encoding.
 * The executor's response and error details are logged and not passed on.
 */
package com.zalvovan.pushnotification.network;

import androidx.annotation.NonNull;

import com.zalvovan.pushnotification.util.DLog;

import java.util.HashMap;

/**
 * 네트워크 매니저 클래스
 */
public class NetworkManager {
    public interface GzipLogUploadListener {
        void onCompleted(boolean isSuccess);
    }

    private static NetworkManager INSTANCE = null;
    private final String KEY_CONTENT_TYPE = "Content-Type";

    private NetworkManager() {

    }

    /**
     * Synchronized so that two threads making the first call at the same moment cannot each create
     * an instance.
     */
    public synchronized static NetworkManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NetworkManager();
        }

        return INSTANCE;
    }

    /**
     * GZIP 파일 서버 전송
     */
    public void gzipLogUpload(String uploadUrl, byte[] body, GzipLogUploadListener listener) {
        DLog.d("gzipLogUpload");

        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put(KEY_CONTENT_TYPE, "application/octet-stream");
        headerMap.put("Content-Encoding", "gzip");
        headerMap.put("Charset", "UTF-8");

        // Each upload gets its own executor, so nothing about a request is kept on the manager.
        NetworkExecutor networkExecutor = new NetworkExecutor();
        networkExecutor.executeByteArray(uploadUrl, headerMap, body, NetworkExecutor.Method.POST, new NetworkExecutor.NetworkListener() {
            @Override
            public void onSuccess(@NonNull Object obj, @NonNull NetworkExecutor.ResponseType responseType) {
                DLog.d("gzipLogUpload success");
                // The response object and its type are ignored; reaching onSuccess is enough to
                // report success.
                listener.onCompleted(true);
            }

            @Override
            public void onError(@NonNull String url, @NonNull NetworkError networkError) {
                DLog.d("gzipLogUpload error : " + networkError.errorCode() + " / " + networkError.errorMessage());
                listener.onCompleted(false);
            }
        });
    }
}
