/*
 * Sends a share request to WeChat through its OpenSDK, creating and registering the API object on
 * first use. The map's title and desc fill the message, and a "url" key makes it a web page;
 * without one it is text. A "scene" of "timeline" picks the timeline, anything else a chat. The
 * optional shareListener hears whether the request was handed over, with the transaction id on
 * success.
 */
package com.cyvano.sdk.lianyun.share;

import android.content.Context;

import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Shares to WeChat through its OpenSDK: a web page when data has "url", else text.
 */
public class WxShareUtils {
    private static final WxShareUtils instance = new WxShareUtils();
    /**
     * Null until initWxShare, which share calls lazily on first use.
     */
    private IWXAPI api;
    public ApiCallback shareListener;

    public static WxShareUtils getInstance() {
        return instance;
    }

    public void initWxShare(Context context) {
        // Uses wxAppId from SdkConf, so LYSdkConfig must have filled it beforehand, or the empty
        // default is used.
        api = WXAPIFactory.createWXAPI(context, SdkConf.getInstance().wxAppId, true);
        api.registerApp(SdkConf.getInstance().wxAppId);
    }

    public void share(Context context, Map<String, Object> data) {
        if (api == null) {
            initWxShare(context);
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = String.valueOf(data.get("title"));
        msg.description = String.valueOf(data.get("desc"));
        // Only the presence of "url" matters; its value is converted with String.valueOf.
        if (data.get("url") != null) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = String.valueOf(data.get("url"));
            msg.mediaObject = page;
        } else {
            WXTextObject text = new WXTextObject();
            text.text = msg.description;
            msg.mediaObject = text;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes the id, for example "share1700000000000", and it
        // is returned through onSuccess.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        req.scene = "timeline".equals(data.get("scene")) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // When WeChat is not installed, sendReq is never called; true only means the request was
        // handed over, not that the user finished sharing.
        boolean sent = api.isWXAppInstalled() && api.sendReq(req);
        LogUtil.i("wx share sent:" + sent);
        if (shareListener == null) {
            // Without a listener the outcome is only logged.
            return;
        }
        if (sent) {
            shareListener.onSuccess(req.transaction);
        } else {
            shareListener.onFailure("WeChat is not installed or refused the share", -1);
        }
    }
}
