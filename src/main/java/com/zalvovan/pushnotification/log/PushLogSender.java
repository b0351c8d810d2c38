/*
 * Builds one log entry per log type from the stored common fields plus the per-send fields. It
 * gzips the whole array and passes it to NetworkManager for an upload that does not block the
 * caller.
 */
package com.zalvovan.pushnotification.log;

import com.zalvovan.pushnotification.data.CommonLogData;
import com.zalvovan.pushnotification.network.NetworkManager;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.util.DLog;
import com.zalvovan.pushnotification.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends push logs to the "LogURL" preference as one gzip JSON array, one entry per log type: the
 * common log fields, then logId, logType, logTime (UTC), gameCode, pushId and abTest when given.
 */
public class PushLogSender {

    public void sendLog(List<String> logTypes, String gameCode, String pushId, String abTest) {
        CommonLogData commonLogData = CPPNativeShredPref.getInstance().getCommonLogData();
        if (commonLogData.logUrl.isEmpty()) {
            DLog.d("Did not send push log because LogURL is empty");
            return;
        }

        byte[] body;
        try {
            JSONArray logs = new JSONArray();
            // An empty logTypes list still sends a gzipped empty array "[]".
            for (String logType : logTypes) {
                JSONObject log = new JSONObject();
                // Every common field is copied first, so the puts below overwrite any common field
                // of the same name; for example, a stored gameCode gives way to the gameCode
                // argument.
                Iterator<String> keys = commonLogData.commonLog.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    log.put(key, commonLogData.commonLog.get(key));
                }
                // Each entry gets its own random logId, and logTime is read separately for each
                // entry.
                log.put("logId", Utils.getRandomUUID())
                        .put("logType", logType)
                        .put("logTime", Utils.convertTime(System.currentTimeMillis(), Utils.FORMAT_TIME_YYYY_MM_DD_HH_MM_SS_SSS, Locale.US, true))
                        .put("gameCode", gameCode)
                        .put("pushId", pushId);
                if (abTest != null && !abTest.isEmpty()) {
                    log.put("abTest", abTest);
                }
                logs.put(log);
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The gzip stream is closed by try-with-resources before toByteArray, and closing
            // writes the gzip trailer; reading the buffer inside the block would give an
            // incomplete archive.
            try (GZIPOutputStream gzip = new GZIPOutputStream(buffer)) {
                gzip.write(logs.toString().getBytes(StandardCharsets.UTF_8));
            }
            body = buffer.toByteArray();
        } catch (JSONException | IOException e) {
            DLog.e("Making push log is failed : " + e);
            return;
        }

        NetworkManager.getInstance().gzipLogUpload(commonLogData.logUrl, body, new NetworkManager.GzipLogUploadListener() {
            @Override
            public void onCompleted(boolean isSuccess) {
                // The result is only logged, so a failed upload is not retried.
                DLog.d("Push log " + logTypes + " sent : " + isSuccess);
            }
        });
    }
}
