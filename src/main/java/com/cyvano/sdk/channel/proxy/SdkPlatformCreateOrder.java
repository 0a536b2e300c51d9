/*
 * Sends a purchase to the backend's order endpoint. Only a reply with code 1 reaches the success
 * path, which tells ChannelEvent about the order and then passes the raw reply to the caller. A
 * failure at any stage goes to the caller's onFailure.
 */
package com.cyvano.sdk.channel.proxy;

import com.cyvano.sdk.bean.PayInfo;
import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.channel.ChannelEvent;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.HttpUtil;

import org.json.JSONObject;

/**
 * Creates the platform order for a purchase; the reply carries msg and d.cpOrderId.
 */
public class SdkPlatformCreateOrder {
    private final PayInfo payInfo;
    private final ApiCallback callback;

    public SdkPlatformCreateOrder(PayInfo payInfo, ApiCallback callback) {
        this.payInfo = payInfo;
        this.callback = callback;
    }

    /**
     * Order of work: build params from PayInfo, POST them with the common fields added, let
     * HttpUtil.checked filter the reply, then notify the channel before answering the caller.
     */
    public void create() {
        JSONObject params = new JSONObject();
        try {
            params.put("propId", payInfo.getPropId());
            params.put("propName", payInfo.getPropName());
            params.put("propDesc", payInfo.getPropDesc());
            // A null amount or other null field is dropped from params by JSONObject.put rather
            // than sent as JSON null.
            params.put("amount", payInfo.getAmount());
            params.put("cpOrderSn", payInfo.getCpOrderSn());
            params.put("attach", payInfo.getAttach());
        } catch (Exception e) {
            // JSONException from put is reported as errcode -1, and no request is sent.
            callback.onFailure(e.getMessage(), -1);
            return;
        }
        String url = SdkConf.getInstance().getApiHost() + "/v1/Order/create";
        new HttpUtil().mPost(url, params, HttpUtil.checked(new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                // The channel hears of the order before the game's callback runs, so the channel's
                // pay flow has started by the time the game gets success.
                ChannelEvent.getInstance().createOrder(payInfo);
                callback.onSuccess(msg);
            }

            @Override
            public void onFailure(String errmsg, int errcode) {
                callback.onFailure(errmsg, errcode);
            }
        }), true);
    }
}
