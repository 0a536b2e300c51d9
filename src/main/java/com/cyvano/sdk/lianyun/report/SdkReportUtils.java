/*
 * Wraps a type, an event name and optional data into one request to the report endpoint. The
 * common fields are added, and HttpUtil.checked decides success. The three-argument form only logs
 * the outcome.
 */
package com.cyvano.sdk.lianyun.report;

import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.HttpUtil;
import com.cyvano.sdk.common.LogUtil;

import org.json.JSONObject;

/**
 * Posts events to the backend's report endpoint.
 */
public class SdkReportUtils {
    private static final SdkReportUtils instance = new SdkReportUtils();

    public static SdkReportUtils getInstance() {
        return instance;
    }

    /**
     * For callers that only need the outcome logged: "reported" on code 1, otherwise the failure
     * message.
     */
    public void reportEvent(final String type, final String event, JSONObject data) {
        reportEvent(type, event, data, new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                LogUtil.i(type + " " + event + " reported");
            }

            @Override
            public void onFailure(String errmsg, int errcode) {
                LogUtil.e(type + " " + event + " report fail: " + errmsg);
            }
        });
    }

    public void reportEvent(String type, String event, JSONObject data, ApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("event", event);
            // A null data is sent as an explicit JSON null, so the key is always present; put with
            // plain null would drop it.
            params.put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            callback.onFailure(e.getMessage(), -1);
            return;
        }
        // Only a 200 reply whose code is 1 reaches the callback's onSuccess.
        new HttpUtil().mPost(SdkConf.getInstance().getApiHost() + "/v1/Report/event", params, HttpUtil.checked(callback), true);
    }
}
