/*
 * Keeps one shared LoginCallback for the channel to report through and starts a login via
 * SdkProxyChannel. It also asks the backend for a new token, storing it in SdkConf. The token
 * request reports to nobody; success and failure are only logged, so a caller cannot tell when the
 * new token is in place.
 */
package com.cyvano.sdk.lianyun.login;

import android.app.Activity;
import android.content.Context;

import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.channel.SdkProxyChannel;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.HttpUtil;
import com.cyvano.sdk.common.LogUtil;

import org.json.JSONObject;

/**
 * Holds the channel's login callback, starts the channel login and renews the backend token.
 */
public class SdkLoginUtils {
    private static final SdkLoginUtils instance = new SdkLoginUtils();
    /**
     * Null until setLoginCallback; this class stores and returns it but never calls it.
     */
    private LoginCallback loginCallback;

    public interface LoginCallback {
        void onSuccess(String msg);

        void onFailure(String errmsg, int errcode);

        /**
         * Beyond the ApiCallback pair, the channel reports a finished logout here with its raw
         * result.
         */
        void onLogoutSuccess(Object result);
    }

    public static SdkLoginUtils getInstance() {
        return instance;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void startLogin(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException; paramCustom is
        // always "".
        SdkProxyChannel.getInstance().login((Activity) context, "");
    }

    /** Asks the backend for a fresh token, as after a logout, and keeps it in SdkConf. */
    public void getInitRequestToken(Context context) {
        String url = SdkConf.getInstance().getApiHost() + "/v1/Init/getToken";
        // The body starts empty, and addCommon fills it with the current ids and token, which may
        // be the one being replaced.
        new HttpUtil().mPost(url, new JSONObject(), HttpUtil.checked(new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    // getJSONObject and getString throw on a missing key, so a reply without
                    // d.token is logged and leaves the old token in place.
                    SdkConf.getInstance().token = new JSONObject(msg).getJSONObject("d").getString("token");
                } catch (Exception e) {
                    LogUtil.e("getInitRequestToken fail: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(String errmsg, int errcode) {
                LogUtil.e("getInitRequestToken fail: " + errmsg);
            }
        }), true);
    }
}
