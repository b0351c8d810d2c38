/*
 * Each call queues one request on a shared cached thread pool, so requests run in parallel with no
 * set order. The listener is called on the pool thread that ran the request.
 */
package com.zalvovan.pushnotification.network;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests on a background thread and answers the listener from that thread: onSuccess
 * with the response body for a 2xx status, onError otherwise.
 */
public class NetworkExecutor {
    /**
     * Applies to connecting and to each blocking read on its own, so a slow body can take longer
     * than 15 seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public enum Method {
        GET,
        POST
    }

    public enum ResponseType {
        STRING
    }

    public interface NetworkListener {
        void onSuccess(@NonNull Object obj, @NonNull ResponseType responseType);

        void onError(@NonNull String url, @NonNull NetworkError networkError);
    }

    public void executeByteArray(String url, Map<String, String> headerMap, byte[] body, Method method, NetworkListener listener) {
        executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method.name());
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                // headerMap must not be null; a null map throws here and is reported through
                // onError with code -1.
                for (Map.Entry<String, String> header : headerMap.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                if (method == Method.POST) {
                    // setDoOutput must come before getOutputStream. The body is written and the
                    // stream closed before getResponseCode sends the request; for GET, body is
                    // ignored.
                    conn.setDoOutput(true);
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(body);
                    }
                }
                int code = conn.getResponseCode();
                // Any status outside 200 to 299 is an error: 204 passes, while 304 and 404 do not.
                // The body of an error answer is never read.
                if (code / 100 != 2) {
                    listener.onError(url, new NetworkError(code, conn.getResponseMessage()));
                    return;
                }
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try (InputStream is = conn.getInputStream()) {
                    byte[] chunk = new byte[4096];
                    int read;
                    while ((read = is.read(chunk)) != -1) {
                        buffer.write(chunk, 0, read);
                    }
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                listener.onSuccess(new String(buffer.toByteArray(), StandardCharsets.UTF_8), ResponseType.STRING);
            } catch (Exception e) {
                listener.onError(url, new NetworkError(-1, e.toString()));
            } finally {
                // Runs on every path, including the early return for an error status.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
