/*
 * The SDK's core behind GameBaseSDK: keeps the init values, the verified user and the role, sets
 * the channel proxy's listeners before each call, and talks to the backend for reports and the
 * word filter.
 */
package com.cyvano.sdk.model;

import android.app.Activity;
import android.content.Intent;

import com.cyvano.sdk.bean.PayInfo;
import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.bean.SdkLoginSucInfo;
import com.cyvano.sdk.channel.ChannelEvent;
import com.cyvano.sdk.channel.SdkProxyChannel;
import com.cyvano.sdk.channel.proxy.SdkProxy;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.HttpUtil;
import com.cyvano.sdk.common.LogUtil;
import com.cyvano.sdk.lianyun.report.SdkReportUtils;
import com.cyvano.sdk.lianyun.share.WxShareUtils;
import com.cyvano.sdk.videoad.XMAdSdkUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener fields on the proxy are read when the proxy answers, so every method that takes a
 * callback stores it before starting the proxy call. If a proxy answered inside the call, setting
 * the listener afterwards would send that answer to the previous caller's callback.
 */
public class SdkInternal {
    private static SdkInternal instance;
    /**
     * Obtained once when the singleton is built, and every method here goes through this one
     * reference.
     */
    private final SdkProxy proxy = SdkProxyChannel.getInstance();
    /**
     * Set only by init and later passed to submitRoleData in doRoleLevelUp, so it is null until
     * init has run.
     */
    private Activity mActivity;
    /**
     * Null until newDoLoginResponse runs; doGetUserInfo returns "" while it is null.
     */
    private SdkLoginSucInfo loginInfo;
    private JSONObject roleInfo;
    private ApiCallback extInfoListener;

    /**
     * Synchronized so that two threads calling first at the same time still share one instance.
     */
    public static synchronized SdkInternal getInstance() {
        if (instance == null) {
            instance = new SdkInternal();
        }
        return instance;
    }

    /**
     * Copies sdk_id, sdk_key and channel into the SdkConf singleton that later requests read; the
     * tests find sdk_id "1001" inside backend reports. The tests also show that init success
     * arrives only after the privacy dialog is agreed, not when onCreate returns.
     */
    public void init(Activity activity, String sdk_id, String sdk_key, String channel, String min_version, String isCloseRegister, ApiCallback callback) {
        mActivity = activity;
        SdkConf conf = SdkConf.getInstance();
        conf.sdkId = sdk_id;
        conf.sdkKey = sdk_key;
        conf.channel = channel;
        proxy.initListener = callback;
        proxy.onCreate(activity);
    }

    public void doLogin(Activity activity, ApiCallback callback) {
        proxy.loginListener = callback;
        proxy.login(activity, "");
    }

    /** Keeps the verified user and hands its ext to the ext-info listener. */
    public void newDoLoginResponse(SdkLoginSucInfo info) {
        // Stored before the listener runs, so a listener that calls doGetUserInfo already sees
        // this user. info.getD() must be non-null here.
        loginInfo = info;
        if (extInfoListener != null) {
            // The ext string is passed on unparsed, for example {"isNew":true} from the test
            // backend. With no listener set, it is dropped.
            extInfoListener.onSuccess(info.getD().getExt());
        }
    }

    /** The verified user as JSON, or "" before a login. */
    public String doGetUserInfo() {
        if (loginInfo == null) {
            return "";
        }
        JSONObject user = new JSONObject();
        // A JSONException is only logged, and whatever fields were already put are still returned,
        // so the result may lack "token".
        try {
            user.put("uid", loginInfo.getD().getUid());
            user.put("token", loginInfo.getD().getToken());
        } catch (JSONException e) {
            LogUtil.e("doGetUserInfo fail: " + e.getMessage());
        }
        return user.toString();
    }

    public void doPay(Activity activity, final PayInfo payInfo, final ApiCallback callback) {
        // Wraps the game's callback. On success it first reports the purchase to ChannelEvent,
        // with the query id, prop name and id, the fixed channel name "xiaomi" and the amount, and
        // then forwards the message. Failures are forwarded unchanged.
        proxy.payListener = new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                ChannelEvent.getInstance().paySuccess(payInfo.getQueryId(), payInfo.getPropName(), payInfo.getPropId(), "xiaomi", payInfo.getAmount());
                callback.onSuccess(msg);
            }

            @Override
            public void onFailure(String errmsg, int errcode) {
                callback.onFailure(errmsg, errcode);
            }
        };
        proxy.pay(activity, payInfo);
    }

    public void doStatisticReport(String eventType, JSONObject data, ApiCallback callback) {
        // All statistic events go through SdkReportUtils under the source tag "SdkStatReport", and
        // the callback receives its result.
        SdkReportUtils.getInstance().reportEvent("SdkStatReport", eventType, data, callback);
    }

    public SdkConf doGetSDKConf() {
        return SdkConf.getInstance();
    }

    public void initSetRoleInfo(JSONObject role) {
        // Replaces the stored role wholesale; setRoleInfoUpdate later merges into whatever is
        // stored here.
        roleInfo = role;
    }

    /** Merges the given fields into the stored role. */
    public void setRoleInfoUpdate(JSONObject update) {
        // Keys in update overwrite the same keys and leave the others. For example,
        // {"roleLevel":1,"serverName":"S3"} merged with {"roleLevel":9} gives
        // {"roleLevel":9,"serverName":"S3"}. A JSONException midway keeps the keys merged so far.
        // A null update throws NullPointerException out of the method, because only JSONException
        // is caught.
        try {
            if (roleInfo == null) {
                roleInfo = new JSONObject();
            }
            for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                String key = keys.next();
                roleInfo.put(key, update.get(key));
            }
        } catch (JSONException e) {
            LogUtil.e("setRoleInfoUpdate fail: " + e.getMessage());
        }
    }

    public void doRoleLevelUp(JSONObject role) {
        // Sends the stored, merged roleInfo both to the backend report and to the channel's
        // submitRoleData with the activity kept from init. The report's outcome is only logged.
        doStatisticReport("RoleLevelUp", roleInfo, new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                LogUtil.i("RoleLevelUp report complete, result:" + msg);
            }

            @Override
            public void onFailure(String errmsg, int errcode) {
                LogUtil.e("RoleLevelUp report fail, errMsg:" + errmsg);
            }
        });
        proxy.submitRoleData(mActivity, "RoleLevelUp", roleInfo);
    }

    public void rewardAdInit(Activity activity) {
        // The reward-ad calls skip the proxy and go straight to the XMAdSdkUtils singleton.
        XMAdSdkUtils.getInstance().initConfig(activity);
    }

    public void rewardAdLoad(Activity activity, ApiCallback callback) {
        XMAdSdkUtils.getInstance().loadAd(activity, callback);
    }

    public void rewardAdShow(Activity activity, String placementId, ApiCallback callback) {
        XMAdSdkUtils.getInstance().showAd(activity, placementId, callback);
    }

    public void doCheckIdAuth(Activity activity, ApiCallback callback) throws JSONException {
        proxy.realNameListener = callback;
        proxy.checkIdAuth(activity);
    }

    /** The backend masks the words of its list; the callback gets its reply. */
    public void doWordFilter(String content, ApiCallback callback) {
        // If building the body fails, the callback gets code -1 and nothing is posted.
        JSONObject params = new JSONObject();
        try {
            params.put("content", content);
        } catch (JSONException e) {
            callback.onFailure(e.getMessage(), -1);
            return;
        }
        new HttpUtil().mPost(SdkConf.getInstance().getApiHost() + "/v1/Common/wordFilter", params, HttpUtil.checked(callback), true);
    }

    public void setLogoutListener(ApiCallback callback) {
        // Only stores the listener; doLogOut later starts the proxy's logout.
        proxy.logoutListener = callback;
    }

    public void doLogOut(Activity activity) {
        // When the proxy reports no logout support, this call does nothing and the logout listener
        // is not reached from here.
        if (proxy.hasLogout()) {
            proxy.logout(activity);
        }
    }

    public void onExit(Activity activity, ApiCallback callback) {
        // The listener is stored even when no exit dialog exists, but in that case nothing here
        // triggers it.
        proxy.exitGameListener = callback;
        if (proxy.hasExitDialog()) {
            proxy.showExitDialog(activity);
        }
    }

    public void onResume(Activity activity) {
        // The game must call these forwarders from its activity's matching lifecycle callbacks, or
        // the proxy never sees those events.
        proxy.onResume(activity);
    }

    public void onPause(Activity activity) {
        proxy.onPause(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        proxy.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        proxy.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void share(Activity activity, Map<String, Object> params, ApiCallback callback) {
        // The share callback is held by the WxShareUtils singleton rather than the proxy, and it
        // is set before proxy.share starts.
        WxShareUtils.getInstance().shareListener = callback;
        proxy.share(activity, params);
    }

    public void setGetExtInfoListener(ApiCallback callback) {
        // Called from newDoLoginResponse, so it must be set before login or that login's ext is
        // missed.
        extInfoListener = callback;
    }
}
