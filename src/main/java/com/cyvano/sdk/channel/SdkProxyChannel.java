/*
 * Adapts the SDK's channel proxy contract to the Xiaomi game center SDK: a lazily created
 * singleton drives Xiaomi login, verifies the Xiaomi session with the platform backend, and
 * creates a platform order before starting Xiaomi payment. onCreate must run first, because it
 * stores the Activity that payment, permission checks and dialogs use, and installs the shared
 * login callback that both the server check and logout go through. Results go to the listener
 * fields of SdkProxy, and login, register, cart and role events are reported to ChannelEvent.
 * Permission requests use codes 9922 and 9923, which onRequestPermissionsResult answers.
 */
package com.cyvano.sdk.channel;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvano.sdk.bean.PayInfo;
import com.cyvano.sdk.channel.proxy.SdkPlatformCreateOrder;
import com.cyvano.sdk.channel.proxy.SdkPlatformLogin;
import com.cyvano.sdk.channel.proxy.SdkProxy;
import com.cyvano.sdk.channel.proxy.SdkProxyUtils;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.LogUtil;
import com.cyvano.sdk.common.SdkResourceUtils;
import com.cyvano.sdk.lianyun.dialog.DialogFactory;
import com.cyvano.sdk.lianyun.login.SdkLoginUtils;
import com.cyvano.sdk.lianyun.permission.PermissionRequestDialog;
import com.cyvano.sdk.lianyun.share.WxShareUtils;
import com.cyvano.sdk.lianyun.tourist.ScreenshotUtils;
import com.cyvano.sdk.lianyun.user.SdkFloatManager;
import com.cyvano.sdk.model.SdkInternal;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkProxyChannel extends SdkProxy {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SdkProxyChannel instance;
    /**
     * Set only in onCreate; pay, the permission checks and the dialog lookups all read it, so they
     * need onCreate to have run.
     */
    public Activity mContext;
    public SdkFloatManager floatManager = new SdkFloatManager();
    /**
     * Reset to false in onCreate and set to true when login starts; nothing in this class reads
     * it.
     */
    public boolean isLogin = false;
    public boolean isInitSuc = false;

    /**
     * Double-checked creation: the unsynchronized test skips the lock once the instance exists,
     * and the second test inside the lock stops two threads from each creating one.
     */
    public static SdkProxyChannel getInstance() {
        if (instance == null)
            synchronized (SdkProxyChannel.class) {
                if (instance == null) {
                    instance = new SdkProxyChannel();
                }
            }
        return instance;
    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void onCreate(Activity context) {
        mContext = context;
        SdkProxyUtils.hasInit = true;
        isLogin = false;
        // Without stored privacy consent, dialog type 8 is shown; otherwise the consent-dependent
        // setup runs right away.
        if (!SdkProxyUtils.getAgreePrivacyStatus(this.mContext)) {
            DialogFactory.getDialogByType(this.mContext, 8).show();
        } else {
            SdkProxyUtils.initAgreePrivacy(this.mContext);
        }

        // 初始化小米浮标
        floatManager.setFloatViewXY(0, 15);
        // This callback is shared: loginCheck's server success calls onSuccess, and logout calls
        // onLogoutSuccess.
        SdkLoginUtils.getInstance().setLoginCallback(new SdkLoginUtils.LoginCallback(){
            @Override
            public void onSuccess(String msg) {
                LogUtil.i(msg);
                // Rebuilds the float manager if it is null, so the logout path can remove the
                // float view.
                if (floatManager == null) {
                    floatManager = new SdkFloatManager();
                }
                loginListener.onSuccess(msg);

                // Runs before updateLoginStat(true), so reportLogin still sees the old stat and
                // can treat a first login as a registration.
                reportLogin();
                SdkProxyUtils.updateLoginStat(true);
            }

            @Override
            public void onFailure(String errmsg, int errcode) {
                LogUtil.i(errmsg);
                loginListener.onFailure(errmsg, errcode);
            }

            @Override
            public void onLogoutSuccess(Object result) {
                // Requests a fresh init token with the Activity passed to onCreate, then removes
                // the float view and tells logoutListener.
                SdkLoginUtils.getInstance().getInitRequestToken(context);
                // 删除小米浮标
                floatManager.removeFloatView();
                logoutListener.onSuccess(result.toString());
            }
        });
    }

    private void reportLogin()
    {
        if(!SdkProxyUtils.getLoginStat())
        {
            // Reads sdkLoginSucInfo, the same login info object that loginCheck's success handler
            // hands to SdkInternal.
            ChannelEvent.getInstance().register(SdkProxyUtils.sdkLoginSucInfo.getD().getUid());
        }
        ChannelEvent.getInstance().login(SdkProxyUtils.sdkLoginSucInfo.getD().getUid());
    }

    @Override
    public void login(final Activity context, String paramCustom) {
        isLogin = true;
        // Maps Xiaomi result codes onto loginListener; only code 0 goes on toward a successful
        // login.
        MiCommplatform.getInstance().miLogin(context, (errCode, miAccountInfo) -> {
            switch (errCode) {
                case -18008: { // 设备网络状态异常
                    loginListener.onFailure("设备网络状态异常", -18008);
                    break;
                }
                // This code makes no listener call, so the caller gets neither success nor
                // failure.
                case -18006: {
                    break;
                }
                // Both codes are reported to the listener as -12.
                case -18004:
                case -12: { // 取消登陆
                    loginListener.onFailure("用户取消登录", -12);
                    break;
                }
                // A Xiaomi success is not final: the uid and session id still have to pass the
                // platform check before loginListener hears of it.
                case 0: { // 登录成功
                    String uid = miAccountInfo.getUid();
                    String sessionId= miAccountInfo.getSessionId();
                    String nikeName = miAccountInfo.getNikename();
                    LogUtil.i("uid:"+uid+" nikeName:"+nikeName);
                    loginCheck(uid, sessionId);
                    break;
                }
                default: {
                    // Any code not listed above is reported as -102.
                    loginListener.onFailure("登录失败", -102);
                    break;
                }
            }
        });
    }

    /**
     * Sends the Xiaomi uid and session id to the platform as JSON fields xmUid and code, and waits
     * for SdkPlatformLogin's verdict.
     */
    private void loginCheck(String uid, String sessionId)
    {
        LogUtil.i("联运 loginCheck");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("xmUid", uid);
            jsonObject.put("code", sessionId);
            SdkPlatformLogin checker = new SdkPlatformLogin(jsonObject, new ApiCallback() {
                @Override
                public void onSuccess(String data) {
                    // Hands the stored login info to SdkInternal, then fires the shared login
                    // callback with its JSON form, which notifies loginListener and reports the
                    // login.
                    SdkInternal.getInstance().newDoLoginResponse(
                            SdkProxyUtils.sdkLoginSucInfo);
                    SdkLoginUtils.getInstance().getLoginCallback()
                            .onSuccess(SdkProxyUtils.sdkLoginSucInfoJson);
                    try {
                        // Wrapped so that a failure in crash-report tagging does not affect the
                        // login that has already been delivered.
                        CrashReport.setUserId(SdkProxyUtils.sdkLoginSucInfo.getD()
                                .getUid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message, int code) {
                    loginListener.onFailure(message, code);
                }
            });
            checker.startCheck();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void checkAndRequestPermission() {
        ArrayList<String> permissionList = new ArrayList<String>();
        String permissionmsg = "";
        LogUtil.i("Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT);
        // M is API 23, so storage write permission is requested only on API 23 to 28; on 29 and
        // later the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionmsg += SdkResourceUtils.getString(this.mContext,"tips_permission2");
            }
        }

        if (!permissionList.isEmpty()) {
            // Dismisses dialog types 3, 1 and 12 first, so that the permission dialog (type 13) is
            // the one showing.
            if (null != DialogFactory.getDialogByType(this.mContext, 3))
                DialogFactory.getDialogByType(this.mContext, 3).dismiss();
            if (null != DialogFactory.getDialogByType(this.mContext, 1))
                DialogFactory.getDialogByType(this.mContext, 1).dismiss();
            if (null != DialogFactory.getDialogByType(this.mContext, 12))
                DialogFactory.getDialogByType(this.mContext, 12).dismiss();
            PermissionRequestDialog permissionRequestDialog = (PermissionRequestDialog) DialogFactory.getDialogByType(this.mContext, 13);
            permissionRequestDialog.setPermissionText(permissionmsg);
            permissionRequestDialog.show();
            // Request code 9922 selects the login-continuation branch in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this.mContext, permissionList.toArray(new String[0]), 9922);
        }
        // Saved as requested even when nothing was asked for, such as on API 29 or later or when
        // the permission is already granted.
        SdkProxyUtils.saveRequestPermissionStatus(this.mContext, true);
    }

    public void checkAndRequestScreenshotPermission() {
        String permissionmsg = "";
        ArrayList<String> permissionList = new ArrayList<String>();
        // Unlike the general check there is no lower API bound, and the dialog and request happen
        // only while the permission is missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionmsg += SdkResourceUtils.getString(this.mContext,"tips_permission4");
                PermissionRequestDialog permissionRequestDialog = (PermissionRequestDialog) DialogFactory.getDialogByType(this.mContext, 13);
                permissionRequestDialog.setPermissionText(permissionmsg);
                permissionRequestDialog.show();
                ActivityCompat.requestPermissions(this.mContext, permissionList.toArray(new String[0]), 9923);
            }
        }
        SdkProxyUtils.saveScreenshotRequestPermissionStatus(this.mContext, true);
    }

    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.e("onRequestPermissionsResult requestCode:"+requestCode);
        // The grant results are not inspected: whatever the user chose, the dialog closes and the
        // flow goes on to the privacy dialog or to login.
        if (requestCode == 9922) {
            if (DialogFactory.getDialogByType(this.mContext, 13) != null)
                DialogFactory.getDialogByType(this.mContext, 13).dismiss();
            if (!SdkProxyUtils.getAgreePrivacyStatus(this.mContext)) {
                DialogFactory.getDialogByType(this.mContext, 8).show();
            } else {
                SdkLoginUtils.getInstance().startLogin(this.mContext);
            }
        }

        if (requestCode == 9923) {
            // Also ignores the grant results and tries to save the stored screenshot bitmap either
            // way.
            ScreenshotUtils.saveImageUsingFile(this.mContext, ScreenshotUtils.mBitmap);
        }
    }

    @Override
    public void pay(Activity context, PayInfo payInfo) {
        LogUtil.d("调用pay:"+payInfo.toString());
        ChannelEvent.getInstance().addToCart(payInfo);
        SdkPlatformCreateOrder createOrder = new SdkPlatformCreateOrder(payInfo,
                new ApiCallback() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtil.i("创建订单结果");
                        LogUtil.i(data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            LogUtil.i(jsonObject.getString("msg"));
                            payInfo.setQueryId(jsonObject.getJSONObject("d").getString(
                                    "cpOrderId"));
                            xiaomiPay(payInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            payListener.onFailure(e.getMessage(), -1);
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        payListener.onFailure(message, code);
                    }
                });
        createOrder.create();
    }

    private void xiaomiPay(PayInfo payInfo)
    {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setPurchaseName(payInfo.getPropName());
        miBuyInfo.setCpOrderId(payInfo.getQueryId());
        miBuyInfo.setCpUserInfo(payInfo.getAttach());
        // The amount arrives in cents and Xiaomi takes whole yuan; integer division turns 600 into
        // 6 and drops any remainder below 100.
        miBuyInfo.setAmount(payInfo.getAmount().intValue() / 100);// 设置价格（人民币:元）
        MiCommplatform.getInstance().miUniPay(this.mContext, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                // Success template whose placeholder is replaced with payInfo's cpOrderSn, not
                // with the Xiaomi order id (the query id).
                String msg = "{\"code\":0,\"msg\":\"success\",\"order\":{\"cpOrderSn\":\"xxxxx\",\"checkPay\":true}}";
                switch (code) {
                    case 0:
                        payListener.onSuccess(msg.replace("xxxxx", payInfo.getCpOrderSn()));
                        break;
                    // Gives no callback at all for this code, as in login.
                    case -18006:
                        // 不回调
                        break;
                    // Every other nonzero code is reported as a failure, with the raw Xiaomi code
                    // passed through.
                    case -18003:
                    case -18004:
                        payListener.onFailure("支付失败", code);
                        break;
                    default:
                        payListener.onFailure("支付失败", code);
                }
            }
        });
    }

    @Override
    public void submitRoleData(Activity context, String type, JSONObject data) {
        LogUtil.d("调用submitRoleData:"+data.toString());
        // Role data only goes to channel event reporting; nothing is sent to Xiaomi here.
        ChannelEvent.getInstance().submitRoleData(type, data);
    }

    @Override
    public boolean hasExitDialog() {
        // Returning true tells callers that the exit dialog comes from this channel, through
        // showExitDialog.
        return true;
    }

    @Override
    public void showExitDialog(Activity context) {
        MiCommplatform.getInstance().miAppExit(context, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only 10001 notifies exitGameListener; any other exit result is ignored.
                if(code == 10001)
                {
                    exitGameListener.onSuccess("");
                }
            }
        });
    }

    @Override
    public boolean hasLogout() {
        return true;
    }

    @Override
    public void logout(Activity context) {
        // Clears the already-logged-in flag, then reuses the shared callback's logout branch, so
        // logoutListener receives an empty string.
        SdkProxyUtils.updateAlreadyLogin(false);
        SdkLoginUtils.getInstance().getLoginCallback().onLogoutSuccess("");
    }


    @Override
    public void checkChat(Activity context, String type) {
    }

    @Override
    public void checkIdAuth(Activity context){
        // Reports authStat 1 right away, with no real-name check.
        JSONObject result = new JSONObject();
        try {
            result.put("authStat", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        realNameListener.onSuccess(result.toString());
    }

    @Override
    public void initAd(){
    }

    @Override
    public void startAd(Activity context){
    }

    @Override
    public void loadAd(Activity context) {
    }

    @Override
    public void showAd(Activity context, String adtype) {
    }
    @Override
    public void share(Activity context, Map<String,Object> data) {
        // Sharing is handed off entirely to WxShareUtils with the caller's Activity and data map.
        WxShareUtils.getInstance().share(context,data);
    }

}
