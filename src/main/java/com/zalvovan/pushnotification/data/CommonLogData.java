package com.zalvovan.pushnotification.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's common log fields, stored as JSON in the "CommonLogJson" preference, and the log
 * server address from "LogURL". gameCode is "" when the JSON is missing or has none.
 */
public class CommonLogData {
    public final JSONObject commonLog;
    public final String gameCode;
    public final String logUrl;

    public CommonLogData(String commonLogJson, String logUrl) {
        JSONObject json;
        try {
            json = new JSONObject(commonLogJson);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        this.commonLog = json;
        this.gameCode = json.optString("gameCode", "");
        this.logUrl = logUrl;
    }
}
