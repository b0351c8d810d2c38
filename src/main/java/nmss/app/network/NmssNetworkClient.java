/*
 * Sends one HTTP request per call to a fixed URL and blocks until it ends. postData sends a
 * form-encoded body and returns the status code. fetchBytes returns the body of a 200 response.
 * Each call does the network work on a new thread and joins it, which keeps the work off the
 * caller's thread, as Android requires for the main thread. Instance locking runs calls on one
 * client one at a time. Failures go to NmssSa.reportJavaException and become 0 or null.
 */
package nmss.app.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import nmss.app.NmssSa;

public class NmssNetworkClient {
    private final String targetUrl;
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private final int timeout;

    public NmssNetworkClient(String url, int connectTimeoutMs) {
        this.targetUrl = url;
        this.timeout = connectTimeoutMs;
    }

    public int postData(String data) {
        // The lock is held for the whole request, including the worker thread, so a second caller
        // waits until the first has its result.
        synchronized (this) {
            // The worker writes the outcome here. Reading it after join sees the final value.
            final AtomicInteger result = new AtomicInteger(0);
            Thread thread = new Thread(() -> {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(targetUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.connect();

                    try (OutputStream os = conn.getOutputStream()) {
                        // A null data throws NullPointerException inside the worker, which the
                        // catch below turns into a result of 0.
                        byte[] input = data.getBytes("utf-8");
                        os.write(input, 0, input.length);
                        os.flush();
                    }
                    // Any status is returned as is, e.g. 404 gives 404. A timeout or connect
                    // failure throws instead and gives 0, so 0 means no response was obtained.
                    int responseCode = conn.getResponseCode();
                    result.set(responseCode);
                } catch (Exception e) {
                    NmssSa.getInstObj().reportJavaException(e.toString());
                    result.set(0);
                } finally {
                    if (conn != null) {
                        try {
                            conn.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // An interrupt while waiting escapes as an unchecked RuntimeException that wraps
                // it.
                throw new RuntimeException(e);
            }
            return result.get();
        }
    }

    public byte[] fetchBytes() {
        synchronized (this) {
            final AtomicReference<byte[]> result = new AtomicReference<>(null);
            Thread thread = new Thread(() -> {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(targetUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.connect();

                    // Any status other than 200, such as 204 or 404, yields null without reading
                    // the body.
                    if (conn.getResponseCode() != 200) {
                        result.set(null);
                        return;
                    }
                    try (InputStream is = conn.getInputStream()) {
                        // Reads in 64 KiB chunks until end of stream. The whole body collects in
                        // memory, so its size is bounded only by available memory.
                        byte[] buf = new byte[65536];
                        int count;
                        while ((count = is.read(buf)) != -1) {
                            buffer.write(buf, 0, count);
                        }
                    }
                    // An empty 200 body gives an empty array, not null, so callers can tell it
                    // apart from a failure.
                    result.set(buffer.toByteArray());
                } catch (Exception e) {
                    NmssSa.getInstObj().reportJavaException(e.toString());
                    result.set(null);
                } finally {
                    if (conn != null) {
                        try {
                            conn.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            thread.start();
            try {
                // An interrupt ends the wait and is passed on, so null may be returned before the
                // worker has finished.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return result.get();
        }
    }
}
