/*
 * Channel-specific hooks, held in a lazily created singleton, that the SDK calls at application
 * start, at SDK init, and on register, login, cart, role, order and payment events.
 * applicationInit loads a native library and reads the SDK config data. channelInit prepares
 * sharing, signals user agreement to MiCommplatform, and reports init success to SdkProxyChannel's
 * listener after a fixed delay. register sends a report through SdkReportUtils, and submitRoleData
 * passes the role data to SdkRoleInfo.
 */
package com.cyvano.sdk.channel;

import android.content.Context;
import android.os.Handler;

import com.cyvano.sdk.bean.PayInfo;
import com.cyvano.sdk.bean.SdkRoleInfo;
import com.cyvano.sdk.common.LYSdkConfig;
import com.cyvano.sdk.lianyun.report.SdkReportUtils;
import com.cyvano.sdk.lianyun.share.WxShareUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;

public class ChannelEvent {

    private static ChannelEvent instance = null;

    public static ChannelEvent getInstance() {
        if (instance == null) {
            synchronized (ChannelEvent.class) {
                if (instance == null) {
                    instance = new ChannelEvent();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化Application里面
     *
     * @param context
     */
    public void applicationInit(Context context) {
        // Throws UnsatisfiedLinkError if the native library cannot be loaded, which stops the
        // config read below.
        System.loadLibrary("msaoaidsec");
        LYSdkConfig.readPoolSdkConfigData(context);
    }

    /**
     * 初始化sdk
     *
     * @param context
     */
    public void channelInit(Context context) {
        WxShareUtils.getInstance().initWxShare(context);

        MiCommplatform.getInstance().onUserAgreed(context);
        
        // A Handler built without a Looper binds to the calling thread's Looper, so channelInit
        // must run on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // The success callback fires 2000 ms later regardless of the calls above, so initListener
        // must be set by then.
        handler.postDelayed(() -> SdkProxyChannel.getInstance().initListener.onSuccess("success init"), 2000);
    }

    /**
     * 注册
     *
     * @param uid 注册用户id
     */
    public void register(String uid) {
        // The event payload is null and does not include the uid.
        SdkReportUtils.getInstance().reportEvent("SdkDnReport", "REGISTER", null);


    }

    /**
     * 登录
     *
     * @param uid 用户id
     */
    public void login(String uid) {
        try {
            JSONObject eventMap = new JSONObject();
            eventMap.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addToCart(PayInfo payInfo) {
        try {
            JSONObject eventMap = new JSONObject();
            eventMap.put("productDes", payInfo.getPropDesc());
            eventMap.put("productName", payInfo.getPropName());
            eventMap.put("productId", payInfo.getPropId());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitRoleData(String eventType, JSONObject roleData) {
        // SdkRoleInfo.build runs before any field is read, so it happens even when the lookups
        // below throw.
        SdkRoleInfo.build(roleData);
        try {
            JSONObject eventMap = new JSONObject();
            // getString and getInt throw JSONException for a missing key, and getInt also for a
            // non-numeric value such as "abc" (a string like "12" gives 12); the catch below only
            // prints the error.
            eventMap.put("roleId", roleData.getString("roleId"));
            eventMap.put("roleLevel", roleData.getInt("roleLevel"));
            // 该渠道对这两类事件不做额外上报
            if (eventType.equals("CreateRole")) {

            } else if (eventType.equals("RoleLevelUp")) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createOrder(PayInfo payInfo) {
        try {
            JSONObject eventMap = new JSONObject();
            eventMap.put("productDes", payInfo.getPropDesc());
            eventMap.put("productName", payInfo.getPropName());
            eventMap.put("productId", payInfo.getPropId());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付成功
     */
    public void paySuccess(String cpOrderId, String productName, String productId, String payType, int amount) {
        try {
            JSONObject eventMap = new JSONObject();
            eventMap.put("productType", payType);
            eventMap.put("productName", productName);
            eventMap.put("productId", productId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
