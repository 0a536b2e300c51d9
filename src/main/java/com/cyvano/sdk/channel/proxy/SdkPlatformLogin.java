/*
 * Posts the channel's login params to the backend's check endpoint and, on a code-1 reply, stores
 * the result. The parsed reply, its "d" object as a string and the new token are stored in that
 * order before the caller's onSuccess. Because the token lands in SdkConf, every later request
 * that adds the common fields carries it.
 */
package com.cyvano.sdk.channel.proxy;

import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.bean.SdkLoginSucInfo;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.HttpUtil;

import org.json.JSONObject;

/**
 * Has the backend verify a channel login; on success keeps the verified user in SdkProxyUtils
 * and the token in SdkConf.
 */
public class SdkPlatformLogin {
    private final JSONObject params;
    private final ApiCallback callback;

    public SdkPlatformLogin(JSONObject params, ApiCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    /**
     * The params object is posted with addCommon on, so HttpUtil adds sdk_id, channel,
     * sub_channel, game_version and the current token to it.
     */
    public void startCheck() {
        String url = SdkConf.getInstance().getApiHost() + "/v1/Login/xmLoginCheck";
        new HttpUtil().mPost(url, params, HttpUtil.checked(new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                JSONObject reply;
                try {
                    // checked passes the body on as a string, so it is parsed again here; a parse
                    // error becomes errcode -1.
                    reply = new JSONObject(msg);
                } catch (Exception e) {
                    callback.onFailure(e.getMessage(), -1);
                    return;
                }
                SdkProxyUtils.sdkLoginSucInfo = SdkLoginSucInfo.build(reply);
                SdkProxyUtils.sdkLoginSucInfoJson = reply.optJSONObject("d").toString();
                // The token is "" when "d" has no token key, and that empty value replaces the old
                // one.
                SdkConf.getInstance().token = SdkProxyUtils.sdkLoginSucInfo.getD().getToken();
                callback.onSuccess(msg);
            }

            @Override
            public void onFailure(String errmsg, int errcode) {
                callback.onFailure(errmsg, errcode);
            }
        }), true);
    }
}
